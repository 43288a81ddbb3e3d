/*
 * Menu of general channel alarms in which each row opens an editor screen. Motion detection opens
 * its own screen. The other five open ChannelVideoLostActivity with an event path, and these are
 * the same path strings that the alarm-out linkage screen maps to linkType codes 1 to 5:
 * video-loss 1, video-cover 2, exception 3, alarm-in 4 and alarm-out 5. No device state is read
 * here.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 通道报警设置
 */
public class NvrChannelAlarmActivity extends HsBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, NvrChannelAlarmActivity.class);
        context.startActivity(intent);
    }

    /**
     * Row views, each of which is only given a click handler in onCreate.
     */
    private View motionView, videoLostView, alarmInputView, alarmOutputView,
            videoOcclusionView, abnormalAlarmView;//移动侦测//视频丢失//报警输入//报警输出//视频遮挡//异常报警

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_channel_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        motionView = findViewById(R.id.motion_detection);
        videoLostView = findViewById(R.id.video_lost);
        alarmInputView = findViewById(R.id.alarm_input);
        alarmOutputView = findViewById(R.id.alarm_output);
        videoOcclusionView = findViewById(R.id.video_occlusion);
        abnormalAlarmView = findViewById(R.id.abnormal_alarm);
        // Unlike the other rows, motion detection passes no path.
        motionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动侦测
                ChannelAlarmMotionActivity.start(NvrChannelAlarmActivity.this);
            }
        });
        // All five path-based rows open the same screen and differ only in the path string passed.
        videoLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频丢失
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/video-loss");
            }
        });
        alarmInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //报警输入
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/alarm-in");
            }
        });
        alarmOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //报警输出
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/alarm-out");
            }
        });
        videoOcclusionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频遮挡
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/video-cover");
            }
        });
        abnormalAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //异常报警
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this, "/api/event/exception");
            }
        });
    }
}
