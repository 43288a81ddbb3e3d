/*
 * Shows the linkage settings screen for one alarm event type of a device, using the inherited
 * deviceConfig. The chosen type is held in alarmType, an index shared by ALARM_TYPE and ALARM_CMD.
 * Picking a type from the options dialog stores the index, updates the screen through showContent,
 * and refreshes deviceConfig from the path that deviceConfigUrl returns for that index.
 * showContent enables or disables each row from deviceConfig's sub-menu flags. The other rows open
 * sub-screens that receive alarmType, and the call alarm row sends a setting instead.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceLinkageConfigurationActivity extends BaseDeviceConfigActivity {
    /**
     * Label resources indexed in step with ALARM_CMD; index i's label is listed only when
     * deviceConfig enables ALARM_CMD[i].
     */
    private static final int[] ALARM_TYPE = {R.string.alert_push, R.string.area_intrusion_detection, R.string.outofbounds_type_event, R.string.wandering_type_event, R.string.people_gathering_detection, R.string.car_shape_type_event, R.string.config_enter_area, R.string.config_leave_area};
    // Sub menu command ids matching each entry of ALARM_TYPE
    private static final int[] ALARM_CMD = {-2147483584, -2147483576, -2147483572,
            -2147483568, -2147483564,
            -2147483560, -2147483517,
            -2147483513};

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceLinkageConfigurationActivity.class);
        context.startActivity(intent);
    }

    private TextView alarmTypeTextView;
    private TextView alarmTypeStateTextView;
    private TextView alarmOutputLinkageTextView;
    private TextView soundAlarmLinkageTextView;
    private View flashAlarmLinkageSwitch;

    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Index into ALARM_TYPE and ALARM_CMD; it also picks the branch in deviceConfigUrl and is
     * passed to the sound and flash sub-screens.
     */
    private int alarmType = 0;
    private View callAlarmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_linkage_configuration);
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
                // No dialog is built before the config exists, because the option lists below
                // query it.
                if (deviceConfig == null) {
                    return;
                }
                // The dialog and its listener are made once and reused; the listener reads
                // deviceConfig at selection time, not when it was created.
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int id) {
                            // Map the position among the visible options back to an index in ALARM_TYPE
                            int realPosition = 0;
                            // Walks the same visible-entry filter used to build the list, so the
                            // dialog position is counted only over shown entries. With entry 1
                            // hidden, position 1 gives: i=0 shown, counter 0, bumped to 1; i=1
                            // skipped; i=2 shown, counter 1 equals 1, so alarmType = 2.
                            for (int i = 0; i < ALARM_TYPE.length; i++) {
                                if (isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))) {
                                    if (realPosition == position) {
                                        alarmType = i;
                                    }
                                    realPosition += 1;
                                }
                            }
                            // Updates the label and enabled states first, then reloads the config
                            // from the new type's path.
                            showContent();
                            if (deviceConfig != null) {
                                showLoading();
                                deviceConfig.refresh(deviceConfigUrl());
                            }
                        }
                    });
                }
                List<String> optionsList = new ArrayList<>();
                int realPosition = 0;
                // Stays 0 when the current alarmType is hidden, so the first visible option is
                // preselected.
                int currPosition = 0;
                for (int i = 0; i < ALARM_TYPE.length; i++) {
                    if (isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))) {
                        optionsList.add(getString(ALARM_TYPE[i]));
                        if (alarmType == i) {
                            currPosition = realPosition;
                        }
                        realPosition += 1;
                    }
                }
                // With nothing shown there is nothing to choose, and optionsList.get(0) below
                // would throw on an empty list.
                if (optionsList.isEmpty()) {
                    return;
                }
                optionsDialogFragment.setOptionsList(optionsList, optionsList.get(currPosition));
                optionsDialogFragment.show(getSupportFragmentManager(), "choose_alarm_type");
            }
        });
        alarmOutputLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkageConfigurationAlarmOutputActivity.start(DeviceLinkageConfigurationActivity.this);
            }
        });
        soundAlarmLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkageConfigurationSoundAlarmLinkageActivity.start(DeviceLinkageConfigurationActivity.this, alarmType);
            }
        });
        // Opens the flash linkage screen for the current alarmType.
        flashAlarmLinkageSwitch.setOnClickListener(v -> LightAlarmLinkageActivity.start(requireActivity(), alarmType));
        callAlarmView = findViewById(R.id.call_alarm);
        callAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Sends the setting with an empty value and raises the inherited isWaitSettingBack
                // flag while loading is shown.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483538, "");
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Each row is enabled only when its sub-menu id is enabled. The flash switch and the first
        // child of its parent both follow the same id.
        callAlarmView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));
        ((ViewGroup) flashAlarmLinkageSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
        flashAlarmLinkageSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
        alarmOutputLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483543)));
        soundAlarmLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483542)));
        // ALARM_TYPE holds string resource ids, so the label is set from the resource at
        // alarmType.
        alarmTypeStateTextView.setText(ALARM_TYPE[alarmType]);
    }

    @Override
    public String deviceConfigUrl() {
        // Maps alarmType to an event API path in the same order as ALARM_TYPE. For example, index
        // 2 gives "/api/event/line-crossing". The onOption listener passes this path to refresh.
        if (alarmType == 0) {
            return "/api/event/alarm-schedule";
        } else if (alarmType == 1) {
            return "/api/event/intrusion";
        } else if (alarmType == 2) {
            return "/api/event/line-crossing";
        } else if (alarmType == 3) {
            return "/api/event/loitering";
        } else if (alarmType == 4) {
            return "/api/event/people-gathering";
        } else if (alarmType == 5) {
            return "/api/event/vehicle";
        } else if (alarmType == 6) {
            return "/api/event/region-entrance";
        } else if (alarmType == 7) {
            return "/api/event/region-exiting";
        } else if (alarmType == 8) {
            return "/api/event/face-snap";
        }
        // Any index without a branch gets null.
        return null;
    }
}
