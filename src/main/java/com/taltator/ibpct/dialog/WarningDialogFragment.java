/*
 * Builds a Material alert dialog with an optional title, a message, an optional cancel button and
 * a confirm button, each label falling back to a string resource when unset. Texts and flags come
 * from the constructor or setters before showing. They are saved in onSaveInstanceState and
 * restored in onCreateDialog, so they survive recreation. The listeners and the cached object are
 * not saved. Confirm goes to WarningDialogListener, which onAttach takes from the host when it
 * implements it, and cancel goes to WarningDialogCancelListener.
 */
package com.taltator.ibpct.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.BaseDialogFragment;

public class WarningDialogFragment extends BaseDialogFragment {

    private WarningDialogCancelListener warningDialogCancelListener;
    private WarningDialogListener warningDialogListener;
    private String titleContent;
    private String warningContent;
    private String cancelText;
    private String positiveText;
    /**
     * Opaque caller data kept with the dialog so a handler can fetch it back through getCacheData;
     * it is not kept across recreation.
     */
    private Object cacheData;
    private boolean canceledOnTouchOutside = true;
    /**
     * Only the value 2 selects the second dialog style; any other value, including the default 0,
     * uses the first.
     */
    private int theme;
    private boolean isNoCancelBtn = false;

    public WarningDialogFragment() {
    }

    public WarningDialogFragment(String titleContent, String warningContent) {
        this.titleContent = titleContent;
        this.warningContent = warningContent;
    }

    public void setTheme(int theme){
        this.theme = theme;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public Object getCacheData() {
        return cacheData;
    }

    public void setCacheData(Object cacheData) {
        this.cacheData = cacheData;
    }

    public void setWarningDialogCancelListener(WarningDialogCancelListener warningDialogCancelListener) {
        this.warningDialogCancelListener = warningDialogCancelListener;
    }

    public void setWarningContent(String warningContent){
        this.warningContent = warningContent;
    }

    public void setPositiveText(String positiveText){
        this.positiveText = positiveText;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setWarningDialogListener(WarningDialogListener warningDialogListener) {
        this.warningDialogListener = warningDialogListener;
    }

    public void setNoCancelBtn(boolean noCancelBtn) {
        isNoCancelBtn = noCancelBtn;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // When the host implements WarningDialogListener, this replaces any listener set
            // through setWarningDialogListener. Otherwise the cast throws, the exception is
            // ignored and the earlier listener stays.
            warningDialogListener = (WarningDialogListener) context;
        }catch(Exception e){

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the reads in onCreateDialog; the listeners and cacheData are not
        // included.
        outState.putString("titleContent", titleContent);
        outState.putString("warningContent", warningContent);
        outState.putString("cancelText", cancelText);
        outState.putString("positiveText", positiveText);
        outState.putBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
        outState.putInt("theme", theme);
        outState.putBoolean("isNoCancelBtn", isNoCancelBtn);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The bundle is null on first creation, so setter values are used; after recreation the
        // saved values replace them.
        if (savedInstanceState != null) {
            titleContent = savedInstanceState.getString("titleContent");
            warningContent = savedInstanceState.getString("warningContent");
            cancelText = savedInstanceState.getString("cancelText");
            positiveText = savedInstanceState.getString("positiveText");
            // Defaults to true when the key is absent, matching the field's initial value.
            canceledOnTouchOutside = savedInstanceState.getBoolean("canceledOnTouchOutside", true);
            theme = savedInstanceState.getInt("theme");
            isNoCancelBtn = savedInstanceState.getBoolean("isNoCancelBtn");
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), theme == 2 ? R.style.WarningDialog_MaterialAlertDialog2: R.style.WarningDialog_MaterialAlertDialog);
        // A null or empty title adds no title area.
        if(!TextUtils.isEmpty(titleContent)){
            builder.setTitle(titleContent);
        }
        builder.setMessage(warningContent);
        if(!isNoCancelBtn) {
            // Cancel is left out entirely when isNoCancelBtn is set. Its label falls back to
            // R.string.cancel when cancelText is null or empty, and the dialog is dismissed before
            // the cancel listener runs.
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? getString(R.string.cancel) : cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                    if (warningDialogCancelListener != null) {
                        warningDialogCancelListener.onWarningDialogCancel();
                    }
                }
            });
        }
        // The label falls back to R.string.sure. The listener may be null, and then the button
        // only closes the dialog.
        builder.setPositiveButton(TextUtils.isEmpty(positiveText)? getString(R.string.sure): positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               if(warningDialogListener != null){
                   warningDialogListener.onWarningDialogSure();
               }
            }
        });
        AlertDialog alertDialog = builder.create();
        // With false, a touch outside does not close the dialog; the back key is not affected by
        // this setting.
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return alertDialog;
    }

    public interface WarningDialogCancelListener{
        void onWarningDialogCancel();
    }

    public interface WarningDialogListener{
        void onWarningDialogSure();
    }
}
