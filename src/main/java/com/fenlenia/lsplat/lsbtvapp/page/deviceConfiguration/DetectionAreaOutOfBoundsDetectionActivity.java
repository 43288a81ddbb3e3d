/*
 * Shows and edits a line-crossing alarm for one device: the crossing direction, the sensitivity,
 * and whether people and vehicles are detected. Each control builds a JSON object holding only the
 * changed key and sends it through deviceConfig.setting under one option code. It then calls
 * setDataContent, which reads the "data" sub-attribute back under the same code and redraws every
 * control from it, so the screen shows the stored config rather than the control's own state.
 * deviceConfig and the area drawing come from the base class, which also receives the endpoint and
 * area option returned at the end.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域出境
 */
public class DetectionAreaOutOfBoundsDetectionActivity extends BaseSmartAlarmAreaActivity {
    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;

    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private ImageView editABLand;
    private ImageView edit2BLand;
    private ImageView edit2ALand;
    private TextView humanTextView;
    private TextView carTextView;
    private View directionLayout;
    private TextView directionTextView;

    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * These values are the index stored under "direction" and follow the order of the labels
     * "A<->B", "A->B", "B->A" used in the dialog and in setDataContent, so the constants and both
     * label arrays must change together.
     */
    private static final int DETECTION_AB = 0;
    private static final int DETECTION_2B = 1;
    private static final int DETECTION_2A = 2;

    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DetectionAreaOutOfBoundsDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_area_out_of_bounds_detection);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Runs after setContentView so findViewById finds views from this layout; the override
        // ends by calling the base class's initView.
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        directionLayout = findViewById(R.id.direction_layout);
        editEdit = (ImageView) findViewById(R.id.edit_edit);
        editClean = (ImageView) findViewById(R.id.edit_clean);
        editAll = (ImageView) findViewById(R.id.edit_all);
        photoFullscreen = (ImageView) findViewById(R.id.photo_fullscreen);
        sensitivityRangeSeekbar = (SeekBar) findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = (TextView) findViewById(R.id.sensitivity_range);
        directionTextView = (TextView) findViewById(R.id.direction);
        editABLand = (ImageView) findViewById(R.id.edit_ab_land);
        edit2BLand = (ImageView) findViewById(R.id.edit_2b_land);
        edit2ALand = (ImageView) findViewById(R.id.edit_2a_land);
        humanTextView = (TextView) findViewById(R.id.human_check);
        carTextView = (TextView) findViewById(R.id.car_check);

        // Each direction icon stores its direction, then sets its own image level to 2 and the
        // other two to 1. The redraw in setDirectionLayout sets the same levels from the stored
        // value, so the manual levels only matter when deviceConfig is null or the stored data is
        // empty.
        editABLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirectionLayout(DETECTION_AB);
                editABLand.setImageLevel(2);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(1);
            }
        });

        edit2BLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirectionLayout(DETECTION_2B);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(2);
                edit2ALand.setImageLevel(1);
            }
        });

        edit2ALand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirectionLayout(DETECTION_2A);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(2);
            }
        });

        // The dialog is built once and reused. Its listener sends the chosen index as "direction",
        // so entries 0, 1 and 2 map to DETECTION_AB, DETECTION_2B and DETECTION_2A.
        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig == null) return;
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int index, int option) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("direction", index);
                                deviceConfig.setting(-2147483571, jsonObject.toString());
                                setDataContent();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                String[] stringArray = {"A<->B", "A->B", "B->A"};
                // Passes the label list and the label currently shown, which for an out-of-range
                // stored direction is the raw number.
                optionsDialogFragment.setOptionsList(Arrays.asList(stringArray), directionTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "direction");
            }
        });


        // The option code given here is the same one used for every other read and write on this
        // screen.
        setSeekBarListener(sensitivityRangeSeekbar, -2147483571);

        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The activated state was set from the stored humanEnable by the last redraw, so
                // the click writes its inverse: activated true sends false.
                boolean selected = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !selected);
                    deviceConfig.setting(-2147483571, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });

        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                boolean selected = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("carEnable", !selected);
                    deviceConfig.setting(-2147483571, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
        super.initView();
    }

    /**
     * Shared by the three direction icons. It writes only "direction" and then redraws all
     * controls from the stored data.
     */
    private void setDirectionLayout(int index) {
        if (deviceConfig == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("direction", index);
            deviceConfig.setting(-2147483571, jsonObject.toString());
            setDataContent();
        } catch (JSONException e) {
        }
    }

    /**
     * The option code is kept in the seek bar's tag and read back whenever progress changes.
     */
    private void setSeekBarListener(SeekBar seekBar, int options) {
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written, and each step of a drag sends its own setting call.
                // The setProgress calls in setDataContent also fire this callback, but with
                // fromUser false, which stops a redraw from sending the value back and looping.
                if (fromUser) {
                    if (deviceConfig == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("sensitivity", progress);
                        deviceConfig.setting((int) seekBar.getTag(), jsonObject.toString());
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

    /**
     * Redraws the controls from the stored config each time the base class shows its content.
     */
    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    /**
     * {"direction":1,"sensitivity":1,"humanEnable":true,"carEnable":true}
     */
    private void setDataContent() {
        // Does nothing when deviceConfig is null or the stored string is empty, which leaves the
        // controls as they were.
        if (deviceConfig == null) return;
        String data = deviceConfig.querySubAttr(-2147483571, "data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt returns 0 for a missing key, so an absent direction shows as A<->B and an
                // absent sensitivity as 0.
                int direction = jsonObject.optInt("direction");
                int sensitivity = jsonObject.optInt("sensitivity");

                // flag records whether either toggle key is present. The human/vehicle row is
                // hidden only when both keys are missing, and a missing key disables its toggle
                // and clears it.
                boolean flag = false;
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
                String[] stringArray = {"A<->B", "A->B", "B->A"};
                // An out-of-range value is shown as the number itself, so direction 5 shows "5".
                directionTextView.setText(direction >= 0 && direction < stringArray.length ? stringArray[direction] : String.valueOf(direction));
                // Any direction other than 0 or 1, including out-of-range values such as 5 or -1,
                // highlights the B->A icon.
                if (direction == DETECTION_AB) {
                    editABLand.setImageLevel(2);
                    edit2BLand.setImageLevel(1);
                    edit2ALand.setImageLevel(1);
                } else if (direction == DETECTION_2B) {
                    editABLand.setImageLevel(1);
                    edit2BLand.setImageLevel(2);
                    edit2ALand.setImageLevel(1);
                } else {
                    editABLand.setImageLevel(1);
                    edit2BLand.setImageLevel(1);
                    edit2ALand.setImageLevel(2);
                }
                sensitivityRange.setText(String.valueOf(sensitivity));
                // setMin exists only from API 26, and animated setProgress only from API 24, hence
                // the version checks. On older versions the minimum stays at the default of 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sensitivityRangeSeekbar.setMin(0);
                }
                // The range is reset to 0..100 on every redraw. setProgress clamps to this range,
                // so a stored 150 puts the bar at 100 while the text still shows 150.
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

    /**
     * Returned to the base class as the path for this alarm type.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/event/line-crossing";
    }

    /**
     * The area option code, which differs from the settings code used for the direction,
     * sensitivity and toggles.
     */
    @Override
    public int getAreaOptions() {
        return -2147483570;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
