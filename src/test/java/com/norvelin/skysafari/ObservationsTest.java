/*
 * Robolectric tests for the observation log, the observation editor and observing sessions, run
 * against a fresh device user whose data is kept only in the local datastore. Each test starts the
 * app through the helpers statically imported from ObservingListsTest, records observations with
 * observation(), which stops the chart clock at a chosen Julian date and stores the result, and
 * then drives the screens through toolbar menus, list rows and dialogs. Sessions are attached to
 * new observations asynchronously, so tests poll with await before reading a session, its site or
 * its end time. Row texts come from adapters, so rows that are off screen are read too.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.M13;
import static com.norvelin.skysafari.ObservingListsTest.M31;
import static com.norvelin.skysafari.ObservingListsTest.M33;
import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.back;
import static com.norvelin.skysafari.ObservingListsTest.clickRow;
import static com.norvelin.skysafari.ObservingListsTest.mainList;
import static com.norvelin.skysafari.ObservingListsTest.observe;
import static com.norvelin.skysafari.ObservingListsTest.remake;
import static com.norvelin.skysafari.ObservingListsTest.rowTexts;
import static com.norvelin.skysafari.ObservingListsTest.save;
import static com.norvelin.skysafari.ObservingListsTest.saveList;
import static com.norvelin.skysafari.ObservingListsTest.selectionMenu;
import static com.norvelin.skysafari.ObservingListsTest.startLocal;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static com.norvelin.skysafari.ObservingListsTest.tapTop;
import static com.norvelin.skysafari.ObservingListsTest.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** The observation log, recording and editing observations, and observing sessions. */
public class ObservationsTest extends AppTest {
    /** 2024-04-08 00:00 UT. */
    static final double JD = 2460408.5;

    /**
     * Runs before every test, so each one starts logged out with every observing pin emptied and
     * no lists, observations, sessions or sites left over from an earlier test.
     */
    @Before
    public void freshInstall() throws ParseException {
        ObservingListsTest.freshLocalUser();
    }

    @Test
    public void observationLogSortsByDateOrNameAndFiltersByText() {
        startLocal(this);
        // The three are stored out of time order. The default newest-first sort must show M33
        // (JD+0.1), then M13 (JD+0.05), then M31 (JD).
        observation(M31, JD);
        observation(M33, JD + 0.1);
        observation(M13, JD + 0.05);

        observe(this, R.id.observeMenu_observationsBtn);
        assertEquals(activity.getString(R.string.allobsfrag_title, 3), titleBar(this));
        assertEquals(List.of("M33", "M13", "M31"), names(mainList(this)));

        ((EditText) activity.findViewById(R.id.observations_filterTF)).setText("m3");
        wait(400);
        assertEquals(List.of("M33", "M31"), names(mainList(this)));
        tap(R.id.observations_filterCancelBtn);
        wait(400);

        // The settings screen is reached from the top screen's title bar; choosing by-name and
        // going back must give the ascending order M13, M31, M33.
        tapTop(this, R.id.doneTitleBar_filterButton);
        tap(R.id.observations_filter_settings_byNameRB);
        back(this);
        assertEquals(List.of("M13", "M31", "M33"), names(mainList(this)));
    }

    @Test
    public void showObservationsForTheSelectedObjectListsOnlyItsOwn() {
        startLocal(this);
        observation(M31, JD);
        observation(M33, JD + 0.1);
        // M31 is observed twice and M33 once, so exactly two rows, both M31, must come back for
        // the selected M31.
        observation(M31, JD + 0.2);
        SkyChart.setSelectedObject(M31);

        selectionMenu(this, R.id.selectionMenu_showObservationsBtn);
        assertEquals(List.of("M31", "M31"), names(mainList(this)));
    }

    @Test
    public void newObservationOfTheSelectedObjectOpensItsEditorInANewSession() {
        startLocal(this);
        // With the clock stopped at JD, the new observation's begin time must equal JD to within
        // 1e-9 days.
        atTime(JD);
        SkyChart.setSelectedObject(M31);

        selectionMenu(this, R.id.selectionMenu_createNewObservationBtn);
        await(() -> topFragment() instanceof ObservationFragment);
        assertEquals("M31", titleBar(this));
        SkyObjectObservation made = UserData.currentUserData().getSkyObjectObservations().get(0);
        assertEquals(JD, made.getBeginJD(), 1e-9);
        // The session is attached after the editor opens, so the test polls for it before checking
        // that it got the untitled session name.
        await(() -> made.getSession() != null);
        assertEquals(activity.getString(R.string.generic_untitledSessionName), made.getSession().getName());
    }

