/*
 * Lets the user view and edit, one weekday at a time, the time ranges kept in one sub-attribute of
 * a device configuration, chosen by the integer passed to start, and sends each change back to the
 * device. The schedule is read from the config as a JSON array of days into scheduleList, and the
 * RecyclerView adapter shows the rows of the selected weekDay. Tapping a row opens a time dialog.
 * Its result is checked, written into that row and sent with saveWeeDay, while the copy button
 * sends the current day to other chosen days. Setting replies come through a LiveData observer
 * that may call deviceConfig.refresh, and the new info then reaches showContent, which reloads the
 * list. Device list data is read once per source to find the isWifiNvrDev case and to decide
 * whether copying is offered.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SelectTimeListener so the time dialog can report the chosen range back through
 * onSelectTime.
 */
public class AlarmInputDetectionPeriodCustomTimeActivity extends HsBaseActivity implements SelectTimeDialogFragment.SelectTimeListener{
    /**
     * Intent extra carrying options; a missing or zero value makes onCreate finish at once.
     */
    public static final String REQUEST_OPTIONS_KEY = "ret_options_k";
    private ImageView copyImageView;
    private TextView sunTextView;
    private TextView monTextView;
    private TextView tuesTextView;
    private TextView wedTextView;
    private TextView thurTextView;
    private TextView friTextView;
    private TextView satTextView;
    private RecyclerView recyclerView;
    public IDeviceConfig deviceConfig;
    /**
     * Set when a setting is sent; the setting observer ignores replies while it is false and
     * clears it on the first reply it handles.
     */
    public boolean isWaitSettingBack = false;
    /**
     * Outer index is the weekday, 0 for Sunday through 6 for Saturday as set up in initView; each
     * day holds rows of strings where the first two are start and end in HH:MM form.
     */
    private final List<List<String[]>> scheduleList = new ArrayList<>();
    private SelectTimeDialogFragment selectTimeDialogFragment;
    /**
     * Index of the day on show, on the same 0-based, Sunday-first scale.
     */
    private int weekDay = 0;
    /**
     * Key of the sub-attribute read in showContent and written in saveWeeDay.
     */
    private int options = 0;
    private ActivityResultLauncher<Integer> launcherCopyActivity;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceListViewModel deviceListViewModel;
    private String deviceMark = "";
    /**
     * Set by initDate; when true the dialog is built in its setWifiNvr mode and onSelectTime drops
     * the minutes.
     */
    private boolean isWifiNvrDev = false;

