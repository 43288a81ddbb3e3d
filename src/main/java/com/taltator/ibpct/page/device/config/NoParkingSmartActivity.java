/*
 * Sets up the illegal parking smart alarm screen on top of BaseSmartAlarmActivity. The base
 * receives this screen's layout, title, on/off switch, period text and area view through the
 * overridden getters. For channel configs, onCreate also sends a fixed setting. The linkage row
 * opens either the IPC linkage screen or the channel linkage screen, depending on the config type.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

/**
 * 违法停车
 */
public class NoParkingSmartActivity extends BaseSmartAlarmActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NoParkingSmartActivity.class));
    }

    private MySwitchView enterAreaDetectionStateSwitch;//违法停车开关
    private TextView detectionAreaTextView; //检测区域
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView; //检测时段
    private View linkageConfigurationView;     //报警联动配置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up these ids after super.onCreate, so they must exist in the layout named
        // by getLayoutId.
        initView();
        initViewModel();
        // Checked after initViewModel. Only channel configs are sent the setting {"current":15};
        // other config types send nothing here.
        if (deviceConfig instanceof ChannelNewConfigInfo) {
            if (deviceConfig != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("current", 15);
                } catch (Exception ignored) {
                }
                deviceConfig.setting(-2147483523, jsonObject.toString());
            }
        }
    }

    private void initView() {
        enterAreaDetectionStateSwitch = findViewById(R.id.out_of_bounds_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-channel configs go to the IPC linkage screen with this screen's own config
                // URL. Channel configs use the fixed illegal-parking event path instead.
                if (!(deviceConfig instanceof ChannelNewConfigInfo)) {//IPC
                    IPCLinkConfigAllActivity.start(requireActivity(), deviceConfigUrl());
                } else {
                    ChannelLinkConfigActivity.start(requireActivity(), "/api/event/illegal-parking");
                }
            }
        });
    }

    @Override
    public MySwitchView getMySwitchView() {
        return enterAreaDetectionStateSwitch;
    }

    @Override
    public TextView getTimeTextView() {
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.myls_activity_no_parking_smart;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.illegal_parking);
    }

    @Override
    public int getActionOptions() {
        return -2147483496;
    }
}
