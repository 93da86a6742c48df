/*
 * Robolectric tests for observing lists on a user with no cloud backup, plus the static helpers
 * the other test classes import. A fresh local user is made before each test. startLocal starts
 * the app and waits for user data to load, and screens are then driven through toolbar popups,
 * list rows and alert buttons. Stored state is checked through UserData and by querying the Parse
 * local datastore pins directly. Each action helper runs the main looper afterwards, and await
 * alternates looper runs with short real-time sleeps until a condition holds or a deadline passes.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListAux;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseObject;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The observing lists, kept on the device (the user keeps no LiveSky backup, so the
 * app works with its automatic anonymous user and its local datastore alone).
 */
public class ObservingListsTest extends AppTest {
    /**
     * The three sky objects the test classes share through static import. Only the names and types
     * passed here are relied on by the assertions.
     */
    static final SkyObjectID M31 = new SkyObjectID(4, 7, 31, 0, "M31", SkyObject.TYPE_SPIRAL_GALAXY);
    static final SkyObjectID M33 = new SkyObjectID(4, 7, 33, 0, "M33", SkyObject.TYPE_SPIRAL_GALAXY);
    static final SkyObjectID M13 = new SkyObjectID(4, 9, 13, 0, "M13", SkyObject.TYPE_GLOBULAR_CLUSTER);

    @Before
    public void freshInstall() throws ParseException {
        freshLocalUser();
    }

    @Test
    public void listsScreenShowsEachListWithItsObjectCount() {
        startLocal(this);
        // The lists are stored before the screen opens, so the title must count 2 and the rows
        // must show each list's object count.
        saveList("Autumn galaxies", M31, M33);
        saveList("Clusters", M13);

        observe(this, R.id.observeMenu_observingListBtn);
        assertEquals(activity.getString(R.string.observingListsFrag_title, 2), titleBar(this));
        List<String> rows = rowTexts(mainList(this));
        assertTrue(rows.contains("Autumn galaxies"));
        assertTrue(rows.contains(activity.getString(R.string.observingListsFrag_numObjects, 2)));
        assertTrue(rows.contains(activity.getString(R.string.observingListsFrag_numObjects, 1)));
    }

    @Test
    public void newListOpensInTheEditorAndIsKeptOnTheDevice() throws ParseException {
        startLocal(this);
        observe(this, R.id.observeMenu_observingListBtn);
        tap(R.id.observingLists_createNewBtn);
        // A confirmation alert follows the create button, and its positive button is what opens
        // the new list in the editor.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> topFragment() instanceof ObservingListFragment);

        EditText name = topFragment().getView().findViewById(R.id.observingList_nameTF);
        assertTrue(name.isEnabled());
        assertEquals(activity.getString(R.string.observingListsFrag_untitledList), name.getText().toString());
        name.setText("Messier marathon");
        back(this);

        assertTrue(topFragment() instanceof ObservingListsFragment);
        assertTrue(rowTexts(mainList(this)).contains("Messier marathon"));
        // The rename is written to the datastore asynchronously, so the test polls the
        // ObservingList pin until the new title appears.
        await(() -> localTitles().contains("Messier marathon"));
    }

