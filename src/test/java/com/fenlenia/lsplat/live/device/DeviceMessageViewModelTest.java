/*
 * Tests the device message view model against the replacement account server. Each test puts
 * events on the server, asks the view model for a page, and reads the ids from the last list its
 * live data delivered. setUp starts the shared server and logs in an account bound to the camera
 * (IPC) and the recorder (NVR) before it creates the view model. Its forever-observer appends
 * every delivered list to pages, and the page helper counts those lists to know that a new answer
 * has come.
 */
package com.fenlenia.lsplat.live.device;

import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.await;
import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IEventMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message filters as the server answers them (device, recorder channel, type, day, page),
 * deleting messages, and an event that is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMessageViewModelTest {

    /**
     * A day in seconds, because today is worked out from milliseconds divided by 1000.
     */
    private static final long DAY = 24 * 3600;
    private static final String IPC = "1000000000001";
    private static final String NVR = "2000000000001";
    /**
     * Empty lists pass no filter: a page asked with ALL and ANY holds every event on the server.
     */
    private static final List<Integer> ALL = Collections.emptyList();
    private static final List<DeviceItem> ANY = Collections.emptyList();

    private DeviceMessageViewModel messages;
    /**
     * Holds every list the live data delivered, in order; the helpers read only the last one.
     */
    private final List<List<IEventMessage>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MessagesTestSupport.start();
        MessagesTestSupport.loginWithDevices("alarms@mail.example");
        messages = new DeviceMessageViewModel();
        messages.getEventMessageLiveData().observeForever(new Observer<List<IEventMessage>>() {
            @Override
            public void onChanged(List<IEventMessage> list) {
                pages.add(list);
            }
        });
    }

    @After
    public void tearDown() {
        MessagesTestSupport.stop();
    }

    /**
     * Notes how many lists have come, asks, and runs the main looper until one more arrives,
     * failing after 15 s. It then returns that list's ids in the order the server gave them.
     */
    private List<String> page(List<Integer> types, List<Integer> days, List<DeviceItem> devices, int page, int size) throws Exception {
        int before = pages.size();
        messages.requestEventMsg(types, days, devices, page, size, true);
        idleUntil(() -> pages.size() > before);
        List<String> ids = new ArrayList<>();
        for (IEventMessage message : pages.get(pages.size() - 1)) {
            ids.add(message.id());
        }
        return ids;
    }

    /**
     * Returns the device itself when channel is null, or else the child of a matching device whose
     * attribute 1 equals channel. It throws when nothing matches, so a wrong serial fails the test
     * rather than passing null as a filter.
     */
    private static DeviceItem find(List<DeviceItem> devices, String serial, String channel) {
        for (DeviceItem device : devices) {
            if (device.getSerialNumber().equals(serial)) {
                if (channel == null) {
                    return device;
                }
                for (DeviceItem child : device.getChildList()) {
                    if (child.queryDeviceAttr(1).equals(channel)) {
                        return child;
                    }
                }
            }
        }
        throw new AssertionError(serial + " not listed");
    }

    @Test
    public void theFiltersPickDevicesChannelsTypesAndDays() throws Exception {
        // Start of the current UTC day in seconds, for example 1700000000 / 86400 = 19675, times
        // 86400 = 1699920000.
        long today = System.currentTimeMillis() / 1000 / DAY * DAY;
        String door = server.addEvent(IPC, 0, 5, today + 100, null);
        String yard2 = server.addEvent(NVR, 2, 1, today + 200, null);
        String yard3 = server.addEvent(NVR, 3, 1, today + 300, null);
        // A day earlier, so the day filter drops it and newest-first order puts it last.
        String yard2Before = server.addEvent(NVR, 2, 1, today - DAY + 400, null);
        DeviceListViewModel deviceList = new DeviceListViewModel();
        List<DeviceItem> devices = await(deviceList.getBtvDeviceListLiveData(), deviceList::getAllDevice);
        List<DeviceItem> yardChannel2 = Collections.singletonList(find(devices, NVR, "2"));

        // With no filter, newest first: yard3 (+300), yard2 (+200), door (+100), yard2Before.
        assertEquals(Arrays.asList(yard3, yard2, door, yard2Before), page(ALL, ALL, ANY, 1, 10));
        assertEquals(Arrays.asList(yard2, yard2Before), page(ALL, ALL, yardChannel2, 1, 10));
        // The two devices have yard2, door and yard2Before; with a page size of 2, page 1 keeps
        // the two newest.
        assertEquals(Arrays.asList(yard2, door), page(ALL, ALL, Arrays.asList(find(devices, IPC, null), yardChannel2.get(0)), 1, 2));
        // Page 2 with a size of 1 is the channel's second event, so pages count from 1.
        assertEquals(Collections.singletonList(yard2Before), page(ALL, ALL, yardChannel2, 2, 1));
        assertEquals(Collections.singletonList(door), page(Collections.singletonList(5), ALL, ANY, 1, 10));
        // A value one second past the day's start still picks today's three events and drops
        // yesterday's.
        assertEquals(Arrays.asList(yard3, yard2, door), page(ALL, Collections.singletonList((int) today + 1), ANY, 1, 10));
    }

    @Test
    public void aNewAskReplacesAPageStillOnItsWay() throws Exception {
        String door = server.addEvent(IPC, 0, 5);
        String yard = server.addEvent(NVR, 2, 1);
        messages.requestEventMsg(Collections.singletonList(5), ALL, ANY, 1, 10, true);
        // After this idle, the loop waits up to 5 s (500 x 10 ms) until a message is pending on
        // the main looper, which is the door-only reply.
        shadowOf(Looper.getMainLooper()).idle();
        // the door-only page has come back and waits on the main thread when the user asks for all
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The test passes only if the list page reads last is the full one, not the door-only
        // reply that was pending when the new ask was made.
        assertEquals(Arrays.asList(yard, door), page(ALL, ALL, ANY, 1, 10));
    }

    @Test
    public void deletedMessagesAreGone() throws Exception {
        String first = server.addEvent(IPC, 0, 1);
        String second = server.addEvent(IPC, 0, 1);
        page(ALL, ALL, ANY, 1, 10);
        // The message objects are kept because deleteEventList takes them, not ids.
        List<IEventMessage> all = pages.get(pages.size() - 1);
        assertEquals(2, all.size());

        // Newest first, index 1 is the older event, first; the delete live data must bring true.
        assertTrue(await(messages.getDeleteEventInfoLiveData(), () -> messages.deleteEventList(Collections.singletonList(all.get(1)))));
        assertEquals(Collections.singletonList(second), page(ALL, ALL, ANY, 1, 10));

        // A deleted event's info comes back as null.
        assertNull(await(messages.getRequestEventInfoLiveData(), () -> messages.requestEventInfo(first)));
        // The remaining event carries the name the camera was bound with at login.
        assertEquals("Door", await(messages.getRequestEventInfoLiveData(), () -> messages.requestEventInfo(second)).name());
    }
}
