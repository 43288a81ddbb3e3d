/*
 * Screen for the people-gathering detection setting: a value stored as "persionNum", edited
 * through a 1–100 seek bar and a text field, plus optional human and car toggles. Each edit builds
 * a one-key JSON object, passes it to the inherited deviceConfig under one fixed option code, then
 * calls setDataContent, which reads that code's "data" attribute and redraws every control from
 * it. The seek bar sends only when a drag ends. The text field sends on the keyboard's Done action
 * and, on API 28 and later, when it loses focus. Nothing is sent or drawn while deviceConfig is
 * null, and showContent triggers the first redraw.
 */
package com.taltator.ibpct.page.device.config;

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

import com.taltator.ibpct.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaPeopleGatheringDetectionActivity extends BaseSmartAlarmAreaActivity {

    private View warningAreaLayout;//告警区域
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private TextView humanTextView;
    private TextView carTextView;
    private SeekBar proportionSeekbar;// 占比
    private EditText proportion;// 占比

    public static void start(Context context) {
        Intent starter = new Intent(context, DetectionAreaPeopleGatheringDetectionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_people_gathering_detection_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The views are looked up only after setContentView has inflated the layout.
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        proportionSeekbar = findViewById(R.id.proportion_seekbar);
        proportion = findViewById(R.id.proportion);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        // Both inputs write "persionNum" under the same code as the toggles, so the field, the bar
        // and the toggles are all refreshed from one attribute.
        setSeekBarListener(proportionSeekbar, -2147483555);
        setEditTextListener(proportion, -2147483555);
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The request carries the opposite of the current activated state; the view only
                // changes when setDataContent reads the stored value back.
                boolean isActivated = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !isActivated);
                    deviceConfig.setting(-2147483555, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {

                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                boolean isActivated = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !isActivated);
                    deviceConfig.setting(-2147483555, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {

                }
            }
        });
        super.initView();
    }

    private void setEditTextListener(final EditText edit, int options) {
        // The option code is kept in the field's tag and read back by both listeners.
        edit.setTag(options);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The text is sent as a string, while the seek bar sends an int; the
                        // redraw reads it with optInt, which accepts either a number or a numeric
                        // string.
                        jsonObject.put("persionNum", ((EditText) v).getText().toString());
                        deviceConfig.setting((int) v.getTag(), jsonObject.toString());
                        setDataContent();
                    } catch (JSONException e) {

                    }
                }
                // Returning false leaves the Done action unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {// 8.1
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the field sends its text as well, so an edit is stored even without
                    // pressing Done.
                    if (!hasFocus && deviceConfig != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("persionNum", ((EditText) v).getText().toString());
                            deviceConfig.setting((int) v.getTag(), jsonObject.toString());
                            setDataContent();
                        } catch (JSONException e) {

                        }
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int options) {// 占比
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
                // Sent once per drag, when the finger lifts, not on every step; setProgress from
                // setDataContent starts no touch tracking, so a redraw never sends the value back.
                if (deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("persionNum", seekBar.getProgress());
                        deviceConfig.setting((int) seekBar.getTag(), jsonObject.toString());
                        setDataContent();
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if (deviceConfig == null) {
            return;
        }
        // An empty or absent value leaves every control as it is, and text that is not valid JSON
        // throws before any view changes.
        String value = deviceConfig.querySubAttr(-2147483555, "data");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            // A missing key reads as 0 through optInt.
            int persionNum = jsonObject.optInt("persionNum");
            boolean haveEnable = false;
            if (jsonObject.has("humanEnable")) {
                boolean humanEnable = jsonObject.optBoolean("humanEnable", false);
                humanTextView.setEnabled(true);
                humanTextView.setActivated(humanEnable);
                haveEnable = true;
            } else {
                humanTextView.setEnabled(false);
                humanTextView.setActivated(false);
            }
            if (jsonObject.has("carEnable")) {
                boolean carEnable = jsonObject.optBoolean("carEnable", false);
                carTextView.setEnabled(true);
                carTextView.setActivated(carEnable);
                haveEnable = true;
            } else {
                carTextView.setEnabled(false);
                carTextView.setActivated(false);
            }
            ((View) humanTextView.getParent()).setVisibility(haveEnable ? View.VISIBLE : View.GONE);
            // The field shows the stored number as is, while the bar clamps it to its range: on
            // API 26 and later, with a minimum of 1, a stored 0 shows "0" in the field and 1 on
            // the bar.
            proportion.setText(String.valueOf(persionNum));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                proportionSeekbar.setMin(1);
            }
            proportionSeekbar.setMax(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The animated setProgress overload exists from API 24; older versions set the
                // progress without animation.
                proportionSeekbar.setProgress(persionNum, true);
            } else {
                proportionSeekbar.setProgress(persionNum);
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path of the settings this screen edits.
        return "/api/event/people-gathering";
    }

    @Override
    public int getAreaOptions() {
        // Area option code, one above the code used for the settings on this screen.
        return -2147483554;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
