package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Tells of a newer app version: its name in the title, the server's update log as the message.
 * "Update" hands over to the host screen (UpgradeDialogListener), "Later" only closes. The screens
 * keep one instance and fill in name and log as they arrive, before or after it is shown.
 */
public class VersionUpgradeDialogFragment extends BaseDialogFragment {
    private String upgradeVersion = "";
    private String upgradeContent = "";
    private UpgradeDialogListener upgradeDialogListener;

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
        if (getDialog() != null) {
            getDialog().setTitle(getString(R.string.find_new_version, upgradeVersion));
        }
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(upgradeContent);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof UpgradeDialogListener) {
            upgradeDialogListener = (UpgradeDialogListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.WarningDialog_MaterialAlertDialog);
        builder.setTitle(getString(R.string.find_new_version, upgradeVersion));
        // Set even when empty, so that a log arriving after the dialog is shown has its place.
        builder.setMessage(upgradeContent);
        builder.setNegativeButton(R.string.cancel_update_dialog, null);
        builder.setPositiveButton(R.string.to_update_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (upgradeDialogListener != null) {
                    upgradeDialogListener.onUpgrade();
                }
            }
        });
        return builder.create();
    }

    /**
     * The host screen opens the store page.
     */
    public interface UpgradeDialogListener {
        void onUpgrade();
    }
}
