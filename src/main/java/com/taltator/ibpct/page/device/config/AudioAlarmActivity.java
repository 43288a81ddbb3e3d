/*
 * Shows and edits a device's sound alarm settings, all kept in one JSON object that is read with
 * deviceConfig.querySubAttr(-2147483533, "all") and written back through deviceConfig.setting with
 * the same id. showContent fills the switch, language, delay and play-count rows from that JSON.
 * Clicking the language, delay or play-count row builds an option list from a fresh read of the
 * same JSON and opens one shared ListOptionsDialogFragment, using the clicked view's id as the
 * request code. onOption turns the picked position into a small partial JSON write. Each write
 * calls showLoading and sets isWaitSettingBack before calling setting.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ListOptionsDialogFragment.OptionsListener so that onOption can handle the picks made
 * in the options dialog.
 */
public class AudioAlarmActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {
    /**
     * 声音报警
     */
    private MySwitchView soundAlarmSwitch;
    /**
     * 广播语言
     */
    private TextView broadcastLanguageTextView;
    /**
     * 持续时间
     */
    private TextView delayTimeTextView;
    /**
     * 声音报警录制喇叭
     */
    private TextView recordABeepTextView;
    /**
     * 声音类型
     */
    private TextView soundTypeTextView;
    /**
     * 声音类型值
     */
    private TextView soundTypeStateTextView;

    /**
     * 广播持续时间
     */
    private TextView delayTimeStateTextView;

