package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/**
 * Stand-in for the Aliyun Link SDK's device panel callback: whether a device call succeeded, and
 * what it returned.
 */
public interface IPanelCallback {
    void onComplete(boolean success, Object result);
}
