package com.aliyun.iot.ilop.herospeed;

import android.app.Application;

/**
 * Stand-in for a device vendor's Aliyun IoT module entry point: its set-up with the app's
 * Application. The module's IoT cloud side is not here, so there is nothing to set up.
 */
public class Aliot350Iml {
    private static final Aliot350Iml INSTANCE = new Aliot350Iml();

    public static Aliot350Iml getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
