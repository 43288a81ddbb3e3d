/*
 * Shows and edits a device's day/night image settings: the day/night mode with its timed start and
 * end, sensitivity, filter time, fill-light mode and its duration, overexposure prevention and
 * brightness. Every value is read from the shared deviceConfig under a negative integer key,
 * mostly as JSON holding a "current" value and an "array" of allowed values, and showContent
 * redraws all rows from it. Input goes through the row click listeners, showOptions and the two
 * reused dialog fragments, whose callbacks onOption and onChooseTime write the chosen value with
 * deviceConfig.setting and then send the commit key. Every commit path first calls showLoading and
 * sets isWaitSettingBack before writing.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectHourMinDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both dialogs, so their results arrive in onOption and onChooseTime
 * together with the request code set before showing.
 */
public class ImageSettingDayAndNightModeActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener, SelectHourMinDialogFragment.OnChooseTimeListener{


    /**
     * Container of the start-time row; its first child takes the clicks, and the row is animated
     * in only while the day/night mode is the timed switch.
     */
    private View startTimeView;
    private View endTimeView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    /**
     * Row for the fill-light duration; showContent shows or hides its grandparent, not this view.
     */
    private View delayTimeLayout;
    private TextView delayTimeTextView;
    /**
     * Shares the brightness value key with the slider through their tags, and its text is also
     * read back to decide whether the slider is hidden.
     */
    private AppCompatEditText brightAdjustmentEditText;
    private TextView dayAndNightTextView, dayAndNightState, sensitityTextView, filterTimeTextView, fillLightModeTextView, brightAdjustmentTextView,
            sensitityState, filterTimeState, fillLightModeState, brightAdjustmentState;
    private MySwitchView preventFillLightOverexposureSwitch;
    private SeekBar brightAdjustmentSeekbar;
    /**
     * Both layouts are hidden in day mode and during a refresh.
     */
    private LinearLayout preventFillLightOverexposureLayout, fillLightModeLayout;
    /**
     * Reused for every list row; showOptions fills it and sets its request code, which comes back
     * in onOption.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Reused for both time rows; the request code set before showing tells onChooseTime which time
     * key to write.
     */
    private SelectHourMinDialogFragment selectHourMinDialogFragment;

