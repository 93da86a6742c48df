/*
 * Opens object info for the Sun and checks the switch between its data list and its description,
 * which view a later visit opens, and the info screen's action buttons. sun() fills a fresh
 * SkyObjectID as the Sun, and openInfoForTheSun selects it, tells the activity and opens info from
 * the selection menu popup. popup reads the newest popup window, and showing treats a view as
 * showing only while it has a parent.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Object info and its actions. The engine holds no sky objects here, so an object is
 * selected as a chart tap or list row would select it, and its data rows stay empty.
 */
public class ObjectInfoTest extends AppTest {

    private static SkyObjectID sun() {
        SkyObjectID sun = new SkyObjectID();
        // setSunSkyObjectID fills the passed id in place, so the same object is returned.
        SkyObjectID.setSunSkyObjectID(sun);
        return sun;
    }

    /** Selects the Sun and opens its info from the selection menu. */
    private View openInfoForTheSun() {
        SkyChart.setSelectedObject(sun());
        // Must follow setSelectedObject so the activity takes up the new selection before the
        // selection menu is opened.
        activity.updateSelectedObject();
        tap(R.id.toolbar_selection);
        popup().findViewById(R.id.selectionMenu_infoBtn).performClick();
        idle();
        assertTrue(topFragment() instanceof ObjectInfoFragment);
        return topFragment().getView();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean showing(View screen, int id) {
        View v = screen.findViewById(id);
        // A view that is found but has no parent counts as not showing.
        return v != null && v.getParent() != null;
    }

    @Test
    public void infoShowsDataOrDescriptionAndTheNextVisitOpensTheSameOne() {
        startApp();
        View info = openInfoForTheSun();
        assertTrue(showing(info, R.id.objectInfo_mainListContainer));
        // The description container is not in the hierarchy at all, so findViewById returns null
        // rather than a hidden view.
        assertNull(info.findViewById(R.id.objectInfo_descriptionContainer));

        // Tapping the summary replaces the list container with the description container, so the
        // list can no longer be found.
        info.findViewById(R.id.objectInfo_summaryView).performClick();
        assertNotNull(info.findViewById(R.id.objectInfo_descriptionContainer));
        assertNull(info.findViewById(R.id.objectInfo_mainListContainer));

        activity.onBackPressed();
        idle();
        info = openInfoForTheSun();
        // Reopening info for the same object shows the description again, the view chosen on the
        // last visit.
        assertNotNull(info.findViewById(R.id.objectInfo_descriptionContainer));
        info.findViewById(R.id.objectInfo_backButton).performClick();
        assertNotNull(info.findViewById(R.id.objectInfo_mainListContainer));
    }

    @Test
    public void infoActionsShowGalaxyViewListsHoldingItNoSurveyImageOfTheSunAndCentreIt() {
        startApp();
        View info = openInfoForTheSun();

        info.findViewById(R.id.objectInfo_galaxyViewBtn).performClick();
        idle();
        assertTrue(topFragment() instanceof GalaxyViewFragment);
        activity.onBackPressed();
        idle();

        info.findViewById(R.id.objectInfo_moreBtn).performClick();
        popup().findViewById(R.id.objectInfo_showListsContainingObjectBtn).performClick();
        idle();
        assertTrue(topFragment() instanceof ObservingListsFragment);
        activity.onBackPressed();
        idle();

        // The sky survey holds stars and deep-sky objects only.
        info.findViewById(R.id.objectInfo_moreBtn).performClick();
        popup().findViewById(R.id.objectInfo_showDSSImageBtn).performClick();
        idle();
        // The Sun is neither a star nor a deep-sky object, so an alert is shown and the info
        // screen stays on top.
        assertEquals("The selected object needs to be a star or deep sky object.", messageOf(latestAlert()));
        latestAlert().dismiss();
        assertTrue(topFragment() instanceof ObjectInfoFragment);

        // The selection is replaced with an empty id before centring, so finding the Sun selected
        // afterwards shows that the button selects the info screen's own object.
        SkyChart.setSelectedObject(new SkyObjectID());
        info.findViewById(R.id.objectInfo_centerBtn).performClick();
        idle();
        // Centring closes the info screen and shows the chart.
        assertNull(topFragment());
        assertTrue(SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chartViewHolder).getVisibility());
    }
}
