package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.lsbtvapp.page.user.AccountTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;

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
 * The country of an account that has none is chosen after its login: the login reply opens the country list by
 * its action, the list can't be left by the back key, and the chosen country is saved on the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseCountryTest {
    private static final String ACCOUNT = "nocountry@mail.example";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start();
        AccountTestSupport.register(ACCOUNT, "pass1234", "");
    }

    @After
    public void tearDown() {
        AccountTestSupport.stop();
    }

    @Test
    public void aCountryIsChosenAfterTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class).login(ACCOUNT, "pass1234", true, true);
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChooseCountryActivity.class.getName(),
                app.getPackageManager().resolveActivity(started[0], 0).activityInfo.name);

        ChooseCountryActivity screen = Robolectric.buildActivity(ChooseCountryActivity.class, started[0]).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() > 28);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        View germany = null;
        for (int i = 0; i < list.getChildCount() && germany == null; i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.country_name);
            if (name.isShown() && "Germany".contentEquals(name.getText())) {
                germany = row;
            }
        }
        germany.findViewById(R.id.location_now_layout).performClick();
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertTrue(screen.isFinishing());
        idleUntil(() -> "DE".equals(AccountTestSupport.countryOnServer(ACCOUNT, "pass1234")));
    }

    @Test
    public void theOlderCountryPageOpensByItsActionAndWantsAChoice() {
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        com.fenlenia.lsplat.lsbtvapp.ui.page.ChooseCountryActivity.startLogin(from, 1);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(com.fenlenia.lsplat.lsbtvapp.ui.page.ChooseCountryActivity.class.getName(),
                from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity older = Robolectric.buildActivity(com.fenlenia.lsplat.lsbtvapp.ui.page.ChooseCountryActivity.class, intent)
                .setup().get();
        older.findViewById(R.id.send_bg).performClick();
        assertEquals(older.getString(R.string.login_no_select_country_title), ShadowToast.getTextOfLatestToast());
        older.onBackPressed();
        assertFalse(older.isFinishing());
    }
}
