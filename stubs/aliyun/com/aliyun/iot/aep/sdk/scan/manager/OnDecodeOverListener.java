package com.aliyun.iot.aep.sdk.scan.manager;

/**
 * Stand-in for the Aliyun IoT SDK scanner's result listener: a code read from the camera preview
 * or from a picture, or the failure to read one.
 */
public interface OnDecodeOverListener {
    void onDecodeSucessFormPic(String result);

    void onDecodeSucess(String result);

    void onDecodeFailFromPic();

    void onDecodeFail();
}
