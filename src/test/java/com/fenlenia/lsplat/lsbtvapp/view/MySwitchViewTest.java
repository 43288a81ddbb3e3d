/*
 * Checks that MySwitchView's setCheckedStatus sets the checked state without calling the
 * OnCheckedChangeListener, while toggle() calls it once with the new state. The view is built on
 * an AppCompat theme wrapper around the application context.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * A state shown from the device does not reach the change listener; a toggle does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySwitchViewTest {

    @Test
    public void onlyTogglesReachTheListener() {
        MySwitchView switchView = new MySwitchView(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat));
        final List<Boolean> changes = new ArrayList<>();
        switchView.setOnCheckedChangeListener((button, isChecked) -> changes.add(isChecked));

        switchView.setCheckedStatus(true);
        assertTrue(switchView.isChecked());
        assertEquals(0, changes.size());

        switchView.toggle();
        assertEquals(1, changes.size());
        // Toggling from the checked state set above reports false.
        assertEquals(Boolean.FALSE, changes.get(0));
    }
}
