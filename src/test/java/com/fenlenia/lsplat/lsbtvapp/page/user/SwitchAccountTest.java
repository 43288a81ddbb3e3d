/*
 * Checks the saved-account list of SwitchAccountActivity against the server that
 * AccountTestSupport starts before each test and stops after it. Two accounts are logged in, so
 * both are saved and the second is in use. The test switches back to the first, deletes the second
 * through its confirmation dialog, and follows the add-account entry to LoginActivity. The helpers
 * find a row by its e-mail text and read the check mark from the visibility of its choose_img
 * view.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Switch to another saved account, delete one that is not in use, and add one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchAccountTest {
    private static final String FIRST = "first@mail.example";
    private static final String SECOND = "second@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    /**
     * Scans only the attached children and skips rows without an e-mail view. Returns null when no
     * row shows the account, which is how a deletion is detected.
     */
    private static View row(RecyclerView list, String account) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.user_email_account);
            if (text != null && account.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean checked(RecyclerView list, String account) {
        View row = row(list, account);
        // A missing row counts as not checked, so the wait above also covers the list still
        // loading.
        return row != null && row.findViewById(R.id.choose_img).getVisibility() == View.VISIBLE;
    }

    @Test
    public void switchToASavedAccountDeleteTheOtherAndAddOne() throws Exception {
        AccountTestSupport.login(FIRST, "pass1234");
        String firstId = AppWorkCore.accountUserId;
        AccountTestSupport.login(SECOND, "pass5678");
        // The second login replaces accountUserId. Waiting for it makes the screen open with
        // SECOND in use.
        idleUntil(() -> !firstId.equals(AppWorkCore.accountUserId));

        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> row(list, FIRST) != null && checked(list, SECOND));
        assertTrue(!checked(list, FIRST));

        row(list, FIRST).findViewById(R.id.action_item).performClick();
        // Advances the main looper clock by four seconds so work the switch posted with a delay
        // runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idleUntil(() -> firstId.equals(AppWorkCore.accountUserId) && checked(list, FIRST));

        row(list, SECOND).findViewById(R.id.delete_item).performClick();
        // The delete confirmation is a DialogFragment tagged show_del; it must be added before its
        // positive button can be clicked.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("show_del") != null);
        DialogFragment warning = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("show_del");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> row(list, SECOND) == null && row(list, FIRST) != null);

        // The add-account entry sits in the last attached child of the list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.add_account).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
        // Opening the login screen finishes the switch screen.
        assertTrue(screen.isFinishing());
    }
}
