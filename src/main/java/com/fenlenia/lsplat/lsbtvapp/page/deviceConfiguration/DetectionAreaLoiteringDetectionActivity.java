/*
 * Screen for editing loitering-detection settings: a time bar, a sensitivity bar, and human and
 * car toggles. It is built like the vehicle screen, but has no frame switch and uses its own
 * attribute id. User changes go out through deviceConfig.setting as one-key JSON objects.
 * setDataContent then reads the attribute's "data" sub-value and redraws every control from it.
 * showContent, an override of the base method, adds the same redraw after the base work.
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

/**
 * 徘徊检测
 */
public class DetectionAreaLoiteringDetectionActivity extends BaseSmartAlarmAreaActivity {

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar timeThresholdSeekbar;
    private SeekBar sensitivityRangeSeekbar;
    private TextView timeThreshold;
    private TextView sensitivityRange;
    /**
     * Enabled only when the data carries humanEnable; its activated state mirrors that value.
     */
    private TextView humanTextView;
    private TextView carTextView;
    public static void start(Context context) {
        Intent intent = new Intent(context, DetectionAreaLoiteringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout is inflated before initView so that its lookups resolve.
        setContentView(R.layout.activity_loitering_detection_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = (ImageView) findViewById(R.id.edit_edit);
        editClean = (ImageView) findViewById(R.id.edit_clean);
        editAll = (ImageView) findViewById(R.id.edit_all);
        photoFullscreen = (ImageView) findViewById(R.id.photo_fullscreen);
        timeThresholdSeekbar = (SeekBar) findViewById(R.id.time_threshold_seekbar);
        sensitivityRangeSeekbar = (SeekBar) findViewById(R.id.sensitivity_range_seekbar);
        timeThreshold = (TextView) findViewById(R.id.time_threshold);
        sensitivityRange = (TextView) findViewById(R.id.sensitivity_range);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);

        // The two bars share the tag value, and the key written depends on the view id.
        setSeekBarListener(timeThresholdSeekbar, -2147483567);
        setSeekBarListener(sensitivityRangeSeekbar, -2147483567);
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the inverse of the current activated state: an activated view writes
                // humanEnable false. It then redraws, so the view follows the stored value.
                boolean b = view.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !b);
                    deviceConfig.setting(-2147483567, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same inverse-toggle rule, applied to carEnable.
                boolean b = view.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !b);
                    deviceConfig.setting(-2147483567, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        // Called last, once this screen's fields and listeners exist.
        super.initView();
    }

    private void setSeekBarListener(SeekBar seekBar, int attr){
        // The tag holds attr boxed as an Integer, and the cast in the listener unboxes it.
        seekBar.setTag(attr);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is true only for user input, so the programmatic setProgress calls in
                // setDataContent do not write back. For example, dragging sensitivity to 40 sends
                // {"sensitivity":40}.
                if(b) {
                    if (deviceConfig != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            if(seekBar.getId() ==  R.id.time_threshold_seekbar){
                                obj.put("time", i);
                            }else{
                                obj.put("sensitivity", i);
                            }
                            deviceConfig.setting((int) seekBar.getTag(), obj.toString());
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

    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    /**
     * Redraws from the stored JSON. A null config or empty data changes nothing, and data that
     * fails to parse leaves the controls as they were.
     */
    private void setDataContent() {
        if (deviceConfig != null) {
            String data = deviceConfig.querySubAttr(-2147483567, "data");
            if(!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Missing keys read as 0 through optInt.
                    int time = jsonObject.optInt("time");
                    int sensitivity = jsonObject.optInt("sensitivity");
                    // Becomes 1 when either toggle key exists; otherwise the row holding
                    // humanTextView is hidden.
                    int goneFlag = 0;
                    if(jsonObject.has("humanEnable")){
                        boolean humanEnable = jsonObject.optBoolean("humanEnable", false);
                        humanTextView.setEnabled(true);
                        humanTextView.setActivated(humanEnable);
                        goneFlag = 1;
                    }else{
                        humanTextView.setEnabled(false);
                        humanTextView.setActivated(false);
                    }
                    if(jsonObject.has("carEnable")){
                        boolean carEnable = jsonObject.optBoolean("carEnable", false);
                        carTextView.setEnabled(true);
                        carTextView.setActivated(carEnable);
                        goneFlag = 1;
                    }else{
                        carTextView.setEnabled(false);
                        carTextView.setActivated(false);
                    }
                    ((View) humanTextView.getParent()).setVisibility(goneFlag == 1 ? View.VISIBLE : View.GONE);
                    timeThreshold.setText(String.valueOf(time));
                    // setMin needs API 26, so older devices keep a floor of 0 for the time bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        timeThresholdSeekbar.setMin(1);
                    }
                    // SeekBar clamps out-of-range progress, but the label still shows the raw
                    // value.
                    timeThresholdSeekbar.setMax(10);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        timeThresholdSeekbar.setProgress(time, true);
                    }else{
                        timeThresholdSeekbar.setProgress(time);
                    }
                    sensitivityRange.setText(String.valueOf(sensitivity));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    // The animated progress overload needs API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sensitivityRangeSeekbar.setProgress(sensitivity, true);
                    }else{
                        sensitivityRangeSeekbar.setProgress(sensitivity);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Loitering event path handed to the base activity through this override.
        return "/api/event/loitering";
    }

    @Override
    public int getAreaOptions() {
        return -2147483566;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
