/*
 * Represents one recording from the cloud-video service and exposes it through ICloudVideo. parse
 * copies the snake_case string fields from a JSON record. The interface methods then map them: the
 * action id comes from iotId, the URL from the thumbnail or the m3u8 link, the type from bjType,
 * and the creation time from the slot times. iotId and m3u8Url are not read by parse and must be
 * set through their setters before actionId or videoUrl can return them.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

public class SelfCloudVideoItem implements ICloudVideo {
    /**
     * All fields are kept as strings exactly as received. Numeric meaning is applied only in
     * createTime.
     */
    private String dcsmId;
    private String recordType;
    private String bjType;
    private String sysSlotTime;
    private String realSlotTime;
    private String tsStartTime;
    private String tsEndTime;
    private String videoTotalSize;
    private String videoTotalTime;
    private String videoThumb;
    private String iotId;
    private String m3u8Url;

    public String getDcsmId() {
        return dcsmId;
    }

    public void setDcsmId(String dcsmId) {
        this.dcsmId = dcsmId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getBjType() {
        return bjType;
    }

    public void setBjType(String bjType) {
        this.bjType = bjType;
    }

    public String getSysSlotTime() {
        return sysSlotTime;
    }

    public void setSysSlotTime(String sysSlotTime) {
        this.sysSlotTime = sysSlotTime;
    }

    public String getRealSlotTime() {
        return realSlotTime;
    }

    public void setRealSlotTime(String realSlotTime) {
        this.realSlotTime = realSlotTime;
    }

    public String getTsStartTime() {
        return tsStartTime;
    }

    public void setTsStartTime(String tsStartTime) {
        this.tsStartTime = tsStartTime;
    }

    public String getTsEndTime() {
        return tsEndTime;
    }

    public void setTsEndTime(String tsEndTime) {
        this.tsEndTime = tsEndTime;
    }

    public String getVideoTotalSize() {
        return videoTotalSize;
    }

    public void setVideoTotalSize(String videoTotalSize) {
        this.videoTotalSize = videoTotalSize;
    }

    public String getVideoTotalTime() {
        return videoTotalTime;
    }

    public void setVideoTotalTime(String videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * org.json's optString returns "" for a missing key, so absent fields become empty strings,
     * not null. iotId and m3u8Url stay null here.
     */
    public static SelfCloudVideoItem parse(JSONObject json) {
        SelfCloudVideoItem item = new SelfCloudVideoItem();
        item.setDcsmId(json.optString("dcsm_id"));
        item.setRecordType(json.optString("record_type"));
        item.setBjType(json.optString("bj_type"));
        item.setSysSlotTime(json.optString("sys_slot_time"));
        item.setRealSlotTime(json.optString("real_slot_time"));
        item.setTsStartTime(json.optString("ts_start_time"));
        item.setTsEndTime(json.optString("ts_end_time"));
        item.setVideoTotalSize(json.optString("video_total_size"));
        item.setVideoTotalTime(json.optString("video_total_time"));
        item.setVideoThumb(json.optString("video_thumb"));
        return item;
    }

    @Override
    public String actionId() {
        return iotId;
    }

    @Override
    public String videoUrl(int method) {
        if(method == 1) return videoThumb;
        return m3u8Url;
    }

    @Override
    public String videoType() {
        return bjType;
    }

    @Override
    public int source() {
        return 4;
    }

    @Override
    public long createTime() {
        // slot times are in seconds; fall back to sysSlotTime, then to now
        try {
            long time = Long.parseLong(realSlotTime);
            return time * 1000;
        } catch (Exception e) {
            try {
                long time = Long.parseLong(sysSlotTime);
                return time * 1000;
            } catch (Exception e1){
            }
        }
        return System.currentTimeMillis();
    }


    @Override
    public String toString() {
        return "SelfCloudVideoItem{" +
                "dcsmId='" + dcsmId + '\'' +
                ", recordType='" + recordType + '\'' +
                ", bjType='" + bjType + '\'' +
                ", sysSlotTime='" + sysSlotTime + '\'' +
                ", realSlotTime='" + realSlotTime + '\'' +
                ", tsStartTime='" + tsStartTime + '\'' +
                ", tsEndTime='" + tsEndTime + '\'' +
                ", videoTotalSize='" + videoTotalSize + '\'' +
                ", videoTotalTime='" + videoTotalTime + '\'' +
                ", videoThumb='" + videoThumb + '\'' +
                '}';
    }
}
