/*
 * Models one NVR channel's smart alarm setup and converts it between the device's nested JSON and
 * flat fields. parse reads channel, passes the object to BaseDeviceLocalInfo.parseJsonValue with
 * the names base, remoteAlarm and trigger, then reads the linkage, the schedTime array and
 * ruleList by hand. toJson rebuilds base, remoteAlarm, trigger, ruleList and schedTime from the
 * fields. Per-rule values live in parallel arrays indexed by rule position, matching
 * deviceEventAreaItem, and both parse and toJson rely on that alignment. The schedule is exposed
 * as int[][][] through getSchedule and setSchedule, one day per SchedTimeItem.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;
import com.fenlenia.lsplat.work.data.model.DeviceSmartAlarmInfo;
import com.fenlenia.lsplat.work.data.model.LinkageActionInfo;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能报警配置
 *
 */
public class NvrDeviceSmartAlarmInfo extends DeviceSmartAlarmInfo {

    private int channel;
    /**
     * 使能智能报警
     */
    private boolean enable;
    /**
     * 使能人形检测
     */
    private Boolean enableHumanDetect;
    /**
     * 使能车辆检测
     */
    private Boolean enableVehicleDetect;
    /**
     * 最小人脸大小
     */
    private int minFaceSize = -1;
    /**
     * 灵敏度
     */
    private int[] sensitivity = null;
    /**
     * Lower and upper bounds for each rule's sensitivity, allocated together with sensitivity and
     * indexed the same way.
     */
    private int[] sensitivityMin = null;
    private int[] sensitivityMax = null;
    /**
     * Direction value and its bounds for each rule; null when no rule in the parsed ruleList had a
     * direction key.
     */
    private int[] direction = null;
    private int[] directionMin = null;
    private int[] directionMax = null;
    /**
     * Person count and its bounds for each rule, allocated as a group in the same way as
     * direction.
     */
    private int[] persionNum = null;
    private int[] persionNumMin = null;
    private int[] persionNumMax = null;
    /**
     * 检测时间
     */
    private int[] time = null;
    /**
     * Bounds for each rule's time value, allocated together with time.
     */
    private int[] timeMin = null;
    private int[] timeMax = null;
    /**
     * One area item per ruleList position; a slot stays null when that entry is not a JSON object,
     * and toJson skips such slots.
     */
    private DeviceEventAreaItem[] deviceEventAreaItem;
    /**
     * Per-day schedule entries, sorted by weekDay after parse; when null, toJson writes no
     * schedTime.
     */
    private SchedTimeItem[] schedTimeItems;
    /**
     * 使能蜂鸣器报警
     */
    private Boolean enableBuzzer;
    /**
     * 使能邮件报警
     */
    private Boolean enableEmail;
    /**
     * 使能录像
     */
    private Boolean enableRecord;
    /**
     * 使能中心推送
     */
    private Boolean enablePushCenter;
    /**
     * 使能屏幕显示
     */
    private Boolean enableDisplay;
    /**
     * 使能全屏
     */
    private Boolean enableFullScreen;
    /**
     * 报警输出通道mask位图
     */
    private String alarmOutChannelMask;
    /**
     * 云台联动使能
     */
    private boolean enablePreset;
    /**
     * 联动云台通道索引
     */
    private int presetChannelIdx;
    /**
     * 云台预置点的id
     */
    private int presetIdx;

    /**
     * Nullable. remoteAlarm is written when either this or enableSoundAlarm is set, and a null one
     * is left out of it because org.json drops a key that is put with null.
     */
    private Boolean enableLightAlarm;

    private Boolean enableSoundAlarm;

    /**
     * -1 marks that no face size is set; toJson then leaves minFaceSize out of base.
     */
    @Override
    public int getMinFaceSize() {
        return minFaceSize;
    }

    @Override
    public void setMinFaceSize(int minFaceSize){
        this.minFaceSize = minFaceSize;
    }

