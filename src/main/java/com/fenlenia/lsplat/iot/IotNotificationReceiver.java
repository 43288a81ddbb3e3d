/*
 * Turns incoming push messages into app broadcasts. `onHandleCall` first screens the message on
 * the calling thread: it drops messages in the first 15 seconds after start, messages without
 * "ext", type-2 messages, and events more than 30 minutes from now. It then hands work to a thread
 * pool, which re-parses the body into a map, keeps only type-1 notifications, and broadcasts
 * title, content and the original extras through `FCMConfig` under `NOTIFICATION_RECEIVER`.
 * Exceptions in the screening step are only printed and do not stop the hand-off. A tapped
 * notification is rebroadcast as `NOTIFICATION_OPEN`.
 */
package com.fenlenia.lsplat.iot;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.report.ReportManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class IotNotificationReceiver extends MessageReceiver {
    public static final String NOTIFICATION_ACTION = "com.hs.app.base.lib.action.NOTIFICATION_ACTION";
    public static final String NOTIFICATION_ACTION_VALUE = "vl_nft_at";
    public static final String NOTIFICATION_STATUS_CHANGED = "com.hs.app.base.lib.action.NOTIFICATION_STATUS_CHANGED";
    public static final String NOTIFICATION_STATUS_VALUE = "vl_nft_at";
    public static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";
    public static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";
    public static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";

    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";
    /**
     * One cached pool per receiver instance; it creates threads as tasks arrive and reuses idle
     * ones.
     */
    private ExecutorService executorService;
    private static final int MSG_TYPE_NOTIFICATION = 1;
    private static final int MSG_TYPE_MESSAGE = 2;
    private static final boolean isPushOpen = true;

    public IotNotificationReceiver() {
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onHandleCall(Context context, Intent intent) {
        // For example, a push 10,000 ms after `appStartTime` is dropped. With `appStartTime` left
        // at 0, the difference is huge and every push passes.
        if (System.currentTimeMillis() - com.fenlenia.lsplat.iot.IotCmd.appStartTime < 15000) {
            LogUtils.d("No message is displayed for 15 seconds after startup.");
            return;
        }

        try {
            String body = intent.getStringExtra("body");
            JSONObject jsonObject = new JSONObject(body);
            int type = jsonObject.optInt("type");
            // `optInt` yields 0 for a missing "type", so such a message passes this check and is
            // later dropped by the worker's type-1 test.
            if (!jsonObject.has("ext") || type == MSG_TYPE_MESSAGE) {
                return;
            }
            JSONObject ext = jsonObject.optJSONObject("ext");
            if (ext == null) {
                // "ext" may come as a JSON text; one that is not JSON throws and is still shown.
                ext = new JSONObject(jsonObject.optString("ext"));
            }
            // "eventTimeUtc" is compared as epoch milliseconds. A missing value gives 0, an age of
            // decades, and the message is dropped.
            long eventTimeUtc = ext.optLong("eventTimeUtc");
            final long eventAge = System.currentTimeMillis() - eventTimeUtc;
            // Drop events older or newer than 30 minutes
            if (Math.abs(eventAge) > 30 * 60 * 1000) {
                return;
            }
            LogUtils.d("MyMessageReceiver onHandleCall isPushOpen = " + isPushOpen);
        } catch (Exception e) {
            // A null body, invalid JSON or a non-JSON "ext" lands here and still falls through to
            // the worker, which does its own checks.
            e.printStackTrace();
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String msgTitle = "";
                    String msgText = "";

                    String body = intent.getStringExtra("body");
                    LogUtils.d("MyMessageReceiver onHandleCall msg receive body = " + body);
                    if (StringUtil.isEmpty(body)) {
                        LogUtils.d("MyMessageReceiver onHandleCall json body is Empty!");
                        return;
                    }
                    Map<String, String> jsonMap = null;
                    try {
                        // The body is flattened into a string map, so "type", "title" and
                        // "content" are read back as strings.
                        jsonMap = JSONUtils.toMap(new JSONObject(body));
                    } catch (JSONException e) {
                        LogUtils.d("Parse json error = " + e);
                    }
                    if (jsonMap == null) {
                        return;
                    }
//                    1:通知, 2: 消息(无红点)
                    try {
                        // A missing or non-numeric "type" throws and ends the task; only value 1
                        // continues.
                        int type = Integer.parseInt(jsonMap.get("type"));
                        if (type != MSG_TYPE_NOTIFICATION) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    try {
                        msgTitle = jsonMap.get("title");
                        msgText = jsonMap.get("content");

                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction(NOTIFICATION_RECEIVER);
                        notificationIntent.putExtra(NOTIFICATION_RECEIVER_TITLE, msgTitle);
                        notificationIntent.putExtra(NOTIFICATION_RECEIVER_CONTENT, msgText);
                        // Copies every extra of the incoming push Intent, including "body", after
                        // title and content. Extras with the same keys would overwrite those two.
                        notificationIntent.putExtras(intent);
                        FCMConfig.getInstance().sendBroadcast(notificationIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Forwards an arrival report for the given key, token and source to the push SDK's
     * `ReportManager` when one is available.
     */
    private void reportPushArriveDup(Context context, String appKey, String deviceToken, int source) {

        ReportManager reportManager = ReportManager.getInstance(context);
        if (reportManager != null) {
            reportManager.reportPushArrive(appKey, deviceToken, source);
        }
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // The SDK's own handling runs first. Then the title and the raw `extraMap` text are
        // rebroadcast under "extData"; `summary` is not passed on.
        super.onNotificationOpened(context, title, summary, extraMap);


        Intent intent = new Intent();
        intent.setAction(NOTIFICATION_OPEN);
        intent.putExtra(NOTIFICATION_RECEIVER_TITLE, title);
        intent.putExtra("extData", extraMap);
        FCMConfig.getInstance().sendBroadcast(intent);
    }
}
