/*
 * Lets the user view and change the backlight compensation settings held in the device image
 * config, which is fetched from the path given by deviceConfigUrl. Each control writes its change
 * at once with deviceConfig.setting under its own command code, then calls showContent.
 * showContent re-reads every value from deviceConfig and redraws the mode label, the switch, both
 * edit boxes and both seek bars, so a change made in one control also shows up in the others. The
 * mode row reads the current choice and the allowed list from a JSON sub-attribute before it opens
 * the shared options dialog. The title's save button sends a separate command.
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
import com.fenlenia.lsplat.player.HsMediaPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置
 * 背光补偿功能
 */
public class ImageSettingBacklightActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener{

    private TextView bLCTextView;
    /**
     * Label with the current mode name, filled in by showArrayValue in showContent.
     */
    private TextView bLCState;
    /**
     * Its on or off state, read back in showContent, enables or disables both value rows and their
     * titles.
     */
    private MySwitchView strongLightSuppressionSwitch;
    private EditText strongLightSuppressionValueEditText;
    private SeekBar strongLightSuppressionValueSeekBar;
    private EditText unStrongLightSuppressionValueEditText;
    private SeekBar unStrongLightSuppressionValueSeekBar;
    private View unStrongLightSuppressionTitleView;
    private View strongLightSuppressionTitleView;
    /**
     * One instance is created in onCreate and reused by every showOptions call, so a list set by
     * one call stays until a later call replaces it.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, ImageSettingBacklightActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_backlight);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.BLC);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Loading is shown and isWaitSettingBack is set before the save command goes out
                // with an empty value. Nothing is sent while deviceConfig is still null.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483616, "");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        // initView runs before initViewModel, so every view field is assigned before the view
        // model is set up.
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
                showOptions(-2147483588);
            }
        });
        strongLightSuppressionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                // Sends "1" or "0". showContent then turns both value rows on or off to match what
                // the config now holds.
                deviceConfig.setting(-2147483587, isChecked? "1":"0");
                showContent();
            }
        });
        // Each value has an edit box and a seek bar bound to the same command code. Either control
        // writes the same setting, and showContent then brings the other control into line.
        setEditTextListener(strongLightSuppressionValueEditText, -2147483586);
        setSeekBarListener(strongLightSuppressionValueSeekBar, -2147483586);
        setEditTextListener(unStrongLightSuppressionValueEditText, -2147483585);
        setSeekBarListener(unStrongLightSuppressionValueSeekBar, -2147483585);
    }

    private void setEditTextListener(EditText editText, int cmd) {
        // The command code is stored as the view tag, so the listeners read it back from whichever
        // view fired. setTag boxes the int and the cast unboxes it.
        editText.setTag(cmd);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key commits, and the raw text is sent unchecked: typing 55 and
                // pressing Done sends "55".
                if (actionId == EditorInfo.IME_ACTION_DONE && deviceConfig != null) {
                    EditText editText = (EditText) v;
                    deviceConfig.setting((int) v.getTag(), editText.getText().toString());
                    showContent();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });
        // Losing focus also commits, but only from API 28 up. Below that, only Done sends the
        // value.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && deviceConfig != null) {
                        EditText editText = (EditText) v;
                        deviceConfig.setting((int) v.getTag(), editText.getText().toString());
                        showContent();
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int cmd) {
        seekBar.setTag(cmd);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by showContent, which would
                // otherwise send the value straight back and run showContent again. Start and stop
                // tracking do nothing, so every step of a drag sends its own setting.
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

    private void showOptions(int cmd) {
        // Names indexed by the device's current value: 0 is close, then left, right, top, bottom
        // and center.
        String[] options = new String[]{getString(R.string.close), getString(R.string.left_func), getString(R.string.right_func),
                getString(R.string.top_func), getString(R.string.bottom_func), getString(R.string.center_func)};
        if (deviceConfig == null) {
            return;
        }
        // Expected form: {"current":2,"array":[0,1,2]}. current picks the name to preselect, while
        // only the length of array is checked here.
        String value = deviceConfig.querySubAttr(cmd, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int current = jsonObject.optInt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Integer> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optInt(i));
                }
                // With fewer than two entries there is nothing to choose, so the dialog is not
                // shown. A missing array counts as empty.
                if (list.size() <= 1) {
                    return;
                }
                // In the example above, options[2], the right option, is preselected.
                optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
            } catch (JSONException jsonException) {
            }
        }
        // An empty or unparsable value still reaches this point and shows the dialog with whatever
        // list it last held. The request code is the mode command, and onOption uses it to know
        // which setting to write.
        optionsDialogFragment.setRequestCode(cmd);
        optionsDialogFragment.show(getSupportFragmentManager(), "isvaa");
    }

    @Override
    public void onOption(int value, int requestCode) {
        // The picked value is sent as text, unchanged, under the request code that came back from
        // the dialog.
        deviceConfig.setting(requestCode, String.valueOf(value));
        showContent();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Whether the mode row and the switch row can be used follows the per-item enable flags in
        // deviceConfig, as passed through isCanShow.
        bLCTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483588)));
        ((ViewGroup) strongLightSuppressionSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483587)));
        String[] options = new String[]{getString(R.string.close), getString(R.string.left_func), getString(R.string.right_func),
                getString(R.string.top_func), getString(R.string.bottom_func), getString(R.string.center_func)};
        showArrayValue(options, -2147483588, bLCState);
        String enable = deviceConfig.querySubAttr(-2147483587, "enable");
        // Only the exact string "1" counts as on. Null, empty or any other value turns both value
        // rows off.
        boolean isOpen = TextUtils.equals("1", enable);
        strongLightSuppressionSwitch.setCheckedStatus(isOpen);
        strongLightSuppressionTitleView.setEnabled(isOpen);
        unStrongLightSuppressionTitleView.setEnabled(isOpen);
        strongLightSuppressionValueEditText.setEnabled(isOpen);
        strongLightSuppressionValueSeekBar.setEnabled(isOpen);
        unStrongLightSuppressionValueEditText.setEnabled(isOpen);
        unStrongLightSuppressionValueSeekBar.setEnabled(isOpen);
        // Judging by how its indices are used below, getValue fills range as min, max and current.
        // The views are changed only when it returns true. For example, {0,100,40} shows "40" and
        // puts the bar at 40 within 0..100.
        String value = deviceConfig.querySubAttr(-2147483586, "");
        int[] range = new int[3];
        if (getValue(value, range)) {
            strongLightSuppressionValueEditText.setText(String.valueOf(range[2]));
            // setMin exists only from API 26, so older bars keep 0 as their lower end. Max is set
            // before progress so the new current is not clamped by an old max.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                strongLightSuppressionValueSeekBar.setMin(range[0]);
            }
            strongLightSuppressionValueSeekBar.setMax(range[1]);
            // From API 24 the bar animates to its new position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                strongLightSuppressionValueSeekBar.setProgress(range[2], true);
            } else {
                strongLightSuppressionValueSeekBar.setProgress(range[2]);
            }
        }
        // The same range array is reused. If this getValue returns false, the second row keeps the
        // values it already showed.
        value = deviceConfig.querySubAttr(-2147483585, "");
        if (getValue(value, range)) {
            unStrongLightSuppressionValueEditText.setText(String.valueOf(range[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unStrongLightSuppressionValueSeekBar.setMin(range[0]);
            }
            unStrongLightSuppressionValueSeekBar.setMax(range[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                unStrongLightSuppressionValueSeekBar.setProgress(range[2], true);
            } else {
                unStrongLightSuppressionValueSeekBar.setProgress(range[2]);
            }
        }
    }
}
