package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

/**
 * Stand-in for the Aliyun IoT SDK framework's AApplication: the Application base class that the
 * SDK expects the app's Application to extend. It adds nothing here.
 */
public class AApplication extends Application {
}
