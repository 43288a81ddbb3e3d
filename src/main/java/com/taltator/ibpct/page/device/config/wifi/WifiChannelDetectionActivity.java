/*
 * Wi-Fi device detection settings screen: it shows motion sensitivity, the alarm sound and light
 * switches, alarm volume and the alarm sound choice, and it opens sub-screens for alarm type,
 * area, period and sensitivity. initActivityView finds the views first, and then setDataShow
 * blanks them and attaches the change listeners, so the blank values set there never trigger a
 * request. showContent fills the views from three attribute queries on the inherited deviceConfig
 * and enables the sound and light controls from two capability checks. Every change made here is
 * written back through deviceConfig.setting under code -2147483509 as a one-key JSON object. The
 * sound picker keeps soundCodes so that a list position can be turned into the code sent to the
 * device.
 */
package com.taltator.ibpct.page.device.config.wifi;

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

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.page.device.config.AlarmInputDetectionPeriodCustomTimeActivity;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;
import com.taltator.ibpct.page.device.config.MotionDetectionAreaActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-fi设备的报警选项
 */
public class WifiChannelDetectionActivity extends BaseConfigActivity implements View.OnClickListener {
    private View sensitityRel,alarmTypeRel,detectionAreaRel,detectionPeriodRel;
    private AppCompatTextView sensitivityTxt;
    private MySwitchView alarmSoundSwt,alarmLightSwt;
    private SeekBar soundContrastSB;
    private View alarmSoundSelectRel;

    private AppCompatTextView soundSelectTxt, currentSoundTxt;
    private ListOptionsDialogFragment listOptionsDialogFragment;
    /**
     * Maps each row of the sound dialog to the soundType code sent for it. It is rebuilt every
     * time the dialog is opened, and the dialog listener reads it only when a row is chosen.
     */
    private List<Integer> soundCodes = new ArrayList<>();


