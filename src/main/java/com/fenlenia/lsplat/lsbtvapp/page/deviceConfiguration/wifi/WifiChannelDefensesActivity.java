/*
 * Shows whether each of four alarm notification methods (phone push, email, buzzer and camera
 * alarm) is on for the device, and opens a control screen for the one tapped. Each row passes its
 * type constant to WifiChannelDefensesControlActivity. refresh asks the configuration to reload
 * three extra surveillance endpoints beyond the base one. showContent then queries one on/off
 * value per type and writes it into the matching label.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;

import org.json.JSONObject;

public class WifiChannelDefensesActivity extends BaseConfigActivity implements View.OnClickListener {

    /**
     * Type codes sent in queries and to the control screen; their values 0 to 3 also index the
     * textViews array in showContent, so that array's order must match them.
     */
    public static final int EMAIL_CONTROL = 1;
    public static final int BUZZER_CONTROL = 2;
    public static final int CAMERAALARM_CONTROL = 3;
    public static final int PHONEPUSH_CONTROL = 0;


    private AppCompatTextView wifiChannelPhonepushTxt;
    private AppCompatTextView wifiChannelBuzzerTxt;
    private AppCompatTextView wifiChannelCameraAlarmTxt;
    private AppCompatTextView wifiChannelEmailTxt;
    private View wifiChannelEmailRel;
    private View wifiChannelCameraAlarmRel;
    private View wifiChannelBuzzerRel;
    private View wifiChannelPhonepushRel;


    public static void start(Context context){
        context.startActivity(new Intent(context, WifiChannelDefensesActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_defense_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_defenses;
    }

    @Override
    public void initActivityView() {
         initView();
    }

    private void initView(){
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

    /**
     * Rows are told apart by view id, and each opens the control screen for its own type.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wifiChannelEmailRel) {
            WifiChannelDefensesControlActivity.start(this,EMAIL_CONTROL);
        } else if (id == R.id.wifiChannelBuzzerRel) {
            WifiChannelDefensesControlActivity.start(this,BUZZER_CONTROL);
        } else if (id == R.id.wifiChannelCameraAlarmRel) {
            WifiChannelDefensesControlActivity.start(this,CAMERAALARM_CONTROL);
        } else if (id == R.id.wifiChannelPhonepushRel) {
            WifiChannelDefensesControlActivity.start(this,PHONEPUSH_CONTROL);
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // 指定布防类型数数组
            int[] controls = {PHONEPUSH_CONTROL, EMAIL_CONTROL, BUZZER_CONTROL, CAMERAALARM_CONTROL};
            // Only the camera-alarm row is enabled or disabled from the device's enable state for
            // this key; the other rows stay clickable.
            int enable = deviceConfig.isEnable(-2147483523);
            wifiChannelCameraAlarmRel.setEnabled(isCanShow(enable));
            // Ordered by type value: index 0 phone push, 1 email, 2 buzzer, 3 camera alarm, so
            // textViews[control] picks the label for that type.
            TextView[] textViews = new TextView[]{wifiChannelPhonepushTxt, wifiChannelEmailTxt, wifiChannelBuzzerTxt, wifiChannelCameraAlarmTxt};
            // One try covers the whole loop, so an exception on one type leaves that label and all
            // later ones unchanged.
            try {
                for (int i = 0; i < 4; i++) {
                    int control = controls[i];
                    JSONObject queryJson = new JSONObject();
                    queryJson.put("type", control);
                    queryJson.put("enable", true);
                    // The query names a type and asks for its enable field, e.g. type 2 with
                    // enable true for the buzzer.
                    String enableValue = deviceConfig.querySubAttr(-2147483520, queryJson.toString());
                    // Only the exact string "1" shows as open; anything else, including null,
                    // shows as closed.
                    textViews[control].setText(TextUtils.equals(enableValue, "1") ? R.string.dev_channel_open : R.string.close);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refresh() {
        // The base refresh runs first. The three endpoints below are then refreshed in order, but
        // only when a configuration exists.
        super.refresh();
        String[] controls = new String[]{
                "/api/surveillance/email",
                "/api/surveillance/buzzer",
                "/api/surveillance/ipcamera"
        };
        if (deviceConfig != null) {
            for (int i = 0; i < controls.length; i++) {
                String control = controls[i];
                deviceConfig.refresh(control);
            }
        }

    }

    @Override
    public String deviceConfigUrl() {
        return "/api/surveillance/notification";
    }
}