    /**
     * 广播语言值
     */
    private TextView broadcastLanguageStateTextView;
    /**
     * The language, delay and play-count rows share this one dialog instance; setRequestCode tells
     * onOption which row opened it.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AudioAlarmActivity.class);
        context.startActivity(intent);
    }

    /**
     * This path identifies the audio alarm settings to the base class through this override.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_audio_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The dialog is created and the views are looked up before initViewModel is called, so the
        // fields that showContent and the click handlers use are already assigned.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    /**
     * These are the play-count row's clickable label and its value text. showContent hides the
     * label's parent when the device sends no usable warn count.
     */
    private TextView playTimeLayoutTextView, playTimeStateTextView;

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
        // Sends only {"enable": isChecked}. Nothing is sent while deviceConfig is null, and JSON
        // errors are ignored.
        soundAlarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (deviceConfig != null) {
                try {
                    JSONObject enable = new JSONObject();
                    enable.put("enable", isChecked);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483533, enable.toString());
                } catch (Exception e) {

                }
            }
        });
        broadcastLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    // Reads the full alarm JSON on every click so the list matches the latest
                    // data. An empty string skips the dialog.
                    String allData = deviceConfig.querySubAttr(-2147483533, "all");
                    if (!TextUtils.isEmpty(allData)) {
                        try {
                            JSONObject json = new JSONObject(allData);
                            JSONObject languageObj = json.optJSONObject("language");
                            JSONArray arr = languageObj.optJSONArray("array");
                            int index = languageObj.optInt("current");
                            Locale portuguese = new Locale("pt", "PT");
                            // The device reports languages as indexes into this array
                            Locale[] arrays = new Locale[]{Locale.CHINA, Locale.US, portuguese};
                            List<String> optionList = new ArrayList<>();
                            // Each entry of language.array is an index into arrays. For example,
                            // array [0, 1] lists the display names of Locale.CHINA and Locale.US
                            // in the app's default locale.
                            for (int i = 0; i < arr.length(); i++) {
                                Locale locale = arrays[arr.optInt(i)];
                                optionList.add(locale.getDisplayLanguage(getDefaultLocalByApp()));
                            }
                            // The current label text is passed as the selected entry, so the
                            // dialog is matched against the name showContent last displayed.
                            optionsDialogFragment.setOptionsList(optionList, broadcastLanguageStateTextView.getText().toString());
                            // The view id becomes the request code that onOption compares against.
                            optionsDialogFragment.setRequestCode(v.getId());
                            optionsDialogFragment.show(getSupportFragmentManager(), "language");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        delayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        // Unlike the language handler, this one has no empty check; an empty or
                        // invalid string throws and is ignored.
                        String allData = deviceConfig.querySubAttr(-2147483533, "all");
                        JSONObject json = new JSONObject(allData);
                        JSONObject delayObj = json.optJSONObject("delay");
                        int index = delayObj.optInt("current");
                        JSONArray arr = delayObj.optJSONArray("array");
                        List<String> optionList = new ArrayList<>();
                        // Options are the delay values with an S suffix. For example, array [10,
                        // 30] gives "10S" and "30S", and current 1 preselects "30S".
                        for (int i = 0; i < arr.length(); i++) {
                            optionList.add(arr.optInt(i) + "S");
                        }
                        optionsDialogFragment.setOptionsList(optionList, optionList.get(index));
                        optionsDialogFragment.setRequestCode(v.getId());
                        optionsDialogFragment.show(getSupportFragmentManager(), "delay_time");
                    } catch (Exception e) {

                    }
                }
            }
        });

        playTimeLayoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        String allData = deviceConfig.querySubAttr(-2147483533, "all");
                        JSONObject json = new JSONObject(allData);
                        List<String> optionList = new ArrayList<>();
                        // warn describes an inclusive range. For example, min 1 and max 3 give the
                        // options "1", "2" and "3".
                        JSONObject warnObject = json.optJSONObject("warn");
                        if (warnObject != null) {
                            int index = warnObject.optInt("current");
                            int min = warnObject.optInt("min");
                            int max = warnObject.optInt("max");
                            for (int i = min; i <= max; i++) {
                                optionList.add(i + "");
                            }
                            // The dialog opens only when current is 0 or more. current is passed
                            // as text, so it is matched against the option with that value.
                            if (index >= 0) {
                                optionsDialogFragment.setOptionsList(optionList, index + "");
                                optionsDialogFragment.setRequestCode(v.getId());
                                optionsDialogFragment.show(getSupportFragmentManager(), "warn_count");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // The listen button sends {"testListen": true} under the same id and waits for the reply
        // like the other writes.
        findViewById(R.id.listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        JSONObject testListen = new JSONObject();
                        testListen.put("testListen", true);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483533, testListen.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Delay sends the position picked in the list, and language sends the locale index held at
     * that position of the device's language "array". The play count sends the parsed
     * value instead. For example, min 1 with position 0 sends 1.
     */
    @Override
    public void onOption(int position, int requestCode) {
        try {
            JSONObject json = new JSONObject();
            // requestCode is the id of the view that opened the dialog, as set in the click
            // handlers.
            if (requestCode == broadcastLanguageTextView.getId()) {
                // Re-reads the language array so the position maps onto the same index list the
                // dialog was built from.
                JSONArray languages = new JSONObject(deviceConfig.querySubAttr(-2147483533, "all")).optJSONObject("language").optJSONArray("array");
                json.put("language", languages.optInt(position));
            } else if (requestCode == delayTimeTextView.getId()) {
                json.put("delay", position);
            } else if (requestCode == playTimeLayoutTextView.getId()) {
                // getOptionsList holds the strings built by the play-count handler, all plain
                // integers, so parseInt can read them.
                json.put("warn", Integer.parseInt(String.valueOf(optionsDialogFragment.getOptionsList().get(position))));
            }
            // When requestCode matches none of the rows, an empty {} is still sent.
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(-2147483533, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String allData = deviceConfig.querySubAttr(-2147483533, "all");
            // Empty data returns early and leaves every view as it was.
            if (TextUtils.isEmpty(allData)) {
                return;
            }
            try {
                JSONObject audioAlarmObj = new JSONObject(allData);
                boolean enable = audioAlarmObj.optBoolean("enable");
                soundAlarmSwitch.setCheckedStatus(enable);
                JSONObject languageObj = audioAlarmObj.optJSONObject("language");
                int languageIndex = languageObj.optInt("current");
                Locale portuguese = new Locale("pt", "PT");
                // The device reports languages as indexes into this array
                Locale[] arrays = new Locale[]{Locale.CHINA, Locale.US, portuguese};
                // current is used directly as an index into arrays; for example, current 2 shows
                // the Portuguese name.
                Locale locale = arrays[languageIndex];
                broadcastLanguageStateTextView.setText(locale.getDisplayLanguage(getDefaultLocalByApp()));
                JSONObject audioTypeObj = audioAlarmObj.optJSONObject("audio_type");
                int typeIndex = audioTypeObj.optInt("current");
                // The sound type row always shows the customize label, and the record row is
                // always made visible, whatever audio_type holds.
                soundTypeStateTextView.setText(R.string.customize);
                recordABeepTextView.setVisibility(View.VISIBLE);
                // supportUploadAudioFile defaults to true when it is absent, so the record row
                // stays enabled unless the device sends false.
                boolean supportUploadAudioFile = audioAlarmObj.optBoolean("supportUploadAudioFile", true);
                recordABeepTextView.setEnabled(supportUploadAudioFile);

                JSONObject delayObj = audioAlarmObj.optJSONObject("delay");
                int index = delayObj.optInt("current");
                JSONArray arr = delayObj.optJSONArray("array");
                List<String> optionList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    optionList.add(arr.optInt(i) + "S");
                }
                // current picks the label by position, which matches the list the delay click
                // handler builds.
                delayTimeStateTextView.setText(optionList.get(index));

                // The play-count row is shown only when warn exists and its current value is 0 or
                // more. For example, a missing warn key leaves unitShow false and hides the row's
                // parent.
                int warnCount = -1;
                boolean unitShow = false;
                JSONObject warnObj = audioAlarmObj.optJSONObject("warn");
                if (warnObj != null) {
                    warnCount = warnObj.optInt("current");
                    if (warnCount >= 0) {
                        playTimeStateTextView.setText(warnCount + "");
                        unitShow = true;
                    }
                }
                View parentView = (View) playTimeLayoutTextView.getParent();
                parentView.setVisibility(unitShow ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
