/*
 * Opens a camera's picture page from the configuration hub and checks that edits made on its
 * adjustment and day/night sub-pages are written to the image-param part, which is read back
 * through ConfigRig. setUp seeds that part, starts the hub, waits for its picture row to be
 * enabled and leaves the picture page open. Each test goes one level further down, waits for a
 * seeded value to show, edits it, and polls the part until the new value lands.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectHourMinDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device configuration: a camera's picture (a new-presentation camera, its
 * /api/image/image-param part): brightness, the day/night schedule's start time and the fill light's duration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceImageSettingActivityTest {
    /**
     * API path of the one part these tests seed and read back.
     */
    private static final String IMAGE = "/api/image/image-param";
    private ConfigRig rig;
    /**
     * Picture page opened in setUp; every test starts its sub-page from it.
     */
    private DeviceImageSettingActivity picture;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
        // The schedule is held in minutes from midnight: dayNightStart 360 is 6 × 60 and shows as
        // "06:00".
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, IMAGE, new JSONObject()
                .put("brightness", new JSONObject().put("min", 0).put("max", 100).put("current", 50))
                .put("contrast", new JSONObject().put("min", 0).put("max", 100).put("current", 40))
                .put("dayNightMode", new JSONObject().put("current", 3).put("array", new JSONArray().put(0).put(1).put(2).put(3)))
                .put("dayNightStart", 360).put("dayNightEnd", 1080));
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.image_setting_layout).isEnabled());
        hub.findViewById(R.id.image_setting_layout).performClick();
        picture = ConfigRig.follow(DeviceImageSettingActivity.class);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void brightnessIsSavedOnTheCamera() throws Exception {
        picture.findViewById(R.id.image_adjustment).performClick();
        ImageSettingImageAdjustmentActivity adjustment = ConfigRig.follow(ImageSettingImageAdjustmentActivity.class);
        EditText brightness = adjustment.findViewById(R.id.brightness);
        ConfigRig.idleUntil(() -> "50".equals(brightness.getText().toString()));

        // The edit is finished with the keyboard's done action before the title save is tapped.
        brightness.setText("70");
        brightness.onEditorAction(EditorInfo.IME_ACTION_DONE);
        adjustment.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Polls until 70 is saved; contrast is then checked to still hold its seeded 40, so saving
        // brightness leaves the other fields as they were.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, IMAGE).getJSONObject("brightness").getInt("current") == 70);
        assertEquals(40, ConfigRig.readApi(ConfigRig.CAMERA, 0, IMAGE).getJSONObject("contrast").getInt("current"));
    }

    @Test
    public void theNightScheduleStartIsSavedOnTheCamera() throws Exception {
        picture.findViewById(R.id.day_and_night_mode).performClick();
        ImageSettingDayAndNightModeActivity dayNight = ConfigRig.follow(ImageSettingDayAndNightModeActivity.class);
        TextView start = dayNight.findViewById(R.id.start_time_value);
        ConfigRig.idleUntil(() -> "06:00".equals(start.getText().toString()));

        ((android.view.ViewGroup) dayNight.findViewById(R.id.start_time)).getChildAt(0).performClick();
        ConfigRig.idle();
        // The time picker is a SelectHourMinDialogFragment added under the tag "start_time".
        SelectHourMinDialogFragment dialog = (SelectHourMinDialogFragment) dayNight.getSupportFragmentManager().findFragmentByTag("start_time");
        // The picker is set to 7:30 directly instead of scrolling its wheels.
        dialog.setInitTime(7, 30);
        dialog.getView().findViewById(R.id.sure).performClick();
        // 7:30 is saved as 7 × 60 + 30 = 450 minutes, and the shown text must then read "07:30".
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, IMAGE).getInt("dayNightStart") == 450);
        ConfigRig.idleUntil(() -> "07:30".equals(start.getText().toString()));
    }

    /**
     * A camera that offers only some of the fill light's durations (30S, 60S, 120S)
     * keeps the one picked on the wheel, not the one at the wheel's row in the full list.
     */
    @Test
    public void aPickedFillLightDurationIsSavedOnTheCamera() throws Exception {
        // Reseeded before the day/night page opens: the fill light's duration is held as 2 and the
        // camera offers only 2, 3 and 4.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, IMAGE, new JSONObject()
                .put("fillLightMode", new JSONObject().put("current", 2).put("array", new JSONArray().put(0).put(1).put(2).put(3)))
                .put("fillLightDelay", new JSONObject().put("current", 2).put("array", new JSONArray().put(2).put(3).put(4))));
        picture.findViewById(R.id.day_and_night_mode).performClick();
        ImageSettingDayAndNightModeActivity dayNight = ConfigRig.follow(ImageSettingDayAndNightModeActivity.class);
        TextView delay = dayNight.findViewById(R.id.delay_time_state);
        // Held value 2 is shown as "30S".
        ConfigRig.idleUntil(() -> "30S".equals(delay.getText().toString()) && !dayNight.isLoadingShowing());

        Tap.on(dayNight.findViewById(R.id.delay_time_layout));
        ConfigRig.idleUntil(() -> dayNight.getSupportFragmentManager().findFragmentByTag("d_n_mk") != null);
        DialogFragment wheel = (DialogFragment) dayNight.getSupportFragmentManager().findFragmentByTag("d_n_mk");
        // The fragment can be found before its dialog exists, so this waits for the dialog as
        // well.
        ConfigRig.idleUntil(() -> wheel.getDialog() != null);
        RecyclerView list = wheel.getDialog().findViewById(R.id.options_list);
        // Scrolls one row, from the list's first entry (2) to its second (3).
        list.scrollBy(0, list.getChildAt(0).getHeight());
        ConfigRig.idle();
        Tap.on(wheel.getDialog().findViewById(R.id.sure));
        // 60S, the fourth of the camera's eight durations
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, IMAGE).getJSONObject("fillLightDelay").getInt("current") == 3);
        ConfigRig.idleUntil(() -> "60S".equals(delay.getText().toString()));
    }
}
