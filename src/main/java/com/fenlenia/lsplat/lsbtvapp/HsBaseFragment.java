/*
 * Gives fragments the helpers of HsBaseActivity. Loading calls are passed to the host activity
 * when it is an HsBaseActivity, and the fade and drawable-level helpers are static methods shared
 * with that class. The permission flow repeats the activity's: a request, then EasyPermissions
 * callbacks, then the settings screen for a permanent denial, each ending in hasPermissionCanToDo.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talroria.appbaselib.component.FragmentLayout;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's fragments. The loading view is the host HsBaseActivity's; child fragments are
 * switched through getFragmentLayout in the container that defineFragmentLayoutID names.
 * Permissions work as in HsBaseActivity.
 */
public class HsBaseFragment extends Fragment implements FragmentLayout.FragmentLayoutId, EasyPermissions.PermissionCallbacks {

    /**
     * Differs from the activity's code, so each of them acts only on the permission results of its
     * own requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x2F2;

    private FragmentLayout fragmentLayout;

    public FragmentLayout getFragmentLayout() {
        // Created on first use from the child fragment manager, which needs the fragment to be
        // attached.
        if (fragmentLayout == null) {
            fragmentLayout = FragmentLayout.create(getChildFragmentManager(), this);
        }
        return fragmentLayout;
    }

    @Override
    public int defineFragmentLayoutID(String tag) {
        // Returns 0 for every tag. A subclass that switches children through getFragmentLayout
        // overrides this with its container's id.
        return 0;
    }

    private HsBaseActivity hostActivity() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or hosted elsewhere. The loading methods then do
        // nothing, and isLoadingShowing reports false.
        return activity instanceof HsBaseActivity ? (HsBaseActivity) activity : null;
    }

    public void showLoading() {
        HsBaseActivity activity = hostActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }

    public void dismissLoading() {
        HsBaseActivity activity = hostActivity();
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    public boolean isLoadingShowing() {
        HsBaseActivity activity = hostActivity();
        return activity != null && activity.isLoadingShowing();
    }

    public void showMessage(int resId) {
        // A detached fragment shows no toast instead of failing.
        if (getContext() != null) {
            Toast.makeText(getContext().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public int getColorIntByRes(int colorRes) {
        // Unlike showMessage, this throws when the fragment is detached, because requireContext
        // has no context to give.
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    public void animationShowView(View view) {
        HsBaseActivity.animateVisibility(view, true);
    }

    public void animationDismissView(View view) {
        HsBaseActivity.animateVisibility(view, false);
    }

    /**
     * Sets the level of every compound drawable of the TextView.
     */
    public void setImageLevel(TextView textView, int level) {
        setCompoundDrawableLevel(textView, level, -1);
    }

    /**
     * Sets the level of one compound drawable: 0 left, 1 top, 2 right, 3 bottom.
     */
    public void setImageLevel(TextView textView, int level, int position) {
        setCompoundDrawableLevel(textView, level, position);
    }

    static void setCompoundDrawableLevel(TextView textView, int level, int position) {
        if (textView == null) {
            return;
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            // A negative position sets the level on every drawable present. For example, -1 sets
            // left, top, right and bottom, while 2 sets only the right one. A position above 3
            // matches none.
            if (drawables[i] != null && (position < 0 || position == i)) {
                drawables[i].setLevel(level);
            }
        }
    }

    public void requestPermissionsIml(String permission, String rationale) {
        // If the permission is already held, the work runs at once with no dialog.
        if (EasyPermissions.hasPermissions(requireContext(), permission)) {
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
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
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
        // A plain denial does nothing. Only a permanent denial leads to the settings screen, whose
        // return is caught in onActivityResult.
        if (requestCode == PERMISSION_REQUEST_CODE && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again after the settings screen, since the user may still not
        // have granted it.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            hasPermissionCanToDo();
        }
    }
}
