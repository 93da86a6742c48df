/*
 * Turns a camera-information JSON response into a typed object. A caller either builds it from a
 * JSON string or object, or uses the static cache helpers, which fetch a cached JSON object from
 * OriginApiBase and send it through the same initializeFromJson path. Parsing first defers to the
 * base payload. Only if that reports the payload initialized does it read each camera field on its
 * own, so one missing or mistyped key never stops the rest. Numeric and boolean fields carry a
 * parallel "set" flag, while string fields count as set when non-null. Callers should check a
 * field's set state before trusting its getter, because unset primitives read as 0, 0.0 or false.
 */
package com.norvelin.skysafari.scope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only holds the nested payload class; the JSON parsing helper and the cache lookup it calls are
 * static members of OriginApiBase.
 */
public class OriginApi extends OriginApiBase {

    /*
     * Camera info response payload: reads camera capability values from JSON and offers typed getters,
     * "is set" checks, and cache lookups.
     */
    public static class CameraGetCameraInfoResponsePayload extends BaseResponsePayload {
        /**
         * Stays null until a CameraName string is read, and isCameraNameSet tests exactly that, so
         * this field has no separate flag.
         */
        private String m_CameraName;
        private boolean m_IsColor;
        private int m_MaxImageWidth;
        private int m_MaxImageHeight;
        private int m_MaxBinning;
        private int m_MaxBlueBalance;
        private int m_MaxGreenBalance;
        private int m_MaxRedBalance;
        private int m_MaxOffset;
        private int m_MinOffset;
        private int m_MaxIso;
        private int m_MinIso;
        /**
         * Exposure limits are read with getDouble, so an integer JSON value such as 30 is stored
         * as 30.0.
         */
        private double m_MaxExposure;
        private double m_MinExposure;
        /**
         * The version strings, like the camera name, use null to mean absent, and they are not
         * part of areAllRequiredFieldsSet.
         */
        private String m_FpgaVersion;
        private String m_FirmwareVersion;
        private String m_SdkVersion;
        /**
         * Presence flags for the primitive fields, which cannot be null. Each becomes true only
         * after its key was read without a JSONException. Each is false on a fresh instance
         * because Java starts booleans as false.
         */
        private boolean m_isIsColorSet;
        private boolean m_isMaxImageWidthSet;
        private boolean m_isMaxImageHeightSet;
        private boolean m_isMaxBinningSet;
        private boolean m_isMaxBlueBalanceSet;
        private boolean m_isMaxGreenBalanceSet;
        private boolean m_isMaxRedBalanceSet;
        private boolean m_isMaxOffsetSet;
        private boolean m_isMinOffsetSet;
        private boolean m_isMaxIsoSet;
        private boolean m_isMinIsoSet;
        private boolean m_isMaxExposureSet;
        private boolean m_isMinExposureSet;

        /**
         * Leaves every field unset; the cache helpers use it and then fill it through
         * initializeFromCache.
         */
        public CameraGetCameraInfoResponsePayload() {}
        /**
         * The boolean result of parsing is dropped here, so a caller must check isInitialized or
         * areAllRequiredFieldsSet afterwards.
         */
        public CameraGetCameraInfoResponsePayload(String jsonString) { initializeFromString(jsonString); }
        /**
         * Same as the string constructor but skips text parsing; its result likewise has to be
         * checked afterwards.
         */
        public CameraGetCameraInfoResponsePayload(JSONObject other) { initializeFromJson(other); }

        /**
         * Converts the text with OriginApiBase.JSONObjectFromString and passes whatever object
         * comes back, including null, to initializeFromJson, so both entry points share one
         * parsing path.
         */
        @Override
        public boolean initializeFromString(String jsonString) {
            JSONObject jsonObject = OriginApiBase.JSONObjectFromString(jsonString);
            return initializeFromJson(jsonObject);
        }

