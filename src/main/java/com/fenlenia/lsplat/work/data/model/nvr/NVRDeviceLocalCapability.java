/*
 * Holds the capability flags and counts an NVR reports, and fills them from a JSON object that
 * comes in one of two layouts. When the object has any section key such as "system" or "ptz", each
 * section's nested keys are matched by reflection against this class's own field names and
 * converted by readValue. Otherwise the flat object goes to BaseDeviceLocalInfo.parseJsonValue.
 * parse and parseWifi build a new instance, while updateValue writes into an existing one, so
 * fields absent from the JSON keep their current values. Many base-class capability getters are
 * overridden to report fixed support, and the face-snap flag is derived from supportFace.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalCapability;
import com.talroria.appbaselib.log.KLog;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Extends the generic capability model with NVR channel, storage and network counts plus detection
 * flags. The overrides below decide which answers come from parsed JSON and which are fixed.
 */
public class NVRDeviceLocalCapability extends DeviceLocalCapability {


    /**
     * Each field name is the exact JSON key, case included, that the section parse looks for.
     * Renaming a field therefore changes which key fills it.
     */
    private int supportFish;
    private int supportHuman;
    private int supportFace;
    private int supportRegionalIntrusionDetection;
    private int supportCrossBorderDetection;

    private int supportSceneChangeDetection;
    private int supportItemLegacyDetection;
    private int supportItemPickingDetection;

    private int supportPeopleStayDetection;
    private int supportPeopleGatheringDetection;

    private int platformType;
    private int productType;
    private int devType;
    private int displayOutputNum;
    private int channelTotalNum;
    private int analogChannelNumMax;
    //已占用通道的模拟数量
    private int analogChannelNum;
    private int ipChannelNumMax;
    //已占用通道的IP数量
    private int ipChannelNum;

    private int previewNum;
    private int playbackNum;

    private int networkAdapterNum;
    /**
     * Boolean fields accept either a JSON boolean or a number in the section parse: readValue
     * turns any non-zero int into true, so {"supportRs485":1} sets supportRs485.
     */
    private boolean supportMutliNetworkMode;
    //是否支持485
    private boolean supportRs485;
    private int alarmInNum;
    private int alarmOutNum;
    private int audioInputNum;
    private boolean supportIntercom;
    private boolean supportFaceCompare;

    private int poeNum;
    private boolean supportPoeLongLineMode;
    private int sataNum;
    private int eSataNum;
    private int wifiType;
    private boolean supportPppoe;
    private int wiredNetworkBandwidth;
    private int wirelessNetworkBandwidth;
    private boolean supportCellularNetwork;
    private boolean supportIPv6;
    /**
     * Because of the capital V, the reflective parse fills this field only from the key
     * "Version6_0". The setter assigns it without "this." because the parameter name differs in
     * case.
     */
    private boolean Version6_0;

    //是否支持对讲
    private int supportTalk;
    //喇叭音量调节
    private int supportHornVolume;
    /**
     * The fields from supportTalk through supportLeaveArea have getters but no setters here.
     * Outside the parse paths nothing shown changes them, so they stay 0 when the JSON lacks their
     * keys.
     */
    private int supportLightAlarm;
    private int supportSoundAlarm;
    //人员检测
    private int supportPersontDetection;
    /**
     * Filled from the key "supportEnterArea" but exposed through
     * getSupportRegionEntranceDetection, so the key and the getter name differ. The same holds for
     * supportLeaveArea and getSupportRegionExitingDetection.
     */
    private int supportEnterArea;  // 进入区域检测
    private int supportLeaveArea;  // 离开区域检测

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDisplayOutputNum() {
        return displayOutputNum;
    }

    public void setDisplayOutputNum(int displayOutputNum) {
        this.displayOutputNum = displayOutputNum;
    }

    public int getChannelTotalNum() {
        return channelTotalNum;
    }

    public void setChannelTotalNum(int channelTotalNum) {
        this.channelTotalNum = channelTotalNum;
    }

    public int getAnalogChannelNumMax() {
        return analogChannelNumMax;
    }

    public void setAnalogChannelNumMax(int analogChannelNumMax) {
        this.analogChannelNumMax = analogChannelNumMax;
    }

    public int getAnalogChannelNum() {
        return analogChannelNum;
    }

    public void setAnalogChannelNum(int analogChannelNum) {
        this.analogChannelNum = analogChannelNum;
    }

