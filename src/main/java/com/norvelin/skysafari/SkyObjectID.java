/*
 * Identifies a catalog object by the triple file, region and index, along with its catalog number,
 * name, type and user observation notes. The triple alone drives equality, hashing and the null
 * check, while catnum only matters for the Moon test. Static helpers fill an ID with the Sun,
 * Moon, Earth or null values and test for them. The ID is persisted to a native settings object:
 * SkyDatabase handles the identity fields, and the inherited getValue and addValue handle the
 * observation fields.
 */
package com.norvelin.skysafari;

public class SkyObjectID extends CSettings {
    long file;        /* the file index of the Catalog object */
    long region;      /* region within the database */
    long index;       /* index within a file or region */
    long catnum;      /* catalog number (if any) */
    String name;          /* name of the Object (if any) */
    char type;        /* Object type */
    /**
     * The observation fields from here down are filled by readFromCSettings and written by
     * saveToCSettings. The factory setters leave them untouched.
     */
    double jdObserved;
    int seeing;
    int transparency;
    String location;
    String equipment;
    String comment;
    int defaultIndex;
    public long getCatnum() {
        return catnum;
    }
    public long getFile() {
        return file;
    }
    public long getIndex() {
        return index;
    }
    public String getName() {
        return name;
    }
    public long getRegion() {
        return region;
    }
    public char getType() {
        return type;
    }

    /**
     * A missing ID, or any of file, region or index equal to -1, counts as null. For example, file
     * 1, region -1, index 5 is null.
     */
    public static boolean isNullSkyObjectID(SkyObjectID skyObjectID) {
        boolean result = true;
        if (skyObjectID != null && skyObjectID.file != -1 && skyObjectID.region != -1
                && skyObjectID.index != -1) { result = false; }
        return result;
    }

    /**
     * Region is not checked, so file 1, index 0 matches in any region.
     */
    public static boolean isSunSkyObjectID(SkyObjectID skyObjectID) {
        boolean result = false;
        if (skyObjectID != null && skyObjectID.file == 1 && skyObjectID.index == 0) { result = true; }
        return result;
    }

    /**
     * Unlike the Sun check, this one also requires catnum 301, the value setMoonSkyObjectID
     * writes.
     */
    public static boolean isMoonSkyObjectID(SkyObjectID skyObjectID) {
        boolean result = false;
        if (skyObjectID != null && skyObjectID.file == 1 && skyObjectID.index == 10 &&
                skyObjectID.catnum == 301) { result = true; }
        return result;
    }

    /**
     * By type code, with the same ranges SkyObjectHashMap uses to pick a star or deep-sky file.
     */
    public static boolean isStarSkyObjectID(SkyObjectID skyObjectID) {
        // The inclusive range runs from 0x01 to 0x09, so TYPE_SUPERNOVA and TYPE_NON_STAR count as
        // stars, and TYPE_DEEP_STAR 0x0a does not.
        return skyObjectID != null && skyObjectID.type >= SkyObject.TYPE_SINGLE_STAR && skyObjectID.type <= SkyObject.TYPE_NON_STAR;
    }

    public static boolean isDeepSkyObjectID(SkyObjectID skyObjectID) {
        // The inclusive range runs from 0x0a to 0x1d. It covers clusters, nebulae, galaxies and
        // sources up to TYPE_NON_DEEP_SKY, and excludes planets (0x1e) and everything above.
        return skyObjectID != null && skyObjectID.type >= SkyObject.TYPE_DEEP_STAR && skyObjectID.type <= SkyObject.TYPE_NON_DEEP_SKY;
    }

    public static void setEarthSkyObjectID(SkyObjectID dest) {
        if (dest != null) {
            dest.file = 1;
            dest.region = 0;
            dest.index = 3;
            dest.catnum = 3;
            dest.name = "Earth";
            dest.type = SkyObject.TYPE_PLANET;
        }
    }

    public static void setMoonSkyObjectID(SkyObjectID dest) {
        if (dest != null) {
            dest.file = 1;
            dest.region = 0;
            dest.index = 10;
            dest.catnum = 301;
            dest.name = "Moon";
            dest.type = SkyObject.TYPE_MOON;
        }
    }

    /**
     * Setting file, region and index to -1 is what makes isNullSkyObjectID return true afterwards.
     */
    public static void setNullSkyObjectID(SkyObjectID dest) {
        if (dest != null) {
            dest.file = -1;
            dest.region = -1;
            dest.index = -1;
            dest.catnum = 0;
            dest.name = "";
            dest.type = SkyObject.TYPE_UNKNOWN;
        }
    }

