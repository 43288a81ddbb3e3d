package com.fenlenia.lsplat.work.data.model.wifi;

/**
 * Paths only, with no host or scheme, and each starts with '/'. The strings are sent as they
 * stand, spellings such as "priview" included, so they must not be corrected.
 */
public class WiFiUrl {
    /**
     * nvr samrt nvr
     * wifi 设备 通用url 地址
     * 提供 (url) 统一管理
     */

    /**
     * wifi-nvr 系统模块 url
     */
    public final static String WIFI_NVR_SYSTEM_INFO_URL = "/api/system/device-info";//系统信息 获取接口
    public final static String WIFI_NVR_USER_MANAGER_URL = "/api/system/user-manager-app";//用户管理接口
    public final static String WIFI_NVR_CHANNEL_REBOOT_URL = "/api/system/channel-reboot";//重启通道接口

    /**
     * wifi-nvr 摄像机模块 url
     */
    public final static String WIFI_NVR_CHANNEL_INFO_URL = "/api/channel/camera-info";
    /**
     * This path and the image-param path sit in the wifi-nvr camera group even though their names
     * lack the WIFI_ prefix.
     */
    public final static String NVR_CHANNEL_NAME_URL = "/api/channel/priview-channel-name";//设备 Channel 昵称 接口
    public final static String WIFI_NVR_CHANNEL_ENCODE_URL = "/api/channel/priview-encode";//设备 Channel 码流 接口
    public final static String WIFI_NVR_CHANNEL_SOUND_URL = "/api/channel/channel-audio-info";//设备 Channel 声音配置 接口
    public final static String WIFI_NVR_CHANNEL_LIGHT_URL = "/api/channel/channel-light-info";//设备 Channel 灯光配置 接口
    public final static String NVR_CHANNEL_IMAGE_URL = "/api/channel/image-param";//设备 Channel 图像参数 接口
    public final static String GET_SMART_ALARM_PRIVACY_MASK_INFO = "/api/channel/privacy-mask";//隐私遮罩

    /**
     * wifi-nvr 摄像机上报模块 url
     */
    public final static String WIFI_NVR_CHANNEL_DEFENSE_EMAIL_URL = "/api/surveillance/email";//邮件
    public final static String WIFI_NVR_CHANNEL_DEFENSE_IPC_CAMERA_URL = "/api/surveillance/ipcamera";//ipc 摄像机
    public final static String WIFI_NVR_CHANNEL_DEFENSE_MSG_URL = "/api/surveillance/notification";//消息
    public final static String WIFI_NVR_CHANNEL_DEFENSE_BUZZER_URL = "/api/surveillance/buzzer";//蜂鸣器
    /**
     * Listed with the reporting paths, but it lives under /api/channel and not /api/surveillance.
     */
    public final static String WIFI_NVR_CHANNEL_CALL_ALARM_URL = "/api/channel/priview-channel-alarm";//告警联动

    /**
     * wifi-nvr 摄像机侦测模块  url
     */
    public final static String WIFI_NVR_CHANNEL_DETECTION_URL = "/api/channel/detection-channel-param"; //wifi-nvr摄像机侦测模块


}
