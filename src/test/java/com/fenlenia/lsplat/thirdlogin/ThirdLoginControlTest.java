/*
 * Drives ThirdLoginControl.login through each third-party sign-in type under Robolectric and
 * records what reaches its ILoginCallback. Setup initialises AppCoreIml with the application and
 * an empty key, then builds one control around a shared Result, so each check reads the last
 * callback written to that object. WeChat and Line deliver their errors by the time the main
 * looper has been idled. Google instead starts GoogleSigninActivity, and its error is read only
 * after that activity has been built and set up.
 */
package com.fenlenia.lsplat.thirdlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.googlelogin.activity.GoogleSigninActivity;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdLoginControlTest {
    private final Result result = new Result();
    private ThirdLoginControl control;

    @Before
    public void setUp() {
        // Initialised with the test application and an empty key before the control is created.
        AppCoreIml.getInstance().init(RuntimeEnvironment.getApplication(), "");
        control = new ThirdLoginControl(result, null, null);
    }

    @Test
    public void weChatAndLineSignInFailWhereTheirAppsAreMissing() {
        control.login(ThirdLoginControl.TYPE_WECHAT);
        // The error fields are read only after pending main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThirdLoginControl.TYPE_WECHAT, result.errorType);
        // The same code is expected again in the Google case below.
        assertEquals(-100006, result.errorCode);

        control.login(ThirdLoginControl.TYPE_LINE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThirdLoginControl.TYPE_LINE, result.errorType);
        // Result is shared, so errorType now being TYPE_LINE shows this call overwrote the WeChat
        // values, and signedIn stayed false through both calls.
        assertFalse(result.signedIn);
    }

    @Test
    public void googleSignInPageReportsMissingPlayServicesAsAnError() {
        control.login(ThirdLoginControl.TYPE_GOOGLE);
        // For Google the control starts an activity, which is taken from the application's queue
        // of started activities.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoogleSigninActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs the activity through create, start and resume with the captured intent, and
        // the error is asserted only after that.
        Robolectric.buildActivity(GoogleSigninActivity.class, started).setup();
        assertEquals(ThirdLoginControl.TYPE_GOOGLE, result.errorType);
        assertEquals(-100006, result.errorCode);
        assertFalse(result.signedIn);
    }

    /**
     * Keeps only the latest callback; errorType starts at -1 so that no error at all is told apart
     * from a type of 0.
     */
    private static class Result implements ILoginCallback {
        boolean signedIn;
        int errorType = -1;
        int errorCode;

        @Override
        public void onThirdLoginSuccess(int type, String code, String userName) {
            signedIn = true;
        }

        @Override
        public void onThirdLoginError(int type, int code, String info) {
            errorType = type;
            errorCode = code;
        }
    }
}
