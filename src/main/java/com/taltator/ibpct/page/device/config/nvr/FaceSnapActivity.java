/*
 * Face-snap alarm screen, built on BaseSmartAlarmActivity. It binds the same five views as the
 * area screens and hands three of them to the base class through getters. It sends the setting
 * request with {"current":13} only when deviceConfig is a ChannelNewConfigInfo. Unlike the area
 * screens, onCreate does not touch the visibility of the linkage row. The row's handler opens
 * either the channel linkage screen with a fixed face-snap path or IPCLinkConfigActivity with a
 * numeric code.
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
import com.taltator.ibpct.page.device.config.IPCLinkConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

/**
 * 人脸抓拍
 */
public class FaceSnapActivity extends BaseSmartAlarmActivity {

    private MySwitchView enterAreaDetectionStateSwitch;

    private TextView detectionAreaTextView;

    private TextView detectionPeriodTextView;

    private TextView detectionPeriodStateTextView;

    private View linkageConfigurationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, FaceSnapActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
        // The instanceof test is false for null, so other config types and a missing config send
        // nothing.
        if (deviceConfig instanceof ChannelNewConfigInfo && deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Produces {"current":13} for the shared action code.
                jsonObject.put("current", 13);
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
                    // Unlike the area screens, the channel branch passes a fixed event path rather
                    // than deviceConfigUrl().
                    ChannelLinkConfigActivity.start(requireActivity(), "/api/event/face-snap");
                } else {
                    // The non-channel branch opens the single-item IPC screen with a numeric code,
                    // using requireContext instead of requireActivity.
                    IPCLinkConfigActivity.start(requireContext(), -2147483477);
                }
            }
        });
    }

    @Override
    public void showContent() {
        // Only defers to the base implementation.
        super.showContent();
    }

    @Override
    public MySwitchView getMySwitchView() {
        // The getters return fields assigned in initView and are null before it runs.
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
        return R.layout.myls_activity_face_snap;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.hs_face_snap);
    }


    @Override
    public int getActionOptions() {
        // A fixed value, distinct from those of the enter-area, leave-area and people screens.
        return -2147483481;
    }
}
