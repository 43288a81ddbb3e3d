package com.aliyun.iot.ilop.herospeed.http;

/**
 * Stand-in for a device vendor's IoT HTTP callback: the data of an answer, or the failure.
 */
public interface NetCall {
    String success(String data);

    void failed(String data);
}
