/*
 * Drives the cloud features through the home screen against an AccountServer whose device
 * knowledge comes from FakeDeviceSdk. setUp points each HTTP root the app uses at that server,
 * clears the shared view model factory and starts the app cores. It then registers an account over
 * plain POSTs, logs in through LoginViewModel and binds the camera. Screens are opened with open()
 * or follow(), which record their controllers in OPENED; LiveData observers go through observe(),
 * which records a remover in OBSERVED. tearDown destroys the screens in reverse order and removes
 * the observers. Waits use idle() on the main looper, or idleUntil, which polls a condition for up
 * to 15 seconds.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeCloudFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.google.firebase.FirebaseApp;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import device.FakeDeviceSdk;
import thirdparty.wechat.WeChatPayForTests;

/**
 * The cloud jobs from the cloud page on: which devices have cloud storage, buying (never paid here) and the
 * first-free plan, the purchase history, a day's cloud videos played and downloaded, the cloud agreement.
 * The account owns the stand-in camera 1000000000001, named "Door"; the cloud page is opened from the home screen's
 * drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudJobsTest {

    /**
     * Bound in setUp as Door; as the first device, it is row 0 on the cloud page.
     */
    private static final String CAMERA = "1000000000001";

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The server asks FakeDeviceSdk whether a serial exists and how many channels it has, so
        // binds and channel rows follow that class.
        server = new AccountServer(0).start();
        server.setKnownDevices(new KnownDevices() {
            @Override
            public boolean isKnown(String serial) {
                return FakeDeviceSdk.isKnown(serial);
            }

            @Override
            public int channels(String serial) {
                return FakeDeviceSdk.channels(serial);
            }
        });
        // Every base address gets the server's url with a trailing slash, so the paths joined to
        // it need no leading slash.
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        // A fixed installation id and token are set before the cores are initialised.
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        // CustomViewModelFactory keeps a static sInstance; setting it to null by reflection keeps
        // a previous test's view models from being reused.
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        // AppCoreIml is given a Base64 form of a JSON configuration whose btv head list is empty.
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP));
        AppWorkCore.getInstance().init(app);
        // Runs what the initialisation has queued on the main looper before the first request.
        idle();

        String account = "cloud@mail.example";
        // The register call needs the code that getRegisterCode sent; the server hands it back
        // through lastCode, and the password goes as its MD5.
        post("as/account/getRegisterCode", new JSONObject().put("username", account));
        post("as/account/register", new JSONObject().put("username", account).put("password", MD5Util.getMD5Encoding("secret1"))
                .put("code", server.lastCode(account)).put("country", "DE"));
        // the app's own log-in, whose result the home screen reads
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        observe(login.getLoginResult());
        login.login(account, "secret1", true, true);
        // Only a true login result ends the wait; a false or missing one runs into the 15-second
        // limit.
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
        bind(CAMERA, "Door");
    }

    /**
     * Binds with the device account admin and password admin123 and waits for any status; the view
     * model stays observed until tearDown.
     */
    private static void bind(String serial, String name) throws Exception {
        DeviceBindViewModel bind = new DeviceBindViewModel();
        observe(bind.getBindStatusLiveData());
        bind.bindDevice(serial, name, "admin", "admin123", "", "0");
        idleUntil(() -> bind.getBindStatusLiveData().getValue() != null);
    }

    @After
    public void tearDown() {
        // the replies' broadcasts outlive the test: a view model still observed would act on the next test's
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            // Reverse order destroys the most recently opened screen first, for example a player
            // before the list that started it.
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        for (Runnable stop : OBSERVED) {
            stop.run();
        }
        OBSERVED.clear();
        // One test sets the paid flag of WeChatPayForTests to true; it is reset so that later
        // tests see unpaid again.
        WeChatPayForTests.setPaid(false);
        // The server stops last, after the screens and observers that could still send requests to
        // it.
        server.stop();
    }

    @Test
    public void theCloudPageListsTheDevicesWithTheirCloudState() throws Exception {
        // A second device, 2000000000001, is bound as Yard, and its channel 2 gets the first-free
        // plan.
        bind("2000000000001", "Yard");
        activateFreePlan("2000000000001", "2");
        // Row 0 is Door without service, and row 1 is Yard.
        View page = openCloudPage();
        assertEquals("Door", text(row(page, 0), R.id.device_name));
        assertEquals("No service", text(row(page, 0), R.id.service_status));
        // a recorder opens into its channels, which carry the service
        assertEquals("Yard", text(row(page, 1), R.id.device_name));
        // Expanding Yard puts its channel rows right after it, so rows 2 to 5 are channels 1 to 4;
        // row 3 is channel 2, named Yard CH2 and active.
        row(page, 1).performClick();
        idle();
        assertEquals("Yard CH2", text(row(page, 3), R.id.device_name));
        assertEquals("Service active", text(row(page, 3), R.id.service_status));
        // the other channels have none: a tap on one offers the plans
        for (int position : new int[]{2, 4, 5}) {
            assertEquals("No service", text(row(page, position), R.id.service_status));
        }
        // A tap on a channel without service shows cloud_service_tips in the fragment's child
        // manager and starts no activity, as the null next intent shows.
        Tap.on(row(page, 2));
        dialog(fragment(page), "cloud_service_tips");
        assertEquals(null, shadowOf(activity(page)).getNextStartedActivity());
    }

    @Test
    public void aBoughtPlanStaysUnpaidAndOnlyTheFirstFreePlanActivates() throws Exception {
        CloudPackageActivity plans = openPlans();
        TextView button = plans.findViewById(R.id.activate_now);
        // The price view sits beside the button, in the same parent.
        TextView price = ((View) button.getParent()).findViewById(R.id.money_num);
        TextView current = plans.findViewById(R.id.current_package);

        // the all-day plans: the 12-month one costs money
        plans.findViewById(R.id.video_recording_throughout_the_day_layout).performClick();
        idle();
        // Row 2 of the all-day plans is the 12-month one, priced 29.99.
        packageRow(plans, 2).performClick();
        assertEquals("29.99", price.getText().toString());
        button.performClick();
        idle();
        DialogFragment pay = dialog(plans, "pay_options");
        // Pressing to_pay before the agreement link is opened shows tips_dialog_view and leaves
        // the dialog added; after protocol_link, the next press goes through.
        pay.getDialog().findViewById(R.id.to_pay).performClick();
        assertEquals(View.VISIBLE, pay.getDialog().findViewById(R.id.tips_dialog_view).getVisibility());
        assertTrue(pay.isAdded());
        pay.getDialog().findViewById(R.id.protocol_link).performClick();
        RecyclerView options = pay.getDialog().findViewById(R.id.pay_options);
        idle();
        // The option rows exist only after idle() lets the dialog lay them out; option 1 shows the
        // price 199.
        options.getChildAt(1).performClick();
        assertEquals("199", ((TextView) pay.getDialog().findViewById(R.id.money_num)).getText().toString());
        pay.getDialog().findViewById(R.id.to_pay).performClick();
        // Loading hides once the order and payment replies are handled; with the paid flag false,
        // the plan stays inactive.
        idleUntil(() -> !plans.isLoadingShowing());
        // WeChat answers unpaid: the order stays unpaid and nothing is activated
        assertEquals("None", current.getText().toString());
        assertEquals("Buy now", button.getText().toString());

        // in dollars the plan is paid on the PayPal page, which takes the order unpaid too
        button.performClick();
        idle();
        pay = dialog(plans, "pay_options");
        RecyclerView dollarOptions = pay.getDialog().findViewById(R.id.pay_options);
        idle();
        // In this dialog, option 0 pays on a web page instead of through the app.
        dollarOptions.getChildAt(0).performClick();
        pay.getDialog().findViewById(R.id.to_pay).performClick();
        // The web page is started by an intent whose action is the package name plus .WebActivity;
        // its load_url carries the camera, channel 1 and pfe_id 2.
        Intent page = shadowOf(plans).getNextStartedActivity();
        assertEquals(plans.getPackageName() + ".WebActivity", page.getAction());
        assertTrue(page.getStringExtra("load_url").startsWith(server.url() + "/home/order/paypal?"));
        assertTrue(page.getStringExtra("load_url").contains("device_id=" + CAMERA + "&channel=1&pfe_id=2&"));
        // Opening the address makes the server answer the page request; the stream is closed
        // without being read.
        new URL(page.getStringExtra("load_url")).openStream().close();

        // the first event plan is free once
        plans.findViewById(R.id.motion_detection_layout).performClick();
        idle();
        // Row 1 of the event plans costs 0 before its first use.
        packageRow(plans, 1).performClick();
        assertEquals("0", price.getText().toString());
        button.performClick();
        // Activation turns the button text into Renew now; after that, row 1 shows 1.99, since the
        // free use is spent.
        idleUntil(() -> "Renew now".contentEquals(button.getText()));
        assertEquals("7-day event recording, 1 month", current.getText().toString());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.service_time).getVisibility());
        // and once only: now it costs its price
        assertEquals("1.99", text(packageRow(plans, 1), R.id.money_num));
        // the history holds all three orders: the unpaid WeChat and PayPal ones and the free one
        ((CustomTitleView) plans.findViewById(R.id.title_view)).getRightPlayDevice().performClick();
        // The title's right button opens the purchase history, which must count the three orders
        // made above.
        RecyclerView history = follow(plans, CloudStorageCloudServiceGoodsRecordActivity.class).findViewById(R.id.goods_record_recyclerview);
        idleUntil(() -> history.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPaymentTheWeChatStandInReportsDoneIsStillCheckedWithTheServer() throws Exception {
        // The paid flag makes the WeChat helper report success, yet the button still reads Buy now
        // and no package is current, because the server still holds the order unpaid.
        WeChatPayForTests.setPaid(true);
        CloudPackageActivity plans = openPlans();
        plans.findViewById(R.id.video_recording_throughout_the_day_layout).performClick();
        idle();
        packageRow(plans, 2).performClick();
        plans.findViewById(R.id.activate_now).performClick();
        idle();
        DialogFragment pay = dialog(plans, "pay_options");
        pay.getDialog().findViewById(R.id.protocol_link).performClick();
        RecyclerView options = pay.getDialog().findViewById(R.id.pay_options);
        idle();
        options.getChildAt(1).performClick();
        pay.getDialog().findViewById(R.id.to_pay).performClick();
        idleUntil(() -> !plans.isLoadingShowing());
        assertEquals("Buy now", ((TextView) plans.findViewById(R.id.activate_now)).getText().toString());
        assertEquals("None", ((TextView) plans.findViewById(R.id.current_package)).getText().toString());
    }

    @Test
    public void thePurchaseHistoryListsTheOrders() throws Exception {
        // One free activation gives exactly one order in the history.
        activateFreePlan(CAMERA, "1");
        CloudPackageActivity plans = openPlans();
        ((CustomTitleView) plans.findViewById(R.id.title_view)).getRightPlayDevice().performClick();
        CloudStorageCloudServiceGoodsRecordActivity history = follow(plans, CloudStorageCloudServiceGoodsRecordActivity.class);
        RecyclerView list = history.findViewById(R.id.goods_record_recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        // The free order shows its plan title and the price $0.
        assertEquals("7-day event recording, 1 month", text(list.getChildAt(0), R.id.title));
        assertEquals("$0", text(list.getChildAt(0), R.id.price));
    }

    @Test
    public void aDaysCloudVideosArePlayedAndDownloaded() throws Exception {
        activateFreePlan(CAMERA, "1");
        Calendar yesterday = day(-1);
        // Yesterday, recordings at 10:00 lasting 25 seconds and at 10:01 lasting 12 seconds, plus
        // one of 5 seconds now; today's list shows 1, yesterday's 2.
        server.addCloudVideo(CAMERA, 0, at(yesterday, 10, 0), 25);
        // addCloudVideo returns the recording's id, which the play address must contain.
        String chosen = server.addCloudVideo(CAMERA, 0, at(yesterday, 10, 1), 12);
        server.addCloudVideo(CAMERA, 0, System.currentTimeMillis() / 1000, 5);
        View page = openCloudPage();
        row(page, 0).performClick();
        CloudServiceCloudVideoActivity videos = follow(activity(page), CloudServiceCloudVideoActivity.class);
        RecyclerView list = videos.findViewById(R.id.cloud_video_recyclerView);
        // The video screen opens on today and lists only the recording made now.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        pickDay(videos, yesterday);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("Door", text(list.getChildAt(0), R.id.device_name));

        list.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent in place for follow() to take on the next
        // line.
        String url = shadowOf(videos).peekNextStartedActivity().getStringExtra("url_k");
        assertTrue(url.contains("/cloud/" + chosen + "/index.m3u8?"));
        // ShadowMediaPlayer plays only media registered for the address; 12000 milliseconds here
        // make the duration read 00:00:12.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ViewVideoActivity player = follow(videos, ViewVideoActivity.class);
        TextureView picture = player.findViewById(R.id.play_view);
        // the display hands the player its surface
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // A visible exo_pause button means playback has started.
        idleUntil(() -> player.findViewById(R.id.exo_pause).getVisibility() == View.VISIBLE);
        assertEquals("00:00:12", text(player.getWindow().getDecorView(), R.id.exo_duration));

        // The download must end with the Finish toast.
        player.findViewById(R.id.download).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Finish", ShadowToast.getTextOfLatestToast());
        // saved in the gallery's videos: the play list's segments joined, 188 bytes a second
        ImageInfo video = DBAction.getInstance().queryDeviceMedia(2, 0, 1).get(0);
        assertEquals(CAMERA, video.getdId());
        assertEquals(12 * 188, new File(video.getPath(), video.getFileName()).length());
    }

    @Test
    public void theVideoListPagesThroughADayAndShowsADayWithoutRecordings() throws Exception {
        activateFreePlan(CAMERA, "1");
        Calendar yesterday = day(-1);
        // Yesterday from 09:00 to 09:24 holds 25 recordings, one a minute, each 5 seconds long.
        for (int minute = 0; minute < 25; minute++) {
            server.addCloudVideo(CAMERA, 0, at(yesterday, 9, minute), 5);
        }
        View page = openCloudPage();
        row(page, 0).performClick();
        CloudServiceCloudVideoActivity videos = follow(activity(page), CloudServiceCloudVideoActivity.class);
        RecyclerView list = videos.findViewById(R.id.cloud_video_recyclerView);
        // Today has no recording, so empty_icon shows its text.
        idleUntil(() -> videos.findViewById(R.id.empty_icon).getVisibility() == View.VISIBLE);
        assertEquals("No recordings on this day", text(videos.getWindow().getDecorView(), R.id.empty_icon));

        pickDay(videos, yesterday);
        // The first page of yesterday's list holds 20 recordings.
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        // scrolled to the end, the next page follows the last recording shown
        idle();
        // Scrolling far past the content reaches the end and loads the next page, the remaining 5,
        // for 25 in all.
        videos.getNestedScrollView().scrollTo(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, videos.findViewById(R.id.empty_icon).getVisibility());
    }

    @Test
    public void theCloudAgreementOpensFromTheCloudTips() throws Exception {
        View page = openCloudPage();
        row(page, 0).performClick();
        // Row 0 has no service here, so a tap shows the tips, whose service_url opens the
        // agreement.
        DialogFragment tips = dialog(fragment(page), "cloud_service_tips");
        tips.getDialog().findViewById(R.id.service_url).performClick();
        WebActivity web = follow(activity(page), WebActivity.class);
        WebView view = web.findViewById(R.id.browser_web_view);
        idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The web view must load the server's cloud agreement address and show the Terms of
        // service title.
        assertEquals(server.url() + "/common/agreement/cloud-agreement-en?client_id=1", shadowOf(view).getLastLoadedUrl());
        assertEquals("Terms of service", web.getCustomTitleView().getTitleContentTextView().getText().toString());
    }

    // ---- the way there

    /** The home screen's cloud page, from its drawer, its list loaded. */
    private View openCloudPage() throws Exception {
        // open() records the controller, so tearDown destroys the home screen as well.
        HsBaseActivity host = open(Robolectric.buildActivity(MainActivity.class));
        host.findViewById(R.id.cloud_services).performClick();
        idle();
        // The drawer's cloud_services item shows HomeCloudFragment, which cloudPage() finds among
        // the activity's fragments.
        Fragment fragment = cloudPage(host);
        RecyclerView list = fragment.requireView().findViewById(R.id.device_recyclerView);
        // Waits for both items and laid-out children, since row() reads children, not adapter
        // items.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return fragment.requireView();
    }

    /** The camera's plans, from its row on the cloud page through the cloud tips. */
    private CloudPackageActivity openPlans() throws Exception {
        View page = openCloudPage();
        // shop_car on row 0 shows the tips, and confirm starts CloudPackageActivity.
        row(page, 0).findViewById(R.id.shop_car).performClick();
        DialogFragment tips = dialog(fragment(page), "cloud_service_tips");
        tips.getDialog().findViewById(R.id.confirm).performClick();
        CloudPackageActivity plans = follow(activity(page), CloudPackageActivity.class);
        RecyclerView list = plans.findViewById(R.id.package_recyclerview);
        // More than one package and no loading view mean the plans have loaded.
        idleUntil(() -> list.getAdapter().getItemCount() > 1 && !plans.isLoadingShowing());
        return plans;
    }

    /** Uses a channel's first-free event plan, as the plans screen does. */
    private static void activateFreePlan(String serial, String channel) throws Exception {
        CloudServiceViewModel cloud = new CloudServiceViewModel();
        observe(cloud.getPayResultLiveData());
        // Runs command 20048 with pfe_id 4 for the serial and channel; the result is read from the
        // new view model's pay result.
        AppCoreIml.getInstance().exec(20048, new JSONObject().put("device_id", serial).put("channel", channel).put("pfe_id", "4").toString());
        idleUntil(() -> Boolean.TRUE.equals(cloud.getPayResultLiveData().getValue()));
    }

    /** Chooses a day, at 23:59, in the cloud video screen's calendar. */
    private static void pickDay(CloudServiceCloudVideoActivity videos, Calendar day) {
        videos.getCustomTitleView().getRightPlayDevice().performClick();
        DialogFragment picker = dialog(videos, "choose_date_time");
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(day.getTime());
        // If the picker does not show the day's month, previous_month is pressed once; this
        // reaches only one month back, which is enough for day(-1).
        if (find(picker, month, TextView.class) == null) {
            find(picker, videos.getString(R.string.previous_month), TextView.class).performClick();
        }
        // The day is the number text inside a GridLayout, so a number in the hour or minute
        // pickers is not matched.
        find(picker, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), GridLayout.class).performClick();
        List<View> pickers = new ArrayList<>();
        // The first two NumberPickers found depth first are set to 23 and 59, the 23:59 the helper
        // chooses.
        collect(picker.getDialog().getWindow().getDecorView(), null, NumberPicker.class, pickers);
        ((NumberPicker) pickers.get(0)).setValue(23);
        ((NumberPicker) pickers.get(1)).setValue(59);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first view of the dialog with the text (a TextView, or a child of that type) or of that type. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(DialogFragment dialog, String text, Class<? extends View> type) {
        // Returns null when nothing matches; callers that click the result throw on null.
        List<View> found = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), text, type, found);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /**
     * With text null, it matches views of the given type; with a text, it matches a TextView with
     * exactly that text whose type is TextView or whose parent is of the type. A view is added
     * before its children, so the list is in depth-first order.
     */
    private static void collect(View view, String text, Class<? extends View> type, List<View> found) {
        boolean textMatches = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        boolean typeMatches = text == null ? type.isInstance(view) : textMatches
                && (type == TextView.class || type.isInstance(view.getParent()));
        if (typeMatches) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, type, found);
            }
        }
    }

    /**
     * The current moment shifted by whole days; Calendar.add moves into the previous month, so on
     * the first of a month -1 gives the month's last day before it.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /** Unix seconds of a time on a day. */
    private static long at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis() / 1000;
    }

    /**
     * Scrolls to the position and idles so the row is bound; findViewHolderForAdapterPosition
     * returns null for a row that is not bound, which would throw here.
     */
    private static View packageRow(CloudPackageActivity plans, int position) {
        RecyclerView list = plans.findViewById(R.id.package_recyclerview);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The child index equals the adapter position only while the list starts at its top; the tests
     * read rows near the top.
     */
    private static View row(View page, int position) {
        return ((RecyclerView) page.findViewById(R.id.device_recyclerView)).getChildAt(position);
    }

    /**
     * The page view's context is the activity hosting the cloud fragment.
     */
    private static Fragment fragment(View page) {
        return cloudPage((HsBaseActivity) page.getContext());
    }

    /**
     * Fails the test when the drawer has not shown the cloud page.
     */
    private static Fragment cloudPage(HsBaseActivity host) {
        for (Fragment shown : host.getSupportFragmentManager().getFragments()) {
            if (shown instanceof HomeCloudFragment) {
                return shown;
            }
        }
        throw new AssertionError("no cloud page");
    }

    private static Activity activity(View page) {
        return (Activity) page.getContext();
    }

    /**
     * Idles first so that a pending show commits; a fragment's dialogs are looked up in its child
     * manager, an activity's in its support manager.
     */
    private static DialogFragment dialog(Object owner, String tag) {
        idle();
        FragmentManager manager = owner instanceof Fragment ? ((Fragment) owner).getChildFragmentManager()
                : ((HsBaseActivity) owner).getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and sets its component, since some, such as the web page's,
     * carry only an action; it fails if none was started.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        intent.setComponent(new ComponentName(from, type));
        return open(Robolectric.buildActivity(type, intent));
    }

    /**
     * Shared by all tests and emptied in tearDown; its order is the order in which the screens
     * were opened.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Creates and shows an activity; the test's end closes it. */
    private static <T extends Activity> T open(ActivityController<T> controller) {
        OPENED.add(controller);
        return controller.setup().get();
    }

    /**
     * The body wraps the parameters as the value of param, in UTF-8; reading the input stream
     * completes the request and throws on an error status.
     */
    private void post(String path, JSONObject param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    /**
     * One remover per observe() call; tearDown runs them all and clears the list.
     */
    private static final List<Runnable> OBSERVED = new ArrayList<>();

    /** Keeps a view model's reply channel open, as a screen observing it does, until the test ends. */
    private static <T> void observe(LiveData<T> liveData) {
        Observer<T> observer = value -> { };
        liveData.observeForever(observer);
        OBSERVED.add(() -> liveData.removeObserver(observer));
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's main looper, where the replies reach the LiveData
        // and the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked first, so a true one returns without idling; otherwise each round
     * idles and sleeps 20 milliseconds so other threads can progress. After 15 seconds the test
     * fails, after at most about 750 rounds.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in time");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
