/*
 * Shows whether two recording modes are on, read as bit flags from a single "recordType" value,
 * and opens WifiRecordPlanTimeActivity to edit either mode. Both rows pass the same config key,
 * -2147483546, that showContent reads, with 0 for the timed row and 1 for the smart row.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;

/**
 * 录像配置
 */
public class WifiChannelRecordSettingActivity extends BaseConfigActivity {
    private TextView timeTextView;
    private TextView smartTextView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WifiChannelRecordSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.recording_configuration);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_record_setting;
    }

    @Override
    public void initActivityView() {
        View timedRecordLayout = findViewById(R.id.timed_record_layout);
        timeTextView = findViewById(R.id.timed_record_value);
        View smartLayout = findViewById(R.id.smart_layout);
        smartTextView = findViewById(R.id.smart_value);

        // requireActivity() supplies the Context; the two rows differ only in their third
        // argument.
        timedRecordLayout.setOnClickListener(view -> WifiRecordPlanTimeActivity.start(requireActivity(), -2147483546, 0));
        smartLayout.setOnClickListener(view -> WifiRecordPlanTimeActivity.start(requireActivity(), -2147483546, 1));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String recordValue = deviceConfig.querySubAttr(-2147483546, "recordType");
            try {
                // Example: recordType "6" (binary 110) sets both tested bits, so both rows read
                // open; "2" shows timed open and smart closed; bit 0 is never checked.
                int value = Integer.parseInt(recordValue);
                if ((value & 0b10) > 0) {
                    timeTextView.setText(R.string.dev_channel_open);
                } else {
                    timeTextView.setText(R.string.close);
                }

                if ((value & 0b100) > 0) {
                    smartTextView.setText(R.string.dev_channel_open);
                } else {
                    smartTextView.setText(R.string.close);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
