/*
 * Models a PTZ cruise route: an enable flag, limits on the number of cruises and presets, and an
 * ordered list of preset steps. Each step gives a preset index, a speed and a dwell time. parse
 * fills the scalar fields through the inherited parseJsonValue, then builds the step list from
 * "cruisePresetList" and drops steps that are all zeros. toJson sends back only the enable flag
 * and the step list, never the limits.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtzCruise extends BaseDeviceLocalInfo {
    private int enableCruise;

    private int cruiseMin;

    private int cruiseMax;

    private int cruisePresetMin;

    private int cruisePresetMax;

    private int cruisePresetNum;

    public int getEnableCruise() {
        return enableCruise;
    }

    public void setEnableCruise(int enableCruise) {
        this.enableCruise = enableCruise;
    }

    public int getCruiseMin() {
        return cruiseMin;
    }

    public void setCruiseMin(int cruiseMin) {
        this.cruiseMin = cruiseMin;
    }

    public int getCruiseMax() {
        return cruiseMax;
    }

    public void setCruiseMax(int cruiseMax) {
        this.cruiseMax = cruiseMax;
    }

    public int getCruisePresetMin() {
        return cruisePresetMin;
    }

    public void setCruisePresetMin(int cruisePresetMin) {
        this.cruisePresetMin = cruisePresetMin;
    }

    /**
     * The larger of the declared maximum and the preset count is returned, so the limit is never
     * below the count. Example: cruisePresetMax 8 with cruisePresetNum 16 gives 16.
     */
    public int getCruisePresetMax() {
        return Math.max(cruisePresetMax, cruisePresetNum);
    }

    public void setCruisePresetMax(int cruisePresetMax) {
        this.cruisePresetMax = cruisePresetMax;
    }

    public int getCruisePresetNum() {
        return cruisePresetNum;
    }

    public void setCruisePresetNum(int cruisePresetNum) {
        this.cruisePresetNum = cruisePresetNum;
    }

    public List<PtzCruiseChild> getCruisePresetList() {
        return cruisePresetList;
    }

    public void setCruisePresetList(List<PtzCruiseChild> cruisePresetList) {
        this.cruisePresetList = cruisePresetList;
    }

    /**
     * After parse this list is never null; it may be empty. It can become null only through the
     * setter.
     */
    private List<PtzCruiseChild> cruisePresetList;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enableCruise", enableCruise);
            JSONArray jsonArray = new JSONArray();
            if(cruisePresetList != null){
                for (PtzCruiseChild child : cruisePresetList) {
                    jsonArray.put(child.toJson());
                }
            }
            jsonObject.put("cruisePresetList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static PtzCruise parse(JSONObject json){
        if(json == null){
            return null;
        }
        PtzCruise ptzCruise = new PtzCruise();
        parseJsonValue(ptzCruise, json, null);
        JSONArray jsonArray = json.optJSONArray("cruisePresetList");
        // The list is created before the array is checked, so a missing or non-array
        // "cruisePresetList" gives an empty list rather than null.
        ptzCruise.cruisePresetList = new ArrayList<>();
        if(jsonArray != null) {
            PtzCruiseChild child = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                child = new PtzCruiseChild();
                parseJsonValue(child, jsonArray.optJSONObject(i), null);
                // skip empty entries
                if(child.presetIdx != 0 || child.speed != 0 || child.presetDweelTime != 0){
                    ptzCruise.cruisePresetList.add(child);
                }
            }
        }
        return ptzCruise;
    }

    /**
     * One step of the cruise route, as read from or written to an element of "cruisePresetList".
     */
    public static class PtzCruiseChild {
        private int presetIdx;
        private int speed;
        private int presetDweelTime;
        /**
         * Boxed type, so null can mean "not reported". In that case toJson leaves the key out
         * instead of writing false.
         */
        private Boolean enablePreset;

        public int getPresetIdx() {
            return presetIdx;
        }

        public void setPresetIdx(int presetIdx) {
            this.presetIdx = presetIdx;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getPresetDweelTime() {
            return presetDweelTime;
        }

        public void setPresetDweelTime(int presetDweelTime) {
            this.presetDweelTime = presetDweelTime;
        }

        public Boolean getEnablePreset() {
            return enablePreset;
        }

        public void setEnablePreset(Boolean enablePreset) {
            this.enablePreset = enablePreset;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("presetIdx", presetIdx);
                jsonObject.put("speed", speed);
                jsonObject.put("presetDweelTime", presetDweelTime);
                if(enablePreset != null) {
                    jsonObject.put("enablePreset", enablePreset);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }


}
