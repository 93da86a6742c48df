/*
 * Checks how files opened from outside the app are handled, either by the import screen or by the
 * chart. Import tests build ImportActivity with a view intent through importing and then read the
 * dialog it leaves, its finishing state and the intent it starts. Settings files come from the
 * running activity's own saveToFile, list and other data from streams registered with the shadow
 * content resolver, and linked files from URLs made by serve and awaited. The chart tests swap
 * controller and activity for a SkySafariActivity built on the file's intent. Tests call start
 * before settingsFile, since settingsFile saves through the running activity.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A settings file (.skyset) or observing list (.skylist) handed to the app by
 * another app or a link, taken in by the import screen or opened straight in the chart.
 */
public class ImportTest extends SettingsScreenTest {

    /**
     * Holds the import activity built last, so a test can check it is finishing and read the
     * activity it started.
     */
    private ImportActivity importer;

    /** Another app asks to view the file: the import screen takes it. */
    private AlertDialog importing(Uri uri) {
        // setup runs the activity through create, start and resume, so it has handled the intent
        // and shown its dialog before latestAlert reads it.
        importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        return latestAlert();
    }

    private File settingsFile(String name) {
        File file = new File(activity.getCacheDir(), name);
        // Saves the activity's current settings, so the file carries whatever was set just before,
        // such as the location name.
        activity.settings.saveToFile(file);
        return file;
    }

    @Test
    public void settingsFileIsKeptWithSavedSettingsAndOffersAViewOnlyChart() throws IOException {
        start();
        activity.settings.setLocationName("Orion field");
        // The file name without its extension, "Orion", is expected in the success message, while
        // the saved copy keeps the full name "Orion.skyset".
        File source = settingsFile("Orion.skyset");

        AlertDialog imported = importing(Uri.fromFile(source));
        assertEquals(activity.getString(R.string.import_settingsimported), titleOf(imported));
        assertEquals(String.format(activity.getString(R.string.import_settingsimportedsuccess), "Orion"), messageOf(imported));
        File copy = new File(Utility.savedSettingsDir(), "Orion.skyset");
        // Compares the source and the copy in the saved settings directory as UTF-8 text, so the
        // copy must match the source exactly.
        assertEquals(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // The positive button finishes the importer and opens the chart on the saved copy, not the
        // source file, with the view settings flag set to true.
        press(imported, DialogInterface.BUTTON_POSITIVE);
        assertTrue(importer.isFinishing());
        Intent view = shadowOf(importer).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(copy), view.getData());
        assertTrue(view.getBooleanExtra(SkySafariActivity.VIEW_SETTINGS_MODE, false));
    }

    @Test
    public void observingListIsCopiedToTheListsAndOtherFilesAreRefused() throws IOException {
        start();
        Uri list = Uri.parse("content://mail.example/attachment/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(list,
                new ByteArrayInputStream("SkySafariObservingListVersion=3.0\nSkyObject=M 31\n".getBytes(StandardCharsets.UTF_8)));
        AlertDialog imported = importing(list);
        assertEquals(activity.getString(R.string.import_observinglistimported), titleOf(imported));
        File[] lists = Utility.observingListsDirFromActivity(importer).listFiles();
        // Exactly one file is expected in the lists directory, so a list left there from before
        // this import would fail the test.
        assertEquals(1, lists.length);
        // The imported list is named from the localized imported-list string and ends in .skylist.
        assertTrue(lists[0].getName().startsWith(activity.getString(R.string.import_importedlist)));
        assertTrue(lists[0].getName().endsWith(".skylist"));
        press(imported, DialogInterface.BUTTON_POSITIVE);
        assertTrue(importer.isFinishing());

        Uri photo = Uri.parse("content://mail.example/attachment/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}));
        AlertDialog refused = importing(photo);
        assertEquals(activity.getString(R.string.import_importdata), titleOf(refused));
        assertEquals(activity.getString(R.string.import_unrecognizedfiletype), messageOf(refused));
    }

    @Test
    public void linkedSettingsFileIsDownloadedFirst() throws IOException {
        start();
        // serve returns a URL for the bytes of a settings file saved just before.
        String url = serve("/shared/M42.skyset", Files.readAllBytes(settingsFile("M42.skyset").toPath()));

        importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // The download finishes later, so await polls until the newest dialog is the
        // settings-imported one instead of reading latestAlert at once.
        await(() -> latestAlert() != null && activity.getString(R.string.import_settingsimported).equals(titleOf(latestAlert())));
        assertTrue(new File(Utility.savedSettingsDir(), "M42.skyset").exists());

        // Same URL with M43 in place of M42, a path serve was never given, so the download fails
        // and a toast reports it.
        Uri missing = Uri.parse(url.replace("M42", "M43"));
        importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, missing)).setup().get();
        await(() -> activity.getString(R.string.generic_app_unabletodownloadfile).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The chart screen started by another app to view a file. */
    private void openInChart(File file) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SkySafariActivity.class);
        open.setAction(Intent.ACTION_VIEW);
        open.setData(Uri.fromFile(file));
        AppActivity.markIntentForPrimaryActivity(open);
        // Replaces this class's controller and activity, so later lookups and dialog checks work
        // on the chart built for the file.
        controller = Robolectric.buildActivity(SkySafariActivity.class, open).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void chartOpenedOnASettingsFileKeepsItUntilTheSkyDataIsThere() {
        File orion = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Orion.skyset");
        // Builds a native settings object holding only the version key, writes it to the cache
        // file and destroys it, since the long is a native handle the caller owns.
        long settings = CSettings.createCSettings(Settings.SAVED_SETTINGS_VERSION_KEY, "3.0");
        CSettings.writeCSettingsToPath(settings, orion.getPath(), 0);
        CSettings.destroyCSettings(settings);

        openInChart(orion);
        // With no sky data present, the chart is expected to copy the file into its cache as
        // importedSettings.skyset and keep that path in settingsFileFromIntent.
        File kept = new File(activity.getCacheDir(), "importedSettings.skyset");
        assertTrue(kept.exists());
        assertEquals(kept.getPath(), activity.settingsFileFromIntent);
    }

    @Test
    public void chartOpenedOnAnUnknownFileSaysSo() throws IOException {
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(note.toPath(), "clear skies".getBytes(StandardCharsets.UTF_8));

        openInChart(note);
        AlertDialog unknown = null;
        // Other dialogs may be shown too, so every shown dialog is searched for the one titled
        // import data instead of trusting the newest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && activity.getString(R.string.skysafari_importdata).equals(titleOf((AlertDialog) d))) {
                unknown = (AlertDialog) d;
            }
        }
        assertNotNull(unknown);
        assertEquals(activity.getString(R.string.skysafari_unknownfiletype), messageOf(unknown));
    }
}
