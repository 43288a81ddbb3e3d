/*
 * Shows and edits four image adjustment values of a device, each tied to both an editable number
 * field and a seek bar. Each widget carries its device sub-menu id as a view tag. One shared
 * listener per widget kind sends the typed or dragged value through deviceConfig.setting and then
 * calls showContent. showContent reads each sub-menu back with querySubAttr, lets getValue fill a
 * min, max and current triple, and redraws the field and the bar from it. Save and reset both show
 * loading, raise isWaitSettingBack and send on one shared sub-menu id: save sends an empty value,
 * reset sends "get_default".
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ImageSettingImageAdjustmentActivity extends BaseDeviceConfigActivity {
    /**
     * Tapping it asks the device to go back to default values; see the listener set in initView.
     */
    private View settingResetLayout;
    private EditText brightness;
    private SeekBar brightnessSeekBar;
    private EditText contrast;
    private SeekBar contrastSeekBar;
    private EditText saturation;
    private SeekBar saturationSeekBar;
    private EditText sharpness;
    private SeekBar sharpnessSeekBar;

    /**
     * The intent carries no extras, because every value shown is loaded from the device after
     * creation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ImageSettingImageAdjustmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String deviceConfigUrl() {
        // The enhancement screen returns the same path, so both screens work on one image
        // parameter resource.
        return "/api/image/image-param";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_image_adjustment);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_adjustment);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap do nothing until the base activity has a
                // deviceConfig; otherwise the loading state is shown and the flag is raised before
                // the request goes out.
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483622, "");
            }
        });
        // initView runs first so that the widget fields used by showContent are assigned before
        // the view model is set up.
        initView();
        initViewModel();
    }

    private void initView() {
        // hsMediaPlayerView is a base-class field; it is assigned here from this screen's layout.
        hsMediaPlayerView = findViewById(R.id.playView);
        settingResetLayout = findViewById(R.id.setting_reset_layout);
        brightness = findViewById(R.id.brightness);
        contrast = findViewById(R.id.contrast);
        saturation = findViewById(R.id.saturation);
        sharpness = findViewById(R.id.sharpness);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        sharpnessSeekBar = findViewById(R.id.sharpness_seekbar);
        settingResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483622, "get_default");
            }
        });
        // Each field and its seek bar share one sub-menu id, so a change made in either one
        // reaches the same device setting, and the showContent call that follows brings the other
        // widget in line.
        setEditTextListener(brightness, -2147483614);
        setEditTextListener(contrast, -2147483613);
        setEditTextListener(saturation, -2147483612);
        setEditTextListener(sharpness, -2147483611);
        setSeekBarListener(brightnessSeekBar, -2147483614);
        setSeekBarListener(contrastSeekBar, -2147483613);
        setSeekBarListener(saturationSeekBar, -2147483612);
        setSeekBarListener(sharpnessSeekBar, -2147483611);
    }

    private void setEditTextListener(EditText editText, int subMenu) {
        // The id is stored boxed as an Integer, so the shared listeners cast the tag back to int
        // and need no per-widget copy.
        editText.setTag(subMenu);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action sends the value. Returning false leaves the event
                // unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                        showContent();
                    }
                }
                return false;
            }
        });
        // Sending on focus loss is set only above API 27; on older devices an edit reaches the
        // device only through the Done action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                            showContent();
                        }
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int subMenu) {
        seekBar.setTag(subMenu);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showContent calls setProgress, which reports fromUser as false. Without this
                // guard, each refresh would send the value back to the device and call showContent
                // again.
                if (fromUser) {
                    if (deviceConfig != null) {
                        // The progress is sent as a plain decimal string, e.g. 35 becomes "35".
                        deviceConfig.setting((int) seekBar.getTag(), String.valueOf(progress));
                        showContent();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // One array is reused for all four reads. getValue fills [0] as min, [1] as max and [2] as
        // current. When it returns false, that field and bar keep their previous contents.
        int[] values = new int[3];
        if (getValue(deviceConfig.querySubAttr(-2147483614, ""), values)) {
            brightness.setText(String.valueOf(values[2]));
            // setMin exists only from API 26; on older devices the bar keeps its default minimum
            // of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                brightnessSeekBar.setMin(values[0]);
            }
            brightnessSeekBar.setMax(values[1]);
            // The animated setProgress overload exists from API 24; older devices jump straight to
            // the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                brightnessSeekBar.setProgress(values[2], true);
            } else {
                brightnessSeekBar.setProgress(values[2]);
            }
        }
        if (getValue(deviceConfig.querySubAttr(-2147483613, ""), values)) {
            contrast.setText(String.valueOf(values[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contrastSeekBar.setMin(values[0]);
            }
            contrastSeekBar.setMax(values[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contrastSeekBar.setProgress(values[2], true);
            } else {
                contrastSeekBar.setProgress(values[2]);
            }
        }
        if (getValue(deviceConfig.querySubAttr(-2147483612, ""), values)) {
            saturation.setText(String.valueOf(values[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                saturationSeekBar.setMin(values[0]);
            }
            saturationSeekBar.setMax(values[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                saturationSeekBar.setProgress(values[2], true);
            } else {
                saturationSeekBar.setProgress(values[2]);
            }
        }
        if (getValue(deviceConfig.querySubAttr(-2147483611, ""), values)) {
            sharpness.setText(String.valueOf(values[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sharpnessSeekBar.setMin(values[0]);
            }
            sharpnessSeekBar.setMax(values[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sharpnessSeekBar.setProgress(values[2], true);
            } else {
                sharpnessSeekBar.setProgress(values[2]);
            }
        }
    }
}
