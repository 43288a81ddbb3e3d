/*
 * Shows a device's recording plan: a switch that turns recording on or off, a stream option
 * picker, and seven day bars, Sunday first, that draw each day's planned periods as colored
 * segments. Values are read from the inherited deviceConfig in showContent. Changes go through
 * deviceConfig.setting after showLoading and setting isWaitSettingBack. The bars need their
 * measured width, so showContent first draws them from a post after layout and skips them while
 * timeViewWidth is 0. Tapping a bar opens RecordPlanTimeSettingActivity for that day.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.talroria.appbaselib.log.KLog;
import com.fenlenia.lsplat.lsbtvapp.utils.RecordPlanTimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 录像计划
 */
public class RecordPlanActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RecordPlanActivity.class);
        context.startActivity(intent);
    }

    //启用录制设置
    private MySwitchView enableRecordingStateSwitch;
    //码流选择
    private TextView encodingTypeStateTextView;
    private TextView encodingTypeTextView;

    //每天录像监听
    private int timeViewWidth = 0;
    private View sunTimeView;
    private View monTimeView;
    private View tuesTimeView;
    private View wedTimeView;
    private View thurTimeView;
    private View friTimeView;
    private View satTimeView;

    private View[] views;

    private ListOptionsDialogFragment streamOptionsDialogFragment;

    public int layoutId() {
        return R.layout.myls_activity_record_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_plan);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must run before anything calls showContent, since showContent uses the view
        // fields it assigns.
        initView();

        initViewModel();
    }

    private void initView() {
        enableRecordingStateSwitch = findViewById(R.id.enable_recording_state);
        encodingTypeTextView = findViewById(R.id.encoding_type);
        encodingTypeStateTextView = findViewById(R.id.encoding_type_state);

        sunTimeView = findViewById(R.id.sun_time_view);
        monTimeView = findViewById(R.id.mon_time_view);
        tuesTimeView = findViewById(R.id.tues_time_view);
        wedTimeView = findViewById(R.id.wed_time_view);
        thurTimeView = findViewById(R.id.thur_time_view);
        friTimeView = findViewById(R.id.fir_time_view);
        satTimeView = findViewById(R.id.sat_time_view);
        // Runs after layout, so the measured width is real; showContent is called again here
        // because any earlier call skipped the bars while the width was 0.
        sunTimeView.post(() -> {
            timeViewWidth = sunTimeView.getMeasuredWidth();
            showContent();
        });

        views = new View[]{
                sunTimeView,
                monTimeView,
                tuesTimeView,
                wedTimeView,
                thurTimeView,
                friTimeView,
                satTimeView
        };
        // The tag is the index 0 to 6, Sunday first; the click listener sends it as the day, and
        // showContent draws JSON day j onto views[j].
        for (int i = 0; i < views.length; i++) {
            views[i].setTag(i);
            views[i].setOnClickListener(listener);
        }

        //开关录像
        enableRecordingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    // Sends "1" or "0"; showContent reads the same attribute back and checks the
                    // switch only for "1".
                    deviceConfig.setting(-2147483541, isChecked ? "1" : "0");
                }
            }
        });

        //码流选择
        encodingTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    // The dialog is built once and reused; its listener sends the chosen val for
                    // attribute -2147483540.
                    if (streamOptionsDialogFragment == null) {
                        streamOptionsDialogFragment = new ListOptionsDialogFragment();
                        streamOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int val, int id) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(-2147483540, String.valueOf(val));
                            }
                        });
                    }
                    // Expects an object whose "array" gives the option strings and whose "current"
                    // gives the selected one; any parse error, including a missing "array", lands
                    // in the empty catch, so no dialog is shown.
                    String optionsString = deviceConfig.querySubAttr(-2147483540, "");
                    try {
                        JSONObject jsonObject = new JSONObject(optionsString);
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        String[] options = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            options[i] = jsonArray.optString(i);
                        }
                        String currentVal = jsonObject.optString("current");
                        streamOptionsDialogFragment.setOptionsList(Arrays.asList(options), currentVal);
                        streamOptionsDialogFragment.show(getSupportFragmentManager(), "stream_ch");
                    } catch (Exception e) {

                    }


                }
            }
        });
    }

    /**
     * Reads back the day index set as the tag in initView and opens the time setting page for that
     * day with attribute -2147483538.
     */
    private final View.OnClickListener listener = view -> {
        int w = (Integer) view.getTag();
        RecordPlanTimeSettingActivity.start(requireActivity(), w, -2147483538, isNvr());
    };


    @Override
    public void showContent() {
        if (deviceConfig != null) {
            enableRecordingStateSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483541)));
            ((ViewGroup) enableRecordingStateSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483541)));
            encodingTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
            String value = deviceConfig.querySubAttr(-2147483541, "");
            enableRecordingStateSwitch.setCheckedStatus(TextUtils.equals(value, "1"));
            showArrayValue(-2147483540, encodingTypeStateTextView);

            // Expected as a JSON array of days, each an array of periods [begin, end, level], with
            // begin and end in minutes of the day.
            String resultTimeValue = deviceConfig.querySubAttr(-2147483538, "");
            if (!TextUtils.isEmpty(resultTimeValue) && timeViewWidth > 0) {
                try {
                    JSONArray resultTimeArray = new JSONArray(resultTimeValue);
                    KLog.d("debug record plan time start timeViewWidth = " + timeViewWidth);
                    for (int j = 0; j < resultTimeArray.length(); j++) {
                        JSONArray list = resultTimeArray.optJSONArray(j);
                        List<int[]> timeItemList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONArray period = list.optJSONArray(i);
                            KLog.d("debug record plan time " + period);
                            int beginTime = period.optInt(0);
                            int endTime = period.optInt(1);
                            int level = period.optInt(2);
                            // Periods whose end is 0 or less are dropped. Minutes map to pixels by
                            // width * minutes / 1440, rounded up: with width 720, [360, 720]
                            // becomes 180 to 360.
                            if (endTime > 0) {
                                int b1 = (int) Math.ceil(timeViewWidth * (beginTime * 1.0) / (24 * 60.0));
                                int e1 = (int) Math.ceil(timeViewWidth * (endTime * 1.0) / (24 * 60.0));
                                // Level 4 is kept as is and any other level is raised by one, so 0
                                // becomes 1 and 3 becomes 4.
                                int[] item = new int[]{b1, e1, level == 4 ? level : level + 1};
                                KLog.d("debug record plan time item = {" + item[0] + "," + item[1] + "," + item[2] + "}");
                                timeItemList.add(item);
                            }
                        }
                        // Copies the list into the int[][] form that createTimeColorDrawable
                        // takes.
                        int[][] timeItems = new int[timeItemList.size()][];
                        for (int i = 0; i < timeItemList.size(); i++) {
                            timeItems[i] = timeItemList.get(i);
                        }
                        // The last argument is 24 when isNvr is true and 0 otherwise.
                        views[j].setBackground(RecordPlanTimeUtils.createTimeColorDrawable(requireActivity(), timeViewWidth, timeItems, isNvr() ? 24.0f : 0.0f));
                    }
                    KLog.d("debug record plan time end");
                } catch (Exception e) {
                    KLog.d("debug record plan time exception end " + e);
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public String deviceConfigUrl() {
        // RecordPlanChangeWeekActivity returns the same path.
        return "/api/storage/regular-record-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    /**
     * Returning false selects the 0 argument in showContent and is passed on to the time setting
     * page.
     */
    public boolean isNvr() {
        return false;
    }


}
