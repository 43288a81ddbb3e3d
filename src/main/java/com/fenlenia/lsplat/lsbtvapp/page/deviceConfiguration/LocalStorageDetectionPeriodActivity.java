/*
 * Displays the detection period screen with the same status bar colours, background and title
 * styling as the other configuration screens. It then looks up its two option rows, the custom
 * time area and the two state icons.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class LocalStorageDetectionPeriodActivity extends HsBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalStorageDetectionPeriodActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_storage_detection_period);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_period);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    /**
     * Row layouts and custom time area for the all-day and custom period choices, with one state
     * icon per choice.
     */
    private View allDayDetectionLayout, customTimePeriodLayout;
    private View customTimeLayout;
    private ImageView allDayDetectionState, customTimePeriodState;

    /**
     * Must run after setContentView, since findViewById searches the layout set there.
     */
    private void initView() {
        allDayDetectionLayout = findViewById(R.id.all_day_detection_layout);
        customTimePeriodLayout = findViewById(R.id.custom_time_period_layout);
        customTimeLayout = findViewById(R.id.custom_time_layout);
        allDayDetectionState = (ImageView) findViewById(R.id.all_day_detection_state);
        customTimePeriodState = (ImageView) findViewById(R.id.custom_time_period_state);
    }
}
