/*
 * Builds an EditText inside a padded FrameLayout as the AlertDialog's view and attaches one
 * InputFilter, ValueFilter, which applies both the character rule and the length limit on every
 * edit. The settings are plain fields read when the dialog is built and when the filter runs. Only
 * setDefaultEditName also updates a live field. onStart takes over the confirm button, so the
 * listener's answer decides whether the dialog closes.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.nio.charset.StandardCharsets;

/**
 * Asks for one text value. The confirm button hands the text to the listener; the dialog closes
 * when the listener returns true and stays open for a correction when it returns false. The
 * input is limited to maxInputLength characters, or UTF-8 bytes with setLengthByByte(true), and,
 * unless setInputFilter(false), emoji and other characters outside the basic plane are dropped.
 */
public class EditValueDialogFragment extends BaseDialogFragment {

    private String title = "";
    private String defaultEditName = "";
    private String editTextHint = "";
    /**
     * Zero or less turns the length limit off.
     */
    private int maxInputLength = 0;
    private boolean lengthByByte = false;
    private boolean inputFilter = true;
    private int tmpValue;
    private EditValueListener listener;
    private EditText editText;

    public interface EditValueListener {
        boolean onEditValue(String value);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultEditName(String defaultEditName) {
        this.defaultEditName = defaultEditName;
        if (editText != null) {
            editText.setText(defaultEditName);
        }
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public void setMaxInputLength(int maxInputLength) {
        this.maxInputLength = maxInputLength;
    }

    public void setLengthByByte(boolean lengthByByte) {
        this.lengthByByte = lengthByByte;
    }

    public void setInputFilter(boolean inputFilter) {
        this.inputFilter = inputFilter;
    }

    /**
     * A value kept for the caller while the dialog is open, such as the row being renamed.
     */
    public void setTmpValue(int tmpValue) {
        this.tmpValue = tmpValue;
    }

    public int getTmpValue() {
        return tmpValue;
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
        editText.setFilters(new InputFilter[]{new ValueFilter()});
        editText.setText(defaultEditName);
        if (editText.getText() != null) {
            // Puts the cursor after the prefilled text.
            editText.setSelection(editText.getText().length());
        }
        FrameLayout container = new FrameLayout(requireContext());
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);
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
            Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            // Replaces AlertDialog's own handler, which would dismiss on every click. The dialog
            // now closes only when no listener is set or the listener returns true.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = editText.getText() == null ? "" : editText.getText().toString();
                    if (listener == null || listener.onEditValue(value)) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Measures the way the limit counts, in UTF-8 bytes or in chars: "aé" is 3 bytes but 2 chars.
     */
    private int length(CharSequence text) {
        if (text.length() == 0) {
            return 0;
        }
        return lengthByByte ? text.toString().getBytes(StandardCharsets.UTF_8).length : text.length();
    }

    /**
     * Keeps the dropped characters out and the text within the length limit.
     */
    private class ValueFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Collects the part of the inserted text that is kept.
            StringBuilder accepted = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Drops each surrogate half, which removes every character that needs two chars,
                // such as most emoji.
                if (inputFilter && Character.isSurrogate(c)) {
                    continue;
                }
                accepted.append(c);
            }
            if (maxInputLength > 0) {
                // The field as it would be without the replaced range, so a replacement is
                // measured against the text that stays.
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                // Cuts characters from the end of the insertion until the whole text fits. With a
                // 4-byte limit, inserting "çd" after "ab" makes 5 bytes, so d is dropped and "ç"
                // is kept (4 bytes).
                while (accepted.length() > 0 && length(kept + accepted) > maxInputLength) {
                    accepted.setLength(accepted.length() - 1);
                }
            }
            // When nothing was removed, null tells the framework to accept the source as typed,
            // keeping its spans.
            if (accepted.length() == end - start) {
                return null;
            }
            return accepted.toString();
        }
    }
}
