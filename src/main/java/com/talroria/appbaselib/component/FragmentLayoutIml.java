/*
 * Maps string tags to fragment classes and shows one fragment at a time in a container whose id
 * comes from the owner's defineFragmentLayoutID. showFragment moves work onto the main thread,
 * then reuses a fragment already in the FragmentManager under that tag or creates one through its
 * no-arg constructor. A Bundle is applied only to newly created fragments. With mode 0, fragments
 * stay added and are switched by hide and show; with any other mode the container's fragment is
 * replaced. contentFragmentKEY records the current tag, and a request for that same tag does
 * nothing.
 */
package com.talroria.appbaselib.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

class FragmentLayoutIml implements FragmentLayout {
    private FragmentManager fragManager;
    /**
     * Tag-to-class registry; defining the same tag again overwrites the earlier class.
     */
    private Map<String, Class<? extends Fragment>> fragments = new HashMap<>();
    private FragmentLayoutId fragmentLayoutId;
    /**
     * 正在显示的fragment
     */
    private String contentFragmentKEY;
    
    /**
     * 是否使用 "显示与隐藏" 切换 fragment (0 为显示与隐藏)
     */
    private int fragmentSwitchMode = 1;
    
    
    /**
     * Bound to the main looper so calls from other threads can be posted to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    FragmentLayoutIml(FragmentManager fragManager, FragmentLayoutId fragmentLayoutId) {
        this.fragManager = fragManager;
        this.fragmentLayoutId = fragmentLayoutId;
    }
    
    
    @Override
    public void setFragmentSwitchMode(@SwitchMode int mode) {
        fragmentSwitchMode = mode;
    }
    
    
    @Override
    public void defineFragment(String tag, Class<? extends Fragment> fragmentClass) {
        // Empty tags and null classes are dropped silently.
        if (TextUtils.isEmpty(tag) || fragmentClass == null) {
            return;
        }
        this.fragments.put(tag, fragmentClass);
    }
    
    
    @Override
    public Fragment getCurrentFragment() {
        // This is null before any fragment is shown, or when nothing is added under the current
        // tag.
        return fragManager.findFragmentByTag(contentFragmentKEY);
    }
    
    @Override
    public String getCurrentFragmentKEY() {
        return contentFragmentKEY;
    }
    
    
    @Override
    public void showFragment(final String targetKEY) {
        showFragment(targetKEY, null);
    }
    
    @Override
    public void showFragment(final String contentFragmentKEY, final Bundle data) {
        // Calls made off the main thread run later, so the current tag does not change until the
        // posted runnable executes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showFragmentIml(contentFragmentKEY, data);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentIml(contentFragmentKEY, data);
                }
            });
        }
    }
    
    
    private void showFragmentIml(final String contentFragmentKEY, final Bundle data) {
        // Asking for the fragment already shown is a no-op, and any Bundle passed with it is
        // ignored.
        if (TextUtils.isEmpty(contentFragmentKEY) || fragments == null || fragments.size() == 0 || contentFragmentKEY.equals(this.contentFragmentKEY)) {
            return;
        }
        
        // The old fragment is looked up before the current tag is changed.
        Fragment oldFragment = TextUtils.isEmpty(this.contentFragmentKEY) ? null : fragManager.findFragmentByTag(this.contentFragmentKEY);
        // A fragment already added under this tag is reused, and data is not applied to it.
        Fragment contentFragment = fragManager.findFragmentByTag(contentFragmentKEY);
        if (contentFragment == null) {
            Class<? extends Fragment> fragmentCls = fragments.get(contentFragmentKEY);
            if (fragmentCls == null) {
                return;
            }
            try {
                try {
                    // getConstructor finds only a public no-arg constructor; if this fails,
                    // Class.newInstance is tried instead.
                    Constructor<? extends Fragment> c = fragmentCls.getConstructor();
                    c.setAccessible(true);
                    contentFragment = c.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    contentFragment = fragmentCls.newInstance();
                }
                if (data != null) {
                    contentFragment.setArguments(data);
                }
            } catch (InstantiationException e) {
                // If creation fails, contentFragment stays null and no transaction is committed.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        if (contentFragment != null) {
            FragmentTransaction fragTran = fragManager.beginTransaction();
            if (fragmentSwitchMode == 0) {
                if (contentFragment.isAdded()) {
                    // The old fragment is hidden only when both tags map to the same container id,
                    // so fragments in other containers stay visible.
                    if (oldFragment != null && fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY) == fragmentLayoutId.defineFragmentLayoutID(this.contentFragmentKEY)) {
                        fragTran.hide(oldFragment);
                    }
                    fragTran.show(contentFragment);
                    this.contentFragmentKEY = contentFragmentKEY;
                    // Showing an added fragment commits asynchronously, while adding commits
                    // immediately; both allow state loss, so they work after state is saved but
                    // may not be restored.
                    fragTran.commitAllowingStateLoss();
                } else {
                    int fragLayoutID = fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY);
                    if (fragLayoutID <= 0) {
                        // The container id is checked only when the fragment still has to be
                        // added.
                        throw new IllegalArgumentException("you must override the function 'defineFragmentLayoutID'.");
                    }
                    if (oldFragment != null && fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY) == fragmentLayoutId.defineFragmentLayoutID(this.contentFragmentKEY)) {
                        fragTran.hide(oldFragment);
                    }
                    fragTran.add(fragLayoutID, contentFragment, contentFragmentKEY);
                    this.contentFragmentKEY = contentFragmentKEY;
                    fragTran.commitNowAllowingStateLoss();
                }
            } else {
                // Replace removes whatever fragments are in that container; the explicit hide
                // matters only for an old fragment in a different container.
                int fragLayoutID = fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY);
                if (fragLayoutID <= 0) {
                    throw new IllegalArgumentException("you must override the function 'defineFragmentLayoutID'.");
                }
                if (oldFragment != null) {
                    fragTran.hide(oldFragment);
                }
                // The tag is updated before the synchronous commit, so a failed commit still
                // leaves the new tag recorded.
                this.contentFragmentKEY = contentFragmentKEY;
                fragTran.replace(fragLayoutID, contentFragment, contentFragmentKEY)
                        .commitNowAllowingStateLoss();
            }
            
        }
    }
    
    
}
