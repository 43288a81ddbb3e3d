/*
 * Integer command codes for IoT requests, all inside the 30001–40000 range `IotReceiver` accepts,
 * plus a startup timestamp read by `IotNotificationReceiver`.
 */
package com.fenlenia.lsplat.iot;

public final class IotCmd {
    public final static int LV_IOT_HTTP_REQUEST = 30001;
    public final static int LV_IOT_LOGIN_BY_AUTH_CODE = 30002;//登录请求
    public final static int LV_IOT_LOGIN_OUT = 30003;//退出登录
    public final static int LV_IOT_CREATE_SHARE_TOKEN = 30004;//生成二维码
    public final static int LV_IOT_CHANGE_USER_INFO = 30005;//修改用户信息

    public final static int LV_IOT_GET_SHARE_USER_LIST_CMD = 30006;//获取家庭成员
    public final static int LV_IOT_GET_DEVICE_LIST = 30007;//获取设备信息


    /**
     * Epoch milliseconds; while it is 0, the 15-second startup window is always already over.
     */
    public static long appStartTime = 0;
}