    public int getIpChannelNumMax() {
        return ipChannelNumMax;
    }

    public void setIpChannelNumMax(int ipChannelNumMax) {
        this.ipChannelNumMax = ipChannelNumMax;
    }

    public int getIpChannelNum() {
        return ipChannelNum;
    }

    public void setIpChannelNum(int ipChannelNum) {
        this.ipChannelNum = ipChannelNum;
    }

    public int getPreviewNum() {
        return previewNum;
    }

    public void setPreviewNum(int previewNum) {
        this.previewNum = previewNum;
    }

    public int getPlaybackNum() {
        return playbackNum;
    }

    public void setPlaybackNum(int playbackNum) {
        this.playbackNum = playbackNum;
    }

    public int getNetworkAdapterNum() {
        return networkAdapterNum;
    }

    public void setNetworkAdapterNum(int networkAdapterNum) {
        this.networkAdapterNum = networkAdapterNum;
    }

    public boolean isSupportMutliNetworkMode() {
        return supportMutliNetworkMode;
    }

    public void setSupportMutliNetworkMode(boolean supportMutliNetworkMode) {
        this.supportMutliNetworkMode = supportMutliNetworkMode;
    }

    public boolean isSupportRs485() {
        return supportRs485;
    }

    public void setSupportRs485(boolean supportRs485) {
        this.supportRs485 = supportRs485;
    }

    public int getAlarmInNum() {
        return alarmInNum;
    }

    public void setAlarmInNum(int alarmInNum) {
        this.alarmInNum = alarmInNum;
    }

    public int getAlarmOutNum() {
        return alarmOutNum;
    }

    public void setAlarmOutNum(int alarmOutNum) {
        this.alarmOutNum = alarmOutNum;
    }

    public int getAudioInputNum() {
        return audioInputNum;
    }

    public void setAudioInputNum(int audioInputNum) {
        this.audioInputNum = audioInputNum;
    }

    public boolean isSupportIntercom() {
        return supportIntercom;
    }

    public void setSupportIntercom(boolean supportIntercom) {
        this.supportIntercom = supportIntercom;
    }

    public boolean isSupportFaceCompare() {
        return supportFaceCompare;
    }

    public void setSupportFaceCompare(boolean supportFaceCompare) {
        this.supportFaceCompare = supportFaceCompare;
    }

    public int getPoeNum() {
        return poeNum;
    }

    public void setPoeNum(int poeNum) {
        this.poeNum = poeNum;
    }

    public boolean isSupportPoeLongLineMode() {
        return supportPoeLongLineMode;
    }

    public void setSupportPoeLongLineMode(boolean supportPoeLongLineMode) {
        this.supportPoeLongLineMode = supportPoeLongLineMode;
    }

    public int getSataNum() {
        return sataNum;
    }

    public void setSataNum(int sataNum) {
        this.sataNum = sataNum;
    }

    public int geteSataNum() {
        return eSataNum;
    }

