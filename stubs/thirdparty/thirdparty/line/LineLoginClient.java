package thirdparty.line;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for LINE sign-in, which works through the LINE app or LINE's web login (a sign-in
 * service that is not here): a sign-in can't complete and fails through the callback, on the
 * main thread.
 */
public final class LineLoginClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_AVAILABLE = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LineLoginClient(Context context) {
    }

    /** On RESULT_OK the data is the access token; otherwise it is the reason. */
    public void signIn(final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(RESULT_NOT_AVAILABLE, "LINE sign-in is not available");
            }
        });
    }

    public interface Callback {
        void onResult(int result, String data);
    }
}
