package com.fenlenia.lsplat.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource pipeline on the project's own code: the page layout that MultiWindowPlayerView inflates through
 * com.fenlenia.lsplat.player.R, under the app's theme, with the ids the first commit's R files give.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayLayoutTest {

    @Test
    public void pageLayoutInflatesWithItsPinnedIds() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.fenlenia.lsplat.lsbtvapp.R.style.AppTheme);
        TypedArray a = context.obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.windowNoTitle});
        assertTrue(a.getBoolean(0, false));
        a.recycle();

        View page = View.inflate(context, R.layout.media_play_layout, null);

        assertEquals(2131558963, R.layout.media_play_layout);
        assertEquals(R.layout.media_play_layout, com.fenlenia.lsplat.lsbtvapp.R.layout.media_play_layout);
        assertEquals(2131363579, R.id.play_list);
        assertTrue(page.findViewById(R.id.play_list) instanceof RecyclerView);
    }
}
