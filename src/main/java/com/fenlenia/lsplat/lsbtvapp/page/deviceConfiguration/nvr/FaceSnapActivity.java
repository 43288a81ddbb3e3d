/*
 * Builds the face-snap settings screen on BaseSmartAlarmActivity, supplying the layout, title,
 * switch, time text view and area view through overrides. Its action code, 0X8000008C, is the same
 * one DetectionFaceSnapDetectionActivityActivity edits. After initView and initViewModel, onCreate
 * shows the linkage row only for ChannelNewConfigInfo configs and writes {"current":13} under
 * 0X80000071.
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

public class FaceSnapActivity extends BaseSmartAlarmActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context, FaceSnapActivity.class));
    }

    /**
     * The field names match the entry-area screen, but the views are looked up in
     * activity_face_snap.
     */
    private MySwitchView enterAreaDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;
    private View linkageConfigurationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first so that linkageConfigurationView is non-null before its
        // visibility is set.
        initView();
        initViewModel();
        // The row is hidden for a null config and for any config that is not a
        // ChannelNewConfigInfo.
        if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
            linkageConfigurationView.setVisibility(View.GONE);
        } else {
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        if (deviceConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // EnterAreaConfigActivity writes 11 under the same 0X80000071 code. Any exception
                // from put is ignored.
                jsonObject.put("current", 13);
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
                // The URL matches DetectionFaceSnapDetectionActivityActivity.deviceConfigUrl.
                ChannelLinkConfigActivity.start(FaceSnapActivity.this, "/api/event/face-snap");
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
        return R.layout.activity_face_snap;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.hs_face_snap);
    }

    @Override
    public int getActionOptions() {
        // Matches DetectionFaceSnapDetectionActivityActivity.deviceConfigOptions, so both screens
        // use one option code.
        return 0X8000008C;
    }
}
