/*
 * Shows and edits the sound-and-light alarm linkage settings of one device event, chosen by the
 * URL passed in through start. onCreate reads that URL and derives an alarm type number from it.
 * It closes the screen at once when the URL is empty; otherwise initView binds the views and
 * attaches handlers, and showContent fills them from the inherited deviceConfig. Every handler
 * builds a small JSON object, calls showLoading, sets isWaitSettingBack and sends the object with
 * deviceConfig.setting. Two setting ids are used: one for the soundAlarm/lightAlarm pair, keyed by
 * linkType, and one for the sound, warm and red-blue group, keyed by type.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声光联动
 */
public class LinkBySoundLightActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key under which start stores the event URL and onCreate reads it back.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";

    /**
     * Launches this screen for one event URL; a null or empty URL makes onCreate finish
     * immediately, so callers must pass a nonempty one.
     */
    public static void start(Context context , String url) {
        Intent intent = new Intent(context, LinkBySoundLightActivity.class);
        intent.putExtra(CONFIG_URL_KEY, url);
        context.startActivity(intent);
    }

    private MySwitchView soundSwitchView;
    private MySwitchView lightSwitchView;
    /**
     * Event URL taken from the intent; it decides both alarmType and the linkType sent by the
     * soundAlarm/lightAlarm switches, and deviceConfigUrl returns it.
     */
    private String configUrl;
    /**
     * Parents of the old_device and new_device blocks; showContent always shows exactly one of the
     * two.
     */
    private View oldDeviceView, newDeviceView;
    private View soundAlarmLayout;
    private MySwitchView soundAlarmSwitch;
    private View soundTypeView;
    private TextView soundTypeTextView;
    private ListOptionsDialogFragment optionsDialogFragmentSound;
    /**
     * Raw device values behind the rows of the sound-type dialog last shown; onOption maps a
     * picked position back through it, so it is assigned just before that dialog opens.
     */
    private JSONArray soundTypeArray;
    private View warmAlarmLayout;
    private MySwitchView warmAlarmSwitch;
    private TextView warmDurTextView;
    private View warmDurView;
    private ListOptionsDialogFragment optionsDialogFragmentWarm;
    private View redBlueAlarmLayout;
    private MySwitchView redBlueAlarmSwitch;
    private TextView redBlueDurTextView;
    private View redBlueDurView;
    private ListOptionsDialogFragment optionsDialogFragmentRedBlue;

    /**
     * Number sent as "type" with every request on the second setting id; set once in onCreate and
     * left at 0 when the intent has no URL extra.
     */
    private int alarmType = 0 ;

    /**
     * Order matters here: configUrl must be read before getAlarmType, which compares it against
     * the known URLs, and the empty check runs before initView so no view is bound and no listener
     * attached on a screen that is closing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_by_sound_light);
        this.getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        this.getCustomTitleView().setTitleContent(R.string.link_sound_light);
        this.getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
            // When the extra is missing, configUrl stays null and alarmType stays 0; the check
            // below then finishes the activity.
            alarmType = getAlarmType();
        }

        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
        // close the screen; the return keeps initView from running on a finishing activity.
        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }

        initView();
        initViewModel();
    }

    /**
     * Binds every view by id and attaches all handlers; nothing is sent from here, so the device
     * is written only when the user flips a switch or picks an option.
     */
    private void initView() {
        soundSwitchView = findViewById(R.id.sound_alarm_status);
        lightSwitchView = findViewById(R.id.light_alarm_status);
        // The tag doubles as the JSON key the shared listener writes, so "soundAlarm" and
        // "lightAlarm" must match the keys showContent reads from the same setting.
        setSwitchViewListener(soundSwitchView, "soundAlarm");
        setSwitchViewListener(lightSwitchView, "lightAlarm");

        oldDeviceView = findViewById(R.id.old_device);
        newDeviceView = findViewById(R.id.new_device);

        soundAlarmLayout = findViewById(R.id.sound_alarm_linkage_layout);
        soundAlarmSwitch = findViewById(R.id.sound_alarm_linkage_switch);
        soundTypeView = findViewById(R.id.sound_type);
        soundTypeTextView = findViewById(R.id.sound_alarm_time_state);

        warmAlarmLayout = findViewById(R.id.warm_alarm_linkage_layout);
        warmAlarmSwitch = findViewById(R.id.warm_alarm_linkage_switch);
        warmDurTextView = findViewById(R.id.warm_alarm_time_state);
        warmDurView = findViewById(R.id.warm_dur);

        redBlueAlarmLayout = findViewById(R.id.redblue_alarm_linkage_layout);
        redBlueAlarmSwitch = findViewById(R.id.redblue_alarm_linkage_switch);
        redBlueDurTextView = findViewById(R.id.redblue_alarm_time_state);
        redBlueDurView = findViewById(R.id.redblue_dur);

        // Each of the three linkage switches sends only its own enable key plus type, leaving the
        // other fields of that setting out of the object; nothing is sent while deviceConfig is
        // null.
        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type",alarmType);
                        jsonObject.put("soundEnable", isChecked);
                        // The warm and red-blue switches use this same setting id; only the key
                        // name tells the device which feature changes.
                        deviceConfig.setting(-2147483539, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same pattern as the sound switch, with warmEnable as the key.
        warmAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type",alarmType);
                        jsonObject.put("warmEnable", isChecked);
                        deviceConfig.setting(-2147483539, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same pattern again, with redBlueEnable as the key.
        redBlueAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type",alarmType);
                        jsonObject.put("redBlueEnable", isChecked);
                        deviceConfig.setting(-2147483539, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The dialog and its listener are created on the first tap and reused; every tap queries
        // the device again, so the list and the preselected entry follow the latest state.
        findViewById(R.id.sound_alarm_time_layout).setOnClickListener(v -> {
            if (optionsDialogFragmentSound == null) {
                optionsDialogFragmentSound = new ListOptionsDialogFragment();
                optionsDialogFragmentSound.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        // position is the row picked in soundList, whose rows follow the order of
                        // the device's "array". The device value at that position is sent as soundType.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type",alarmType);
                            // optInt returns 0 when soundTypeArray has no entry at position, so
                            // that value would be sent.
                            jsonObject.put("soundType", soundTypeArray.optInt(position));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483539, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type",alarmType);
                // The query passes the same type object as the writes, so the answer belongs to
                // this event's alarm type.
                String str = deviceConfig.querySubAttr(-2147483539, jsonObject.toString());
                JSONObject json = new JSONObject(str);
                // Without a soundType object in the answer the tap does nothing and no dialog
                // opens.
                if (json.has("soundType")) {
                    JSONObject soundTypeObj = json.optJSONObject("soundType");
                    if (soundTypeObj != null) {
                        int current = soundTypeObj.optInt("current");
                        JSONArray array = soundTypeObj.optJSONArray("array");
                        // Localised names for device values of 10 and below, indexed directly by
                        // the value.
                        String[] soundArray = new String[]{
                                getString(R.string.private_area),
                                getString(R.string.warning_area),
                                getString(R.string.monitoring_area),
                                getString(R.string.welcome_audio),
                                getString(R.string.deep_water_warning),
                                getString(R.string.dangerous_zone),
                                getString(R.string.valuable_objects),
                                getString(R.string.high_and_low_warning),
                                getString(R.string.customize)
                        };

                        // values above 10 refer to user sounds, offset by 100
                        int[] userSoundNameArray = new int[]{
                                R.string.beep_sound,
                                R.string.barking,
                                R.string.police_car_whistle,
                                R.string.wifi_channel_alarm_sound
                        };

                        // Worked example: array [0, 3, 101] gives private_area, welcome_audio and
                        // barking, since 101 - 100 = 1; Math.max turns a value from 11 to 99 into
                        // index 0, beep_sound.
                        List<String> soundList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            int val = array.optInt(i);
                            if (val > 10) {
                                soundList.add(getString(userSoundNameArray[Math.max(0, val - 100)]));
                            } else {
                                soundList.add(soundArray[val]);
                            }
                        }

                        // The same mapping is applied to current to find the label to preselect;
                        // setOptionsList receives that label, not an index.
                        String currentName;
                        if (current > 10) {
                            currentName = getString(userSoundNameArray[Math.max(0, current - 100)]);
                        } else {
                            currentName = soundArray[current];
                        }

                        // Assigned only now, right before the dialog shows, so onOption resolves
                        // positions against the list the user is looking at.
                        soundTypeArray = array;
                        optionsDialogFragmentSound.setOptionsList(soundList, currentName);
                        // The request code is the tapped row's id; the onOption handler in this
                        // class does not read it.
                        optionsDialogFragmentSound.setRequestCode(v.getId());
                        optionsDialogFragmentSound.show(getSupportFragmentManager(), "sound_alarm");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Same create-once, query-every-tap pattern as the sound row; the options are every
        // integer from warmDurMin to warmDurMax inclusive.
        findViewById(R.id.warm_alarm_time_layout).setOnClickListener(v -> {
            if (optionsDialogFragmentWarm == null) {
                optionsDialogFragmentWarm = new ListOptionsDialogFragment();
                optionsDialogFragmentWarm.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type",alarmType);
                            // The picked label is parsed back into the number sent; this works
                            // because every option was built from an int.
                            jsonObject.put("warmDur", Integer.parseInt((String) optionsDialogFragmentWarm.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483539, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type",alarmType);
                String str = deviceConfig.querySubAttr(-2147483539, jsonObject.toString());
                JSONObject json = new JSONObject(str);
                // If the answer has no warmDur the tap opens nothing.
                if (json.has("warmDur")) {
                    int current = json.optInt("warmDur");
                    int min = json.optInt("warmDurMin");
                    int max = json.optInt("warmDurMax");

                    List<String> durList = new ArrayList<>();
                    // Example: warmDurMin 5 and warmDurMax 8 give "5", "6", "7", "8", with "6"
                    // preselected when warmDur is 6; a max below the min gives an empty list, and
                    // missing bounds read as 0 through optInt.
                    while (min <= max) {
                        durList.add(min + "");
                        min++;
                    }
                    optionsDialogFragmentWarm.setOptionsList(durList, current + "");

                    optionsDialogFragmentWarm.setRequestCode(v.getId());
                    optionsDialogFragmentWarm.show(getSupportFragmentManager(), "warmDur");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Mirrors the warm row using redBlueDur, redBlueDurMin and redBlueDurMax.
        findViewById(R.id.redblue_alarm_time_layout).setOnClickListener(v -> {
            if (optionsDialogFragmentRedBlue == null) {
                optionsDialogFragmentRedBlue = new ListOptionsDialogFragment();
                optionsDialogFragmentRedBlue.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type",alarmType);
                            // Same parse-back from label to number as for warmDur.
                            jsonObject.put("redBlueDur", Integer.parseInt((String) optionsDialogFragmentRedBlue.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483539, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type",alarmType);
                String str = deviceConfig.querySubAttr(-2147483539, jsonObject.toString());
                JSONObject json = new JSONObject(str);
                if (json.has("redBlueDur")) {
                    int current = json.optInt("redBlueDur");
                    int min = json.optInt("redBlueDurMin");
                    int max = json.optInt("redBlueDurMax");

                    List<String> durList = new ArrayList<>();
                    while (min <= max) {
                        durList.add(min + "");
                        min++;
                    }
                    optionsDialogFragmentRedBlue.setOptionsList(durList, current + "");

                    optionsDialogFragmentRedBlue.setRequestCode(v.getId());
                    // Each dialog is shown under its own fragment tag.
                    optionsDialogFragmentRedBlue.show(getSupportFragmentManager(), "redBlueDur");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * One listener body serves both switches; the tag set here is read back as the JSON key, so
     * the switch itself decides which field is written.
     */
    private void setSwitchViewListener(MySwitchView switchView, String tag) {
        switchView.setTag(tag);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    String key = (String) buttonView.getTag();
                    // The catch below is empty and the setting call sits outside it, so the
                    // request goes out with whatever keys were added before any failure.
                    showLoading();
                    isWaitSettingBack = true;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(key, isChecked);
                        // This numbering differs from getAlarmType: "/api/event/video-loss" gives
                        // linkType 1 here but alarmType 9, and "/api/event/vehicle" gives 10 here
                        // but 5 there; a URL matching none of these fourteen adds no linkType at
                        // all.
                        if (TextUtils.equals(configUrl, "/api/event/motion")) {
                            jsonObject.put("linkType",0);
                        }else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                            jsonObject.put("linkType",1);
                        }else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                            jsonObject.put("linkType",2);
                        }else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                            jsonObject.put("linkType",3);
                        }else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                            jsonObject.put("linkType",4);
                        }else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                            jsonObject.put("linkType",5);
                        }else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                            jsonObject.put("linkType",6);
                        }else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                            jsonObject.put("linkType",7);
                        }else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                            jsonObject.put("linkType",8);
                        }else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                            jsonObject.put("linkType",9);
                        }else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                            jsonObject.put("linkType",10);
                        }else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                            jsonObject.put("linkType",11);
                        }else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                            jsonObject.put("linkType",12);
                        }else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                            jsonObject.put("linkType",13);
                        }
                    } catch (Exception e) {
                    }
                    // Setting id for the soundAlarm/lightAlarm pair, distinct from the one used by
                    // the sound, warm and red-blue group.
                    deviceConfig.setting(-2147483536, jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads both setting groups from deviceConfig and applies them to the views; each group is
     * parsed in its own try, so a bad answer for one leaves the other applied. Nothing happens
     * while deviceConfig is null.
     */
    @Override
    public void showContent() {
        if (deviceConfig != null) {
            //通道报警联动
            String linkType = deviceConfig.querySubAttr(-2147483536, configUrl);
            try {
                // For this group the query argument is configUrl itself, not a JSON object as for
                // the second group.
                JSONObject jsonObject = new JSONObject(linkType);
                int type = jsonObject.optInt("linkType");
                boolean isChecked;
                // A key missing from the answer hides the switch's parent row, so only features
                // the device reports are shown.
                if (jsonObject.has("soundAlarm")) {
                    isChecked = jsonObject.optBoolean("soundAlarm");
                    soundSwitchView.setCheckedStatus(isChecked);
                    ((View) soundSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) soundSwitchView.getParent()).setVisibility(View.GONE);
                }

                if (jsonObject.has("lightAlarm")) {
                    isChecked = jsonObject.optBoolean("lightAlarm");
                    lightSwitchView.setCheckedStatus(isChecked);
                    ((View) lightSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) lightSwitchView.getParent()).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type",alarmType);
                String linkSound = deviceConfig.querySubAttr(-2147483539, jsonObject.toString());
                // Which block shows depends on isCanShow applied to whether the second setting's
                // submenu is enabled; the two blocks always get opposite visibility.
                boolean isNewDeviceLast = isCanShow(deviceConfig.isSubMenuEnable(-2147483539));
                KLog.d("debug isNewDeviceLast = " + isNewDeviceLast);
                oldDeviceView.setVisibility(isNewDeviceLast ? View.GONE : View.VISIBLE);
                newDeviceView.setVisibility(isNewDeviceLast ? View.VISIBLE : View.GONE);
                boolean isChecked;
                JSONObject json = new JSONObject(linkSound);

                // Without soundEnable the row stays on screen but disabled and the sound-type row
                // is hidden; with it, the sound-type row shows only while the switch is on.
                if (json.has("soundEnable")) {
                    soundAlarmLayout.setEnabled(true);
                    isChecked = json.optBoolean("soundEnable");
                    soundAlarmSwitch.setCheckedStatus(isChecked);
                    soundAlarmSwitch.setEnabled(true);
                    soundTypeView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                } else {
                    soundAlarmLayout.setEnabled(false);
                    soundAlarmSwitch.setEnabled(false);
                    soundTypeView.setVisibility(View.GONE);
                }
                // Same value-to-name mapping as the tap handler, used here only to label the
                // current sound type; for example current 102 shows police_car_whistle.
                if (json.has("soundType")) {
                    JSONObject soundTypeObj = json.optJSONObject("soundType");
                    if (soundTypeObj != null) {
                        int current = soundTypeObj.optInt("current");
                        JSONArray array = soundTypeObj.optJSONArray("array");
                        String[] soundArray = new String[]{
                                getString(R.string.private_area),
                                getString(R.string.warning_area),
                                getString(R.string.monitoring_area),
                                getString(R.string.welcome_audio),
                                getString(R.string.deep_water_warning),
                                getString(R.string.dangerous_zone),
                                getString(R.string.valuable_objects),
                                getString(R.string.high_and_low_warning),
                                getString(R.string.customize)
                        };

                        int[] userSoundNameArray = new int[]{
                                R.string.beep_sound,
                                R.string.barking,
                                R.string.police_car_whistle,
                                R.string.wifi_channel_alarm_sound
                        };


                        String currentName;
                        if (current > 10) {
                            currentName = getString(userSoundNameArray[Math.max(0, current - 100)]);
                        } else {
                            currentName = soundArray[current];
                        }

                        soundTypeTextView.setText(currentName);
                    }
                }


                // Either key alone enables the row, and the missing one reads as false or 0
                // through optBoolean and optInt; for example warmEnable true without warmDur shows
                // the duration row with the text 0.
                if (json.has("warmEnable") || json.has("warmDur")) {
                    warmAlarmLayout.setEnabled(true);
                    isChecked = json.optBoolean("warmEnable");
                    int warmDur = json.optInt("warmDur");
                    warmAlarmSwitch.setCheckedStatus(isChecked);
                    warmAlarmSwitch.setEnabled(true);

                    // The duration row is shown only while the switch is on, though its text is
                    // updated either way.
                    warmDurView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    warmDurTextView.setText(warmDur + "");
                } else {
                    warmAlarmLayout.setEnabled(false);
                    warmAlarmSwitch.setEnabled(false);
                    warmDurView.setVisibility(View.GONE);
                }

                // The red-blue block follows the same rules as the warm block, with its own keys.
                if (json.has("redBlueEnable") || json.has("redBlueDur")) {
                    redBlueAlarmLayout.setEnabled(true);
                    isChecked = json.optBoolean("redBlueEnable");
                    int redBlueDur = json.optInt("redBlueDur");
                    redBlueAlarmSwitch.setCheckedStatus(isChecked);
                    redBlueAlarmSwitch.setEnabled(true);

                    redBlueDurView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    redBlueDurTextView.setText(redBlueDur + "");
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
     * Maps configUrl to the number sent as "type"; eleven URLs are listed, and any other,
     * including "/api/event/exception" and the alarm-in and alarm-out ones, yields 0, the same
     * value as motion.
     */
    private int getAlarmType() {
        if (TextUtils.equals(configUrl, "/api/event/motion")) {
            return 0;
        }else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
            return 1;
        }else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
            return 2;
        }else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
            return 3;
        }else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
            return 4;
        }else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
            return 5;
        }else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
            return 6;
        }else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
            return 7;
        }else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
            return 8;
        }else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            return 9;
        }else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            return 10;
        }
        return 0;
    }

    /**
     * Hands the event URL to the base class through this override; it is nonnull only after
     * onCreate has read the extra.
     */
    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }
}
