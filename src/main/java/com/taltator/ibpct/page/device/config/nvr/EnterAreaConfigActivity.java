/*
 * Enter-area smart alarm screen. onCreate binds the switch, area, period and linkage views, then
 * runs initViewModel, then sends a setting request with {"current":11} when deviceConfig is
 * present. The overridden getters hand three of those views to BaseSmartAlarmActivity, alongside
 * the layout, title and option constant. The linkage row opens a linkage screen chosen by the
 * runtime type of deviceConfig and passes it deviceConfigUrl().
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.taltator.ibpct.page.device.config.BaseSmartAlarmActivity;
import com.taltator.ibpct.page.device.config.ChannelLinkConfigActivity;
import com.taltator.ibpct.page.device.config.IPCLinkConfigAllActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

/**
 * 进入区域
 */
public class EnterAreaConfigActivity extends BaseSmartAlarmActivity {

    private MySwitchView enterAreaDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    private View linkageConfigurationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, EnterAreaConfigActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before anything reads the getters, because they return fields that are
        // only assigned there.
        initView();
        initViewModel();
        boolean showLinkConfig = deviceConfig instanceof ChannelNewConfigInfo;
        // The linkage row is made visible for every config type; the click handler in initView
        // decides where it leads.
        linkageConfigurationView.setVisibility(View.VISIBLE);
        // With no config loaded, no request is sent.
        if (deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The payload becomes {"current":11}. The leave-area, face-snap and people screens
                // send the same action code with 12, 13 and 14.
                jsonObject.put("current", 11);
            } catch (Exception e) {
            }
            deviceConfig.setting(-2147483523, jsonObject.toString());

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
                // A ChannelNewConfigInfo config goes to the channel linkage screen and any other
                // type to IPCLinkConfigAllActivity. Both receive this screen's deviceConfigUrl().
                if (deviceConfig instanceof ChannelNewConfigInfo) {
                    ChannelLinkConfigActivity.start(requireActivity(), deviceConfigUrl());
                } else {
                    IPCLinkConfigAllActivity.start(requireActivity(), deviceConfigUrl());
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
        return R.layout.myls_activity_enter_area_config;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.config_enter_area);
    }


    @Override
    public int getActionOptions() {
        // A fixed value that differs from the ones returned by the leave-area, face-snap and
        // people screens.
        return -2147483504;
    }
}
