/*
 * Shows and edits a device's image enhancement settings. Three level rows are chosen from a list
 * dialog, and a distortion value has an on/off switch, a number field and a seek bar. The level
 * rows share one ListOptionsDialogFragment, using their sub-menu id as the request code, and
 * onOption sends the chosen index back for that id. The distortion switch sends "1" or "0", while
 * the field and bar send the number in brackets, all on one sub-menu id. After each change,
 * showContent re-reads the device state, enables rows, relabels the levels and shows or hides the
 * distortion slider row.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingImageEnhancementActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {
    private MySwitchView distortionStateSwitch;
    private TextView wideDynamicTextView;
    private TextView wideDynamicStateTextView;
    private TextView digitalNoiseReductionTextView;
    private TextView digitalNoiseReductionStateTextView;
    private TextView toFogTextView;
    private TextView toFogStateTextView;
    private SeekBar distortionSeekbar;
    private EditText distortion;

    /**
     * One instance serves all three level rows. The request code set just before each show tells
     * onOption which sub-menu the choice belongs to.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, ImageSettingImageEnhancementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_image_enhancement);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_enhancement);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                // Save sends an empty value on an id of its own, after raising the shared
                // isWaitSettingBack flag and showing loading.
                deviceConfig.setting(-2147483617, "");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        wideDynamicTextView = findViewById(R.id.wide_dynamic);
        digitalNoiseReductionTextView = findViewById(R.id.digital_noise_reduction);
        toFogTextView = findViewById(R.id.to_fog);
        wideDynamicStateTextView = findViewById(R.id.wide_dynamic_state);
        digitalNoiseReductionStateTextView = findViewById(R.id.digital_noise_reduction_state);
        toFogStateTextView = findViewById(R.id.to_fog_state);
        distortionSeekbar = findViewById(R.id.distortion_seekbar);
        distortion = findViewById(R.id.distortion);
        distortionStateSwitch = findViewById(R.id.distortion_state);
        wideDynamicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each level row passes its own sub-menu id, which becomes the dialog's request
                // code.
                showOptions(-2147483592);
            }
        });
        digitalNoiseReductionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(-2147483591);
            }
        });
        toFogTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(-2147483589);
            }
        });
        distortionStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state goes out as "1" or "0". showContent then re-reads the "enable"
                // attribute to redraw the switch and the slider row.
                deviceConfig.setting(-2147483590, b ? "1" : "0");
                showContent();
            }
        });
        // The switch, the field and the bar all use one id. The field and bar differ from the
        // switch by wrapping their number in brackets.
        setEditTextListener(distortion, -2147483590);
        setSeekBarListener(distortionSeekbar, -2147483590);
    }

    private void showOptions(int subMenu) {
        // Labels in order close, low, medium, high; option index i is shown as title[i].
        String[] title = new String[]{getString(R.string.close), getString(R.string.low_func), getString(R.string.medium_func), getString(R.string.high_func)};
        String attrContent = deviceConfig.querySubAttr(subMenu, "");
        if (!TextUtils.isEmpty(attrContent)) {
            try {
                // For example, {"current":2,"array":[0,1,2,3]} yields four values, so the dialog
                // opens with the medium label selected.
                JSONObject jsonObject = new JSONObject(attrContent);
                int current = jsonObject.optInt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Integer> values = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    values.add(array.optInt(i));
                }
                // With fewer than two allowed values there is nothing to choose, so the dialog is
                // not shown.
                if (values.size() <= 1) return;
                optionsDialogFragment.setOptionsList(Arrays.asList(title), title[current]);
            } catch (JSONException e) {
            }
        }
        // When the attribute is empty or fails to parse, the dialog still opens with whatever list
        // it last held.
        optionsDialogFragment.setRequestCode(subMenu);
        optionsDialogFragment.show(getSupportFragmentManager(), "isvaa");
    }

    @Override
    public void onOption(int option, int requestCode) {
        // The option index is sent as a decimal string without brackets, e.g. picking the third
        // entry sends "2".
        deviceConfig.setting(requestCode, String.valueOf(option));
        showContent();
    }

    private void setEditTextListener(EditText editText, int subMenu) {
        editText.setTag(subMenu);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        deviceConfig.setting((int) v.getTag(), "[" + ((EditText) v).getText().toString() + "]");
                        showContent();
                    }
                }
                return false;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            // Like the Done path above, this wraps the text in brackets, e.g. 12
                            // becomes "[12]".
                            deviceConfig.setting((int) v.getTag(), "[" + ((EditText) v).getText().toString() + "]");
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
                // As in the adjustment screen, this guard stops setProgress calls made by
                // showContent from being sent back to the device.
                if (fromUser) {
                    if (deviceConfig != null) {
                        // For example, progress 40 is sent as "[40]".
                        deviceConfig.setting((int) seekBar.getTag(), "[" + progress + "]");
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
        // isEnable is computed once and drives both the row's enabled state and whether the slider
        // row may be visible.
        boolean isEnable = isCanShow(deviceConfig.isSubMenuEnable(-2147483590));
        ViewGroup view = (ViewGroup) distortionStateSwitch.getParent();
        // The first child of the switch's parent is enabled together with the switch, so the whole
        // row follows the sub-menu state.
        view.getChildAt(0).setEnabled(isEnable);
        distortionStateSwitch.setEnabled(isEnable);
        toFogTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483589)));
        // These are the same four labels as in showOptions, handed to the base method that labels
        // each level row.
        String[] title = new String[]{getString(R.string.close), getString(R.string.low_func), getString(R.string.medium_func), getString(R.string.high_func)};
        showArrayValue(title, -2147483592, wideDynamicStateTextView);
        showArrayValue(title, -2147483591, digitalNoiseReductionStateTextView);
        showArrayValue(title, -2147483589, toFogStateTextView);
        // Only the exact text "1" counts as on. A null or any other value leaves the switch off,
        // because TextUtils.equals accepts null.
        boolean stateSwitchEnable = TextUtils.equals("1", deviceConfig.querySubAttr(-2147483590, "enable"));
        distortionStateSwitch.setCheckedStatus(stateSwitchEnable);
        View parent = (View) distortionSeekbar.getParent();
        if (isEnable && stateSwitchEnable) {
            // The visibility checks make the show or dismiss animation run only on a real change,
            // not on every refresh.
            if (parent.getVisibility() != View.VISIBLE) {
                animationShowView(parent);
            }
        } else {
            if (parent.getVisibility() != View.GONE) {
                animationDismissView(parent);
            }
        }
        // getValue fills min, max and current as on the adjustment screen. When it returns false,
        // the field and the bar keep their old values.
        String attr = deviceConfig.querySubAttr(-2147483590, "");
        int[] values = new int[3];
        if (getValue(attr, values)) {
            distortion.setText(String.valueOf(values[2]));
            // setMin exists only from API 26; older devices keep a minimum of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                distortionSeekbar.setMin(values[0]);
            }
            distortionSeekbar.setMax(values[1]);
            // The animated progress overload exists from API 24; older devices set the value
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                distortionSeekbar.setProgress(values[2], true);
            } else {
                distortionSeekbar.setProgress(values[2]);
            }
        }
    }
}
