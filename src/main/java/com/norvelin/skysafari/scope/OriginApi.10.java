/*
 * Wraps JSON messages exchanged with a device in typed objects. Response payloads pull their own
 * fields out of a JSONObject or string, but only after the base class has accepted the object.
 * Command payloads do the reverse: they build a JSONObject from whichever fields were set and pass
 * it to OriginApiBase.sendCommand with a fixed numeric command id. Every response type follows one
 * flow: a constructor or initializeFromString hands off to initializeFromJson, which runs the
 * base-class initialization first and then reads its own keys, tolerating any that are absent. The
 * static FromCache helpers each build a throwaway instance from the base class's cached state for
 * a fixed id and answer a single field from it, so every call re-reads the cache.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Nested payload types for system, orientation sensor and network requests and responses. Each one
// can parse itself from JSON or a string, report which fields are set, and read values from the cache.
public class OriginApi extends OriginApiBase {
    /**
     * Holds two string fields, Number and Version. areAllRequiredFieldsSet requires both, so a
     * payload missing either one still initializes but is reported as incomplete.
     */
    public static class SystemGetVersionResponsePayload extends BaseResponsePayload {
        private String m_Number;
        private String m_Version;

        /**
         * Leaves every field null; the static cache helpers use this constructor and then fill the
         * instance through initializeFromCache.
         */
        public SystemGetVersionResponsePayload() {
            super();
        }

        /**
         * Parses immediately but throws away the boolean result, so callers must check
         * isInitialized() or areAllRequiredFieldsSet() afterwards to learn whether parsing worked.
         */
        public SystemGetVersionResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public SystemGetVersionResponsePayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            // Whatever JSONObjectFromString returns goes down the same path as a JSON argument;
            // initializeFromJson skips its own field parsing when that object is null.
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            // The base class decides whether the payload is valid. Its verdict is read back
            // through isInitialized() rather than from this call's return value, and the keys
            // below are parsed only when isInitialized() is true.
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                // Each key has its own try block, so one absent key does not stop the others from
                // being read. A missing key throws JSONException, which is swallowed and leaves
                // the field at its previous value, which is null for a fresh object.
                try {
                    m_Number = payloadJSON.getString("Number");
                } catch (JSONException e) {
                    // Ok.
                }
                try {
                    m_Version = payloadJSON.getString("Version");
                } catch (JSONException e) {
                    // Ok.
                }
            }
            // Returns the base class's verdict, not whether Number and Version were found; use
            // areAllRequiredFieldsSet to learn that.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Each response type reads the cache under its own fixed id, so a new payload type
            // modelled on this one needs its own id here.
            return initializeFromJson(getCachedStateAsJSONObject(17008));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // Both fields are required. For example, a JSON object that has Number but no Version
            // returns true from initializeFromJson yet false here.
            return super.areAllRequiredFieldsSet() && isNumberSet() && isVersionSet();
        }

        public boolean isNumberSet() {
            return m_Number != null;
        }


        public String getNumber() {
            return m_Number;
        }

        public static boolean isNumberFromCacheSet() {
            // A fresh instance is built on every call, so nothing is kept between calls.
            // isNumberFromCacheSet followed by getNumberFromCache therefore reads the cache twice
            // and can see two different states.
            SystemGetVersionResponsePayload cachedAsPayload = new SystemGetVersionResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isNumberSet();
        }

        /**
         * Returns null both when the cached state lacks Number and when the cached object was not
         * accepted as initialized, because in that case no field is parsed at all.
         */
        public static String getNumberFromCache() {
            SystemGetVersionResponsePayload cachedAsPayload = new SystemGetVersionResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isNumberSet()) {
                return cachedAsPayload.getNumber();
            }
            return null;
        }

        public boolean isVersionSet() {
            return m_Version != null;
        }


        public String getVersion() {
            return m_Version;
        }

        public static boolean isVersionFromCacheSet() {
            SystemGetVersionResponsePayload cachedAsPayload = new SystemGetVersionResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isVersionSet();
        }

        public static String getVersionFromCache() {
            SystemGetVersionResponsePayload cachedAsPayload = new SystemGetVersionResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isVersionSet()) {
                return cachedAsPayload.getVersion();
            }
            return null;
        }
    }

    /**
     * Holds a single required string, Value, and follows the same parse-and-tolerate pattern as
     * the version payload, but reads a different cache id.
     */
    public static class SystemGetUpdateChannelResponsePayload extends BaseResponsePayload {
        private String m_Value;

        public SystemGetUpdateChannelResponsePayload() {
            super();
        }

        public SystemGetUpdateChannelResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public SystemGetUpdateChannelResponsePayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // An absent Value leaves m_Value unchanged; on a fresh object it stays null
                    // and areAllRequiredFieldsSet returns false.
                    m_Value = payloadJSON.getString("Value");
                } catch (JSONException e) {
                    // Ok.
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(17007));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isValueSet();
        }

        public boolean isValueSet() {
            return m_Value != null;
        }


        public String getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            SystemGetUpdateChannelResponsePayload cachedAsPayload = new SystemGetUpdateChannelResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isValueSet();
        }

        /**
         * Returns null when Value is missing from the cache, so a null result cannot be told apart
         * from an uninitialized cached object.
         */
        public static String getValueFromCache() {
            SystemGetUpdateChannelResponsePayload cachedAsPayload = new SystemGetUpdateChannelResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isValueSet()) {
                return cachedAsPayload.getValue();
            }
            return null;
        }
    }

    /**
     * Devices is a string array and Value a plain string; areAllRequiredFieldsSet requires both.
     */
    public static class SystemGetModelResponsePayload extends BaseResponsePayload {
        private String[] m_Devices;
        private String m_Value;

        public SystemGetModelResponsePayload() {
            super();
        }

        public SystemGetModelResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public SystemGetModelResponsePayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // The strings are copied into a local array and stored only after every
                    // element has converted. A JSONException part way through, for example at
                    // index 1 of a two-element array, leaves m_Devices as it was instead of half
                    // filled.
                    JSONArray jsonArray = payloadJSON.getJSONArray("Devices");
                    // The size comes from the JSON array: ["a","b"] gives a length-2 array. An
                    // empty JSON array gives an empty but non-null array, which still counts as
                    // set for isDevicesSet.
                    String[] arrayOfStrings = new String[jsonArray.length()];
                    for (int i=0; i<jsonArray.length(); i++) {
                        arrayOfStrings[i] = jsonArray.getString(i);
                    }
                    m_Devices = arrayOfStrings;
                } catch (JSONException e) {
                    // Ok.
                }
                try {
                    m_Value = payloadJSON.getString("Value");
                } catch (JSONException e) {
                    // Ok.
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(17006));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isDevicesSet() && isValueSet();
        }

        public boolean isDevicesSet() {
            return m_Devices != null;
        }


        public String[] getDevices() {
            return m_Devices;
        }

        public static boolean isDevicesFromCacheSet() {
            SystemGetModelResponsePayload cachedAsPayload = new SystemGetModelResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isDevicesSet();
        }

        /**
         * getDevices returns the instance's own array without copying it; because the instance is
         * local to this call, the caller gets sole use of the returned array.
         */
        public static String[] getDevicesFromCache() {
            SystemGetModelResponsePayload cachedAsPayload = new SystemGetModelResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isDevicesSet()) {
                return cachedAsPayload.getDevices();
            }
            return null;
        }

        public boolean isValueSet() {
            return m_Value != null;
        }


        public String getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            SystemGetModelResponsePayload cachedAsPayload = new SystemGetModelResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isValueSet();
        }

        public static String getValueFromCache() {
            SystemGetModelResponsePayload cachedAsPayload = new SystemGetModelResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isValueSet()) {
                return cachedAsPayload.getValue();
            }
            return null;
        }
    }

    /**
     * A primitive boolean cannot be null, so m_isEnabledSet records whether Enabled was actually
     * parsed. Enabled is the only required field.
     */
    public static class SystemGetAutomaticUpdatesResponsePayload extends BaseResponsePayload {
        private boolean m_Enabled;
        private boolean m_isEnabledSet;

        public SystemGetAutomaticUpdatesResponsePayload() {
            super();
        }

        public SystemGetAutomaticUpdatesResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public SystemGetAutomaticUpdatesResponsePayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // The flag is set only after getBoolean succeeds. On a JSONException the flag
                    // drops to false while m_Enabled keeps its old value. Unlike the string
                    // fields, a failed re-parse on the same instance therefore forgets an earlier
                    // good value.
                    m_Enabled = payloadJSON.getBoolean("Enabled");
                    m_isEnabledSet = true;
                } catch (JSONException e) {
                    m_isEnabledSet = false;
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(17004));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isEnabledSet();
        }

        public boolean isEnabledSet() {
            return m_isEnabledSet;
        }


        public boolean getEnabled() {
            return m_Enabled;
        }

        public static boolean isEnabledFromCacheSet() {
            SystemGetAutomaticUpdatesResponsePayload cachedAsPayload = new SystemGetAutomaticUpdatesResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isEnabledSet();
        }

        /**
         * The result is boxed, so null means unset and callers can tell it apart from a cached
         * false. Unboxing a null result straight into a boolean throws NullPointerException.
         */
        public static Boolean getEnabledFromCache() {
            SystemGetAutomaticUpdatesResponsePayload cachedAsPayload = new SystemGetAutomaticUpdatesResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isEnabledSet()) {
                return cachedAsPayload.getEnabled();
            }
            return null;
        }
    }

    public static class SystemCriticalErrorNotificationPayload extends BaseResponsePayload {
        private String m_CriticalErrorMessage;

        public SystemCriticalErrorNotificationPayload() {
            super();
        }

        public SystemCriticalErrorNotificationPayload(String payload) {
            initializeFromString(payload);
        }

        public SystemCriticalErrorNotificationPayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // A missing CriticalErrorMessage leaves the field null on a fresh instance, so
                    // the notification is then reported as incomplete by areAllRequiredFieldsSet.
                    m_CriticalErrorMessage = payloadJSON.getString("CriticalErrorMessage");
                } catch (JSONException e) {
                    // Ok.
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(17000));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isCriticalErrorMessageSet();
        }

        public boolean isCriticalErrorMessageSet() {
            return m_CriticalErrorMessage != null;
        }


        public String getCriticalErrorMessage() {
            return m_CriticalErrorMessage;
        }

        public static boolean isCriticalErrorMessageFromCacheSet() {
            SystemCriticalErrorNotificationPayload cachedAsPayload = new SystemCriticalErrorNotificationPayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isCriticalErrorMessageSet();
        }

        public static String getCriticalErrorMessageFromCache() {
            SystemCriticalErrorNotificationPayload cachedAsPayload = new SystemCriticalErrorNotificationPayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isCriticalErrorMessageSet()) {
                return cachedAsPayload.getCriticalErrorMessage();
            }
            return null;
        }
    }

    /**
     * Combines an int Altitude with three double accelerations, each tracked by its own set flag.
     * Only Altitude is required, so a notification without acceleration values still counts as
     * complete.
     */
    public static class OrientationSensorGetStatusResponseNotificationPayload extends BaseResponsePayload {
        private int m_Altitude;
        private double m_AccelerationX;
        private double m_AccelerationY;
        private double m_AccelerationZ;
        private boolean m_isAltitudeSet;
        private boolean m_isAccelerationXSet;
        private boolean m_isAccelerationYSet;
        private boolean m_isAccelerationZSet;

        public OrientationSensorGetStatusResponseNotificationPayload() {
            super();
        }

        public OrientationSensorGetStatusResponseNotificationPayload(String payload) {
            initializeFromString(payload);
        }

        public OrientationSensorGetStatusResponseNotificationPayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // Each numeric field is parsed on its own, and a failure clears only its own
                    // flag. For example, Altitude present and AccelerationY missing gives
                    // isAltitudeSet true and isAccelerationYSet false, while X and Z depend only
                    // on their own keys.
                    m_Altitude = payloadJSON.getInt("Altitude");
                    m_isAltitudeSet = true;
                } catch (JSONException e) {
                    m_isAltitudeSet = false;
                }
                try {
                    m_AccelerationX = payloadJSON.getDouble("AccelerationX");
                    m_isAccelerationXSet = true;
                } catch (JSONException e) {
                    m_isAccelerationXSet = false;
                }
                try {
                    m_AccelerationY = payloadJSON.getDouble("AccelerationY");
                    m_isAccelerationYSet = true;
                } catch (JSONException e) {
                    m_isAccelerationYSet = false;
                }
                try {
                    m_AccelerationZ = payloadJSON.getDouble("AccelerationZ");
                    m_isAccelerationZSet = true;
                } catch (JSONException e) {
                    m_isAccelerationZSet = false;
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(16001));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // The acceleration flags are not part of this check; read them through their own
            // is...Set methods before using the values.
            return super.areAllRequiredFieldsSet() && isAltitudeSet();
        }

        public boolean isAltitudeSet() {
            return m_isAltitudeSet;
        }


        public int getAltitude() {
            return m_Altitude;
        }

        public static boolean isAltitudeFromCacheSet() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isAltitudeSet();
        }

        /**
         * Returns an Integer rather than an int so that null can mean Altitude was not cached; a
         * cached value of 0 comes back as 0, not null.
         */
        public static Integer getAltitudeFromCache() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isAltitudeSet()) {
                return cachedAsPayload.getAltitude();
            }
            return null;
        }

        public boolean isAccelerationXSet() {
            return m_isAccelerationXSet;
        }


        public double getAccelerationX() {
            return m_AccelerationX;
        }

        public static boolean isAccelerationXFromCacheSet() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isAccelerationXSet();
        }

        /**
         * Returns a Double so that null stands for an unset value. The same pattern holds for the
         * Y and Z helpers below.
         */
        public static Double getAccelerationXFromCache() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isAccelerationXSet()) {
                return cachedAsPayload.getAccelerationX();
            }
            return null;
        }

        public boolean isAccelerationYSet() {
            return m_isAccelerationYSet;
        }


        public double getAccelerationY() {
            return m_AccelerationY;
        }

        public static boolean isAccelerationYFromCacheSet() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isAccelerationYSet();
        }

        public static Double getAccelerationYFromCache() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isAccelerationYSet()) {
                return cachedAsPayload.getAccelerationY();
            }
            return null;
        }

        public boolean isAccelerationZSet() {
            return m_isAccelerationZSet;
        }


        public double getAccelerationZ() {
            return m_AccelerationZ;
        }

        public static boolean isAccelerationZFromCacheSet() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isAccelerationZSet();
        }

        public static Double getAccelerationZFromCache() {
            OrientationSensorGetStatusResponseNotificationPayload cachedAsPayload = new OrientationSensorGetStatusResponseNotificationPayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isAccelerationZSet()) {
                return cachedAsPayload.getAccelerationZ();
            }
            return null;
        }
    }

    /**
     * Three int axes, x, y and z, each with its own set flag and each read from this type's cache
     * id. None of them is required.
     */
    public static class OrientationSensorGetAccelerometerResponsePayload extends BaseResponsePayload {
        private int m_x;
        private int m_y;
        private int m_z;
        private boolean m_isxSet;
        private boolean m_isySet;
        private boolean m_iszSet;

        public OrientationSensorGetAccelerometerResponsePayload() {
            super();
        }

        public OrientationSensorGetAccelerometerResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public OrientationSensorGetAccelerometerResponsePayload(JSONObject payloadJSON) {
            initializeFromJson(payloadJSON);
        }

        @Override
        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        @Override
        public boolean initializeFromJson(JSONObject payloadJSON) {
            super.initializeFromJson(payloadJSON);
            if (isInitialized() && payloadJSON != null) {
                try {
                    // A failed getInt clears only that axis's flag, so a payload with x and z but
                    // no y reports isxSet and iszSet true and isySet false.
                    m_x = payloadJSON.getInt("x");
                    m_isxSet = true;
                } catch (JSONException e) {
                    m_isxSet = false;
                }
                try {
                    m_y = payloadJSON.getInt("y");
                    m_isySet = true;
                } catch (JSONException e) {
                    m_isySet = false;
                }
                try {
                    m_z = payloadJSON.getInt("z");
                    m_iszSet = true;
                } catch (JSONException e) {
                    m_iszSet = false;
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(16000));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // Adds no field checks of its own, so the result equals the base class's answer even
            // when x, y and z are all missing.
            return super.areAllRequiredFieldsSet();
        }

        public boolean isxSet() {
            return m_isxSet;
        }


        public int getx() {
            return m_x;
        }

        public static boolean isxFromCacheSet() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isxSet();
        }

        /**
         * Returns null when x is unset, so callers must null-check before unboxing into an int.
         */
        public static Integer getxFromCache() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isxSet()) {
                return cachedAsPayload.getx();
            }
            return null;
        }

        public boolean isySet() {
            return m_isySet;
        }


        public int gety() {
            return m_y;
        }

        public static boolean isyFromCacheSet() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.isySet();
        }

        public static Integer getyFromCache() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.isySet()) {
                return cachedAsPayload.gety();
            }
            return null;
        }

        public boolean iszSet() {
            return m_iszSet;
        }


        public int getz() {
            return m_z;
        }

        public static boolean iszFromCacheSet() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            return cachedAsPayload.iszSet();
        }

        public static Integer getzFromCache() {
            OrientationSensorGetAccelerometerResponsePayload cachedAsPayload = new OrientationSensorGetAccelerometerResponsePayload();
            cachedAsPayload.initializeFromCache();
            if (cachedAsPayload.iszSet()) {
                return cachedAsPayload.getz();
            }
            return null;
        }
    }

    // ------------------------------------------------------------------------
    //
    // Payloads for Commands

    public static class NetworkSetRegulatoryDomainCommandPayload {
        /**
         * CountryCode is required. Force is optional and is written to JSON only after setForce
         * has been called; m_isForceSet tracks that, because a boolean has no unset value.
         */
        private String m_CountryCode;
        private boolean m_Force;
        private boolean m_isInitialized;
        private boolean m_isForceSet;

        /**
         * The only constructor takes the country code and marks the payload initialized. A null
         * argument still leaves it initialized, but areAllRequiredFieldsSet then returns false.
         */
        public NetworkSetRegulatoryDomainCommandPayload(String CountryCode) {
            m_isInitialized = true;

            setCountryCode(CountryCode);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                // putOpt skips a null value, so a null CountryCode gives a JSON object without
                // that key rather than an exception.
                json.putOpt("CountryCode", m_CountryCode);
                // For example, new NetworkSetRegulatoryDomainCommandPayload("US").setForce(true)
                // produces {"CountryCode":"US","Force":true}. Without the setForce call, only
                // CountryCode appears.
                if (isForceSet()) {
                    json.put("Force", m_Force);
                }
            } catch(JSONException e) { Log.w("OriginApi", "NetworkSetRegulatoryDomainCommandPayload.toJson() " + e.toString()); }

            return json;
        }

        /**
         * send does not consult areAllRequiredFieldsSet, so callers must check it first if a
         * command without CountryCode must not go out. The result stays -1 only when toJson yields
         * null; otherwise it is whatever sendCommand returns for command id 15015.
         */
        public int send() {
            int success = -1;
            JSONObject payloadJson = toJson();
            if (payloadJson != null) {
                success = OriginApiBase.sendCommand(15015, payloadJson);
            }
            return success;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears m_isForceSet but leaves m_Force as it was. The stale value is never written,
         * because toJson writes Force only while the flag is set. After reset the payload reports
         * itself as not initialized.
         */
        public void reset() {
            m_isInitialized = false;

            m_CountryCode = null;
            m_isForceSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isCountryCodeSet();
        }

        public boolean isCountryCodeSet() {
            return m_CountryCode != null;
        }

        /**
         * Returns this so that calls can be chained with setForce and send. It does not touch the
         * initialized flag.
         */
        public NetworkSetRegulatoryDomainCommandPayload setCountryCode(String CountryCode) {
            m_CountryCode = CountryCode;
            return this;
        }


        public String getCountryCode() {
            return m_CountryCode;
        }

        public boolean isForceSet() {
            return m_isForceSet;
        }

        /**
         * Any call, with true or false, marks Force as set, and only reset clears that mark. So
         * setForce(false) still writes "Force":false into the JSON.
         */
        public NetworkSetRegulatoryDomainCommandPayload setForce(boolean Force) {
            m_isForceSet = true;
            m_Force  = Force;
            return this;
        }


        public boolean getForce() {
            return m_Force;
        }
    }

    /**
     * Declares no constructor, so a new instance starts uninitialized with a null Password until
     * setPassword is called.
     */
    public static class NetworkSetDirectConnectPasswordCommandPayload {
        private String m_Password;
        private boolean m_isInitialized;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            // Password is written only when it is non-null. If setPassword was never called, or
            // was given null, the command goes out as an empty JSON object.
            if (isPasswordSet()) {
                try { json.putOpt("Password", m_Password); } catch(JSONException e) { Log.w("OriginApi", "NetworkSetDirectConnectPasswordCommandPayload.toJson() " + e.toString()); }
            }

            return json;
        }

        public int send() {
            int success = -1;
            JSONObject payloadJson = toJson();
            if (payloadJson != null) {
                // Uses command id 15014. As with the regulatory-domain payload, -1 is returned
                // only when toJson yields null; otherwise sendCommand's result is passed through.
                success = OriginApiBase.sendCommand(15014, payloadJson);
            }
            return success;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the password and the initialized flag; a later setPassword sets the password
         * again but leaves the initialized flag false.
         */
        public void reset() {
            m_isInitialized = false;

            m_Password = null;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        public boolean isPasswordSet() {
            return m_Password != null;
        }

        /**
         * Returns this so that setPassword(...).send() can be written as one chained call; passing
         * null makes isPasswordSet false again.
         */
        public NetworkSetDirectConnectPasswordCommandPayload setPassword(String Password) {
            m_Password = Password;
            return this;
        }


        public String getPassword() {
            return m_Password;
        }
    }

}