    /**
     * Launches this screen with a plain explicit intent and no extras; the screen reads its values
     * through deviceConfig, not the intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ImageSettingDayAndNightModeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_day_and_night_mode);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.day_and_night_mode);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The title's right-hand text sends only the commit key, with no value of its own, so it
        // commits whatever was written before, such as the steps the slider writes while dragging.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                // -2147483620: commit the pending settings
                deviceConfig.setting(-2147483620, "");
            }
        });
        // Both dialogs are created once per activity and reused; each show call first sets a
        // request code naming the setting key.
        optionsDialogFragment = new ListOptionsDialogFragment();
        selectHourMinDialogFragment = new SelectHourMinDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        dayAndNightTextView = findViewById(R.id.day_and_night);
        sensitityTextView = findViewById(R.id.sensitity);
        filterTimeTextView = findViewById(R.id.filter_time);
        fillLightModeTextView = findViewById(R.id.fill_light_mode);
        brightAdjustmentTextView = findViewById(R.id.bright_adjustment);
        dayAndNightState = findViewById(R.id.day_and_night_state);
        sensitityState = findViewById(R.id.sensitity_state);
        filterTimeState = findViewById(R.id.filter_time_state);
        fillLightModeState = findViewById(R.id.fill_light_mode_state);
        brightAdjustmentState = findViewById(R.id.bright_adjustment_state);
        brightAdjustmentSeekbar = findViewById(R.id.bright_adjustment_seekbar);
        brightAdjustmentEditText = findViewById(R.id.bright_adjustment_text);
        preventFillLightOverexposureSwitch = findViewById(R.id.prevent_fill_light_overexposure);
        preventFillLightOverexposureLayout = findViewById(R.id.prevent_fill_light_overexposure_layout);
        fillLightModeLayout = findViewById(R.id.fill_light_mode_layout);
        startTimeView = findViewById(R.id.start_time);
        startTimeTextView = findViewById(R.id.start_time_value);
        endTimeView = findViewById(R.id.end_time);
        endTimeTextView = findViewById(R.id.end_time_value);
        delayTimeLayout = findViewById(R.id.delay_time_layout);
        delayTimeTextView = findViewById(R.id.delay_time_state);

        ((ViewGroup) startTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    String subject = deviceConfig.querySubAttr(-2147483607, "");
                    int min = 0;
                    int hour = 0;
                    try {
                        int minute = Integer.parseInt(subject);
                        // Minutes since midnight are split into hour and minute. For example, 750
                        // gives 12:30 and 1500 gives 01:00. When the hour wraps to 0 but the value
                        // is at least 60, the full hour count is kept, so 1440 gives 24:00. A
                        // non-numeric value makes parseInt throw, and the dialog then opens at
                        // 00:00.
                        min = minute % 60;
                        hour = minute / 60 % 24;
                        if (hour == 0) {
                            if (minute >= 60) hour = minute / 60;
                        }
                    } catch (Exception ignored) {
                        min = 0;
                        hour = 0;
                    }
                    // The request code is the start-time key itself, so onChooseTime writes the
                    // picked time straight back under it.
                    selectHourMinDialogFragment.setInitTime(hour, min);
                    selectHourMinDialogFragment.setRequestCode(-2147483607);
                    selectHourMinDialogFragment.show(getSupportFragmentManager(), "start_time");
                }
            }
        });
        ((ViewGroup) endTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    String subject = deviceConfig.querySubAttr(-2147483606, "");
                    int min = 0;
                    int hour = 0;
                    try {
                        int minute = Integer.parseInt(subject);
                        min = minute % 60;
                        hour = minute / 60 % 24;
                        if (hour == 0) {
                            if (minute >= 60) hour = minute / 60;
                        }
                    } catch (Exception ignored) {
                        min = 0;
                        hour = 0;
                    }
                    selectHourMinDialogFragment.setInitTime(hour, min);
                    selectHourMinDialogFragment.setRequestCode(-2147483606);
                    selectHourMinDialogFragment.show(getSupportFragmentManager(), "endTime");
                }
            }
        });
        // Each list-type row passes only its setting key; showOptions decides from the key's JSON
        // whether a dialog opens at all.
        dayAndNightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483608);
            }
        });
        sensitityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483605);
            }
        });
        filterTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483604);
            }
        });
        fillLightModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483602);
            }
        });
        brightAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483600);
            }
        });
        // the tag holds the setting key of the brightness value
        brightAdjustmentEditText.setTag(-2147483599);
        // Returning false leaves the keyboard's default Done handling in place after the value is
        // sent.
        brightAdjustmentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        showLoading();
                        isWaitSettingBack = true;
                        // The key comes from the tag set above, and the value is sent as the typed
                        // text.
                        deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                        deviceConfig.setting(-2147483620, "");
                    }
                }
                return false;
            }
        });
        // Committing on focus loss is only wired on API 28 and later (above O_MR1); on older
        // versions only the Done action sends the typed value.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            brightAdjustmentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                            deviceConfig.setting(-2147483620, "");
                        }
                    }
                }
            });
        }
        // Same key as the edit text, so both controls write the one brightness value.
        brightAdjustmentSeekbar.setTag(-2147483599);
        brightAdjustmentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent: setProgress calls from showContent report fromUser
                // false, so redrawing does not loop back into a setting. While dragging, each step
                // is written without the commit key and showContent redraws from the updated
                // config.
                if (fromUser) {
                    if (deviceConfig != null) {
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
                // Releasing the slider writes the final progress once more and then commits, so
                // one commit covers the whole drag.
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting((int) seekBar.getTag(), String.valueOf(seekBar.getProgress()));
                deviceConfig.setting(-2147483620, "");
            }
        });

        preventFillLightOverexposureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    // The switch maps to "1" or "0", the same plain text showContent compares with
                    // "1" when drawing it.
                    deviceConfig.setting(-2147483603, isChecked ? "1" : "0");
                    deviceConfig.setting(-2147483620, "");
                }
            }
        });

        delayTimeLayout.setOnClickListener(v -> showOptions(-2147483601));

    }

    /**
     * Turns the picked time back into minutes since midnight, the inverse of the split done when
     * the dialog opens: 12:30 is sent as "750", under whichever time key was set as the request
     * code.
     */
    @Override
    public void onChooseTime(int hour, int min, int requestCode) {
        if (deviceConfig != null) {
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(requestCode, String.valueOf(hour * 60 + min));
            deviceConfig.setting(-2147483620, "");
        }
    }

