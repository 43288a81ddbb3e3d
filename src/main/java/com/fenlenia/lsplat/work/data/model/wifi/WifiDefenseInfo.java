/*
 * Holds one channel's alarm-linkage settings: an on/off switch, four link flags and a weekly
 * schedule. parse turns the schedTime array into SchedTimeItem objects sorted by weekday and
 * removes that key from the given JSONObject. It then lets parseJsonValue handle the rest. toJson
 * reverses this: it takes the base class's JSON and puts schedTime back, built from the stored
 * items.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.nvr.SchedTimeItem;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDefenseInfo extends BaseDeviceLocalInfo {

    private boolean enable;
    private boolean isLinkMotion;
    private boolean isLinkPersonnel;
    private boolean isLinkVehicle;
    private boolean isLinkPet;
    private SchedTimeItem[] schedTimeItems;
    /**
     * Set only from the channel argument of parse, not from the JSON. This class has no getter for
     * it, and toString leaves it out.
     */
    private int channel;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLinkMotion() {
        return isLinkMotion;
    }

    public void setLinkMotion(boolean linkMotion) {
        isLinkMotion = linkMotion;
    }

    public boolean isLinkPersonnel() {
        return isLinkPersonnel;
    }

    public void setLinkPersonnel(boolean linkPersonnel) {
        isLinkPersonnel = linkPersonnel;
    }

    public boolean isLinkVehicle() {
        return isLinkVehicle;
    }

    public void setLinkVehicle(boolean linkVehicle) {
        isLinkVehicle = linkVehicle;
    }

    public boolean isLinkPet() {
        return isLinkPet;
    }

    public void setLinkPet(boolean linkPet) {
        isLinkPet = linkPet;
    }

    public SchedTimeItem[] getSchedTimeItems() {
        return schedTimeItems;
    }

    public void setSchedTimeItems(SchedTimeItem[] schedTimeItems) {
        this.schedTimeItems = schedTimeItems;
    }

    public static WifiDefenseInfo parse(JSONObject json, int channel) {
        if (json == null) {
            return null;
        }
        WifiDefenseInfo value = new WifiDefenseInfo();
        value.channel = channel;
        // 解析一周排程
        if (json.has("schedTime")) {
            JSONArray array = json.optJSONArray("schedTime");
            if (array != null) {
                // There is one slot per array element. An element that is not a JSON object
                // reaches SchedTimeItem.parse as null, because optJSONObject returns null for it.
                value.schedTimeItems = new SchedTimeItem[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    value.schedTimeItems[i] = SchedTimeItem.parse(array.optJSONObject(i));
                }
                // Orders days by ascending weekDay, so weekdays listed as 3,1,2 end up as 1,2,3
                // whatever order the device sent. Any pair involving a null compares equal, so
                // null entries are not moved relative to the others.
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
            // Removing the key keeps the next step, parseJsonValue, from seeing the raw array. As
            // a side effect, the caller's JSONObject loses schedTime.
            json.remove("schedTime");
        }
        parseJsonValue(value, json, null);
        return value;
    }

    @Override
    public Object toJson() {
        // The cast relies on the base class returning a JSONObject.
        JSONObject json = (JSONObject) super.toJson();
        // 序列化一周排程
        if (this.schedTimeItems != null) {
            // schedTime is rebuilt from the current items in their stored order, so an array set
            // through setSchedTimeItems is what gets written.
            JSONArray array = new JSONArray();
            for (SchedTimeItem timeItem : this.schedTimeItems) {
                array.put(timeItem.toJson());
            }
            try {
                json.put("schedTime", array);
            } catch (JSONException e) {
                // If put fails, the error is only printed and the JSON is returned without
                // schedTime.
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return "WifiDefenseInfo{" +
                "enable=" + enable +
                ", isLinkMotion=" + isLinkMotion +
                ", isLinkPersonnel=" + isLinkPersonnel +
                ", isLinkVehicle=" + isLinkVehicle +
                ", isLinkPet=" + isLinkPet +
                ", schedTimeItems=" + Arrays.toString(schedTimeItems) +
                '}';
    }
}
