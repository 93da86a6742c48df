/*
 * Drives the saved-settings screens through the settings helpers inherited from SettingsScreenTest
 * and checks both the screens and the SavedSettings objects held in UserData. Every test starts
 * logged out, so start-up creates a new cloud account. awaitCloud then blocks until that account
 * exists and its data is loaded. Uploads, downloads, imports and file deletions finish on other
 * threads, so any check on cloud or file state polls with await instead of asserting at once.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.UserData;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Saved chart settings (.skyset) kept with the user's cloud data: saving the
 * current chart, renaming, updating, applying, viewing and sharing one, fetching one from the
 * online repository, and taking in loose and legacy files.
 */
public class SavedSettingsTest extends SettingsScreenTest {

    @Before
    public void freshInstall() {
        // No account from an earlier test is logged in: the app starts as on a new device.
        SCParseUser.logOut();
    }

    /** Waits until the start-up login has made the user's cloud account and its data has loaded. */
    private static void awaitCloud() {
        // All four conditions are required. Checking only isLoaded could pass while a reload is
        // still in progress, or before the account has stopped being anonymous.
        await(() -> !SCParseUserMgr.inst().autoLoggingIn() && !SCParseUser.currentUser().isAnonymous()
                && UserData.currentUserData().isLoaded() && !UserData.currentUserData().isLoading());
    }

