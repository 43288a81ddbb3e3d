/*
 * Shows and edits one weekly schedule of time ranges held in a device configuration, chosen by the
 * non-zero int passed to start. onCreate takes the configuration object from a view model, and
 * showContent parses its JSON value for that option into scheduleList, one list of ranges per day.
 * The adapter lists the ranges of the selected day (weekDay). Tapping a range opens
 * SelectTimeDialogFragment, and onSelectTime writes the new times back and sends the whole day
 * through saveWeeDay. The copy screen result sends the selected day's ranges to other days.
 * Setting results can trigger a refresh that comes back through the config-info observer, which
 * calls showContent again.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodCopyActivity;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.taltator.ibpct.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInputDetectionPeriodCustomTimeActivity extends HsBaseActivity implements SelectTimeDialogFragment.SelectTimeListener {
    /**
     * Intent extra key that carries the option number from start to onCreate.
     */
    public static final String REQUEST_OPTIONS_KEY = "ret_options_k";
    /**
     * The option passed here must be non-zero, because onCreate finishes at once when it reads
     * zero or finds no extra.
     */
    public static void start(Context context, int options) {
        Intent intent = new Intent(context, AlarmInputDetectionPeriodCustomTimeActivity.class);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        context.startActivity(intent);
    }
    public int layoutId() {
        return R.layout.myls_activity_alarm_input_detection_period_custom_time;
    }
    /**
     * Taken from the view model in onCreate; it parses device data, answers querySubAttr and
     * receives setting and refresh calls.
     */
    public IDeviceConfig deviceConfig;
    /**
     * Set by saveWeeDay; the setting-result observer acts only while it is true and clears it on
     * the first result it handles.
     */
    public boolean isWaitSettingBack = false;
    private TextView sunTextView;
    private TextView monTextView;
    private TextView tuesTextView;
    private TextView wedTextView;
    private TextView thurTextView;
    private TextView friTextView;
    private TextView satTextView;
    private ImageView copyImageView;
    private RecyclerView recyclerView;
    private ActivityResultLauncher<Integer> launcherCopyActivity;
    /**
     * Outer index is the day, read with weekDay where 0 is Sunday; each String[] holds a start at
     * [0] and an end at [1], written as "HH:mm".
     */
    private final List<List<String[]>> scheduleList = new ArrayList<>();
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Index of the day whose ranges are listed; initView sets it from today's date and the day
     * buttons change it.
     */
    private int weekDay = 0;
    private int options = 0;
    private String deviceId = "";
    /**
     * True when the stored device type is 2; the dialog then works in whole hours and the copy
     * button is hidden.
     */
    private boolean isWifiNvrDev = false;
    /**
     * When true, the list shows no more than six ranges.
     */
    private boolean isXvr = false;
    /**
     * Created on first use and then reused for every edit.
     */
    private SelectTimeDialogFragment selectTimeDialogFragment;
    /**
     * Last non-empty schedule string, shown again when the device reports an empty array.
     */
    private String lastData = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.custom_time);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(REQUEST_OPTIONS_KEY)) {
            options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        }
        // Returning here skips the launcher registration and every observer, so nothing else runs
        // for a zero option.
        if (options == 0) {
            finish();
            return;
        }
        // Each target day gets its own copy of the source day's ranges, so a later in-place edit
        // of one of those days does not change the others in memory.
        launcherCopyActivity = registerForActivityResult(AlarmInputDetectionPeriodCopyActivity.LAUNCHER, new ActivityResultCallback<List<Integer>>() {
            @Override
            public void onActivityResult(List<Integer> result) {
                // An empty result, or a selected day outside the loaded list (for example before
                // any data arrives), copies nothing.
                if (result != null && result.size() > 0 && weekDay >= 0 && weekDay < scheduleList.size()) {
                    List<String[]> data = scheduleList.get(weekDay);
                    // A first pass counts the valid targets. Example with seven days loaded,
                    // weekDay 1 and result [0, 1, 3, 9]: day 1 is the source and 9 is out of
                    // range, so total is 2; day 0 is sent with isEnd false and day 3 with isEnd
                    // true.
                    int total = 0;
                    for (Integer targetWeek : result) {
                        if (targetWeek != weekDay && targetWeek >= 0 && targetWeek < scheduleList.size()) total++;
                    }
                    int count = 0;
                    for (Integer targetWeek : result) {
                        if (targetWeek != weekDay && targetWeek >= 0 && targetWeek < scheduleList.size()) {
                            count++;
                            List<String[]> copy = new ArrayList<>();
                            for (String[] range : data) {
                                copy.add(range.clone());
                            }
                            scheduleList.set(targetWeek, copy);
                            // Each target day is sent as its own setting with isCopy true and the
                            // source day in copyFrom. isEnd becomes true when count reaches the
                            // number of days saved (the source day and days missing from the list
                            // are not).
                            saveWeeDay(copy, targetWeek, count == total, true, weekDay);
                        }
                    }
                }
            }
        });
        initView();
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        // isXvr is set only for a ChannelNewConfigInfo that reports itself as an XVR.
        if (deviceConfig instanceof ChannelNewConfigInfo) {
            if (((ChannelNewConfigInfo) deviceConfig).isXVR()) {
                isXvr = true;
            }
        }
        deviceId = deviceConfigViewModel.getDeviceId();
        // A non-empty string is parsed into deviceConfig and the list is rebuilt. The loading
        // indicator is dismissed on every change, including empty ones.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s) && deviceConfig != null) {
                    deviceConfig.parse(s);
                    showContent();
                }
                dismissLoading();
            }
        });
        // The result is read as bit flags. With bit 1 set and bit 4 set (for example 5), the
        // loading indicator stays up and the configuration is refreshed. With 1 alone, or with 4
        // alone, the indicator is only dismissed.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer != null) {
                    // A result that arrives while no save is pending only dismisses the loading
                    // indicator.
                    if (isWaitSettingBack) {
                        isWaitSettingBack = false;
                        if ((integer & 1) > 0) {
                            if (deviceConfig != null) {
                                if ((integer & 4) > 0) {
                                    showLoading();
                                    deviceConfig.refresh();
                                    return;
                                }
                            }
                            dismissLoading();
                        } else {
                            dismissLoading();
                        }
                    }
                }
            }
        });
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // A device type of 2 marks a Wi-Fi NVR; this observer only ever hides the copy button, and
        // nothing here shows it again.
        appDatabase.deviceDao().liveDataDeviceInfo(Repository.getInstance().getCurrentLoginUserId(), deviceId).observe(this, new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo deviceInfo) {
                if (deviceInfo != null) {
                    isWifiNvrDev = (deviceInfo.getDevType() == 2);
                    if (isWifiNvrDev) {
                        copyImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Any non-null capability row hides the copy button, whatever its content.
        appDatabase.deviceDao().queryDeviceCapability(deviceId).observe(this, new Observer<DeviceCapability>() {
            @Override
            public void onChanged(DeviceCapability capability) {
                if (capability != null) {
                    copyImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Called here as well, so that data already parsed into deviceConfig appears without
        // waiting for the live data.
        showContent();
    }

    /**
     * Expects the option's value as a JSON array of days, each an array of ranges, each an array
     * of strings, e.g. [[["08:00","12:00"]],[]]. An empty array falls back to lastData, so the
     * list keeps its last real content.
     */
    public void showContent() {
        if (deviceConfig != null) {
            String motionDetectionTimeArray = deviceConfig.querySubAttr(options, "");
            KLog.d("debug time showContent motionDetectionTimeArray = " + motionDetectionTimeArray);
            if (!TextUtils.isEmpty(motionDetectionTimeArray)) {
                try {
                    // Invalid JSON throws here, before the clear below, so the previous list stays
                    // as it was.
                    JSONArray targetData = new JSONArray(motionDetectionTimeArray);
                    if (targetData.length() == 0) {
                        if (!TextUtils.isEmpty(lastData)) {
                            targetData = new JSONArray(lastData);
                        }
                    } else {
                        lastData = motionDetectionTimeArray;
                    }
                    // If a later element is not an array, optJSONArray returns null and the length
                    // call throws. The catch below then leaves only the days parsed so far.
                    scheduleList.clear();
                    for (int i = 0; i < targetData.length(); i++) {
                        JSONArray scheduleArray = targetData.optJSONArray(i);
                        List<String[]> dayList = new ArrayList<>();
                        for (int j = 0; j < scheduleArray.length(); j++) {
                            JSONArray dayArray = scheduleArray.optJSONArray(j);
                            String[] time = new String[dayArray.length()];
                            for (int t = 0; t < dayArray.length(); t++) {
                                time[t] = dayArray.optString(t);
                            }
                            dayList.add(time);
                        }
                        scheduleList.add(dayList);
                    }
                    // The adapter reads scheduleList directly, so it has to be told after each
                    // rebuild.
                    if (recyclerView != null) {
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                            KLog.d("debug time showContent notifyDataSetChanged");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        sunTextView = findViewById(R.id.sun);
        monTextView = findViewById(R.id.mon);
        tuesTextView = findViewById(R.id.tues);
        wedTextView = findViewById(R.id.wed);
        thurTextView = findViewById(R.id.thur);
        friTextView = findViewById(R.id.fri);
        satTextView = findViewById(R.id.sat);
        recyclerView = findViewById(R.id.schedule);
        copyImageView = findViewById(R.id.copy);
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcherCopyActivity.launch(weekDay);
            }
        });
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the 0..6 index
        // used by textViews and scheduleList; a Wednesday gives 3.
        weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        TextView[] textViews = new TextView[]{sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView};
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            int index = i - 1;
            // Localized day names at their shortest length; the tag holds the index that the click
            // listener reads back.
            textViews[index].setText(DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_SHORTEST));
            textViews[index].setTag(index);
            if (index == weekDay) {
                textViews[index].setTextColor(ContextCompat.getColor(this, R.color.white));
                textViews[index].setBackgroundResource(R.drawable.red_dot);
            } else {
                textViews[index].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                textViews[index].setBackgroundResource(R.drawable.week_selector);
            }
            textViews[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int day = (int) v.getTag();
                        // Tapping the day that is already selected does nothing.
                        if (day != weekDay) {
                            weekDay = day;
                            changeWeek();
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
        // Rows are inflated without a parent, so these default params make each row full width and
        // only as tall as its content.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Restyles all seven day buttons so that only weekDay has white text on the red dot.
     */
    private void changeWeek() {
        TextView[] textViews = new TextView[]{sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView};
        for (int i = 0; i < 7; i++) {
            textViews[i].setTag(i);
            if (i == weekDay) {
                textViews[i].setTextColor(ContextCompat.getColor(this, R.color.white));
                textViews[i].setBackgroundResource(R.drawable.red_dot);
            } else {
                textViews[i].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                textViews[i].setBackgroundResource(R.drawable.week_selector);
            }
        }
    }

    /**
     * Reads scheduleList and weekDay each time it binds, so any change to either must be followed
     * by a notify call.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(AlarmInputDetectionPeriodCustomTimeActivity.this, R.layout.myls_schedule_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions come from getItemCount, which has already checked that weekDay is inside
            // the list.
            String[] times = scheduleList.get(weekDay).get(position);
            // The row position is kept as a tag so the row's click listener knows which range to
            // edit.
            holder.itemView.setTag(position);
            // Arrays with fewer than two entries show blank text; entries after the second are
            // ignored.
            if (times.length >= 2) {
                holder.timeTextView.setText(times[0] + "-" + times[1]);
            } else {
                holder.timeTextView.setText("");
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (weekDay >= 0 && weekDay < scheduleList.size()) {
                if (scheduleList.get(weekDay) != null) {
                    count = scheduleList.get(weekDay).size();
                }
            }
            // Ranges after the sixth are hidden but stay in scheduleList, and saveWeeDay still
            // sends them with the rest of the day.
            if (isXvr) {
                count = Math.min(count, 6);
            }
            return count;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.schedule_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in onBindViewHolder maps the tapped row back to its index in the
                    // selected day.
                    if (v.getTag() instanceof Integer) {
                        int index = (int) v.getTag();
                        showChangeTimeDialog(index);
                    }
                }
            });
        }
    }

    /**
     * Ranges with fewer than two entries open no dialog. Unparseable times start the pickers at
     * 0:00.
     */
    private void showChangeTimeDialog(int index) {
        List<String[]> data = scheduleList.get(weekDay);
        String[] time = data.get(index);
        if (time.length >= 2) {
            String startTime = time[0];
            String endTime = time[1];
            final int[] startHourAndMin = new int[2];
            final int[] endHourAndMin = new int[2];

            parseTime(startTime, startHourAndMin);
            parseTime(endTime, endHourAndMin);
            if (selectTimeDialogFragment == null) {
                selectTimeDialogFragment = new SelectTimeDialogFragment();
                if (isWifiNvrDev) {
                    selectTimeDialogFragment.setWifiNvr();
                }
                showSelectTimeDialogFragment(selectTimeDialogFragment);
            }
            // The row index goes into the dialog as its request code and comes back to
            // onSelectTime.
            selectTimeDialogFragment.setRequestCode(index);
            selectTimeDialogFragment.setInitTime(
                    startHourAndMin[0],
                    startHourAndMin[1],
                    endHourAndMin[0],
                    endHourAndMin[1]);
            selectTimeDialogFragment.show(getSupportFragmentManager(), "select_time");
        }
    }

    public void showSelectTimeDialogFragment(SelectTimeDialogFragment fragment) {

    }

    @Override
    public void onSelectTime(int startHour, int startMin, int endHour, int endMin, int requestCode) {
        if (isWifiNvrDev) {
            startMin = 0;
            endMin = 0;
        }
        int startTime = startHour * 3600 + startMin * 60;
        int endTime = endHour * 3600 + endMin * 60;

        if (isWifiNvrDev) {
            if (startTime > 0) {
                startTime -= 1;
            }
            if (endTime > 0) {
                endTime -= 1;
            }
        }
        // A start of 00:00 skips the order check
        if (startTime != 0) {
            // An end equal to or before the start is rejected and the dialog stays open; 10:00 to
            // 09:30 gives 36000 >= 34200.
            if (startTime >= endTime) {
                showMessage(R.string.time_error);
                return;
            }
        }
        selectTimeDialogFragment.dismiss();
        showLoading();
        List<String[]> data = scheduleList.get(weekDay);
        String[] time = data.get(requestCode);
        if (time == null) {
            return;
        }
        if (time.length >= 2) {
            // Hours and minutes are padded to two digits, so 7 and 5 become "07:05".
            StringBuilder builder = new StringBuilder();
            if (startHour < 10) {
                builder.append(0);
            }
            builder.append(startHour);
            builder.append(':');
            if (startMin < 10) {
                builder.append(0);
            }
            builder.append(startMin);
            // The array is changed in place. Other days hold their own copies of the ranges and
            // are not changed.
            time[0] = builder.toString();
            builder.setLength(0);

            if (endHour < 10) {
                builder.append(0);
            }
            builder.append(endHour);
            builder.append(':');
            if (endMin < 10) {
                builder.append(0);
            }
            builder.append(endMin);
            time[1] = builder.toString();

            // Only the edited row is redrawn; after that, the whole selected day is sent.
            recyclerView.getAdapter().notifyItemChanged(requestCode);
            saveData();
        }
    }

    /**
     * Sends the whole selected day as one plain setting, with isEnd true, isCopy false and
     * copyFrom 0.
     */
    private void saveData() {
        if (weekDay >= 0 && weekDay < scheduleList.size()) {
            List<String[]> data = scheduleList.get(weekDay);
            saveWeeDay(data, weekDay, true, false, 0);
        }
    }

    /**
     * Builds a JSON object with keys isEnd, isCopy, copyFrom, week and data, where data is an
     * array of ranges. For example, week 2 with one range 08:00 to 12:00 gives data
     * [["08:00","12:00"]]. The object is passed to deviceConfig.setting under the activity's
     * option. When several sends follow one another, the first result clears isWaitSettingBack, so
     * later results only dismiss loading.
     */
    private void saveWeeDay(List<String[]> data, int targetWeek, boolean isEnd, boolean isCopy, int copyFrom) {
        if (data != null) {
            isWaitSettingBack = true;
            JSONArray config = new JSONArray();
            for (String[] times : data) {
                JSONArray dayArray = new JSONArray();
                for (String time : times) {
                    dayArray.put(time);
                }
                config.put(dayArray);
            }
            try {
                JSONObject sendData = new JSONObject();
                sendData.put("isEnd", isEnd);
                sendData.put("isCopy", isCopy);
                sendData.put("copyFrom", copyFrom);
                sendData.put("week", targetWeek);
                sendData.put("data", config);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(options, sendData.toString());
            } catch (JSONException e) {}
        }
    }

    /**
     * Reads "H:mm" into hour and minute; "23:59:59" gives 23 and 59. Empty text, text with no
     * colon, or non-numeric parts give 0 and 0. An output array shorter than two is left
     * untouched.
     */
    private void parseTime(final String time, int[] outHourAndMin) {
        if (outHourAndMin == null || outHourAndMin.length < 2) {
            return;
        }
        if (TextUtils.isEmpty(time)) {
            outHourAndMin[0] = 0;
            outHourAndMin[1] = 0;
        } else {
            String[] strings = time.split(":");
            if (strings.length < 2) {
                outHourAndMin[0] = 0;
                outHourAndMin[1] = 0;
            } else {
                try {
                    int startHour = Integer.parseInt(strings[0]);
                    int startMin = Integer.parseInt(strings[1]);
                    outHourAndMin[0] = startHour;
                    outHourAndMin[1] = startMin;
                } catch (Exception e) {
                    outHourAndMin[0] = 0;
                    outHourAndMin[1] = 0;
                }
            }
        }
    }
}
