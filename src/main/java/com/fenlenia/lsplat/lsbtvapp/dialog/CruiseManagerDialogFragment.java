/*
 * Shows the cruise in an AlertDialog whose only content is a RecyclerView of CheckedTextView rows
 * built in code. Two lists drive it: ptzPresetList is what the rows show, and choosePresetList
 * holds the ticked presets. The caller replaces both through their setters and redraws them with
 * notifyDataChangedForPreset. editMode switches the positive button between Edit and Save and
 * decides whether rows show check boxes and react to clicks. onStart replaces the buttons' click
 * handlers, so the dialog stays open across mode changes and only Cancel in view mode closes it.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * One cruise of a PTZ camera. It first lists the presets the cruise visits; Edit lists all the
 * camera's presets with the cruise's ones ticked (at most setMaxChoosePresetSize of them, in the
 * order they are ticked), and Save hands the ticked presets to the listener. The caller fills the
 * lists (switchEditStatus) and loads more presets when the edit list is scrolled to its end
 * (getMorePresetList).
 */
public class CruiseManagerDialogFragment extends BaseDialogFragment {

    /**
     * Implemented by the caller, which owns the data. It is asked for more presets, handed the
     * ticked list on Save, and told of every mode change the user makes.
     */
    public interface CruiseManagerListener {
        void getMorePresetList();

        void savePresetList(PtzCruise ptzCruise, List<PtzPreset.PresetItem> cruisePresetItem);

        void switchEditStatus(boolean editMode);
    }

    private CruiseManagerListener listener;
    private boolean editMode = false;
    private boolean isNvr = false;
    /**
     * Index of the cruise. The title counts it from 1, so 0 reads as cruise 1.
     */
    private int currentPosition = 0;
    /**
     * Zero or less means no limit on the number of ticked presets.
     */
    private int maxChoosePresetSize = 0;
    private PtzCruise currentPtzCruise;
    private final List<PtzPreset.PresetItem> ptzPresetList = new ArrayList<>();
    /**
     * Ticked presets in tick order, since new ones are appended. It is searched with contains, so
     * matching rests on PresetItem's equals.
     */
    private final List<PtzPreset.PresetItem> choosePresetList = new ArrayList<>();
    private RecyclerView recyclerView;

    public void setListener(CruiseManagerListener listener) {
        this.listener = listener;
    }

    /**
     * May run before the dialog exists. In that case showMode skips the button, and the list is
     * redrawn only if it has been built.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        showMode();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setNvr(boolean nvr) {
        isNvr = nvr;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PtzCruise getCurrentPtzCruise() {
        return currentPtzCruise;
    }

    public void setCurrentPtzCruise(PtzCruise currentPtzCruise) {
        this.currentPtzCruise = currentPtzCruise;
    }

    public void setMaxChoosePresetSize(int maxChoosePresetSize) {
        this.maxChoosePresetSize = maxChoosePresetSize;
    }

    /**
     * Fills this fragment's own list, so later changes to the caller's list do not show until this
     * is called again. Null empties the list.
     */
    public void setPtzPresetList(List<PtzPreset.PresetItem> list) {
        ptzPresetList.clear();
        if (list != null) {
            ptzPresetList.addAll(list);
        }
    }

    public void setChoosePresetList(List<PtzPreset.PresetItem> list) {
        choosePresetList.clear();
        if (list != null) {
            choosePresetList.addAll(list);
        }
    }

    /**
     * Redraws every row, and does nothing before the list view is built.
     */
    public void notifyDataChangedForPreset() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new PresetAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Asks for more only in edit mode, on a downward scroll that has reached the end
                // (canScrollVertically(1) is false). It can fire on several scroll events before
                // new rows arrive.
                if (editMode && dy > 0 && !view.canScrollVertically(1) && listener != null) {
                    listener.getMorePresetList();
                }
            }
        });
        // Both buttons get null listeners here, and onStart replaces their handlers because
        // AlertDialog's default ones would dismiss the dialog on every click.
        return new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.ptz_cruise_id) + " " + (currentPosition + 1))
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.edit, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Save, hands a copy of the ticked presets together with the current
                    // cruise, so later ticks do not change what the listener received. Either way
                    // the mode then flips.
                    if (editMode && listener != null) {
                        listener.savePresetList(currentPtzCruise, new ArrayList<>(choosePresetList));
                    }
                    switchMode(!editMode);
                }
            });
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel in edit mode only returns to the view list and leaves
                    // choosePresetList as it is.
                    if (editMode) {
                        switchMode(false);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        // Sets the button text for the current mode now that the buttons exist, which setEditMode
        // before show could not do.
        showMode();
    }

    /**
     * The single path for a mode change made by the user: it updates the view first and then tells
     * the listener.
     */
    private void switchMode(boolean toEdit) {
        editMode = toEdit;
        showMode();
        if (listener != null) {
            listener.switchEditStatus(toEdit);
        }
    }

    private void showMode() {
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setText(editMode ? R.string.save : R.string.edit);
            }
        }
        notifyDataChangedForPreset();
    }

    private String presetName(PtzPreset.PresetItem presetItem) {
        if (!TextUtils.isEmpty(presetItem.getPresetName())) {
            return presetItem.getPresetName();
        }
        // Unnamed presets get a numbered label. For a recorder the index is shown plus one, so
        // index 0 reads as preset 1; for a camera, index 5 reads as preset 5.
        return getString(R.string.ptz_Preset_id) + " " + (isNvr ? presetItem.getPresetIdx() + 1 : presetItem.getPresetIdx());
    }

    private class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckedTextView textView = new CheckedTextView(parent.getContext());
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only a starting box; onBindViewHolder sets the real one for each row.
            textView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckedTextView textView = (CheckedTextView) holder.itemView;
            PtzPreset.PresetItem presetItem = ptzPresetList.get(position);
            textView.setText(presetName(presetItem));
            // In view mode the drawable id 0 removes the check box; in edit mode the box shows
            // ticked or unticked.
            textView.setCheckMarkDrawable(editMode ? (choosePresetList.contains(presetItem)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background) : 0);
            textView.setChecked(editMode && choosePresetList.contains(presetItem));
            textView.setOnClickListener(v -> {
                if (!editMode) {
                    return;
                }
                if (choosePresetList.contains(presetItem)) {
                    choosePresetList.remove(presetItem);
                } else if (maxChoosePresetSize <= 0 || choosePresetList.size() < maxChoosePresetSize) {
                    choosePresetList.add(presetItem);
                }
                // Rebinds only this row to show the new box. The adapter position is read at click
                // time, since the holder may have moved since binding.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return ptzPresetList.size();
        }
    }
}