    public static void start(Context activity){
        activity.startActivity(new Intent(activity,WifiChannelDetectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_detection_setting);
    }

    private void setDataShow(){
        // These are placeholders until showContent fills in the device values. Sensitivity stays
        // blank if the device reports a value above 10.
        sensitivityTxt.setText("");

        soundSelectTxt.setText("");
        currentSoundTxt.setText("0");
        // The switches are reset before any listener is attached below, so these calls send no
        // setting.
        alarmSoundSwt.setChecked(false);
        alarmLightSwt.setChecked(false);
        soundContrastSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb while dragging; no request is sent for each
                // step.
                currentSoundTxt.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A single request is sent when the drag ends, carrying the final progress, for
                // example {"soundVolume":7}.
                if(null==deviceConfig){
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("soundVolume",seekBar.getProgress());
                    showLoading();
                    isWaitSettingBack=true;
                    deviceConfig.setting(-2147483509,jsonObject.toString());
                }catch (Exception e){
                }

            }
        });

        alarmSoundSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        JSONObject json = new JSONObject();
                        // The body carries only soundEnable; the light flag and the other values
                        // are not included.
                        json.put("soundEnable", isChecked);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483509, json.toString());
                    } catch (Exception e) {

                    }
                }
            }
        });
        alarmLightSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lightEnable", isChecked);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483509, json.toString());
                    } catch (Exception e) {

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
        // All five rows share this activity as their click listener and are told apart by view id
        // in onClick.
        sensitityRel.setOnClickListener(this);
        alarmTypeRel = findViewById(R.id.alarmTypeRel);
        alarmTypeRel.setOnClickListener(this);
        detectionAreaRel = findViewById(R.id.detectionAreaRel);
        detectionAreaRel.setOnClickListener(this);
        detectionPeriodRel = findViewById(R.id.detectionPeriodRel);
        detectionPeriodRel.setOnClickListener(this);
        alarmSoundSelectRel=findViewById(R.id.alarmSoundSelectRel);
        alarmSoundSelectRel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.alarmSoundSelectRel ) {
            // The dialog and its listener are created once and kept. The listener looks up
            // soundCodes at selection time, so it always uses the mapping built on the latest
            // opening.
            if(listOptionsDialogFragment==null){
                listOptionsDialogFragment =new ListOptionsDialogFragment();
                listOptionsDialogFragment.setListener((pos, t) -> {
                    if (null == deviceConfig) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // pos is mapped to its sound code. Positions 0 to 3 are the built-in
                        // sounds; later positions are the custom names appended below.
                        jsonObject.put("soundType", soundCodes.get(pos));
                        showLoading();
                        isWaitSettingBack=true;
                        deviceConfig.setting(-2147483509,
                                jsonObject.toString());
                    } catch (Exception e) {
                    }
                });
            }
            try{
                // The options are rebuilt from a fresh query on every click. If deviceConfig is
                // null or the reply is not a JSON object, the catch skips the rebuild and the
                // dialog is shown with the options it held before.
                String config=deviceConfig.querySubAttr(-2147483509, "");
                JSONObject jsonObject=new JSONObject(config);
                JSONObject jsonSound = jsonObject.optJSONObject("soundType");

                int[] souceRes=new int[]{R.string.beep_sound,
                        R.string.police_car_whistle,
                        R.string.barking,
                        R.string.alarm_motion_sound};
                String selectString="";
                List<String> list=new ArrayList<>();
                List<Integer> codes=new ArrayList<>();
                for (int value : souceRes) {
                    // The code is taken before the add, so the built-in codes equal their
                    // positions: 0, 1, 2, 3.
                    codes.add(list.size());
                    list.add(getString(value));
                }
                // Without a soundType object, no custom sounds are offered and nothing is
                // preselected.
                if(jsonSound!=null){
                    // A missing "current" reads as 0, which preselects the first built-in sound.
                    int alarmSoundIndex = jsonSound.optInt("current");
                    if(alarmSoundIndex>=0&&alarmSoundIndex<souceRes.length) {
                        selectString=getString(souceRes[alarmSoundIndex]);
                    }
                    // Custom names are listed whatever the current selection, so a built-in
                    // sound can be switched for a custom one.
                    if(jsonObject.has("customSound")){
                        JSONArray customSound=jsonObject.optJSONArray("customSound");
                        // The outer loop over 4, 5, 6 orders the custom rows by index, not by
                        // array order. For [{index:6, name B}, {index:4, name A}], row 4 is A with
                        // code 4 and row 5 is B with code 6. Entries with other indexes get no
                        // row, and two entries with the same index each get one.
                        int[] indexs = new int[]{4,5,6};
                        if(customSound!=null){
                            for(int index:indexs){
                                for(int j=0;j<customSound.length();j++){
                                    JSONObject om = customSound.optJSONObject(j);
                                    if(om!=null&&index==om.optInt("index")){
                                        codes.add(index);
                                        list.add(om.optString("alarmSoundName"));
                                    }
                                    // If a custom current index matches no entry, selectString
                                    // stays "" and nothing is preselected.
                                    if(om!=null&&alarmSoundIndex==om.optInt("index")){
                                        selectString=om.optString("alarmSoundName");
                                    }
                                }
                            }
                        }

                    }
                }
                // The mapping is swapped in only after the whole list is built, so a failure
                // midway leaves the previous mapping paired with the previous options.
                soundCodes=codes;
                listOptionsDialogFragment.setOptionsList(list,selectString);
            }catch (Exception e){
                e.printStackTrace();
            }
            listOptionsDialogFragment.show(getSupportFragmentManager(),"sound_type");
        } else if (v.getId() == R.id.detectionPeriodRel) {
            AlarmInputDetectionPeriodCustomTimeActivity.start(requireActivity(), -2147483578);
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
        return R.layout.myls_activity_wifi_channel_detection;
    }

    @Override
    public void initActivityView() {
        initView();
        setDataShow();
    }

    @Override
    public void showContent() {
        if (null == deviceConfig) {
            return;
        }
        // A missing or empty sensitivity reply leaves the text blank.
        String sensitivityJson = deviceConfig.querySubAttr(-2147483579, "");
        if (!TextUtils.isEmpty(sensitivityJson)) {
            try {
                JSONObject json = new JSONObject(sensitivityJson);
                int servilityValue = json.optInt("current");
                // The bands of "current" are: up to 2 low, 3 to 6 medium, 7 to 10 high; for
                // example, 5 shows the medium text. A value above 10 matches no band and the text
                // keeps its previous content. A reply without "current" reads as 0, which shows
                // low.
                if(servilityValue<=2){
                    sensitivityTxt.setText(R.string.low);
                }else if(servilityValue<=6){
                    sensitivityTxt.setText(R.string.center_func);
                }else if(servilityValue<=10){
                    sensitivityTxt.setText(R.string.high_func);
                }
            } catch (JSONException e) {
            }
        }


        // This one reply feeds the two switches, the sound name and the volume. If it does not
        // parse, none of them is updated, but the enablement checks below still run.
        String detectionJson = deviceConfig.querySubAttr(-2147483509, "");
        try {
            JSONObject json = new JSONObject(detectionJson);
            // optBoolean gives false for a missing key, so an absent flag shows the switch off.
            boolean soundEnable = json.optBoolean("soundEnable");
            boolean lightEnable = json.optBoolean("lightEnable");
            alarmSoundSwt.setCheckedStatus(soundEnable);
            alarmLightSwt.setCheckedStatus(lightEnable);
            JSONObject soundTypeObject = json.optJSONObject("soundType");
            int[] souceRes=new int[]{R.string.beep_sound,
                    R.string.police_car_whistle,
                    R.string.barking,
                    R.string.alarm_motion_sound};
            if (soundTypeObject != null) {
                int alarmSoundIndex = soundTypeObject.optInt("current");
                // Built-in indexes 0 to 3 use the fixed names. Any other index is looked up among
                // the custom entries, and with no match the text is left as it was.
                if(alarmSoundIndex>=0&&alarmSoundIndex<souceRes.length) {
                    soundSelectTxt.setText(souceRes[alarmSoundIndex]);
                }else{
                    if(json.has("customSound")){
                        JSONArray customSound=json.optJSONArray("customSound");
                        if(customSound!=null){
                            for(int j=0;j<customSound.length();j++){
                                JSONObject om = customSound.optJSONObject(j);
                                if(om!=null&&alarmSoundIndex==om.optInt("index")){
                                    soundSelectTxt.setText(om.optString("alarmSoundName"));
                                    break;
                                }
                            }
                        }

                    }
                }
            }

            JSONObject soundContrastObject = json.optJSONObject("soundVolume");
            if(soundContrastObject!=null){
                // getValue fills the array from the soundVolume object, read here as min, max and
                // current. Nothing changes if it returns false.
                int[] minMaxCurrent = new int[3];
                if (getValue(soundContrastObject.toString(), minMaxCurrent)) {
                    currentSoundTxt.setText(String.valueOf(minMaxCurrent[2]));
                    // SeekBar.setMin exists only from API 26, so older systems keep a minimum of 0
                    // and the bar spans 0 to max. For example, min 1 and max 10 gives eleven
                    // positions there instead of ten.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        soundContrastSB.setMin(minMaxCurrent[0]);
                    }
                    soundContrastSB.setMax(minMaxCurrent[1]);
                    // The animated setProgress overload needs API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        soundContrastSB.setProgress(minMaxCurrent[2], true);
                    } else {
                        soundContrastSB.setProgress(minMaxCurrent[2]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The light controls are enabled from code -2147483510, the same attribute the light
        // screen writes. The first child of the switch's parent is enabled or disabled together
        // with the switch.
        boolean isLightAlarm = isCanShow(deviceConfig.isEnable(-2147483510));
        alarmLightSwt.setEnabled(isLightAlarm);
        ((ViewGroup) alarmLightSwt.getParent()).getChildAt(0).setEnabled(isLightAlarm);

        // The buzzer check governs the sound switch, the volume bar, the sound picker row and
        // their first-child siblings. These lines run even when the detection reply failed to
        // parse.
        boolean isBuzzerAlarm = isCanShow(deviceConfig.isEnable(-2147483511));
        alarmSoundSwt.setEnabled(isBuzzerAlarm);
        soundContrastSB.setEnabled(isBuzzerAlarm);
        alarmSoundSelectRel.setEnabled(isBuzzerAlarm);
        ((ViewGroup) alarmSoundSwt.getParent()).getChildAt(0).setEnabled(isBuzzerAlarm);
        ((ViewGroup) soundContrastSB.getParent().getParent()).getChildAt(0).setEnabled(isBuzzerAlarm);

    }

    @Override
    public String deviceConfigUrl() {
        // This path is fixed, unlike the defenses screen, whose path depends on the selected type.
        return "/api/channel/detection-channel-param";
    }
}
