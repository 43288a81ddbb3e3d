/*
 * Shows whether timed and smart recording are on and opens WifiRecordPlanTimeActivity to edit
 * either one. Both rows pass the same key -2147483538, with 0 for the timed plan and 1 for the
 * smart plan. showContent reads "recordType" under that key and tests its bits to pick each label.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;

public class WifiChannelRecordSettingActivity extends BaseConfigActivity {

    private TextView timeTextView;
    private TextView smartTextView;

    public static void start(Context context){
        Intent intent = new Intent(context, WifiChannelRecordSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.recording_configuration);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_record_setting;
    }

    @Override
    public void initActivityView() {
        View timedRecordLayout = findViewById(R.id.timed_record_layout);
        timeTextView = findViewById(R.id.timed_record_value);

        View smartLayout = findViewById(R.id.smart_layout);
        smartTextView = findViewById(R.id.smart_value);

        timedRecordLayout.setOnClickListener((v)->{
            // The third argument picks which plan the next screen edits: 0 for timed, 1 for smart.
            WifiRecordPlanTimeActivity.start(requireActivity(),-2147483538,0);
        });

        smartLayout.setOnClickListener((v)->{
            WifiRecordPlanTimeActivity.start(requireActivity(),-2147483538,1);
        });
    }

    @Override
    public void showContent() {

        if (deviceConfig != null){
            String stringRecordType = deviceConfig.querySubAttr(-2147483538,"recordType");
            try {
                // A null or non-numeric reply throws NumberFormatException, which is caught, so
                // both labels keep their previous text.
                int intRecordType = Integer.parseInt(stringRecordType);
                // recordType is a bit mask: 0x2 is timed and 0x4 is smart. Example: 6 sets both to
                // open, 2 opens only timed, 4 only smart.
                if ((intRecordType & 0x00000002) > 0){
                    timeTextView.setText(R.string.dev_channel_open);
                }else {
                    timeTextView.setText(R.string.dev_channel_osd_rotate0);
                }
                if ((intRecordType & 0x00000004) > 0){
                    smartTextView.setText(R.string.dev_channel_open);
                }else {
                    smartTextView.setText(R.string.dev_channel_osd_rotate0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }
}
