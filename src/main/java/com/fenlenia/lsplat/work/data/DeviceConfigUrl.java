/*
 * Collects the relative request paths for device configuration calls as string constants. Each
 * path begins with /api/, then an area segment (system, video, storage, image, event, upgrade or
 * network), then a resource name. The class holds no state and has no methods.
 */
package com.fenlenia.lsplat.work.data;

public class DeviceConfigUrl {
    /**
     * Constant names do not always mirror the path they hold. GET_MOTION_TIME_INFO points at
     * alarm-out, while GET_EVENT_MOTION_TIME_INFO points at alarm-schedule, so check a constant's
     * value before reusing it.
     */
    public final static String GET_CAPABILITY = "/api/system/capability";
    public final static String GET_VIDEO_ENCODE_PARAMS_INFO = "/api/video/video-encode";
    public final static String GET_AUDIO_INFO = "/api/video/audio";
    public final static String GET_STORAGE_INFO = "/api/storage/regular-record-property";
    public final static String GET_FORMAT_SDCARD_INFO = "/api/storage/storage-option";
    public final static String GET_TIME_INFO = "/api/system/system-time";
    public final static String GET_DEVICE_INFO = "/api/system/device-info";
    public final static String GET_IMAGE_INFO = "/api/image/image-param";
    public final static String GET_VIDEO_STORAGE_INFO = "/api/storage/storage-property";
    public final static String GET_CALL_ALARM = "/api/event/manual-alarm";
    public final static String GET_SD_STORAGE_INFO = "/api/storage/storage-info";
    public final static String GET_AUDIO_ENCODE_INFO = "/api/video/audio-encode";
    public final static String GET_VIDEO_WATER_MARK_INFO = "/api/video/watermark";
    public final static String GET_RESET = "/api/system/default";
    public final static String GET_PTZ_CRUISE = "/api/image/ptz-cruise";
    public final static String GET_IMAGE_OSD_INFO = "/api/image/osd";
    public final static String GET_AUDIO_LINK_INFO = "/api/video/audio-alarm";
    public final static String GET_ALARM_COVER = "/api/event/video-cover";
    public final static String GET_PTZ_PRESET = "/api/image/ptz-ctrl";
    public final static String GET_REBOOT = "/api/system/reboot";
    public final static String GET_EVENT_MOTION_INFO = "/api/event/motion";
    public final static String GET_EVENT_MOTION_TIME_INFO = "/api/event/alarm-schedule";
    public final static String GET_MOTION_TIME_INFO = "/api/event/alarm-out";
    public final static String CHECK_SOUND = "/api/event/alarm-sound";
    public final static String CHECK_VERSION_URL = "/api/upgrade/online_update";
    public final static String WIFI_NVR_NET_TCP_IP_URL = "/api/network/interfaces";
    /**
     * This is the encode scope resource, distinct from the plain video-encode path held by
     * GET_VIDEO_ENCODE_PARAMS_INFO.
     */
    public final static String GET_VIDEO_ENCODE_INFO = "/api/video/video-encode-scope";

    /**
     * Every path from here down sits under /api/event/ and names one detection rule type, from
     * face snapshots to region entrance and exit.
     */
    public final static String FACE_SNAP = "/api/event/face-snap";
    public final static String GET_SMART_ALARM_LOITERING_INFO = "/api/event/loitering";
    public final static String GET_SMART_ALARM_PEOPLE_GATHER_INFO = "/api/event/people-gathering";
    public final static String GET_SMART_ALARM_CAR_INFO = "/api/event/vehicle";
    public final static String GET_SMART_ALARM_PRIVACY_MASK_INFO = "/api/event/privacy-masking";
    public final static String GET_SMART_ALARM_LINE_CROSSING_INFO = "/api/event/line-crossing";
    public final static String GET_SMART_ALARM_INTRUSION_INFO = "/api/event/intrusion";
    public final static String ENTER_AREA = "/api/event/region-entrance";
    public final static String LEAVE_AREA = "/api/event/region-exiting";
}
