/*
 * Leave-area smart alarm screen, matching the enter-area screen step for step. The only
 * differences are the payload value 12, the layout, the title and the option constant. onCreate
 * binds the views, runs initViewModel, shows the linkage row and, when deviceConfig exists, sends
 * {"current":12} with the shared setting action code. The linkage row opens the channel or all-IPC
 * linkage screen depending on the config's runtime type, passing deviceConfigUrl().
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
 * 离开区域
 */
public class LeaveAreaActivity extends BaseSmartAlarmActivity {

    private MySwitchView enterAreaDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    private View linkageConfigurationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, LeaveAreaActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initViewModel so that the getters already return them.
        initView();
        initViewModel();
        boolean showLinkConfig = deviceConfig instanceof ChannelNewConfigInfo;
        // The row is shown whatever the config type; the click handler picks the destination.
        linkageConfigurationView.setVisibility(View.VISIBLE);
        // A null config means no request is sent.
        if (deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Produces {"current":12}; the enter-area screen uses 11 with the same action
                // code.
                jsonObject.put("current", 12);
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
                // ChannelNewConfigInfo configs open ChannelLinkConfigActivity and every other type
                // opens IPCLinkConfigAllActivity, both with deviceConfigUrl().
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
        // Returns a field assigned in initView, so it is null before initView runs; the same holds
        // for the next two getters.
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
        return R.layout.myls_activity_leave_area;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.config_leave_area);
    }


    @Override
    public int getActionOptions() {
        // A fixed value, distinct from the enter-area value and from those of the face and people
        // screens.
        return -2147483500;
    }
}
