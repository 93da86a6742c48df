/*
 * Tests sharing through the app's content provider, registered by hand under AUTHORITY before each
 * test, so content URIs resolve as on a device. Two tests share an observing list kept on a cloud
 * account: startWithCloudList saves it and waits for the server, and shareOpenList walks the UI to
 * Share; one expects a chooser with a .skylist stream readable through the provider, the other
 * deletes the list on the server first and expects an alert and no file. A third writes files
 * directly and checks what the provider will open. A fresh cloud account state is set up before
 * and after each test.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.norvelin.skysafari.ObservingListsTest.M31;
import static com.norvelin.skysafari.ObservingListsTest.M33;
import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.mainList;
import static com.norvelin.skysafari.ObservingListsTest.observe;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParseUser;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sharing: shared files go out as content URIs of the app's provider, which serves them from
 * the cache folder. (Sharing a saved setting is tested with the saved settings; a SkyCast link,
 * with social observing.)
 */
public class SharingTest extends AppTest {
    /**
     * Must match the authority in the shared URIs, since the provider is registered under it and
     * the expected URI is built from it.
     */
    private static final String AUTHORITY = "com.norvelin.skysafari7pro.provider";

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric leaves
     * that to the test. No request reaches the orbital elements' real host.
     */
    @Before
    public void startProcess() throws java.io.IOException {
        // Orbital elements are put on disk so start-up has no need to fetch them.
        DownloadsTest.elementsOnDisk();
        Robolectric.setupContentProvider(CachedFileProvider.class, AUTHORITY);
    }

    /** The app starts as on a new device (its start-up login makes a new cloud account), and leaves none. */
    @Before
    @After
    public void newDevice() {
        // Running both before and after each test also removes any account the test leaves.
        CloudAccountTest.newDevice();
    }

    @Test
    public void observingListIsExportedByTheCloudAndSharedAsASkylistFile() throws Exception {
        startWithCloudList();
        shareOpenList();

        // A one-element array lets the polling lambda hand the found intent back to the test.
        Intent[] chooser = new Intent[1];
        // Export goes through the cloud, so the chooser is awaited rather than checked at once.
        await(() -> (chooser[0] = CloudAccountTest.nextStarted(activity, Intent.ACTION_CHOOSER)) != null);
        assertEquals(activity.getString(R.string.observingList_sendObservingList), chooser[0].getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/x-skysafari_list", send.getType());
        assertEquals(activity.getString(R.string.observingList_emailtitle, "Autumn"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file takes the list's name plus .skylist and sits directly under the authority's
        // root, the only place the provider serves.
        assertEquals("content://" + AUTHORITY + "/Autumn.skylist", stream.toString());
        // Reading through the resolver goes through the provider, so this also checks that it
        // serves the file.
        String file = HelpTest.read(activity.getContentResolver().openInputStream(stream));
        assertTrue(file.startsWith("SkySafariObservingListVersion="));
        // Each object is written as a tab-indented name line, one for each of the two galaxies.
        assertTrue(file.contains("\tname=M31\n") && file.contains("\tname=M33\n"));
    }

    @Test
    public void listDeletedElsewhereIsNotSharedAndTheServersAnswerIsShown() throws Exception {
        ObservingList list = startWithCloudList();
        // The list is deleted on the server through its REST path with the user's session token,
        // so the export request fails.
        CloudAccountTest.rest("DELETE", "/classes/ObservingList/" + list.getObjectId(), null, SCParseUser.currentUser().getSessionToken());
        shareOpenList();

        AlertDialog[] alert = new AlertDialog[1];
        // The wait ends only on an alert titled with the share string, so unrelated alerts are
        // passed over.
        await(() -> (alert[0] = latestAlert()) != null && activity.getString(R.string.skysafari_share).equals(titleOf(alert[0])));
        assertTrue(messageOf(alert[0]).length() > 0);
        assertNull(CloudAccountTest.nextStarted(activity, Intent.ACTION_CHOOSER));
        // A failed export leaves no .skylist file in the cache.
        assertFalse(new File(activity.getCacheDir(), "Autumn.skylist").exists());
    }

    @Test
    public void providerServesOnlyFilesDirectlyInTheCacheAndOnlyForReading() throws Exception {
        startApp();
        ContentResolver resolver = activity.getContentResolver();
        Files.write(new File(activity.getCacheDir(), "Messier.skylist").toPath(), "M1".getBytes(StandardCharsets.UTF_8));
        Uri list = Uri.parse("content://" + AUTHORITY + "/Messier.skylist");
        assertEquals("M1", HelpTest.read(resolver.openInputStream(list)));
        // Opening for writing fails with an IOException, and the contents read back unchanged
        // below.
        assertThrows(IOException.class, () -> {
            try (OutputStream out = resolver.openOutputStream(list)) {
                out.write('x');
            }
        });
        assertEquals("M1", HelpTest.read(resolver.openInputStream(list)));

        Files.write(new File(activity.getFilesDir(), "private.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        new File(activity.getCacheDir(), "sub").mkdirs();
        Files.write(new File(activity.getCacheDir(), "sub/Messier.skylist").toPath(), "M1".getBytes(StandardCharsets.UTF_8));
        // A ../ path encoded as %2F segments, aimed at the app's files folder, is refused.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/..%2Ffiles%2Fprivate.txt")));
        // Files in cache subfolders are refused even when they exist.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/sub/Messier.skylist")));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/missing.skylist")));
    }

    /** Starts the app with its cloud account and one list of two galaxies, Autumn, kept on the server. */
    private ObservingList startWithCloudList() {
        startApp();
        ObservingListsTest.putOffTheSkyDataDownload(this);
        CloudAccountTest.awaitSyncDone();
        ObservingList list = ObservingListsTest.saveList("Autumn", M31, M33);
        // Up to 60000 ms is allowed for the list to get a server object id and to have no unsaved
        // changes.
        await(() -> list.getObjectId() != null && !list.isDirty(), 60000);
        return list;
    }

    /** Observe → Observing Lists → the list → More → Share. */
    private void shareOpenList() {
        observe(this, R.id.observeMenu_observingListBtn);
        tapRow(mainList(this), "Autumn");
        tap(R.id.observingList_moreButton);
        // In the More alert, Share is the negative button.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
    }
}
