/*
 * Lists the smart-alarm detection types and opens a separate settings screen for each one; no
 * setting is written from here. onCreate binds the eight rows and wires their click handlers, then
 * runs initViewModel. After that, it hides the vehicle detection row when deviceConfig is a
 * ChannelNewConfigInfo. showContent does nothing without a config; otherwise it enables each row
 * by isCanShow on the isSubMenuEnable result for that row's own key.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.EnterAreaConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.FaceSnapActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.LeaveAreaActivity;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;

public class DeviceSmartAlarmActivity extends BaseDeviceConfigActivity {
    /**
     * Each row opens one detection screen and is enabled or disabled by its key in showContent.
     */
    private TextView areaIntrusionDetectionTextView;
    private TextView outOfBoundsDetectionTextView;
    private TextView loiteringDetectionTextView;
    private TextView peopleGatheringDetectionTextView;
    private TextView carDetectionTextView;
    private TextView enterAreaTextView;
    private TextView leaveAreaTextView;
    private TextView faceSnapTextView;

    /**
     * The intent carries no extras and sets no FLAG_ACTIVITY_NEW_TASK, so callers should pass an
     * Activity context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,DeviceSmartAlarmActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_smart_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.smart_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // The views are bound before initViewModel, so showContent finds non-null fields whenever
        // it runs.
        initView();
        initViewModel();

        // channel configs have no vehicle detection entry
        if(deviceConfig instanceof ChannelNewConfigInfo){
            // This check runs after initViewModel. A null deviceConfig fails instanceof, so in
            // that case the vehicle row stays visible.
            carDetectionTextView.setVisibility(View.GONE);
        }
    }



    private void initView(){
        areaIntrusionDetectionTextView = findViewById(R.id.area_intrusion_detection);
        outOfBoundsDetectionTextView = findViewById(R.id.out_of_bounds_detection);
        loiteringDetectionTextView = findViewById(R.id.loitering_detection);
        peopleGatheringDetectionTextView = findViewById(R.id.people_gathering_detection);
        carDetectionTextView = findViewById(R.id.car_detection);
        enterAreaTextView = findViewById(R.id.enter_area_detection);
        leaveAreaTextView = findViewById(R.id.leave_area_detection);
        faceSnapTextView = findViewById(R.id.face_snap_detection);


        // Each click passes only this activity as context; the target screens get no key, channel
        // or config through the intent.
        areaIntrusionDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmAreaIntrusionDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        outOfBoundsDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmOutOfBoundsDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        loiteringDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmLoiteringDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        peopleGatheringDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmPeopleGatheringDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        // The listener is wired even when the row is hidden for channel configs; a GONE view
        // cannot be tapped.
        carDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmCarDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        enterAreaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterAreaConfigActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        leaveAreaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveAreaActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        faceSnapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSnapActivity.start(DeviceSmartAlarmActivity.this);
            }
        });

    }


    @Override
    public String deviceConfigUrl(){
        return "";
    }


    @Override
    public void showContent() {
        // With no config every row keeps whatever enabled state the layout gave it.
        if(deviceConfig==null){
            return;
        }

        // Each row is enabled only when isCanShow accepts isSubMenuEnable for that row's own key;
        // rows do not depend on one another.
        areaIntrusionDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483576)));
        outOfBoundsDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483572)));
        loiteringDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483568)));
        peopleGatheringDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483564)));
        // This is set even when onCreate hid the row; the row stays GONE either way.
        carDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483560)));

        // The enter-area, leave-area and face-snap rows are gated the same way, by their own keys.
        enterAreaTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483517)));
        leaveAreaTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483513)));
        faceSnapTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483509)));

    }


}
