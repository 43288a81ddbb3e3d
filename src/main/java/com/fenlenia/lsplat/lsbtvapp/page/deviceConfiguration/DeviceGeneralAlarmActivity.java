/*
 * Offers two rows that lead to the motion detection and alarm input screens. A tap first writes
 * "in" or "input" to deviceConfig under one shared key when deviceConfig is present, then starts
 * the next screen either way. showContent enables each row from its own key, and deviceConfigUrl
 * returns null.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceGeneralAlarmActivity extends BaseDeviceConfigActivity {
    private View motionDetectionLayout;
    private View alarmInputLayout;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceGeneralAlarmActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_general_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView() {
        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        alarmInputLayout = findViewById(R.id.alarm_input_layout);
        // The next screen is started even when deviceConfig is null, in which case nothing is
        // written first.
        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deviceConfig) {
                    deviceConfig.setting(-2147483579, "in");
                }
                GeneralAlarmMotionDetectionActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });
        alarmInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deviceConfig) {
                    // Uses the same key as the motion detection row, so only the value string
                    // tells the two choices apart.
                    deviceConfig.setting(-2147483579, "input");
                }
                GeneralAlarmAlarmInputActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });
    }

    @Override
    public void showContent() {
        if (null == deviceConfig) {
            return;
        }
        // The two rows are enabled from different keys, while both taps write under the key of the
        // alarm input row.
        motionDetectionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483584)));
        alarmInputLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483579)));
    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }
}
