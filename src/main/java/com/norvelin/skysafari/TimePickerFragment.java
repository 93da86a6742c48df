/*
 * Shows a platform TimePickerDialog whose starting time comes from initialJD when it is nonzero,
 * otherwise from initialHour and initialMinute, and otherwise from the device clock. Callers set
 * these fields and listener before the dialog is created. The chosen time is passed straight to
 * listener, which must be non-null by then.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    double initialJD;
    int initialHour = -1;
    int initialMinute = -1;
    TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 0.0 means no Julian date was given; a nonzero date is converted in the adjusted time
        // zone and overrides any preset hour and minute.
        if(initialJD != 0.0) {
            DateTime dt = AstroLib.AAJDToDateTime(initialJD, Utility.getAdjustedTimeZone());
            initialHour = dt.hour;
            initialMinute = dt.minute;
        }
        else if(initialHour < 0 || initialMinute < 0 ){
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            initialHour = c.get(Calendar.HOUR_OF_DAY);
            initialMinute = c.get(Calendar.MINUTE);
        }

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = null;
        dialog = new TimePickerDialog(getActivity(), this, initialHour, initialMinute,
                DateFormat.is24HourFormat(getActivity()));
        final TimePickerDialog dialog1 = dialog;
        // Colorizing is scheduled through runAfterDelay with a delay of 10 instead of being
        // applied before the dialog is returned.
        Utility.runAfterDelay(new Runnable() {
            public void run() {
                Utility.colorizeDialog(dialog1);
            }
        }, 10);

        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pass the chosen time on to the listener
        listener.onTimeSet(view, hourOfDay, minute);
    }
}
