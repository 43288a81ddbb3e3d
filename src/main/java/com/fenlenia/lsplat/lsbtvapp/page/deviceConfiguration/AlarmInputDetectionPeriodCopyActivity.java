/*
 * Lets the user choose other days of the week to copy a schedule to. A caller launches it through
 * LAUNCHER with the current day index, and that day is shown greyed and cannot be picked. Taps on
 * the other six rows go to chooseUtils, and the adapter redraws each row from its state. Save, or
 * back with at least one day chosen, returns the chosen indexes as the result.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmInputDetectionPeriodCopyActivity extends HsBaseActivity{

    private final static String WEEK_DAY_KEY = "week_day_k";

    /**
     * Takes the current day index and returns the chosen day indexes. parseResult ignores the
     * result code and gives null when the result intent holds no list, as when the screen closes
     * with nothing chosen.
     */
    public static ActivityResultContract<Integer, List<Integer>> LAUNCHER = new ActivityResultContract<Integer, List<Integer>>() {
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(context, AlarmInputDetectionPeriodCopyActivity.class);
            intent.putExtra(WEEK_DAY_KEY, input);
            return intent;
        }

        @Override
        public List<Integer> parseResult(int resultCode, @Nullable Intent intent) {
            if (intent != null && intent.hasExtra(WEEK_DAY_KEY))
                return intent.getIntegerArrayListExtra(WEEK_DAY_KEY);
            return null;
        }
    };

    /**
     * Index 0 to 6 of the day being copied from; it stays 0 if the extra is missing.
     */
    private int currentWeekDay = 0;

    private RecyclerView recyclerView;

    private ChooseUtils chooseUtils = new ChooseUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_input_detection_period_copy);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.copy_to);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen no result is set, yet the screen still closes.
                if (chooseUtils.getChoosePosition().size() > 0){
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra(WEEK_DAY_KEY, (ArrayList<Integer>) chooseUtils.getChoosePosition());
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });

        final Intent intent = getIntent();
        if (intent.hasExtra(WEEK_DAY_KEY))
            currentWeekDay = intent.getIntExtra(WEEK_DAY_KEY, 0);

        // A cap of seven matches the seven rows.
        chooseUtils.setMaxLength(7);
        initView();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView weekTextView;
        private ImageView chooseImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            weekTextView = itemView.findViewById(R.id.week_name);
            chooseImageView = itemView.findViewById(R.id.choose_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the adapter position set in onBindViewHolder, so a recycled
                    // row reports the day it currently shows.
                    if (v.getTag() instanceof Integer){
                        final int position = (int)v.getTag();
                        // Taps on the source day are ignored; any other tap goes to
                        // chooseUtils.action and only that row is redrawn.
                        if (position != currentWeekDay){
                            chooseUtils.action(position);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row takes its layout params from the layout manager
            // below.
            final View view = View.inflate(AlarmInputDetectionPeriodCopyActivity.this, R.layout.copy_week_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.itemView.setTag(position);
            // getDayOfWeekString takes Calendar day numbers 1 to 7 starting at Sunday, so position
            // 0 is Sunday and position 2 passes 3, Tuesday.
            holder.weekTextView.setText(DateUtils.getDayOfWeekString(position + 1, DateUtils.LENGTH_MEDIUM));
            if (position == currentWeekDay)
                holder.chooseImageView.setImageResource(R.mipmap.checkbox_check_ash);
            else {
                holder.chooseImageView.setImageResource(chooseUtils.isChoose(position) ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            }
        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    private void initView(){
        recyclerView = findViewById(R.id.week_day_list);
        // Gives rows inflated without a parent full width and content height, since they carry no
        // params of their own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void onBackPressed() {
        // Back with choices acts like save; otherwise the default back handling runs and no result
        // is set here.
        if (chooseUtils.getChoosePosition().size() > 0){
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra(WEEK_DAY_KEY, (ArrayList<Integer>) chooseUtils.getChoosePosition());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

}
