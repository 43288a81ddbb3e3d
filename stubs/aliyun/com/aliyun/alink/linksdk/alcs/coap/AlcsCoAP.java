package com.aliyun.alink.linksdk.alcs.coap;

/**
 * Stand-in for the Aliyun Link SDK's local CoAP (ALCS) engine: only its log level is set by the
 * app, and there is no engine here to log.
 */
public class AlcsCoAP {
    private AlcsCoAP() {
    }

    public static void setLogLevelEx(int level) {
    }
}
