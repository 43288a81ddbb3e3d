/*
 * Shows a titled screen for channel sound settings, inflating activity_nvr_security_question and
 * painting the root view and title bar with the home background color. showContent leaves the
 * inflated layout unchanged, and deviceConfigUrl returns null.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

public class NVRChannelAudioSettingActivity extends BaseDeviceConfigActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Colors are set before super.onCreate, in the same order as the other config screens
        // here.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground) , getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
    }

    @Override
    public void showContent() {

    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }
}
