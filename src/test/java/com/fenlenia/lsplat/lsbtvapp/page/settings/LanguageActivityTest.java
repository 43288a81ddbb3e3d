/*
 * Chooses app languages on the language screen and checks LanguageManager's stored locale and the
 * strings that later screens load. choose() opens a fresh screen, waits until a row is marked,
 * taps the given row and the title's right-hand text to confirm, and returns the row that was
 * marked before the tap. marked() lays the screen out again and returns the first bound row whose
 * check mark is visible, or -1.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.settings.LanguageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The app's language is changed on the language screen and the screens show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    /** Opens the language screen, taps the row and Finish; returns the row the screen marked first. */
    private static int choose(int row) throws Exception {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.language_recyclerView);
        layOut(screen);
        // Rows bind only after layout, so polling continues until one shows its mark.
        idleUntil(() -> marked(screen, list) >= 0);
        int before = marked(screen, list);
        // Row numbers are child positions, valid only for rows bound on the 1080 by 1920 layout.
        list.getChildAt(row).performClick();
        assertEquals(row, marked(screen, list));
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertTrue(screen.isFinishing());
        return before;
    }

    private static int marked(LanguageActivity screen, RecyclerView list) {
        layOut(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.language_choose).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chooseGermanAndTheScreensShowIt() throws Exception {
        // nothing chosen yet: the system's language (English, US) is marked
        assertEquals(3, choose(10));
        assertEquals(new Locale("de", "DE"), LanguageManager.getAppLocal());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Über", about.getCustomTitleView().getTitleContentTextView().getText().toString());
        // After the change, strings from resources also come back in German, not only the title.
        assertEquals("Allgemeine Einstellungen", about.getString(R.string.general_settings));
    }

    @Test
    public void followingTheSystemAgainDropsTheChosenLanguage() throws Exception {
        choose(10);
        // The German row chosen first is marked next; choosing row 0 returns the app to following
        // the system.
        assertEquals(10, choose(0));
        assertTrue(LanguageManager.isAutoSystemLanguage());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", about.getCustomTitleView().getTitleContentTextView().getText().toString());
    }
}
