package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An IoT cloud alarm message, from a push notification's "ext" or the IoT event list: iotId,
 * deviceName, nickName, eventType, eventId / extEventId, eventTime in milliseconds and the
 * picture that the picture list adds later.
 */
public class IotEventMsgInfo implements IEventMessage {

    private static final long serialVersionUID = 8813722406811563040L;

    private String iotId = "";
    private String deviceName = "";
    private String nickName = "";
    private String eventId = "";
    private String extEventId = "";
    private int eventType;
    private String eventSubType = "";
    private long eventTime;
    private String picUrl = "";
    private String thumbUrl = "";
    private int nextToken;

    public String getIotId() {
        return iotId;
    }

    /**
     * The token of the list page that follows the one this message came in.
     */
    public int getNextToken() {
        return nextToken;
    }

    public String getExtEventId() {
        return extEventId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Takes the picture addresses of a picture list entry.
     */
    public void parsePictureInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        picUrl = json.optString("pictureUrl", picUrl);
        thumbUrl = json.optString("thumbUrl", thumbUrl);
    }

    /**
     * Returns null for empty or malformed text.
     */
    public static IotEventMsgInfo parseNotification(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            return parse(new JSONObject(ext));
        } catch (Exception e) {
            return null;
        }
    }

    public static IotEventMsgInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotEventMsgInfo info = new IotEventMsgInfo();
        info.iotId = json.optString("iotId");
        info.deviceName = json.optString("deviceName");
        info.nickName = json.optString("nickName");
        info.eventId = json.optString("eventId");
        info.extEventId = json.optString("extEventId", info.eventId);
        info.eventType = json.optInt("eventType");
        info.eventSubType = json.optString("eventSubType");
        info.eventTime = json.optLong("eventTime");
        info.picUrl = json.optString("pictureUrl");
        info.nextToken = json.optInt("nextToken");
        return info;
    }

    @Override
    public int source() {
        return 2;
    }

    @Override
    public String serialNumber() {
        return deviceName;
    }

    @Override
    public String id() {
        return eventId;
    }

    @Override
    public String url(int type) {
        if (type != 0 && !TextUtils.isEmpty(thumbUrl)) {
            return thumbUrl;
        }
        return picUrl;
    }

    @Override
    public int type() {
        return eventType;
    }

    @Override
    public String name() {
        return TextUtils.isEmpty(nickName) ? deviceName : nickName;
    }

    @Override
    public long time() {
        return eventTime;
    }

    @Override
    public String subType() {
        return eventSubType;
    }
}
