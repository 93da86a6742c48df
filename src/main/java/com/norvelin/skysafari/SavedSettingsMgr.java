/*
 * Turns settings into SavedSettings records and imports .skyset files from the saved-settings
 * directory into the current user's data. A scan lists the directory once into a shared static
 * array. It then imports matching files one at a time: the save callback for each file deletes it,
 * notifies data listeners, and only then starts the next index. Files that fail to parse are
 * skipped and left on disk, and the two reserved settings files are never imported. The title
 * check compares a name against the user's current saved settings.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SavedSettingsMgr {

    public static final String SAVED_SETTINGS_DIR   = "Saved Settings";
    public static final String SETTINGS_EXT         = ".skyset";
    private static String[] filenamesToProcess;
    private static boolean scanningForSavedSetings;

    /**
     * Builds a record with a default title and description. It fills the record's data by saving
     * srcSettings to a temporary .skyset file in the app cache directory and reading the text
     * back. On IOException the record is still returned, just without settings data.
     */
    static SavedSettings createSavedSettings(Settings srcSettings)
    {
        SavedSettings sSettings = SavedSettings.create();
        sSettings.setTitle( srcSettings.generateDefaultName() );
        sSettings.setFileDescription( srcSettings.generateDefaultDescription() );
        File tempFile = null;
        try {
            tempFile = File.createTempFile("temp", SETTINGS_EXT, SkySafariActivity.currentInstance.getCacheDir());
            srcSettings.saveToFile(tempFile);
            sSettings.setSkysetData( Utility.readFileAsString(tempFile.getAbsolutePath()) );
        }
        catch (IOException e) {
            // Continue anyway. It just wont have settings.
        }
        finally {
            // The temporary file is removed whether saving and reading succeeded or not; it is
            // null only if creating it threw.
            if (tempFile != null)
                tempFile.delete();
        }

        return sSettings;
    }

    private static void insertAddedSavedSettings()
    {
        File savedSettingsDir = Utility.savedSettingsDir();
        // Kept in a static field so each recursive step and its callback can walk the same listing
        // by index. list() returns null when the directory cannot be listed, which ends the scan.
        filenamesToProcess = savedSettingsDir.list();
        if (filenamesToProcess == null)
            return;

        // Imports start only once user data has loaded; otherwise this scan does nothing and the
        // files stay on disk.
        if (UserData.currentUserData().isLoaded()) {
            insertAddedSavedSettings(0, savedSettingsDir);
        }
    }

    // Inserts saved settings files one after the other - recursively.
    private static void insertAddedSavedSettings(int startIndex, final File savedSettingsDir)
    {
        // Each call handles at most one file at or after startIndex. Later files are reached only
        // from the unreadable-file branch or from the save callback.
        if (startIndex >= filenamesToProcess.length)
            return;

        int i;
        String filename = null;
        // Picks the first eligible name. For example, with ["a.txt", "[CurrentSettings].skyset",
        // "b.skyset"] and startIndex 0, filename becomes b.skyset and startIndex becomes 2.
        for (i = startIndex; i < filenamesToProcess.length; ++i) {
            String fname = filenamesToProcess[i];
            if ( (fname.endsWith(SETTINGS_EXT)) &&
                    !(fname.equals("[CurrentSettings].skyset")) &&
                    !(fname.equals("[GuideSettings].skyset")) )
            {
                filename = fname;
                startIndex = i;
                break;
            }
        }

        if (filename == null)
            return;

        SavedSettings sSettings = SavedSettings.create();
        // A file that cannot be read stays on disk, and the next one is imported.
        if (sSettings.initWithFileAtPath(savedSettingsDir.getAbsolutePath() + File.separator + filename) == null) {
            insertAddedSavedSettings(startIndex + 1, savedSettingsDir);
            return;
        }

        final int nextIndex = startIndex + 1; // if imported and deleted, do the next one.
        final String currentFilePath = savedSettingsDir.getAbsolutePath() + File.separator + filename;
        // The add is asynchronous, so this method returns before done() runs, and the next file is
        // handled from inside the callback.
        UserData.currentUserData().addObject(sSettings, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On a save error nothing more happens: the file stays and the remaining files are
                // not imported in this pass.
                if (e == null) {
                    boolean deletedOK = ( (new File(currentFilePath)).delete() );
                    UserData.currentUserData().callDataListenersForKey(SavedSettings.getDataUpdateKey());
                    // A file that could not be deleted ends the chain with an alert naming it;
                    // later files wait for another scan.
                    if (deletedOK) {
                        insertAddedSavedSettings(nextIndex, savedSettingsDir);
                    } else {
                        String title = SkySafariActivity.currentInstance.getString(R.string.import_importSettingsTitle);
                        String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.skysafari_cantDeleteFileAfterImportMsg),
                                Utility.lastPathComponent(currentFilePath));
                        Utility.showAlert(SkySafariActivity.currentInstance, title, msg, null);
                    }
                }
            }
        });

        return;
    }

    /**
     * Does nothing in the SKY_WEEK build. The flag blocks a re-entrant call. It is cleared as soon
     * as insertAddedSavedSettings returns, which is after the first save has started, not after
     * every import finishes.
     */
    static void scanForSavedSettings()
    {
        if (SkySafariApp.SKY_WEEK)
            return;

        if (!scanningForSavedSetings) {
            scanningForSavedSetings = true;
            insertAddedSavedSettings();
            scanningForSavedSetings = false;
        }
    }

    /**
     * Exact, case-sensitive match against each saved record's title; returns true on the first hit
     * and false for an empty list.
     */
    public static boolean settingsNameStrInUse(String testName)
    {
        ArrayList<SavedSettings> savedSettings = UserData.currentUserData().getSavedSettings();
        for (int i = 0; i < savedSettings.size(); ++i) {
            SavedSettings conf = savedSettings.get(i);
            if (conf.getTitle().equals(testName))
                return true;
        }

        return false;
    }

}
