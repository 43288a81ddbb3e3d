/*
 * Drives a settings screen for one smart alarm type, and the subclass picks that type through the
 * code returned by getActionOptions. The code chooses the endpoint in deviceConfigUrl and the area
 * screen that opens on a tap. Offsets from it address the related sub-settings: the code itself is
 * the on/off switch, plus one is the detection area and plus two is the time period. showContent
 * attaches the click and switch listeners once, then enables each row from deviceConfig and fills
 * in the switch state and the all-day or custom period label. Subclasses supply the layout, the
 * title and the three views.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.DetectionAreaEnterDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.DetectionAreaLeaveDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.DetectionFaceSnapDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Locale;

import org.json.JSONArray;

public abstract class BaseSmartAlarmActivity extends BaseDeviceConfigActivity {

    /**
     * Makes setSettingListener attach listeners only once, even though showContent can run many
     * times; it is set inside the time view check, so a null time view leaves it false.
     */
    private boolean isSettingListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getShowTitle());
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
    }

    private void setSettingListener() {
        if (!isSettingListener) {
            if (getTimeTextView() != null) {
                // The listener goes on the first child of the time text view's parent, so a view
                // in that row takes the tap rather than the text itself; the period screen
                // receives the base code plus two.
                isSettingListener = true;
                ((ViewGroup) getTimeTextView().getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmInputDetectionPeriodActivity.start(BaseSmartAlarmActivity.this, getActionOptions() + 2);
                    }
                });
            }
            if (getAreaView() != null) {
                getAreaView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each branch matches the base code against one of the fixed values also
                        // used in deviceConfigUrl and opens that type's area screen; any other
                        // code makes the tap do nothing.
                        if (getActionOptions() == -2147483575) {
                            DetectionAreaAreaIntrusionDetectionActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483571) {
                            DetectionAreaOutOfBoundsDetectionActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483567) {
                            DetectionAreaLoiteringDetectionActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483563) {
                            DetectionAreaPeopleGatheringDetectionActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483559) {
                            DetectionAreaCarDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483516) {
                            DetectionAreaEnterDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483512) {
                            DetectionAreaLeaveDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                        } else if (getActionOptions() == -2147483508) {
                            DetectionFaceSnapDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                        }

                    }
                });
            }

            if (getMySwitchView() != null) {
                getMySwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling sends "1" for on or "0" for off under the base code; with no
                        // deviceConfig yet, no request is sent and no loading is shown.
                        if (deviceConfig != null) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(getActionOptions(), isChecked ? "1" : "0");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showContent() {
        setSettingListener();
        // With no deviceConfig nothing is filled in, but the listeners above are already attached.
        if (deviceConfig == null) {
            return;
        }
        ((View) getMySwitchView().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions())));

        // Each row is enabled from its own sub-menu code: the base code for the switch row, plus
        // one for the area view and plus two for the time row.
        getAreaView().setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions() + 1)));

        ((ViewGroup) getTimeTextView().getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions() + 2)));


        // The switch shows as checked only when the stored value is exactly "1"; an empty or
        // missing value leaves it unchecked.
        String switchStatus = deviceConfig.querySubAttr(getActionOptions(), "");
        getMySwitchView().setCheckedStatus(TextUtils.equals(switchStatus, "1"));


        //Parse the time period information
        String jsonString = deviceConfig.querySubAttr(getActionOptions() + 2, "");

        // Starts as true, so an empty period value, or any exception while parsing, such as a day
        // entry that is not an array, still shows all-day detection.
        boolean isFullTime = true;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray allDayArray = new JSONArray();
                JSONArray allDayArray1 = new JSONArray();

                // Two forms of a whole day are accepted, 00:00 to 23:59 and 00:00 to 24:00, and
                // each is compared as its JSON text, e.g. ["00:00","23:59"]; Locale.US keeps the
                // digits ASCII.
                String allDay_00_00 = String.format(Locale.US, "%02d:%02d", 0, 0);
                String allDay_23_59 = String.format(Locale.US, "%02d:%02d", 23, 59);
                String allDay_24_00 = String.format(Locale.US, "%02d:%02d", 24, 0);

                allDayArray.put(allDay_00_00);
                allDayArray1.put(allDay_00_00);
                allDayArray.put(allDay_23_59);
                allDayArray1.put(allDay_24_00);

                JSONArray rootArray = new JSONArray(jsonString);

                int journalCount = 0;

                // Each outer entry is one day's list of periods; the break counts a day at most
                // once. Example: seven days each holding ["00:00","24:00"] give journalCount 7 and
                // the all-day label, while six such days plus one holding ["08:00","18:00"] give 6
                // and the custom label.
                for (int i = 0; i < rootArray.length(); i++) {
                    JSONArray jsonArray = rootArray.optJSONArray(i);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (TextUtils.equals(allDayArray.toString(), jsonArray.optString(j)) || TextUtils.equals(allDayArray1.toString(), jsonArray.optString(j))) {
                            journalCount += 1;
                            break;
                        }
                    }
                }

                if (journalCount >= 7) {
                    isFullTime = true;
                } else {
                    isFullTime = false;
                }
            } catch (Exception e) {

            }
        }

        getTimeTextView().setText(isFullTime ? R.string.all_day_detection : R.string.custom_time_period);

    }


    public abstract int getLayoutId();

    public abstract MySwitchView getMySwitchView();

    public abstract View getAreaView();

    public abstract TextView getTimeTextView();

    public abstract String getShowTitle();


    /**
     * The base code for this alarm type; the +1 and +2 offsets used above rely on its sub-settings
     * being numbered in sequence from it.
     */
    public abstract int getActionOptions();

    @Override
    public String deviceConfigUrl() {
        // Maps the same eight codes to their endpoint paths; any other code yields an empty
        // string.
        if (getActionOptions() == -2147483575) {
            return "/api/event/intrusion";
        } else if (getActionOptions() == -2147483571) {
            return "/api/event/line-crossing";
        } else if (getActionOptions() == -2147483567) {
            return "/api/event/loitering";
        } else if (getActionOptions() == -2147483563) {
            return "/api/event/people-gathering";
        } else if (getActionOptions() == -2147483559) {
            return "/api/event/vehicle";
        } else if (getActionOptions() == -2147483516) {
            return "/api/event/region-entrance";
        } else if (getActionOptions() == -2147483512) {
            return "/api/event/region-exiting";
        } else if (getActionOptions() == -2147483508) {
            return "/api/event/face-snap";
        }
        return "";
    }
}
