/*
 * Shows and edits a device's light alarm linkage for one alarm event type, which arrives in the
 * launching Intent. Three switches and two duration pickers each build a JSON object that carries
 * that type and send it through deviceConfig.setting, after calling showLoading and setting
 * isWaitSettingBack. showContent reads the values back with querySubAttr under the same two ids.
 * It picks the old or new layout and enables or fills each control group. The event type also
 * chooses the endpoint path returned by deviceConfigUrl, and initViewModel runs last in onCreate,
 * after every listener is attached.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LightAlarmLinkageActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key: start writes it, and onCreate reads it back with a default of 0.
     */
    private final static String ALARM_TYPE_KEY = "alarm_type";
    /**
     * @param type alarm event type (0 - 8), selects the endpoint returned by {@link #deviceConfigUrl()}
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context, LightAlarmLinkageActivity.class);
        intent.putExtra(ALARM_TYPE_KEY, type);
        context.startActivity(intent);
    }

    /**
     * Event type sent as "type" in every query and setting below. It also selects the path in
     * deviceConfigUrl, so it must be set before any of those run.
     */
    private int alarmType = 0;
    private MySwitchView flashAlarmSwitch;
    private MySwitchView warmAlarmSwitch;
    private MySwitchView redBlueAlarmSwitch;
    private TextView warmDurTextView;
    private TextView redBlueDurTextView;
    private View flashAlarmLayout;
    private View warmAlarmLayout;
    private View redBlueAlarmLayout;
    private View warmDurView;
    private View redBlueDurView;
    /**
     * Exactly one of these two containers is visible, chosen in showContent from whether sub menu
     * -2147483539 can be shown.
     */
    private View oldDeviceView;
    private View newDeviceView;
    /**
     * Both pickers are created on the first tap of their row and then reused, so their listeners
     * are attached only once.
     */
    private ListOptionsDialogFragment optionsDialogFragmentWarm;
    private ListOptionsDialogFragment optionsDialogFragmentRedBlue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_alarm_linkage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.light_alarm_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // A missing extra yields 0, which maps to the alarm-schedule path.
        alarmType = getIntent().getIntExtra(ALARM_TYPE_KEY, 0);
        oldDeviceView = findViewById(R.id.old_device);
        newDeviceView = findViewById(R.id.new_device);
        flashAlarmLayout = findViewById(R.id.flash_alarm_linkage_layout);
        flashAlarmSwitch = findViewById(R.id.flash_alarm_linkage_switch);
        warmAlarmLayout = findViewById(R.id.warm_alarm_linkage_layout);
        warmAlarmSwitch = findViewById(R.id.warm_alarm_linkage_switch);
        warmDurTextView = findViewById(R.id.warm_alarm_time_state);
        warmDurView = findViewById(R.id.warm_dur);
        redBlueAlarmLayout = findViewById(R.id.redblue_alarm_linkage_layout);
        redBlueAlarmSwitch = findViewById(R.id.redblue_alarm_linkage_switch);
        redBlueDurTextView = findViewById(R.id.redblue_alarm_time_state);
        redBlueDurView = findViewById(R.id.redblue_dur);

        // Flash linkage uses its own id -2147483540. For example, type 2 switched on sends
        // {"type":2,"enable":true}. When deviceConfig is null, the toggle is sent nowhere.
        flashAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig != null){
                    try {
                        showLoading();
                        // Every setting call in this class follows this same pair: showLoading,
                        // then isWaitSettingBack = true.
                        isWaitSettingBack = true;
                        JSONObject object = new JSONObject();
                        object.put("type", alarmType);
                        object.put("enable", isChecked);
                        deviceConfig.setting(-2147483540, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Warm and red-blue light share id -2147483539. Each switch sends only its own key
        // (warmEnable or redBlueEnable) next to "type", not the whole object.
        warmAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig != null){
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject object = new JSONObject();
                        object.put("type", alarmType);
                        object.put("warmEnable", isChecked);
                        deviceConfig.setting(-2147483539, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        redBlueAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig != null){
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject object = new JSONObject();
                        object.put("type", alarmType);
                        object.put("redBlueEnable", isChecked);
                        deviceConfig.setting(-2147483539, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Warm duration row: the dialog's options are a range of whole numbers rebuilt from a
        // fresh query on each tap. Any failure in the query or parsing is caught and printed, and
        // the dialog is then not shown.
        findViewById(R.id.warm_alarm_time_layout).setOnClickListener(view -> {
            if(optionsDialogFragmentWarm == null){
                optionsDialogFragmentWarm = new ListOptionsDialogFragment();
                optionsDialogFragmentWarm.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int tag, int id) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("type", alarmType);
                            // The tag is used as an index into the shown options, and the option
                            // text is parsed back to an int. With min 5 and max 10 the list is
                            // "5".."10", so tag 2 gives "7" and sends warmDur 7.
                            object.put("warmDur", Integer.parseInt((String) optionsDialogFragmentWarm.getOptionsList().get(tag)));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483539, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject object = new JSONObject();
                object.put("type", alarmType);
                String result = deviceConfig.querySubAttr(-2147483539, object.toString());
                JSONObject resultObj = new JSONObject(result);
                // The dialog opens only when the reply has warmDur. Missing warmDurMin or
                // warmDurMax read as 0 through optInt, so a reply without them offers just "0". If
                // min is above max, the list is empty.
                if(resultObj.has("warmDur")){
                    int warmDur = resultObj.optInt("warmDur");
                    int min = resultObj.optInt("warmDurMin");
                    int max = resultObj.optInt("warmDurMax");
                    List<String> optionsList = new ArrayList<>();
                    for(int i = min ; i <= max ; i++){
                        optionsList.add(i+"");
                    }
                    // The current value is passed as a string, in the same form as the list
                    // entries, so that it can match one of them.
                    optionsDialogFragmentWarm.setOptionsList(optionsList, warmDur+"");
                    optionsDialogFragmentWarm.setRequestCode(view.getId());
                    optionsDialogFragmentWarm.show(getSupportFragmentManager(), "warmDur");
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        });
        // Red-blue duration row works like the warm row, but with the redBlueDur keys and its own
        // dialog instance.
        findViewById(R.id.redblue_alarm_time_layout).setOnClickListener(view -> {
            if(optionsDialogFragmentRedBlue == null){
                optionsDialogFragmentRedBlue = new ListOptionsDialogFragment();
                optionsDialogFragmentRedBlue.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int tag, int id) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("type", alarmType);
                            // Same index-to-value step as the warm picker. For example, options
                            // "1".."3" and tag 0 send redBlueDur 1.
                            object.put("redBlueDur", Integer.parseInt((String) optionsDialogFragmentRedBlue.getOptionsList().get(tag)));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483539, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject object = new JSONObject();
                object.put("type", alarmType);
                String result = deviceConfig.querySubAttr(-2147483539, object.toString());
                JSONObject resultObj = new JSONObject(result);
                if(resultObj.has("redBlueDur")){
                    int redBlueDur = resultObj.optInt("redBlueDur");
                    int min = resultObj.optInt("redBlueDurMin");
                    int max = resultObj.optInt("redBlueDurMax");
                    List<String> optionsList = new ArrayList<>();
                    for(int i = min ; i <= max ; i++){
                        optionsList.add(i+"");
                    }
                    optionsDialogFragmentRedBlue.setOptionsList(optionsList, redBlueDur+"");
                    optionsDialogFragmentRedBlue.setRequestCode(view.getId());
                    optionsDialogFragmentRedBlue.show(getSupportFragmentManager(), "redBlueDur");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        initViewModel();
    }

    @Override
    public void showContent() {
        // With no deviceConfig, nothing is refreshed and the views keep their layout defaults.
        if(deviceConfig != null) {
            // The new layout is shown when sub menu -2147483539 can be shown; otherwise the old
            // layout is shown.
            boolean enable = isCanShow(deviceConfig.isSubMenuEnable(-2147483539));
            oldDeviceView.setVisibility(enable ? View.GONE : View.VISIBLE);
            newDeviceView.setVisibility(enable ? View.VISIBLE : View.GONE);
            flashAlarmLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
            flashAlarmSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
            try {
                JSONObject object = new JSONObject();
                object.put("type", alarmType);
                String result = deviceConfig.querySubAttr(-2147483540, object.toString());
                // Only the exact reply "1" turns the switch on. TextUtils.equals gives false for
                // null, so a null or any other reply leaves it off.
                flashAlarmSwitch.setCheckedStatus(TextUtils.equals(result, "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject object = new JSONObject();
                object.put("type", alarmType);
                String result = deviceConfig.querySubAttr(-2147483539, object.toString());
                // If the reply is not a JSON object, the exception is caught. Both light groups
                // then keep their previous state, while the layout choice and the flash switch
                // above are already applied.
                JSONObject resultObj = new JSONObject(result);
                // A group is usable when either of its keys is present. optBoolean defaults to
                // false and optInt to 0. For example, {"warmDur":10} alone gives the switch off,
                // the duration row hidden and the text "10". {"warmEnable":true,"warmDur":10}
                // gives the switch on and the row visible.
                if(resultObj.has("warmEnable") || resultObj.has("warmDur")){
                    warmAlarmLayout.setEnabled(true);
                    boolean warmEnable = resultObj.optBoolean("warmEnable");
                    int warmDur = resultObj.optInt("warmDur");
                    warmAlarmSwitch.setCheckedStatus(warmEnable);
                    warmAlarmSwitch.setEnabled(true);
                    warmDurView.setVisibility(warmEnable ? View.VISIBLE : View.GONE);
                    warmDurTextView.setText(warmDur+"");
                }else {
                    warmAlarmLayout.setEnabled(false);
                    warmAlarmSwitch.setEnabled(false);
                    warmDurView.setVisibility(View.GONE);
                }
                // Same rule as the warm group, applied to the redBlue keys of the same reply.
                if(resultObj.has("redBlueEnable") || resultObj.has("redBlueDur")){
                    redBlueAlarmLayout.setEnabled(true);
                    boolean redBlueEnable = resultObj.optBoolean("redBlueEnable");
                    int redBlueDur = resultObj.optInt("redBlueDur");
                    redBlueAlarmSwitch.setCheckedStatus(redBlueEnable);
                    redBlueAlarmSwitch.setEnabled(true);
                    redBlueDurView.setVisibility(redBlueEnable ? View.VISIBLE : View.GONE);
                    redBlueDurTextView.setText(redBlueDur+"");
                }else {
                    redBlueAlarmLayout.setEnabled(false);
                    redBlueAlarmSwitch.setEnabled(false);
                    redBlueDurView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        if(alarmType == 0){
            return "/api/event/alarm-schedule";
        }else if(alarmType == 1){
            return "/api/event/intrusion";
        }else if(alarmType == 2){
            return "/api/event/line-crossing";
        }else if(alarmType == 3){
            return "/api/event/loitering";
        }else if(alarmType == 4){
            return "/api/event/people-gathering";
        }else if(alarmType == 5){
            return "/api/event/vehicle";
        }else if(alarmType == 6){
            return "/api/event/region-entrance";
        }else if(alarmType == 7){
            return "/api/event/region-exiting";
        }else if(alarmType == 8){
            return "/api/event/face-snap";
        }
        // Any type outside 0–8 gets no path.
        return null;
    }

}
