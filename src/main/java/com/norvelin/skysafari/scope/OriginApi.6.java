/*
 * Builds the JSON payloads for four task controller commands and the location entries that one of
 * them carries, and hands each payload to the inherited sendCommand helper. Each payload class
 * records which fields have been given a value, serializes only those optional fields that were
 * set, and sends itself through send(), which calls toJson() first and then sendCommand with a
 * fixed number. TaskControllerRunObservingListCommandPayload nests an array of LocationType
 * entries, and each entry serializes itself through its own toJson(). Setters return the object
 * itself so calls can be chained before send().
 */
package com.norvelin.skysafari.scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nested payload classes for the location, sample capture, observing list, initialize and
 * infinity auto-focus commands, each with JSON conversion, field tracking and accessors.
 */
public class OriginApi extends OriginApiBase{

    /* =========================================================================
     * Types
     * ========================================================================= */

    public static class LocationType {
        /**
         * This is a Location Table Entry Data. It is used as an item in an array of a Task Controller Run Observing List command payload.
         */

        private boolean m_isInitialized;
        
        /**
         * String fields such as Uuid, MinimumStartTime and Name use null to mean unset. Number and
         * boolean fields are paired with an m_is...Set flag, because a primitive has no empty
         * value to test.
         */
        private                    String m_Uuid;
        private                    double m_Ra;
        private                    boolean m_isRaSet;
        private                    double m_Dec;
        private                    boolean m_isDecSet;
        private                    String m_MinimumStartTime;
        private                    double m_TotalDuration;
        private                    boolean m_isTotalDurationSet;
        private                    boolean m_SaveRawImage;
        private                    boolean m_isSaveRawImageSet;
        private                    double m_ObjectSize;
        private                    boolean m_isObjectSizeSet;
        private                    double m_ObjectMagnitude;
        private                    boolean m_isObjectMagnitudeSet;
        private                    String m_Name;
        private                    double m_ExposureTime;
        private                    boolean m_isExposureTimeSet;
        private                    int m_ISO;
        private                    boolean m_isISOSet;

        /**
         * This constructor leaves m_isInitialized false, and no setter changes it. So
         * areAllRequiredFieldsSet() returns false even after every required setter has been
         * called; only initializeFromJson with a non-null object makes it true.
         */
        public LocationType() {
        }

        public LocationType(String json) {
            initializeFromString(json);
        }

        public LocationType(JSONObject obj) {
            initializeFromJson(obj);
        }

        /**
         * The text is parsed by the JSONObjectFromString helper, and the result goes to
         * initializeFromJson. If the helper yields null, the method returns false and leaves the
         * fields untouched.
         */
        public boolean initializeFromString(String json) {
            return initializeFromJson(JSONObjectFromString(json));
        }

        public boolean initializeFromJson(JSONObject obj) {
            // The initialized flag records only that an object was supplied, not that any key was
            // found. Parsing {} gives true with every set flag false and the string fields
            // unchanged.
            m_isInitialized = obj != null;

            if (isInitialized() && obj != null) {
                // Each key is read in its own try block, so a missing key or a value of the wrong
                // type affects only that one field. On failure, a string field keeps whatever
                // value it already had, while a number or boolean field has its set flag cleared.
                try {m_Uuid = obj.getString("Uuid");} catch(JSONException e) { }
                try {m_Ra = obj.getDouble("Ra"); m_isRaSet = true;} catch(JSONException e) { m_isRaSet = false; }
                try {m_Dec = obj.getDouble("Dec"); m_isDecSet = true;} catch(JSONException e) { m_isDecSet = false; }
                try {m_MinimumStartTime = obj.getString("MinimumStartTime");} catch(JSONException e) { }
                try {m_TotalDuration = obj.getDouble("TotalDuration"); m_isTotalDurationSet = true;} catch(JSONException e) { m_isTotalDurationSet = false; }
                try {m_SaveRawImage = obj.getBoolean("SaveRawImage"); m_isSaveRawImageSet = true;} catch(JSONException e) { m_isSaveRawImageSet = false; }
                try {m_ObjectSize = obj.getDouble("ObjectSize"); m_isObjectSizeSet = true;} catch(JSONException e) { m_isObjectSizeSet = false; }
                try {m_ObjectMagnitude = obj.getDouble("ObjectMagnitude"); m_isObjectMagnitudeSet = true;} catch(JSONException e) { m_isObjectMagnitudeSet = false; }
                try {m_Name = obj.getString("Name");} catch(JSONException e) { }
                try {m_ExposureTime = obj.getDouble("ExposureTime"); m_isExposureTimeSet = true;} catch(JSONException e) { m_isExposureTimeSet = false; }
                try {m_ISO = obj.getInt("ISO"); m_isISOSet = true;} catch(JSONException e) { m_isISOSet = false; }
            }

            return isInitialized();
        }

