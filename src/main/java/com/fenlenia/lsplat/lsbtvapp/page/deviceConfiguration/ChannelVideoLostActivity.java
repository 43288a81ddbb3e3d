/*
 * Shows and edits one channel event setting, chosen by the config URL passed to start and kept in
 * configUrl. onCreate finishes at once when the URL is missing or empty. Otherwise it binds the
 * views and shows only the rows that fit the URL, then writes a JSON "current" index for that URL
 * to item -2147483535 through deviceConfig. Each user edit (switch, sensitivity bar, option lists,
 * name dialog) sends its own JSON to the same item. showContent reads the item's attributes back
 * into the views and reapplies the row visibility, and onDestroy clears the deviceConfig cache.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelVideoLostActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key that start writes the config URL under and onCreate reads it back from.
     */
    private static final String CONFIG_URL_KEY="url_k_con";

    private MySwitchView motionDetection;
    private View detectionAreaLayout;
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView sensitivityTitleView;
    /**
     * Value text of the row under the period label; the label is the parent's first child, and
     * setViewShowStatus renames it for exception and alarm-out URLs, so this text holds an
     * exception type, a delay or a period summary depending on configUrl.
     */
    private TextView detectionPeriod;

    /**
     * 联动配置
     */
    private View linkageConfigurationView;

    // 配置的URL
    private String configUrl;
    private TextView inputInterface;
    private TextView alarmType;
    private TextView alarmName;
    /**
     * One list dialog shared by the period-label and alarm-type handlers; it is built once, but
     * each click installs a new listener, so whichever row opened it last decides which key is
     * written.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Built and given its listener on the first alarm-name click only; later clicks just refresh
     * the hint and default text before showing it.
     */
    private EditValueDialogFragment valueDialogFragment;

    /**
     * Sole entry point that packs the config URL into the intent; without the extra, onCreate
     * closes the screen.
     */
    public static void start(Context context, String configUrl){
        Intent intent = new Intent(context, ChannelVideoLostActivity.class);
        intent.putExtra(CONFIG_URL_KEY, configUrl);
        context.startActivity(intent);
    }

    /**
     * Order matters here: setViewShowStatus needs the views that initView looks up, and the early
     * return after finish keeps an empty URL from reaching the view setup or the deviceConfig
     * write.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_alarm_motion);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if(intent.hasExtra(CONFIG_URL_KEY)){
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        if(TextUtils.isEmpty(configUrl)){
            finish();
            return;
        }
        getCustomTitleView().setTitleContent(getShowTitle());

        initView();
        initViewModel();
        setViewShowStatus();
        if(deviceConfig!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                // Maps each event URL to a fixed index, e.g. "/api/event/alarm-in" puts "current":
                // 4; an unlisted URL leaves the object empty, so "{}" is sent.
                if(configUrl.equals("/api/event/motion")){
                    jsonObject.put("current", 0);
                }
                else if(configUrl.equals("/api/event/video-loss")){
                    jsonObject.put("current", 1);
                }
                else if(configUrl.equals("/api/event/video-cover")){
                    jsonObject.put("current", 2);
                }
                else if(configUrl.equals("/api/event/exception")){
                    jsonObject.put("current", 3);
                }
                else if(configUrl.equals("/api/event/alarm-in")){
                    jsonObject.put("current", 4);
                }
                else if(configUrl.equals("/api/event/alarm-out")){
                    jsonObject.put("current", 5);
                }
                else if(configUrl.equals("/api/event/intrusion")){
                    jsonObject.put("current", 6);
                }
                else if(configUrl.equals("/api/event/line-crossing")){
                    jsonObject.put("current", 7);
                }
                else if(configUrl.equals("/api/event/loitering")){
                    jsonObject.put("current", 8);
                }
                else if(configUrl.equals("/api/event/people-gathering")){
                    jsonObject.put("current", 9);
                }
                else if(configUrl.equals("/api/event/vehicle")){
                    jsonObject.put("current", 10);
                }
                else if(configUrl.equals("/api/event/region-entrance")){
                    jsonObject.put("current", 11);
                }
                else if(configUrl.equals("/api/event/region-exiting")){
                    jsonObject.put("current", 12);
                }
                else if(configUrl.equals("/api/event/face-snap")){
                    jsonObject.put("current", 13);
                }
            }catch (Exception e){

            }
            // The index is sent without showLoading or isWaitSettingBack, unlike the user-driven
            // writes below.
            deviceConfig.setting(-2147483535, jsonObject.toString());
        }
    }

    /**
     * Writes a bare "1" or "0" instead of JSON, the same form showContent reads back from the
     * empty-key attribute; the write only happens when isCanSetting passes for the item's
     * isSubMenuEnable value.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(deviceConfig!=null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483535))){
                showLoading();
                // Every write handler sets isWaitSettingBack and calls showLoading before
                // deviceConfig.setting, in the order used here.
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483535, isChecked?"1":"0");
            }
        }
    };

    /**
     * Looks up every view and attaches all click, check and seek handlers; the handlers read
     * configUrl when clicked, so one set of listeners serves every event URL.
     */
    private void initView() {
        motionDetection = findViewById(R.id.motion_detection);
        detectionAreaLayout = findViewById(R.id.detection_area_layout);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        sensitivityTitleView = findViewById(R.id.sensitity_enable);
        detectionPeriod = findViewById(R.id.detection_period);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        inputInterface = findViewById(R.id.input_interface);
        alarmType = findViewById(R.id.alarm_type);
        alarmName = findViewById(R.id.alarm_name);

        // 警戒区域
        detectionAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the video-cover URL opens the cover-area editor; every other URL opens the
                // motion-area editor.
                if (TextUtils.equals(configUrl, "/api/event/video-cover")){
                    VideoCoverAreaActivity.start(ChannelVideoLostActivity.this);
                }
                else{
                    MotionDetectionAreaActivity.start(ChannelVideoLostActivity.this);
                }
            }
        });
        // 布防时间
        ((ViewGroup)detectionPeriod.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(configUrl, "/api/event/exception")){
                    if (deviceConfig != null) {
                        if (optionsDialogFragment == null) {
                            optionsDialogFragment = new ListOptionsDialogFragment();
                        }
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int value, int selectIndex) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("exception_type", value);
                                    jsonObject.put("save", true);
                                }
                                catch (Exception e){
                                }
                                isWaitSettingBack = true;
                                showLoading();
                                deviceConfig.setting(-2147483535,
                                        jsonObject.toString());
                            }
                        });
                        String[] allSrc = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
                        // The attribute is JSON with "current" and "array"; "current" indexes the
                        // four labels above, so current 2 preselects the third label.
                        String typeList = deviceConfig.querySubAttr(-2147483535, "exception_type");
                        if (!TextUtils.isEmpty(typeList)) {
                            try {
                                JSONObject typeObject = new JSONObject(typeList);
                                int currentType = typeObject.optInt("current");
                                JSONArray array = typeObject.optJSONArray("array");
                                List<Integer> types = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    types.add(array.optInt(i));
                                }
                                // With one or no choices there is nothing to pick, so the click
                                // returns before the dialog is shown.
                                if (types.size() <= 1) {
                                    return;
                                }
                                optionsDialogFragment.setOptionsList(Arrays.asList(allSrc), allSrc[currentType]);
                            } catch (Exception e) {
                            }
                        }
                        optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                    }
                }
                else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                    if (deviceConfig != null) {
                        if (optionsDialogFragment == null) {
                            optionsDialogFragment = new ListOptionsDialogFragment();
                        }
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int value, int selectIndex) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Writes the chosen delay value with "save": true, the same
                                    // shape as the other option writes.
                                    jsonObject.put("delay_time", value);
                                    jsonObject.put("save", true);
                                }
                                catch (Exception e){
                                }
                                isWaitSettingBack = true;
                                showLoading();
                                deviceConfig.setting(-2147483535,
                                        jsonObject.toString());
                            }
                        });
                        String[] allSrc = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
                        String typeList = deviceConfig.querySubAttr(-2147483535, "delay_time");
                        if (!TextUtils.isEmpty(typeList)) {
                            try {
                                JSONObject typeObject = new JSONObject(typeList);
                                int currentType = typeObject.optInt("current");
                                JSONArray array = typeObject.optJSONArray("array");
                                List<Integer> types = new ArrayList<>();
                                List<String> delays = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    types.add(array.optInt(i));
                                    // Delay values are shown as plain numbers, e.g. array [0,5,10]
                                    // with current 5 lists "0","5","10" and preselects "5".
                                    delays.add(String.valueOf(array.optInt(i)));
                                }
                                if (types.size() <= 1) {
                                    return;
                                }
                                optionsDialogFragment.setOptionsList(delays, String.valueOf(currentType));
                            } catch (Exception e) {
                            }
                        }
                        optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                    }
                }
                else{
                    // Any URL other than exception and alarm-out edits the schedule stored under
                    // item -2147483533, which showContent summarizes.
                    AlarmInputDetectionPeriodActivity.start(ChannelVideoLostActivity.this, -2147483533);
                }
            }
        });
        // 移动侦测
        motionDetection.setOnCheckedChangeListener(onCheckedChangeListener);
        // 灵敏度
        sensitivityRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the number live on every progress change, including ones set from code
                // in showContent, while the device write waits for the finger to lift.
                sensitivityRange.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(deviceConfig!=null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483535))){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sensitivity", seekBar.getProgress());
                        jsonObject.put("save", true);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483535, jsonObject.toString());
                    }
                    catch (Exception e){

                    }
                }
            }
        });
        // 报警类型
        ((ViewGroup)alarmType.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig!=null){
                    if(optionsDialogFragment==null){
                        optionsDialogFragment = new ListOptionsDialogFragment();
                    }
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int value, int selectIndex) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("alarm_type", value);
                                jsonObject.put("save", true);
                            }
                            catch (Exception e){
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483535,
                                    jsonObject.toString());
                        }
                    });
                    String[] allSrc = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
                    String typeList = deviceConfig.querySubAttr(-2147483535, "alarm_type");
                    if(!TextUtils.isEmpty(typeList)){
                        try {
                            JSONObject typeObject = new JSONObject(typeList);
                            JSONArray array = typeObject.optJSONArray("array");
                            // Here "current" is an index into "array", and the preselected option
                            // is the string at that index, e.g. array ["A","B"] with current 1
                            // preselects "B".
                            String currentType = array.optString(typeObject.optInt("current"));
                            List<Integer> types = new ArrayList<>();
                            List<String> names = new ArrayList<>();
                            for(int i=0;i<array.length();i++){
                                types.add(array.optInt(i));
                                names.add(array.optString(i));
                            }
                            // As with the other lists, fewer than two entries means the dialog is
                            // never shown.
                            if(types.size()<=1){
                                return;
                            }
                            optionsDialogFragment.setOptionsList(names, currentType);
                        }
                        catch (Exception e){

                        }
                    }
                    optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                }
            }
        });
        // 报警名称
        ((ViewGroup)alarmName.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig==null){
                    return;
                }
                // The current name is read on each click so the hint and default text match the
                // device, even though the dialog itself is reused.
                String alarmName = deviceConfig.querySubAttr(-2147483535, "alarm_name");
                if(valueDialogFragment==null){
                    valueDialogFragment = new EditValueDialogFragment();
                    // The 30 limit is counted in bytes rather than characters, because
                    // setLengthByByte is on.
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
                            }
                            catch (Exception e){
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483535,
                                    jsonObject.toString());
                            // Returning true from the listener after the write is queued; the
                            // result of the write is not awaited here.
                            return true;
                        }
                    });
                }
                valueDialogFragment.setEditTextHint(alarmName);
                valueDialogFragment.setDefaultEditName(alarmName);
                valueDialogFragment.show(getSupportFragmentManager(),"ed_tyn");
            }
        });
        // 联动配置
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same config URL on, so the linkage screen works on the same event as
                // this one.
                ChannelLinkConfigActivity.start(ChannelVideoLostActivity.this, configUrl);
            }
        });
    }

    /**
     * Each row is shown or hidden through its parent, so label and value go together. Only
     * alarm-in shows the input-interface and alarm-type rows, and only alarm-out hides the linkage
     * entry. Branches that don't mention those three rows leave them as the layout set them. Any
     * URL without its own branch, such as motion or intrusion, shows the area row and hides
     * sensitivity.
     */
    private void setViewShowStatus(){
        if(TextUtils.equals(configUrl, "/api/event/video-loss")){
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        else if(TextUtils.equals(configUrl, "/api/event/video-cover")){
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.VISIBLE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        else if(TextUtils.equals(configUrl, "/api/event/exception")){
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((TextView)((ViewGroup)detectionPeriod.getParent()).getChildAt(0)).setText(R.string.exception_type);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        else if(TextUtils.equals(configUrl, "/api/event/alarm-in")){
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View)inputInterface.getParent()).setVisibility(View.VISIBLE);
            ((View)alarmType.getParent()).setVisibility(View.VISIBLE);
            ((View)alarmName.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
        else if(TextUtils.equals(configUrl, "/api/event/alarm-out")){
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.GONE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View)inputInterface.getParent()).setVisibility(View.GONE);
            ((View)alarmType.getParent()).setVisibility(View.GONE);
            ((View)alarmName.getParent()).setVisibility(View.VISIBLE);
            // Alarm-out reuses the period row for a delay and drops the linkage entry.
            linkageConfigurationView.setVisibility(View.GONE);
            ((TextView)((ViewGroup)detectionPeriod.getParent()).getChildAt(0)).setText(R.string.delay_time);
        }
        else{
            ((View)motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View)detectionAreaLayout.getParent()).setVisibility(View.VISIBLE);
            ((View)sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);
            ((View)detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            linkageConfigurationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills every view from deviceConfig, then calls setViewShowStatus again so the URL-based
     * visibility and relabeled rows stay in force after the views are updated.
     */
    @Override
    public void showContent() {
        if(deviceConfig==null){
            return;
        }
        // Most views are enabled by isCanShow, while the sensitivity bar and its title use the
        // stricter isCanSetting check on the same isSubMenuEnable value.
        motionDetection.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        ((ViewGroup)motionDetection.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        int enable = deviceConfig.isSubMenuEnable(-2147483535);
        sensitivityRangeSeekbar.setEnabled(isCanSetting(enable));
        sensitivityTitleView.setEnabled(isCanSetting(enable));
        detectionPeriod.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        ((ViewGroup)detectionPeriod.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        linkageConfigurationView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));

        // The attribute with an empty key holds the on/off state, "1" meaning on, matching what
        // the switch listener writes.
        String enableValue = deviceConfig.querySubAttr(-2147483535, "");
        motionDetection.setCheckedStatus(TextUtils.equals("1", enableValue));
        String seName = deviceConfig.querySubAttr(-2147483535, "sensitivity");
        int[] sensitivityValues = new int[3];
        // getValue fills the array as minimum, maximum and current value; when it returns false
        // the bar and labels keep their earlier values.
        if(getValue(seName, sensitivityValues)){
            sensitivityRange.setText(String.valueOf(sensitivityValues[2]));
            // SeekBar.setMin exists only from API 26; on older systems the bar keeps its default
            // minimum of 0 while the title still shows the device's range, e.g. "(1-100)".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sensitivityRangeSeekbar.setMin(sensitivityValues[0]);
            }
            sensitivityRangeSeekbar.setMax(sensitivityValues[1]);
            sensitivityTitleView.setText(getString(R.string.sensitivity_range_5)+String.format(LanguageManager.getAppLocal(),"(%d-%d)", sensitivityValues[0], sensitivityValues[1]));
            // Animated setProgress needs API 24; older systems jump straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensitivityRangeSeekbar.setProgress(sensitivityValues[2], true);
            }
            else {
                sensitivityRangeSeekbar.setProgress(sensitivityValues[2]);
            }
        }
        if((TextUtils.equals(configUrl, "/api/event/exception"))){
            // Here the exception type is read from -2147483535, the same item the click handler
            // reads and writes.
            String exceptionType = deviceConfig.querySubAttr(-2147483535, "exception_type");
            String[] allSrc = new String[]{getString(R.string.none_disk), getString(R.string.disk_error), getString(R.string.net_break), getString(R.string.ip_error_bk)};
            if(!TextUtils.isEmpty(exceptionType)){
                try {
                    JSONObject typeObject = new JSONObject(exceptionType);
                    int currentType = typeObject.optInt("current");
                    detectionPeriod.setText(allSrc[currentType]);
                }
                catch (Exception e){

                }
            }
        }
        else if((TextUtils.equals(configUrl, "/api/event/alarm-out"))){
            String typeList = deviceConfig.querySubAttr(-2147483535, "delay_time");
            if(!TextUtils.isEmpty(typeList)){
                try {
                    JSONObject typeObject = new JSONObject(typeList);
                    int currentType = typeObject.optInt("current");
                    // The delay is shown as the raw "current" number plus "S", e.g. 10 becomes
                    // "10S".
                    detectionPeriod.setText(currentType+"S");
                }
                catch (JSONException e){

                }
            }
        }
        else{
            // For all other URLs the schedule under item -2147483533 is summarized: all-day unless
            // it can be shown that fewer than seven days carry a whole-day period.
            String periodJsonStr = deviceConfig.querySubAttr(-2147483533, "");
            boolean allDay = true;
            if(!TextUtils.isEmpty(periodJsonStr)){
                try {
                    JSONArray startPeriod = new JSONArray();
                    JSONArray endPeriod = new JSONArray();
                    // Locale.US keeps the digits ASCII, so the strings built from these match what
                    // the device stores no matter the app language.
                    String time00 = String.format(Locale.US,"%02d:%02d", 0, 0);
                    String time2359 = String.format(Locale.US,"%02d:%02d", 23, 59);
                    String time2400 = String.format(Locale.US,"%02d:%02d", 24, 0);
                    startPeriod.put(time00);
                    endPeriod.put(time00);
                    startPeriod.put(time2359);
                    endPeriod.put(time2400);
                    // The schedule is an array of days, each an array of period strings; a day
                    // counts once if any of its periods equals ["00:00","23:59"] or
                    // ["00:00","24:00"] in compact JSON. Seven such days mean all-day, e.g. six
                    // full days plus one "08:00-18:00" day gives 6 and a custom period.
                    JSONArray periodJson = new JSONArray(periodJsonStr);
                    // Count the days that contain a whole-day period
                    int weekSum = 0;
                    for(int i=0;i<periodJson.length();i++){
                        JSONArray periodPart = periodJson.optJSONArray(i);
                        for(int j=0;j<periodPart.length();j++){
                            String s = periodPart.optString(j);
                            if(TextUtils.equals(startPeriod.toString(), s) || TextUtils.equals(endPeriod.toString(), s)){
                                weekSum+=1;
                                break;
                            }
                        }
                    }
                    // An empty schedule string, or a parse error before this check, leaves allDay
                    // true.
                    if(weekSum<7){
                        allDay = false;
                    }
                }catch (Exception e){

                }
            }
            detectionPeriod.setText(allDay?R.string.all_day_detection:R.string.custom_time_period);
        }

        String type = deviceConfig.querySubAttr(-2147483535,"input_interface");
        String alarmTypes = deviceConfig.querySubAttr(-2147483535,"alarm_type");
        String name = deviceConfig.querySubAttr(-2147483535,"alarm_name");

        inputInterface.setText(type);
        alarmName.setText(name);
        if (!TextUtils.isEmpty(alarmTypes)) {
            try {
                JSONObject typeObject = new JSONObject(alarmTypes);
                JSONArray array = typeObject.optJSONArray("array");
                int currentType = typeObject.optInt("current");
                // Unlike the exception branch, the index is checked against the array before use,
                // so a bad "current" leaves the old text.
                if (array != null && currentType >= 0 && currentType < array.length()) {
                    alarmType.setText(array.optString(currentType));
                }
            }
            catch (JSONException e){

            }
        }
        setViewShowStatus();

    }

    @Override
     public String deviceConfigUrl() {
        return configUrl;
    }

    /**
     * Titles exist only for five URLs; every other URL gets an empty title.
     */
    private String getShowTitle(){
        if(TextUtils.equals(configUrl, "/api/event/video-loss")){
            return getString(R.string.video_lost);
        }
        else if(TextUtils.equals(configUrl, "/api/event/video-cover")){
            return getString(R.string.video_occlusion);
        }
        else if(TextUtils.equals(configUrl, "/api/event/exception")){
            return getString(R.string.abnormal_alarm);
        }
        else if(TextUtils.equals(configUrl, "/api/event/alarm-in")){
            return getString(R.string.alarm_input);
        }
        else if(TextUtils.equals(configUrl, "/api/event/alarm-out")){
            return getString(R.string.alarm_output);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared after the base class has run its own teardown, and only if
        // deviceConfig was ever set.
        super.onDestroy();
        if(deviceConfig!=null){
            deviceConfig.clearCache();
        }
    }
}
