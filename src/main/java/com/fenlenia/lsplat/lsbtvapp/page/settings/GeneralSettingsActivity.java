/*
 * Builds the general-settings screen, where each row either stores a preference through
 * StatusDataManager, opens another settings activity, or asks for confirmation before a change
 * with wider effects. onCreate lays out the page and wires every control in initView, then
 * attaches the view models. The SSL switch makes a round trip through SDKLoginStatusViewModel,
 * whose LiveData observer both shows the current state and ends the loading indicator. The
 * gesture-lock switch is re-synced from stored state in onResume. The backup-line switch rewrites
 * shared endpoint fields, logs in again on a worker thread and restarts the app.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.SDKLoginStatusViewModel;
import com.fenlenia.lsplat.btv.player.BVLoginManager;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.ls.BvPlayerIml;
import com.talroria.appbaselib.iml.StringCache;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 常用设置activity
 */
public class GeneralSettingsActivity extends HsBaseActivity {
    private View unbindingApplicationLayout;//解除应用绑定布局
    private View clearPlayerCacheLayout;//清理缓存布局
    private View monthlyFlowLimitLayout;//月基础流量
    private MySwitchView gesturePasswordSwitch;//手势密码
    /**
     * Copy of the stored gesture-lock state, which the gesture switch listener compares against to
     * tell a real user toggle from a programmatic sync.
     */
    private boolean isPatternLockStatus=false;//是否启用手势密码
    private MySwitchView sslEncryptionSwitch;//ssl加密开关
    private SDKLoginStatusViewModel sdkLoginStatusViewModel;//登录状态
    /**
     * Created lazily the first time the backup-line switch needs confirmation, then reused for
     * later toggles.
     */
    private WarningDialogFragment warningDialogFragment;
    /**
     * Built on the first clear-cache tap and reused afterwards, so its listener is attached only
     * once.
     */
    private WarningDialogFragment clearPlayCacheWarningDialogFragment;
    /**
     * Built on the first tap of the video-mode row; the initial selection passed to it comes from
     * the label at that moment.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    private View playVideoModeView;
    private TextView currentVideoModeView;
    private MySwitchView singScreenHDSwitchView;
    private MySwitchView hardwareSwitchView;
    private View deleteAccountView;//注销账号
    private MySwitchView rulinkSwitchView;//备用ru线路
    private LoginViewModel loginViewModel;
    /**
     * Launches with no extras, so callers only need a Context.
     */
    public static void start(Context context){
        Intent intent=new Intent(context, GeneralSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //沉浸式状态栏
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_settings);
        //初始化控件
        initView();
        // Obtained through CustomViewModelFactory; isLogin reads its login result, so it must be
        // assigned before the delete-account visibility is set below.
        loginViewModel= ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        sdkLoginStatusViewModel= ViewModelProviders.of(this).get(SDKLoginStatusViewModel.class);
        sdkLoginStatusViewModel.getSslStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Every emission, null included, closes the loading indicator that the SSL switch
                // listener opened before calling setSslStatus.
                dismissLoading();
                // A null emission leaves the switch in its current state instead of forcing it
                // off.
                if (aBoolean!=null){
                    sslEncryptionSwitch.setCheckedStatus(aBoolean);
                }
            }
        });
        // Requested only after the observer is attached, so the reply is delivered through the
        // same onChanged path as later changes.
        sdkLoginStatusViewModel.getSslStatus();
        // Depends on initView having run, since deleteAccountView is found there; the row is
        // visible only when isLogin returns true.
        deleteAccountView.setVisibility(isLogin()? View.VISIBLE:View.GONE);
    }

    /**
     * 初始化控件
     */
    private void initView(){
        unbindingApplicationLayout=findViewById(R.id.unbinding_application_layout);
        clearPlayerCacheLayout=findViewById(R.id.clear_player_cache_layout);
        monthlyFlowLimitLayout=findViewById(R.id.monthly_flow_limit_layout);//月流量限制遮挡
        gesturePasswordSwitch=findViewById(R.id.gesture_password_switch);
        sslEncryptionSwitch=findViewById(R.id.ssl_encryption_switch);
        playVideoModeView=findViewById(R.id.play_video_mode);
        currentVideoModeView=findViewById(R.id.current_video_mode);
        singScreenHDSwitchView=findViewById(R.id.sing_screen_hd);
        hardwareSwitchView=findViewById(R.id.hardware_enable);
        // Stored flag picks the label: true shows the fill text, false shows the scale text.
        boolean playVideoModeFill=StatusDataManager.getInstance().isPlayVideoModeFill();
        currentVideoModeView.setText(playVideoModeFill? R.string.play_video_mode_fill:R.string.play_video_mode_scale);
        singScreenHDSwitchView.setCheckedStatus(StatusDataManager.getInstance().isSingScreenHD());
        // Writes the new value straight to storage on each toggle, with no confirmation step.
        singScreenHDSwitchView.setOnCheckedChangeListener((compoundButton, b) -> {
            StatusDataManager.getInstance().setSingScreenHdStatus(b);
        });
        hardwareSwitchView.setCheckedStatus(StatusDataManager.getInstance().isHardwareEnable());
        hardwareSwitchView.setOnCheckedChangeListener((compoundButton, b) -> {
            // Sets the static player flag immediately and also persists the value.
            BvPlayerIml.shouldSupportMediaCodec=b;
            StatusDataManager.getInstance().setHardwareEnable(b);
        });

        View uiModeView=findViewById(R.id.ui_mode);
        // The display-mode row is shown and made clickable only on API 29 (Q) and above; below
        // that the view keeps the visibility set in the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
            uiModeView.setVisibility(View.VISIBLE);
            uiModeView.setOnClickListener(v->{
                DisplayActivity.start(requireActivity());
            });
        }
        //注销账号
        deleteAccountView=findViewById(R.id.delete_account);
        deleteAccountView.setOnClickListener(v->{
            DeleteAccountActivity.start(requireActivity());
        });
        rulinkSwitchView=findViewById(R.id.ru_link_switch);
        // Stored value is an int, and only 1 counts as enabled; 0 or any other value shows the
        // switch off.
        rulinkSwitchView.setCheckedStatus( StatusDataManager.getInstance().isSupportRUBackupLinkEnable()==1);
        rulinkSwitchView.setOnCheckedChangeListener((compoundButton, b) -> {
            // Checked path: the confirmation appears only when the request address is not already
            // the backup one, so re-checking while already on the backup line does nothing.
            if(b){
                if(!TextUtils.equals(BVLoginManager.getInstance().REQUEST_SERVICE_IP,"https://www-ru.vendor-cloud.example/common/account/getUserServerIP")){
                    String warningTxt=getString(R.string.setting_restart_tips);
                    if (warningDialogFragment==null){
                        warningDialogFragment=new WarningDialogFragment("",warningTxt);
                        warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                // On confirm, the flag is persisted first, then every shared
                                // endpoint field (HttpAPI root and login addresses, HsCmd host,
                                // BVLoginManager request address) is pointed at the backup host
                                // before the re-login starts.
                                StatusDataManager.getInstance().setSupportRUBackupLinkEnable(true);
                                HttpAPI.ROOT_API = "https://www-ru.vendor-cloud.example/";
                                HttpAPI.loginNew = "https://www-ru.vendor-cloud.example/origin/account/login";
                                HttpAPI.wechatLogin = "https://www-ru.vendor-cloud.example/as/account/WxLogin";
                                HttpAPI.lineLogin = "https://www-ru.vendor-cloud.example/origin/account/line-login";
                                HttpAPI.googleLogin = "https://www-ru.vendor-cloud.example/origin/account/google";
                                HsCmd.getInstance().setBvHost("https://www-ru.vendor-cloud.example/");
                                BVLoginManager.getInstance().REQUEST_SERVICE_IP="https://www-ru.vendor-cloud.example/common/account/getUserServerIP";
                                showLoading();
                                // Runs off the main thread, and its steps run strictly in order:
                                // clear cached values, exit the platform, reset the player SDK,
                                // log in again, then restart.
                                new Thread(()->{
                                    // Blanks the four StringCache entries under these keys before
                                    // the new login runs.
                                    StringCache.getInstance().addCache("videoRecordUrl","");
                                    StringCache.getInstance().addCache("http_req_server_ip","");
                                    StringCache.getInstance().addCache("http_req_server_port","");
                                    StringCache.getInstance().addCache("http_req_server_tcp_port","");
                                     // Platform exit and player SDK reset come before
                                     // loginCloudPlatform, so the new login begins after the old
                                     // session has been torn down.
                                     PlatformManager.getInstance().exitPlatform();
                                    LSPrivateProtocolIml.hsPlayerSDKReset();
                                    BVLoginManager.getInstance().loginCloudPlatform();
                                    dismissLoading();
                                    // The app restarts as the final step, after the new login call
                                    // returns.
                                    AppCoreIml.getInstance().reStartApp();
                                }).start();
                            }
                        });
                        //取消时恢复开关状态
                        warningDialogFragment.setWarningDialogCancelListener(() -> rulinkSwitchView.setCheckedStatus(false));
                    }
                    // Shown under a fixed tag on each unchecked-to-checked toggle that needs
                    // confirmation.
                    warningDialogFragment.show(getSupportFragmentManager(),"warning_dialog");
                }
            }else{
                // Unchecked path: the confirmation appears only when the request address differs
                // from the default one, mirroring the checked branch.
                if(!TextUtils.equals(BVLoginManager.getInstance().REQUEST_SERVICE_IP,"https://www.vendor-cloud.example/common/account/getUserServerIP")){
                    String warningTxt=getString(R.string.setting_restart_tips);
                    if (warningDialogFragment==null){
                        warningDialogFragment=new WarningDialogFragment("",warningTxt);
                        warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                // On confirm, the flag is stored as false and the same set of
                                // endpoint fields is pointed back at the default host before the
                                // re-login sequence.
                                StatusDataManager.getInstance().setSupportRUBackupLinkEnable(false);
                                HttpAPI.ROOT_API = "https://www.vendor-cloud.example/";
                                HttpAPI.loginNew = "https://www.vendor-cloud.example/origin/account/login";
                                HttpAPI.wechatLogin = "https://www.vendor-cloud.example/as/account/WxLogin";
                                HttpAPI.lineLogin = "https://www.vendor-cloud.example/origin/account/line-login";
                                HttpAPI.googleLogin = "https://www.vendor-cloud.example/origin/account/google";
                                HsCmd.getInstance().setBvHost("https://www.vendor-cloud.example/");
                                BVLoginManager.getInstance().REQUEST_SERVICE_IP="https://www.vendor-cloud.example/common/account/getUserServerIP";
                                showLoading();
                                new Thread(()->{
                                    StringCache.getInstance().addCache("videoRecordUrl","");
                                    StringCache.getInstance().addCache("http_req_server_ip","");
                                    StringCache.getInstance().addCache("http_req_server_port","");
                                    StringCache.getInstance().addCache("http_req_server_tcp_port","");
                                     PlatformManager.getInstance().exitPlatform();
                                    LSPrivateProtocolIml.hsPlayerSDKReset();
                                    BVLoginManager.getInstance().loginCloudPlatform();
                                    dismissLoading();
                                    AppCoreIml.getInstance().reStartApp();
                                }).start();
                            }
                        });
                        //取消时恢复开关状态
                        warningDialogFragment.setWarningDialogCancelListener(() -> rulinkSwitchView.setCheckedStatus(true));
                    }
                    // Cancelling this dialog sets the switch back to checked through the cancel
                    // listener attached when the dialog was created.
                    warningDialogFragment.show(getSupportFragmentManager(),"warning_dialog");
                }
            }
        });
        View backupLinkLayout  = findViewById(R.id.backup_link_layout);
        Locale locale= SoApplication.getSystemLocale();
        // The country code is lowercased with Locale.US so the comparison does not depend on the
        // device language's casing rules.
        String loca=locale.getCountry().toLowerCase(Locale.US);
        // Shows the backup-line row only for the ru or ua country codes; for example, a locale
        // country of UA becomes ua and the row is shown, while DE becomes de and it is hidden.
        if("RU".toLowerCase(Locale.US).equals(loca)||"UA".toLowerCase(Locale.US).equals(loca)){
            backupLinkLayout.setVisibility(View.VISIBLE);
        }else{
            backupLinkLayout.setVisibility(View.GONE);
        }
        playVideoModeView.setOnClickListener(v->{
            if (optionsDialogFragment==null){
                optionsDialogFragment=new ListOptionsDialogFragment();
                // The list order fixes the meaning of positions: index 0 is scale and index 1 is
                // fill, which the listener below relies on.
                List<String> list= Arrays.asList(getString(R.string.play_video_mode_scale),getString(R.string.play_video_mode_fill));
                String value=currentVideoModeView.getText().toString();
                optionsDialogFragment.setOptionsList(list,value);
                optionsDialogFragment.setListener((position, data) -> {
                    // Position 0 stores scale mode; any other position stores fill, and the label
                    // is updated to match in both cases.
                    if (position==0){
                        StatusDataManager.getInstance().setPlayVideoModeScale();
                        currentVideoModeView.setText(R.string.play_video_mode_scale);
                    }else{
                        StatusDataManager.getInstance().setPlayVideoModeFill();
                        currentVideoModeView.setText(R.string.play_video_mode_fill);
                    }
                });
            }
            optionsDialogFragment.show(getSupportFragmentManager(),"play_video_mode");
        });
        //应用解绑
        unbindingApplicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //应用解绑
                GeneralSettingsUnbindingApplicationActivity.start(GeneralSettingsActivity.this);
            }
        });
        //清理缓存
        clearPlayerCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tips弹窗
                if (clearPlayCacheWarningDialogFragment==null){
                    clearPlayCacheWarningDialogFragment=new WarningDialogFragment("",getString(R.string.clear_cache_tips));
                    clearPlayCacheWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            //清除缓存
                            showLoading();
                            // The loading indicator is shown before the clear request and is
                            // hidden only by the delayed task below.
                            sdkLoginStatusViewModel.clearPlayCache();
                            // After a fixed 1000 ms delay the indicator is closed and the success
                            // message shown; this timing is not tied to a callback from
                            // clearPlayCache.
                            clearPlayerCacheLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    showMessage(R.string.clear_cache_ok);
                                }
                            },1000);
                        }
                    });
                }
                clearPlayCacheWarningDialogFragment.show(getSupportFragmentManager(),"clear_play_cache");
            }
        });
        //设置手势密码
        gesturePasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the new state equals the stored one, so programmatic syncs
                // from initView and onResume do not launch the lock screen.
                if (isChecked==isPatternLockStatus){
                    return;
                }
                if (isChecked){
                    // Turning on opens GestureScreenLockActivity to set a pattern, and turning off
                    // opens it to unlock and clear; the stored state changes there, not in this
                    // listener.
                    GestureScreenLockActivity.startForSetting(GeneralSettingsActivity.this);
                }else{
                    GestureScreenLockActivity.startForUnlockAndClear(GeneralSettingsActivity.this);
                }
            }
        });
        //开启关闭ssl加密
        sslEncryptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //发送指令开启关闭
                showLoading();
                // The switch is not reverted here; its final state comes from the SSL LiveData
                // observer in onCreate.
                sdkLoginStatusViewModel.setSslStatus(isChecked);
            }
        });

        //初始化应用锁
        boolean status= StatusDataManager.getInstance().isGestureLockStatusOpen();
        // The field is updated before the switch so that, if setCheckedStatus triggers the
        // listener, its equality guard returns early.
        isPatternLockStatus=status;
        gesturePasswordSwitch.setCheckedStatus(status);

    }

    @Override
    protected void onResume() {
        // Re-reads the stored gesture-lock state each time the page comes to the front, so a
        // change made while another activity was showing appears here.
        super.onResume();
        //初始化应用锁
        boolean status= StatusDataManager.getInstance().isGestureLockStatusOpen();
        // Same order as in initView: field first, then switch, keeping the listener's guard
        // effective.
        isPatternLockStatus=status;
        gesturePasswordSwitch.setCheckedStatus(status);
    }

    private boolean isLogin() {
        // Returns false when the view model is not yet created or its login result has no value
        // yet; otherwise it returns the held Boolean.
        if (loginViewModel != null && loginViewModel.getLoginResult().getValue() != null) {
            return loginViewModel.getLoginResult().getValue();
        } else {
            return false;
        }

    }
}
