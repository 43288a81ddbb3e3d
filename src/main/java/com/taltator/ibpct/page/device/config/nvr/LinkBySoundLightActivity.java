/*
 * Shows and edits the sound and light alarm linkage settings of one device event, chosen by the
 * event URL passed in the launching intent. onCreate reads that URL, derives an alarm type number
 * and an attribute id from it, and closes the screen if no URL was given; initView then wires the
 * switches and option rows. showContent reads the current values through deviceConfig.querySubAttr
 * and fills the views, while switch changes and dialog picks build a JSON object and send it with
 * deviceConfig.setting. Two attribute ids are used: a fixed one for the plain sound and light
 * switches, and the options field for the per-type sound, warning light and red-blue sections,
 * which replace the old layout when isCanShow accepts deviceConfig.isSubMenuEnable(options).
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.talroria.appbaselib.log.KLog;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BaseDeviceConfigActivity, such as deviceConfig, showLoading and
 * isWaitSettingBack, and overrides showContent and deviceConfigUrl.
 */
public class LinkBySoundLightActivity extends BaseDeviceConfigActivity {
    /**
     * Intent extra keys; start writes them and onCreate reads them back, so both sides must use
     * the same constants.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    private static final String CONFIG_OPTIONS_KEY = "options_k_con";

    /**
     * Launches with only the event URL, so options keeps its default or the URL-specific id chosen
     * in onCreate.
     */
    public static void start(Context context, String configUrl) {
        Intent intent = new Intent(context, LinkBySoundLightActivity.class);
        intent.putExtra(CONFIG_URL_KEY, configUrl);
        context.startActivity(intent);
    }

