package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A cloud recording of an IoT device (recordFileList entry): fileName, beginTime (ms), recordType.
 * The play address is asked for separately and kept in playUrl; iotId is the device's.
 */
public class IotCloudVideo implements ICloudVideo {

    public String iotId;
    public String fileName;
    public String playUrl;
    private long beginTime;
    private String recordType;

    public static IotCloudVideo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotCloudVideo video = new IotCloudVideo();
        video.fileName = json.optString("fileName");
        video.beginTime = json.optLong("beginTime");
        video.recordType = json.optString("recordType");
        return video;
    }

    @Override
    public long createTime() {
        return beginTime;
    }

    @Override
    public String videoType() {
        return recordType;
    }

    @Override
    public int source() {
        return IOT_DEVICE_SOURCE;
    }

    @Override
    public String videoUrl(int state) {
        return playUrl;
    }

    @Override
    public String actionId() {
        return iotId;
    }
}
