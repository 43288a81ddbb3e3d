/*
 * An account is registered, and LoginActivity is driven through its fields and buttons. The first
 * test turns on saving the password and logs in, checks that the screen finished into MainActivity
 * and the cache reports a login. It then opens a new screen whose fields refill from the saved
 * account and whose wrong-password attempt shows loading, then the server's message, and stays
 * open. The second test checks the empty password, the bad address and the agreement in that
 * order, by toast. The third clicks the WeChat, LINE and Google buttons; each one shows loading
 * until its sign-in ends, with Google's run by building GoogleSigninActivity from the started
 * intent.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fenlenia.lsplat.googlelogin.activity.GoogleSigninActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with e-mail and password, remembered in the saved accounts; a wrong password is refused with the
 * server's message.
 * The WeChat, Google and LINE buttons reach their sign-in, and the screen shows how it ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {
    private static final String ACCOUNT = "login@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
        AccountTestSupport.register(ACCOUNT, "pass1234");
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Uses a plain click rather than tap, so the readable-colour check is skipped on these calls.
     */
    private static void logIn(LoginActivity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    @Test
    public void logInRememberedThenAWrongPasswordIsRefused() throws Exception {
        LoginActivity screen = open();
        // Turns on saving the password; the second screen below expects its password field to be
        // filled from it.
        screen.findViewById(R.id.save_password_ctrl_layout).performClick();
        ((EditText) screen.findViewById(R.id.username)).setText(ACCOUNT);
        ((EditText) screen.findViewById(R.id.password)).setText("pass1234");
        AccountTestSupport.tap(screen.findViewById(R.id.login));
        idleUntil(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppWorkCore.getInstance().getDataCache().isLogin());

        // The saved account fills the next login screen.
        LoginActivity again = open();
        EditText account = again.findViewById(R.id.username);
        // The saved account appears in the field only after the looper runs, hence the wait rather
        // than a direct read.
        idleUntil(() -> ACCOUNT.equals(account.getText().toString()));
        assertFalse(((EditText) again.findViewById(R.id.password)).getText().toString().isEmpty());

        logIn(again, ACCOUNT, "wrongpass1");
        // Loading shows right after the click, before any idling, while the request is under way.
        assertTrue(again.isLoadingShowing());
        idleUntil(() -> !again.isLoadingShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The account or the password is wrong"));
        assertFalse(again.isFinishing());
        // The refused login started no activity from this screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theAgreementAndTheFieldsAreChecked() {
        LoginActivity screen = open();
        logIn(screen, ACCOUNT, "");
        // The empty password is reported before the address is checked, and a bad address before
        // the agreement.
        assertEquals(screen.getString(R.string.paw_null), ShadowToast.getTextOfLatestToast());
        logIn(screen, "not-an-address", "pass1234");
        assertEquals(screen.getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());
        // After this click the agreement counts as not accepted, so both the valid login and the
        // Google button show agree_tips.
        screen.findViewById(R.id.protocol_link).performClick();
        logIn(screen, ACCOUNT, "pass1234");
        assertEquals(screen.getString(R.string.agree_tips), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.google_login).performClick();
        assertEquals(screen.getString(R.string.agree_tips), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt began a sign-in, so no loading shows.
        assertFalse(screen.isLoadingShowing());
    }

    @Test
    public void eachThirdPartyButtonReachesItsSignInAndTheEndIsShown() throws Exception {
        LoginActivity screen = open();
        Application app = RuntimeEnvironment.getApplication();
        for (int button : new int[]{R.id.wechat_login, R.id.line_login, R.id.google_login}) {
            screen.findViewById(button).performClick();
            assertTrue(screen.isLoadingShowing());
            // Only Google's sign-in is an activity started from the application; it is built here
            // so its flow can run to an end.
            if (button == R.id.google_login) {
                Intent signIn = shadowOf(app).getNextStartedActivity();
                assertEquals(GoogleSigninActivity.class.getName(), signIn.getComponent().getClassName());
                Robolectric.buildActivity(GoogleSigninActivity.class, signIn).setup();
            }
            // The loading must hide after each button before the next one is clicked.
            idleUntil(() -> !screen.isLoadingShowing());
            assertFalse(screen.isFinishing());
        }
        // None of the sign-ins ended with this screen starting another activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
