package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;

/**
 * Base of the app's dialogs. The screens keep one dialog and show it again and again, so show
 * does nothing while the dialog is already added.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    public void animationShowView(View view) {
        if (getActivity() instanceof HsBaseActivity) {
            ((HsBaseActivity) getActivity()).animationShowView(view);
        } else if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
