/*
 * Shows an hour picker and a minute picker from an inflated layout and reports the pair to the
 * host activity when sure is tapped. The fields hour and min start at the clamped setInitTime
 * values and follow each picker change, so an untouched picker reports its starting value. The
 * host is found in onAttach; if it does not implement OnChooseTimeListener, it hears nothing and
 * the dialog just closes.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;

/**
 * Picks one time of day (hour and minute). The host activity implements OnChooseTimeListener and
 * gets the time with the request code it set before show() when "sure" is tapped.
 */
public class SelectHourMinDialogFragment extends BaseDialogFragment {
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;
    /**
     * Kept within 0-23 and 0-59 by setInitTime and by the pickers' ranges.
     */
    private int hour = 0;
    private int min = 0;
    private int requestCode;
    private OnChooseTimeListener listener;

    public interface OnChooseTimeListener {
        /**
         * requestCode comes back unchanged, so one host can tell apart several uses of this
         * dialog.
         */
        void onChooseTime(int hour, int min, int requestCode);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setInitTime(int hour, int min) {
        // Clamped into range: 25 becomes 23 and -3 becomes 0.
        this.hour = Math.max(0, Math.min(hour, MAX_HOUR));
        this.min = Math.max(0, Math.min(min, MAX_MINUTE));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseTimeListener) {
            listener = (OnChooseTimeListener) context;
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the window size set in onStart governs the width.
        View view = inflater.inflate(R.layout.select_hou_min_dialog_layout, null);
        NumberPickerView hourPickerView = view.findViewById(R.id.start_hour);
        NumberPickerView minPickerView = view.findViewById(R.id.start_min);
        // The boolean says which field the picker's changes go to.
        initNumberPickerView(hourPickerView, hour, MAX_HOUR, true);
        initNumberPickerView(minPickerView, min, MAX_MINUTE, false);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChooseTime(hour, min, requestCode);
                }
            }
        });
        return view;
    }

    private void initNumberPickerView(NumberPickerView pickerView, int value, int maxValue, final boolean isHour) {
        pickerView.setMinValue(0);
        pickerView.setMaxValue(maxValue);
        pickerView.setValue(value);
        pickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (isHour) {
                    hour = newVal;
                } else {
                    min = newVal;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, then stretches its window to full width
        // and centres it.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }
}
