/*
 * Edits a device's intrusion detection settings on top of BaseSmartAlarmAreaActivity, whose
 * deviceConfig holds the configuration. Each control writes a small JSON object holding only the
 * changed key through deviceConfig.setting. setDataContent then re-reads the whole JSON under the
 * same function code and redraws the toggles, labels and seek bars from it. The human and car
 * toggles are enabled only when their key is present in that JSON, and their row is hidden when
 * neither key is present. Seek bar listeners ignore programmatic progress changes, so redrawing
 * does not send writes back.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaAreaIntrusionDetectionActivity extends BaseSmartAlarmAreaActivity {

    /**
     * Starts the screen with no extras; the device configuration comes from the base activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DetectionAreaAreaIntrusionDetectionActivity.class);
        context.startActivity(intent);
    }

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar timeThresholdSeekbar;
    private SeekBar sensitivityRangeSeekbar;
    private TextView timeThreshold;
    private TextView sensitivityRange;
    private TextView humanTextView;
    private TextView carTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_intrusion_detection_detection_area);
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
        timeThresholdSeekbar = findViewById(R.id.time_threshold_seekbar);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        timeThreshold = findViewById(R.id.time_threshold);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        // The function code is stored as the seek bar tag and read back in the listener; it equals
        // the literal used by the toggles and by querySubAttr, so reads and writes must share one
        // value.
        setSeekBarListener(timeThresholdSeekbar, -2147483575);
        setSeekBarListener(sensitivityRangeSeekbar, -2147483575);
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activated state mirrors the stored flag, so a click sends its inverse: an
                // activated human toggle writes {"humanEnable":false}.
                boolean enable = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !enable);
                    deviceConfig.setting(
                            -2147483575,
                            jsonObject.toString()
                    );
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enable = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !enable);
                    deviceConfig.setting(
                            -2147483575,
                            jsonObject.toString()
                    );
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        // The base initView runs only after this class has bound its views and listeners.
        super.initView();
    }

    private void setSeekBarListener(SeekBar seekBar, int funCode) {
        seekBar.setTag(funCode);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setDataContent calls setProgress, which also reports here with fromUser false;
                // filtering on it keeps redraws from sending writes.
                if (fromUser) {
                    if (deviceConfig != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The seek bar id picks the key: the time seek bar writes "time" and
                            // any other writes "sensitivity", so dragging sensitivity to 40 sends
                            // {"sensitivity":40}.
                            if (seekBar.getId() == R.id.time_threshold_seekbar) {
                                jsonObject.put("time", progress);
                            } else {
                                jsonObject.put("sensitivity", progress);
                            }
                            deviceConfig.setting(
                                    (int) seekBar.getTag(),
                                    jsonObject.toString()
                            );
                            setDataContent();
                        } catch (JSONException e) {
                        }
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


    /**
     * After the base content is shown, the controls are filled from the current configuration.
     */
    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if (deviceConfig != null) {
            // Nothing is redrawn when the query returns null or empty text, or text that is not
            // valid JSON, and the controls keep their previous state.
            String str = deviceConfig.querySubAttr(
                    -2147483575,
                    "data"
            );
            if (!TextUtils.isEmpty(str)) {
                try {
                    // Set when either toggle key is present; it decides whether the parent row of
                    // humanTextView is shown.
                    boolean haveCarConfig = false;
                    JSONObject jsonObject = new JSONObject(str);
                    // optInt returns 0 for a missing key, so an absent value is shown as 0.
                    int timeThresholdValue = jsonObject.optInt("time");
                    int sensitivityRangeValue = jsonObject.optInt("sensitivity");
                    // A present key enables the toggle and shows its value; an absent key disables
                    // and deactivates it, and a disabled toggle does not receive clicks.
                    if (jsonObject.has("humanEnable")) {
                        boolean humanEnable = jsonObject.optBoolean("humanEnable", false);
                        humanTextView.setEnabled(true);
                        humanTextView.setActivated(humanEnable);
                        haveCarConfig = true;
                    } else {
                        humanTextView.setEnabled(false);
                        humanTextView.setActivated(false);
                    }
                    if (jsonObject.has("carEnable")) {
                        boolean carEnable = jsonObject.optBoolean("carEnable", false);
                        carTextView.setEnabled(true);
                        carTextView.setActivated(carEnable);
                        haveCarConfig = true;
                    } else {
                        carTextView.setEnabled(false);
                        carTextView.setActivated(false);
                    }
                    ((View) humanTextView.getParent()).setVisibility(haveCarConfig ? View.VISIBLE : View.GONE);
                    // Ranges are 1 to 10 for time and 0 to 100 for sensitivity; setMin exists only
                    // from API 26, so older devices keep a minimum of 0, and animated setProgress
                    // needs API 24. Example: {"time":5,"sensitivity":60} shows 5 and 60 and moves
                    // both thumbs to those values.
                    timeThreshold.setText(String.valueOf(timeThresholdValue));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        timeThresholdSeekbar.setMin(1);
                    }
                    timeThresholdSeekbar.setMax(10);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        timeThresholdSeekbar.setProgress(timeThresholdValue, true);
                    } else {
                        timeThresholdSeekbar.setProgress(timeThresholdValue);
                    }
                    sensitivityRange.setText(String.valueOf(sensitivityRangeValue));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sensitivityRangeSeekbar.setProgress(sensitivityRangeValue, true);
                    } else {
                        sensitivityRangeSeekbar.setProgress(sensitivityRangeValue);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Returns a fixed path to the base activity; it never depends on device state.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/event/intrusion";
    }

    /**
     * Differs by one from the function code used for settings, so the two literals are not
     * interchangeable.
     */
    @Override
    public int getAreaOptions() {
        return -2147483574;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
