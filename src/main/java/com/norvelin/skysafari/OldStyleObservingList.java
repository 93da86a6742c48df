package com.norvelin.skysafari;

import java.io.File;
import java.util.ArrayList;

/**
 * An observing list stored in CSettings format, holding sky object IDs and a sort type.
 */
public class OldStyleObservingList extends CSettings {
    private static final String LIST_SORTED_BY_KEY = "SortedBy";
	final static private String OBSERVING_LIST_VERSION_KEY = "SkySafariObservingListVersion";
    public OldStyleObservingList() {
        list = new ArrayList<SkyObjectID>();
        filename = "";
        title = "";
    }
    ArrayList<SkyObjectID> list;
    String filename;
    String title;
    boolean showCommonName;
    int sortType;
/*@method OldStyleObservingList readObservingListFromCSettingsFile
    @param File file
    @return OldStyleObservingList
    @desc Creates a new ObservingList and initializes it with data read from a CSettings disk file.
End*/
    public static OldStyleObservingList readObservingListFromCSettingsFile(File file) {
        OldStyleObservingList list = new OldStyleObservingList();
        long oSettings = CSettings.readCSettingsFromPath(file.getAbsolutePath());
        // A zero handle means the file could not be read, and an empty list named after the file
        // is returned.
        if (oSettings != 0) {
            // this dummy read of the version number is here to verify that the file is actually
            // an observing list
            if (getValue(oSettings, OBSERVING_LIST_VERSION_KEY, 0) != null) {
                list.sortType = ListSettingsFragment.sortTypeForString(getValue(oSettings, LIST_SORTED_BY_KEY, 0, ""));
                int count = CSettings.countObjects(oSettings, "SkyObject");
                list.list = new ArrayList<SkyObjectID>(count);

                for (int i = 0; i < count; i++) {
                    SkyObjectID item = new SkyObjectID();
                    long oSettingsL2 = CSettings.getObject(oSettings, "SkyObject", i);
                    // Entries with a zero handle are skipped, so the list can be shorter than
                    // count.
                    if (oSettingsL2 != 0) {
                        item.readFromCSettings(oSettingsL2);
                        list.list.add(item);
                    }
                }
                CSettings.destroyCSettings(oSettings);
            }
        }
        list.filename = file.getName();
        return list;
    }

    /*@method void saveObservingListToCSettingsFile
        @desc Writes out the contents of the ObservingList to a CSettings disk file.
        @param OldStyleObservingList list
        @param File file
    End*/
    public static void saveObservingListToCSettingsFile(OldStyleObservingList list, File file) {
        // Writes the same version key that the reader checks to recognise an observing list.
        long oSettings = CSettings.createCSettings(OBSERVING_LIST_VERSION_KEY, "3.0");
        if (oSettings != 0) {
            addValue(oSettings, LIST_SORTED_BY_KEY, ListSettingsFragment.stringForSortType(list.sortType));

            if (list.list != null) {
                for (SkyObjectID item : list.list) {
                    long oSettingsL2 = item.saveToCSettings();
                    if (oSettingsL2 != 0)
                        addObject(oSettings, "SkyObject", oSettingsL2);
                }
            }
        }

        writeCSettingsToPath(oSettings, file.getAbsolutePath(), 1);
        destroyCSettings(oSettings);
        // The file's modified time is set to the moment of writing.
        Utility.setLastModifiedTime(file, System.currentTimeMillis());
    }

    /**
     * Records each item's current position as its default index, so the third item gets 2.
     */
    public void updateDefaultOrder(){
        int count = list.size();
        for (int i = 0; i < count; i++) {
            list.get(i).defaultIndex = i;
        }
    }
}
