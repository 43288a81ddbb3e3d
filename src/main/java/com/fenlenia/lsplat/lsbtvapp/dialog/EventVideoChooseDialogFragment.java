/*
 * Inflates a fixed layout and wires three buttons. Each of the two choices dismisses first and
 * then calls the listener set with setListener, if there is one; cancel only dismisses. Apart from
 * the listener, nothing is kept between shows.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks which recording of an event to play: the one on the device's card or the one in the
 * cloud. The choice goes to the listener the screen set; the dialog closes on any choice.
 */
public class EventVideoChooseDialogFragment extends BaseDialogFragment {
    private EventVideoChooseListener listener;

    public void setListener(EventVideoChooseListener listener) {
        this.listener = listener;
    }

    /**
     * The style used for this dialog's window in place of the default.
     */
    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.event_video_choose_layout, container, false);
        root.findViewById(R.id.card_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the callback, so the dialog is gone even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onCardVideo();
                }
            }
        });
        root.findViewById(R.id.service_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onServiceVideo();
                }
            }
        });
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    public interface EventVideoChooseListener {
        void onCardVideo();

        void onServiceVideo();
    }
}
