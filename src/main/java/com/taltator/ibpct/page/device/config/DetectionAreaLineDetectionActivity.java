/*
 * Opens the area page of the line crossing count. It uses the shared area editor with its own
 * layout and title, and reads and saves its rectangle under -2147483488 through its own event URL.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.ibpct.R;

/**
 * The area of the line crossing count (the option after the alarm's own, -2147483489), drawn over
 * the live view.
 */
public class DetectionAreaLineDetectionActivity extends BaseSmartAlarmAreaActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionAreaLineDetectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_detection_area_line_detection);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView comes after setContentView because it binds views by id and then starts the
        // view model.
        initView();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/line-crossing-count";
    }

    @Override
    public int getAreaOptions() {
        return -2147483488;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
