/*
 * Each test starts the server, registers and logs in an account through the shared login view
 * model, and opens UserActivity. The first test changes the name and then the e-mail, each on its
 * own screen confirmed through the title's right text, and checks that UserActivity shows the new
 * value. It then replaces the avatar and waits for one imageFile upload and a file: icon path.
 * Last it changes the password, which logs the account out and closes the screens, after which the
 * new password logs in. The second test feeds each screen bad input and expects its toast; a wrong
 * old password leaves the account logged in and the screens open.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.canhub.cropper.CropImage;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.InternalToolsActivity;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The user changes the user name, the e-mail, the password and the avatar on the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String ACCOUNT = "me@mail.example";
    /**
     * Kept from setUp so the first test can log in again after the password change logs the
     * account out.
     */
    private LoginViewModel login;
    private UserActivity user;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
        login = AccountTestSupport.login(ACCOUNT, "oldpass12");
        user = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    /**
     * Reads a text view on the profile screen, such as the displayed name or e-mail.
     */
    private String shown(int id) {
        return ((TextView) user.findViewById(id)).getText().toString();
    }

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Every change screen is confirmed through the right text of its custom title bar.
     */
    private static void done(HsBaseActivity screen) {
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
    }

    @Test
    public void changeNameEmailAvatarAndPassword() throws Exception {
        assertEquals(ACCOUNT, shown(R.id.user_email_account));

        user.findViewById(R.id.user_name_layout).performClick();
        ChangeUserNameActivity name = follow(user, ChangeUserNameActivity.class);
        enter(name, R.id.input_user_name, "Hedda");
        done(name);
        idleUntil(name::isFinishing);
        // UserActivity shows the new name without being rebuilt.
        assertEquals("Hedda", shown(R.id.user_name));

        user.findViewById(R.id.user_email_account_layout).performClick();
        ChangeEmailActivity email = follow(user, ChangeEmailActivity.class);
        enter(email, R.id.input_email, "new@mail.example");
        done(email);
        idleUntil(email::isFinishing);
        assertEquals("new@mail.example", shown(R.id.user_email_account));

        changeAvatar();
        // The server records the upload under the imageFile part name; after that, the cached icon
        // path is expected to be a file: URI.
        idleUntil(() -> server.uploads("imageFile").size() == 1);
        idleUntil(() -> AppWorkCore.getInstance().getDataCache().getUserInfo().getUserIconPath().startsWith("file:"));

        user.findViewById(R.id.to_change_password).performClick();
        ChangePasswordActivity password = follow(user, ChangePasswordActivity.class);
        enter(password, R.id.old_password, "oldpass12");
        enter(password, R.id.new_password_first, "newpass34");
        enter(password, R.id.new_password_again, "newpass34");
        done(password);
        // The change logs the account out: the screens close, and the new password logs in.
        idleUntil(() -> password.isFinishing() && user.isFinishing());
        assertFalse(AppWorkCore.getInstance().getDataCache().isLogin());
        login.login(ACCOUNT, "newpass34", true, true);
        idleUntil(() -> AppWorkCore.getInstance().getDataCache().isLogin());
    }

    /** Avatar from the album: camera permission, the source dialog, the picker and the cropper answer. */
    private void changeAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that no permission request stands between the avatar click and the
        // source dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        user.findViewById(R.id.user_img).performClick();
        // Idling runs the transaction that adds the options dialog, so the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) user.getSupportFragmentManager().findFragmentByTag("changeUserIconOptionsDialog");
        options.getDialog().findViewById(R.id.album).performClick();

        // The album choice starts InternalToolsActivity from the application, and that activity
        // then starts the picker for a result.
        InternalToolsActivity tools = Robolectric.buildActivity(InternalToolsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity shadowTools = shadowOf(tools);
        Intent pick = shadowTools.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 32 by 32 blue PNG is written to the cache directory so that the picked URI points at a
        // readable image.
        File png = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picker's answer with the file URI as its data, as an image picker would.
        shadowTools.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
        // The cropper itself needs EGL, which Robolectric lacks: it answers as it does after a crop.
        Intent crop = shadowTools.getNextStartedActivityForResult().intent;
        Rect whole = new Rect(0, 0, 32, 32);
        // The same file is passed as both the original and the cropped image, with no error and a
        // crop rectangle covering the whole 32 by 32 image.
        CropImage.ActivityResult cropped = new CropImage.ActivityResult(Uri.fromFile(png), Uri.fromFile(png), null,
                new float[8], whole, 0, whole, 1);
        shadowTools.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped));
        // Waiting for the tools screen to finish makes sure the crop result was taken before the
        // upload is checked.
        idleUntil(tools::isFinishing);
    }

    @Test
    public void theEntriesAreCheckedAndAWrongOldPasswordIsRefused() throws Exception {
        user.findViewById(R.id.user_name_layout).performClick();
        ChangeUserNameActivity name = follow(user, ChangeUserNameActivity.class);
        // A one-letter name is refused on the screen with the rtspInputError text.
        enter(name, R.id.input_user_name, "H");
        done(name);
        assertEquals(name.getString(R.string.rtspInputError), ShadowToast.getTextOfLatestToast());

        user.findViewById(R.id.user_email_account_layout).performClick();
        ChangeEmailActivity email = follow(user, ChangeEmailActivity.class);
        enter(email, R.id.input_email, "new.mail.example");
        done(email);
        assertEquals(email.getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());

        user.findViewById(R.id.to_change_password).performClick();
        ChangePasswordActivity password = follow(user, ChangePasswordActivity.class);
        enter(password, R.id.old_password, "oldpass12");
        // A new password equal to the old one is refused before any request is sent.
        enter(password, R.id.new_password_first, "oldpass12");
        enter(password, R.id.new_password_again, "oldpass12");
        done(password);
        assertEquals(password.getString(R.string.psw_no_change), ShadowToast.getTextOfLatestToast());

        enter(password, R.id.old_password, "wrongpass9");
        enter(password, R.id.new_password_first, "newpass34");
        enter(password, R.id.new_password_again, "newpass34");
        done(password);
        // The wrong old password goes to the server; once the loading hides, the refusal has
        // arrived.
        idleUntil(() -> !password.isLoadingShowing());
        assertFalse(password.isFinishing());
        assertTrue(AppWorkCore.getInstance().getDataCache().isLogin());
        // None of the change screens closed, unlike after the successful password change.
        assertFalse(name.isFinishing() || email.isFinishing());
    }
}
