/*
 * Sends list, delete, detail, picture and recording requests through AppCoreIml and collects the
 * replies in LiveData objects, each of which checks the reply's command tag in onResponse. A page
 * request clears the shared page buffer and records how many replies it expects from each source.
 * Each list reply is then either counted off as stale or parsed into the buffer, and the page is
 * published as a copy once nothing is pending. Deletes keep their own pending counts and combine
 * the reply codes. Each IoT list reply also sets off a picture query, whose answer the two picture
 * LiveData objects receive.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVEventMessage;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Alarm messages of the account's devices: the own cloud's events (20042 list, 20043 one event,
 * 20049 delete) and the IoT cloud's events of IoT devices (30001 requests), filtered by device or
 * channel, event type and day, a page at a time. A page is published once every source asked has
 * answered; a source that fails adds nothing.
 */
public class DeviceMessageViewModel extends BaseViewModel {

    /**
     * Reply tags passed as exec's third argument. All IoT HTTP calls are sent as
     * LV_IOT_HTTP_REQUEST, so onResponse tells them apart by these tags.
     */
    private static final int IOT_EVENT_LIST_CMD = 20942;
    private static final int IOT_EVENT_DELETE_CMD = 20949;
    private static final int IOT_EVENT_PIC_CMD = 20945;
    private static final int IOT_EVENT_VIDEO_CMD = 20946;
    /**
     * A chosen day runs from its start to start plus 86400 seconds.
     */
    private static final long DAY_SECONDS = 24 * 3600;

    /**
     * Filled by list replies and cleared by each requestEventMsg. Observers get a copy, so the
     * list they hold does not change under them.
     */
    private final List<IEventMessage> pageMessages = new ArrayList<>();
    /**
     * Replies the current page still awaits: at most one own-cloud list, plus one per IoT device
     * and event type.
     */
    private boolean btvListPending = false;
    private int iotListPending = 0;
    // Replies still owed to an earlier page ask, which a newer ask has replaced.
    private int staleBtvReplies = 0;
    private int staleIotReplies = 0;
    /**
     * Set by onInactive. The next ask then does not count the previous ask's replies as owed,
     * since onInactive already dropped them.
     */
    private boolean repliesMissed = false;
    private boolean btvDeletePending = false;
    private int iotDeletePending = 0;
    /**
     * Reset to true by deleteEventList and combined with every delete reply.
     */
    private boolean deleteSucceeded = true;
    /**
     * Compared with each picture entry so that requestIotPicUrlLiveData delivers only what
     * requestIotPic asked for; picture queries started by list replies use the same tag.
     */
    private String requestedPicEventId = "";

