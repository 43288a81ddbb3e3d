package com.fenlenia.lsplat.live.settings;

import org.json.JSONObject;

/**
 * One sent feedback as the server lists it: type (0 abnormal, 1 suggestion, 2 other), the
 * message and when it was sent (create_time, unix seconds).
 */
public class FeedbackInfo {
    private int type;
    private String message;
    private long time;

    public static FeedbackInfo parse(JSONObject object) {
        FeedbackInfo info = new FeedbackInfo();
        if (object != null) {
            info.type = object.optInt("type", 2);
            info.message = object.optString("message");
            info.time = object.optLong("create_time") * 1000L;
        }
        return info;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Milliseconds.
     */
    public long getTime() {
        return time;
    }
}
