/*
 * Shows a country picker on top of the SDK's country list screen, applies the chosen country to
 * the IoT SDK, and then either starts registration or, in login mode, opens the main screen and
 * completes the account login. The send control does nothing until the list's choose listener sets
 * isChoose. On click it installs a global country select callback and then triggers the select
 * button, and the SDK work happens inside that callback. Login mode depends only on whether the
 * login_flag extra is present, and it also blocks back navigation. If fetching the country list
 * fails, the list is filled from a bundled JSON asset through reflection. The global callback is
 * cleared in onDestroy.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.page.CountryListActivity;
import com.aliyun.iot.aep.sdk.page.OATitleBar;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.RegisterActivity;
import com.fenlenia.lsplat.bitdog.utils.SystemBarTintManager;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ui.view.MyListView;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.longse.lsapc.lsacore.sapi.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ChooseCountryActivity extends CountryListActivity{



    /**
     * Extra key whose presence alone switches on login mode; the "login" value stored under it is
     * never read.
     */
    private static final String LOGIN_KEY = "login_flag";
    private TextView sendTextView ;
    private Button button ;
    /**
     * Becomes true only through the list's choose listener, and gates the send click.
     */
    private boolean isChoose = false;

    /**
     * True when the screen was opened through startLogin: the send text changes, the back button
     * is hidden and back presses are ignored.
     */
    private boolean isLogin = false;
    /**
     * Opens the screen through an implicit action string, so the manifest must declare a matching
     * intent filter. No extra is added, so the screen runs in registration mode.
     */
    public static void start(final Context context){
        Intent it = new Intent("com.fenlenia.lsplat.lsbtvapp.ChooseCountryActivity");
        context.startActivity(it);
    }
    /**
     * Adds the login_flag extra so that onCreate enters login mode.
     */
    public static void startLogin(Activity activity,final int requestCode){
        Intent it = new Intent("com.fenlenia.lsplat.lsbtvapp.ChooseCountryActivity");
        it.putExtra(LOGIN_KEY,"login");
        activity.startActivityForResult(it,requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through
        // LanguageManager.
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because a window feature must be requested before any content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initSystemBar();
        // On KitKat and later the status bar is translucent, so the top spacer is grown by the
        // status bar height and the status bar text is made dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addStateBarHeight(findViewById(R.id.status_top));
            setStatusBarTextColor(true);
        }
        Intent it = getIntent();
        if (it != null && it.hasExtra(LOGIN_KEY)){
            isLogin = true;
        }else{
            isLogin = false;
        }
        // button is the parent's select-country control, used only to fire the selection;
        // sendTextView is the confirm control the user taps.
        button = findViewById(R.id.btn_select_country);
        sendTextView = findViewById(R.id.send_bg);
        if (isLogin){
            sendTextView.setText(R.string.complete_fusion);
        }
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChoose){
                    Toast.makeText(ChooseCountryActivity.this,R.string.login_no_select_country_title,Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new callback is registered on each valid click and replaces the previous one.
                // onDestroy sets it back to null.
                GlobalConfig.getInstance().setCountrySelectCallBack(new IoTSmart.ICountrySelectCallBack() {
                    @Override
                    public void onCountrySelect(final IoTSmart.Country country) {
                        // The country's domain abbreviation is recorded in LoginHandle before the
                        // SDK is told about the country.
                        LoginHandle.getInstance().countryStatusOnly(country.domainAbbreviation);
                        LoginHandle.getInstance().setAliCountry(country.domainAbbreviation);

                        // The code below runs for both values of b, so it does not depend on
                        // whether setting the country succeeded.
                        IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                            @Override
                            public void onCountrySet(boolean b) {
                                KLog.getInstance().d("authCodeLogin success code onCountrySelect country = %s,mobileLocationCode = %s", country.areaName, country.domainAbbreviation).print();
                                // Login mode opens the main screen and then finishes the SDK login
                                // in the background. Registration mode hands the abbreviation to
                                // RegisterActivity.
                                if(isLogin){
                                    MainActivity.start(ChooseCountryActivity.this);
                                    //登录校验
                                    if (LoginHandle.getInstance().isWebLogin() && !LoginHandle.getInstance().isAliLogin()){
                                        // An existing SDK session is logged out before the auth
                                        // code login. If logout fails, the login is marked failed.
                                        if (LoginBusiness.isLogin()) {
                                            //logout
                                            LoginBusiness.logout(new ILogoutCallback() {
                                                @Override
                                                public void onLogoutSuccess() {
                                                    LoginBusiness.authCodeLogin(LoginHandle.getInstance().getAliCode(), new ILoginCallback() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                            // Status 4 marks success and 8 marks a failed login
                                                            // or logout. Command 2075 reports the country as
                                                            // JSON, so an abbreviation of "US" is sent as
                                                            // {"country":"US"}.
                                                            LoginHandle.getInstance().updateStatus(4);
                                                            AppCoreIml.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", country.domainAbbreviation), 1);
                                                            WorkContext.saveUserId();
                                                        }

                                                        @Override
                                                        public void onLoginFailed(int i, String s) {
                                                            LoginHandle.getInstance().updateStatus(8);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onLogoutFailed(int i, String s) {
                                                    LoginHandle.getInstance().updateStatus(8);
                                                }
                                            });
                                        } else {
                                            // With no SDK session to end, the auth code login runs
                                            // directly and uses the same success and failure
                                            // handling.
                                            LoginBusiness.authCodeLogin(LoginHandle.getInstance().getAliCode(), new ILoginCallback() {
                                                @Override
                                                public void onLoginSuccess() {
                                                    LoginHandle.getInstance().updateStatus(4);
                                                    AppCoreIml.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", country.domainAbbreviation), 1);
                                                    WorkContext.saveUserId();
                                                }

                                                @Override
                                                public void onLoginFailed(int i, String s) {
                                                    LoginHandle.getInstance().updateStatus(8);
                                                }
                                            });
                                        }
                                    }
                                    // When both logins are already in place, no new login happens;
                                    // only the country is reported through command 2075.
                                    if (LoginHandle.getInstance().isWebLogin() && LoginHandle.getInstance().isAliLogin()){
                                        AppCoreIml.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", country.domainAbbreviation), 1);
                                    }
                                }else{
                                    RegisterActivity.start(ChooseCountryActivity.this,country.domainAbbreviation);
                                }

                            }
                        });
                    }
                });
                // Triggers the parent's select-country handling, which is what the callback
                // registered above responds to.
                button.callOnClick();
            }
        });

        View backBtn = findViewById(R.id.back_btn);
        // The back button is hidden in login mode, and its click handler checks isLogin as well.
        if (isLogin){
            backBtn.setVisibility(View.GONE);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin){
                    return;
                }
                ChooseCountryActivity.this.finish();
            }
        });
        // Any exception from these lookups and casts silently skips the rest of this setup,
        // including the choose listener and the country list request.
        try{
            OATitleBar oatitle = (OATitleBar)findViewById(R.id.country_title);
            ImageView left = (ImageView)oatitle.findViewById(R.id.ali_sdk_openaccount_back);
            left.setVisibility(View.VISIBLE);
            MyListView listView = (MyListView)findViewById(R.id.country_list);
            // Marks that a country has been picked and restyles the send control as active, with a
            // new background and white text.
            listView.setChooseListener(new MyListView.ChooseListener() {
                @Override
                public void choose() {
                    isChoose = true;
                    sendTextView.setBackgroundResource(R.drawable.status_btn_bg_fusion2);
                    sendTextView.setTextColor(getResColor(R.color.white));
                }
            });

            // Success needs no handling here. Failure dismisses the loading indicator and falls
            // back to the bundled country list on the UI thread.
            IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
                @Override
                public void onSucess(List<IoTSmart.Country> list) {

                }

                @Override
                public void onFail(String s, int i, String s1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingCompact.dismissLoading(ChooseCountryActivity.this);
                            try{
                                // Exceptions from the fallback are swallowed.
                                getSuperMethod();
                            }catch (Exception e){
                            }
                        }
                    });
                }
            });

        }
        catch (Exception e) {
        }
    }

    // Fills the parent list from the bundled country file via the parent's single List-parameter method
    private void getSuperMethod(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Scans CountryListActivity's declared methods for one that takes a single List
                // parameter, then invokes it on this activity on the UI thread with the parsed
                // asset list. getDeclaredMethods returns methods in no defined order, so if more
                // than one method matches, which one gets used is not defined.
                Class clazz = CountryListActivity.class;
                Method[] methods = clazz.getDeclaredMethods();
                for (final Method method: methods) {
                    method.setAccessible(true);
                    Class[] params = method.getParameterTypes();
                    if (params != null && params.length == 1){
                        for (final Class param: params) {
                            if (param == List.class){
                                KLog.getInstance().d("debug method name params = "+param.getName()).print();
                                // The asset is read and parsed here, before the switch to the UI
                                // thread for the invocation.
                                final List list = getLocalCountry();
                                if (list != null){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            method.setAccessible(true);
                                            try {
                                                method.invoke(ChooseCountryActivity.this,list);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // The search stops at the first match, even when the asset could
                                // not be read and nothing was invoked.
                                return;
                            }
                        }
                    }
                }
            }

        },1);
    }


    //TODO 耗时操作
    private List<IoTSmart.Country> getLocalCountry(){
        // Reads assets/country_list.json into memory in 1024-byte chunks and parses it with
        // fastjson as an array of Country. It returns null on any read or parse error. Both
        // streams are closed in the finally block. os.toString decodes with the platform default
        // charset.
        InputStream in = null;
        ByteArrayOutputStream os = null;
        List<IoTSmart.Country> list = null;
        try {
            in = getAssets().open("country_list.json");
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while((length = in.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            list = JSON.parseArray(os.toString(),IoTSmart.Country.class);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * KitKat gets a translucent status bar. Lollipop and later clear that flag and lay the content
     * out under a transparent status bar. SystemBarTintManager then paints the title_red tint.
     */
    private void initSystemBar() {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setStatusBarTintResource(R.color.title_red);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private int getResColor(int resId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return getColor(resId);
        }else{
            return getResources().getColor(resId);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Whatever id is passed, including by the parent, choose_country_layout is the layout that
        // gets loaded.
        super.setContentView(R.layout.choose_country_layout);
    }

    //将layout的高度撑起来
    private void addStateBarHeight(View view) {
        // The height and the top padding grow by the same amount, so the content area keeps its
        // size. For example, a 48px view with a 24px status bar becomes 72px tall with 24px of top
        // padding.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.height += getStatusBarHeight(this);
        view.setLayoutParams(layoutParams);
        view.setPadding(0, getStatusBarHeight(this), 0, 0);
    }

    //获取状态栏高度
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's status_bar_height dimension, and gives 0 when the resource is not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 修改状态栏字体的颜色和Android 6.0+
     * @param b
     */
    private void setStatusBarTextColor(boolean b) {
        View decorView = getWindow().getDecorView();
        // With true on M and later, this sets a light status bar (dark icons) plus
        // LAYOUT_FULLSCREEN, replacing the flags set in initSystemBar, so LAYOUT_STABLE is no
        // longer set. With true below M nothing changes. With false, the flags become fullscreen
        // plus stable.
        if (b) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In login mode, back does nothing, so the user must confirm a country to leave.
        if (isLogin){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the global callback so it no longer refers to this activity after destruction.
        GlobalConfig.getInstance().setCountrySelectCallBack(null);
        super.onDestroy();
    }
}
