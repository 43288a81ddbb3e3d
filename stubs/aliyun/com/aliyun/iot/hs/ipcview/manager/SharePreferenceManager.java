package com.aliyun.iot.hs.ipcview.manager;

/**
 * Stand-in for a device vendor's IPC-view settings: the IoT cloud home and group (room) the
 * module works in. Nothing in this app sets them, so both stay empty.
 */
public class SharePreferenceManager {
    private static final SharePreferenceManager INSTANCE = new SharePreferenceManager();

    private String homeId = "";
    private String groupId = "";

    public static SharePreferenceManager getInstance() {
        return INSTANCE;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getGroupId() {
        return groupId;
    }
}
