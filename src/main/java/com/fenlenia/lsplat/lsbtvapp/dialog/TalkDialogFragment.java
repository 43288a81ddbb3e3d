/*
 * Counts a talk's running time on screen from the moment the dialog is built. A runnable posted to
 * the time view redraws the count once a second, from onStart until onStop. Because it measures
 * from startTime, a dialog that stops and starts again still shows the full time. The hang-up
 * button has no listener of its own, so the dialog closes itself and onDismiss reports.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.Locale;

/**
 * Shown while a two-way talk runs: how long it has run and a button that hangs up. However the
 * dialog goes (the button, back, or the screen closing it), the listener hears onCloseTalk.
 */
public class TalkDialogFragment extends BaseDialogFragment {

    private TalkStatusListener listener;
    private TextView timeTextView;
    private long startTime;

    public interface TalkStatusListener {
        void onCloseTalk();
    }

    public void setListener(TalkStatusListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // elapsedRealtime is not moved by clock changes and keeps counting while the device
        // sleeps.
        startTime = SystemClock.elapsedRealtime();
        timeTextView = new TextView(requireContext());
        timeTextView.setGravity(Gravity.CENTER);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        timeTextView.setPadding(padding, padding, padding, padding);
        showTime();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.talking)
                .setView(timeTextView)
                .setPositiveButton(R.string.hang_up, null)
                .create();
    }

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            showTime();
            // Reposts itself, giving one tick per second until removeCallbacks in onStop.
            timeTextView.postDelayed(this, 1000);
        }
    };

    private void showTime() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // Minutes are not capped at 59 and never roll into hours: 3725 seconds show as 62:05.
        timeTextView.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first tick waits a second, because showTime already ran once when the view was
        // built.
        timeTextView.postDelayed(timer, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        timeTextView.removeCallbacks(timer);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onCloseTalk();
        }
    }
}
