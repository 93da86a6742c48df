/*
 * Builds and reads JSON payloads for numbered messages. Command payloads hold values set through
 * their constructor and setters, turn them into a JSONObject in toJson(), and hand that object to
 * sendCommand with a fixed message code. Response payloads go the other way: they take a string, a
 * JSONObject, or the cached state for their code, let the base class initialise first, and then
 * read each of their own keys into a typed field paired with a was-it-present flag. Static
 * FromCache helpers build a throwaway payload on each call and read the cache again. The
 * device-is-host command and response both use code 9000.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a namespace for the nested payload classes, which are all static. Their unqualified
 * sendCommand, getCachedStateAsJSONObject and JSONObjectFromString calls must therefore resolve to
 * static members reachable from OriginApiBase or the base payload class.
 */
public class OriginApi extends OriginApiBase {

    //---- nested general classes ----

    public static class HostControllerGetDeviceIsHostResponsePayload extends BaseResponsePayload {

        // Whether device is host payload

        private boolean m_IsHost;
        /**
         * Set only by initializeFromJson. It stays false on a fresh instance, and is cleared again
         * when the key is missing or not a boolean.
         */
        private boolean m_isIsHostSet;



        //---- initialization ----

        public HostControllerGetDeviceIsHostResponsePayload() {
            // Do nothing, as already initialized member fields.
        }
        
        /**
         * The constructors that take a string or a JSONObject discard the parse result. Callers
         * must check isInitialized() or areAllRequiredFieldsSet() afterwards, because a failed
         * parse still yields an object.
         */
        public HostControllerGetDeviceIsHostResponsePayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public HostControllerGetDeviceIsHostResponsePayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        /**
         * Converts the text through the inherited JSONObjectFromString and then follows the same
         * path as a supplied JSONObject. Whatever that helper returns for bad text, including
         * null, is handled by the checks in initializeFromJson.
         */
        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        /**
         * The base class parses its own part first. This method then reads IsHost, and the result
         * is always the base isInitialized() state, never whether IsHost was found. For example,
         * {"IsHost":"maybe"} makes getBoolean throw, which leaves the flag false, but the method
         * can still return true.
         */
        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            // If the base class rejects the input, no fields are touched. Any values and flags
            // left from an earlier call survive unchanged.
            if (!isInitialized()) {
                return isInitialized();
            }
            // This guard keeps getBoolean from being called on null. Like the early return above
            // it, it leaves the earlier field state as it was.
            if (jsonObj == null) {
                return isInitialized();
            }

            try {
                // org.json's getBoolean accepts a JSON boolean or the strings "true"/"false" in
                // any case. A missing key, JSON null or any other value throws JSONException.
                m_IsHost = jsonObj.getBoolean("IsHost");
                m_isIsHostSet = true;
            } catch (JSONException e) {
                // Clearing the flag on failure means that reusing an instance with newer JSON that
                // lacks the key marks the field absent. The stale m_IsHost value is kept but
                // ignored.
                m_isIsHostSet = false;
            }
            
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Feeds the stored state for message code 9000 through the normal JSON path. This is
            // the same code the matching command sends with, so a cache miss is treated the same
            // as any other input the base class rejects.
            return initializeFromJson(getCachedStateAsJSONObject(9000));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            // Requires both the base class's required fields and IsHost. A payload can be
            // initialised yet still fail here when the key was absent.
            return super.areAllRequiredFieldsSet() &&
                isIsHostSet() &&
                true;
        }
        


        //---- property methods ----

        public boolean isIsHostSet() {
            return m_isIsHostSet;
        }
        
        public boolean getIsHost() {
            return m_IsHost;
        }
        
        /**
         * Each call creates a new payload and reads the cache again. It reports only whether
         * IsHost was present at that moment and keeps no state between calls.
         */
        public static boolean isIsHostFromCacheSet() {
            HostControllerGetDeviceIsHostResponsePayload cachePayload = new HostControllerGetDeviceIsHostResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isIsHostSet();
        }
        
