/*
 * A menu screen for five alarm categories, each row opening its own screen. showContent enables
 * each row from its own key through isSubMenuEnable and isCanShow, and returns early while
 * deviceConfig is null. The motion detection and alarm input rows first write a value ("in" or
 * "input") under one shared key, skipped while deviceConfig is null, and then open their screens.
 * Video occlusion and audio detection open directly. The alarm server row casts deviceConfig to
 * BVNewConfigInfo and passes its serial number, user name and password to the next screen.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.GeneralAlarmMotionDetectionActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.BVNewConfigInfo;

public class DeviceGeneralAlarmActivity extends BaseDeviceConfigActivity {

    private View motionDetectionLayout;
    private View alarmInputLayout;
    private View videoOcclusionLayout;
    private View audioDetectionLayout;
    private View alarmServerLayout;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, DeviceGeneralAlarmActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_device_general_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.general_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView()
    {
        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        alarmInputLayout = findViewById(R.id.alarm_input_layout);
        videoOcclusionLayout = findViewById(R.id.video_occlusion_layout);
        audioDetectionLayout = findViewById(R.id.sound_detection_layout);
        alarmServerLayout = findViewById(R.id.alarm_server_layout);
        // This row and the alarm input row write the same key and differ only in the value. The
        // screen still opens when deviceConfig is null, but nothing is written.
        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null)
                {
                    deviceConfig.setting(-2147483577, "in");
                }
                GeneralAlarmMotionDetectionActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });
        alarmInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null)
                {
                    deviceConfig.setting(-2147483577, "input");
                }
                GeneralAlarmAlarmInputActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });

        videoOcclusionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPCVideoCoverActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });

        audioDetectionLayout.setOnClickListener(view -> {
            AudioDetectionActivity.start(requireActivity());
        });

        // Unlike the other rows, this handler has no null check. deviceConfig must already be set
        // and be a BVNewConfigInfo when the row is tapped.
        alarmServerLayout.setOnClickListener(view -> {
            String deviceId = ((BVNewConfigInfo) deviceConfig).getSerialNumber();
            String ueserName = ((BVNewConfigInfo) deviceConfig).getUserName();
            String password = ((BVNewConfigInfo) deviceConfig).getPassword();
            DeviceAlarmServerActivity.start(requireActivity(), deviceId, ueserName, password);
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig == null)
        {
            return;
        }
        motionDetectionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483583)));
        // This row is enabled from the same key that both of the first two click handlers write.
        alarmInputLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483577)));
        videoOcclusionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483571)));
        audioDetectionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483471)));
        alarmServerLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483467)));
    }

    /**
     * This menu screen gives no endpoint path.
     */
    @Override
    public String deviceConfigUrl() {
        return null;
    }
}
