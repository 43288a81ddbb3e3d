/*
 * Extends the parent custom-time page with an on/off switch for one recording strategy. start
 * passes an options value and a type. onCreate reads the type to label the page and send the
 * strategy string. showContent resends that string each time the parent redraws, then reads the
 * recordType sub-attribute and masks it to set the switch. Toggling the switch shows loading, sets
 * isWaitSettingBack and sends "1" or "0" under its own setting id, and the time picker opened by
 * the parent is capped at 24 hours.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodCustomTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class WifiRecordPlanTimeActivity extends AlarmInputDetectionPeriodCustomTimeActivity {

    private MySwitchView recordStatusSwitchView;
    private static final String TYPE_KEY = "rec_k";
    /**
     * 0 picks timed recording and any other type value picks smart; it stays 0 when the type extra
     * is absent, since getIntExtra also defaults to 0.
     */
    private int startType;

    public static void start(Context context, int options, int type) {
        Intent intent =  new Intent(context,WifiRecordPlanTimeActivity.class);
        intent.putExtra("ret_options_k",options);
        intent.putExtra(TYPE_KEY,type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView recordLayoutTextView = findViewById(R.id.timed_record_layout);
        recordStatusSwitchView = findViewById(R.id.timed_record_status);
        // The listener does nothing while deviceConfig is null, so no setting is sent before a
        // config has loaded.
        recordStatusSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483546,b?"1":"0");
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra(TYPE_KEY)) {
            startType = intent.getIntExtra(TYPE_KEY,0);
            recordLayoutTextView.setText(startType == 0?R.string.timed_record:R.string.smart_record);
            // 0 = timed record strategy, 4 = smart record strategy
            if (deviceConfig != null) {
                deviceConfig.setting(-2147483547,startType == 0?"0":"4");
            }
        }
    }

    @Override
    public void showSelectTimeDialogFragment(SelectTimeDialogFragment selectTimeDialogFragment) {
        super.showSelectTimeDialogFragment(selectTimeDialogFragment);
        // The 24-hour cap is set on the dialog only after the parent call has handled it.
        selectTimeDialogFragment.setMAX_HOUR(24);
    }

    @Override
    public void showContent() {
        super.showContent();
        // The parent draws from onCreate too, where a page opened without a loaded config has none.
        if (deviceConfig == null) return;
        deviceConfig.setting(-2147483547,startType == 0?"0":"4");
        String result = deviceConfig.querySubAttr(-2147483546,"recordType");

        try {
            // A null or non-numeric attribute throws NumberFormatException, which is caught below
            // and leaves the switch as it was. Example: status 6 gives 6 & 2 = 2 and 6 & 4 = 4, so
            // both pages show on; status 2 on the smart page gives 2 & 4 = 0, so it shows off.
            int status = Integer.parseInt(result);
            // bit 2 marks timed recording, bit 4 smart recording
            int recordType = 2;
            if (startType != 0) {
                recordType = 4;
            }
            recordStatusSwitchView.setCheckedStatus((status & recordType) > 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_record_plan_time;
    }
}
