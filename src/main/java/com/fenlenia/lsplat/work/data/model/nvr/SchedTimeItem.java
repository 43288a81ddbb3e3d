package com.fenlenia.lsplat.work.data.model.nvr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekday of a detection schedule: weekDay and its time segments oneDay[i] = {start, end} in
 * minutes of the day. The recorder sends {"weekDay", "segNum", "oneDay":[{"startTime",
 * "endTime"}]} with times as minutes or "HH:MM"; the Wi-Fi kit's variant is WifiSchedTimeItem,
 * whose times are seconds.
 */
public class SchedTimeItem {

    public int weekDay;
    public int segNum;
    public int[][] oneDay;

    public boolean isWifiNvr() {
        return false;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public int[][] getOneDay() {
        return oneDay;
    }

    public void setOneDay(int[][] oneDay) {
        this.oneDay = oneDay;
        this.segNum = oneDay == null ? 0 : oneDay.length;
    }

    /**
     * Returns null for null input.
     */
    public static SchedTimeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SchedTimeItem item = new SchedTimeItem();
        item.weekDay = json.optInt("weekDay");
        item.segNum = json.optInt("segNum");
        JSONArray array = json.optJSONArray("oneDay");
        if (array != null) {
            item.oneDay = new int[array.length()][2];
            for (int i = 0; i < array.length(); i++) {
                JSONObject segment = array.optJSONObject(i);
                if (segment != null) {
                    item.oneDay[i][0] = minutes(segment.opt("startTime"));
                    item.oneDay[i][1] = minutes(segment.opt("endTime"));
                }
            }
        }
        return item;
    }

    private static int minutes(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = String.valueOf(value);
        int colon = text.indexOf(':');
        try {
            if (colon > 0) {
                return Integer.parseInt(text.substring(0, colon)) * 60 + Integer.parseInt(text.substring(colon + 1));
            }
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The form parse reads; the Wi-Fi kit's times are written back as seconds.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("weekDay", weekDay);
            json.put("segNum", segNum);
            JSONArray array = new JSONArray();
            if (oneDay != null) {
                int unit = isWifiNvr() ? 60 : 1;
                for (int[] segment : oneDay) {
                    JSONObject item = new JSONObject();
                    item.put("startTime", segment[0] * unit);
                    item.put("endTime", segment[1] * unit);
                    array.put(item);
                }
            }
            json.put("oneDay", array);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
