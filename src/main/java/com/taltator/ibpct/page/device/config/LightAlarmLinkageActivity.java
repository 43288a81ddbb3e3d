/*
 * Lets the user switch the flash, warm-light and red-blue light linkages on or off for one alarm
 * event type, and pick the warm and red-blue durations. The alarm type comes in through the intent
 * extra written by start(). deviceConfigUrl() maps that type to an event path, which is added as
 * "url" to every query and setting payload. Each switch change or duration pick calls
 * showLoading(), sets isWaitSettingBack and sends a JSON payload through deviceConfig.setting.
 * showContent() reads the device state back through querySubAttr, picks the old-device or
 * new-device layout, and refreshes every control.
 */
package com.taltator.ibpct.page.device.config;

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

import org.json.JSONException;
import org.json.JSONObject;

public class LightAlarmLinkageActivity extends BaseDeviceConfigActivity {
    private static final String ALARM_TYPE_KEY = "alarm_type";
    /**
     * oldDeviceView and newDeviceView are shown one at a time, depending on whether sub-menu
     * -2147483527 passes isCanShow in showContent().
     */
    private View oldDeviceView;
    private View newDeviceView;
    private View flashAlarmLayout;
    private MySwitchView flashAlarmSwitch;
    private View warmAlarmLayout;
    /**
     * warmDurView is visible only while the warm linkage reads as enabled.
     */
    private View warmDurView;
    private MySwitchView warmAlarmSwitch;
    private TextView warmDurTextView;
    private View redBlueAlarmLayout;
    private MySwitchView redBlueAlarmSwitch;
    private TextView redBlueDurTextView;
    private View redBlueDurView;
    /**
     * Each dialog is created on the first tap of its duration row and reused afterwards, so its
     * listener is installed only once.
     */
    private ListOptionsDialogFragment optionsDialogFragmentWarm, optionsDialogFragmentRedBlue;

    /**
     * Stays 0 when the extra is missing, and 0 maps to the alarm-schedule path in
     * deviceConfigUrl().
     */
    private int alarmType = 0;

