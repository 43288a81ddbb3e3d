/*
 * Holds one channel's detection settings: sensitivity, which targets trigger detection, alarm
 * light and sound options with custom sound entries, the detection area and a weekly schedule.
 * parse pulls the two nested arrays, schedTime and customAlarmSoundTypeList, out of the JSON
 * itself and removes them from the given object. It then lets parseJsonValue handle the flat
 * fields. toJson starts from the base class's JSON and puts both arrays back. The area is stored
 * as decimal strings but read and written as longs. The schedule can be read and edited per day as
 * segment rows of start and end values through getSchedule and setSchedule.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.nvr.SchedTimeItem;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDetectionInfo extends BaseDeviceLocalInfo {

    private int sensitivity; //灵敏度
    private int[] sensitivityList;

    private boolean motionEnable;
    private boolean humanEnable;
    private boolean vehicleEnable;
    /**
     * Boxed so that null can mean "not set"; toJson drops the petEnable key while it is null.
     */
    private Boolean petEnable;

    private boolean alarmLightEnable;
    private boolean alarmSoundEnable;
    private int alarmSoundType;
    private int[] alarmSoundTypeList;
    private CustomAlarmSoundType[] customAlarmSoundTypeList;
    private int alarmSoundVolume;
    private int alarmSoundVolumeMin;
    private int alarmSoundVolumeMax;

    /**
     * Stored as strings; getArea and setArea convert to and from long.
     */
    private String[] area;

    private SchedTimeItem[] schedTimeItems;

    /**
     * parse does not assign this itself; callers set it through setChannel.
     */
    private int channel;

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getSensitivityList() {
        return sensitivityList;
    }

    public void setSensitivityList(int[] sensitivityList) {
        this.sensitivityList = sensitivityList;
    }

    public boolean isMotionEnable() {
        return motionEnable;
    }

    public void setMotionEnable(boolean motionEnable) {
        this.motionEnable = motionEnable;
    }

    public boolean isHumanEnable() {
        return humanEnable;
    }

    public void setHumanEnable(boolean humanEnable) {
        this.humanEnable = humanEnable;
    }

    public boolean isVehicleEnable() {
        return vehicleEnable;
    }

    public void setVehicleEnable(boolean vehicleEnable) {
        this.vehicleEnable = vehicleEnable;
    }

    /**
     * May return null. Unboxing the result into a boolean then throws NullPointerException, so
     * check it first.
     */
    public Boolean isPetEnable() {
        return petEnable;
    }

    /**
     * Any call makes petEnable non-null, so toJson no longer removes the key afterwards.
     */
    public void setPetEnable(boolean petEnable) {
        this.petEnable = petEnable;
    }

    public boolean isAlarmLightEnable() {
        return alarmLightEnable;
    }

    public void setAlarmLightEnable(boolean alarmLightEnable) {
        this.alarmLightEnable = alarmLightEnable;
    }

    public boolean isAlarmSoundEnable() {
        return alarmSoundEnable;
    }

    public void setAlarmSoundEnable(boolean alarmSoundEnable) {
        this.alarmSoundEnable = alarmSoundEnable;
    }

    public int getAlarmSoundType() {
        return alarmSoundType;
    }

    public void setAlarmSoundType(int alarmSoundType) {
        this.alarmSoundType = alarmSoundType;
    }

    public int[] getAlarmSoundTypeList() {
        return alarmSoundTypeList;
    }

    public void setAlarmSoundTypeList(int[] alarmSoundTypeList) {
        this.alarmSoundTypeList = alarmSoundTypeList;
    }

    public CustomAlarmSoundType[] getCustomAlarmSoundTypeList() {
        return customAlarmSoundTypeList;
    }

    public void setCustomAlarmSoundTypeList(CustomAlarmSoundType[] customAlarmSoundTypeList) {
        this.customAlarmSoundTypeList = customAlarmSoundTypeList;
    }

    public int getAlarmSoundVolume() {
        return alarmSoundVolume;
    }

    public void setAlarmSoundVolume(int alarmSoundVolume) {
        this.alarmSoundVolume = alarmSoundVolume;
    }

    public int getAlarmSoundVolumeMin() {
        return alarmSoundVolumeMin;
    }

    public void setAlarmSoundVolumeMin(int alarmSoundVolumeMin) {
        this.alarmSoundVolumeMin = alarmSoundVolumeMin;
    }

    public int getAlarmSoundVolumeMax() {
        return alarmSoundVolumeMax;
    }

    public void setAlarmSoundVolumeMax(int alarmSoundVolumeMax) {
        this.alarmSoundVolumeMax = alarmSoundVolumeMax;
    }

    /**
     * Builds a new array on every call. Any entry that fails Long.parseLong becomes 0, for
     * example {"3","x"} gives {3,0}.
     */
    public long[] getArea() {
        if (area != null) {
            long[] parsed = new long[area.length];
            for (int i = 0; i < area.length; i++) {
                try {
                    parsed[i] = Long.parseLong(area[i]);
                } catch (Exception e) {
                    parsed[i] = 0;
                }
            }
            return parsed;
        }
        return null;
    }

    /**
     * Each long is stored as its decimal string, so {5,12} becomes {"5","12"}. A null argument
     * leaves the current area unchanged.
     */
    public void setArea(long[] area) {
        if (area != null) {
            this.area = new String[area.length];
            for (int i = 0; i < area.length; i++) {
                this.area[i] = String.valueOf(area[i]);
            }
        }
    }

    /**
     * Returns one entry per stored day, in the weekday order parse sorted them, each being that
     * item's oneDay rows. Returns null when no schedule was parsed or it has been cleared.
     */
    public int[][][] getSchedule() {
        if (schedTimeItems != null) {
            int[][][] schedule = new int[schedTimeItems.length][][];
            for (int i = 0; i < schedTimeItems.length; i++) {
                schedule[i] = schedTimeItems[i].getOneDay();
            }
            return schedule;
        }
        return null;
    }

    /**
     * A null schedule clears the items. Otherwise it only overwrites oneDay on items that already
     * exist, matched by index. schedTimeItems must therefore already hold at least schedule.length
     * non-null entries, for example from parse. It never creates items or changes weekDay.
     */
    public void setSchedule(int[][][] schedule) {
        if (schedule == null) {
            this.schedTimeItems = null;
            return;
        }
        for (int i = 0; i < schedule.length; i++) {
            this.schedTimeItems[i].setOneDay(schedule[i]);
        }
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public static WifiDetectionInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        WifiDetectionInfo value = new WifiDetectionInfo();
        // 解析一周排程
        if (json.has("schedTime")) {
            JSONArray array = json.optJSONArray("schedTime");
            if (array != null) {
                // The array's runtime type is WifiSchedTimeItem[], so storing any other
                // SchedTimeItem subclass in it later throws ArrayStoreException. parseWifi only
                // ever returns a WifiSchedTimeItem or null.
                value.schedTimeItems = new WifiSchedTimeItem[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    value.schedTimeItems[i] = WifiSchedTimeItem.parseWifi(array.optJSONObject(i));
                }
                // Sorting by weekDay makes the indexes used by getSchedule and setSchedule follow
                // day order. A null entry compares equal to everything.
                Arrays.sort(value.schedTimeItems, new Comparator<SchedTimeItem>() {
                    @Override
                    public int compare(SchedTimeItem o1, SchedTimeItem o2) {
                        if(o1 == null || o2 == null){
                            return 0;
                        }
                        return Integer.compare(o1.getWeekDay(), o2.getWeekDay());
                    }
                });
            }
            // Removed so parseJsonValue below does not see the raw array; this also changes the
            // caller's JSONObject.
            json.remove("schedTime");
        }
        if (json.has("customAlarmSoundTypeList")) {
            JSONArray array = json.optJSONArray("customAlarmSoundTypeList");
            if (array != null) {
                // An element that is not a JSON object becomes a null slot, since optJSONObject
                // yields null and CustomAlarmSoundType.parse returns null for it.
                value.customAlarmSoundTypeList = new CustomAlarmSoundType[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    value.customAlarmSoundTypeList[i] = CustomAlarmSoundType.parse(array.optJSONObject(i));
                }
            }
            // Removed for the same reason as schedTime.
            json.remove("customAlarmSoundTypeList");
        }
        // Whatever is left in the object, now without the two nested arrays, goes to
        // parseJsonValue.
        parseJsonValue(value, json, null);
        return value;
    }

    @Override
    public Object toJson() {
        // Both nested keys are then set from the stored arrays, and put replaces anything the base
        // produced under those names.
        JSONObject json = (JSONObject) super.toJson();
        if (this.schedTimeItems != null) {
            JSONArray array = new JSONArray();
            for (SchedTimeItem timeItem : this.schedTimeItems) {
                array.put(timeItem.toJson());
            }
            try {
                json.put("schedTime", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each custom sound is written through its own inherited toJson, in stored order.
        if (this.customAlarmSoundTypeList != null) {
            JSONArray array = new JSONArray();
            for (CustomAlarmSoundType timeItem : this.customAlarmSoundTypeList) {
                array.put(timeItem.toJson());
            }
            try {
                json.put("customAlarmSoundTypeList", array);
            } catch (JSONException e) {
                // If put fails, the error is printed and only that key is missing; the rest of the
                // JSON is still returned.
                e.printStackTrace();
            }
        }
        // Removing the key while petEnable is null keeps an unset flag out of the output.
        if(this.petEnable == null){
            json.remove("petEnable");
        }
        return json;
    }

    @Override
    public String toString() {
        // area prints as the stored strings and each schedule item through its own toString.
        // channel is not included.
        return "WifiDetectionInfo{" +
                "sensitivity=" + sensitivity +
                ", sensitivityList=" + Arrays.toString(sensitivityList) +
                ", motionEnable=" + motionEnable +
                ", humanEnable=" + humanEnable +
                ", vehicleEnable=" + vehicleEnable +
                ", petEnable=" + petEnable +
                ", alarmLightEnable=" + alarmLightEnable +
                ", alarmSoundEnable=" + alarmSoundEnable +
                ", alarmSoundType=" + alarmSoundType +
                ", alarmSoundTypeList=" + Arrays.toString(alarmSoundTypeList) +
                ", customAlarmSoundTypeList=" + Arrays.toString(customAlarmSoundTypeList) +
                ", alarmSoundVolume=" + alarmSoundVolume +
                ", alarmSoundVolumeMin=" + alarmSoundVolumeMin +
                ", alarmSoundVolumeMax=" + alarmSoundVolumeMax +
                ", area=" + Arrays.toString(area) +
                ", schedTimeItems=" + Arrays.toString(schedTimeItems) +
                '}';
    }
}