    public static void start(Context context, int options) {
        Intent intent = new Intent(context, AlarmInputDetectionPeriodCustomTimeActivity.class);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    public int layoutId() {
        return R.layout.activity_alarm_input_detection_period_custom_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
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
        // Without a key there is nothing to read or write, and returning here also skips view
        // setup and the observers.
        if (options == 0) {
            finish();
            return;
        }
        // The copy screen returns the chosen day indexes. A separate copy of the current day's list
        // is stored into each target day and sent once per target, tagged with copyFrom set to the
        // source day.
        launcherCopyActivity = registerForActivityResult(AlarmInputDetectionPeriodCopyActivity.LAUNCHER, new ActivityResultCallback<List<Integer>>() {
            @Override
            public void onActivityResult(List<Integer> result) {
                if (result != null && result.size() > 0 && weekDay < scheduleList.size()) {
                    List<String[]> currentWeekList = scheduleList.get(weekDay);
                    // Example: weekDay 1 and result [1, 3, 5] with seven days loaded gives total
                    // 2; day 3 is then sent with isEnd false and day 5 with isEnd true.
                    int total = 0;
                    for (int week : result) {
                        if (week != weekDay && week < scheduleList.size()) total ++;
                    }
                    int index = 0;
                    for (int week : result) {
                        // The source day and days missing from the list are neither saved nor
                        // counted, so isEnd is sent as true only when index reaches total.
                        if (week == weekDay || week >= scheduleList.size()) continue;
                        index ++;
                        List<String[]> weekList = new ArrayList<>();
                        for (String[] times : currentWeekList) {
                            // Each target gets its own String arrays, so a later in-place edit of
                            // one day's row through onSelectTime leaves the other days unchanged.
                            weekList.add(times.clone());
                        }
                        scheduleList.set(week, weekList);
                        saveWeeDay(weekList, week, index == total,true, weekDay);
                    }
                }
            }
        });
        // initView wires the copy button to launcherCopyActivity, so the launcher is registered
        // first; doing it in onCreate also meets the Activity Result rule that registration happen
        // before the activity is started.
        initView();
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // showContent and saveWeeDay both work on this one deviceConfig object.
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceMark = deviceConfigViewModel.getDeviceMark();
        // New config info is parsed into deviceConfig and the list is rebuilt; empty info leaves
        // the current list as it is.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String info) {
                dismissLoading();
                if (!TextUtils.isEmpty(info) && deviceConfig!= null) {
                    deviceConfig.parse(info);
                    showContent();
                }
            }
        });
        // Reply to a setting sent by saveWeeDay. Only when bit 0 and bit 2 are both set is the
        // config refreshed, and the result comes back through the info observer; for example 5
        // refreshes, while 1 or 4 only hide the loading view.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((integer & 1) > 0) {
                        if (deviceConfig != null && (integer & 4) > 0){
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            // Flag kept per observer, so each of the two device lists feeds initDate at most once,
            // with its first value, even when that value is null.
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest){
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest){
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });
        // Fills the list from the config already held, before any info update arrives.
        showContent();
    }

    /**
     * Finds the device whose tag mark equals deviceMark, checking each top-level item before its
     * children and stopping at the first match.
     */
    private void initDate(List<DeviceItem> deviceItems){
        if (deviceItems != null){
            DeviceItem deviceItem = null;
            boolean isFind;
            for(DeviceItem item : deviceItems){
                if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                    deviceItem = item;
                    break;
                } else if (item.getChildList() != null) {
                    isFind = false;
                    for (DeviceItem childItem : item.getChildList()) {
                        if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                            deviceItem = childItem;
                            isFind = true;
                            break;
                        }
                    }
                    // isFind carries the inner match out so the outer loop stops as well.
                    if (isFind) {
                        break;
                    }
                }  // if (item.getChildList() != null)
            }
            if (deviceItem != null) {
                // If no device matches, isWifiNvrDev keeps its current value and the copy button
                // keeps its current visibility.
                isWifiNvrDev = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2") ;
                if (TextUtils.isEmpty(deviceItem.queryDeviceAttr(7)) || isWifiNvrDev) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    copyImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds scheduleList from the options sub-attribute and redraws the list; a null config or
     * empty text changes nothing.
     */
    public void showContent() {
        if (deviceConfig != null){
            String info = deviceConfig.querySubAttr(options, "");
            if (!TextUtils.isEmpty(info)) {
                try {

                    // The outer array is parsed before scheduleList is cleared, so text that is
                    // not a JSON array leaves the old schedule in place.
                    JSONArray jsonArray = new JSONArray(info);
                    scheduleList.clear();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONArray weekArray = jsonArray.optJSONArray(i);
                        List<String[]> dayList = new ArrayList<>();
                        for (int j =0; j < weekArray.length(); j++){
                            JSONArray timeArray = weekArray.optJSONArray(j);
                            String[] times = new String[timeArray.length()];
                            for (int k = 0; k < timeArray.length(); k++){
                                // optString turns values that are not strings, such as numbers,
                                // into their text form.
                                times[k] = timeArray.optString(k);
                            }
                            dayList.add(times);
                        }
                        scheduleList.add(dayList);
                    }
                    if (recyclerView != null && recyclerView.getAdapter() != null){
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e){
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
        Calendar calendarDay = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7, so subtracting 1 gives 0 to 6 in the
        // order of weekDayTextViews; Wednesday, 4, becomes 3.
        weekDay = calendarDay.get(Calendar.DAY_OF_WEEK) - 1;
        TextView[] weekDayTextViews = new TextView[] {
                sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView
        };
        for (int i = 1; i <= 7; ++i) {
            int index = i - 1;
            // getDayOfWeekString takes the same 1-based Calendar day numbers, so i is passed
            // unchanged.
            weekDayTextViews[index].setText(DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_SHORTEST));
            // The tag is the 0-based day that the click handler switches to.
            weekDayTextViews[index].setTag(index);
            if (index == weekDay){
                weekDayTextViews[index].setTextColor(ContextCompat.getColor(this, R.color.white));
                weekDayTextViews[index].setBackgroundResource(R.drawable.red_dot);
            } else {
                weekDayTextViews[index].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                weekDayTextViews[index].setBackgroundResource(R.drawable.week_selector);
            }
            weekDayTextViews[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int day = (int) v.getTag();
                        // Tapping the day already shown does nothing; otherwise the highlight
                        // moves and the list is redrawn, since the adapter reads the rows of
                        // weekDay.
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
        // Rows are inflated with no parent and so carry no layout params; this default makes each
        // row fill the width instead of wrapping its content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Repaints the seven day labels so only weekDay gets the highlighted style, and resets each
     * tag to its index.
     */
    private void changeWeek(){
        TextView[] weekDayTextViews = new TextView[] {
                sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView
        };
        for (int i = 0; i < 7; ++i) {
            weekDayTextViews[i].setTag(i);
            if (i == weekDay){
                weekDayTextViews[i].setTextColor(ContextCompat.getColor(this, R.color.white));
                weekDayTextViews[i].setBackgroundResource(R.drawable.red_dot);
            } else {
                weekDayTextViews[i].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                weekDayTextViews[i].setBackgroundResource(R.drawable.week_selector);
            }
        }
    }

    /**
     * A row with fewer than two strings opens no dialog.
     */
    private void showChangeTimeDialog(int index) {
        String[] times = scheduleList.get(weekDay).get(index);
        if (times.length >= 2) {
            String startTime = times[0];
            String endTime = times[1];
            int[] startTime1 = new int[2],
                  endTime1 = new int[2];
            parseTime(startTime, startTime1);
            parseTime(endTime, endTime1);
            // The dialog is built once and reused; setWifiNvr is applied only when it is built,
            // while every show refreshes the row index and the start and end times.
            if (selectTimeDialogFragment == null) {
                selectTimeDialogFragment = new SelectTimeDialogFragment();
                if (isWifiNvrDev) {
                    selectTimeDialogFragment.setWifiNvr();
                }
                showSelectTimeDialogFragment(selectTimeDialogFragment);
            }
            // The request code is the row index, which onSelectTime uses to find the row to
            // change.
            selectTimeDialogFragment.setRequestCode(index);
            selectTimeDialogFragment.setInitTime(startTime1[0],startTime1[1], endTime1[0], endTime1[1]);
            selectTimeDialogFragment.show(getSupportFragmentManager(), "select_time");
        }
    }

    public void showSelectTimeDialogFragment(SelectTimeDialogFragment dialogFragment) {

    }

    /**
     * Times are compared as seconds since midnight; for example 10:30 to 09:00 gives 37800 and
     * 32400, so the error is shown and the dialog stays open.
     */
    @Override
    public void onSelectTime(int startHour, int startMinute, int endHour, int endMinute, int requestCode) {
        if (isWifiNvrDev) {
            startMinute = 0;
            endMinute = 0;
        }
        int startTime = startHour * 3600 + startMinute * 60;
        int endTime = endHour * 3600 + endMinute * 60;
        // Here each nonzero value is lowered by one second; 08:00 to 09:00 gives 28799 and 32399.
        // The stored strings are still built from the hours and the zeroed minutes.
        if (isWifiNvrDev) {
            if (startTime > 0) {
                startTime -= 1;
            }
            if (endTime > 0) {
                endTime -= 1;
            }
        }
        // A start of 00:00 gives 0 and passes whatever the end is.
        if (startTime != 0 && (startTime >= endTime)) { // 开始时间需比结束时间早
            showMessage(R.string.time_error);
            return;
        }
        selectTimeDialogFragment.dismiss();
        // times is the same array held in scheduleList, so the writes below change the schedule in
        // place.
        String[] times = scheduleList.get(weekDay).get(requestCode);
        if (times != null && times.length >= 2) {
            // Each part is padded to two digits; hour 9 and minute 5 become 09:05.
            StringBuilder builder = new StringBuilder();
            if (startHour < 10 ){
                builder.append(0);
            }
            builder.append(startHour);
            builder.append(':');
            if (startMinute < 10) {
                builder.append(0);
            }
            builder.append(startMinute);
            times[0] = builder.toString();
            builder.setLength(0);
            if (endHour < 10) {
                builder.append(0);
            }
            builder.append(endHour);
            builder.append(':');
            if (endMinute < 10){
                builder.append(0);
            }
            builder.append(endMinute);
            times[1] = builder.toString();
            // Only the edited row is redrawn, then the whole day is sent.
            recyclerView.getAdapter().notifyItemChanged(requestCode);
            saveData();
        }
    }

    /**
     * Sends the day on show as a single, final, non-copy setting with copyFrom 0.
     */
    private void saveData() {
        if (weekDay >= 0 && weekDay < scheduleList.size()) {
            List<String[]> data = scheduleList.get(weekDay);
            saveWeeDay(data, weekDay, true, false, 0);
        }
    }

    /**
     * Turns one day's rows into JSON and passes them to deviceConfig.setting under the options
     * key. The weekDay parameter hides the field, so the day sent is the one given. For example,
     * the object holds isEnd true, isCopy false, copyFrom 0, week 2 and data [["08:00","09:00"]].
     */
    private void saveWeeDay(List<String[]> list, int weekDay, boolean end, boolean copy, int from) {
        if (list != null) {
            isWaitSettingBack = true;
            JSONArray jsonArray = new JSONArray();
            for (String[] array : list) {
                JSONArray timeJsonArray = new JSONArray();
                for (String time : array) {
                    timeJsonArray.put(time);
                }
                jsonArray.put(timeJsonArray);
            }
            try {
                JSONObject object = new JSONObject();
                object.put("isEnd", end);
                object.put("isCopy", copy);
                object.put("copyFrom", from);
                object.put("week", weekDay);
                object.put("data", jsonArray);
                // The loading view stays up until the setting observer receives a reply.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(options, object.toString());
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Splits HH:MM into hour and minute; "08:30" gives 8 and 30, and so does "08:30:15". Empty
     * text, a value with no colon or a part that is not a number gives 0 and 0.
     */
    private void parseTime(String src, int[] target) {
        if (target == null || target.length < 2) {
            return;
        }
        if (TextUtils.isEmpty(src)) {
            target[0] = 0;
            target[1] = 0;
            return;
        }
        String[] temps = src.split(":");
        if (temps.length < 2) {
            target[0] = 0;
            target[1] = 0;
            return;
        }
        try {
            target[0] = Integer.parseInt(temps[0]);
            target[1] = Integer.parseInt(temps[1]);
        } catch (Exception ignore) {
            target[0] = 0;
            target[1] = 0;
        }
    }

    /**
     * A row click reads the position that onBindViewHolder stored as the tag and opens the time
     * dialog for that row of the day on show.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTextView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.schedule_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int index = (int) v.getTag();
                        showChangeTimeDialog(index);
                    }
                }
            });
        }
    }

    /**
     * Shows the rows of scheduleList for the current weekDay; day switches and reloads call
     * notifyDataSetChanged because the rows behind the list change.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = View.inflate(AlarmInputDetectionPeriodCustomTimeActivity.this, R.layout.schedule_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            String[] times = scheduleList.get(weekDay).get(i);
            viewHolder.itemView.setTag(i);
            // A row with fewer than two strings shows blank text.
            if (times.length >= 2){
                viewHolder.timeTextView.setText(times[0] + "-" + times[1]);
            } else {
                viewHolder.timeTextView.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // No rows are shown until the config has been parsed and holds an entry for the
            // current day.
            if (weekDay < 0 || weekDay >= scheduleList.size() || scheduleList.get(weekDay) == null) {
                return 0;
            } else {
                return scheduleList.get(weekDay).size();
            }
        }
    }

}
