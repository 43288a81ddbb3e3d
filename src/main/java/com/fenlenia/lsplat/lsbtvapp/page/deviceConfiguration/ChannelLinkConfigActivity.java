package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.LinkBySoundLightActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLinkConfigActivity extends BaseDeviceConfigActivity {

    private MySwitchView screenTipsSwitchView;
    private MySwitchView fullScreenSwitchView;
    private MySwitchView beeperSwitchView;
    private MySwitchView emailNotificationSwitchView;
    private MySwitchView reportAlarmSwitchView;
    private MySwitchView channelRecordSwitchView;
    private TextView alarmOutPutLinkTextView;
    private View soundLightView;

    private static final String CONFIG_URL_KEY = "url_k_con";

    /**
     * Opens this screen for one event endpoint. onCreate closes it at once if the path is null or
     * empty, so callers must pass a non-empty path.
     */
    public static void start(Context context, String configUrl) {
        Intent intent = new Intent(context, ChannelLinkConfigActivity.class);
        intent.putExtra(CONFIG_URL_KEY, configUrl);
        context.startActivity(intent);
    }

    private String configUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colours are set before super.onCreate runs, and the screen background uses
        // the same homeUserBackground colour.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_link_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        // This covers both a missing extra and an empty one. It returns before initView, so no
        // views or listeners are bound on a screen that is closing.
        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }
        initView();
        initViewModel();
        // Sends the index of the current event so the device config knows which event page is
        // open. The index follows the order of the chain below: "/api/event/loitering" sends
        // {"current":8}. A path outside the list sends an empty object "{}". Keep this order
        // matched to the linkType chain in setSwitchViewListener.
        if (deviceConfig != null) {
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
                }
            } catch (Exception ignore) {

            }
            // The setting goes out only when deviceConfig exists after initViewModel. Otherwise
            // nothing is sent and the page stays unselected.
            deviceConfig.setting(-2147483535, jsonObject.toString());
        }
    }

    private void initView() {
        screenTipsSwitchView = findViewById(R.id.screen_tips);
        fullScreenSwitchView = findViewById(R.id.full_screen_show);
        beeperSwitchView = findViewById(R.id.beep_enable);
        emailNotificationSwitchView = findViewById(R.id.email_go);
        reportAlarmSwitchView = findViewById(R.id.up_load_service);
        channelRecordSwitchView = findViewById(R.id.channel_record);
        alarmOutPutLinkTextView = findViewById(R.id.output_alarm_linkage_value);
        setSwitchViewListener(screenTipsSwitchView, "display");
        setSwitchViewListener(fullScreenSwitchView, "fullScreen");
        setSwitchViewListener(beeperSwitchView, "beeper");
        setSwitchViewListener(emailNotificationSwitchView, "emailGo");
        setSwitchViewListener(reportAlarmSwitchView, "reportAlarm");
        setSwitchViewListener(channelRecordSwitchView, "channelRecord");
        //报警输出联动。
        findViewById(R.id.output_alarm_linkage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //报警输出联动界面。
                NewNvrChannelAlarmOutLinkActivity.start(ChannelLinkConfigActivity.this, configUrl);
            }
        });
        //声光联动。
        soundLightView = findViewById(R.id.link_sound_light);
        soundLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkBySoundLightActivity.start(ChannelLinkConfigActivity.this, configUrl);
            }
        });
    }

    /**
     * Sets which rows show, and which are enabled, for each event path. The label is taken as
     * child 0 of the row holding each switch, so the layout must keep the label first in every
     * row. Only the motion branch and the final branch enable views. Every path not named before,
     * including alarm-out, falls into the final branch.
     */
    private void setViewEnableByUrl() {
        View screenTipsLabelView = ((ViewGroup) screenTipsSwitchView.getParent()).getChildAt(0);
        View fullScreenLabelView = ((ViewGroup) fullScreenSwitchView.getParent()).getChildAt(0);
        View beeperLabelView = ((ViewGroup) beeperSwitchView.getParent()).getChildAt(0);
        View emailLabelView = ((ViewGroup) emailNotificationSwitchView.getParent()).getChildAt(0);
        View reportAlarmLabelView = ((ViewGroup) reportAlarmSwitchView.getParent()).getChildAt(0);
        View alarmOutPutLabelView = ((ViewGroup) alarmOutPutLinkTextView.getParent()).getChildAt(0);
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
            emailLabelView.setEnabled(true);
            emailNotificationSwitchView.setEnabled(true);
            reportAlarmLabelView.setEnabled(true);
            reportAlarmSwitchView.setEnabled(true);
            alarmOutPutLabelView.setEnabled(true);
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
            //当前一率视为 AI相关的也就是智能检测相关的
            ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View) fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);

            fullScreenLabelView.setEnabled(true);
            fullScreenSwitchView.setEnabled(true);
            beeperLabelView.setEnabled(true);
            beeperSwitchView.setEnabled(true);
            emailLabelView.setEnabled(true);
            emailNotificationSwitchView.setEnabled(true);
            reportAlarmLabelView.setEnabled(true);
            reportAlarmSwitchView.setEnabled(true);
            alarmOutPutLabelView.setEnabled(true);
            alarmOutPutLinkTextView.setEnabled(true);
        }
    }

    /**
     * The tag is also the JSON key that gets written. It must match the key showContent reads
     * back, for example "display" or "beeper".
     */
    private void setSwitchViewListener(MySwitchView switchView, String tag) {
        switchView.setTag(tag);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made before deviceConfig exists is ignored. The switch keeps its new
                // state, but nothing is sent.
                if (deviceConfig == null) {
                    return;
                }
                String flag = (String) buttonView.getTag();
                showLoading();
                // This flag is raised before the request goes out, so the reply to this setting
                // can be recognised when it arrives.
                isWaitSettingBack = true;
                JSONObject params = new JSONObject();
                try {
                    // Each change sends only the one flag that changed plus the event's linkType.
                    // For example, turning the beeper off on video-loss sends
                    // {"beeper":false,"linkType":1}. An unknown path sends no linkType at all.
                    params.put(flag, isChecked);
                    // These numbers use the same order as the "current" values in onCreate, not
                    // the order used by getAlarmType.
                    if (TextUtils.equals(configUrl, "/api/event/motion")) {
                        params.put("linkType", 0);
                    } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                        params.put("linkType", 1);
                    } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                        params.put("linkType", 2);
                    } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                        params.put("linkType", 3);
                    } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                        params.put("linkType", 4);
                    } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                        params.put("linkType", 5);
                    } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                        params.put("linkType", 6);
                    } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                        params.put("linkType", 7);
                    } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                        params.put("linkType", 8);
                    } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                        params.put("linkType", 9);
                    } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                        params.put("linkType", 10);
                    } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                        params.put("linkType", 11);
                    } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                        params.put("linkType", 12);
                    } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                        params.put("linkType", 13);
                    }
                } catch (Exception ignore) {

                }
                deviceConfig.setting(-2147483536, params.toString());
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            String jsonString = deviceConfig.querySubAttr(-2147483536, configUrl);
            //display 显示到屏幕
            //fullScreen 全屏显示
            //beeper 是否启用硬件蜂鸣器
            //emailGo 是否发送邮件
            //reportAlarm 报警上传
            //channelRecord 录像
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int type = jsonObject.optInt("linkType");
                if (jsonObject.has("display")) {
                    boolean isShow = jsonObject.optBoolean("display");
                    screenTipsSwitchView.setCheckedStatus(isShow);
                    ((View) screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) screenTipsSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("fullScreen")) {
                    boolean isFullScreen = jsonObject.optBoolean("fullScreen");
                    fullScreenSwitchView.setCheckedStatus(isFullScreen);
                    ((View) fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) fullScreenSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("beeper")) {
                    boolean beepEnable = jsonObject.optBoolean("beeper");
                    beeperSwitchView.setCheckedStatus(beepEnable);
                    ((View) beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) beeperSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("emailGo")) {
                    boolean emailGo = jsonObject.optBoolean("emailGo");
                    emailNotificationSwitchView.setCheckedStatus(emailGo);
                    ((View) emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) emailNotificationSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("reportAlarm")) {
                    boolean reportAlarm = jsonObject.optBoolean("reportAlarm");
                    reportAlarmSwitchView.setCheckedStatus(reportAlarm);
                    ((View) reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) reportAlarmSwitchView.getParent()).setVisibility(View.GONE);
                }
                if (jsonObject.has("channelRecord")) {
                    boolean channelRecord = jsonObject.optBoolean("channelRecord");
                    channelRecordSwitchView.setCheckedStatus(channelRecord);
                    ((View) channelRecordSwitchView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) channelRecordSwitchView.getParent()).setVisibility(View.GONE);
                }
                // The presence of this key shows the row, and the outputs set in its mask are
                // written to the text view, named as on the output screen, e.g. 5 gives.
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
                if (jsonObject.has("soundAlarm") || jsonObject.has("lightAlarm")) {
                    ((View) soundLightView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    JSONObject json = new JSONObject();
                    // The sub-query uses getAlarmType, which numbers events differently from
                    // linkType. For example, video-loss is 9 here but 1 for linkType.
                    json.put("type", getAlarmType());
                    String subStr = deviceConfig.querySubAttr(-2147483539, json.toString());
                    int subMenuEnable = deviceConfig.isSubMenuEnable(-2147483539);
                    if (isCanShow(subMenuEnable)) {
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
     * Maps the path to the alarm type used by the sound and light query. Any path not listed
     * returns 0, the same value as motion. This includes exception, alarm-in and alarm-out.
     */
    private int getAlarmType() {
        int type = 0;
        if (TextUtils.equals(configUrl, "/api/event/motion")) {
            type = 0;
        } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
            type = 1;
        } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
            type = 2;
        } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
            type = 3;
        } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
            type = 4;
        } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
            type = 5;
        } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
            type = 6;
        } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
            type = 7;
        } else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
            type = 8;
        } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            type = 9;
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            type = 10;
        }
        return type;
    }

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }
}
