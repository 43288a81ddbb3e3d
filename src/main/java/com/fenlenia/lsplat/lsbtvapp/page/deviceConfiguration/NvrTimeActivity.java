package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;

/**
 * The NVR's clock, opened from the NVR hubs (the new NVR and the Wi-Fi NVR kit): the same screen as
 * the camera's time setting, on the NVR's own configuration.
 */
public class NvrTimeActivity extends DeviceTimeSettingActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NvrTimeActivity.class));
    }

    public static void startWifi(Context context) {
        start(context);
    }
}
