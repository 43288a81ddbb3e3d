/*
 * Shared screen for one smart detection alarm, keyed by the integer code the subclass returns from
 * getActionOptions(). The code picks the endpoint path and the detection-area screen, while code,
 * code+1 and code+2 address the enable switch, the area row and the time-period row in the device
 * config. showContent attaches the click and switch listeners once, enables each row from its menu
 * flags and sums up the weekly schedule as all-day or custom. Toggling the switch sends a setting
 * whose result the base class handles, and coming back from a sub-screen reloads the config.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DetectionAreaAreaIntrusionDetectionActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DetectionAreaCarDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DetectionAreaLoiteringDetectionActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.DetectionNoParkingDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionAreaEnterDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.DetectionAreaLeaveDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionFaceSnapDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionPeopleDetectionActivityActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Locale;

import org.json.JSONArray;

public abstract class BaseSmartAlarmActivity extends BaseDeviceConfigActivity {
    /**
     * Keeps listeners from being attached on every showContent call; it becomes true only when the
     * time row exists.
     */
    private boolean isSettingListener = false;
    /**
     * Set in onPause so that onResume reloads after returning from a sub-screen, but not on first
     * display.
     */
    private boolean canRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout must hold the switch, area view and time text view returned by the subclass
        // getters, since showContent uses them without null checks.
        setContentView(getLayoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getShowTitle());
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
    }
    private void setSettingListener(){
        if(!isSettingListener){
            // The clickable time row is the first child of the time text view's parent. It opens
            // the period editor for code+2, the same key showContent reads the schedule from.
            if(getTimeTextView() != null){
                isSettingListener = true;
                ((ViewGroup)getTimeTextView().getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmInputDetectionPeriodActivity.start(BaseSmartAlarmActivity.this,getActionOptions()+2);
                    }
                });
            }
            if(getAreaView() != null){
                getAreaView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each known action code opens its own detection-area screen; any other
                        // code makes the click do nothing.
                        if(getActionOptions() == -2147483567){
                            DetectionAreaAreaIntrusionDetectionActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483563){
                            DetectionAreaOutOfBoundsDetectionActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483559){
                            DetectionAreaLoiteringDetectionActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483555){
                            DetectionAreaPeopleGatheringDetectionActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483551){
                            DetectionAreaCarDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483504){
                            DetectionAreaEnterDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483500){
                            DetectionAreaLeaveDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483481){
                            DetectionFaceSnapDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483475){
                            DetectionPeopleDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483496){
                            DetectionNoParkingDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                            return;
                        }
                        if(getActionOptions() == -2147483489){
                            DetectionAreaLineDetectionActivity.start(requireActivity());
                        }
                    }
                });
            }

            if(getMySwitchView() != null){
                getMySwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The new state is sent as "1" or "0" under the action code.
                        // isWaitSettingBack is raised first so the base setting observer treats
                        // the reply as this screen's.
                        if(deviceConfig!= null){
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(getActionOptions(),isChecked? "1":"0");
                        }
                    }
                });
            }
        }
    }
    @Override
    public void showContent() {
        // Listeners are attached before the null check, so they exist even while no config is
        // loaded.
        setSettingListener();
        // Past this point, rows are enabled from the show bit 0x02 of the sub-menu flags for code,
        // code+1 and code+2. The switch row is the switch's parent, and the time row is the first
        // child of the time text view's parent.
        if(deviceConfig == null) return;
        ((View)getMySwitchView().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions())));
        getAreaView().setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions()+1)));
        ((ViewGroup)getTimeTextView().getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions()+2)));
        {
            // The switch is on only for the exact value "1".
            String subInfo = deviceConfig.querySubAttr(getActionOptions(),"");
            getMySwitchView().setCheckedStatus(TextUtils.equals(subInfo,"1"));
        }
        //查时间段，7天都是全天则为全天检测
        {
            // 0 means all-day. It stays 0 when there is no schedule or when the schedule fails to
            // parse part way.
            int time_status = 0;
            String time_period = deviceConfig.querySubAttr(getActionOptions()+2,"");
            if(!TextUtils.isEmpty(time_period)) {
                try {
                    JSONArray checkArray = new JSONArray();
                    JSONArray fullArray = new JSONArray();
                    // Each day's entries are strings compared with the JSON text of
                    // ["00:00","23:59"] or ["00:00","24:00"]; a day holding either one counts
                    // once.
                    String _0 = String.format(Locale.US,"%02d:%02d",0,0);
                    String _24 = String.format(Locale.US,"%02d:%02d",23,59);
                    String _24_0 = String.format(Locale.US,"%02d:%02d",24,0);
                    checkArray.put(_0);
                    fullArray.put(_0);
                    checkArray.put(_24);fullArray.put(_24_0);
                    JSONArray timeSpaceArray = new JSONArray(time_period);
                    int checkTimes = 0;
                    for(int i = 0;i < timeSpaceArray.length();i++){
                        JSONArray time = timeSpaceArray.optJSONArray(i);
                        for(int j = 0;j < time.length();j++){
                            if(TextUtils.equals(checkArray.toString(),time.optString(j))) {
                                checkTimes++;
                                break;
                            }
                            if(TextUtils.equals(fullArray.toString(),time.optString(j))) {
                                checkTimes++;
                                break;
                            }
                        }
                    }
                    // For example, seven days each holding ["00:00","24:00"] give checkTimes 7 and
                    // the all-day text. If one day differs, only 6 match and the custom text is
                    // shown.
                    if(checkTimes >= 7){
                        time_status = 0;
                    } else {
                        time_status = 1;
                    }
                } catch (Exception e) {
                }
            }
            getTimeTextView().setText(time_status == 0 ? R.string.all_day_detection: R.string.custom_time_period);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already redrawn from the cached config. This reload has no fallback
        // to the default refresh, so a false return shows no loading indicator.
        if(canRefresh){
            canRefresh = false;
            if(deviceConfig.refresh(deviceConfigUrl())){
                showLoading();
                refresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canRefresh = true;
    }

    @Override
    public String deviceConfigUrl() {
        // Maps each action code to its endpoint path. Other codes return an empty string, which
        // makes the base config observer skip its reload after showing cached data.
        if(getActionOptions() == -2147483567){
            return "/api/event/intrusion";
        }
        if(getActionOptions() == -2147483563){
            return "/api/event/line-crossing";
        }
        if(getActionOptions() == -2147483559){
            return "/api/event/loitering";
        }
        if(getActionOptions() == -2147483555){
            return "/api/event/people-gathering";
        }
        if(getActionOptions() == -2147483551){
            return "/api/event/vehicle";
        }
        if(getActionOptions() == -2147483504){
            return "/api/event/region-entrance";
        }
        if(getActionOptions() == -2147483500){
            return "/api/event/region-exiting";
        }
        if(getActionOptions() == -2147483481){
            return "/api/event/face-snap";
        }
        if(getActionOptions() == -2147483475){
            return "/api/event/human-detect";
        }
        if(getActionOptions() == -2147483496){
            return "/api/event/illegal-parking";
        }
        if(getActionOptions() == -2147483489){
            return "/api/event/line-crossing-count";
        }
        return "";
    }

    /**
     * The base code; +1 and +2 address the area and time-period sub-options.
     */
    public abstract int getActionOptions();
    public abstract int getLayoutId();
    public abstract String getShowTitle();
    public abstract MySwitchView getMySwitchView();
    public abstract View getAreaView();
    public abstract TextView getTimeTextView();
}
