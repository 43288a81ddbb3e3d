/*
 * Shows one weekday of the recording plan. The title is that day's full name, and the page holds a
 * vertical list of 24 rows, one per hour. The day comes in as an intent extra. The list's layout
 * manager is only created after layout, because each row's height is one 24th of the list's
 * measured height.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordPlanChangeWeekActivity extends BaseDeviceConfigActivity {

    private static final String WEEK_KEY = "wk_ke";

    /**
     * week is 0 to 6 with 0 for Sunday; getWeekDay adds one to match Calendar.DAY_OF_WEEK, where
     * SUNDAY is 1.
     */
    public static void start(Context context, int week) {
        Intent intent = new Intent(context, RecordPlanChangeWeekActivity.class);
        intent.putExtra(WEEK_KEY, week);
        context.startActivity(intent);
    }

    private int viewHeight = 0;
    private RecyclerView recyclerView;
    private int week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // With no extra, week defaults to 0 and the page shows Sunday.
        week = getIntent().getIntExtra(WEEK_KEY, 0);
        setContentView(R.layout.myls_activity_record_plan_change_week);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        String name = getWeekDay(week);
        getCustomTitleView().setTitleContent(name);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();


        initViewModel();
    }

    /**
     * Sets today's calendar to the requested day within the current week and formats it as a full
     * name in the app's locale, so week 2 gives Tuesday. Only if that comes out empty does it fall
     * back to DateUtils.getDayOfWeekString with i = week + 1 and 10, DateUtils.LENGTH_LONG. A week
     * outside 0 to 6 returns the formatted string unchanged.
     */
    private String getWeekDay(int week) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", getDefaultLocalByApp());
        c.set(Calendar.DAY_OF_WEEK, week + 1);
        String s = sdf.format(c.getTime());
        if (TextUtils.isEmpty(s)) {
            for (int i = 1; i <= 7; i++) {
                if (week == i - 1) {
                    return DateUtils.getDayOfWeekString(i, 10);
                }
            }
        }
        return s;
    }

    private void initView() {
        findViewById(R.id.copy_to).setOnClickListener(view -> {

        });
        recyclerView = findViewById(R.id.time_rule);
        // Waits for layout so the height is known before building the layout manager that sizes
        // the rows; a height of 960 gives rows of 40 pixels.
        recyclerView.post(() -> {
            viewHeight = recyclerView.getMeasuredHeight();
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(requireActivity()) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    // Rows are inflated with no parent and so have no layout params; RecyclerView
                    // then asks for these defaults, which is what gives each row its one 24th
                    // height.
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Math.round(viewHeight / 24.0f));
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new Adapter());
        });
    }

    @Override
    public void showContent() {

    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireActivity(), R.layout.myls_plan_time_item, null);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Always 24 rows, one per hour of the day.
            return 24;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.item);

        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
