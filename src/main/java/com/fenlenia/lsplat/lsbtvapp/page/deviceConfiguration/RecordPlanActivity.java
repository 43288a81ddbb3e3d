/*
 * Shows a device's recording schedule: a switch enables recording, a text opens a list dialog for
 * picking a stream option, and seven day bars draw that day's scheduled segments. Values are read
 * from the inherited deviceConfig by attribute id, and changes are sent with deviceConfig.setting
 * after showLoading and isWaitSettingBack are set. The bars need the measured width of the Sunday
 * bar, so showContent is called again from a posted runnable once layout is done. Tapping a bar
 * opens RecordPlanTimeSettingActivity with that day's index.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.RecordPlanTimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordPlanActivity extends BaseDeviceConfigActivity {

    private MySwitchView enableRecordingStateSwitch;
    private TextView encodingTypeTextView;
    private TextView encodingTypeStateTextView;

    private View sunTimeView;
    private View monTimeView;
    private View tuesTimeView;
    private View wedTimeView;
    private View thurTimeView;
    private View friTimeView;
    private View satTimeView;

    /**
     * Stays 0 until the Sunday bar has been measured; while it is 0, showContent skips drawing the
     * bars.
     */
    private int timeViewWidth = 0;
    /**
     * Ordered Sunday to Saturday, so index i matches both day i of the time array and the tag sent
     * to the setting screen.
     */
    private View[]views;
    /** 码流选项 */
    private ListOptionsDialogFragment streamOptionsDialogFragment;

    public static void start(Context context){
        Intent intent = new Intent(context,RecordPlanActivity.class);
        context.startActivity(intent);
    }

    public int layoutId() {
        return R.layout.activity_record_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_plan);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView(){
        enableRecordingStateSwitch = (MySwitchView) findViewById(R.id.enable_recording_state);
        encodingTypeTextView = (TextView) findViewById(R.id.encoding_type);
        encodingTypeStateTextView = (TextView) findViewById(R.id.encoding_type_state);

        sunTimeView = findViewById(R.id.sun_time_view);
        monTimeView = findViewById(R.id.mon_time_view);
        tuesTimeView = findViewById(R.id.tues_time_view);
        wedTimeView = findViewById(R.id.wed_time_view);
        thurTimeView = findViewById(R.id.thur_time_view);
        friTimeView = findViewById(R.id.fir_time_view);
        satTimeView = findViewById(R.id.sat_time_view);

        // Posted so it runs after layout, when getMeasuredWidth returns a real width; showContent
        // then redraws with the bars included.
        sunTimeView.post(() -> {
            timeViewWidth = sunTimeView.getMeasuredWidth();
            showContent();
        });
        views = new View[]{sunTimeView,monTimeView,tuesTimeView,wedTimeView,thurTimeView,friTimeView,satTimeView};
        for (int i = 0; i < views.length; i++) {
            // The index stored as tag is read back by listener to tell which day was tapped.
            views[i].setTag(i);
            views[i].setOnClickListener(listener);
        }

        enableRecordingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Does nothing until deviceConfig exists; the new state is sent as "1" or "0" for
                // attribute -2147483549.
                if (deviceConfig!=null){
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483549,isChecked ? "1" : "0");
                }
            }
        });
        encodingTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig!=null){
                    // The dialog and its listener are created once and reused; the chosen menuId
                    // is sent as a string for attribute -2147483548.
                    if (streamOptionsDialogFragment == null){
                        streamOptionsDialogFragment = new ListOptionsDialogFragment();
                        streamOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int menuId,int index) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(-2147483548,String.valueOf(menuId));
                            }
                        });
                    }
                    // The reply is parsed as an object with an "array" of option strings and a
                    // "current" value, for example {"array":["a","b"],"current":"b"}. A reply that
                    // fails to parse, or has no "array", ends in the catch, so the dialog is not
                    // shown.
                    String result = deviceConfig.querySubAttr(-2147483548,"");
                    try {
                        JSONObject data = new JSONObject(result);
                        JSONArray menuArray = data.optJSONArray("array");
                        String[]menus = new String[menuArray.length()];
                        for (int i = 0; i < menuArray.length(); i++) {
                            menus[i] = menuArray.optString(i);
                        }
                        String currentMenu = data.optString("current");
                        streamOptionsDialogFragment.setOptionsList(Arrays.asList(menus),currentMenu);
                        streamOptionsDialogFragment.show(getSupportFragmentManager(),"stream_ch");
                    }catch (Exception exception){
                        KLog.d("debug record plan stream options exception " + exception);
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig!=null){
            enableRecordingStateSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483549)));
            ((ViewGroup)enableRecordingStateSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483549)));
            encodingTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483548)));

            String recordPlanEnable = deviceConfig.querySubAttr(-2147483549,"");
            // Checked only when the value is exactly "1"; an empty or other value leaves it
            // unchecked.
            enableRecordingStateSwitch.setCheckedStatus(TextUtils.equals(recordPlanEnable,"1"));
            
            showArrayValue(-2147483548,encodingTypeStateTextView);

            // Expected as an array of days, each an array of [start, end, type] entries with start
            // and end in minutes of the day.
            String timeArray = deviceConfig.querySubAttr(-2147483546,"");
            // Skipped when there is no schedule or the bar width is not known yet.
            if (!TextUtils.isEmpty(timeArray) && timeViewWidth>0){
                try {
                    JSONArray timeArrayJsonArray = new JSONArray(timeArray);
                    KLog.d("debug record plan time start timeViewWidth = " + timeViewWidth);
                    for (int i = 0; i < timeArrayJsonArray.length(); i++) {
                        JSONArray dayItemArrayJsonArray = timeArrayJsonArray.optJSONArray(i);
                        List<int[]> recordPlanDayData = new ArrayList<>();
                        for (int j = 0; j < dayItemArrayJsonArray.length(); j++) {
                            JSONArray dayItemJsonArray = dayItemArrayJsonArray.optJSONArray(j);
                            KLog.d("debug record plan time " + dayItemJsonArray);
                            int v1 = dayItemJsonArray.optInt(0);
                            int v2 = dayItemJsonArray.optInt(1);
                            int v3 = dayItemJsonArray.optInt(2);
                            // Entries whose end is 0 or less are dropped and not drawn.
                            if (v2>0){
                                int[]timeItem = new int[3];
                                // minutes of the day mapped to pixels of the time bar
                                timeItem[0] = (int) Math.ceil((timeViewWidth*(v1*1.0))/1440);
                                // With a width of 720 px, a segment from 480 to 1080 minutes
                                // becomes ceil(720*480/1440) = 240 px to ceil(720*1080/1440) = 540
                                // px.
                                timeItem[1] = (int) Math.ceil((timeViewWidth*(v2*1.0))/1440);
                                // Type 4 stays 4 and the others go up by one, so 0 becomes 1 and 3
                                // also becomes 4.
                                timeItem[2] = v3 == 4 ? v3 : v3 + 1;
                                KLog.d("debug record plan time item = {" + timeItem[0] + "," + timeItem[1] + "," + timeItem[2]+"}");
                                recordPlanDayData.add(timeItem);
                            }
                        }
                        // The list is copied into an array because the drawable helper takes
                        // int[][].
                        int[][]itemData = new int[recordPlanDayData.size()][];
                        for (int j = 0; j < recordPlanDayData.size(); j++) {
                            itemData[j] = recordPlanDayData.get(j);
                        }
                        // Replaces day i's background with the drawn segments; the last argument
                        // is 24 when isNvr is true and 0 otherwise.
                        views[i].setBackground(RecordPlanTimeUtils.createTimeColorDrawable(requireActivity(),timeViewWidth,itemData,isNvr()?24.0F:0.0F));
                    }
                    KLog.d("debug record plan time end");
                }catch (Exception exception){
                    KLog.d("debug record plan time exception end " + exception);
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The same path is used by RecordPlanChangeWeekActivity.
        return "/api/storage/regular-record-property";
    }

    private final View.OnClickListener listener = view -> {
        int tag = (int) view.getTag();
        // Passes the day index, the schedule attribute id -2147483546 and isNvr to the setting
        // screen.
        RecordPlanTimeSettingActivity.start(requireActivity(),tag,-2147483546,isNvr());
    };

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    /**
     * Returns false here, so bars get 0 as last argument and the setting screen gets false; a
     * subclass can override it.
     */
    public boolean isNvr(){
        return false;
    }
}
