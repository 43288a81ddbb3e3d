/*
 * Holds one channel of a device, filled by Gson from the JSON keys in its SerializedName
 * annotations. Two fields carry no annotation, localDeviceAlarmPic and userId, so the app must set
 * them itself. favorite is stored as an int, while its accessors expose a boolean.
 */
package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {

    /**
     * Together with channel this identifies the channel, the same pair that DeviceListDao channel
     * queries take.
     */
    @SerializedName("device_id")
    public String deviceId;

    /**
     * Kept as a long, as in DeviceInfo.
     */
    @SerializedName("cate_id")
    private long cateId;
    @SerializedName("channel_name")
    public String channelName;
    @SerializedName("channel")
    public int channel;
    @SerializedName("order_num")
    private int orderNum;
    @SerializedName("channel_status")
    private String channelStatus;
    @SerializedName("replay_data_rate")
    private int replayDataRate;
    @SerializedName("replay_video_type")
    private int replayVideoType;
    @SerializedName("use_new_cs")
    private int useNewCs;
    /**
     * The JSON key channel_alarm_pic maps into a field named deviceAlarmPic, and the getter and
     * setter keep that name.
     */
    @SerializedName("channel_alarm_pic")
    private String deviceAlarmPic;
    private String localDeviceAlarmPic;//由应用内记录的提示已读的设备通道的封面
    /**
     * Public int rather than boolean. Only the value 1 reads as favorite in isFavorite, and any
     * other value, such as 2 or -1, reads as not favorite.
     */
    public int favorite = 0;
    private String userId;

    public String getLocalDeviceAlarmPic() {
        return localDeviceAlarmPic;
    }

    public void setLocalDeviceAlarmPic(String localDeviceAlarmPic) {
        this.localDeviceAlarmPic = localDeviceAlarmPic;
    }

    public String getDeviceAlarmPic() {
        return deviceAlarmPic;
    }

    public void setDeviceAlarmPic(String deviceAlarmPic) {
        this.deviceAlarmPic = deviceAlarmPic;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCateId() {
        return cateId;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getReplayDataRate() {
        return replayDataRate;
    }

    public void setReplayDataRate(int replayDataRate) {
        this.replayDataRate = replayDataRate;
    }

    public int getReplayVideoType() {
        return replayVideoType;
    }

    public void setReplayVideoType(int replayVideoType) {
        this.replayVideoType = replayVideoType;
    }

    public String getChannelStatus() {
        return channelStatus;
    }

    public void setChannelStatus(String channelStatus) {
        this.channelStatus = channelStatus;
    }

    public int getUseNewCs() {
        return useNewCs;
    }

    public void setUseNewCs(int useNewCs) {
        this.useNewCs = useNewCs;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setFavorite(boolean favorite) {
        // Writes only 0 or 1, so values set through this method always round-trip through
        // isFavorite.
        this.favorite = favorite ? 1 : 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints only the identity and replay fields. Status, cate id as a quoted value, favorite,
        // user and both alarm pictures are left out, except cateId, which is included.
        return "ChannelInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", cateId='" + cateId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channel=" + channel +
                ", orderNum=" + orderNum +
                ", replayDataRate=" + replayDataRate +
                ", replayVideoType=" + replayVideoType +
                '}';
    }
}
