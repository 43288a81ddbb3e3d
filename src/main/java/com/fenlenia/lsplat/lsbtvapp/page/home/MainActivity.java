/*
 * Runs the home screen: a left drawer beside a content area that shows one of nine keyed fragments
 * at a time. Integer page actions go through HomeActionViewModel's LiveData into showPage, which
 * picks the status-bar style, the fragment and its arguments; showFragment then sets night mode,
 * drawer lock and screen-orientation tracking. onCreate wires the other ViewModels: ad positions
 * set up ad slots, the login result loads devices and share requests, and version data may raise
 * an upgrade dialog at most once a day. In landscape the status view and system UI are hidden, the
 * drawer is locked, and system UI is hidden again 10 seconds after a touch ends or focus returns.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.btv.player.ls.BvPlayerIml;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.VersionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.dialog.VersionUpgradeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.user.DeviceShareRecordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.HomeUserFragment;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends HsBaseActivity implements VersionUpgradeDialogFragment.UpgradeDialogListener {
    /**
     * Bundle key set to true when action 12 or 13 opens the live or playback fragment; actions 2
     * and 3 open the same fragments without it.
     */
    public static final String PLAY_SWITCH_PARAMS = "live_replay_param_sw";
    /**
     * Bundle key under which showPage hands startVRParams to the VR fragment for action 11.
     */
    public static final String VR_START_PARAMS = "vr_st_pam";
    /**
     * Fragment keys are used both to register classes in initRight and to compare against
     * getCurrentFragmentKEY; the live, playback and VR keys decide whether orientation tracking
     * runs.
     */
    protected static final String USER_FRAGMENT = "home_user";
    protected static final String LIVE_FRAGMENT = "home_live";
    protected static final String DEVICE_MANAGER_FRAGMENT = "home_device_manager";
    protected static final String GALLERY_FRAGMENT = "home_gallery";
    protected static final String MESSAGE_FRAGMENT = "home_message";
    protected static final String CLOUD_FRAGMENT = "home_cloud";
    protected static final String DEVICE_CONFIG_FRAGMENT = "home_device_config";
    protected static final String PLAYBACK_FRAGMENT = "home_playback";
    protected static final String VR_FRAGMENT = "home_vr";
    /**
     * Intent extra holding a showPage action number; it is read in onCreate and again in
     * onNewIntent.
     */
    private static final String DEF_START_FG = "def_st_fg";
    /**
     * String-cache key whose value is the millisecond time the upgrade dialog was last shown.
     */
    private static final String LAST_CHECK_VERSION_TIPS_TIME = "last_sstt_kmaj";
    /**
     * Latest ad positions; the list is cleared and refilled on each LiveData emission.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private HomeActionViewModel homeActionViewModel;
    private APPAdViewModel appAdViewModel;
    private DeviceListViewModel deviceListViewModel;
    private VersionViewModel versionViewModel;
    private WarningDialogFragment warningDialogFragment;
    private DeviceShareDataViewModel deviceShareDataViewModel;
    private LoginViewModel loginViewModel;
    private VersionUpgradeDialogFragment versionUpgradeDialogFragment;

    /**
     * Time of the last back press outside the VR page; it starts at 0, so the first press always
     * shows the toast.
     */
    private long lastPressBackTime = 0;
    /**
     * Previous hasFocus value. Only a false-to-true change in landscape schedules a hide;
     * onConfigurationChanged resets it to true.
     */
    private boolean lastWindowFocusChangedValue = true;
    /**
     * True while a landscape touch is in progress; the focus-driven hide is skipped while it is
     * set.
     */
    private boolean isScreenTouchEventRun = false;
    /**
     * Orientation from the last onConfigurationChanged; it stays undefined until the first change,
     * so the landscape-only logic does nothing before then.
     */
    private int orientationInMain = Configuration.ORIENTATION_UNDEFINED;
    private View statusViewInMain;
    /**
     * Current page action, starting at 2 (the live fragment); an intent extra or each observed
     * action overwrites it.
     */
    private int defaultStartPage = 2;
    /**
     * Parameters read once by action 11 and then cleared, so a later action 11 with no new
     * parameters shows nothing.
     */
    private String startVRParams = "";
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean inForeBackground = false;
    /**
     * Cleared on every onPause.
     */
    private boolean adShowOver = false;

    /**
     * Must be called before action 11 reaches showPage; otherwise the VR fragment is not shown.
     */
    public void setStartVRParams(String startVRParams) {
        this.startVRParams = startVRParams;
    }

    /**
     * Without the extra, onCreate keeps defaultStartPage at 2 (the live page).
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * defPage is a showPage action number; for example 9 opens the user page and 0 opens the
     * drawer.
     */
    public static void start(Context context, int defPage) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(DEF_START_FG, defPage);
        context.startActivity(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Forwards the leave-app hint to the login ViewModel, which is created in onCreate.
        if (loginViewModel != null) {
            loginViewModel.notifyUserLeave();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This is set before super.onCreate so the value is already in place while the base
        // class's onCreate runs.
        this.setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        this.setStatusBarTextColor(false);
        this.setContentView(R.layout.activity_main_btv);
        this.getCustomTitleView().setVisibility(View.GONE);
        // Needs the content view set above, because it looks up the status view by id.
        this.setStatusView();
        this.setCanTouchWhenLoadingShowing(true);
        // Copies the hardware-decode setting into the player's static flag before any page plays;
        // onResume copies it again so a changed setting takes effect.
        BvPlayerIml.shouldSupportMediaCodec = StatusDataManager.getInstance().isHardwareEnable();

        this.appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);

        homeActionViewModel = ViewModelProviders.of(this).get(HomeActionViewModel.class);
        // Every action first updates the screen and is then remembered, so onNewIntent without an
        // extra replays the last page.
        homeActionViewModel.getAction().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer action) {
                showPage(action);
                defaultStartPage = action;
            }
        });
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> adList) {
                // The whole list is replaced; a null emission leaves it empty.
                appAdPositionList.clear();
                if (adList != null) {
                    appAdPositionList.addAll(adList);
                }
                // Only two specific slot ids matter here: one sets up an interstitial ad and the
                // other a native ad, each with the position's platform id. Other positions are
                // ignored, and a repeated id runs its setup again.
                for (AppAdPosition adPosition : appAdPositionList) {
                    if (TextUtils.equals("100129", adPosition.getAs_id())) {
                        AdManager.getInstance().initInterstitialAd(adPosition.getPlat_id());
                    }
                    if (TextUtils.equals("100141", adPosition.getAs_id())) {
                        AdManager.getInstance().initATNative(adPosition.getPlat_id());
                    }
                }
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // After a successful login, all devices are loaded and share-receiver data is
                // requested; a failed login loads only the locally stored devices.
                if (success) {
                    deviceListViewModel.getAllDevice();
                    KLog.d("debug IShareReceiver requestShareReceiverData observe");
                    deviceShareDataViewModel.requestShareReceiverData();
                } else {
                    deviceListViewModel.getAllDeviceOnlyLocal();
                }
            }
        });
        deviceShareDataViewModel.getShareReceiverLiveData().observe(this, new Observer<List<IShareReceiver>>() {
            @Override
            public void onChanged(List<IShareReceiver> iShareReceivers) {
                if (iShareReceivers != null) {
                    // Scans a copy of the emitted list and stops at the first receiver whose
                    // agreeStatus is 1.
                    List<IShareReceiver> data = new ArrayList<>();
                    data.addAll(iShareReceivers);
                    boolean hasWaitAgree = false;
                    for (IShareReceiver shareReceiver : data) {
                        if (shareReceiver.agreeStatus() == 1) {
                            hasWaitAgree = true;
                            break;
                        }
                    }
                    KLog.d("debug IShareReceiver hasWaitAgree = %s", hasWaitAgree);
                    if (hasWaitAgree) {
                        // The dialog is built once and reused by later emissions; its sure button
                        // closes it and opens the share-record screen.
                        if (warningDialogFragment == null) {
                            warningDialogFragment = new WarningDialogFragment("", getString(R.string.share_notify_tips));
                            warningDialogFragment.setPositiveText(getString(R.string.share_notify_sure));
                            warningDialogFragment.setCanceledOnTouchOutside(false);
                            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    warningDialogFragment.dismiss();
                                    DeviceShareRecordActivity.start(MainActivity.this);
                                }
                            });
                        }
                        // the share notice is shown at most once a day
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The stored time is read and the new time inserted on
                                // AppCoreIml's posted task, away from the UI thread; the dialog is
                                // only shown afterwards, on the UI thread.
                                long lastShowTime = DBAction.getInstance().lastShowShareDialogTime();
                                boolean isToday = isToday(lastShowTime);
                                if (!isToday) {
                                    DBAction.getInstance().insertShareTime();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Showing needs the fragment manager, so this step is
                                            // switched back to the UI thread.
                                            if (warningDialogFragment != null) {
                                                warningDialogFragment.show(getSupportFragmentManager(), "share_nitify_tp");
                                            }
                                        }
                                    });
                                }
                            }
                        }, 1);
                    }
                }
            }
        });
        versionViewModel = ViewModelProviders.of(this).get(VersionViewModel.class);
        versionViewModel.getVersionLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer latestVersionCode) {
                // Compares the installed versionCode with the newest one; for example, installed
                // 40 and latest 42 moves on to the daily check, while 42 against 42 does nothing.
                if (latestVersionCode != null) {
                    PackageManager manager = getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        int versionCode = info.versionCode;
                        if (versionCode < latestVersionCode) {
                            // The name and content observers below may create the dialog first;
                            // this reuses that instance.
                            if (versionUpgradeDialogFragment == null) {
                                versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                            }
                            // the upgrade hint is shown at most once a day
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    String lastShowTimeStr = AppCoreIml.getInstance().getStringCache().queryCache(LAST_CHECK_VERSION_TIPS_TIME, "");
                                    long lastShowTime = 0;
                                    try {
                                        // A cached value that is missing or not numeric fails to
                                        // parse and leaves 0, a 1970 date that isToday rejects, so
                                        // the dialog is shown.
                                        lastShowTime = Long.parseLong(lastShowTimeStr);
                                    } catch (Exception e) {
                                    }
                                    boolean isToday = isToday(lastShowTime);
                                    if (!isToday) {
                                        // The current time is saved before showing, so further
                                        // emissions on the same day skip the dialog.
                                        AppCoreIml.getInstance().getStringCache().addCache(LAST_CHECK_VERSION_TIPS_TIME, String.valueOf(System.currentTimeMillis()));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                versionUpgradeDialogFragment.show(getSupportFragmentManager(), "show_version");
                                            }
                                        });
                                    }
                                }
                            }, 1);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                }
            }
        });
        // Version name and upgrade text may arrive before the version code, so each observer
        // creates the dialog if needed and stores its field on it.
        versionViewModel.getVersionName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (versionUpgradeDialogFragment == null) {
                        versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                    }
                    versionUpgradeDialogFragment.setUpgradeVersion(s);
                }
            }
        });
        versionViewModel.getVersionUpgradeContent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (versionUpgradeDialogFragment == null) {
                        versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                    }
                    versionUpgradeDialogFragment.setUpgradeContent(s);
                }
            }
        });
        // Starts the version request; the three observers above handle the results.
        versionViewModel.getVersionInfo();

        Intent intent = getIntent();
        if (intent != null) {
            // An extra from the launching intent overrides the default before initRight sends the
            // start action.
            if (intent.hasExtra(DEF_START_FG)) {
                defaultStartPage = intent.getIntExtra(DEF_START_FG, 2);
            }
        }
        // initLeft must run before initRight: the start action from initRight reaches showPage and
        // showFragment, which use mDrawerLayout.
        this.initLeft();
        this.initRight();

        // The permission request only happens when push messages are switched on; the check runs
        // on AppCoreIml's posted task.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (PushMessageManager.getInstance().isShowPushMessage()) {
                    requestPostNotificationPermissionForAndroid13();
                }
            }
        }, 1);
    }

    /**
     * Runtime notification permission exists only on Android 13 and above. It is requested only
     * when notifications are off, and the result comes back through onRequestPermissionsResult.
     */
    private void requestPostNotificationPermissionForAndroid13() {
        //只在 android 13+ 进行相关操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            boolean notificationEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (!notificationEnabled) {
                this.requestPermissionsIml(android.Manifest.permission.POST_NOTIFICATIONS, "Notification");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Takes the new intent's page if it has one, otherwise reuses the last page. Going through
        // the ViewModel keeps defaultStartPage updated by the observer.
        if (intent != null) {
            if (intent.hasExtra(DEF_START_FG)) {
                defaultStartPage = intent.getIntExtra(DEF_START_FG, 2);
            }
        }
        if (homeActionViewModel != null) {
            homeActionViewModel.action(defaultStartPage);
        } else {
            // Fallback for a call before onCreate has created the ViewModel.
            showPage(defaultStartPage);
        }
    }

    /**
     * Maps actions: 0 opens the drawer, 1 closes it, 2 or 12 shows live, 3 or 13 shows playback,
     * 11 shows VR, 4 shows device manager, 5 or 10 shows gallery, 6 messages, 7 cloud, 8 device
     * config, 9 user. Any other number does nothing.
     */
    private void showPage(int action) {
        if (action == 1) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(GravityCompat.START, true);
            }
        } else if (action == 0) {
            if (mDrawerLayout != null) {
                mDrawerLayout.openDrawer(GravityCompat.START, true);
            }
        } else if (action == 2
                || action == 12) {
            // Player pages use the dark status-bar text setting with the title drawable; the other
            // pages use the light setting with a solid colour.
            this.setStatusBarTextColor(false);
            this.statusViewInMain.setBackgroundResource(R.drawable.home_title);
            if (action == 12) {
                Bundle args = new Bundle();
                args.putBoolean(PLAY_SWITCH_PARAMS, true);
                this.showFragment(LIVE_FRAGMENT, args);
            } else {
                this.showFragment(LIVE_FRAGMENT);
            }
        } else if (action == 3
                || action == 13) {
            this.setStatusBarTextColor(false);
            this.statusViewInMain.setBackgroundResource(R.drawable.home_title);
            if (action == 13) {
                Bundle args = new Bundle();
                args.putBoolean(PLAY_SWITCH_PARAMS, true);
                this.showFragment(PLAYBACK_FRAGMENT, args);
            } else {
                this.showFragment(PLAYBACK_FRAGMENT);
            }
        } else if (action == 11) {
            this.setStatusBarTextColor(false);
            this.statusViewInMain.setBackgroundResource(R.drawable.home_title);
            // Action 11 with no pending parameters leaves the current fragment unchanged.
            if (!TextUtils.isEmpty(this.startVRParams)) {
                String params = this.startVRParams;
                this.startVRParams = "";
                Bundle args = new Bundle();
                args.putString(VR_START_PARAMS, params);
                this.showFragment(VR_FRAGMENT, args);
            }
        } else if (action == 4) {
            this.setStatusBarTextColor(true);
            this.statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            this.showFragment(DEVICE_MANAGER_FRAGMENT);
        } else if (action == 5 || action == 10) {
            this.setStatusBarTextColor(true);
            this.statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            if (action == 10) {
                Bundle args = new Bundle();
                // Action 10 opens the gallery with a fixed argument pair; action 5 opens it
                // without arguments.
                args.putString("show_k", "video_ga");
                this.showFragment(GALLERY_FRAGMENT, args);
            } else {
                this.showFragment(GALLERY_FRAGMENT);
            }
        } else if (action == 6) {
            // Pages 6, 7 and 8 need a login and open the login screen instead. The observer still
            // records the action afterwards, so a later onNewIntent without an extra tries that
            // page again.
            if (!isLogin()) {
                LoginActivity.start(this);
                return;
            }
            this.setStatusBarTextColor(true);
            this.statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            this.showFragment(MESSAGE_FRAGMENT);
        } else if (action == 7) {
            if (!isLogin()) {
                LoginActivity.start(this);
                return;
            }
            this.setStatusBarTextColor(true);
            // The cloud page uses its own status colour, matching the forced light mode in
            // showFragment.
            this.statusViewInMain.setBackgroundResource(R.color.color_ddecff);
            this.showFragment(CLOUD_FRAGMENT);
        } else if (action == 8) {
            if (!isLogin()) {
                LoginActivity.start(this);
                return;
            }
            this.setStatusBarTextColor(true);
            this.statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            this.showFragment(DEVICE_CONFIG_FRAGMENT);
        } else if (action == 9) {
            this.setStatusBarTextColor(true);
            this.statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            this.showFragment(USER_FRAGMENT);
        }
    }

    @Override
    public void onUpgrade() {
        // Called by the upgrade dialog's listener when the user chooses to upgrade.
        startGooglePlay();
    }

    /**
     * Opens the app's store details page in the store app. If no activity handles that intent,
     * startActivity throws and the fallback sends the same link to any app that can view it.
     */
    private void startGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Compares year, month and day-of-month in the default time zone. A time from 23:59 yesterday
     * returns false; 0 falls in 1970 and also returns false.
     */
    private boolean isToday(long timeMillis) {
        long curTime = System.currentTimeMillis();
        Calendar instanceCurTime = Calendar.getInstance();
        instanceCurTime.setTimeInMillis(curTime);
        Calendar instanceSpTime = Calendar.getInstance();
        instanceSpTime.setTimeInMillis(timeMillis);
        int curYear = instanceCurTime.get(Calendar.YEAR);
        int curMonth = instanceCurTime.get(Calendar.MONTH);
        int curDay = instanceCurTime.get(Calendar.DAY_OF_MONTH);
        int spYear = instanceSpTime.get(Calendar.YEAR);
        int spMonth = instanceSpTime.get(Calendar.MONTH);
        int spDay = instanceSpTime.get(Calendar.DAY_OF_MONTH);
        return (curYear == spYear) && (curMonth == spMonth) && (curDay == spDay);
    }

    /**
     * A login result that has not been set yet counts as logged out.
     */
    private boolean isLogin() {
        if (loginViewModel != null && loginViewModel.getLoginResult().getValue() != null) {
            return loginViewModel.getLoginResult().getValue();
        } else {
            return false;
        }
    }

    private void initLeft() {
        this.mDrawerLayout = this.findViewById(R.id.drawerlayout);
        this.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // scales and shifts the content view along with the opening drawer
                try {
                    View childView = mDrawerLayout.getChildAt(0);
                    // At slideOffset 0 the content scale is 1.0, the drawer scale 0.7 and its
                    // alpha 0.6; at 1 the content scale is 0.8, the drawer scale 1.0 and its alpha
                    // 1.0.
                    float scale = 0.8f + (1 - slideOffset) * 0.2f;
                    float rightScale = 1 - 0.3f * (1 - slideOffset);
                    ViewHelper.setScaleX(drawerView, rightScale);
                    ViewHelper.setScaleY(drawerView, rightScale);
                    ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - (1 - slideOffset)));
                    int width = drawerView.getMeasuredWidth();
                    // Shifts the content by the drawer's width times the offset, negated in
                    // right-to-left layouts, so the content moves away from the drawer.
                    ViewHelper.setTranslationX(childView, width * (ViewCompat.getLayoutDirection(drawerView) == ViewCompat.LAYOUT_DIRECTION_RTL ? -1 : 1) * slideOffset);
                    // With the pivot at the left-centre, the content shrinks toward its left edge
                    // while it moves.
                    ViewHelper.setPivotX(childView, 0);
                    ViewHelper.setPivotY(childView, childView.getMeasuredHeight() / 2);
                    childView.invalidate();
                    ViewHelper.setScaleX(childView, scale);
                    ViewHelper.setScaleY(childView, scale);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Orientation tracking stops while the drawer is open; onDrawerClosed restarts it
                // only on player pages.
                ScreenOrientationUtil.getInstance().stop();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                String curFragmentKEY = getFragmentLayout().getCurrentFragmentKEY();
                if ((LIVE_FRAGMENT.equals(curFragmentKEY) || PLAYBACK_FRAGMENT.equals(curFragmentKEY) || VR_FRAGMENT.equals(curFragmentKEY))) {
                    ScreenOrientationUtil.getInstance().start(MainActivity.this);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void initRight() {
        // Each key maps to a fragment class, and all of them share the container from
        // defineFragmentLayoutID.
        this.getFragmentLayout().defineFragment(LIVE_FRAGMENT, HomeLiveFragment.class);
        this.getFragmentLayout().defineFragment(PLAYBACK_FRAGMENT, HomePlaybackFragment.class);
        this.getFragmentLayout().defineFragment(VR_FRAGMENT, HomeVRFragment.class);
        this.getFragmentLayout().defineFragment(DEVICE_MANAGER_FRAGMENT, HomeDeviceManagerFragment.class);
        this.getFragmentLayout().defineFragment(GALLERY_FRAGMENT, HomeGalleryFragment.class);
        this.getFragmentLayout().defineFragment(MESSAGE_FRAGMENT, HomeMessageFragment.class);
        this.getFragmentLayout().defineFragment(CLOUD_FRAGMENT, HomeCloudFragment.class);
        this.getFragmentLayout().defineFragment(DEVICE_CONFIG_FRAGMENT, HomeDeviceConfigFragment.class);
        this.getFragmentLayout().defineFragment(USER_FRAGMENT, HomeUserFragment.class);
        // Sends the start page through the ViewModel so the observer shows it and records it.
        homeActionViewModel.action(defaultStartPage);
    }

    private void showFragment(String fragmentKEY) {
        this.showFragment(fragmentKEY, null);
    }

    /**
     * The cloud page forces light mode. Other pages follow the app setting: 0 follows the system,
     * 1 is light, 2 is dark, and any other value leaves night mode unchanged.
     */
    private void showFragment(String fragmentKEY, Bundle bundle) {
        if (TextUtils.equals(fragmentKEY, CLOUD_FRAGMENT)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            int nightMode = StatusDataManager.getInstance().getAppUiModeValue();
            if (nightMode == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (nightMode == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (nightMode == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        // The drawer is locked closed on the user page. Leaving that page unlocks it only if it is
        // locked closed; other lock modes stay as they are.
        if (USER_FRAGMENT.equals(fragmentKEY)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            int lockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
            if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        if (bundle != null) {
            this.getFragmentLayout().showFragment(fragmentKEY, bundle);
        } else {
            this.getFragmentLayout().showFragment(fragmentKEY);
        }
        // Only the live, playback and VR pages track device orientation; every other page stops
        // it.
        if (LIVE_FRAGMENT.equals(fragmentKEY) || PLAYBACK_FRAGMENT.equals(fragmentKEY) || VR_FRAGMENT.equals(fragmentKEY)) {
            ScreenOrientationUtil.getInstance().start(this);
        } else {
            ScreenOrientationUtil.getInstance().stop();
        }
    }

    @Override
    protected void onResume() {
        // Tracking restarts only on a player page while the drawer is closed, matching the drawer
        // listener's rule.
        super.onResume();
        inForeBackground = true;
        BvPlayerIml.shouldSupportMediaCodec = StatusDataManager.getInstance().isHardwareEnable();
        String curFragmentKEY = getFragmentLayout().getCurrentFragmentKEY();
        if ((LIVE_FRAGMENT.equals(curFragmentKEY) || PLAYBACK_FRAGMENT.equals(curFragmentKEY) || VR_FRAGMENT.equals(curFragmentKEY)) && !mDrawerLayout.isOpen()) {
            ScreenOrientationUtil.getInstance().start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeBackground = false;
        adShowOver = false;
        // Tracking stops on every pause and is restarted by onResume if needed.
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    public int defineFragmentLayoutID(String fragmentKEY) {
        // All fragment keys map to the same container.
        return R.id.fg_content;
    }

    /**
     * Sizes the placeholder view to the system status-bar height so the content starts below the
     * status bar.
     */
    private void setStatusView() {
        this.statusViewInMain = this.findViewById(R.id.status_view_hint);
        int statusHeight = this.getStatusBarHeight();
        this.statusViewInMain.setBackgroundResource(R.color.homeTitleStart);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
        params.height = statusHeight;
        statusViewInMain.setLayoutParams(params);
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's status-bar dimension by name; if it is not found, the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onBackPressed() {
        // Back on the VR page returns to the live page (action 2) instead of exiting.
        if (TextUtils.equals(VR_FRAGMENT, getFragmentLayout().getCurrentFragmentKEY())) {
            homeActionViewModel.action(2);
        } else {
            long tmpTime = System.currentTimeMillis();
            // A second press within 2000 ms finishes every activity and ends the process; a slower
            // press only shows the toast again and restarts the window.
            if (tmpTime - this.lastPressBackTime > 2000) {
                Toast.makeText(this, getString(R.string.twopress), Toast.LENGTH_LONG).show();
                this.lastPressBackTime = tmpTime;
            } else {
                AppCoreIml.getInstance().finishAllActivity();
                System.exit(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The touch and focus flags are reset so state from the previous orientation cannot block
        // or trigger a hide.
        this.orientationInMain = newConfig.orientation;
        this.isScreenTouchEventRun = false;
        this.lastWindowFocusChangedValue = true;
        // Portrait shows the status view, unlocks the drawer and shows system UI; landscape hides
        // the status view, locks the drawer closed and hides system UI.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.animationShowView(this.statusViewInMain);
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
           showSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.animationDismissView(this.statusViewInMain);
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            hideSystemUI();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
            // When focus returns in landscape, for example after a dialog closes, system UI is
            // hidden 10 seconds later unless a touch is in progress at that moment.
            if (!this.lastWindowFocusChangedValue && hasFocus) {
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isScreenTouchEventRun) {
                            if (orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
                                hideSystemUI();
                            }
                        }
                    }
                }, 10 * 1000);
            }
        }
        this.lastWindowFocusChangedValue = hasFocus;
        KLog.d("debug full screen onWindowFocusChanged hasFocus = " + hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In landscape each touch marks a gesture as running. ACTION_UP clears the mark and
        // schedules a hide 10 seconds later, and that runs only if the screen is still landscape.
        if (this.orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
            isScreenTouchEventRun = true;
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isScreenTouchEventRun = false;
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
                            hideSystemUI();
                        }
                    }
                }, 10 * 1000);
            }
        }
        // The event is always passed on, so the hide logic never consumes touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwards the result to EasyPermissions so its callbacks receive the grant outcome.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
