package com.talroria.appbaselib.component;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows one of a set of tagged fragments in the container that FragmentLayoutId names for the tag.
 */
public interface FragmentLayout {

    /**
     * 0 keeps the fragments and switches by showing and hiding; 1 replaces the container content.
     */
    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    @interface SwitchMode {
    }

    /**
     * Gives the container view id for a fragment tag.
     */
    interface FragmentLayoutId {
        int defineFragmentLayoutID(String tag);
    }

    void setFragmentSwitchMode(@SwitchMode int mode);

    void defineFragment(String tag, Class<? extends Fragment> fragmentClass);

    Fragment getCurrentFragment();

    String getCurrentFragmentKEY();

    void showFragment(String tag);

    void showFragment(String tag, Bundle data);

    /**
     * For hosts outside this package, such as fragments managing their child fragments.
     */
    static FragmentLayout create(FragmentManager fragmentManager, FragmentLayoutId fragmentLayoutId) {
        return new FragmentLayoutIml(fragmentManager, fragmentLayoutId);
    }
}
