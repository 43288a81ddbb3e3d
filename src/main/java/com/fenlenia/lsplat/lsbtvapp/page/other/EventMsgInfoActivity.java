/*
 * Shows one device event (picture, device name, group, serial, time and type) and opens image
 * viewers or playback screens from it. The intent carries either a serialized IEventMessage or
 * just an event id. With an id, it asks DeviceMessageViewModel for the event, and the result
 * clears both status bits so that groups and devices get loaded. LiveData observers fill in
 * picture and video URLs and resolve currentDeviceItem, and each calls showEventInfo to redraw the
 * screen. Clicking video plays an IoT event's server clip through a chooser dialog, or plays
 * recorded footage from 60 s before to 75 s after the event.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceMessageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EventVideoChooseDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.BtvPlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.PlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewImageActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewMediaSourceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoExoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVEventMessage;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMsgInfoActivity extends HsBaseActivity {

    /**
     * Extra holding a Serializable IEventMessage; onCreate and onNewIntent check it before
     * EVENT_ID_INFO, so a full message wins when both are present.
     */
    private static final String EVENT_DEVICE_INFO = "event_dev_k";
    private static final String EVENT_ID_INFO = "event_id_k";
    /**
     * Boolean extra; when true, leaving this screen by back or the title arrow starts MainActivity
     * before finishing.
     */
    private static final String FINISH_TO_MAIN = "fin_to_m";

    /**
     * Opens the screen with a complete message, so it can draw at once without a lookup by id.
     */
    public static void start(Context context, IEventMessage message) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_DEVICE_INFO, message);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context; CLEAR_TOP is added alongside it in that case only.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen with only an event id; onCreate then fetches the event through
     * requestEventInfo before anything is shown.
     */
    public static void start(Context context, String eventId) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_ID_INFO, eventId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the id-based start, but also sets FINISH_TO_MAIN so that backing out lands on
     * MainActivity.
     */
    public static void startExitToMain(Context context, String eventId) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_ID_INFO, eventId);
        intent.putExtra(FINISH_TO_MAIN, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    private final static boolean isSupportLocalVideo = true;
    private ImageView imgContentImageView;
    private TextView deviceNameTextView;
    private TextView deviceGroupTextView;
    private TextView deviceIdTextView;
    private TextView eventDateTextView;
    private TextView eventTypeTextView;
    private View viewEventVideoView;
    /**
     * Picture currently shown. An empty value makes an image click do nothing. showEventInfo
     * overwrites it with eventMessage.url(0), and the picture-URL observer overwrites it with a
     * fetched URL.
     */
    private String imageUrl = "";
    private DeviceMessageViewModel deviceMessageViewModel;
    private DeviceListViewModel deviceListViewModel;
    private IEventMessage eventMessage;
    private String eventId;
    /**
     * Device whose serial number matches the event, taken from the BTV or IoT device list
     * observers (or an IoT child device). It stays null until those lists arrive. The video click
     * reads attribute 7 (region id) and attribute 2 (auth JSON) from it.
     */
    private DeviceItem currentDeviceItem;
    /**
     * Filled by the group observer with addAll and never cleared. It is looked up by group id to
     * show the group name.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();

    /**
     * Names from R.array.alarm_array. getEventType indexes it as code minus 1 for BV codes 4 to
     * 27, so the array needs at least 26 entries.
     */
    private String[] bvEventType;

    /**
     * Bit flags held in status; updateStatus starts device loading once both are cleared.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x00000002;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x00000004;

    /**
     * Set from the "vodUrl" field of the video-URL response. A non-empty value makes the IoT video
     * click offer the chooser dialog instead of going straight to card playback.
     */
    private String videoUrl = "";
    private String videoFileName = "";
    /**
     * IoT event names from R.array.iot_event_type, indexed by type code minus 1.
     */
    private String[] iotEventType;

    /**
     * Copied from the FINISH_TO_MAIN extra. It is reset to false just before MainActivity is
     * started on back navigation.
     */
    private boolean finishToMain = false;
    /**
     * Set in onCreate or onNewIntent only when the incoming IoT message has no picture URL. The image click then
     * opens ViewImageActivity instead of ViewMediaSourceActivity.
     */
    private boolean iotNotificationMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_msg_info);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.event_msg);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Same behaviour as onBackPressed. The flag is cleared before MainActivity.start, then
        // this screen finishes either way.
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishToMain) {
                    finishToMain = false;
                    MainActivity.start(EventMsgInfoActivity.this);
                }
                finish();
            }
        });
        imgContentImageView = findViewById(R.id.img_content);
        deviceNameTextView = findViewById(R.id.device_name);
        deviceGroupTextView = findViewById(R.id.device_group);
        deviceIdTextView = findViewById(R.id.device_sn);
        eventDateTextView = findViewById(R.id.event_date);
        eventTypeTextView = findViewById(R.id.event_type);
        viewEventVideoView = findViewById(R.id.view_video);
        // Picks the image viewer. It uses ViewMediaSourceActivity with the clicked view when the
        // picture came with the message, and ViewImageActivity with name and serial when the
        // picture was fetched for an IoT notification or the event was opened by id.
        imgContentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                // The serial shown on screen identifies the image for ViewImageActivity. If it is
                // blank, the current time in milliseconds is used, for example "1700000000000".
                String deviceSn = deviceIdTextView.getText().toString();
                if (TextUtils.isEmpty(deviceSn)) {
                    deviceSn = String.valueOf(System.currentTimeMillis());
                }
                // For IoT messages only iotNotificationMsg decides the viewer. It is true when the
                // message arrived without url(0) and the picture had to be requested.
                if (eventMessage instanceof IotEventMsgInfo) {
                    if (!iotNotificationMsg) {
                        ViewMediaSourceActivity.startViewImage(EventMsgInfoActivity.this, imageUrl, v);
                        return;
                    }
                    ViewImageActivity.start(EventMsgInfoActivity.this,
                            imageUrl,
                            deviceNameTextView.getText().toString(),
                            deviceSn,
                            "0"
                    );
                } else {
                    // For other messages an empty eventId means the screen was opened with a full
                    // message, so the shared-view image viewer is used.
                    if (TextUtils.isEmpty(eventId)) {
                        ViewMediaSourceActivity.startViewImage(EventMsgInfoActivity.this, imageUrl, v);
                        return;
                    }
                    ViewImageActivity.start(EventMsgInfoActivity.this,
                            imageUrl,
                            deviceNameTextView.getText().toString(),
                            deviceSn,
                            "0"
                    );
                }
            }
        });
        // Video click. IoT events use the IoT id for playback. All other events are cast to
        // BVEventMessage and need device credentials for BtvPlaybackTimeActivity.
        viewEventVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventMessage instanceof IotEventMsgInfo) {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // The dialog is created once and reused. Its callbacks read eventMessage,
                        // videoUrl and currentDeviceItem when clicked, so they see the latest
                        // values.
                        if (null == eventVideoChooseDialogFragment) {
                            eventVideoChooseDialogFragment = new EventVideoChooseDialogFragment();
                            eventVideoChooseDialogFragment.setListener(new EventVideoChooseDialogFragment.EventVideoChooseListener() {
                                @Override
                                public void onCardVideo() {
                                    // Playback window around the event time T in milliseconds: T -
                                    // 60000 to T + 75000. For example, T = 1,000,000 gives 940,000
                                    // to 1,075,000, a 135-second span.
                                    long startTime = eventMessage.time() - 60 * 1000;
                                    long endTime = eventMessage.time() + 75 * 1000;
                                    String deviceRegionId = null;
                                    if (currentDeviceItem != null) {
                                        // Attribute 7 is passed as the region id. It stays null
                                        // when no matching device has been resolved yet.
                                        deviceRegionId = currentDeviceItem.queryDeviceAttr(7);
                                    }
                                    PlaybackTimeActivity.start(EventMsgInfoActivity.this,
                                            deviceNameTextView.getText().toString(),
                                            ((IotEventMsgInfo) eventMessage).getIotId(),
                                            startTime,
                                            endTime,
                                            deviceRegionId);
                                }

                                @Override
                                public void onServiceVideo() {
                                    // Falls back to the IoT id when the serial text view is empty,
                                    // so the video player always gets a non-empty identifier.
                                    String deviceSn = deviceIdTextView.getText().toString();
                                    if (TextUtils.isEmpty(deviceSn)) {
                                        deviceSn = ((IotEventMsgInfo) eventMessage).getIotId();
                                    }
                                    ViewVideoExoActivity.start(EventMsgInfoActivity.this,
                                            videoUrl,
                                            deviceNameTextView.getText().toString(),
                                            deviceSn,
                                            "0",
                                            ((IotEventMsgInfo) eventMessage).getIotId(),
                                            videoFileName);
                                }
                            });
                        }
                        eventVideoChooseDialogFragment.show(getSupportFragmentManager(), "choose_video");
                    } else {
                        // Without a server clip URL the dialog is skipped and recorded playback
                        // opens directly with the same 60 s / 75 s window.
                        long startTime = eventMessage.time() - 60 * 1000;
                        long endTime = eventMessage.time() + 75 * 1000;
                        String deviceRegionId = null;
                        if (currentDeviceItem != null) {
                            deviceRegionId = currentDeviceItem.queryDeviceAttr(7);
                        }
                        PlaybackTimeActivity.start(EventMsgInfoActivity.this,
                                deviceNameTextView.getText().toString(),
                                ((IotEventMsgInfo) eventMessage).getIotId(),
                                startTime,
                                endTime,
                                deviceRegionId);
                    }
                } else {
                    long startTime = eventMessage.time() - 60 * 1000;
                    long endTime = eventMessage.time() + 75 * 1000;
                    String currentDeviceSn = eventMessage.serialNumber();
                    // The BV channel is parsed from a string. It must be a decimal integer, or
                    // parseInt throws before any screen opens.
                    final int channel = Integer.parseInt(((BVEventMessage) eventMessage).getChannel());
                    if (null != currentDeviceItem) {
                        // Attribute 2 holds JSON with "account" and "password". optString yields
                        // an empty string for missing keys. Invalid JSON is caught, and then
                        // nothing is launched.
                        String json = currentDeviceItem.queryDeviceAttr(2);
                        String bvAccount = "";
                        String bvPassword = "";
                        try {
                            JSONObject deviceAuthJSONObject = new JSONObject(json);
                            bvAccount = deviceAuthJSONObject.optString("account");
                            bvPassword = deviceAuthJSONObject.optString("password");
                            String deviceRegionId = currentDeviceItem.queryDeviceAttr(7);
                            // The second-to-last argument is true when bit value 2 of the device
                            // type is clear. The last argument passes the BV event id through.
                            BtvPlaybackTimeActivity.start(EventMsgInfoActivity.this,
                                    currentDeviceSn, channel, bvAccount, bvPassword, deviceRegionId,
                                    deviceNameTextView.getText().toString(), startTime, endTime, (currentDeviceItem.getDeviceType() & 2) == 0, ((BVEventMessage) eventMessage).getEventId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no resolved device, the credentials come from the database on a new
                        // thread, which then starts playback itself. The region id is empty and
                        // the flag becomes channel == 0.
                        final String deviceSn = currentDeviceSn;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // queryBVDeviceInfo fills this two-slot array; slot 0 is read as
                                // the account and slot 1 as the password.
                                String[] bvAuth = new String[2];
                                DBAction.getInstance().queryBVDeviceInfo(deviceSn, bvAuth);
                                String bvAccount = bvAuth[0];
                                String bvPassword = bvAuth[1];
                                BtvPlaybackTimeActivity.start(EventMsgInfoActivity.this,
                                        deviceSn, channel, bvAccount, bvPassword, "",
                                        deviceNameTextView.getText().toString(), startTime, endTime, channel == 0, ((BVEventMessage) eventMessage).getEventId());
                            }
                        }).start();
                    }
                }
            }
        });
        bvEventType = getResources().getStringArray(R.array.alarm_array);
        iotEventType = getResources().getStringArray(R.array.iot_event_type);

        // Posted so it runs after the view is attached. The height becomes 0.75 of the screen
        // width, for example 1080 px gives 810 px, a 4:3 box.
        imgContentImageView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imgContentImageView.getLayoutParams();
                marginLayoutParams.height = getMediaHeight();
                imgContentImageView.setLayoutParams(marginLayoutParams);
            }
        });
        // Must come before the intent handling below, because the requests there go through
        // deviceMessageViewModel and their results arrive in the observers set up here.
        initViewModel();
        Intent intent = getIntent();
        // hasExtra guards keep the default false when the extra is absent.
        if (intent.hasExtra(FINISH_TO_MAIN)) {
            finishToMain = intent.getBooleanExtra(FINISH_TO_MAIN, false);
        }
        if (intent.hasExtra(EVENT_DEVICE_INFO)) {
            eventMessage = (IEventMessage) intent.getSerializableExtra(EVENT_DEVICE_INFO);
        } else if (intent.hasExtra(EVENT_ID_INFO)) {
            eventId = intent.getStringExtra(EVENT_ID_INFO);
        }
        if (null != eventMessage) {
            // Source 2 marks an IoT message, and this code casts it to IotEventMsgInfo on that
            // basis. The loading indicator is hidden by the picture and video observers.
            if (eventMessage.source() == 2) {
                IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                showLoading();
                // An empty first URL means the picture must be fetched by IoT id and external
                // event id; the flag then changes the image click behaviour.
                if (TextUtils.isEmpty(eventMessage.url(0))) {
                    iotNotificationMsg = true;
                    deviceMessageViewModel.requestIotPic(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
                }
                // The video URL is requested for every IoT message, whether or not it had a
                // picture.
                deviceMessageViewModel.requestIotVideo(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
            }
            // Draws right away with the fields the message already carries; later observer results
            // redraw it.
            showEventInfo();
        } else {
            // Neither extra gave anything usable, so there is nothing to show.
            if (TextUtils.isEmpty(eventId)) {
                finish();
                return;
            }
            showLoading();
            // The result is delivered to the getRequestEventInfoLiveData observer, which also
            // starts device and group loading.
            deviceMessageViewModel.requestEventInfo(eventId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the onCreate intent handling for a reused instance.
        if (intent.hasExtra(FINISH_TO_MAIN)) {
            finishToMain = intent.getBooleanExtra(FINISH_TO_MAIN, false);
        }
        if (intent.hasExtra(EVENT_DEVICE_INFO)) {
            eventMessage = (IEventMessage) intent.getSerializableExtra(EVENT_DEVICE_INFO);
        } else if (intent.hasExtra(EVENT_ID_INFO)) {
            // Clearing the old message is required here. Otherwise the null check below would
            // redisplay the previous event and skip fetching the new id.
            eventMessage = null;
            eventId = intent.getStringExtra(EVENT_ID_INFO);
        }
        if (null != eventMessage) {
            if (eventMessage.source() == 2) {
                IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                showLoading();
                if (TextUtils.isEmpty(eventMessage.url(0))) {
                    iotNotificationMsg = true;
                    deviceMessageViewModel.requestIotPic(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
                }
                deviceMessageViewModel.requestIotVideo(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
            }
            showEventInfo();
        } else {
            if (TextUtils.isEmpty(eventId)) {
                finish();
                return;
            }
            showLoading();
            deviceMessageViewModel.requestEventInfo(eventId);
        }
    }

    /**
     * Wires up both view models and all observers. Every observer ends up in showEventInfo or
     * changes the state it reads.
     */
    private void initViewModel() {
        // The device list view model comes from CustomViewModelFactory's instance; the message
        // view model uses the default provider.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceMessageViewModel = ViewModelProviders.of(this).get(DeviceMessageViewModel.class);
        // Video response handler. Its JSON carries "vodUrl" and "fileName". Empty strings and
        // parse errors are ignored, but loading is dismissed in every case.
        deviceMessageViewModel.getRequestIotPicVideoUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        videoUrl = jsonObject.optString("vodUrl");
                        videoFileName = jsonObject.optString("fileName");
                        showEventInfo();
                    } catch (Exception e) {
                        // do nothing.
                    }
                }
            }
        });

        // Picture-URL handler. It stores the URL in the IoT message through setPicUrl and loads it
        // straight into the image view, with icon_photo on failure.
        deviceMessageViewModel.getRequestIotPicUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (eventMessage instanceof IotEventMsgInfo) {
                        ((IotEventMsgInfo) eventMessage).setPicUrl(s);
                    }
                    imageUrl = s;
                    Glide.with(EventMsgInfoActivity.this)
                            .load(imageUrl)
                            .error(R.mipmap.icon_photo)
                            .into(imgContentImageView);
                }
            }
        });

        // Picture-list handler. It scans "pictureList" for the entry whose "eventId" equals the
        // message's external event id, parses the first match into the message, and stops. Any
        // parse error is swallowed, and the screen is redrawn regardless.
        deviceMessageViewModel.getRequestIotPicLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (null != eventMessage) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("pictureList")) {
                            JSONArray array = jsonObject.optJSONArray("pictureList");
                            if (null != array) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject tmpObject = array.optJSONObject(i);
                                    if (tmpObject.has("eventId")) {
                                        String tmpEventId = tmpObject.optString("eventId");
                                        if (eventMessage.source() == 2) {
                                            IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                                            if (TextUtils.equals(tmpEventId, iotEventMsgInfo.getExtEventId())) {
                                                iotEventMsgInfo.parsePictureInfo(tmpObject);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // do nothing.
                    }
                }
                showEventInfo();
            }
        });
        // Event fetched by id. It becomes the current message, is drawn, and clearing both status
        // bits triggers group and device loading. Device matching therefore runs only after the
        // message exists.
        deviceMessageViewModel.getRequestEventInfoLiveData().observe(this, new Observer<IEventMessage>() {
            @Override
            public void onChanged(IEventMessage iEventMessage) {
                dismissLoading();
                eventMessage = iEventMessage;
                showEventInfo();
                updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        // Each emission is appended without clearing the list. If a device is already resolved,
        // its group name is shown from the first group with the same id.
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if (null != deviceGroups) {
                    deviceGroupList.addAll(deviceGroups);
                    if (null != currentDeviceItem) {
                        for (DeviceGroup group : deviceGroupList) {
                            if (TextUtils.equals(group.getGroupId(), currentDeviceItem.groupId())) {
                                deviceGroupTextView.setText(group.getGroupName());
                                break;
                            }
                        }
                    }
                }
            }
        });

        // BTV devices are matched to the event by serial number. The loop does not stop at a
        // match, so the last matching item is kept. The redraw at the end may then enable the
        // video view.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (null != deviceItems) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (null != eventMessage && TextUtils.equals(eventMessage.serialNumber(), deviceItem.getSerialNumber())) {
                            currentDeviceItem = deviceItem;
                            if (deviceGroupList.size() > 0) {
                                for (DeviceGroup group : deviceGroupList) {
                                    if (TextUtils.equals(group.getGroupId(), deviceItem.groupId())) {
                                        deviceGroupTextView.setText(group.getGroupName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                showEventInfo();
            }
        });
        // IoT devices are matched by serial number as well. When the event's IoT id differs from
        // the item's action id, the child list is searched for that id. The group name still comes
        // from the parent item.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (null != deviceItems) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (null != eventMessage && TextUtils.equals(eventMessage.serialNumber(), deviceItem.getSerialNumber())) {
                            currentDeviceItem = deviceItem;
                            // the event may belong to a child device of this item
                            if (eventMessage instanceof IotEventMsgInfo &&
                                    !TextUtils.equals(((IotEventMsgInfo) eventMessage).getIotId(), deviceItem.getActionId())) {
                                if (null != deviceItem.getChildList()) {
                                    for (DeviceItem childDevice : deviceItem.getChildList()) {
                                        if (TextUtils.equals(((IotEventMsgInfo) eventMessage).getIotId(), childDevice.getActionId())) {
                                            currentDeviceItem = childDevice;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (deviceGroupList.size() > 0) {
                                for (DeviceGroup group : deviceGroupList) {
                                    if (TextUtils.equals(group.getGroupId(), deviceItem.groupId())) {
                                        deviceGroupTextView.setText(group.getGroupName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                showEventInfo();
            }
        });
    }

    /**
     * Redraws every field from eventMessage and is called after each data update. It reloads the
     * picture each time, and the Glide listener hides the loading indicator on both success and
     * failure.
     */
    private void showEventInfo() {
        if (null != eventMessage) {
            imageUrl = eventMessage.url(0);
            showLoading();
            Glide.with(this)
                    .load(imageUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            dismissLoading();
                            // Returning false lets Glide go on and apply the error drawable or the
                            // loaded image itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            dismissLoading();
                            return false;
                        }
                    })
                    .error(R.mipmap.icon_photo)
                    .into(imgContentImageView);
            deviceNameTextView.setText(eventMessage.name());
            deviceIdTextView.setText(eventMessage.serialNumber());
            eventDateTextView.setText(TimeUtils.simpleDateFormat("yyyy/MM/dd HH:mm:ss", new Date(eventMessage.time())));
            // The numeric type is turned into a string; source 2 selects the IoT name table.
            eventTypeTextView.setText(getEventType(eventMessage.type() + "", eventMessage.source() == 2));
            // For source 1 messages, sub-type "1" or "2" appends a detected-object label in
            // parentheses after the type. Other sub-types add nothing.
            if (eventMessage.source() == 1 && !TextUtils.isEmpty(eventMessage.subType())) {
                String tmpObjectType = "";
                if (TextUtils.equals("1", eventMessage.subType())) {
                    tmpObjectType = getString(R.string.detection_object_humanoid);
                } else if (TextUtils.equals("2", eventMessage.subType())) {
                    tmpObjectType = getString(R.string.detection_object_car);
                }
                if (!TextUtils.isEmpty(tmpObjectType)) {
                    String currentEventType = eventTypeTextView.getText().toString();
                    eventTypeTextView.setText(currentEventType + "(" + tmpObjectType + ")");
                }
            }
            // The video view is enabled only once groups are loaded and the resolved device has
            // the same serial number as the event. If the serial text was blank, the device's own
            // serial is filled in.
            if (deviceGroupList.size() > 0 && null != currentDeviceItem) {
                if (null != eventMessage && TextUtils.equals(eventMessage.serialNumber(), currentDeviceItem.getSerialNumber())) {
                    viewEventVideoView.setEnabled(true);
                    if (TextUtils.isEmpty(deviceIdTextView.getText().toString())) {
                        deviceIdTextView.setText(currentDeviceItem.getSerialNumber());
                    }
                    if (deviceGroupList.size() > 0) {
                        for (DeviceGroup group : deviceGroupList) {
                            if (TextUtils.equals(group.getGroupId(), currentDeviceItem.groupId())) {
                                deviceGroupTextView.setText(group.getGroupName());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a type code to a display name. For IoT, code n in 1..length gives iotEventType[n - 1],
     * so "3" gives index 2; non-numeric or out-of-range codes give an empty string.
     */
    private String getEventType(String typeCode, boolean isIotMsg) {
        String eventType = "";
        if (isIotMsg) {
            try {
                int nTypeCode = Integer.valueOf(typeCode);
                if (nTypeCode > 0 && nTypeCode <= iotEventType.length) {
                    eventType = iotEventType[nTypeCode - 1];
                }
            } catch (Exception e) {
                // do nothing.
            }
        } else {
            // BV codes 1 to 3 and 28 to 29 use fixed strings. Codes 4 to 23 use bvEventType[code -
            // 1], codes 24 and 25 share index 23, 26 and 27 use 24 and 25, and anything else is
            // "other".
            switch (typeCode) {
                case "1":
                    // 报警推送
                    eventType = getString(R.string.alert_push);
                    break;
                case "2":
                    // 红外报警
                    eventType = getString(R.string.infrared_alarm);
                    break;
                case "3":
                    // 烟感报警
                    eventType = getString(R.string.smoke_alarm);
                    break;
                case "4":
                    eventType = bvEventType[3];
                    break;
                case "5":
                    eventType = bvEventType[4];
                    break;
                case "6":
                    eventType = bvEventType[5];
                    break;
                case "7":
                    eventType = bvEventType[6];
                    break;
                case "8":
                    eventType = bvEventType[7];
                    break;
                case "9":
                    eventType = bvEventType[8];
                    break;
                case "10":
                    eventType = bvEventType[9];
                    break;
                case "11":
                    eventType = bvEventType[10];
                    break;
                case "12":
                    eventType = bvEventType[11];
                    break;
                case "13":
                    eventType = bvEventType[12];
                    break;
                case "14":
                    eventType = bvEventType[13];
                    break;
                case "15":
                    eventType = bvEventType[14];
                    break;
                case "16":
                    eventType = bvEventType[15];
                    break;
                case "17":
                    eventType = bvEventType[16];
                    break;
                case "18":
                    eventType = bvEventType[17];
                    break;
                case "19":
                    eventType = bvEventType[18];
                    break;
                case "20":
                    eventType = bvEventType[19];
                    break;
                case "21":
                    eventType = bvEventType[20];
                    break;
                case "22":
                    eventType = bvEventType[21];
                    break;
                case "23":
                    eventType = bvEventType[22];
                    break;
                case "24":
                case "25":
                    eventType = bvEventType[23];
                    break;
                case "26":
                    eventType = bvEventType[24];
                    break;
                case "27":
                    eventType = bvEventType[25];
                    break;
                case "28":
                    eventType = getString(R.string.config_enter_area);
                    break;
                case "29":
                    eventType = getString(R.string.config_leave_area);
                    break;
                default:
                    eventType = getString(R.string.other_msg_type);
                    break;
            }
        }
        // Also covers an empty array entry, so the caller always gets a non-empty label.
        if (TextUtils.isEmpty(eventType)) {
            eventType = getString(R.string.other_msg_type);
        }
        return eventType;
    }

    /**
     * Returns three quarters of the default display's width in pixels; onCreate uses it as the
     * picture height.
     */
    private int getMediaHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels * 0.75);
    }

    /**
     * Both load flags start set. Clearing them both triggers one group-and-device load and then
     * sets them again.
     */
    private int status = (DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE);

    /**
     * Clears the given bits, and once neither bit remains, resets them and requests groups and all
     * devices. With the only caller passing both bits, 0b110 & ~0b110 = 0, so every event-info
     * result starts one load.
     */
    private void updateStatus(int value) {
        status &= (~value);
        if ((status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Mirrors the title back arrow, so system back also respects FINISH_TO_MAIN.
     */
    @Override
    public void onBackPressed() {
        if (finishToMain) {
            finishToMain = false;
            MainActivity.start(EventMsgInfoActivity.this);
        }
        finish();
    }

    /**
     * Created lazily by the first IoT video click that has a server clip URL.
     */
    private EventVideoChooseDialogFragment eventVideoChooseDialogFragment;

    /**
     * Returns the system locale as reported by LanguageManager.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }
}
