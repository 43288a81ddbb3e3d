/*
 * Taps each row of the help screen and checks which activity it starts, using follow(), which
 * fails unless the next started activity is of the given class. Common problems opens a
 * WebActivity that loads the FAQ path on the test server's root. Feedback starts LoginActivity
 * until login() has registered and logged in an account, and FeedbackActivity after that.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The help menu opens the common problems page from the server and customer service;
 * feedback asks for a login first, and opens once logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpAndFeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    @Test
    public void helpPagesCustomerServiceAndFeedbackAfterALogin() throws Exception {
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        help.findViewById(R.id.common_problem_layout).performClick();
        WebActivity page = follow(WebActivity.class);
        // The -en suffix matches Robolectric's default English locale, as this class sets no
        // locale qualifier.
        assertEquals(server.url() + "/common/agreement/frequently-asked-question-en",
                shadowOf((WebView) page.findViewById(R.id.browser_web_view)).getLastLoadedUrl());
        help.findViewById(R.id.customer_service_layout).performClick();
        follow(CustomerServiceActivity.class);

        help.findViewById(R.id.feedback_layout).performClick();
        // getNextStartedActivity also takes the login intent off the queue, so the later follow()
        // sees only the feedback start.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        SettingsTestSupport.login("help@example.com");
        help.findViewById(R.id.feedback_layout).performClick();
        follow(FeedbackActivity.class);
    }
}
