/*
 * Shows a detection period screen where the user picks all-day detection or custom time periods
 * for the setting chosen by the options code. onCreate reads that code and loads the device lists.
 * On the first emission of each list, initDate finds the current device and may jump straight to
 * the custom time screen. showContent reads the stored week schedule from deviceConfig and checks
 * whichever choice it matches. Picking all-day rewrites the schedule through setDefaultTime, which
 * sends one saveWeeDay request per day, and deviceConfigUrl maps the same options code to the API
 * path.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInputDetectionPeriodActivity extends BaseDeviceConfigActivity{

    private final static String REQUEST_OPTIONS_KEY = "ret_options_k";

    /**
     * Launches with an options code. The code selects both the stored sub attribute and the API
     * path, and onCreate closes the screen at once if it is 0.
     */
    public static void start(Context context, int options){
        Intent intent = new Intent(context, AlarmInputDetectionPeriodActivity.class);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    /**
     * 0 means no usable code; onCreate replaces it from the intent or finishes.
     */
    private int options = 0;
    /**
     * Tag of the device being configured, compared with deviceTagMark in initDate; it stays empty
     * until onCreate sets it after initViewModel.
     */
    private String deviceMark = "";

    private View allDayDetectionLayout;
    private View customTimePeriodLayout;
    /**
     * Row that opens the custom time editor; it is visible only while custom time is the checked
     * choice.
     */
    private View customTimeLayout;
    private ImageView allDayDetectionState;
    private ImageView customTimePeriodState;

    private DeviceListViewModel deviceListViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_input_detection_period);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_period);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(REQUEST_OPTIONS_KEY)){
            options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        }
        // Without the extra, options stays 0 and the screen closes before any view or view model
        // is set up.
        if (options == 0){
            finish();
            return;
        }
        initView();
        initViewModel();
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Read here so that both observers below can reach initDate with the tag already set.
        deviceMark = deviceConfigViewModel.getDeviceMark();
        // Each observer keeps its own isFirstRequest flag, so initDate runs at most once per list,
        // on that list's first emission, and later updates are ignored. Because there are two
        // lists, initDate can run twice in all.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        // Same one-shot handling for the IoT device list.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });
    }

    /**
     * Searches the top-level items, and under each one its children, for the item whose
     * deviceTagMark equals deviceMark, stopping at the first match. A null list returns at once,
     * and no match does nothing.
     */
    private void initDate(List<DeviceItem> deviceItems){
        DeviceItem deviceItem = null;
        if (deviceItems != null){
            for (final DeviceItem item:deviceItems){
                if (TextUtils.equals(deviceMark, item.deviceTagMark())){
                    deviceItem = item;
                    break;
                }else if (item.getChildList() != null){
                    boolean isContained = false;
                    for (final DeviceItem childItem: item.getChildList()){
                        if (TextUtils.equals(deviceMark, childItem.deviceTagMark())){
                            isContained = true;
                            deviceItem = childItem;
                            break;
                        }
                    }
                    // Also leaves the outer loop once a child matched, so the first match in list
                    // order wins.
                    if (isContained)
                        break;
                }
            }
        }else
            return;
        if (deviceItem != null){
            // If device attribute 7 is empty, the user goes straight to the custom time screen and
            // this one finishes; a non-empty value keeps this screen open.
            String scene = deviceItem.queryDeviceAttr(7);
            if (TextUtils.isEmpty(scene))
                AlarmInputDetectionPeriodCustomTimeActivity.start(this, options);
            else
                return;
            finish();
        }
    }

    @Override
    public void showContent() {
        // Picks the checked row from the stored schedule, a JSON array of days where each day is a
        // list of time ranges. A day counts as all-day when one range, as JSON text, equals
        // ["00:00","23:59"] or ["00:00","24:00"]. Empty data or any parse error leaves customTime
        // false, so all-day is shown.
        boolean customTime = false;
        if (deviceConfig == null)
            return;
        final String data = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(data)){
            try {
                final JSONArray dateArray00 = new JSONArray();
                final JSONArray dateArray24 = new JSONArray();
                final String date00= String.format(Locale.US, "%02d:%02d", 0 ,0);
                final String date2359 = String.format(Locale.US, "%02d:%02d", 23 ,59);
                final String date24 = String.format(Locale.US, "%02d:%02d", 24 ,0);
                dateArray00.put(date00);
                dateArray24.put(date00);
                dateArray00.put(date2359);
                dateArray24.put(date24);
                final JSONArray weekArray = new JSONArray(data);
                int repeatCount = 0;
                for (int i = 0; i < weekArray.length(); i++) {
                    final JSONArray valueArray = weekArray.optJSONArray(i);
                    for (int j = 0; j < valueArray.length(); j++) {
                        if (TextUtils.equals(dateArray00.toString(), valueArray.optString(j))
                        || TextUtils.equals(dateArray24.toString(), valueArray.optString(j))){
                            repeatCount++;
                            break;
                        }
                    }
                }
                // With seven days each holding ["00:00","24:00"], repeatCount is 7 and all-day is
                // shown. If day 3 has only ["08:00","12:00"], the count is 6 and custom is shown.
                // The break counts one match per day at most.
                customTime  = repeatCount < 7;
            }catch (Exception e){
                customTime = false;
            }
        }
        // Each view is animated only when its visibility has to change, so repeated calls don't
        // replay animations.
        if (customTime){
            if (allDayDetectionState.getVisibility() == View.VISIBLE)
                animationDismissView(allDayDetectionState);
            if (customTimePeriodState.getVisibility() != View.VISIBLE)
                animationShowView(customTimePeriodState);
            if (customTimeLayout.getVisibility() != View.VISIBLE)
                animationShowView(customTimeLayout);
        }else {
            if (customTimeLayout.getVisibility() == View.VISIBLE)
                animationDismissView(customTimeLayout);
            if (customTimePeriodState.getVisibility() == View.VISIBLE)
                animationDismissView(customTimePeriodState);
            if (allDayDetectionState.getVisibility() != View.VISIBLE)
                animationShowView(allDayDetectionState);
        }
    }

    private void initView(){
        allDayDetectionLayout = findViewById(R.id.all_day_detection_layout);
        customTimePeriodLayout = findViewById(R.id.custom_time_period_layout);
        customTimeLayout = findViewById(R.id.custom_time_layout);
        allDayDetectionState = findViewById(R.id.all_day_detection_state);
        customTimePeriodState = findViewById(R.id.custom_time_period_state);
        // Choosing all-day also saves it at once through setDefaultTime.
        allDayDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(customTimeLayout);
                animationDismissView(customTimePeriodState);
                animationShowView(allDayDetectionState);
                setDefaultTime();
            }
        });

        // Choosing custom only changes the views; nothing is saved until the editor row is used.
        customTimePeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(allDayDetectionState);
                animationShowView(customTimePeriodState);
                animationShowView(customTimeLayout);
            }
        });

        // Opens the editor with the same options code, so it works on the same stored attribute.
        customTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmInputDetectionPeriodCustomTimeActivity.start(AlarmInputDetectionPeriodActivity.this, options);
            }
        });
    }

    /**
     * Rewrites every day in the shape of the stored data. The first slot becomes "00:00" followed by
     * "23:59" in each remaining position, and every other slot becomes all "0". For example,
     * [["08:00","12:00"],["13:00","18:00"]] becomes [["00:00","23:59"],["0","0"]]. Days 0 to 6 are
     * then sent one request each. If fewer than seven days are stored, get() throws and the catch
     * ends the sends.
     */
    private void setDefaultTime() {
        final List<List<String[]>> dataSourceList =  new ArrayList<>();
        final String data = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONArray jsonArray = new JSONArray(data);
                dataSourceList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONArray itemArray = jsonArray.optJSONArray(i);
                    final List<String[]> daySourceList = new ArrayList<>();
                    for (int j = 0; j < itemArray.length(); j++) {
                        final JSONArray dataArray = itemArray.optJSONArray(j);
                        final String[] times = new String[dataArray.length()];
                        for (int k = 0; k < dataArray.length(); k++) {
                            if (j == 0) {
                                if (k == 0)
                                    times[k] = "00:00";
                                else
                                    times[k] = "23:59";
                            }else
                                times[k] = "0";
                        }
                        daySourceList.add(times);
                    }
                    dataSourceList.add(daySourceList);
                }
                final int[] weeks = new int[]{0, 1, 2, 3, 4, 5, 6};
                for (int i = 0; i < weeks.length; i++) {
                    final int week = weeks[i];
                    // Only the request for day 6 carries isEnd true, marking the last of the
                    // seven.
                    final boolean isEnd = week == 6;
                    saveWeeDay(dataSourceList.get(week), week, isEnd);
                }
            }catch (Exception e){
                //ignore
            }
        }
    }

    /**
     * Wraps one day's ranges into an object holding isEnd, week and data, then shows the loading
     * view and sends it with deviceConfig.setting under the options code. For example, week 0 with
     * ["00:00","23:59"] and ["0","0"] sends data [["00:00","23:59"],["0","0"]]. A null list sends
     * nothing.
     */
    private void saveWeeDay(List<String[]> timeList, int week, boolean isEnd){
        if (timeList == null)
            return;
        isWaitSettingBack = true;
        final JSONArray outDataArray = new JSONArray();
        for (String[] datetime:timeList){
            final JSONArray itemArray = new JSONArray();
            for (String time:datetime)
                itemArray.put(time);
            outDataArray.put(itemArray);
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("isEnd", isEnd);
            jsonObject.put("week", week);
            jsonObject.put("data", outDataArray);
            showLoading();
            isWaitSettingBack = true;
            // isWaitSettingBack is already true here; a JSON error skips this send but leaves the
            // flag set.
            deviceConfig.setting(options, jsonObject.toString());
        }catch (JSONException e){
            //ignore
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Each of three option codes maps to one API path; any other code returns null.
        if (options == -2147483577){
            return "/api/event/alarm-schedule";
        }else if (options == -2147483580){
            return "/api/event/motion";
        }else if (options == -2147483546){
            return "/api/storage/regular-record-property";
        }
        return null;
    }

    @Override
    protected boolean appCodes() {
        return false;
    }
}
