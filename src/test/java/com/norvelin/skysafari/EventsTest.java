package com.norvelin.skysafari;

import static com.norvelin.skysafari.TonightTest.APRIL_8_2130_LOCAL;
import static com.norvelin.skysafari.TonightTest.setChartTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The event finder, its filters, the event player and the special sky events. */
public class EventsTest extends AppTest {

    private static final double HOUR = 1 / 24.0;

    private void openEventsFinder() {
        tap(R.id.toolbar_observe);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.observeMenu_EventsFinderBtn).performClick();
        idle();
    }

    /** Taps a button of the screen on top (the screens below have title bars with the same ids). */
    private void tapOnTop(int id) {
        topFragment().getView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) topFragment().getView().findViewById(id)).getText().toString();
    }

    /** Ticks or unticks the check box of the settings row. */
    private void setRow(int rowId, boolean on) {
        CheckBox box = topFragment().getView().findViewById(rowId).findViewById(R.id.ssviewholder_item_cb);
        if (box.isChecked() != on) box.performClick();
    }

    private SkyEventConfigurationJ searchedFor() {
        return ((EventsFinderFragment) topFragment()).config;
    }

    @Test
    public void eventFinderSearchesAWeekFromTheChartDateAndKeepsStartBeforeEnd() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        openEventsFinder();

        assertTrue(topFragment() instanceof EventsFinderFragment);
        assertEquals("Apr 08, 2024", text(R.id.eventsFinder_startTimeButton));
        assertEquals("Apr 15, 2024", text(R.id.eventsFinder_endTimeButton));
        RecyclerView events = topFragment().getView().findViewById(R.id.eventsRv);
        assertEquals(0, events.getAdapter().getItemCount());

        // An end before the start pulls the start back with it.
        topFragment().getView().findViewById(R.id.eventsFinder_endTimeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = dialog.findViewById(R.id.timeDatePicker_datePicker);
        assertEquals(15, date.getDayOfMonth());
        date.updateDate(2024, 3, 1);
        dialog.dismiss();
        idle();
        assertEquals("Apr 01, 2024", text(R.id.eventsFinder_endTimeButton));
        assertEquals("Apr 01, 2024", text(R.id.eventsFinder_startTimeButton));
    }

    @Test
    public void filterScreenChoosesWhichEventsAreSearched() {
        startApp();
        openEventsFinder();
        SkyEventConfigurationJ all = searchedFor();
        assertEquals(EventFinderSettingsFragment.MAJOR_EVENT_TYPES, all.filter);
        assertEquals(1 | 2 | 4 | 8, all.lunarPhaseConfigFilter);
        assertFalse(all.visibleFromAnywhere);

        // Full moons off in the lunar phase pane, events seen from anywhere.
        tapOnTop(R.id.doneTitleBar_filterButton);
        assertTrue(topFragment() instanceof EventFinderSettingsFragment);
        topFragment().getView().findViewById(R.id.eventfindersettings_fromAnywhereRB).performClick();
        topFragment().getView().findViewById(R.id.eventfindersettings_lunarphaseVH).findViewById(R.id.ssviewholder_item_righticon).performClick();
        idle();
        assertTrue(topFragment() instanceof EventFinderSettingsLunarPhaseFragment);
        topFragment().getView().findViewById(R.id.eventfindersettings_lunarphase_fullmoonCB).performClick();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals(1 | 2 | 8, searchedFor().lunarPhaseConfigFilter);
        assertTrue(searchedFor().visibleFromAnywhere);

        // With the whole lunar phase group off, none of its phases is searched.
        tapOnTop(R.id.doneTitleBar_filterButton);
        setRow(R.id.eventfindersettings_lunarphaseVH, false);
        activity.onBackPressed();
        idle();
        assertEquals(0, searchedFor().filter & SkyEvents.SKYEVENT_LUNAR_PHASE);
        assertEquals(0, searchedFor().lunarPhaseConfigFilter);

        // Reset brings back every event type and phase; where events are seen from stays.
        tapOnTop(R.id.doneTitleBar_filterButton);
        tapOnTop(R.id.doneTitleBar_resetButton);
        assertTrue(((CheckBox) topFragment().getView().findViewById(R.id.eventfindersettings_lunarphaseVH)
                .findViewById(R.id.ssviewholder_item_cb)).isChecked());
        activity.onBackPressed();
        idle();
        assertEquals(EventFinderSettingsFragment.MAJOR_EVENT_TYPES, searchedFor().filter);
        assertEquals(1 | 2 | 4 | 8, searchedFor().lunarPhaseConfigFilter);
        assertTrue(searchedFor().visibleFromAnywhere);
    }

    /**
     * The engine finds no events here, so the player is opened as an event row opens it, with an
     * event as the engine reports one (its sky objects left out: there are none to point at).
     */
    @Test
    public void eventPlayerShowsTheEventTimeAndLoopsThroughIt() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        openEventsFinder();
        SkyEventJ eclipse = new SkyEventJ();
        eclipse.description = "Total Solar Eclipse";
        eclipse.dateStr = "2024 Apr 08";
        eclipse.timeStr = "13:17";
        eclipse.jdStart = 2460409.25;
        eclipse.jdMax = eclipse.jdStart + HOUR;
        eclipse.jdEnd = eclipse.jdStart + 2 * HOUR;
        eclipse.latMax = 0.44;
        eclipse.lonMax = -1.82;
        EventFinderDetailFragment player = new EventFinderDetailFragment();
        player.setEvent(eclipse);
        CommonFragment.addFragment(player, R.id.mainContentView);
        idle();

        assertFalse(activity.settings.isRealTime());
        // It starts at the event's best time and plays on at once, a minute a step.
        assertEquals(eclipse.jdMax, SkyChart.getJulianDate(), 3 / 1440.0);
        assertEquals("2024 Apr 08", text(R.id.startDateTv));
        assertEquals("13:17", text(R.id.startTimeTv));
        assertEquals(String.format(activity.getString(R.string.eventFinderDetailFrag_eventStartTime),
                activity.getString(R.string.eventFinderDetailFrag_local)), text(R.id.startTitleTv));
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.timeFlowView).getVisibility());
        assertFalse(SkyChart.getDrawHorizon());

        // Two hours at a minute a step: it plays on and starts again at the beginning.
        double lowest = Double.MAX_VALUE, highest = 0;
        for (int i = 0; i < 200; i++) {
            wait(50);
            lowest = Math.min(lowest, SkyChart.getJulianDate());
            highest = Math.max(highest, SkyChart.getJulianDate());
        }
        assertTrue(lowest < eclipse.jdStart + 0.1 * HOUR);
        assertTrue(highest <= eclipse.jdEnd + 1.1 / 1440);
    }

    /**
     * No screen of this edition opens the special sky events list, so it is opened as Tonight at
     * a Glance would have opened it.
     */
    @Test
    public void premiumOnlySkyEventShowsTheSubscribeOfferInsteadOfTheEvent() {
        startApp();
        CommonFragment.addFragment(new SavedSkyEventsFragment(), R.id.mainContentView);
        idle();
        RecyclerView list = topFragment().getView().findViewById(R.id.special_events_list);
        // With a cloud server the list is asked for; without one (here) the built-in eclipse shows.
        SearchTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        wait(100);
        assertEquals(1, list.getAdapter().getItemCount());
        View eclipseRow = list.getChildAt(0);
        assertFalse(((TextView) eclipseRow.findViewById(R.id.event_title)).getText().toString().endsWith("(Try Free)"));

        eclipseRow.performClick();
        idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet");
        assertEquals(activity.getString(R.string.tonight_bottom_sheet_title),
                ((TextView) offer.getDialog().findViewById(R.id.bottomSheet_title)).getText().toString());
        assertTrue(topFragment() instanceof SavedSkyEventsFragment);

        // Its first action leads to the subscriptions.
        offer.getDialog().findViewById(R.id.bottomSheet_firstaction).performClick();
        idle();
        assertTrue(topFragment() instanceof SubscriptionsFragment);
    }

    /** The event page is reached only through the special events list (premium), so it is opened as that list would. */
    @Test
    public void viewFromOrbitOfAnEclipseNeedsASubscription() {
        startApp();
        EventDetailFragment page = new EventDetailFragment();
        page.setSavedSkyEvent(EclipseFragment.createMostRecentEclipseSavedSkyEvent());
        CommonFragment.addFragment(page, R.id.mainContentView);
        idle();
        View viewFromOrbit = page.getView().findViewById(R.id.eventDetail_viewFromOrbit);
        assertEquals(View.VISIBLE, viewFromOrbit.getVisibility());

        viewFromOrbit.performClick();
        idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eclipseOrbit");
        assertEquals(activity.getString(R.string.generic_app_subscriptionrequired),
                ((TextView) offer.getDialog().findViewById(R.id.bottomSheet_title)).getText().toString());
        assertFalse(SkyChart.inOrbitMode());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet"));
    }

    /**
     * The eclipse countdown page has no caller in this edition either; it is opened as a caller
     * would, with its built-in 2024 event, and leads to the event's map page.
     */
    @Test
    public void eclipsePageCountsDownLinksItsArticlesAndGatesTheGuideOnItsMapPage() {
        startApp();
        CommonFragment.addFragment(new EclipseFragment(), R.id.mainContentView);
        idle();
        assertEquals("2024 Total Eclipse", text(R.id.titleTv));
        // The eclipse is over: nothing left to count.
        assertEquals("0", text(R.id.daysNumberTv));
        assertEquals("0", text(R.id.secsNumberTv));

        tapOnTop(R.id.eclipse_viewingAndSafetyBtn);
        assertEquals("https://articles.example/feature-articles/2024-total-solar-eclipse.html", ((WebViewFragment) topFragment()).url);
        activity.onBackPressed();
        idle();

        tapOnTop(R.id.interactiveMapBt);
        assertTrue(topFragment() instanceof SavedSkyEventFragment);
        tapOnTop(R.id.viewSafetyGuideBt);
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eventGuide");
        assertEquals(activity.getString(R.string.generic_app_subscriptionrequired),
                ((TextView) offer.getDialog().findViewById(R.id.bottomSheet_title)).getText().toString());
        assertTrue(topFragment() instanceof SavedSkyEventFragment);
    }
}
