/*
 * Base activity that applies the language from LanguageManager to its context and resources,
 * removes the title bar, asks for portrait orientation and lets content draw behind a transparent
 * status bar. If setStatusColor is called before setContentView, the content is wrapped in
 * base_activity_layout, and a status view sized to the system status-bar height is filled with the
 * chosen color. The status text is dark or light depending on how bright the target color is. A
 * single FragmentLayoutIml is created lazily, bound to this activity's FragmentManager and to
 * defineFragmentLayoutID.
 */
package com.talroria.appbaselib.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.talroria.appbaselib.R;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

public abstract class BaseActivity extends AppCompatActivity
        implements FragmentLayout.FragmentLayoutId {
    /**
     * 默认不自动布局 fragment 容器
     */
    private FragmentLayout fragmentLayout = null;
    
    private int statusTargetColorResource = Color.WHITE;
    private int statusSupportColorResource = Color.BLACK;
    private boolean isNeedStatusView = false;
    private View statusView;
    
    
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The language update runs on every call, so every caller gets resources that already use
        // the chosen language.
        LanguageManager.updateApplicationLanguage(res);
        return res;
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here means resources use the chosen language from the start of
        // the activity's life.
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        // Any exception is printed and ignored so that activity creation still continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // This runs during super.onCreate in subclasses, so the target color is usually still the
        // default white. Its luminance is 1.0, which is not dark, so dark status text is chosen.
        setStatusBarFullTransparent();
    }
    
    
    @Override
    public void setContentView(int layoutResID) {
        if (isNeedStatusView) {
            // Example: with a status color set, layout X is inflated, placed inside
            // internal_content of base_activity_layout, and the wrapper becomes the content view.
            View content = View.inflate(this, layoutResID, null);
            View baseContent = View.inflate(this, R.layout.base_activity_layout, null);
            FrameLayout internalContent = baseContent.findViewById(R.id.internal_content);
            internalContent.addView(content);
            super.setContentView(baseContent);
            // This must come after super.setContentView, because findViewById only sees the
            // installed view hierarchy.
            setStatusView();
        } else {
            super.setContentView(layoutResID);
        }
    }
    
    
    @Override
    public void setContentView(View view) {
        if (isNeedStatusView) {
            View baseContent = View.inflate(this, R.layout.base_activity_layout, null);
            FrameLayout internalContent = baseContent.findViewById(R.id.internal_content);
            internalContent.addView(view);
            super.setContentView(baseContent);
            setStatusView();
        } else {
            super.setContentView(view);
        }
    }
    
    
    /**
     * 使用这个方法需要在设置 content 前 调用生效 <br>
     * 请在 setContentView 之前调用
     */
    public void setStatusColor(int targetBarColor, int defaultBarColor) {
        // Only the target color is used for the status view background; the default color is kept
        // only if its luminance is below 0.5, otherwise black stays.
        statusTargetColorResource = targetBarColor;
        if (isDark(defaultBarColor)) {
            statusSupportColorResource = defaultBarColor;
        }
        
        // Only setContentView reads this flag, so it takes effect only if this method is called
        // before the content is set.
        isNeedStatusView = true;
    }
    
    
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, which is why the status view
        // is given the bar's height.
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        //状态栏透明 (实现 setStatusBarFullTransparent)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        
        //自动设置状态文字颜色
        boolean isDarkStatusTextColor = !isDark(statusTargetColorResource);
        setStatusBarTextColor(isDarkStatusTextColor);
    }
    
    
    public void setStatusBarTextColor(boolean isDarkTextColor) {
        View decorView = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so the flags written in
        // setStatusBarFullTransparent are overwritten here.
        if (isDarkTextColor) {
            /*
             * 当SYSTEM_UI_FLAG_LIGHT_STATUS_BAR标志位被清除时为白色文字 标志位被设置时为黑色文字
             * */
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
    
    private void setStatusView() {
        statusView = findViewById(R.id.internal_status_view);
        // This is 0 when the system dimension cannot be found, which leaves the status view with
        // no height.
        int h = getStatusBarHeight();
        statusView.setBackgroundColor(statusTargetColorResource);
        
        // The cast needs the view's parent in base_activity_layout to give it margin-capable
        // layout params; otherwise a ClassCastException is thrown.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();
        lp.height = h;
        statusView.setLayoutParams(lp);
    }
    
    public View getBaseStatusView() {
        return statusView;
    }
    
    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the resource does not exist, hence the > 0 check.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * 判断颜色是不是深色
     */
    private boolean isDark(@ColorInt int color) {
        // Luminance runs from 0 to 1: black is 0 (dark), white is 1.0 (not dark), and pure red is
        // about 0.21 (dark).
        double luminance = ColorUtils.calculateLuminance(color);
        KLog.d("BaseActivity isDark luminance is : " + luminance);
        return luminance < 0.5;
    }
    
    
    /**
     * 只管理一个 fragment 容器的 fragment 操作
     */
    public FragmentLayout getFragmentLayout() {
        // The instance is created once and reused, so the current fragment tag survives repeated
        // calls.
        if (null == fragmentLayout) {
            fragmentLayout = new FragmentLayoutIml(getSupportFragmentManager(), this);
        }
        return fragmentLayout;
    }
    
    @Override
    public int defineFragmentLayoutID(String tag) {
        // Returning 0 makes showFragment throw IllegalArgumentException whenever a fragment must
        // be added or replaced, so subclasses override this to return a container id.
        return 0;
    }
}
