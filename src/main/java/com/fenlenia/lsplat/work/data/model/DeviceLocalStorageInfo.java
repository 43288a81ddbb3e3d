/*
 * Turns the recording-plan JSON into an enable flag plus one ScopeItem per entry of dayScope, each
 * holding its segments as int arrays, and turns them back into JSON. parse keeps the received
 * object in part, and toJson starts from a copy of it, so keys this class does not read go back to
 * the device before enable and dayScope are overwritten. Because part is transient, an instance
 * that went through Java serialization has no part and writes only enable and dayScope.
 */
package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's recording plan (/api/storage/regular-record-property): recording on or off and, for
 * each weekday from Sunday, the segments {start, end, record type} of the day.
 */
public class DeviceLocalStorageInfo extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = 8962035014434004376L;

    /**
     * One day of the plan.
     */
    public static class ScopeItem implements Serializable {

        private static final long serialVersionUID = -8318393932590564470L;

        /**
         * One inner array per segment, copied with whatever count of numbers the device sent;
         * nothing checks that a segment has three values.
         */
        private int[][] hourScope;

        public int[][] getHourScope() {
            return hourScope;
        }

        public void setHourScope(int[][] hourScope) {
            this.hourScope = hourScope;
        }
    }

    private boolean enable;
    private List<ScopeItem> dayScope;
    /**
     * The part as the device sent it: its other keys are written back with the plan.
     */
    private transient JSONObject part;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<ScopeItem> getDayScope() {
        return dayScope;
    }

    /**
     * Returns null for null input.
     */
    public static DeviceLocalStorageInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceLocalStorageInfo info = new DeviceLocalStorageInfo();
        // Keeps the caller's object itself; toJson copies it through its text before writing, so
        // the caller's object is not changed.
        info.part = json;
        // optBoolean gives false when "enable" is missing or is not a boolean.
        info.enable = json.optBoolean("enable");
        info.dayScope = new ArrayList<>();
        JSONArray days = json.optJSONArray("dayScope");
        if (days != null) {
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                ScopeItem item = new ScopeItem();
                // A day entry that is not an object, or has no hourScope, still adds an item with
                // an empty array, so item positions match the device's weekday positions;
                // [{"hourScope":[[0,3600,1]]}, null] gives two items, the second holding int[0][].
                JSONArray segments = day == null ? null : day.optJSONArray("hourScope");
                int[][] scope = new int[segments == null ? 0 : segments.length()][];
                for (int j = 0; j < scope.length; j++) {
                    // segments is non-null here, because scope has length 0 otherwise; a segment
                    // that is not an array becomes an empty int[], and optInt gives 0 for values
                    // that are not numbers.
                    JSONArray segment = segments.optJSONArray(j);
                    scope[j] = new int[segment == null ? 0 : segment.length()];
                    for (int k = 0; k < scope[j].length; k++) {
                        scope[j][k] = segment.optInt(k);
                    }
                }
                item.setHourScope(scope);
                info.dayScope.add(item);
            }
        }
        return info;
    }

    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            // The text round trip gives a deep copy, so the puts below leave part untouched.
            json = part == null ? json : new JSONObject(part.toString());
            json.put("enable", enable);
            JSONArray days = new JSONArray();
            if (dayScope != null) {
                for (ScopeItem item : dayScope) {
                    JSONArray segments = new JSONArray();
                    if (item != null && item.getHourScope() != null) {
                        for (int[] segment : item.getHourScope()) {
                            JSONArray values = new JSONArray();
                            for (int value : segment) {
                                values.put(value);
                            }
                            segments.put(values);
                        }
                    }
                    days.put(new JSONObject().put("hourScope", segments));
                }
            }
            json.put("dayScope", days);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
