package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Picks the record type that playback searches for. Positions are the record type values the
 * playback page uses (0 all, 1 alarm, 2 timed, ... 12 external alarm); the listener gets the
 * chosen type's text resource, which the page also shows as its label.
 */
public class PlaybackRecordTypeChooseDialogFragment extends BaseDialogFragment {

    private static final int[] TYPES = new int[]{
            R.string.all_type_event, R.string.alert_push, R.string.timing_type_event,
            R.string.outofbounds_type_event, R.string.area_type_event,
            R.string.config_enter_area, R.string.config_leave_area, R.string.wandering_type_event,
            R.string.people_gather_type_event, R.string.people_motion_type, R.string.pet_motion_type,
            R.string.car_shape_type_event, R.string.external_alarm_type_event
    };

    private int currentChoosePosition = 0;
    private ChooseTypeListener listener;

    public interface ChooseTypeListener {
        void onChooseType(int type);
    }

    public void setListener(ChooseTypeListener listener) {
        this.listener = listener;
    }

    /**
     * A position outside the list marks no row.
     */
    public void setCurrentChoosePosition(int currentChoosePosition) {
        this.currentChoosePosition = currentChoosePosition;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] items = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            items[i] = getString(TYPES[i]);
        }
        int checked = currentChoosePosition >= 0 && currentChoosePosition < TYPES.length ? currentChoosePosition : -1;
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_record_type)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    currentChoosePosition = which;
                    if (listener != null) {
                        listener.onChooseType(TYPES[which]);
                    } else {
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
