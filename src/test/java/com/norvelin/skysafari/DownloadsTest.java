/*
 * Tests how the app handles its large data files and related network work: offering, retrying,
 * pausing and resuming the download, using data already on disk, moving an older version's folder,
 * the weekly orbital elements fetch, the announcement fetched at start, and copying a list from
 * the server's repository. Every AsyncTask goes to a paused executor, so nothing in the background
 * runs until a test calls runAll, and a test can check whether the start queued anything. The
 * helpers put files into the app's external files directory before startApp, most of them shaped
 * as finished downloads, and set the last orbit update preference so that a start either does or
 * does not queue the elements fetch.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.StaticObservingList;
import com.norvelin.skysafari.scparse.UserData;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Offering and downloading the sky data (its hosts are placeholders, so every
 * request fails), using data already on disk, moving files over from an older version, the weekly
 * orbital elements update, the announcement fetched at start and a list from the server's repository.
 */
public class DownloadsTest extends AppTest {
    /**
     * Holds every AsyncTask until runAll is called, so a test can look at the app between queueing
     * a download and that download's failure.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void freshData() throws IOException {
        // Set before startApp, so the tasks that the start queues land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        elementsOnDisk();
    }

    @Test
    public void missingDataIsOfferedAndAFailedDownloadOffersRetry() throws Exception {
        startApp();
        // The start shows this offer on its own, because none of the sky data files are on disk.
        AlertDialog offer = latestAlert();
        assertEquals(activity.getString(R.string.generic_app_downloadneeded), titleOf(offer));
        assertEquals("SkySafari Pro needs to download 1821 MB of additional data files. ", messageOf(offer));
        press(offer, DialogInterface.BUTTON_POSITIVE);

        assertTrue(topFragment() instanceof SkySafariDataDownloadFragment);
        assertEquals(View.VISIBLE, visibility(R.id.skySafariDataDownload_pauseBtn));
        assertEquals("268 MB pending", rows().get(activity.getString(R.string.assetupdater_displayname_SkyData)));

        // Runs the queued download, whose requests fail, and then the main-thread work it posted,
        // which shows the failure alert and swaps the pause button for resume.
        finishBackgroundTasks();
        AlertDialog failure = latestAlert();
        assertEquals(activity.getString(R.string.generic_app_downloadfailure), titleOf(failure));
        assertEquals("The download failed. If this keeps happening, contact Example Labs through its website.", messageOf(failure));
        assertEquals(View.VISIBLE, visibility(R.id.skySafariDataDownload_resumeBtn));
        assertEquals(View.GONE, visibility(R.id.skySafariDataDownload_pauseBtn));
        // The wake lock taken for the download is released once the download fails.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The failure alert's positive button retries: downloading starts again and, once run,
        // fails again with the same alert.
        press(failure, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SkySafariData.getInstance().isDownloadingAssets());
        finishBackgroundTasks();
        assertEquals(activity.getString(R.string.generic_app_downloadfailure), titleOf(latestAlert()));
    }

    @Test
    public void downloadScreenPausesAndResumesTheDownload() throws Exception {
        startApp();
        HelpTest.downloadLater();
        tap(R.id.downloadProgressButton);
        assertTrue(topFragment() instanceof SkySafariDataDownloadFragment);

        // Resuming takes a wake lock; pausing and then running the queued task stops the download
        // and releases the lock with no alert, unlike a failure.
        topFragment().getView().findViewById(R.id.skySafariDataDownload_resumeBtn).performClick();
        assertTrue(SkySafariData.getInstance().isDownloadingAssets());
        assertEquals(View.VISIBLE, visibility(R.id.skySafariDataDownload_pauseBtn));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        topFragment().getView().findViewById(R.id.skySafariDataDownload_pauseBtn).performClick();
        finishBackgroundTasks();
        assertFalse(SkySafariData.getInstance().isDownloadingAssets());
        assertEquals(View.VISIBLE, visibility(R.id.skySafariDataDownload_resumeBtn));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(latestAlert());
    }

    @Test
    public void dataAlreadyOnDiskIsUsedAndOnlyTheRestIsOffered() throws Exception {
        // A finished SkyInfo file is used as it is, so its row shows no detail and the offered
        // total shrinks.
        writeData("skyinfo", "SkyInfo/EN/x.html", "x");
        File obbDir = new File(externalFiles(), "obb");
        // A 1000-byte file under the file name at index 4 is left in place by the start, while the
        // file below, named for another package version, is deleted.
        File aborted = new File(obbDir, SkySafariDataFileConfig.FILENAME_FOR_LOCATION[4]);
        Files.write(aborted.toPath(), new byte[1000]);
        File older = new File(obbDir, "skydata.60001.com.norvelin.skysafari7pro.obb");
        Files.write(older.toPath(), new byte[1000]);

        startApp();
        assertEquals("SkySafari Pro needs to download 1727 MB of additional data files. ", messageOf(latestAlert()));
        assertFalse(older.exists());
        assertTrue(aborted.exists());

        HelpTest.downloadLater();
        tap(R.id.downloadProgressButton);
        Map<String, String> rows = rows();
        // An empty string means that the row's detail is hidden; SkyData still shows its pending
        // size.
        assertEquals("", rows.get(activity.getString(R.string.assetupdater_displayname_SkyInfo)));
        assertEquals("268 MB pending", rows.get(activity.getString(R.string.assetupdater_displayname_SkyData)));
    }

    @Test
    public void filesOfTheOlderVersionMoveIntoTheNewFolders() throws Exception {
        // The older version kept its folder at the root of external storage; the start moves each
        // file into the same relative path under the app's external files directory.
        File old = new File(Environment.getExternalStorageDirectory(), "SkySafari 7 Pro");
        write(new File(old, "Horizon Panoramas/Backyard.png"), "panorama");
        write(new File(old, "Saved Settings/Orion.skyset"), "orion");
        write(new File(old, "History.txt"), "M42");

        startApp();
        File now = new File(externalFiles(), "SkySafari 7 Pro");
        assertEquals("panorama", read(new File(now, "Horizon Panoramas/Backyard.png")));
        assertEquals("M42", read(new File(now, "History.txt")));
        assertFalse(new File(old, "Horizon Panoramas/Backyard.png").exists());
        assertFalse(new File(old, "History.txt").exists());
        // The settings file moves too; once the user's data has loaded it joins the saved settings.
        assertFalse(new File(old, "Saved Settings/Orion.skyset").exists());
    }

    @Test
    public void orbitalElementsUpdateFromSettingsAsksForTheSkyDataFirst() {
        startApp();
        HelpTest.downloadLater();
        HelpTest.openSettingsRow(this, R.string.settings_opt_solarsystem);
        Button update = activity.findViewById(R.id.settingsSolarSystem_updateOrbitalElements);
        String label = update.getText().toString();

        // With the sky data missing, the update only shows an alert asking for the data: the
        // button label stays the same and no task is queued.
        update.performClick();
        AlertDialog alert = latestAlert();
        assertEquals(activity.getString(R.string.setsolar_updateresults), titleOf(alert));
        assertEquals(activity.getString(R.string.setsolar_downloadfirstmessage), messageOf(alert));
        assertEquals(label, update.getText().toString());
        assertFalse(background.hasQueuedTasks());
    }

    /**
     * The elements' host is a real one: the update this start queues is left unrun. Offline, the
     * start queues no announcement fetch either.
     */
    @Test
    public void startFetchesTheOrbitalElementsOnlyOnceTheyAreAWeekOld() throws Exception {
        // With all data present and no network, the start queues neither a data download nor the
        // announcement fetch, so the queue reflects only the elements check.
        allDataOnDisk();
        offline();
        // The stored value is a Julian date counted in days, so subtracting 6 gives six days ago,
        // which is not yet due for an update.
        double sixDaysAgo = AstroLib.AACurrentUTC() - 6;
        lastOrbitUpdate(sixDaysAgo);
        startApp();
        assertFalse(background.hasQueuedTasks());
        HelpTest.openSettingsRow(this, R.string.settings_opt_solarsystem);
        TextView lastUpdate = activity.findViewById(R.id.settingsSolarSystem_lastUpdateTime);
        assertEquals(activity.getString(R.string.setsolar_lastupdated) + SkyChart.formatLocalDateTime(sixDaysAgo),
                lastUpdate.getText().toString());

        // Stopping and starting again reruns the start-up check; with the last update moved back
        // to eight days ago, more than a week, an update task is queued and left unrun.
        controller.pause().stop();
        lastOrbitUpdate(sixDaysAgo - 2);
        controller.start();
        idle();
        assertTrue(background.hasQueuedTasks());
    }

