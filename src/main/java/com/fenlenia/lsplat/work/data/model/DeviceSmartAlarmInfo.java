/*
 * Holds one device's smart-alarm settings and converts them between the device's JSON layout and
 * Java fields. parse builds an instance from a JSONObject and reads each optional key only when it
 * is present, so an absent key keeps its sentinel (-1 or null). toJson writes the fields back and
 * skips those sentinels, so a parsed object does not gain keys it never had. Whether minFaceSize
 * is set decides how sensitivity is encoded in both directions: as a single number, or as an array
 * of wrapper objects. The int arrays and schedule are stored and returned by reference, so parse
 * fills them in place through the getters.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSmartAlarmInfo implements IJsonParam {
    private boolean enable;
    private int alarmLinkScope;
    /**
     * Each of these lists travels as an array of single-key objects (subSensitivity, subTime,
     * subDirection, subPersionNum), except sensitivity when minFaceSize is set; null means the key
     * was absent, and toJson then omits it.
     */
    private int [] sensitivity = null;
    private int [] time = null;
    private int [] direction = null;
    private int [] persionNum = null;
    /**
     * Converted element by element through DeviceEventAreaItem.parse and, in toJson, each
     * element's toJson.
     */
    private DeviceEventAreaItem[] areaItem;
    /**
     * Three nested levels that mirror three levels of JSON arrays; rows may differ in length, and
     * a slot stays null where the JSON held a non-array element.
     */
    private int [][][] schedule;
    /**
     * These trigger flags are written under the trigger object by toJson; parse assigns none of
     * them itself and only hands the trigger object, together with this instance, to
     * BaseDeviceLocalInfo.parseJsonValue.
     */
    private int enableAlarmSmtp;
    private int enableAlarmFtp;
    private int enableAlarmCloud;
    private int enableAlarmRecord;
    private int enableAlarmIo;
    private int enableAlarmFlash;
    private int enableAlarmSound;
    private int enableAlarmFlashAll;
    /**
     * Boxed so that null can record an absent key; toJson writes these only when they are
     * non-null.
     */
    private Boolean enableHumanDetect;
    private Boolean enableVehicleDetect;

    /**
     * Three states: -1 means the key was absent, 0 is false and 1 is true; parse maps the JSON
     * boolean to 0 or 1, and toJson turns any non-zero value into true.
     */
    private int enableDrawTrackBox = -1;

    /**
     * -1 means absent; any other value makes toJson emit minFaceSize and the scalar form of
     * sensitivity.
     */
    private int minFaceSize = -1;

    private LinkageActionInfo linkageActionInfo;

    public LinkageActionInfo getLinkageActionInfo() {
        return linkageActionInfo;
    }

    public void setLinkageActionInfo(LinkageActionInfo linkageActionInfo) {
        this.linkageActionInfo = linkageActionInfo;
    }

    /**
     * Returns null when parse found no enableHumanDetect key; unboxing that result into a boolean
     * throws a NullPointerException.
     */
    public Boolean isEnableHumanDetect() {
        return enableHumanDetect;
    }

    /**
     * Takes a primitive, so once this is called the field can no longer go back to null through
     * the setter, and toJson will always emit the key.
     */
    public void setEnableHumanDetect(boolean enableHumanDetect) {
        this.enableHumanDetect = enableHumanDetect;
    }

    public Boolean isEnableVehicleDetect() {
        return enableVehicleDetect;
    }

    public void setEnableVehicleDetect(boolean enableVehicleDetect) {
        this.enableVehicleDetect = enableVehicleDetect;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getAlarmLinkScope() {
        return alarmLinkScope;
    }

    public void setAlarmLinkScope(int alarmLinkScope) {
        this.alarmLinkScope = alarmLinkScope;
    }

    /**
     * Returns the stored array itself; parse writes elements through this getter right after
     * installing a zero-filled array.
     */
    public int[] getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int[] sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getTime() {
        return time;
    }

    public void setTime(int[] time) {
        this.time = time;
    }

    public int[] getDirection() {
        return direction;
    }

    public void setDirection(int[] direction) {
        this.direction = direction;
    }

    public int[] getPersionNum() {
        return persionNum;
    }

    public void setPersionNum(int[] persionNum) {
        this.persionNum = persionNum;
    }

    public DeviceEventAreaItem[] getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(DeviceEventAreaItem[] areaItem) {
        this.areaItem = areaItem;
    }

    public int[][][] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[][][] schedule) {
        this.schedule = schedule;
    }

    public int getEnableAlarmSmtp() {
        return enableAlarmSmtp;
    }

    public void setEnableAlarmSmtp(int enableAlarmSmtp) {
        this.enableAlarmSmtp = enableAlarmSmtp;
    }

    public int getEnableAlarmFtp() {
        return enableAlarmFtp;
    }

    public void setEnableAlarmFtp(int enableAlarmFtp) {
        this.enableAlarmFtp = enableAlarmFtp;
    }

    public int getEnableAlarmCloud() {
        return enableAlarmCloud;
    }

    public void setEnableAlarmCloud(int enableAlarmCloud) {
        this.enableAlarmCloud = enableAlarmCloud;
    }

    public int getEnableAlarmRecord() {
        return enableAlarmRecord;
    }

    public void setEnableAlarmRecord(int enableAlarmRecord) {
        this.enableAlarmRecord = enableAlarmRecord;
    }

    public int getEnableAlarmIo() {
        return enableAlarmIo;
    }

    public void setEnableAlarmIo(int enableAlarmIo) {
        this.enableAlarmIo = enableAlarmIo;
    }

    public int getEnableAlarmFlash() {
        return enableAlarmFlash;
    }

    public void setEnableAlarmFlash(int enableAlarmFlash) {
        this.enableAlarmFlash = enableAlarmFlash;
    }

    public int getEnableAlarmSound() {
        return enableAlarmSound;
    }

    public void setEnableAlarmSound(int enableAlarmSound) {
        this.enableAlarmSound = enableAlarmSound;
    }

    public int getEnableAlarmFlashAll() {
        return enableAlarmFlashAll;
    }

    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {
        this.enableAlarmFlashAll = enableAlarmFlashAll;
    }

    public int getEnableDrawTrackBox() {
        return enableDrawTrackBox;
    }

    public void setEnableDrawTrackBox(int enableDrawTrackBox) {
        this.enableDrawTrackBox = enableDrawTrackBox;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /**
     * Returns null for a null input; every key is optional, and a missing one leaves its default
     * (false, 0, -1 or null).
     */
    public static DeviceSmartAlarmInfo parse(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }
        DeviceSmartAlarmInfo deviceSmartAlarmInfo = new DeviceSmartAlarmInfo();
        // optBoolean yields false when the key is missing, so enable is always assigned.
        deviceSmartAlarmInfo.setEnable(jsonObject.optBoolean("enable"));
        // Set only when present, so that -1 stays the absent marker; the key's presence, not its
        // value, later selects the sensitivity format.
        if(jsonObject.has("minFaceSize")){
            deviceSmartAlarmInfo.setMinFaceSize(jsonObject.optInt("minFaceSize"));
        }
        if (jsonObject.has("enableHumanDetect")) {
            deviceSmartAlarmInfo.setEnableHumanDetect(jsonObject.optBoolean("enableHumanDetect"));
        }
        if (jsonObject.has("enableVehicleDetect")) {
            deviceSmartAlarmInfo.setEnableVehicleDetect(jsonObject.optBoolean("enableVehicleDetect"));
        }
        // optInt yields 0 when the key is missing or not numeric.
        deviceSmartAlarmInfo.setAlarmLinkScope(jsonObject.optInt("alarmLinkScope"));
        if(jsonObject.has("sensitivity")) {
            // With minFaceSize present, sensitivity arrives as one number, e.g.
            // {"minFaceSize":40,"sensitivity":3} gives {3}; otherwise it arrives as
            // [{"subSensitivity":3},...].
            if(jsonObject.has("minFaceSize")){
                deviceSmartAlarmInfo.setSensitivity(new int[1]);
                deviceSmartAlarmInfo.getSensitivity()[0] = jsonObject.optInt("sensitivity");
            }else{
                JSONArray sensitivityJSONArray = jsonObject.optJSONArray("sensitivity");
                // optJSONArray returns null when the value is not an array, which leaves
                // sensitivity null instead of throwing.
                if(sensitivityJSONArray != null) {
                    deviceSmartAlarmInfo.setSensitivity(new int[sensitivityJSONArray.length()]);
                    for(int i = 0; i < sensitivityJSONArray.length(); i++) {
                        JSONObject subSensitivityJSONObject = sensitivityJSONArray.optJSONObject(i);
                        // A non-object element leaves its slot at Java's default 0, so the length
                        // matches the JSON array, e.g. [{"subSensitivity":5},7] gives {5,0}.
                        if (subSensitivityJSONObject != null) {
                            deviceSmartAlarmInfo.getSensitivity()[i] = subSensitivityJSONObject.optInt("subSensitivity");
                        }
                    }
                }
            }
        }
        if(jsonObject.has("time")) {
            JSONArray timeJSONArray = jsonObject.optJSONArray("time");
            if(timeJSONArray != null) {
                deviceSmartAlarmInfo.setTime(new int[timeJSONArray.length()]);
                for(int i = 0; i < timeJSONArray.length(); i++) {
                    JSONObject subTimeJSONObject = timeJSONArray.optJSONObject(i);
                    if (subTimeJSONObject != null) {
                        deviceSmartAlarmInfo.getTime()[i] = subTimeJSONObject.optInt("subTime");
                    }
                }
            }
        }
        if(jsonObject.has("direction")) {
            JSONArray directionJSONArray = jsonObject.optJSONArray("direction");
            if(directionJSONArray != null) {
                deviceSmartAlarmInfo.setDirection(new int[directionJSONArray.length()]);
                for(int i = 0; i < directionJSONArray.length(); i++) {
                    JSONObject subDirectionJSONObject = directionJSONArray.optJSONObject(i);
                    if (subDirectionJSONObject != null) {
                        deviceSmartAlarmInfo.getDirection()[i] = subDirectionJSONObject.optInt("subDirection");
                    }
                }
            }
        }
        if(jsonObject.has("persionNum")) {
            JSONArray persionNumJSONArray = jsonObject.optJSONArray("persionNum");
            if(persionNumJSONArray != null) {
                deviceSmartAlarmInfo.setPersionNum(new int[persionNumJSONArray.length()]);
                for(int i = 0; i < persionNumJSONArray.length(); i++) {
                    JSONObject subPersionNumJSONObject = persionNumJSONArray.optJSONObject(i);
                    if (subPersionNumJSONObject != null) {
                        deviceSmartAlarmInfo.getPersionNum()[i] = subPersionNumJSONObject.optInt("subPersionNum");
                    }
                }
            }
        }
        if(jsonObject.has("area")) {
            JSONArray areaItemJSONArray = jsonObject.optJSONArray("area");
            if(areaItemJSONArray != null) {
                deviceSmartAlarmInfo.setAreaItem(new DeviceEventAreaItem[areaItemJSONArray.length()]);
                for(int i = 0; i < areaItemJSONArray.length(); i++) {
                    JSONObject areaItemJSONObject = areaItemJSONArray.optJSONObject(i);
                    // optJSONObject yields null for a non-object element, and that null is passed
                    // on to DeviceEventAreaItem.parse.
                    deviceSmartAlarmInfo.getAreaItem()[i] = DeviceEventAreaItem.parse(areaItemJSONObject);
                }
            }
        }
        if(jsonObject.has("schedule")) {
            JSONArray scheduleJSONArray = jsonObject.optJSONArray("schedule");
            if(scheduleJSONArray != null) {
                // Only the outer dimension is allocated here and inner arrays are created per
                // element, so rows can differ in length; for example [[[1,0],[0,1]]] gives
                // schedule[0][1][1] == 1, and a non-number leaf becomes 0 through optInt.
                int [][][] schedule = new int[scheduleJSONArray.length()][][];
                for(int i = 0; i < scheduleJSONArray.length(); i++) {
                    JSONArray scheduleOfSomeDayJSONArray = scheduleJSONArray.optJSONArray(i);
                    if (scheduleOfSomeDayJSONArray != null) {
                        schedule[i] = new int[scheduleOfSomeDayJSONArray.length()][];
                        for(int j = 0; j < scheduleOfSomeDayJSONArray.length(); j++) {
                            JSONArray scheduleOfHourJSONArray = scheduleOfSomeDayJSONArray.optJSONArray(j);
                            if (scheduleOfHourJSONArray != null) {
                                schedule[i][j] = new int[scheduleOfHourJSONArray.length()];
                                for(int k = 0; k < scheduleOfHourJSONArray.length(); k++) {
                                    schedule[i][j][k] = scheduleOfHourJSONArray.optInt(k);
                                }
                            }
                        }
                    }
                }
                deviceSmartAlarmInfo.setSchedule(schedule);
            }
        }
        if(jsonObject.has("linkageActionInfo")) {
            // A non-object value reaches LinkageActionInfo.parse as null through optJSONObject.
            deviceSmartAlarmInfo.setLinkageActionInfo(LinkageActionInfo.parse(jsonObject.optJSONObject("linkageActionInfo")));
        }
        if(jsonObject.has("trigger")) {
            JSONObject triggerJSONObject = jsonObject.optJSONObject("trigger");
            // A non-object trigger value reaches the helper as null.
            BaseDeviceLocalInfo.parseJsonValue(deviceSmartAlarmInfo,triggerJSONObject,null);
        }
        if (jsonObject.has("enableDrawTrackBox")) {
            // Stores the boolean as 1 or 0, and the else branch sets -1 explicitly so that an
            // absent key stays distinguishable from false.
            deviceSmartAlarmInfo.setEnableDrawTrackBox(jsonObject.optBoolean("enableDrawTrackBox") ? 1 : 0);
        }else {
            deviceSmartAlarmInfo.setEnableDrawTrackBox(-1);
        }
        return deviceSmartAlarmInfo;
    }

    @Override
    public Object toJson() {
        // A fresh object is built on each call; a JSONException skips the remaining puts, but the
        // partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            // enable and alarmLinkScope are always written, even when parse found neither key.
            jsonObject.put("enable", enable);
            jsonObject.put("alarmLinkScope", alarmLinkScope);
            if (enableHumanDetect != null)
            {
                jsonObject.put("enableHumanDetect", enableHumanDetect);
            }
            if (enableVehicleDetect != null) {
                jsonObject.put("enableVehicleDetect", enableVehicleDetect);
            }
            // Mirrors parse: with minFaceSize set, only sensitivity[0] is sent and any later
            // elements are dropped; otherwise each element is wrapped as {"subSensitivity":n}.
            if(minFaceSize != -1) {
                jsonObject.put("minFaceSize",minFaceSize);
                if(sensitivity != null) {
                    jsonObject.put("sensitivity",sensitivity[0]);
                }
            }else {
                if(sensitivity != null){
                    JSONArray sensitivityJSONArray = new JSONArray();
                    for(int i : sensitivity) {
                        JSONObject subSensitivityJSONObject = new JSONObject();
                        subSensitivityJSONObject.put("subSensitivity", i);
                        sensitivityJSONArray.put(subSensitivityJSONObject);
                    }
                    jsonObject.put("sensitivity", sensitivityJSONArray);
                }
            }
            if(time != null){
                JSONArray timeJSONArray = new JSONArray();
                for(int i : time) {
                    JSONObject subTimeJSONObject = new JSONObject();
                    subTimeJSONObject.put("subTime", i);
                    timeJSONArray.put(subTimeJSONObject);
                }
                jsonObject.put("time", timeJSONArray);
            }
            if(direction != null){
                JSONArray directionJSONArray = new JSONArray();
                for(int i : direction) {
                    JSONObject subDirectionJSONObject = new JSONObject();
                    subDirectionJSONObject.put("subDirection", i);
                    directionJSONArray.put(subDirectionJSONObject);
                }
                jsonObject.put("direction", directionJSONArray);
            }
            if(persionNum != null){
                JSONArray persionNumJSONArray = new JSONArray();
                for(int i : persionNum) {
                    JSONObject subPersionNumJSONObject = new JSONObject();
                    subPersionNumJSONObject.put("subPersionNum", i);
                    persionNumJSONArray.put(subPersionNumJSONObject);
                }
                jsonObject.put("persionNum", persionNumJSONArray);
            }
            // Each element's toJson output is added as is.
            if(areaItem != null){
                JSONArray areaJSONArray = new JSONArray();
                if(areaItem != null) {
                    for(DeviceEventAreaItem areaItem : areaItem){
                        areaJSONArray.put(areaItem.toJson());
                    }
                }
                jsonObject.put("area", areaJSONArray);
            }
            // Null inner rows are written as empty arrays, e.g. a schedule of {{null}} becomes
            // [[[]]], and parsing that back yields an empty row rather than null.
            if(schedule != null){
                JSONArray scheduleJSONArray = new JSONArray();
                if(schedule != null) {
                    for(int[][] someDaySchedule : schedule){
                        JSONArray scheduleOfSomeDayJSONArray = new JSONArray();
                        if (someDaySchedule != null) {
                            for(int[] hourSchedule : someDaySchedule) {
                                JSONArray scheduleOfhourJSONArray = new JSONArray();
                                if (hourSchedule != null) {
                                    for(int subHourSchedule : hourSchedule) {
                                        scheduleOfhourJSONArray.put(subHourSchedule);
                                    }
                                }
                                scheduleOfSomeDayJSONArray.put(scheduleOfhourJSONArray);
                            }
                        }
                        scheduleJSONArray.put(scheduleOfSomeDayJSONArray);
                    }
                }
                jsonObject.put("schedule", scheduleJSONArray);
            }
            // The trigger object is always emitted, with 0 for any flag that was never assigned.
            JSONObject triggerJSONObject = new JSONObject();
            triggerJSONObject.put("enableAlarmSmtp",enableAlarmSmtp);
            triggerJSONObject.put("enableAlarmFtp",enableAlarmFtp);
            triggerJSONObject.put("enableAlarmCloud",enableAlarmCloud);
            triggerJSONObject.put("enableAlarmRecord",enableAlarmRecord);
            triggerJSONObject.put("enableAlarmIo",enableAlarmIo);
            triggerJSONObject.put("enableAlarmFlash",enableAlarmFlash);
            triggerJSONObject.put("enableAlarmSound",enableAlarmSound);
            triggerJSONObject.put("enableAlarmFlashAll",enableAlarmFlashAll);
            jsonObject.put("trigger",triggerJSONObject);
            // -1 is left out so that absent stays absent; for example, 1 becomes true and 0
            // becomes false.
            if (enableDrawTrackBox != -1) {
                jsonObject.put("enableDrawTrackBox", enableDrawTrackBox != 0);
            }

            // Sent as a nested object only when one is held.
            if (linkageActionInfo != null) {
                jsonObject.put("linkageActionInfo",linkageActionInfo.toJson());
            }

        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Leaves out the detect flags, minFaceSize, enableDrawTrackBox and linkageActionInfo;
        // Arrays.toString goes one level deep, and areaItem is concatenated directly, so
        // schedule's rows and areaItem print as array identity strings.
        return "DeviceSmartAlarmIntrusion{" +
                "enable=" + enable +
                ", alarmLinkScope=" + alarmLinkScope +
                ", sensitivity=" + Arrays.toString(sensitivity) +
                ", time=" + Arrays.toString(time) +
                ", direction=" + Arrays.toString(direction) +
                ", persionNum=" + Arrays.toString(persionNum) +
                ", areaItem=" + areaItem +
                ", schedule=" + Arrays.toString(schedule) +
                ", enableAlarmSmtp=" + enableAlarmSmtp +
                ", enableAlarmFtp=" + enableAlarmFtp +
                ", enableAlarmCloud=" + enableAlarmCloud +
                ", enableAlarmRecord=" + enableAlarmRecord +
                ", enableAlarmIo=" + enableAlarmIo +
                ", enableAlarmFlash=" + enableAlarmFlash +
                ", enableAlarmSound=" + enableAlarmSound +
                ", enableAlarmFlashAll=" + enableAlarmFlashAll +
                '}';
    }
}
