/*
 * Configures an alarm input through three device-config codes: -2147483577 for enable ("1"/"0"),
 * -2147483576 for the input type ("0" normally open, otherwise normally closed), and -2147483575
 * for the detection schedule. The switch and the option dialog send settings and raise the
 * loading/wait state. showContent reads all three codes back, and it shows the schedule as all-day
 * when enough full-day ranges are found, custom otherwise. The period and linkage rows open other
 * screens with the schedule code or this screen's URL.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;

public class GeneralAlarmAlarmInputActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralAlarmAlarmInputActivity.class));
    }

    private MySwitchView alarmInputSwitch;
    private TextView alarmTypeTextView, detectionPeriodTextView;

    private TextView alarmTypeState, detectionPeriodState;

    private View linkageView;

    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_general_alarm_alarm_input);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_input);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
        // Sent after initViewModel, with a null check because deviceConfig may still be unset
        // here.
        if (deviceConfig != null) {
            deviceConfig.setting(-2147483577, "input");
        }
    }

    private void initView() {
        alarmInputSwitch = findViewById(R.id.alarm_input);
        alarmTypeTextView = findViewById(R.id.alarm_type);
        detectionPeriodTextView = findViewById(R.id.detection_period);

        alarmTypeState = findViewById(R.id.alarm_type_state);
        detectionPeriodState = findViewById(R.id.detection_period_state);

        linkageView = findViewById(R.id.linkage_configuration);
        linkageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPCLinkConfigAllActivity.start(requireContext(), "/api/event/alarm-schedule");
            }
        });

        // Passes the schedule code that showContent reads to summarise the period.
        detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测时间段
                AlarmInputDetectionPeriodActivity.start(GeneralAlarmAlarmInputActivity.this, -2147483575);
            }
        });

        alarmInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // enable
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    // "1"/"0" matches the "1" test used in showContent.
                    deviceConfig.setting(-2147483577, isChecked ? "1" : "0");
                }
            }
        });

        alarmTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // The dialog and its listener are built once and reused; the chosen list position
                // is sent as the type value, so the first option sends "0".
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int pos, int requestCode) {
                            if (deviceConfig != null) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(-2147483576, String.valueOf(pos));
                            }
                        }
                    });
                }
                String[] strings = new String[]{getString(R.string.open_always), getString(R.string.close_always)};
                String value = deviceConfig.querySubAttr(-2147483576, "");
                // Preselects "open always" only for "0"; any other value, including empty,
                // preselects "close always".
                optionsDialogFragment.setOptionsList(Arrays.asList(strings), TextUtils.equals(value, "0") ? strings[0] : strings[1]);
                optionsDialogFragment.show(getSupportFragmentManager(), "s_op_alarm");
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String value = deviceConfig.querySubAttr(-2147483577, "");
        alarmInputSwitch.setCheckedStatus(TextUtils.equals("1", value));
        // 类型  0：常开  1：常闭
        value = deviceConfig.querySubAttr(-2147483576, "");
        alarmTypeState.setText(TextUtils.equals(value, "0") ? R.string.open_always : R.string.close_always);

        // Schedule is a JSON array of days, each an array of strings; every string is compared as
        // text with the full-day range ["00:00","23:59"] or ["00:00","24:00"], as
        // JSONArray.toString renders them with no spaces.
        value = deviceConfig.querySubAttr(-2147483575, "");
        boolean isCustomTime = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray fullArray = new JSONArray();
                JSONArray fullArray2 = new JSONArray();
                String full = String.format(Locale.US, "%02d:%02d", 0, 0);
                fullArray.put(full);
                fullArray2.put(full);
                full = String.format(Locale.US, "%02d:%02d", 23, 59);
                fullArray.put(full);
                full = String.format(Locale.US, "%02d:%02d", 24, 0);
                fullArray2.put(full);
                JSONArray valueJsonArray = new JSONArray(value);
                int total = 0;
                for (int i = 0; i < valueJsonArray.length(); i++) {
                    JSONArray inJson =  valueJsonArray.optJSONArray(i);
                    // At most one match is counted per day; a day that is not an array throws, and
                    // the catch below leaves the all-day summary.
                    for (int j = 0; j < inJson.length(); j++) {
                        if (TextUtils.equals(fullArray.toString(),inJson.optString(j)) || TextUtils.equals(fullArray2.toString(),inJson.optString(j))) {
                            total++;
                            break;
                        }
                    }
                }
                // Seven or more full-day days show all-day detection, e.g. seven days of
                // ["00:00","24:00"] give total 7; six give custom. An empty or invalid value also
                // shows all-day.
                isCustomTime = total < 7;
            } catch (Exception e) {}
        }
        detectionPeriodState.setText(isCustomTime ? R.string.custom_time_period : R.string.all_day_detection);
    }

    @Override
    public boolean mustShouldRefresh() {
        return true;
    }

    @Override
    public String deviceConfigUrl() {
        // Also the path the linkage row opens.
        return "/api/event/alarm-schedule";
    }
}
