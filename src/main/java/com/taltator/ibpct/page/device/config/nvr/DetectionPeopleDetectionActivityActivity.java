/*
 * Human detection settings screen: two seek bars, sensitivity (0 to 100) and time threshold (1 to
 * 10), are given the same listener, which picks the JSON key by the bar's id. After each user
 * move, the new value is written to deviceConfig, and setDataContent then re-reads the "data" JSON
 * and redraws both bars and their labels through showBar. showContent runs the same redraw after
 * the base refresh. The warning area block is hidden on this screen.
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseSmartAlarmAreaActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Human detection settings screen. Sensitivity and time threshold are edited here, and they are
 * written to deviceConfig under deviceConfigOptions().
 */
public class DetectionPeopleDetectionActivityActivity extends BaseSmartAlarmAreaActivity {

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private SeekBar timeThresholdSeekbar;
    private TextView timeThreshold;
    public static void start(Context context){
        Intent starter = new Intent(context, DetectionPeopleDetectionActivityActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_detection_people_detection_activity);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The layout is inflated first, because initView finds its views in it.
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        timeThresholdSeekbar = findViewById(R.id.time_threshold_seekbar);
        timeThreshold = findViewById(R.id.time_threshold);
        findViewById(R.id.warning_area_layout).setVisibility(View.GONE);
        setSeekBarListener(sensitivityRangeSeekbar,deviceConfigOptions());
        setSeekBarListener(timeThresholdSeekbar,deviceConfigOptions());
        // The base initView runs last, after both bars have their listeners.
        super.initView();
    }

    /**
     * 设置SeekBar的监听
     * @param seekBar
     */
    private void setSeekBarListener(SeekBar seekBar,int options) {
        // The tag holds the options key, and the listener reads it back with an (Integer) cast.
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is skipped when its own setProgress calls in showBar trigger it, so a
                // refresh does not write again.
                if(!fromUser){
                    return;
                }
                if (deviceConfig != null) {
                    try{
                        JSONObject jsonObject = new JSONObject();
                        // time_threshold_seekbar writes under "time", and any other bar writes
                        // under "sensitivity".
                        if(seekBar.getId() == R.id.time_threshold_seekbar){
                            jsonObject.put("time",progress);
                        }else{
                            jsonObject.put("sensitivity",progress);
                        }
                        deviceConfig.setting((Integer)seekBar.getTag(),jsonObject.toString());
                        setDataContent();
                    }catch (JSONException e){

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    /**
     * Fills the sensitivity and time threshold texts and bars from the "data" sub-attribute. It does
     * nothing when deviceConfig is null or the data is empty.
     */
    private void setDataContent(){
        if(deviceConfig != null){
            String data = deviceConfig.querySubAttr(deviceConfigOptions(),"data");
            if(!TextUtils.isEmpty(data)){
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    // 灵敏度0-100
                    int sensitivity = jsonObject.optInt("sensitivity");
                    jsonObject.optInt("faceSnapValue");
                    showBar(sensitivityRangeSeekbar, sensitivityRange, 0, 100, sensitivity);
                    // optInt gives 0 when "time" is missing. That is below the minimum of 1, and
                    // the label still shows 0.
                    showBar(timeThresholdSeekbar, timeThreshold, 1, 10, jsonObject.optInt("time"));
                }catch (JSONException e){

                }
            }
        }
    }

    /** Shows a value beside its bar and sets the bar to it within min..max. */
    private void showBar(SeekBar bar, TextView text, int min, int max, int value) {
        text.setText(String.valueOf(value));
        // setMin exists only from API 26. On older devices the bar starts at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bar.setMin(min);
        }
        bar.setMax(max);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(value,true);
        } else {
            bar.setProgress(value);
        }
    }

    @Override
    public String deviceConfigUrl() {
        // This is the server path for this screen's config, used by the base class.
        return "/api/event/human-detect";
    }

    @Override
    public int getAreaOptions() {
        // The area options key is the config options key plus one.
        return deviceConfigOptions()+1;
    }

    public int deviceConfigOptions(){
        return -2147483475;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
