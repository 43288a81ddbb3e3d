package com.fenlenia.lsplat.iot;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The app's Application base: an Aliyun AApplication that the IoT module can reach from anywhere.
 */
public class HSApplication extends AApplication {

    private static HSApplication instance;

    /**
     * The running application; null before it is created.
     */
    public static HSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
