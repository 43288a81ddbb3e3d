/*
 * Reads a group from JSON and orders groups so that sorting a list puts lower order numbers first.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A device group (cate_id, cate_name). Groups sort by their order number (order_num), then id.
 */
public class DeviceGroup implements Comparable<DeviceGroup> {

    private String groupId;
    private String groupName;
    private int orderNum;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns null for null or for an entry without an id.
     */
    public static DeviceGroup parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("cate_id"))) {
            return null;
        }
        DeviceGroup group = new DeviceGroup();
        // Read a second time; the check above guarantees a non-empty id here.
        group.groupId = json.optString("cate_id");
        group.groupName = json.optString("cate_name");
        group.orderNum = json.optInt("order_num");
        return group;
    }

    @Override
    public int compareTo(DeviceGroup o) {
        // Example: orderNum 1 sorts before 2; when both are 1, the ids "10" and "9" compare as
        // strings, so "10" comes first. String.valueOf turns a null id set through setGroupId into
        // "null" instead of throwing.
        if (orderNum != o.orderNum) {
            return Integer.compare(orderNum, o.orderNum);
        }
        return String.valueOf(groupId).compareTo(String.valueOf(o.groupId));
    }
}
