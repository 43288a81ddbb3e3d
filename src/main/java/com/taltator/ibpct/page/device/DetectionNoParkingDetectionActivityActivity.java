/*
 * A screen for the illegal-parking detection area. It sets its own colors, layout and title, and
 * gives the base area screen the device URL /api/event/illegal-parking and an option number.
 */
package com.taltator.ibpct.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseSmartAlarmAreaActivity;

/**
 * The area watched for illegal parking (the option after the alarm's own, -2147483496), drawn over
 * the live view.
 */
public class DetectionNoParkingDetectionActivityActivity extends BaseSmartAlarmAreaActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionNoParkingDetectionActivityActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colors are set before super.onCreate. After the layout is in place, the root
        // view and the title bar both take homeUserBackground.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_detection_no_parking_layout);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/illegal-parking";
    }

    @Override
    public int getAreaOptions() {
        return -2147483495;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
