/*
 * Builds a date-and-time picker in code: a month bar, a seven-column grid of days, and hour and
 * minute pickers, stacked or side by side as isHorizontal says. Two calendars hold the state:
 * chosen has the picked day and time, and shownMonth has the month on the grid. Day taps and month
 * turns change them and redraw through showMonth, and setDate and setDataInMonth may come before
 * or after the views exist. Only the confirm button copies the pickers into chosen and reports the
 * time.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the date and time that playback starts from: a month of days (days that have recordings,
 * as given by setDataInMonth, stand out) and the hour and minute. Turning to another month tells
 * the month listener (months 1-based) so the caller can fetch that month's recording days.
 */
public class PlaybackDateTimePickerDialogFragment extends BaseDialogFragment {

    /**
     * Gets the confirmed time as epoch milliseconds, with seconds and milliseconds zeroed.
     */
    public interface DateTimePickerListener {
        void onValue(long time);
    }

    /**
     * Month is 1-based here, unlike Calendar.MONTH, so January comes as 1.
     */
    public interface DateTimeMonthChangedListener {
        void onMonthChanged(int year, int month);
    }

    private DateTimePickerListener listener;
    private DateTimeMonthChangedListener monthChangedListener;
    /**
     * The chosen day and time, and the first day of the month on show.
     */
    private final Calendar chosen = Calendar.getInstance();
    /**
     * Kept on day 1 of its month, so adding months never clamps the day to a shorter month's end.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    /**
     * One character per day of the shown month, '1' for a day with recordings; "" when unknown.
     */
    private String dataInMonth = "";

    private TextView monthTextView;
    private GridLayout dayGridLayout;
    private NumberPicker hourPicker, minutePicker;

    public void setListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    public void setMonthChangedListener(DateTimeMonthChangedListener monthChangedListener) {
        this.monthChangedListener = monthChangedListener;
    }

    public void setDate(long time) {
        chosen.setTimeInMillis(time);
        shownMonth.setTimeInMillis(time);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Once dismissed, the picker keeps the values for its next showing.
        if (dayGridLayout != null && isAdded()) {
            // Reached only once onCreateDialog has built the views; before that, onCreateDialog
            // reads chosen itself.
            hourPicker.setValue(chosen.get(Calendar.HOUR_OF_DAY));
            minutePicker.setValue(chosen.get(Calendar.MINUTE));
            showMonth();
        }
    }

    public void setDataInMonth(String dataInMonth) {
        // Null becomes empty, which marks no recording days; showMonth reads the string one day at
        // a time.
        this.dataInMonth = dataInMonth == null ? "" : dataInMonth;
        if (dayGridLayout != null && isAdded()) {
            showMonth();
        }
    }

    /**
     * The landscape picker puts the time beside the month instead of below it.
     */
    protected boolean isHorizontal() {
        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int padding = dp(8);
        LinearLayout calendarLayout = new LinearLayout(requireContext());
        calendarLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout monthBar = new LinearLayout(requireContext());
        monthBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = textView(getString(R.string.previous_month));
        previous.setOnClickListener(v -> turnMonth(-1));
        monthTextView = textView("");
        TextView next = textView(getString(R.string.next_month));
        next.setOnClickListener(v -> turnMonth(1));
        monthBar.addView(previous);
        monthBar.addView(monthTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        monthBar.addView(next);
        calendarLayout.addView(monthBar);

        dayGridLayout = new GridLayout(requireContext());
        dayGridLayout.setColumnCount(7);
        calendarLayout.addView(dayGridLayout);

        // Ranges are 0-23 and 0-59, and they start from chosen, so a setDate made before creation
        // shows here.
        hourPicker = picker(23, chosen.get(Calendar.HOUR_OF_DAY));
        minutePicker = picker(59, chosen.get(Calendar.MINUTE));
        LinearLayout timeLayout = new LinearLayout(requireContext());
        timeLayout.setGravity(Gravity.CENTER);
        timeLayout.addView(hourPicker);
        timeLayout.addView(textView(":"));
        timeLayout.addView(minutePicker);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);
        root.addView(calendarLayout);
        root.addView(timeLayout);
        showMonth();

        // The positive button gets a null listener here; onStart puts the real handler in place
        // once the button exists.
        return new AlertDialog.Builder(requireContext())
                .setView(root)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            // getButton returns the button only after the dialog is shown, which super.onStart
            // does, so this must come after it.
            Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Year, month and day were already set by day taps. The time comes from the
                    // pickers only now, so turning them and then cancelling leaves chosen's time
                    // alone.
                    chosen.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                    chosen.set(Calendar.MINUTE, minutePicker.getValue());
                    // Zeroing makes the value a whole minute: 10:30:45.123 becomes 10:30:00.000.
                    chosen.set(Calendar.SECOND, 0);
                    chosen.set(Calendar.MILLISECOND, 0);
                    dismiss();
                    if (listener != null) {
                        listener.onValue(chosen.getTimeInMillis());
                    }
                }
            });
        }
    }

    private void turnMonth(int step) {
        // Crosses year ends by itself: a step of 1 from December shows January of the next year.
        shownMonth.add(Calendar.MONTH, step);
        // The recording days of the new month are not known until the caller answers.
        dataInMonth = "";
        showMonth();
        if (monthChangedListener != null) {
            // Calendar.MONTH is 0-based, so the +1 reports December as 12.
            monthChangedListener.onMonthChanged(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH) + 1);
        }
    }

    private void showMonth() {
        monthTextView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(shownMonth.getTime()));
        dayGridLayout.removeAllViews();
        // These blank cells put day 1 under its weekday column. A month starting on Wednesday (4),
        // with Sunday (1) as the first weekday, gives (4-1+7)%7 = 3 blanks; with Monday (2) first,
        // it gives 2. The +7 keeps the remainder from going negative.
        int blank = (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blank; i++) {
            dayGridLayout.addView(textView(""));
        }
        // The highlight shows only while the grid is on the chosen day's own month.
        boolean isChosenMonth = chosen.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                && chosen.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            TextView dayView = textView(String.valueOf(day));
            // Day d reads character d-1, and a string shorter than the month leaves the later days
            // unmarked. With "0110", days 2 and 3 are marked and days 5 onward are not.
            boolean hasRecord = dataInMonth.length() >= day && dataInMonth.charAt(day - 1) == '1';
            if (hasRecord) {
                dayView.setTextColor(ContextCompat.getColor(requireContext(), R.color.recordDay));
            }
            if (isChosenMonth && chosen.get(Calendar.DAY_OF_MONTH) == day) {
                dayView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.chosenDay));
            }
            final int chosenDay = day;
            dayView.setOnClickListener(v -> {
                // Sets year, month and day but keeps chosen's hour and minute, then redraws so the
                // highlight moves.
                chosen.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), chosenDay);
                showMonth();
            });
            dayGridLayout.addView(dayView);
        }
    }

    private NumberPicker picker(int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Shows two digits, so 5 appears as "05"; ENGLISH keeps Western digits in every locale.
        picker.setFormatter(v -> String.format(Locale.ENGLISH, "%02d", v));
        return picker;
    }

    private TextView textView(String text) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setMinWidth(dp(36));
        textView.setPadding(0, dp(6), 0, dp(6));
        return textView;
    }

    private int dp(int value) {
        // Scales by screen density and rounds, so 8 at density 2.0 gives 16 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
