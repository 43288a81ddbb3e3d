/*
 * Reuses DeviceOSDSettingActivity and swaps only its layout, returning
 * R.layout.activity_channel_osd from layoutIdIml; start launches it with no extras.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChannelOsdActivity extends DeviceOSDSettingActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ChannelOsdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int layoutIdIml() {
        return R.layout.activity_channel_osd;
    }
}
