/*
 * Sends feedback with an album picture, checks that it reaches the stub server and the records
 * list, and checks that blank feedback is refused. setUp starts the settings support and logs an
 * account in, and tearDown stops it. write opens the feedback screen, taps a type row and follows
 * to the content screen. addPicture grants the camera permission, chooses the first entry of the
 * picture dialog, answers the photo tool's pick request with a cached file and expects the tool to
 * finish. The upload is compared byte for byte with PICTURE, and then the records screen is opened
 * from the title bar.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.layOut;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.InternalToolsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Feedback with a picture from the album is sent and shows in the feedback records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackContentActivityTest {

    /**
     * Small fixed content written as the picked file; the upload the server receives must equal it
     * exactly.
     */
    private static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, 7, 7, 7};

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
        SettingsTestSupport.login("feedback@mail.example");
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    /**
     * The row id chosen decides the feedback type the content screen shows.
     */
    private static FeedbackContentActivity write(int row) {
        FeedbackActivity feedback = org.robolectric.Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(row).performClick();
        return follow(FeedbackContentActivity.class);
    }

    /** Picks the picture in the album through the app's photo tool. */
    private static void addPicture(FeedbackContentActivity content) throws Exception {
        // Granted first, so that tapping add opens the choice dialog instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        content.findViewById(R.id.submit_img_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ((DialogFragment) content.getSupportFragmentManager()
                .findFragmentByTag("pushRateDialog")).getDialog();
        // Item 0 of the choice list is the album entry, which leads to the photo tool and its pick
        // intent.
        shadowOf(choice.getListView()).performItemClick(0);
        InternalToolsActivity tools = follow(InternalToolsActivity.class);
        Intent pick = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PICTURE);
        }
        // The file URI is delivered as the reply to the pick request; the test then expects the
        // tool to have finished.
        shadowOf(tools).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(tools.isFinishing());
    }

    @Test
    public void sendFeedbackWithAPictureAndSeeItInTheRecords() throws Exception {
        FeedbackContentActivity content = write(R.id.function_suggestion_layout);
        assertEquals("Function suggestion", ((TextView) content.findViewById(R.id.feedback_type)).getText().toString());
        addPicture(content);
        RecyclerView pictures = content.findViewById(R.id.submit_img_recycler);
        // The picture is added to the list in the background, so the test waits for its one item.
        idleUntil(() -> pictures.getAdapter().getItemCount() == 1);
        ((EditText) content.findViewById(R.id.feedback_input)).setText("Add a night mode to the live page");
        ((EditText) content.findViewById(R.id.account)).setText("me@mail.example");
        content.findViewById(R.id.feedback_submit).performClick();
        // The screen finishes only after the submit completes, so waiting for that makes the
        // upload checks below hold.
        idleUntil(content::isFinishing);
        assertEquals(1, server.uploads("imageFile").size());
        assertArrayEquals(PICTURE, server.uploads("imageFile").get(0));

        FeedbackActivity feedback = org.robolectric.Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.getCustomTitleView().getTitleRightContentTextView().performClick();
        FeedbackRecordActivity records = follow(FeedbackRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Two items: the day header row and the one feedback sent.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Without a layout pass the RecyclerView has no child views for getChildAt to return.
        layOut(records);
        // a day row, then the feedback
        assertTrue(list.getChildAt(0).findViewById(R.id.time_value) != null);
        assertEquals("Function suggestion", ((TextView) list.getChildAt(1).findViewById(R.id.type_name)).getText().toString());
        assertEquals("Add a night mode to the live page",
                ((TextView) list.getChildAt(1).findViewById(R.id.feedback_value)).getText().toString());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        FeedbackContentActivity content = write(R.id.abnormal_feedback_layout);
        ((EditText) content.findViewById(R.id.feedback_input)).setText("   ");
        // Input of only spaces counts as empty, so the submit is refused with a toast and the
        // screen stays open.
        content.findViewById(R.id.feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter the content", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
    }
}
