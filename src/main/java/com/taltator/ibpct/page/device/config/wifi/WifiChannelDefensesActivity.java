/*
 * Lists four alert outputs for a channel (app push, email, buzzer and camera alarm) and shows
 * whether each one is on. Tapping a row opens WifiChannelDefensesControlActivity with that row's
 * type constant. showContent queries the notification setting once per type, and refresh extends
 * the base refresh with three more device paths.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;

import org.json.JSONObject;

public class WifiChannelDefensesActivity extends BaseConfigActivity implements View.OnClickListener {
    /**
     * These values double as indexes into the text view array in showContent, so they must stay 0
     * to 3 in the same order as that array.
     */
    public static final int PHONEPUSH_CONTROL = 0; //APP推送
    public static final int EMAIL_CONTROL = 1; //邮件
    public static final int BUZZER_CONTROL = 2; //蜂鸣器
    public static final int CAMERAALARM_CONTROL = 3; //报警灯

    private View wifiChannelPhonepushRel;
    private AppCompatTextView wifiChannelPhonepushTxt;

    private View wifiChannelEmailRel;
    private AppCompatTextView wifiChannelEmailTxt;

    private View wifiChannelBuzzerRel;
    private AppCompatTextView wifiChannelBuzzerTxt;

    private View wifiChannelCameraAlarmRel;
    private AppCompatTextView wifiChannelCameraAlarmTxt;

    public static void start(Context context) {
        Intent intent = new Intent(context, WifiChannelDefensesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_defense_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_defenses;
    }

    @Override
    public void initActivityView() {
        initView();
    }

    /**
     * Binds the four rows and their status texts; all four rows share this activity's onClick.
     */
    private void initView() {
        wifiChannelPhonepushTxt = findViewById(R.id.wifiChannelPhonepushTxt);
        wifiChannelBuzzerTxt = findViewById(R.id.wifiChannelBuzzerTxt);
        wifiChannelCameraAlarmTxt = findViewById(R.id.wifiChannelCameraAlarmTxt);
        wifiChannelEmailTxt = findViewById(R.id.wifiChannelEmailTxt);

        wifiChannelEmailRel = findViewById(R.id.wifiChannelEmailRel);
        wifiChannelCameraAlarmRel = findViewById(R.id.wifiChannelCameraAlarmRel);
        wifiChannelBuzzerRel = findViewById(R.id.wifiChannelBuzzerRel);
        wifiChannelPhonepushRel = findViewById(R.id.wifiChannelPhonepushRel);

        wifiChannelEmailRel.setOnClickListener(this);
        wifiChannelBuzzerRel.setOnClickListener(this);
        wifiChannelCameraAlarmRel.setOnClickListener(this);
        wifiChannelPhonepushRel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.wifiChannelEmailRel) {
            WifiChannelDefensesControlActivity.start(WifiChannelDefensesActivity.this, EMAIL_CONTROL);
        } else if (viewID == R.id.wifiChannelBuzzerRel) {
            WifiChannelDefensesControlActivity.start(WifiChannelDefensesActivity.this, BUZZER_CONTROL);
        } else if (viewID == R.id.wifiChannelCameraAlarmRel) {
            WifiChannelDefensesControlActivity.start(WifiChannelDefensesActivity.this, CAMERAALARM_CONTROL);
        } else if (viewID == R.id.wifiChannelPhonepushRel) {
            WifiChannelDefensesControlActivity.start(WifiChannelDefensesActivity.this, PHONEPUSH_CONTROL);
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            final int[] deviceTypes = new int[]{
                    PHONEPUSH_CONTROL,
                    EMAIL_CONTROL,
                    BUZZER_CONTROL,
                    CAMERAALARM_CONTROL
            };
            // Only the camera alarm row depends on a capability: it is enabled when bit value 2 of
            // this value is set, and the other rows stay clickable.
            boolean isChannelLightInfo = isCanShow(deviceConfig.isEnable(-2147483511));
            wifiChannelCameraAlarmRel.setEnabled(isChannelLightInfo);

            TextView[] textViews = new TextView[]{
                    wifiChannelPhonepushTxt,
                    wifiChannelEmailTxt,
                    wifiChannelBuzzerTxt,
                    wifiChannelCameraAlarmTxt
            };
            try {
                for (int i = 0; i < deviceTypes.length; i++) {
                    int deviceType = deviceTypes[i];
                    // The query key is JSON text built from the type and enable fields, such as
                    // type 2 with enable true. A result of "1" shows the open label, and anything
                    // else shows the other label.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", deviceType);
                    jsonObject.put("enable", true);
                    String queryResult = deviceConfig.querySubAttr(-2147483508, jsonObject.toString());
                    textViews[deviceType].setText(TextUtils.equals(queryResult, "1") ? R.string.dev_channel_open : R.string.dev_channel_osd_rotate0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refresh() {
        // Runs the base refresh first, then requests each extra path in order. With no config,
        // only the base refresh runs.
        super.refresh();
        //设备配置url (/api/surveillance/email 邮件 -- /api/surveillance/buzzer 蜂鸣器 -- /api/surveillance/ipcamera)
        String[] urls = {"/api/surveillance/email", "/api/surveillance/buzzer", "/api/surveillance/ipcamera"};
        if (deviceConfig != null) {
            for (String deviceConfigUrl : urls) {
                deviceConfig.refresh(deviceConfigUrl);
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/surveillance/notification";
    }
}
