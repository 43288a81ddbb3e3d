/*
 * Lets the user pick a start and an end time with four number pickers, two for hours and two for
 * minutes, and reports the choice to a host listener together with a request code. Setters store
 * limits, initial times and the wifi NVR mode in fields, which onCreateView reads when it builds
 * the pickers. A later setInitTime call also pushes the new values into pickers that already
 * exist. Each picker's change callback writes into the matching int field, and the confirm button
 * reads those four fields. In wifi NVR mode the hour range becomes 0..24 and onStart hides the
 * minute pickers.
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
import com.talroria.appbaselib.log.KLog;

public class SelectTimeDialogFragment extends BaseDialogFragment{
    private static final int MIN_TIME = 0;
    private static final int MAX_MINUTE = 59;
    /**
     * Upper bound for both hour pickers. setWifiNvr, and onCreateView in wifi NVR mode, overwrite
     * it with 24, so a value from setMAX_HOUR holds only in the normal mode.
     */
    private int MAX_HOUR = 23;
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;

    private NumberPickerView startHourNumberPickerView;
    private NumberPickerView startMinNumberPickerView;
    private NumberPickerView endHourNumberPickerView;
    private NumberPickerView endMinNumberPickerView;
    private SelectTimeListener listener;
    private boolean isWifiNvr = false;
    private int requestCode;

    public void setMAX_HOUR(int MAX_HOUR) {
        this.MAX_HOUR = MAX_HOUR;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Hours above MAX_HOUR become the last minute of the range: with MAX_HOUR 23, a start of 25:10
     * is stored as 23:59. Minutes are not checked here.
     */
    public void setInitTime(int startHour, int startMin, int endHour, int endMin) {
        if(startHour > MAX_HOUR) {
            startHour = MAX_HOUR;
            startMin = MAX_MINUTE;
        }
        if(endHour > MAX_HOUR) {
            endHour = MAX_HOUR;
            endMin = MAX_MINUTE;
        }
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        // Pickers are null until onCreateView runs, so a call made before the dialog is shown only
        // sets the fields that onCreateView later reads.
        if(startHourNumberPickerView != null) {
            startHourNumberPickerView.setMinValue(MIN_TIME);
            startHourNumberPickerView.setMaxValue(MAX_HOUR);
            startHourNumberPickerView.smoothScrollToValue(startHour);
        }
        if(startMinNumberPickerView != null) {
            startMinNumberPickerView.setMinValue(MIN_TIME);
            startMinNumberPickerView.setMaxValue(MAX_MINUTE);
            startMinNumberPickerView.smoothScrollToValue(startMin);
        }
        if(endHourNumberPickerView != null) {
            endHourNumberPickerView.setMinValue(MIN_TIME);
            endHourNumberPickerView.setMaxValue(MAX_HOUR);
            endHourNumberPickerView.smoothScrollToValue(endHour);
        }
        if(endMinNumberPickerView != null) {
            endMinNumberPickerView.setMinValue(MIN_TIME);
            endMinNumberPickerView.setMaxValue(MAX_MINUTE);
            endMinNumberPickerView.smoothScrollToValue(endMin);
        }
    }

    /**
     * Call this before the dialog is shown so that onCreateView inflates the wifi layout. The
     * minute pickers are hidden here only if they already exist; otherwise onStart hides them.
     */
    public void setWifiNvr() {
        isWifiNvr = true;
        MAX_HOUR = 24;
        if(startMinNumberPickerView != null) {
            startMinNumberPickerView.setVisibility(View.GONE);
        }
        if(endMinNumberPickerView != null) {
            endMinNumberPickerView.setVisibility(View.GONE);
        }
    }

    public interface SelectTimeListener{
        void onSelectTime(int startHour, int startMin, int endHour, int endMin, int request);
    }

    /**
     * If the host does not implement SelectTimeListener, the cast throws and the exception is
     * swallowed. The listener field stays null, so the confirm button then reports nothing.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (SelectTimeListener) context;
        } catch (Exception e) {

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
        KLog.d("debug isWifiNvr data = %s", isWifiNvr);
        View view;
        if(isWifiNvr) {
            MAX_HOUR = 24;
            view = inflater.inflate(R.layout.wifi_select_time_dialog_layout, null);
        }else {
            view = inflater.inflate(R.layout.select_time_dialog_layout, null);
        }
        startHourNumberPickerView = view.findViewById(R.id.start_hour);
        startMinNumberPickerView = view.findViewById(R.id.start_min);
        endHourNumberPickerView = view.findViewById(R.id.end_hour);
        endMinNumberPickerView = view.findViewById(R.id.end_min);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reports the four fields as last written by the change callbacks or by setInitTime, with
        // the code given to setRequestCode.
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSelectTime(startHour, startMin, endHour, endMin, requestCode);
                }
            }
        });
        // Tags 0 to 3 tell the shared change callback in initNumberPickerView which field each
        // picker updates, so they must be set before the user can scroll.
        startHourNumberPickerView.setTag(0);
        startMinNumberPickerView.setTag(1);
        endHourNumberPickerView.setTag(2);
        endMinNumberPickerView.setTag(3);
        initNumberPickerView(startHourNumberPickerView, startHour, true);
        initNumberPickerView(startMinNumberPickerView, startMin, false);
        initNumberPickerView(endHourNumberPickerView, endHour, true);
        initNumberPickerView(endMinNumberPickerView, endMin, false);
        return view;
    }

    /**
     * Range is 0..MAX_HOUR for hours and 0..59 for minutes. The shown start value is capped at the
     * top of the range, so a minute defValue of 75 appears as 59.
     */
    private void initNumberPickerView(NumberPickerView pickerView, int defValue, boolean isHour) {
        pickerView.setMinValue(MIN_TIME);
        int maxValue = isHour ? MAX_HOUR : MAX_MINUTE;
        pickerView.setMaxValue(maxValue);
        pickerView.setValue(defValue > maxValue ? maxValue : defValue);
        pickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                Object tag = picker.getTag();
                if(tag instanceof Integer) {
                    int i = (int) tag;
                    if(i == 0) {
                        startHour = newVal;
                    }else if(i == 1) {
                        startMin = newVal;
                    }else if(i == 2) {
                        endHour = newVal;
                    }else if(i == 3) {
                        endMin = newVal;
                    }
                }
            }
        });
    }

    /**
     * Sizes the window to full width and content height, centred. The minute pickers are hidden
     * again here because setWifiNvr may have run before the views existed.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(
                params);
        if(isWifiNvr) {
            if(startMinNumberPickerView != null) {
                startMinNumberPickerView.setVisibility(View.GONE);
            }
            if(endMinNumberPickerView != null) {
                endMinNumberPickerView.setVisibility(View.GONE);
            }
        }
    }
}