        public JSONObject toJson() {

            JSONObject obj = new JSONObject();

            try {
                // putOpt skips a null value, so an unset Uuid is left out of the object rather
                // than written as null.
                obj.putOpt("Uuid", m_Uuid);
                // Ra, Dec and TotalDuration are written without checking their set flags, so an
                // unset one goes out as 0.0 or as its last stored value. org.json's put rejects
                // NaN and infinite doubles with a JSONException, which ends the block early. For
                // example, with Ra set to NaN the result holds only Uuid, because every later key
                // is skipped.
                obj.put("Ra", m_Ra);
                obj.put("Dec", m_Dec);
                if (isMinimumStartTimeSet())
                    obj.putOpt("MinimumStartTime", m_MinimumStartTime);
                obj.put("TotalDuration", m_TotalDuration);
                if (isSaveRawImageSet())
                    obj.put("SaveRawImage", m_SaveRawImage);
                if (isObjectSizeSet())
                    obj.put("ObjectSize", m_ObjectSize);
                if (isObjectMagnitudeSet())
                    obj.put("ObjectMagnitude", m_ObjectMagnitude);
                if (isNameSet())
                    obj.putOpt("Name", m_Name);
                if (isExposureTimeSet())
                    obj.put("ExposureTime", m_ExposureTime);
                if (isISOSet())
                    obj.put("ISO", m_ISO);
            } catch (JSONException e) {
                // After logging, the partially filled object is still returned. Callers, including
                // the observing list payload, cannot tell that keys were lost.
                android.util.Log.w("OriginApi", "LocationType.toJson() " + e.toString());
            }

            return obj;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Set flags are cleared and strings are nulled, but the stored numbers and booleans keep
         * their values. Getters still return the old numbers, and toJson() still writes the old
         * Ra, Dec and TotalDuration.
         */
        public void reset() {
            m_isInitialized = false;
                        m_Uuid = null;
                        m_isRaSet = false;
                        m_isDecSet = false;
                        m_MinimumStartTime = null;
                        m_isTotalDurationSet = false;
                        m_isSaveRawImageSet = false;
                        m_isObjectSizeSet = false;
                        m_isObjectMagnitudeSet = false;
                        m_Name = null;
                        m_isExposureTimeSet = false;
                        m_isISOSet = false;
        }

        /**
         * The required fields are Uuid, Ra, Dec and TotalDuration, together with the initialized
         * flag. toJson() does not consult this check, so an incomplete entry still serializes.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isUuidSet() &&
                isRaSet() &&
                isDecSet() &&
                isTotalDurationSet();
        }

        /**
         * UUID for an observing list entry.
         */
        public boolean isUuidSet() {
            return m_Uuid != null;
        }

        public LocationType setUuid(String v) {
            m_Uuid = v;
            return this;
        }

        public String getUuid() {
            return m_Uuid;
        }

        /**
         * Right ascension.
         */
        public boolean isRaSet() {
            return m_isRaSet;
        }

        /**
         * Setting a value also raises its flag. Because each setter returns this, an entry can be
         * built in one expression, for example new
         * LocationType().setUuid(u).setRa(10.5).setDec(-20.0).setTotalDuration(60).
         */
        public LocationType setRa(double v) {
            m_isRaSet = true;
            m_Ra = v;
            return this;
        }

        public double getRa() {
            return m_Ra;
        }

        /**
         * Declination.
         */
        public boolean isDecSet() {
            return m_isDecSet;
        }

        public LocationType setDec(double v) {
            m_isDecSet = true;
            m_Dec = v;
            return this;
        }

        public double getDec() {
            return m_Dec;
        }

        /**
         * Minimum start time for imaging the object (optional).
         */
        public boolean isMinimumStartTimeSet() {
            return m_MinimumStartTime != null;
        }

        public LocationType setMinimumStartTime(String v) {
            m_MinimumStartTime = v;
            return this;
        }

        public String getMinimumStartTime() {
            return m_MinimumStartTime;
        }

        /**
         * Total duration of this object exposure.
         */
        public boolean isTotalDurationSet() {
            return m_isTotalDurationSet;
        }

        public LocationType setTotalDuration(double v) {
            m_isTotalDurationSet = true;
            m_TotalDuration = v;
            return this;
        }

        public double getTotalDuration() {
            return m_TotalDuration;
        }

        /**
         * Save raw image to file.
         */
        public boolean isSaveRawImageSet() {
            return m_isSaveRawImageSet;
        }

        public LocationType setSaveRawImage(boolean v) {
            m_isSaveRawImageSet = true;
            m_SaveRawImage = v;
            return this;
        }

        public boolean getSaveRawImage() {
            return m_SaveRawImage;
        }

        /**
         * Approximate size of the object.
         */
        public boolean isObjectSizeSet() {
            return m_isObjectSizeSet;
        }

        public LocationType setObjectSize(double v) {
            m_isObjectSizeSet = true;
            m_ObjectSize = v;
            return this;
        }

        public double getObjectSize() {
            return m_ObjectSize;
        }

        /**
         * Approximate magnitude of the object.
         */
        public boolean isObjectMagnitudeSet() {
            return m_isObjectMagnitudeSet;
        }

        public LocationType setObjectMagnitude(double v) {
            m_isObjectMagnitudeSet = true;
            m_ObjectMagnitude = v;
            return this;
        }

        public double getObjectMagnitude() {
            return m_ObjectMagnitude;
        }

        /**
         * Common name of the object (optional).
         */
        public boolean isNameSet() {
            return m_Name != null;
        }

        public LocationType setName(String v) {
            m_Name = v;
            return this;
        }

        public String getName() {
            return m_Name;
        }

        /**
         * Exposure time.
         */
        public boolean isExposureTimeSet() {
            return m_isExposureTimeSet;
        }

        public LocationType setExposureTime(double v) {
            m_isExposureTimeSet = true;
            m_ExposureTime = v;
            return this;
        }

        public double getExposureTime() {
            return m_ExposureTime;
        }

        /**
         * ISO value.
         */
        public boolean isISOSet() {
            return m_isISOSet;
        }

        public LocationType setISO(int v) {
            m_isISOSet = true;
            m_ISO = v;
            return this;
        }

        public int getISO() {
            return m_ISO;
        }
    }


	    
	    
