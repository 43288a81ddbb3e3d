/*
 * Shows and edits a people-gathering alarm: a person count, set from either a seek bar or an edit
 * field, plus the human and vehicle toggles. Each control sends a JSON object holding only the
 * changed key through deviceConfig.setting under one option code. setDataContent then reads the
 * "data" sub-attribute back under that code and redraws every control, so what is displayed comes
 * from the stored config. deviceConfig and the area editing come from the base class, which also
 * receives the endpoint and area option returned at the end.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员聚集
 */
public class DetectionAreaPeopleGatheringDetectionActivity extends BaseSmartAlarmAreaActivity {
    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;

    private SeekBar proportionSeekbar;
    private EditText proportion;
    private TextView humanTextView;
    private TextView carTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, DetectionAreaPeopleGatheringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_gathering_detection_detection_area);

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
        proportionSeekbar = (SeekBar) findViewById(R.id.proportion_seekbar);
        proportion = (EditText) findViewById(R.id.proportion);
        humanTextView = (TextView) findViewById(R.id.human_check);
        carTextView = (TextView) findViewById(R.id.car_check);

        // The seek bar and the edit field both write "persionNum" under the same code, so either
        // can set the count and the following redraw brings the other into line.
        setSeekBarListener(proportionSeekbar, -2147483563);
        setEditTextListener(proportion, -2147483563);
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the inverse of the activated state set by the last redraw, so activated
                // true sends humanEnable false.
                boolean selected = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !selected);
                    deviceConfig.setting(-2147483563, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });

        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !selected);
                    deviceConfig.setting(-2147483563, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        super.initView();
    }

    /**
     * The option code is stored in the field's tag and read back by both listeners below.
     */
    private void setEditTextListener(EditText editText, int options) {
        editText.setTag(Integer.valueOf(options));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action sends the value. Returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig == null) return false;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The text is sent as a string, so "12" goes out as "12". optInt in
                        // setDataContent also accepts a numeric string when it reads the value
                        // back.
                        jsonObject.put("persionNum", ((EditText)v).getText().toString());
                        deviceConfig.setting((int)v.getTag(), jsonObject.toString());
                        setDataContent();
                    } catch (JSONException e) {
                    }
                }
                return false;
            }
        });
        // Saving on focus loss is added only above API 27 (SDK_INT greater than O_MR1). On older
        // versions the count is sent only on Done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("persionNum", ((EditText)v).getText().toString());
                            deviceConfig.setting((int)v.getTag(), jsonObject.toString());
                            setDataContent();
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Nothing is sent while dragging; the value is written once, in onStopTrackingTouch.
     * onProgressChanged is empty, so the setProgress calls made during a redraw send nothing back.
     */
    private void setSeekBarListener(SeekBar seekBar, int options) {
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (deviceConfig == null) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Sent as a number here, whereas the edit field sends the same key as a
                    // string.
                    jsonObject.put("persionNum", seekBar.getProgress());
                    deviceConfig.setting((int) seekBar.getTag(), jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Redraws the controls from the stored config each time the base class shows its content.
     */
    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    /**
     * {"humanEnable":true,"carEnable":true,"persionNum":3}
     */
    private void setDataContent() {
        // Returns without touching the views when deviceConfig is null or the stored string is
        // empty.
        if (deviceConfig == null) return;
        String data = deviceConfig.querySubAttr(-2147483563, "data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing key gives 0. The field then shows 0, while on API 26 and later the
                // seek bar clamps that 0 to its minimum of 1.
                int persionNum = jsonObject.optInt("persionNum");
                // flag records whether either toggle key is present. The row is hidden only when
                // both are missing, and a missing key disables its toggle and clears it.
                boolean flag= false;
                if (jsonObject.has("humanEnable")) {
                    flag = true;
                    boolean humanEnable = jsonObject.optBoolean("humanEnable", false);
                    humanTextView.setEnabled(true);
                    humanTextView.setActivated(humanEnable);
                } else {
                    humanTextView.setEnabled(false);
                    humanTextView.setActivated(false);
                }
                if (jsonObject.has("carEnable")) {
                    flag = true;
                    boolean carEnable = jsonObject.optBoolean("carEnable", false);
                    carTextView.setEnabled(true);
                    carTextView.setActivated(carEnable);
                } else {
                    carTextView.setEnabled(false);
                    carTextView.setActivated(false);
                }
                ((View)humanTextView.getParent()).setVisibility(flag? View.VISIBLE: View.GONE);
                proportion.setText(String.valueOf(persionNum));
                // The minimum of 1 applies only on API 26 and later. Earlier versions keep a
                // minimum of 0, so there the bar can sit at 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    proportionSeekbar.setMin(1);
                }
                // The range is reset on every redraw, and setProgress clamps, so a stored 250 puts
                // the bar at 100 while the field shows 250.
                proportionSeekbar.setMax(100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    proportionSeekbar.setProgress(persionNum, true);
                } else {
                    proportionSeekbar.setProgress(persionNum);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returned to the base class as the path for this alarm type.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/event/people-gathering";
    }

    /**
     * The area option code, which differs from the settings code used for the count and the
     * toggles.
     */
    @Override
    public int getAreaOptions() {
        return -2147483562;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
