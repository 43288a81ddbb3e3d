/*
 * Shows four linkage switches for one alarm part and writes the whole linkage back each time one
 * flips. onCreate binds the switches, starts the view model, and takes the part URL from
 * readConfigUrl, which a subclass can replace. Without a URL or a config the page closes.
 * linkageActionInfo is the shared state: showContent replaces it with the device's parsed copy and
 * mirrors it into the switches, and each switch change sets one flag in it before the whole object
 * is sent. The listeners are attached before showContent first fills the switches.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.data.model.LinkageActionInfo;
import com.taltator.ibpct.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a camera does when one of its alarms goes off (the camera's form of
 * ChannelLinkConfigActivity): e-mail, FTP upload, cloud upload and the alarm output, kept as the
 * linkage of the alarm's part (the event URL passed to start). The linkage is read with
 * querySubAttr(-2147483524, url) and each switch writes {"url": url, "linkage": {...}} under the
 * same code.
 */
public class IPCLinkConfigAllActivity extends BaseDeviceConfigActivity {

    /**
     * Package-visible. Reads the linkage with the part URL as sub-key, and writes it back.
     */
    static final int LINKAGE_OPTIONS = -2147483524;
    private static final String CONFIG_URL_KEY = "url_k_con";

    private MySwitchView emailSwitchView;
    private MySwitchView ftpSwitchView;
    private MySwitchView cloudSwitchView;
    private MySwitchView alarmOutputSwitchView;
    /**
     * Starts as a fresh object, so a switch flipped before any reply still has flags to update. It
     * is replaced only by a successful parse.
     */
    private LinkageActionInfo linkageActionInfo = new LinkageActionInfo();
    /**
     * deviceConfigUrl returns this, so it is null until onCreate reads it.
     */
    protected String configUrl;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, IPCLinkConfigAllActivity.class);
        intent.putExtra(CONFIG_URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_ipc_link_config_layout);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        emailSwitchView = findViewById(R.id.email_go);
        ftpSwitchView = findViewById(R.id.ftp_enable);
        cloudSwitchView = findViewById(R.id.up_load_service);
        alarmOutputSwitchView = findViewById(R.id.alarm_output);
        // deviceConfig is checked only after this call, since the config comes through the view
        // model.
        initViewModel();
        configUrl = readConfigUrl(getIntent());
        if (TextUtils.isEmpty(configUrl) || deviceConfig == null) {
            finish();
            return;
        }
        setSwitchListener(emailSwitchView);
        setSwitchListener(ftpSwitchView);
        setSwitchListener(cloudSwitchView);
        setSwitchListener(alarmOutputSwitchView);
        // Fills the switches from what is already held, before the refresh below asks the device
        // again.
        showContent();
        // The alarm's part may not have been read yet: read it now.
        if (deviceConfig.refresh(configUrl)) {
            showLoading();
        }
    }

    /**
     * The alarm's part this page links.
     */
    protected String readConfigUrl(Intent intent) {
        // Null when the extra is missing, which makes onCreate finish.
        return intent.getStringExtra(CONFIG_URL_KEY);
    }

    /**
     * One listener serves all four switches and tells them apart by identity. Any switch other
     * than email, FTP or cloud is treated as the alarm output.
     */
    private void setSwitchListener(MySwitchView switchView) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                if (buttonView == emailSwitchView) {
                    linkageActionInfo.setSmtpAlarm(isChecked);
                } else if (buttonView == ftpSwitchView) {
                    linkageActionInfo.setFtpAlarm(isChecked);
                } else if (buttonView == cloudSwitchView) {
                    linkageActionInfo.setCloudAlarm(isChecked);
                } else {
                    linkageActionInfo.setIoAlarm(isChecked);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", configUrl);
                    // All four flags are sent every time, not just the changed one, so
                    // linkageActionInfo must match the device before a switch is touched.
                    jsonObject.put("linkage", linkageActionInfo.toJson());
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(LINKAGE_OPTIONS, jsonObject.toString());
                } catch (JSONException ignored) {
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

    @Override
    public void showContent() {
        // A null emailSwitchView means the views are not bound yet.
        if (deviceConfig == null || TextUtils.isEmpty(configUrl) || emailSwitchView == null) {
            return;
        }
        String linkage = deviceConfig.querySubAttr(LINKAGE_OPTIONS, configUrl);
        if (TextUtils.isEmpty(linkage)) {
            return;
        }
        try {
            LinkageActionInfo info = LinkageActionInfo.parse(new JSONObject(linkage));
            // A null parse keeps the previous flags, and the switches are still set from them.
            if (info != null) {
                linkageActionInfo = info;
            }
        } catch (JSONException e) {
            // Malformed JSON leaves the switches as they are.
            return;
        }
        emailSwitchView.setCheckedStatus(linkageActionInfo.isSmtpAlarm());
        ftpSwitchView.setCheckedStatus(linkageActionInfo.isFtpAlarm());
        cloudSwitchView.setCheckedStatus(linkageActionInfo.isCloudAlarm());
        alarmOutputSwitchView.setCheckedStatus(linkageActionInfo.isIoAlarm());
    }
}
