/*
 * Exercises JPay.toPay with order strings, using WeChatPayForTests to decide whether a payment
 * reports paid. Setup gives ThirdPayClient the application context and a WeChat app id before each
 * test. Teardown resets the paid switch, so a test that sets it cannot affect the next one. The
 * pay helper clears the shared Result, calls toPay, then idles the main looper so that callbacks
 * have run before anything is asserted.
 */
package com.fenlenia.lsplat.wechatpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenlenia.lsplat.thirdpay.ThirdPayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import thirdparty.wechat.WeChatClient;
import thirdparty.wechat.WeChatPayForTests;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JPayTest {
    private final Result result = new Result();

    @Before
    public void setUp() {
        ThirdPayClient.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        ThirdPayClient.getInstance().initWeChatClient("test-app-id");
    }

    @After
    public void tearDown() {
        WeChatPayForTests.setPaid(false);
    }

    @Test
    public void anOrderWeChatDoesNotReportPaidIsNotPaid() {
        pay("{\"order_id\":\"o1\"}");
        assertFalse(result.paid);
        // With paid left false, a parseable order ends with the WeChat client's
        // RESULT_NOT_INSTALLED code.
        assertEquals(WeChatClient.RESULT_NOT_INSTALLED, result.errorCode);

        pay("not an order");
        assertFalse(result.paid);
        // A string that is not JSON gets JPay's own order error, not the client's code.
        assertEquals(JPay.ERROR_ORDER, result.errorCode);
    }

    @Test
    public void anOrderWeChatReportsPaidIsPaid() {
        WeChatPayForTests.setPaid(true);
        pay("{\"order_id\":\"o2\"}");
        assertTrue(result.paid);
    }

    private void pay(String order) {
        // Both fields are reset so the assertions see only this call's outcome, since the same
        // Result serves every call.
        result.paid = false;
        result.errorCode = 0;
        JPay.getIntance(RuntimeEnvironment.getApplication()).toPay(order, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Result implements JPay.JPayListener {
        boolean paid;
        int errorCode;

        @Override
        public void onPaySuccess() {
            paid = true;
        }

        @Override
        public void onPayError(int code, String description) {
            errorCode = code;
        }

        /**
         * Cancel is ignored; neither test expects it.
         */
        @Override
        public void onPayCancel() {
        }
    }
}
