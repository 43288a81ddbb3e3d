/*
 * Lets the user turn a device's audio on or off and set its level, both through one config
 * attribute id. showContent reads the "enable" and "value" sub-attributes from deviceConfig and
 * uses them to set the switch, the slider range, the slider position and the label. The switch
 * listener and the slider release each send a JSON setting for the same attribute id. Before each
 * send they show loading and set isWaitSettingBack.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

public class WifiSoundSettingActivity extends BaseConfigActivity {

    private MySwitchView soundStatusSwitchView;

    private SeekBar seekBar;

    private TextView seekBarValueTextView;

    /**
     * Endpoint path that the base activity uses to load this screen's device config.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-audio-info";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WifiSoundSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.sound_settings);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_sound_setting;
    }

    @Override
    public void initActivityView() {
        soundStatusSwitchView = findViewById(R.id.sound_status_value);
        seekBar = findViewById(R.id.seekbar);
        seekBarValueTextView = findViewById(R.id.seekbar_value);

        // Ignored until deviceConfig is loaded; otherwise each toggle sends a payload such as
        // {"enable": true} or {"enable": false}.
        soundStatusSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(deviceConfig == null)
                return;
            try {
                JSONObject paramObj = new JSONObject();
                paramObj.put("enable", isChecked);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483511, paramObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here, because showContent writes the label
                // itself when it sets the progress programmatically.
                if (fromUser) {
                    seekBarValueTextView.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position once, on release, rather than on every progress step;
                // releasing at 7 sends {"value": 7}.
                try {
                    JSONObject paramObj = new JSONObject();
                    paramObj.put("value", seekBar.getProgress());
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483511, paramObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showContent() {
        if(deviceConfig == null)
            return;
        // The switch is on only when "enable" equals the string "1"; any other value, including
        // null, leaves it off.
        String status = deviceConfig.querySubAttr(-2147483511, "enable");
        soundStatusSwitchView.setCheckedStatus(TextUtils.equals(status, "1"));
        String value = deviceConfig.querySubAttr(-2147483511, "value");
        // min, max and current value
        int[] ranges = new int[3];
        // When getValue reports true, ranges holds the min, max and current value; otherwise the
        // label and slider keep their previous state.
        if(getValue(value, ranges)) {
            seekBarValueTextView.setText(String.valueOf(ranges[2]));
            // setMin exists only from API 26, so on older devices the slider's minimum stays 0 and
            // only the max and progress are applied.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.setMin(ranges[0]);
            }
            seekBar.setMax(ranges[1]);
            // The animated setProgress overload requires API 24.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(ranges[2], true);
            } else {
                seekBar.setProgress(ranges[2]);
            }
        }
        // The slider and its parent row are enabled or disabled together, based on the attribute's
        // enable state passed through isCanShow.
        boolean isEnable = isCanShow(deviceConfig.isEnable(-2147483511));
        seekBar.setEnabled(isEnable);
        ((View)seekBar.getParent()).setEnabled(isEnable);
    }
}
