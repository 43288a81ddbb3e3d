/*
 * Shows a Material alert dialog with an optional title, a message, an optional cancel button and a
 * confirm button whose label can be replaced. Text and flags come from the constructor and
 * setters, are written to the saved-state bundle, and are read back in onCreateDialog, so a
 * recreated dialog shows the same content. The two listeners and cacheData live only in fields.
 * After recreation, the confirm callback therefore comes only from a host that implements
 * WarningDialogListener, which onAttach picks up.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenlenia.lsplat.lsbtvapp.R;

public class WarningDialogFragment extends BaseDialogFragment {
    private String titleContent;
    private String warningContent;
    private String positiveText;
    private boolean canceledOnTouchOutside = true;
    private WarningDialogListener warningDialogListener;
    private WarningDialogCancelListener warningDialogCancelListener;
    private boolean isNoCancelBtn = false;
    /**
     * Value held for the caller and returned by getCacheData. It is not written to the saved-state
     * bundle.
     */
    private Object cacheData;

    public Object getCacheData() {
        return cacheData;
    }

    public void setCacheData(Object cacheData) {
        this.cacheData = cacheData;
    }

    private static final String KEY_TITLE_CONTENT = "titleContent";
    private static final String KEY_WARNING_CONTENT = "warningContent";
    private static final String KEY_POSITIVE_TEXT = "positiveText";
    private static final String KEY_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
    private static final String KEY_NO_CANCEL_BTN = "isNoCancelBtn";

    public WarningDialogFragment() {
    }

    /**
     * The system recreates fragments through the no-argument constructor, so values passed here
     * survive recreation only through onSaveInstanceState.
     */
    public WarningDialogFragment(String titleContent, String warningContent) {
        this.titleContent = titleContent;
        this.warningContent = warningContent;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE_CONTENT, titleContent);
        outState.putString(KEY_WARNING_CONTENT, warningContent);
        outState.putString(KEY_POSITIVE_TEXT, positiveText);
        outState.putBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
        outState.putBoolean(KEY_NO_CANCEL_BTN, isNoCancelBtn);
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setWarningDialogListener(WarningDialogListener warningDialogListener) {
        this.warningDialogListener = warningDialogListener;
    }

    public void setWarningDialogCancelListener(WarningDialogCancelListener warningDialogCancelListener) {
        this.warningDialogCancelListener = warningDialogCancelListener;
    }

    public void setNoCancelBtn(boolean noCancelBtn) {
        isNoCancelBtn = noCancelBtn;
    }

    /**
     * A host that implements WarningDialogListener replaces any listener set earlier through
     * setWarningDialogListener. For other hosts the failed cast is ignored and the field is left
     * as it was.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            warningDialogListener = (WarningDialogListener) context;
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Restores only when the bundle holds the message key written by onSaveInstanceState. On
        // first creation the values from the constructor and setters are used as they are.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_WARNING_CONTENT)) {
            titleContent = savedInstanceState.getString(KEY_TITLE_CONTENT);
            warningContent = savedInstanceState.getString(KEY_WARNING_CONTENT);
            positiveText = savedInstanceState.getString(KEY_POSITIVE_TEXT);
            canceledOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, true);
            isNoCancelBtn = savedInstanceState.getBoolean(KEY_NO_CANCEL_BTN, false);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.WarningDialog_MaterialAlertDialog);
        // A null or empty title is skipped, so the dialog then shows only the message.
        if(!TextUtils.isEmpty(titleContent)) {
            builder.setTitle(titleContent);
        }
        builder.setMessage(warningContent);
        if(!isNoCancelBtn) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    if(warningDialogCancelListener != null) {
                        warningDialogCancelListener.onWarningDialogCancel();
                    }
                }
            });
        }
        // Falls back to the sure string resource when positiveText is null or empty. Buttons added
        // through the builder close the dialog after their click handler runs.
        builder.setPositiveButton(TextUtils.isEmpty(positiveText) ? getString(R.string.sure) : positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(warningDialogListener != null) {
                    warningDialogListener.onWarningDialogSure();
                }
            }
        });
        Dialog dialog = builder.create();
        // Affects only taps outside the window. The back key is governed separately by the
        // fragment's cancelable setting.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * 警告窗确定回调
     */
    public interface WarningDialogListener {
        void onWarningDialogSure();
    }

    /**
     * 警告窗取消回调
     */
    public interface WarningDialogCancelListener {
        void onWarningDialogCancel();
    }
}
