/*
 * Shows and edits a device's sound alarm linkage settings, all kept under one attribute id that is
 * read as a whole JSON object with the "all" key. On creation it reads the alarm type from the
 * launch intent and, when deviceConfig is present, sends it to the device as "alarmTypeValue".
 * showContent fills the switch and three state labels from that JSON. The switch, the listen
 * button and the option picks each send a small JSON setting tagged with "type". Each of these
 * also shows loading and sets the inherited isWaitSettingBack flag. Language and delay picks share
 * one dialog, and its request code is the clicked view's id.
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationSoundAlarmLinkageActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private MySwitchView soundAlarmSwitch;

    private TextView soundTypeTextView;

    private TextView broadcastLanguageTextView;

    private TextView delayTimeTextView;

    private TextView recordABeepTextView;

    private TextView soundTypeStateTextView;

    private TextView broadcastLanguageStateTextView;

    private TextView delayTimeStateTextView;

    private ListOptionsDialogFragment optionsDialogFragment;

    private static final String ALARM_TYPE_KEY = "alarm_type";
    /**
     * Falls back to 0 when the intent carries no extra; it is sent as "type" with every setting
     * from the switch, the listen button and onOption.
     */
    private int alarmType = 0;

    /**
     * The alarm type travels as an int extra under ALARM_TYPE_KEY and is read back in onCreate.
     */
    public static void start(Context context, int alarmType) {
        Intent intent = new Intent(context, LinkageConfigurationSoundAlarmLinkageActivity.class);
        intent.putExtra(ALARM_TYPE_KEY, alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_linkage_configuration_sound_alarm_linkage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_alarm_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // One dialog instance serves both the language and the delay pickers; setRequestCode is
        // called before each show so onOption can tell which row opened it.
        optionsDialogFragment = new ListOptionsDialogFragment();
        alarmType = getIntent().getIntExtra(ALARM_TYPE_KEY, 0);
        initView();
        initViewModel();
        // deviceConfig is checked only after initViewModel has run; any failure here is only
        // printed and the screen still opens.
        if (deviceConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("alarmTypeValue", alarmType);
                deviceConfig.setting(-2147483534, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void initView() {
        soundAlarmSwitch = findViewById(R.id.sound_alarm_switch);
        soundTypeTextView = findViewById(R.id.sound_type);
        broadcastLanguageTextView = findViewById(R.id.broadcast_language);
        delayTimeTextView = findViewById(R.id.delay_time);
        recordABeepTextView = findViewById(R.id.record_a_beep);
        soundTypeStateTextView = findViewById(R.id.sound_type_state);
        broadcastLanguageStateTextView = findViewById(R.id.broadcast_language_state);
        delayTimeStateTextView = findViewById(R.id.delay_time_state);

        recordABeepTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageRecordBeepActivity.start(LinkageConfigurationSoundAlarmLinkageActivity.this);
            }
        });

        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When deviceConfig is null the toggle changes only the local switch and nothing
                // is sent.
                if (deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("enable", isChecked);
                        jsonObject.put("type", alarmType);
                        // Loading and the wait flag are set before the setting call, and only
                        // after both JSON puts have succeeded, so a JSON error leaves no spinner
                        // showing.
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483534, jsonObject.toString());
                    } catch (Exception e) {
                    }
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
                // The order here must match the array in showContent: onOption sends the picked
                // position as "language", and showContent uses "current" as an index into the same
                // two entries.
                String[] languages = new String[]{getString(R.string.language_cn), getString(R.string.language_en)};
                // The dialog receives the label currently shown in the state view as its selected
                // option.
                optionsDialogFragment.setOptionsList(Arrays.asList(languages), broadcastLanguageStateTextView.getText().toString());
                optionsDialogFragment.setRequestCode(v.getId());
                optionsDialogFragment.show(getSupportFragmentManager(), "language");
            }
        });

        delayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (deviceConfig != null) {
                        // The options are rebuilt from fresh device data on each click: every
                        // integer in delay.array gets an "S" suffix, so [0, 5, 10] becomes "0S",
                        // "5S", "10S". "current" is an index into that list, so current = 1
                        // preselects "5S". A missing "delay" or "array", or an index out of range,
                        // throws; the exception is swallowed and no dialog appears.
                        String response = deviceConfig.querySubAttr(-2147483534, "all");
                        JSONObject responseJSONObject = new JSONObject(response);
                        JSONObject delayJSONObject = responseJSONObject.optJSONObject("delay");
                        int current = delayJSONObject.optInt("current");
                        JSONArray jsonArray = delayJSONObject.optJSONArray("array");
                        List<String> ranges = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ranges.add(jsonArray.optInt(i) + "S");
                        }
                        optionsDialogFragment.setOptionsList(ranges, ranges.get(current));
                        optionsDialogFragment.setRequestCode(v.getId());
                        optionsDialogFragment.show(getSupportFragmentManager(), "delay_time");
                    }
                } catch (Exception e) {
                }

            }
        });

        findViewById(R.id.listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The test request goes through the same attribute and wait flag as the
                        // other settings, with "type" attached.
                        jsonObject.put("testListen", true);
                        jsonObject.put("type", alarmType);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483534, jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });

    }


    @Override
    public void onOption(int position, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (requestCode == broadcastLanguageTextView.getId()) {
                jsonObject.put("language", position);
            } else if (requestCode == delayTimeTextView.getId()) {
                jsonObject.put("delay", position);
            }
            jsonObject.put("type", alarmType);
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(-2147483534, jsonObject.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void showContent() {
        // Nothing is updated when deviceConfig is null or the query returns empty.
        if (deviceConfig == null) return;
        String queryString = deviceConfig.querySubAttr(-2147483534, "all");
        if (TextUtils.isEmpty(queryString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(queryString);

            boolean enable = jsonObject.optBoolean("enable");
            soundAlarmSwitch.setCheckedStatus(enable);

            // If "language", "audio_type" or "delay" is missing, optJSONObject gives null and the
            // next call throws. The catch then skips every label after that point.
            JSONObject languageJSONObject = jsonObject.optJSONObject("language");
            int languageCurrent = languageJSONObject.optInt("current");
            String[] languages = new String[]{getString(R.string.language_cn), getString(R.string.language_en)};
            // languageCurrent must be 0 or 1; any other value throws and leaves sound type and
            // delay labels unchanged.
            broadcastLanguageStateTextView.setText(languages[languageCurrent]);

            JSONObject audioTypeJSONObject = jsonObject.optJSONObject("audio_type");
            int audioTypeCurrent = audioTypeJSONObject.optInt("current");
            String[] audioTypes = new String[]{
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
            int[] stringResArray = new int[]{
                    R.string.beep_sound,
                    R.string.barking,
                    R.string.police_car_whistle,
                    R.string.wifi_channel_alarm_sound
            };
            // Values above 10 are alarm sounds offset by 100
            if(audioTypeCurrent > 10){
                // For example, 102 gives index 2, which is police_car_whistle. Math.max turns 11
                // to 99 into index 0, so they show beep_sound. Values above 103 run past the four
                // entries and end in the catch.
                soundTypeStateTextView.setText(stringResArray[Math.max(0, audioTypeCurrent - 100)]);
            }else if(audioTypeCurrent < audioTypes.length){
                // Values up to 10 index audioTypes in the order listed above where it has an entry.
                soundTypeStateTextView.setText(audioTypes[audioTypeCurrent]);
            }else{
                // Values 9 and 10 have no entry here, so the label is cleared.
                soundTypeStateTextView.setText("");
            }


            JSONObject delayJSONObject = jsonObject.optJSONObject("delay");
            int delayCurrent = delayJSONObject.optInt("current");
            JSONArray jsonArray = delayJSONObject.optJSONArray("array");
            List<String> ranges = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ranges.add(jsonArray.optInt(i) + "S");
            }
            // The labels are built the same way as in the delay picker, so the state text matches
            // a dialog entry; delayCurrent is an index, not seconds.
            delayTimeStateTextView.setText(ranges.get(delayCurrent));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

}
