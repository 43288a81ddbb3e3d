package thirdparty.paypal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import java.math.BigDecimal;

/**
 * Stand-in for PayPal payments, a billing service that is not here. No payment can be made: a
 * payment that can be formed ends unpaid, answered as cancelled; one with no amount or currency, or
 * asked of a stopped client, is answered as an invalid configuration. The answer is the result code
 * sent through the PendingIntent the caller hands in.
 */
public final class PayPalClient {
    /** Result code of a payment that could not be formed. */
    public static final int RESULT_INVALID_CONFIGURATION = Activity.RESULT_FIRST_USER;
    /** Extra of a completed payment's result: its transaction id. */
    public static final String EXTRA_TXN_ID = "txn_id";

    private volatile boolean stopped;

    private PayPalClient() {
    }

    public static PayPalClient start(Context context) {
        return new PayPalClient();
    }

    public void stop() {
        stopped = true;
    }

    public void pay(BigDecimal amount, String currency, PendingIntent result) {
        boolean valid = !stopped && amount != null && amount.signum() > 0
                && currency != null && !currency.isEmpty();
        try {
            result.send(valid ? Activity.RESULT_CANCELED : RESULT_INVALID_CONFIGURATION);
        } catch (PendingIntent.CanceledException e) {
            // the caller is gone: nobody waits for the answer
        }
    }
}
