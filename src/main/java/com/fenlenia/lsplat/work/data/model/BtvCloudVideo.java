package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A cloud recording on the own cloud (20045): vl_id, create_time in seconds, video_type and
 * video_url. Its vl_id is the paging cursor the list sends back for the next page.
 */
public class BtvCloudVideo implements ICloudVideo {

    private String vlId;
    private long createTime;
    private String videoType;
    private String videoUrl;

    public static BtvCloudVideo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtvCloudVideo video = new BtvCloudVideo();
        video.vlId = json.optString("vl_id");
        video.createTime = json.optLong("create_time") * 1000;
        video.videoType = json.optString("video_type");
        video.videoUrl = json.optString("video_url");
        return video;
    }

    @Override
    public long createTime() {
        return createTime;
    }

    @Override
    public String videoType() {
        return videoType;
    }

    @Override
    public int source() {
        return BTV_DEVICE_SOURCE;
    }

    @Override
    public String videoUrl(int state) {
        return videoUrl;
    }

    @Override
    public String actionId() {
        return vlId;
    }
}
