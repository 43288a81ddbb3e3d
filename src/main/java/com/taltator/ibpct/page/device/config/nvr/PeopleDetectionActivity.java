/*
 * People-detection smart alarm screen, following the same flow as the area screens. It binds the
 * views, runs initViewModel, shows the linkage row and, when deviceConfig exists, sends
 * {"current":14} with the shared setting action code. The overridden getters hand the switch, the
 * period-state text and the area text to BaseSmartAlarmActivity. The linkage row sends channel
 * configs to a fixed human-detect path and other types to the all-IPC screen with
 * deviceConfigUrl().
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

public class PeopleDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView enterAreaDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    private View linkageConfigurationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, PeopleDetectionActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView comes first so that the fields returned by the getters are set before
        // initViewModel runs.
        initView();
        initViewModel();
        // The row is shown for every config type.
        linkageConfigurationView.setVisibility(View.VISIBLE);
        // Nothing is sent when no config is loaded.
        if (deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Produces {"current":14}; the area and face screens send 11, 12 and 13 with the
                // same action code.
                jsonObject.put("current", 14);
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
                if (deviceConfig instanceof ChannelNewConfigInfo) {
                    // Channel configs get a fixed event path, much as the face screen does, rather
                    // than deviceConfigUrl().
                    ChannelLinkConfigActivity.start(PeopleDetectionActivity.this, "/api/event/human-detect");
                } else {
                    // Any other config type falls back to the all-IPC linkage screen with this
                    // screen's deviceConfigUrl().
                    IPCLinkConfigAllActivity.start(requireActivity(), deviceConfigUrl());
                }
            }
        });
    }

    @Override
    public MySwitchView getMySwitchView() {
        // Returns a field assigned in initView, so it is null before that runs; the same holds for
        // the next two getters.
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
        return R.layout.myls_activity_people_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.person_event);
    }


    @Override
    public int getActionOptions() {
        // A fixed value, distinct from those of the enter-area, leave-area and face-snap screens.
        return -2147483475;
    }
}
