/*
 * Turns JSON payloads about the scope's sensors, fans, disk and dew heater into typed Java
 * objects, each a static nested subclass of BaseResponsePayload. Every class follows one pattern:
 * the constructors pass a String or JSONObject to initializeFromString or initializeFromJson. The
 * base class parses first, and only if it then reports isInitialized() are the class's own keys
 * read, each into a value field paired with a "set" flag. areAllRequiredFieldsSet chains the base
 * check with every flag. Static ...FromCache helpers fill a throwaway instance from
 * OriginApiBase.getCachedStateAsJSONObject under a fixed integer key and return one field, so each
 * call rereads the cache.
 */
package com.norvelin.skysafari.scope;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a container for the payload classes below; they are static nested classes, so none of
 * them holds a reference to an OriginApi instance.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Holds five boolean sensor-capability values. Each is paired with its own set flag so that a
     * reported false can be told apart from a key that was missing or unreadable.
     */
    public static class EnvironmentGetSensorsResponsePayload extends BaseResponsePayload {
        /**
         * Leaves every value and flag false; the cache helpers use this form and fill the object
         * afterwards through initializeFromCache.
         */
        public EnvironmentGetSensorsResponsePayload() {
            super();
        }

        /**
         * The parse result is discarded here, so callers must check isInitialized() or
         * areAllRequiredFieldsSet() on the new object to learn whether the string was usable.
         */
        public EnvironmentGetSensorsResponsePayload(String input) {
            super();
            initializeFromString(input);
        }

        public EnvironmentGetSensorsResponsePayload(JSONObject input) {
            super();
            initializeFromJson(input);
        }

        /**
         * Converts the text with OriginApiBase.JSONObjectFromString and delegates, so string and
         * JSON input share one parsing path. The input != null guard in initializeFromJson means
         * no payload key is read if that helper yields null.
         */
        @Override
        public boolean initializeFromString(String input) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(input);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromJson(JSONObject input) {
            // The base class parses first, and its isInitialized() result gates every read below.
            // This method returns that same isInitialized(), so missing payload keys never make it
            // return false; only areAllRequiredFieldsSet reports them.
            super.initializeFromJson(input);

            if (isInitialized() && (input != null)) {
                // Each key has its own try block, so a missing or wrongly typed value clears only
                // its own flag and parsing moves on to the next key. org.json's getBoolean throws
                // JSONException when the key is absent or the value is neither a boolean nor the
                // string true/false. Example: {"HasCpuTemperature":"yes"} leaves
                // m_isHasCpuTemperatureSet false while the other four keys are still read.
                try {
                    m_HasAmbientTemperature = input.getBoolean("HasAmbientTemperature");
                    m_isHasAmbientTemperatureSet = true;
                } catch (JSONException ignore) {
                    // The flag is reset to false rather than left alone, so reinitializing an
                    // instance with a payload that lacks this key reports it as unset. The earlier
                    // value in m_HasAmbientTemperature is left in place.
                    m_isHasAmbientTemperatureSet = false;
                }

                try {
                    m_HasCameraTemperature = input.getBoolean("HasCameraTemperature");
                    m_isHasCameraTemperatureSet = true;
                } catch (JSONException ignore) {
                    m_isHasCameraTemperatureSet = false;
                }

                try {
                    m_HasCpuTemperature = input.getBoolean("HasCpuTemperature");
                    m_isHasCpuTemperatureSet = true;
                } catch (JSONException ignore) {
                    m_isHasCpuTemperatureSet = false;
                }

                try {
                    m_HasDewHeaterTemperature = input.getBoolean("HasDewHeaterTemperature");
                    m_isHasDewHeaterTemperatureSet = true;
                } catch (JSONException ignore) {
                    m_isHasDewHeaterTemperatureSet = false;
                }

                try {
                    m_HasHumiditySensor = input.getBoolean("HasHumiditySensor");
                    m_isHasHumiditySensorSet = true;
                } catch (JSONException ignore) {
                    m_isHasHumiditySensorSet = false;
                }

            }

            return isInitialized();
        }

        /**
         * Parses the state cached under key 5001 exactly like a live payload. On a fresh instance,
         * a null from the cache helper leaves every flag false.
         */
        public boolean initializeFromCache() {
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(5001);
            return initializeFromJson(jsonObject);
        }

        /**
         * The chain short-circuits at the first false. A payload that carries four of the five
         * keys returns false even when isInitialized() is true.
         */
        @Override
        public boolean areAllRequiredFieldsSet() {
            boolean bOk = super.areAllRequiredFieldsSet();
            bOk = bOk && isHasAmbientTemperatureSet();
            bOk = bOk && isHasCameraTemperatureSet();
            bOk = bOk && isHasCpuTemperatureSet();
            bOk = bOk && isHasDewHeaterTemperatureSet();
            bOk = bOk && isHasHumiditySensorSet();
            return bOk;
        }

        /**
         * This value is meaningful only while m_isHasAmbientTemperatureSet is true. Otherwise it
         * holds the false given at construction or a value from an earlier parse.
         */
        private boolean m_HasAmbientTemperature;
        private boolean m_isHasAmbientTemperatureSet;

        public boolean isHasAmbientTemperatureSet() {
            return m_isHasAmbientTemperatureSet;
        }

        /**
         * Returns false both for a reported false and for an unset key; call
         * isHasAmbientTemperatureSet first to tell the two apart.
         */
        public boolean getHasAmbientTemperature() {
            return m_HasAmbientTemperature;
        }

        /**
         * Builds a new instance and rereads the cache on every call. Calling this and then
         * getHasAmbientTemperatureFromCache therefore makes two independent reads.
         */
        public static boolean isHasAmbientTemperatureFromCacheSet() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            return cached.isHasAmbientTemperatureSet();
        }

        /**
         * The boxed return lets null mean "cached payload lacked the key or had the wrong type",
         * which a primitive boolean could not express.
         */
        public static Boolean getHasAmbientTemperatureFromCache() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            if (cached.isHasAmbientTemperatureSet()) {
                return cached.getHasAmbientTemperature();
            }
            return null;
        }

        private boolean m_HasCameraTemperature;
        private boolean m_isHasCameraTemperatureSet;

        public boolean isHasCameraTemperatureSet() {
            return m_isHasCameraTemperatureSet;
        }

        public boolean getHasCameraTemperature() {
            return m_HasCameraTemperature;
        }

        public static boolean isHasCameraTemperatureFromCacheSet() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            return cached.isHasCameraTemperatureSet();
        }

        public static Boolean getHasCameraTemperatureFromCache() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            if (cached.isHasCameraTemperatureSet()) {
                return cached.getHasCameraTemperature();
            }
            return null;
        }

        /**
         * Uses the same value-plus-flag pairing as the other sensor entries; each pair is written
         * only by its own try block in initializeFromJson.
         */
        private boolean m_HasCpuTemperature;
        private boolean m_isHasCpuTemperatureSet;

        public boolean isHasCpuTemperatureSet() {
            return m_isHasCpuTemperatureSet;
        }

        public boolean getHasCpuTemperature() {
            return m_HasCpuTemperature;
        }

        public static boolean isHasCpuTemperatureFromCacheSet() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            return cached.isHasCpuTemperatureSet();
        }

        public static Boolean getHasCpuTemperatureFromCache() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            if (cached.isHasCpuTemperatureSet()) {
                return cached.getHasCpuTemperature();
            }
            return null;
        }

        private boolean m_HasDewHeaterTemperature;
        private boolean m_isHasDewHeaterTemperatureSet;

        public boolean isHasDewHeaterTemperatureSet() {
            return m_isHasDewHeaterTemperatureSet;
        }

        public boolean getHasDewHeaterTemperature() {
            return m_HasDewHeaterTemperature;
        }

        public static boolean isHasDewHeaterTemperatureFromCacheSet() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            return cached.isHasDewHeaterTemperatureSet();
        }

        public static Boolean getHasDewHeaterTemperatureFromCache() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            if (cached.isHasDewHeaterTemperatureSet()) {
                return cached.getHasDewHeaterTemperature();
            }
            return null;
        }

        /**
         * Unlike its four neighbours, this key is named HasHumiditySensor rather than ending in
         * Temperature, so the JSON key string must match it exactly.
         */
        private boolean m_HasHumiditySensor;
        private boolean m_isHasHumiditySensorSet;

        public boolean isHasHumiditySensorSet() {
            return m_isHasHumiditySensorSet;
        }

        public boolean getHasHumiditySensor() {
            return m_HasHumiditySensor;
        }

        public static boolean isHasHumiditySensorFromCacheSet() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            return cached.isHasHumiditySensorSet();
        }

        public static Boolean getHasHumiditySensorFromCache() {
            EnvironmentGetSensorsResponsePayload cached;
            cached = new EnvironmentGetSensorsResponsePayload();
            cached.initializeFromCache();
            if (cached.isHasHumiditySensorSet()) {
                return cached.getHasHumiditySensor();
            }
            return null;
        }

    }

    /**
     * Carries two boolean fan states, with the same value-plus-flag scheme as the sensor payload.
     */
    public static class EnvironmentGetFansResponsePayload extends BaseResponsePayload {
        public EnvironmentGetFansResponsePayload() {
            super();
        }

        public EnvironmentGetFansResponsePayload(String input) {
            super();
            initializeFromString(input);
        }

        public EnvironmentGetFansResponsePayload(JSONObject input) {
            super();
            initializeFromJson(input);
        }

        @Override
        public boolean initializeFromString(String input) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(input);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromJson(JSONObject input) {
            super.initializeFromJson(input);

            if (isInitialized() && (input != null)) {
                // Each key is isolated as above. For example, {"CpuFanOn":true} leaves
                // m_isCpuFanOnSet true and m_isOtaFanOnSet false, so areAllRequiredFieldsSet
                // returns false.
                try {
                    m_CpuFanOn = input.getBoolean("CpuFanOn");
                    m_isCpuFanOnSet = true;
                } catch (JSONException ignore) {
                    m_isCpuFanOnSet = false;
                }

                try {
                    m_OtaFanOn = input.getBoolean("OtaFanOn");
                    m_isOtaFanOnSet = true;
                } catch (JSONException ignore) {
                    m_isOtaFanOnSet = false;
                }

            }

            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Fan state is cached under key 5000, separate from the sensor payload's 5001.
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(5000);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            boolean bOk = super.areAllRequiredFieldsSet();
            bOk = bOk && isCpuFanOnSet();
            bOk = bOk && isOtaFanOnSet();
            return bOk;
        }

        private boolean m_CpuFanOn;
        private boolean m_isCpuFanOnSet;

        public boolean isCpuFanOnSet() {
            return m_isCpuFanOnSet;
        }

        public boolean getCpuFanOn() {
            return m_CpuFanOn;
        }

        public static boolean isCpuFanOnFromCacheSet() {
            EnvironmentGetFansResponsePayload cached;
            cached = new EnvironmentGetFansResponsePayload();
            cached.initializeFromCache();
            return cached.isCpuFanOnSet();
        }

        /**
         * Autoboxes the cached value only when its key parsed; otherwise returns null rather than
         * a default false.
         */
        public static Boolean getCpuFanOnFromCache() {
            EnvironmentGetFansResponsePayload cached;
            cached = new EnvironmentGetFansResponsePayload();
            cached.initializeFromCache();
            if (cached.isCpuFanOnSet()) {
                return cached.getCpuFanOn();
            }
            return null;
        }

        private boolean m_OtaFanOn;
        private boolean m_isOtaFanOnSet;

        public boolean isOtaFanOnSet() {
            return m_isOtaFanOnSet;
        }

        public boolean getOtaFanOn() {
            return m_OtaFanOn;
        }

        public static boolean isOtaFanOnFromCacheSet() {
            EnvironmentGetFansResponsePayload cached;
            cached = new EnvironmentGetFansResponsePayload();
            cached.initializeFromCache();
            return cached.isOtaFanOnSet();
        }

        /**
         * Does a fresh cache read independent of getCpuFanOnFromCache, so the two fan values may
         * come from different cached states if the cache changes in between.
         */
        public static Boolean getOtaFanOnFromCache() {
            EnvironmentGetFansResponsePayload cached;
            cached = new EnvironmentGetFansResponsePayload();
            cached.initializeFromCache();
            if (cached.isOtaFanOnSet()) {
                return cached.getOtaFanOn();
            }
            return null;
        }

    }

    /**
     * Holds two byte counts, Capacity and FreeBytes. They are read with getLong and kept in double
     * fields.
     */
    public static class DiskLowSpaceWarningNotificationPayload extends BaseResponsePayload {
        public DiskLowSpaceWarningNotificationPayload() {
            super();
        }

        public DiskLowSpaceWarningNotificationPayload(String input) {
            super();
            initializeFromString(input);
        }

        public DiskLowSpaceWarningNotificationPayload(JSONObject input) {
            super();
            initializeFromJson(input);
        }

        @Override
        public boolean initializeFromString(String input) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(input);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromJson(JSONObject input) {
            super.initializeFromJson(input);

            if (isInitialized() && (input != null)) {
                try {
                    // getLong converts any JSON number, truncating a fractional one to a whole
                    // value. The long is then widened to double, which is exact up to 2^53
                    // (9007199254740992) and rounded above that.
                    m_Capacity = input.getLong("Capacity");
                    m_isCapacitySet = true;
                } catch (JSONException ignore) {
                    m_isCapacitySet = false;
                }

                try {
                    m_FreeBytes = input.getLong("FreeBytes");
                    m_isFreeBytesSet = true;
                } catch (JSONException ignore) {
                    m_isFreeBytesSet = false;
                }

            }

            return isInitialized();
        }

        public boolean initializeFromCache() {
            // This payload is cached under key 4001, while the status payload that shares these
            // fields uses 4000.
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(4001);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            boolean bOk = super.areAllRequiredFieldsSet();
            bOk = bOk && isCapacitySet();
            bOk = bOk && isFreeBytesSet();
            return bOk;
        }

        /**
         * Stored as double although parsed as long. For example, {"Capacity":64000000000} yields
         * getCapacity() == 6.4E10.
         */
        private double m_Capacity;
        private boolean m_isCapacitySet;

        public boolean isCapacitySet() {
            return m_isCapacitySet;
        }

        public double getCapacity() {
            return m_Capacity;
        }

        public static boolean isCapacityFromCacheSet() {
            DiskLowSpaceWarningNotificationPayload cached;
            cached = new DiskLowSpaceWarningNotificationPayload();
            cached.initializeFromCache();
            return cached.isCapacitySet();
        }

        /**
         * Returns a boxed Double, so null signals an unset field; the primitive getter would
         * instead return 0.0, which is indistinguishable from a real zero.
         */
        public static Double getCapacityFromCache() {
            DiskLowSpaceWarningNotificationPayload cached;
            cached = new DiskLowSpaceWarningNotificationPayload();
            cached.initializeFromCache();
            if (cached.isCapacitySet()) {
                return cached.getCapacity();
            }
            return null;
        }

        private double m_FreeBytes;
        private boolean m_isFreeBytesSet;

        public boolean isFreeBytesSet() {
            return m_isFreeBytesSet;
        }

        public double getFreeBytes() {
            return m_FreeBytes;
        }

        public static boolean isFreeBytesFromCacheSet() {
            DiskLowSpaceWarningNotificationPayload cached;
            cached = new DiskLowSpaceWarningNotificationPayload();
            cached.initializeFromCache();
            return cached.isFreeBytesSet();
        }

        public static Double getFreeBytesFromCache() {
            DiskLowSpaceWarningNotificationPayload cached;
            cached = new DiskLowSpaceWarningNotificationPayload();
            cached.initializeFromCache();
            if (cached.isFreeBytesSet()) {
                return cached.getFreeBytes();
            }
            return null;
        }

    }

    /**
     * Has the same Capacity and FreeBytes handling as the warning payload, plus a Level string
     * that is mapped to LevelEnum integer constants.
     */
    public static class DiskGetStatusResponseNotificationPayload extends BaseResponsePayload {
        public DiskGetStatusResponseNotificationPayload() {
            super();
        }

        public DiskGetStatusResponseNotificationPayload(String input) {
            super();
            initializeFromString(input);
        }

        public DiskGetStatusResponseNotificationPayload(JSONObject input) {
            super();
            initializeFromJson(input);
        }

        @Override
        public boolean initializeFromString(String input) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(input);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromJson(JSONObject input) {
            super.initializeFromJson(input);

            if (isInitialized() && (input != null)) {
                try {
                    m_Capacity = input.getLong("Capacity");
                    m_isCapacitySet = true;
                } catch (JSONException ignore) {
                    m_isCapacitySet = false;
                }

                try {
                    m_FreeBytes = input.getLong("FreeBytes");
                    m_isFreeBytesSet = true;
                } catch (JSONException ignore) {
                    m_isFreeBytesSet = false;
                }

                try {
                    // An unrecognized string such as "FULL" still counts as set, with m_Level
                    // becoming LevelEnum.UNKNOWN (-1). Only a failure thrown by getString leaves
                    // m_isLevelSet false.
                    m_Level = LevelEnum.fromStringVal(input.getString("Level"));
                    m_isLevelSet = true;
                } catch (JSONException ignore) {
                    m_isLevelSet = false;
                }

            }

            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads the state cached under key 4000; the same Capacity/FreeBytes keys may hold
            // different numbers here than under the warning's 4001.
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(4000);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            boolean bOk = super.areAllRequiredFieldsSet();
            bOk = bOk && isCapacitySet();
            bOk = bOk && isFreeBytesSet();
            bOk = bOk && isLevelSet();
            return bOk;
        }

        private double m_Capacity;
        private boolean m_isCapacitySet;

        public boolean isCapacitySet() {
            return m_isCapacitySet;
        }

        public double getCapacity() {
            return m_Capacity;
        }

        public static boolean isCapacityFromCacheSet() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isCapacitySet();
        }

        public static Double getCapacityFromCache() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isCapacitySet()) {
                return cached.getCapacity();
            }
            return null;
        }

        private double m_FreeBytes;
        private boolean m_isFreeBytesSet;

        public boolean isFreeBytesSet() {
            return m_isFreeBytesSet;
        }

        public double getFreeBytes() {
            return m_FreeBytes;
        }

        public static boolean isFreeBytesFromCacheSet() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isFreeBytesSet();
        }

        public static Double getFreeBytesFromCache() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isFreeBytesSet()) {
                return cached.getFreeBytes();
            }
            return null;
        }

        /**
         * Uses plain int constants rather than a Java enum. LOW is 1 and OK is 0, so the numeric
         * order differs from the declaration order, and UNKNOWN is -1.
         */
        public static class LevelEnum {
            public static final int UNKNOWN = -1;
            public static final int LOW = 1;
            public static final int OK = 0;

            /**
             * Matching is exact and case-sensitive: "LOW" gives 1 and "OK" gives 0, while "low",
             * "" or null all give -1.
             */
            public static int fromStringVal(String val) {
                if (val == null) {
                    return LevelEnum.UNKNOWN;
                }
                switch (val) {
                    case "LOW":
                        return LevelEnum.LOW;
                    case "OK":
                        return LevelEnum.OK;
                    default:
                        return LevelEnum.UNKNOWN;
                }
            }

            /**
             * Inverse of fromStringVal. Any int other than -1, 0 or 1 (for example 7) also yields
             * "UNKNOWN", so fromStringVal(toStringVal(7)) returns -1.
             */
            public static String toStringVal(int dv) {
                switch (dv) {
                    case UNKNOWN:
                        return "UNKNOWN";
                    case LOW:
                        return "LOW";
                    case OK:
                        return "OK";
                    default:
                        return "UNKNOWN";
                }
            }
        }

        /**
         * Holds a LevelEnum constant. Its default of 0 equals LevelEnum.OK, so an unparsed object
         * would look OK unless m_isLevelSet is checked first.
         */
        private int m_Level;
        private boolean m_isLevelSet;

        public boolean isLevelSet() {
            return m_isLevelSet;
        }

        public int getLevel() {
            return m_Level;
        }

        public static boolean isLevelFromCacheSet() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isLevelSet();
        }

        /**
         * Returns a primitive int, so absence is signalled with LevelEnum.UNKNOWN instead of null.
         * A cached "Level":"bogus" also yields -1, so only isLevelFromCacheSet tells an absent
         * level from an unrecognized one.
         */
        public static int getLevelFromCache() {
            DiskGetStatusResponseNotificationPayload cached;
            cached = new DiskGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isLevelSet()) {
                return cached.getLevel();
            }
            return LevelEnum.UNKNOWN;
        }

    }

    /**
     * Holds dew heater status: an integer Aggression, two double levels, and a Mode string that,
     * unlike the other fields, has no separate set flag.
     */
    public static class DewHeaterGetStatusResponseNotificationPayload extends BaseResponsePayload {
        public DewHeaterGetStatusResponseNotificationPayload() {
            super();
        }

        public DewHeaterGetStatusResponseNotificationPayload(String input) {
            super();
            initializeFromString(input);
        }

        public DewHeaterGetStatusResponseNotificationPayload(JSONObject input) {
            super();
            initializeFromJson(input);
        }

        @Override
        public boolean initializeFromString(String input) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(input);
            return initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromJson(JSONObject input) {
            super.initializeFromJson(input);

            if (isInitialized() && (input != null)) {
                try {
                    // getInt converts any numeric value to int, so a payload value of 2.9 is
                    // stored as 2 and still counts as set.
                    m_Aggression = input.getInt("Aggression");
                    m_isAggressionSet = true;
                } catch (JSONException ignore) {
                    m_isAggressionSet = false;
                }

                try {
                    // getDouble also accepts integral JSON numbers, so "HeaterLevel":50 is stored
                    // as 50.0.
                    m_HeaterLevel = input.getDouble("HeaterLevel");
                    m_isHeaterLevelSet = true;
                } catch (JSONException ignore) {
                    m_isHeaterLevelSet = false;
                }

                try {
                    m_ManualPowerLevel = input.getDouble("ManualPowerLevel");
                    m_isManualPowerLevelSet = true;
                } catch (JSONException ignore) {
                    m_isManualPowerLevelSet = false;
                }

                // Mode has no boolean flag and the catch block is empty. A missing key therefore
                // leaves m_Mode unchanged: null on a fresh instance, or the string from an earlier
                // parse if the object is reused.
                try {
                    m_Mode = input.getString("Mode");
                } catch (JSONException ignore) {
                }

            }

            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Dew heater state is cached under key 3002.
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(3002);
            return initializeFromJson(jsonObject);
        }

        /**
         * Mode's presence is judged by isModeSet, which means non-null, unlike the three
         * flag-based checks before it.
         */
        @Override
        public boolean areAllRequiredFieldsSet() {
            boolean bOk = super.areAllRequiredFieldsSet();
            bOk = bOk && isAggressionSet();
            bOk = bOk && isHeaterLevelSet();
            bOk = bOk && isManualPowerLevelSet();
            bOk = bOk && isModeSet();
            return bOk;
        }

        private int m_Aggression;
        private boolean m_isAggressionSet;

        public boolean isAggressionSet() {
            return m_isAggressionSet;
        }

        public int getAggression() {
            return m_Aggression;
        }

        public static boolean isAggressionFromCacheSet() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isAggressionSet();
        }

        /**
         * Boxed so that null marks an unset value; getAggression alone would return 0 for both an
         * unset and a zero Aggression.
         */
        public static Integer getAggressionFromCache() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isAggressionSet()) {
                return cached.getAggression();
            }
            return null;
        }

        private double m_HeaterLevel;
        private boolean m_isHeaterLevelSet;

        public boolean isHeaterLevelSet() {
            return m_isHeaterLevelSet;
        }

        public double getHeaterLevel() {
            return m_HeaterLevel;
        }

        public static boolean isHeaterLevelFromCacheSet() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isHeaterLevelSet();
        }

        public static Double getHeaterLevelFromCache() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isHeaterLevelSet()) {
                return cached.getHeaterLevel();
            }
            return null;
        }

        private double m_ManualPowerLevel;
        private boolean m_isManualPowerLevelSet;

        public boolean isManualPowerLevelSet() {
            return m_isManualPowerLevelSet;
        }

        public double getManualPowerLevel() {
            return m_ManualPowerLevel;
        }

        public static boolean isManualPowerLevelFromCacheSet() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isManualPowerLevelSet();
        }

        public static Double getManualPowerLevelFromCache() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isManualPowerLevelSet()) {
                return cached.getManualPowerLevel();
            }
            return null;
        }

        /**
         * Null doubles as the unset marker, so no m_isModeSet field exists and no code ever resets
         * m_Mode to null after construction.
         */
        private String m_Mode;

        public boolean isModeSet() {
            return (m_Mode != null);
        }

        public String getMode() {
            return m_Mode;
        }

        public static boolean isModeFromCacheSet() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            return cached.isModeSet();
        }

        /**
         * getMode already returns null when unset, so the isModeSet check only restates that
         * result; any non-null cached Mode is returned as is.
         */
        public static String getModeFromCache() {
            DewHeaterGetStatusResponseNotificationPayload cached;
            cached = new DewHeaterGetStatusResponseNotificationPayload();
            cached.initializeFromCache();
            if (cached.isModeSet()) {
                return cached.getMode();
            }
            return null;
        }

    }

}
