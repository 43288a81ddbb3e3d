/*
 * Shows and edits one region-entry detection settings block for the device behind deviceConfig,
 * keyed by the option code from deviceConfigOptions. The human and car toggles and user drags of
 * the sensitivity bar each build a one-key JSON object and pass it, with that code, to
 * deviceConfig.setting. Each then calls setDataContent, which reads the "data" sub-attribute back
 * and redraws every control from it, and showContent triggers the same redraw. Subclasses can
 * override deviceConfigOptions and deviceConfigUrl, and the seek-bar tag, the toggles, the
 * read-back and the area option all follow the override.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseSmartAlarmAreaActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaEnterDetectionActivityActivity extends BaseSmartAlarmAreaActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionAreaEnterDetectionActivityActivity.class));
    }

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView humanTextView;
    private TextView carTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // initView must run after setContentView, because its findViewById calls need the inflated
        // layout.
        setContentView(R.layout.activity_detection_area_enter_detection_activity);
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
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        // Stores the option code as the seek bar's tag. Because deviceConfigOptions is called
        // virtually, the Leave subclass stores 0X80000088 here instead of 0X80000084.
        setSeekBarListener(sensitivityRangeSeekbar, deviceConfigOptions());
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value sent is the inverse of the current activated state, so a highlighted
                // toggle sends humanEnable false. The view is not flipped here; setDataContent
                // redraws it from whatever querySubAttr returns next.
                final boolean at = view.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !at);
                    deviceConfig.setting(deviceConfigOptions(), jsonObject.toString());
                    setDataContent();
                } catch (JSONException ignore) {
                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same inversion as the human toggle: an activated car toggle sends
                // {"carEnable":false}.
                final boolean at = view.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !at);
                    deviceConfig.setting(deviceConfigOptions(), jsonObject.toString());
                    setDataContent();
                } catch (JSONException ignore) {
                }
            }
        });
        // super.initView runs last, after this class's view fields are assigned.
        super.initView();
    }

    private void setSeekBarListener(SeekBar seekBar, int dOp) {
        seekBar.setTag(dOp);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write a setting. The setProgress calls in setDataContent report
                // fromUser false, so a redraw never sends the value back.
                if (fromUser && deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The JSON key is chosen by view id. The sensitivity_range_seekbar writes
                        // "sensitivity", so a drag to 35 sends {"sensitivity":35}.
                        if (seekBar.getId() == R.id.time_threshold_seekbar) {
                            jsonObject.put("time", progress);
                        } else {
                            jsonObject.put("sensitivity", progress);
                        }
                        // setTag boxed the option code as an Integer, and this cast unboxes it.
                        deviceConfig.setting((int) seekBar.getTag(), jsonObject.toString());
                        setDataContent();
                    } catch (JSONException ignore) {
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

    private void setDataContent() {
        // Nothing is redrawn when deviceConfig is null or the "data" string is null or empty. A
        // malformed JSON string is also skipped without any message.
        if (deviceConfig != null) {
            String jData = deviceConfig.querySubAttr(deviceConfigOptions(), "data");
            if (!TextUtils.isEmpty(jData)) {
                try {
                    JSONObject jsonObject = new JSONObject(jData);
                    // optInt yields 0 when "sensitivity" is absent.
                    int sensitivity = jsonObject.optInt("sensitivity");
                    // A toggle whose key is missing is disabled and un-highlighted. The row
                    // holding both toggles is hidden only when both keys are absent:
                    // {"sensitivity":40} hides it, while {"carEnable":true} shows it with human
                    // disabled and car highlighted.
                    boolean hasCarView = true;
                    if (jsonObject.has("humanEnable")) {
                        boolean humanEnable = jsonObject.optBoolean("humanEnable", false);
                        humanTextView.setEnabled(true);
                        humanTextView.setActivated(humanEnable);
                    } else {
                        humanTextView.setEnabled(false);
                        humanTextView.setActivated(false);
                        hasCarView = false;
                    }
                    if (jsonObject.has("carEnable")) {
                        boolean carEnable = jsonObject.optBoolean("carEnable", false);
                        carTextView.setEnabled(true);
                        carTextView.setActivated(carEnable);
                        hasCarView = true;
                    } else {
                        carTextView.setEnabled(false);
                        carTextView.setActivated(false);
                    }
                    ((View) humanTextView.getParent()).setVisibility(hasCarView ? View.VISIBLE : View.GONE);
                    sensitivityRange.setText(String.valueOf(sensitivity));
                    // setMin exists only from API 26 and animated setProgress only from API 24, so
                    // older devices keep the default minimum of 0 and jump without animation.
                    // SeekBar clamps any progress outside 0..100.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        sensitivityRangeSeekbar.setProgress(sensitivity, true);
                    } else {
                        sensitivityRangeSeekbar.setProgress(sensitivity);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/region-entrance";
    }

    @Override
    public int getAreaOptions() {
        // The area option is the code after the block code: 0X80000084 + 1 = 0X80000085 here, and
        // 0X80000089 in the Leave subclass.
        return deviceConfigOptions() + 1;
    }

    /**
     * Every use in this class goes through this method, so a subclass override changes all of them
     * together.
     */
    public int deviceConfigOptions() {
        return 0X80000084;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
