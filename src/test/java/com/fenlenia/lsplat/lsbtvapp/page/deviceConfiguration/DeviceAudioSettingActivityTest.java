/*
 * Drives the camera configuration hub and the sound, OSD and alarm-output pages opened from it,
 * under Robolectric. The camera's parts are seeded and read back through ConfigRig by their API
 * path on channel 0. setUp seeds the audio, OSD and motion parts, starts the hub for the camera,
 * and waits for its sound and OSD rows to be enabled and for the replies to be answered. Each test
 * then opens a page from a hub row, follows the new activity and waits for its values to show. It
 * edits them, taps the title's right text to save where the page needs it, and polls the read-back
 * part until the edit lands.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device configuration on a new-presentation camera: its sound (switch and
 * speaker volume), its OSD (time shown, the text) and an alarm's output linkage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAudioSettingActivityTest {
    /**
     * API paths of the parts these tests seed with seedApi and read back with readApi. The
     * alarm-out part is never seeded in setUp, so the tests start from the value the camera
     * already holds.
     */
    private static final String AUDIO = "/api/video/audio";
    private static final String OSD = "/api/image/osd";
    private static final String ALARM_OUT = "/api/event/alarm-out";
    /**
     * Built at the start of each test and stopped in tearDown.
     */
    private ConfigRig rig;
    /**
     * Hub page that every test opens its own page from, so a test never starts a page directly.
     */
    private IPCDeviceConfigurationActivity hub;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
        // Sound seeded off with a volume of 3 on a 0 to 10 scale, so a save that turns it on and
        // sets 8 can be told apart from the seeded values.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, AUDIO, new JSONObject().put("enable", false).put("encode", "G711A")
                .put("outputVolume", new JSONObject().put("min", 0).put("max", 10).put("current", 3)));
        // OSD seeded with the time hidden and the text "Gate", so the OSD test can wait for "Gate"
        // before it edits anything.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, OSD, new JSONObject().put("timeEnable", false).put("textEnable", true)
                .put("weekEnable", false).put("dateFormat", 0).put("position", 0).put("text", "Gate").put("weekLanguage", 0));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/motion", new JSONObject().put("enable", true).put("sensitivity", 3));
        // The hub is started for the camera named by its device tag mark, and follow then hands
        // back the activity that was just started.
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        // The hub reads every part once; the tests go on once it has loaded, all answered: a later
        // reply would end the loading of a page opened from it before the page's own read of its part
        // is in, and that read's reply would undo an edit made in the meantime.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.audio_setting_layout).isEnabled()
                && hub.findViewById(R.id.osd_setting_layout).isEnabled());
        ConfigRig.answered();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void soundIsSwitchedOnWithItsVolume() throws Exception {
        hub.findViewById(R.id.audio_setting_layout).performClick();
        DeviceAudioSettingActivity sound = ConfigRig.follow(DeviceAudioSettingActivity.class);
        SeekBar volume = sound.findViewById(R.id.output_num);
        // Waits for the seeded volume of 3 to show and the loading indicator to go, so the edits
        // below are not overwritten by the page's own load.
        ConfigRig.idleUntil(() -> volume.getProgress() == 3 && !sound.isLoadingShowing());

        ((CompoundButton) sound.findViewById(R.id.audio_status_value)).performClick();
        // Calls the bar's listener directly with fromUser true, as a drag to 8 would, through the
        // listener the Robolectric shadow exposes.
        Shadows.shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 8, true);
        // The title's right text is the page's save; neither edit reaches the camera until it is
        // tapped.
        sound.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Polls until the switch's new state is saved, and only then checks the volume, so both
        // values come from the same save.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, AUDIO).getBoolean("enable"));
        assertEquals(8, ConfigRig.readApi(ConfigRig.CAMERA, 0, AUDIO).getJSONObject("outputVolume").getInt("current"));
    }

    /**
     * A camera that offers only its second input mode keeps that mode when it is picked
     * (the list's one entry) and the sound saved.
     */
    @Test
    public void theOnlyInputModeOfferedIsTheOneKept() throws Exception {
        // Reseeds the audio part before the page opens, so the page's own read finds an input mode
        // whose current value is 1 and whose list holds only 1.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, AUDIO, new JSONObject()
                .put("inputMode", new JSONObject().put("current", 1).put("array", new JSONArray().put(1))));
        hub.findViewById(R.id.audio_setting_layout).performClick();
        DeviceAudioSettingActivity sound = ConfigRig.follow(DeviceAudioSettingActivity.class);
        TextView mode = sound.findViewById(R.id.audio_input_fun_value);
        // Mode 1 is shown with the audio_input_2mode string, i.e. the second mode, counting from
        // 0.
        ConfigRig.idleUntil(() -> sound.getString(R.string.audio_input_2mode).equals(mode.getText().toString())
                && !sound.isLoadingShowing());

        Tap.on(sound.findViewById(R.id.audio_input_fun));
        // The modes list is a dialog fragment added under the tag "audio_input".
        DialogFragment modes = (DialogFragment) sound.getSupportFragmentManager().findFragmentByTag("audio_input");
        // Confirms the list's only entry, which is the mode already held.
        Tap.on(modes.getDialog().findViewById(R.id.sure));
        SeekBar volume = sound.findViewById(R.id.output_num);
        // The volume is changed as well because the kept mode leaves the part unchanged; the
        // volume reaching 8 is the sign that the save has landed before the mode is checked.
        Shadows.shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 8, true);
        sound.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, AUDIO).getJSONObject("outputVolume").getInt("current") == 8);
        assertEquals(1, ConfigRig.readApi(ConfigRig.CAMERA, 0, AUDIO).getJSONObject("inputMode").getInt("current"));
    }

    @Test
    public void theOsdShowsTheTimeAndANewText() throws Exception {
        hub.findViewById(R.id.osd_setting_layout).performClick();
        DeviceOSDSettingActivity osd = ConfigRig.follow(DeviceOSDSettingActivity.class);
        TextView text = osd.findViewById(R.id.osd_text_state);
        // Waits for the seeded text "Gate" to show and the loading to end before any edit.
        ConfigRig.idleUntil(() -> "Gate".equals(text.getText().toString()) && !osd.isLoadingShowing());

        ((CompoundButton) osd.findViewById(R.id.display_time)).performClick();
        // Opens the text editor as an AlertDialog; idling lets it show, so getLatestDialog returns
        // it.
        osd.findViewById(R.id.osd_Layout).performClick();
        ConfigRig.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by searching the dialog's content view tree, not by an
        // id.
        EditText edit = findEditText(dialog.findViewById(android.R.id.content));
        edit.setText("Yard");
        // The positive button takes the new text into the page; the camera is written only by the
        // title save that follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        osd.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Polls until the new text is saved, then checks that the time switch went out in the same
        // save.
        ConfigRig.idleUntil(() -> "Yard".equals(ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getString("text")));
        assertTrue(ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getBoolean("timeEnable"));
    }

    @Test
    public void theAlarmOutputKeepsItsSwitchAndTime() throws Exception {
        // setUp waits only for the sound and OSD rows, so this test waits for the linkage row too.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.linkage_configuration_layout).isEnabled());
        hub.findViewById(R.id.linkage_configuration_layout).performClick();
        DeviceLinkageConfigurationActivity linkage = ConfigRig.follow(DeviceLinkageConfigurationActivity.class);
        ConfigRig.idleUntil(() -> linkage.findViewById(R.id.alarm_output_linkage).isEnabled());
        linkage.findViewById(R.id.alarm_output_linkage).performClick();
        LinkageConfigurationAlarmOutputActivity output = ConfigRig.follow(LinkageConfigurationAlarmOutputActivity.class);
        // the camera's alarm output as it holds it from the factory on: its time and its switch
        CompoundButton on = output.findViewById(R.id.output_alarm_linkage_switch);
        // Read before the page shows anything, so it holds the camera's own time and switch that
        // the page must show.
        JSONObject held = ConfigRig.readApi(ConfigRig.CAMERA, 0, ALARM_OUT);
        ConfigRig.idleUntil(() -> held.getJSONObject("time").getString("current")
                .equals(((TextView) output.findViewById(R.id.time_value)).getText().toString()));
        assertEquals(held.getBoolean("enable"), on.isChecked());

        on.performClick();
        // The switch saves on its own, with no title tap; this waits until the saved state is the
        // opposite of the held one.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, ALARM_OUT).getBoolean("enable") != held.getBoolean("enable"));

        // A time picked on the list's wheel (the entry after the held one) is what the device keeps
        // and what the page, opened again, shows.
        ConfigRig.answered();
        ConfigRig.idleUntil(() -> !output.isLoadingShowing());
        // Finds pick, the index of the held time in the camera's list of times, by a linear
        // search.
        JSONArray times = held.getJSONObject("time").getJSONArray("array");
        int pick = 0;
        while (!times.getString(pick).equals(held.getJSONObject("time").getString("current"))) {
            pick++;
        }
        // The entry after the held one, wrapping at the end: with times ["5","10","30"] and
        // current "10", pick is 1 and picked is "30"; with current "30", pick is 2 and (2+1)%3
        // gives "5".
        String picked = times.getString((pick + 1) % times.length());
        Tap.on(output.findViewById(R.id.time_layout));
        // The wheel is a dialog fragment under the tag "choose_time", and it is looked up only
        // once it has been added.
        ConfigRig.idleUntil(() -> output.getSupportFragmentManager().findFragmentByTag("choose_time") != null);
        DialogFragment wheel = (DialogFragment) output.getSupportFragmentManager().findFragmentByTag("choose_time");
        RecyclerView list = wheel.getDialog().findViewById(R.id.options_list);
        // Scrolls by whole rows from the held entry to the picked one: one row down in most cases,
        // and on a wrap (pick 2 of 3) by (0 - 2) rows, back up to the first.
        list.scrollBy(0, list.getChildAt(0).getHeight() * ((pick + 1) % times.length() - pick));
        // Idling lets the wheel settle on its new row before sure is tapped.
        ConfigRig.idle();
        Tap.on(wheel.getDialog().findViewById(R.id.sure));
        // Polls until the picked time is saved, then waits for the page's loading to end before it
        // is closed.
        ConfigRig.idleUntil(() -> picked.equals(ConfigRig.readApi(ConfigRig.CAMERA, 0, ALARM_OUT).getJSONObject("time").getString("current")));
        ConfigRig.idleUntil(() -> !output.isLoadingShowing());
        output.finish();
        // The linkage page is still open under the output page, so its row opens a new output page
        // that reads the part again.
        Tap.on(linkage.findViewById(R.id.alarm_output_linkage));
        LinkageConfigurationAlarmOutputActivity again = ConfigRig.follow(LinkageConfigurationAlarmOutputActivity.class);
        // The new page must show the picked time, which it can only have from the camera.
        ConfigRig.idleUntil(() -> picked.equals(((TextView) again.findViewById(R.id.time_value)).getText().toString()));
    }

    /**
     * A camera whose input mode comes without its list of modes opens its list of modes
     * when the input row is tapped (the page crashed on the missing list).
     */
    @Test
    public void anInputModeWithoutItsListOpensTheModes() throws Exception {
        // Reseeds the input mode with a current value and no list of modes, before the page opens.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, AUDIO, new JSONObject().put("inputMode", new JSONObject().put("current", 1)));
        hub.findViewById(R.id.audio_setting_layout).performClick();
        DeviceAudioSettingActivity sound = ConfigRig.follow(DeviceAudioSettingActivity.class);
        TextView mode = sound.findViewById(R.id.audio_input_fun_value);
        ConfigRig.idleUntil(() -> sound.getString(R.string.audio_input_2mode).equals(mode.getText().toString())
                && !sound.isLoadingShowing());

        // The tap must add the "audio_input" dialog and show it, even with no list to fill it
        // from.
        Tap.on(sound.findViewById(R.id.audio_input_fun));
        DialogFragment modes = (DialogFragment) sound.getSupportFragmentManager().findFragmentByTag("audio_input");
        assertTrue(modes.getDialog().isShowing());
        // Dismissing and idling let the dialog close before tearDown stops the rig.
        modes.dismiss();
        ConfigRig.idle();
    }

    /**
     * Depth-first search of a view tree for an EditText: a view that is one is returned itself;
     * otherwise each child of a ViewGroup is searched in order and the first match is returned. A
     * leaf that is not an EditText, or a tree with none, gives null.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An alarm output holding its time without the list of times shows the time, and a
     * tap on its row opens no list (the page crashed).
     */
    @Test
    public void anAlarmOutputTimeWithoutItsListOpensNoList() throws Exception {
        // The held time object is kept so the finally block can put it back.
        JSONObject time = ConfigRig.readApi(ConfigRig.CAMERA, 0, ALARM_OUT).getJSONObject("time");
        // The alarm-out part is seeded with a time of "10" and no list of times.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, ALARM_OUT, new JSONObject().put("time", new JSONObject().put("current", "10")));
        try {
            ConfigRig.idleUntil(() -> hub.findViewById(R.id.linkage_configuration_layout).isEnabled());
            hub.findViewById(R.id.linkage_configuration_layout).performClick();
            DeviceLinkageConfigurationActivity linkage = ConfigRig.follow(DeviceLinkageConfigurationActivity.class);
            ConfigRig.idleUntil(() -> linkage.findViewById(R.id.alarm_output_linkage).isEnabled());
            linkage.findViewById(R.id.alarm_output_linkage).performClick();
            LinkageConfigurationAlarmOutputActivity output = ConfigRig.follow(LinkageConfigurationAlarmOutputActivity.class);
            // the page's own read of the alarm output is in
            ConfigRig.answered();
            // Waits for "10" to show and the loading to end, so the tap below meets a loaded page.
            ConfigRig.idleUntil(() -> "10".equals(((TextView) output.findViewById(R.id.time_value)).getText().toString())
                    && !output.isLoadingShowing());
            Tap.on(output.findViewById(R.id.time_layout));
            // No "choose_time" wheel may be added when there is no list to fill it.
            assertTrue(output.getSupportFragmentManager().findFragmentByTag("choose_time") == null);
        } finally {
            // the stand-in keeps its settings from test to test
            ConfigRig.seedApi(ConfigRig.CAMERA, 0, ALARM_OUT, new JSONObject().put("time", time));
        }
    }
}