        /**
         * Runs the base class parse first so that its state is settled, then reads the camera
         * fields only if that parse succeeded. Example: with {"MaxBinning":4} and a passing base
         * parse, getMaxBinning() gives 4 and its flag is true, every other flag is false, and
         * areAllRequiredFieldsSet returns false.
         */
        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            super.initializeFromJson(jsonObject);
            // If the base parse failed, nothing below runs, so the flags keep whatever values they
            // had before this call.
            if (isInitialized()) {
                // A null object skips all field reads rather than throwing.
                if (jsonObject != null) {
                    // Each key is read in its own try block so that a missing or mistyped key
                    // affects only that one field. A failed string read leaves the field
                    // unchanged, which is null on a fresh instance.
                    try {
                        m_CameraName = jsonObject.getString("CameraName");
                    }
                    catch (JSONException je) {
                        // NOP
                    }

                    try {
                        // getBoolean also accepts the strings "true" and "false" in any case; any
                        // other value throws and clears the flag below.
                        m_IsColor = jsonObject.getBoolean("IsColor");
                        m_isIsColorSet = true;
                    }
                    catch (JSONException je) {
                        // Clearing the flag matters when an instance is initialized again: the old
                        // value in m_IsColor stays, but the flag now reports it as not present.
                        m_isIsColorSet = false;
                    }

                    try {
                        // getInt throws if the key is missing or the value is not numeric; a
                        // fractional number such as 4.7 is truncated to 4 rather than rejected.
                        m_MaxImageWidth = jsonObject.getInt("MaxImageWidth");
                        m_isMaxImageWidthSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxImageWidthSet = false;
                    }

                    try {
                        m_MaxImageHeight = jsonObject.getInt("MaxImageHeight");
                        m_isMaxImageHeightSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxImageHeightSet = false;
                    }

                    try {
                        m_MaxBinning = jsonObject.getInt("MaxBinning");
                        m_isMaxBinningSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxBinningSet = false;
                    }

                    try {
                        // Both bounds are stored as sent. MinExposure is not compared with
                        // MaxExposure here, so callers that need an ordered range must check it
                        // themselves.
                        m_MinExposure = jsonObject.getDouble("MinExposure");
                        m_isMinExposureSet = true;
                    }
                    catch (JSONException je) {
                        m_isMinExposureSet = false;
                    }

                    try {
                        m_MaxExposure = jsonObject.getDouble("MaxExposure");
                        m_isMaxExposureSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxExposureSet = false;
                    }

                    try {
                        // The ISO, offset and balance limits follow the same int pattern as the
                        // image size fields.
                        m_MinIso = jsonObject.getInt("MinIso");
                        m_isMinIsoSet = true;
                    }
                    catch (JSONException je) {
                        m_isMinIsoSet = false;
                    }

                    try {
                        m_MaxIso = jsonObject.getInt("MaxIso");
                        m_isMaxIsoSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxIsoSet = false;
                    }

                    try {
                        m_MinOffset = jsonObject.getInt("MinOffset");
                        m_isMinOffsetSet = true;
                    }
                    catch (JSONException je) {
                        m_isMinOffsetSet = false;
                    }

                    try {
                        m_MaxOffset = jsonObject.getInt("MaxOffset");
                        m_isMaxOffsetSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxOffsetSet = false;
                    }

                    try {
                        m_MaxRedBalance = jsonObject.getInt("MaxRedBalance");
                        m_isMaxRedBalanceSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxRedBalanceSet = false;
                    }

                    try {
                        m_MaxGreenBalance = jsonObject.getInt("MaxGreenBalance");
                        m_isMaxGreenBalanceSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxGreenBalanceSet = false;
                    }

                    try {
                        m_MaxBlueBalance = jsonObject.getInt("MaxBlueBalance");
                        m_isMaxBlueBalanceSet = true;
                    }
                    catch (JSONException je) {
                        m_isMaxBlueBalanceSet = false;
                    }

                    // areAllRequiredFieldsSet ignores the version strings, and a failed read
                    // leaves any earlier value in place.
                    try {
                        m_SdkVersion = jsonObject.getString("SdkVersion");
                    }
                    catch (JSONException je) {
                        // NOP
                    }

                    try {
                        m_FirmwareVersion = jsonObject.getString("FirmwareVersion");
                    }
                    catch (JSONException je) {
                        // NOP
                    }

                    try {
                        m_FpgaVersion = jsonObject.getString("FpgaVersion");
                    }
                    catch (JSONException je) {
                        // NOP
                    }
                }
            }

            // The result reflects only the base parse, so a payload with none of the camera keys
            // still returns true here.
            return isInitialized();
        }

        /**
         * Rebuilds this object from the cached state that OriginApiBase.getCachedStateAsJSONObject
         * returns for the argument 1000. If that yields null, the camera field reads are skipped
         * and their flags keep their current values.
         */
        public boolean initializeFromCache() {
            // The cached object is handed straight to initializeFromJson, so cached and live
            // payloads are parsed by identical rules.
            JSONObject cachedPayload = OriginApiBase.getCachedStateAsJSONObject(1000);
            return initializeFromJson(cachedPayload);
        }

