/*
 * Shows four checkbox rows for the kinds of motion that trigger an alarm, and keeps them in step
 * with one integer bit mask read from and written to the device configuration. initActivityView
 * resets every box to unchecked and binds each row to its bit. showContent then parses the stored
 * mask, caches it in value and ticks the matching boxes. Each row tap flips its bit in value and
 * sends the whole mask as a setting, so value must hold the last loaded or sent mask for the next
 * tap to build on.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;

import org.json.JSONObject;

public class WifiAlarmTypeActivity extends BaseConfigActivity {
    private static final int VALUE_1 = 1;
    /**
     * Single-bit flags combined in value; the four checkbox rows are bound to these four bits.
     */
    private static final int CAR_BIT = 1 << 1;
    private static final int PEOPLE_BIT = 1 << 2;
    private static final int MOVE_BIT = 1 << 3;
    private static final int PET_BIT = 1 << 4;
    private static final int VALUE_6 = 1 << 5;

    private ImageView carImageView;
    private ImageView peopleImageView;
    private ImageView moveImageView;
    private ImageView petImageView;
    /**
     * Mask as last parsed in showContent or last sent from a tap; it stays 0, meaning nothing
     * selected, until content loads.
     */
    private int value = 0;

    public static void start(Context context){
        context.startActivity(new Intent(context, WifiAlarmTypeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.motion_type_v);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_alarm_type;
    }

    @Override
    public void initActivityView() {
        View carLayout = findViewById(R.id.car_layout);
        View peopleLayout = findViewById(R.id.people_layout);
        View moveLayout = findViewById(R.id.move_layout);
        View petLayout = findViewById(R.id.pet_layout);

        carImageView = findViewById(R.id.car_value);
        peopleImageView = findViewById(R.id.people_value);
        moveImageView = findViewById(R.id.move_value);
        petImageView = findViewById(R.id.pet_value);

        carImageView.setImageResource(R.mipmap.checkbox_normal);
        peopleImageView.setImageResource(R.mipmap.checkbox_normal);
        moveImageView.setImageResource(R.mipmap.checkbox_normal);
        petImageView.setImageResource(R.mipmap.checkbox_normal);

        setClickAction(carLayout, CAR_BIT);
        setClickAction(peopleLayout, PEOPLE_BIT);
        setClickAction(moveLayout, MOVE_BIT);
        setClickAction(petLayout, PET_BIT);
    }

    private void setClickAction(View clickableView, int bit) {
        // The bit rides on the view's tag and is read back in the listener, so one listener body
        // serves all four rows.
        clickableView.setTag(bit);
        clickableView.setOnClickListener((view -> {
            int click = (int) view.getTag();
            if (deviceConfig != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    int newValue;
                    // A set bit is cleared and a clear bit is set. For value 6 (car and people),
                    // tapping car (2) gives 6 & ~2 = 4, and tapping move (8) gives 6 | 8 = 14.
                    if ((value & click) > 0) {
                        newValue = value & (~click);
                    } else {
                        newValue = value | click;
                    }

                    // value changes here, before any reply, so the next tap toggles from this new
                    // mask; the JSON carries the whole mask, not only the changed bit.
                    value = newValue;
                    jsonObject.put("value", newValue);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483547, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // The mask comes back as a string; if it does not parse as an integer, the catch
            // leaves value and every checkbox as they were.
            String value = deviceConfig.querySubAttr(-2147483547, "");
            int valueInt = 0;
            try {
                valueInt = Integer.parseInt(value);
                this.value = valueInt;
                // A box is ticked when its bit is set, e.g. mask 20 (4 | 16) ticks people and pet.
                carImageView.setImageResource((valueInt & CAR_BIT) > 0 ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                peopleImageView.setImageResource((valueInt & PEOPLE_BIT) > 0 ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                moveImageView.setImageResource((valueInt & MOVE_BIT) > 0 ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                petImageView.setImageResource((valueInt & PET_BIT) > 0 ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);

                // Only the pet option is enabled or disabled from the device's enable state for
                // this key, on both its checkbox and the first child of the checkbox's parent.
                int enable = deviceConfig.isEnable(-2147483547);
                petImageView.setEnabled(isCanShow(enable));

                ((ViewGroup) petImageView.getParent()).getChildAt(0).setEnabled(isCanShow(enable));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/detection-channel-param";
    }
}
