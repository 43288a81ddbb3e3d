/*
 * Holds an NVR channel's local storage schedule and converts it between JSON and fields. parse
 * turns the schedTime array into NvrDiskScopeItem entries sorted by weekDay, removes that key from
 * the caller's object, and hands the rest to BaseDeviceLocalInfo.parseJsonValue. toJson writes the
 * flat values and the schedule back. isEnable, setEnable and getDayScope work on the same fields
 * that toJson writes, so changes made through them appear in the next toJson.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalStorageInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NVR设备本地存储
 *
 */
public class NvrDeviceLocalStorageInfo extends DeviceLocalStorageInfo {

    private int channel;
    /**
     * 使能本地存储
     */
    private boolean enableSchedTime;
    /**
     * 期望盘间
     */
    private int expectedTime;
    private int[] expectedTimeList;
    /**
     * 延时时长
     */
    private int delayTime;
    private int[] delayTimeList;
    /**
     * Schedule entries, one per element of the input schedTime array and sorted by weekDay; stays
     * null when parse saw no schedTime array, and then toJson writes no schedTime key.
     */
    private List<ScopeItem> dayScopeNvr;

    /**
     * The parent type's enable flag maps onto enableSchedTime, the same field toJson writes.
     */
    @Override
    public boolean isEnable() {
        return enableSchedTime;
    }

    @Override
    public void setEnable(boolean enable) {
        enableSchedTime = enable;
    }


    /**
     * Returns the list itself, not a copy, so changes made through it are what toJson writes; null
     * when no schedule was parsed.
     */
    @Override
    public List<ScopeItem> getDayScope() {
        return dayScopeNvr;
    }

    /**
     * Returns null for null input; otherwise the caller's JSON object is changed, because
     * schedTime is removed from it.
     */
    public static NvrDeviceLocalStorageInfo parse(JSONObject nvrDeviceLocalStorageInfo) {
        if (nvrDeviceLocalStorageInfo == null ) {
            return null;
        }
        NvrDeviceLocalStorageInfo info = new NvrDeviceLocalStorageInfo();

        if (nvrDeviceLocalStorageInfo.has("schedTime") ) {
            // optJSONArray returns null when schedTime is not an array, so a present but non-array
            // value leaves dayScopeNvr null; the key is still removed below.
            JSONArray dayScopeList = nvrDeviceLocalStorageInfo.optJSONArray("schedTime");
            if (dayScopeList != null) {
                info.dayScopeNvr = new ArrayList<>();
                for (int i = 0; i < dayScopeList.length(); i++) {
                    info.dayScopeNvr.add(NvrDiskScopeItem.parse(dayScopeList.optJSONObject(i)));
                }
                // Collections.sort is stable, so entries with the same weekDay keep their input
                // order; a comparison involving a null entry returns 0 and leaves that pair as it
                // is.
                Collections.sort(info.dayScopeNvr, new Comparator<ScopeItem>() {
                    @Override
                    public int compare(ScopeItem o1, ScopeItem o2) {
                        if (o1 == null || o2 == null ){
                            return 0;
                        }
                        return Integer.compare(((NvrDiskScopeItem)o1).getWeekDay(), ((NvrDiskScopeItem)o2).getWeekDay());
                    }
                });
            }
            // Because the key is removed before the generic parse, parseJsonValue never sees the
            // schedule, which has already been read into dayScopeNvr.
            nvrDeviceLocalStorageInfo.remove("schedTime");
        }

        BaseDeviceLocalInfo.parseJsonValue(info, nvrDeviceLocalStorageInfo, null);
        KLog.d("debug NvrDeviceLocalStorageInfo value = %s", info);
        return info;
    }

    @Override
    public JSONObject toJson() {
        JSONObject target = new JSONObject();
        try {
            target.put("channel", channel);
            target.put("enableSchedTime", enableSchedTime);
            target.put("expectedTime", expectedTime);
            target.put("delayTime", delayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no schedule, all four flat values stay in the output and schedTime is left out.
        if (dayScopeNvr != null) {
            //第一天的时段长度为16时去掉enableSchedTime、expectedTime、delayTime
            if (!dayScopeNvr.isEmpty() && dayScopeNvr.get(0) != null && dayScopeNvr.get(0).getHourScope().length == 16) {
                target.remove("enableSchedTime");
                target.remove("expectedTime");
                target.remove("delayTime");
            }
            JSONArray dayScope = new JSONArray();
            for (ScopeItem item : dayScopeNvr) {
                // Each entry is cast to NvrDiskScopeItem, which holds for entries added by parse.
                dayScope.put(((NvrDiskScopeItem)item).toJson());
            }
            try {
                target.put("schedTime", dayScope);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    @Override
    public String toString() {
        return "NvrDeviceLocalStorageInfo{" +
                "channel=" + channel +
                ", enableSchedTime=" + enableSchedTime +
                ", expectedTime=" + expectedTime +
                ", expectedTimeList=" + Arrays.toString(expectedTimeList) +
                ", delayTime=" + delayTime +
                ", delayTimeList=" + Arrays.toString(delayTimeList) +
                ", dayScope=" + dayScopeNvr +
                '}';
    }
}