    public void seteSataNum(int eSataNum) {
        this.eSataNum = eSataNum;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public boolean isSupportPppoe() {
        return supportPppoe;
    }

    public void setSupportPppoe(boolean supportPppoe) {
        this.supportPppoe = supportPppoe;
    }

    public int getWiredNetworkBandwidth() {
        return wiredNetworkBandwidth;
    }

    public void setWiredNetworkBandwidth(int wiredNetworkBandwidth) {
        this.wiredNetworkBandwidth = wiredNetworkBandwidth;
    }

    public int getWirelessNetworkBandwidth() {
        return wirelessNetworkBandwidth;
    }

    public void setWirelessNetworkBandwidth(int wirelessNetworkBandwidth) {
        this.wirelessNetworkBandwidth = wirelessNetworkBandwidth;
    }

    public boolean isSupportCellularNetwork() {
        return supportCellularNetwork;
    }

    public void setSupportCellularNetwork(boolean supportCellularNetwork) {
        this.supportCellularNetwork = supportCellularNetwork;
    }

    public boolean isSupportIPv6() {
        return supportIPv6;
    }

    public void setSupportIPv6(boolean supportIPv6) {
        this.supportIPv6 = supportIPv6;
    }

    public boolean isVersion6_0() {
        return Version6_0;
    }

    public void setVersion6_0(boolean version6_0) {
        Version6_0 = version6_0;
    }

    public int getSupportFish() {
        return supportFish;
    }

    @Override
    public boolean isPtz() {
        return super.isPtz();
    }

    public void setSupportFish(int supportFish) {
        this.supportFish = supportFish;
    }

    public int getSupportHuman() {
        return supportHuman;
    }

    public void setSupportHuman(int supportHuman) {
        this.supportHuman = supportHuman;
    }

    public int getSupportFace() {
        return supportFace;
    }

    public void setSupportFace(int supportFace) {
        this.supportFace = supportFace;
    }

    /**
     * These getter and setter pairs are overridden so that each value lives in a field declared in
     * this class, which the reflective section parse can reach. The other detection pairs below
     * follow the same pattern.
     */
    @Override
    public int getSupportRegionalIntrusionDetection() {
        return supportRegionalIntrusionDetection;
    }

    @Override
    public void setSupportRegionalIntrusionDetection(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    @Override
    public int getSupportCrossBorderDetection() {
        return supportCrossBorderDetection;
    }

    @Override
    public void setSupportCrossBorderDetection(int supportCrossBorderDetection) {
        this.supportCrossBorderDetection = supportCrossBorderDetection;
    }

    /**
     * The value is derived rather than stored, and there is no setter for it. Only supportFace
     * equal to 5 yields 1: supportFace 5 gives 1, while 0, 4 or 6 give 0.
     */
    @Override
    public int getSupportFaceSnapDetection() {
        if (supportFace == 5) return 1;
        return 0;
    }

    @Override
    public int getSupportSceneChangeDetection() {
        return supportSceneChangeDetection;
    }

    @Override
    public void setSupportSceneChangeDetection(int supportSceneChangeDetection) {
        this.supportSceneChangeDetection = supportSceneChangeDetection;
    }

    @Override
    public int getSupportItemLegacyDetection() {
        return supportItemLegacyDetection;
    }

    @Override
    public void setSupportItemLegacyDetection(int supportItemLegacyDetection) {
        this.supportItemLegacyDetection = supportItemLegacyDetection;
    }

    @Override
    public int getSupportItemPickingDetection() {
        return supportItemPickingDetection;
    }

    @Override
    public void setSupportItemPickingDetection(int supportItemPickingDetection) {
        this.supportItemPickingDetection = supportItemPickingDetection;
    }

    @Override
    public int getSupportPeopleStayDetection() {
        return supportPeopleStayDetection;
    }

    @Override
    public void setSupportPeopleStayDetection(int supportPeopleStayDetection) {
        this.supportPeopleStayDetection = supportPeopleStayDetection;
    }

    @Override
    public int getSupportPeopleGatheringDetection() {
        return supportPeopleGatheringDetection;
    }

    @Override
    public void setSupportPeopleGatheringDetection(int supportPeopleGatheringDetection) {
        this.supportPeopleGatheringDetection = supportPeopleGatheringDetection;
    }

    public int getSupportTalk() {
        return supportTalk;
    }

    public int getSupportHornVolume() {
        return supportHornVolume;
    }

    public int getSupportLightAlarm() {
        return supportLightAlarm;
    }
    public int getSupportSoundAlarm() {
        return supportSoundAlarm;
    }

    public int getSupportPersontDetection() {
        return supportPersontDetection;
    }

    @Override
    public int getSupportRegionEntranceDetection() {
        return supportEnterArea;
    }

    @Override
    public int getSupportRegionExitingDetection() {
        return supportLeaveArea;
    }

    /**
     * Returns null for null input. The layout is chosen by presence alone: if any of the eight
     * section keys exists, even with a non-object value, the whole object goes to parseWifi. For
     * example, {"video":{...},"previewNum":4} takes the section path, and the top-level previewNum
     * is not read because parseWifi reads only keys inside sections.
     */
    public static NVRDeviceLocalCapability parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            String[] keys = new String[]{
                    "system",
                    "network",
                    "video",
                    "image",
                    "storage",
                    "event",
                    "smart",
                    "ptz",
            };
            for (String key : keys) {
                if (jsonObject.has(key)) {
                    return parseWifi(jsonObject);
                }
            }
            // Flat layout: no section key was found, so the top-level keys are handed to the
            // base-class helper.
            NVRDeviceLocalCapability value = new NVRDeviceLocalCapability();
            BaseDeviceLocalInfo.parseJsonValue(value, jsonObject, null);
            return value;
        }
        return null;
    }

