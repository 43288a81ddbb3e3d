/*
 * Shows the playback rates as a single-choice list pinned to the bottom of the screen, with the
 * current rate's row marked. Tapping a row passes the rate, not the position, to the listener.
 * When a listener is set, the dialog stays open and closing it is left to the listener.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Picks the playback speed. Rates are the player's values: 1, 2, 4, 8 and 16 times, and 130, 132
 * and 136 for a half, a quarter and an eighth (128 marks a slow rate).
 */
public class SelectSpeedMultiplierFragment extends BaseDialogFragment {

    /**
     * RATES and LABELS are read by the same index, so they must keep the same length and order.
     */
    private static final int[] RATES = new int[]{136, 132, 130, 1, 2, 4, 8, 16};
    private static final int[] LABELS = new int[]{R.string.speed_1_8, R.string.speed_1_4, R.string.speed_1_2,
            R.string.speed_1, R.string.speed_2, R.string.speed_4, R.string.speed_8, R.string.speed_16};

    /**
     * Defaults to 1, normal speed, so the 1x row is marked when setRate is never called.
     */
    private int rate = 1;
    private SelectSpeedMultiplierListener listener;

    public interface SelectSpeedMultiplierListener {
        void toSelectSpeedMultiplier(int rate);
    }

    public void setListener(SelectSpeedMultiplierListener listener) {
        this.listener = listener;
    }

    /**
     * The rate playing now; its row is marked.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] items = new String[RATES.length];
        // Stays -1, marking no row, when the set rate is not in RATES.
        int checked = -1;
        for (int i = 0; i < RATES.length; i++) {
            items[i] = getString(LABELS[i]);
            if (RATES[i] == rate) {
                checked = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.playback_speed)
                .setSingleChoiceItems(items, checked, (d, which) -> {
                    if (listener != null) {
                        listener.toSelectSpeedMultiplier(RATES[which]);
                    } else {
                        dismiss();
                    }
                })
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Set on the created dialog's window before it is shown.
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
