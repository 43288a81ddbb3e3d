/*
 * Drives one settings screen for several channel alarm events, with the event picked by the URL
 * string passed to start() and one shared layout whose rows are shown, hidden or relabelled per
 * URL. onCreate checks the URL, wires listeners in initView, applies visibility and pushes an
 * event index to deviceConfig through setEventType. showContent later reads values from
 * deviceConfig into the views and runs setEventType and setViewShowStatus again. Each user edit
 * builds a small JSON payload (usually with "save": true), sets isWaitSettingBack, shows loading
 * and passes it to deviceConfig.setting with the same id, -2147483523, used for the queries.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.VideoCoverAreaActivity;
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

import com.talroria.appbaselib.settings.LanguageManager;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//视频丢失
public class ChannelVideoLostActivity extends BaseDeviceConfigActivity {
    /**
     * Intent extra key that carries the event URL from start() into onCreate.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    /**
     * Event URL for this screen; it selects visibility, title, click behaviour and the event
     * index, and deviceConfigUrl() returns it. The screen closes itself when it is null or empty.
     */
    private String configUrl;
    //移动侦测开关
    private MySwitchView motionDetection;
    //侦测区域布局
    private View detectionAreaLayout;
    //灵敏度调整
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView sensitivityTitleView;
    private TextView detectionPeriod;
    /**
     * One list dialog shared by the exception-type, delay-time and alarm-type rows; each click
     * replaces its listener, so a selection writes to whichever field was opened last.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    private TextView inputInterface;
    private TextView alarmType;
    /**
     * Built on the first alarm-name click and then reused; its listener is attached only once, at
     * creation.
     */
    private EditValueDialogFragment valueDialogFragment;
    private TextView alarmName;
    private View linkageConfigurationView;

    /**
     * Launches this screen for one event URL, for example "/api/event/alarm-in"; with an empty URL
     * the new screen finishes straight away in onCreate.
     */
    public static void start(Context context, String configUrl) {
        Intent starter = new Intent(context, ChannelVideoLostActivity.class);
        starter.putExtra(CONFIG_URL_KEY, configUrl);
        //video-cover视频遮挡option   alarm-in输入接口  alarm-out报警输出
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colours are applied before super.onCreate, and the title bar root gets the
        // same background as the page below.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_channel_alarm_motion);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        // Both a missing extra and an empty string reach this check, and the return keeps initView
        // from running without a URL.
        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }
        // getShowTitle returns an empty string for URLs other than the five it names, so those
        // screens get a blank title.
        getCustomTitleView().setTitleContent(getShowTitle());
        initView();

        initViewModel();

        // Visibility is set once here from the URL alone; setEventType does nothing while
        // deviceConfig is still null, and showContent repeats both calls once data is there.
        setViewShowStatus();
        setEventType();
    }


    /**
     * Looks up the views and attaches every click, seek and toggle handler; several handlers sit
     * on the first child of a view's parent row, so they fire on the row label and not on the
     * value text.
     */
    private void initView() {
        motionDetection = findViewById(R.id.motion_detection);
        detectionAreaLayout = findViewById(R.id.detection_area_layout);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        sensitivityTitleView = findViewById(R.id.sensitity_enable);
        detectionPeriod = findViewById(R.id.detection_period);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        //input接口
        inputInterface = findViewById(R.id.input_interface);
        //报警类型
        alarmType = findViewById(R.id.alarm_type);
        alarmName = findViewById(R.id.alarm_name);

        // The row that holds this view is always hidden on this screen, whatever the URL.
        View humanoidMotionDetection = findViewById(R.id.humanoid_motion_detection_only);
        ((View) humanoidMotionDetection.getParent()).setVisibility(View.GONE);

        // Only "/api/event/video-cover" opens the cover-area editor; every other URL opens the
        // motion area editor, though setViewShowStatus shows this row only for video-cover and for
        // URLs outside the five it names.
        detectionAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                    VideoCoverAreaActivity.start(ChannelVideoLostActivity.this);
                } else {
                    MotionDetectionAreaActivity.start(ChannelVideoLostActivity.this);
                }
            }
        });
        // The row that holds detectionPeriod takes a different meaning per URL: exception type,
        // output delay, or the detection schedule for all other URLs.
        ViewGroup parent = (ViewGroup) detectionPeriod.getParent();
        parent.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exception branch: the choice is sent as "exception_type" set to the list
                // position, for example picking the third entry sends
                // {"exception_type":2,"save":true}.
                if (TextUtils.equals(configUrl, "/api/event/exception")) {
                    if (deviceConfig == null) {
                        return;
                    }
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                    }
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int requestCode) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("exception_type", position);
                                jsonObject.put("save", true);
                            } catch (Exception e) {
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483523, jsonObject.toString());
                        }
                    });
                    // The labels come from these four fixed strings, not from the device; the
                    // device's array is read only to check that it holds more than one option.
                    String[] alarmPeriodOptionsList = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
                    // Expected reply: an object with an int "current" and an "array" of options.
                    // current also indexes the four labels, and a parse error or a bad index lands
                    // in the empty catch, after which the dialog is still shown.
                    String json = deviceConfig.querySubAttr(-2147483523, "exception_type");
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int current = jsonObject.optInt("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            List<Integer> arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayList.add(jsonArray.optInt(i));
                            }
                            // With one option or none there is nothing to pick, so the dialog is
                            // not shown at all.
                            if (arrayList.size() <= 1) {
                                return;
                            }
                            optionsDialogFragment.setOptionsList(Arrays.asList(alarmPeriodOptionsList), alarmPeriodOptionsList[current]);
                        } catch (Exception e) {
                        }
                    }
                    // When the query returns an empty string, no list is set here and the dialog
                    // opens with whatever list it held from an earlier use.
                    optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                    if (deviceConfig == null) {
                        return;
                    }
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                    }
                    // Alarm-out branch: the chosen list position, not the delay value at that
                    // position, is written as "delay_time".
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int requestCode) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("delay_time", position);
                                jsonObject.put("save", true);
                            } catch (Exception e) {
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483523, jsonObject.toString());
                        }
                    });
                    // The device's own integer delays fill the list; parsing, the one-option check
                    // and the fallthrough on errors follow the exception branch above.
                    String json = deviceConfig.querySubAttr(-2147483523, "delay_time");
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int current = jsonObject.optInt("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            List<Integer> arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayList.add(jsonArray.optInt(i));
                            }
                            if (arrayList.size() <= 1) {
                                return;
                            }
                            // The delays listed are the part's own, the current one selected.
                            optionsDialogFragment.setOptionsList(arrayList, Integer.valueOf(current));
                        } catch (Exception e) {

                        }
                    }
                    optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                } else {
                    // Any URL other than exception and alarm-out opens the schedule editor with id
                    // -2147483521, the same id showContent queries to decide between all-day and
                    // custom labels.
                    AlarmInputDetectionPeriodActivity.start(ChannelVideoLostActivity.this, -2147483521);
                }
            }
        });
        motionDetection.setOnCheckedChangeListener(onCheckedChangeListener);
        // The number label follows the thumb on every move, but a setting is sent only when the
        // touch ends, so one drag produces a single request.
        sensitivityRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensitivityRange.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (deviceConfig == null) {
                    return;
                }
                // The write is skipped when isCanSetting rejects the sub-menu state, leaving the
                // thumb where the user let go until showContent runs again.
                int enable = deviceConfig.isSubMenuEnable(-2147483523);
                if (!isCanSetting(enable)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sensitivity", seekBar.getProgress());
                    jsonObject.put("save", true);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483523, jsonObject.toString());
                } catch (Exception e) {
                }
            }
        });
        // Alarm-type row: the options are the device's own strings and the chosen position is
        // written back as "alarm_type".
        ViewGroup viewGroup = (ViewGroup) alarmType.getParent();
        viewGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                }
                optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("alarm_type", position);
                            jsonObject.put("save", true);
                        } catch (Exception e) {
                        }
                        isWaitSettingBack = true;
                        showLoading();
                        deviceConfig.setting(-2147483523, jsonObject.toString());
                    }
                });
                String json = deviceConfig.querySubAttr(-2147483523, "alarm_type");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int current = jsonObject.optInt("current");

                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        List<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.optString(i));
                        }
                        // A one-entry list returns before show, matching the other list rows.
                        if (arrayList.size() <= 1) {
                            return;
                        }
                        // The wheel lists the device's alarm types; current is the chosen one's index.
                        optionsDialogFragment.setOptionsList(arrayList, current);
                    } catch (Exception e) {
                    }
                }
                optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
            }
        });

        // Alarm-name row: the dialog opens with the current "alarm_name" as both hint and default
        // text, and confirmed input is sent unchanged as "alarm_name".
        viewGroup = (ViewGroup) alarmName.getParent();
        viewGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                String alarmName = deviceConfig.querySubAttr(-2147483523, "alarm_name");
                // setMaxInputLength(30) together with setLengthByByte(true) bounds the name; both
                // are set only when the dialog is first built.
                if (valueDialogFragment == null) {
                    valueDialogFragment = new EditValueDialogFragment();
                    valueDialogFragment.setLengthByByte(true);
                    valueDialogFragment.setMaxInputLength(30);
                    valueDialogFragment.setTitle(getString(R.string.alarm_name));
                    valueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("alarm_name", value);
                                jsonObject.put("save", true);
                            } catch (Exception e) {
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483523, jsonObject.toString());
                            return true;
                        }
                    });
                }
                // Hint and default text are refreshed on every click, so the dialog always starts
                // from the value last read from the device.
                valueDialogFragment.setEditTextHint(alarmName);
                valueDialogFragment.setDefaultEditName(alarmName);
                valueDialogFragment.show(getSupportFragmentManager(), "ed_tyn");
            }
        });
        // The linkage screen receives the same event URL, so it configures this event's linked
        // actions.
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelLinkConfigActivity.start(ChannelVideoLostActivity.this, configUrl);
            }
        });
    }

    /**
     * Sets row visibility per URL. Each branch sets the rows it touches itself, and exception and
     * alarm-out also relabel the detectionPeriod row title to exception type or delay time.
     */
    private void setViewShowStatus() {
        if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.VISIBLE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((TextView) ((ViewGroup) detectionPeriod.getParent()).getChildAt(0)).setText(R.string.exception_type);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View) inputInterface.getParent()).setVisibility(View.VISIBLE);
            ((View) alarmType.getParent()).setVisibility(View.VISIBLE);
            ((View) alarmName.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View) inputInterface.getParent()).setVisibility(View.GONE);
            ((View) alarmType.getParent()).setVisibility(View.GONE);
            ((View) alarmName.getParent()).setVisibility(View.VISIBLE);
            // Alarm-out is the only branch that hides the linkage row, and it hides the
            // input-interface and alarm-type rows, which only the alarm-in branch shows.
            linkageConfigurationView.setVisibility(View.GONE);
            ((TextView) ((ViewGroup) detectionPeriod.getParent()).getChildAt(0)).setText(R.string.delay_time);
        } else {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.VISIBLE);
            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            // Fallback for URLs outside the five above: detection area shown, sensitivity hidden;
            // the input, alarm-type and name rows keep whatever visibility they had.
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the index of the current event as {"current": n} under -2147483523, without "save" and
     * without the loading state the user edits use.
     */
    private void setEventType() {
        //当前设置的配置
        if (deviceConfig == null) {
            return;
        }
        // Index by URL runs from 0 for motion to 13 for face-snap, for example
        // "/api/event/exception" gives {"current":3}; a URL not listed leaves the object empty and
        // "{}" is sent.
        JSONObject jj = new JSONObject();
        try {

            if (TextUtils.equals(configUrl, "/api/event/motion")) {
                jj.put("current", 0);
            } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                jj.put("current", 1);
            } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                jj.put("current", 2);
            } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                jj.put("current", 3);
            } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                jj.put("current", 4);
            } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                jj.put("current", 5);
            } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                jj.put("current", 6);
            } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                jj.put("current", 7);
            } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                jj.put("current", 8);
            } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                jj.put("current", 9);
            } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                jj.put("current", 10);
            } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                jj.put("current", 11);
            } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                jj.put("current", 12);
            } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                jj.put("current", 13);
            }
        } catch (Exception e) {
        }
        deviceConfig.setting(-2147483523, jj.toString());
    }

    /**
     * Fills the screen from deviceConfig: runs setEventType again, sets enabled states, then reads
     * the toggle, sensitivity, period or delay, input interface, alarm type and name, and
     * reapplies visibility last.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        setEventType();
        // Most rows are enabled by isCanShow, while the sensitivity bar and its title use the
        // stricter isCanSetting check that also guards every write.
        motionDetection.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));
        ((ViewGroup) motionDetection.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));
        detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));
        //灵敏度相关设置
        int enable = deviceConfig.isSubMenuEnable(-2147483523);
        sensitivityRangeSeekbar.setEnabled(isCanSetting(enable));
        sensitivityTitleView.setEnabled(isCanSetting(enable));

        detectionPeriod.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));
        ((ViewGroup) detectionPeriod.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));

        linkageConfigurationView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483523)));


        // The toggle state is read with an empty attribute key and counts as on only when the
        // reply is exactly "1", matching the "1"/"0" the toggle listener sends.
        String json = deviceConfig.querySubAttr(-2147483523, "");
        motionDetection.setCheckedStatus(TextUtils.equals("1", json));

        //灵敏度
        json = deviceConfig.querySubAttr(-2147483523, "sensitivity");
        // getValue fills this array, used as minimum, maximum and current value, for example {1,
        // 100, 50} shows "50" and the title range "(1-100)".
        int[] ints = new int[3];
        if (getValue(json, ints)) {
            sensitivityRange.setText(String.valueOf(ints[2]));
            // SeekBar.setMin exists only from API 26; on older devices the bar keeps starting at 0
            // while the title still shows the device minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sensitivityRangeSeekbar.setMin(ints[0]);
            }
            sensitivityRangeSeekbar.setMax(ints[1]);
            sensitivityTitleView.setText(getString(R.string.sensitivity_range_5) + String.format(LanguageManager.getAppLocal(), "(%d-%d)", ints[0], ints[1]));
            // The animated setProgress overload needs API 24; older versions set the position
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensitivityRangeSeekbar.setProgress(ints[2],true);
            } else {
                sensitivityRangeSeekbar.setProgress(ints[2]);
            }
        }
        // For exception events the period row shows the current exception type, taken from the
        // same four fixed labels the dialog uses and indexed by "current".
        if (TextUtils.equals(configUrl, "/api/event/exception")) {//异常的设置项不一样
            String exceptionTypeJson = deviceConfig.querySubAttr(-2147483523, "exception_type");
            String[] alarmPeriodOptionsList = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
            if (!TextUtils.isEmpty(exceptionTypeJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(exceptionTypeJson);
                    int current = jsonObject.optInt("current");
                    detectionPeriod.setText(alarmPeriodOptionsList[current]);
                } catch (Exception e) {
                }
            }
        } else {
            if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {//延时
                json = deviceConfig.querySubAttr(-2147483523, "delay_time");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int current = jsonObject.optInt("current");
                        // The delay shows as the number with an "S" suffix, for example current 10
                        // becomes "10S".
                        detectionPeriod.setText(current + "S");
                    } catch (JSONException e) {
                    }
                }
            } else {
                // The schedule is a JSON array of days, each an array of period entries; a period
                // counts as whole-day when its text equals ["00:00","23:59"] or ["00:00","24:00"].
                json = deviceConfig.querySubAttr(-2147483521, "");
                boolean customTime = false;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // Both whole-day forms are built as JSON arrays so their toString output
                        // can be compared with each period's optString text.
                        JSONArray fullDay = new JSONArray();
                        JSONArray fullDayRepair = new JSONArray();
                        String formatS = String.format(Locale.US, "%02d:%02d", 0, 0);
                        String formatE = String.format(Locale.US, "%02d:%02d", 23, 59);
                        String formatERepair = String.format(Locale.US, "%02d:%02d", 23 + 1, 0);
                        fullDay.put(formatS);
                        fullDayRepair.put(formatS);
                        fullDay.put(formatE);
                        fullDayRepair.put(formatERepair);
                        JSONArray days = new JSONArray(json);
                        int num = 0;
                        // count the days whose periods contain a whole-day range
                        for (int i = 0; i < days.length(); i++) {
                            JSONArray dayPeriods = days.optJSONArray(i);
                            for (int j = 0; j < dayPeriods.length(); j++) {
                                if (TextUtils.equals(fullDay.toString(), dayPeriods.optString(j)) || TextUtils.equals(fullDayRepair.toString(), dayPeriods.optString(j))) {
                                    num++;
                                    break;
                                }
                            }
                        }
                        // Fewer than seven whole-day days means custom, so a six-day schedule or
                        // one day with split periods both show the custom label; an empty reply or
                        // a parse error leaves customTime false and shows all-day.
                        if (num < 7) {
                            customTime = true;
                        }
                    } catch (Exception e) {

                    }
                }
                detectionPeriod.setText(customTime ? R.string.custom_time_period : R.string.all_day_detection);
            }
        }
        // Input interface and alarm name are shown as the raw strings returned, while alarm type
        // is parsed from a JSON object.
        String inputInterfaceName = deviceConfig.querySubAttr(-2147483523, "input_interface");
        //input接口
        json = deviceConfig.querySubAttr(-2147483523, "alarm_type");
        //报警类型
        String alarmName = deviceConfig.querySubAttr(-2147483523, "alarm_name");
        inputInterface.setText(inputInterfaceName);
        this.alarmName.setText(alarmName);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("array");
                int current = jsonObject.optInt("current");
                // The alarm-type text is set only when "current" is a valid index into "array",
                // otherwise the label keeps its previous text.
                if (jsonArray != null && current >= 0 && current < jsonArray.length()) {
                    alarmType.setText(jsonArray.optString(current));
                }
            } catch (JSONException e) {
            }
        }
        // Runs last so the URL-based visibility stays in place after the enabled states and texts
        // above are set.
        setViewShowStatus();
    }

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

    /**
     * Titles exist for five URLs only, and any other URL gets an empty title.
     */
    private String getShowTitle() {
        if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            return getString(R.string.video_lost);
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            return getString(R.string.video_occlusion);
        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
            return getString(R.string.abnormal_alarm);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
            return getString(R.string.alarm_input);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
            return getString(R.string.alarm_output);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Cached device settings are cleared after the base class finishes its own teardown, and
        // only when deviceConfig was created.
        super.onDestroy();
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    /**
     * Toggle handler: it sends a plain "1" or "0" rather than JSON and does nothing unless
     * deviceConfig exists and isCanSetting accepts the sub-menu state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (deviceConfig == null) {
                return;
            }
            int enable = deviceConfig.isSubMenuEnable(-2147483523);
            if (!isCanSetting(enable)) {
                return;
            }
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(-2147483523, isChecked ? "1" : "0");
        }
    };
}
