/*
 * Drives the app under Robolectric against the local Parse server. It checks that a start logs in
 * on its own and backs up the default data, and that an observing list and an equipment item made
 * through the screens reach the server and come back after the local copies are dropped. Each test
 * starts and ends with CloudAccountTest.newDevice, so no login carries over between tests. The
 * shared helpers wait for sync and fill in forms, while the private helpers here open Observe menu
 * items, unwind the fragment back stack and query the server.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.CloudAccountTest.awaitSyncDone;
import static com.norvelin.skysafari.ObservingListsTest.rowTexts;
import static com.norvelin.skysafari.CloudAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Automatic login and the sync of the user's data with the LiveSky server (the local Parse
 * server, see CloudAccountTest).
 */
public class CloudSyncTest extends AppTest {

    @Before
    @After
    public void freshInstall() {
        CloudAccountTest.newDevice();
    }

    @Test
    public void startLogsInAutomaticallyAndBacksUpTheDefaultData() throws ParseException {
        startApp();
        awaitSyncDone();
        SCParseUser user = SCParseUser.currentUser();
        assertTrue(user.isOpaque());
        // An object gets its objectId only once the server has saved it, so waiting for every
        // indicator to have one means the backup is done before the server is queried.
        await(() -> UserData.currentUserData().getFOVIndicators().stream().allMatch(f -> f.getObjectId() != null));
        List<FOVIndicator> onServer = ParseQuery.getQuery(FOVIndicator.class).whereEqualTo("user", user).find();
        assertEquals(UserData.currentUserData().getFOVIndicators().size(), onServer.size());
        // The sizes must match and must not be zero, because with no default indicators the
        // equality alone would pass without any backup.
        assertFalse(onServer.isEmpty());
    }

    @Test
    public void observingListAndEquipmentComeBackFromTheServerAfterTheLocalCopyIsLost() throws Exception {
        String email = CloudAccountTest.createAccount();
        startApp();
        awaitSyncDone();
        // Switches from the automatic start-up account to the account made through the REST API,
        // so the new list and equipment are saved under that user.
        CloudAccountTest.logIn(this, email, CloudAccountTest.PASSWORD);
        backToChart();
        // The suffix keeps this run's names distinct, so the row search and the server queries
        // below match only these objects.
        String suffix = UUID.randomUUID().toString().substring(0, 6);

        observe(R.id.observeMenu_observingListBtn);
        tap(R.id.observingLists_createNewBtn);
        // The positive button makes a new empty list; the negative one opens the server's
        // repository instead (see DownloadsTest).
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> topFragment() instanceof ObservingListFragment);
        type(topFragment().getView(), R.id.observingList_nameTF, "Spring galaxies " + suffix);
        backToChart();

        observe(R.id.observeMenu_equipmentBtn);
        tap(R.id.settingsEquipment_addEyepieceBtn);
        tap(R.id.sessions_createNewBtn);
        await(() -> topFragment() instanceof EquipmentFragment);
        View name = topFragment().getView().findViewById(R.id.equipmentEdit_nameTF);
        name.requestFocus();
        shadowOf(activity).setCurrentFocus(name); // the host's part: the field typed in has the focus
        type(topFragment().getView(), R.id.equipmentEdit_nameTF, "Plossl 25mm " + suffix);
        backToChart();

        // Polls until the server holds exactly one of each, so the restore below cannot race a
        // save that is still in flight.
        await(() -> onServer(ObservingList.class, "title", "Spring galaxies " + suffix)
                && onServer(Equipment.class, "name", "Plossl 25mm " + suffix));

        // The device loses its local copy.
        ParseObject.unpinAll("ObservingList");
        ParseObject.unpinAll("Equipment");
        // With the pinned copies gone and the user data unloaded, the server is the only place the
        // objects still exist.
        UserData.currentUserData().unload();

        observe(R.id.observeMenu_observingListBtn);
        ListView lists = topFragment().getView().findViewById(R.id.editableList_mainList);
        // Right after the loss the list is not shown, which proves that the row found later came
        // from the server.
        assertFalse(shows(lists, "Spring galaxies " + suffix));
        ((ObservingListsFragment) topFragment()).refresh(false);
        // The refresh call above starts the fetch, and await polls until its result fills the
        // list.
        await(() -> shows(lists, "Spring galaxies " + suffix));
        backToChart();

        observe(R.id.observeMenu_equipmentBtn);
        ListView equipment = topFragment().getView().findViewById(R.id.editableList_mainList);
        assertTrue(shows(equipment, "Plossl 25mm " + suffix));
    }

    /** Whether a row of the list shows the text. */
    private static boolean shows(ListView list, String text) {
        return rowTexts(list).stream().anyMatch(t -> t.contains(text));
    }

    /** Whether the server holds an object of the current user with that value. */
    private static boolean onServer(Class<? extends ParseObject> type, String key, String value) {
        try {
            // Expects exactly one match: a count of zero means the object is not saved yet, and a
            // count above one means it was saved twice.
            return ParseQuery.getQuery(type).whereEqualTo("user", SCParseUser.currentUser()).whereEqualTo(key, value).count() == 1;
        } catch (ParseException e) {
            // Turns the checked exception into an error so that the method can run inside the
            // await lambdas.
            throw new AssertionError(e);
        }
    }

    /** Observe (toolbar) → a button of its menu. */
    private void observe(int button) {
        tap(R.id.toolbar_observe);
        // The Observe menu opens in a popup window outside the activity's views, so the button is
        // found through Robolectric's latest popup.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idle();
    }

    private void backToChart() {
        // Pops one fragment at a time and idles after each pop, so the transaction finishes before
        // the count is read again; the loop stops at the chart, when the back stack is empty.
        while (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
            idle();
        }
    }
}
