/*
 * Builds the people-gathering detection settings screen on top of BaseSmartAlarmActivity. The
 * switch, the area view and the period-state text go to the base through the getter overrides,
 * along with this screen's own layout, title and option code. The fields keep out-of-bounds names
 * but are bound to views in activity_smart_alarm_people_gathering_detection. In onCreate the base
 * is set up first, and the views are found before initViewModel runs. The linkage entry opens
 * ChannelLinkConfigActivity with deviceConfigUrl(). It appears only when deviceConfig is a
 * ChannelNewConfigInfo, and in that case a setting with JSON {"current":9} is sent.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;

import org.json.JSONObject;

public class SmartAlarmPeopleGatheringDetectionActivity extends BaseSmartAlarmActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SmartAlarmPeopleGatheringDetectionActivity.class));
    }

    private MySwitchView outOfBoundsDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    @Override
    public MySwitchView getMySwitchView() {
        return outOfBoundsDetectionStateSwitch;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
        View linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelLinkConfigActivity.start(requireActivity(),deviceConfigUrl());
            }
        });
        // A null deviceConfig also fails instanceof, which hides the entry and skips the setting.
        if ((!(deviceConfig instanceof ChannelNewConfigInfo))) {
            linkageConfigurationView.setVisibility(View.GONE);
        }else{
            linkageConfigurationView.setVisibility(View.VISIBLE);
            if (deviceConfig != null){
                // The fixed key and int value cannot make put throw, so the setting always carries
                // {"current":9}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("current",9);
                }catch (Exception exception){

                }
                deviceConfig.setting(-2147483535,jsonObject.toString());
            }
        }
    }

    private void initView(){
        outOfBoundsDetectionStateSwitch = findViewById(R.id.out_of_bounds_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_alarm_people_gathering_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.people_gathering_detection);
    }

    @Override
    public int getActionOptions() {
        return -2147483563;
    }
}
