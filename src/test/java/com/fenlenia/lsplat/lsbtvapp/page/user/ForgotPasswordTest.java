/*
 * An account is registered, then the test walks the two reset screens. The first takes the address
 * and requests a code, then finishes and starts the second, where the code, the new password and
 * its repeat are entered. The main path logs in with the new password and checks that the server
 * mailed exactly two messages: the registration code, then the reset code. The other test checks,
 * by toast and without leaving the screen, a malformed address and mismatched, short and
 * letters-only passwords. It then shows a wrong code refused by the server before the real one
 * finishes the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A forgotten password is reset with the code mailed to the account, then the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String ACCOUNT = "forgot@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
        AccountTestSupport.register(ACCOUNT, "oldpass12");
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    /**
     * The second screen is built only after the first finishes, because follow reads the intent
     * the first one started.
     */
    private ResetPasswordWhenForgetActivity askForCode() throws Exception {
        SendEmailToResetPasswordWhenForgetActivity first =
                Robolectric.buildActivity(SendEmailToResetPasswordWhenForgetActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.account_edit)).setText(ACCOUNT);
        AccountTestSupport.tap(first.findViewById(R.id.to_send));
        idleUntil(first::isFinishing);
        return follow(first, ResetPasswordWhenForgetActivity.class);
    }

    /**
     * Fills all three fields and taps the reset button; the local checks toast at once and keep
     * the screen open.
     */
    private static void enter(ResetPasswordWhenForgetActivity screen, String code, String password, String again) {
        ((EditText) screen.findViewById(R.id.email_code)).setText(code);
        ((EditText) screen.findViewById(R.id.password_input)).setText(password);
        ((EditText) screen.findViewById(R.id.password_again)).setText(again);
        AccountTestSupport.tap(screen.findViewById(R.id.to_reset_password));
    }

    @Test
    public void resetByMailedCodeThenLogInWithTheNewPassword() throws Exception {
        ResetPasswordWhenForgetActivity reset = askForCode();
        // lastCode is read after the code request, so it gives the reset code rather than the
        // registration code.
        enter(reset, server.lastCode(ACCOUNT), "newpass34", "newpass34");
        idleUntil(reset::isFinishing);

        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.login(ACCOUNT, "newpass34", true, true);
        // A login succeeding with the new password shows that the server stored it.
        idleUntil(() -> AppWorkCore.getInstance().getDataCache().isLogin());
        // one tap, one request: one mail
        assertEquals(Arrays.asList("Registration code", "Password reset code"), server.mailSubjects(ACCOUNT));
    }

    @Test
    public void theFieldsAndTheCodeAreChecked() throws Exception {
        SendEmailToResetPasswordWhenForgetActivity first =
                Robolectric.buildActivity(SendEmailToResetPasswordWhenForgetActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.account_edit)).setText("not-an-address");
        // The malformed address is refused before any request: the toast is already there right
        // after the tap, with no looper idling.
        AccountTestSupport.tap(first.findViewById(R.id.to_send));
        assertEquals(first.getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        ResetPasswordWhenForgetActivity reset = askForCode();
        String code = server.lastCode(ACCOUNT);
        enter(reset, code, "newpass34", "newpass35");
        assertEquals(reset.getString(R.string.two_psw_same), ShadowToast.getTextOfLatestToast());
        enter(reset, code, "short1", "short1");
        assertEquals(reset.getString(R.string.psw_short), ShadowToast.getTextOfLatestToast());
        // The short-password check also empties the password field, which the mismatch check does
        // not.
        assertEquals("", ((EditText) reset.findViewById(R.id.password_input)).getText().toString());
        enter(reset, code, "onlyletters", "onlyletters");
        assertEquals(reset.getString(R.string.psw_check), ShadowToast.getTextOfLatestToast());

        // A wrong code is refused by the server, which the screen says: it stays for another try.
        enter(reset, "000000".equals(code) ? "111111" : "000000", "newpass34", "newpass34");
        // The wrong code above differs from the real one whatever its value; the loading indicator
        // hiding marks the server's reply.
        idleUntil(() -> !reset.isLoadingShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The verification code is wrong"));
        assertFalse(reset.isFinishing());
        // The real code is still accepted after the refused attempt, and only then does the screen
        // finish.
        enter(reset, code, "newpass34", "newpass34");
        idleUntil(reset::isFinishing);
    }
}
