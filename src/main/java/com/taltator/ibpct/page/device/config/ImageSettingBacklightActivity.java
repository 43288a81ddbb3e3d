/*
 * Lets the user edit a device's backlight compensation: a mode picked from a six-entry list, an
 * on/off strong light suppression switch, and two numeric levels that can each be set from a text
 * field or a seek bar. Every control writes its new value into the shared deviceConfig through
 * setting with a fixed integer key, then calls showContent. showContent reads every value back
 * through querySubAttr and redraws enabled states, the mode label, the switch and the seek bar
 * ranges. The title bar's save button sends a separate setting call with an empty value after
 * showing a loading state and raising isWaitSettingBack.
 */
package com.taltator.ibpct.page.device.config;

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

import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its one list dialog; the dialog's request code carries the key of the
 * setting being chosen, so onOption needs no per-row logic.
 */
public class ImageSettingBacklightActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * Clickable mode row that opens the option list; bLCState next to it shows the current mode
     * label.
     */
    private TextView bLCTextView;
    private TextView bLCState;
    private MySwitchView strongLightSuppressionSwitch;
    private EditText strongLightSuppressionValueEditText;
    private SeekBar strongLightSuppressionValueSeekBar;
    private EditText unStrongLightSuppressionValueEditText;
    private SeekBar unStrongLightSuppressionValueSeekBar;
    private View strongLightSuppressionTitleView;
    private View unStrongLightSuppressionTitleView;
    /**
     * Created once in onCreate and reused by every showOptions call, so it can hold the list from
     * an earlier tap.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    public String deviceConfigUrl() {
        // The exposure screen returns the same path, so both screens work on one parameter set.
        return "/api/image/image-param";
    }


    /**
     * Launches this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ImageSettingBacklightActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Status bar colours are set before super.onCreate runs.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_image_setting_backlight);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.BLC);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Does nothing until deviceConfig has been provided, so an early tap neither shows loading
        // nor raises the flag.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                // The flag is raised before the save request is sent.
                isWaitSettingBack = true;
                // submit the edited backlight settings to the device
                deviceConfig.setting(-2147483616, "");
            }
        });
        // Must exist before the mode row can be tapped, because showOptions uses it without a null
        // check.
        optionsDialogFragment = new ListOptionsDialogFragment();
        // initView runs before initViewModel because showContent dereferences the view fields that
        // initView assigns.
        initView();
        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        bLCTextView = findViewById(R.id.BLC);
        bLCState = findViewById(R.id.BLC_state);
        strongLightSuppressionSwitch = findViewById(R.id.strong_light_suppression);
        strongLightSuppressionValueEditText = findViewById(R.id.strong_light_suppression_value);
        strongLightSuppressionValueSeekBar = findViewById(R.id.strong_light_suppression_seekbar);
        unStrongLightSuppressionValueEditText = findViewById(R.id.un_strong_light_suppression_value);
        unStrongLightSuppressionValueSeekBar = findViewById(R.id.un_strong_light_suppression_value_seekbar);
        strongLightSuppressionTitleView = findViewById(R.id.strong_light_suppression_title);
        unStrongLightSuppressionTitleView = findViewById(R.id.un_strong_light_suppression_title);
        bLCTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same key is used again as the dialog's request code, so onOption writes the
                // choice back under it.
                showOptions(-2147483587);
            }
        });
        strongLightSuppressionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                // Encoded as "1" or "0", the same form showContent compares against the "enable"
                // sub-attribute.
                deviceConfig.setting(-2147483586, isChecked?"1":"0");
                showContent();
            }
        });
        // Each level's text field and seek bar share one key, so either control writes the same
        // value.
        setEditTextListener(strongLightSuppressionValueEditText, -2147483585);
        setSeekBarListener(strongLightSuppressionValueSeekBar, -2147483585);
        setEditTextListener(unStrongLightSuppressionValueEditText, -2147483584);
        setSeekBarListener(unStrongLightSuppressionValueSeekBar, -2147483584);
    }

    private void setEditTextListener(EditText editText, int targetOptions) {
        // The key is stored as the view's tag so the shared listener can read it back from
        // whichever view fired.
        editText.setTag(targetOptions);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits; the typed text is sent unchanged, with no range
                // check here.
                if (actionId == EditorInfo.IME_ACTION_DONE && deviceConfig != null) {
                    deviceConfig.setting((Integer) v.getTag(), ((EditText) v).getText().toString());
                    showContent();
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        // Committing on focus loss is added only above API 27; on older versions only the Done
        // action writes the value.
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

    private void setSeekBarListener(SeekBar seekBar, int targetOptions) {
        seekBar.setTag(targetOptions);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check matters because showContent calls setProgress; without it
                // each refresh would write the value back and call showContent again, looping.
                if (fromUser && deviceConfig != null) {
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

    private void showOptions(int options) {
        // Labels are indexed by the device's option position, so position 0 shows the first string
        // and 5 the last.
        final String[] optionsText = new String[]{
                getString(R.string.dev_channel_osd_rotate0),
                getString(R.string.left_func),
                getString(R.string.right_func),
                getString(R.string.top_func),
                getString(R.string.bottom_func),
                getString(R.string.center_func),
        };
        if (deviceConfig == null) {
            return;
        }
        // Expects a JSON object such as {"current":2,"array":[0,1,2,3,4,5]}, which gives six
        // entries and preselects the third label.
        String subAttr = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(subAttr)) {
            try {
                JSONObject obj = new JSONObject(subAttr);
                int current = obj.optInt("current");
                JSONArray array = obj.optJSONArray("array");
                List<Integer> list = new ArrayList<>();
                // A missing "array" leaves the list empty, so the dialog is not shown.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optInt(i));
                }
                // nothing to choose from
                if(list.size() <= 1) {
                    return;
                }
                // The size of "array" only decides whether to show the dialog; all six labels are
                // offered no matter which values it holds.
                optionsDialogFragment.setOptionsList(Arrays.asList(optionsText), optionsText[current]);
            } catch (JSONException e) {
            }
        }
        // If subAttr is empty or fails to parse, the dialog still opens with whatever list it last
        // held.
        optionsDialogFragment.setRequestCode(options);
        optionsDialogFragment.show(getSupportFragmentManager(), "isvaa");
    }

    @Override
    public void onOption(int position, int requestCode) {
        // requestCode is the key set in showOptions; position is the chosen index, written as a
        // decimal string.
        deviceConfig.setting(requestCode, String.valueOf(position));
        showContent();
    }

    @Override
    public void showContent() {
        // The whole refresh is skipped while deviceConfig is null.
        if (deviceConfig != null) {
            // The mode row and the switch follow isSubMenuEnable, and the first child of the
            // switch's parent is enabled together with the switch.
            bLCTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483587)));
            ((ViewGroup) strongLightSuppressionSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483586)));
            strongLightSuppressionSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483586)));
            final String[] optionsText = new String[]{
                    getString(R.string.dev_channel_osd_rotate0),
                    getString(R.string.left_func),
                    getString(R.string.right_func),
                    getString(R.string.top_func),
                    getString(R.string.bottom_func),
                    getString(R.string.center_func),
            };
            // Uses the same six labels as showOptions, so the shown state matches the picked
            // position.
            showArrayValue(optionsText, -2147483587, bLCState);

            // Any value other than exactly "1", including null or empty, counts as off and
            // disables both level rows.
            boolean isOpen = TextUtils.equals("1", deviceConfig.querySubAttr(-2147483586, "enable"));
            strongLightSuppressionSwitch.setCheckedStatus(isOpen);
            strongLightSuppressionTitleView.setEnabled(isOpen);
            unStrongLightSuppressionTitleView.setEnabled(isOpen);
            strongLightSuppressionValueEditText.setEnabled(isOpen);
            strongLightSuppressionValueSeekBar.setEnabled(isOpen);
            unStrongLightSuppressionValueEditText.setEnabled(isOpen);
            unStrongLightSuppressionValueSeekBar.setEnabled(isOpen);
            // values: [0] = min, [1] = max, [2] = current
            int[] values = new int[3];
            // The values array is reused for both levels; when getValue returns false, that
            // level's field and bar are left as they were. Example: {0,100,40} shows "40" and a 0
            // to 100 bar at 40.
            if(getValue(deviceConfig.querySubAttr(-2147483585, ""), values)) {
                strongLightSuppressionValueEditText.setText(String.valueOf(values[2]));
                // setMin exists only from API 26, so older versions keep the bar's default minimum
                // of 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    strongLightSuppressionValueSeekBar.setMin(values[0]);
                }
                strongLightSuppressionValueSeekBar.setMax(values[1]);
                // The animated setProgress overload needs API 24; older versions jump without
                // animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    strongLightSuppressionValueSeekBar.setProgress(values[2], true);
                } else {
                    strongLightSuppressionValueSeekBar.setProgress(values[2]);
                }
            }
            // Second level, updated the same way.
            if(getValue(deviceConfig.querySubAttr(-2147483584, ""), values)) {
                unStrongLightSuppressionValueEditText.setText(String.valueOf(values[2]));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    unStrongLightSuppressionValueSeekBar.setMin(values[0]);
                }
                unStrongLightSuppressionValueSeekBar.setMax(values[1]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    unStrongLightSuppressionValueSeekBar.setProgress(values[2], true);
                } else {
                    unStrongLightSuppressionValueSeekBar.setProgress(values[2]);
                }
            }
        }
    }
}
