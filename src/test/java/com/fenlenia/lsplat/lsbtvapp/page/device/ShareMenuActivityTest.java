/*
 * Exercises sharing one device between two accounts against the test support. setUp logs in the
 * friend first and the owner last, so the owner is current when 1000000000001 is bound as Porch.
 * The devices field created there then serves openInfo() and device() in each test. Later steps
 * switch accounts with DevicesTestSupport.login before opening each screen. rows() lays out every
 * RecyclerView in a window and collects its children, and texts() reads one TextView id from each
 * row; the lists are checked that way.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.user.DeviceShareRecordActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner shares a device (its QR code shows, and by e-mail), the other account accepts it
 * in its received shares and sees it among its devices, the owner's records list it, and the owner
 * removes the other account from the device's shares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareMenuActivityTest {

    private static final String OWNER = "owner@mail.example";
    private static final String FRIEND = "friend@mail.example";

    /**
     * Created in setUp while the owner is logged in; its group and list LiveData stay observed so
     * that getGroup and getAllDevice fill them.
     */
    private DeviceListViewModel devices;

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        // The friend logs in once here, before the owner, so that its account already exists when
        // the owner shares by mail.
        DevicesTestSupport.login(FRIEND);
        DevicesTestSupport.login(OWNER);
        DeviceBindViewModel bind = new DeviceBindViewModel();
        bind.getBindStatusLiveData().observeForever(value -> { });
        // The owner binds the device that every test shares.
        bind.bindDevice("1000000000001", "Porch", "admin", "admin123", "", "0");
        idleUntil(() -> bind.getBindStatusLiveData().getValue() != null);
        devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        // Both LiveData are observed forever, so the replies of getGroup and getAllDevice set
        // their values for polling.
        devices.getGroupLiveData().observeForever(value -> { });
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void shareByMailAcceptAndRemove() throws Exception {
        ShareMenuActivity menu = shareMenu(openInfo());
        ImageView qr = menu.findViewById(R.id.qr_code);
        // The menu's QR code must show before the mail form is used.
        idleUntil(() -> qr.getDrawable() != null);
        // right_title_content switches the menu to the mail form; share sends to the typed account
        // and toasts share_success_tips_hs.
        menu.findViewById(R.id.right_title_content).performClick();
        ((EditText) menu.findViewById(R.id.input_account)).setText(FRIEND);
        menu.findViewById(R.id.share).performClick();
        idleUntil(() -> menu.getString(R.string.share_success_tips_hs).equals(ShadowToast.getTextOfLatestToast()));

        DevicesTestSupport.login(FRIEND);
        DeviceShareRecordActivity received = Robolectric.buildActivity(DeviceShareRecordActivity.class).setup().get();
        idleUntil(() -> texts(received, R.id.device_name).contains("Porch"));
        // The first received row holds the Porch share, and its to_pay_menu view is the accept
        // button, whose text becomes share_approved once accepted.
        View agree = rows(received).get(0).findViewById(R.id.to_pay_menu);
        agree.performClick();
        idleUntil(() -> texts(received, R.id.to_pay_menu).contains(received.getString(R.string.share_approved)));
        // With the friend logged in, the same devices view model must now list the shared serial.
        idleUntil(devices::getAllDevice, () -> device() != null);

        DevicesTestSupport.login(OWNER);
        DeviceShareRecordActivity records = Robolectric.buildActivity(DeviceShareRecordActivity.class).setup().get();
        // The title button switches the owner's records to the shares sent, where Porch must be
        // listed.
        Tap.on(records.findViewById(R.id.right_title_content));
        idleUntil(() -> texts(records, R.id.device_name).contains("Porch"));

        DeviceInfoActivity info = openInfo();
        // share_size counts the accounts the device is shared with: 1 once the friend has
        // accepted.
        idleUntil(() -> "1".equals(((TextView) info.findViewById(R.id.share_size)).getText().toString()));
        ShareMenuActivity menu2 = shareMenu(info);
        menu2.findViewById(R.id.share_record).performClick();
        DeviceShareRecordsActivity users = DevicesTestSupport.follow(menu2, DeviceShareRecordsActivity.class);
        idleUntil(() -> texts(users, R.id.user_email_account).contains(FRIEND));
        // The title's right button starts the selection; select_all and then delete remove every
        // sharing account, so no rows remain.
        users.getCustomTitleView().getRightPlayDevice().performClick();
        Tap.on(users.findViewById(R.id.select_all));
        Tap.on(users.findViewById(R.id.delete));
        idleUntil(() -> rows(users).isEmpty());
    }

    @Test
    public void anEmptyOrMalformedAddressIsNotSent() throws Exception {
        ShareMenuActivity menu = shareMenu(openInfo());
        menu.findViewById(R.id.right_title_content).performClick();
        // Share is pressed while input_account is empty and must give the content_null toast; the
        // checks run at once, with no wait.
        menu.findViewById(R.id.share).performClick();
        assertEquals(menu.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        ((EditText) menu.findViewById(R.id.input_account)).setText("friend-at-mail");
        // friend-at-mail is not taken as an address and must give the mail_error toast.
        menu.findViewById(R.id.share).performClick();
        assertEquals(menu.getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Requests the groups and waits for the device, then starts DeviceInfoActivity through its
     * launcher with a JSON object whose input is the tag mark; it returns once the name reads
     * Porch and no loading shows.
     */
    private DeviceInfoActivity openInfo() throws Exception {
        devices.getGroup();
        idleUntil(devices::getAllDevice, () -> device() != null);
        Intent intent = DeviceInfoActivity.LAUNCHER.createIntent(RuntimeEnvironment.getApplication(),
                new JSONObject().put("input", device().deviceTagMark()).toString());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        idleUntil(() -> "Porch".equals(((TextView) info.findViewById(R.id.device_name)).getText().toString())
                && !info.isLoadingShowing());
        return info;
    }

    private static ShareMenuActivity shareMenu(DeviceInfoActivity info) throws Exception {
        // Tapping device_share_layout starts the share menu, which follow() builds from the
        // started intent; assertNotNull guards a screen that was not started.
        Tap.on(info.findViewById(R.id.device_share_layout));
        ShareMenuActivity menu = DevicesTestSupport.follow(info, ShareMenuActivity.class);
        assertNotNull(menu);
        return menu;
    }

    /**
     * The first row with serial 1000000000001 in the list's current value, or null while the list
     * is unset or lacks it.
     */
    private DeviceItem device() {
        List<DeviceItem> list = devices.getBtvDeviceListLiveData().getValue();
        if (list != null) {
            for (DeviceItem item : list) {
                if ("1000000000001".equals(item.getSerialNumber())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The rows of the screen's list, laid out. */
    private static List<View> rows(android.app.Activity activity) {
        List<View> rows = new ArrayList<>();
        collectRows(activity.getWindow().getDecorView(), rows);
        return rows;
    }

    /**
     * Searches depth first; a RecyclerView is measured and laid out at 1080 by 4000 so that its
     * rows exist, and it is not searched further. Only rows that fit into those 4000 pixels are
     * collected.
     */
    private static void collectRows(View view, List<View> rows) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectRows(((android.view.ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /**
     * Rows without a view of that id are skipped, so the result can be shorter than rows().
     */
    private static List<String> texts(android.app.Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView text = row.findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
