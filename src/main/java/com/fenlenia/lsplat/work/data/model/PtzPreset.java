/*
 * Models a device's PTZ preset table: the auto-3D status, the preset count and index limits, and
 * the list of preset points. parse fills the scalars through the inherited parseJsonValue, then
 * reads "presetList" into PresetItem objects, keeping only the first entry for each preset index.
 * PresetItem accepts either of two field names for its label and for its enabled state, and
 * reconciles them in its getters.
 */
package com.fenlenia.lsplat.work.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtzPreset extends BaseDeviceLocalInfo {
    private int auto3DStatus;
    private int presetNum;

    private int presetMin;
    private int presetMax;

    /**
     * After parse this list is non-null, and no two items in it share a presetIdx.
     */
    private List<PresetItem> presetItemList;

    public int getAuto3DStatus() {
        return auto3DStatus;
    }

    public void setAuto3DStatus(int auto3DStatus) {
        this.auto3DStatus = auto3DStatus;
    }

    public int getPresetNum() {
        return presetNum;
    }

    public void setPresetNum(int presetNum) {
        this.presetNum = presetNum;
    }

    public int getPresetMin() {
        return presetMin;
    }

    public void setPresetMin(int presetMin) {
        this.presetMin = presetMin;
    }

    public int getPresetMax() {
        return presetMax;
    }

    public void setPresetMax(int presetMax) {
        this.presetMax = presetMax;
    }

    public List<PresetItem> getPresetItemList() {
        return presetItemList;
    }

    public void setPresetItemList(List<PresetItem> presetItemList) {
        this.presetItemList = presetItemList;
    }

    @Override
    public Object toJson() {
        // Serialization is handed entirely to BaseDeviceLocalInfo.
        return super.toJson();
    }

    public static PtzPreset parse(JSONObject json){
        if(json == null){
            return null;
        }
        PtzPreset ptzPreset = new PtzPreset();
        parseJsonValue(ptzPreset, json, null);
        JSONArray jsonArray = json.optJSONArray("presetList");
        // The list is created before the array is checked, so a missing "presetList" gives an
        // empty list.
        ptzPreset.presetItemList = new ArrayList<>();
        if(jsonArray != null) {
            PresetItem presetItem = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                presetItem = new PresetItem();
                parseJsonValue(presetItem, jsonArray.optJSONObject(i), null);
                KLog.d("debug PtzPreset parse presetItem = %s", presetItem);
                // contains relies on PresetItem.equals, which compares only presetIdx. If two
                // entries share an index, the first one read is kept and later ones are discarded
                // whatever their names.
                if(!ptzPreset.presetItemList.contains(presetItem)) {
                    ptzPreset.presetItemList.add(presetItem);
                }
            }
        }
        return ptzPreset;
    }

    public static class PresetItem {
        private int presetIdx;
        private String presetName;
        /**
         * -1 marks "not set" for both enablePreset and enable, which lets getEnablePreset tell an
         * unset value apart from a real 0.
         */
        private int enablePreset = -1;
        private int readOnly = 0;
        private int enable = -1;
        private int speed;
        private String name;

        public int getPresetIdx() {
            return presetIdx;
        }

        public void setPresetIdx(int presetIdx) {
            this.presetIdx = presetIdx;
        }

        public String getPresetName() {
            // An explicit presetName wins, and the name field is consulted next. For read-only
            // presets the label comes from a string resource named "readOnly" plus the index, e.g.
            // index 3 looks up "readOnly3".
            if(!TextUtils.isEmpty(presetName)) return presetName;
            if(!TextUtils.isEmpty(name)) return name;
            if(readOnly == 1){
                //固定预置点 展示本地定义好的名称
                int strId = 0;
                try {
                    Context ctx = AppCoreIml.getInstance().getCtx();
                    strId = ctx.getResources().getIdentifier("readOnly"+presetIdx, "string", ctx.getPackageName());
                    // getIdentifier returns 0 when no string resource with that name exists, and
                    // the code then falls through to the empty string.
                    if(strId != 0){
                        return ctx.getString(strId);
                    }
                } catch (Exception e) {

                }
            }
            // The empty string is returned when no label is set and the preset is not read-only,
            // when no resource matches, and when the lookup throws, since that exception is
            // ignored.
            return "";
        }

        /**
         * Both label fields are set, so the value wins in getPresetName whichever field the JSON
         * used.
         */
        public void setPresetName(String presetName) {
            this.presetName = presetName;
            this.name = presetName;
        }

        public int getEnablePreset() {
            // enablePreset takes precedence, then enable, then 0. Example: enablePreset -1 and
            // enable 1 gives 1, while both at -1 gives 0.
            if(enablePreset >= 0) return enablePreset;
            if(enable >= 0) return enable;
            return 0;
        }

        public void setEnablePreset(int enablePreset) {
            this.enablePreset = enablePreset;
            this.enable = enablePreset;
        }

        public int getReadOnly() {
            return readOnly;
        }

        public void setReadOnly(int readOnly) {
            this.readOnly = readOnly;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PresetItem that = (PresetItem) o;
            return presetIdx == that.presetIdx;
        }

        @Override
        public int hashCode() {
            return Objects.hash(presetIdx);
        }

        @Override
        public String toString() {
            return "PresetItem{" +
                    "presetIdx=" + presetIdx +
                    ", presetName='" + presetName + '\'' +
                    ", enablePreset=" + enablePreset +
                    ", readOnly=" + readOnly +
                    ", enable=" + enable +
                    ", speed=" + speed +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