        /**
         * Requires the base fields plus the camera name and all thirteen flagged numeric and
         * boolean fields; the three version strings are not required. The && chain stops at the
         * first unset field.
         */
        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isCameraNameSet() && isIsColorSet() && isMaxImageWidthSet() &&
                    isMaxImageHeightSet() && isMaxBinningSet() && isMinExposureSet() && isMaxExposureSet() &&
                    isMinIsoSet() && isMaxIsoSet() && isMinOffsetSet() && isMaxOffsetSet() && isMaxRedBalanceSet() &&
                    isMaxGreenBalanceSet() && isMaxBlueBalanceSet();
        }

        /**
         * True once any CameraName string has been read; it stays true even if a later parse of
         * the same instance lacks the key.
         */
        public boolean isCameraNameSet() {
            return (m_CameraName != null);
        }

        public String getCameraName() {
            return m_CameraName;
        }

        /**
         * Each cache helper builds a new instance and reads the cache again, so nothing is shared
         * between calls. Checking isCameraNameFromCacheSet and then calling getCameraNameFromCache
         * performs two separate lookups, which could see different cached states.
         */
        public static boolean isCameraNameFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isCameraNameSet();
        }

        /**
         * Returns null both when the cached payload has no name and when it did not initialize, so
         * null alone cannot tell these cases apart.
         */
        public static String getCameraNameFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isCameraNameSet()) {
                return cachedPayload.getCameraName();
            }
            else {
                return null;
            }
        }

        /**
         * getIsColor returns false both for a false value and for a missing key, so this flag is
         * the only way to tell them apart.
         */
        public boolean isIsColorSet() {
            return m_isIsColorSet;
        }

        public boolean getIsColor() {
            return m_IsColor;
        }

        public static boolean isIsColorFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isIsColorSet();
        }

        /**
         * Returns a boxed Boolean so that null can mean not available; assigning a null result to
         * a primitive boolean throws NullPointerException during unboxing.
         */
        public static Boolean getIsColorFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isIsColorSet()) {
                // Autoboxed from the primitive getter.
                return cachedPayload.getIsColor();
            }
            else {
                return null;
            }
        }

        /**
         * Without this flag, a width of 0 from getMaxImageWidth cannot be told apart from an
         * absent key.
         */
        public boolean isMaxImageWidthSet() {
            return m_isMaxImageWidthSet;
        }

        public int getMaxImageWidth() {
            return m_MaxImageWidth;
        }

        public static boolean isMaxImageWidthFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxImageWidthSet();
        }

        /**
         * Makes one cache read like the other helpers and returns an Integer, for example 4144
         * when the cached payload held that width, or null when it did not.
         */
        public static Integer getMaxImageWidthFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxImageWidthSet()) {
                return cachedPayload.getMaxImageWidth();
            }
            else {
                return null;
            }
        }

        /**
         * Height keeps its own flag, so a payload may carry a width without a height; code that
         * needs both must test both.
         */
        public boolean isMaxImageHeightSet() {
            return m_isMaxImageHeightSet;
        }

        public int getMaxImageHeight() {
            return m_MaxImageHeight;
        }

        public static boolean isMaxImageHeightFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxImageHeightSet();
        }

        public static Integer getMaxImageHeightFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxImageHeightSet()) {
                return cachedPayload.getMaxImageHeight();
            }
            else {
                return null;
            }
        }

        /**
         * getMaxBinning returns 0 while this flag is false.
         */
        public boolean isMaxBinningSet() {
            return m_isMaxBinningSet;
        }

        public int getMaxBinning() {
            return m_MaxBinning;
        }

        public static boolean isMaxBinningFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxBinningSet();
        }

        public static Integer getMaxBinningFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxBinningSet()) {
                return cachedPayload.getMaxBinning();
            }
            else {
                return null;
            }
        }

        /**
         * Unset exposure limits read as 0.0 from the getter.
         */
        public boolean isMinExposureSet() {
            return m_isMinExposureSet;
        }

        public double getMinExposure() {
            return m_MinExposure;
        }

        public static boolean isMinExposureFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMinExposureSet();
        }

        /**
         * Returns a boxed Double. The value was stored through getDouble, so an integer such as 30
         * in the cache comes back as 30.0.
         */
        public static Double getMinExposureFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMinExposureSet()) {
                return cachedPayload.getMinExposure();
            }
            else {
                return null;
            }
        }

        /**
         * MaxExposure is flagged separately from MinExposure, so one bound can be known while the
         * other is not.
         */
        public boolean isMaxExposureSet() {
            return m_isMaxExposureSet;
        }

        public double getMaxExposure() {
            return m_MaxExposure;
        }

        public static boolean isMaxExposureFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxExposureSet();
        }

        public static Double getMaxExposureFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxExposureSet()) {
                return cachedPayload.getMaxExposure();
            }
            else {
                return null;
            }
        }

        /**
         * MinIso and MaxIso are independent, and areAllRequiredFieldsSet needs both.
         */
        public boolean isMinIsoSet() {
            return m_isMinIsoSet;
        }

        public int getMinIso() {
            return m_MinIso;
        }

        public static boolean isMinIsoFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMinIsoSet();
        }

        public static Integer getMinIsoFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMinIsoSet()) {
                return cachedPayload.getMinIso();
            }
            else {
                return null;
            }
        }

        public boolean isMaxIsoSet() {
            return m_isMaxIsoSet;
        }

        public int getMaxIso() {
            return m_MaxIso;
        }

        public static boolean isMaxIsoFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxIsoSet();
        }

        public static Integer getMaxIsoFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxIsoSet()) {
                return cachedPayload.getMaxIso();
            }
            else {
                return null;
            }
        }

        /**
         * Like ISO, the offset range is stored as two separately flagged ints, and their order is
         * not enforced.
         */
        public boolean isMinOffsetSet() {
            return m_isMinOffsetSet;
        }

        public int getMinOffset() {
            return m_MinOffset;
        }

        public static boolean isMinOffsetFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMinOffsetSet();
        }

        public static Integer getMinOffsetFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMinOffsetSet()) {
                return cachedPayload.getMinOffset();
            }
            else {
                return null;
            }
        }

        public boolean isMaxOffsetSet() {
            return m_isMaxOffsetSet;
        }

        public int getMaxOffset() {
            return m_MaxOffset;
        }

        public static boolean isMaxOffsetFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxOffsetSet();
        }

        public static Integer getMaxOffsetFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxOffsetSet()) {
                return cachedPayload.getMaxOffset();
            }
            else {
                return null;
            }
        }

        /**
         * Each of the three colour balance maxima has its own flag; this payload has no minimum
         * balance fields.
         */
        public boolean isMaxRedBalanceSet() {
            return m_isMaxRedBalanceSet;
        }

        public int getMaxRedBalance() {
            return m_MaxRedBalance;
        }

        public static boolean isMaxRedBalanceFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxRedBalanceSet();
        }

        public static Integer getMaxRedBalanceFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxRedBalanceSet()) {
                return cachedPayload.getMaxRedBalance();
            }
            else {
                return null;
            }
        }

        public boolean isMaxGreenBalanceSet() {
            return m_isMaxGreenBalanceSet;
        }

        public int getMaxGreenBalance() {
            return m_MaxGreenBalance;
        }

        public static boolean isMaxGreenBalanceFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxGreenBalanceSet();
        }

        public static Integer getMaxGreenBalanceFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxGreenBalanceSet()) {
                return cachedPayload.getMaxGreenBalance();
            }
            else {
                return null;
            }
        }

        /**
         * Last of the flagged fields checked by areAllRequiredFieldsSet.
         */
        public boolean isMaxBlueBalanceSet() {
            return m_isMaxBlueBalanceSet;
        }

        public int getMaxBlueBalance() {
            return m_MaxBlueBalance;
        }

        public static boolean isMaxBlueBalanceFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isMaxBlueBalanceSet();
        }

        public static Integer getMaxBlueBalanceFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isMaxBlueBalanceSet()) {
                return cachedPayload.getMaxBlueBalance();
            }
            else {
                return null;
            }
        }

        /**
         * Version strings have no flag and no place in areAllRequiredFieldsSet, so this null check
         * is the only way to learn whether one arrived.
         */
        public boolean isSdkVersionSet() {
            return (m_SdkVersion != null);
        }

        public String getSdkVersion() {
            return m_SdkVersion;
        }

        /**
         * Like every cache helper, reads the cache afresh on each call.
         */
        public static boolean isSdkVersionFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isSdkVersionSet();
        }

        public static String getSdkVersionFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isSdkVersionSet()) {
                return cachedPayload.getSdkVersion();
            }
            else {
                return null;
            }
        }

        public boolean isFirmwareVersionSet() {
            return (m_FirmwareVersion != null);
        }

        public String getFirmwareVersion() {
            return m_FirmwareVersion;
        }

        public static boolean isFirmwareVersionFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isFirmwareVersionSet();
        }

        /**
         * Returns null when the cached payload holds no firmware string or did not initialize.
         */
        public static String getFirmwareVersionFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isFirmwareVersionSet()) {
                return cachedPayload.getFirmwareVersion();
            }
            else {
                return null;
            }
        }

        public boolean isFpgaVersionSet() {
            return (m_FpgaVersion != null);
        }

        public String getFpgaVersion() {
            return m_FpgaVersion;
        }

        public static boolean isFpgaVersionFromCacheSet() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            return cachedPayload.isFpgaVersionSet();
        }

        /**
         * Last of the cache helpers; like the others it builds a temporary payload, reads one
         * field and discards it.
         */
        public static String getFpgaVersionFromCache() {
            CameraGetCameraInfoResponsePayload cachedPayload = new CameraGetCameraInfoResponsePayload();
            cachedPayload.initializeFromCache();
            if (cachedPayload.isFpgaVersionSet()) {
                return cachedPayload.getFpgaVersion();
            }
            else {
                return null;
            }
        }
    }
}
