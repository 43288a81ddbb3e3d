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
 * Lets the user pick whom to talk to on a recorder's channel: the recorder itself (NVR talk) or
 * the camera on the channel. It sits at the bottom in portrait and in the middle when setCenter
 * is true (landscape).
 */
public class ChooseTalkDeviceDialogFragment extends BaseDialogFragment {

    private boolean isCenter = false;
    private ChooseTalkDeviceListener listener;

    public interface ChooseTalkDeviceListener {
        void onChooseType(boolean isNvrType);
    }

    public void setListener(ChooseTalkDeviceListener listener) {
        this.listener = listener;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] items = new String[]{getString(R.string.talk_to_nvr), getString(R.string.talk_to_channel)};
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_talk_device)
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        listener.onChooseType(which == 0);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(isCenter ? Gravity.CENTER : Gravity.BOTTOM);
        }
        return dialog;
    }
}
