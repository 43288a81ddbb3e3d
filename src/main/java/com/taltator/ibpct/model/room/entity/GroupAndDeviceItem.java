/*
 * Shared constants: model type strings that DeviceInfo matches with contains, plus int codes for
 * device source, image type and show status. Values repeat across groups, for example 4 is both
 * GROUP_SOURCE and WIFI_NVR_IMAGE_TYPE, so a code means something only within its own group.
 */
package com.taltator.ibpct.model.room.entity;

public class GroupAndDeviceItem {

    public static final String IPC_DEVICE_TYPE = "IPC";
    public static final String NVR_DEVICE_TYPE = "NVR";
    public static final String WIFI_NVR_DEVICE_TYPE = "WIFI_NVR";
    public static final int SN_DEVICE_SOURCE = 3;
    public static final int IP_DEVICE_SOURCE = 2;
    public static final int BIND_DEVICE_SOURCE = 1;
    public static final int IPC_IMAGE_TYPE = 1;
    public static final int NVR_IMAGE_TYPE = 2;
    public static final int WIFI_NVR_IMAGE_TYPE = 4;
    public static final int GROUP_SOURCE = 4;
    public static final int SHOW_STATUS_SHOW = 1;
    public static final int SHOW_STATUS_HIDE = 0;

}
