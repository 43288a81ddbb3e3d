/*
 * Shows a channel's detection settings: sensitivity label, alarm sound and light switches, volume
 * bar and sound choice, plus rows that open other settings screens. showContent fills the widgets
 * from two attributes: 0x80000043 gives the sensitivity level, and 0x8000007F gives one JSON
 * holding sound, light, sound type, custom sounds and volume. Each user change writes back to
 * 0x8000007F a JSON with only the one key it changes, after showing loading and raising
 * isWaitSettingBack. The same showContent enables or disables the light and sound controls from
 * isEnable on 0x8000007E and 0x8000007D. The sound dialog and its listener share soundCodes:
 * onClick rebuilds it each time the dialog opens, and the listener reads it on selection.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodCustomTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.MotionDetectionAreaActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiChannelDetectionActivity extends BaseConfigActivity implements View.OnClickListener {

    private MySwitchView alarmLightSwt, alarmSoundSwt;
    private AppCompatTextView sensitivityTxt, soundSelectTxt, currentSoundTxt;
    private View sensitityRel, alarmTypeRel, detectionAreaRel, detectionPeriodRel, alarmSoundSelectRel;
    private SeekBar soundContrastSB;
    /**
     * Built lazily on the first sound-row click and reused afterwards, so its listener is attached
     * only once.
     */
    private ListOptionsDialogFragment listOptionsDialogFragment;
    /**
     * Maps a position in the sound dialog to the sound code that is sent. It is replaced on every
     * opening of the dialog.
     */
    private List<Integer> soundCodes = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, WifiChannelDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_detection_setting);
    }

    /**
     * Resets every widget to an empty or zero placeholder until showContent fills in device data.
     */
    private void setDataShow() {
        sensitivityTxt.setText("");
        soundSelectTxt.setText("");
        currentSoundTxt.setText("0");
        // These resets run before the switch listeners below are attached, so they cannot send a
        // setting to the device.
        alarmSoundSwt.setChecked(false);
        alarmLightSwt.setChecked(false);
        soundContrastSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; nothing is sent while the thumb moves.
                currentSoundTxt.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent once on release, for example {"soundVolume":7}. This avoids
                // one request per progress step.
                if (deviceConfig != null) {
                    try {
                        JSONObject volume = new JSONObject();
                        volume.put("soundVolume", seekBar.getProgress());
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(0x8000007F, volume.toString());
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        alarmSoundSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        JSONObject volume = new JSONObject();
                        // Carries only the sound flag, for example {"soundEnable":false}; the
                        // other fields of 0x8000007F are not included.
                        volume.put("soundEnable", isChecked);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(0x8000007F, volume.toString());
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        alarmLightSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        JSONObject volume = new JSONObject();
                        // Carries only the light flag, for example {"lightEnable":true}.
                        volume.put("lightEnable", isChecked);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(0x8000007F, volume.toString());
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private void initView() {
        currentSoundTxt = findViewById(R.id.currentSoundTxt);
        soundSelectTxt = findViewById(R.id.soundSelectTxt);
        sensitivityTxt = findViewById(R.id.sensitivityTxt);
        soundContrastSB = findViewById(R.id.soundContrastSB);
        alarmSoundSwt = findViewById(R.id.alarmSoundSwt);
        alarmLightSwt = findViewById(R.id.alarmLightSwt);
        sensitityRel = findViewById(R.id.sensitityRel);
        // Each row routes its click to onClick, which dispatches on the view id.
        sensitityRel.setOnClickListener(this);
        alarmTypeRel = findViewById(R.id.alarmTypeRel);
        alarmTypeRel.setOnClickListener(this);
        detectionAreaRel = findViewById(R.id.detectionAreaRel);
        detectionAreaRel.setOnClickListener(this);
        detectionPeriodRel = findViewById(R.id.detectionPeriodRel);
        detectionPeriodRel.setOnClickListener(this);
        alarmSoundSelectRel = findViewById(R.id.alarmSoundSelectRel);
        alarmSoundSelectRel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alarmSoundSelectRel) {
            if (listOptionsDialogFragment == null) {
                listOptionsDialogFragment = new ListOptionsDialogFragment();
                // The listener is created once but reads the soundCodes field at selection time,
                // so it maps the index with the list built on the latest opening.
                listOptionsDialogFragment.setListener((index, value) -> {
                    if (deviceConfig != null) {
                        try {
                            JSONObject soundType = new JSONObject();
                            // The chosen list position is mapped to its sound code. Positions 0..3
                            // are the built-in sounds in soundNamesId order.
                            soundType.put("soundType", soundCodes.get(index));
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(0x8000007F, soundType.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
            try {
                // Any failure from here on, including invalid JSON or a missing deviceConfig, is
                // caught below. The dialog then still opens with whatever options it was last
                // given.
                String content = deviceConfig.querySubAttr(0x8000007F, "");
                JSONObject jsonObject = new JSONObject(content);
                JSONObject sound = jsonObject.optJSONObject("soundType");
                int[] soundNamesId = {
                        R.string.beep_sound, R.string.police_car_whistle, R.string.barking,
                        R.string.alarm_motion_sound,
                };
                List<String> optionsList = new ArrayList<>();
                List<Integer> codes = new ArrayList<>();

                int select = 0;
                for (int i : soundNamesId) {
                    // Built-in sounds get codes equal to their list positions, 0 to 3.
                    codes.add(optionsList.size());
                    optionsList.add(getString(i));
                }
                String current = "";
                if (sound != null) {
                    // A missing "current" reads as 0, which selects the first built-in name.
                    select = sound.optInt("current");
                    // Values 0 to 3 are named from the built-in list. Other values are resolved
                    // only by the custom-sound matching below.
                    if (select >= 0 && select < 4) {
                        current = getString(soundNamesId[select]);
                    }
                    if (jsonObject.has("customSound")) {
                        JSONArray customSound = jsonObject.optJSONArray("customSound");
                        if (customSound != null) {
                            int[] customSelectVal = {
                                    4, 5, 6
                            };
                            // Custom names are appended in index order 4, 5, 6, not array
                            // order. They are listed whatever the current selection, so a
                            // built-in sound can be switched for a custom one.
                            for (int i : customSelectVal) {
                                // For example, customSound
                                // [{"index":6,"alarmSoundName":"B"},{"index":4,"alarmSoundName":"A"}]
                                // lists A then B after the four built-ins, giving soundCodes
                                // [0,1,2,3,4,6]. Picking position 5 then sends {"soundType":6}.
                                for (int j = 0; j < customSound.length(); j++) {
                                    JSONObject customSelect = customSound.optJSONObject(j);
                                    if (customSelect != null && i == customSelect.optInt("index")) {
                                        codes.add(i);
                                        optionsList.add(customSelect.optString("alarmSoundName"));
                                    }

                                    //找到当前选择项
                                    if (customSelect != null &&
                                            select == customSelect.optInt("index")) {
                                        current = customSelect.optString("alarmSoundName");
                                    }
                                }
                            }
                        }
                    }
                }
                // The field is swapped only after both lists are complete, so each option position
                // and its code stay paired.
                soundCodes = codes;
                // current stays "" when the selection matches no built-in or custom name.
                listOptionsDialogFragment.setOptionsList(optionsList, current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listOptionsDialogFragment.show(getSupportFragmentManager(), "sound_type");
        } else if (v.getId() == R.id.detectionPeriodRel) {
            // The period screen is told which attribute to edit.
            AlarmInputDetectionPeriodCustomTimeActivity.start(requireActivity(), 0x80000044);
        } else if (v.getId() == R.id.detectionAreaRel) {
            MotionDetectionAreaActivity.start(requireActivity());
        } else if (v.getId() == R.id.alarmTypeRel) {
            WifiAlarmTypeActivity.start(requireActivity());
        } else if (v.getId() == R.id.sensitityRel) {
            WifiChannelSensitivityActivity.start(this);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_detection;
    }

    @Override
    public void initActivityView() {
        // setDataShow writes into the views, so initView must run first.
        initView();
        setDataShow();
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String content = deviceConfig.querySubAttr(0x80000043, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // A missing "current" reads as 0 and shows low. Levels up to 2 are low, 3 to 6
                // medium and 7 to 10 high; above 10 the label is left as it was. For example,
                // level 5 shows medium.
                int level = jsonObject.optInt("current");
                if (level <= 2) {
                    sensitivityTxt.setText(R.string.low_func);
                } else if (level <= 6) {
                    sensitivityTxt.setText(R.string.medium_func);
                } else if (level <= 10) {
                    sensitivityTxt.setText(R.string.high_func);
                }
            } catch (JSONException ignored) {
            }
        }

        content = deviceConfig.querySubAttr(0x8000007F, "");
        // If content is empty or not JSON, the catch below skips every widget update in this
        // block. The enabling further down still runs, because it is outside the try.
        try {
            JSONObject jsonObject = new JSONObject(content);
            alarmSoundSwt.setCheckedStatus(jsonObject.optBoolean("soundEnable"));
            alarmLightSwt.setCheckedStatus(jsonObject.optBoolean("lightEnable"));
            JSONObject sound = jsonObject.optJSONObject("soundType");
            int[] soundNamesId = {
                    R.string.beep_sound, R.string.police_car_whistle, R.string.barking,
                    R.string.alarm_motion_sound,
            };
            if (sound != null) {
                int select = sound.optInt("current");
                if (select >= 0 && select < 4) {
                    soundSelectTxt.setText(soundNamesId[select]);
                } else {
                    if (jsonObject.has("customSound")) {
                        JSONArray customSound = jsonObject.optJSONArray("customSound");
                        if (customSound != null) {
                            // The first custom entry whose "index" equals the current value gives
                            // the label; the break ignores later duplicates.
                            for (int i = 0; i < customSound.length(); i++) {
                                JSONObject customSelect = customSound.optJSONObject(i);
                                if (customSelect != null && select == customSelect.optInt("index")) {
                                    soundSelectTxt.setText(customSelect.optString("alarmSoundName"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            JSONObject volumeVal = jsonObject.optJSONObject("soundVolume");
            if (volumeVal != null) {
                int[] volumeValue = new int[3];
                // getValue fills the three slots, which are then used as the bar's minimum,
                // maximum and current level in that order.
                boolean success = getValue(volumeVal.toString(), volumeValue);
                if (success) {
                    currentSoundTxt.setText(String.valueOf(volumeValue[2]));
                    // setMin exists only from API 26. Below it the bar keeps its default minimum
                    // of 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        soundContrastSB.setMin(volumeValue[0]);
                    }
                    // The maximum is set before the progress, so a level above the old maximum is
                    // not clamped.
                    soundContrastSB.setMax(volumeValue[1]);
                    // The animated setProgress overload exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        soundContrastSB.setProgress(volumeValue[2], true);
                    } else {
                        soundContrastSB.setProgress(volumeValue[2]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //报警灯是否可设置
        boolean isCanShow = isCanShow(deviceConfig.isEnable(0x8000007E));
        alarmLightSwt.setEnabled(isCanShow);
        ((ViewGroup) alarmLightSwt.getParent()).getChildAt(0).setEnabled(isCanShow);

        //报警声音是否可设置
        isCanShow = isCanShow(deviceConfig.isEnable(0x8000007D));
        alarmSoundSwt.setEnabled(isCanShow);
        soundContrastSB.setEnabled(isCanShow);
        alarmSoundSelectRel.setEnabled(isCanShow);
        ((ViewGroup) alarmSoundSwt.getParent()).getChildAt(0).setEnabled(isCanShow);
        ((ViewGroup) soundContrastSB.getParent().getParent()).getChildAt(0).setEnabled(isCanShow);


    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/detection-channel-param";
    }
}