    /**
     * Builds a fresh instance from the sectioned layout. Sections are visited in the fixed order
     * system, network, video, image, storage, event, smart, ptz. A field whose name appears in
     * several sections ends with the value from the last one: previewNum 4 in video and 8 in smart
     * gives 8. A section whose value is not a JSON object is skipped because optJSONObject returns
     * null.
     */
    public static NVRDeviceLocalCapability parseWifi(JSONObject jsonObject) {
        if (jsonObject != null) {
            NVRDeviceLocalCapability value = new NVRDeviceLocalCapability();
            // getDeclaredFields returns only fields declared in this class, not inherited ones, so
            // base-class capabilities are outside this loop.
            Field[] fields = NVRDeviceLocalCapability.class.getDeclaredFields();
            String[] keys = new String[]{
                    "system",
                    "network",
                    "video",
                    "image",
                    "storage",
                    "event",
                    "smart",
                    "ptz",
            };
            for (String key : keys) {
                if (jsonObject.has(key)) {
                    JSONObject json = jsonObject.optJSONObject(key);
                    if (json != null) {
                        // isFind lets at most one field per section receive the marker value true:
                        // the first declared field whose name equals the section key.
                        boolean isFind = false;
                        for (Field field : fields) {
                            if (!isFind && TextUtils.equals(field.getName(), key)) {
                                isFind = true;
                                try {
                                    // Reflection called from inside the declaring class may write
                                    // its private fields without setAccessible, so the access
                                    // exception is not expected here.
                                    field.set(value, true);
                                } catch (IllegalAccessException e) {
                                }
                            }
                            // The name is logged once per field for every section visited, so each
                            // present section adds a full pass over the field list to the log.
                            KLog.d("debug DeviceLocalCapability name = %s", field.getName());
                            // Only keys present in the section are written. Fields whose keys are
                            // absent keep the defaults of the fresh instance, 0 or false.
                            if (json.has(field.getName())) {
                                try {
                                    field.set(value, readValue(json, field));
                                } catch (IllegalAccessException e) {
                                }
                            }
                        }
                    }
                }
            }
            // toString, defined below, prints the parsed field values for this log line.
            KLog.d("debug DeviceLocalCapability value = %s", value);
            return value;
        }
        return null;
    }


