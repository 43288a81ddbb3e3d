/*
 * Shows a sound-settings screen: it sets the status bar colours, title and background and loads a
 * layout, but it never calls initViewModel, returns a null configuration path and has an empty
 * showContent, so no device data is loaded or shown.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.os.Bundle;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

public class NVRChannelAudioSettingActivity extends BaseDeviceConfigActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }

    @Override
    public void showContent() {

    }
}