    /**
     * Returns the nullable field; null means the value was never set, and toJson then leaves it
     * out of base.
     */
    @Override
    public Boolean isEnableHumanDetect() {
        return enableHumanDetect;
    }

    /**
     * The primitive overload always stores a non-null value; the Boolean setter further down is
     * the one that can clear it.
     */
    @Override
    public void setEnableHumanDetect(boolean enable) {
        this.enableHumanDetect = enable;
    }

    @Override
    public Boolean isEnableVehicleDetect() {
        return enableVehicleDetect;
    }

    @Override
    public void setEnableVehicleDetect(boolean enable) {
        this.enableVehicleDetect = enable;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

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

    @Override
    public DeviceEventAreaItem[] getAreaItem() {
        return deviceEventAreaItem;
    }

    @Override
    public void setAreaItem(DeviceEventAreaItem[] areaItem) {
        this.deviceEventAreaItem = areaItem;
    }

    /**
     * Returns 1 only when enableSoundAlarm is TRUE; both null and false read as 0.
     */
    @Override
    public int getEnableAlarmSound() {
        return Boolean.TRUE.equals(enableSoundAlarm) ? 1 : 0;
    }

    /**
     * Any value other than 1 stores false, not null, so remoteAlarm is written after this call.
     */
    @Override
    public void setEnableAlarmSound(int enable) {
        this.enableSoundAlarm = enable == 1;
    }

    /**
     * Flash-all and flash both use enableLightAlarm, so setting either one changes what both
     * getters return.
     */
    @Override
    public int getEnableAlarmFlashAll() {
        return Boolean.TRUE.equals(enableLightAlarm) ? 1 : 0;
    }

    @Override
    public void setEnableAlarmFlashAll(int enable) {
        this.enableLightAlarm = enable == 1;
    }

    @Override
    public int getEnableAlarmFlash() {
        return Boolean.TRUE.equals(enableLightAlarm) ? 1 : 0;
    }

    @Override
    public void setEnableAlarmFlash(int enable) {
        this.enableLightAlarm = enable == 1;
    }

    public Boolean getEnableHumanDetect() {
        return enableHumanDetect;
    }

    /**
     * Unlike the primitive overload, this accepts null, which leaves enableHumanDetect out of base
     * in toJson.
     */
    public void setEnableHumanDetect(Boolean enableHumanDetect) {
        this.enableHumanDetect = enableHumanDetect;
    }

    public Boolean getEnableVehicleDetect() {
        return enableVehicleDetect;
    }

    public void setEnableVehicleDetect(Boolean enableVehicleDetect) {
        this.enableVehicleDetect = enableVehicleDetect;
    }

    /**
     * Nullable trigger flags: toJson writes only the flags that are not null.
     */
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

    /**
     * toJson writes this into trigger; a null mask drops the key there.
     */
    public String getAlarmOutChannelMask() {
        return alarmOutChannelMask;
    }

    public void setAlarmOutChannelMask(String alarmOutChannelMask) {
        this.alarmOutChannelMask = alarmOutChannelMask;
    }

    /**
     * The preset linkage values are always written into trigger, defaults included.
     */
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
     * Builds one int[][] per SchedTimeItem through getOneDay, in array order, which is weekDay
     * order after parse; null when there is no schedule.
     */
    @Override
    public int[][][] getSchedule() {
        if (schedTimeItems != null) {
            int[][][] ret = new int[schedTimeItems.length][][];
            for (int i = 0 ; i < schedTimeItems.length; i++) {
                ret[i] = schedTimeItems[i].getOneDay();
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Writes into the existing items by index, adding an item (weekDay = its index) for each day
     * that has none. A null schedule drops the whole schedule, so toJson leaves out "schedTime".
     */
    @Override
    public void setSchedule(int[][][] schedule) {
        if (schedule == null) {
            schedTimeItems = null;
        } else {
            // The array only grows, and existing items are copied across. A shorter schedule
            // updates the leading items and leaves the later ones, which toJson still writes.
            // Example: seven stored items and a three-day schedule update items 0 to 2 and keep
            // items 3 to 6.
            if (schedTimeItems == null || schedTimeItems.length < schedule.length) {
                schedTimeItems = Arrays.copyOf(schedTimeItems == null ? new SchedTimeItem[0] : schedTimeItems, schedule.length);
            }
            for (int i = 0; i < schedule.length; i++) {
                // Slots added by the copy are null; each gets a new item whose weekDay is its
                // index, so day 4 becomes weekDay 4.
                if (schedTimeItems[i] == null) {
                    schedTimeItems[i] = new SchedTimeItem();
                    schedTimeItems[i].weekDay = i;
                }
                schedTimeItems[i].setOneDay(schedule[i]);
            }
        }
    }

    /**
     * Returns null for null input, otherwise a new NvrDeviceSmartAlarmInfo typed as its parent.
     */
    public static DeviceSmartAlarmInfo parse(final JSONObject deviceSmartAlarmInfo) {
        if (deviceSmartAlarmInfo == null) {
            return null;
        }
        NvrDeviceSmartAlarmInfo info = new NvrDeviceSmartAlarmInfo();
        info.channel = deviceSmartAlarmInfo.optInt("channel");

        // The reads below run after this call, so any field they set keeps their value.
        BaseDeviceLocalInfo.parseJsonValue(info, deviceSmartAlarmInfo, new String[] {"base", "remoteAlarm", "trigger"});

        if(deviceSmartAlarmInfo.has("remoteAlarm")){
          JSONObject remoteAlarm = deviceSmartAlarmInfo.optJSONObject("remoteAlarm");
          // Linkage is read only when remoteAlarm is a JSON object that holds linkageActionInfo;
          // otherwise it is not set here.
          if(remoteAlarm!=null&&remoteAlarm.has("linkageActionInfo")){
              info.setLinkageActionInfo(LinkageActionInfo.parse(remoteAlarm.optJSONObject("linkageActionInfo")));
          }
        }

        if (deviceSmartAlarmInfo.has("schedTime")) {
            JSONArray schedTimes = deviceSmartAlarmInfo.optJSONArray("schedTime");
            if (schedTimes != null) {
                // The array is sized to the input length; each element comes from
                // SchedTimeItem.parse, including non-object entries, for which optJSONObject gives
                // null.
                info.schedTimeItems = new SchedTimeItem[schedTimes.length()];
                for (int i = 0; i < schedTimes.length(); i++) {
                    info.schedTimeItems[i] = SchedTimeItem.parse(schedTimes.optJSONObject(i));
                }
                // Arrays.sort on objects is stable, so days with the same weekDay keep their input
                // order; a null entry compares equal to anything.
                Arrays.sort(info.schedTimeItems, new Comparator<SchedTimeItem>() {
                    @Override
                    public int compare(SchedTimeItem o1, SchedTimeItem o2) {
                        if (o1 == null || o2 == null ){
                            return 0;
                        }
                        return Integer.compare(o1.getWeekDay(), o2.getWeekDay());
                    }
                });
            }
        }

        if (deviceSmartAlarmInfo.has("ruleList")) {
            JSONArray ruleList = deviceSmartAlarmInfo.optJSONArray("ruleList");
            if (ruleList != null) {
                // Every per-rule array below has this same length, so index i in each one refers
                // to ruleList entry i.
                info.deviceEventAreaItem = new DeviceEventAreaItem[ruleList.length()];

                for (int i = 0; i < ruleList.length(); i++) {
                    JSONObject rule = ruleList.optJSONObject(i);
                    if(rule != null) {
                        if (rule.has("direction")) {
                            // A group is allocated on the first rule that carries its key, all
                            // three arrays at once; rules without the key keep 0. Example: three
                            // rules where only rule 1 has time give time = [0, t, 0].
                            if (info.direction == null) {
                                info.direction = new int[ruleList.length()];
                                info.directionMin = new int[ruleList.length()];
                                info.directionMax = new int[ruleList.length()];
                            }
                            // optInt gives 0 for a missing Min or Max key.
                            info.direction[i] = rule.optInt("direction");
                            info.directionMin[i] = rule.optInt("directionMin");
                            info.directionMax[i] = rule.optInt("directionMax");
                        }
                        if (rule.has("persionNum")) {
                            if (info.persionNum == null) {
                                info.persionNum = new int[ruleList.length()];
                                info.persionNumMin = new int[ruleList.length()];
                                info.persionNumMax = new int[ruleList.length()];
                            }
                            info.persionNum[i] = rule.optInt("persionNum");
                            info.persionNumMin[i] = rule.optInt("persionNumMin");
                            info.persionNumMax[i] = rule.optInt("persionNumMax");
                        }
                        if (rule.has("sensitivity")) {
                            if (info.sensitivity == null) {
                                info.sensitivity = new int[ruleList.length()];
                                info.sensitivityMin = new int[ruleList.length()];
                                info.sensitivityMax = new int[ruleList.length()];
                            }
                            info.sensitivity[i] = rule.optInt("sensitivity");
                            info.sensitivityMin[i] = rule.optInt("sensitivityMin");
                            info.sensitivityMax[i] = rule.optInt("sensitivityMax");
                        }
                        if (rule.has("time")) {
                            if (info.time == null) {
                                info.time = new int[ruleList.length()];
                                info.timeMin= new int[ruleList.length()];
                                info.timeMax = new int[ruleList.length()];
                            }
                            info.time[i] = rule.optInt("time");
                            info.timeMin[i] = rule.optInt("timeMin");
                            info.timeMax[i] = rule.optInt("timeMax");
                        }
                        // The area item is parsed from the whole rule object, next to the values
                        // taken out above.
                        info.deviceEventAreaItem[i] = DeviceEventAreaItem.parse(rule);
                    }
                }
            }
        }
        return info;
    }

    /**
     * Always 0 for this model.
     */
    @Override
    public int getAlarmLinkScope() {
        return 0;
    }

    /**
     * Builds the nested layout that parse reads: channel at the top, then base, remoteAlarm,
     * trigger, ruleList and schedTime. A JSON error is swallowed by the outer catch, ending the
     * build early.
     */
    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            JSONObject base = new JSONObject();
            // base and its enable flag are always written; the optional values are added to it
            // only when set.
            base.put("enable", enable);
            if (enableHumanDetect != null) {
                base.put("enableHumanDetect", enableHumanDetect);
            }
            if (enableVehicleDetect != null) {
                base.put("enableVehicleDetect", enableVehicleDetect);
            }
            if (minFaceSize != -1) {
                base.put("minFaceSize", minFaceSize);
            }
            json.put("base", base);
            // remoteAlarm is added only when a sound or light flag is set; the linkage step below
            // may also create it.
            if(enableSoundAlarm != null ||enableLightAlarm != null){
                JSONObject jsonAlarms = new JSONObject();
                jsonAlarms.put("enableLightAlarm",enableLightAlarm);
                jsonAlarms.put("enableSoundAlarm",enableSoundAlarm);
                json.put("remoteAlarm", jsonAlarms);
            }

            // When linkage is present, it is added to the remoteAlarm written above, or to a new
            // one.
            if(getLinkageActionInfo() != null){
                JSONObject jsonObject = json.optJSONObject("remoteAlarm");
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                jsonObject.put("linkageActionInfo", getLinkageActionInfo().toJson());
                json.put("remoteAlarm", jsonObject);
            }

            // trigger is always written, even when it holds only the preset values.
            JSONObject trigger = new JSONObject();
            if (enableBuzzer != null) {
                trigger.put("enableBuzzer", enableBuzzer);
            }
            if (enableEmail != null) {
                trigger.put("enableEmail", enableEmail);
            }
            if (enableRecord != null) {
                trigger.put("enableRecord", enableRecord);
            }
            if (enableDisplay != null) {
                trigger.put("enableDisplay", enableDisplay);
            }
            if (enablePushCenter != null) {
                trigger.put("enablePushCenter", enablePushCenter);
            }
            if (enableFullScreen != null) {
                trigger.put("enableFullScreen", enableFullScreen);
            }
            trigger.put("alarmOutChannelMask", alarmOutChannelMask);
            trigger.put("enablePreset", enablePreset);
            trigger.put("presetChannelIdx", presetChannelIdx);
            trigger.put("presetIdx", presetIdx);
            json.put("trigger", trigger);
            JSONArray ruleList = new JSONArray();
            JSONObject rule = null;

            // The rule count is the length of the longest of the four value arrays.
            // deviceEventAreaItem is not counted, so when all four arrays are null, ruleList is
            // written empty. After parse, every array that is set has ruleList's length.
            int ruleCount = 0;
            if (sensitivity != null) {
                ruleCount = sensitivity.length;
            }
            if (time != null) {
                ruleCount = Math.max(time.length, ruleCount);
            }
            if (direction != null) {
                ruleCount = Math.max(direction.length, ruleCount);
            }
            if (persionNum != null) {
                ruleCount = Math.max(persionNum.length, ruleCount);
            }
            DeviceEventAreaItem item;
            for (int i = 0; i < ruleCount; i++) {
                item = deviceEventAreaItem[i];
                // Null slots from non-object input rules are skipped, so the written list can be
                // shorter than the parsed one.
                if (item == null) continue;
                // A start or end point other than -1 is copied into the matching coordinate and
                // reset to -1, which changes the stored item; a later toJson call then keeps the
                // copied value. Example: startPointx1 = 120 gives x1 = 120 and startPointx1 = -1.
                if(item.getStartPointx1() != -1) {
                    item.setX1(item.getStartPointx1());
                    item.setStartPointx1(-1);
                }

                if(item.getStartPointy1() != -1) {
                    item.setY1(item.getStartPointy1());
                    item.setStartPointy1(-1);
                }

                if(item.getEndPointx2() != -1) {
                    item.setX2(item.getEndPointx2());
                    item.setEndPointx2(-1);
                }

                if(item.getEndPointy2() != -1) {
                    item.setY2(item.getEndPointy2());
                    item.setEndPointy2(-1);
                }
                // Values are written under the same keys that parse reads, so each parsed group
                // comes back at the same rule index after a round trip.
                rule = (JSONObject) item.toJson();
                if (sensitivity != null) {
                    rule.put("sensitivity", sensitivity[i]);
                    rule.put("sensitivityMin", sensitivityMin[i]);
                    rule.put("sensitivityMax", sensitivityMax[i]);
                }
                if (time != null) {
                    rule.put("time", time[i]);
                    rule.put("timeMax", timeMax[i]);
                    rule.put("timeMin", timeMin[i]);
                }
                if (direction != null) {
                    rule.put("direction", direction[i]);
                    rule.put("directionMax", directionMax[i]);
                    rule.put("directionMin", directionMin[i]);
                }
                if (persionNum != null) {
                    rule.put("persionNum", persionNum[i]);
                    rule.put("persionNumMax", persionNumMax[i]);
                    rule.put("persionNumMin", persionNumMin[i]);
                }
                ruleList.put(rule);
            }

            json.put("ruleList", ruleList);

            // schedTime is written only when a schedule exists, so setSchedule(null) removes it
            // from the output.
            if (schedTimeItems != null) {
                JSONArray schedTimes = new JSONArray();
                for(SchedTimeItem schedTimeItem : schedTimeItems) {
                    schedTimes.put(schedTimeItem.toJson());
                }
                try {
                    json.put("schedTime", schedTimes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {

        }
        // Returned even after a swallowed JSON error, holding whatever was added before that
        // error.
        return json;
    }

    @Override
    public String toString() {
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
