/*
 * An account is registered and logged in through LoginActivity's fields, which finishes that
 * screen and starts MainActivity. The home page is built from the intent that
 * MainActivity.start(login, 9) sends, and the test waits until its Me page shows the account. A
 * rename made through UserActivity and ChangeUserNameActivity must then appear there. Signing out
 * goes through the "log_out_warning" dialog held by HomeUserFragment's child fragment manager.
 * Afterwards the name shows the please-login text, sign-out is disabled, and each of four entries
 * starts LoginActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "Me" page shows the account (and a name changed from it) and signs it out; then its entries
 * that need a login open the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogOutTest {
    private static final String ACCOUNT = "me@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    @Test
    public void signOutFromTheMePageThenItsEntriesAskForALogin() throws Exception {
        AccountTestSupport.register(ACCOUNT, "pass1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText("pass1234");
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        // getNextStartedActivity consumes this intent, so the read just below sees only the one
        // sent by MainActivity.start.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The home page opened on its "Me" page, as MainActivity.start(context, 9) asks.
        MainActivity.start(login, 9);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // home_user_account can be absent until the Me page's views exist, so it is checked for
        // null before its text is read.
        idleUntil(() -> home.findViewById(R.id.home_user_account) != null
                && ACCOUNT.contentEquals(((TextView) home.findViewById(R.id.home_user_account)).getText()));

        // Through the Me page: a new user name is shown there.
        home.findViewById(R.id.to_user).performClick();
        // follow asserts that home's next started intent names UserActivity, then builds that
        // screen through its full lifecycle.
        UserActivity user = AccountTestSupport.follow(home, UserActivity.class);
        user.findViewById(R.id.user_name_layout).performClick();
        ChangeUserNameActivity rename = AccountTestSupport.follow(user, ChangeUserNameActivity.class);
        ((EditText) rename.findViewById(R.id.input_user_name)).setText("Hedda");
        rename.getCustomTitleView().getTitleRightContentTextView().performClick();
        // The new name is awaited on the home page itself, which updates without being rebuilt.
        idleUntil(() -> "Hedda".contentEquals(((TextView) home.findViewById(R.id.home_user_name)).getText()));

        home.findViewById(R.id.sign_out).performClick();
        // The warning lives in this fragment's child fragment manager, not the activity's, so the
        // fragment has to be found first.
        Fragment me = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeUserFragment).findFirst().get();
        idleUntil(() -> me.getChildFragmentManager().findFragmentByTag("log_out_warning") != null);
        DialogFragment warning = (DialogFragment) me.getChildFragmentManager().findFragmentByTag("log_out_warning");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView name = home.findViewById(R.id.home_user_name);
        idleUntil(() -> home.getString(R.string.please_login).contentEquals(name.getText()));
        // Once logged out, the sign-out entry is disabled rather than hidden.
        assertFalse(home.findViewById(R.id.sign_out).isEnabled());

        // Each click consumes the next started intent, so every entry is checked on its own.
        for (int entry : new int[]{R.id.to_user, R.id.message_reminder_layout, R.id.app_share, R.id.change_account}) {
            home.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
