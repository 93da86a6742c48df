/*
 * Static helpers for observing lists kept in the current UserData: finding the highlighted list by
 * a name saved in shared preferences, checking whether a name is taken, turning an ObjectList into
 * a saved observing list, and importing old-style list files from the observing lists directory.
 * The import is chained through callbacks. Each file is converted and saved with addObject, and
 * its save callback adds any observations, notifies data listeners and deletes the file. Only then
 * does it start the next file, so a failed save or a failed delete ends the chain.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.util.ArrayList;

public class ObservingListsMgr {
    public static final String OBSERVING_LISTS_DIR = "Observing Lists";
    /**
     * Only files with this extension are imported; other directory entries are skipped.
     */
    public static final String OBSERVING_LIST_EXT = ".skylist";

    /**
     * Set true while scanForObservingLists runs, so a nested call during it returns without
     * scanning.
     */
    public static boolean scanningForObservingLists = false;

    /**
     * Reads the name saved under "HighlightedListName", with "" if none, and returns the first
     * list whose getListName matches it, or null.
     */
    public static ObservingList getHighLightedList() {
        Context context = SkySafariActivity.currentInstance;
        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        String lastNameStr = sharedPreferences.
            getString("HighlightedListName", "");
        ArrayList<ObservingList> observingLists =
            UserData.currentUserData().getObservingLists();
        for (ObservingList observingList : observingLists) {
            String name = observingList.getListName();
            if (name.equals(lastNameStr)) {
                return observingList;
            }
        }
        return null;
    }

    // Imports the old-style list files in the observing lists directory,
    // once the user data has been loaded.
    private static void insertAddedObservingLists() {
        File observingListsDir = Utility.observingListsDir();
        // File.list returns null when the path is not a readable directory, and then nothing is
        // imported; nothing is imported before the user data has loaded.
        String[] filenames = observingListsDir.list();
        if (filenames != null &&
            UserData.currentUserData().isLoaded()) {
            insertAddedObservingLists(filenames, 0, observingListsDir);
        }
    }

    // Imports the next list file from filenamesIndex on, then continues with
    // the following one once it has been saved and its file deleted.
    private static void insertAddedObservingLists(final String[] filenamesToProcess,
                                                  final int filenamesIndex,
                                                  final File observingListsDir)
    {
        if (filenamesIndex >= filenamesToProcess.length) {
            return;
        }
        String filename = null;
        int nextFilenamesIndex = filenamesIndex;
        // Skips entries without the list extension and leaves nextFilenamesIndex one past the
        // chosen file. From index 0 with ["a.txt", "b.skylist", "c.skylist"], it picks "b.skylist"
        // and the next call starts at 2.
        while (nextFilenamesIndex < filenamesToProcess.length) {
            String fname = filenamesToProcess[nextFilenamesIndex++];
            if (fname.endsWith(OBSERVING_LIST_EXT)) {
                filename = fname;
                break;
            }
        }
        if (filename == null) {
            return;
        }
        String listTitle = Utility.removeExtention(filename);
        final String fullPath = observingListsDir + File.separator + filename;
        final int nextFilenamesIndexFinal = nextFilenamesIndex;

        // This is probably an older-style (made on disk) file. Now put it 
        // in the cloud.
        final OldStyleObservingList observingList =
            readOldStyleObservingList(fullPath, listTitle);
        
        final ObservingList skyObjectList = 
            ObservingList.create();
        skyObjectList.setTitle(listTitle);
        // Each entry becomes a sky object. An object that appears again in the file is added to
        // the list only once, but its observation is still kept, with no list attached.
        int size = observingList.list.size();
        final ArrayList<SkyObjectObservation> newObservations =
            new ArrayList<SkyObjectObservation>(size);
        for (int i = 0; i < size; ++i) {
            SkyObjectID skyObjectID = observingList.list.get(i);
            SkyObjectHashMap skyObject =
                SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
            boolean isDuplicate = skyObjectList.contains(skyObject);
            if (!isDuplicate) {
                skyObject.addValidationInfo();
                skyObjectList.addSkyObject(skyObject, false);
            }
            // Only entries with a nonzero jdObserved produce an observation record.
            if (skyObjectID.jdObserved != 0.0) {
                SkyObjectObservation newObject =
                    SkyObjectObservation.createObservation(skyObject, null,
                        isDuplicate ? null : skyObjectList,
                        skyObjectID.jdObserved);
                // Keep the old observation fields in the comments text
                String fmt = "%s\nLocation:%s\nEquipment:%s\nTransparency:%d\nSeeing:%d";
                String comment = String.format(fmt, skyObjectID.comment,
                    skyObjectID.location, skyObjectID.equipment,
                    skyObjectID.transparency, skyObjectID.seeing);
                newObject.setComments(comment);
                // Map old 1-10 seeing values onto the inverted 1-5 scale
                switch (skyObjectID.seeing) {
                // For example, old seeing 7 becomes 2. Values outside 1-10, including 0, become 0.
                case 1:
                case 2:
                    newObject.setSeeing(5);
                    break;
                case 3:
                case 4:
                    newObject.setSeeing(4);
                    break;
                case 5:
                case 6:
                    newObject.setSeeing(3);
                    break;
                case 7:
                case 8:
                    newObject.setSeeing(2);
                    break;
                case 9:
                case 10:
                    newObject.setSeeing(1);
                    break;
                default:
                    newObject.setSeeing(0); // N/A
                    break;
                }
                newObservations.add(newObject);
            }
        }
        // Runs after the new list is saved. Observations are added only then, and listeners for
        // both update keys are notified even when there are no observations.
        SaveCallback saveCallback = new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    if (newObservations.size() > 0) {
                        UserData.currentUserData().addObjects(
                            newObservations, null);
                    }
                    UserData.currentUserData().callDataListenersForKey(
                        SkyObjectObservation.getDataUpdateKey());
                    UserData.currentUserData().callDataListenersForKey(
                        ObservingList.getDataUpdateKey());
                    // Delete the file
                    File file = new File(fullPath);
                    // The next file is processed only after this file is deleted, so a file is
                    // never imported twice within one chain. If deletion fails, an alert names the
                    // file and the chain stops.
                    if (file.delete()) {
                        insertAddedObservingLists(filenamesToProcess,
                            nextFilenamesIndexFinal, observingListsDir);
                    } else {
                        String title = SkySafariActivity.currentInstance.
                            getString(R.string.skysafari_importlisttitle);
                        String fmt = SkySafariActivity.currentInstance.
                            getString(R.string.skysafari_cantDeleteFileAfterImportMsg);
                        String fileName = Utility.lastPathComponent(fullPath);
                        String message = String.format(fmt, fileName);
                        Utility.showAlert(SkySafariActivity.currentInstance, title,
                                          message, null);
                    }
                } else {
                    // On a failed save the chain stops and the file stays on disk, so a later scan
                    // finds it again.
                    System.out.println(e.getLocalizedMessage());
                }
            }
        };
        UserData.currentUserData().addObject(skyObjectList, saveCallback);
    }

    // Imports old-style observing list files, in the editions that have
    // observing lists, unless a scan is already running.
    static void scanForObservingLists() {
        // Runs only in the editions that have observing lists, and not while a scan is already in
        // progress.
        if ((SkySafariApp.SKY_SAFARI_PLUS ||
            SkySafariApp.SKY_SAFARI_PRO ||
            SkySafariApp.STAR_SEEK ||
            SkySafariApp.STELLA_ACCESS) &&
            !scanningForObservingLists) {
            scanningForObservingLists = true;
            insertAddedObservingLists();
            scanningForObservingLists = false;
        }    
    }
    
    /**
     * Compares each list's getName, not getListName, with an exact, case-sensitive String.equals.
     */
    public static boolean listNameInUse(String name) {
        ArrayList<ObservingList> observingLists =
            UserData.currentUserData().getObservingLists();
        for (ObservingList observingList : observingLists) {
            if (observingList.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the sort type, the title and the first objectList.count object IDs into a new list.
     * It persists the list first, and adds it to the user data only if that succeeds, then shows a
     * confirmation alert. A persist failure only hides the activity indicator.
     */
    static void makeIntoObservingList(ObjectList objectList) {
    	SkySafariActivity.currentInstance.showActivity(true);
        final ObservingList observingList = ObservingList.create();
        observingList.setSortType(objectList.sortType);
        observingList.setTitle(objectList.title);
        int count = objectList.count;
        SkyObjectID skyObjectIDs[] = objectList.skyObjectIDs;
        for (int i = 0; i < count; ++i) {
            observingList.addSkyObjectID(skyObjectIDs[i], false);
        }
        observingList.persistForUserData(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    UserData userData = UserData.currentUserData();
                    userData.addObject(observingList, new SaveCallback() {
                        public void done(ParseException e) {
                            SkySafariActivity scActivity =
                                SkySafariActivity.currentInstance;
                            // The activity may be gone when the save finishes, in which case
                            // nothing is shown.
                            if (scActivity != null) {
                                scActivity.showActivity(false);
                                if (e == null) {
                                    String title = scActivity.getString(R.string.objectlist_observinglistcreated_title);
                                    String message =
                                        String.format(scActivity.getString(R.string.objectlist_observinglistcreated),
                                               observingList.getTitle());
                                    Utility.showAlert(scActivity, title, message, null);
                                }
                            }
                        }
                    });
                } else if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            }
        });
    }

    /**
     * Reads the file if it exists, or starts an empty list if not, then sets the title and the
     * file's last path component.
     */
    static OldStyleObservingList readOldStyleObservingList(String observingListName,
                                     String listTitle) {
        OldStyleObservingList observingList = null;
        File fileObj = new File(observingListName);
        if (fileObj.exists()) {
            observingList =
                OldStyleObservingList.readObservingListFromCSettingsFile(fileObj);            
        } else {
            observingList = new OldStyleObservingList();
        }
        observingList.title = listTitle;
        observingList.filename = 
            Utility.lastPathComponent(observingListName);
        // When the first two entries both have defaultIndex 0, the list's default order is rebuilt
        // and the file is rewritten before the list is returned.
        if (observingList.list.size() > 1 &&
            observingList.list.get(0).defaultIndex == 0 && 
            observingList.list.get(1).defaultIndex == 0) {
            observingList.updateDefaultOrder();
            // Save in the updated file
            OldStyleObservingList.saveObservingListToCSettingsFile(observingList, fileObj);
        }
        return observingList;
    }

}
