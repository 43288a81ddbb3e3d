/*
 * Reuses the OSD settings screen of DeviceOSDSettingActivity for a channel, changing only the
 * layout it inflates; start opens it without any extras.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;

import com.taltator.ibpct.R;

public class ChannelOsdActivity extends DeviceOSDSettingActivity {
    public static void start(Context context){
        Intent intent = new Intent(context, ChannelOsdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int layoutIdIml() {
        return R.layout.myls_activity_channel_osd;
    }
}
