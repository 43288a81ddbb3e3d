/*
 * Shows one on/off switch for a single alarm linkage type, picked by the int passed to start and
 * kept in selectType. That value chooses the title and description strings and the endpoint path
 * returned by deviceConfigUrl. It also fills the "type" field of the query and the setting on
 * attribute 0x80000080. showContent reads the stored state into the switch. When deviceConfig is
 * present, a toggle writes the new state back as a JSON of type and enable, after showing loading
 * and raising isWaitSettingBack.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

/**
 * @des 布防0：手机推送，1：邮件，2：蜂鸣器，3：报警视频上墙
 */
public class WifiChannelDefensesControlActivity extends BaseConfigActivity {

    private AppCompatTextView defensesTypeTitleTxt, defensesTypeContentTxt;
    private MySwitchView alarmPushSwt;
    /**
     * Stays 0 when no "currentSelect" extra is given. It indexes the four-entry urls array in
     * deviceConfigUrl, so it must be 0 to 3 there.
     */
    private int selectType = 0;

    public static void start(Context context, int selectType) {
        Intent i = new Intent(context, WifiChannelDefensesControlActivity.class);
        // The key must match the one initActivityView checks, or selectType falls back to 0.
        i.putExtra("currentSelect", selectType);
        context.startActivity(i);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_defenses_control;
    }

    @Override
    public void initActivityView() {
        Intent intent = getIntent();
        // getIntExtra would also give 0 without the extra, so the check only skips a lookup.
        if (intent.hasExtra("currentSelect")) {
            selectType = intent.getIntExtra("currentSelect", 0);
        }
        // Views are looked up first because setTitleAndContent writes into defensesTypeTitleTxt
        // and defensesTypeContentTxt.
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
                // With no deviceConfig the toggle sends nothing and no loading is shown.
                if (deviceConfig != null) {
                    showLoading();
                    // Raised before the request goes out, so it is already set when any reply to
                    // this setting is handled.
                    isWaitSettingBack = true;
                    try {
                        JSONObject object = new JSONObject();
                        // For example, type 2 switched on gives {"type":2,"enable":true}.
                        object.put("type", selectType);
                        object.put("enable", isChecked);
                        deviceConfig.setting(0x80000080, object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void setTitleAndContent() {
        // Any selectType that matches none of the four constants falls through to the phone-push
        // texts in the final branch.
        if (selectType == WifiChannelDefensesActivity.PHONEPUSH_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_phonepush);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_phonepush);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_phonepush_content);
        } else if (selectType == WifiChannelDefensesActivity.BUZZER_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.beep_enable);
            defensesTypeTitleTxt.setText(R.string.beep_enable);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_buzzer_content);
        } else if (selectType == WifiChannelDefensesActivity.CAMERAALARM_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_camera_alarm);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_camera_alarm);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_camera_alarm_content);
        } else if (selectType == WifiChannelDefensesActivity.EMAIL_CONTROL) {
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_email);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_email);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_email_content);
        } else {
            getCustomTitleView().setTitleContent(R.string.wifi_channel_defense_phonepush);
            defensesTypeTitleTxt.setText(R.string.wifi_channel_defense_phonepush);
            defensesTypeContentTxt.setText(R.string.wifi_channel_defense_phonepush_content);
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            try {
                JSONObject push = new JSONObject();
                push.put("type", selectType);
                push.put("enable", true);
                // The query carries the same type as the setting, so it reads the state of this
                // linkage only.
                String querySubAttr = deviceConfig.querySubAttr(0x80000080, push.toString());
                // TextUtils.equals treats a null answer like any value other than "1", so the
                // switch then shows off.
                alarmPushSwt.setCheckedStatus(TextUtils.equals(querySubAttr, "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String deviceConfigUrl() {
        String[] urls = {"/api/surveillance/notification", "/api/surveillance/email",
                "/api/surveillance/buzzer",
                "/api/surveillance/ipcamera"};
        // For example, selectType 2 returns "/api/surveillance/buzzer".
        return urls[selectType];
    }
}
