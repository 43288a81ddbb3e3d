/*
 * Reuses the whole entry-detection screen with only the URL and option code replaced. The parent
 * reads both through overridable methods, so settings, read-back and the area option (0X80000089)
 * all use 0X80000088.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.content.Context;
import android.content.Intent;

public class DetectionAreaLeaveDetectionActivityActivity extends DetectionAreaEnterDetectionActivityActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionAreaLeaveDetectionActivityActivity.class));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/region-exiting";
    }

    @Override
    public int deviceConfigOptions() {
        return 0X80000088;
    }

}
