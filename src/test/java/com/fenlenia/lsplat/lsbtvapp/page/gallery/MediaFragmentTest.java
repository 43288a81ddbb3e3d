/*
 * Builds gallery content as the player would save it, by writing small files into the media
 * folders and inserting an ImageInfo record for each. It then hosts HomeGalleryFragment in a bare
 * HsBaseActivity to check the lists, the viewer, the share intent and the deletes. Each result is
 * checked against the files on disk and the DBAction counts. SettingsTestSupport is started before
 * each test and stopped after it, and it supplies the follow, idleUntil, layOut and press helpers.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.SURE;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.layOut;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeGalleryFragment;
import com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.db.DBManager;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The gallery lists the saved snapshots and recordings by day; one opens in the viewer,
 * is shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaFragmentTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms. Subtracting one or two of these puts media on earlier
     * days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Kept so a test can stop the host while the viewer is open and restart it afterwards.
     */
    private ActivityController<HsBaseActivity> controller;
    private HsBaseActivity host;

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    /** A snapshot (tag 1) or recording (tag 2) as the player saves it: the file and its record. */
    private static File save(String name, int tag, long time) throws Exception {
        // Tag 1 goes to the image folder and any other tag to the video folder; 1 is passed to
        // both folder lookups as given.
        File dir = new File(tag == 1 ? FileManager.getMediaImgDir(1) : FileManager.getMediaVideoDir(1));
        // The file is named by its time, e.g. time 1000 with tag 2 gives "1000.mp4".
        File file = new File(dir, time + (tag == 1 ? ".jpg" : ".mp4"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough for the file to exist and to be deleted.
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo info = new ImageInfo();
        info.setTag(tag);
        info.setPlayMode(1);
        // Every record carries the same device id and channel, and differs only by name, tag and
        // time.
        info.setdId("1000000000001");
        info.setdName(name);
        info.setChannel("0");
        info.setFileName(file.getName());
        info.setPath(dir.getPath());
        info.setTime(time);
        DBManager.getInstance().insertDeviceMedia(info);
        return file;
    }

    private RecyclerView openGallery(String tab) {
        // setup() takes the host through create, start and resume before any content is set.
        controller = Robolectric.buildActivity(HsBaseActivity.class).setup();
        host = controller.get();
        // the home screen's frame (MainActivity) holds the page
        host.setContentView(R.layout.media_line_layout);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeGalleryFragment(), "gallery").commitNow();
        Fragment gallery = host.getSupportFragmentManager().findFragmentByTag("gallery");
        // A null tab keeps the default tab; any other tab clicks right_title_content, which the
        // videos test uses to reach VIDEO_FG.
        if (tab != null) {
            gallery.getView().findViewById(R.id.right_title_content).performClick();
        }
        // A null tab reads the IMAGE_FG child fragment.
        Fragment media = gallery.getChildFragmentManager().findFragmentByTag(tab == null ? HomeGalleryFragment.IMAGE_FG : tab);
        return media.getView().findViewById(R.id.recyclerView);
    }

    /** The media names, in the order the grid shows them. */
    private List<String> names(RecyclerView list) {
        // Rows become children only once they are laid out, so the host is laid out before they
        // are read.
        layOut(host);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.media_name);
            // Title, day and separator rows have no media_name and are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private View cell(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.media_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails with the missing name, so a test stops at the first picture it cannot find.
        throw new AssertionError("no " + name);
    }

    @Test
    public void browseOpenShareAndDeleteASavedPicture() throws Exception {
        long now = System.currentTimeMillis();
        save("Porch", 1, now);
        File garden = save("Garden", 1, now - DAY);
        save("Yard", 1, now - 2 * DAY);
        save("Porch clip", 2, now);

        RecyclerView list = openGallery(null);
        // the title row, a day row before each day's pictures and a line between the days
        idleUntil(() -> list.getAdapter().getItemCount() == 9);
        // Pictures are listed newest first: Porch (now), Garden (one day back), Yard (two days
        // back).
        assertEquals("[Porch, Garden, Yard]", names(list).toString());
        assertEquals("3 pictures", ((TextView) list.getChildAt(0).findViewById(R.id.media_number)).getText().toString());

        cell(list, "Garden").performClick();
        // The host is paused and stopped, as it would be when the viewer covers it.
        controller.pause().stop();
        ViewMediaFileActivity viewer = follow(ViewMediaFileActivity.class);
        TextView page = viewer.findViewById(R.id.page_size);
        // Garden is second of the three pictures, hence "2/3".
        idleUntil(() -> "2/3".contentEquals(page.getText()));
        assertEquals("Garden", viewer.getCustomTitleView().getTitleContentTextView().getText().toString());

        viewer.findViewById(R.id.share_item).performClick();
        // Sharing starts a chooser, and the SEND intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's last path segment is the saved file's name.
        assertEquals(garden.getName(), stream.getLastPathSegment());

        viewer.findViewById(R.id.delete_item).performClick();
        // Confirms the dialog shown under the tag "delete_media".
        press(viewer.getSupportFragmentManager(), "delete_media", SURE);
        // After the delete there are two pictures and the position reads 2 of 2.
        idleUntil(() -> "2/2".contentEquals(page.getText()));
        assertFalse(garden.exists());
        // Both the file and its tag 1 record are gone, leaving 2 records.
        assertEquals(2, DBAction.getInstance().queryDeviceMediaCount(1));
        // back in the gallery, the picture is gone from the list
        viewer.finish();
        // Restarting the host brings the gallery back, and the list must drop Garden.
        controller.restart().start().resume();
        idleUntil(() -> names(list).size() == 2);
        assertEquals("[Porch, Yard]", names(list).toString());
    }

    @Test
    public void theVideosTabListsRecordingsOnlyAndDeletesAllChosen() throws Exception {
        long now = System.currentTimeMillis();
        save("Porch", 1, now);
        File clip = save("Porch clip", 2, now - DAY);
        File other = save("Yard clip", 2, now);

        RecyclerView list = openGallery(HomeGalleryFragment.VIDEO_FG);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only recordings show, newest first: Yard clip (now) before Porch clip (one day back);
        // the Porch snapshot is left out.
        assertEquals("[Yard clip, Porch clip]", names(list).toString());

        Fragment gallery = host.getSupportFragmentManager().findFragmentByTag("gallery");
        // Edit mode turns on selection, so select-all and delete become usable.
        gallery.getView().findViewById(R.id.edit).performClick();
        Fragment videos = gallery.getChildFragmentManager().findFragmentByTag(HomeGalleryFragment.VIDEO_FG);
        videos.getView().findViewById(R.id.select_all_media).performClick();
        videos.getView().findViewById(R.id.delete_media).performClick();
        press(videos.getChildFragmentManager(), "delete_media", SURE);
        // The empty icon shows once no recordings are left.
        idleUntil(() -> videos.getView().findViewById(R.id.empty_icon_media).getVisibility() == View.VISIBLE);
        assertFalse(clip.exists() || other.exists());
        assertEquals(0, DBAction.getInstance().queryDeviceMediaCount(2));
        // The picture's record is untouched by deleting the videos.
        assertTrue(DBAction.getInstance().queryDeviceMediaCount(1) == 1);
    }
}
