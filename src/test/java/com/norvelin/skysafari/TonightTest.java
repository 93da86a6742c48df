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
import androidx.fragment.app.DialogFragment;
import com.parse.ParseObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Jobs M1 and M2: Tonight at a Glance, its sort screen and the picture of the day. */
public class TonightTest extends AppTest {

    /** 2024 April 8, 21:30 at UTC-5, i.e. April 9, 02:30 UT. */
    static final double APRIL_8_2130_LOCAL = 2460409.5 + 2.5 / 24;

    /** Stops the clock and puts the chart at a fixed local date in a UTC-5 zone. */
    static void setChartTime(SkySafariActivity activity, double jd) {
        activity.settings.setRealTime(false);
        SkyChart.setTimeZone(-5 / 24.0);
        activity.setJulianDate(jd);
    }

    /** The section headings Tonight shows, top to bottom. */
    private List<String> sectionHeadings() {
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
        assertEquals("Tonight 2024-04-08 21:30", title(tonight));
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
        wait(100);
        View eventsRow = rows.getChildAt(1);
        assertEquals(activity.getString(R.string.titleEvents),
                ((TextView) eventsRow.findViewById(R.id.tonightSortListRow_sectionTitle)).getText().toString());
        SwitchCompat eventsOn = eventsRow.findViewById(R.id.tonightSortList_sectionIsEnable);
        assertTrue(eventsOn.isChecked());
        eventsOn.performClick();

        activity.onBackPressed();
        idle();
        assertTrue(topFragment() instanceof TonightAtAGlanceFragment);
        assertFalse(sectionHeadings().contains(activity.getString(R.string.titleEvents)));
        assertEquals(4, sectionHeadings().size());

        // A new visit reads the saved choice.
        activity.onBackPressed();
        idle();
        tap(R.id.toolbar_tonight);
        assertFalse(sectionHeadings().contains(activity.getString(R.string.titleEvents)));
    }

    /**
     * No screen in this edition builds a picture-of-the-day row, so the row is made here as
     * Tonight's caller would, from a picture record that can be placed in the chart.
     */
    @Test
    public void pictureOfTheDayInTheChartIsOfferedWithASubscriptionWhenNotPremium() {
        startApp();
        setChartTime(activity, APRIL_8_2130_LOCAL);
        tap(R.id.toolbar_tonight);
        TonightAtAGlanceFragment tonight = (TonightAtAGlanceFragment) topFragment();
        ParseObject record = new ParseObject("PictureOfTheDay");
        record.put(PictureOfTheDay.KEY_TITLE, "Orion Nebula");
        record.put(PictureOfTheDay.KEY_RA, "83.8");
        record.put(PictureOfTheDay.KEY_DEC, "-5.4");
        record.put(PictureOfTheDay.KEY_W, 4000);
        record.put(PictureOfTheDay.KEY_H, 3000);
        record.put(PictureOfTheDay.KEY_PIXSCALE, "1.5");
        record.put(PictureOfTheDay.KEY_ORIENTATION, "92");
        new PictureOfTheDay(record, tonight).setRowViewFromObject(tonight.getView(), 300);
        TextView pictureTitle = tonight.getView().findViewById(R.id.tonightListRow_picture_of_the_day_title);
        assertEquals("Orion Nebula", pictureTitle.getText().toString());
        double fieldBefore = SkyChart.getFieldAngle();

        pictureTitle.performClick();
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EquipmentSettingsSelectionMenu");
        TextView displayInChart = menu.getDialog().findViewById(R.id.pictureOfTheDayActionsMenuDisplayInChart);
        assertEquals(activity.getString(R.string.subscription_premium_suffix,
                activity.getString(R.string.tonight_picture_of_the_day_actions_displayInChart)), displayInChart.getText().toString());
        displayInChart.performClick();
        idle();

        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet");
        TextView offerTitle = offer.getDialog().findViewById(R.id.bottomSheet_title);
        assertEquals(activity.getString(R.string.tonight_bottom_sheet_title), offerTitle.getText().toString());
        assertEquals(fieldBefore, SkyChart.getFieldAngle(), 0);
        assertTrue(topFragment() instanceof TonightAtAGlanceFragment);
    }
}
