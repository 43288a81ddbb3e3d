package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the device SDK, such as {"type":"get_param","device_id":"...","channel_id":0,"code":0,...}.
 * The code is the SDK's result ("code", or "responseCode" when the SDK gives none); the whole text is kept
 * as the json data.
 */
public class JniResponseBean {
    private String type;
    private String deviceId;
    private int channel;
    private int responseCode;
    private int percent;
    private String jsonData;
    private List<RecordTimeBean> recordTimes = new ArrayList<>();

    /**
     * Fills the bean from the message text; text that is not a JSON object throws.
     */
    public void getPaserResponse(String json) throws JSONException {
        jsonData = json;
        JSONObject object = new JSONObject(json);
        type = object.optString("type");
        deviceId = object.optString("device_id");
        channel = object.has("channel_id") ? object.optInt("channel_id") : object.optInt("channel");
        responseCode = object.has("code") ? object.optInt("code") : object.optInt("responseCode");
        percent = object.optInt("percent");
        recordTimes = new ArrayList<>();
        JSONArray records = object.optJSONArray("record_times");
        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                recordTimes.add(new RecordTimeBean(record.optLong("start_time"), record.optLong("end_time"),
                        record.optInt("file_type")));
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getPercent() {
        return percent;
    }

    public String getJsonData() {
        return jsonData;
    }

    public List<RecordTimeBean> getRecordTimes() {
        return recordTimes;
    }

    public void setRecordTimes(List<RecordTimeBean> recordTimes) {
        this.recordTimes = recordTimes;
    }
}
