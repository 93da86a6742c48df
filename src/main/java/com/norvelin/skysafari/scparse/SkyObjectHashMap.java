package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.norvelin.skysafari.ISOSettings;
import com.norvelin.skysafari.MutableDouble;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyData;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Wraps a parsed sky object dictionary. Multi-valued fields (common names,
// catalog numbers) are stored as strings joined with COMP_SEPARATOR.
public class SkyObjectHashMap
{
    static final String KEY_CATNUM = "catnum";
    static final String KEY_COMMON_NAMES = "commonNames";
    static final String KEY_DEC = "dec";
    static final String KEY_FILE = "file";
    static final String KEY_INDEX = "index";
    static final String KEY_NAME = "name";
    static final String KEY_OBJECTTYPE = "type";
    static final String KEY_RA = "ra";
    static final String KEY_REGION = "region";
    static final String KEY_CATALOG_NUMBERS = "catalogNumbers";

    // Imaging settings of an entry in an imaging schedule
    static final String KEY_IMAGE_UUID = "imageUUID";
    static final String KEY_MANUAL_START_TIME = "manualStartTime";
    static final String KEY_WANTS_MANUAL_DURATION = "wantsManualDuration";
    static final String KEY_IMAGE_MANUAL_DURATION = "imageManualDuration";
    static final String KEY_WANTS_MANUAL_CAMERA_SETTINGS = "wantsManualCameraSettings";
    static final String KEY_MANUAL_SUB_EXPOSURE_SECONDS = "manualSubExposureSeconds";
    static final String KEY_MANUAL_ISO = "manualISO";

    static final double DEFAULT_IMAGE_DURATION_SECONDS = 1800.0;
    static final double DEFAULT_SUB_EXPOSURE_SECONDS = 10.0;
    // Lowest altitude for automatic imaging: 10 degrees, in radians
    static final double MINIMUM_IMAGING_ALTITUDE = 0.17453292519943295;

    public static final String KEY_INVALID = "invalid";

    public static final String COMP_SEPARATOR = "%%";

    public boolean isDirty;
    private Map parseMap;
    private Boolean isValidatedAndValid;

    // Create a HashMap from an actual Map object that was returned by the parser
    public static SkyObjectHashMap createFromMap(Map skyObjectHashMap)
    {
            SkyObjectHashMap tempObj = new SkyObjectHashMap();
            // The given map is kept by reference, so later writes go into the caller's map.
            // isDirty starts false.
            tempObj.parseMap = skyObjectHashMap;
            return tempObj;

    }

    // Create a new SkyObjectHashMap from a SkyObjectID
    public static SkyObjectHashMap createWithSkyObjectID(SkyObjectID skyObjectID)
    {
        SkyObjectHashMap tempObj = new SkyObjectHashMap();
        tempObj.parseMap = new HashMap();
        tempObj.setSkyObjectID(skyObjectID);
        // The map was just built here, so it has never been persisted.
        tempObj.isDirty = true;
        return tempObj;
    }

    // Just add SkyObjectID, Common Name Strings and CatalogNumbers Strings
    public void addValidationInfo()
    {

        SkyObjectID objectID = getSkyObjectID();
        SkyObject skyObject = SkyDatabase.getSkyObject(objectID);
        String commonNames = "";
        String catalogNumbers = "";
        if (skyObject != null && skyObject.getcSkyObjectPtr() != 0) {

            // Temporarily set language 0 when generating names
            int oldLanguage = SkyData.getSkyLanguage();
            // Names are generated with language 0 so the stored names do not depend on the user's
            // current language. The language is restored only on this branch.
            SkyData.setSkyLanguage(0);

            // At most 4 common names and 8 catalog numbers are kept.
            String[] skyObjectNames = new String[4];
            int numNames = SkyObject.GetSkyObjectNames(skyObject.getcSkyObjectPtr(), skyObjectNames, skyObjectNames.length);
            for (int i = 0; i < numNames; i++) {
                if (i != 0)
                    commonNames = commonNames + SkyObjectHashMap.COMP_SEPARATOR;
                commonNames = commonNames + skyObjectNames[i];
            }

            long[] skyObjectCatnums = new long[8];
            int numCatalogs = SkyObject.GetSkyObjectCatalogNumbers(skyObject.getcSkyObjectPtr(), skyObjectCatnums, skyObjectCatnums.length);
            for (int i = 0; i < numCatalogs; i++) {
                if (i != 0)
                    catalogNumbers = catalogNumbers + SkyObjectHashMap.COMP_SEPARATOR;
                catalogNumbers = catalogNumbers + SkyData.catalogNumberToString(skyObjectCatnums[i], true);
            }

            char skyObjectType = skyObject.getType(skyObject.getcSkyObjectPtr());
            if (skyObjectType != SkyObject.TYPE_UNKNOWN) {
                // If local db has a known type, override
                setType(skyObjectType);
            }
            // Restore original language
            SkyData.setSkyLanguage(oldLanguage);
        }
        else
        {
            // With no local object, only the ID's own name and non-zero catnum are stored.
            if(objectID.getName() != null && objectID.getName().length() > 0)
                commonNames = commonNames + objectID.getName();
            if(objectID.getCatnum() != 0)
                catalogNumbers = catalogNumbers + SkyData.catalogNumberToString(objectID.getCatnum(), true);

        }

        // Both keys are always written, even as empty strings, so needsValidationInfo then depends
        // only on the type key.
        parseMap.put(KEY_COMMON_NAMES, commonNames);
        parseMap.put(KEY_CATALOG_NUMBERS, catalogNumbers);
    }

    public void clearValidation()
    {
        isValidatedAndValid = null;
    }

    public boolean isEqualToSkyObject(Object o)
    {
        if (o == null)
            return false;

        if (getClass() != o.getClass())
            return false;
        SkyObjectHashMap oHash = (SkyObjectHashMap)o;

        // Only the IDs are compared, and reading each ID may trigger validation on that object.
        return SkyObjectID.skyObjectIDsEqual(getSkyObjectID(), oHash.getSkyObjectID());
    }

    public String getCatalogNumbers()
    {
        return (String) parseMap.get(KEY_CATALOG_NUMBERS);
    }

    public String getCommonNames()
    {
        return (String) parseMap.get(KEY_COMMON_NAMES);
    }

    // Dec may be stored either as a Double or as a String
    public String getDec()
    {
        Object obj = parseMap.get(KEY_DEC);
        // The value may have been parsed as a Double. 12.5 returns "12.5", and a missing key
        // returns null.
        if (Double.class.isInstance(obj)) {
            Double decVal = (Double) obj;
            return decVal.toString();
        } else {
            return (String) obj;
        }
    }

    public String getName()
    {
        return (String) parseMap.get(KEY_NAME);
    }

    // Exposes the underlying map
    public Map getParseMap()
    {
        return parseMap;
    }


    public String getNameForInvalidObject() {

        // A valid object gives "". Otherwise the fallback order is name, then the whole joined
        // common-names string, then the first catalog number.
        if (!isValid()) {
            String objectName = getName();
            if (objectName == null || objectName.length() == 0) {
                objectName = getCommonNames();
                if (objectName == null || objectName.length() == 0) {
                    String catalogNumbers = getCatalogNumbers();
                    if (catalogNumbers != null && catalogNumbers.length() > 0) {
                        String[] catalogNumbersArray = catalogNumbers.split(SkyObjectHashMap.COMP_SEPARATOR);
                        if (catalogNumbersArray.length > 0) {
                            objectName = catalogNumbersArray[0];
                            // A leading "$" marks a catalog number that is decoded with
                            // decodeBayerString.
                            if (objectName.startsWith("$"))
                                objectName = Utility.decodeBayerString(objectName);
                        }
                    }
                }
            }

            return objectName;
        } else {
            return "";
        }
    }

    public String getRA()
    {
        Object obj = parseMap.get(KEY_RA);
        // Same Double-or-String handling as getDec.
        if (Double.class.isInstance(obj)) {
            Double raVal = (Double) obj;
            return raVal.toString();
        } else {
            return (String) obj;
        }
    }

    // Get SkyObjectID from dictionary
    public SkyObjectID getSkyObjectID()
    {
        // The first call may run validate, which can rewrite the stored file, index, catnum, name
        // and type before the ID is read back.
        validateIfNecessary();
        return getSkyObjectIDWithoutValidating();
    }

    private SkyObjectID getSkyObjectIDWithoutValidating()
    {
        SkyObjectID objectID = null;
        long file = getAsLong(KEY_FILE);
        long region = getAsLong(KEY_REGION);
        long index = getAsLong(KEY_INDEX);
        long catnum = getAsLong(KEY_CATNUM);
        String name = (String) parseMap.get(KEY_NAME);
        char type = getType();

        // No location stored: derive the file number from the object type
        if (file == 0 && region == 0 && index == 0) {
            if (type >= SkyObject.TYPE_SINGLE_STAR && type <= SkyObject.TYPE_NON_STAR) {
                file = 2;
            } else if (type >= SkyObject.TYPE_DEEP_STAR && type <= SkyObject.TYPE_NON_DEEP_SKY) {
                file = 4;
            } else {
                file = 1;
            }

            region = -1;
            index = -1;
        }
        objectID = new SkyObjectID(file, region, index, catnum, name, type);

        return objectID;
    }

    // Persist SkyObjectID to dictionary
    public void setSkyObjectID(SkyObjectID skyObjectID)
    {
        // Numbers are stored as strings. getAsLong reads back both string and numeric forms.
        setLongValueAsString(KEY_CATNUM, skyObjectID.getCatnum());
        setLongValueAsString(KEY_FILE, skyObjectID.getFile());
        setLongValueAsString(KEY_INDEX, skyObjectID.getIndex());
        setLongValueAsString(KEY_REGION, skyObjectID.getRegion());
        parseMap.put(KEY_NAME, skyObjectID.getName());

        SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
        // The type is stored only when the object exists locally, and position info is added only
        // for a known type.
        if (skyObject != null && skyObject.getcSkyObjectPtr() != 0) {
            char skyObjectType = skyObject.getType(skyObject.getcSkyObjectPtr());
            setType(skyObjectType);
            if (skyObjectType != SkyObject.TYPE_UNKNOWN) {
                addPositionInfo(skyObjectID);
            }
        }

    }

    int getSortOrder()
    {
        return SortedObjectArray.getSortOrderForMap(parseMap);
    }

    private char getType()
    {
        String type = (String) parseMap.get(KEY_OBJECTTYPE);
        if (type == null) {
            return SkyObject.TYPE_UNKNOWN;
        } else {
            return SkyData.getDataTypeCode(type);
        }
    }

    /**
     * A missing key gives 0 because parseLong(null) throws NumberFormatException. For example,
     * "42" and a stored Long 42 both give 42, and "abc" gives 0.
     */
    private long getAsLong(String key)
    {
        long fileNum;
        // value is sometimes persisted as a number, other times as a string
        try {
            fileNum = Long.parseLong((String) parseMap.get(key));
        } catch (NumberFormatException e) {
            fileNum = 0; // if can't parse, set to 0
        } catch (ClassCastException e) {
            fileNum = ((Number) parseMap.get(key)).longValue();
        }
        return fileNum;
    }

    public boolean isValid()
    {
        return validateIfNecessary();
    }

    public boolean needsValidationInfo()
    {
        // True when any one of the three keys is missing.
        return (parseMap.get(KEY_CATALOG_NUMBERS) == null || parseMap.get(KEY_COMMON_NAMES) == null || parseMap.get(KEY_OBJECTTYPE) == null);
    }

    // Returns true if this SkyObjectHashMap is dirty. Makes whatever changes it needs to make in order to persist.
    public boolean prepareToPersist()
    {
        // This local variable shadows the isDirty field. addPositionInfo also sets the field, but
        // only this local is returned.
        boolean isDirty = false;
        // Check to see if the hash map is missing position info. If so, add it, mark as dirty
        // and return.
        if (getRA() == null || getDec() == null) {

            SkyObjectID skyObjectID = getSkyObjectID();
            if (skyObjectID.getType() != SkyObject.TYPE_UNKNOWN) {
                addPositionInfo(skyObjectID);
                isDirty = true;
            }
        }
        return isDirty;
    }

    public void setIsValid(boolean isValid)
    {
        // This caches the result so validateIfNecessary skips validate until clearValidation is
        // called.
        isValidatedAndValid = new Boolean(isValid);
    }

    public void setSortOrder(int sortOrder)
    {
        SortedObjectArray.setSortOrderForMap(parseMap, sortOrder);
    }

    // If a SkyObject is in local db, add Coordinates
    private boolean addPositionInfo(SkyObjectID skyObjectID)
    {
        if (skyObjectID == null) {
            return false;
        }

        // Only types below TYPE_NON_DEEP_SKY get coordinates
        if (skyObjectID.getType() < SkyObject.TYPE_NON_DEEP_SKY) {
            SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
            MutableDouble ra = new MutableDouble();
            MutableDouble dec = new MutableDouble();

            if (skyObject != null) {
                // RA and Dec are written, and the map marked dirty, only when the lookup succeeds.
                if (SkyChart.getObjectCoordinates(skyObject.getcSkyObjectPtr(), SkyChart.getCoordinates(), ra, dec)) {
                    setDoubleValueAsString(KEY_RA, ra.value);
                    setDoubleValueAsString(KEY_DEC, dec.value);
                    isDirty = true;
                    return true;
                }

            }
        }
        return false;
    }

    private void setType(char skyObjectType)
    {
        String type = SkyData.getDataTypeString(skyObjectType);
        parseMap.put(KEY_OBJECTTYPE, type);
    }

    private void setDoubleValueAsString(String key, double value)
    {
        Double d = new Double(value);
        parseMap.put(key, d.toString());
    }

    private void setLongValueAsString(String key, long value)
    {
        Long l = new Long(value);
        parseMap.put(key, l.toString());
    }

    private boolean validateIfNecessary()
    {
        if (isValidatedAndValid != null) {
            return isValidatedAndValid.booleanValue();
        }
        return validate(null);
    }

    public boolean validate(boolean[] isPositionInfoModified)
    {
        // Stays true when there are no names or catalog numbers to check
        boolean isMatch = true;
        SkyObjectID skyObjectID;

        // keep a copy of the input object ID
        SkyObjectID inputSkyObjectID = getSkyObjectIDWithoutValidating();

        if (isPositionInfoModified != null) {
            // The out-flag in slot 0 is reset first, so callers only see true when this call added
            // coordinates.
            isPositionInfoModified[0] = false;
        }

        String commonNames = getCommonNames();
        String[] commonNameArray = null;
        String[] catalogNumberArray = null;
        int nNames = 0;
        int nCatalogNos = 0;
        if (commonNames != null && commonNames.length() > 0) {
            commonNameArray = commonNames.split(SkyObjectHashMap.COMP_SEPARATOR);
            if (commonNameArray != null) {
                nNames = commonNameArray.length;
            }
        }

        String catalogNumbers = getCatalogNumbers();
        if (catalogNumbers != null && catalogNumbers.length() > 0) {
            catalogNumberArray = catalogNumbers.split(SkyObjectHashMap.COMP_SEPARATOR);
            if (catalogNumberArray != null) {
                nCatalogNos = catalogNumberArray.length;
            }
        }

        // Fall back to the stored name when no names or catalog numbers exist
        if (nNames == 0 && nCatalogNos == 0) {
            if (inputSkyObjectID.getName() != null && inputSkyObjectID.getName().length() > 0) {
                commonNames = inputSkyObjectID.getName();
                commonNameArray = commonNames.split(SkyObjectHashMap.COMP_SEPARATOR);
                if (commonNameArray != null)
                    nNames = commonNameArray.length;
            }
        }

        // With no names or catalog numbers this returns true without caching, so the next isValid
        // call validates again.
        if (nNames > 0 || nCatalogNos > 0) {
            skyObjectID = getSkyObjectIDWithoutValidating();
            isMatch = SkyData.updateSkyObjectIDWithNames(skyObjectID, commonNameArray, nNames, catalogNumberArray, nCatalogNos);

            if (isMatch) {
                // Only update the dictionary if the matched ID differs from the input
                if (skyObjectID.getFile() != inputSkyObjectID.getFile() || skyObjectID.getIndex() != inputSkyObjectID.getIndex() ||
                                skyObjectID.getCatnum() != inputSkyObjectID.getCatnum() ||
                                !skyObjectID.getName().equals(inputSkyObjectID.getName())) {

                    Log.d("SCParse/.....DATA","updateSkyObjectIDWithNames updated: " + inputSkyObjectID.getName());
                    Log.d("SCParse/.....DATA", String.format("file = %d region = %d index = %d catnum = %d name = %s type = %d", inputSkyObjectID.getFile(), inputSkyObjectID.getRegion(), inputSkyObjectID.getIndex(), inputSkyObjectID.getCatnum(), inputSkyObjectID.getName(), (int) inputSkyObjectID.getType()));
                    Log.d("SCParse/.....DATA", String.format("file = %d region = %d index = %d catnum = %d name = %s type = %d", skyObjectID.getFile(), skyObjectID.getRegion(), skyObjectID.getIndex(), skyObjectID.getCatnum(), skyObjectID.getName(), (int) skyObjectID.getType()));

                    setSkyObjectID(skyObjectID);

                    // This runs after setSkyObjectID so the names and catalog numbers are read
                    // from the newly matched object.
                    addValidationInfo();

                    // if previous position info doesn't exist and new info does, report
                    if ((getRA() == null || getDec() == null) && addPositionInfo(skyObjectID)) {
                        if (isPositionInfoModified != null) {
                            isPositionInfoModified[0] = true;
                        }
                        isDirty = true;
                    }
                }
            } else {
                Log.d("SCParse/.....DATA", String.format("updateSkyObjectIDWithNames failed: %s file=%d region=%d index=%d catnum=%d type=%d", inputSkyObjectID.getName(), inputSkyObjectID.getFile(), inputSkyObjectID.getRegion(), inputSkyObjectID.getIndex(), inputSkyObjectID.getCatnum(), (int) inputSkyObjectID.getType()));

            }

            // Record the validation result
            setIsValid(isMatch);
        }
        return isMatch;
    }

    // A new entry holding a copy of this entry's map; it has never been persisted.
    public SkyObjectHashMap createCopy()
    {
        SkyObjectHashMap tempObj = new SkyObjectHashMap();
        tempObj.parseMap = new HashMap(parseMap);
        tempObj.isDirty = true;
        return tempObj;
    }

    /**
     * A name from the stored coordinates, for an entry that has no other name. Empty when the
     * coordinates are missing too.
     */
    public String createNameForObject()
    {
        String ra = getRA();
        String dec = getDec();
        if (ra == null || ra.length() == 0 || dec == null || dec.length() == 0)
            return "";
        return SkyChart.formatRightAscension(Double.parseDouble(ra)) + " " + SkyChart.formatDeclination(Double.parseDouble(dec));
    }

    /**
     * Created on first use and kept in the map, so the entry, the scope's imaging target and the
     * images taken of it share one UUID.
     */
    public String getImageUUID()
    {
        String imageUUID = (String) parseMap.get(KEY_IMAGE_UUID);
        if (imageUUID == null) {
            imageUUID = UUID.randomUUID().toString();
            parseMap.put(KEY_IMAGE_UUID, imageUUID);
            isDirty = true;
        }
        return imageUUID;
    }

    // Drops the image UUID, so a copy made for a new schedule gets its own on first use.
    public void clearAllCachedImagingKeysAndData()
    {
        parseMap.remove(KEY_IMAGE_UUID);
        isDirty = true;
    }

    public boolean hasManualStartTime()
    {
        return parseMap.get(KEY_MANUAL_START_TIME) != null;
    }

    // Julian date, or 0 when none is set
    public double getManualStartTime()
    {
        return getAsDouble(KEY_MANUAL_START_TIME, 0.0);
    }

    public void setManualStartTime(double julianDate)
    {
        setDoubleValueAsString(KEY_MANUAL_START_TIME, julianDate);
        isDirty = true;
    }

    public void removeManualStartTime()
    {
        parseMap.remove(KEY_MANUAL_START_TIME);
        isDirty = true;
    }

    /**
     * Julian date from which the object stays above MINIMUM_IMAGING_ALTITUDE for the imaging
     * duration, searched from the chart's date, or ImagingSchedule.IMAGING_OBJECT_NOT_AVAILABLE
     * when there is none.
     */
    public double getImageMinimumAutomaticStartTime()
    {
        MutableDouble startTime = new MutableDouble();
        MutableDouble endTime = new MutableDouble();
        MutableDouble peakTime = new MutableDouble();
        startTime.value = Double.POSITIVE_INFINITY;
        if (!SkyChart.calculateBestVisibilityForSkyObject(getSkyObjectID(), MINIMUM_IMAGING_ALTITUDE,
                getImageManualDuration() / 86400.0, SkyChart.getJulianDate(), startTime, endTime, peakTime))
            return ImagingSchedule.IMAGING_OBJECT_NOT_AVAILABLE;
        return startTime.value;
    }

    // The manual start time when one is set, else the minimum automatic start time
    public double getImageStartTime()
    {
        return hasManualStartTime() ? getManualStartTime() : getImageMinimumAutomaticStartTime();
    }

    public boolean isStartTimeValid()
    {
        double startTime = getImageStartTime();
        return !Double.isInfinite(startTime) && !Double.isNaN(startTime);
    }

    public boolean getWantsManualDuration()
    {
        return getAsBoolean(KEY_WANTS_MANUAL_DURATION);
    }

    public void setWantsManualDuration(boolean wantsManualDuration)
    {
        parseMap.put(KEY_WANTS_MANUAL_DURATION, wantsManualDuration);
        isDirty = true;
    }

    // Imaging duration in seconds: the stored one while a manual duration is wanted, else the default
    public double getImageManualDuration()
    {
        if (!getWantsManualDuration())
            return DEFAULT_IMAGE_DURATION_SECONDS;
        return getAsDouble(KEY_IMAGE_MANUAL_DURATION, DEFAULT_IMAGE_DURATION_SECONDS);
    }

    public void setImageManualDuration(double seconds)
    {
        setDoubleValueAsString(KEY_IMAGE_MANUAL_DURATION, seconds);
        isDirty = true;
    }

    public boolean getWantsManualCameraSettings()
    {
        return getAsBoolean(KEY_WANTS_MANUAL_CAMERA_SETTINGS);
    }

    public void setWantsManualCameraSettings(boolean wantsManualCameraSettings)
    {
        parseMap.put(KEY_WANTS_MANUAL_CAMERA_SETTINGS, wantsManualCameraSettings);
        isDirty = true;
    }

    public double getManualSubExposureSeconds()
    {
        return getAsDouble(KEY_MANUAL_SUB_EXPOSURE_SECONDS, DEFAULT_SUB_EXPOSURE_SECONDS);
    }

    public void setManualSubExposureSeconds(double seconds)
    {
        setDoubleValueAsString(KEY_MANUAL_SUB_EXPOSURE_SECONDS, seconds);
        isDirty = true;
    }

    public int getManualISO()
    {
        if (parseMap.get(KEY_MANUAL_ISO) == null)
            return ISOSettings.manualISOFromUserDefaults();
        return (int) getAsLong(KEY_MANUAL_ISO);
    }

    public void setManualISO(int iso)
    {
        setLongValueAsString(KEY_MANUAL_ISO, iso);
        isDirty = true;
    }

    // Like getAsLong, for a value persisted as a number or as a string
    private double getAsDouble(String key, double defaultValue)
    {
        Object obj = parseMap.get(key);
        if (obj instanceof Number)
            return ((Number) obj).doubleValue();
        if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // Persisted as a Boolean or as the string "true"
    private boolean getAsBoolean(String key)
    {
        Object obj = parseMap.get(key);
        return obj != null && Boolean.parseBoolean(obj.toString());
    }
}
