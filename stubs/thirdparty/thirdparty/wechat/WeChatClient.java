package thirdparty.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for WeChat sign-in and WeChat Pay, which work through the WeChat app and WeChat's
 * servers (a sign-in and a billing service, neither of them here). The WeChat app is never
 * installed here, so a sign-in fails and a payment stays unpaid; the answer comes through the
 * callback on the main thread. Only test code may make a payment complete (payCompletesForTest).
 */
public final class WeChatClient {
    public static final int RESULT_OK = 0;
    /** The user left the WeChat app without finishing. */
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_NOT_INSTALLED = 2;

    /** Set by test code alone, to stand for a payment the user completed in the WeChat app. */
    static volatile boolean payCompletesForTest;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WeChatClient() {
    }

    public static WeChatClient register(Context context) {
        return new WeChatClient();
    }

    public boolean isWeChatInstalled() {
        return false;
    }

    /** On RESULT_OK the data is the sign-in code; otherwise it is the reason. */
    public void signIn(Callback callback) {
        answer(callback, RESULT_NOT_INSTALLED, "WeChat is not installed");
    }

    /** Pays the order (the server's JSON order data). On RESULT_OK the order is paid. */
    public void pay(String order, Callback callback) {
        if (payCompletesForTest) {
            answer(callback, RESULT_OK, order);
        } else {
            answer(callback, RESULT_NOT_INSTALLED, "WeChat is not installed");
        }
    }

    private void answer(final Callback callback, final int result, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, data);
            }
        });
    }

    public interface Callback {
        void onResult(int result, String data);
    }
}
