/*
 * Screen for loitering detection, built on BaseSmartAlarmActivity. Its overrides give the base
 * class the layout, title, action options value, state switch, period-state text and area view.
 * onCreate adds a linkage entry that opens ChannelLinkConfigActivity for this screen's config URL.
 * The entry appears only when deviceConfig is a ChannelNewConfigInfo, and only then does the
 * screen send a setting request with "current" 8.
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

public class SmartAlarmLoiteringDetectionActivity extends BaseSmartAlarmActivity {


    private MySwitchView loiteringDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SmartAlarmLoiteringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViewModel so the getters hand back real views and not null.
        initView();
        initViewModel();
        View view = findViewById(R.id.linkage_configuration);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelLinkConfigActivity.start(requireActivity(), deviceConfigUrl());
            }
        });
        // Any other config type hides the entry and sends no request. The "current" value is 8
        // here, against 6 for area intrusion and 10 for car detection.
        if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (deviceConfig != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("current", 8);
                } catch (Exception e) {
                }
                deviceConfig.setting(-2147483535, object.toString());
            }
        }
    }

    private void initView() {
        loiteringDetectionStateSwitch = findViewById(R.id.loitering_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }


    @Override
    public MySwitchView getMySwitchView() {
        return loiteringDetectionStateSwitch;
    }

    /**
     * Hands over the period-state text; the other period view found in initView is not returned.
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
        return R.layout.activity_smart_alarm_loitering_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.loitering_detection);
    }

    /**
     * Constant unique to this screen among the smart alarm screens.
     */
    @Override
    public int getActionOptions() {
        return -2147483567;
    }
}