    /**
     * These values satisfy isSunSkyObjectID: file 1 and index 0.
     */
    public static void setSunSkyObjectID(SkyObjectID dest) {
        if (dest != null) {
            dest.file = 1;
            dest.region = 0;
            dest.index = 0;
            dest.catnum = 0;
            dest.name = "Sun";
            dest.type = SkyObject.TYPE_PLANET;
        }
    }

    /**
     * Either argument being null gives false, even when both are null, unlike SkyObject.equals.
     * Only file, region and index are compared.
     */
    public static boolean skyObjectIDsEqual(SkyObjectID skyObjectID1, SkyObjectID skyObjectID2) {
        boolean result = false;
        if (skyObjectID1 != null && skyObjectID2 != null && skyObjectID1.file == skyObjectID2.file &&
                skyObjectID1.region == skyObjectID2.region && skyObjectID1.index == skyObjectID2.index) {
            result = true;
        }
        return result;
    }

    public SkyObjectID() {
        setNullSkyObjectID(this);
    }

    public SkyObjectID(long file, long region, long index, long catnum, String name, char type) {
        this.file = file;
        this.region = region;
        this.index = index;
        this.catnum = catnum;
        this.name = name;
        this.type = type;
    }

    /**
     * Compares the same triple as hashCode, so equal IDs hash alike. Name, type and catnum are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SkyObjectID) {
            SkyObjectID skyObjectID = (SkyObjectID)o;
            if (file == skyObjectID.file && region == skyObjectID.region &&
                    index == skyObjectID.index) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The long result is truncated to int. For example, Earth (file 1, region 0, index 3)
        // gives ((1+31)*31+0)*31+3 = 30755.
        return (int)(((file + 31) * 31 + region) * 31 + index);
    }

    /**
     * The return value comes only from the identity read. The observation fields are read even
     * when that read returns false.
     */
    public boolean readFromCSettings(long cSettingsPtr) {
        boolean result = SkyDatabase.readSkyObjectIDFromCSettings(this, cSettingsPtr);
        jdObserved = getValue(cSettingsPtr, SKY_OBJECT_OBSERVED_KEY, 0, 0.0);
        comment = getValue(cSettingsPtr, SKY_OBJECT_COMMENT_KEY, 0, "");
        location = getValue(cSettingsPtr, SKY_OBJECT_LOCATION_KEY, 0, "");
        equipment = getValue(cSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, 0, "");
        seeing = getValue(cSettingsPtr, SKY_OBJECT_SEEING_KEY, 0, 0);
        transparency = getValue(cSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, 0, 0);
        defaultIndex = getValue(cSettingsPtr, SKY_OBJECT_DEFAULT_INDEX, 0, 0);
        return result;
    }

    /**
     * Identity is written first and produces the settings pointer that is returned. Optional
     * fields are added only when set: jdObserved non-zero, strings non-empty, and seeing or
     * transparency positive. defaultIndex is always written, even when it is 0.
     */
    public long saveToCSettings() {
        long cSettingsPtr = SkyDatabase.writeSkyObjectIDToCSettings(this);
        if (jdObserved != 0.0) { addValue(cSettingsPtr, SKY_OBJECT_OBSERVED_KEY, jdObserved); }
        if (comment != null && comment.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_COMMENT_KEY, comment);
        }
        if (location != null && location.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_LOCATION_KEY, location);
        }
        if (equipment != null && equipment.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, equipment);
        }
        if (seeing > 0) { addValue(cSettingsPtr, SKY_OBJECT_SEEING_KEY, seeing); }
        if (transparency > 0) { addValue(cSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, transparency); }
        addValue(cSettingsPtr, SKY_OBJECT_DEFAULT_INDEX, defaultIndex);
        return cSettingsPtr;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only SKY_OBJECT_KEY is public; the other keys are used only by readFromCSettings and
     * saveToCSettings.
     */
    public static final String SKY_OBJECT_KEY = "SkyObject";
    private static final String SKY_OBJECT_OBSERVED_KEY = "DateObserved";
    private static final String SKY_OBJECT_COMMENT_KEY = "Comment";
    private static final String SKY_OBJECT_LOCATION_KEY = "Location";
    private static final String SKY_OBJECT_EQUIPMENT_KEY = "Equipment";
    private static final String SKY_OBJECT_SEEING_KEY = "Seeing";
    private static final String SKY_OBJECT_TRANSPARENCY_KEY = "Transparency";
    private static final String SKY_OBJECT_DEFAULT_INDEX = "DefaultIndex";
}
