/*
 * Shows and edits a device's audio settings through the deviceConfig object inherited from
 * BaseDeviceConfigActivity. Each control writes its new value with deviceConfig.setting under an
 * integer key and then calls showContent. showContent rereads every row with isSubMenuEnable and
 * querySubAttr and redraws enabled states, the switch, the value texts and the seek bar ranges.
 * The encode, input mode and output mode rows share one ListOptionsDialogFragment, which carries
 * the row's key as its request code, and the user's choice comes back through onOption. Tapping
 * the title's save text shows loading, sets isWaitSettingBack and then makes a final setting call
 * with an empty value.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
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

/**
 * 音频设置
 */
public class DeviceAudioSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * The row and its switch are enabled together from the same key in showContent, and the
     * switch's checked state is drawn only while the row is enabled.
     */
    private View audioStatusView;
    private MySwitchView audioStatusSwitchView;
    private View audioEncodeView;
    private TextView audioEncodeValueTextView;
    private View audioInputView;
    private TextView audioInputValueTextView;
    private SeekBar audioInputNumSeekBar;
    private TextView audioInputNumValueTextView;
    private View audioOutputView;
    private TextView audioOutputValueTextView;
    private SeekBar audioOutPutNumSeekBar;
    private TextView audioOutputNumValueTextView;

    /**
     * Created once in onCreate and reused by all three option rows; setRequestCode is called
     * before each show, so the request code seen in onOption is always the key of the row that
     * opened the dialog last.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    // mode indexes offered by the last input or output mode dialog
    private JSONArray optionModeArray;

    /**
     * Uses a plain intent with no extras, so the screen takes all of its data from deviceConfig.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceAudioSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_audio_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.audio_setting);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before deviceConfig exists does nothing, so loading is never shown without
                // a request being made.
                if (null == deviceConfig) {
                    return;
                }
                showLoading();
                // The flag and the loading view are set before the setting call, so both are
                // already in place when that call runs.
                isWaitSettingBack = true;
                // submit the audio settings to the device
                deviceConfig.setting(1073741829, "");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        // Views are looked up before initViewModel runs, so the fields are assigned before any
        // later showContent call reads them.
        initView();
        initViewModel();
    }

    private void initView() {
        audioStatusView = findViewById(R.id.audio_status);
        audioStatusSwitchView = findViewById(R.id.audio_status_value);
        audioEncodeView = findViewById(R.id.audio_encode);
        audioEncodeValueTextView = findViewById(R.id.audio_encode_value);
        audioInputView = findViewById(R.id.audio_input_fun);
        audioInputValueTextView = findViewById(R.id.audio_input_fun_value);
        audioInputNumSeekBar = findViewById(R.id.input_num);
        audioInputNumValueTextView = findViewById(R.id.input_num_value);
        audioOutputView = findViewById(R.id.audio_output_fun);
        audioOutputValueTextView = findViewById(R.id.audio_output_fun_value);
        audioOutPutNumSeekBar = findViewById(R.id.output_num);
        audioOutputNumValueTextView = findViewById(R.id.output_num_value);

        // Writes "1" when checked and "0" otherwise; showContent reads the same key back and
        // checks the switch only when the string is exactly "1".
        audioStatusSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != deviceConfig) {
                    deviceConfig.setting(-2147483628, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });

        audioEncodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deviceConfig) {
                    // The dialog opens only when isCanSetting accepts the row's enable value;
                    // otherwise the tap is ignored.
                    if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483627))) {
                        optionsDialogFragment.setRequestCode(-2147483627);
                        // The reply is expected as a JSON object whose "array" holds the encode
                        // names and whose "current" is the selected name as text. An empty reply
                        // or a missing array opens nothing, and a parse error is swallowed, so in
                        // those cases the tap simply has no effect.
                        String json = deviceConfig.querySubAttr(-2147483627, "");
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                String current = obj.optString("current");
                                JSONArray array = obj.optJSONArray("array");
                                if (null != array) {
                                    List<String> options = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        options.add(array.optString(i));
                                    }
                                    optionsDialogFragment.setOptionsList(options, current);
                                    optionsDialogFragment.show(getSupportFragmentManager(), "audio_code");
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            }
        });
        audioInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deviceConfig) {
                    if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483626))) {
                        optionsDialogFragment.setRequestCode(-2147483626);
                        String json = deviceConfig.querySubAttr(-2147483626, "");
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Here "current" is an index into the two known mode names rather
                                // than text; optInt yields 0 when the key is absent, which
                                // preselects the first mode.
                                int current = obj.optInt("current");
                                String[] options = new String[]{getString(R.string.audio_input_1mode), getString(R.string.audio_input_2mode)};
                                // This list is replaced by one of the two setOptionsList calls
                                // below before the dialog is shown.
                                optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                                JSONArray jsonArray = obj.optJSONArray("array");
                                // Kept so that onOption can turn a position in a shortened list
                                // back into a mode index; it stays null when the reply has no
                                // array.
                                optionModeArray = jsonArray;
                                // With no array or exactly two entries, both modes are offered. An
                                // array of [1] offers only the second mode, while the preselection
                                // still comes from "current".
                                if (jsonArray == null || jsonArray.length() == 2) {
                                    optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                                } else {
                                    // the array holds indexes into the known mode names
                                    String[] opts = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Example: an array of [1] gives opts holding only the
                                        // second mode name, so choosing position 0 is later sent
                                        // as mode 1.
                                        opts[i] = options[jsonArray.optInt(i)];
                                    }
                                    optionsDialogFragment.setOptionsList(Arrays.asList(opts), options[current]);
                                }
                                optionsDialogFragment.show(getSupportFragmentManager(), "audio_input");

                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            }
        });
        audioOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deviceConfig) {
                    // Follows the same steps as the input row, with the output mode names and its
                    // own key and dialog tag.
                    if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483624))) {
                        optionsDialogFragment.setRequestCode(-2147483624);
                        String json = deviceConfig.querySubAttr(-2147483624, "");
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                String[] options = new String[]{getString(R.string.audio_output_1mode), getString(R.string.audio_output_2mode)};
                                JSONObject obj = new JSONObject(json);
                                int current = obj.optInt("current");
                                JSONArray jsonArray = obj.optJSONArray("array");
                                // Replaces any array left by the input dialog, so onOption always
                                // maps against the dialog that was opened last.
                                optionModeArray = jsonArray;
                                if (jsonArray == null || jsonArray.length() == 2) {
                                    optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                                } else {
                                    String[] opts = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        opts[i] = options[jsonArray.optInt(i)];
                                    }
                                    optionsDialogFragment.setOptionsList(Arrays.asList(opts), options[current]);
                                }
                                optionsDialogFragment.show(getSupportFragmentManager(), "audio_output");
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }
        });
        // Each seek bar writes under its own key, which is stored on the bar by
        // setSeekBarListener.
        setSeekBarListener(audioInputNumSeekBar, -2147483625);
        setSeekBarListener(audioOutPutNumSeekBar, -2147483623);
    }

    @Override
    public void onOption(int position, int requestCode) {
        // The chosen position, mapped back to its mode index when a shortened mode list was shown,
        // is written as a decimal string under the key the dialog was opened
        // with. Then the screen is redrawn from the updated configuration.
        if (requestCode != -2147483627 && null != optionModeArray && optionModeArray.length() != 2) {
            // Example: a list built from [1] returns position 0, and optInt(0) turns it into 1.
            // Encode choices skip this step because their positions index the names sent by the
            // device directly. A full two-entry list or a missing array also leaves the position
            // unchanged.
            position = optionModeArray.optInt(position);
        }
        deviceConfig.setting(requestCode, String.valueOf(position));
        showContent();
    }

    /**
     * The key is stored as the bar's tag, a boxed Integer, and the listener casts it back on each
     * change.
     */
    private void setSeekBarListener(final SeekBar seekBar, int key) {
        // the config key travels with the seek bar as its tag
        seekBar.setTag(key);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are written, so setProgress calls in showContent
                // do not send values back to deviceConfig.
                if (fromUser && null != deviceConfig) {
                    // Each step of a drag is written at once and the whole screen is redrawn;
                    // nothing waits for the touch to end.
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

    @Override
    public void showContent() {
        // Nothing is drawn while deviceConfig is null.
        if (null != deviceConfig) {
            // Each row's widgets follow one key: the mode row, the row holding the seek bar, the
            // seek bar and its value text all use the mode key, so the count controls are disabled
            // whenever the mode row is.
            audioStatusView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
            audioStatusSwitchView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
            audioInputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
            ((View) audioInputNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
            audioInputNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
            audioInputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
            audioOutputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
            ((View) audioOutPutNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
            audioOutPutNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
            audioOutputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
            // The raw reply is compared as a string, and a disabled row always shows the switch as
            // off whatever the stored value.
            String json = deviceConfig.querySubAttr(-2147483628, "");
            if (audioStatusView.isEnabled()) {
                audioStatusSwitchView.setCheckedStatus(TextUtils.equals(json, "1"));
            } else {
                audioStatusSwitchView.setCheckedStatus(false);
            }
            // Encode is shown from the names the device sends, while the input and output modes
            // are shown through the fixed pair of mode names passed in.
            showArrayValue(-2147483627, audioEncodeValueTextView);
            showArrayValue(new String[]{getString(R.string.audio_input_1mode), getString(R.string.audio_input_2mode)}, -2147483626, audioInputValueTextView);
            // values: min, max, current
            int[] values = new int[3];
            // getValue fills values from the reply as minimum, maximum and current, and the row is
            // updated only when it returns true. Example: 0, 100 and 40 show "40" and set the bar
            // to a range ending at 100 with progress 40.
            if (getValue(deviceConfig.querySubAttr(-2147483625, ""), values)) {
                audioInputNumValueTextView.setText(String.valueOf(values[2]));
                // setMin exists only from API 26; on older versions the bar keeps its default
                // minimum while the maximum and progress still come from the device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioInputNumSeekBar.setMin(values[0]);
                }
                audioInputNumSeekBar.setMax(values[1]);
                // The animated setProgress overload exists only from API 24, so older versions set
                // the value without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    audioInputNumSeekBar.setProgress(values[2], true);
                } else {
                    audioInputNumSeekBar.setProgress(values[2]);
                }
            }
            showArrayValue(new String[]{getString(R.string.audio_output_1mode), getString(R.string.audio_output_2mode)}, -2147483624, audioOutputValueTextView);
            // The same values array is reused for the output row and is read only after getValue
            // returns true for this reply.
            if (getValue(deviceConfig.querySubAttr(-2147483623, ""), values)) {
                audioOutputNumValueTextView.setText(String.valueOf(values[2]));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioOutPutNumSeekBar.setMin(values[0]);
                }
                audioOutPutNumSeekBar.setMax(values[1]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    audioOutPutNumSeekBar.setProgress(values[2], true);
                } else {
                    audioOutPutNumSeekBar.setProgress(values[2]);
                }
            }
        }
    }

    /**
     * Returns the API path for this screen's configuration.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio";
    }
}
