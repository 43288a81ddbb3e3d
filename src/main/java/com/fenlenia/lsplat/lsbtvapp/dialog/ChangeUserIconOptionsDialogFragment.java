/*
 * Inflates a fixed layout and wires its three buttons. The listener comes only from the context in
 * onAttach, so a host that does not implement the interface leaves the photo and album buttons
 * doing nothing. Here only cancel closes the dialog.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks where a new avatar comes from: the camera or the album. The choice goes to the hosting
 * activity, which implements ChangeUserIconOptionsListener and dismisses this dialog.
 */
public class ChangeUserIconOptionsDialogFragment extends BaseDialogFragment {
    private ChangeUserIconOptionsListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, listener stays null and both choices are
        // ignored.
        if (context instanceof ChangeUserIconOptionsListener) {
            listener = (ChangeUserIconOptionsListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.change_user_icon_options_layout, container, false);
        // Does not dismiss: closing after a choice is left to the host.
        root.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toTakePhoto();
                }
            }
        });
        root.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toAlbum();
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

    public interface ChangeUserIconOptionsListener {
        void toAlbum();

        void toTakePhoto();
    }
}
