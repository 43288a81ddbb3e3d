/*
 * Feeds an invalid-login error (sub id 15) straight into the shared tips handler while one
 * activity is showing. It checks whether the handler starts the login screen and finishes that
 * activity. Both tests send the same code and sub id, so only the screen showing decides the
 * outcome.
 */
package com.fenlenia.lsplat.lsbtvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.lsbtvapp.page.device.MessageCenterEventDetailsActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.CustomerServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The login gate: when the server reports the login invalid (sub id 15), a screen that needs a
 * login closes for the login screen, and one that works logged out stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HsBaseActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The handler is a shared instance, so it is given each test's application.
        TipsMessageHandler.getInstance().init(app);
    }

    @Test
    public void invalidLoginSendsAScreenThatNeedsALoginToTheLoginScreen() {
        ActivityController<MessageCenterEventDetailsActivity> controller =
                Robolectric.buildActivity(MessageCenterEventDetailsActivity.class).setup();

        // The message text differs between the tests but plays no part in what is checked.
        TipsMessageHandler.getInstance().handleError(207, 15, "{\"msg\":\"session expired\"}");

        // The login screen is started through the application, so the application's record holds
        // the intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity", next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aScreenThatWorksLoggedOutStays() {
        ActivityController<CustomerServiceActivity> controller =
                Robolectric.buildActivity(CustomerServiceActivity.class).setup();

        TipsMessageHandler.getInstance().handleError(207, 15, "{\"msg\":\"token timed out\"}");

        // Nothing was started and the screen is not finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }
}
