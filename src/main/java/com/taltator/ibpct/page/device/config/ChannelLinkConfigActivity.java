package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.nvr.LinkBySoundLightActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linkage settings for one event type, chosen by the URL passed to start. Each switch is bound to
 * a JSON key, and the row it sits in is shown or hidden by the device's reply.
 */
public class ChannelLinkConfigActivity extends BaseDeviceConfigActivity {
    private MySwitchView screenTipsSwitchView;
    private MySwitchView fullScreenSwitchView;
    private MySwitchView beeperSwitchView;
    private MySwitchView emailNotificationSwitchView;
    private MySwitchView reportAlarmSwitchView;
    private MySwitchView channelRecordSwitchView;
    private MySwitchView ftpSwitchView;
    private MySwitchView alarmOutputSwitchView;
    private TextView alarmOutPutLinkTextView;
    private String configUrl;
    private View soundLightView;
    private static final String CONFIG_URL_KEY = "url_k_con";


    /**
     * The url should be one of the /api/event/... paths compared below. A missing or empty url
     * closes the screen at once. An unknown path still opens the screen but sends no event index.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ChannelLinkConfigActivity.class);
        intent.putExtra(CONFIG_URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_channel_link_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // Without the extra, configUrl stays null. TextUtils.isEmpty treats null and "" alike, so
        // both finish before any view is looked up.
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        // The return matters: initView never runs here, so every view field stays null on this
        // path.
        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }
        initView();
        initViewModel();
        // deviceConfig is only checked after initViewModel; while it is null, no event page is
        // selected.
        if (null != deviceConfig) {
            // "current" numbers the events 0 to 18 in this order, the same numbering as "linkType"
            // in setSwitchViewListener, so keep the two lists in step. An unmatched URL sends
            // "{}".
            JSONObject jsonObject = new JSONObject();
            try {
                if (TextUtils.equals(configUrl, "/api/event/motion")) {
                    jsonObject.put("current", 0);
                } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                    jsonObject.put("current", 1);
                } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                    jsonObject.put("current", 2);
                } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                    jsonObject.put("current", 3);
                } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                    jsonObject.put("current", 4);
                } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                    jsonObject.put("current", 5);
                } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                    jsonObject.put("current", 6);
                } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                    jsonObject.put("current", 7);
                } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                    jsonObject.put("current", 8);
                } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                    jsonObject.put("current", 9);
                } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                    jsonObject.put("current", 10);
                } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                    jsonObject.put("current", 11);
                } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                    jsonObject.put("current", 12);
                } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                    jsonObject.put("current", 13);
                } else if (TextUtils.equals(configUrl, "/api/event/human-detect")) {
                    jsonObject.put("current", 14);
                } else if (TextUtils.equals(configUrl, "/api/event/device-revoke-detect")) {
                    jsonObject.put("current", 15);
                } else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
                    jsonObject.put("current", 16);
                } else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
                    jsonObject.put("current", 17);
                } else if (TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
                    jsonObject.put("current", 18);
                }
            } catch (Exception exception) {
            }
            // Select the current event page on the device's link configuration
            deviceConfig.setting(-2147483523, jsonObject.toString());
        }
    }

    /**
     * Every switch is tagged with its JSON key. The listener reads the key back from the tag, so
     * each key must match the one showContent looks for.
     */
    private void initView() {
        screenTipsSwitchView = findViewById(R.id.screen_tips);
        fullScreenSwitchView = findViewById(R.id.full_screen_show);
        beeperSwitchView = findViewById(R.id.beep_enable);
        emailNotificationSwitchView = findViewById(R.id.email_go);
        reportAlarmSwitchView = findViewById(R.id.up_load_service);
        channelRecordSwitchView = findViewById(R.id.channel_record);
        ftpSwitchView = findViewById(R.id.ftp_enable);
        alarmOutputSwitchView = findViewById(R.id.alarm_output);
        alarmOutPutLinkTextView = findViewById(R.id.output_alarm_linkage_value);
        setSwitchViewListener(screenTipsSwitchView, "display");
        setSwitchViewListener(fullScreenSwitchView, "fullScreen");
        setSwitchViewListener(beeperSwitchView, "beeper");
        setSwitchViewListener(emailNotificationSwitchView, "emailGo");
        setSwitchViewListener(reportAlarmSwitchView, "reportAlarm");
        setSwitchViewListener(channelRecordSwitchView, "channelRecord");
        setSwitchViewListener(ftpSwitchView, "enableFtp");
        setSwitchViewListener(alarmOutputSwitchView, "alarmOut");
        // The alarm output row opens its own screen for the same event URL.
        findViewById(R.id.output_alarm_linkage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewNvrChannelAlarmOutLinkActivity.start(ChannelLinkConfigActivity.this, configUrl);
            }
        });
        soundLightView = findViewById(R.id.link_sound_light);
        soundLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only audio detection goes to LightAlarmLinkageActivity. Every other event passes
                // its URL to LinkBySoundLightActivity.
                if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
                    LightAlarmLinkageActivity.start(ChannelLinkConfigActivity.this.requireActivity(), 20);
                } else {
                    LinkBySoundLightActivity.start(ChannelLinkConfigActivity.this, configUrl);
                }
            }
        });
    }


    /**
     * 根据URL设置界面的显示
     */
    private void setViewEnableByUrl() {
        ((ViewGroup) screenTipsSwitchView.getParent()).getChildAt(0);
        // Each label is taken as child 0 of its switch's parent, so the layout must keep the label
        // first in that row.
        View fullScreenLabelView = ((ViewGroup) fullScreenSwitchView.getParent()).getChildAt(0);
        View beeperLabelView = ((ViewGroup) beeperSwitchView.getParent()).getChildAt(0);
        View emailNotificationLabelView = ((ViewGroup) emailNotificationSwitchView.getParent()).getChildAt(0);
        View reportAlarmLabelView = ((ViewGroup) reportAlarmSwitchView.getParent()).getChildAt(0);
        View alarmOutLabelView = ((ViewGroup) alarmOutPutLinkTextView.getParent()).getChildAt(0);
        // Only this branch and the default branch enable labels and switches. The middle branches
        // change visibility only and leave the enabled state as it was.
        if (TextUtils.equals(configUrl, "/api/event/motion")) {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
            fullScreenLabelView.setEnabled(true);
            fullScreenSwitchView.setEnabled(true);
            beeperLabelView.setEnabled(true);
            beeperSwitchView.setEnabled(true);
            emailNotificationLabelView.setEnabled(true);
            emailNotificationSwitchView.setEnabled(true);
            reportAlarmLabelView.setEnabled(true);
            reportAlarmSwitchView.setEnabled(true);
            alarmOutLabelView.setEnabled(true);
            alarmOutPutLinkTextView.setEnabled(true);
        } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
            fullScreenLabelView.setEnabled(true);
            fullScreenSwitchView.setEnabled(true);
            beeperLabelView.setEnabled(true);
            beeperSwitchView.setEnabled(true);
            emailNotificationLabelView.setEnabled(true);
            emailNotificationSwitchView.setEnabled(true);
            reportAlarmLabelView.setEnabled(true);
            reportAlarmSwitchView.setEnabled(true);
            alarmOutLabelView.setEnabled(true);
            alarmOutPutLinkTextView.setEnabled(true);
        }
    }


    /**
     * Each check change sends one setting holding a single key, its new boolean and the event's
     * linkType. For example, turning on "beeper" for motion sends {"beeper":true,"linkType":0}.
     */
    private void setSwitchViewListener(MySwitchView mySwitchView, String key) {
        mySwitchView.setTag(key);
        mySwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without deviceConfig a toggle changes only the view; no loading is shown and
                // nothing is sent.
                if (deviceConfig != null) {
                    // 设置
                    String tag = (String) buttonView.getTag();
                    showLoading();// 显示加载框
                    // The flag is raised before setting() is called, so it is already true by the
                    // time the device replies.
                    isWaitSettingBack = true;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(tag, isChecked);
                        // Same numbering as "current" in onCreate. An unmatched URL sends only the
                        // switch key, with no linkType.
                        if (TextUtils.equals(configUrl, "/api/event/motion")) {
                            jsonObject.put("linkType", 0);
                        } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                            jsonObject.put("linkType", 1);
                        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                            jsonObject.put("linkType", 2);
                        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                            jsonObject.put("linkType", 3);
                        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                            jsonObject.put("linkType", 4);
                        } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                            jsonObject.put("linkType", 5);
                        } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                            jsonObject.put("linkType", 6);
                        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                            jsonObject.put("linkType", 7);
                        } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                            jsonObject.put("linkType", 8);
                        } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                            jsonObject.put("linkType", 9);
                        } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                            jsonObject.put("linkType", 10);
                        } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                            jsonObject.put("linkType", 11);
                        } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                            jsonObject.put("linkType", 12);
                        } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                            jsonObject.put("linkType", 13);
                        } else if (TextUtils.equals(configUrl, "/api/event/human-detect")) {
                            jsonObject.put("linkType", 14);
                        } else if (TextUtils.equals(configUrl, "/api/event/device-revoke-detect")) {
                            jsonObject.put("linkType", 15);
                        } else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
                            jsonObject.put("linkType", 16);
                        } else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
                            jsonObject.put("linkType", 17);
                        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
                            jsonObject.put("linkType", 18);
                        }
                    } catch (Exception e) {
                    }
                    // The same code is read back in showContent with querySubAttr.
                    deviceConfig.setting(IPCLinkConfigAllActivity.LINKAGE_OPTIONS, jsonObject.toString());
                }
            }

        });
    }

    /**
     * Each row is visible only when the device's JSON for this URL contains its key; a missing key
     * hides the row. If the reply is not valid JSON, the error is printed and every row keeps its
     * current visibility.
     */
    @Override
    public void showContent() {
        if (null != deviceConfig) {
            String jsonInfo = deviceConfig.querySubAttr(IPCLinkConfigAllActivity.LINKAGE_OPTIONS, configUrl);
            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                jsonObject.optInt("linkType");
                if (jsonObject.has("display")) {
                    boolean checkStatus = jsonObject.optBoolean("display");
                    screenTipsSwitchView.setCheckedStatus(checkStatus);
                    ((View) screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("fullScreen")) {
                    boolean checkStatus = jsonObject.optBoolean("fullScreen");
                    fullScreenSwitchView.setCheckedStatus(checkStatus);
                    ((View) fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("beeper")) {
                    boolean checkStatus = jsonObject.optBoolean("beeper");
                    beeperSwitchView.setCheckedStatus(checkStatus);
                    ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) beeperSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("emailGo")) {
                    boolean checkStatus = jsonObject.optBoolean("emailGo");
                    emailNotificationSwitchView.setCheckedStatus(checkStatus);
                    ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) emailNotificationSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("reportAlarm")) {
                    boolean checkStatus = jsonObject.optBoolean("reportAlarm");
                    reportAlarmSwitchView.setCheckedStatus(checkStatus);
                    ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) reportAlarmSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("channelRecord")) {
                    boolean checkStatus = jsonObject.optBoolean("channelRecord");
                    channelRecordSwitchView.setCheckedStatus(checkStatus);
                    ((View) channelRecordSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) channelRecordSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("enableFtp")) {
                    boolean checkStatus = jsonObject.optBoolean("enableFtp");
                    ftpSwitchView.setCheckedStatus(checkStatus);
                    ((View) ftpSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) ftpSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("alarmOut")) {
                    boolean checkStatus = jsonObject.optBoolean("alarmOut");
                    alarmOutputSwitchView.setCheckedStatus(checkStatus);
                    ((View) alarmOutputSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) alarmOutputSwitchView.getParent()).setVisibility(View.GONE);
                }
                // The presence of "linkOutPutValue" shows the row, and the outputs set in its mask
                // are written to the text view, named as on the output screen, e.g. 5 gives.
                if (jsonObject.has("linkOutPutValue")) {
                    int linkMask = jsonObject.optInt("linkOutPutValue");
                    StringBuilder linkOutputs = new StringBuilder();
                    for (int i = 0; i < 32; i++) {
                        if ((linkMask & (1 << i)) != 0) {
                            linkOutputs.append(linkOutputs.length() > 0 ? "," : "").append("A-").append(i + 1);
                        }
                    }
                    alarmOutPutLinkTextView.setText(linkOutputs);
                    ((View) alarmOutPutLinkTextView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) alarmOutPutLinkTextView.getParent()).setVisibility(View.GONE);
                }
                ((View) soundLightView.getParent()).setVisibility(View.VISIBLE);
                // Either sound or light field is enough to show the row. Without both, the
                // decision passes to the alarm light sub menu.
                if (jsonObject.has("soundAlarm") || jsonObject.has("lightAlarm")) {
                    ((View) soundLightView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    // No sound/light fields here: ask the alarm light sub menu for this alarm type
                    JSONObject alarmLightObject = new JSONObject();
                    // The type uses getAlarmType's numbering, not linkType. If this put throws,
                    // the catch below runs and the row stays visible from the line above.
                    alarmLightObject.put("type", getAlarmType());
                    // The returned string is not used; only isSubMenuEnable decides the row.
                    deviceConfig.querySubAttr(-2147483527, alarmLightObject.toString());
                    if (isCanShow(deviceConfig.isSubMenuEnable(-2147483527))) {
                        ((View) soundLightView.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((View) soundLightView.getParent()).setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 根据当前URL 获取当前告警的类型
     */
    private int getAlarmType() {
        if (TextUtils.equals(configUrl, "/api/event/motion")) {
            return 0;
        } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
            return 1;
        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
            return 2;
        } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
            return 3;
        } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
            return 4;
        } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
            return 5;
        } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
            return 6;
        } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
            return 7;
        } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
            return 8;
        } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            return 9;
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            return 10;
        } else if (TextUtils.equals(configUrl, "/api/event/human-detect")) {
            return 11;
        } else if (TextUtils.equals(configUrl, "/api/event/device-revoke-detect")) {
            return 15;
        } else if (TextUtils.equals(configUrl, "/api/event/illegal-parking")) {
            return 16;
        } else if (TextUtils.equals(configUrl, "/api/event/audio-detection")) {
            return 17;
        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing-count")) {
            return 18;
        }
        // Exception, alarm-in, alarm-out and any unknown URL all get 0, the same value as motion.
        return 0;
    }

    /**
     * Hands the URL given to start to the base class.
     */
    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

}