    @Test
    public void observationsNearbyWithinSixHoursOfTheSessionEndShareItAndExtendIt() {
        startLocal(this);
        at(51.5, -0.1);
        SkyObjectObservation first = observation(M31, JD);
        // Waiting for the site as well as the session means the first session already has a
        // location when the second observation is compared against it.
        await(() -> first.getSession() != null && first.getSession().getSite() != null);
        ObservingSession session = first.getSession();

        // JD+0.2 is 0.2 days (4.8 hours) after the session's end at JD, inside six hours, so M33
        // joins the session and moves its end to JD+0.2.
        SkyObjectObservation second = observation(M33, JD + 0.2);
        assertSame(session, second.getSession());
        assertEquals(JD + 0.2, session.getEndJD(), 1e-9);

        // JD+0.5 is 0.3 days (7.2 hours) after the end at JD+0.2, beyond six hours, so a second
        // session must be made.
        SkyObjectObservation third = observation(M13, JD + 0.2 + 0.3);
        await(() -> third.getSession() != null);
        assertNotSame(session, third.getSession());

        // The fourth observation is only 0.05 days after the third but 0.1 degree of latitude
        // further north, and it must still get its own session, giving three in all.
        at(51.6, -0.1);
        SkyObjectObservation fourth = observation(M13, JD + 0.55);
        await(() -> fourth.getSession() != null);
        assertNotSame(third.getSession(), fourth.getSession());
        assertEquals(3, UserData.currentUserData().getObservingSessions().size());
    }

