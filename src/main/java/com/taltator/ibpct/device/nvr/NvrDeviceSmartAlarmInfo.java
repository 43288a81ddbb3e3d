/*
 * Holds one NVR channel's smart-alarm settings and converts them between objects and the device's
 * JSON layout. parse fills an instance from a JSON object with channel, base, remoteAlarm,
 * trigger, schedTime and ruleList sections, and toJson writes those sections back. Per-rule values
 * (sensitivity, time, direction, persionNum, each with a min and a max) are kept as parallel int
 * arrays indexed like the rule area items. The weekly schedule is kept as SchedTimeItem entries
 * and exposed as an int[][][] through getSchedule and setSchedule. The base class's integer
 * alarm-flag accessors map onto the Boolean light and sound fields.
 */
package com.taltator.ibpct.device.nvr;

import com.taltator.ibpct.device.BaseDeviceLocalInfo;
import com.taltator.ibpct.device.DeviceEventAreaItem;
import com.taltator.ibpct.device.DeviceSmartAlarmInfo;
import com.taltator.ibpct.device.LinkageActionInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * minFaceSize, snapType, minFaceRectItem, minFacePixThresold and the linkage action accessors are
 * not declared here, so they come from DeviceSmartAlarmInfo.
 */
public class NvrDeviceSmartAlarmInfo extends DeviceSmartAlarmInfo {
    /**
     * parse reads this with optInt, so a missing channel key gives 0; toJson always writes it.
     */
    private int channel;
    /**
     * Primitive, so toJson always writes it into base, as false if it was never set.
     */
    private boolean enable;
    //人形检测
    private Boolean enableHumanDetect;
    //车辆检测
    private Boolean enableVehicleDetect;
    //检测灵敏度
    private int[] sensitivity = null;
    /**
     * Bounds for sensitivity; parse allocates all three arrays together at the length of ruleList,
     * so index i in each refers to rule i.
     */
    private int[] sensitivityMin = null;
    private int[] sensitivityMax = null;
    //检测时间
    private int[] time = null;
    /**
     * Allocated and indexed the same way as the sensitivity arrays.
     */
    private int[] timeMin = null;
    private int[] timeMax = null;
    //事件检测模式
    private int[] direction = null;
    /**
     * Allocated and indexed the same way as the sensitivity arrays.
     */
    private int[] directionMin = null;
    private int[] directionMax = null;

    /**
     * Same per-rule layout; once the array exists, a rule without the key keeps 0 at its index.
     */
    private int[] persionNum = null;
    private int[] persionNumMin = null;
    private int[] persionNumMax = null;
    /**
     * After parse this is sorted by weekDay; when null, toJson leaves out schedTime.
     */
    private SchedTimeItem[] schedTimeItems;
    //事件检测范围
    private DeviceEventAreaItem[] deviceEventAreaItem;
    //告警动作联动
    //联动录象
    public Boolean enableRecord;
    //邮件上传
    public Boolean enableEmail;
    //蜂鸣器
    public Boolean enableBuzzer;
    //推送中心
    public Boolean enablePushCenter;
    //弹出全屏
    public Boolean enableFullScreen;
    //ftp上传
    public Boolean enableFtp;

    public Boolean getEnableFtp() {
        return enableFtp;
    }

    public void setEnableFtp(Boolean enableFtp) {
        this.enableFtp = enableFtp;
    }

    /**
     * Written into trigger only when non-null.
     */
    public Boolean enableDisplay;
    //报警输出
    public String alarmOutChannelMask;
    /**
     * Primitive like the two preset indexes below, so all three are always written into trigger.
     */
    private boolean enablePreset;
    private int presetChannelIdx;
    private int presetIdx;
    //灯光驱散
    public Boolean enableLightAlarm;
    //声音驱散
    public Boolean enableSoundAlarm;

    @Override
    public int getMinFaceSize() {
        return minFaceSize;
    }

    @Override
    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    @Override
    public Boolean isEnableHumanDetect() {
        return enableHumanDetect;
    }

    /**
     * This primitive overload boxes into the same field as the Boolean setter further down, so
     * after it runs the field is never null.
     */
    @Override
    public void setEnableHumanDetect(boolean enableHumanDetect) {
        this.enableHumanDetect = enableHumanDetect;
    }

    @Override
    public Boolean isEnableVehicleDetect() {
        return enableVehicleDetect;
    }