        /**
         * Folds the presence check and the read into a single cache pass. It returns a boxed
         * Boolean that is null when IsHost is absent, so callers must not unbox it without
         * checking.
         */
        public static Boolean getIsHostFromCache() {
            HostControllerGetDeviceIsHostResponsePayload cachePayload = new HostControllerGetDeviceIsHostResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isIsHostSet()) {
                return cachePayload.getIsHost();
            } else {        
                return null;
            }
        }

    }
    
    /**
     * Outgoing query that carries one device identifier. It does not extend the response base
     * class, so it keeps its own initialised flag, which becomes true as soon as it is
     * constructed.
     */
    public static class HostControllerGetDeviceIsHostCommandPayload {

        // Query device is host payload

        private boolean m_isInitialized;
        /**
         * Null means not set. isDeviceUUIDSet tests for exactly that, so no separate flag is
         * needed, unlike the primitive fields elsewhere.
         */
        private String m_DeviceUUID;


        //---- initialization ----

        public HostControllerGetDeviceIsHostCommandPayload(String DeviceUUID) {
            // The flag is set before the setter runs. A payload built with a null identifier is
            // therefore initialised but fails areAllRequiredFieldsSet().
            m_isInitialized = true;
            setDeviceUUID(DeviceUUID);
        }




        //---- conversion ----

        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();

            try {
                // putOpt skips null keys and values. With no identifier the result is an empty {}
                // rather than {"DeviceUUID":null}.
                jsonObj.putOpt("DeviceUUID", m_DeviceUUID);
            } catch (JSONException e) {
                // Only logs under the "OriginApi" tag and carries on. The caller still receives a
                // JSONObject, possibly without the key.
                Log.w("OriginApi",
                      "HostControllerGetDeviceIsHostCommandPayload.toJson() " + 
                      e.toString());
            }
        
            return jsonObj;
        }
        
        /**
         * Sends whatever toJson() produced under code 9000, without checking
         * areAllRequiredFieldsSet(). Callers who need the identifier must check that themselves
         * before calling send().
         */
        public int send() {
            JSONObject jsonObj = toJson();
            // The value -1 is returned when no JSON was produced. Otherwise the caller gets
            // sendCommand's result unchanged.
            int result = -1;
            if (jsonObj != null) {
                result = sendCommand(9000, jsonObj);
            }
            return result;
        }


        //---- required overrides ----

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears both the initialised flag and the identifier. After this,
         * areAllRequiredFieldsSet() is false until setDeviceUUID supplies a non-null value;
         * isInitialized() stays false, since only the constructor sets it.
         */
        public void reset() {
            m_isInitialized = false;
            m_DeviceUUID = null;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isDeviceUUIDSet() &&
                true;
        }


        //---- property methods ----

        public boolean isDeviceUUIDSet() {
            return (m_DeviceUUID != null);
        }

        /**
         * Returns this so that calls can be chained, for example new
         * ...(id).setDeviceUUID(other).send().
         */
        public HostControllerGetDeviceIsHostCommandPayload setDeviceUUID(String DeviceUUID) {
            m_DeviceUUID = DeviceUUID;
            return this;
        }

        public String getDeviceUUID() {
            return m_DeviceUUID;
        }
        
    }

    //---- nested focuser classes ----

    public static class FocuserMoveToCommandPayload {

        // Move to the position payload.

        private boolean m_isInitialized;
        private int m_Value;
        /**
         * This flag is true from the constructor onward, because the constructor always calls
         * setValue. Only reset() makes it false.
         */
        private boolean m_isValueSet;


        //---- initialization ----

        public FocuserMoveToCommandPayload(int Value) {
            // Any int is accepted, zero and negatives included. No range check is made here.
            m_isInitialized = true;
            setValue(Value);
        }




        //---- conversion ----

        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();

            try {
                // put with an int always writes the key. Even an unset value goes out as its last
                // number, for example {"Value":0} on a fresh default.
                jsonObj.put("Value", m_Value);
            } catch (JSONException e) {
                Log.w("OriginApi",
                      "FocuserMoveToCommandPayload.toJson() " + 
                      e.toString());
            }
        
            return jsonObj;
        }
        
        /**
         * Serialises and sends under code 8011. The -1 return is only for a null JSON object;
         * otherwise the caller gets sendCommand's result.
         */
        public int send() {
            JSONObject jsonObj = toJson();
            int result = -1;
            if (jsonObj != null) {
                result = sendCommand(8011, jsonObj);
            }
            return result;
        }


        //---- required overrides ----

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Only the flags are cleared. m_Value keeps its last number, so getValue() still returns
         * it and toJson() would still write it, while isValueSet() reports false.
         */
        public void reset() {
            m_isInitialized = false;
            m_isValueSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isValueSet() &&
                true;
        }


        //---- property methods ----

        public boolean isValueSet() {
            return m_isValueSet;
        }

        /**
         * Setting the value also marks it present. There is no way to unset it except reset().
         */
        public FocuserMoveToCommandPayload setValue(int Value) {
            m_isValueSet = true;
            m_Value = Value;
            return this;
        }

        public int getValue() {
            return m_Value;
        }
        
    }

    /**
     * Same shape as the move-to command: one int Value, set in the constructor. It differs only in
     * sending under code 8010.
     */
    public static class FocuserMoveCommandPayload {

        // Move in/out payload.

        private boolean m_isInitialized;
        private int m_Value;
        private boolean m_isValueSet;


        //---- initialization ----

        public FocuserMoveCommandPayload(int Value) {
            m_isInitialized = true;
            setValue(Value);
        }




        //---- conversion ----

        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                // The int is always written, so the JSON key is present even after reset() has
                // cleared the flag.
                jsonObj.put("Value", m_Value);
            } catch (JSONException e) {
                Log.w("OriginApi",
                      "FocuserMoveCommandPayload.toJson() " + 
                      e.toString());
            }
        
            return jsonObj;
        }
        
        public int send() {
            JSONObject jsonObj = toJson();
            int result = -1;
            if (jsonObj != null) {
                // Code 8010 is what distinguishes this command from the move-to command, whose
                // JSON is identical in form.
                result = sendCommand(8010, jsonObj);
            }
            return result;
        }


        //---- required overrides ----

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Leaves m_Value in place and clears only the two flags, matching the move-to command.
         */
        public void reset() {
            m_isInitialized = false;
            m_isValueSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                isValueSet() &&
                true;
        }


        //---- property methods ----

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public FocuserMoveCommandPayload setValue(int Value) {
            m_isValueSet = true;
            m_Value = Value;
            return this;
        }
        
        public int getValue() {
            return m_Value;
        }

    }
    
    
    /**
     * Parsed boolean answer read from the JSON key "Value" and cached under code 8009. Its
     * presence flag works exactly like the other response payloads.
     */
    public static class FocuserIsMoveToOverResponsePayload extends BaseResponsePayload {

        // Is move over payload.

        private boolean m_Value;
        private boolean m_isValueSet;



        //---- initialization ----

        public FocuserIsMoveToOverResponsePayload() {
            // Do nothing, as already initialized member fields.
        }
        
        public FocuserIsMoveToOverResponsePayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public FocuserIsMoveToOverResponsePayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        /**
         * The base class goes first; if it rejects the input or the object is null, nothing is
         * read. The return value reflects only the base state, never whether "Value" parsed.
         */
        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            if (!isInitialized()) {
                return isInitialized();
            }
            if (jsonObj == null) {
                return isInitialized();
            }

            try {
                // A string such as "TRUE" is accepted by getBoolean. A number such as 1 throws,
                // which leaves the flag false.
                m_Value = jsonObj.getBoolean("Value");
                m_isValueSet = true;
            } catch (JSONException e) {
                m_isValueSet = false;
            }
            
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads cached state under code 8009. Nothing in this document sends a command under
            // that code.
            return initializeFromJson(getCachedStateAsJSONObject(8009));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() &&
                isValueSet() &&
                true;
        }


        //---- property methods ----

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public boolean getValue() {
            return m_Value;
        }

        /**
         * Builds a fresh payload and rereads the cache on every call. A following
         * getValueFromCache() is a separate read.
         */
        public static boolean isValueFromCacheSet() {
            FocuserIsMoveToOverResponsePayload cachePayload = new FocuserIsMoveToOverResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isValueSet();
        }

        /**
         * Returns null rather than false when "Value" is absent, so a missing answer is not
         * mistaken for a completed move.
         */
        public static Boolean getValueFromCache() {
            FocuserIsMoveToOverResponsePayload cachePayload = new FocuserIsMoveToOverResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isValueSet()) {
                return cachePayload.getValue();
            } else {
                return null;
            }
        }

    }
    
    
    /**
     * Parsed answer with two independent fields, an int percentage and a boolean "Value", cached
     * under code 8008. Each field has its own flag, so one can be present while the other is
     * missing.
     */
    public static class FocuserIsCalibrationCompleteResponsePayload extends BaseResponsePayload  {

        // Is calibration complete payload.

        private int m_PercentageComplete;
        /**
         * These flags are set or cleared on each successful parse. A failure on one key does not
         * affect the other.
         */
        private boolean m_isPercentageCompleteSet;
        private boolean m_Value;
        private boolean m_isValueSet;



        //---- initialization ----

        public FocuserIsCalibrationCompleteResponsePayload() {
            // Do nothing, as already initialized member fields.
        }
        
        public FocuserIsCalibrationCompleteResponsePayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public FocuserIsCalibrationCompleteResponsePayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            if (!isInitialized()) {
                return isInitialized();
            }
            if (jsonObj == null) {
                return isInitialized();
            }

            try {
                // org.json's getInt also accepts numeric strings and truncates fractions: 42.9
                // becomes 42 and "75" becomes 75. A missing or non-numeric value throws, and only
                // the percentage flag is cleared.
                m_PercentageComplete = jsonObj.getInt("PercentageComplete");
                m_isPercentageCompleteSet = true;
            } catch (JSONException e) {
                m_isPercentageCompleteSet = false;
            }
            
            try {
                // Parsed in its own try block after the percentage. A bad PercentageComplete still
                // lets Value be read.
                m_Value = jsonObj.getBoolean("Value");
                m_isValueSet = true;
            } catch (JSONException e) {
                m_isValueSet = false;
            }

            return isInitialized();
        }

        public boolean initializeFromCache() {
            // The cache lookup uses code 8008. A miss leads to the same early return as any input
            // the base class rejects.
            return initializeFromJson(getCachedStateAsJSONObject(8008));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            // Both fields must be present along with the base requirements. A reply carrying only
            // Value fails this check.
            return super.areAllRequiredFieldsSet() &&
                isPercentageCompleteSet() &&
                isValueSet() &&
                true;
        }


        //---- property methods ----

        public boolean isPercentageCompleteSet() {
            return m_isPercentageCompleteSet;
        }
        
        public int getPercentageComplete() {
            return m_PercentageComplete;
        }
        
        public static boolean isPercentageCompleteFromCacheSet() {
            FocuserIsCalibrationCompleteResponsePayload cachePayload = new FocuserIsCalibrationCompleteResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isPercentageCompleteSet();
        }

        /**
         * Boxes the int into an Integer. It returns null, not 0, when the key was absent, so
         * callers must handle null before unboxing.
         */
        public static Integer getPercentageCompleteFromCache() {
            FocuserIsCalibrationCompleteResponsePayload cachePayload = new FocuserIsCalibrationCompleteResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isPercentageCompleteSet()) {
                return cachePayload.getPercentageComplete();
            } else {        
                return null;
            }
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public boolean getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            FocuserIsCalibrationCompleteResponsePayload cachePayload = new FocuserIsCalibrationCompleteResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isValueSet();
        }

        /**
         * Uses its own cache read, independent of getPercentageCompleteFromCache(), so the two
         * values come from separate lookups.
         */
        public static Boolean getValueFromCache() {
            FocuserIsCalibrationCompleteResponsePayload cachePayload = new FocuserIsCalibrationCompleteResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isValueSet()) {
                return cachePayload.getValue();
            } else {
                return null;
            }
        }

    }

    /**
     * Parsed status with five independent fields: two booleans, two ints and a double. Each is
     * read in its own try block, so any subset may be present. It is cached under code 8006.
     */
    public static class FocuserGetStatusResponseNotificationPayload extends BaseResponsePayload {

        // Get status payload.

        private boolean m_IsCalibrationComplete;
        private boolean m_isIsCalibrationCompleteSet;
        private boolean m_IsMoveToOver;
        private boolean m_isIsMoveToOverSet;
        private int m_PercentageCalibrationComplete;
        private boolean m_isPercentageCalibrationCompleteSet;
        private int m_Position;
        private boolean m_isPositionSet;
        private double m_Velocity;
        private boolean m_isVelocitySet;



        //---- initialization ----

        public FocuserGetStatusResponseNotificationPayload() {
            // Do nothing, as already initialized member fields.
        }
        
        public FocuserGetStatusResponseNotificationPayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public FocuserGetStatusResponseNotificationPayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        /**
         * After the base class and the null check pass, each key is attempted in turn. The order
         * carries no dependency, and a failure on one key only clears that key's flag.
         */
        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            if (!isInitialized()) {
                return isInitialized();
            }
            if (jsonObj == null) {
                return isInitialized();
            }
            
            try {
                // Missing or non-boolean values leave the field at its previous or default value
                // with the flag false.
                m_IsCalibrationComplete = jsonObj.getBoolean("IsCalibrationComplete");
                m_isIsCalibrationCompleteSet = true;
            } catch (JSONException e) {
                m_isIsCalibrationCompleteSet = false;
            }
            
            try {
                m_IsMoveToOver = jsonObj.getBoolean("IsMoveToOver");
                m_isIsMoveToOverSet = true;
            } catch (JSONException e) {
                m_isIsMoveToOverSet = false;
            }
            
            try {
                // Read with getInt, so a fractional 99.5 is stored as 99.
                m_PercentageCalibrationComplete = jsonObj.getInt("PercentageCalibrationComplete");
                m_isPercentageCalibrationCompleteSet = true;
            } catch (JSONException e) {
                m_isPercentageCalibrationCompleteSet = false;
            }
            
            try {
                // getInt also truncates here; a JSON -12.8 becomes -12.
                m_Position = jsonObj.getInt("Position");
                m_isPositionSet = true;
            } catch (JSONException e) {
                m_isPositionSet = false;
            }
            
            try {
                // getDouble accepts JSON numbers and numeric strings. Ints convert directly, so 5
                // becomes 5.0.
                m_Velocity = jsonObj.getDouble("Velocity");
                m_isVelocitySet = true;
            } catch (JSONException e) {
                m_isVelocitySet = false;
            }
            
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads cached state under code 8006 through the same parse path.
            return initializeFromJson(getCachedStateAsJSONObject(8006));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            // Every one of the five fields must be present. A status carrying only Position and
            // Velocity is initialised but incomplete.
            return super.areAllRequiredFieldsSet() &&
                isIsCalibrationCompleteSet() &&
                isIsMoveToOverSet() &&
                isPercentageCalibrationCompleteSet() &&
                isPositionSet() &&
                isVelocitySet() &&
                true;
        }


        //---- property methods ----

        public boolean isIsCalibrationCompleteSet() {
            return m_isIsCalibrationCompleteSet;
        }

        public boolean getIsCalibrationComplete() {
            return m_IsCalibrationComplete;
        }

        /**
         * Like all the FromCache helpers here, this creates a payload and parses the entire cached
         * status just to report one flag.
         */
        public static boolean isIsCalibrationCompleteFromCacheSet() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isIsCalibrationCompleteSet();
        }

        public static Boolean getIsCalibrationCompleteFromCache() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isIsCalibrationCompleteSet()) {
                return cachePayload.getIsCalibrationComplete();
            } else {
                return null;
            }
        }

        public boolean isIsMoveToOverSet() {
            return m_isIsMoveToOverSet;
        }

        public boolean getIsMoveToOver() {
            return m_IsMoveToOver;
        }

        public static boolean isIsMoveToOverFromCacheSet() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isIsMoveToOverSet();
        }

        public static Boolean getIsMoveToOverFromCache() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isIsMoveToOverSet()) {
                return cachePayload.getIsMoveToOver();
            } else {
                return null;
            }
        }

        /**
         * Reports whether the percentage key parsed. It is independent of the calibration-complete
         * flag, which comes from a different key.
         */
        public boolean isPercentageCalibrationCompleteSet () {
            return m_isPercentageCalibrationCompleteSet;
        }
        
        public int getPercentageCalibrationComplete() {
            return m_PercentageCalibrationComplete;
        }
        
        public static boolean isPercentageCalibrationCompleteFromCacheSet() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isPercentageCalibrationCompleteSet();
        }

        /**
         * Returns null when the key is absent; otherwise it returns the truncated int boxed as an
         * Integer.
         */
        public static Integer getPercentageCalibrationCompleteFromCache() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isPercentageCalibrationCompleteSet()) {
                return cachePayload.getPercentageCalibrationComplete();
            } else {        
                return null;
            }
        }

        public boolean isPositionSet() {
            return m_isPositionSet;
        }

        public int getPosition() {
            return m_Position;
        }

        public static boolean isPositionFromCacheSet() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isPositionSet();
        }

        /**
         * Returns null when Position is missing, so callers can tell an absent value from position
         * 0.
         */
        public static Integer getPositionFromCache() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isPositionSet()) {
                return cachePayload.getPosition();
            } else {        
                return null;
            }
        }

        public boolean isVelocitySet() {
            return m_isVelocitySet;
        }

        public double getVelocity() {
            return m_Velocity;
        }

        public static boolean isVelocityFromCacheSet() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isVelocitySet();
        }

        /**
         * Returns a boxed Double, which is null when Velocity was missing or not numeric.
         */
        public static Double getVelocityFromCache() {
            FocuserGetStatusResponseNotificationPayload cachePayload = new FocuserGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isVelocitySet()) {
                return cachePayload.getVelocity();
            } else {        
                return null;
            }
        }

    }

    /**
     * Parsed position limits, an int Min and an int Max, each with a presence flag and cached
     * under code 8005. Nothing here checks that Min is at most Max.
     */
    public static class FocuserGetPositionLimitsResponsePayload extends BaseResponsePayload {

        // Get position limits payload.

        private int m_Max;
        private boolean m_isMaxSet;
        private int m_Min;
        private boolean m_isMinSet;



        //---- initialization ----

        public FocuserGetPositionLimitsResponsePayload() {
            // Do nothing, as already initialized member fields.
        }
        
        public FocuserGetPositionLimitsResponsePayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public FocuserGetPositionLimitsResponsePayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            if (!isInitialized()) {
                return isInitialized();
            }
            if (jsonObj == null) {
                return isInitialized();
            }

            // Min and Max are read independently, so a reply with only Max still sets Max.
            try {
                m_Min = jsonObj.getInt("Min");
                m_isMinSet = true;
            } catch (JSONException e) {
                m_isMinSet = false;
            }
            
            try {
                // getInt truncation applies here too, so "Max":1000.7 is stored as 1000.
                m_Max = jsonObj.getInt("Max");
                m_isMaxSet = true;
            } catch (JSONException e) {
                m_isMaxSet = false;
            }
            
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads cached limits under code 8005.
            return initializeFromJson(getCachedStateAsJSONObject(8005));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            // Both limits must be present along with the base requirements before the payload
            // counts as complete.
            return super.areAllRequiredFieldsSet() &&
                isMinSet() &&
                isMaxSet() &&
                true;
        }


        //---- property methods ----

        public boolean isMinSet() {
            return m_isMinSet;
        }
        
        public int getMin() {
            return m_Min;
        }
        
        public static boolean isMinFromCacheSet() {
            FocuserGetPositionLimitsResponsePayload cachePayload = new FocuserGetPositionLimitsResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isMinSet();
        }

        /**
         * Each call reparses the cache. Fetching Min and Max through the two static getters means
         * two separate reads.
         */
        public static Integer getMinFromCache() {
            FocuserGetPositionLimitsResponsePayload cachePayload = new FocuserGetPositionLimitsResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isMinSet()) {
                return cachePayload.getMin();
            } else {        
                return null;
            }
        }

        public boolean isMaxSet() {
            return m_isMaxSet;
        }

        public int getMax() {
            return m_Max;
        }

        public static boolean isMaxFromCacheSet() {
            FocuserGetPositionLimitsResponsePayload cachePayload = new FocuserGetPositionLimitsResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isMaxSet();
        }

        public static Integer getMaxFromCache() {
            FocuserGetPositionLimitsResponsePayload cachePayload = new FocuserGetPositionLimitsResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isMaxSet()) {
                return cachePayload.getMax();
            } else {
                return null;
            }
        }

    }

    /**
     * Parsed velocity answer holding one double under the key "Value", cached under code 8004.
     */
    public static class FocuserGetVelocityResponsePayload extends BaseResponsePayload {

        // Get velocity response payload.

        private double m_Value;
        private boolean m_isValueSet;



        //---- initialization ----

        public FocuserGetVelocityResponsePayload() {
            // Do nothing, as already initialized member fields.
        }
        
        public FocuserGetVelocityResponsePayload(String jsonStr) {
            initializeFromString(jsonStr);
        }
        
        public FocuserGetVelocityResponsePayload(JSONObject jsonObj) {
            initializeFromJson(jsonObj);
        }

        public boolean initializeFromString(String jsonStr) {
            return initializeFromJson(JSONObjectFromString(jsonStr));
        }

        public boolean initializeFromJson(JSONObject jsonObj) {
            super.initializeFromJson(jsonObj);
            if (!isInitialized()) {
                return isInitialized();
            }
            if (jsonObj == null) {
                return isInitialized();
            }

            try {
                // An int in the JSON is widened to a double, and a string such as "2.5" is parsed.
                // A boolean throws and clears the flag.
                m_Value = jsonObj.getDouble("Value");
                m_isValueSet = true;
            } catch (JSONException e) {
                m_isValueSet = false;
            }
            
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads cached state under code 8004.
            return initializeFromJson(getCachedStateAsJSONObject(8004));
        }



        //---- required overrides ----

        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() &&
                isValueSet() &&
                true;
        }


        //---- property methods ----

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public double getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            FocuserGetVelocityResponsePayload cachePayload = new FocuserGetVelocityResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isValueSet();
        }

        /**
         * Returns null when "Value" is absent, so an unknown velocity is not reported as 0.0.
         */
        public static Double getValueFromCache() {
            FocuserGetVelocityResponsePayload cachePayload = new FocuserGetVelocityResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isValueSet()) {
                return cachePayload.getValue();
            } else {        
                return null;
            }
        }

    }

}