    private final BaseLiveData<List<IEventMessage>> eventMessageLiveData = new BaseLiveData<List<IEventMessage>>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            // Stale counts are checked before pending flags, so the first reply after a replaced
            // ask is dropped. For example, with one own-cloud list still out when a new page is
            // asked, staleBtvReplies is 1: the next reply is discarded and the one after fills the
            // page.
            if (cmd == OwnCmd.REQUEST_GET_ALARM_EVENT_LIST && staleBtvReplies > 0) {
                staleBtvReplies--;
            } else if (cmd == OwnCmd.REQUEST_GET_ALARM_EVENT_LIST && btvListPending) {
                btvListPending = false;
                // A failed or unreadable reply still clears the flag, so the page is published
                // with only the other sources' messages.
                if (code == 0) {
                    JSONArray array = dataArray(data);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        BVEventMessage message = BVEventMessage.parse(array.optJSONObject(i));
                        if (message != null) {
                            pageMessages.add(message);
                        }
                    }
                }
                publishPage();
            } else if (cmd == IOT_EVENT_LIST_CMD && staleIotReplies > 0) {
                staleIotReplies--;
            } else if (cmd == IOT_EVENT_LIST_CMD && iotListPending > 0) {
                iotListPending--;
                if (code == 0) {
                    JSONObject object = dataObject(data);
                    JSONArray array = object == null ? null : object.optJSONArray("eventList");
                    JSONArray eventIds = new JSONArray();
                    String iotId = "";
                    for (int i = 0; array != null && i < array.length(); i++) {
                        IotEventMsgInfo message = IotEventMsgInfo.parse(array.optJSONObject(i));
                        if (message != null) {
                            pageMessages.add(message);
                            // Each IoT request names one iotId, so every event in this reply
                            // belongs to one device and the last iotId stands for all of them.
                            iotId = message.getIotId();
                            eventIds.put(message.getExtEventId());
                        }
                    }
                    // The list carries no pictures: they come from the picture query.
                    if (eventIds.length() > 0) {
                        // The picture reply also reaches requestIotPicUrlLiveData, which delivers
                        // something only if requestedPicEventId is among these ids.
                        requestIotPictures(iotId, eventIds);
                    }
                }
                publishPage();
            }
        }

        private void publishPage() {
            // Nothing is published while any source is still out. With 2 IoT devices and 3 event
            // types, six IoT replies and the own-cloud reply must all arrive first.
            if (!btvListPending && iotListPending == 0) {
                setValue(new ArrayList<>(pageMessages));
            }
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            // Replies that come while nobody observes are not heard, so none is owed any more.
            staleBtvReplies = 0;
            staleIotReplies = 0;
            repliesMissed = true;
        }
    };

    private final BaseLiveData<Boolean> deleteEventInfoLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            // Replies that nobody is waiting for fall through to the return and leave the result
            // untouched.
            if (cmd == OwnCmd.REQUEST_DELETE_ALARM_EVENT_MSG && btvDeletePending) {
                btvDeletePending = false;
            } else if (cmd == IOT_EVENT_DELETE_CMD && iotDeletePending > 0) {
                iotDeletePending--;
            } else {
                return;
            }
            // Once any reply has failed the result stays false; codes 0, 5 and 0 give false.
            deleteSucceeded &= code == 0;
            if (!btvDeletePending && iotDeletePending == 0) {
                setValue(deleteSucceeded);
            }
        }
    };

    private final BaseLiveData<IEventMessage> requestEventInfoLiveData = new BaseLiveData<IEventMessage>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            if (cmd == OwnCmd.REQUEST_GET_EVENT_INFO_BY_ID) {
                // A failed or empty reply publishes null, so the screen is answered either way.
                JSONObject object = code == 0 ? dataObject(data) : null;
                setValue(object == null ? null : BVEventMessage.parse(object));
            }
        }
    };

    /**
     * The data object of a picture query: {"pictureList": [{eventId, pictureUrl, thumbUrl}]}.
     */
    private final BaseLiveData<String> requestIotPicLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            // Picture replies from page loads and from requestIotPic both land here.
            if (cmd == IOT_EVENT_PIC_CMD && code == 0) {
                JSONObject object = dataObject(data);
                if (object != null) {
                    setValue(object.toString());
                }
            }
        }
    };

    /**
     * The picture address of the event that requestIotPic asked for.
     */
    private final BaseLiveData<String> requestIotPicUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            if (cmd == IOT_EVENT_PIC_CMD && code == 0) {
                JSONObject object = dataObject(data);
                JSONArray array = object == null ? null : object.optJSONArray("pictureList");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject picture = array.optJSONObject(i);
                    // Only the first entry with a matching eventId is delivered; if none matches,
                    // nothing is published.
                    if (picture != null && TextUtils.equals(requestedPicEventId, picture.optString("eventId"))) {
                        setValue(picture.optString("pictureUrl"));
                        return;
                    }
                }
            }
        }
    };

    /**
     * The data object of the event's cloud recording: "vodUrl" and "fileName".
     */
    private final BaseLiveData<String> requestIotPicVideoUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            if (cmd == IOT_EVENT_VIDEO_CMD) {
                JSONObject object = code == 0 ? dataObject(data) : null;
                // A failure delivers "" rather than null, the same as requestIotVideo's exception
                // path.
                setValue(object == null ? "" : object.toString());
            }
        }
    };

    public LiveData<List<IEventMessage>> getEventMessageLiveData() {
        return eventMessageLiveData;
    }

    public LiveData<Boolean> getDeleteEventInfoLiveData() {
        return deleteEventInfoLiveData;
    }

    public LiveData<IEventMessage> getRequestEventInfoLiveData() {
        return requestEventInfoLiveData;
    }

    public LiveData<String> getRequestIotPicLiveData() {
        return requestIotPicLiveData;
    }

    public LiveData<String> getRequestIotPicUrlLiveData() {
        return requestIotPicUrlLiveData;
    }

    public LiveData<String> getRequestIotPicVideoUrlLiveData() {
        return requestIotPicVideoUrlLiveData;
    }

    /**
     * One page of messages. Empty filters mean all: every event type, every day, every device of
     * the account. dates are day starts in seconds (the first one counts: the screen offers one
     * day); a device counts whole, a recorder's channel (device type 3) only with its channel.
     * With no device chosen the IoT devices come from the data cache. refresh is true when the
     * user asked (pull, filter, next page) and false for the screen's first load; both ask alike.
     */
    public void requestEventMsg(List<Integer> eventTypes, List<Integer> dates, List<DeviceItem> devices,
                                int page, int pageSize, boolean refresh) {
        StringBuilder serials = new StringBuilder();
        StringBuilder channels = new StringBuilder();
        List<String> iotIds = new ArrayList<>();
        // Bit 1 of deviceSource marks an IoT device. It is queried by its action id, and only once
        // even if it is listed twice. All other devices go into the own-cloud filters.
        for (DeviceItem item : devices) {
            if ((item.deviceSource() & 1) != 0) {
                if (!iotIds.contains(item.getActionId())) {
                    iotIds.add(item.getActionId());
                }
            } else if (item.getDeviceType() == 3) {
                // A recorder channel is sent as serial_channel, with the channel taken from
                // queryDeviceAttr(1).
                append(channels, item.getSerialNumber() + "_" + item.queryDeviceAttr(1));
            } else {
                append(serials, item.getSerialNumber());
            }
        }
        // The own cloud is asked when nothing is chosen or when an own device or channel is
        // chosen; choosing only IoT devices skips it.
        boolean askBtv = devices.isEmpty() || serials.length() > 0 || channels.length() > 0;
        if (devices.isEmpty()) {
            // With nothing chosen, every cached IoT device is queried, while empty serials and
            // channels are sent to the own cloud.
            for (DeviceItem item : AppWorkCore.getInstance().getDataCache().getIotDeviceList()) {
                iotIds.add(item.getActionId());
            }
        }
        StringBuilder types = new StringBuilder();
        for (Integer type : eventTypes) {
            append(types, String.valueOf(type));
        }
        // Only the first date counts. A start of 172800 gives an end of 259200. With no date, both
        // ends are 0.
        long startTime = dates.isEmpty() ? 0 : dates.get(0);
        long endTime = dates.isEmpty() ? 0 : startTime + DAY_SECONDS;
        KLog.d("debug msg request page %d refresh %b devices %s channels %s iot %s types %s from %d",
                page, refresh, serials, channels, iotIds, types, startTime);

        // An ask that is still out is marked stale so that its late replies are dropped. After
        // onInactive the old replies count as lost instead and are not added again.
        if (!repliesMissed) {
            staleBtvReplies += btvListPending ? 1 : 0;
            staleIotReplies += iotListPending;
        }
        repliesMissed = false;
        pageMessages.clear();
        btvListPending = askBtv;
        // Matches the loops below: one request per device and event type, or one per device when
        // no type is chosen, so 2 devices and 3 types give 6.
        iotListPending = iotIds.size() * Math.max(1, eventTypes.size());
        try {
            if (askBtv) {
                JSONObject json = new JSONObject();
                json.put("device_id", serials.toString());
                json.put("channel_id", channels.toString());
                json.put("type", types.toString());
                json.put("start_time", startTime);
                json.put("end_time", endTime);
                json.put("page", page);
                json.put("page_size", pageSize);
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_ALARM_EVENT_LIST, json.toString(), OwnCmd.REQUEST_GET_ALARM_EVENT_LIST);
            }
            for (String iotId : iotIds) {
                for (int t = 0; t < Math.max(1, eventTypes.size()); t++) {
                    JSONObject json = new JSONObject();
                    json.put("url", "/vision/customer/event/query");
                    json.put("version", "2.1.0");
                    json.put("iotId", iotId);
                    // The IoT query takes milliseconds. With no date its end is the current time.
                    json.put("beginTime", startTime * 1000);
                    json.put("endTime", endTime == 0 ? System.currentTimeMillis() : endTime * 1000);
                    if (!eventTypes.isEmpty()) {
                        json.put("eventType", eventTypes.get(t));
                    }
                    // pageStart is an offset with pages counted from 1: page 3 of size 20 starts
                    // at 40.
                    json.put("pageStart", (page - 1) * pageSize);
                    json.put("pageSize", pageSize);
                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_EVENT_LIST_CMD);
                }
            }
        } catch (Exception e) {
            // Clears the pending marks, so replies to requests already sent are ignored and this
            // ask publishes nothing.
            btvListPending = false;
            iotListPending = 0;
        }
        // With no source to ask, an empty page is published at once so observers are not left
        // waiting.
        if (!askBtv && iotIds.isEmpty()) {
            eventMessageLiveData.setValue(new ArrayList<IEventMessage>());
        }
    }

    /**
     * Deletes own-cloud messages by their ids in one request, IoT ones per device; the result is
     * true when every request succeeded.
     */
    public void deleteEventList(List<IEventMessage> messages) {
        StringBuilder amIds = new StringBuilder();
        List<String> iotIds = new ArrayList<>();
        List<JSONArray> iotEventIds = new ArrayList<>();
        // IoT messages are grouped by iotId in two parallel lists, where index i of iotIds owns
        // index i of iotEventIds. Events a and b of device X and c of device Y give two requests.
        for (IEventMessage message : messages) {
            if (message instanceof IotEventMsgInfo) {
                String iotId = ((IotEventMsgInfo) message).getIotId();
                int index = iotIds.indexOf(iotId);
                if (index < 0) {
                    iotIds.add(iotId);
                    iotEventIds.add(new JSONArray());
                    index = iotIds.size() - 1;
                }
                iotEventIds.get(index).put(message.id());
            } else {
                // Own-cloud ids are joined with '#' and sent in a single request.
                append(amIds, message.id());
            }
        }
        deleteSucceeded = true;
        btvDeletePending = amIds.length() > 0;
        iotDeletePending = iotIds.size();
        try {
            if (btvDeletePending) {
                JSONObject json = new JSONObject();
                json.put("am_ids", amIds.toString());
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_DELETE_ALARM_EVENT_MSG, json.toString(), OwnCmd.REQUEST_DELETE_ALARM_EVENT_MSG);
            }
            for (int i = 0; i < iotIds.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("url", "/vision/customer/event/delete");
                json.put("version", "2.1.0");
                json.put("iotId", iotIds.get(i));
                json.put("eventIds", iotEventIds.get(i));
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_EVENT_DELETE_CMD);
            }
        } catch (Exception e) {
            btvDeletePending = false;
            iotDeletePending = 0;
            // Any build error reports failure at once. Requests already sent may still reply, but
            // nothing is pending, so those replies are ignored.
            deleteEventInfoLiveData.setValue(false);
            return;
        }
        // Reached with nothing pending only when the list had no messages, which reports true.
        if (!btvDeletePending && iotDeletePending == 0) {
            deleteEventInfoLiveData.setValue(true);
        }
    }

    /**
     * One own-cloud message by its id (a push carries only the id).
     */
    public void requestEventInfo(String eventId) {
        try {
            JSONObject json = new JSONObject();
            json.put("am_id", eventId);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_EVENT_INFO_BY_ID, json.toString(), OwnCmd.REQUEST_GET_EVENT_INFO_BY_ID);
        } catch (Exception e) {
            // Reports null so that an observer waiting for the detail still gets an answer.
            requestEventInfoLiveData.setValue(null);
        }
    }

    public void requestIotPic(String iotId, String eventId) {
        // Set before sending, so the reply can be matched to this event.
        requestedPicEventId = eventId;
        requestIotPictures(iotId, new JSONArray().put(eventId));
    }

    private void requestIotPictures(String iotId, JSONArray eventIds) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", "/vision/customer/picture/querybyevent");
            json.put("version", "2.1.0");
            json.put("iotId", iotId);
            json.put("eventIds", eventIds);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_EVENT_PIC_CMD);
        } catch (Exception e) {
            // A failure is only logged; no LiveData hears of it.
            KLog.d("debug msg picture request failed " + e);
        }
    }

    /**
     * The cloud recording of an IoT event.
     */
    public void requestIotVideo(String iotId, String eventId) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", "/vision/customer/event/vod/get");
            json.put("version", "2.1.0");
            json.put("iotId", iotId);
            json.put("eventId", eventId);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_EVENT_VIDEO_CMD);
        } catch (Exception e) {
            requestIotPicVideoUrlLiveData.setValue("");
        }
    }

    /**
     * Joins values with '#': "a" then "b" gives "a#b".
     */
    private static void append(StringBuilder builder, String value) {
        if (builder.length() > 0) {
            builder.append('#');
        }
        builder.append(value);
    }

    /**
     * Returns null when the reply is not JSON or has no data array.
     */
    private static JSONArray dataArray(String reply) {
        try {
            return new JSONObject(reply).optJSONArray("data");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reply's "data" object; an IoT reply may carry its fields at the top level.
     */
    private static JSONObject dataObject(String reply) {
        try {
            JSONObject object = new JSONObject(reply);
            // A data field that is not an object gives null. A reply without data is returned
            // whole.
            return object.has("data") ? object.optJSONObject("data") : object;
        } catch (Exception e) {
            return null;
        }
    }
}
