/*
 * Drives the register screen under Robolectric against the account server that AccountTestSupport
 * starts before each test and stops after it. The first test opens the screen from LoginActivity
 * and picks a country in ChooseCountryActivity, handing the picker's result back by hand. It then
 * has a code mailed, reads that code from the server and submits, which must log in and open the
 * home page. The second test starts the screen directly and walks the local checks, then a code
 * the server refuses, then a real one. idleUntil waits for each asynchronous result before the
 * next step.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An account is registered from the login screen with e-mail, mailed code and password in the chosen
 * country, then logged in to the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Used to fill the e-mail field, to read back the code the server mailed to it, and to ask the
     * server for the stored country.
     */
    private static final String ACCOUNT = "new@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop();
    }

    /**
     * Fills the code and both password fields, then taps register. The e-mail field is left as it
     * is, so callers set it beforehand.
     */
    private static void enter(RegisterActivity screen, String code, String password, String again) {
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.password_again)).setText(again);
        AccountTestSupport.tap(screen.findViewById(R.id.to_register));
    }

    /**
     * Opens the picker from the location view and builds it from the intent the screen started.
     * Clicks the visible row named Germany and confirms with the title bar's right text. The
     * caller still has to deliver the picker's result to the register screen.
     */
    private static ChooseCountryActivity chooseGermany(RegisterActivity screen) throws Exception {
        screen.findViewById(R.id.location).performClick();
        ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerview);
        // The loop below only sees attached children, so enough rows must be laid out for the
        // Germany row to be among them.
        idleUntil(() -> list.getChildCount() > 28);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.country_name);
            // Only a shown row counts, so a hidden row carrying the same name is not clicked.
            if (name.isShown() && "Germany".contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.location_now_layout).performClick();
            }
        }
        choose.getCustomTitleView().getTitleRightContentTextView().performClick();
        return choose;
    }

    @Test
    public void registerInTheChosenCountryThenTheHomePageOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_register).performClick();
        RegisterActivity screen = AccountTestSupport.follow(login, RegisterActivity.class);
        TextView location = screen.findViewById(R.id.location);
        // The screen fills a default country by itself; waiting for it keeps that fill from
        // overwriting the choice made next.
        idleUntil(() -> location.getText().length() > 0);

        ChooseCountryActivity choose = chooseGermany(screen);
        // Robolectric does not pass results between activities by itself. The picker's result code
        // and intent are fed back against the intent the screen started for a result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Germany", location.getText().toString());

        ((EditText) screen.findViewById(R.id.account_email)).setText(ACCOUNT);
        AccountTestSupport.tap(screen.findViewById(R.id.send_code));
        TextView send = screen.findViewById(R.id.send_code);
        // The button text ending in "s" marks a running countdown, so the code reply has arrived
        // and server.lastCode has a value.
        idleUntil(() -> send.getText().toString().endsWith("s"));
        // Ticks the agreement; without it, register only shows agree_tips, as the second test
        // checks.
        screen.findViewById(R.id.protocol_link).performClick();
        enter(screen, server.lastCode(ACCOUNT), "pass1234", "pass1234");

        // The register screen finishing marks success. The checks that follow need login state,
        // the home start, the login screen finishing and the stored country.
        idleUntil(screen::isFinishing);
        assertTrue(AppWorkCore.getInstance().getDataCache().isLogin());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // DE is the code the server stored for the Germany choice made above.
        assertEquals("DE", AccountTestSupport.countryOnServer(ACCOUNT, "pass1234"));
    }

    @Test
    public void theAgreementTheFieldsAndTheCodeAreChecked() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView location = screen.findViewById(R.id.location);
        idleUntil(() -> location.getText().length() > 0);
        ((EditText) screen.findViewById(R.id.account_email)).setText(ACCOUNT);
        // The agreement is not ticked yet, so this first attempt is stopped by it even though
        // every field is valid.
        enter(screen, "123456", "pass1234", "pass1234");
        assertEquals(screen.getString(R.string.agree_tips), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.protocol_link).performClick();
        enter(screen, "123456", "pass1234", "pass5678");
        assertEquals(screen.getString(R.string.two_psw_same), ShadowToast.getTextOfLatestToast());
        // Seven characters trip psw_short, while the eight-character pass1234 passes this check.
        enter(screen, "123456", "short12", "short12");
        assertEquals(screen.getString(R.string.psw_short), ShadowToast.getTextOfLatestToast());
        enter(screen, "", "pass1234", "pass1234");
        assertEquals(screen.getString(R.string.yzm_null), ShadowToast.getTextOfLatestToast());

        // A code that the server never mailed is refused there, which the screen says: no account, it stays.
        enter(screen, "123456", "pass1234", "pass1234");
        // The loading closing means the server has answered the made-up code.
        idleUntil(() -> !screen.isLoadingShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The verification code is wrong"));
        assertFalse(screen.isFinishing());
        // Asks for a real code now, which the server then holds under ACCOUNT.
        screen.findViewById(R.id.send_code).performClick();
        // the reply has come (the countdown runs) and the loading no longer takes the taps
        TextView send = screen.findViewById(R.id.send_code);
        idleUntil(() -> send.getText().toString().endsWith("s"));
        enter(screen, server.lastCode(ACCOUNT), "pass1234", "pass1234");
        idleUntil(screen::isFinishing);
        // Started directly rather than from login, the screen reports its success as RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
