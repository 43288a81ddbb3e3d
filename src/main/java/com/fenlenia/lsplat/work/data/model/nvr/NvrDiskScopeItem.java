/*
 * Stores one recorder weekday in the hourScope array inherited from ScopeItem and converts it to
 * and from the recorder's {"weekDay","timeList"} JSON. parse and toJson go through the
 * package-private helpers parseScope and scopeJson, which map between a JSON array of arrays and
 * int[][] without checking segment length or order.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.DeviceLocalStorageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekday of a recorder's recording plan: {"weekDay", "timeList":[[start, end, type]]} with
 * times in seconds of the day.
 */
public class NvrDiskScopeItem extends DeviceLocalStorageInfo.ScopeItem {

    private static final long serialVersionUID = 7371006519858637047L;

    /**
     * Copied as sent; 0 when the key is missing.
     */
    private int weekDay;

    public int getWeekDay() {
        return weekDay;
    }

    /**
     * Returns null for null input.
     */
    public static NvrDiskScopeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        NvrDiskScopeItem item = new NvrDiskScopeItem();
        item.weekDay = json.optInt("weekDay");
        // A missing timeList becomes an empty array rather than null.
        item.setHourScope(parseScope(json.optJSONArray("timeList")));
        return item;
    }

    /**
     * Writes only weekDay and timeList; any other keys the recorder sent for the day are not kept.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("weekDay", weekDay);
            json.put("timeList", scopeJson(getHourScope()));
        } catch (JSONException ignored) {
        }
        return json;
    }

    static int[][] parseScope(JSONArray array) {
        if (array == null) {
            return new int[0][];
        }
        int[][] scope = new int[array.length()][];
        for (int i = 0; i < array.length(); i++) {
            JSONArray segment = array.optJSONArray(i);
            // An entry that is not an array becomes an empty int[], and a value that is not a
            // number becomes 0; [[0,3600,1],"x"] gives {{0,3600,1},{}}.
            scope[i] = new int[segment == null ? 0 : segment.length()];
            for (int j = 0; j < scope[i].length; j++) {
                scope[i][j] = segment.optInt(j);
            }
        }
        return scope;
    }

    static JSONArray scopeJson(int[][] scope) {
        JSONArray array = new JSONArray();
        // A null scope gives [], so an item whose hourScope was set to null still writes
        // "timeList":[].
        if (scope != null) {
            for (int[] segment : scope) {
                JSONArray item = new JSONArray();
                for (int value : segment) {
                    item.put(value);
                }
                array.put(item);
            }
        }
        return array;
    }
}
