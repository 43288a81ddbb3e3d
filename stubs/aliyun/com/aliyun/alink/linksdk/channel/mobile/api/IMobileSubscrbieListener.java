package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

/**
 * Stand-in for the Aliyun Link SDK's topic (un)subscribe listener.
 */
public interface IMobileSubscrbieListener {
    void onSuccess(String topic);

    void onFailed(String topic, AError error);

    boolean needUISafety();
}