    /**
     * Merges new data into this instance in place and chooses the layout the same way parse does.
     * The outer loop only detects whether any section key exists. Once one does, the inner loop
     * applies every present section from the start of the list and returns, so the flat helper
     * runs only when no section key exists. Absent keys keep their current values: a later
     * {"smart":{"supportFace":5}} changes supportFace and leaves previewNum as it was.
     */
    public void updateValue(JSONObject jsonObject) {
        if (jsonObject != null) {
            String[] keys = new String[]{
                    "system",
                    "network",
                    "video",
                    "image",
                    "storage",
                    "event",
                    "smart",
                    "ptz",
            };
            for (String key : keys) {
                if (jsonObject.has(key)) {
                    Field[] fields = NVRDeviceLocalCapability.class.getDeclaredFields();
                    for (String sectionKey : keys) {
                        if (jsonObject.has(sectionKey)) {
                            JSONObject json = jsonObject.optJSONObject(sectionKey);
                            if (json != null) {
                                boolean isFind = false;
                                for (Field field : fields) {
                                    if (!isFind && TextUtils.equals(field.getName(), sectionKey)) {
                                        isFind = true;
                                        try {
                                            field.set(this, true);
                                        } catch (IllegalAccessException e) {
                                        }
                                    }
                                    KLog.d("debug DeviceLocalCapability name = %s", field.getName());
                                    if (json.has(field.getName())) {
                                        try {
                                            field.set(this, readValue(json, field));
                                        } catch (IllegalAccessException e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returning after one full pass stops the sections from being applied again
                    // for each later key the outer loop would match.
                    return;
                }
            }
            // Flat layout: top-level keys are written into this existing instance rather than a
            // new one.
            BaseDeviceLocalInfo.parseJsonValue(this, jsonObject, null);
        }
    }

    /**
     * Picks the conversion from the field's declared type. A boolean field is true for a JSON
     * true, the string "true" or any non-zero int, so 1, true and "true" give true, while 0 or
     * false give false. Every other field gets optInt: a numeric string "3" gives 3, 2.7 gives 2,
     * and a value it cannot convert, such as "abc", gives 0.
     */
    private static Object readValue(JSONObject json, Field field) {
        String name = field.getName();
        if (field.getType() == boolean.class) {
            return json.optBoolean(name) || json.optInt(name) != 0;
        }
        return json.optInt(name);
    }

    /**
     * Used by the debug log at the end of parseWifi.
     */
    @Override
    public String toString() {
        return "NVRDeviceLocalCapability{" +
                "supportFish=" + supportFish +
                ", supportHuman=" + supportHuman +
                ", supportFace=" + supportFace +
                ", supportRegionalIntrusionDetection=" + supportRegionalIntrusionDetection +
                ", supportCrossBorderDetection=" + supportCrossBorderDetection +
                ", supportSceneChangeDetection=" + supportSceneChangeDetection +
                ", supportItemLegacyDetection=" + supportItemLegacyDetection +
                ", supportItemPickingDetection=" + supportItemPickingDetection +
                ", supportPeopleStayDetection=" + supportPeopleStayDetection +
                ", supportPeopleGatheringDetection=" + supportPeopleGatheringDetection +
                ", platformType=" + platformType +
                ", productType=" + productType +
                ", devType=" + devType +
                ", displayOutputNum=" + displayOutputNum +
                ", channelTotalNum=" + channelTotalNum +
                ", analogChannelNumMax=" + analogChannelNumMax +
                ", analogChannelNum=" + analogChannelNum +
                ", ipChannelNumMax=" + ipChannelNumMax +
                ", ipChannelNum=" + ipChannelNum +
                ", previewNum=" + previewNum +
                ", playbackNum=" + playbackNum +
                ", networkAdapterNum=" + networkAdapterNum +
                ", supportMutliNetworkMode=" + supportMutliNetworkMode +
                ", supportRs485=" + supportRs485 +
                ", alarmInNum=" + alarmInNum +
                ", alarmOutNum=" + alarmOutNum +
                ", audioInputNum=" + audioInputNum +
                ", supportIntercom=" + supportIntercom +
                ", supportFaceCompare=" + supportFaceCompare +
                ", poeNum=" + poeNum +
                ", supportPoeLongLineMode=" + supportPoeLongLineMode +
                ", sataNum=" + sataNum +
                ", eSataNum=" + eSataNum +
                ", wifiType=" + wifiType +
                ", supportPppoe=" + supportPppoe +
                ", wiredNetworkBandwidth=" + wiredNetworkBandwidth +
                ", wirelessNetworkBandwidth=" + wirelessNetworkBandwidth +
                ", supportCellularNetwork=" + supportCellularNetwork +
                ", supportIPv6=" + supportIPv6 +
                ", Version6_0=" + Version6_0 +
                ", supportTalk=" + supportTalk +
                ", supportHornVolume=" + supportHornVolume +
                ", supportLightAlarm=" + supportLightAlarm +
                ", supportSoundAlarm=" + supportSoundAlarm +
                ", supportPersontDetection=" + supportPersontDetection +
                '}';
    }

    /**
     * From here on, the base-class image and PTZ getters are overridden with the constant 1, so an
     * NVR reports support for them whatever the parsed JSON holds. Removing an override hands that
     * answer back to the base class.
     */
    @Override
    public int getSupportBacklight() {
        return 1;
    }

    @Override
    public int getSupportCruise() {
        return 1;
    }

    @Override
    public int getSupportDayNightMode() {
        return 1;
    }

    @Override
    public int getSupportDefog() {
        return 1;
    }

    @Override
    public int getSupportDnr() {
        return 1;
    }

    @Override
    public int getSupportExposure() {
        return 1;
    }

    @Override
    public int getSupportImageAdjustment() {
        return 1;
    }

    @Override
    public int getSupportLdc() {
        return 1;
    }

    @Override
    public int getSupportMirror() {
        return 1;
    }

    @Override
    public int getSupportOpertureMode() {
        return 1;
    }

    @Override
    public int getSupportPreset() {
        return 1;
    }

    @Override
    public int getSupportPtz() {
        return 1;
    }

    @Override
    public int getSupportRotateAngle() {
        return 1;
    }

    @Override
    public int getSupportSLInhibition() {
        return 1;
    }

    @Override
    public int getSupportWdr() {
        return 1;
    }

    @Override
    public int getSupportWhiteBalance() {
        return 1;
    }

    /**
     * The section flags are fixed to true in the same way. isPtz above is not among them and still
     * returns the base-class value.
     */
    @Override
    public boolean isEvent() {
        return true;
    }

    @Override
    public boolean isImage() {
        return true;
    }

    @Override
    public boolean isSmart() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
