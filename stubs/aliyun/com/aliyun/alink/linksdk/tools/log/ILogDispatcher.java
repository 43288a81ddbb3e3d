package com.aliyun.alink.linksdk.tools.log;

/**
 * Stand-in for the Aliyun Link SDK's log dispatcher: receives the SDK's log lines once set in ALog.
 */
public interface ILogDispatcher {
    void log(int priority, String tag, String message);
}
