package com.fenlenia.lsplat.third.payandlogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.math.BigDecimal;

import thirdparty.paypal.PayPalClient;

/**
 * PayPal payments of PayActivity: the payment's answer comes back to the paying activity as its
 * activity result with request code 409, which confirmPayResult reads.
 */
public class PayPalAction {
    private static final int REQUEST_CODE = 409;

    private static final PayPalAction instance = new PayPalAction();

    private PayPalClient client;

    public static PayPalAction getInstance() {
        return instance;
    }

    public synchronized void startPayPalService(Context context) {
        if (client == null) {
            client = PayPalClient.start(context);
        }
    }

    public synchronized void stopPayPalService(Context context) {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    /**
     * Pays price in the given currency. With no started service the answer is an invalid
     * configuration.
     */
    public synchronized void doPayPalPay(Activity activity, BigDecimal price, String currency,
                                         String userId, String deviceId, int channel) {
        PendingIntent result = activity.createPendingResult(REQUEST_CODE, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (client != null) {
            client.pay(price, currency, result);
            return;
        }
        try {
            result.send(PayPalClient.RESULT_INVALID_CONFIGURATION);
        } catch (PendingIntent.CanceledException e) {
            // the activity is gone
        }
    }

    /**
     * A payment that completed and names its transaction is confirmed; one that completed without
     * a transaction id could not be confirmed.
     */
    public void confirmPayResult(Activity activity, int requestCode, int resultCode, Intent data, DoResult doResult) {
        if (resultCode == Activity.RESULT_OK) {
            String txnId = data == null ? null : data.getStringExtra(PayPalClient.EXTRA_TXN_ID);
            if (TextUtils.isEmpty(txnId)) {
                doResult.confirmNetWorkError();
            } else {
                doResult.confirmSuccess(txnId);
            }
        } else if (resultCode == PayPalClient.RESULT_INVALID_CONFIGURATION) {
            doResult.invalidPaymentConfiguration();
        } else {
            doResult.customerCanceled();
        }
    }

    public interface DoResult {
        void confirmSuccess(String txnId);

        void confirmNetWorkError();

        void customerCanceled();

        void invalidPaymentConfiguration();
    }
}
