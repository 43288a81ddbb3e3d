/*
 * Lets the user edit a device's audio options through the inherited deviceConfig object. The
 * on/off switch, each dialog choice and each slider drag writes one value under a numeric key with
 * deviceConfig.setting, then calls showContent. showContent reads the values back with
 * querySubAttr and sets which rows are enabled from isSubMenuEnable. The encode, input mode and
 * output mode dialogs share one ListOptionsDialogFragment: the request code set just before show
 * tells onOption which key to write, and optionModeArray lets it turn a list position into a mode
 * index. The title's save button sends one more key with an empty value.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAudioSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * initView assigns all of these views, and the listeners and showContent read them afterwards.
     */
    private MySwitchView audioStatusSwitchView;
    private TextView audioEncodeValueTextView;
    private TextView audioInputValueTextView;
    private TextView audioInputNumValueTextView;
    private TextView audioOutputValueTextView;
    private TextView audioOutputNumValueTextView;
    private SeekBar audioInputNumSeekBar;
    private SeekBar audioOutPutNumSeekBar;
    /**
     * One dialog is reused for three settings. Its request code is overwritten on every open, so
     * onOption always writes to the key of the dialog opened last.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    // mode indexes offered by the last input or output mode dialog
    private JSONArray optionModeArray;
    /**
     * Row containers whose enabled state showContent sets. The click handlers are attached to the
     * encode, input and output rows.
     */
    private View audioStatusView;
    private View audioEncodeView;
    private View audioInputView;
    private View audioOutputView;

    /**
     * Starts the screen with no extras. Everything shown comes from deviceConfig.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, DeviceAudioSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_device_audio_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.audio_setting);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Save collects nothing from the views, because every control has already written its own
        // value. Save only shows loading, sets isWaitSettingBack and sends this key with an empty
        // string. Taps are ignored while deviceConfig is null.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig == null)
                {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(1073741829, "");
            }
        });
        // Created before initView attaches the click handlers that configure and show it.
        optionsDialogFragment = new ListOptionsDialogFragment();
        // initView runs before initViewModel, so the view fields that showContent uses are already
        // assigned.
        initView();
        initViewModel();
    }

    private void initView()
    {
        audioStatusView = findViewById(R.id.audio_status);
        audioStatusSwitchView = (MySwitchView) findViewById(R.id.audio_status_value);
        audioEncodeView = findViewById(R.id.audio_encode);
        audioEncodeValueTextView = (TextView) findViewById(R.id.audio_encode_value);
        audioInputView = findViewById(R.id.audio_input_fun);
        audioInputValueTextView = (TextView) findViewById(R.id.audio_input_fun_value);
        audioInputNumSeekBar = (SeekBar) findViewById(R.id.input_num);
        audioInputNumValueTextView = (TextView) findViewById(R.id.input_num_value);
        audioOutputView = findViewById(R.id.audio_output_fun);
        audioOutputValueTextView = (TextView) findViewById(R.id.audio_output_fun_value);
        audioOutPutNumSeekBar = (SeekBar) findViewById(R.id.output_num);
        audioOutputNumValueTextView = (TextView) findViewById(R.id.output_num_value);

        // Each toggle is written at once as "1" or "0", without waiting for save, and the screen
        // is then redrawn from the config.
        audioStatusSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (deviceConfig == null)
                {
                    return;
                }
                deviceConfig.setting(-2147483628, b ? "1" : "0");
                showContent();
            }
        });
        // Encode dialog: "array" holds the option strings and "current" the selected one. For
        // example, {"current":"b","array":["a","b"]} lists a and b with b selected. The dialog
        // stays closed if the reply is empty, is not valid JSON, or has no "array".
        audioEncodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                {
                    return;
                }
                // The dialog opens only when isCanSetting accepts the flag returned by
                // isSubMenuEnable for this key.
                if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483627)))
                {
                    // onOption receives this code and writes the chosen value under it.
                    optionsDialogFragment.setRequestCode(-2147483627);
                    String jsonStr = deviceConfig.querySubAttr(-2147483627, "");
                    if (!TextUtils.isEmpty(jsonStr))
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String current = jsonObject.optString("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            if (jsonArray != null)
                            {
                                List list = new ArrayList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optString(i));
                                }
                                optionsDialogFragment.setOptionsList(list, current);
                                optionsDialogFragment.show(getSupportFragmentManager(), "audio_code");
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });
        // Input mode dialog: "current" is an index into the two localized labels, 0 for the first
        // and 1 for the second. The labels come from resources, not from the device reply.
        audioInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                {
                    return;
                }
                if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483626)))
                {
                    optionsDialogFragment.setRequestCode(-2147483626);
                    String jsonStr = deviceConfig.querySubAttr(-2147483626, "");
                    if (!TextUtils.isEmpty(jsonStr))
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int current = jsonObject.optInt("current");
                            String[] options = {getString(R.string.audio_input_1mode), getString(R.string.audio_input_2mode)};
                            optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            // Kept for onOption, which uses it to map a position in a shortened
                            // list back to a mode index.
                            optionModeArray = jsonArray;
                            // With no array or exactly two entries, both labels are listed in fixed
                            // order. Otherwise each entry picks its label by index.
                            if (jsonArray == null || jsonArray.length() == 2)
                            {
                                optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                            }
                            else
                            {
                                // For example, "array" [1] gives a one-entry list showing only the
                                // second label, and picking position 0 later writes mode 1.
                                String[] strings = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    strings[i] = options[jsonArray.optInt(i)];
                                }
                                optionsDialogFragment.setOptionsList(Arrays.asList(strings), options[current]);
                            }
                            optionsDialogFragment.show(getSupportFragmentManager(), "audio_input");
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });
        // Output mode dialog. It has the same shape as the input mode dialog but uses the output
        // labels and key, and it overwrites optionModeArray too.
        audioOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                {
                    return;
                }
                if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483624)))
                {
                    optionsDialogFragment.setRequestCode(-2147483624);
                    String jsonStr = deviceConfig.querySubAttr(-2147483624, "");
                    if (!TextUtils.isEmpty(jsonStr))
                    {
                        try {
                            String[] options = {getString(R.string.audio_output_1mode), getString(R.string.audio_output_2mode)};
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int current = jsonObject.optInt("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            optionModeArray = jsonArray;
                            if (jsonArray == null || jsonArray.length() == 2)
                            {
                                optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                            }
                            else
                            {
                                String[] strings = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    strings[i] = options[jsonArray.optInt(i)];
                                }
                                optionsDialogFragment.setOptionsList(Arrays.asList(strings), options[current]);
                            }
                            optionsDialogFragment.show(getSupportFragmentManager(), "audio_output");
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });
        // Each slider stores its key, so one listener implementation serves both sliders.
        setSeekBarListener(audioInputNumSeekBar, -2147483625);
        setSeekBarListener(audioOutPutNumSeekBar, -2147483623);
    }

    /**
     * The dialog opens only after a deviceConfig check. "which", or for a shortened mode list the
     * mode index at that position, is sent as decimal text under the key stored by setRequestCode,
     * and the screen is redrawn from the updated config.
     */
    @Override
    public void onOption(int which, int requestCode) {
        // A shortened mode list's entry is written as its mode index.
        if (requestCode != -2147483627 && null != optionModeArray && optionModeArray.length() != 2)
        {
            which = optionModeArray.optInt(which);
        }
        // The encode key is excluded above because its dialog never sets optionModeArray, which
        // may still hold the array from the last input or output dialog. For encode, "which" is
        // the plain list position, so picking the second entry writes "1".
        deviceConfig.setting(requestCode, String.valueOf(which));
        showContent();
    }

    /**
     * Stores the key in the seek bar's tag, and the callback reads it back. Only changes made by
     * the user (b true) are written, so the setProgress calls in showContent do not send values
     * back. Every step of a drag writes and redraws; dragging from 3 to 6 can send 4, 5 and 6 in
     * turn.
     */
    private void setSeekBarListener(SeekBar seekBar, int key)
    {
        seekBar.setTag(key);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b)
                {
                    if (deviceConfig == null)
                    {
                        return;
                    }
                    deviceConfig.setting((int) seekBar.getTag(), String.valueOf(i));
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
     * Sets enabled states first, then values, because the switch value depends on whether its row
     * is enabled. Each level row follows its mode's key (-2147483626 or -2147483624), not the
     * level's own key. The getParent().getParent() calls rely on the layout nesting: the slider
     * and value text sit two levels below their row, whose first child is enabled along with them.
     * Returns early while deviceConfig is null.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null)
        {
            return;
        }
        audioStatusView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
        audioStatusSwitchView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
        audioInputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        ((View)audioInputNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioInputNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioInputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        ((ViewGroup) audioInputNumValueTextView.getParent().getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioOutputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        ((View)audioOutPutNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        audioOutPutNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        audioOutputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        ((ViewGroup) audioOutputNumValueTextView.getParent().getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));

        String jsonStr = deviceConfig.querySubAttr(-2147483628, "");
        // The switch shows on only when its row is enabled and the stored value is exactly "1". A
        // disabled row always shows off.
        if (audioStatusView.isEnabled()) {
            audioStatusSwitchView.setCheckedStatus(TextUtils.equals(jsonStr, "1"));
        }
        else {
            audioStatusSwitchView.setCheckedStatus(false);
        }
        // The encode value is drawn by showArrayValue without labels. The input and output modes
        // pass their localized labels.
        showArrayValue(-2147483627, audioEncodeValueTextView);
        String[] options = {getString(R.string.audio_input_1mode), getString(R.string.audio_input_2mode)};
        showArrayValue(options, -2147483626, audioInputValueTextView);

        // min, max and current value of the level
        int[] outInts = new int[3];
        // If getValue returns false, the slider and its text keep their previous state. For
        // example, min 1, max 10, current 5 shows "5" and a bar from 1 to 10 at 5. Below API 26
        // the bar's minimum stays at SeekBar's default of 0.
        jsonStr = deviceConfig.querySubAttr(-2147483625, "");
        if (getValue(jsonStr, outInts))
        {
            audioInputNumValueTextView.setText(String.valueOf(outInts[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioInputNumSeekBar.setMin(outInts[0]);
            }
            audioInputNumSeekBar.setMax(outInts[1]);
            // Progress is animated on API 24 and later, and set directly on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                audioInputNumSeekBar.setProgress(outInts[2], true);
            }
            else
            {
                audioInputNumSeekBar.setProgress(outInts[2]);
            }
        }

        options = new String[]{getString(R.string.audio_output_1mode), getString(R.string.audio_output_2mode)};
        showArrayValue(options, -2147483624, audioOutputValueTextView);
        // outInts is reused here, so each successful getValue call overwrites the three
        // input-level values.
        jsonStr = deviceConfig.querySubAttr(-2147483623, "");
        if (getValue(jsonStr, outInts))
        {
            audioOutputNumValueTextView.setText(String.valueOf(outInts[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioOutPutNumSeekBar.setMin(outInts[0]);
            }
            audioOutPutNumSeekBar.setMax(outInts[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                audioOutPutNumSeekBar.setProgress(outInts[2], true);
            }
            else
            {
                audioOutPutNumSeekBar.setProgress(outInts[2]);
            }
        }
    }

    /**
     * Returns the endpoint path for this screen's audio settings.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio";
    }
}
