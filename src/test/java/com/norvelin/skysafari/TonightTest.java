/*
 * Tests the Tonight at a Glance screen, which opens for the chart's date, together with its sort
 * screen and the picture-of-the-day row. APRIL_8_2130_LOCAL, setChartTime and rowWithText are
 * static so that TimeTest can reuse them. The picture test stores two records on the cloud server
 * that TestSkySafariApp points the app at, and deletes them in a finally block whether the test
 * passes or fails.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.parse.ParseObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Tonight at a Glance, its sort screen and the picture of the day. */
public class TonightTest extends AppTest {

    /** 2024 April 8, 21:30 at UTC-5, i.e. April 9, 02:30 UT. */
    static final double APRIL_8_2130_LOCAL = 2460409.5 + 2.5 / 24;

    /** Stops the clock and puts the chart at a fixed local date in a UTC-5 zone. */
    static void setChartTime(SkySafariActivity activity, double jd) {
        // The clock is stopped first; otherwise its next tick would move the chart back to now and
        // undo the date set below.
        activity.settings.setRealTime(false);
        // The offset is given in days, so -5/24 is UTC-5.
        SkyChart.setTimeZone(-5 / 24.0);
        activity.setJulianDate(jd);
    }

    /** The section headings Tonight shows, top to bottom. */
    private List<String> sectionHeadings() {
        // Only rows that hold a listSection_mainText view count as headings; ordinary rows are
        // skipped.
        List<String> headings = new ArrayList<>();
        ViewGroup list = topFragment().getView().findViewById(R.id.tonightList_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView heading = list.getChildAt(i).findViewById(R.id.listSection_mainText);
            if (heading != null) headings.add(heading.getText().toString());
        }
        return headings;
    }

    private String title(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.doneTitleBar_title)).getText().toString();
    }

    @Test
    public void tonightButtonOpensTonightAtAGlanceForTheChartDate() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);

        tap(R.id.toolbar_tonight);

        Fragment tonight = topFragment();
        assertTrue(tonight instanceof TonightAtAGlanceFragment);
        // The title shows the local date and time to the minute, here 21:30 at UTC-5 on April 8.
        assertEquals("Tonight 2024-04-08 21:30", title(tonight));
        // The five sections appear in this order by default.
        assertEquals(List.of("Sun & Moon", activity.getString(R.string.titleEvents), activity.getString(R.string.titleCalendar),
                activity.getString(R.string.settings_opt_solarsystem), activity.getString(R.string.settings_opt_deepsky)), sectionHeadings());

        // Without the native event engine nothing is found in the next 24 hours.
        ViewGroup list = tonight.getView().findViewById(R.id.tonightList_container);
        assertNotNull(rowWithText(list, activity.getString(R.string.generic_none)));

        rowWithText(list, activity.getString(R.string.titleCalendar)).performClick();
        idle();
        assertTrue(topFragment() instanceof WebViewFragment);
        assertEquals(Utility.getCalendarURL(), ((WebViewFragment) topFragment()).url);
    }

    /** The row of the list that shows the text, or null. */
    static View rowWithText(ViewGroup list, String text) {
        // Returns the first match from the top. A row matches either as a plain TextView with
        // exactly the text, or as a disclosure row whose main text is exactly the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) return row;
            TextView main = row.findViewById(R.id.simpleDisclosureRow_mainText);
            if (main != null && text.equals(main.getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void sectionSwitchedOffOnTheSortScreenLeavesTonightAndStaysOff() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        tap(R.id.toolbar_tonight);

        topFragment().getView().findViewById(R.id.doneTitleBar_sortButton).performClick();
        idle();
        Fragment sort = topFragment();
        assertTrue(sort instanceof TonightAtAGlanceSortFragment);
        assertEquals("Tonight 2024-04-08 21:30", title(sort));

        RecyclerView rows = sort.getView().findViewById(R.id.tonightSort_mainList);
        // Gives the RecyclerView time to lay out its rows, so that getChildAt finds them. Child 1
        // is the second row, which is Events.
        wait(100);
        View eventsRow = rows.getChildAt(1);
        assertEquals(activity.getString(R.string.titleEvents),
                ((TextView) eventsRow.findViewById(R.id.tonightSortListRow_sectionTitle)).getText().toString());
        SwitchCompat eventsOn = eventsRow.findViewById(R.id.tonightSortList_sectionIsEnable);
        assertTrue(eventsOn.isChecked());
        // Turns the Events section off.
        eventsOn.performClick();

        activity.onBackPressed();
        idle();
        assertTrue(topFragment() instanceof TonightAtAGlanceFragment);
        assertFalse(sectionHeadings().contains(activity.getString(R.string.titleEvents)));
        // With Events gone, the other four headings remain.
        assertEquals(4, sectionHeadings().size());

        // A new visit reads the saved choice.
        activity.onBackPressed();
        idle();
        tap(R.id.toolbar_tonight);
        assertFalse(sectionHeadings().contains(activity.getString(R.string.titleEvents)));
    }

    /** The newest picture of the day on the cloud server fills Tonight's first row. */
    @Test
    public void tonightShowsTheNewestPictureOfTheDayFromTheServer() throws Exception {
        ObservingListsTest.freshLocalUser();
        // The two dates are a day apart; only the later one may show, so the screen must pick the
        // newest date and not the first record found.
        ParseObject older = pictureOfTheDay("2026-12-16", "Horsehead", "Ann Older", "old111");
        ParseObject newer = pictureOfTheDay("2026-12-17", "Orion Nebula", "Bea Newer", "new222");
        try {
            ObservingListsTest.startLocal(this);
            tap(R.id.toolbar_tonight);
            View row = topFragment().getView().findViewById(R.id.tonightListRow_picture_of_the_day_container);
            // The record arrives from the server asynchronously, so the row stays hidden until it
            // is filled.
            ObservingListsTest.await(() -> row.getVisibility() == View.VISIBLE);
            TextView pictureTitle = row.findViewById(R.id.tonightListRow_picture_of_the_day_title);
            assertEquals("Orion Nebula", pictureTitle.getText().toString());
            assertEquals("Bea Newer", ((TextView) row.findViewById(R.id.tonightListRow_picture_of_the_day_author)).getText().toString());

            pictureTitle.performClick();
            idle();
            assertTrue(topFragment() instanceof WebViewFragment);
            // The address is built from the newer record's hash.
            assertEquals("https://www.astrobin.com/new222?r=SIMCUR", ((WebViewFragment) topFragment()).url);
        } finally {
            older.delete();
            newer.delete();
        }
    }

    /**
     * Saves the record on the server before returning it, so the caller can delete it afterwards.
     */
    private static ParseObject pictureOfTheDay(String date, String title, String author, String hash) throws Exception {
        ParseObject record = new ParseObject("PictureOfTheDay");
        record.put(PictureOfTheDay.KEY_IMAGE_OF_DAY_DATE, date);
        record.put(PictureOfTheDay.KEY_TITLE, title);
        record.put(PictureOfTheDay.KEY_REAL_NAME, author);
        record.put(PictureOfTheDay.KEY_HASH, hash);
        record.save();
        return record;
    }
}
