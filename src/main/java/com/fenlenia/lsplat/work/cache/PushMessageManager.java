/*
 * Keeps the app's push-notification preferences (on/off, sound, vibration, reminder rate and a
 * daily time window) as strings in BtvStringCache and reads them back with defaults when nothing
 * is stored. Turning push on or off also reports the Firebase installation id and messaging token
 * to the backend through AppCoreIml's HTTP_REQUEST command, first fetching both from Firebase if
 * AppWorkCore does not hold them yet. isShowMsgTime combines the on/off flag, the time type and
 * the stored window to decide whether a message may be shown now.
 */
package com.fenlenia.lsplat.work.cache;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

    /**
     * Keys under which each setting is stored in BtvStringCache; the constants below are the
     * string values written under them.
     */
    private static final String PUSH_OPEN_KEY = "open_pk";

    private static final String VOICE_PUSH_TIPS_KEY = "vo_tips_pk";
    private static final String VER_PUSH_TIPS_KEY = "vte_tips_pk";
    private static final String PUSH_TIPS_TIME_KEY = "tips_time_pk";

    private static final String PUSH_TIME_TYPE_KEY = "time_type_pk";
    private static final String PUSH_CUSTOM_TIME_KEY = "cust_time_pk";

    private static final String OPEN_PUSH  = "1";
    private static final String ALL_PUSH   = "3";
    private static final String RATE_ONE_PUSH = "10";
    private static final String RATE_TWO_PUSH = "20";

    private static final String CUSTOM_TIME_TYPE = "1";

    private static final String VOICE_PUSH  = "1";
    private static final String VIBRATION_PUSH  = "2";

    private static final PushMessageManager ourInstance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return ourInstance;
    }

    private PushMessageManager() {
    }

    /**
     * With nothing stored the default is OPEN_PUSH, so push counts as on until it is turned off.
     */
    public boolean isShowPushMessage() {
        String ret = BtvStringCache.getInstance().queryCache(PUSH_OPEN_KEY, OPEN_PUSH);
        return TextUtils.equals(OPEN_PUSH, ret);
    }

    /**
     * Does nothing unless both the Firebase id and token are known; any failure while building or
     * sending the request is swallowed.
     */
    private void registerPush() {
        if (TextUtils.isEmpty(AppWorkCore.fcmUuid) || TextUtils.isEmpty(AppWorkCore.fcmToken)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("url", HsCmd.getInstance().getBvHost() + "origin/user/set-fcm-token");
            json.put("uuid", AppWorkCore.fcmUuid);
            json.put("token", AppWorkCore.fcmToken);
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(), 3);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same endpoint and uuid as registerPush but with an empty token.
     */
    private void unregisterPush() {
        if (TextUtils.isEmpty(AppWorkCore.fcmUuid) || TextUtils.isEmpty(AppWorkCore.fcmToken)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("url", HsCmd.getInstance().getBvHost() + "origin/user/set-fcm-token");
            json.put("uuid", AppWorkCore.fcmUuid);
            json.put("token", "");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(), 3);
        } catch (Exception e) {
        }
    }

    /**
     * When the id and token are already cached, the flag is saved and the server updated at once.
     */
    public void setShowPushMessage(boolean isShow) {
        if (!TextUtils.isEmpty(AppWorkCore.fcmUuid) && !TextUtils.isEmpty(AppWorkCore.fcmToken)) {
            BtvStringCache.getInstance().addCache(PUSH_OPEN_KEY, isShow ? OPEN_PUSH : "0");
            if (isShow) {
                registerPush();
            } else {
                unregisterPush();
            }
            return;
        }
        // One count per Firebase lookup; the latch opens only after both the id and the token have
        // arrived.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        FirebaseInstallations.getInstance().getId()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String  response) {
                        AppWorkCore.fcmUuid = response;
                        countDownLatch.countDown();
                        KLog.d("debug firebase uuid = %s", response);
                    }});
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        AppWorkCore.fcmToken = token;
                        countDownLatch.countDown();
                        KLog.d("debug firebase token = %s " ,token);
                    }
                });
        // wait up to 20 seconds for the Firebase id and token
        try { countDownLatch.await(20, TimeUnit.SECONDS); }catch (InterruptedException e){ e.printStackTrace();}
        // After a 20 second timeout this still runs, but register or unregister returns early if
        // either value is still empty, while the flag below is saved anyway. The calling thread is
        // blocked for the whole wait.
        if (isShow) {
            registerPush();
        } else {
            unregisterPush();
        }
        BtvStringCache.getInstance().addCache(PUSH_OPEN_KEY, isShow ? OPEN_PUSH : "0");
    }
    /**
     * Returns an empty string when no user is cached.
     */
    private String getUserId() {
        UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return "";
    }

    /**
     * Sound defaults to on, because the default and VOICE_PUSH are both "1".
     */
    public boolean isVoiceWhenPush() {
        String ret = BtvStringCache.getInstance().queryCache(VOICE_PUSH_TIPS_KEY, OPEN_PUSH);
        return TextUtils.equals(OPEN_PUSH, ret);
    }

    public boolean isVibrationWhenPush() {
        // Vibration defaults to off: the default empty string never equals VIBRATION_PUSH.
        String ret = BtvStringCache.getInstance().queryCache(VER_PUSH_TIPS_KEY, "");
        return TextUtils.equals(VIBRATION_PUSH, ret);
    }

    /**
     * Turning sound off stores an empty string, which makes isVoiceWhenPush false.
     */
    public void setPlayVoiceWhenPush(boolean isVoice) {
        BtvStringCache.getInstance().addCache(VOICE_PUSH_TIPS_KEY, isVoice ? VOICE_PUSH : "");
    }

    public void setVibrationWhenPush(boolean isVoice) {
        BtvStringCache.getInstance().addCache(VER_PUSH_TIPS_KEY, isVoice ? VIBRATION_PUSH : "");
    }

    /**
     * Empty or non-numeric stored values fall back to 10.
     */
    public int pushRate() {
        String ret = BtvStringCache.getInstance().queryCache(PUSH_TIPS_TIME_KEY, RATE_ONE_PUSH);
        if (TextUtils.isEmpty(ret)) return 10;
        try {
            return Integer.valueOf(ret);
        } catch (Exception e) {
            return 10;
        }
    }

    public void setPushRate(int time) {
        // Any other value is coerced to 10, so setPushRate(15) stores "10".
        if (time != 10 && time != 20) time = 10;
        BtvStringCache.getInstance().addCache(PUSH_TIPS_TIME_KEY, time == 10 ? RATE_ONE_PUSH : RATE_TWO_PUSH);
    }

    public boolean isCustomTime() {
        // Defaults to custom time when the type was never set.
        String ret = BtvStringCache.getInstance().queryCache(PUSH_TIME_TYPE_KEY, CUSTOM_TIME_TYPE);
        return TextUtils.equals(CUSTOM_TIME_TYPE, ret);
    }

    public void setAllTimeNothing() {
        // Storing "0" makes isCustomTime false, so isShowMsgTime then returns false.
        BtvStringCache.getInstance().addCache(PUSH_TIME_TYPE_KEY, "0");
    }

    /**
     * The window is stored as JSON and the time type set to custom only if both puts succeed.
     */
    public void setCustomTime(long start, long end) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", start);
            json.put("end", end);
            BtvStringCache.getInstance().addCache(PUSH_CUSTOM_TIME_KEY, json.toString());
            BtvStringCache.getInstance().addCache(PUSH_TIME_TYPE_KEY, CUSTOM_TIME_TYPE);
        } catch (JSONException e) {
        }
    }

    /**
     * The caller must pass an array of at least two elements. Missing fields read as 0; on an
     * empty or malformed string it returns false and leaves the array untouched.
     */
    public boolean getCustomTime(final long[] time) {
        String ret = BtvStringCache.getInstance().queryCache(PUSH_CUSTOM_TIME_KEY, "");
        if (!TextUtils.isEmpty(ret)) {
            try {
                JSONObject json = new JSONObject(ret);
                time[0] = json.optLong("start", 0);
                time[1] = json.optLong("end", 0);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    public boolean isShowMsgTime() {
        // Returns true only when push is on and the custom time type is set.
        if (isShowPushMessage() && isCustomTime()) {
            long[] tmeRange = new long[2];
            getCustomTime(tmeRange);
            // A 0–0 window, which is also what an unread window leaves in the array, allows every
            // time of day.
            if (tmeRange[0] == 0 && tmeRange[1] == 0) return true;

            long nowMills = System.currentTimeMillis();
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(nowMills);

            // Only the time of day is kept, so the window repeats daily and is compared as seconds
            // since midnight.
            long nowTime = getLongTime(nowCalendar.get(Calendar.HOUR_OF_DAY), nowCalendar.get(Calendar.MINUTE),
                    nowCalendar.get(Calendar.SECOND));

            // When start is after end the window wraps past midnight: for 79200 to 25200 (22:00 to
            // 07:00), 23:00 gives 82800 ≥ 79200 and is inside, while 12:00 gives 43200 and is
            // outside.
            if (tmeRange[0] <= tmeRange[1]
                    ? (nowTime >= tmeRange[0] && nowTime <= tmeRange[1])
                    : (nowTime >= tmeRange[0] || nowTime <= tmeRange[1])) return true;
        }
        return false;
    }

    // seconds since midnight
    private long getLongTime(int hour, int minute, int second) {
        // For 22:30:15 this gives 79200 + 1800 + 15 = 81015.
        return hour * 3600L + minute * 60L + second;
    }
}
