/*
 * Exercises the search screen and what opens from it: typed searches, built-in catalogue lists
 * with their settings row, sort and filter, highlight switch and list making, and the planner with
 * its types, ranges, time and place screens. The star database lives in the native engine, which
 * finds nothing here, so results are checked through alerts, toasts, title text and the settings
 * row rather than through found objects. Work that runs on other threads is waited for with
 * idleUntil, which keeps running the main looper until a condition holds or twenty seconds pass.
 * The last test holds a planner search mid-run by catching its log line, so the screen can be
 * rebuilt under it.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.clickRow;
import static com.norvelin.skysafari.ObservingListsTest.observe;
import static com.norvelin.skysafari.ObservingListsTest.remake;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.skysafari.scparse.ObservingSite;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Search, built-in catalogues, list sort and filter, highlight, list making, planner. */
public class SearchTest extends AppTest {

    /** Runs the main thread until the condition holds, for work done on other threads. */
    static void idleUntil(BooleanSupplier condition) {
        // The deadline is twenty seconds in nanoseconds on the monotonic clock, so changes to the
        // wall clock cannot cut the wait short or stretch it.
        long end = System.nanoTime() + 20_000_000_000L;
        // The condition is tested before any idling, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Each pass first drains the main looper, then yields so the background thread can
            // move on before the next test of the condition.
            idle();
            Thread.yield();
        }
    }

    private ListView searchList() {
        // Only valid while the search screen is on top; on any other screen the lookup returns
        // null.
        return topFragment().getView().findViewById(R.id.search_mainList);
    }

    private ListView objectList() {
        return topFragment().getView().findViewById(R.id.objectList_mainList);
    }

    /** Opens a built-in catalogue from the search screen. */
    private void openCatalogue(String title) {
        tap(R.id.toolbar_search);
        // Tapping the toolbar search button first puts the search list on top, so the catalogue
        // row can be found by its title.
        tapRow(searchList(), title);
    }

    /** On the planner's range screen, picks a date (month from 0) and a time for one end of the range. */
    private void pick(int dateBtn, int timeBtn, int year, int month, int day, int hour, int minute) {
        View range = topFragment().getView();
        // The begin or end button is clicked before the picker is set, so the picked values go to
        // that end of the range.
        range.findViewById(dateBtn).performClick();
        ((DatePicker) range.findViewById(R.id.planner_time_settings_datePicker)).updateDate(year, month, day);
        range.findViewById(timeBtn).performClick();
        TimePicker time = range.findViewById(R.id.planner_time_settings_timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        // Idling after the time is set lets the buttons show the new values before they are read.
        idle();
    }

    private String settingsRowText() {
        // Row 0 of a catalogue list is its settings row; the view is built anew from the adapter
        // with no view to reuse, so it shows the current sort and filter.
        return ((TextView) objectList().getAdapter().getView(0, null, objectList()).findViewById(R.id.objectList_settingsRow_subText)).getText().toString();
    }

    @Test
    public void searchAsksForANameAndReportsWhatTheDatabaseDoesNotHold() {
        startApp();
        tap(R.id.toolbar_search);
        assertTrue(topFragment() instanceof SearchFragment);

        // Searching with an empty name field gives the not-found alert, asking for a name instead
        // of running a search.
        tap(R.id.search_searchBtn);
        AlertDialog alert = latestAlert();
        assertEquals(activity.getString(R.string.searchfrag_searchnotfound), titleOf(alert));
        assertEquals(activity.getString(R.string.searchfrag_searchenterobjectname), messageOf(alert));
        alert.dismiss();

        // The star database is part of the native engine, which is not here: it finds nothing.
        EditText name = topFragment().getView().findViewById(R.id.search_searchTF);
        name.setText("Mars");
        // Pressing Enter in the field starts the search just as the button does.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // The search stays on its own screen, with an alert saying nothing matched.
        assertEquals(activity.getString(R.string.searchfrag_noresultsfound), messageOf(latestAlert()));
        assertTrue(topFragment() instanceof SearchFragment);
    }

    @Test
    public void catalogueRowSelectsTheObjectShowsItsInfoAndRemembersItInHistory() {
        startApp();
        openCatalogue(activity.getString(R.string.searchfrag_brighteststars));

        Fragment list = topFragment();
        assertTrue(list instanceof ObjectListFragment);
        assertEquals(activity.getString(R.string.searchfrag_brighteststars),
                ((TextView) list.getView().findViewById(R.id.doneTitleBar_title)).getText().toString());
        // Settings row, then the Sun, which the list always puts first.
        assertEquals(2, objectList().getAdapter().getCount());
        tapRow(objectList(), "Sun");

        assertTrue(topFragment() instanceof ObjectInfoFragment);
        assertTrue(SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID()));

        // Two back presses leave the info screen and then the list, which puts the search screen
        // on top.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        tapRow(searchList(), activity.getString(R.string.searchfrag_history));
        assertTrue(topFragment() instanceof ObjectListFragment);
        // History row 1 is the first entry after the settings row, and it is the object just
        // viewed.
        assertTrue(TimeTest.showsText(objectList().getAdapter().getView(1, null, objectList()), "Sun"));

        // A catalogue the database holds nothing of stays closed, with a note.
        activity.onBackPressed();
        idle();
        tapRow(searchList(), activity.getString(R.string.searchfrag_messierobjects));
        assertTrue(topFragment() instanceof SearchFragment);
        // A catalogue with nothing to show does not open a list; the screen stays on search and a
        // toast explains why.
        assertEquals(activity.getString(R.string.searchfrag_noobjectstodisplay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACataloguesSettingsRowOpensNoObject() {
        startApp();
        openCatalogue(activity.getString(R.string.searchfrag_brighteststars));
        Fragment list = topFragment();
        // Row 0 is the settings row, so clicking it must leave the same list fragment on top
        // instead of opening an object.
        clickRow(objectList(), 0);
        assertSame(list, topFragment());
    }

    @Test
    public void listSettingsSortTheListRememberTheSortAndFilterToTonight() {
        startApp();
        openCatalogue(activity.getString(R.string.searchfrag_brighteststars));
        ObjectListFragment list = (ObjectListFragment) topFragment();
        // The row reads the sort inside parentheses, and this catalogue starts out sorted by
        // visual magnitude.
        assertEquals("( " + activity.getString(R.string.generic_app_sortedby) + " " + activity.getString(R.string.sortby_visualmagnitude) + " )", settingsRowText());

        tap(R.id.doneTitleBar_filterButton);
        assertTrue(topFragment() instanceof ListSettingsFragment);
        topFragment().getView().findViewById(R.id.listSettings_properNameRB).performClick();
        activity.onBackPressed();
        // The new sort takes effect once the settings screen is closed and the looper has run.
        idle();
        assertEquals("( " + activity.getString(R.string.generic_app_sortedby) + " " + activity.getString(R.string.sortby_propername) + " )", settingsRowText());
        // The chosen sort is kept in the app settings, which hold 1 for this catalogue after the
        // proper-name choice.
        assertEquals(1, activity.settings.getBrightestStarsSort());

        // Visible tonight: the engine's visibility test has no sky to see, so nothing is left.
        tap(R.id.doneTitleBar_filterButton);
        topFragment().getView().findViewById(R.id.listSettings_visibleTonightCB).performClick();
        activity.onBackPressed();
        idle();
        // Filters are appended after the sort, separated by a comma, in the same parentheses.
        assertEquals("( " + activity.getString(R.string.generic_app_sortedby) + " " + activity.getString(R.string.sortby_propername)
                + ", " + activity.getString(R.string.generic_app_visibletonight) + " )", settingsRowText());
        // Only the settings row is left, and the same list fragment stays on top.
        assertEquals(1, objectList().getAdapter().getCount());
        assertSame(list, topFragment());
    }

    @Test
    public void highlightSwitchCirclesTheCatalogueOnTheChart() {
        startApp();
        String title = activity.getString(R.string.searchfrag_brighteststars);
        openCatalogue(title);
        // The switch sits on the settings row; a new catalogue starts not highlighted.
        SwitchMaterial highlight = objectList().getAdapter().getView(0, null, objectList()).findViewById(R.id.objectList_settingsRow_highlightSwitch);
        assertFalse(highlight.isChecked());

        highlight.performClick();
        // Highlight state is kept statically on the activity by list title, so it can be checked
        // without the chart view.
        assertTrue(SkySafariActivity.isListHighlighted(title));
        assertEquals(title, SkySafariActivity.getHighlightedList());

        // A second click clears the highlight again.
        highlight.performClick();
        assertFalse(SkySafariActivity.isListHighlighted(title));
    }

    @Test
    public void catalogueBecomesAnObservingList() {
        startApp();
        String title = activity.getString(R.string.searchfrag_brighteststars);
        openCatalogue(title);
        objectList().getAdapter().getView(0, null, objectList()).findViewById(R.id.objectList_settingsRow_makeObservingListBtn).performClick();

        // The list is made off the main thread, so the test waits until the newest alert carries
        // the created title rather than checking straight away.
        idleUntil(() -> latestAlert() != null && activity.getString(R.string.objectlist_observinglistcreated_title).equals(titleOf(latestAlert())));
        // The message names the catalogue the list was made from.
        assertEquals(String.format(activity.getString(R.string.objectlist_observinglistcreated), title), messageOf(latestAlert()));
    }

    @Test
    public void plannerSearchesTheChosenTypesAndReportsWhatItCannotRead() {
        startApp();
        tap(R.id.toolbar_observe);
        // The observe button opens a popup window rather than a fragment, so the planner button is
        // found through the latest popup Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.observeMenu_plannerBtn).performClick();
        idle();
        assertTrue(topFragment() instanceof PlannerFragment);
        View planner = topFragment().getView();
        TextView timeRow = planner.findViewById(R.id.planner_selectedTimeframeRow).findViewById(R.id.ssviewholder_item_detail_text);
        // A new planner shows its time frame as visible tonight.
        assertEquals(activity.getString(R.string.generic_app_visibletonight), timeRow.getText().toString());

        // No type chosen.
        planner.findViewById(R.id.planner_doSearchBtn).performClick();
        // Each search waits both for the chart view's dontFreeRegions flag to be false and for an
        // alert, since the search finishes on another thread.
        idleUntil(() -> !activity.chartView.dontFreeRegions && latestAlert() != null);
        assertEquals(activity.getString(R.string.plannerfrag_searchalert_mes), messageOf(latestAlert()));
        latestAlert().dismiss();

        // All types, with a magnitude that is no number.
        planner.findViewById(R.id.planner_selectAllBtn).performClick();
        ChipGroup types = planner.findViewById(R.id.planner_typesChipGroup);
        // Select all checks every chip in the group, so the checked count equals the child count.
        assertEquals(types.getChildCount(), types.getCheckedChipIds().size());
        EditText brightest = planner.findViewById(R.id.planner_magRange).findViewById(R.id.searchRangeRow_minTF);
        brightest.setText("bright");
        planner.findViewById(R.id.planner_doSearchBtn).performClick();
        idleUntil(() -> !activity.chartView.dontFreeRegions && latestAlert() != null);
        // The message ends with the text that failed to parse followed by a closing quote.
        assertEquals(activity.getString(R.string.plannerfrag_alert_badrange) + "bright\"", messageOf(latestAlert()));
        latestAlert().dismiss();

        // Any date and any place: the rows say so.
        planner.findViewById(R.id.planner_selectedTimeframeRow).performClick();
        idle();
        // The time and place screens each open on top of the planner; going back applies the
        // choice to the planner's rows, which the held views still show.
        topFragment().getView().findViewById(R.id.planner_time_settings_anyRB).performClick();
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.planner_time_settings_onanydate), timeRow.getText().toString());
        planner.findViewById(R.id.planner_selectedLocationRow).performClick();
        idle();
        topFragment().getView().findViewById(R.id.planner_location_settings_anyRB).performClick();
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.generic_app_anylocation),
                ((TextView) planner.findViewById(R.id.planner_selectedLocationRow).findViewById(R.id.ssviewholder_item_detail_text)).getText().toString());

        // A specific range: the buttons show the dates and times picked, and the row the range, in
        // a date format as Settings → Formats sets it.
        SkyChart.setLocalDateFormat("%a %d/%m/%Y BC");
        planner.findViewById(R.id.planner_selectedTimeframeRow).performClick();
        idle();
        topFragment().getView().findViewById(R.id.planner_time_settings_specificRangeRB).performClick();
        // Months here count from 0, so month 2 is the third month; the end is picked on the
        // following day.
        pick(R.id.planner_time_settings_dateBeginBtn, R.id.planner_time_settings_timeBeginBtn, 2025, 2, 14, 21, 30);
        pick(R.id.planner_time_settings_dateEndBtn, R.id.planner_time_settings_timeEndBtn, 2025, 2, 15, 2, 0);
        View range = topFragment().getView();
        // The four buttons are joined with single spaces to check begin date, begin time, end date
        // and end time in one assertion.
        assertEquals("Fri 14/03/2025 21:30 Sat 15/03/2025 02:00", String.join(" ",
                ((TextView) range.findViewById(R.id.planner_time_settings_dateBeginBtn)).getText(),
                ((TextView) range.findViewById(R.id.planner_time_settings_timeBeginBtn)).getText(),
                ((TextView) range.findViewById(R.id.planner_time_settings_dateEndBtn)).getText(),
                ((TextView) range.findViewById(R.id.planner_time_settings_timeEndBtn)).getText()));
        activity.onBackPressed();
        idle();
        // The planner row shows the begin date and time, then only the end time, even though the
        // end falls on the next day.
        assertEquals("Fri 14/03/2025 21:30 - 02:00", timeRow.getText().toString());

        // A valid range runs the search; the database finds nothing, so the list is empty.
        brightest.setText("6");
        planner.findViewById(R.id.planner_doSearchBtn).performClick();
        // A finished search replaces the planner with an object list whose title gives the count
        // found, here zero.
        idleUntil(() -> !activity.chartView.dontFreeRegions && topFragment() instanceof ObjectListFragment);
        assertEquals(String.format(activity.getString(R.string.objectlist_numFound), 0),
                ((TextView) topFragment().getView().findViewById(R.id.doneTitleBar_title)).getText().toString());
    }

    @Test
    public void plannerSearchAtAnotherSiteLeavesTheChartAtItsOwnPlaceWhenARangeIsNoNumber() {
        startApp();
        // The chart's own longitude and latitude are kept to compare after the search.
        double longitude = SkyChart.getLongitude(), latitude = SkyChart.getLatitude();
        observe(this, R.id.observeMenu_plannerBtn);
        ObservingSite site = ObservingSite.create();
        site.init(51.5, -0.1, "Greenwich");
        ((PlannerFragment) topFragment()).setSiteForPlanner(site);
        View planner = topFragment().getView();
        ((EditText) planner.findViewById(R.id.planner_magRange).findViewById(R.id.searchRangeRow_minTF)).setText("bright");
        planner.findViewById(R.id.planner_doSearchBtn).performClick();
        idleUntil(() -> !activity.chartView.dontFreeRegions && latestAlert() != null);
        // A failed range check must leave the chart exactly at its own place, hence a tolerance of
        // zero.
        assertEquals(longitude, SkyChart.getLongitude(), 0);
        assertEquals(latitude, SkyChart.getLatitude(), 0);
    }

    @Test
    public void plannerSearchThatOutlivesItsScreenEndsWithoutAnError() throws InterruptedException {
        startApp();
        observe(this, R.id.observeMenu_plannerBtn);
        // The search holds at its log line while the font size changes and the screen is made anew.
        CountDownLatch reached = new CountDownLatch(1), remade = new CountDownLatch(1);
        // A one-element array lets the anonymous stream record the search thread, which a plain
        // local variable could not take.
        Thread[] search = new Thread[1];
        // A copy-on-write list takes errors from the handler on the search thread while the test
        // thread reads it later.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        PrintStream log = ShadowLog.stream;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Robolectric writes each log call through ShadowLog.stream as a line starting with
        // priority and tag, so swapping the stream catches the search's doSearch info line; other
        // output is dropped.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only the search's own line blocks; every other log line returns at once.
                if (!line.startsWith("I/doSearch")) return;
                search[0] = Thread.currentThread();
                reached.countDown();
                try {
                    // The search thread waits here until the screen has been made anew, so it
                    // finishes against a screen that is no longer the one that started it.
                    remade.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // Uncaught exceptions on any thread are collected instead of failing elsewhere, so the
        // test can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            topFragment().getView().findViewById(R.id.planner_doSearchBtn).performClick();
            // Waits up to twenty seconds for the search to reach its log line before the screen is
            // rebuilt.
            assertTrue(reached.await(20, TimeUnit.SECONDS));
            // remake recreates the activity at a font scale of 1.3, the font-size change that
            // makes the screen anew.
            remake(this, 1.3f);
            remade.countDown();
            // Joining makes sure the search has fully ended before the looper is drained and
            // errors are checked.
            search[0].join();
            idle();
        } finally {
            // Counting down again in finally frees the search thread even if an assertion above
            // failed, and the original log stream and exception handler are put back for later
            // tests.
            remade.countDown();
            ShadowLog.stream = log;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list shows any collected errors in the failure message.
        assertEquals(List.of(), errors);
    }
}
