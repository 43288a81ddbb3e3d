/*
 * Shows and edits a device setting screen whose option code is -2147483489: the OSD switch writes
 * to that code and showContent reads it back. The enable switch, the detection-area view and the
 * period-state view are handed to the base class through getter overrides rather than wired here.
 * The linkage row opens one of two link-configuration screens, chosen by the runtime type of
 * deviceConfig.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSmartLineActivity extends BaseSmartAlarmActivity {

    private MySwitchView enableSwitchView;

    private MySwitchView osdSwitchView;
    private TextView detectionAreaTextView, detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    private View linkageConfigurationView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceSmartLineActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // Views are looked up before initViewModel so osdSwitchView already exists if showContent
        // runs and writes to it.
        initView();
        initViewModel();
    }

    private void initView() {
        enableSwitchView = findViewById(R.id.line_crossing_count_switch);
        osdSwitchView = findViewById(R.id.counting_osd_display_switch);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);

        osdSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    showLoading();
                    // Marks that a reply to this setting is awaited, paired with the loading
                    // indicator just shown.
                    isWaitSettingBack = true;
                    JSONObject jsonObject = new JSONObject();
                    // The switch state is sent as 1 or 0, the same values showContent reads back:
                    // checking it sends {"osd":1,"save":true}.
                    jsonObject.put("osd", isChecked ? 1 : 0);
                    jsonObject.put("save", true);
                    // Same option code that showContent queries and getActionOptions returns, so
                    // the written value is the one read back.
                    deviceConfig.setting(-2147483489, jsonObject.toString());
                } catch (JSONException e) {

                }
            }
        });

        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChannelNewConfigInfo configs use the channel link screen with a fixed event
                // path; any other config uses the all-in-one screen with this screen's
                // deviceConfigUrl().
                if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
                    IPCLinkConfigAllActivity.start(requireActivity(), deviceConfigUrl());
                } else {
                    ChannelLinkConfigActivity.start(requireActivity(),"/api/event/line-crossing-count");
                }
            }
        });
    }

    @Override
    public void showContent() {
        super.showContent();
        // The "info" sub-attribute holds a JSON object; when it is null or empty the OSD switch is
        // left unchanged.
        String info = deviceConfig.querySubAttr(-2147483489, "info");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject osdObj = new JSONObject(info);
                // optInt gives 0 when "osd" is absent, so a missing key shows the switch off;
                // invalid JSON is only printed.
                int osd = osdObj.optInt("osd");

                osdSwitchView.setCheckedStatus(osd == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These overrides hand this layout's views to the base class, which owns their behaviour.
     */
    @Override
    public MySwitchView getMySwitchView() {
        return enableSwitchView;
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
        return R.layout.myls_activity_device_smart_line;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.line_crossing_count);
    }

    @Override
    public int getActionOptions() {
        // Same code used for the OSD setting and query above.
        return -2147483489;
    }
}
