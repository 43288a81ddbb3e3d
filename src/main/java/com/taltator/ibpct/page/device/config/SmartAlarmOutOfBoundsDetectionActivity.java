/*
 * Sets up the out-of-bounds detection screen on top of BaseSmartAlarmActivity by overriding its
 * hooks for the layout, title, state switch, time and area views, and an action-options code. In
 * onCreate, initView fills the view fields before initViewModel is called. A linkage-configuration
 * entry is then wired to open the channel or IPC linkage screen, depending on the type of
 * deviceConfig. For ChannelNewConfigInfo configs, onCreate also sends a setting whose body is
 * {"current":7}.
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

public class SmartAlarmOutOfBoundsDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView outOfBoundsDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    /**
     * Launches with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SmartAlarmOutOfBoundsDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
        // The linkage target is chosen by the type of deviceConfig at click time, and both targets
        // receive deviceConfigUrl().
        View linkage_configuration = findViewById(R.id.linkage_configuration);
        linkage_configuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig instanceof ChannelNewConfigInfo) {
                    ChannelLinkConfigActivity.start(requireActivity(), deviceConfigUrl());
                } else {
                    IPCLinkConfigAllActivity.start(requireActivity(), deviceConfigUrl());
                }
            }
        });
        // The entry is made visible before the early return below, so it shows for every config
        // type.
        linkage_configuration.setVisibility(View.VISIBLE);
        // Only a ChannelNewConfigInfo config goes on to send the setting; any other config,
        // including null, stops here.
        if (!(deviceConfig instanceof ChannelNewConfigInfo) || deviceConfig == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The key is non-null, so put does not throw, and the body is always {"current":7}.
            jsonObject.put("current", 7);
        } catch (Exception ignored) {
        }
        deviceConfig.setting(-2147483523, jsonObject.toString());
    }

    private void initView() {
        outOfBoundsDetectionStateSwitch = findViewById(R.id.out_of_bounds_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }

    @Override
    public int getLayoutId() {
        return R.layout.myls_activity_smart_alarm_out_of_bounds_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.out_of_bounds_detection);
    }

    @Override
    public MySwitchView getMySwitchView() {
        return outOfBoundsDetectionStateSwitch;
    }

    @Override
    public int getActionOptions() {
        // Handed to the base class; the people-gathering screen returns a different value from the
        // same hook.
        return -2147483563;
    }

    @Override
    public TextView getTimeTextView() {
        // The period-state text, not detectionPeriodTextView, is the one exposed as the time view.
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }
}
