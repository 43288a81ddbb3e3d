/*
 * Shows and changes the device clock through one option code. showContent reads time, timeZone and
 * ntpEnable from the queried attribute. The NTP switch and the sync button both send a JSON object
 * through sendSetting under that same code. phoneTime builds the sync payload from the phone's
 * current instant and default zone, and deviceConfig, from the base class, is checked before every
 * read or send.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's clock: shows its date and time, its time zone and the network time switch, and sets
 * the phone's time and time zone on the device. Reached from the hub's time-setting item, whose code
 * (1073741826) also reads and writes the device's system time.
 */
public class DeviceTimeSettingActivity extends BaseDeviceConfigActivity {

    /**
     * The same code serves the query in showContent and every setting sent.
     */
    private static final int TIME_OPTION = 1073741826;

    private TextView timeTextView;
    private TextView timeZoneTextView;
    private MySwitchView ntpSwitch;

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceTimeSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.time_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Views are bound before initViewModel, since showContent writes to them without null
        // checks.
        initView();
        initViewModel();
    }

    private void initView() {
        timeTextView = findViewById(R.id.time_text);
        timeZoneTextView = findViewById(R.id.time_zone_text);
        ntpSwitch = findViewById(R.id.ntp_status);
        ntpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Each toggle sends a setting that holds only ntpEnable.
                    jsonObject.put("ntpEnable", isChecked);
                    sendSetting(jsonObject);
                } catch (JSONException ignored) {
                }
            }
        });
        findViewById(R.id.sync_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The instant and zone are taken at tap time, so the device receives the
                    // phone's clock as it stands at the tap.
                    sendSetting(phoneTime(System.currentTimeMillis(), TimeZone.getDefault()));
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /**
     * The phone's wall-clock time in the given zone and that zone's offset in minutes east of UTC.
     */
    static JSONObject phoneTime(long now, TimeZone zone) throws JSONException {
        // Locale.US keeps the digits ASCII whatever the phone's language, and setting the zone
        // makes the text local time in the given zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time", format.format(new Date(now)));
        // getOffset includes daylight saving at that instant, in milliseconds: 19800000 ms gives
        // 330 minutes, and a summer offset of -14400000 ms gives -240.
        jsonObject.put("timeZone", zone.getOffset(now) / 60000);
        return jsonObject;
    }

    private void sendSetting(JSONObject jsonObject) {
        // While deviceConfig is null nothing is sent and no loading is shown.
        if (deviceConfig == null) {
            return;
        }
        showLoading();
        isWaitSettingBack = true;
        deviceConfig.setting(TIME_OPTION, jsonObject.toString());
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String data = deviceConfig.queryAttr(TIME_OPTION, "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            timeTextView.setText(jsonObject.optString("time"));
            // optInt gives 0 when the key is missing, which shows as UTC+00:00.
            int minutes = jsonObject.optInt("timeZone");
            // Sign and magnitude are split so negative offsets print right: -330 becomes
            // UTC-05:30, and -30 becomes UTC-00:30 without losing the sign.
            timeZoneTextView.setText(String.format(Locale.US, "UTC%s%02d:%02d",
                    minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
            ntpSwitch.setCheckedStatus(jsonObject.optBoolean("ntpEnable"));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The device API path that this page's configuration uses.
        return "/api/system/system-time";
    }
}
