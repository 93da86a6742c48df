/*
 * Shows a date picker seeded from initialJD when it is non-zero, converted to a local calendar
 * date with the adjusted time zone. Otherwise it uses initialYear, initialMonth and initialDay, or
 * today's date when all three are zero. The chosen date passes straight to listener, which must be
 * set before the user picks. Months are zero-based, as in Calendar and DatePickerDialog.
 */
package com.norvelin.skysafari;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public double initialJD;
    public int initialYear;
    public int initialMonth;
    public int initialDay;
    DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (initialJD != 0) {
            DateTime initialDate = AstroLib.AAJDToDateTime(initialJD, Utility.getAdjustedTimeZone());
            initialYear = (int) initialDate.year;
            // DateTime months run from 1 and the picker's from 0, so March, 3, becomes 2.
            initialMonth = initialDate.month - 1;
            // The fractional day is truncated, so 14.75 becomes 14.
            initialDay = (int) initialDate.day;

        } else {
            // Use the current date as the default date in the picker
            if (initialYear == 0 && initialMonth == 0 && initialDay == 0) {
                final Calendar c = Calendar.getInstance();
                initialYear = c.get(Calendar.YEAR);
                initialMonth = c.get(Calendar.MONTH);
                initialDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, initialYear, initialMonth, initialDay);
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                Utility.colorizeDialog(dialog);
            }
        }, 10);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        listener.onDateSet(view, year, month, day);
    }
}
