/*
 * Models one event message read from JSON and exposes it through the IEventMessage accessors,
 * converting stored strings only when asked. parse copies each field with optString, so a missing
 * key becomes an empty string rather than null. time() and type() parse their text on every call
 * and fall back when it is not numeric. equals and hashCode look only at am_id, so two messages
 * with the same am_id count as one in sets and maps.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVEventMessage implements IEventMessage {
    private static final long serialVersionUID = -4166357607237251667L;

    private String am_id = "";
    private String device_id = "";
    private String pic = "";
    private String create_time = "";
    private String device_name = "";
    private String device_model = "";
    private String type = "";
    /**
     * Stays "0" only on objects that never went through parse, because parse always overwrites it,
     * with "" if the key is missing.
     */
    private String channel = "0";
    private String eventId = "";
    private String[] subtypes;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public int source() {
        return 1;
    }

    @Override
    public String serialNumber() {
        return device_id;
    }

    @Override
    public String id() {
        return am_id;
    }

    @Override
    public String url(int type) {
        // The type argument is ignored, so every kind of request gets the same pic.
        return pic;
    }

    @Override
    public int type() {
        try {
            // Non-numeric or empty text, for example "", gives 0.
            return Integer.parseInt(type);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String name() {
        return device_name;
    }

    @Override
    public long time() {
        try {
            // create_time already ends in "000", so a missing key leaves "000", which parses to 0.
            // Only non-numeric text falls back to the current time.
            return Long.parseLong(create_time);
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    public String subType() {
        // Only the first subtype is reported, and a missing or empty array gives "".
        if (subtypes != null && subtypes.length > 0) {
            return subtypes[0];
        }

        return "";
    }

    public static BVEventMessage parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(json);
            return parse(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BVEventMessage parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        BVEventMessage message = new BVEventMessage();
        message.am_id = json.optString("am_id");
        message.device_id = json.optString("device_id");
        message.pic = json.optString("pic");
        // Appending "000" scales a seconds value to milliseconds as text, for example "12" becomes
        // "12000".
        message.create_time = json.optString("create_time") + "000";
        message.eventId = json.optString("event_id");
        // An event id of "0" is stored as empty.
        if (TextUtils.equals(message.eventId, "0")) {
            message.eventId = "";
        }
        message.device_model = json.optString("device_model");
        // An empty model or one containing "IPC" keeps the plain name. Any other model gets the
        // channel suffix, so "Door" on channel "3" becomes "Door_CH3".
        if (message.device_model == null ||
                message.device_model.contains("IPC") ||
                message.device_model.equals("")) {
            message.device_name = json.optString("device_name");
        } else {
            message.device_name = json.optString("device_name") +
                    "_CH" + json.optString("channel");
        }
        message.type = json.optString("type");
        message.channel = json.optString("channel");
        JSONArray array = json.optJSONArray("subtypes");
        // subtypes stays null when the key is missing or not an array, and subType() handles that
        // case.
        if (array != null) {
            message.subtypes = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                message.subtypes[i] = array.optString(i);
            }
        }

        return message;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BVEventMessage) {
            BVEventMessage e = (BVEventMessage) obj;
            // TextUtils.equals treats two null ids as equal, which matches hashCode returning 0
            // for null.
            return TextUtils.equals(am_id, e.am_id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return am_id == null ? 0 : am_id.hashCode();
    }
}
