/*
 * Screen for the region-exiting detection settings of a device, built on BaseSmartAlarmActivity.
 * The overrides hand the base class its layout, title, an action value, and the switch, period
 * label and area view it works with. On creation, the screen shows or hides the linkage entry
 * depending on the config's type, then sends a settings request. Tapping the linkage entry opens
 * ChannelLinkConfigActivity with the region-exiting event path.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseSmartAlarmActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ChannelLinkConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;

import org.json.JSONObject;

public class LeaveAreaActivity extends BaseSmartAlarmActivity {
    private MySwitchView enterAreaDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;
    private View linkageConfigurationView;

    /**
     * Puts no extras on the intent, so callers pass nothing to this screen at launch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LeaveAreaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the visibility branch, because that branch dereferences
        // linkageConfigurationView, which is null until findViewById assigns it.
        initView();
        initViewModel();
        // A null deviceConfig also fails instanceof, so it hides the linkage entry too.
        if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
            linkageConfigurationView.setVisibility(View.GONE);
        } else {
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        if (deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            // Builds the payload {"current":12}. Any exception is swallowed, so setting still
            // receives whatever the object holds.
            try {
                jsonObject.put("current", 12);
            } catch (Exception e) {
            }
            deviceConfig.setting(-2147483535, jsonObject.toString());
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
                // Hands the region-exiting event path to the shared linkage config screen.
                ChannelLinkConfigActivity.start(LeaveAreaActivity.this, "/api/event/region-exiting");
            }
        });
    }

    @Override
    public MySwitchView getMySwitchView() {
        return enterAreaDetectionStateSwitch;
    }

    /**
     * Returns the period state label, not detectionPeriodTextView.
     */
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
        return R.layout.activity_leave_area;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.config_leave_area);
    }

    /**
     * Constant handed to the base class unchanged.
     */
    @Override
    public int getActionOptions() {
        return -2147483512;
    }
}
