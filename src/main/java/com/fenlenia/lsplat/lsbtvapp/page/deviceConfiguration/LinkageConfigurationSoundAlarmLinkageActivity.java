/*
 * Screen for a device's sound alarm linkage settings, reading and writing one JSON attribute, id
 * -2147483542, through the inherited deviceConfig. onCreate stores the alarm type from the
 * launching intent and sends it to the device. showContent parses the attribute's "all" JSON into
 * the switch and three state labels. The switch, the listen button and the dialog choices each
 * build a small payload tagged with "type", then call showLoading, set isWaitSettingBack and pass
 * the payload to deviceConfig.setting. The language and delay rows share one dialog whose request
 * code is the tapped view's id, and the sound type and beep rows open their own activities.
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationSoundAlarmLinkageActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * Intent extra key that carries the alarm type from start() into onCreate.
     */
    private static final String ALARM_TYPE_KEY = "alarm_type";
    private TextView soundTypeTextView, broadcastLanguageTextView,
            delayTimeTextView, recordABeepTextView;
    private TextView soundTypeStateTextView, broadcastLanguageStateTextView,
            delayTimeStateTextView;
    private MySwitchView soundAlarmSwitch;

    /**
     * Launches the screen for one alarm type; onCreate reads the value back with 0 as its default
     * when the extra is absent.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LinkageConfigurationSoundAlarmLinkageActivity.class);
        intent.putExtra(ALARM_TYPE_KEY, type);
        context.startActivity(intent);
    }

    /**
     * Alarm type for this screen, sent once as "alarmTypeValue" in onCreate and as "type" in every
     * later payload built here.
     */
    private int alarmType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_configuration_sound_alarm_linkage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_alarm_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Created before initView so the language and delay listeners and onOption all share this
        // one dialog instance.
        optionsDialogFragment = new ListOptionsDialogFragment();
        alarmType = getIntent().getIntExtra(ALARM_TYPE_KEY, 0);
        initView();
        initViewModel();
        // deviceConfig is checked only after initView and initViewModel have run; when it is null
        // the alarm type is not sent, though the views are still wired.
        if (deviceConfig == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alarmTypeValue", alarmType);
            // Sends only the alarm type, without showLoading or isWaitSettingBack, under the same
            // attribute id used for every read and write on this screen.
            deviceConfig.setting(-2147483542, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        soundAlarmSwitch = (MySwitchView) findViewById(R.id.sound_alarm_switch);
        soundTypeTextView = (TextView) findViewById(R.id.sound_type);
        broadcastLanguageTextView = (TextView) findViewById(R.id.broadcast_language);
        delayTimeTextView = (TextView) findViewById(R.id.delay_time);
        recordABeepTextView = (TextView) findViewById(R.id.record_a_beep);

        soundTypeStateTextView = (TextView) findViewById(R.id.sound_type_state);
        broadcastLanguageStateTextView = (TextView) findViewById(R.id.broadcast_language_state);
        delayTimeStateTextView = (TextView) findViewById(R.id.delay_time_state);

        recordABeepTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageRecordBeepActivity.start(LinkageConfigurationSoundAlarmLinkageActivity.this);
            }
        });

        // Each toggle sends an "enable" flag with the alarm type; any exception is swallowed, so a
        // failed build sends nothing.
        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("enable", isChecked);
                    jsonObject.put("type", alarmType);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483542, jsonObject.toString());
                } catch (Exception e) {

                }
            }
        });

        soundTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageSoundTypeActivity.start(LinkageConfigurationSoundAlarmLinkageActivity.this);
            }
        });

        broadcastLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Options follow the same order as the labels in showContent, and the preselected
                // entry is matched by the text currently shown in the state label.
                String[] language = {
                        getString(R.string.language_cn),
                        getString(R.string.language_en)
                };
                optionsDialogFragment.setOptionsList(Arrays.asList(language),
                        broadcastLanguageStateTextView.getText().toString());
                // The view id becomes the request code that onOption compares to decide on the
                // "language" key.
                optionsDialogFragment.setRequestCode(v.getId());
                optionsDialogFragment.show(getSupportFragmentManager(), "language");
            }
        });

        delayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                try {
                    // Re-queries the attribute on every click. Example: delay
                    // {"current":1,"array":[0,5,10]} gives options "0S","5S","10S" with "5S"
                    // preselected. A missing "delay" object or a current outside the array throws,
                    // and the empty catch leaves the dialog closed.
                    String delayInfo = deviceConfig.querySubAttr(-2147483542, "all");
                    JSONObject delayJson = new JSONObject(delayInfo);
                    int current = delayJson.optJSONObject("delay").optInt("current");
                    JSONArray delayArray = delayJson.optJSONObject("delay").optJSONArray("array");
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < delayArray.length(); i++) {
                        list.add(delayArray.optInt(i) + "S");
                    }
                    optionsDialogFragment.setOptionsList(list, list.get(current));
                    optionsDialogFragment.setRequestCode(v.getId());
                    optionsDialogFragment.show(getSupportFragmentManager(), "delay_time");
                } catch (Exception e) {

                }
            }
        });

        findViewById(R.id.listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("testListen", true);
                    jsonObject.put("type", alarmType);
                    // soundType is the audio_type last read by showContent, or 0 if it has not run
                    // yet.
                    jsonObject.put("testSoundType", soundType);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483542, jsonObject.toString());
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Single dialog shared by the language and delay rows; its request code decides which key
     * onOption writes.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    public void onOption(int selected, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (requestCode == broadcastLanguageTextView.getId()) {
                jsonObject.put("language", selected);
            } else if (requestCode == delayTimeTextView.getId()) {
                jsonObject.put("delay", selected);
            }
            jsonObject.put("type", alarmType);
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(-2147483542, jsonObject.toString());
        } catch (Exception e) {

        }
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Reads the whole attribute as JSON; an empty reply leaves every view unchanged.
        String jsonStr = deviceConfig.querySubAttr(-2147483542, "all");
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            // Fields are filled in order: switch, language, sound type, delay. An exception at any
            // step is printed, and the fields after it keep their old text.
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean enable = jsonObject.optBoolean("enable");
            soundAlarmSwitch.setCheckedStatus(enable);

            // "current" indexes languageList, so 0 shows the first language string and 1 the
            // second; any other value throws into the catch.
            int language = jsonObject.optJSONObject("language").optInt("current");
            String[] languageList = {
                    this.getString(R.string.language_cn),
                    this.getString(R.string.language_en)
            };
            broadcastLanguageStateTextView.setText(languageList[language]);

            int audioType = jsonObject.optJSONObject("audio_type").optInt("current");
            // Kept so the listen button can send the sound type the device currently reports.
            this.soundType = audioType;
            String[] audioTypeArray = {
                    this.getString(R.string.private_area),
                    this.getString(R.string.warning_area),
                    this.getString(R.string.monitoring_area),
                    this.getString(R.string.welcome_audio),
                    this.getString(R.string.deep_water_warning),
                    this.getString(R.string.dangerous_zone),
                    this.getString(R.string.valuable_objects),
                    this.getString(R.string.high_and_low_warning),
                    this.getString(R.string.customize)
            };
            int[] otherType = {
                    R.string.beep_sound,
                    R.string.barking,
                    R.string.police_car_whistle,
                    R.string.wifi_channel_alarm_sound
            };
            // Values 0–8 index audioTypeArray, and 9 or 10 show no label. Values above 10 are
            // offset by 100, so 101 shows barking. Math.max maps 11–99 to index 0, and values above
            // 103 throw.
            if (audioType > 10) {
                // these sound types are numbered from 100
                int index = audioType - 100;
                int showIndex = Math.max(0, index);
                soundTypeStateTextView.setText(otherType[showIndex]);
            } else if (audioType < audioTypeArray.length) {
                soundTypeStateTextView.setText(audioTypeArray[audioType]);
            } else {
                soundTypeStateTextView.setText("");
            }

            JSONObject delayJson = jsonObject.optJSONObject("delay");
            int current = delayJson.optInt("current");
            JSONArray delayArray = delayJson.optJSONArray("array");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < delayArray.length(); i++) {
                list.add(delayArray.optInt(i) + "S");
            }
            // Built the same way as the delay dialog's list; for example, current 2 over [0,5,10]
            // shows "10S".
            delayTimeStateTextView.setText(list.get(current));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last audio_type read by showContent; stays 0 until that has run.
     */
    private int soundType = 0;

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }
}
