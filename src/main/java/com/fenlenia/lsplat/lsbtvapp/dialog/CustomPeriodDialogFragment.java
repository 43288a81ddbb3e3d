/*
 * Reads the stored start and end as seconds since midnight and splits each into an hour picker and
 * a minute picker. On sure it joins the picker values back into seconds. The four pickers are
 * fields because the sure handler reads them after the view is built. The dialog is dismissed
 * before the new period is stored and the host is told.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;
import com.fenlenia.lsplat.work.cache.PushMessageManager;

/**
 * Picks the period of the day in which push messages are shown: start and end, hour and minute.
 * It opens on the stored period; "sure" stores the new one (seconds since midnight) in
 * PushMessageManager and tells the host activity, which implements CustomPeriodListener.
 */
public class CustomPeriodDialogFragment extends BaseDialogFragment {
    private CustomPeriodListener listener;
    private NumberPickerView startHour;
    private NumberPickerView startMin;
    private NumberPickerView endHour;
    private NumberPickerView endMin;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is told; the period is stored either way.
        if (context instanceof CustomPeriodListener) {
            listener = (CustomPeriodListener) context;
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.custom_period_dialog_layout, container, false);
        long[] period = new long[2];
        PushMessageManager.getInstance().getCustomTime(period);
        // The hour is the seconds divided by 3600, and the minute is the whole minutes modulo 60:
        // 30600 s gives 8, and 510 % 60 gives 30, i.e. 08:30.
        startHour = initPicker(root, R.id.start_hour, 23, period[0] / 3600);
        startMin = initPicker(root, R.id.start_min, 59, period[0] / 60 % 60);
        endHour = initPicker(root, R.id.end_hour, 23, period[1] / 3600);
        endMin = initPicker(root, R.id.end_min, 59, period[1] / 60 % 60);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Joins the values back into seconds, e.g. 8 h 30 min gives 8*3600 + 30*60 =
                // 30600. The long literals make the arithmetic long.
                PushMessageManager.getInstance().setCustomTime(
                        startHour.getValue() * 3600L + startMin.getValue() * 60L,
                        endHour.getValue() * 3600L + endMin.getValue() * 60L);
                if (listener != null) {
                    listener.toCustomPeriodSure();
                }
            }
        });
        return root;
    }

    private static NumberPickerView initPicker(View root, int id, int maxValue, long value) {
        NumberPickerView picker = root.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        // Caps a stored value above the picker's range, e.g. 25 hours shows as 23, which also
        // keeps the int cast within range.
        picker.setValue((int) Math.min(value, maxValue));
        return picker;
    }

    public interface CustomPeriodListener {
        void toCustomPeriodSure();
    }
}
