/*
 * Screen for a crossing-direction detection setting served from the intrusion endpoint: crossing
 * direction (A<->B, A->B, B->A), a 0–100 sensitivity, and optional human and car toggles. Every
 * control follows the same round trip: it builds a one-key JSON object, hands it to the inherited
 * deviceConfig through setting() under one fixed option code, then calls setDataContent.
 * setDataContent reads that code's "data" attribute back and redraws all controls from it, so what
 * the screen shows comes from deviceConfig, not from the tapped view. While deviceConfig is null,
 * taps send nothing and nothing is redrawn. showContent triggers the first redraw.
 */
package com.taltator.ibpct.page.device.config;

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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaOutOfBoundsDetectionActivity extends BaseSmartAlarmAreaActivity {

    private View warningAreaLayout;//告警区域
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private View directionLayout;

    private TextView humanTextView;
    private TextView carTextView;
    private SeekBar sensitivityRangeSeekbar;// 灵敏度
    private TextView sensitivityRange;// 灵敏度
    private TextView directionTextView;// 越界方向

    private ImageView editABLand;// [A<->B
    private ImageView edit2BLand;//[A->B]
    private ImageView edit2ALand;//[B->A]

    /**
     * Direction codes as sent under "direction"; they also index the label arrays {"A<->B",
     * "A->B", "B->A"}, so code 1 shows "A->B".
     */
    private static final int DETECTION_AB = 0, DETECTION_2B = 1, DETECTION_2A = 2;

    public static void start(Context context) {
        Intent starter = new Intent(context, DetectionAreaOutOfBoundsDetectionActivity.class);
        context.startActivity(starter);
    }

    /**
     * Built on the first tap of the direction row and reused afterwards, so its listener is
     * attached only once.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_detection_area_out_of_bounds_detection);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must come after setContentView because every findViewById in it needs the
        // inflated layout.
        initView();
    }

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        directionLayout = findViewById(R.id.direction_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        directionTextView = findViewById(R.id.direction);
        editABLand = findViewById(R.id.edit_ab_land);
        edit2BLand = findViewById(R.id.edit_2b_land);
        edit2ALand = findViewById(R.id.edit_2a_land);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        // The image levels are set after setDirectionLayout has already redrawn from the stored
        // value, so the tapped button ends at level 2 and the other two at level 1 even when
        // deviceConfig is null and nothing was sent.
        editABLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_AB);
                editABLand.setImageLevel(2);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(1);
            }
        });
        edit2BLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_2B);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(2);
                edit2ALand.setImageLevel(1);
            }
        });
        edit2ALand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_2A);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(2);
            }
        });
        // Tapping the direction row opens a picker; nothing opens while deviceConfig is null.
        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int value, int mRequestCode) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("direction", value);
                                deviceConfig.setting(-2147483563, jsonObject.toString());
                                setDataContent();
                            } catch (JSONException e) {

                            }
                        }
                    });
                }
                // Labels are in the same order as the DETECTION_ constants, and the label
                // currently shown is passed along with them.
                String[] list = {"A<->B", "A->B", "B->A"};
                optionsDialogFragment.setOptionsList(Arrays.asList(list), directionTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "direction");
            }
        });
        // Sensitivity uses the same option code as direction and the toggles, so setDataContent
        // reads all of them back from one attribute.
        setSeekBarListener(sensitivityRangeSeekbar, -2147483563);
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The request carries the opposite of the view's current activated state; the view
                // itself only changes when setDataContent reads the stored value back.
                boolean isActivated = v.isActivated();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("humanEnable", !isActivated);
                    deviceConfig.setting(-2147483563, jsonObject.toString());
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
                    deviceConfig.setting(-2147483563, jsonObject.toString());
                    setDataContent();
                } catch (JSONException e) {

                }
            }
        });
        super.initView();
    }

    /**
     * Shared by the three direction buttons: sends the code and redraws, or returns at once,
     * sending nothing, while deviceConfig is null.
     */
    private void setDirectionLayout(int direction) {
        //A<->B A->B B->A
        if (deviceConfig == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("direction", direction);
            deviceConfig.setting(-2147483563, jsonObject.toString());
            setDataContent();
        } catch (JSONException e) {

        }
    }

    private void setSeekBarListener(SeekBar seekBar, int options) {
        // The option code is kept in the seek bar's tag and cast back to int inside the callback.
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent; setProgress calls from setDataContent report fromUser
                // as false, so a redraw never sends the value back. Every step of a drag sends its
                // own request.
                if (fromUser && deviceConfig != null) {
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

    @Override
    public void showContent() {
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if (deviceConfig == null) {
            return;
        }
        // Every control is drawn from this one JSON string; an empty or absent value leaves all of
        // them as they are, and text that is not valid JSON throws before any view changes.
        String value = deviceConfig.querySubAttr(-2147483563, "data");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            // A missing key reads as 0 through optInt, so an absent direction shows "A<->B" and an
            // absent sensitivity shows 0.
            int direction = jsonObject.optInt("direction");
            int sensitivity = jsonObject.optInt("sensitivity");
            boolean haveEnable = false;
            // Each toggle is enabled only when its key is present; a missing key disables and
            // clears it, and the toggles' shared parent row is hidden when both keys are missing.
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
            String[] list = {"A<->B", "A->B", "B->A"};
            // Example: direction 1 shows "A->B"; direction 7 shows "7" and, falling to the final
            // else below, gives the B->A button level 2.
            directionTextView.setText(direction >= 0 && direction < list.length ? list[direction] : String.valueOf(direction));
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
            // setMin exists only from API 26; older seek bars keep their fixed minimum of 0, which
            // is the same value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sensitivityRangeSeekbar.setMin(0);
            }
            sensitivityRangeSeekbar.setMax(100);
            // The animated setProgress overload exists from API 24. Progress is clamped to the
            // bar's 0–100 range, so a stored 150 shows as 100 on the bar while the label reads
            // 150.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensitivityRangeSeekbar.setProgress(sensitivity, true);
            } else {
                sensitivityRangeSeekbar.setProgress(sensitivity);
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/intrusion";
    }

    @Override
    public int getAreaOptions() {
        // Area option code, one above the code used for the settings on this screen.
        return -2147483562;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
