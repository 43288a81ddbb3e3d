/*
 * Lets the user view and edit the recording periods for one weekday, each kept as a {start, end,
 * type} triple whose times parseTime formats as minutes. showContent reads the device's per-day
 * JSON for the options key and keeps only the day at index week, and the list then shows at most
 * eight rows. Adding, editing and deleting all change the shared times array and then call
 * saveWeeDay, which pads the day to eight triples and sends it through deviceConfig.setting.
 * Whether an edit result replaces a row or is appended depends on editPosition, so each click sets
 * it before launching the editor. Copy-to sends one setting request for each other day the copy
 * screen returns.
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
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;
import com.talroria.appbaselib.log.KLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.Arrays;

public class RecordPlanTimeSettingActivity extends BaseDeviceConfigActivity {

    /**
     * Key passed to both querySubAttr and setting; it comes from the launching intent and is 0
     * when missing.
     */
    private int options = 0;
    private String deviceMark = "";

    private static final String DEVICE_TYPE_BOOLEAN = "dev_type_nvr";

    private static final String WEEK_KEY = "wk_ke";

    /**
     * Intent extra keys read back in onCreate; the defaults there are 0, 0 and false.
     */
    public static final String REQUEST_OPTIONS_KEY = "ret_options_k";

    /**
     * Null until showContent parses the device data. Rows are in display order and are replaced by
     * building a new array, except when an edit overwrites one row in place.
     */
    private int[][] times;
    /**
     * Zero-based day index, used both as the index into the device's per-day array and, plus one,
     * as Calendar.DAY_OF_WEEK.
     */
    private int week;

    /**
     * Starts the screen without asking for a result; every change is written to the device from
     * here.
     */
    public static void start(Context context, int week, int options, boolean deviceType) {
        Intent intent = new Intent(context, RecordPlanTimeSettingActivity.class);
        intent.putExtra(WEEK_KEY, week);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        intent.putExtra(DEVICE_TYPE_BOOLEAN, deviceType);
        context.startActivity(intent);
    }

    private RecyclerView recyclerView;

    private View addTimeView;

    /**
     * Number of list rows always shown and of triples sent on each save.
     */
    private static final int MAX_TIME_COUNT = 8;

    /**
     * -1 means the next edit result is appended as a new row; a row click sets it to that row's
     * index.
     */
    private int editPosition = -1;

    /**
     * Only picks which tips text is shown.
     */
    private boolean isNvr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        week = intent.getIntExtra(WEEK_KEY, 0);
        options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        isNvr = intent.getBooleanExtra(DEVICE_TYPE_BOOLEAN, false);
        // The other days are counted first so that only the last request is flagged isEnd. The
        // source day is skipped even if selected. Example: week 2 and result [1, 2, 5] give total
        // 2, so day 1 is sent with isEnd false and day 5 with isEnd true.
        launcherCopyActivity = registerForActivityResult(AlarmInputDetectionPeriodCopyActivity.LAUNCHER, new ActivityResultCallback<List<Integer>>() {
            @Override
            public void onActivityResult(List<Integer> result) {
                if (result != null && result.size() > 0) {
                    int i = 0;
                    int total = 0;
                    for (int item : result) {
                        if (item != week) total++;
                    }
                    for (int item : result) {
                        if (item != week) {
                            i++;
                            try {
                                JSONObject object = new JSONObject();
                                // i reaches the count of other days on the last selected day.
                                object.put("isEnd", i == total);
                                object.put("isCopy", true);
                                object.put("copyFrom", week);
                                object.put("week", item);
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(options, object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // A null result or a list not yet loaded is ignored. An unchanged row returns early so
        // nothing is sent. An in-range editPosition overwrites that row; anything else appends the
        // result to a copy one row longer.
        launcherEditActivity = registerForActivityResult(EditPlanTimeActivity.LAUNCHER, new ActivityResultCallback<int[]>() {
            @Override
            public void onActivityResult(int[] result) {
                if (result != null && times != null) {
                    if (editPosition >= 0 && editPosition < times.length) {
                        if (Arrays.areEqual(times[editPosition], result)) {
                            return;
                        }
                        times[editPosition] = result;
                    } else {
                        int[][] oldTimes = times;
                        times = new int[oldTimes.length + 1][];
                        for (int i = 0; i < oldTimes.length; i++) {
                            times[i] = oldTimes[i];
                        }
                        times[oldTimes.length] = result;
                    }
                    saveWeeDay();
                }
            }
        });
        // Both launchers are registered above, in onCreate, because registerForActivityResult must
        // be called before the activity is started.
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getWeekDay(this.week));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    public int layoutId() {
        return R.layout.activity_record_plan_time_setting;
    }

    private void initView() {
        findViewById(R.id.copy_to).setOnClickListener((v) -> {
            // The copy screen gets the source day so the callback can tell it apart.
            launcherCopyActivity.launch(this.week);
        });
        this.recyclerView = findViewById(R.id.recyclerview);
        this.addTimeView = findViewById(R.id.add_time);
        this.addTimeView.setOnClickListener((v) -> {
            this.editPosition = -1;
            // A new period starts as {0, 0, 0}, and editPosition -1 makes its result an append.
            launcherEditActivity.launch(new int[]{0, 0, 0});
        });
        TextView textView = findViewById(R.id.time_tips);
        textView.setVisibility(View.VISIBLE);
        textView.setText(isNvr ? R.string.plan_time_tips2 : R.string.plan_time_tips);
        // Rows are inflated without a parent and so carry no layout params; these defaults make
        // each row full width with wrapped height.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(new Adapter());
    }

    private ActivityResultLauncher<int[]> launcherEditActivity;

    private ActivityResultLauncher<Integer> launcherCopyActivity;

    /**
     * Writes the whole day at once, as up to eight triples in row order. A null list means nothing
     * was loaded, so nothing is sent.
     */
    private void saveWeeDay() {
        if (times == null) {
            return;
        }
        isWaitSettingBack = true;
        JSONArray dataArray = new JSONArray();
        for (int[] line : times) {
            JSONArray jsonArray = new JSONArray();
            for (int i : line) {
                jsonArray.put(i);
            }
            dataArray.put(jsonArray);
        }
        // Pads with {0, 0, 0} triples up to eight. Example: three periods are sent as three real
        // triples plus five zero triples. These have end 0, so showContent drops them on reload. A
        // list already at eight gets no padding.
        if (times.length < MAX_TIME_COUNT) {
            for (int i = 0; i < MAX_TIME_COUNT - times.length; i++) {
                JSONArray array = new JSONArray();
                array.put(0);
                array.put(0);
                array.put(0);
                dataArray.put(array);
            }
        }
        try {
            JSONObject object = new JSONObject();
            object.put("isEnd", true);
            object.put("isCopy", false);
            object.put("week", week);
            object.put("data", dataArray);
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(options, object.toString());
        } catch (JSONException e) {
        }
    }


    /**
     * The click handlers find their row through the view tag set in onBindViewHolder, so one
     * holder serves whichever position it is bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SwipeMenuLayout swipeMenuLayout;
        private View itemMainMenuLayout;
        private TextView planTimeTextView;

        private ImageView planTypeImageView;

        private View deleteView;

        private View lineView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenuLayout = itemView.findViewById(R.id.swipe_menu);
            itemMainMenuLayout = itemView.findViewById(R.id.item_main_menu);
            planTimeTextView = itemView.findViewById(R.id.time_value);
            planTypeImageView = itemView.findViewById(R.id.time_type);
            deleteView = itemView.findViewById(R.id.delete_item);
            lineView = itemView.findViewById(R.id.line);

            // Closes the swipe menu, which must be the delete view's direct parent for the cast.
            // It then rebuilds times without the tagged row and saves the shorter day.
            this.deleteView.setOnClickListener((v) -> {
                SwipeMenuLayout parent = (SwipeMenuLayout) v.getParent();
                parent.smoothClose();
                int position = (int) v.getTag();
                List<int[]> temps = new ArrayList<>();
                for (int i = 0; i < times.length; i++) {
                    if (i != position) {
                        temps.add(times[i]);
                    }
                }
                times = new int[temps.size()][];
                for (int i = 0; i < temps.size(); i++) {
                    times[i] = temps.get(i);
                }
                saveWeeDay();
            });

            // Hidden rows past the end of times still carry tags, so the position is checked
            // before it is used as an index.
            itemMainMenuLayout.setOnClickListener((v) -> {
                int position = (int) v.getTag();
                if (position >= 0 && position < times.length) {
                    editPosition = position;
                    launcherEditActivity.launch(times[position]);
                }
            });
        }
    }

    /**
     * Always binds eight rows and hides the ones that have no period.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireActivity(), R.layout.now_plan_time_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.itemMainMenuLayout.setTag(position);
            holder.deleteView.setTag(position);
            if (times != null && position < times.length) {
                holder.swipeMenuLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                int startTime = times[position][0];
                int endTime = times[position][1];
                int type = times[position][2];
                holder.planTimeTextView.setText(parseTime(startTime) + "-" + parseTime(endTime));
                // The period type selects the image level, and so which drawable is shown.
                holder.planTypeImageView.setImageLevel(type);
            } else {
                holder.swipeMenuLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            }
        }

        /**
         * Splits minutes into hours and minutes, and s here holds the minutes part. Example: 90
         * gives s 30 and m 1, so "01:30". 1500 gives m 25 and h 1, so "01:00". 0 stays "00:00".
         */
        private String parseTime(int min) {
            int m = min;
            int s = m % 60;
            m /= 60;
            int h = m % 24;
            // a full day is shown as 24:00 instead of wrapping to 00:00
            if (h == 0 && min >= 60) {
                h = m;
            }
            return String.format(Locale.US, "%02d:%02d", h, s);
        }

        @Override
        public int getItemCount() {
            return MAX_TIME_COUNT;
        }
    }

    /**
     * Parses a JSON array with one entry per day, takes entry week and keeps periods with end
     * above 0. Example: [[0,480,1],[0,0,0]] leaves one row. A missing config or an empty string
     * returns early and leaves the rows unchanged.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String jsonConfig = deviceConfig.querySubAttr(options, "");
        if (TextUtils.isEmpty(jsonConfig)) {
            return;
        }


        try {
            JSONArray array = new JSONArray(jsonConfig);
            for (int i = 0; i < array.length(); i++) {
                if (week != i) {
                    continue;
                }
                JSONArray dayArray = array.optJSONArray(i);
                List<int[]> temps = new ArrayList<>();
                for (int j = 0; j < dayArray.length(); j++) {
                    JSONArray periodArray = dayArray.optJSONArray(j);
                    KLog.d("debug record plan time " + periodArray);
                    int startTime = periodArray.optInt(0);
                    int endTime = periodArray.optInt(1);
                    int type = periodArray.optInt(2);
                    // Drops the zero padding that saveWeeDay adds.
                    if (endTime > 0) {
                        temps.add(new int[]{startTime, endTime, type});
                    }
                }
                times = new int[temps.size()][];
                for (int j = 0; j < temps.size(); j++) {
                    times[j] = temps.get(j);
                }
                break;
            }
            // Adding is possible only while fewer than eight periods exist.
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

    /**
     * Converts the zero-based day into Calendar's one-based DAY_OF_WEEK, so 0 becomes Sunday, and
     * formats it as the full day name in the app's locale. The DateUtils name is used only if that
     * formatted text is empty.
     */
    private String getWeekDay(int weekDay) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("EEEE", getDefaultLocalByApp());
        calendar.set(Calendar.DAY_OF_WEEK, weekDay + 1);
        String weak = format.format(calendar.getTime());
        if (TextUtils.isEmpty(weak)) {
            for (int i = 1; i <= 7; i++) {
                if (weekDay == i - 1) {
                    return DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_LONG);
                }
            }
        }
        return weak;
    }
}
