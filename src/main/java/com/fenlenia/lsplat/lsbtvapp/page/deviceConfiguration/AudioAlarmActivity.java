/*
 * Shows and edits a device's sound alarm settings, all stored under the one sub-attribute code
 * -2147483541 of the shared device configuration. The inherited initViewModel wires the page to
 * the configuration; showContent then reads that attribute's "all" JSON into the switch and the
 * state labels. Clicks on the language, delay and play-count rows fill one shared options dialog,
 * and onOption turns the picked index into a JSON setting. The switch and listen button also send
 * JSON settings. Each send sets isWaitSettingBack so the base class's setting observer handles the
 * device's reply and refreshes.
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
import org.json.JSONObject;

public class AudioAlarmActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {
    private MySwitchView soundAlarmSwitch;
    /**
     * 声音提示
     */
    private TextView soundTypeTextView;
    private TextView broadcastLanguageTextView;
    private TextView delayTimeTextView;
    private TextView recordABeepTextView;
    private TextView soundTypeStateTextView;
    private TextView broadcastLanguageStateTextView;
    private TextView delayTimeStateTextView;
    /**
     * One dialog serves the language, delay and play-count pickers; the clicked view's id is
     * passed as the request code so onOption can tell which row the pick belongs to.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    private TextView playTimeLayoutTextView;
    private TextView playTimeStateTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, AudioAlarmActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours go in before super.onCreate runs.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        // Must run after initView, because initViewModel calls showContent, which writes into the
        // views found there.
        initViewModel();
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
        playTimeLayoutTextView = findViewById(R.id.play_num);
        playTimeStateTextView = findViewById(R.id.play_time_state);
        recordABeepTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageRecordBeepActivity.start(AudioAlarmActivity.this);
            }
        });


        // Toggling sends {"enable": true|false} at once; the page shows loading until the base
        // class's setting observer sees the reply.
        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        JSONObject sendData = new JSONObject();
                        sendData.put("enable", isChecked);
                        showLoading();
                        // Without this flag the base class's setting observer drops the reply and
                        // never dismisses the loading indicator.
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483541, sendData.toString());
                    } catch (Exception ignore) {
                    }
                }

            }
        });
        broadcastLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // The order of this array is the language index: position 0 is language_cn and 1
                // is language_en, matching how showContent reads "language.current".
                String[] list = {getString(R.string.language_cn), getString(R.string.language_en)};
                optionsDialogFragment.setOptionsList(Arrays.asList(list), broadcastLanguageStateTextView.getText().toString());
                optionsDialogFragment.setRequestCode(v.getId());
                optionsDialogFragment.show(getSupportFragmentManager(), "language");
            }
        });

        delayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        // The delay options are read fresh from the stored configuration on every
                        // click rather than from the label, so the list follows the device's
                        // current "delay.array".
                        String content = deviceConfig.querySubAttr(-2147483541, "all");
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject objDe = jsonObject.optJSONObject("delay");
                        int current = objDe.optInt("current");

                        JSONArray list = objDe.optJSONArray("array");
                        List<String> optionsList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            // Each allowed delay becomes a label with an "S" suffix, e.g. array
                            // [0,5,10] gives "0S","5S","10S"; "current" is an index into this
                            // list, so current 1 preselects "5S".
                            optionsList.add(list.optInt(i) + "S");
                        }
                        optionsDialogFragment.setOptionsList(optionsList, optionsList.get(current));
                        optionsDialogFragment.setRequestCode(v.getId());
                        optionsDialogFragment.show(getSupportFragmentManager(), "delay_time");
                    } catch (Exception ignore) {
                    }
                }
            }
        });

        playTimeLayoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                try {
                    String content = deviceConfig.querySubAttr(-2147483541, "all");
                    JSONObject objAll = new JSONObject(content);
                    List<String> list = new ArrayList<>();
                    // Unlike delay, the play count is given as a min..max range, not an array: min
                    // 1, max 3 gives options "1","2","3".
                    JSONObject jsonObject = objAll.optJSONObject("warn");
                    if (jsonObject != null) {
                        int current = jsonObject.optInt("current");
                        int min = jsonObject.optInt("min");
                        int max = jsonObject.optInt("max");
                        for (int i = min; i <= max; i++) {
                            list.add(i + "");
                        }
                        // A negative current means no play count is in use, and no dialog is
                        // shown; showContent hides the row in the same case.
                        if (current < 0) {
                            return;
                        }
                        optionsDialogFragment.setOptionsList(list, current + "");
                        optionsDialogFragment.setRequestCode(v.getId());
                        optionsDialogFragment.show(getSupportFragmentManager(), "warn_count");
                    }
                } catch (Exception ignore) {

                }

            }
        });

        findViewById(R.id.listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        JSONObject sendData = new JSONObject();
                        // Asks the device to play the alarm sound for a test, using the same
                        // setting path and reply handling as the other changes.
                        sendData.put("testListen", true);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483541, sendData.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called by the dialog with the picked position i and the request code set when the dialog was
     * opened.
     */
    @Override
    public void onOption(int i, int requestCode) {
        try {
            JSONObject sendData = new JSONObject();
            if (requestCode == broadcastLanguageTextView.getId()) {
                // Language and delay are sent as the picked index, not the shown text: picking
                // "5S" at position 1 sends {"delay":1}.
                sendData.put("language", i);
            } else if (requestCode == delayTimeTextView.getId()) {
                sendData.put("delay", i);
            } else if (requestCode == playTimeLayoutTextView.getId()) {
                // The play count is sent as the number itself, parsed from the option text: with
                // min 1, picking position 2 ("3") sends {"warnCount":3}.
                sendData.put("warnCount", Integer.parseInt((String) optionsDialogFragment.getOptionsList().get(i)));
            }
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(-2147483541, sendData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the base class on setup, after each configuration update and on returning from
     * pause.
     */
    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String content = deviceConfig.querySubAttr(-2147483541, "all");
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean enable = jsonObject.optBoolean("enable");
                    soundAlarmSwitch.setCheckedStatus(enable);
                    int languageCurrent = jsonObject.optJSONObject("language").optInt("current");
                    String[] list = {getString(R.string.language_cn), getString(R.string.language_en)};
                    // "language.current" indexes the two-entry array above, so 0 shows language_cn
                    // and 1 shows language_en.
                    broadcastLanguageStateTextView.setText(list[languageCurrent]);

                    jsonObject.optJSONObject("audio_type").optInt("current");
                    // The sound type label is always set to customize, and the record-beep entry
                    // is always made visible.
                    soundTypeStateTextView.setText(R.string.customize);
                    recordABeepTextView.setVisibility(View.VISIBLE);

                    JSONObject objDe = jsonObject.optJSONObject("delay");
                    int current = objDe.optInt("current");

                    JSONArray array = objDe.optJSONArray("array");
                    List<String> optionsList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        optionsList.add(array.optInt(i) + "S");
                    }
                    // The delay label uses the same index-into-array rule as the delay dialog.
                    delayTimeStateTextView.setText(optionsList.get(current));

                    // The play-count row's parent is shown only when "warn" exists and its current
                    // value is 0 or more; otherwise the whole row is hidden.
                    boolean showPlay = false;
                    JSONObject objWarn = jsonObject.optJSONObject("warn");
                    if (objWarn != null) {
                        int warnNum = objWarn.optInt("current");
                        if (warnNum >= 0) {
                            playTimeStateTextView.setText(warnNum + "");
                            showPlay = true;
                        }
                    }
                    ((View) playTimeLayoutTextView.getParent()).setVisibility(showPlay ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passed to deviceConfig.refresh by the base class to reload only this page's settings.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }
}
