/*
 * Settings screen for an entrance-detection area, with human and car toggles and a 0–100
 * sensitivity slider. Each user change sends a one-key JSON object through the inherited
 * deviceConfig.setting under the key from deviceConfigOptions(). setDataContent then reads the
 * stored "data" sub-attribute back and redraws every control, so the views always mirror stored
 * data rather than local clicks. showContent triggers the first redraw, and the area editing uses
 * getAreaOptions, which is one above the config key.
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

public class DetectionAreaEnterDetectionActivityActivity extends BaseSmartAlarmAreaActivity {

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;

    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView humanTextView,carTextView;

    public static void start(Context mContext) {
        // Starts the screen without extras, so everything shown comes from the inherited config
        // state.
        Intent intent = new Intent(mContext, DetectionAreaEnterDetectionActivityActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_detection_area_enter_detection_activity);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);

        // seekbar
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);

        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        // The slider is tagged with the same option key the toggles write to, so all three
        // controls update one config entry.
        setSeekBarListener(sensitivityRangeSeekbar, deviceConfigOptions());

        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the inverse of the current activated state, and the view is
                // not flipped here. For example, an activated toggle sends {"humanEnable":false},
                // and setDataContent then clears it from the stored data.
                boolean activated = v.isActivated();
                try {
                    // If building the JSON fails, the exception is swallowed and nothing is
                    // written or redrawn.
                    JSONObject json = new JSONObject();
                    json.put("humanEnable", !activated);
                    deviceConfig.setting(deviceConfigOptions(), json.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the human toggle, but for the "carEnable" key.
                boolean activated = v.isActivated();
                try {
                    JSONObject json = new JSONObject();
                    json.put("carEnable", !activated);
                    deviceConfig.setting(deviceConfigOptions(), json.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });

        // Runs after the fields and listeners above are set, so base-class code that reaches
        // showContent finds the views assigned.
        super.initView();
    }

    private void setSeekBarListener(SeekBar seekBar, int options) {
        // The option key travels on the bar's tag and the listener reads it back from the bar
        // instead of capturing the parameter.
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write, because setProgress in setDataContent reports fromUser as
                // false, so a redraw does not send the value back.
                if (fromUser && deviceConfig != null) {
                    try {
                        JSONObject json = new JSONObject();
                        // A bar with id time_threshold_seekbar writes "time", and any other bar
                        // writes "sensitivity".
                        if(seekBar.getId() == R.id.time_threshold_seekbar) {
                            json.put("time", progress);
                        } else {
                            json.put("sensitivity", progress);
                        }
                        // Every progress step during a drag sends one write and one redraw.
                        deviceConfig.setting((int) seekBar.getTag(), json.toString());
                        setDataContent();
                    } catch (JSONException e) {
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
     * Updates the human/car toggles and the sensitivity slider from the stored config data.
     */
    private void setDataContent() {
        if (deviceConfig != null) {
            // A null or empty result leaves all controls as they were.
            String content = deviceConfig.querySubAttr(deviceConfigOptions(), "data");
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    // A missing "sensitivity" key reads as 0.
                    final int sensitivity = json.optInt("sensitivity");

                    // Despite its name, this flag becomes true when either key is present. For
                    // example, {"carEnable":true} disables the human toggle, enables and activates
                    // the car toggle, and keeps the row visible.
                    boolean humanVisible = false;
                    if(json.has("humanEnable")){
                        boolean enable = json.optBoolean("humanEnable",false);
                        humanTextView.setEnabled(true);
                        humanTextView.setActivated(enable);
                        humanVisible = true;
                    }else{
                        // When the key is absent the toggle is disabled and cleared. A later
                        // refresh that includes the key enables it again.
                        humanTextView.setEnabled(false);
                        humanTextView.setActivated(false);
                    }

                    if(json.has("carEnable")){
                        boolean enable = json.optBoolean("carEnable",false);
                        carTextView.setEnabled(true);
                        carTextView.setActivated(enable);
                        humanVisible = true;
                    }else{
                        carTextView.setEnabled(false);
                        carTextView.setActivated(false);
                    }
                    ((View)humanTextView.getParent()).setVisibility(humanVisible? View.VISIBLE:View.GONE);
                    // The label shows the raw number, so a stored 150 reads "150" while the bar
                    // stops at its maximum of 100.
                    sensitivityRange.setText(String.valueOf(sensitivity));
                    // setMin exists only from API 26, and below that the minimum is already 0.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The animated setProgress overload is used from API 24, and older
                        // versions jump straight to the value.
                        sensitivityRangeSeekbar.setProgress(sensitivity, true);
                    } else{
                        sensitivityRangeSeekbar.setProgress(sensitivity);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Returned to the base class as this screen's config path.
        return "/api/event/region-entrance";
    }

    @Override
    public int getAreaOptions() {
        // Derived from the config key, so it yields -2147483503.
        return deviceConfigOptions() + 1;
    }

    public int deviceConfigOptions() {
        // Fixed option key used for every setting and query on this screen.
        return -2147483504;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
