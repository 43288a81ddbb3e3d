/*
 * Robolectric tests for a recorder's configuration pages. Each test starts a hub from
 * ConfigRig.host() with the recorder's tag mark and takes each newly opened page with
 * ConfigRig.follow. It waits for asynchronous loads with ConfigRig.idleUntil, and checks what the
 * device holds with ConfigRig.read, called with the device, a section and an index. One test
 * formats the recorder's only disk and checks the free space the list then shows; the other saves
 * a new video resolution for a channel. setUp builds a ConfigRig before each test, and tearDown
 * stops it afterwards.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs on a recorder of the old presentation (2000000000001, BVNVRConfigInfo and BVChannelConfigInfo):
 * its disks and their format, and a channel's hub with its video encoding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NVRDeviceConfigurationActivityTest {
    /**
     * Tests call only ConfigRig's static helpers; the instance is kept so tearDown can stop the
     * same rig that setUp built.
     */
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        // A new rig is built before each test, before any page is started.
        rig = new ConfigRig();
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passes or fails, so the rig is stopped either way.
        rig.stop();
    }

    @Test
    public void aDiskIsListedAndFormatted() throws Exception {
        // The hub is started for the recorder's tag mark, and follow then takes the activity that
        // this start launched.
        NVRDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.RECORDER).deviceTagMark());
        NVRDeviceConfigurationActivity hub = ConfigRig.follow(NVRDeviceConfigurationActivity.class);
        // The storage row stays disabled until the hub has loaded, so a tap made earlier would not
        // open the storage page.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.local_storage_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.local_storage_layout));
        NvrLocalStorageActivity storage = ConfigRig.follow(NvrLocalStorageActivity.class);
        Tap.on(storage.findViewById(R.id.storage_manager));
        NvrStorageManagerActivity disks = ConfigRig.follow(NvrStorageManagerActivity.class);
        RecyclerView list = disks.findViewById(R.id.recyclerView);
        // The list must hold exactly one adapter item, the single disk, before the title button
        // and the row are used.
        ConfigRig.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // The title's right text is clicked before a row is picked, and the idle lets that click's
        // handling run before the list is laid out.
        disks.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idle();
        // The list has no child views until it is measured and laid out; a 1000 by 1000 layout
        // makes getChildAt(0) the disk's row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        disks.findViewById(R.id.format).performClick();
        ConfigRig.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The format has reached the device once its first disk reports an available capacity
        // equal to its total capacity.
        ConfigRig.idleUntil(() -> {
            JSONObject disk = ConfigRig.read(ConfigRig.RECORDER, null, 0).getJSONArray("diskinfo").getJSONObject(0);
            return disk.getDouble("diskAvlCap") == disk.getDouble("diskTotalCap");
        });
        // the list shows the formatted disk's free space without a refresh: all of it
        ConfigRig.idleUntil(() -> {
            // The list is measured and laid out again on every poll, so the row shows the
            // adapter's latest bind rather than the bind made before the format.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            String total = ((TextView) list.getChildAt(0).findViewById(R.id.total)).getText().toString();
            // substring(1) drops the first character of the total's text. The leftover text must
            // end with ": " and that remainder; for example, a total of "x12" needs a leftover
            // ending in ": 12".
            return ((TextView) list.getChildAt(0).findViewById(R.id.leftover)).getText().toString().endsWith(": " + total.substring(1));
        });
    }

    @Test
    public void aChannelsVideoResolutionIsSaved() throws Exception {
        // The recorder's second child is read back below as entry 1 of channel_info.
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(1);
        NVRChannelDeviceConfigurationActivity.start(ConfigRig.host(), channel.deviceTagMark());
        NVRChannelDeviceConfigurationActivity hub = ConfigRig.follow(NVRChannelDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.video_setting).isEnabled());
        Tap.on(hub.findViewById(R.id.video_setting));
        DeviceVideoSettingActivity video = ConfigRig.follow(DeviceVideoSettingActivity.class);
        // now_resolution in the channel's first stream is an index into its resolution array, and
        // the page must show the array entry at that index.
        JSONObject stream = ConfigRig.read(ConfigRig.RECORDER, "channel_info", 1).getJSONArray("stream").getJSONObject(0);
        int held = stream.getInt("now_resolution");
        assertEquals(stream.getJSONArray("resolution").getString(held), ((TextView) video.findViewById(R.id.resolution)).getText().toString());

        // 1 - held flips between the first two resolutions: held 0 picks 1 and held 1 picks 0.
        // While held is 0 or 1, the saved value always differs from the starting one.
        video.onOption(1 - held, -2147483635);
        // The title's right text saves the choice; the wait ends once stream 0 on the device holds
        // the flipped index.
        video.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.read(ConfigRig.RECORDER, "channel_info", 1).getJSONArray("stream")
                .getJSONObject(0).getInt("now_resolution") == 1 - held);
    }
}