    public static void start(Context activity, int alarmType) {
        Intent intent = new Intent(activity, LightAlarmLinkageActivity.class);
        intent.putExtra(ALARM_TYPE_KEY, alarmType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes( R.color.homeUserBackground),getColorIntByRes( R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_light_alarm_linkage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.light_alarm_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The listeners below read alarmType when they fire, not when they are created, so they
        // always use the value stored here.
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
        // The flash linkage is written under id -2147483528 with an "enable" key. When
        // deviceConfig is null, the switch only flips locally and nothing is sent.
        flashAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        // Loading is shown and isWaitSettingBack is set before setting() is
                        // called. Every write path in both screens follows this same order.
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject json = new JSONObject();
                        json.put("type", alarmType);
                        json.put("enable", isChecked);
                        json.put("url", deviceConfigUrl());// 告警的url
                        deviceConfig.setting(-2147483528, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        // Warm and red-blue writes share id -2147483527 and are told apart only by their key. This
        // payload carries just warmEnable, so warmDur is not resent.
        warmAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject json = new JSONObject();
                        json.put("type", alarmType);
                        json.put("warmEnable", isChecked);
                        json.put("url", deviceConfigUrl());// 告警的url
                        deviceConfig.setting(-2147483527, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Sends only redBlueEnable under the same id as the warm payloads.
        redBlueAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject json = new JSONObject();
                        json.put("type", alarmType);
                        json.put("redBlueEnable", isChecked);
                        json.put("url", deviceConfigUrl());// 告警的url
                        deviceConfig.setting(-2147483527, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // On each tap, the row queries the current, minimum and maximum warm durations and lists
        // every whole value in between. If there is no warmDur key, or the query or parse throws,
        // no dialog is shown.
        findViewById(R.id.warm_alarm_time_layout).setOnClickListener(v -> {
            if (optionsDialogFragmentWarm == null) {
                optionsDialogFragmentWarm = new ListOptionsDialogFragment();
                optionsDialogFragmentWarm.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", alarmType);
                            // Options are the decimal strings built by the loop below, so the
                            // picked text parses straight back to the duration. For example,
                            // position 1 of "5","6","7","8" sends warmDur 6.
                            json.put("warmDur", Integer.parseInt((String) optionsDialogFragmentWarm.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            json.put("url", deviceConfigUrl());// 告警的url
                            deviceConfig.setting(-2147483527, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", alarmType);
                jsonObject.put("url", deviceConfigUrl());
                String data = deviceConfig.querySubAttr(-2147483527, jsonObject.toString());
                JSONObject json = new JSONObject(data);
                if (json.has("warmDur")) {
                    int current = json.optInt("warmDur");
                    int min = json.optInt("warmDurMin");
                    int max = json.optInt("warmDurMax");
                    List<String> supportList = new ArrayList<>();
                    // For example, warmDurMin 5, warmDurMax 8 and warmDur 6 give options "5" to
                    // "8", with "6" preselected. If min is greater than max, the list is empty.
                    for (int i = min; i <= max; i++) {
                        supportList.add(""+i);
                    }
                    optionsDialogFragmentWarm.setOptionsList(supportList, "" + current);
                    optionsDialogFragmentWarm.setRequestCode(v.getId());
                    optionsDialogFragmentWarm.show(getSupportFragmentManager(), "warmDur");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Same flow as the warm row, using the redBlueDur, redBlueDurMin and redBlueDurMax keys of
        // the same sub-menu response.
        findViewById(R.id.redblue_alarm_time_layout).setOnClickListener(v -> {
            if (optionsDialogFragmentRedBlue == null) {
                optionsDialogFragmentRedBlue = new ListOptionsDialogFragment();
                optionsDialogFragmentRedBlue.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", alarmType);
                            // The picked option string is parsed back to an int, just as for the
                            // warm duration.
                            json.put("redBlueDur", Integer.parseInt((String) optionsDialogFragmentRedBlue.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            json.put("url", deviceConfigUrl());// 告警的url
                            deviceConfig.setting(-2147483527, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", alarmType);
                jsonObject.put("url", deviceConfigUrl());
                String data = deviceConfig.querySubAttr(-2147483527, jsonObject.toString());
                JSONObject json = new JSONObject(data);
                if (json.has("redBlueDur")) {
                    int current = json.optInt("redBlueDur");
                    int min = json.optInt("redBlueDurMin");
                    int max = json.optInt("redBlueDurMax");
                    List<String> supportList = new ArrayList<>();
                    for (int i = min; i <= max; i++) {
                        supportList.add(""+i);
                    }
                    optionsDialogFragmentRedBlue.setOptionsList(supportList, "" + current);
                    optionsDialogFragmentRedBlue.setRequestCode(v.getId());
                    optionsDialogFragmentRedBlue.show(getSupportFragmentManager(), "redBlueDur");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Called only after every listener and view reference above is in place.
        initViewModel();
    }

    /**
     * Refreshes the whole screen from deviceConfig. Nothing changes while deviceConfig is null.
     */
    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // Chooses the new-device layout when the shared warm/red-blue sub-menu passes
            // isCanShow. Otherwise the old-device layout is shown.
            boolean isNew = isCanShow(deviceConfig.isSubMenuEnable(-2147483527));
            oldDeviceView.setVisibility(isNew ? View.GONE : View.VISIBLE);
            newDeviceView.setVisibility(isNew ? View.VISIBLE : View.GONE);
            // The flash row and its switch are enabled by the same isCanShow check on id
            // -2147483528.
            flashAlarmLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483528)));
            flashAlarmSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483528)));
            try {
                // 1开 0 关
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", alarmType);
                jsonObject.put("url", deviceConfigUrl());
                // The flash state is a plain string, not JSON. TextUtils.equals treats null as
                // unequal, so only exactly "1" checks the switch, and empty, null or any other
                // value leaves it unchecked.
                String data = deviceConfig.querySubAttr(-2147483528, jsonObject.toString());
                flashAlarmSwitch.setCheckedStatus(TextUtils.equals(data, "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", alarmType);
                jsonObject.put("url", deviceConfigUrl());
                // One querySubAttr call feeds both the warm and red-blue sections below.
                String data = deviceConfig.querySubAttr(-2147483527, jsonObject.toString());
                JSONObject json = new JSONObject(data);
                // A section counts as supported if either its enable key or its duration key is
                // present. If only warmDur is present, optBoolean gives false, so the switch is
                // unchecked and the duration row stays hidden.
                boolean hasWarm = json.has("warmEnable") || json.has("warmDur");
                if (hasWarm) {
                    warmAlarmLayout.setEnabled(true);
                    boolean isOpen = json.optBoolean("warmEnable");
                    // optInt gives 0 when warmDur is missing, so the text then shows "0".
                    int sec = json.optInt("warmDur");
                    warmAlarmSwitch.setCheckedStatus(isOpen);
                    warmAlarmSwitch.setEnabled(true);
                    warmDurView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    warmDurTextView.setText("" + sec);
                } else {
                    // The section is disabled rather than hidden. Its last checked state and text
                    // are left as they were.
                    warmAlarmLayout.setEnabled(false);
                    warmAlarmSwitch.setEnabled(false);
                    warmDurView.setVisibility(View.GONE);
                }

                // Same rule as the warm section, applied to the red-blue keys of the same
                // response.
                boolean hasRedBlue = json.has("redBlueEnable") || json.has("redBlueDur");
                if (hasRedBlue) {
                    redBlueAlarmLayout.setEnabled(true);
                    boolean isOpen = json.optBoolean("redBlueEnable");
                    // As with the warm duration, a missing redBlueDur shows as "0".
                    int sec = json.optInt("redBlueDur");
                    redBlueAlarmSwitch.setCheckedStatus(isOpen);
                    redBlueAlarmSwitch.setEnabled(true);
                    redBlueDurView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    redBlueDurTextView.setText("" + sec);
                } else {
                    redBlueAlarmLayout.setEnabled(false);
                    redBlueAlarmSwitch.setEnabled(false);
                    redBlueDurView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the alarm type to its event path. For example, alarmType 3 gives
     * "/api/event/loitering". Codes 9, 10, 15 to 19, above 20 and negatives return null. Passing
     * null to JSONObject.put removes the key, so "url" is then left out of the payloads.
     */
    @Override
    public String deviceConfigUrl() {
        if (alarmType == 0) {
            return "/api/event/alarm-schedule";
        } else  if (alarmType == 1) {
            return "/api/event/intrusion";
        } else  if (alarmType == 2) {
            return "/api/event/line-crossing";
        } else  if (alarmType == 3) {
            return "/api/event/loitering";
        } else  if (alarmType == 4) {
            return "/api/event/people-gathering";
        } else  if (alarmType == 5) {
            return "/api/event/vehicle";
        } else  if (alarmType == 6) {
            return "/api/event/region-entrance";
        } else  if (alarmType == 7) {
            return "/api/event/region-exiting";
        } else  if (alarmType == 8) {
            return "/api/event/face-snap";
        } else  if (alarmType == 11) {
            return "/api/event/human-detect";
        } else  if (alarmType == 12) {
            return "/api/event/video-cover";
        } else  if (alarmType == 13) {
            return "/api/event/illegal-parking";
        } else  if (alarmType == 14) {
            return "/api/event/line-crossing-count";
        } else  if (alarmType == 20) {
            return "/api/event/audio-detection";
        }
        return null;
    }

}
