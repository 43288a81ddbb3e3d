/*
 * Moves one rectangle between JSON and screen code: parse reads the four corner keys, toJson
 * writes the same four, and setters let callers change the corners and the pending edit points.
 * The setters accept any int and do not keep x1 below x2 or y1 below y2.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detection area as two corners (x1, y1) and (x2, y2) in the device's coordinates. The
 * startPoint/endPoint values hold an edit made on screen until it is written into the corners;
 * -1 means none.
 */
public class DeviceEventAreaItem extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = -823517342761813722L;

    private int x1;
    private int y1;
    private int x2;
    private int y2;
    /**
     * These are transient, so Java serialization and toJson both leave them out; if an item is
     * deserialized they come back as 0, not -1, because a serializable class's field initializers
     * do not run then.
     */
    private transient int startPointx1 = -1;
    private transient int startPointy1 = -1;
    private transient int endPointx2 = -1;
    private transient int endPointy2 = -1;

    /**
     * Returns null for null input.
     */
    public static DeviceEventAreaItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceEventAreaItem item = new DeviceEventAreaItem();
        // Each absent key becomes 0 through optInt, so an entry missing x1 and y1 starts at the
        // origin.
        item.x1 = json.optInt("x1");
        item.y1 = json.optInt("y1");
        item.x2 = json.optInt("x2");
        item.y2 = json.optInt("y2");
        return item;
    }

    /**
     * Declared to return Object as the overridden method does; the value is always a JSONObject,
     * and a JSONException from put leaves the keys written before it.
     */
    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x1", x1);
            json.put("y1", y1);
            json.put("x2", x2);
            json.put("y2", y2);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getX2() {
        return x2;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public int getY2() {
        return y2;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }

    public int getStartPointx1() {
        return startPointx1;
    }

    public void setStartPointx1(int startPointx1) {
        this.startPointx1 = startPointx1;
    }

    public int getStartPointy1() {
        return startPointy1;
    }

    public void setStartPointy1(int startPointy1) {
        this.startPointy1 = startPointy1;
    }

    public int getEndPointx2() {
        return endPointx2;
    }

    public void setEndPointx2(int endPointx2) {
        this.endPointx2 = endPointx2;
    }

    public int getEndPointy2() {
        return endPointy2;
    }

    public void setEndPointy2(int endPointy2) {
        this.endPointy2 = endPointy2;
    }
}
