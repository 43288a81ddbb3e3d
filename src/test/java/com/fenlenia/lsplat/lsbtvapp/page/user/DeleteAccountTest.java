/*
 * An account is logged in and the shared login view model's result is observed. The account is
 * then deleted from DeleteAccountActivity by tapping its button and confirming the
 * "delete_account" warning dialog. The screen finishing and the observed result turning false mark
 * the deletion, and a second login with the same password must also end in false.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.settings.DeleteAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account is deleted after the warning is confirmed, and it can't log in any more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeleteAccountTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    @Test
    public void aDeletedAccountCannotLogIn() throws Exception {
        LoginViewModel login = AccountTestSupport.login("gone@mail.example", "oldpass12");
        final Boolean[] loggedIn = new Boolean[1];
        // observeForever records each value without a lifecycle owner; the array carries it out of
        // the lambda.
        login.getLoginResult().observeForever(value -> loggedIn[0] = value);

        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.user_logout);
        assertEquals(screen.getString(R.string.hs_delete_account), button.getText().toString());
        // tap first asserts that the button's text colour differs from its background's, so an
        // unreadable button fails here.
        AccountTestSupport.tap(button);
        // The warning is added as a fragment, so the looper has to run before the tag lookup finds
        // it.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("delete_account") != null);
        DialogFragment warning = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("delete_account");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        // The deletion itself pushes false through the same view model's login result.
        assertFalse(loggedIn[0]);

        // Resetting to null lets the wait below tell the new login's reply apart from the earlier
        // false.
        loggedIn[0] = null;
        login.login("gone@mail.example", "oldpass12", true, true);
        idleUntil(() -> loggedIn[0] != null);
        assertFalse(loggedIn[0]);
    }
}