    @Test
    public void editorKeepsSeeingAndNotesAndDeletesOnlyAfterAsking() {
        startLocal(this);
        SkyObjectObservation obs = observation(M31, JD);
        openObservation("M31");

        tap(R.id.observationEdit_seeingBtn);
        PopupMenu seeing = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the menu item whose id is 3. The assertions tie it to the seeing III label and to
        // getSeeing() returning 3.
        shadowOf(seeing).getOnMenuItemClickListener().onMenuItemClick(seeing.getMenu().findItem(3));
        assertEquals(activity.getString(R.string.observationEdit_seeingIII), buttonText(R.id.observationEdit_seeingBtn));
        ((EditText) activity.findViewById(R.id.observationEdit_commentsTF)).setText("Dust lanes visible");
        // The seeing and comment values are only checked after leaving the editor with back, so
        // the stored values are read only once the editor is left.
        back(this);
        assertEquals(3, obs.getSeeing());
        assertEquals("Dust lanes visible", obs.getComments());

        openObservation("M31");
        tap(R.id.observationEdit_deleteObsBtn);
        // Declining the delete prompt must leave the editor on top. Only the positive button
        // removes the observation, after which the log title shows a count of 0.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(topFragment() instanceof ObservationFragment);
        tap(R.id.observationEdit_deleteObsBtn);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> topFragment() instanceof ObservationsFragment);
        assertEquals(activity.getString(R.string.allobsfrag_title, 0), titleBar(this));
    }

    @Test
    public void pickingAListWithoutTheObjectOffersToAddItAndLinksTheList() {
        startLocal(this);
        ObservingList with = saveList("Galaxies", M31);
        ObservingList without = saveList("Clusters", M13);
        SkyObjectObservation obs = observation(M31, JD);
        openObservation("M31");

        tap(R.id.observationEdit_observingListBtn);
        List<String> rows = rowTexts(mainList(this));
        // Rows whose text starts with " (" are dropped before comparing, so only the two section
        // headers and the list titles are checked, in order.
        assertEquals(List.of(activity.getString(R.string.observingListsFrag_listsContainingObject), "Galaxies",
                activity.getString(R.string.observingListsFrag_listsWithoutObject), "Clusters"),
                rows.stream().filter(s -> !s.startsWith(" (")).collect(java.util.stream.Collectors.toList()));
        // Clusters holds only M13, so picking it must ask to add M31 before linking. Confirming
        // both adds the object and links the list to the observation.
        tapRow(mainList(this), "Clusters");
        assertEquals(activity.getString(R.string.observationEdit_addObjectToListQuery), messageOf(latestAlert()));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(without.contains(SkyObjectHashMap.createWithSkyObjectID(M31)));
        assertSame(without, obs.getObservingList());
        assertEquals("Clusters", buttonText(R.id.observationEdit_observingListBtn));
        tap(R.id.observationEdit_observingListClearBtn);
        assertEquals(activity.getString(R.string.generic_none), buttonText(R.id.observationEdit_observingListBtn));
        // Clearing the link must leave Galaxies, which already held M31, at its single object.
        assertEquals(1, with.getSkyObjectsList().size());
    }

    @Test
    public void equipmentPickedForTheObservationIsListedAndCanBeRemoved() {
        startLocal(this);
        Equipment eyepiece = Equipment.createForType(EquipmentBase.TYPE_EYEPIECE);
        eyepiece.setName("Plossl 25");
        // The eyepiece is stored before the editor opens, so the equipment picker has a row for
        // it.
        save(eyepiece);
        SkyObjectObservation obs = observation(M31, JD);
        openObservation("M31");

        tap(R.id.observationEdit_addEquipmentBtn);
        assertTrue(topFragment() instanceof ScopeEquipmentFragment);
        tapRow(mainList(this), EquipmentTest.label(eyepiece));
        assertTrue(topFragment() instanceof ObservationFragment);
        ListView equipment = activity.findViewById(R.id.observationEdit_equipmentList);
        assertTrue(rowTexts(equipment).contains(EquipmentTest.label(eyepiece)));
        assertEquals(List.of(eyepiece), obs.getEyepieces());

        // The remove button stays disabled until a row of the equipment list is selected, so
        // clickRow comes before the tap.
        assertFalse(activity.findViewById(R.id.observationEdit_removeEquipmentBtn).isEnabled());
        clickRow(equipment, 0);
        tap(R.id.observationEdit_removeEquipmentBtn);
        assertTrue(obs.getEyepieces().isEmpty());
        assertTrue(rowTexts(equipment).isEmpty());
    }

    @Test
    public void sessionsScreenCreatesASessionAndDeletesItInEditMode() {
        startLocal(this);
        observe(this, R.id.observeMenu_sessionsBtn);
        tap(R.id.sessions_createNewBtn);
        await(() -> topFragment() instanceof ObservingSessionFragment);
        assertEquals(activity.getString(R.string.generic_untitledSessionName),
                ((EditText) activity.findViewById(R.id.session_nameText)).getText().toString());
        back(this);

        // The new session must show in the title count and its row must report zero observations.
        assertEquals(activity.getString(R.string.sessionsFrag_title, 1), titleBar(this));
        assertTrue(rowTexts(mainList(this)).contains(activity.getString(R.string.sessionsFrag_observationCount, 0)));
        tapTop(this, R.id.doneTitleBar_editButton);
        clickRow(mainList(this), 0);
        // Sessions are deleted from edit mode without a confirmation alert, unlike observing
        // lists, so the test only polls the stored sessions.
        tapTop(this, R.id.editableList_trashBtn);
        await(() -> UserData.currentUserData().getObservingSessions().isEmpty());
        assertTrue(rowTexts(mainList(this)).isEmpty());
    }

    @Test
    public void sessionMadeOrDeletedWhileTheScreenIsMadeAnewLeavesTheNewScreenStanding() {
        startLocal(this);
        observe(this, R.id.observeMenu_sessionsBtn);
        // Clicks without tapTop, which would run the main looper. Creation is still pending when
        // the font-scale change rebuilds the activity and its screens.
        topFragment().getView().findViewById(R.id.sessions_createNewBtn).performClick();
        remake(this, 1.3f);
        await(() -> UserData.currentUserData().getObservingSessions().size() == 1);
        // After the datastore work ends, the queued main-thread callbacks run against the rebuilt
        // screens, and the new screen must then show the count of 1.
        idle();
        assertEquals(activity.getString(R.string.sessionsFrag_title, 1), titleBar(this));

        tapTop(this, R.id.doneTitleBar_editButton);
        clickRow(mainList(this), 0);
        topFragment().getView().findViewById(R.id.editableList_trashBtn).performClick();
        remake(this, 1f);
        await(() -> UserData.currentUserData().getObservingSessions().isEmpty());
        idle();
        assertTrue(topFragment() instanceof ObservingSessionsFragment);
    }

    @Test
    public void sessionsCountTheirOwnObservationsAndFilterByTheirTargets() {
        startLocal(this);
        // London gets M31 and M33 0.1 days apart, so they share a session. Paris is two days later
        // and elsewhere, so M13 gets a session of its own.
        at(51.5, -0.1);
        SkyObjectObservation first = observation(M31, JD);
        await(() -> first.getSession() != null && first.getSession().getSite() != null);
        observation(M33, JD + 0.1);
        at(48.9, 2.3);
        SkyObjectObservation other = observation(M13, JD + 2);
        await(() -> other.getSession() != null);
        first.getSession().setName("London");
        other.getSession().setName("Paris");

        observe(this, R.id.observeMenu_sessionsBtn);
        ListView sessions = mainList(this);
        List<String> rows = rowTexts(sessions);
        // rowTexts flattens every row's visible texts into one list, so the observation count is
        // read as the second text after the session name. This depends on the order of texts
        // within the row layout.
        assertEquals(activity.getString(R.string.sessionsFrag_observationCount, 1), rows.get(rows.indexOf("Paris") + 2));
        assertEquals(activity.getString(R.string.sessionsFrag_observationCount, 2), rows.get(rows.indexOf("London") + 2));

        ((EditText) activity.findViewById(R.id.sessions_filterTF)).setText("M33");
        assertEquals(1, sessions.getAdapter().getCount());
        assertTrue(rowTexts(sessions).get(0).startsWith("London"));
    }

    @Test
    public void sessionEditorRenamesTheSessionAndPicksItsSite() {
        startLocal(this);
        ObservingSite site = ObservingSite.create();
        // init takes latitude, longitude and name, the same order at() takes.
        site.init(51.5, -0.1, "Greenwich");
        save(site);
        observe(this, R.id.observeMenu_sessionsBtn);
        tap(R.id.sessions_createNewBtn);
        await(() -> topFragment() instanceof ObservingSessionFragment);
        ObservingSession session = UserData.currentUserData().getObservingSessions().get(0);

        ((EditText) activity.findViewById(R.id.session_nameText)).setText("Star party");
        ((EditText) activity.findViewById(R.id.session_commentsText)).setText("Clear and calm");
        tap(R.id.session_siteButton);
        assertTrue(topFragment() instanceof ObservingSitesFragment);
        tapRow(mainList(this), "Greenwich");
        assertTrue(topFragment() instanceof ObservingSessionFragment);
        assertSame(site, session.getSite());
        assertEquals("Greenwich", buttonText(R.id.session_siteButton));

        // Leaving the editor with back is what must store the typed name and comments and show the
        // new name in the sessions list.
        back(this);
        assertEquals("Star party", session.getName());
        assertEquals("Clear and calm", session.getComments());
        assertTrue(rowTexts(mainList(this)).contains("Star party"));

        tapRow(mainList(this), "Star party");
        // Deleting from the session editor returns to the sessions list, and the renamed session
        // must no longer be among its rows.
        tap(R.id.session_deleteSessionBtn);
        await(() -> topFragment() instanceof ObservingSessionsFragment);
        assertFalse(rowTexts(mainList(this)).contains("Star party"));
    }

    //
    // Helpers
    //

    /** The chart's clock stopped at a given moment, as the time controls leave it. */
    void atTime(double jd) {
        // Turning real time off keeps the chart from moving the clock away from jd before an
        // observation reads it.
        activity.settings.setRealTime(false);
        SkyChart.setJulianDate(jd);
    }

    /** The chart's location in degrees. */
    static void at(double latitude, double longitude) {
        // SkyChart.setLocation takes longitude before latitude, both in radians, so the arguments
        // are swapped and converted here. The third argument is passed as 0.
        SkyChart.setLocation(Math.toRadians(longitude), Math.toRadians(latitude), 0);
    }

    /** An observation recorded by the app's own code at the chart's time jd, and stored. */
    SkyObjectObservation observation(SkyObjectID id, double jd) {
        atTime(jd);
        // Passes null for the observing list, whereas the list-filter test passes a list. The
        // chart time set just above becomes the observation's begin time.
        SkyObjectObservation obs = activity.createNewObservationFor(SkyObjectHashMap.createWithSkyObjectID(id), null);
        // save blocks until the datastore reports completion, so callers may read the
        // observation's stored state right away.
        save(obs);
        return obs;
    }

    void openObservation(String name) {
        // Opens the log only when it is not already on top, so a second call after going back
        // reuses the existing log screen.
        if (!(topFragment() instanceof ObservationsFragment)) observe(this, R.id.observeMenu_observationsBtn);
        tapRow(mainList(this), name);
        assertTrue(topFragment() instanceof ObservationFragment);
    }

    String buttonText(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /** The object names of the log's rows, top to bottom. */
    static List<String> names(ListView list) {
        List<String> all = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, including
            // rows the ListView has not laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            all.add(((android.widget.TextView) row.findViewById(R.id.observationListRow_mainText)).getText().toString());
        }
        return all;
    }
}