    /* =========================================================================
     * Command Payloads
     * ========================================================================= */


    public static class TaskControllerRunSampleCaptureCommandPayload {
        /**
         * Perform a sample capture.
         */

        private boolean m_isInitialized;
        /**
         * Both fields are optional. toJson() writes only the ones whose flags are set, so a fresh
         * payload serializes as {}, and after setISO(800) it becomes {"ISO":800}.
         */
        private     double     m_ExposureTime;
        private     boolean                     m_isExposureTimeSet;
        private     int     m_ISO;
        private     boolean                     m_isISOSet;

        public JSONObject toJson() {

            JSONObject obj = new JSONObject();

            try {
                if (isExposureTimeSet())
                    obj.put("ExposureTime", m_ExposureTime);
                if (isISOSet())
                    obj.put("ISO", m_ISO);
            } catch (JSONException e) {
                android.util.Log.w("OriginApi", "TaskControllerRunSampleCaptureCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        /**
         * The payload is serialized and passed to sendCommand with 18019, and that call's int
         * result is returned. The -1 value is used only for a null payload. No field check is made
         * before sending.
         */
        public int send() {
            JSONObject payload = toJson();
            return payload != null ? sendCommand(18019, payload) : -1;
        }

        /**
         * No constructor or setter in this class sets m_isInitialized to true; only reset() writes
         * it, and it writes false. As a result, areAllRequiredFieldsSet() returns false for this
         * class.
         */
        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
                                    m_isExposureTimeSet = false;
                                    m_isISOSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        /**
         * Exposure time.
         */
        public boolean isExposureTimeSet() {
            return m_isExposureTimeSet;
        }

        public TaskControllerRunSampleCaptureCommandPayload setExposureTime(double v) {
            m_isExposureTimeSet = true;
            m_ExposureTime = v;
            return this;
        }

        public double getExposureTime() {
            return m_ExposureTime;
        }

        /**
         * ISO value.
         */
        public boolean isISOSet() {
            return m_isISOSet;
        }

        public TaskControllerRunSampleCaptureCommandPayload setISO(int v) {
            m_isISOSet = true;
            m_ISO = v;
            return this;
        }

        public int getISO() {
            return m_ISO;
        }

    }

    /**
     * The constructor takes both required values, and m_isInitialized starts as true. A payload
     * built with a non-null array and a non-null Uuid therefore passes areAllRequiredFieldsSet()
     * straight away.
     */
    public static class TaskControllerRunObservingListCommandPayload {
        /**
         * Run an observing list of location entries.
         */

        private boolean m_isInitialized = true;
        private     boolean     m_AutoFocusAfterSlew;
        private     boolean                     m_isAutoFocusAfterSlewSet;
        private     LocationType[]     m_Location;
        private     boolean     m_PowerDownOnCompletion;
        private     boolean                     m_isPowerDownOnCompletionSet;
        private     String     m_Uuid;
        /**
         * A null Location is accepted here, but toJson() later throws on it. A null Uuid is also
         * accepted and is simply left out of the JSON by putOpt.
         */
        public TaskControllerRunObservingListCommandPayload(LocationType[] Location, String Uuid) {
            setLocation(Location);
            setUuid(Uuid);
            
        }

        public JSONObject toJson() {

            JSONObject obj = new JSONObject();

            try {
                if (isAutoFocusAfterSlewSet())
                    obj.put("AutoFocusAfterSlew", m_AutoFocusAfterSlew);
                // Append array Location
                JSONArray locationArray = new JSONArray();
                // A null array, or a null element in it, raises a NullPointerException. The
                // JSONException handler does not catch it, so it propagates out of toJson() and
                // send(). Each entry is serialized by LocationType.toJson(), which does not check
                // that entry's required fields. An empty array produces "Location": [].
                for (LocationType value : m_Location) {
                    locationArray.put(value.toJson());
                }
                obj.put("Location", locationArray);
                if (isPowerDownOnCompletionSet())
                    obj.put("PowerDownOnCompletion", m_PowerDownOnCompletion);
                obj.putOpt("Uuid", m_Uuid);
            } catch (JSONException e) {
                android.util.Log.w("OriginApi", "TaskControllerRunObservingListCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        public int send() {
            JSONObject payload = toJson();
            // The list is sent with 18018, and sendCommand's result is returned. Serialization
            // happens at this point, so changes made to entries before this call are included.
            return payload != null ? sendCommand(18018, payload) : -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * After reset(), m_isInitialized stays false, because no setter restores it.
         * areAllRequiredFieldsSet() then remains false for good, and toJson() throws until
         * setLocation() supplies a new array.
         */
        public void reset() {
            m_isInitialized = false;
                                    m_isAutoFocusAfterSlewSet = false;
                                        m_Location = null;
                                    m_isPowerDownOnCompletionSet = false;
                                    m_Uuid = null;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isLocationSet() &&
                isUuidSet();
        }

        /**
         * Enable auto-focus after every slew.
         */
        public boolean isAutoFocusAfterSlewSet() {
            return m_isAutoFocusAfterSlewSet;
        }

        public TaskControllerRunObservingListCommandPayload setAutoFocusAfterSlew(boolean v) {
            m_isAutoFocusAfterSlewSet = true;
            m_AutoFocusAfterSlew = v;
            return this;
        }

        public boolean getAutoFocusAfterSlew() {
            return m_AutoFocusAfterSlew;
        }

        /**
         * Array of location entries that defines
         * the Observing List to Observe.
         */
        public boolean isLocationSet() {
            return m_Location != null;
        }

        /**
         * The array reference is stored as given, with no copy. Later changes to its entries
         * therefore show up in the next toJson() and send().
         */
        public TaskControllerRunObservingListCommandPayload setLocation(LocationType[] v) {
            m_Location = v;
            return this;
        }

        public LocationType[] getLocation() {
            return m_Location;
        }

        /**
         * Power down when the observing list is completed.
         */
        public boolean isPowerDownOnCompletionSet() {
            return m_isPowerDownOnCompletionSet;
        }

        public TaskControllerRunObservingListCommandPayload setPowerDownOnCompletion(boolean v) {
            m_isPowerDownOnCompletionSet = true;
            m_PowerDownOnCompletion = v;
            return this;
        }

        public boolean getPowerDownOnCompletion() {
            return m_PowerDownOnCompletion;
        }

        /**
         * UUID of the observing list.
         */
        public boolean isUuidSet() {
            return m_Uuid != null;
        }

        public TaskControllerRunObservingListCommandPayload setUuid(String v) {
            m_Uuid = v;
            return this;
        }

        public String getUuid() {
            return m_Uuid;
        }

    }

    /**
     * The constructor fills Date, Latitude, Longitude, Time and TimeZone, and the initialized flag
     * starts true. areAllRequiredFieldsSet() is therefore true right after construction unless one
     * of the three strings is null.
     */
    public static class TaskControllerRunInitializeCommandPayload {
        /**
         * Initialize command with date, time, time zone and location.
         */

        private boolean m_isInitialized = true;
        private     String     m_Date;
        private     double     m_Latitude;
        private     boolean                     m_isLatitudeSet;
        private     double     m_Longitude;
        private     boolean                     m_isLongitudeSet;
        private     String     m_Time;
        private     String     m_TimeZone;
        private     boolean     m_FakeInitialize;
        private     boolean                     m_isFakeInitializeSet;
        public TaskControllerRunInitializeCommandPayload(String Date, double Latitude, double Longitude, String Time, String TimeZone) {
            setDate(Date);
            setLatitude(Latitude);
            setLongitude(Longitude);
            setTime(Time);
            setTimeZone(TimeZone);
            
        }

        public JSONObject toJson() {

            JSONObject obj = new JSONObject();

            try {
                obj.putOpt("Date", m_Date);
                // Latitude and Longitude are written without checking their flags. A NaN or
                // infinite value throws a JSONException here, leaving out every later key. For
                // example, a NaN latitude yields an object holding only Date.
                obj.put("Latitude", m_Latitude);
                obj.put("Longitude", m_Longitude);
                obj.putOpt("Time", m_Time);
                obj.putOpt("TimeZone", m_TimeZone);
                // FakeInitialize is the only optional field. It appears in the JSON only after
                // setFakeInitialize() has been called, whether the value is true or false.
                if (isFakeInitializeSet())
                    obj.put("FakeInitialize", m_FakeInitialize);
            } catch (JSONException e) {
                android.util.Log.w("OriginApi", "TaskControllerRunInitializeCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        public int send() {
            JSONObject payload = toJson();
            // The payload is sent with 18017, and sendCommand's result is returned. The
            // required-field check is not applied first.
            return payload != null ? sendCommand(18017, payload) : -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clearing m_isInitialized here is permanent, because no setter sets it back. Calling the
         * setters again restores the set flags but not the result of areAllRequiredFieldsSet().
         */
        public void reset() {
            m_isInitialized = false;
                                    m_Date = null;
                                    m_isLatitudeSet = false;
                                    m_isLongitudeSet = false;
                                    m_Time = null;
                                    m_TimeZone = null;
                                    m_isFakeInitializeSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isDateSet() &&
                isLatitudeSet() &&
                isLongitudeSet() &&
                isTimeSet() &&
                isTimeZoneSet();
        }

        /**
         * Date.
         */
        public boolean isDateSet() {
            return m_Date != null;
        }

        public TaskControllerRunInitializeCommandPayload setDate(String v) {
            m_Date = v;
            return this;
        }

        public String getDate() {
            return m_Date;
        }

        /**
         * Latitude.
         */
        public boolean isLatitudeSet() {
            return m_isLatitudeSet;
        }

        public TaskControllerRunInitializeCommandPayload setLatitude(double v) {
            m_isLatitudeSet = true;
            m_Latitude = v;
            return this;
        }

        public double getLatitude() {
            return m_Latitude;
        }

        /**
         * Longitude.
         */
        public boolean isLongitudeSet() {
            return m_isLongitudeSet;
        }

        public TaskControllerRunInitializeCommandPayload setLongitude(double v) {
            m_isLongitudeSet = true;
            m_Longitude = v;
            return this;
        }

        public double getLongitude() {
            return m_Longitude;
        }

        /**
         * Time.
         */
        public boolean isTimeSet() {
            return m_Time != null;
        }

        public TaskControllerRunInitializeCommandPayload setTime(String v) {
            m_Time = v;
            return this;
        }

        public String getTime() {
            return m_Time;
        }

        /**
         * Time Zone.
         */
        public boolean isTimeZoneSet() {
            return m_TimeZone != null;
        }

        public TaskControllerRunInitializeCommandPayload setTimeZone(String v) {
            m_TimeZone = v;
            return this;
        }

        public String getTimeZone() {
            return m_TimeZone;
        }

        /**
         * Fake initialize flag (optional).
         */
        public boolean isFakeInitializeSet() {
            return m_isFakeInitializeSet;
        }

        public TaskControllerRunInitializeCommandPayload setFakeInitialize(boolean v) {
            m_isFakeInitializeSet = true;
            m_FakeInitialize = v;
            return this;
        }

        public boolean getFakeInitialize() {
            return m_FakeInitialize;
        }

    }

    /**
     * All three fields are optional, and the initialized flag starts false. Only reset() writes
     * it, and it writes false, so areAllRequiredFieldsSet() returns false for this class.
     */
    public static class TaskControllerRunInfinityAutoFocusCommandPayload {
        /**
         * AutoFocus for infinite distances
         */

        private boolean m_isInitialized;
        private     int     m_Range;
        private     boolean                     m_isRangeSet;
        private     int     m_StartingPosition;
        private     boolean                     m_isStartingPositionSet;
        private     boolean     m_UseFineFocus;
        private     boolean                     m_isUseFineFocusSet;

        public JSONObject toJson() {

            JSONObject obj = new JSONObject();

            try {
                // Only the fields whose flags are set are written. A fresh payload serializes as
                // {}, and after setRange(200).setUseFineFocus(true) it becomes
                // {"Range":200,"UseFineFocus":true}.
                if (isRangeSet())
                    obj.put("Range", m_Range);
                if (isStartingPositionSet())
                    obj.put("StartingPosition", m_StartingPosition);
                if (isUseFineFocusSet())
                    obj.put("UseFineFocus", m_UseFineFocus);
            } catch (JSONException e) {
                android.util.Log.w("OriginApi", "TaskControllerRunInfinityAutoFocusCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        public int send() {
            JSONObject payload = toJson();
            // The payload is sent with 18016, and sendCommand's int result is returned. An empty
            // object is sent when no field has been set.
            return payload != null ? sendCommand(18016, payload) : -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Only the set flags are cleared; the stored Range, StartingPosition and UseFineFocus
         * values stay in place. Since toJson() checks the flags, a reset payload serializes as {}
         * again.
         */
        public void reset() {
            m_isInitialized = false;
                                    m_isRangeSet = false;
                                    m_isStartingPositionSet = false;
                                    m_isUseFineFocusSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        /**
         * Range of the AutoFocus.
         */
        public boolean isRangeSet() {
            return m_isRangeSet;
        }

        public TaskControllerRunInfinityAutoFocusCommandPayload setRange(int v) {
            m_isRangeSet = true;
            m_Range = v;
            return this;
        }

        public int getRange() {
            return m_Range;
        }

        /**
         * Focus position to start from.
         */
        public boolean isStartingPositionSet() {
            return m_isStartingPositionSet;
        }

        public TaskControllerRunInfinityAutoFocusCommandPayload setStartingPosition(int v) {
            m_isStartingPositionSet = true;
            m_StartingPosition = v;
            return this;
        }

        public int getStartingPosition() {
            return m_StartingPosition;
        }

        /**
         * Use fine focus.
         */
        public boolean isUseFineFocusSet() {
            return m_isUseFineFocusSet;
        }

        public TaskControllerRunInfinityAutoFocusCommandPayload setUseFineFocus(boolean v) {
            m_isUseFineFocusSet = true;
            m_UseFineFocus = v;
            return this;
        }

        public boolean getUseFineFocus() {
            return m_UseFineFocus;
        }

    }

}
