/*
 * Lists the general alarm entries of an NVR channel and opens a detail screen for each. Five
 * entries open the same ChannelVideoLostActivity, each with a different event path, while motion
 * detection and sound detection open their own screens. The config type is checked once in
 * onCreate to hide video occlusion for XVR channels. showContent, an override the base class
 * calls, only enables or disables the sound detection row based on the inherited device config.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.live.CustomViewModelFactory;

public class NvrChannelAlarmActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NvrChannelAlarmActivity.class));
    }

    private View motionView;//运动检测
    private View videoLostView; //影像丢失
    private View videoOcclusionView; //影像遮挡
    private View alarmInputView; //报警输入
    private View alarmOutputView; //报警输出
    private View abnormalAlarmView; //异常警报
    /**
     * Sound detection row; this is the only view whose state showContent derives from the loaded
     * config.
     */
    private View audioDetectionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_nvr_channel_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_alarm); //普通报警
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        motionView = findViewById(R.id.motion_detection);
        videoLostView = findViewById(R.id.video_lost);
        alarmInputView = findViewById(R.id.alarm_input);
        alarmOutputView = findViewById(R.id.alarm_output);
        videoOcclusionView = findViewById(R.id.video_occlusion);
        abnormalAlarmView = findViewById(R.id.abnormal_alarm);
        audioDetectionLayout = findViewById(R.id.sound_detection_layout);
        audioDetectionLayout.setOnClickListener(v -> AudioDetectionActivity.start(requireActivity()));

        // A ViewModelProvider scoped to this activity returns the same instance for later get
        // calls with this owner and class. The config read here therefore comes from the
        // activity's shared view model.
        DeviceConfigViewModel deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // This local variable shadows the inherited deviceConfig field. showContent uses the
        // field, not this value.
        IDeviceConfig deviceConfig = deviceConfigViewModel.getDeviceConfig();
        if (deviceConfig instanceof ChannelNewConfigInfo && ((ChannelNewConfigInfo) deviceConfig).isXVR()) {
            // GONE removes the occlusion row and its space for XVR channels. The click listener
            // below is still attached, but the row cannot be tapped.
            videoOcclusionView.setVisibility(View.GONE);
        }

        motionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//运动检测
                ChannelAlarmMotionActivity.start(NvrChannelAlarmActivity.this);
            }
        });

        videoLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//影像丢失
                // Video loss, alarm in, alarm out, video cover and exception all share one detail
                // screen. They differ only in the event path passed here.
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/video-loss");
            }
        });

        alarmInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//报警输入
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/alarm-in");
            }
        });

        alarmOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//报警输出
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/alarm-out");
            }
        });
        videoOcclusionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//影像遮挡
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/video-cover");
            }
        });
        abnormalAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//异常警报
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/exception");
            }
        });

        initViewModel();
    }

    @Override
    public void showContent() {
        // The row is enabled only when isCanShow accepts the sub-menu flag for id -2147483471.
        audioDetectionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483471)));
    }

    @Override
    public String deviceConfigUrl() {
        return "";
    }
}
