/*
 * Lets the user turn the device's channel audio on or off and set its volume. The switch and the
 * seek bar each send a small JSON object under the same setting id, showing loading and setting
 * isWaitSettingBack first. The seek bar sends only when a drag ends, while its label follows the
 * finger. showContent fills both controls from the loaded config and enables the volume row
 * according to the config's enable flag for that setting.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONObject;

public class WifiSoundSettingActivity extends BaseConfigActivity {

    public static void start(Context context){
        Intent intent = new Intent(context,WifiSoundSettingActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView soundStatusSwitchView;
    private SeekBar seekBar;
    private TextView seekBarValueTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.sound_settings);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_sound_setting;
    }

    @Override
    public void initActivityView() {
        soundStatusSwitchView = findViewById(R.id.sound_status_value);
        seekBar = findViewById(R.id.seekbar);
        seekBarValueTextView = findViewById(R.id.seekbar_value);
        soundStatusSwitchView.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            try {
                JSONObject jsonObject = new JSONObject();
                // Example: turning the switch on sends {"enable":true}. If building the JSON
                // fails, the error is only printed and no loading is shown, because showLoading
                // comes after the put.
                jsonObject.put("enable",b);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483523,jsonObject.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user drags update the label here; when showContent sets the progress, it
                // writes the label itself.
                if (fromUser) {
                    seekBarValueTextView.setText(i+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Example: releasing the bar at 35 sends {"value":35}.
                    jsonObject.put("value",seekBar.getProgress());
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483523,jsonObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-audio-info";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null)return;
        String result = deviceConfig.querySubAttr(-2147483523,"enable");
        // TextUtils.equals treats a null result as unequal, so a missing attribute leaves the
        // switch off.
        soundStatusSwitchView.setCheckedStatus(TextUtils.equals(result,"1"));
        // min, max and current volume
        int[] volume = new int[3];
        // The range and position change only when getValue returns true; otherwise the bar keeps
        // its previous min, max and progress.
        if(getValue(deviceConfig.querySubAttr(-2147483523,"value"),volume)){
            seekBarValueTextView.setText(volume[2]+"");
            // setMin exists only from API 26, so on older devices the minimum stays at the bar's
            // own value and only the max and progress follow the config.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                seekBar.setMin(volume[0]);
            }
            seekBar.setMax(volume[1]);
            // The animated setProgress overload exists from API 24; older devices jump to the
            // value without animation.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                seekBar.setProgress(volume[2],true);
            }else{
                seekBar.setProgress(volume[2]);
            }
        }
        boolean enable = isCanShow(deviceConfig.isEnable(-2147483523));
        // The bar's parent is enabled with the same flag, so the whole volume row and the bar
        // agree.
        seekBar.setEnabled(enable);
        ((View)seekBar.getParent()).setEnabled(enable);
    }


}
