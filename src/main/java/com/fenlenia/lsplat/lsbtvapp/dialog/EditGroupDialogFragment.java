package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks for a group's name, empty to create a group (toCreate) or holding the current name to rename
 * one (toEdit). The hosting activity implements EditGroupListener; the dialog closes when it
 * accepts the name and stays open when it returns false.
 */
public class EditGroupDialogFragment extends EditValueDialogFragment {

    private boolean isCreate = true;

    public interface EditGroupListener {
        boolean onGroupName(String groupName);
    }

    public static EditGroupDialogFragment toCreate() {
        return new EditGroupDialogFragment();
    }

    public static EditGroupDialogFragment toEdit(String groupName) {
        EditGroupDialogFragment fragment = new EditGroupDialogFragment();
        fragment.isCreate = false;
        fragment.setDefaultEditName(groupName);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setTitle(context.getString(isCreate ? R.string.create_group : R.string.rename_group));
        setEditTextHint(context.getString(R.string.group_name_tips));
        if (context instanceof EditGroupListener) {
            final EditGroupListener listener = (EditGroupListener) context;
            setListener(new EditValueListener() {
                @Override
                public boolean onEditValue(String value) {
                    return listener.onGroupName(value.trim());
                }
            });
        }
    }
}
