/*
 * Shows the recording-plan time page for one recording type, reusing the parent's period editor
 * along with its deviceConfig and pending-reply flag. The type extra chooses between the timed and
 * smart labels and is sent to the device as "0" or "4". showContent reads the record type flags to
 * set a single on/off switch, and toggling that switch sends the new state.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.SelectTimeDialogFragment;
import com.taltator.ibpct.page.device.config.AlarmInputDetectionPeriodCustomTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class WifiRecordPlanTimeActivity extends AlarmInputDetectionPeriodCustomTimeActivity {

    private static final String TYPE_KEY = "rec_k";
    private MySwitchView recordStatusSwitchView;
    private int startType;

    /**
     * result is stored under "ret_options_k"; a type of 0 means timed recording and any other
     * value means smart recording.
     */
    public static void start(Context context, int result, int type) {
        Intent intent = new Intent(context, WifiRecordPlanTimeActivity.class);
        intent.putExtra("ret_options_k", result);
        intent.putExtra(TYPE_KEY, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView timedRecordLayout = findViewById(R.id.timed_record_layout);
        recordStatusSwitchView = findViewById(R.id.timed_record_status);
        recordStatusSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the config has loaded, toggling changes only the switch itself.
                if (deviceConfig != null) {
                    // 录像计划开关
                    int callId = -2147483538;
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(callId, isChecked ? "1" : "0");
                }
            }
        });
        Intent intent = getIntent();
        if (intent.hasExtra(TYPE_KEY)) {
            // 0: 定时录像, 其他: 智能录像
            startType = intent.getIntExtra(TYPE_KEY, 0);
            timedRecordLayout.setText(startType == 0 ? R.string.timed_record : R.string.smart_record);
            // The type selection is also sent on each showContent, because deviceConfig may still
            // be null at this point.
            if (deviceConfig != null) {
                deviceConfig.setting(-2147483539, startType == 0 ? "0" : "4");
            }
        }
    }

    @Override
    public void showSelectTimeDialogFragment(SelectTimeDialogFragment selectTimeDialogFragment) {
        super.showSelectTimeDialogFragment(selectTimeDialogFragment);
        // Applied after the parent shows the dialog, allowing hours up to 24 in this picker.
        selectTimeDialogFragment.setMAX_HOUR(24);
    }

    @Override
    public void showContent() {
        super.showContent();
        // The parent draws from onCreate too, where a page opened without a loaded config has none.
        if (deviceConfig == null) {
            return;
        }
        deviceConfig.setting(-2147483539, startType == 0 ? "0" : "4");
        String recordType = deviceConfig.querySubAttr(-2147483538, "recordType");
        try {
            // recordType is a bit set in which timed uses 0x02 and smart uses 0x04, so "6" turns
            // the switch on for both types and "2" only for timed; a value that is not a number
            // leaves the switch unchanged.
            int type = Integer.parseInt(recordType);
            if (startType == 0) {
                recordStatusSwitchView.setCheckedStatus((type & 0x02) > 0);
            } else {
                recordStatusSwitchView.setCheckedStatus((type & 0x04) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_record_plan_time;
    }
}
