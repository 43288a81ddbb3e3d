/*
 * Edits the recording-plan time slots of one weekday and sends every change to the device config
 * through deviceConfig.setting. showContent loads that day's slots from the queried config into
 * the times array, and the list shows up to eight rows from it. Add, edit and delete actions
 * change times and then call saveWeeDay, which sends the whole day. A second path copies this
 * day's plan to other chosen days, with one copy request per target day. The week index, the
 * options value and the NVR flag arrive as intent extras written by start.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodCopyActivity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.talroria.appbaselib.log.KLog;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;
import com.common.appview.swipemenu.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each entry of times is a triple {start, end, type}: start and end are minutes of the day as
 * parseTime reads them, and type is used as an image level. times stays null until showContent
 * fills it.
 */
public class RecordPlanTimeSettingActivity extends BaseDeviceConfigActivity {

    /**
     * Index of the day being edited. getWeekDay maps 0 to Calendar.SUNDAY. It is also the index of
     * this day's array in the queried config and the value sent as week.
     */
    private int week;
    private static final String WEEK_KEY = "wk_ke";
    private static final String DEVICE_TYPE_BOOLEAN = "dev_type_nvr";
    public static final String REQUEST_OPTIONS_KEY = "ret_options_k";

    /**
     * Config option id passed to both querySubAttr and setting, so reads and writes address the
     * same entry; it is 0 when the extra is absent.
     */
    private int options = 0;
    private RecyclerView recyclerView;
    private int[][] times;
    private View addTimeView;
    /**
     * Fixed number of slots per day: the list always has this many rows, saveWeeDay pads to it,
     * and the add button is disabled once times reaches it.
     */
    private static final int MAX_TIME_COUNT = 8;
    private String deviceMark = "";

    /**
     * Only launches the screen; onCreate reads the three extras back, with 0, 0 and false as
     * defaults.
     */
    public static void start(Context context, int week, int options, boolean isNvr) {
        Intent intent = new Intent(context, RecordPlanTimeSettingActivity.class);
        intent.putExtra(WEEK_KEY, week);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        intent.putExtra(DEVICE_TYPE_BOOLEAN, isNvr);
        context.startActivity(intent);
    }

