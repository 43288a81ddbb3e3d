/*
 * Shows and edits a device's alarm output linkage; every query and setting uses id -2147483543,
 * and the endpoint path is fixed. The enable switch and a duration picker send small JSON objects
 * through deviceConfig.setting after showLoading and setting isWaitSettingBack. The picker's
 * options and current value come from querySubAttr with "all". The detection period row opens
 * AlarmInputDetectionPeriodActivity with the same id. showContent parses that same "all" reply to
 * set the switch and the duration text, and to label the schedule as all-day or custom.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationAlarmOutputActivity extends BaseDeviceConfigActivity {


    public static void start(Context context){
        Intent intent = new Intent(context, LinkageConfigurationAlarmOutputActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView outputSwitch;
    private TextView timeValueTextView;
    private TextView timeStatusTextView;

    private ListOptionsDialogFragment optionsDialogFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_configuration_alarm_output);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        outputSwitch = findViewById(R.id.output_alarm_linkage_switch);
        timeValueTextView = findViewById(R.id.time_value);
        timeStatusTextView = findViewById(R.id.detection_period);
        // Sends only {"enable": checked}. A JSON error is swallowed without a log, and nothing is
        // sent when deviceConfig is null.
        outputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("enable", isChecked);
                        deviceConfig.setting(-2147483543, jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });
        // The picker is created once and reused. Its options are refreshed from the device on
        // every tap, and nothing opens when deviceConfig is null.
        findViewById(R.id.time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig != null){
                    if(optionsDialogFragment == null){
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int tag, int id) {
                                try {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    JSONObject jsonObject = new JSONObject();
                                    // The tag itself is sent, not the option text. The other
                                    // linkage activity treats the tag as an index into the option
                                    // list, so with options ["10","30","60"], picking "30" sends
                                    // {"time":1}.
                                    jsonObject.put("time", tag);
                                    deviceConfig.setting(-2147483543, jsonObject.toString());
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }
                    // The reply must hold "time" with "current" and "array". An empty reply skips
                    // the dialog. A missing "time" or "array" throws and is swallowed, so the
                    // dialog does not open.
                    String result = deviceConfig.querySubAttr(-2147483543, "all");
                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject timeObj = jsonObject.getJSONObject("time");
                            String current = timeObj.optString("current");
                            JSONArray array = timeObj.getJSONArray("array");
                            List<String> options = new ArrayList<>();
                            for(int i=0;i<array.length();i++){
                                options.add(array.optString(i));
                            }
                            optionsDialogFragment.setOptionsList(options, current);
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
                // The detection period editor receives the same setting id, so it edits this
                // linkage's schedule.
                AlarmInputDetectionPeriodActivity.start(LinkageConfigurationAlarmOutputActivity.this, -2147483543);
            }
        });
        initViewModel();
    }

    @Override
    public void showContent() {
        if(deviceConfig != null){
            // The "all" reply is parsed in order: enable, then time, then schedule. A missing
            // "time" throws after the switch is set, which leaves the duration text and period
            // label unchanged.
            String result = deviceConfig.querySubAttr(-2147483543, "all");
            if(!TextUtils.isEmpty(result)){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean enable = jsonObject.optBoolean("enable");
                    outputSwitch.setCheckedStatus(enable);
                    JSONObject timeObj = jsonObject.getJSONObject("time");
                    timeValueTextView.setText(timeObj.optString("current"));

                    JSONArray schedule = jsonObject.optJSONArray("schedule");
                    JSONArray defaultSchedule = new JSONArray();
                    JSONArray defaultSchedule1 = new JSONArray();
                    // Two forms count as a whole day: "00:00"–"23:59" and "00:00"–"24:00". Each is
                    // compared as JSONArray text, e.g. ["00:00","23:59"], so a period string must
                    // match that text exactly, with no spacing differences.
                    String beginTime = String.format(Locale.US, "%02d:%02d", 0, 0);
                    String endTime = String.format(Locale.US, "%02d:%02d", 23, 59);
                    String beginTime1 = String.format(Locale.US, "%02d:%02d", 24, 0);
                    defaultSchedule.put(beginTime);
                    defaultSchedule1.put(beginTime);
                    defaultSchedule.put(endTime);
                    defaultSchedule1.put(beginTime1);
                    // count the days whose schedule covers the whole day
                    int finishCount = 0;
                    // The schedule is an array of days, and each day is an array of period
                    // strings. The break makes each day count at most once, however many whole-day
                    // periods it holds.
                    for(int i=0;i<schedule.length();i++){
                        JSONArray subSchedule = schedule.optJSONArray(i);
                        for(int j=0;j<subSchedule.length();j++){
                            String time = subSchedule.optString(j);
                            if(TextUtils.equals(defaultSchedule.toString(), time)
                                    || TextUtils.equals(defaultSchedule1.toString(), time)){
                                finishCount ++;
                                break;
                            }
                        }
                    }
                    // Fewer than seven whole days means custom. For example, six full days and one
                    // day of "08:00"–"18:00" show the custom label, while seven full days show
                    // all-day detection.
                    boolean isCustom = finishCount < 7;
                    timeStatusTextView.setText(isCustom ? R.string.custom_time_period : R.string.all_day_detection);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The path does not depend on any event type, unlike the light linkage screen.
        return "/api/event/alarm-out";
    }
}
