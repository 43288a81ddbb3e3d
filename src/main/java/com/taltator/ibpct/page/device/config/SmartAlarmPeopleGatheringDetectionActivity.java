/*
 * Sets up the people-gathering detection screen on BaseSmartAlarmActivity, supplying its layout,
 * title, state switch, time and area views, and its own action-options code through overrides. In
 * onCreate, initView fills the view fields before initViewModel is called. A linkage-configuration
 * entry is wired to open the channel or IPC linkage screen, depending on the config type. For
 * ChannelNewConfigInfo configs, onCreate then sends {"current":9} under the same setting code the
 * out-of-bounds screen uses with 7.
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

public class SmartAlarmPeopleGatheringDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView outOfBoundsDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SmartAlarmPeopleGatheringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
        // At click time the type of deviceConfig picks the linkage screen, and both options are
        // passed deviceConfigUrl().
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
        // Shown before the type check below, so it is visible for any config type.
        linkage_configuration.setVisibility(View.VISIBLE);
        // Non-channel configs and a null config skip the setting and leave onCreate here.
        if (!(deviceConfig instanceof ChannelNewConfigInfo) || deviceConfig == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The key is non-null, so put cannot fail and the sent body is {"current":9}.
            jsonObject.put("current", 9);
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
        return R.layout.myls_activity_smart_alarm_people_gathering_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.people_gathering_detection);
    }

    @Override
    public MySwitchView getMySwitchView() {
        return outOfBoundsDetectionStateSwitch;
    }

    @Override
    public int getActionOptions() {
        // The code the base class receives from this hook; it differs from the out-of-bounds
        // value.
        return -2147483555;
    }

    @Override
    public TextView getTimeTextView() {
        // The period-state text view, rather than detectionPeriodTextView, serves as the time
        // view.
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }
}