    @Test
    public void announcementThatCannotBeFetchedShowsNothingAndIsNotRemembered() throws Exception {
        allDataOnDisk();
        lastOrbitUpdate(AstroLib.AACurrentUTC()); // no elements update (a real host) is queued
        startApp();
        // runAll returns how many tasks it ran; with all data present and the elements not due,
        // the task that runs here is the announcement fetch, which fails.
        assertTrue(background.runAll() > 0);
        idle();
        assertEquals(activity.getString(R.string.license_verificationfailed), titleOf(latestAlert()));
        // The failed announcement leaves no LastAnnouncement key in the preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("LastAnnouncement"));
    }

    /** Static content on the app's cloud server (the local one here): a list from its repository. */
    @Test
    public void listFromTheServersRepositoryIsCopiedIntoTheUsersLists() throws Exception {
        ObservingListsTest.freshLocalUser();
        StaticObservingList repoList = new StaticObservingList();
        // The nanoTime suffix keeps the title unique on the shared server, so the row search finds
        // only this run's list.
        repoList.setTitle("Autumn showpieces " + System.nanoTime());
        repoList.setDescription("Galaxies for October");
        repoList.setIsAGroup(false);
        SkyObjectHashMap m31 = SkyObjectHashMap.createWithSkyObjectID(ObservingListsTest.M31);
        m31.prepareToPersist();
        // The list's objects map is keyed by position as a string; "0" holds M31's map, which is
        // read after prepareToPersist has run.
        HashMap<Object, Map> objects = new HashMap<>();
        objects.put("0", m31.getParseMap());
        repoList.setSkyObjects(objects);
        repoList.save();
        try {
            ObservingListsTest.startLocal(this);
            ObservingListsTest.observe(this, R.id.observeMenu_observingListBtn);
            tap(R.id.observingLists_createNewBtn);
            // The negative button of the create dialog opens the server's repository instead of a
            // new list.
            press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(topFragment() instanceof StaticObservingListsFragment);
            ListView repo = topFragment().getView().findViewById(R.id.staticObservingLists_mainList);
            ObservingListsTest.await(() -> ObservingListsTest.rowTexts(repo).contains(repoList.getTitle()));

            ObservingListsTest.tapRow(repo, repoList.getTitle());
            AlertDialog[] done = new AlertDialog[1];
            // Polls until the newest alert is the import alert, matched by its title.
            ObservingListsTest.await(() -> (done[0] = latestAlert()) != null
                    && activity.getString(R.string.import_importdata).equals(titleOf(done[0])));
            assertEquals(String.format(activity.getString(R.string.import_observinglistimportedsuccessfullyshort), repoList.getTitle()),
                    messageOf(done[0]));
            ObservingList copy = UserData.currentUserData().getObservingLists().get(0);
            assertEquals(repoList.getTitle(), copy.getTitle());
            assertEquals("M31", copy.getSkyObjectsList().get(0).getName());
        } finally {
            // Deletes the repository list from the server even when an assertion fails, so later
            // runs do not list it.
            repoList.delete();
        }
    }