    /**
     * Launches with an explicit attribute id; onCreate applies it after the URL-based choice, so
     * it wins over both the default and the per-URL ids.
     */
    public static void start(Context context, String configUrl, int options) {
        Intent intent = new Intent(context, LinkBySoundLightActivity.class);
        intent.putExtra(CONFIG_URL_KEY, configUrl);
        intent.putExtra(CONFIG_OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    /**
     * Event URL from the intent; it drives alarmType, options and linkType, and deviceConfigUrl
     * returns it. If it is null or empty, onCreate finishes the screen.
     */
    private String configUrl;
    private MySwitchView soundSwitchView;
    private MySwitchView lightSwitchView;

    /**
     * Exactly one of these two views is shown, chosen in showContent from the sub menu check.
     */
    private View oldDeviceView;
    private View newDeviceView;

    private View soundAlarmLayout;
    private MySwitchView soundAlarmSwitch;
    private TextView soundTypeTextView;
    private View soundTypeView;
    /**
     * Type codes from the last sound-type query, kept index-aligned with the dialog's option
     * labels so a picked position maps back to a code.
     */
    private JSONArray soundTypeArray;
    private View warmAlarmLayout;
    private MySwitchView warmAlarmSwitch;
    private TextView warmDurTextView;
    private View warmDurView;
    private View redBlueAlarmLayout;
    private MySwitchView redBlueAlarmSwitch;
    private TextView redBlueDurTextView;
    private View redBlueDurView;

    /**
     * Each dialog is created on the first tap of its row and reused afterwards; its listener is
     * attached only at creation.
     */
    private ListOptionsDialogFragment optionsDialogFragmentSound;
    private ListOptionsDialogFragment optionsDialogFragmentWarm;
    private ListOptionsDialogFragment optionsDialogFragmentRedBlue;
    /**
     * Event number sent as "type" in every options query and setting; getAlarmType computes it in
     * onCreate, and it is 0 when the URL is unknown.
     */
    private int alarmType = 0;
    // Device attribute id of the sound/light linkage sub menu
    private int options = -2147483527;
    /**
     * Order matters here: configUrl must be read before getAlarmType runs, the URL-specific id is
     * picked next, and an explicit options extra is applied last so it overrides that id. Views
     * are wired only when a URL exists; otherwise the activity finishes and returns before
     * initView, so no listener is ever attached with a null URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_link_by_sound_light);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.link_sound_light);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
            // Example: "/api/event/video-cover" gives alarmType 10 and then options -2147483573
            // from the branch below.
            alarmType = getAlarmType();

            // Some events use their own attribute id for the linkage settings
            if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                options = -2147483573;
            }  else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
                options = -2147483469;
            }  else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
                options = -2147483491;
            } else if(TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
                options = -2147483484;
            } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                options = -2147483476;
            }

            if (intent.hasExtra(CONFIG_OPTIONS_KEY)) {
                options = intent.getIntExtra(CONFIG_OPTIONS_KEY, 0);
            }
        }

        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }
        initView();
        initViewModel();
    }

    /**
     * Looks up every view and attaches all listeners; the handlers read alarmType, options and
     * configUrl, so this must run after onCreate has set them.
     */
    private void initView() {
        soundSwitchView = findViewById(R.id.sound_alarm_status);
        lightSwitchView = findViewById(R.id.light_alarm_status);
        // The tag string doubles as the JSON key sent for each switch, which lets the two plain
        // switches share one listener.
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

        // Each toggle sends only its own flag, plus type and url, under the options id; loading is
        // shown and isWaitSettingBack is raised before the call. Without deviceConfig the change
        // is not sent, and a JSONException only prints its trace, so nothing is sent.
        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject json = new JSONObject();
                        json.put("type", alarmType);
                        json.put("soundEnable", isChecked);
                        json.put("url", deviceConfigUrl());
                        deviceConfig.setting(options, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same pattern as the sound switch, sending warmEnable.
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
                        json.put("url", deviceConfigUrl());
                        deviceConfig.setting(options, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same pattern as the sound switch, sending redBlueEnable.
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
                        json.put("url", deviceConfigUrl());
                        deviceConfig.setting(options, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Queries the device on every tap, then fills and shows the dialog, so the list reflects
        // the choices the device reports at that moment. Any failure in the query or the parsing
        // only prints the trace, and no dialog appears.
        findViewById(R.id.sound_alarm_time_layout).setOnClickListener(view -> {
            if (optionsDialogFragmentSound == null) {
                optionsDialogFragmentSound = new ListOptionsDialogFragment();
                // Reads soundTypeArray when the pick happens, not when the listener is created, so
                // it uses the codes from the most recent query. Example: with array [0, 3, 101],
                // position 2 sends soundType 101.
                optionsDialogFragmentSound.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", alarmType);
                            json.put("soundType", soundTypeArray.optInt(position));
                            json.put("url", deviceConfigUrl());
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(options, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            try {
                JSONObject json = new JSONObject();
                json.put("type", alarmType);
                // Only type is sent in this query; if the reply is not a JSON object, the catch
                // below ends the tap quietly.
                String resultJson = deviceConfig.querySubAttr(options, json.toString());
                JSONObject queryJson = new JSONObject(resultJson);

                if (queryJson.has("soundType")) {
                    JSONObject soundTypeJson = queryJson.optJSONObject("soundType");
                    if (soundTypeJson != null) {
                        int current = soundTypeJson.optInt("current");
                        JSONArray array = soundTypeJson.optJSONArray("array");

                        // Labels for built-in codes, indexed directly by code: code 3 shows
                        // welcome_audio.
                        String[] soundArray = {getString(R.string.private_area),
                                getString(R.string.warning_area),
                                getString(R.string.monitoring_area),
                                getString(R.string.welcome_audio),
                                getString(R.string.deep_water_warning),
                                getString(R.string.dangerous_zone),
                                getString(R.string.valuable_objects),
                                getString(R.string.high_and_low_warning),
                                getString(R.string.customize)
                        };
                        // Labels for custom codes, reached through the offset applied below.
                        int[] customSoundArray = {R.string.beep_sound,
                                R.string.barking,
                                R.string.police_car_whistle,
                                R.string.wifi_channel_alarm_sound
                        };

                        List<String> optionList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            int type = array.optInt(i);
                            // Types above 10 are offset by 100 into customSoundArray
                            if (type > 10) {
                                // Example: 101 becomes 1 and shows barking. Math.max keeps codes
                                // 11 to 99 from going negative by mapping them to index 0.
                                type = type - 100;
                                type = Math.max(0, type);
                                optionList.add(getString(customSoundArray[type]));
                            } else {
                                optionList.add(soundArray[type]);
                            }
                        }
                        // The current code goes through the same mapping, so the label passed as
                        // the selection matches an entry in optionList.
                        String cv;
                        if (current > 10) {
                            current = current - 100;
                            current = Math.max(0, current);
                            cv = getString(customSoundArray[current]);
                        } else {
                            cv = soundArray[current];
                        }
                        // Stored only now, right before show, so positions in the dialog line up
                        // with this array.
                        soundTypeArray = array;
                        optionsDialogFragmentSound.setOptionsList(optionList, cv);
                        // The row's view id becomes the request code; the pick listener receives
                        // it but does not read it.
                        optionsDialogFragmentSound.setRequestCode(view.getId());
                        optionsDialogFragmentSound.show(getSupportFragmentManager(), "sound_alarm");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Builds one option per integer from warmDurMin to warmDurMax inclusive. Example: min 5
        // and max 8 give "5", "6", "7", "8". If max is below min, the list is empty. The dialog is
        // shown only when the reply has warmDur.
        findViewById(R.id.warm_alarm_time_layout).setOnClickListener(view -> {
            if (optionsDialogFragmentWarm == null) {
                optionsDialogFragmentWarm = new ListOptionsDialogFragment();
                optionsDialogFragmentWarm.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", alarmType);
                            // The labels are the decimal strings built below, so parsing the
                            // picked one gives back the duration. Picking position 2 of "5" to "8"
                            // sends warmDur 7.
                            json.put("warmDur", Integer.parseInt((String) optionsDialogFragmentWarm.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            json.put("url", deviceConfigUrl());
                            deviceConfig.setting(options, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject json = new JSONObject();
                json.put("type", alarmType);
                String resultJson = deviceConfig.querySubAttr(options, json.toString());
                JSONObject queryJson = new JSONObject(resultJson);
                if (queryJson.has("warmDur")) {
                    int current = queryJson.optInt("warmDur");
                    int min = queryJson.optInt("warmDurMin");
                    int max = queryJson.optInt("warmDurMax");
                    List<String> optionsList = new ArrayList<>();
                    for (int i = min; i <= max; i++) {
                        optionsList.add("" + i);
                    }
                    // The current duration is passed as the selected label, in the same string
                    // form as the options.
                    optionsDialogFragmentWarm.setOptionsList(optionsList, "" + current);
                    optionsDialogFragmentWarm.setRequestCode(view.getId());
                    optionsDialogFragmentWarm.show(getSupportFragmentManager(), "warmDur");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // Same flow as the warning-light row, using redBlueDur and its min and max keys; this
        // query also carries url.
        findViewById(R.id.redblue_alarm_time_layout).setOnClickListener(view -> {
            if (optionsDialogFragmentRedBlue == null) {
                optionsDialogFragmentRedBlue = new ListOptionsDialogFragment();
                optionsDialogFragmentRedBlue.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", alarmType);
                            // Same parse-back as for warmDur, reading the list held by this
                            // dialog.
                            json.put("redBlueDur", Integer.parseInt((String) optionsDialogFragmentRedBlue.getOptionsList().get(position)));
                            showLoading();
                            isWaitSettingBack = true;
                            json.put("url", deviceConfigUrl());
                            deviceConfig.setting(options, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                JSONObject json = new JSONObject();
                json.put("type", alarmType);
                json.put("url", deviceConfigUrl());
                String resultJson = deviceConfig.querySubAttr(options, json.toString());
                JSONObject queryJson = new JSONObject(resultJson);
                if (queryJson.has("redBlueDur")) {
                    int current = queryJson.optInt("redBlueDur");
                    int min = queryJson.optInt("redBlueDurMin");
                    int max = queryJson.optInt("redBlueDurMax");
                    List<String> optionsList = new ArrayList<>();
                    for (int i = min; i <= max; i++) {
                        optionsList.add("" + i);
                    }
                    optionsDialogFragmentRedBlue.setOptionsList(optionsList, "" + current);
                    optionsDialogFragmentRedBlue.setRequestCode(view.getId());
                    optionsDialogFragmentRedBlue.show(getSupportFragmentManager(), "redBlueDur");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The tag is read back inside the listener rather than captured, so one listener class serves
     * both switches. Each change sends the key and, for a known URL, a linkType under the fixed
     * attribute id that showContent also reads.
     */
    private void setSwitchViewListener(MySwitchView mySwitchView, String tag) {
        mySwitchView.setTag(tag);
        mySwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    String key = (String) buttonView.getTag();

                    showLoading();
                    isWaitSettingBack = true;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(key, isChecked);
                        // linkType numbers follow their own order and differ from alarmType:
                        // video-loss is 1 here but 9 in getAlarmType. An unknown URL sends no
                        // linkType.
                        if (TextUtils.equals(configUrl, "/api/event/motion")) {
                            jsonObject.put("linkType", 0);
                        }  else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                            jsonObject.put("linkType", 1);
                        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                            jsonObject.put("linkType", 2);
                        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                            jsonObject.put("linkType", 3);
                        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                            jsonObject.put("linkType", 4);
                        } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                            jsonObject.put("linkType", 5);
                        } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                            jsonObject.put("linkType", 6);
                        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                            jsonObject.put("linkType", 7);
                        } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                            jsonObject.put("linkType", 8);
                        } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                            jsonObject.put("linkType", 9);
                        } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                            jsonObject.put("linkType", 10);
                        } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                            jsonObject.put("linkType", 11);
                        } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                            jsonObject.put("linkType", 12);
                        } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                            jsonObject.put("linkType", 13);
                        } else if (TextUtils.equals(configUrl, "/api/event/human-detect")) {
                            jsonObject.put("linkType", 14);
                        } else if (TextUtils.equals(configUrl, "/api/event/device-revoke-detect")) {
                            jsonObject.put("linkType", 15);
                        }  else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
                            jsonObject.put("linkType", 16);
                        }  else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
                            jsonObject.put("linkType", 17);
                        }  else if (TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
                            jsonObject.put("linkType", 18);
                        }
                    } catch (Exception e) {

                    }
                    // Sent even if building the JSON failed, with whatever keys were added before
                    // the exception.
                    deviceConfig.setting(-2147483524, jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fills the screen from two queries: the fixed attribute id queried with the URL itself, then
     * options queried with {"type": alarmType}. Each query sits in its own try, so a bad first
     * reply still lets the second section load. Nothing happens without deviceConfig.
     */
    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String resultJson = deviceConfig.querySubAttr(-2147483524, configUrl);
            try {
                JSONObject queryJson = new JSONObject(resultJson);
                queryJson.optInt("linkType");
                // A missing key hides the whole row, which is the switch's parent view, not just
                // the switch.
                if (queryJson.has("soundAlarm")) {
                    boolean status = queryJson.optBoolean("soundAlarm");
                    soundSwitchView.setCheckedStatus(status);
                    ((View) soundSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) soundSwitchView.getParent()).setVisibility(View.GONE);
                }

                if (queryJson.has("lightAlarm")) {
                    boolean status = queryJson.optBoolean("lightAlarm");
                    lightSwitchView.setCheckedStatus(status);
                    ((View) lightSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) lightSwitchView.getParent()).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject json = new JSONObject();
                json.put("type", alarmType);
                String optionsResultJson = deviceConfig.querySubAttr(options, json.toString());

                // Decides which layout is visible before the reply is parsed, so the old or new
                // choice is applied even if parsing then fails.
                boolean isNewDeviceLast = isCanShow(deviceConfig.isSubMenuEnable(options));
                KLog.d("debug isNewDeviceLast = " + isNewDeviceLast);
                oldDeviceView.setVisibility(isNewDeviceLast ? View.GONE : View.VISIBLE);
                newDeviceView.setVisibility(isNewDeviceLast ? View.VISIBLE : View.GONE);

                JSONObject queryJson = new JSONObject(optionsResultJson);

                // A missing soundEnable disables the row and its switch and hides the sound-type
                // row. When the key is present, the type row shows only while the switch is on.
                if (queryJson.has("soundEnable")) {
                    soundAlarmLayout.setEnabled(true);
                    boolean status = queryJson.optBoolean("soundEnable");
                    soundAlarmSwitch.setCheckedStatus(status);
                    soundAlarmSwitch.setEnabled(true);
                    soundTypeView.setVisibility(status ? View.VISIBLE : View.GONE);
                } else {
                    soundAlarmLayout.setEnabled(false);
                    soundAlarmSwitch.setEnabled(false);
                    soundTypeView.setVisibility(View.GONE);
                }

                // Only the current code is needed here. It is mapped to a label the same way as in
                // the dialog; for example, current 102 shows police_car_whistle.
                if (queryJson.has("soundType")) {
                    JSONObject soundTypeJson = queryJson.optJSONObject("soundType");
                    if (soundTypeJson != null) {
                        int current = soundTypeJson.optInt("current");
                        soundTypeJson.optJSONArray("array");

                        String[] soundArray = {getString(R.string.private_area),
                                getString(R.string.warning_area),
                                getString(R.string.monitoring_area),
                                getString(R.string.welcome_audio),
                                getString(R.string.deep_water_warning),
                                getString(R.string.dangerous_zone),
                                getString(R.string.valuable_objects),
                                getString(R.string.high_and_low_warning),
                                getString(R.string.customize)
                        };
                        int[] customSoundArray = {R.string.beep_sound,
                                R.string.barking,
                                R.string.police_car_whistle,
                                R.string.wifi_channel_alarm_sound
                        };

                        String cv;
                        if (current > 10) {
                            current = current - 100;
                            current = Math.max(0, current);
                            cv = getString(customSoundArray[current]);
                        } else {
                            cv = soundArray[current];
                        }
                        soundTypeTextView.setText(cv);
                    }
                }

                // Either key enables the section, and a missing one falls back to optBoolean false
                // or optInt 0. So warmDur alone shows the switch off and hides the duration row,
                // and warmEnable alone shows duration "0".
                if (queryJson.has("warmEnable") || queryJson.has("warmDur")) {
                    warmAlarmLayout.setEnabled(true);
                    boolean status = queryJson.optBoolean("warmEnable");
                    int warmDur = queryJson.optInt("warmDur");
                    warmAlarmSwitch.setCheckedStatus(status);
                    warmAlarmSwitch.setEnabled(true);
                    warmDurView.setVisibility(status ? View.VISIBLE : View.GONE);
                    warmDurTextView.setText("" + warmDur);
                } else {
                    warmAlarmLayout.setEnabled(false);
                    warmAlarmSwitch.setEnabled(false);
                    warmDurView.setVisibility(View.GONE);
                }

                // Same rule as the warning-light section, applied to the red-blue keys.
                if (queryJson.has("redBlueEnable") || queryJson.has("redBlueDur")) {
                    redBlueAlarmLayout.setEnabled(true);
                    boolean status = queryJson.optBoolean("redBlueEnable");
                    int redBlueDur = queryJson.optInt("redBlueDur");
                    redBlueAlarmSwitch.setCheckedStatus(status);
                    redBlueAlarmSwitch.setEnabled(true);
                    redBlueDurView.setVisibility(status ? View.VISIBLE : View.GONE);
                    redBlueDurTextView.setText("" + redBlueDur);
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
     * Maps the URL to the event number sent as type. Unknown or null URLs fall through to 0, the
     * same value as motion, so the two cannot be told apart in requests.
     */
    private int getAlarmType() {
        if (TextUtils.equals(configUrl, "/api/event/motion")) {
            return 0;
        } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
            return 1;
        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
            return 2;
        } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
            return 3;
        } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
            return 4;
        } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
            return 5;
        } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
            return 6;
        } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
            return 7;
        } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
            return 8;
        } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            return 9;
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            return 10;
        } else if (TextUtils.equals(configUrl, "/api/event/human-detect")) {
            return 11;
        } else if (TextUtils.equals(configUrl, "/api/event/device-revoke-detect")) {
            return 15;
        } else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
            return 16;
        }  else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
            return 17;
        } else if(TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
            return 18;
        }
        return 0;
    }

    /**
     * Returns configUrl; the handlers here send it as the url value.
     */
    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }
}
