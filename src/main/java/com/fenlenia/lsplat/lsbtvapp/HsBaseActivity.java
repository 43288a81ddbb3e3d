package com.fenlenia.lsplat.lsbtvapp;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.fenlenia.lsplat.IShowError;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.talroria.appbaselib.component.BaseActivity;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens. setContentView places the layout under a CustomTitleView, inside a
 * NestedScrollView unless setSupportSpringScroll(false) was called first, with a loading view
 * over it. It shows the error texts of TipsMessageHandler, asks for runtime permissions, and holds
 * the login gate: when the server reports the login invalid, a screen that needs a login (the
 * default; screens that work logged out return false from isShouldStartLoginActivity) is closed
 * and the login screen opens.
 */
public class HsBaseActivity extends BaseActivity implements IShowError, EasyPermissions.PermissionCallbacks {

    private static final int PERMISSION_REQUEST_CODE = 0x2F1;

    /**
     * Started by name, as LoginActivity.startClear does (no extra, so the session's ads are
     * cleared), so that this base does not depend on the login screen's classes.
     */
    private static final String LOGIN_ACTIVITY = "com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity";

    private LinearLayout baseRootView;
    private CustomTitleView customTitleView;
    private NestedScrollView nestedScrollView;
    private FrameLayout loadingView;

    private boolean supportSpringScroll = true;
    private boolean canTouchWhenLoadingShowing = false;
    private boolean loadingShowing = false;

    /**
     * Whether this screen needs a login. When the login turns out invalid, such a screen is left
     * for the login screen; a screen that returns false stays.
     */
    public boolean isShouldStartLoginActivity() {
        return true;
    }

    @Override
    public void loginInvalid() {
        if (isShouldStartLoginActivity() && !LOGIN_ACTIVITY.equals(getClass().getName())) {
            startActivity(new Intent().setClassName(this, LOGIN_ACTIVITY));
            finish();
        }
    }

    @Override
    public void receiverError(String msg) {
        showMessage(msg);
    }

    /**
     * Call before setContentView: false places the layout without the scroll container.
     */
    public void setSupportSpringScroll(boolean supportSpringScroll) {
        this.supportSpringScroll = supportSpringScroll;
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout contentFrame = createBaseFrame();
        ViewGroup parent = supportSpringScroll ? nestedScrollView : contentFrame;
        View content = LayoutInflater.from(this).inflate(layoutResID, parent, false);
        parent.addView(content, 0);
        super.setContentView(baseRootView);
    }

    private FrameLayout createBaseFrame() {
        baseRootView = new LinearLayout(this);
        baseRootView.setOrientation(LinearLayout.VERTICAL);
        customTitleView = new CustomTitleView(this);
        baseRootView.addView(customTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout contentFrame = new FrameLayout(this);
        baseRootView.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (supportSpringScroll) {
            nestedScrollView = new NestedScrollView(this);
            contentFrame.addView(nestedScrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            nestedScrollView = null;
        }

        loadingView = new FrameLayout(this);
        loadingView.setClickable(!canTouchWhenLoadingShowing);
        ProgressBar progressBar = new ProgressBar(this);
        loadingView.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setVisibility(loadingShowing ? View.VISIBLE : View.GONE);
        contentFrame.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentFrame;
    }

    public View getBaseRootView() {
        return baseRootView;
    }

    public CustomTitleView getCustomTitleView() {
        return customTitleView;
    }

    /**
     * Null when the layout was placed without the scroll container.
     */
    public NestedScrollView getNestedScrollView() {
        return nestedScrollView;
    }

    public HsBaseActivity requireActivity() {
        return this;
    }

    public HsBaseActivity requireContext() {
        return this;
    }

    /**
     * The app's language (LanguageManager), for texts such as weekday names.
     */
    public Locale getDefaultLocalByApp() {
        return LanguageManager.getAppLocal();
    }

    public int getColorIntByRes(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * By default the loading view takes the touches of the screen below it.
     */
    public void setCanTouchWhenLoadingShowing(boolean canTouch) {
        canTouchWhenLoadingShowing = canTouch;
        if (loadingView != null) {
            loadingView.setClickable(!canTouch);
        }
    }

    public void showLoading() {
        setLoadingShowing(true);
    }

    public void dismissLoading() {
        setLoadingShowing(false);
    }

    public boolean isLoadingShowing() {
        return loadingShowing;
    }

    private void setLoadingShowing(final boolean showing) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingShowing(showing);
                }
            });
            return;
        }
        loadingShowing = showing;
        if (loadingView != null) {
            loadingView.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(msg);
                }
            });
            return;
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the level of one compound drawable of a TextView: 0 left, 1 top, 2 right, 3 bottom.
     */
    public void setImageLevel(TextView textView, int level, int position) {
        HsBaseFragment.setCompoundDrawableLevel(textView, level, position);
    }

    public void animationShowView(View view) {
        animateVisibility(view, true);
    }

    public void animationDismissView(View view) {
        animateVisibility(view, false);
    }

    /**
     * The visibility changes at once; the fade only runs on screen.
     */
    static void animateVisibility(View view, boolean show) {
        if (view == null || (view.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        Animation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        view.startAnimation(animation);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Full screen, for landscape players.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * hasPermissionCanToDo runs once the permission is held, or after the user comes back from
     * the settings screen for a permission denied for good; it checks the permission again.
     */
    public void requestPermissionsIml(String permission, String rationale) {
        if (EasyPermissions.hasPermissions(this, permission)) {
            hasPermissionCanToDo();
        } else {
            EasyPermissions.requestPermissions(this, rationale, PERMISSION_REQUEST_CODE, permission);
        }
    }

    public void hasPermissionCanToDo() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            hasPermissionCanToDo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CODE && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            hasPermissionCanToDo();
        }
    }
}
