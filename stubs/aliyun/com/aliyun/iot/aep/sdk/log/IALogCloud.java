package com.aliyun.iot.aep.sdk.log;

/**
 * Stand-in for the Aliyun IoT SDK's cloud log sink: receives the SDK's log lines once set in ALog.
 */
public interface IALogCloud {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, String detail);

    void e(String tag, String msg, Exception detail);

    void d(String tag, String msg, boolean cloudSend);

    void i(String tag, String msg, boolean cloudSend);

    void w(String tag, String msg, boolean cloudSend);

    void e(String tag, String msg, boolean cloudSend);

    void e(String tag, String msg, String detail, boolean cloudSend);

    void e(String tag, String msg, Exception detail, boolean cloudSend);

    void configCloudLog(String tag, String level, String log, String cloudSend);

    void setLevel(byte level);
}
