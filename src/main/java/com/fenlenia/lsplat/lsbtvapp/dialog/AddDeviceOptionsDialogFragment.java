/*
 * Builds the dialog's content in code: a vertical column of full-width buttons inside an
 * AlertDialog that also has a cancel button. addOption makes each button and wraps a Runnable that
 * forwards to one listener method. A click first dismisses the dialog and then runs the Runnable,
 * but only when a listener is set. The serial-number button's enabled state lives in a field, so
 * it can be set before or after the view exists.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * The ways to add a device: by serial number (scan or type it; only with an account), by IP address,
 * or by a search of the local network. The choice goes to the listener and closes the dialog.
 */
public class AddDeviceOptionsDialogFragment extends BaseDialogFragment {

    private AddDeviceOptionsListener listener;
    /**
     * Stays true unless setSerialNumberBindViewEnable changes it, and is read when the dialog is
     * built.
     */
    private boolean serialNumberBindViewEnable = true;
    private Button serialNumberBindView;

    public interface AddDeviceOptionsListener {
        void onSerialNumberBind();

        void onIPBind();

        void onSearchLocalBind();
    }

    public void setListener(AddDeviceOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * May be called before the dialog is built, while the button is still null: the value is kept
     * and applied at creation. After creation it also updates the live button.
     */
    public void setSerialNumberBindViewEnable(boolean enable) {
        this.serialNumberBindViewEnable = enable;
        if (serialNumberBindView != null) {
            serialNumberBindView.setEnabled(enable);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels for this screen, e.g. 32 px at a density of 2, and applied to
        // the left, top and right only.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        root.setPadding(padding, padding, padding, 0);
        serialNumberBindView = addOption(root, R.string.serial_add, new Runnable() {
            @Override
            public void run() {
                // Has no null check of its own, because addOption runs the action only when a
                // listener is set.
                listener.onSerialNumberBind();
            }
        });
        // Applies the state stored by setSerialNumberBindViewEnable, which may have been set
        // before this button existed.
        serialNumberBindView.setEnabled(serialNumberBindViewEnable);
        addOption(root, R.string.add_local_device, new Runnable() {
            @Override
            public void run() {
                listener.onIPBind();
            }
        });
        addOption(root, R.string.lan_search, new Runnable() {
            @Override
            public void run() {
                listener.onSearchLocalBind();
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.add_device)
                .setView(root)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private Button addOption(LinearLayout root, int textId, final Runnable action) {
        Button button = new Button(requireContext());
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog closes on any option even when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    action.run();
                }
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
