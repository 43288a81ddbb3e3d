/*
 * Reuses the PrivateMaskActivity screen for the video-cover setting. It overrides only the config
 * URL, the option code, the first-refresh flag and the area limit. maxAreaViewSize returns 1, so
 * this screen works with a single area.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VideoCoverAreaActivity extends PrivateMaskActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoCoverAreaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/video-cover";
    }

    @Override
    public int configOptionData() {
        return -2147483534;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public int maxAreaViewSize() {
        return 1;
    }


}
