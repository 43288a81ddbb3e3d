/*
 * Shows and edits alarm-input settings of a device configuration under three sub-attribute keys:
 * an on/off switch, an open/close alarm type, and a weekly detection period. Edits go out at once
 * through deviceConfig.setting, with the loading view shown and isWaitSettingBack raised. The
 * detection period is edited on a separate screen and only summarized here. showContent reads the
 * three keys back into the views.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;

public class GeneralAlarmAlarmInputActivity extends BaseDeviceConfigActivity {
    private MySwitchView alarmInputSwitch;
    private TextView alarmTypeTextView;
    private TextView detectionPeriodTextView;
    private TextView alarmTypeState;
    private TextView detectionPeriodState;
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Plain launch with no extras; all data comes from the device configuration.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralAlarmAlarmInputActivity.class));
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(this.getColorIntByRes(R.color.homeUserBackground),this.getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_alarm_alarm_input);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_input);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
        // Runs after initViewModel, so deviceConfig may already be available here; when it is
        // still null the call is skipped.
        if (deviceConfig != null) {
            deviceConfig.setting(-2147483579, "input");
        }

    }
    private void initView(){
        alarmInputSwitch = findViewById(R.id.alarm_input);
        alarmTypeTextView = findViewById(R.id.alarm_type);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        alarmTypeState = findViewById(R.id.alarm_type_state);
        detectionPeriodState = findViewById(R.id.detection_period_state);
        detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same key that showContent reads for the period summary.
                AlarmInputDetectionPeriodActivity.start(GeneralAlarmAlarmInputActivity.this, -2147483577);
            }
        });
        alarmInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes "1" for on and "0" for off; showContent treats only "1" as on.
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483579, b ? "1":"0");
                }
            }
        });
        alarmTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig == null) return;
                // The dialog and its listener are built once; later clicks only refresh the
                // options and the current choice.
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int selected, int mode) {
                            if (deviceConfig != null) {
                                showLoading();
                                isWaitSettingBack = true;
                                // The option index is sent as a string, so open_always (index 0)
                                // is stored as "0".
                                deviceConfig.setting(-2147483578, String.valueOf(selected));
                            }
                        }
                    });
                }
                String[] ops = new String[]{getString(R.string.open_always), getString(R.string.close_always)};
                String str = deviceConfig.querySubAttr(-2147483578,"");
                // Any stored value other than "0", including an empty one, preselects
                // close_always, which matches how showContent labels it.
                optionsDialogFragment.setOptionsList(Arrays.asList(ops),TextUtils.equals(str,"0")?ops[0]:ops[1]);
                optionsDialogFragment.show(getSupportFragmentManager(),"s_op_alarm");
            }
        });
    }
    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        String str = deviceConfig.querySubAttr(-2147483579,"");
        alarmInputSwitch.setCheckedStatus(TextUtils.equals("1", str));
        str = deviceConfig.querySubAttr(-2147483578,"");
        alarmTypeState.setText(TextUtils.equals(str,"0") ? R.string.open_always : R.string.close_always);
        str = deviceConfig.querySubAttr(-2147483577,"");
        boolean isAllDay = true;
        if(!TextUtils.isEmpty(str)) {
            try{
                // all-day detection means every day of the week has a full 00:00-23:59 or 00:00-24:00 slot
                JSONArray timesBase = new JSONArray();
                JSONArray timesBase2 = new JSONArray();
                String st = String.format(Locale.US,"%02d:%02d",0,0);
                String et = String.format(Locale.US,"%02d:%02d",23,59);
                String et2 = String.format(Locale.US,"%02d:%02d",24,0);
                timesBase.put(st);
                timesBase2.put(st);
                timesBase.put(et);
                timesBase2.put(et2);
                // The value is expected to be an array with one array of slot strings per day.
                JSONArray array = new JSONArray(str);
                int count = 0;
                for(int i = 0;i < array.length();i++){
                    JSONArray dayTimes = array.optJSONArray(i);
                    for(int j = 0;j<dayTimes.length();j++){
                        // Each slot is compared as text with a serialized pair such as
                        // ["00:00","23:59"], so any other spacing or format counts as not
                        // matching.
                        if(TextUtils.equals(timesBase.toString(),dayTimes.optString(j))
                           || TextUtils.equals(timesBase2.toString(),dayTimes.optString(j))) {
                            count++;
                            break;
                        }
                    }
                }
                // For example, seven days each holding a full-day slot give 7, so the state is
                // all-day; if one day lacks it the count is 6 and a custom period is shown.
                isAllDay = count >= 7;
            }catch (Exception e){
                // Unparseable data, or a day entry that is not an array, falls back to the all-day
                // label, as an empty value does.
                isAllDay = true;
            }

        }
        detectionPeriodState.setText(isAllDay ? R.string.all_day_detection : R.string.custom_time_period);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/alarm-schedule";
    }
    @Override
    public boolean mustShouldRefresh() {
        return true;
    }
}