    // helpers

    /**
     * Puts the orbital elements file on disk. Their host is a real one, which tests must not reach:
     * without the file the app asks it for the file's size at start and fetches it with the data.
     */
    static void elementsOnDisk() throws IOException {
        write(new File(externalFiles(), "SkyData/SolarSystem.skydat"), "elements");
    }

    private static File externalFiles() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Puts a location's data file on disk as a finished download leaves it: a zip holding one
     * file, of the location's full size. The zip's own bytes go at the end, after a hole that the
     * file system keeps unwritten, as a zip may start after other bytes.
     */
    static void writeData(String locationId, String path, String text) throws IOException {
        // The index picks the entry in the parallel arrays of file names and full sizes; an
        // unknown id gives -1, and the array access then throws.
        int i = Arrays.asList(SkySafariDataFileConfig.LOCATION_IDS).indexOf(locationId);
        // The zip is built in memory first, because its length is needed to place it at the end of
        // the file.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(path));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        File obb = new File(new File(externalFiles(), "obb"), SkySafariDataFileConfig.FILENAME_FOR_LOCATION[i]);
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Writing after the seek leaves a file of exactly the location's full size: for
            // example, a 100-byte zip for a size of 1000 goes at offset 900, and the bytes before
            // it read as zeros.
            file.seek(SkySafariDataFileConfig.SIZE_FOR_LOCATION[i] - zip.size());
            file.write(zip.toByteArray());
        }
    }

    /** Puts every location's data file on disk, as a finished download leaves them. */
    static void allDataOnDisk() throws IOException {
        // Each location gets a one-entry zip named id/data.txt that holds its own id as the text.
        for (String id : SkySafariDataFileConfig.LOCATION_IDS) writeData(id, id + "/data.txt", id);
    }

    static void lastOrbitUpdate(double julianDate) {
        // commit writes at once, so the value is in place before the next start reads it; the
        // Julian date is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, String.valueOf(julianDate)).commit();
    }

    /** The device loses its network. */
    private static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing the active network's capabilities makes the app see no connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
    }

    /** Runs the download queued so far (each request fails), then what it posts back. */
    private void finishBackgroundTasks() {
        background.runAll();
        idle();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private int visibility(int id) {
        return topFragment().getView().findViewById(id).getVisibility();
    }

    /** Each row of the download screen: its name and the detail it shows ("" when hidden). */
    private Map<String, String> rows() {
        RecyclerView list = topFragment().getView().findViewById(R.id.skySafariDataDownload_mainList);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand rather than through layout, so rows that would
            // be off screen are read too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            android.widget.TextView name = row.itemView.findViewById(R.id.ssviewholder_item_text);
            android.widget.TextView detail = row.itemView.findViewById(R.id.ssviewholder_item_detail_text);
            // A hidden detail maps to an empty string, and the LinkedHashMap keeps the adapter's
            // row order.
            rows.put(name.getText().toString(), detail.getVisibility() == View.VISIBLE ? detail.getText().toString() : "");
        }
        return rows;
    }
}
