/*
 * Builds two single-line fields in code inside an alert dialog; the second is masked as a password
 * and can be length-limited. Texts, hints and the limit are fields set before show and read when
 * the dialog is built; only the two default texts also reach fields that already exist. In onStart
 * both buttons get their own click handlers in place of the dialog's close-on-click. The positive
 * one then closes only when the listener agrees, and the negative one reports requestData before
 * closing.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks for two values at once, a name and a password (the device account when a device refuses
 * the stored one). The confirm button hands both texts to the listener; the dialog closes when the
 * listener returns true. Cancel tells the listener which request it was, the value given with
 * setRequestData.
 */
public class TwoEditValueDialogFragment extends BaseDialogFragment {

    /**
     * Empty by default, so an unset title or hint shows as empty.
     */
    private String title = "";
    private String defaultEditName = "";
    private String defaultTwoEditName = "";
    private String editTextHint = "";
    private String editTwoTextHint = "";
    private int twoEditMaxInputLength = 0;
    private String requestData = "";
    private EditValueListener listener;
    private EditText editText, editTwoText;

    public interface EditValueListener {
        /**
         * Returning false keeps the dialog open with the typed texts.
         */
        boolean onEditValue(String name, String value);

        /**
         * Gets back the value set with setRequestData, or empty if none was set.
         */
        void cancel(String requestData);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultEditName(String defaultEditName) {
        // Null becomes empty, and a field that is already built shows the new text at once.
        this.defaultEditName = defaultEditName == null ? "" : defaultEditName;
        if (editText != null) {
            editText.setText(this.defaultEditName);
        }
    }

    public void setDefaultTwoEditName(String defaultTwoEditName) {
        this.defaultTwoEditName = defaultTwoEditName == null ? "" : defaultTwoEditName;
        if (editTwoText != null) {
            editTwoText.setText(this.defaultTwoEditName);
        }
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public void setEditTwoTextHint(String editTwoTextHint) {
        this.editTwoTextHint = editTwoTextHint;
    }

    /**
     * Limits the second field; 0 leaves it unlimited.
     */
    public void setTwoEditMaxInputLength(int twoEditMaxInputLength) {
        // Read only in onCreateDialog, so a change after the dialog is built has no effect.
        this.twoEditMaxInputLength = twoEditMaxInputLength;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setListener(EditValueListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        editText = new EditText(requireContext());
        editText.setSingleLine(true);
        editText.setHint(editTextHint);
        editText.setText(defaultEditName);
        editTwoText = new EditText(requireContext());
        editTwoText.setSingleLine(true);
        // The password variation of TYPE_CLASS_TEXT hides the typed characters.
        editTwoText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editTwoText.setHint(editTwoTextHint);
        if (twoEditMaxInputLength > 0) {
            // The filter goes on before setText, so a default longer than the limit is cut to it
            // as well.
            editTwoText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(twoEditMaxInputLength)});
        }
        editTwoText.setText(defaultTwoEditName);
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        // Half the padding on top and none at the bottom, since the dialog's button bar follows.
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);
        container.addView(editTwoText);
        // Both buttons get null listeners here; onStart replaces their click handling once they
        // exist.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            // getButton gives the button only once the dialog is shown, which super.onStart has
            // done.
            Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each field's text as a string, or empty when it has none.
                    String name = editText.getText() == null ? "" : editText.getText().toString();
                    String value = editTwoText.getText() == null ? "" : editTwoText.getText().toString();
                    // With no listener, nothing can refuse, so the dialog closes.
                    if (listener == null || listener.onEditValue(name, value)) {
                        dismiss();
                    }
                }
            });
            Button negative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancel(requestData);
                    }
                    dismiss();
                }
            });
        }
    }
}
