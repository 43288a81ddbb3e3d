/*
 * Shows and edits the face-snap detection block for deviceConfig, keyed by 0X8000008C, with the
 * warning area hidden. User drags of the sensitivity bar write a setting and redraw through
 * setDataContent. The faceSnapValue text field writes when the keyboard's Done action fires and,
 * on API 28 and later, when it loses focus. It then calls showContent, which runs the base refresh
 * and then setDataContent. The area option is the block code plus one.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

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
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseSmartAlarmAreaActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionFaceSnapDetectionActivityActivity extends BaseSmartAlarmAreaActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionFaceSnapDetectionActivityActivity.class));
    }

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private EditText faceSnapValueEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_face_snap_detection_activity);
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
        faceSnapValueEditText = findViewById(R.id.face_snap_value);
        // Hides the warning area, the same view that warningAreaLayout holds.
        findViewById(R.id.warning_area_layout).setVisibility(View.GONE);
        setSeekBarListener(sensitivityRangeSeekbar, deviceConfigOptions());
        // Both listeners receive the same option code through their view tags.
        setEditTextListener(faceSnapValueEditText, deviceConfigOptions());
        super.initView();
    }

    private void setSeekBarListener(SeekBar seekBar, int dOp) {
        seekBar.setTag(dOp);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in setDataContent reports fromUser false, so only real drags write
                // {"sensitivity": progress}.
                if (fromUser && deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (seekBar.getId() == R.id.time_threshold_seekbar) {
                            jsonObject.put("time", progress);
                        } else {
                            jsonObject.put("sensitivity", progress);
                        }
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

    private void setEditTextListener(EditText editText, int dOp) {
        editText.setTag(dOp);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits. Returning false leaves the event to the default
                // handling for every action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The text is sent as a JSON string, so typing 25 sends
                            // {"faceSnapValue":"25"}.
                            jsonObject.put("faceSnapValue", v.getText().toString());
                            deviceConfig.setting((int) v.getTag(), jsonObject.toString());
                            // showContent runs super.showContent and then setDataContent, so the
                            // base refresh happens before the fields are redrawn.
                            showContent();
                        } catch (JSONException ignore) {
                        }
                    }
                }
                return false;
            }
        });
        // The focus-loss commit is registered only above O_MR1, that is API 28 and newer. Older
        // devices send the value only through Done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the field sends its current text, even when it is unchanged.
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("faceSnapValue", ((EditText) v).getText().toString());
                                deviceConfig.setting((int) v.getTag(), jsonObject.toString());
                                showContent();
                            } catch (JSONException ignore) {
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if (deviceConfig != null) {
            String jData = deviceConfig.querySubAttr(deviceConfigOptions(), "data");
            if (!TextUtils.isEmpty(jData)) {
                try {
                    JSONObject jsonObject = new JSONObject(jData);
                    int sensitivity = jsonObject.optInt("sensitivity");
                    // optInt turns a numeric string such as "25" into 25, and returns 0 when the
                    // key is missing or not numeric. The setText below then replaces whatever is
                    // in the field.
                    int faceSnapValue = jsonObject.optInt("faceSnapValue");
                    faceSnapValueEditText.setText(faceSnapValue + "");
                    sensitivityRange.setText(String.valueOf(sensitivity));
                    // setMin is available from API 26 and animated setProgress from API 24; on
                    // older devices the minimum stays 0 and progress jumps.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
        return "/api/event/face-snap";
    }

    @Override
    public int getAreaOptions() {
        // 0X8000008C + 1 = 0X8000008D.
        return deviceConfigOptions() + 1;
    }

    public int deviceConfigOptions() {
        return 0X8000008C;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
