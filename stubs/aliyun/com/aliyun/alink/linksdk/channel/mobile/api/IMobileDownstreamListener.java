package com.aliyun.alink.linksdk.channel.mobile.api;

/**
 * Stand-in for the Aliyun Link SDK's listener for messages the IoT cloud pushes down.
 */
public interface IMobileDownstreamListener {
    boolean shouldHandle(String topic);

    void onCommand(String topic, String data);
}
