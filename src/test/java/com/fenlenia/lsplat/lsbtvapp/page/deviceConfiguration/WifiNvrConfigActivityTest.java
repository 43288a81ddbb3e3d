/*
 * Drives the Wi-Fi kit recorder's own configuration pages under Robolectric, checking both what
 * the screens show and what FakeDeviceSdk records. Each test first seeds API answers for
 * ConfigRig.RECORDER and then starts WifiNvrConfigActivity. It moves from page to page with
 * ConfigRig.follow, which yields the activity of the named class, and waits on visible text with
 * ConfigRig.idleUntil rather than on fixed delays. A new rig is built before every test and
 * stopped after it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.AccountManagerActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiNetInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiAddUserActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChangeDevPasswordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiUserInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiNvrConfigActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import device.FakeDeviceSdk;

/**
 * The device configuration: the Wi-Fi kit's recorder itself (its own pages, over the
 * recorder's JSON API): its name shown, a user added from its account page, its password changed and the
 * user deleted, each held by the device and shown in the reopened account list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiNvrConfigActivityTest {
    /**
     * Path of the account list answer that the account page reads; the first test seeds it with
     * two users.
     */
    private static final String USERS = "/api/system/user-manager-app";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true, true);
    }

    @After
    public void tearDown() {
        // Runs in @After, so the rig is stopped even when an assertion has failed.
        rig.stop();
    }

    @Test
    public void aKitRecorderGetsANewUser() throws Exception {
        // The device-info answer supplies the name the hub shows; the test waits for that name
        // before it touches any row.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/system/device-info",
                new JSONObject().put("name", "Kit recorder").put("devType", "WN8"));
        // Two users are seeded: admin (userLevel 0) and viewer (userLevel 2). Admin gets its own
        // admin_item row, so the list under it starts with viewer alone.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, USERS, new JSONObject().put("users",
                new JSONArray().put(new JSONObject().put("userId", 1).put("username", "admin").put("userLevel", 0))
                        .put(new JSONObject().put("userId", 2).put("username", "viewer").put("userLevel", 2))));
        WifiNvrConfigActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.RECORDER).deviceTagMark());
        WifiNvrConfigActivity hub = ConfigRig.follow(WifiNvrConfigActivity.class);
        TextView name = hub.findViewById(R.id.channel_name_text);
        // The hub is read only after the seeded name appears, which shows the device-info answer
        // has been applied.
        ConfigRig.idleUntil(() -> "Kit recorder".contentEquals(name.getText()));

        // the row's first child is the accounts entry
        TextView entry = (TextView) ((ViewGroup) hub.findViewById(R.id.resolution_value).getParent()).getChildAt(0);
        // The entry is picked by position, so its text is checked to make sure the first child
        // really is the accounts entry.
        assertEquals(hub.getString(R.string.dev_account_manager), entry.getText().toString());
        Tap.on(entry);
        AccountManagerActivity accounts = ConfigRig.follow(AccountManagerActivity.class);
        TextView admin = accounts.findViewById(R.id.admin_item).findViewById(R.id.user_text);
        // Waiting for admin's name shows the seeded user list has loaded before the add button is
        // pressed.
        ConfigRig.idleUntil(() -> "admin".contentEquals(admin.getText()));

        accounts.findViewById(R.id.add_common_usr).performClick();
        WifiAddUserActivity add = ConfigRig.follow(WifiAddUserActivity.class);
        ((EditText) add.findViewById(R.id.old_password)).setText("guest");
        EditText typed = add.findViewById(R.id.new_password_first);
        typed.setText("guest1234");
        ((EditText) add.findViewById(R.id.new_password_again)).setText("guest1234");
        // a typed password shows dots until its eye is tapped
        assertTrue(typed.getTransformationMethod() instanceof PasswordTransformationMethod);
        Tap.on(add.findViewById(R.id.new_password_first_show));
        assertFalse(typed.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The title's right-hand text saves. The page finishing is the sign that the save has gone
        // through.
        add.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(add::isFinishing);
        // Checks that the device itself accepts the new name and password, not only that the page
        // closed.
        assertTrue(FakeDeviceSdk.takesUser(ConfigRig.RECORDER, "guest", "guest1234"));

        // the reopened list shows both normal users in full; the new one's password is changed, then it is deleted
        RecyclerView users = reopen(entry).findViewById(R.id.usr_recyclerview);
        // Two items, viewer and guest. Admin stays in its own row outside this list, so the count
        // does not include it.
        ConfigRig.idleUntil(() -> users.getAdapter().getItemCount() == 2);
        // Matching the adapter count shows both rows are actually laid out as views, not only held
        // by the adapter.
        assertEquals(2, users.getChildCount());
        TextView guest = users.getChildAt(1).findViewById(R.id.user_text);
        assertEquals("guest", guest.getText().toString());
        // The last row must end inside the list and its name must be at least one line tall, so
        // the new user is shown in full and not clipped.
        assertTrue(users.getChildAt(1).getBottom() <= users.getHeight() && guest.getHeight() >= guest.getLineHeight());
        Tap.on(users.getChildAt(1));
        WifiUserInfoActivity info = ConfigRig.follow(WifiUserInfoActivity.class);
        // The first action on the user info page opens the password change page.
        Tap.on(((RecyclerView) info.findViewById(R.id.action_recyclerview)).getChildAt(0));
        WifiChangeDevPasswordActivity change = ConfigRig.follow(WifiChangeDevPasswordActivity.class);
        ((EditText) change.findViewById(R.id.new_password_first)).setText("guest5678");
        // The new password field is masked by default on this page as well.
        assertTrue(((EditText) change.findViewById(R.id.new_password_first)).getTransformationMethod() instanceof PasswordTransformationMethod);
        ((EditText) change.findViewById(R.id.new_password_again)).setText("guest5678");
        change.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(change::isFinishing);
        // After the change, the new password works on the device and the old one no longer does.
        assertTrue(FakeDeviceSdk.takesUser(ConfigRig.RECORDER, "guest", "guest5678"));
        assertFalse(FakeDeviceSdk.takesUser(ConfigRig.RECORDER, "guest", "guest1234"));

        Tap.on(info.findViewById(R.id.delete_user));
        // Idling lets the confirm dialog appear before ShadowDialog.getLatestDialog reads it.
        ConfigRig.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete closes the user info page.
        ConfigRig.idleUntil(info::isFinishing);
        RecyclerView left = reopen(entry).findViewById(R.id.usr_recyclerview);
        // Only viewer is left after guest is deleted.
        ConfigRig.idleUntil(() -> left.getAdapter().getItemCount() == 1);
    }

    /**
     * Opens the account page again from the hub's entry and returns it once admin's row is filled,
     * the same wait used on the first open.
     */
    private static AccountManagerActivity reopen(View entry) throws Exception {
        Tap.on(entry);
        AccountManagerActivity accounts = ConfigRig.follow(AccountManagerActivity.class);
        TextView admin = accounts.findViewById(R.id.admin_item).findViewById(R.id.user_text);
        ConfigRig.idleUntil(() -> "admin".contentEquals(admin.getText()));
        return accounts;
    }

    /** The kit's network info shows a label beside each value. */
    @Test
    public void kitNetworkInfoLabelsEachValue() throws Exception {
        // The interface answer holds five values under the eth0 key; the test checks one label for
        // each of them.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/network/interfaces", new JSONObject().put("eth0", new JSONObject()
                .put("ip", "192.0.2.20").put("netMask", "255.255.255.0").put("gateway", "192.0.2.1")
                .put("dns1", "192.0.2.2").put("dns2", "192.0.2.3")));
        WifiNvrConfigActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.RECORDER).deviceTagMark());
        WifiNvrConfigActivity hub = ConfigRig.follow(WifiNvrConfigActivity.class);
        TextView name = hub.findViewById(R.id.channel_name_text);
        // The tap waits until the name has loaded and the hub's loading indicator is gone.
        ConfigRig.idleUntil(() -> name.length() > 0 && !hub.isLoadingShowing());
        // The row with id alarm_frequency_layout opens WifiNetInfoActivity.
        Tap.on(hub.findViewById(R.id.alarm_frequency_layout));
        WifiNetInfoActivity info = ConfigRig.follow(WifiNetInfoActivity.class);
        TextView backup = info.findViewById(R.id.backup_dns);
        // The backup DNS is one of the seeded values; once it appears, the page has filled in the
        // answer.
        ConfigRig.idleUntil(() -> "192.0.2.3".contentEquals(backup.getText()));
        // values and labels are parallel arrays, so values[i] is checked against labels[i].
        int[] values = {R.id.ip_addr, R.id.sub_mask, R.id.gateway, R.id.main_dns, R.id.backup_dns};
        int[] labels = {R.string.ip, R.string.label_net_mask, R.string.label_gateway, R.string.label_main_dns,
                R.string.label_backup_dns};
        for (int i = 0; i < values.length; i++) {
            TextView value = info.findViewById(values[i]);
            // Each label is taken as the first child of its value's parent row.
            TextView label = (TextView) ((ViewGroup) value.getParent()).getChildAt(0);
            assertEquals(info.getString(labels[i]), label.getText().toString());
            // The label must be visible and end at or before the left edge of the value, and the
            // value must have a width greater than zero.
            assertTrue(label.isShown() && label.getRight() <= value.getLeft() && value.getWidth() > 0);
        }
    }

    /** The kit hub left (back) and opened again shows its name and model, and its rename dialog the name. */
    @Test
    public void theKitHubShowsItsNameAgainWhenReopened() throws Exception {
        // Seeded once; every round reads the same answer.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/system/device-info",
                new JSONObject().put("name", "Kit recorder").put("devType", "WN8"));
        Activity list = ConfigRig.host();
        // Four rounds of open, check and back catch anything the hub holds over from an earlier
        // opening.
        for (int round = 0; round < 4; round++) {
            WifiNvrConfigActivity.start(list, ConfigRig.device(ConfigRig.RECORDER).deviceTagMark());
            WifiNvrConfigActivity hub = ConfigRig.follow(WifiNvrConfigActivity.class);
            ConfigRig.answered();
            assertEquals("Kit recorder", ((TextView) hub.findViewById(R.id.channel_name_text)).getText().toString());
            // The model line is the dev_model string, then ": ", then the seeded devType WN8.
            assertEquals(hub.getString(R.string.dev_model) + ": WN8",
                    ((TextView) hub.findViewById(R.id.channel_no)).getText().toString());
            Tap.on(hub.findViewById(R.id.channel_info_view));
            ConfigRig.idle();
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            // In the rename dialog, the custom frame's first child is a box whose first child is
            // the name field.
            ViewGroup box = (ViewGroup) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0);
            assertEquals("Kit recorder", ((EditText) box.getChildAt(0)).getText().toString());
            // Cancelling leaves the name unchanged, so the next round still expects "Kit
            // recorder".
            rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The hub is closed before the next round starts a new one from the same host.
            ConfigRig.close(hub);
        }
    }
}