    @Override
    public void setEnableVehicleDetect(boolean enableVehicleDetect) {
        this.enableVehicleDetect = enableVehicleDetect;
    }
    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns the internal array itself, so a caller's edits change what toJson writes.
     */
    @Override
    public int[] getSensitivity() {
        return sensitivity;
    }

    @Override
    public void setSensitivity(int[] sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public int[] getTime() {
        return time;
    }

    @Override
    public void setTime(int[] time) {
        this.time = time;
    }

    @Override
    public int[] getDirection() {
        return direction;
    }

    @Override
    public void setDirection(int[] direction) {
        this.direction = direction;
    }

    @Override
    public int[] getPersionNum() {
        return persionNum;
    }

    @Override
    public void setPersionNum(int[] persionNum) {
        this.persionNum = persionNum;
    }

    /**
     * These are the same objects toJson later changes when it moves start and end points into x/y.
     */
    @Override
    public DeviceEventAreaItem[] getAreaItem() {
        return deviceEventAreaItem;
    }

    @Override
    public void setAreaItem(DeviceEventAreaItem[] deviceEventAreaItem) {
        this.deviceEventAreaItem = deviceEventAreaItem;
    }

    /**
     * Objects.equals treats both null and false as off, so this returns 1 only when the field is
     * Boolean true.
     */
    @Override
    public int getEnableAlarmSound() {
        return Objects.equals(enableSoundAlarm,true) ? 1: 0;
    }

    /**
     * Only 1 means on; any other value, for example 2, stores false, so the field is never null
     * afterwards and remoteAlarm is then written.
     */
    @Override
    public void setEnableAlarmSound(int enableAlarmSound) {
        enableSoundAlarm =enableAlarmSound==1;
    }

    /**
     * This flag and getEnableAlarmFlash read and write the same enableLightAlarm field, so setting
     * either one changes both.
     */
    @Override
    public int getEnableAlarmFlashAll() {
        return Objects.equals(enableLightAlarm,true) ? 1: 0;
    }

    @Override
    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {
        enableLightAlarm = enableAlarmFlashAll==1;
    }

    @Override
    public int getEnableAlarmFlash() {
        return Objects.equals(enableLightAlarm,true) ? 1: 0;
    }

    @Override
    public void setEnableAlarmFlash(int enableAlarmFlash) {
        enableLightAlarm = enableAlarmFlash==1;
    }

    /**
     * Always returns 0 whatever the other fields hold.
     */
    @Override
    public int getAlarmLinkScope() {
        return 0;
    }

    /**
     * Same field as isEnableHumanDetect, but this Boolean pair is the one that can set it back to
     * null.
     */
    public Boolean getEnableHumanDetect() {
        return enableHumanDetect;
    }

    public void setEnableHumanDetect(Boolean enableHumanDetect) {
        this.enableHumanDetect = enableHumanDetect;
    }

    public Boolean getEnableVehicleDetect() {
        return enableVehicleDetect;
    }

    public void setEnableVehicleDetect(Boolean enableVehicleDetect) {
        this.enableVehicleDetect = enableVehicleDetect;
    }

    public Boolean isEnableBuzzer() {
        return enableBuzzer;
    }

    public void setEnableBuzzer(Boolean enableBuzzer) {
        this.enableBuzzer = enableBuzzer;
    }

    public Boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(Boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public Boolean isEnableRecord() {
        return enableRecord;
    }

    public void setEnableRecord(Boolean enableRecord) {
        this.enableRecord = enableRecord;
    }

    public Boolean isEnablePushCenter() {
        return enablePushCenter;
    }

    public void setEnablePushCenter(Boolean enablePushCenter) {
        this.enablePushCenter = enablePushCenter;
    }

    public Boolean isEnableDisplay() {
        return enableDisplay;
    }

    public void setEnableDisplay(Boolean enableDisplay) {
        this.enableDisplay = enableDisplay;
    }

    public Boolean isEnableFullScreen() {
        return enableFullScreen;
    }

    public void setEnableFullScreen(Boolean enableFullScreen) {
        this.enableFullScreen = enableFullScreen;
    }

    public String getAlarmOutChannelMask() {
        return alarmOutChannelMask;
    }

    public void setAlarmOutChannelMask(String alarmOutChannelMask) {
        this.alarmOutChannelMask = alarmOutChannelMask;
    }

    public boolean isEnablePreset() {
        return enablePreset;
    }

    public void setEnablePreset(boolean enablePreset) {
        this.enablePreset = enablePreset;
    }

    public int getPresetChannelIdx() {
        return presetChannelIdx;
    }

    public void setPresetChannelIdx(int presetChannelIdx) {
        this.presetChannelIdx = presetChannelIdx;
    }

    public int getPresetIdx() {
        return presetIdx;
    }

    public void setPresetIdx(int presetIdx) {
        this.presetIdx = presetIdx;
    }

    public Boolean getEnableLightAlarm() {
        return enableLightAlarm;
    }

    public void setEnableLightAlarm(Boolean enableLightAlarm) {
        this.enableLightAlarm = enableLightAlarm;
    }

    public Boolean getEnableSoundAlarm() {
        return enableSoundAlarm;
    }

    public void setEnableSoundAlarm(Boolean enableSoundAlarm) {
        this.enableSoundAlarm = enableSoundAlarm;
    }

    /**
     * Builds one entry per SchedTimeItem in array order, which after parse is weekDay order. For
     * example, three items give a 3-element outer array whose entries are each item's getOneDay
     * result. Returns null when no schedule exists.
     */
    @Override
    public int[][][] getSchedule() {
        if(this.schedTimeItems!=null) {
            int[][][] re = new int[schedTimeItems.length][][];
            for (int i = 0; i < schedTimeItems.length; i++) {
                re[i] = schedTimeItems[i].getOneDay();
            }
            return re;
        }
        return null;
    }

    @Override
    public void setSchedule(int[][][] daySchedTime) {
        if(daySchedTime==null){
            this.schedTimeItems=null;
        }else{
            // Updates the existing items in place by index, adding an item (weekDay = its index)
            // for each day that has none. A null argument drops the whole schedule, so toJson then
            // omits schedTime.
            if (schedTimeItems == null || schedTimeItems.length < daySchedTime.length) {
                // Arrays.copyOf keeps the existing items and pads the new slots with null, which
                // the loop below fills. A longer existing array is never shortened, so items past
                // daySchedTime.length stay.
                schedTimeItems = Arrays.copyOf(schedTimeItems == null ? new SchedTimeItem[0] : schedTimeItems, daySchedTime.length);
            }
            // Slot i takes daySchedTime[i] whether or not its weekDay equals i, so after a sorted
            // parse the indexes line up with the sorted order.
            for (int i = 0; i < daySchedTime.length; i++) {
                if (schedTimeItems[i] == null) {
                    schedTimeItems[i] = new SchedTimeItem();
                    schedTimeItems[i].weekDay = i;
                }
                schedTimeItems[i].setOneDay(daySchedTime[i]);
            }
        }
    }

    /**
     * Returns null for a null input. The shared helper is handed the names of the three nested
     * objects; the steps after it read the parts that need special handling: linkageActionInfo,
     * the face settings, the schedule and the rules.
     */
    public static DeviceSmartAlarmInfo parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        NvrDeviceSmartAlarmInfo nvrDeviceSmartAlarmInfo = new NvrDeviceSmartAlarmInfo();
        nvrDeviceSmartAlarmInfo.channel = jo.optInt("channel");
        BaseDeviceLocalInfo.parseJsonValue3(nvrDeviceSmartAlarmInfo, jo, new String[]{"base", "remoteAlarm", "trigger"});
        // linkageActionInfo is looked up only inside remoteAlarm; a remoteAlarm value that is not
        // an object gives null from optJSONObject and is skipped.
        if (jo.has("remoteAlarm")) {
            JSONObject remoteAlarmJson = jo.optJSONObject("remoteAlarm");
            if (remoteAlarmJson != null) {
                if (remoteAlarmJson.has("linkageActionInfo")) {
                    nvrDeviceSmartAlarmInfo.setLinkageActionInfo(LinkageActionInfo.parse(remoteAlarmJson.optJSONObject("linkageActionInfo")));
                }
            }

        }
        // minFaceSize is set only when base carries the key, so otherwise it keeps the inherited
        // value, and toJson checks that value against -1.
        if(jo.optJSONObject("base") != null && jo.optJSONObject("base").has("minFaceSize")){
            nvrDeviceSmartAlarmInfo.minFaceSize = jo.optJSONObject("base").optInt("minFaceSize");
        }
        // minFacePixThresold is read under its own key, but only when minFaceRectPix is present;
        // optInt gives 0 if that key is absent.
        if (jo.optJSONObject("base") != null && jo.optJSONObject("base").has("minFaceRectPix")) {
            nvrDeviceSmartAlarmInfo.minFacePixThresold = jo.optJSONObject("base").optInt("minFacePixThresold");
            nvrDeviceSmartAlarmInfo.minFaceRectItem = DeviceEventAreaItem.parse(jo.optJSONObject("base").optJSONObject("minFaceRectPix"));
        }


        if (jo.has("schedTime")) {
            JSONArray schedTimeJa = jo.optJSONArray("schedTime");

            if (schedTimeJa!=null) {
                // The array has one slot per schedTime element, and each slot is filled from
                // optJSONObject(i).
                nvrDeviceSmartAlarmInfo.schedTimeItems = new SchedTimeItem[schedTimeJa.length()];
                for (int i = 0; i < schedTimeJa.length(); i++) {
                    nvrDeviceSmartAlarmInfo.schedTimeItems[i] = SchedTimeItem.parse(schedTimeJa.optJSONObject(i));
                }
                // 按星期排序
                Arrays.sort(nvrDeviceSmartAlarmInfo.schedTimeItems, new Comparator<SchedTimeItem>() {
                    @Override
                    public int compare(SchedTimeItem o1, SchedTimeItem o2) {
                        // A null item compares equal to every other item, so it stays unordered
                        // with respect to its neighbours.
                        if(o1==null||o2==null){
                            return 0;
                        }
                        return Integer.compare(o1.getWeekDay(), o2.getWeekDay());
                    }
                });
            }
        }

        if (jo.has("ruleList")) {
            JSONArray ruleListJson = jo.optJSONArray("ruleList");
            if (ruleListJson != null) {
                // The area item array matches ruleList in length, so the per-rule arrays below
                // share its indexes.
                nvrDeviceSmartAlarmInfo.deviceEventAreaItem = new DeviceEventAreaItem[ruleListJson.length()];
                for (int i = 0; i < ruleListJson.length(); i++) {
                    JSONObject rule = ruleListJson.optJSONObject(i);
                    if (rule != null) {
                        if (rule.has("direction")) {
                            // Each group of three arrays is created only when the first rule with
                            // that key is met, and at the full ruleList length. For example, with
                            // three rules where only rule 1 has time, time becomes [0, t, 0] and
                            // its bounds follow the same pattern. If no rule has the key, the
                            // arrays stay null and toJson writes none of them.
                            if (nvrDeviceSmartAlarmInfo.direction == null) {
                                nvrDeviceSmartAlarmInfo.direction = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.directionMin = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.directionMax = new int[ruleListJson.length()];
                            }
                            nvrDeviceSmartAlarmInfo.direction[i] = rule.optInt("direction");
                            nvrDeviceSmartAlarmInfo.directionMin[i] = rule.optInt("directionMin");
                            nvrDeviceSmartAlarmInfo.directionMax[i] = rule.optInt("directionMax");
                        }
                        if (rule.has("persionNum")) {
                            if (nvrDeviceSmartAlarmInfo.persionNum == null) {
                                nvrDeviceSmartAlarmInfo.persionNum = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.persionNumMin = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.persionNumMax = new int[ruleListJson.length()];
                            }
                            nvrDeviceSmartAlarmInfo.persionNum[i] = rule.optInt("persionNum");
                            nvrDeviceSmartAlarmInfo.persionNumMin[i] = rule.optInt("persionNumMin");
                            nvrDeviceSmartAlarmInfo.persionNumMax[i] = rule.optInt("persionNumMax");
                        }

                        if (rule.has("sensitivity")) {
                            if (nvrDeviceSmartAlarmInfo.sensitivity == null) {
                                nvrDeviceSmartAlarmInfo.sensitivity = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.sensitivityMin = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.sensitivityMax = new int[ruleListJson.length()];
                            }
                            nvrDeviceSmartAlarmInfo.sensitivity[i] = rule.optInt("sensitivity");
                            nvrDeviceSmartAlarmInfo.sensitivityMin[i] = rule.optInt("sensitivityMin");
                            nvrDeviceSmartAlarmInfo.sensitivityMax[i] = rule.optInt("sensitivityMax");
                        }
                        if (rule.has("time")) {
                            if (nvrDeviceSmartAlarmInfo.time == null) {
                                nvrDeviceSmartAlarmInfo.time = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.timeMin = new int[ruleListJson.length()];
                                nvrDeviceSmartAlarmInfo.timeMax = new int[ruleListJson.length()];
                            }
                            nvrDeviceSmartAlarmInfo.time[i] = rule.optInt("time");
                            nvrDeviceSmartAlarmInfo.timeMin[i] = rule.optInt("timeMin");
                            nvrDeviceSmartAlarmInfo.timeMax[i] = rule.optInt("timeMax");
                        }

                        // A non-object entry in ruleList leaves its area item null, and toJson
                        // skips null items.
                        nvrDeviceSmartAlarmInfo.deviceEventAreaItem[i] = DeviceEventAreaItem.parse(rule);
                    }


                }
            }

        }
        return nvrDeviceSmartAlarmInfo;
    }

    /**
     * Builds a fresh JSONObject on each call, but it changes the stored area items along the way.
     * Any JSONException stops the build, and the object filled so far is returned.
     */
    @Override
    public Object toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("channel", channel);
            JSONObject baseJo = new JSONObject();
            baseJo.put("enable", enable);
            if (enableHumanDetect != null) {
                baseJo.put("enableHumanDetect", enableHumanDetect);
            }
            if (enableVehicleDetect != null) {
                baseJo.put("enableVehicleDetect", enableVehicleDetect);
            }

            // The three face keys are written only when minFaceSize is not -1; minFaceRectPix also
            // needs a rect item.
            if (minFaceSize!=-1) {
                baseJo.put("minFaceSize", minFaceSize);
                baseJo.put("snapType", snapType);
                if (minFaceRectItem != null) {
                    baseJo.put("minFaceRectPix", minFaceRectItem.toX12Json());
                }
            }

            jo.put("base", baseJo);
            // remoteAlarm is written if either flag is set. org.json drops a key whose value is
            // null, so with only light set, the result holds enableLightAlarm alone.
            if (!(enableSoundAlarm == null && enableLightAlarm == null)) {
                JSONObject remoteAlarmJo = new JSONObject();

                remoteAlarmJo.put("enableLightAlarm", enableLightAlarm);
                remoteAlarmJo.put("enableSoundAlarm", enableSoundAlarm);
                jo.put("remoteAlarm", remoteAlarmJo);
            }
            // Adds linkageActionInfo to the remoteAlarm object built above, or to a new one when
            // neither flag was set, so both can appear together.
            if (getLinkageActionInfo() != null) {
                JSONObject remoteAlarmJo = jo.optJSONObject("remoteAlarm");
                if (remoteAlarmJo == null) {
                    remoteAlarmJo = new JSONObject();
                }
                remoteAlarmJo.put("linkageActionInfo", getLinkageActionInfo().toJson());
                jo.put("remoteAlarm", remoteAlarmJo);
            }
            // The Boolean trigger flags appear only when non-null. alarmOutChannelMask is likewise
            // dropped when null, because org.json removes null values.
            JSONObject triggerJo = new JSONObject();
            if (enableBuzzer != null) {
                triggerJo.put("enableBuzzer", enableBuzzer);
            }
            if (enableEmail != null) {
                triggerJo.put("enableEmail", enableEmail);
            }
            if (enableRecord != null) {
                triggerJo.put("enableRecord", enableRecord);
            }
            if (enableDisplay != null) {
                triggerJo.put("enableDisplay", enableDisplay);
            }
            if (enablePushCenter != null) {
                triggerJo.put("enablePushCenter", enablePushCenter);
            }
            if (enableFullScreen != null) {
                triggerJo.put("enableFullScreen", enableFullScreen);
            }
            if(enableFtp!=null){
                triggerJo.put("enableFtp", enableFtp);
            }
            triggerJo.put("alarmOutChannelMask", alarmOutChannelMask);
            triggerJo.put("enablePreset", enablePreset);
            triggerJo.put("presetChannelIdx", presetChannelIdx);
            triggerJo.put("presetIdx", presetIdx);

            jo.put("trigger", triggerJo);

            // The rule count is the longest of the four per-rule arrays. With none set, size is 0
            // and ruleList is written empty even if area items exist.
            JSONArray jsonArray = new JSONArray();
            int size = 0;
            if (this.sensitivity != null) {
                size = sensitivity.length;
            }
            if (this.time != null) {
                size = Math.max(this.time.length,size);
            }
            if (this.direction != null) {
                size = Math.max(this.direction.length,size);
            }
            if (this.persionNum != null) {
                size = Math.max(this.persionNum.length,size);
            }
            for (int i = 0; i < size; i++) {
                // Indexes area items with the same i as the per-rule arrays, so their array must
                // be at least size long.
                DeviceEventAreaItem interRule = this.deviceEventAreaItem[i];
                if (interRule == null) continue;
                // 起止点坐标转存到 x/y 坐标
                if (interRule.getStartPointx1() != -1) {
                    // -1 marks an unset point. A set point is copied into its x/y field and reset
                    // to -1. For example, startPointx1 100 becomes x1 100, so a second toJson call
                    // leaves x1 as it is.
                    interRule.setX1(interRule.getStartPointx1());
                    interRule.setStartPointx1(-1);
                }
                if (interRule.getStartPointy1() != -1) {
                    interRule.setY1(interRule.getStartPointy1());
                    interRule.setStartPointy1(-1);
                }
                if (interRule.getEndPointx2() != -1) {
                    interRule.setX2(interRule.getEndPointx2());
                    interRule.setEndPointx2(-1);
                }
                if (interRule.getEndPointy2() != -1) {
                    interRule.setY2(interRule.getEndPointy2());
                    interRule.setEndPointy2(-1);
                }
                // Each rule object starts from the area item's own JSON, and the per-rule values
                // present are added beside it.
                JSONObject ruleJo = (JSONObject) interRule.toJson();
                // Any min/max array read here must be non-null and at least size long whenever its
                // values array is set.
                if (this.sensitivity != null) {
                    ruleJo.put("sensitivity", this.sensitivity[i]);
                    ruleJo.put("sensitivityMin", this.sensitivityMin[i]);
                    ruleJo.put("sensitivityMax", this.sensitivityMax[i]);
                }
                if (this.time != null) {
                    ruleJo.put("time", this.time[i]);
                    ruleJo.put("timeMax", this.timeMax[i]);
                    ruleJo.put("timeMin", this.timeMin[i]);
                }
                if (this.direction != null) {
                    ruleJo.put("direction", this.direction[i]);
                    ruleJo.put("directionMax", this.directionMax[i]);
                    ruleJo.put("directionMin", this.directionMin[i]);
                }
                if (this.persionNum != null) {
                    ruleJo.put("persionNum", this.persionNum[i]);
                    ruleJo.put("persionNumMax", this.persionNumMax[i]);
                    ruleJo.put("persionNumMin", this.persionNumMin[i]);
                }
                jsonArray.put( ruleJo);
            }
            jo.put("ruleList", jsonArray);
            // Every item's toJson output goes into schedTime in the stored order; a failure on the
            // put is printed and the rest of the object is still returned.
            if(schedTimeItems!=null){

                JSONArray schedTimeJo =new JSONArray();
                for (SchedTimeItem schedTimeItem : schedTimeItems) {
                    schedTimeJo.put(schedTimeItem.toJson());
                }
                try {
                    jo.put("schedTime", schedTimeJo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {

        }
        // Returns the JSONObject typed as Object, so callers that need its keys must cast it.
        return jo;

    }

    @Override
    public String toString() {
        // Lists only some fields: the time, direction and persionNum arrays, their bounds,
        // minFaceRectItem and enableFtp do not appear.
        return "NvrDeviceSmartAlarmInfo{" +
                "channel=" + channel +
                ", enable=" + enable +
                ", enableHumanDetect=" + enableHumanDetect +
                ", enableVehicleDetect=" + enableVehicleDetect +
                ", minFaceSize=" + minFaceSize +
                ", sensitivity=" + Arrays.toString(sensitivity) +
                ", sensitivityMin=" + Arrays.toString(sensitivityMin) +
                ", sensitivityMax=" + Arrays.toString(sensitivityMax) +
                ", deviceEventAreaItem=" + Arrays.toString(deviceEventAreaItem) +
                ", schedTimeItems=" + Arrays.toString(schedTimeItems) +
                ", enableBuzzer=" + enableBuzzer +
                ", enableEmail=" + enableEmail +
                ", enableRecord=" + enableRecord +
                ", enablePushCenter=" + enablePushCenter +
                ", enableDisplay=" + enableDisplay +
                ", enableFullScreen=" + enableFullScreen +
                ", alarmOutChannelMask='" + alarmOutChannelMask + '\'' +
                ", enablePreset=" + enablePreset +
                ", presetChannelIdx=" + presetChannelIdx +
                ", presetIdx=" + presetIdx +
                ", enableLightAlarm=" + enableLightAlarm +
                ", enableSoundAlarm=" + enableSoundAlarm +
                '}';
    }
}