    @Test
    public void withCloudBackupOnAListIsMadeWhetherTheServerAnswersOrNot() {
        // With backup on, the app logs in and may contact the server. The longer 60-second waits
        // let that finish or fail, and either way exactly one list must exist afterwards.
        SCParse.inst().setUserNotBackingUp(false);
        startApp();
        putOffTheSkyDataDownload(this);
        await(() -> !SCParseUserMgr.inst().autoLoggingIn() && UserData.currentUserData().isLoaded()
                && !UserData.currentUserData().isLoading(), 60000);

        observe(this, R.id.observeMenu_observingListBtn);
        tap(R.id.observingLists_createNewBtn);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> topFragment() instanceof ObservingListFragment, 60000);
        assertEquals(1, UserData.currentUserData().getObservingLists().size());
    }

    @Test
    public void aListOfMoreThan400ObjectsIsStoredAsTheListAndAnOverflowPart() throws ParseException {
        startLocal(this);
        ObservingList big = ObservingList.create();
        big.setTitle("Bright stars");
        // 450 objects go into one list. With 400 kept in the list itself, the remaining 450 − 400
        // = 50 must land in one overflow object pinned under ObservingListAux.
        for (int i = 0; i < 450; i++) {
            big.addSkyObjectID(new SkyObjectID(2, 0, i, 0, "HR " + i, SkyObject.TYPE_SINGLE_STAR), false);
        }
        save(big);
        await(() -> countPinned("ObservingListAux") == 1);

        assertEquals(400, big.getSkyObjects().size());
        ObservingListAux overflow = ParseQuery.getQuery(ObservingListAux.class).fromPin("ObservingListAux").ignoreACLs().getFirst();
        assertEquals(50, overflow.getSkyObjects().size());
        observe(this, R.id.observeMenu_observingListBtn);
        // The lists screen must count all 450 objects, not just the 400 held in the list object
        // itself.
        assertTrue(rowTexts(mainList(this)).contains(activity.getString(R.string.observingListsFrag_numObjects, 450)));

        // Asking for a rebuild from the overflow part makes the sorted list hold all 450 again.
        // The first and last names confirm that neither part is lost.
        big.setShouldRebuildSkyObjectsFromAux(true);
        big.buildSkyObjectListFromHashMaps();
        List<SkyObjectHashMap> objects = big.getSortedObjects();
        assertEquals(450, objects.size());
        assertEquals("HR 0", objects.get(0).getSkyObjectID().getName());
        assertEquals("HR 449", objects.get(449).getSkyObjectID().getName());
    }

    @Test
    public void editModeMovesAListUpAndDeletesAListAfterAsking() {
        startLocal(this);
        saveList("A", M31);
        saveList("B", M33);
        saveList("C", M13);
        observe(this, R.id.observeMenu_observingListBtn);
        tapTop(this, R.id.doneTitleBar_editButton);

        ListView list = mainList(this);
        // Row 2 is C, so moving it up must give A, C, B.
        clickRow(list, 2);
        tapTop(this, R.id.editableList_upBtn);
        assertEquals(List.of("A", "C", "B"), titles());

        clickRow(list, 0);
        tapTop(this, R.id.editableList_trashBtn);
        AlertDialog confirm = latestAlert();
        assertEquals(activity.getString(R.string.observingListsFrag_deleteListConfirm), messageOf(confirm));
        // Declining the delete prompt must keep all three lists in their new order.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("A", "C", "B"), titles());

        clickRow(list, 0);
        tapTop(this, R.id.editableList_trashBtn);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Deletion completes asynchronously, so the test polls until A is gone, then checks that
        // the title counts 2.
        await(() -> titles().equals(List.of("C", "B")));
        assertEquals(activity.getString(R.string.observingListsFrag_title, 2), titleBar(this));
    }

    @Test
    public void listDeletedWhileTheScreenIsMadeAnewLeavesTheNewScreenStanding() {
        startLocal(this);
        saveList("A", M31);
        observe(this, R.id.observeMenu_observingListBtn);
        tapTop(this, R.id.doneTitleBar_editButton);
        clickRow(mainList(this), 0);
        tapTop(this, R.id.editableList_trashBtn);
        // Confirms through the button's performClick with no looper run, so the deletion is still
        // in flight when the font-scale change rebuilds the activity.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        remake(this, 1.3f);
        await(() -> titles().isEmpty());
        assertTrue(topFragment() instanceof ObservingListsFragment);
    }

    @Test
    public void listEditorShowsTheObjectsAndRenamesTheList() {
        startLocal(this);
        saveList("Autumn", M31, M33);
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");
        assertTrue(topFragment() instanceof ObservingListFragment);
        List<String> rows = rowTexts(mainList(this));
        assertTrue(rows.containsAll(List.of("M31", "M33")));

        tapTop(this, R.id.doneTitleBar_editButton);
        ((EditText) activity.findViewById(R.id.observingList_nameTF)).setText("Andromeda and Triangulum");
        tapTop(this, R.id.doneTitleBar_editButton);
        back(this);
        assertTrue(rowTexts(mainList(this)).contains("Andromeda and Triangulum"));
    }

    @Test
    public void filterShowsTheObservedOrTheUnobservedObjectsOfTheList() {
        startLocal(this);
        ObservingList list = saveList("Autumn", M31, M33);
        // The observation is tied to the list and made for its first sorted object, which the
        // assertions show to be M31, leaving M33 unobserved.
        SkyObjectObservation seen = activity.createNewObservationFor(list.getSortedObjects().get(0), list);
        save(seen);
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");

        tap(R.id.observingList_showObservedRB);
        List<String> rows = rowTexts(mainList(this));
        assertTrue(rows.contains("M31"));
        assertFalse(rows.contains("M33"));

        tap(R.id.observingList_showUnobservedRB);
        rows = rowTexts(mainList(this));
        assertFalse(rows.contains("M31"));
        assertTrue(rows.contains("M33"));

        // Reopening the list must keep the unobserved filter chosen, so the choice is held outside
        // the editor screen.
        back(this);
        tapRow(mainList(this), "Autumn");
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.observingList_showUnobservedRB)).isChecked());
    }

    @Test
    public void selectedObjectGoesStraightIntoTheOnlyListButNotTwice() {
        startLocal(this);
        ObservingList list = saveList("Tonight", M13);
        SkyChart.setSelectedObject(M31);

        // With one list only, the object is added without a picker and a success alert names the
        // object and the list, raising the count from 1 to 2.
        selectionMenu(this, R.id.selectionMenu_addToObservingListBtn);
        assertEquals(activity.getString(R.string.skysafari_addToListMsgSuccess, "M31", "Tonight"), messageOf(latestAlert()));
        assertEquals(2, list.getSkyObjectsList().size());
        // Three real seconds later no alert must be reported any more.
        wait(3000);
        assertNull(latestAlert());

        // Adding M31 a second time must show the failure title and leave the count at 2.
        selectionMenu(this, R.id.selectionMenu_addToObservingListBtn);
        AlertDialog fail = latestAlert();
        assertEquals(activity.getString(R.string.skysafari_addToListTitleFail), titleOf(fail));
        assertEquals(2, list.getSkyObjectsList().size());
    }

    @Test
    public void withSeveralListsTheUserPicksTheListForTheSelectedObject() {
        startLocal(this);
        saveList("Tonight", M13);
        ObservingList later = saveList("Later", M33);
        SkyChart.setSelectedObject(M31);

        selectionMenu(this, R.id.selectionMenu_addToObservingListBtn);
        assertEquals(activity.getString(R.string.observingListsFrag_titleWhenPicker), titleBar(this));
        // In picker mode the title changes and the create button is hidden. Picking a row adds the
        // object and closes the picker, leaving no fragment on top.
        assertEquals(View.GONE, activity.findViewById(R.id.observingLists_createNewBtn).getVisibility());
        tapRow(mainList(this), "Later");

        assertNull(topFragment());
        assertTrue(later.contains(SkyObjectHashMap.createWithSkyObjectID(M31)));
        assertEquals(activity.getString(R.string.skysafari_addToListMsgSuccess, "M31", "Later"), messageOf(latestAlert()));
    }

    @Test
    public void sharingAListThatIsNotOnTheServerSaysSo() {
        startLocal(this);
        saveList("Autumn", M31);
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");
        tap(R.id.observingList_moreButton);
        // The negative button of the more-menu alert leads to sharing. For a list never stored on
        // the server it must explain instead, and no chooser intent may have been started.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);

        AlertDialog alert = latestAlert();
        assertEquals(activity.getString(R.string.listSettings_emailListBtnTitle), titleOf(alert));
        assertEquals(activity.getString(R.string.listSettings_emailListDoesntExistMsg, "Autumn"), messageOf(alert));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void imageDownloadForTheListRunsOverEveryObjectAndEnds() {
        startLocal(this);
        saveList("Autumn", M31, M33);
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");
        tap(R.id.observingList_moreButton);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        // The progress maximum equals the list's two objects. Back presses are ignored while it
        // shows and honoured again once it closes, with no alert left behind.
        assertEquals(2, ((android.app.ProgressDialog) progress).getMax());
        assertTrue(activity.ignoreBackButton);
        await(() -> !progress.isShowing());
        assertFalse(activity.ignoreBackButton);
        assertNull(latestAlert());
    }

    @Test
    public void imageDownloadNeedsANetwork() {
        startLocal(this);
        saveList("Autumn", M31, M33);
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Clearing the active network's capabilities makes the download report that there is no
        // internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        tap(R.id.observingList_moreButton);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.listSettings_noInternetMsg), messageOf(latestAlert()));
    }

    //
    // Shared with the other test classes.
    //

    static final String[] PINS = {"ObservingList", "ObservingListAux", "SkyObjectObservation", "ObservingSession",
            "ObservingSite", "Equipment", "EquipmentSettings", "FOVIndicator"};

    /** A device whose user keeps no LiveSky backup and has no observing data yet. */
    static void freshLocalUser() throws ParseException {
        // Backup is switched off before logging out, and every pin is emptied, so the next app
        // start gets an empty local user.
        SCParse.inst().setUserNotBackingUp(true);
        SCParseUser.logOut();
        for (String pin : PINS) ParseObject.unpinAll(pin);
    }

    /** Starts the app, puts the sky-data download off and waits for the user's data to load. */
    static void startLocal(AppTest t) {
        t.startApp();
        putOffTheSkyDataDownload(t);
        // Waits for both flags, so a load still in progress is not taken as finished.
        await(() -> UserData.currentUserData().isLoaded() && !UserData.currentUserData().isLoading());
    }

    /** Presses "Download later" when the app offers its sky data (never the licence alert's Exit). */
    static void putOffTheSkyDataDownload(AppTest t) {
        AlertDialog download = latestAlert();
        // Matching the title ensures the neutral button is pressed only on the download alert and
        // no other alert that may be on top.
        if (download != null && t.activity.getString(R.string.generic_app_downloadneeded).equals(titleOf(download))) {
            press(download, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /** Observe (toolbar) → one of the Observe menu's buttons. */
    static void observe(AppTest t, int button) {
        t.tap(R.id.toolbar_observe);
        // The Observe menu is a popup window, so its button is found in the application's latest
        // popup window and not in the activity.
        shadowOf(t.activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idle();
    }

    /** The font size changes, so the activity and its screens are made anew. */
    static void remake(AppTest t, float fontScale) {
        // Copies the current configuration so that only the font scale differs. The rebuilt
        // activity replaces t.activity, so later helpers see the new one.
        Configuration config = new Configuration(t.activity.getResources().getConfiguration());
        config.fontScale = fontScale;
        t.activity = t.controller.configurationChange(config).get();
    }

    /** Selection (toolbar) → one of the selection menu's buttons. */
    static void selectionMenu(AppTest t, int button) {
        t.tap(R.id.toolbar_selection);
        shadowOf(t.activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idle();
    }

    /** Taps a view of the screen on top (the screens below it hold views with the same ids). */
    static void tapTop(AppTest t, int id) {
        t.topFragment().getView().findViewById(id).performClick();
        idle();
    }

    static void back(AppTest t) {
        t.activity.onBackPressed();
        idle();
    }

    static ListView mainList(AppTest t) {
        // Looks only in the top fragment's view, because screens underneath hold lists with the
        // same id.
        return t.topFragment().getView().findViewById(R.id.editableList_mainList);
    }

    static String titleBar(AppTest t) {
        return ((TextView) t.topFragment().getView().findViewById(R.id.doneTitleBar_title)).getText().toString();
    }

    /** A list made and stored by the app's own code, as if made earlier. */
    static ObservingList saveList(String title, SkyObjectID... objects) {
        ObservingList list = ObservingList.create();
        list.setTitle(title);
        // Adds the objects in argument order before the single save, so the stored list holds all
        // of them.
        for (SkyObjectID id : objects) list.addSkyObjectID(id, false);
        save(list);
        return list;
    }

    static void save(SCParseObject object) {
        // A one-element array lets the callback lambda set the flag. The flag is set whatever
        // exception the callback receives, so a failed save also ends the wait.
        boolean[] done = {false};
        UserData.currentUserData().addObject(object, e -> done[0] = true);
        await(() -> done[0]);
    }

    static List<String> titles() {
        List<String> all = new ArrayList<>();
        for (ObservingList l : UserData.currentUserData().getObservingLists()) all.add(l.getTitle());
        return all;
    }

    static List<String> localTitles() {
        List<String> all = new ArrayList<>();
        try {
            // Reads the ObservingList pin directly from the local datastore, ignoring ACLs, so it
            // checks what is stored rather than what UserData holds in memory.
            for (ObservingList l : ParseQuery.getQuery(ObservingList.class).fromPin("ObservingList").ignoreACLs().find()) {
                all.add(l.getTitle());
            }
        } catch (ParseException e) {
            // A query failure is rethrown as an AssertionError, so the test fails instead of
            // seeing an empty list.
            throw new AssertionError(e);
        }
        return all;
    }

    static int countPinned(String pin) {
        try {
            return ParseQuery.getQuery(pin).fromPin(pin).ignoreACLs().count();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (in real time, running the main thread meanwhile) for the local datastore's work. */
    static void await(BooleanSupplier done) {
        // Uses a 30-second deadline; await(done, 60000) is used where server round trips may be
        // slow.
        await(done, 30000);
    }

    static void await(BooleanSupplier done, long millis) {
        // The deadline uses wall-clock time because the datastore works on background threads.
        // Each pass runs the main looper, then sleeps 10 ms, so a 30000 ms wait polls roughly
        // every 10 ms.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds the row view fresh, so rows that were never laid out can still be clicked. The
        // looper then runs the click's follow-up work.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Clicks the first row that has any visible text equal to the target, so a title
            // shared by two rows picks the upper one.
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                clickRow(list, i);
                return;
            }
        }
        // The failure message lists every row text, so a missing row shows what the screen held
        // instead.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    static List<String> rowTexts(ListView list) {
        List<String> all = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Texts from all rows are concatenated in row order with no separators, so callers that
        // need a row's later fields count offsets from a known text.
        for (int i = 0; i < adapter.getCount(); i++) all.addAll(texts(adapter.getView(i, null, list)));
        return all;
    }

    static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v == null) return all;
        // Walks the view tree depth first, taking only visible TextViews. Buttons and EditTexts
        // count as TextViews and are included, while hidden views are skipped but their children
        // are still visited.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }
}
