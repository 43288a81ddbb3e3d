/*
 * Represents one device as Gson reads it from JSON, with its channels and capability set nested
 * inside. localDeviceAlarmPic and channelNum carry no annotation and are set by the app. Several
 * values that look numeric are kept as strings, such as orderNum, deviceStatus, bindStatus and the
 * cloud storage flags. getChannelSum prefers an explicit channelNum and otherwise parses
 * deviceModel, and isIPC reads the same model text; both match against the type strings in
 * GroupAndDeviceItem.
 */
package com.taltator.ibpct.model.room.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceInfo {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("cate_id")
    private long cateId;
    @SerializedName("device_name")
    private String deviceName;
    /**
     * Owner id from user_id; DeviceListDao lookups such as queryBindDevice take it together with
     * deviceId.
     */
    @SerializedName("user_id")
    private String userId;
    /**
     * A String here, while ChannelInfo reads order_num as an int, so sorting devices compares
     * text, not numbers.
     */
    @SerializedName("order_num")
    private String orderNum;
    @SerializedName("local_user")
    private String localUser;
    @SerializedName("device_status")
    private String deviceStatus;
    @SerializedName("device_firmware_ver")
    private String deviceFirmwareVersion;
    @SerializedName("device_p2pversion")
    private String deviceP2pVersion;
    @SerializedName("device_model")
    private String deviceModel;
    /**
     * Both cloud storage flags are kept exactly as the server sends them; nothing in this class
     * converts them to booleans.
     */
    @SerializedName("can_use_cloud_storage")
    private String canUseCloudStorage;
    @SerializedName("use_cloud_storage")
    private String useCloudStorage;
    @SerializedName("bind_status")
    private String bindStatus;
    /**
     * Read from the JSON key local_pwd; toString prints *** in its place.
     */
    @SerializedName("local_pwd")
    private String password;
    /**
     * Read from pwd_encrypt as an int; this class never checks it against password.
     */
    @SerializedName("pwd_encrypt")
    private int checkEncrypt;
    @SerializedName("server_ip")
    private String connectServerIp;
    @SerializedName("dev_type")
    private int devType;
    /**
     * Has no default, so it stays null when the JSON lacks channelList; check it before iterating.
     */
    @SerializedName("channelList")
    private List<ChannelInfo> channelInfoList;

    /**
     * Nested object from capability_set; also null when that key is absent.
     */
    @SerializedName("capability_set")
    private DeviceCapability deviceCapability;

    /**
     * -1 means unknown. getChannelSum falls back to parsing the model only while this is negative,
     * so any value from 0 up, 0 included, overrides the model.
     */
    private int channelNum = -1;
    /**
     * Gson creates this object through the no-argument constructor and then overwrites only the
     * keys it finds, so the defaults on this field and the next two remain only when the key is
     * absent.
     */
    @SerializedName("support_new_cs")//外网用户是否支持自定义商城
    private int supportSelfCloud = 0;
    @SerializedName("use_new_cs")//外网用户是否正在使用自定义商城
    private int selfCloudStatus = 0;
    @SerializedName("max_buy_cs_ch")//外网用户默认是1，不用理会
    private int maxSelfBuyChannel = 1;//由于返回数据可能没有给出，所以自定义商品默认应该只有一个，因此通道数默认

    /**
     * Server alarm picture for the device, read from device_alarm_pic; localDeviceAlarmPic below
     * is the separate value the app records.
     */
    @SerializedName("device_alarm_pic")
    private String deviceAlarmPic;
    private String localDeviceAlarmPic;//由应用内记录的提示已读的设备的封面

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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceFirmwareVersion() {
        return deviceFirmwareVersion;
    }

    public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
        this.deviceFirmwareVersion = deviceFirmwareVersion;
    }

    public String getDeviceP2pVersion() {
        return deviceP2pVersion;
    }

    public void setDeviceP2pVersion(String deviceP2pVersion) {
        this.deviceP2pVersion = deviceP2pVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getCanUseCloudStorage() {
        return canUseCloudStorage;
    }

    public void setCanUseCloudStorage(String canUseCloudStorage) {
        this.canUseCloudStorage = canUseCloudStorage;
    }

    public String getUseCloudStorage() {
        return useCloudStorage;
    }

    public void setUseCloudStorage(String useCloudStorage) {
        this.useCloudStorage = useCloudStorage;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCheckEncrypt() {
        return checkEncrypt;
    }

    public void setCheckEncrypt(int checkEncrypt) {
        this.checkEncrypt = checkEncrypt;
    }

    public String getConnectServerIp() {
        return connectServerIp;
    }

    public void setConnectServerIp(String connectServerIp) {
        this.connectServerIp = connectServerIp;
    }

    public List<ChannelInfo> getChannelInfoList() {
        return channelInfoList;
    }

    public void setChannelInfoList(List<ChannelInfo> channelInfoList) {
        this.channelInfoList = channelInfoList;
    }

    public DeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(DeviceCapability deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getChannelNum() {
        return channelNum;
    }

    /**
     * Setting a negative value makes getChannelSum parse the model again.
     */
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getSupportSelfCloud() {
        return supportSelfCloud;
    }

    public void setSupportSelfCloud(int supportSelfCloud) {
        this.supportSelfCloud = supportSelfCloud;
    }

    public int getSelfCloudStatus() {
        return selfCloudStatus;
    }

    public void setSelfCloudStatus(int selfCloudStatus) {
        this.selfCloudStatus = selfCloudStatus;
    }

    public int getMaxSelfBuyChannel() {
        return maxSelfBuyChannel;
    }

    public void setMaxSelfBuyChannel(int maxSelfBuyChannel) {
        this.maxSelfBuyChannel = maxSelfBuyChannel;
    }

    /**
     * Example: model "NVR_16" splits to [NVR, 16] and gives 16. A model with no underscore or a
     * non-numeric second part throws inside the try, which is caught, and then gives 1 for an IPC
     * model and 0 for any other. An empty or null model also gives 0.
     */
    public int getChannelSum() {//设备通道数量
        // Zero counts as known here, so after setChannelNum(0) a model such as NVR_8 still gives
        // 0.
        if (channelNum >= 0) {
            return channelNum;
        }
        String model = deviceModel;
        // Also covers a null model, which TextUtils.isEmpty treats as empty.
        if (TextUtils.isEmpty(model)) {
            return 0;
        }
        // split takes a regular expression, but an underscore has no special meaning, so it splits
        // on each literal underscore.
        String[] parts = model.split("_");
        try {
            // Only the second part is read and later parts are ignored: X_8_B gives 8. A model
            // "IPC" alone splits into one part, so the index throws, and the check below returns
            // 1.
            return Integer.parseInt(parts[1]);
        } catch (Exception e) {
            // Reaching this is the normal path for any model without a numeric second part, and it
            // only prints the stack trace.
            e.printStackTrace();
        }
        // contains matches anywhere in the text, so a model such as XIPC_A also gives 1.
        return model.contains(GroupAndDeviceItem.IPC_DEVICE_TYPE) ? 1 : 0;
    }

    public boolean isIPC() {
        // A null or empty model counts as IPC here.
        if(TextUtils.isEmpty(deviceModel)){
            return true;
        }
        // Substring match, so IPC anywhere in the model, as in NVR_IPC, returns true.
        return deviceModel.contains(GroupAndDeviceItem.IPC_DEVICE_TYPE);
    }

    /**
     * Prints every field except the two alarm picture fields, with the password masked. Nested channels print through
     * ChannelInfo.toString, so the output can be long.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", cateId=" + cateId +
                ", deviceName='" + deviceName + '\'' +
                ", userId='" + userId + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", localUser='" + localUser + '\'' +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", deviceFirmwareVersion='" + deviceFirmwareVersion + '\'' +
                ", deviceP2pVersion='" + deviceP2pVersion + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", canUseCloudStorage='" + canUseCloudStorage + '\'' +
                ", useCloudStorage='" + useCloudStorage + '\'' +
                ", bindStatus='" + bindStatus + '\'' +
                ", password='***'" +
                ", checkEncrypt=" + checkEncrypt +
                ", connectServerIp='" + connectServerIp + '\'' +
                ", devType=" + devType +
                ", channelInfoList=" + channelInfoList +
                ", deviceCapability=" + deviceCapability +
                ", channelNum=" + channelNum +
                ", supportSelfCloud=" + supportSelfCloud +
                ", selfCloudStatus=" + selfCloudStatus +
                ", maxSelfBuyChannel=" + maxSelfBuyChannel +
                '}';
    }
}
