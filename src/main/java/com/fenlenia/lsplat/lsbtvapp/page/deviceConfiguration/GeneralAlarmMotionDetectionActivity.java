/*
 * Shows and edits a camera's motion-detection settings: a motion switch, a humanoid-only switch, a
 * sensitivity slider, and rows that open the detection-area and detection-period screens. After
 * onCreate builds the views and calls initViewModel, showContent reads each key from deviceConfig.
 * It asks isSubMenuEnable whether a control may be shown or changed, and querySubAttr for the
 * control's current value. User changes go back through deviceConfig.setting on the same key, each
 * preceded by showLoading and by setting isWaitSettingBack to true. The detection-period summary
 * is derived by counting how many days of the schedule cover the whole day.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

import org.json.JSONArray;

public class GeneralAlarmMotionDetectionActivity extends BaseDeviceConfigActivity {

    //移动侦测
    private MySwitchView motionDetection;
    //人形移动侦测
    private MySwitchView humanoidMotionDetectionOnly;
    //设置检测区域
    private View detectionAreaLayout;
    //侦测时间段
    private View detectionPeriodLayout;
    //灵敏度滑动条
    private SeekBar sensitivityRangeSeekbar;
    //灵敏度数值
    private TextView sensitivityRange;
    //侦测时间段概要
    private TextView detectionPeriod;
    //侦测灵敏度
    private TextView sensitivityEnableView;


    /**
     * Opens this screen with no extras, so everything it shows comes from deviceConfig.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,GeneralAlarmMotionDetectionActivity.class);
        context.startActivity(intent);
    }

    public int layoutId() {
        return R.layout.activity_general_alarm_motion_detection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        //设置背景
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alert_push);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
        // Sends the value "in" under this key once the views and view model are set up; when
        // deviceConfig is null nothing is sent.
        if(deviceConfig!=null){
            deviceConfig.setting(-2147483579, "in");
        }
    }

    /**
     * Shared handler for the motion switch: a request goes out only when isCanSetting accepts the
     * code isSubMenuEnable returns for that key, and the checked state is sent as "1" or "0".
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //移动侦测
            if(deviceConfig!=null){
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483584))){
                    showLoading();
                    // The flag is set before the request is sent, so it is already true when any
                    // reply to this setting arrives.
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483584,isChecked? "1":"0");
                }
            }
        }
    };

    private void initView() {
        motionDetection = findViewById(R.id.motion_detection);
        humanoidMotionDetectionOnly = findViewById(R.id.humanoid_motion_detection_only);
        detectionAreaLayout = findViewById(R.id.detection_area_layout);
        detectionPeriodLayout = findViewById(R.id.detection_period_layout);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        detectionPeriod = findViewById(R.id.detection_period);
        sensitivityEnableView = findViewById(R.id.sensitity_enable);

        detectionAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionDetectionAreaActivity.start(GeneralAlarmMotionDetectionActivity.this);
            }
        });
        detectionPeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the key whose attribute showContent parses into the all-day or custom
                // summary.
                AlarmInputDetectionPeriodActivity.start(GeneralAlarmMotionDetectionActivity.this,-2147483580);
            }
        });
        motionDetection.setOnCheckedChangeListener(onCheckedChangeListener);

        // Same pattern as the motion switch, applied to the humanoid-only key.
        humanoidMotionDetectionOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //人形移动侦测
                if(deviceConfig!=null){
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483583))){
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483583,isChecked? "1":"0");
                    }
                }
            }
        });

        sensitivityRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the setProgress calls in showContent,
                // so the number beside the bar follows it without sending anything.
                sensitivityRange.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The value is sent only when the drag ends, so one drag yields a single request
            // carrying the final progress rather than one request per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //区域侦测灵敏度
                if(deviceConfig!=null){
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483581))){
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483581, String.valueOf(seekBar.getProgress()));
                    }
                }
            }
        });
    }

    @Override
    public void showContent(){
        if(deviceConfig!=null){
            motionDetection.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483584)));
            boolean canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483583));
            humanoidMotionDetectionOnly.setEnabled(canShow);
            ((ViewGroup)humanoidMotionDetectionOnly.getParent()).getChildAt(0).setEnabled(canShow);
            detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483582)));
            // Casting the row to ViewGroup throws when it is not one; the catch then applies the
            // enabled state to the row itself.
            try {
                ((ViewGroup)detectionAreaLayout).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483582)));
            }catch (Exception e){
                detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483582)));
            }
            int code = deviceConfig.isSubMenuEnable(-2147483581);
            // The slider is enabled by isCanSetting but its label by isCanShow, so the label can
            // appear enabled while the slider stays locked.
            sensitivityRangeSeekbar.setEnabled(isCanSetting(code));
            sensitivityEnableView.setEnabled(isCanShow(code));
            detectionPeriod.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483580)));

            String attr = deviceConfig.querySubAttr(-2147483584,"");
            motionDetection.setCheckedStatus(TextUtils.equals("1",attr));
            attr = deviceConfig.querySubAttr(-2147483583,"");
            humanoidMotionDetectionOnly.setCheckedStatus(TextUtils.equals("1",attr));

            attr = deviceConfig.querySubAttr(-2147483581,"");
            // The three slots are used below as minimum, maximum and current value; nothing is
            // updated when getValue returns false.
            int[] values = new int[3];
            if(getValue(attr,values)){
                sensitivityRange.setText(String.valueOf(values[2]));
                // setMin exists only from API 26, so on older systems the slider keeps its default
                // minimum and only the maximum is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sensitivityRangeSeekbar.setMin(values[0]);
                }
                sensitivityRangeSeekbar.setMax(values[1]);
                // For example, values {1, 100, 50} give a label ending in "(1-100)", a bar maximum
                // of 100 and a progress of 50.
                sensitivityEnableView.setText(getString(R.string.sensitivity_range_5)+String.format(LanguageManager.getAppLocal(),"(%d-%d)",values[0],values[1]));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sensitivityRangeSeekbar.setProgress(values[2],true);
                }else{
                    sensitivityRangeSeekbar.setProgress(values[2]);
                }
            }

            // When isOldDevice holds for this key, no summary is derived and the text is cleared.
            if(!isOldDevice(deviceConfig.isSubMenuEnable(-2147483580))){
                boolean isCustom = false;
                attr = deviceConfig.querySubAttr(-2147483580,"");
                if(!TextUtils.isEmpty(attr)){
                    try {
                        JSONArray times = new JSONArray();
                        JSONArray times2 = new JSONArray();
                        // Both forms of a whole day are built as JSON arrays, and their string
                        // forms ["00:00","23:59"] and ["00:00","24:00"] are what each stored entry
                        // is compared against.
                        String start = String.format(Locale.US,"%02d:%02d",0,0);
                        String end1 = String.format(Locale.US,"%02d:%02d",23,59);
                        String end2 = String.format(Locale.US,"%02d:%02d",24,0);
                        times.put(start);
                        times2.put(start);
                        times.put(end1);
                        times2.put(end2);

                        // 全天的天数少于7天则视为自定义时间段
                        JSONArray value = new JSONArray(attr);
                        int count = 0;
                        // Each outer element is one day's list of entries; a day counts once, at
                        // its first entry that matches either whole-day form, and the break skips
                        // the rest of that day.
                        for (int i=0;i< value.length();i++){
                            JSONArray array = value.optJSONArray(i);
                            for (int j=0;j<array.length();j++){
                                if(TextUtils.equals(times.toString(),array.optString(j)) ||
                                        TextUtils.equals(times2.toString(),array.optString(j))){
                                    count++;
                                    break;
                                }
                            }
                        }
                        // Fewer than seven whole days means a custom period: six whole days plus
                        // one partial day give a count of 6 and the custom text, while seven give
                        // the all-day text. An empty attribute or any parse failure leaves
                        // isCustom false, so the all-day text is shown.
                        if(count<7){
                            isCustom=true;
                        }
                    }catch (Exception e){

                    }
                }
                detectionPeriod.setText(isCustom? R.string.custom_time_period:R.string.all_day_detection);
            }else{
                detectionPeriod.setText("");
            }

        }
    }

    @Override
    public String deviceConfigUrl() {
        // Path of the endpoint this screen's settings belong to, returned to the base activity.
        return "/api/event/motion";
    }
}
