/*
 * Shows one on/off switch for a single alarm notification channel of a Wi-Fi device, chosen by the
 * integer passed to start. initActivityView reads that index before setTitleAndContent picks the
 * texts. The same selectType then drives deviceConfigUrl, the query in showContent and every
 * setting sent when the switch is toggled. Reading and writing both go through the inherited
 * deviceConfig under attribute code -2147483508, with a JSON body naming the type.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

/**
 * Wi-fi设备的报警提醒开关
 */
public class WifiChannelDefensesControlActivity extends BaseConfigActivity {
    private MySwitchView alarmPushSwt;
    private AppCompatTextView defensesTypeTitleTxt,defensesTypeContentTxt;
    private int selectType=0;//0:push,1:email,2:buzzer,3:camera alarm

    /**
     * The extra key "currentSelect" is the one initActivityView reads. Callers must pass 0 to 3,
     * since deviceConfigUrl indexes a four-element array with it.
     */
    public static void start(Context activity,int currentSelect){
        Intent intent = new Intent(activity,WifiChannelDefensesControlActivity.class);
        intent.putExtra("currentSelect",currentSelect);
        activity.startActivity(intent);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_defenses_control;
    }

    @Override
    public void initActivityView() {
        Intent intent = getIntent();
        // Without the extra, selectType keeps its default 0, so the screen shows the push channel.
        if(intent.hasExtra("currentSelect")){
            selectType = intent.getIntExtra("currentSelect",0);
        }
        initView();
        setTitleAndContent();
    }

    private void initView() {
        defensesTypeTitleTxt = findViewById(R.id.defensesTypeTitleTxt);
        defensesTypeContentTxt = findViewById(R.id.defensesTypeContentTxt);
        alarmPushSwt = findViewById(R.id.alarmPushSwt);
        alarmPushSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends {"type": selectType, "enable": isChecked}; for example,
                // turning the email screen on sends {"type":1,"enable":true}. With no deviceConfig
                // yet, the toggle changes only the switch and nothing is sent.
                if (null == deviceConfig) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", selectType);
                    jsonObject.put("enable", isChecked);
                    deviceConfig.setting(-2147483508, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    private void setTitleAndContent() {
        // A value matching none of the four constants falls back to the push texts, the same as
        // this first branch.
        if( selectType == WifiChannelDefensesActivity.PHONEPUSH_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_phonepush);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_phonepush);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_phonepush_content);
        }else if( selectType == WifiChannelDefensesActivity.BUZZER_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.beep_enable);
            defensesTypeTitleTxt.setText(R.string.beep_enable);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_buzzer_content);
        }else if(selectType == WifiChannelDefensesActivity.CAMERAALARM_CONTROL){
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_camera_alarm);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_camera_alarm);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_camera_alarm_content);
        }else if(selectType == WifiChannelDefensesActivity.EMAIL_CONTROL){
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_email);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_email);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_email_content);
        }else{
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_phonepush);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_phonepush);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_phonepush_content);
        }
    }

    @Override
    public void showContent() {
        if (null == deviceConfig) {
            return;
        }
        String config;
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("type",selectType);
            // The query body carries the type. Here enable is fixed to true and does not come from
            // the switch.
            jsonObject.put("enable", true);
            config = deviceConfig.querySubAttr(-2147483508,jsonObject.toString());
            // The switch is on only when the reply is exactly "1". A null reply or any other
            // string, such as "0" or "true", shows it off.
            alarmPushSwt.setCheckedStatus(TextUtils.equals(config, "1"));
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The index order must match selectType: 0 notification, 1 email, 2 buzzer, 3 ipcamera.
        // Any other value throws ArrayIndexOutOfBoundsException.
        return new String[]{"/api/surveillance/notification",
                "/api/surveillance/email",
                "/api/surveillance/buzzer",
                "/api/surveillance/ipcamera"}[selectType];
    }


}
