/*
 * Shows a menu of smart-alarm detection types, where each row opens its own configuration screen
 * through that screen's static start method. showContent shows or hides most rows according to
 * isCanShow on each row's sub-menu flag in the inherited deviceConfig. onCreate also adjusts rows
 * by config type: a ChannelNewConfigInfo hides the car-detection row, and an XVR channel hides the
 * area-intrusion row's parent and shows the people-detection row. The people row is not touched by
 * showContent, so its visibility comes only from onCreate and the layout. deviceConfigUrl returns
 * an empty string for this screen.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.SmartAlarmAreaIntrusionDetectionActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.SmartAlarmCarDetectionActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.SmartAlarmLoiteringDetectionActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.taltator.ibpct.page.device.config.nvr.EnterAreaConfigActivity;
import com.taltator.ibpct.page.device.config.nvr.FaceSnapActivity;
import com.taltator.ibpct.page.device.config.nvr.LeaveAreaActivity;
import com.taltator.ibpct.page.device.config.nvr.PeopleDetectionActivity;

/**
 * Holds no state of its own beyond the row views; all visibility decisions read the inherited
 * deviceConfig.
 */
public class DeviceSmartAlarmActivity extends BaseDeviceConfigActivity {
    /**
     * Launches the menu with a bare intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceSmartAlarmActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The view fields are bound in initView after setContentView, and the type-based checks
        // below run only after initViewModel.
        setContentView(R.layout.myls_activity_device_smart_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.smart_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
        // The car row is hidden here, but showContent sets that row's visibility from its own
        // flag, so any later showContent call can make it visible again.
        if (deviceConfig instanceof ChannelNewConfigInfo) {
            carDetectionTextView.setVisibility(View.GONE);
            // Hiding the parent rather than the TextView keeps the area-intrusion row hidden even
            // when showContent later sets the TextView itself to visible.
            if (((ChannelNewConfigInfo) deviceConfig).isXVR()) {
                ((View) areaIntrusionDetectionTextView.getParent()).setVisibility(View.GONE);
                peopleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One TextView per detection type, each bound in initView and used as the click target that
     * opens that type's screen.
     */
    private TextView areaIntrusionDetectionTextView;
    private TextView outOfBoundsDetectionTextView;
    private TextView loiteringDetectionTextView;
    private TextView peopleGatheringDetectionTextView;
    private TextView carDetectionTextView;
    private TextView enterAreaTextView;
    private TextView leaveAreaTextView;
    private TextView faceSnapTextView;
    private TextView peopleTextView;
    private TextView noParkingTextView;
    private TextView lineTextView;

    private void initView() {
        areaIntrusionDetectionTextView = findViewById(R.id.area_intrusion_detection);
        outOfBoundsDetectionTextView = findViewById(R.id.out_of_bounds_detection);
        loiteringDetectionTextView = findViewById(R.id.loitering_detection);
        peopleGatheringDetectionTextView = findViewById(R.id.people_gathering_detection);
        carDetectionTextView = findViewById(R.id.car_detection);
        enterAreaTextView = findViewById(R.id.enter_area_detection);
        leaveAreaTextView = findViewById(R.id.leave_area_detection);
        faceSnapTextView = findViewById(R.id.face_snap_detection);
        peopleTextView = findViewById(R.id.people_detection);
        noParkingTextView = findViewById(R.id.no_parking_detection);
        lineTextView = findViewById(R.id.line_detection);
        // peopleTextView is the only row whose visibility showContent never changes; it becomes
        // visible only in the XVR branch of onCreate.
        peopleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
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

        // These two rows use requireActivity() as the launch context, where the other rows pass
        // this activity directly.
        noParkingTextView.setOnClickListener(view -> NoParkingSmartActivity.start(requireActivity()));

        lineTextView.setOnClickListener(view -> DeviceSmartLineActivity.start(requireActivity()));
    }

    /**
     * Each listed row is shown only when isCanShow passes for its flag, and is otherwise removed
     * from the layout with GONE. Nothing changes when no config is loaded.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        areaIntrusionDetectionTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483568)) ? View.VISIBLE : View.GONE);
        outOfBoundsDetectionTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483564)) ? View.VISIBLE : View.GONE);
        loiteringDetectionTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483560)) ? View.VISIBLE : View.GONE);
        peopleGatheringDetectionTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483556)) ? View.VISIBLE : View.GONE);
        carDetectionTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483552)) ? View.VISIBLE : View.GONE);
        enterAreaTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483505)) ? View.VISIBLE : View.GONE);
        leaveAreaTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483501)) ? View.VISIBLE : View.GONE);
        faceSnapTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483482)) ? View.VISIBLE : View.GONE);
        noParkingTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483497)) ? View.VISIBLE : View.GONE);
        lineTextView.setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483490)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty path, since this menu only routes to other screens.
     */
    @Override
    public String deviceConfigUrl() {
        return "";
    }


}