    /**
     * Titles come back in list order and may repeat.
     */
    private List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        for (SavedSettings s : UserData.currentUserData().getSavedSettings()) titles.add(s.getTitle());
        return titles;
    }

    /** Settings → Save restore settings → Save new; returns the new saved setting, open in its editor. */
    private SavedSettings saveNew() {
        openSection(R.string.settings_opt_saverestoresettings);
        click(R.id.savedSettings_saveNewBtn);
        // The editor opens asynchronously after the save, so the test waits for it before reading
        // its savedSettings.
        await(() -> topFragment() instanceof SavedSettingsEditFragment);
        return ((SavedSettingsEditFragment) topFragment()).savedSettings;
    }

    /**
     * The new entry is titled after the current-settings string. Its description and its skyset
     * data hold the current location name, and the data begins with the version key. The list
     * grows by one with the new entry in row 0, and the section's subtext counts before + 1.
     */
    @Test
    public void saveNewKeepsTheCurrentChartInTheListAndOpensItsEditor() {
        start();
        awaitCloud();
        int before = UserData.currentUserData().getSavedSettings().size();
        activity.settings.setLocationName("Dark Sky Park");
        SavedSettings saved = saveNew();
        assertTrue(saved.getTitle().startsWith(activity.getString(R.string.settings_currentsettings)));
        assertTrue(saved.getFileDescription().contains("Dark Sky Park"));
        assertTrue(saved.getSkysetData().startsWith(Settings.SAVED_SETTINGS_VERSION_KEY));
        assertTrue(saved.getSkysetData().contains("Dark Sky Park"));
        assertEquals(saved.getTitle(), ((TextView) onScreen(R.id.savedSettingsEdit_nameDisplay)).getText().toString());
        // A cloud object id together with no unsaved changes means the save has reached the cloud.
        await(() -> saved.getObjectId() != null && !saved.isDirty());

        activity.onBackPressed();
        idle();
        ListView list = onScreen(R.id.editableList_mainList);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The row view is built from the adapter directly, so it can be read without laying the
        // list out.
        assertEquals(saved.getTitle(), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.savedSettingsItem_mainText)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(String.format(activity.getString(R.string.settings_mess_savedsettings), before + 1),
                subtext(R.string.settings_opt_saverestoresettings));
    }

    @Test
    public void savedSettingIsRenamedUpdatedAndAppliedAfterConfirming() {
        start();
        awaitCloud();
        activity.settings.setLocationName("Dark Sky Park");
        SavedSettings saved = saveNew();

        // The first tap on the edit button opens the name field and the second commits it to the
        // saved setting.
        click(R.id.doneTitleBar_editButton);
        ((EditText) onScreen(R.id.savedSettingsEdit_name)).setText("Messier marathon");
        click(R.id.doneTitleBar_editButton);
        assertEquals("Messier marathon", saved.getTitle());
        await(() -> !saved.isDirty());   // kept in the cloud

        // Update copies the chart's current settings into the saved one, so Backyard replaces Dark
        // Sky Park. The toast marks the end of the update.
        activity.settings.setLocationName("Backyard");
        click(R.id.savedSettingsEdit_update);
        await(() -> activity.getString(R.string.savedSettingsEdit_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.getSkysetData().contains("Backyard"));

        activity.settings.setLocationName("Somewhere else");
        click(R.id.savedSettingsEdit_apply);
        AlertDialog ask = latestAlert();
        assertEquals(activity.getString(R.string.savedSettingsEdit_applysettings), titleOf(ask));
        // Cancelling leaves the current chart settings as they are.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Somewhere else", activity.settings.getLocationName());

        click(R.id.savedSettingsEdit_apply);
        // Confirming applies the saved settings: the location returns to Backyard, every fragment
        // is closed and the chart's location label shows it.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Backyard", activity.settings.getLocationName());
        assertEquals(null, topFragment());
        assertEquals("Backyard", ((TextView) activity.findViewById(R.id.locationLabel)).getText().toString());
    }

    /**
     * View starts the activity in view-only mode on a file URI whose bytes equal the saved data.
     * Sharing wraps an ACTION_SEND in a chooser whose stream is a content URI on the app's
     * provider. The URI is named after the file-system-safe title plus .skyset, and the file is
     * written to the cache directory.
     */
    @Test
    public void savedSettingOpensInAViewOnlyChartAndIsSharedAsAFile() throws IOException {
        start();
        awaitCloud();
        SavedSettings saved = saveNew();

        click(R.id.savedSettingsEdit_view);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getBooleanExtra(SkySafariActivity.VIEW_SETTINGS_MODE, false));
        assertEquals(saved.getSkysetData(), new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        Robolectric.setupContentProvider(CachedFileProvider.class);   // as the system does when the app starts
        click(R.id.savedSettingsEdit_email);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String fileName = Utility.makeNameFileSystemSafe(saved.getTitle()) + ".skyset";
        assertEquals("content://" + BuildConfig.APPLICATION_ID + ".provider/" + fileName, stream.toString());
        assertEquals(saved.getSkysetData(), new String(Files.readAllBytes(new File(activity.getCacheDir(), fileName).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void repositoryLinkDownloadsASettingsFileIntoTheList() throws IOException {
        start();
        awaitCloud();
        // The current settings are written to a file and served under the repository path. The
        // same URL with M43 is never served.
        File file = new File(activity.getCacheDir(), "M42.skyset");
        activity.settings.saveToFile(file);
        String fileUrl = serve("/repositories/skyset/M42.skyset", Files.readAllBytes(file.toPath()));
        String missingUrl = fileUrl.replace("M42", "M43");

        openSection(R.string.settings_opt_saverestoresettings);
        click(R.id.savedSettings_importBtn);
        assertTrue(topFragment() instanceof WebViewFragment);
        WebView page = findWebView();
        // The import button opens the repository's listing page in a web view.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.stargazer.example/repositories/?dir=skyset"));
        WebViewClient links = shadowOf(page).getWebViewClient();

        // Both links are taken over by the app (true) rather than loaded. The unserved one ends
        // with the unable-to-download toast.
        assertTrue(links.shouldOverrideUrlLoading(page, missingUrl));
        await(() -> activity.getString(R.string.generic_app_unabletodownloadfile).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(links.shouldOverrideUrlLoading(page, fileUrl));
        // A served file gives an alert with the downloaded title, and a saved setting titled after
        // the file name without its extension.
        await(() -> {
            AlertDialog shown = latestAlert();
            return shown != null && activity.getString(R.string.webview_settingsfiledownloaded).equals(titleOf(shown));
        });
        await(() -> savedTitles().contains("M42"));
        // The downloaded file does not stay in the saved-settings directory once it has been taken
        // into the list.
        await(() -> !new File(Utility.savedSettingsDir(), "M42.skyset").exists());
    }

    private WebView findWebView() {
        return find(topFragment().getView());
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private static WebView find(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = find(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * A loose .skyset in the saved-settings directory is imported and deleted when Settings opens.
     * The file saveToDefaults writes there for the current settings stays on disk and never
     * becomes a list entry.
     */
    @Test
    public void looseSettingsFilesAreTakenIntoTheSavedList() {
        start();
        awaitCloud();
        File loose = new File(Utility.savedSettingsDir(), "Winter sky.skyset");
        activity.settings.saveToFile(loose);
        activity.settings.saveToDefaults();
        File current = new File(Utility.savedSettingsDir(), "[CurrentSettings].skyset");

        openSettings();
        await(() -> savedTitles().contains("Winter sky"));
        await(() -> !loose.exists());
        assertTrue(current.exists());
        assertFalse(savedTitles().contains("[CurrentSettings]"));
    }

    /**
     * Legacy location and equipment files are written into the docs directory before the app
     * starts, so the start-up migration finds them. Once the cloud data is ready, both files are
     * gone and their entries exist as an ObservingSite and an Equipment item.
     */
    @Test
    public void legacySitesAndEquipmentFilesBecomeCloudData() {
        File docs = new File(Utility.getDocsDir());
        docs.mkdirs();
        // CSettings works on long handles. A site object is filled with values and then added
        // under the legacy locations key.
        long locations = CSettings.createCSettings("", "");
        long site = CSettings.createCSettings("", "");
        CSettings.addValue(site, "UserLocationName", "Old Observatory");
        CSettings.addValue(site, "UserLocationLatitude", 51.5);
        CSettings.addValue(site, "UserLocationLongitude", -0.1);
        CSettings.addObject(locations, "UserLocation", site);
        File locationsFile = new File(docs, Settings.LOCATIONS_FILE_NAME);
        CSettings.writeCSettingsToPath(locations, locationsFile.getPath(), 0);
        long equipment = CSettings.createCSettings("", "");
        long scope = CSettings.createCSettings("", "");
        CSettings.addValue(scope, "EquipmentScopeName", "Old Dobsonian");
        CSettings.addValue(scope, "EquipmentScopeAperture", 200.0f);
        CSettings.addObject(equipment, "EquipmentScope", scope);
        File equipmentFile = new File(docs, Settings.EQUIPMENT_FILE_NAME);
        CSettings.writeCSettingsToPath(equipment, equipmentFile.getPath(), 0);

        start();
        awaitCloud();
        await(() -> !locationsFile.exists() && !equipmentFile.exists());
        boolean siteFound = false;
        // The loop checks every site and records whether any of them has the legacy name.
        for (ObservingSite s : UserData.currentUserData().getObservingSites()) siteFound |= "Old Observatory".equals(s.getName());
        assertTrue(siteFound);
        boolean scopeFound = false;
        for (Equipment e : UserData.currentUserData().getEquipment()) scopeFound |= "Old Dobsonian".equals(e.getName());
        assertTrue(scopeFound);
    }
}