    private boolean isNvr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        week = intent.getIntExtra(WEEK_KEY, 0);
        options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        isNvr = intent.getBooleanExtra(DEVICE_TYPE_BOOLEAN, false);
        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the activity is started; the click handlers in initView only call
        // launch.
        launcherCopyActivity = this.registerForActivityResult(
                AlarmInputDetectionPeriodCopyActivity.LAUNCHER,
                new ActivityResultCallback<List<Integer>>() {
                    @Override
                    public void onActivityResult(List<Integer> result) {
                        // A null or empty selection sends nothing.
                        if (result != null && result.size() > 0) {

                            // total counts the chosen days other than this one, so index reaches
                            // it exactly on the last request sent: result [0, 2, 5] with week 2
                            // gives total 2, sends week 0 with isEnd false, skips 2, then sends
                            // week 5 with isEnd true.
                            int index = 0;
                            int total = 0;
                            for (int i : result) {
                                if (i != week) total++;
                            }
                            for (int i : result) {
                                // The day being edited is skipped. Every other chosen day gets its
                                // own request with copyFrom set to this day, and only the request
                                // where index equals the count of other days is flagged isEnd.
                                if (i == week) continue;
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    index++;
                                    jsonObject.put("isEnd", index == total);
                                    jsonObject.put("isCopy", true);
                                    jsonObject.put("copyFrom", week);
                                    jsonObject.put("week", i);
                                    // Copy requests carry no slot data, only the source and target
                                    // day, and each one sets isWaitSettingBack before its own
                                    // setting call.
                                    showLoading();
                                    isWaitSettingBack = true;
                                    deviceConfig.setting(options, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        launcherEditActivity = this.registerForActivityResult(
                EditPlanTimeActivity.LAUNCHER,
                new ActivityResultCallback<int[]>() {
                    @Override
                    public void onActivityResult(int[] result) {

                        // A cancelled edit gives null. While showContent has not yet filled times
                        // it is also null, and the result is dropped.
                        if (result == null || times == null) return;

                        // editPosition picks the case: a valid index replaces that slot, while the
                        // -1 set by the add button appends.
                        if (editPosition >= 0 && editPosition < times.length) {
                            // An unchanged result sends nothing; for example {60, 120, 1} returned
                            // for a slot already holding {60, 120, 1}.
                            if (areArrayEqual(times[editPosition], result)) return;
                            times[editPosition] = result;
                        } else {
                            // Copies into an array one longer, so a day with 3 slots becomes 4
                            // with the new slot at index 3.
                            int[][] temp = times;
                            times = new int[times.length + 1][];
                            for (int i = 0; i < temp.length; i++) {
                                times[i] = temp[i];
                            }
                            times[temp.length] = result;
                        }
                        // Every accepted change sends the whole day at once.
                        saveWeeDay();
                    }
                }
        );
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        // The title is built from week, so the intent must be read before this line.
        getCustomTitleView().setTitleContent(getWeekDay(week));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    public int layoutId() {
        return R.layout.myls_activity_record_plan_time_setting;
    }

    private ActivityResultLauncher<Integer> launcherCopyActivity;
    private ActivityResultLauncher<int[]> launcherEditActivity;


    private void initView() {
        View copyTo = this.findViewById(R.id.copy_to);
        copyTo.setOnClickListener(v -> {
            launcherCopyActivity.launch(week);
        });
        recyclerView = findViewById(R.id.recyclerview);
        addTimeView = findViewById(R.id.add_time);
        addTimeView.setOnClickListener(v -> {
            // -1 marks the coming edit result as a new slot, and {0, 0, 0} is the starting value
            // handed to the editor.
            editPosition = -1;
            launcherEditActivity.launch(new int[]{0, 0, 0});
        });

        TextView timeTipsTextView = findViewById(R.id.time_tips);
        timeTipsTextView.setVisibility(View.VISIBLE);
        // The hint text differs between NVR and other devices.
        timeTipsTextView.setText(isNvr ? R.string.plan_time_tips2 : R.string.plan_time_tips);

        // Rows are laid out at full width with wrapped height.
        final MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(myLinearLayoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Serialises times as an array of triples and sends it as this day's full plan, with isCopy
     * false and isEnd true.
     */
    private void saveWeeDay() {
        if (times != null) {
            isWaitSettingBack = true;
            JSONArray jsonArray = new JSONArray();
            for (int[] data : times) {
                JSONArray inner = new JSONArray();
                for (int value : data) {
                    inner.put(value);
                }
                jsonArray.put(inner);
            }
            // Pad with empty slots up to the fixed slot count
            if (times.length < MAX_TIME_COUNT) {
                // With 3 slots, 5 triples of {0, 0, 0} are appended, so 8 entries are sent.
                // showContent drops them again on reading because their end is not above 0.
                for (int i = 0; i < MAX_TIME_COUNT - times.length; i++) {
                    JSONArray inner = new JSONArray();
                    inner.put(0);
                    inner.put(0);
                    inner.put(0);
                    jsonArray.put(inner);
                }
            }
            try {
                JSONObject object = new JSONObject();
                object.put("isEnd", true);
                object.put("isCopy", false);
                object.put("week", week);
                object.put("data", jsonArray);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(options, object.toString());
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Adds 1 because Calendar.SUNDAY is 1, so w 0 gives Sunday and w 6 Saturday, formatted as the
     * long day name in the app's locale. If that yields an empty string, DateUtils supplies the
     * name with the same w + 1 mapping.
     */
    private String getWeekDay(int w) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", getDefaultLocalByApp());
        calendar.set(Calendar.DAY_OF_WEEK, w + 1);
        String weekDay = sdf.format(calendar.getTime());
        if (TextUtils.isEmpty(weekDay)) {
            for (int i = 1; i <= 7; i++) {
                if (w == i - 1) {
                    weekDay = DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_LONG);
                    break;
                }
            }
        }
        return weekDay;
    }

    /**
     * Always reports MAX_TIME_COUNT rows. Rows at or past times.length, or every row while times
     * is null, are hidden with GONE.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(requireActivity(), R.layout.myls_now_plan_time_item, null);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions are kept as view tags because the click listeners are attached once in the
            // ViewHolder constructor and must read the row's current position when tapped.
            holder.itemMainMenuLayout.setTag(position);
            holder.deleteView.setTag(position);
            if (times != null && position < times.length) {
                holder.swipeMenuLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                int start = times[position][0];
                int end = times[position][1];
                int type = times[position][2];
                holder.planTimeTextView.setText(parseTime(start) + "-" + parseTime(end));
                // The slot type selects the drawable level of the type icon.
                holder.planTypeImageView.setImageLevel(type);
            } else {
                holder.swipeMenuLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return MAX_TIME_COUNT;
        }

        // Formats minutes of day as HH:mm; a full-day end value shows as 24:00
        private String parseTime(int time) {
            // Worked values: 90 gives second 30 and minute 1, so 01:30. 1440 gives minute 24;
            // since 24 % 24 is 0 and time is at least 60, the hour stays 24, so 24:00. 0 gives
            // 00:00 because time is below 60.
            int second = time % 60;
            int minute = time / 60;
            int hour = (minute % 24 == 0 && time >= 60) ? minute : (minute % 24);
            return String.format(Locale.US, "%02d:%02d", hour, second);
        }

    }

    /**
     * The same reference or both null count as equal; one null or different lengths count as
     * unequal; otherwise every element is compared in order.
     */
    public static boolean areArrayEqual(int[] a, int[] b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i != a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Slot index the edit launcher was last opened for, or -1 when it was opened to add; the edit
     * callback reads it.
     */
    private int editPosition = -1;

    class ViewHolder extends RecyclerView.ViewHolder {

        private SwipeMenuLayout swipeMenuLayout;
        private View itemMainMenuLayout;
        private ImageView planTypeImageView;
        private View deleteView;
        private TextView planTimeTextView;
        private View lineView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenuLayout = itemView.findViewById(R.id.swipe_menu);
            itemMainMenuLayout = itemView.findViewById(R.id.item_main_menu);
            planTimeTextView = itemView.findViewById(R.id.time_value);
            planTypeImageView = itemView.findViewById(R.id.time_type);
            deleteView = itemView.findViewById(R.id.delete_item);
            lineView = itemView.findViewById(R.id.line);
            // Closes the swipe menu, rebuilds times without the tapped index and sends the whole
            // day; deleting index 1 of {A, B, C} leaves {A, C}.
            deleteView.setOnClickListener(v -> {
                ((SwipeMenuLayout) v.getParent()).smoothClose();
                int pos = (int) v.getTag();
                List<int[]> newDatas = new ArrayList<>();
                for (int i = 0; i < times.length; i++) {
                    if (i == pos) continue;
                    newDatas.add(times[i]);
                }
                times = new int[newDatas.size()][];
                for (int i = 0; i < newDatas.size(); i++) {
                    times[i] = newDatas.get(i);
                }
                saveWeeDay();
            });
            itemMainMenuLayout.setOnClickListener(v -> {
                int pos = (int) v.getTag();
                // The bounds check ignores a tag that lies past the current end of times.
                if (pos >= 0 && pos < times.length) {
                    editPosition = pos;
                    launcherEditActivity.launch(times[pos]);
                }
            });

        }
    }


    @Override
    public String deviceConfigUrl() {
        // Config path this screen reads and writes.
        return "/api/storage/regular-record-property";
    }

    @Override
    public void showContent() {
        // Nothing is shown before the config object exists.
        if (deviceConfig == null) {
            return;
        }

        // The content is read as a JSON array with one entry per day, each an array of [start,
        // end, type] triples; only the entry at index week is used.
        String content = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray allWeekData = new JSONArray(content);
                for (int w = 0; w < allWeekData.length(); w++) {
                    if (week != w) {//只取自己一天的数据
                        continue;
                    }
                    JSONArray weekData = allWeekData.optJSONArray(w);
                    List<int[]> datas = new ArrayList<>();
                    for (int i = 0; i < weekData.length(); i++) {
                        JSONArray datasValue = weekData.optJSONArray(i);
                        KLog.d("debug record plan time " +datasValue);

                        int start = datasValue.optInt(0);
                        int end = datasValue.optInt(1);
                        int type = datasValue.optInt(2);

                        // Slots with end 0 or below are dropped, including the {0, 0, 0} padding
                        // written by saveWeeDay, so times holds only real slots.
                        if (end <= 0) {
                            continue;
                        }
                        datas.add(new int[]{start, end, type});
                    }
                    times = new int[datas.size()][];

                    for (int i = 0; i < datas.size(); i++) {
                        times[i] = datas.get(i);
                    }
                    break;

                }
                // The add button is disabled once the day holds 8 slots.
                addTimeView.setEnabled(times.length < MAX_TIME_COUNT);


                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                KLog.d("debug record plan time end");
            } catch (Exception e) {
                KLog.d("debug record plan time exception end " + e);
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
