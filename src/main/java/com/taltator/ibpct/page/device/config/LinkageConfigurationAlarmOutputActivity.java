/*
 * Sets up alarm-output linkage: an enable switch, an output time chosen from a list the device
 * supplies, and a link to the detection-period screen. Every read and write uses sub-menu id
 * -2147483535, and reads pass "all". After initViewModel(), onCreate writes the alarm type under
 * id -2147483534. showContent() parses the "all" response to set the switch, the time text and the
 * all-day or custom label.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationAlarmOutputActivity extends BaseDeviceConfigActivity {
    private static final String ALARM_TYPE_KEY = "alarm_type";
    private ListOptionsDialogFragment optionsDialogFragment;
    private MySwitchView outputSwitch;
    private TextView timeValueTextView;
    private TextView timeStatusTextView;
    /**
     * Used only by the one alarmTypeValue write at the end of onCreate. The payloads here carry no
     * type or url.
     */
    private int alarmType = 0;

    public static void start(Context activity, int alarmType) {
        Intent intent = new Intent(activity, LinkageConfigurationAlarmOutputActivity.class);
        intent.putExtra(ALARM_TYPE_KEY, alarmType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes( R.color.homeUserBackground),getColorIntByRes( R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_linkage_configuration_alarm_output);
        alarmType = getIntent().getIntExtra(ALARM_TYPE_KEY, 0);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        outputSwitch = findViewById(R.id.output_alarm_linkage_switch);
        timeValueTextView = findViewById(R.id.time_value);
        timeStatusTextView = findViewById(R.id.detection_period);
        // Sends only the "enable" flag. A JSONException is swallowed, so a failed build sends
        // nothing.
        outputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject json = new JSONObject();
                        json.put("enable", isChecked);
                        deviceConfig.setting(-2147483535, json.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });
        // Does nothing while deviceConfig is null. The dialog is built once and reused on later
        // taps.
        findViewById(R.id.time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int position, int requestCode) {
                                try {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    JSONObject json = new JSONObject();
                                    // Sends the picked index, not the option text. For example,
                                    // with the array ["5","10","30"], choosing "30" sends time 2.
                                    json.put("time", position);
                                    deviceConfig.setting(-2147483535, json.toString());
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }

                    // Expects a "time" object holding a "current" string and an "array" of option
                    // strings. If the data is empty, or either key is missing, no dialog is shown.
                    String data = deviceConfig.querySubAttr(-2147483535, "all");
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONObject jsonObject = json.getJSONObject("time");
                            String current = jsonObject.optString("current");
                            JSONArray arrayJson = jsonObject.getJSONArray("array");
                            List<String> optionsList = new ArrayList<>();
                            for (int i = 0; i < arrayJson.length(); i++) {
                                optionsList.add(arrayJson.optString(i));
                            }
                            // The device's strings are listed unchanged, and the entry equal to
                            // "current" is preselected.
                            optionsDialogFragment.setOptionsList(optionsList, current);
                            optionsDialogFragment.show(getSupportFragmentManager(), "choose_time");
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });
        findViewById(R.id.detection_period_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detection-period screen is given the same id -2147483535, so the schedule it
                // edits is the one showContent() reads back.
                AlarmInputDetectionPeriodActivity.start(LinkageConfigurationAlarmOutputActivity.this, -2147483535);
            }
        });
        initViewModel();
        // This write happens only if deviceConfig is non-null once initViewModel() has returned.
        if (deviceConfig != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("alarmTypeValue", alarmType);
                deviceConfig.setting(-2147483534, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String data = deviceConfig.querySubAttr(-2147483535, "all");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "enable" key reads as false, so the switch is unchecked.
                    boolean isOpen = jsonObject.optBoolean("enable");
                    outputSwitch.setCheckedStatus(isOpen);
                    JSONObject timeJson = jsonObject.optJSONObject("time");
                    timeValueTextView.setText(timeJson.optString("current"));
                    // A day counts as all-day when one of its entries matches a full-day range
                    JSONArray jsonArray = jsonObject.optJSONArray("schedule");
                    boolean isCustom = false;
                    // Despite the names, start and end each hold one full-day range:
                    // ["00:00","23:59"] and ["00:00","24:00"]. They are compared as JSON text, so
                    // an entry must match that text exactly.
                    JSONArray start = new JSONArray();
                    JSONArray end = new JSONArray();
                    start.put(String.format(Locale.US, "%02d:%02d", 0, 0));
                    end.put(String.format(Locale.US, "%02d:%02d", 0, 0));
                    start.put(String.format(Locale.US, "%02d:%02d", 23, 59));
                    end.put(String.format(Locale.US, "%02d:%02d", 24, 0));
                    int n = 0;
                    // "schedule" is an array of days, and each day is an array of string entries.
                    // The break makes each day count at most once.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray array = jsonArray.optJSONArray(i);
                        for (int j = 0; j < array.length(); j++) {
                            String code = array.optString(j);
                            if (TextUtils.equals(start.toString(), code)
                                    || TextUtils.equals(end.toString(), code)) {
                                n++;
                                break;
                            }
                        }
                    }
                    // Fewer than seven full-day days means custom. For example, seven days that
                    // each include ["00:00","24:00"] give n = 7 and "all day". If one day has only
                    // an 08:00 to 18:00 entry, n is 6 and the label reads custom.
                    isCustom = n < 7;
                    timeStatusTextView.setText(isCustom ? R.string.custom_time_period : R.string.all_day_detection);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The same fixed path is returned whatever the alarm type.
        return "/api/event/alarm-out";
    }

}
