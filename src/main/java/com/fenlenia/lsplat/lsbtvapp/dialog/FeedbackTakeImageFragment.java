/*
 * Builds one of two dialogs from the same builder. With no pictures handed in, it is a plain
 * two-item list, album then camera, which closes on a pick. With pictures, it is a check list of
 * their file names, with album and camera on the neutral and negative buttons and sure on the
 * positive one. The listener comes only from the host context in onAttach, so without it every
 * button only closes the dialog.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.settings.FeedbackContentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a feedback picture comes from: the album or the camera (the host screen,
 * FeedbackTakeImageListener, does the rest). Pictures handed in at construction are offered for
 * choosing too, at most maxSelectLength of them, and handed back with toFeedbackTakeImageSure.
 */
public class FeedbackTakeImageFragment extends BaseDialogFragment {
    private final List<FeedbackContentActivity.ImageBean> imageBeanList = new ArrayList<>();
    /**
     * Caps how many ticked pictures sure hands back, and is 1 unless set.
     */
    private int maxSelectLength = 1;
    private FeedbackTakeImageListener listener;

    public FeedbackTakeImageFragment() {
    }

    /**
     * Keeps its own list of the given entries, so later changes to the caller's list do not change
     * the choices. Null gives an empty list and so the plain album and camera dialog.
     */
    public FeedbackTakeImageFragment(List<FeedbackContentActivity.ImageBean> imageBeans) {
        if (imageBeans != null) {
            imageBeanList.addAll(imageBeans);
        }
    }

    public void setMaxSelectLength(int maxSelectLength) {
        this.maxSelectLength = maxSelectLength;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FeedbackTakeImageListener) {
            listener = (FeedbackTakeImageListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.WarningDialog_MaterialAlertDialog);
        if (imageBeanList.isEmpty()) {
            builder.setItems(new CharSequence[]{getString(R.string.album), getString(R.string.photo)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener == null) {
                                return;
                            }
                            // Index 0 is the album, the first item of the array above; any other
                            // index is the camera.
                            if (which == 0) {
                                listener.toAlbum();
                            } else {
                                listener.toTakePhoto();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
        CharSequence[] names = new CharSequence[imageBeanList.size()];
        // Starts all false, so every picture begins unticked. The dialog writes each tick into
        // this array, and sure reads it later.
        final boolean[] checked = new boolean[imageBeanList.size()];
        for (int i = 0; i < names.length; i++) {
            // Shows only the file's name, the last part of the path.
            names[i] = new File(imageBeanList.get(i).getPath()).getName();
        }
        builder.setMultiChoiceItems(names, checked, null);
        builder.setNeutralButton(R.string.album, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.toAlbum();
                }
            }
        });
        builder.setNegativeButton(R.string.photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.toTakePhoto();
                }
            }
        });
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<FeedbackContentActivity.ImageBean> chosen = new ArrayList<>();
                // Walks in list order and stops at the cap, so with ticks at 0, 2 and 3 and a cap
                // of 2, only pictures 0 and 2 are handed back.
                for (int i = 0; i < checked.length && chosen.size() < maxSelectLength; i++) {
                    if (checked[i]) {
                        chosen.add(imageBeanList.get(i));
                    }
                }
                // An empty list is handed back when nothing is ticked.
                if (listener != null) {
                    listener.toFeedbackTakeImageSure(chosen);
                }
            }
        });
        return builder.create();
    }

    public interface FeedbackTakeImageListener {
        void toFeedbackTakeImageSure(List<FeedbackContentActivity.ImageBean> imageBeans);

        void toAlbum();

        void toTakePhoto();
    }
}
