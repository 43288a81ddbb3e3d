/*
 * Shows the edit screen for one weekday's recording schedule. The day index comes in as an intent
 * extra and becomes the title as the localized weekday name. A vertical list of 24 rows, one per
 * hour, is built only after the list has been measured, so each row can take an equal share of its
 * height.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 功能描述：录像计划设置 周一 周二 周天
 */
public class RecordPlanChangeWeekActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key under which start passes the day index.
     */
    private static final String WEEK_KEY = "wk_ke";

    private RecyclerView recyclerView;

    /**
     * Zero until the posted runnable in initView reads the measured list height.
     */
    private int viewHeight = 0;
    /**
     * 0 is Sunday through 6 is Saturday, because getWeekDay sets DAY_OF_WEEK to week + 1 and
     * Calendar.SUNDAY is 1.
     */
    private int week;

    public static void start(Context context,int week){
        Intent intent = new Intent(context,RecordPlanChangeWeekActivity.class);
        intent.putExtra(WEEK_KEY,week);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // Falls back to 0, Sunday, when the extra is absent.
        week = getIntent().getIntExtra(WEEK_KEY,0);
        setContentView(R.layout.activity_record_plan_change_week);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getWeekDay(week));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    /**
     * Moves the current date to the wanted weekday and formats it with "EEEE" in the app locale;
     * week 2 becomes Calendar.TUESDAY (3) and gives "Tuesday" in English. Only if that is empty,
     * the loop finds i = week + 1 and uses DateUtils' long name, which covers week 0 to 6 only.
     */
    private String getWeekDay(int week){
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", getDefaultLocalByApp());
        instance.set(Calendar.DAY_OF_WEEK, week + 1);
        String currentWeekDay = simpleDateFormat.format(instance.getTime());
        if (TextUtils.isEmpty(currentWeekDay)){
            for (int i = 1; i <= 7; i++) {
                if (week == i - 1){
                    return DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_LONG);
                }
            }
        }
        return currentWeekDay;
    }

    private void initView(){
        findViewById(R.id.copy_to).setOnClickListener(view -> {

        });

        recyclerView = (RecyclerView) findViewById(R.id.time_rule);
        // Posted so the height is measured before the layout manager, which depends on it, is
        // built.
        recyclerView.post(() -> {
            viewHeight = recyclerView.getMeasuredHeight();
            MyLinearLayoutManager recyclerLayoutManager = new MyLinearLayoutManager(requireActivity()){
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    // Each row gets a 24th of the list height, for example 960 px gives 40 px
                    // rows, so 24 rows fill the list.
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Math.round(viewHeight / 24f));
                }
            };
            recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(recyclerLayoutManager);
            recyclerView.setAdapter(new Adapter());
        });
    }

    @Override
    public void showContent() {

    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row takes its size from the default layout params
            // set in initView.
            View view = View.inflate(requireActivity(), R.layout.plan_time_item,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // One row per hour of the day.
            return 24;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            // Holds the row's R.id.item view.
            view = itemView.findViewById(R.id.item);
        }
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
