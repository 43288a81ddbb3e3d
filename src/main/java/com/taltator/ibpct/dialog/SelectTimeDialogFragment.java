/*
 * Shows a start/end time picker dialog with hour and minute wheels and reports the chosen range to
 * a host listener. Callers can set the hour limit, request code, Wi-Fi NVR mode and initial values
 * before or after the view exists. Each setter stores fields and, where the pickers already exist,
 * pushes the change to them. onCreateView picks the layout, tags each picker 0 to 3 and wires one
 * shared change handler that writes the matching field. The confirm button hands those four fields
 * plus the request code to the listener.
 */
package com.taltator.ibpct.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.talroria.appbaselib.log.KLog;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;
import com.fenlenia.lsplat.lsbtvapp.dialog.BaseDialogFragment;

public class SelectTimeDialogFragment extends BaseDialogFragment {

    /**
     * Lower bound for both the hour and minute pickers; the upper bounds are MAX_HOUR and
     * MAX_MINUTE.
     */
    private static final int MIN_TIME = 0;
    private static final int MAX_MINUTE = 59 ;

    private NumberPickerView startHourNumberPickerView,startMinNumberPickerView,endHourNumberPickerView
            ,endMinNumberPickerView;
    private SelectTimeListener listener;

    /**
     * Upper bound for the hour pickers, 23 by default; Wi-Fi NVR mode raises it to 24 so the hour
     * wheels run 0 to 24.
     */
    private int MAX_HOUR = 23;

    /**
     * The four selected values change only through setInitTime or a picker change event, and the
     * confirm button reports exactly these fields.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;
    /**
     * Passed back unchanged in onSelectTime so a host that opens several of these dialogs can tell
     * the replies apart.
     */
    private int requestCode;
    private boolean isWifiNvr = false;


    public void setMAX_HOUR(int MAX_HOUR) {
        this.MAX_HOUR = MAX_HOUR;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An hour above MAX_HOUR is clamped and its minute forced to MAX_MINUTE. For example, with
     * MAX_HOUR 23 a start of 25:10 becomes 23:59. Values at or below the limit, including minutes
     * above 59, are stored as given.
     */
    public void setInitTime(int startHour, int startMin, int endHour, int endMin){
        if(startHour >MAX_HOUR) {
            startHour = MAX_HOUR;
            startMin = MAX_MINUTE;
        }

        if(endHour > MAX_HOUR) {
            endHour = MAX_HOUR;
            endMin = MAX_MINUTE;
        }

        this.startHour=startHour;
        this.startMin=startMin;
        this.endHour=endHour;
        this.endMin=endMin;

        // The pickers are null until onCreateView runs; before then only the fields are set, and
        // initNumberPickerView later shows them.
        if(startHourNumberPickerView !=null){
            startHourNumberPickerView.setMinValue(MIN_TIME);
            startHourNumberPickerView.setMaxValue(MAX_HOUR);
            startHourNumberPickerView.smoothScrollToValue(startHour);
        }
        if(startMinNumberPickerView !=null){
            startMinNumberPickerView.setMinValue(MIN_TIME);
            startMinNumberPickerView.setMaxValue(MAX_MINUTE);
            startMinNumberPickerView.smoothScrollToValue(startMin);
        }
        if(endHourNumberPickerView !=null){
            endHourNumberPickerView.setMinValue(MIN_TIME);
            endHourNumberPickerView.setMaxValue(MAX_HOUR);
            endHourNumberPickerView.smoothScrollToValue(endHour);
        }
        if(endMinNumberPickerView !=null){
            endMinNumberPickerView.setMinValue(MIN_TIME);
            endMinNumberPickerView.setMaxValue(MAX_MINUTE);
            endMinNumberPickerView.smoothScrollToValue(endMin);
        }
    }

    /**
     * Hides the minute pickers now if they exist. onCreateView and onStart apply the same mode to
     * a view built later, so this may be called before or after the view is created.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host activity does not implement SelectTimeListener, the cast throws and the
            // exception is ignored. The listener then keeps its previous value, and confirm
            // reports nothing while it is null.
            listener = (SelectTimeListener) context;
        }catch(Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        KLog.d("debug isWifiNvr data = %s", isWifiNvr);
        // Reapplied here so a setMAX_HOUR call made after setWifiNvr cannot lower the hour range
        // in Wi-Fi NVR mode.
        if (isWifiNvr) {
            MAX_HOUR = 24;
        }
        // Inflated without a parent view; the window size is set in onStart instead.
        View view = inflater.inflate(isWifiNvr ? R.layout.myls_wifi_select_time_dialog_layout : R.layout.myls_select_time_dialog_layout,null);

        startHourNumberPickerView =  view.findViewById(R.id.start_hour);
        startMinNumberPickerView = view.findViewById(R.id.start_min);
        endHourNumberPickerView = view.findViewById(R.id.end_hour);
        endMinNumberPickerView = view.findViewById(R.id.end_min);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored fields, not fresh reads of the pickers. A picker showing a
                // clamped value, such as a minute of 75 shown as 59, still reports 75 until the
                // user scrolls it.
                if(listener != null){
                    listener.onSelectTime(startHour, startMin, endHour, endMin,requestCode);
                }
            }
        });

        // The shared change handler reads these tags to decide which field to write: 0 start hour,
        // 1 start minute, 2 end hour, 3 end minute. A picker without an Integer tag writes
        // nothing.
        startHourNumberPickerView.setTag(0);
        startMinNumberPickerView.setTag(1);
        endHourNumberPickerView.setTag(2);
        endMinNumberPickerView.setTag(3);

        initNumberPickerView(startHourNumberPickerView, startHour, true);
        initNumberPickerView(startMinNumberPickerView, startMin, false);
        initNumberPickerView(endHourNumberPickerView, endHour, true);
        initNumberPickerView(endMinNumberPickerView,endMin,false);

        return view;
    }

    /**
     * Sets the range to 0..max and shows the value clamped to max. For example, a minute of 75
     * shows as 59.
     */
    private void initNumberPickerView(NumberPickerView numberPickerView, int currentValue, boolean isHour) {
        numberPickerView.setMinValue(MIN_TIME);
        int maxValue = isHour ? MAX_HOUR: MAX_MINUTE;
        numberPickerView.setMaxValue(maxValue);
        numberPickerView.setValue(currentValue > maxValue ? maxValue: currentValue);

        numberPickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if(picker.getTag() instanceof Integer){
                    int location = (int) picker.getTag();
                    if(location == 0){
                        startHour = newVal;
                    }else if(location == 1){
                        startMin = newVal;
                    }else if(location == 2){
                        endHour = newVal;
                    }else if(location == 3){
                        endMin = newVal;
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes the dialog window full width with content height, centred on screen.
        WindowManager.LayoutParams params= getDialog().getWindow().getAttributes();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity= Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        // Repeats the minute hiding from setWifiNvr for the case where that call came before the
        // pickers existed.
        if(isWifiNvr) {
            if(startMinNumberPickerView != null) {
                startMinNumberPickerView.setVisibility(View.GONE);
            }
            if(endMinNumberPickerView != null) {
                endMinNumberPickerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    /**
     * Implemented by the host activity; it receives the start and end hours and minutes plus the
     * value given to setRequestCode.
     */
    public interface SelectTimeListener{
        void onSelectTime(int startHour,int startMin,int endHour,int endMin,int requestCode);
    }
}
