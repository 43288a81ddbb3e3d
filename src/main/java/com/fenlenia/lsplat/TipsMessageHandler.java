/*
 * Turns SDK error callbacks into messages the user can see. init registers activity lifecycle
 * callbacks that keep a SoftReference to the resumed Activity, if it implements IShowError, and
 * clear it on pause. handleError skips some inputs and drops repeats. It then takes the text from
 * a JSON "msg" field or uses the raw string. It sends the text to that activity, or shows a Toast
 * when no such activity is held. The one instance keeps its dedup and activity state in plain,
 * unsynchronized fields.
 */
package com.fenlenia.lsplat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.talroria.appbaselib.iml.AppCoreIml;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsMessageHandler {

    private static final TipsMessageHandler ourInstance = new TipsMessageHandler();

    /**
     * Hash and time of the last message that passed the dedup check; handleError compares against
     * them.
     */
    private int lastMsg = 0;

    private long lastMsgTime = 0L;

    /**
     * Holds the activity softly so it is not kept alive by this reference. It is cleared on pause,
     * so errors arriving between screens fall back to a Toast.
     */
    private SoftReference<IShowError> lastLiveIShowError = null;

    private TipsMessageHandler() {
    }

    public static TipsMessageHandler getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only IShowError activities are stored. Resuming any other activity leaves the
                // reference cleared from the earlier pause.
                if (activity instanceof IShowError) {
                    if (lastLiveIShowError != null)
                        lastLiveIShowError.clear();
                    lastLiveIShowError = new SoftReference<>((IShowError) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears on any activity's pause, not only IShowError ones, since a pause always
                // comes before the next resume.
                if (lastLiveIShowError != null)
                    lastLiveIShowError.clear();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    public void handleError(int class_id, int sub_id, Object arg){
        // Class 30001 and arguments that are not Strings produce nothing at all.
        if (class_id != 30001 && arg instanceof String) {
            int msgHashCode = arg.hashCode();
            long mTime = System.currentTimeMillis();
            // The same text within 3 s is dropped. The time is not refreshed on a drop, so text at
            // t=0 and t=2500 shows once, and again at t=3500.
            if (lastMsg == msgHashCode && (mTime - lastMsgTime < 3000L))
                return;
            else {
                lastMsg = msgHashCode;
                lastMsgTime = mTime;
            }

            String argString = arg.toString();
            StringBuilder showString = new StringBuilder();
            if (isJson(argString)) {
                try {
                    // Text that starts with { or [ but does not parse throws JSONException, which
                    // the outer catch swallows, so nothing is shown.
                    JSONObject errorMsg = new JSONObject(argString);
                    String msg = errorMsg.optString("msg");

                    // For these class and sub pairs the message is replaced by the
                    // share_dont_accept string resource. If the lookup throws, a Toast with that
                    // resource is tried and returns. If that also fails, the original msg carries
                    // on.
                    if ((class_id == 207 || class_id == 812) && (
                            sub_id == 2062 || sub_id == 2067)) {
                        try {
                            msg = AppCoreIml.getInstance().getCtx().getResources().getString(getStringRes("share_dont_accept"));
                        } catch (Exception e) {
                            try {
                                Toast.makeText(AppCoreIml.getInstance().getCtx(), getStringRes("share_dont_accept"), Toast.LENGTH_SHORT).show();
                                return;
                            } catch (Exception ee) {
                            }
                        }
                    }

                    // A missing or empty "msg" field means nothing is shown.
                    if (TextUtils.isEmpty(msg))
                        return;
                    else
                        showString.append(msg);

                    // For example, "Timeout" with class 207 and sub 5 becomes "Timeout,207,5";
                    // with sub 0 it stays "Timeout".
                    if (sub_id != 0)
                        showString.append(",").append(class_id).append(",").append(sub_id);

                    if (lastLiveIShowError != null && lastLiveIShowError.get() != null) {
                        // Sub-id 15 calls loginInvalid on the same activity before the error text
                        // is delivered.
                        if (sub_id == 15) {
                            lastLiveIShowError.get().loginInvalid();
                        }
                        lastLiveIShowError.get().receiverError(showString.toString());
                    } else {
                        try {
                            // Any exception from building or showing the Toast is swallowed.
                            Toast.makeText(AppCoreIml.getInstance().getCtx(), showString.toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignore) {
                        }
                    }

                } catch (JSONException e) {
                }
            } else if (!TextUtils.isEmpty(argString)) {
                showString.append(argString);
                // The referent is read once into a local, so the null check and the call use the
                // same object.
                IShowError liveIShowError = lastLiveIShowError != null ? lastLiveIShowError.get() : null;
                if (liveIShowError != null) {
                    liveIShowError.receiverError(showString.toString());
                } else {
                    try {
                        Toast.makeText(AppCoreIml.getInstance().getCtx(), showString.toString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }



    private int getStringRes(String key) {
        Context ctx = AppCoreIml.getInstance().getCtx();
        // getIdentifier returns 0 when no string resource has this name.
        return ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
    }

    private boolean isJson(String args) {
        if (TextUtils.isEmpty(args))
            return false;

        // Only the first character is checked, so text with leading whitespace goes down the
        // plain-string path.
        return args.startsWith("{") || args.startsWith("[");
    }

}
