/*
 * Shows a screen where the user picks one alarm event type, then opens the output, sound or light
 * linkage pages for that type, or sends a call alarm. The chosen type is held in alarmType, an
 * index shared by ALARM_TYPE and ALARM_CMD. That index is passed to each linkage page and selects
 * the path that deviceConfigUrl returns. Picking a type updates the labels through showContent,
 * then asks deviceConfig to refresh from the new path while a loading view is shown. Only types
 * whose sub menu deviceConfig reports as enabled are offered, so a position in the choice list can
 * differ from the array index.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Linkage configuration of the device's alarm events.
 */
public class DeviceLinkageConfigurationActivity extends BaseDeviceConfigActivity {

    /**
     * Labels of the alarm types; entry i pairs with entry i of ALARM_CMD and with the alarmType
     * value i handled in deviceConfigUrl.
     */
    private static final int[] ALARM_TYPE = new int[]{
            R.string.alert_push,
            R.string.area_intrusion_detection,
            R.string.out_of_bounds_detection,
            R.string.loitering_detection,
            R.string.people_gathering_detection,
            R.string.car_shape_type_event,
            R.string.config_enter_area,
            R.string.config_leave_area,
    };

    // Sub menu ids, one for each entry of ALARM_TYPE
    private static final int[] ALARM_CMD = new int[]{
            -2147483583,
            -2147483568,
            -2147483564,
            -2147483560,
            -2147483556,
            -2147483552,
            -2147483505,
            -2147483501,
    };

    private TextView alarmTypeTextView;
    private TextView alarmTypeStateTextView;
    private TextView alarmOutputLinkageTextView;
    private TextView soundAlarmLinkageTextView;
    private View flashAlarmLinkageSwitch;
    private View callAlarmView;

    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Index into ALARM_TYPE of the selected type; it starts at the first entry.
     */
    private int alarmType = 0;

    /**
     * Starts the screen with no extras, so it always opens on the first alarm type.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DeviceLinkageConfigurationActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_device_linkage_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView() {
        alarmTypeTextView = findViewById(R.id.alarm_type);
        alarmTypeStateTextView = findViewById(R.id.alarm_type_state);
        alarmOutputLinkageTextView = findViewById(R.id.alarm_output_linkage);
        soundAlarmLinkageTextView = findViewById(R.id.sound_alarm_linkage);
        flashAlarmLinkageSwitch = findViewById(R.id.flash_alarm_linkage_layout);
        alarmTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded config there is no way to tell which types are enabled, so the
                // click does nothing.
                if(deviceConfig == null) {
                    return;
                }
                // The dialog and its listener are created on the first click and reused on later
                // clicks.
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int pos, int requestCode) {
                            // Maps the picked list position back to an array index by counting
                            // only the enabled types. For example, if only entries 0, 2 and 5 are
                            // enabled, position 2 gives alarmType 5.
                            int count = 0;
                            for(int i = 0;i<ALARM_TYPE.length;i++){
                                if(isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))){
                                    if(count == pos){
                                        alarmType = i;
                                    }
                                    count++;
                                }
                            }

                            // Updates the labels for the new type right away; the config is then
                            // fetched again from the path that deviceConfigUrl gives for the new
                            // alarmType.
                            showContent();
                            if(deviceConfig != null){
                                showLoading();
                                deviceConfig.refresh(deviceConfigUrl());
                            }
                        }
                    });
                }

                // Builds the option labels from the enabled types only, in array order.
                // currentItem becomes the list position of the current alarmType, and stays 0 when
                // that type is not among the enabled ones.
                List<String> dataList = new ArrayList<>();
                int currentItem = 0;
                int count = 0;
                for(int i = 0;i<ALARM_TYPE.length;i++){
                    if(isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))){
                        String itemString = getString(ALARM_TYPE[i]);
                        dataList.add(itemString);
                        if(alarmType == i){
                            currentItem = count;
                        }
                        count++;
                    }
                }
                // If no type is enabled there is nothing to choose, so no dialog is shown.
                if(dataList.isEmpty()){
                    return;
                }
                optionsDialogFragment.setOptionsList(dataList,dataList.get(currentItem));
                optionsDialogFragment.show(getSupportFragmentManager(),"choose_alarm_type");

            }
        });
        alarmOutputLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each linkage page receives the array index of the selected type, not its list
                // position.
                LinkageConfigurationAlarmOutputActivity.start(DeviceLinkageConfigurationActivity.this,alarmType);
            }
        });
        soundAlarmLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkageConfigurationSoundAlarmLinkageActivity.start(DeviceLinkageConfigurationActivity.this,alarmType);
            }
        });
        flashAlarmLinkageSwitch.setOnClickListener(v -> {
            LightAlarmLinkageActivity.start(requireActivity(),alarmType);
        });
        callAlarmView = findViewById(R.id.call_alarm);
        callAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null) {
                    return;
                }
                // Shows the loading view and sets isWaitSettingBack before the call alarm setting
                // is sent with an empty value.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483526,"");
            }
        });
    }

    /**
     * Enables each linkage entry only when deviceConfig reports its sub menu as enabled, and shows
     * the label of the selected type. Until a config is loaded, the views keep their current
     * state.
     */
    @Override
    public void showContent() {
        if(deviceConfig == null)
            return;
        callAlarmView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483526)));
        ((ViewGroup)flashAlarmLinkageSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483528)));
        // The flash entry and the first child of its parent share one sub menu check, so both are
        // enabled or disabled together.
        flashAlarmLinkageSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483528)));
        alarmOutputLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483535)));
        soundAlarmLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483534)));
        alarmTypeStateTextView.setText(ALARM_TYPE[alarmType]);
    }

    /**
     * Maps alarmType to the path used for the config request. Values 0 to 7 follow the order of
     * ALARM_TYPE; for example, alarmType 2 gives the line-crossing path.
     */
    @Override
    public String deviceConfigUrl() {
        if(alarmType == 0)
            return "/api/event/alarm-schedule";
        else if(alarmType == 1)
            return "/api/event/intrusion";
        else if(alarmType == 2)
            return "/api/event/line-crossing";
        else if(alarmType == 3)
            return "/api/event/loitering";
        else if(alarmType == 4)
            return "/api/event/people-gathering";
        else if(alarmType == 5)
            return "/api/event/vehicle";
        else if(alarmType == 6)
            return "/api/event/region-entrance";
        else if(alarmType == 7)
            return "/api/event/region-exiting";
        else if(alarmType == 8)
            return "/api/event/face-snap";
        else if(alarmType == 11)
            return "/api/event/human-detect";
        // Any alarmType not matched above yields no path.
        return null;
    }
}
