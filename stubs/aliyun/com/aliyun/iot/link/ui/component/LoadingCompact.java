package com.aliyun.iot.link.ui.component;

import android.app.Activity;

/**
 * Stand-in for the Aliyun link UI's LoadingCompact, a loading overlay the SDK's pages show while
 * they wait for the IoT cloud. The SDK's pages show none here, so there is none to dismiss.
 */
public class LoadingCompact {
    private LoadingCompact() {
    }

    public static void dismissLoading(Activity activity) {
    }
}
