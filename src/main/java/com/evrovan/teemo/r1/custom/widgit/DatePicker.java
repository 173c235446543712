/*
 * Opens a wheel picker sheet prefilled from a text field and writes the choice back.
 * showSelectDate reads the field's trimmed text, parses it into a start value and shows a
 * TimePickerDialog or a DatePickerDialog. In the selection callback it first sets the field's text
 * and then calls the listener, so the listener sees the field already updated.
 */
package com.evrovan.teemo.r1.custom.widgit;

import android.app.Activity;
import android.widget.TextView;

import com.evrovan.teemo.r1.view.picker.DatePickerDialog;
import com.evrovan.teemo.r1.view.picker.DateUtil;
import com.evrovan.teemo.r1.view.picker.TimePickerDialog;

import java.util.List;
import java.util.Locale;

/**
 * Picks a date or a time for a text field with the wheel picker sheets, writes the choice into
 * the field and reports it.
 */
public class DatePicker {

    public interface OnDateListener {
        /** A date was picked; dateview is the text written into the field, "yyyy-MM-dd". */
        void onDateSet(String dateview);

        /** A time was picked. */
        void onTimeSet(int hour, int minutes);
    }

    /**
     * With showTime false, picks a date up to today, starting from the field's "yyyy-MM-dd" text
     * (today when the field is empty or unreadable). With showTime true, picks an hour and minute,
     * starting from the field's "HH:mm" text, and writes "HH:mm".
     */
    public static void showSelectDate(Activity activity, final TextView view, boolean showTime,
                                      final OnDateListener listener) {
        String text = view.getText().toString().trim();
        if (showTime) {
            int hour = 0;
            int minute = 0;
            // "08:30" gives hour 8 and minute 30; text without exactly one colon, such as an empty
            // field, starts at 00:00.
            String[] parts = text.split(":");
            if (parts.length == 2) {
                try {
                    hour = Integer.parseInt(parts[0].trim());
                    minute = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    hour = 0;
                    minute = 0;
                }
            }
            new TimePickerDialog.Builder(activity)
                    .setDefaultHour(hour)
                    .setDefaultMinute(minute)
                    .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(int[] times) {
                            // times[0] is the hour and times[1] the minute; both are zero-padded,
                            // so 9 and 5 become "09:05".
                            view.setText(String.format(Locale.US, "%02d:%02d", times[0], times[1]));
                            if (listener != null) {
                                listener.onTimeSet(times[0], times[1]);
                            }
                        }
                    })
                    .create()
                    .show();
            return;
        }

        // Today is both the picker's upper limit and the fallback start; its first three entries
        // are read as year, month and day.
        List<Integer> today = DateUtil.getDateForString(DateUtil.getToday());
        List<Integer> start = today;
        try {
            List<Integer> parsed = DateUtil.getDateForString(text);
            // A result with other than three parts keeps today as the start.
            if (parsed.size() == 3) {
                start = parsed;
            }
        } catch (NumberFormatException e) {
            start = today;
        }
        new DatePickerDialog.Builder(activity)
                .setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int[] dates) {
                        // Month and day are zero-padded and the year is not, so month 3 and day 7
                        // give "-03-07" after the year.
                        String date = String.format(Locale.US, "%d-%02d-%02d", dates[0], dates[1], dates[2]);
                        view.setText(date);
                        if (listener != null) {
                            listener.onDateSet(date);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setSelectYear(start.get(0) - 1)
                .setSelectMonth(start.get(1) - 1)
                .setSelectDay(start.get(2) - 1)
                .setMaxYear(today.get(0))
                .setMaxMonth(today.get(1))
                .setMaxDay(today.get(2))
                .create()
                .show();
    }
}
