/*
 * Builds schedule days for WiFi NVR devices. parseWifi reads weekDay, segNum and the oneDay
 * segment list into a new item, and isWifiNvr reports true for every such item.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.nvr.SchedTimeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiSchedTimeItem extends SchedTimeItem {

    @Override
    public boolean isWifiNvr() {
        return true;
    }

    public static SchedTimeItem parseWifi(JSONObject json) {
        if (json == null) {
            return null;
        }
        SchedTimeItem timeItem = new WifiSchedTimeItem();
        // optInt reads a missing or non-numeric weekDay or segNum as 0.
        timeItem.weekDay = json.optInt("weekDay");
        timeItem.segNum = json.optInt("segNum");
        // Without an oneDay array, oneDay is left as the new item already has it.
        JSONArray array = json.optJSONArray("oneDay");
        if (array != null) {
            // 至少 8 段，不足的以 0 补齐；时间由秒换算为分钟
            int time = Math.max(array.length(), 8);
            timeItem.oneDay = new int[time][];
            for (int j = 0; j < time; j++) {
                timeItem.oneDay[j] = new int[2];
                if (j < array.length()){
                    JSONObject segItem = array.optJSONObject(j);
                    timeItem.oneDay[j][0] = segItem.optInt("startTime") / 60;
                    timeItem.oneDay[j][1] = segItem.optInt("endTime") / 60;
                } else {
                    timeItem.oneDay[j][0] = 0;
                    timeItem.oneDay[j][1] = 0;
                }
            }
        }
        return timeItem;
    }

}
