/*
 * Drives the app's time controls through its screens and checks the chart's Julian date and the
 * main date label after each action. Most tests first pin the chart with TonightTest.setChartTime
 * to 21:30 local on a fixed day at UTC-5. Expected values are then that base plus or minus whole
 * steps, compared to within SECOND. Tests that turn the real-time clock on instead compare against
 * AstroLib.AACurrentUTC within a minute. Taps, waits and screen lookups come from AppTest, and
 * tapRow comes from ObservingListsTest.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static com.norvelin.skysafari.TonightTest.APRIL_8_2130_LOCAL;
import static com.norvelin.skysafari.TonightTest.setChartTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.datepicker.MaterialDatePicker;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

/** Time flow, picking a date, the real-time clock, Date & Time settings, sky calendar. */
public class TimeTest extends AppTest {

    /**
     * One hour as a fraction of a day, so a Julian date plus 2 * HOUR is two hours later.
     */
    private static final double HOUR = 1 / 24.0;
    /** Julian days are compared to about a tenth of a second. */
    private static final double SECOND = 1 / 86400.0;

    /**
     * Searches depth first: it returns true if the view itself, or any descendant of a ViewGroup,
     * is a TextView whose text equals the given string exactly, including case.
     */
    static boolean showsText(View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The label shows the chart time in the chart's local zone as yyyy-MM-dd HH:mm:ss, which is
     * the form every expected string here uses.
     */
    private String dateLabel() {
        return ((TextView) activity.findViewById(R.id.dateTimeLabel)).getText().toString();
    }

    @Test
    public void timeFlowStepsTheChartByTheChosenUnitAndNowReturnsToTheClock() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        tap(R.id.toolbar_timeflow);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeFlowView).getVisibility());

        // Units panel: hours, multiplier 2 typed on the keypad.
        tap(R.id.timeflow_multiplier_button);
        // Picks hours as the unit. The keypad then types 2, and tapping the multiplier button
        // again closes the panel, after which its label reads "2 hours".
        tapRow(activity.findViewById(R.id.timeFlowUnits_unitsList), activity.getString(R.string.generic_hours));
        tap(R.id.timeFlowUnits_2Button);
        tap(R.id.timeflow_multiplier_button);
        assertEquals("2 " + activity.getString(R.string.generic_hours),
                ((TextView) activity.findViewById(R.id.timeflow_multiplier_button)).getText().toString());

        // From 21:30, one forward step of 2 hours gives 23:30 on the same day, so the date is
        // unchanged.
        tap(R.id.timeflow_step_forward_button);
        assertEquals(APRIL_8_2130_LOCAL + 2 * HOUR, SkyChart.getJulianDate(), SECOND);
        assertEquals("2024-04-08 23:30:00", dateLabel());
        // Two back steps from 23:30 go to 21:30 and then to 19:30, which is the base minus 2 *
        // HOUR.
        tap(R.id.timeflow_step_back_button);
        tap(R.id.timeflow_step_back_button);
        assertEquals(APRIL_8_2130_LOCAL - 2 * HOUR, SkyChart.getJulianDate(), SECOND);

        // Flowing forward moves a step every 50 ms until paused.
        tap(R.id.timeflow_flow_forward_button);
        wait(500);
        tap(R.id.timeflow_pause_button);
        // Counts the 2-hour steps made since 19:30. A 50 ms period over 500 ms would give about
        // 10, so the test asks only for at least 5, and for a whole number, meaning flow moves the
        // chart only by whole steps.
        double steps = (SkyChart.getJulianDate() - (APRIL_8_2130_LOCAL - 2 * HOUR)) / (2 * HOUR);
        assertTrue(steps >= 5);
        assertEquals(Math.rint(steps), steps, 1e-6);
        double paused = SkyChart.getJulianDate();
        // A zero tolerance: while paused, the date must not move at all.
        wait(500);
        assertEquals(paused, SkyChart.getJulianDate(), 0);

        // Now switches real-time on and brings the chart to within a minute of the current UTC.
        tap(R.id.timeflow_now_button);
        assertTrue(activity.settings.isRealTime());
        assertEquals(AstroLib.AACurrentUTC(), SkyChart.getJulianDate(), 60 * SECOND);
    }

    @Test
    public void aMultiplierTypedAfterReopeningTheUnitsPanelReplacesTheOldOne() {
        startApp();
        tap(R.id.toolbar_timeflow);
        tap(R.id.timeflow_multiplier_button);
        tap(R.id.timeFlowUnits_2Button);
        tap(R.id.timeflow_multiplier_button);

        // Reopening the panel and typing 5 must give 5, not 25, so the keypad starts a new number
        // on each opening.
        tap(R.id.timeflow_multiplier_button);
        tap(R.id.timeFlowUnits_5Button);
        tap(R.id.timeflow_multiplier_button);
        assertEquals(5f, activity.settings.getTimeFlowMultiplier(), 0);
        assertTrue(((TextView) activity.findViewById(R.id.timeflow_multiplier_button)).getText().toString().startsWith("5 "));
    }

    @Test
    public void pickingADateKeepsTheTimeOfDayAndStopsTheClock() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        tap(R.id.toolbar_timeflow);

        // The date picker is found under the fragment tag "Tag". It is confirmed with its initial
        // selection, without choosing a day.
        tap(R.id.timeflow_dateTime);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tag");
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();

        // The picker offers today (in UTC), which the chart takes at its 21:30 local.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.setTimeInMillis(MaterialDatePicker.todayInUtcMilliseconds());
        String expected = String.format("%d-%02d-%02d 21:30:00", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, dateLabel());
        assertFalse(activity.settings.isRealTime());
    }

    @Test
    public void realTimeClockBringsTheChartToNowEverySecond() {
        startApp();
        assertTrue(activity.settings.isRealTime());
        // Set straight on SkyChart, behind the clock's back; within a second the clock's tick must
        // replace it with now, and the label must follow.
        SkyChart.setJulianDate(APRIL_8_2130_LOCAL);

        wait(1000);
        assertEquals(AstroLib.AACurrentUTC(), SkyChart.getJulianDate(), 60 * SECOND);
        assertEquals(SkyChart.formatLocalDateTime(SkyChart.getJulianDate()), dateLabel());
        assertFalse(dateLabel().startsWith("2024-04-08"));
    }

    @Test
    public void dateAndTimeSettingsShowAndSetTheChartsLocalTime() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        tapRow(topFragment().getView().findViewById(R.id.mainSettings_mainList), activity.getString(R.string.settings_opt_datetime));

        assertTrue(topFragment() instanceof SettingsTimeDateFragment);
        View screen = topFragment().getView();
        DatePicker date = screen.findViewById(R.id.settingsTimeDate_datePicker);
        TimePicker time = screen.findViewById(R.id.settingsTimeDate_timePicker);
        CheckBox useCurrentTime = screen.findViewById(R.id.settingsTimeDate_useCurrentTime);
        assertEquals(2024, date.getYear());
        // DatePicker months count from zero, so 3 is April.
        assertEquals(3, date.getMonth());
        assertEquals(8, date.getDayOfMonth());
        assertEquals(21, time.getHour());
        assertEquals(30, time.getMinute());
        assertFalse(useCurrentTime.isChecked());

        // A later local time on the next day: April 9, 22:45 at UTC-5 is April 10, 03:45 UT.
        date.updateDate(2024, 3, 9);
        time.setHour(22);
        time.setMinute(45);
        assertEquals(2460410.5 + 3.75 / 24, SkyChart.getJulianDate(), SECOND);
        assertEquals("2024-04-09 22:45:00", dateLabel());

        // Ticking the current-time box turns real-time on and jumps the chart to now.
        useCurrentTime.performClick();
        assertTrue(activity.settings.isRealTime());
        assertEquals(AstroLib.AACurrentUTC(), SkyChart.getJulianDate(), 60 * SECOND);

        // Moving a picker again stops the clock.
        time.setMinute(10);
        assertFalse(activity.settings.isRealTime());
        assertFalse(useCurrentTime.isChecked());
    }

    @Test
    public void calendarButtonOpensTheSkyCalendar() {
        startApp();
        // The calendar opens in a WebViewFragment with a fixed address and the calendar title.
        tap(R.id.toolbar_calendar);

        assertTrue(topFragment() instanceof WebViewFragment);
        WebViewFragment calendar = (WebViewFragment) topFragment();
        assertEquals("https://www.stargazer.example/calendar/?theme=onyx", calendar.url);
        assertEquals(activity.getString(R.string.titleCalendar),
                ((TextView) calendar.getView().findViewById(R.id.doneTitleBar_title)).getText().toString());
    }
}
