/*
 * Builds the region-entry detection settings screen on BaseSmartAlarmActivity, supplying the
 * layout, title, switch, time text view and area view through overrides. Its action code,
 * 0X80000084, is the same one DetectionAreaEnterDetectionActivityActivity edits. After the views
 * are found and initViewModel runs, onCreate shows the linkage row only for ChannelNewConfigInfo
 * configs and writes {"current":11} under 0X80000071.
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

public class EnterAreaConfigActivity extends BaseSmartAlarmActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context, EnterAreaConfigActivity.class));
    }

    private MySwitchView enterAreaDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;
    private View linkageConfigurationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first so that linkageConfigurationView is assigned before its visibility
        // is set below.
        initView();
        initViewModel();
        // instanceof is false for null, so a null deviceConfig also hides the linkage row.
        if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
            linkageConfigurationView.setVisibility(View.GONE);
        } else {
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        if (deviceConfig != null) {
            // FaceSnapActivity sends 13 under the same 0X80000071 code. Any exception from put is
            // ignored.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("current", 11);
            } catch (Exception e) {}
            deviceConfig.setting(0X80000071, jsonObject.toString());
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
            public void onClick(View view) {
                // The linkage screen receives the same URL that the entry detection-area screen
                // returns from deviceConfigUrl.
                ChannelLinkConfigActivity.start(EnterAreaConfigActivity.this, "/api/event/region-entrance");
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
        return R.layout.activity_enter_area_config;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.config_enter_area);
    }

    @Override
    public int getActionOptions() {
        // Matches DetectionAreaEnterDetectionActivityActivity.deviceConfigOptions, so both screens
        // use one option code.
        return 0X80000084;
    }
}
