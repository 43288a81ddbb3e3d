/*
 * Drives a recorder channel's smart alarm pages under Robolectric as a user taps through them,
 * then checks what those pages wrote to the channel's event endpoints. Each test seeds one
 * endpoint's JSON through ConfigRig.seedApi and opens the channel hub and its smart alarm list
 * through smartAlarms. It reaches each later page by a click and ConfigRig.follow, then polls
 * ConfigRig.readApi inside idleUntil until the page's write shows. The same zero-based channel
 * index is used for seeding, for opening the hub and for reading back, so all three address one
 * channel. Each test gets its own rig in setUp, which tearDown stops.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr.DetectionAreaLeaveDetectionActivityActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.ChannelLinkConfigActivity;
import com.taltator.ibpct.page.device.config.DeviceSmartAlarmActivity;
import com.taltator.ibpct.page.device.config.DeviceSmartLineActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionAreaEnterDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionFaceSnapDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.EnterAreaConfigActivity;
import com.taltator.ibpct.page.device.config.nvr.FaceSnapActivity;
import com.taltator.ibpct.page.device.config.nvr.LeaveAreaActivity;
import com.taltator.ibpct.page.device.config.nvr.DetectionPeopleDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.LinkBySoundLightActivity;
import com.taltator.ibpct.page.device.config.nvr.PeopleDetectionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * On a recorder's channel of the new presentation (com.taltator.ibpct pages): its
 * area-entry alarm switched on from the smart alarm list, and its sensitivity and human/vehicle
 * choice saved on the device, and the siren it sets off; the face snap area kept in the device's
 * pixels and its face size checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPresentationSmartAreaTest {
    /**
     * Event endpoint paths on the recorder, each keyed per channel index by seedApi and readApi; a
     * test seeds the one it checks.
     */
    private static final String ENTRANCE = "/api/event/region-entrance";
    private static final String FACE = "/api/event/face-snap";
    private static final String EXIT = "/api/event/region-exiting";
    private static final String HUMAN = "/api/event/human-detect";
    private static final String LINE = "/api/event/line-crossing-count";
    /**
     * Built anew before each test and stopped after it.
     */
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * The channel's smart alarm list, opened from its hub as a user does, once the given row shows.
     */
    private static DeviceSmartAlarmActivity smartAlarms(DeviceItem channel, int index, int row) throws Exception {
        // The hub takes the channel's one-based number, so the zero-based index is turned back
        // with +1.
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER, index + 1);
        NewChannelConfigActivity hub = ConfigRig.follow(NewChannelConfigActivity.class);
        // The click on the smart alarm row is sent only after the hub has enabled that row.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        hub.findViewById(R.id.smart_alarm_layout).performClick();
        DeviceSmartAlarmActivity smart = ConfigRig.follow(DeviceSmartAlarmActivity.class);
        // Returns only once the row the caller will click is visible, since the list shows its
        // rows after it has loaded.
        ConfigRig.idleUntil(() -> smart.findViewById(row).getVisibility() == View.VISIBLE);
        return smart;
    }

    @Test
    public void channelAreaEntryIsSwitchedOnWithItsSensitivity() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        // The channel's number from attribute 1 is one-based; "3" gives index 2, the slot that
        // seedApi and readApi use.
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // Seeded off, at sensitivity 50, with human on and vehicle off; each later assertion is
        // checked against these values.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, ENTRANCE, new JSONObject().put("enable", false)
                .put("sensitivity", 50).put("humanEnable", true).put("carEnable", false));
        DeviceSmartAlarmActivity smart = smartAlarms(channel, index, R.id.enter_area_detection);
        smart.findViewById(R.id.enter_area_detection).performClick();
        EnterAreaConfigActivity enter = ConfigRig.follow(EnterAreaConfigActivity.class);
        CompoundButton on = enter.findViewById(R.id.out_of_bounds_detection_state);
        // The switch starts off because the seeded "enable" is false.
        assertFalse(on.isChecked());

        on.performClick();
        // Turning the switch on must write enable=true to the device; the poll ends when it does.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("enable"));

        enter.findViewById(R.id.detection_area).performClick();
        DetectionAreaEnterDetectionActivityActivity area = ConfigRig.follow(DetectionAreaEnterDetectionActivityActivity.class);
        SeekBar sensitivity = area.findViewById(R.id.sensitivity_range_seekbar);
        assertEquals(50, sensitivity.getProgress());
        assertTrue(area.findViewById(R.id.human_check).isActivated());
        // Calls the seek bar's listener directly with fromUser true, as a drag would, so the page
        // treats 80 as the user's choice and saves it.
        Shadows.shadowOf(sensitivity).getOnSeekBarChangeListener().onProgressChanged(sensitivity, 80, true);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getInt("sensitivity") == 80);
        area.findViewById(R.id.car_check).performClick();
        // Ticking vehicle writes carEnable=true.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("carEnable"));
        // The seeded humanEnable must still be true after that write, so choosing vehicle does not
        // clear human.
        assertTrue(ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("humanEnable"));
    }

    @Test
    public void faceSnapAreaIsKeptInTheDevicesPixels() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // The device's picture is seeded as 1920 by 1080 pixels, the size the saved corners are
        // measured against.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, FACE, new JSONObject().put("enable", true).put("sensitivity", 40)
                .put("snapType", 0).put("widthPix", 1920).put("heightPix", 1080));
        DeviceSmartAlarmActivity smart = smartAlarms(channel, index, R.id.face_snap_detection);
        smart.findViewById(R.id.face_snap_detection).performClick();
        FaceSnapActivity faceSnap = ConfigRig.follow(FaceSnapActivity.class);
        faceSnap.findViewById(R.id.detection_area).performClick();
        DetectionFaceSnapDetectionActivityActivity area = ConfigRig.follow(DetectionFaceSnapDetectionActivityActivity.class);
        // Draws an area, then the title bar's right-hand text saves it.
        area.findViewById(R.id.setting_draw_btn).performClick();
        area.getCustomTitleView().getTitleRightContentTextView().performClick();
        // The poll waits until the saved area appears under pointPx.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, FACE).has("pointPx"));
        JSONObject saved = ConfigRig.readApi(ConfigRig.RECORDER, index, FACE).getJSONObject("pointPx");
        // Corners are kept in device pixels: x1 480 is 0.25 of 1920 and y2 810 is 0.75 of 1080.
        assertEquals(480, saved.getInt("x1"));
        assertEquals(810, saved.getInt("y2"));

        // Opened again, the page shows the saved area where it was drawn.
        faceSnap.findViewById(R.id.detection_area).performClick();
        DetectionFaceSnapDetectionActivityActivity again = ConfigRig.follow(DetectionFaceSnapDetectionActivityActivity.class);
        // On reopening, the area view holds fractions of the picture: 480/1920 gives 0.25 for the
        // first point's x and 810/1080 gives 0.75 for the third point's y.
        AreaView.AreaPoint[] shown = ((AreaView) again.findViewById(R.id.area_view_px)).getAreaBean().getAreaPoints();
        assertEquals(0.25f, shown[0].getX(), 0.001f);
        assertEquals(0.75f, shown[2].getY(), 0.001f);

        // A face size beyond 10000 pixels is refused (the field is cleared); one within is saved.
        EditText size = again.findViewById(R.id.face_snap_value);
        // The value held before the refused entry, which must stay unchanged.
        int held = ConfigRig.readApi(ConfigRig.RECORDER, index, FACE).getInt("faceSnapValue");
        // 20000 is over the 10000 limit, so the page clears the field and saves nothing.
        size.setText("20000");
        size.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", size.getText().toString());
        // Real time passes before idling so that a delayed write would have had time to run; the
        // unchanged value then shows the entry was refused, not merely not yet saved.
        Thread.sleep(300);
        ConfigRig.idle();
        assertEquals(held, ConfigRig.readApi(ConfigRig.RECORDER, index, FACE).getInt("faceSnapValue"));
        // 120 is within the limit and must reach the device.
        size.setText("120");
        size.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, FACE).optInt("faceSnapValue") == 120);
    }

    /**
     * The People detection page's area row shows and opens its editor by a tap. The
     * editor's Whole picture and Save put the area on the device. Its time threshold,
     * slid, reaches the device and shows again on reopening.
     */
    @Test
    public void peopleDetectionAreaOpensByATap() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // Seeded with time 1 and one area whose corners are all 0, so both a saved area and a
        // moved threshold show up as changes.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, HUMAN, new JSONObject().put("time", 1).put("area",
                new JSONArray().put(new JSONObject().put("x1", 0).put("y1", 0).put("x2", 0).put("y2", 0))));
        Tap.on(smartAlarms(channel, index, R.id.people_detection).findViewById(R.id.people_detection));
        PeopleDetectionActivity people = ConfigRig.follow(PeopleDetectionActivity.class);
        TextView period = people.findViewById(R.id.detection_period_state);
        // Waits until the period text is filled and loading has ended, so the page's own reads are
        // done before the area row is tapped.
        ConfigRig.idleUntil(() -> period.length() > 0 && !people.isLoadingShowing());
        Tap.on(people.findViewById(R.id.detection_area));
        DetectionPeopleDetectionActivityActivity area = ConfigRig.follow(DetectionPeopleDetectionActivityActivity.class);
        // Waits until the editor's reads are answered; a later answer would end the page's loading
        // early.
        ConfigRig.answered();
        // Whole picture, then Save.
        Tap.on(area.findViewById(R.id.edit_all));
        Tap.on(area.getCustomTitleView().getTitleRightContentTextView());
        // This area is kept on a 0..100 scale, so the whole picture ends at x2 = 100 and y2 = 100.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, HUMAN).getJSONArray("area")
                .getJSONObject(0).getInt("x2") == 100);
        assertEquals(100, ConfigRig.readApi(ConfigRig.RECORDER, index, HUMAN).getJSONArray("area").getJSONObject(0).getInt("y2"));

        SeekBar time = area.findViewById(R.id.time_threshold_seekbar);
        // The slider is tapped only after loading has ended.
        ConfigRig.idleUntil(() -> !area.isLoadingShowing());
        Tap.on(time);
        // The tap moves the progress; since the seeded time was 1, a value above 1 shows that it
        // moved.
        int slid = time.getProgress();
        assertTrue(slid > 1);
        // The moved threshold must reach the device as "time".
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, HUMAN).getInt("time") == slid);
        // Closes the editor and waits for the people page to finish loading before reopening, so
        // the reopened editor reads the stored threshold.
        ConfigRig.close(area);
        ConfigRig.idleUntil(() -> !people.isLoadingShowing());
        Tap.on(people.findViewById(R.id.detection_area));
        DetectionPeopleDetectionActivityActivity again = ConfigRig.follow(DetectionPeopleDetectionActivityActivity.class);
        ConfigRig.answered();
        // The reopened editor shows the slid value as it now comes from the device.
        assertEquals(String.valueOf(slid), ((TextView) again.findViewById(R.id.time_threshold)).getText().toString());
    }

    /** The line counting page's "Count shown on the picture" shows the device's value and sets it. */
    @Test
    public void lineCountShowsTheCountOnThePictureAsTheDeviceHoldsIt() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // The count display flag sits inside "info"; 1 means shown.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, LINE, new JSONObject().put("info", new JSONObject().put("osd", 1)));
        Tap.on(smartAlarms(channel, index, R.id.line_detection).findViewById(R.id.line_detection));
        DeviceSmartLineActivity line = ConfigRig.follow(DeviceSmartLineActivity.class);
        ConfigRig.answered();
        CompoundButton osd = line.findViewById(R.id.counting_osd_display_switch);
        // Checked because the seeded osd is 1.
        assertTrue(osd.isChecked());
        Tap.on(osd);
        // The tap must write osd 0.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, LINE).getJSONObject("info").getInt("osd") == 0);
        // Waits for the page's reads to be answered before checking the switch, so it is not
        // checked while a read could still change it.
        ConfigRig.answered();
        assertFalse(osd.isChecked());
    }

    @Test
    public void areaEntrySetsOffTheSiren() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // Area entry is on and every linkage flag is off, so each flag the test sees turned on was
        // set by the page.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, ENTRANCE, new JSONObject().put("enable", true).put("linkage",
                new JSONObject().put("soundAlarm", false).put("soundEnable", false).put("warmEnable", false)));
        DeviceSmartAlarmActivity smart = smartAlarms(channel, index, R.id.enter_area_detection);
        smart.findViewById(R.id.enter_area_detection).performClick();
        ConfigRig.follow(EnterAreaConfigActivity.class).findViewById(R.id.linkage_configuration).performClick();
        ConfigRig.follow(ChannelLinkConfigActivity.class).findViewById(R.id.link_sound_light).performClick();
        LinkBySoundLightActivity soundLight = ConfigRig.follow(LinkBySoundLightActivity.class);
        CompoundButton siren = soundLight.findViewById(R.id.sound_alarm_linkage_switch);
        // The siren switch must be usable and off, matching the seeded soundEnable false.
        assertTrue(siren.isEnabled());
        assertFalse(siren.isChecked());

        // The linkage switch sets soundEnable first; the alarm status switch then sets soundAlarm.
        siren.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getJSONObject("linkage").getBoolean("soundEnable"));
        ((CompoundButton) soundLight.findViewById(R.id.sound_alarm_status)).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getJSONObject("linkage").getBoolean("soundAlarm"));
        // warmEnable was not touched and stays false, so each switch changes only its own flag.
        assertFalse(ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getJSONObject("linkage").getBoolean("warmEnable"));
    }

    @Test
    public void areaExitSensitivityIsSaved() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // The same flow as area entry, on the exit endpoint, seeded at sensitivity 30.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, EXIT, new JSONObject().put("enable", true).put("sensitivity", 30)
                .put("humanEnable", true));
        DeviceSmartAlarmActivity smart = smartAlarms(channel, index, R.id.leave_area_detection);
        smart.findViewById(R.id.leave_area_detection).performClick();
        ConfigRig.follow(LeaveAreaActivity.class).findViewById(R.id.detection_area).performClick();
        DetectionAreaLeaveDetectionActivityActivity area = ConfigRig.follow(DetectionAreaLeaveDetectionActivityActivity.class);
        SeekBar sensitivity = area.findViewById(R.id.sensitivity_range_seekbar);
        assertEquals(30, sensitivity.getProgress());
        // As with area entry, the listener is called with fromUser true; 70 must reach the device.
        Shadows.shadowOf(sensitivity).getOnSeekBarChangeListener().onProgressChanged(sensitivity, 70, true);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, EXIT).getInt("sensitivity") == 70);
    }

    /** A face snap area kept on the device (corners x1..x4 as the page saves them) shows again with its width. */
    @Test
    public void faceSnapAreaShowsAgainWithItsWidth() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        // A 1920 by 1080 picture with a centred rectangle from (480, 270) to (1440, 810), corners
        // listed in the order the page saves them.
        ConfigRig.seedApi(ConfigRig.RECORDER, index, FACE, new JSONObject().put("widthPix", 1920).put("heightPix", 1080)
                .put("pointPx", new JSONObject().put("x1", 480).put("y1", 270).put("x2", 480).put("y2", 810)
                        .put("x3", 1440).put("y3", 810).put("x4", 1440).put("y4", 270)));
        Tap.on(smartAlarms(channel, index, R.id.face_snap_detection).findViewById(R.id.face_snap_detection));
        FaceSnapActivity faceSnap = ConfigRig.follow(FaceSnapActivity.class);
        ConfigRig.answered();
        Tap.on(faceSnap.findViewById(R.id.detection_area));
        AreaView area = ConfigRig.follow(DetectionFaceSnapDetectionActivityActivity.class).findViewById(R.id.area_view_px);
        // The area view is read only after it has become visible.
        ConfigRig.idleUntil(() -> area.getVisibility() == View.VISIBLE);
        // The third corner's x is 1440 pixels, and 1440/1920 gives 0.75.
        assertEquals(0.75f, area.getAreaBean().getAreaPoints()[2].getX(), 0.001f);
    }
}
