package com.fenlenia.lsplat.wechatpay;

import android.content.Context;

import com.fenlenia.lsplat.baselogin.util.MainHandler;
import com.fenlenia.lsplat.thirdpay.ThirdPayClient;

import org.json.JSONException;
import org.json.JSONObject;

import thirdparty.wechat.WeChatClient;

/**
 * Pays an order placed with the server through WeChat Pay (ThirdPayClient's WeChat client) and
 * tells the listener, on the main thread, whether it was paid, failed or was cancelled. Only a
 * payment WeChat reports as done counts as paid.
 */
public class JPay {
    /** The order data is not a JSON object. */
    public static final int ERROR_ORDER = -1;
    /** ThirdPayClient has no WeChat client: initWeChatClient was not called. */
    public static final int ERROR_NOT_INIT = -2;

    private static JPay instance;

    private JPay(Context context) {
    }

    public static synchronized JPay getIntance(Context context) {
        if (instance == null) {
            instance = new JPay(context);
        }
        return instance;
    }

    /**
     * @param order the order data of the server's order response
     */
    public void toPay(String order, final JPayListener listener) {
        try {
            new JSONObject(order);
        } catch (JSONException | NullPointerException e) {
            error(listener, ERROR_ORDER, "bad order data: " + e.getMessage());
            return;
        }
        WeChatClient client = ThirdPayClient.getInstance().getWeChatClient();
        if (client == null) {
            error(listener, ERROR_NOT_INIT, "WeChat Pay is not set up");
            return;
        }
        client.pay(order, new WeChatClient.Callback() {
            @Override
            public void onResult(int result, String data) {
                if (result == WeChatClient.RESULT_OK) {
                    listener.onPaySuccess();
                } else if (result == WeChatClient.RESULT_CANCEL) {
                    listener.onPayCancel();
                } else {
                    listener.onPayError(result, data);
                }
            }
        });
    }

    private static void error(final JPayListener listener, final int code, final String message) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onPayError(code, message);
            }
        });
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int errorCode, String description);

        void onPayCancel();
    }
}
