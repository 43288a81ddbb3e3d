/*
 * Shows a white balance screen where the device's mode is picked from a list, and the red and blue
 * gains can be set by slider or typed number when the mode is manual. Each edit is written at once
 * through deviceConfig.setting with the control's code. showContent then reads the state back and
 * redraws, so the views follow what the device config reports. The gain panel is animated in only
 * when the mode index is 2 and hidden otherwise. The save button sends a separate command, and
 * each gain control keeps its code in its view tag.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingWhiteBalanceActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ImageSettingWhiteBalanceActivity.class));
    }

    private TextView whiteBalanceTextView, whiteBalanceStateTextView;
    private SeekBar redGainSeekbar, blueGainSeekbar;
    private EditText blueGainEditText, redGainEditText;
    /**
     * Container for the gain controls; showContent shows or hides it depending on the mode.
     */
    private View menuView;
    /**
     * Built lazily on the first tap and kept for later taps. Its listener always writes to the
     * mode code, whatever code the dialog passes back.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_white_balance);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.white_balance);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                    return;

                // Shows loading and raises the inherited isWaitSettingBack flag before the save
                // command goes out.
                showLoading();
                isWaitSettingBack = true;
                // save the white balance configuration
                deviceConfig.setting(-2147483619, "");
            }
        });

        initView();

        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        whiteBalanceTextView = findViewById(R.id.white_balance);
        whiteBalanceStateTextView = findViewById(R.id.white_balance_state);
        redGainSeekbar = findViewById(R.id.red_gain_seekbar);
        blueGainSeekbar = findViewById(R.id.blue_gain_seekbar);
        blueGainEditText = findViewById(R.id.blue_gain);
        redGainEditText = findViewById(R.id.red_gain);
        menuView = findViewById(R.id.white_balance_menu_layout);
        whiteBalanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                    return;
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int code) {
                            deviceConfig.setting(-2147483598, String.valueOf(position));
                            showContent();
                        }
                    });
                }
                // Position 2 is the manual mode, the one that showContent uses to reveal the gain
                // panel.
                String[] values = new String[] {getString(R.string.auto_white_balance1), getString(R.string.auto_white_balance2), getString(R.string.manual_white_balance)};
                String value = deviceConfig.querySubAttr(-2147483598, "");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        int current = jsonObject.optInt("current");
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        List<Integer> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i ++) {
                            list.add(jsonArray.optInt(i));
                        }
                        // With fewer than two allowed modes the dialog is not shown at all.
                        if (list.size() <= 1)
                            return;
                        // An out-of-range current index, such as 5 against these three strings,
                        // becomes a null pre-selection instead of an exception. An empty or
                        // invalid reply skips this step, and the dialog opens with whatever list
                        // it already had.
                        optionsDialogFragment.setOptionsList(Arrays.asList(values), current >= 0 && current < values.length ? values[current] : null);
                    } catch (JSONException jsonException) {
                    }
                }
                optionsDialogFragment.show(getSupportFragmentManager(), "white_balan");
            }
        });
        // Each colour's text box and slider share one code, so a change from either control writes
        // the same setting.
        setEditTextListener(redGainEditText, -2147483597);
        setEditTextListener(blueGainEditText, -2147483596);
        setSeekBarListener(redGainSeekbar, -2147483597);
        setSeekBarListener(blueGainSeekbar, -2147483596);
    }

    /**
     * The code is kept in the view tag so that one listener shape serves both gain fields. The
     * typed text is sent as it is on the Done action and, on API 28 and above, also when the field
     * loses focus.
     */
    private void setEditTextListener(EditText editText, int code) {
        editText.setTag(code);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        deviceConfig.setting((Integer) v.getTag(), ((EditText) v).getText().toString());
                        showContent();
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for Done still runs.
                return false;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && deviceConfig != null) {
                        deviceConfig.setting((Integer) v.getTag(), ((EditText) v).getText().toString());
                        showContent();
                    }
                }
            });
        }
    }

    /**
     * Sends every user-driven progress step straight to the device as a decimal string, then
     * redraws.
     */
    private void setSeekBarListener(SeekBar seekBar, int code) {
        seekBar.setTag(code);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showContent calls setProgress, which fires this callback with fromUser false;
                // without this guard each redraw would be written back to the device.
                if (!fromUser)
                    return;//预防外部进行的操作，导致回调
                if (deviceConfig != null) {
                    deviceConfig.setting((Integer) seekBar.getTag(), String.valueOf(progress));
                    showContent();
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


    /**
     * Reads the mode first. For any mode other than 2 the panel is hidden and the gains are not
     * refreshed. An empty or invalid mode reply falls through, so the gains are still loaded.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String value = deviceConfig.querySubAttr(-2147483598, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int current = jsonObject.optInt("current");
                String[] values = new String[] {getString(R.string.auto_white_balance1), getString(R.string.auto_white_balance2), getString(R.string.manual_white_balance)};
                if (current >= 0 && current < values.length)
                    whiteBalanceStateTextView.setText(values[current]);
                // A missing "current" reads as 0, which hides the panel.
                if (current != 2) {
                    animationDismissView(menuView);
                    return;
                } else {
                    // Checking visibility first stops the show animation from replaying on every
                    // redraw.
                    if (menuView.getVisibility() != View.VISIBLE)
                        animationShowView(menuView);
                }
            } catch (JSONException jsonException) {
            }
        }
        // As used here, index 0 sets the slider minimum, index 1 the maximum and index 2 the
        // current gain, applied only when getValue returns true.
        int[] gainValues = new int[3];
        String redGainValue = deviceConfig.querySubAttr(-2147483597, "");
        if (getValue(redGainValue, gainValues)) {
            redGainEditText.setText(String.valueOf(gainValues[2]));
            // setMin exists only from API 26; on older versions the slider keeps its existing
            // minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                redGainSeekbar.setMin(gainValues[0]);
            }
            redGainSeekbar.setMax(gainValues[1]);
            // The animated setProgress overload needs API 24; older versions jump straight to the
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                redGainSeekbar.setProgress(gainValues[2], true);
            } else {
                redGainSeekbar.setProgress(gainValues[2]);
            }
        }
        String blueGainValue = deviceConfig.querySubAttr(-2147483596, "");
        if (getValue(blueGainValue, gainValues)) {
            blueGainEditText.setText(String.valueOf(gainValues[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                blueGainSeekbar.setMin(gainValues[0]);
            }
            blueGainSeekbar.setMax(gainValues[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                blueGainSeekbar.setProgress(gainValues[2], true);
            } else {
                blueGainSeekbar.setProgress(gainValues[2]);
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }
}