    /**
     * Fills the shared options dialog for one setting key and opens it. Each branch parses the
     * key's JSON and returns without opening when "array" has one entry or none, or when anything
     * in the try throws; a missing "array" also ends in that catch. Label rows (day/night, fill
     * light, brightness mode) list their full fixed labels with state[current] as the chosen
     * label, so the array only gates the opening, and a "current" outside the label table throws
     * into the same silent return.
     */
    private void showOptions(int requestCode) {
        if (requestCode == -2147483608) {
            String[] state = new String[]{
                    getString(R.string.auto_aperture),
                    getString(R.string.day_mode),
                    getString(R.string.night_mode),
                    getString(R.string.timing_switch),
            };
            String subject = deviceConfig.querySubAttr(requestCode, "");
            if (!TextUtils.isEmpty(subject)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(subject);
                    int current = jsonObject.optInt("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optInt(i));
                    }
                    int optionsCount = list.size();
                    if (optionsCount <= 1) return;
                    // The label positions match the mode numbers, so onOption sends the picked
                    // position as the new mode: picking the third label sends "2".
                    optionsDialogFragment.setOptionsList(Arrays.asList(state), state[current]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (requestCode == -2147483605 || requestCode == -2147483604) {
            String subject = deviceConfig.querySubAttr(requestCode, "");
            if (!TextUtils.isEmpty(subject)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(subject);
                    int current = jsonObject.optInt("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optInt(i));
                    }
                    int optionsCount = list.size();
                    if (optionsCount <= 1) return;
                    // Sensitivity and filter time pass the device's own Integer list with current;
                    // onOption detects the Integer list and sends back the number at the picked
                    // position instead of the position.
                    optionsDialogFragment.setOptionsList(list, current);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (requestCode == -2147483602) {
            String[] state = new String[]{
                    getString(R.string.white_light),
                    getString(R.string.red_light),
                    getString(R.string.intelligent_light),
                    getString(R.string.close)
            };
            String subject = deviceConfig.querySubAttr(requestCode, "");
            if (!TextUtils.isEmpty(subject)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(subject);
                    int current = jsonObject.optInt("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optInt(i));
                    }
                    int optionsCount = list.size();
                    if (optionsCount <= 1) return;
                    // Label order white, red, intelligent, close must match the fill-light numbers
                    // 0 to 3 that showContent uses, since onOption sends the position.
                    optionsDialogFragment.setOptionsList(Arrays.asList(state), state[current]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (requestCode == -2147483600) {
            String[] state = new String[]{
                    getString(R.string.call_by_user),
                    getString(R.string.auto_aperture)
            };
            String subject = deviceConfig.querySubAttr(requestCode, "");
            if (!TextUtils.isEmpty(subject)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(subject);
                    int current = jsonObject.optInt("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optInt(i));
                    }
                    int optionsCount = list.size();
                    if (optionsCount <= 1) return;
                    // Position 0 is manual and 1 automatic; showContent reads any nonzero
                    // "current" as automatic.
                    optionsDialogFragment.setOptionsList(Arrays.asList(state), state[current]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (requestCode == -2147483601) {
            String subject = deviceConfig.querySubAttr(requestCode, "");
            if (!TextUtils.isEmpty(subject)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(subject);
                    int current = jsonObject.optInt("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<String> list = new ArrayList<>();
                    // Unlike the other label rows, only the durations named in "array" are
                    // offered: an array [0, 2, 3] gives "10S", "30S", "60S". This table must keep
                    // the same order as the copies in onOption and showContent.
                    String[] arr = new String[]{"10S", "20S", "30S", "60S", "120S", "180S", "300S", "600S"};
                    for (int i = 0; i < array.length(); i++) {
                        // Each array entry indexes the label table, so entries must be 0..7. The
                        // dialog holds strings, so onOption maps the chosen label back to its
                        // table index.
                        list.add(arr[array.optInt(i)]);
                    }
                    int optionsCount = list.size();
                    if (optionsCount <= 1) return;
                    // arr[current] reads current as a table index, the same reading showContent
                    // uses for the duration text.
                    optionsDialogFragment.setOptionsList(list, arr[current]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // An empty subject leaves nothing to offer for this row, so the dialog is not opened.
        if (TextUtils.isEmpty(deviceConfig.querySubAttr(requestCode, ""))) return;
        // The request code travels with the dialog and comes back in onOption as its second
        // argument.
        optionsDialogFragment.setRequestCode(requestCode);
        optionsDialogFragment.show(getSupportFragmentManager(), "d_n_mk");
    }

    /**
     * Runs when an entry is picked in the options dialog; i is the position within the list
     * showOptions set, and requestCode is the key it stored.
     */
    @Override
    public void onOption(int i, int requestCode) {
        if (deviceConfig != null) {
            showLoading();
            isWaitSettingBack = true;
            List<?> list = optionsDialogFragment.getOptionsList();
            // The branch depends on what showOptions put in the list. For an Integer list
            // (sensitivity and filter time), the device value at position i is sent. For a label
            // list, the position i itself is sent, except for the light duration, whose label is
            // mapped back to its table index. An empty or null list falls through to sending
            // the position.
            if (list != null && list.size() > 0 && list.get(0) instanceof Integer) {
                // For a sensitivity array [1, 2, 3], picking position 1 sends "2".
                deviceConfig.setting(requestCode, String.valueOf(list.get(i)));
                deviceConfig.setting(-2147483620, "");
            } else if (requestCode == -2147483601 && list != null) {
                List<String> table = Arrays.asList("10S", "20S", "30S", "60S", "120S", "180S", "300S", "600S");
                // A duration list built from array [0, 2] shows "10S" and "30S"; picking position
                // 1 finds "30S" at table index 2 and sends "2".
                deviceConfig.setting(requestCode, String.valueOf(table.indexOf(list.get(i))));
                deviceConfig.setting(-2147483620, "");
            } else {
                deviceConfig.setting(requestCode, String.valueOf(i));
                deviceConfig.setting(-2147483620, "");
            }
        }
    }

    /**
     * Supplies the API path for this page's image parameters to the base activity.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    @Override
    public void showContent(){
        if(deviceConfig == null) return;
        boolean isRefresh = isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483620));
        String subject;
        JSONObject jsonObject;
        int current = 0;
        int dayNightMode = 0;
        boolean timing = false;
        subject= deviceConfig.querySubAttr(-2147483608, "");
        if(!TextUtils.isEmpty(subject)){
            try{
                jsonObject = new JSONObject(subject);
                dayNightMode = jsonObject.optInt("current");
                // Mode 3 is the timed switch, which later brings in the start and end time rows.
                timing = dayNightMode == 3;
                String[] state = new String[] {
                        getString(R.string.auto_aperture),
                        getString(R.string.day_mode),
                        getString(R.string.night_mode),
                        getString(R.string.timing_switch),
                };
                // An out-of-range mode leaves the previous text, and the light layouts below are
                // then judged from that old text.
                if((dayNightMode >= 0) && (dayNightMode < 4)) {
                    dayAndNightState.setText(state[dayNightMode]);
                }
                if (!isRefresh) {
                    // Comparing the shown text with the day-mode label decides the light layouts,
                    // so day mode hides both and every other mode shows them.
                    if (dayAndNightState.getText().equals(state[1])) {
                        animationDismissView(preventFillLightOverexposureLayout);
                        animationDismissView(fillLightModeLayout);
                    } else {
                        animationShowView(preventFillLightOverexposureLayout);
                        animationShowView(fillLightModeLayout);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // During a refresh only the row triggers are disabled; the state texts keep their last
        // values.
        if (isRefresh) {
            sensitityTextView.setEnabled(false);
            filterTimeTextView.setEnabled(false);
            fillLightModeTextView.setEnabled(false);
            brightAdjustmentTextView.setEnabled(false);
            if(preventFillLightOverexposureLayout.getVisibility() == View.VISIBLE){
                animationDismissView(preventFillLightOverexposureLayout);
            }
            if(fillLightModeLayout.getVisibility() == View.VISIBLE){
                animationDismissView(fillLightModeLayout);
            }
        } else {
            // isCanShow turns the key's sub-menu flag into the enabled state; the flag is kept in
            // gears because the day/night block below may enable the row again.
            boolean gears = isCanShow(deviceConfig.isSubMenuEnable(-2147483605));
            sensitityTextView.setEnabled(gears);
            subject = deviceConfig.querySubAttr(-2147483605, "");
            if(!TextUtils.isEmpty(subject)){
                try {
                    jsonObject = new JSONObject(subject);
                    current = jsonObject.optInt("current");
                    // The raw number in "current" is shown, not a label.
                    sensitityState.setText(String.valueOf(current));
                } catch (JSONException ignored) {
                }
            }
            boolean filterGears = isCanShow(deviceConfig.isSubMenuEnable(-2147483604));
            filterTimeTextView.setEnabled(filterGears);
            subject = deviceConfig.querySubAttr(-2147483604, "");
            if(!TextUtils.isEmpty(subject)){
                try {
                    jsonObject = new JSONObject(subject);
                    current = jsonObject.optInt("current");
                    filterTimeState.setText(String.valueOf(current));
                } catch (JSONException ignored) {
                }
            }
            ((ViewGroup)preventFillLightOverexposureSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));
            preventFillLightOverexposureSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));
            subject = deviceConfig.querySubAttr(-2147483603, "");
            preventFillLightOverexposureSwitch.setCheckedStatus(TextUtils.equals("1", subject));
            subject = deviceConfig.querySubAttr(-2147483602, "");
            String[] state = new String[]{
                    getString(R.string.white_light),
                    getString(R.string.red_light),
                    getString(R.string.intelligent_light),
                    getString(R.string.close)
            };
            if(!TextUtils.isEmpty(subject)){
                try {
                    jsonObject = new JSONObject(subject);
                    current = jsonObject.optInt("current");
                    if((current >= 0) && (current < 4)) {
                        fillLightModeState.setText(state[current]);
                    }
                    // the light duration row is only shown for the intelligent light mode
                    ((View)delayTimeLayout.getParent().getParent()).setVisibility(current == 2 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The duration row is shown only when fill-light mode is 2 and the duration subject
            // has a non-empty "array"; an empty subject or array hides it. A "current" outside
            // 0..7 throws and is swallowed, leaving the old text.
            subject = deviceConfig.querySubAttr(-2147483601, "");
            if(!TextUtils.isEmpty(subject)){
                try {
                    jsonObject = new JSONObject(subject);
                    current = jsonObject.optInt("current");
                    state = new String[]{"10S", "20S", "30S", "60S", "120S", "180S", "300S", "600S"};
                    delayTimeTextView.setText(state[current]);
                    JSONArray array = jsonObject.optJSONArray("array");
                    if (array == null || array.length() == 0) {
                        ((View)delayTimeLayout.getParent().getParent()).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((View)delayTimeLayout.getParent().getParent()).setVisibility(View.GONE);
            }
            subject = deviceConfig.querySubAttr(-2147483600, "");
            int current_ = 0;
            boolean autoLight = false;
            if(!TextUtils.isEmpty(subject)){
                try {
                    jsonObject = new JSONObject(subject);
                    current = jsonObject.optInt("current");
                    // Any nonzero "current" counts as automatic and names the auto label.
                    current_ = current != 0 ? R.string.auto_aperture : R.string.call_by_user;
                    brightAdjustmentState.setText(current_);
                    autoLight = current != 0;
                    // The slider visibility set here is overwritten further down, where it is
                    // reset to visible and decided again from the day/night mode.
                    View brightAdjustmentSeekbarContainer = (View) brightAdjustmentSeekbar.getParent();
                    if (current == 0) {
                        if (brightAdjustmentSeekbarContainer.getVisibility() != View.VISIBLE) brightAdjustmentSeekbarContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (brightAdjustmentSeekbarContainer.getVisibility() != View.GONE) brightAdjustmentSeekbarContainer.setVisibility(View.GONE);
                    }
                } catch (JSONException ignored) {
                }
            }
            // result holds min, max and current brightness
            int[] result = new int[3];
            // When getValue returns false, the edit text and slider are left as they were.
            if (getValue(deviceConfig.querySubAttr(-2147483599, ""), result)){
                brightAdjustmentEditText.setText(String.valueOf(result[2]));
                // setMin exists only from API 26, so on older versions the slider starts at 0 and
                // only its maximum follows the device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    brightAdjustmentSeekbar.setMin(result[0]);
                }
                brightAdjustmentSeekbar.setMax(result[1]);
                // Animated progress needs API 24; both forms are programmatic, so the change
                // listener gets fromUser false and sends nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    brightAdjustmentSeekbar.setProgress(result[2],  true);
                } else {
                    brightAdjustmentSeekbar.setProgress(result[2]);
                }
            }
            // The visibility checks keep repeated redraws from calling the show and dismiss
            // animations again; a start or end value that does not parse keeps the previous text.
            if(timing){
                if(startTimeView.getVisibility() != View.VISIBLE) animationShowView(startTimeView);
                if(endTimeView.getVisibility() != View.VISIBLE) animationShowView(endTimeView);
                String startTime = deviceConfig.querySubAttr(-2147483607, "");
                String endTime = deviceConfig.querySubAttr(-2147483606, "");
                try {
                    int minute = Integer.parseInt(startTime);
                    startTimeTextView.setText(min2String(minute));
                } catch (Exception ignored) {
                }
                try {
                    int minute = Integer.parseInt(endTime);
                    endTimeTextView.setText(min2String(minute));
                } catch (Exception ignored) {
                }
            }else{
                if(startTimeView.getVisibility() == View.VISIBLE) animationDismissView(startTimeView);
                if(endTimeView.getVisibility() == View.VISIBLE) animationDismissView(endTimeView);
            }
            // Final slider visibility: start from visible, then in mode 0 hide it when brightness
            // is automatic, in mode 1 hide it, in other modes show it, and at the end hide it when
            // the edit text reads "-1".
            View brightAdjustmentSeekbarContainer = (View) brightAdjustmentSeekbar.getParent();
            brightAdjustmentSeekbarContainer.setVisibility(View.VISIBLE);
            // Only mode 0 re-enables sensitivity and filter time, and then only where their own
            // sub-menu flags allowed it; the other modes disable all three list rows.
            if(dayNightMode == 0){
                if(gears) sensitityTextView.setEnabled(true);
                if(filterGears) filterTimeTextView.setEnabled(true);
                brightAdjustmentTextView.setEnabled(true);
                if(autoLight) brightAdjustmentSeekbarContainer.setVisibility(View.GONE);
            }else{
                sensitityTextView.setEnabled(false);
                filterTimeTextView.setEnabled(false);
                brightAdjustmentTextView.setEnabled(false);
                // day mode hides the brightness slider
                if(dayNightMode == 1){
                    brightAdjustmentSeekbarContainer.setVisibility(View.GONE);
                }else{
                    brightAdjustmentSeekbarContainer.setVisibility(View.VISIBLE);
                }
            }
            // The edit text holds result[2], so a device brightness of -1 hides the slider
            // whatever the mode.
            if(TextUtils.equals("-1", brightAdjustmentEditText.getText().toString())){
                brightAdjustmentSeekbarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats minutes since midnight as HH:mm with the same split as the time dialogs: 75 gives
     * "01:15" and 1440 gives "24:00". Locale.US keeps the digits in ASCII form.
     */
    private String min2String(int minute) {
        int min = minute % 60;
        int hour = minute / 60 % 24;
        if (hour == 0) {
            if (minute >= 60) hour = minute / 60;
        }
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }
}
