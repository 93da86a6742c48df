/*
 * Models device settings as JSON payload classes, one command class and one response class per
 * setting. A command payload takes its value in the constructor, and send turns it into a
 * single-key JSON object through toJson, then passes it to sendCommand with a fixed integer code.
 * A response payload parses one field from a reply string or object, or from cached state fetched
 * by getCachedStateAsJSONObject with its own integer code. The base class is parsed first, and the
 * field is read only when that succeeds. Every field has a matching "set" flag, so callers can
 * tell a parsed value from an absent one.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The command payloads have no superclass of their own, so their unqualified sendCommand calls
 * must reach a static method visible through OriginApi and OriginApiBase.
 */
public class OriginApi extends OriginApiBase
{
    public static class LiveStreamSetDisableLiveStreamCommandPayload {
        private boolean m_Disable;

        /**
         * Starts true, so a newly built payload counts as initialized; only reset changes it, and
         * nothing in the class sets it back to true.
         */
        private boolean m_isInitialized = true;
        /**
         * The constructor always calls the setter, so this flag is true from construction until
         * reset.
         */
        private boolean m_isDisableSet;

        public LiveStreamSetDisableLiveStreamCommandPayload(boolean Disable) {
            setDisable(Disable);
        }

        /**
         * If put throws, the error is logged and the object is returned without the key, so
         * callers always get an object from this method.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Disable", m_Disable);
            } catch (JSONException e) {
                Log.w("OriginApi", "LiveStreamSetDisableLiveStreamCommandPayload.toJson() " + e.toString());
            }

            return jsonObject;
        }

        /**
         * Sends whatever toJson produces and returns the result of sendCommand. It does not check
         * areAllRequiredFieldsSet, so a reset payload still sends its last m_Disable value.
         */
        public int send() {
            JSONObject payload = toJson();

            if (payload != null) {
                return sendCommand(13002, payload);
            }

            return  -1;
        }

        public boolean isInitialized() { return  m_isInitialized; }

        /**
         * Clears the flags but not the stored value. A later setDisable marks the field set again,
         * but m_isInitialized stays false, so areAllRequiredFieldsSet returns false for the rest
         * of this object's life.
         */
        public void reset() {
            m_isInitialized = false;
            m_isDisableSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isDisableSet();
        }

        public boolean isDisableSet() { return m_isDisableSet; }
        /**
         * Returns this so calls can chain, as in new
         * LiveStreamSetDisableLiveStreamCommandPayload(false).setDisable(true), which leaves
         * m_Disable true.
         */
        public LiveStreamSetDisableLiveStreamCommandPayload setDisable(boolean value) {m_isDisableSet = true; m_Disable = value; return this; }
        public boolean getDisable() { return m_Disable; }
    }

    public static class LiveStreamGetEnableManualResponsePayload extends BaseResponsePayload {
        /**
         * Tracks only whether IsManual was parsed; whether the base part parsed is reported
         * separately by isInitialized.
         */
        private boolean m_isIsManualSet;

        private boolean m_IsManual;

        public LiveStreamGetEnableManualResponsePayload() {}
        /**
         * The constructors discard the boolean from initialization, so callers check isInitialized
         * or areAllRequiredFieldsSet afterwards.
         */
        public LiveStreamGetEnableManualResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }
        public LiveStreamGetEnableManualResponsePayload(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            // The base state must be parsed first because the field read below depends on the
            // isInitialized result it leaves behind.
            super.initializeFromJson(jsonObject);

            // If this block is skipped, the flag and value from any earlier initialization of the
            // same instance stay as they were.
            if (isInitialized() && jsonObject != null) {
                try {
                    // org.json getBoolean accepts real booleans and the strings "true" or "false"
                    // in any case. A missing key or any other type throws before assignment, so
                    // m_IsManual keeps its old value while the flag is cleared.
                    m_IsManual = jsonObject.getBoolean("IsManual");
                    m_isIsManualSet = true;
                } catch (JSONException e) {
                    m_isIsManualSet = false;
                }
            }

            // Reports only the base result, so a reply without IsManual can still return true. Use
            // areAllRequiredFieldsSet to require both.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            JSONObject state;
            // A null result from the cache skips the field parse, leaving the flag false on a new
            // instance.
            state = getCachedStateAsJSONObject(13001);
            return initializeFromJson(state);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isIsManualSet();
        }

        public boolean isIsManualSet() { return m_isIsManualSet; }
        public boolean getIsManual() { return m_IsManual; }
        
        /**
         * Builds a throwaway instance, so every call does its own cache read; pairing this with
         * getIsManualFromCache makes two separate reads.
         */
        public static boolean isIsManualFromCacheSet() {
            LiveStreamGetEnableManualResponsePayload p = new LiveStreamGetEnableManualResponsePayload();
            p.initializeFromCache();

            return p.isIsManualSet();
        }

        /**
         * Returns a boxed Boolean so callers can tell an absent value (null) from a stored false.
         */
        public static Boolean getIsManualFromCache() {
            LiveStreamGetEnableManualResponsePayload p = new LiveStreamGetEnableManualResponsePayload();
            p.initializeFromCache();

            if (p.isIsManualSet()) {
                return p.getIsManual();
            }

            return null;
        }
    }

    /**
     * Same parse pattern as the manual-mode response, reading "IsDisabled" and using cache code
     * 13000.
     */
    public static class LiveStreamGetDisableLiveStreamResponsePayload extends BaseResponsePayload {
        private boolean m_isIsDisabledSet;

        private boolean m_IsDisabled;

        public LiveStreamGetDisableLiveStreamResponsePayload() {}
        public LiveStreamGetDisableLiveStreamResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }
        public LiveStreamGetDisableLiveStreamResponsePayload(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            super.initializeFromJson(jsonObject);

            if (isInitialized() && jsonObject != null) {
                try {
                    // Strings such as "TRUE" are coerced to true. A number or a missing key
                    // throws, clearing m_isIsDisabledSet and leaving m_IsDisabled unchanged.
                    m_IsDisabled = jsonObject.getBoolean("IsDisabled");
                    m_isIsDisabledSet = true;
                } catch (JSONException e) {
                    m_isIsDisabledSet = false;
                }
            }

            // True here does not mean IsDisabled was found; check isIsDisabledSet for that.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            JSONObject state;
            state = getCachedStateAsJSONObject(13000);
            return initializeFromJson(state);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isIsDisabledSet();
        }

        public boolean isIsDisabledSet() { return m_isIsDisabledSet; }
        public boolean getIsDisabled() { return m_IsDisabled; }
        
        public static boolean isIsDisabledFromCacheSet() {
            LiveStreamGetDisableLiveStreamResponsePayload p = new LiveStreamGetDisableLiveStreamResponsePayload();
            p.initializeFromCache();

            return p.isIsDisabledSet();
        }

        /**
         * null means no cached IsDisabled; otherwise the parsed boolean is autoboxed.
         */
        public static Boolean getIsDisabledFromCache() {
            LiveStreamGetDisableLiveStreamResponsePayload p = new LiveStreamGetDisableLiveStreamResponsePayload();
            p.initializeFromCache();

            if (p.isIsDisabledSet()) {
                return p.getIsDisabled();
            }

            return null;
        }
    }

    public static class LedRingSetBrightnessLevelCommandPayload {
        /**
         * No range check is made, so any double reaches the JSON, including negative values.
         */
        private double m_BrightnessLevel;

        private boolean m_isInitialized = true;
        private boolean m_isBrightnessLevelSet;

        public LedRingSetBrightnessLevelCommandPayload(double BrightnessLevel) {
            setBrightnessLevel(BrightnessLevel);
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();

            try {
                // Android's org.json put rejects NaN and infinite doubles with JSONException. For
                // example, a level of Double.NaN is logged here and produces an empty object,
                // which send still passes to sendCommand.
                jsonObject.put("BrightnessLevel", m_BrightnessLevel);
            } catch (JSONException e) {
                Log.w("OriginApi", "LedRingSetBrightnessLevelCommandPayload.toJson() " + e.toString());
            }

            return jsonObject;
        }

        public int send() {
            JSONObject payload = toJson();

            if (payload != null) {
                // The result of sendCommand is returned unchanged; the value is not validated on
                // this side.
                return sendCommand(12001, payload);
            }

            return  -1;
        }

        public boolean isInitialized() { return  m_isInitialized; }

        /**
         * The brightness value survives reset; only the flags are cleared.
         */
        public void reset() {
            m_isInitialized = false;
            m_isBrightnessLevelSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isBrightnessLevelSet();
        }

        public boolean isBrightnessLevelSet() { return m_isBrightnessLevelSet; }
        /**
         * Chainable like the other setters; calling it after reset sets only the field flag, not
         * m_isInitialized.
         */
        public LedRingSetBrightnessLevelCommandPayload setBrightnessLevel(double value) {m_isBrightnessLevelSet=true; m_BrightnessLevel=value;return this;}
        public double getBrightnessLevel() { return m_BrightnessLevel; }
    }

    public static class LedRingGetBrightnessLevelResponsePayload extends BaseResponsePayload {
        private boolean m_isBrightnessLevelSet;

        private double m_BrightnessLevel;

        public LedRingGetBrightnessLevelResponsePayload() {}
        public LedRingGetBrightnessLevelResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }
        public LedRingGetBrightnessLevelResponsePayload(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            super.initializeFromJson(jsonObject);

            if (isInitialized() && jsonObject != null) {
                try {
                    // getDouble accepts numbers and numeric strings, so 1 becomes 1.0 and "0.5"
                    // becomes 0.5. A non-numeric string or a missing key throws and clears the
                    // flag.
                    m_BrightnessLevel = jsonObject.getDouble("BrightnessLevel");
                    m_isBrightnessLevelSet = true;
                } catch (JSONException e) {
                    m_isBrightnessLevelSet = false;
                }
            }

            // The result reflects the base parse, not BrightnessLevel; callers needing the value
            // check isBrightnessLevelSet.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            JSONObject state;
            // Cache code 12000 is read on each call, with no caching inside this instance.
            state = getCachedStateAsJSONObject(12000);
            return initializeFromJson(state);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isBrightnessLevelSet();
        }

        public boolean isBrightnessLevelSet() { return m_isBrightnessLevelSet; }
        public double getBrightnessLevel() { return m_BrightnessLevel; }
        
        public static boolean isBrightnessLevelFromCacheSet() {
            LedRingGetBrightnessLevelResponsePayload p = new LedRingGetBrightnessLevelResponsePayload();
            p.initializeFromCache();

            return p.isBrightnessLevelSet();
        }

        /**
         * A boxed Double lets null mean "not cached", kept separate from a genuine 0.0 level.
         */
        public static Double getBrightnessLevelFromCache() {
            LedRingGetBrightnessLevelResponsePayload p = new LedRingGetBrightnessLevelResponsePayload();
            p.initializeFromCache();

            if (p.isBrightnessLevelSet()) {
                return p.getBrightnessLevel();
            }

            return null;
        }
    }

    /**
     * Same shape as the LED ring command but sent with code 11001. Its NaN and infinity handling
     * in toJson also yields an empty object.
     */
    public static class LampControllerSetBrightnessLevelCommandPayload {
        private double m_BrightnessLevel;

        private boolean m_isInitialized = true;
        private boolean m_isBrightnessLevelSet;

        public LampControllerSetBrightnessLevelCommandPayload(double BrightnessLevel) {
            setBrightnessLevel(BrightnessLevel);
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();

            try {
                // A failed put leaves the object without BrightnessLevel, and send still forwards
                // it.
                jsonObject.put("BrightnessLevel", m_BrightnessLevel);
            } catch (JSONException e) {
                Log.w("OriginApi", "LampControllerSetBrightnessLevelCommandPayload.toJson() " + e.toString());
            }

            return jsonObject;
        }

        public int send() {
            JSONObject payload = toJson();

            if (payload != null) {
                return sendCommand(11001, payload);
            }

            return  -1;
        }

        public boolean isInitialized() { return  m_isInitialized; }

        /**
         * After this, areAllRequiredFieldsSet stays false even if setBrightnessLevel is called
         * again.
         */
        public void reset() {
            m_isInitialized = false;
            m_isBrightnessLevelSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isBrightnessLevelSet();
        }

        public boolean isBrightnessLevelSet() { return m_isBrightnessLevelSet; }
        public LampControllerSetBrightnessLevelCommandPayload setBrightnessLevel(double value) {m_isBrightnessLevelSet=true; m_BrightnessLevel=value;return this;}
        public double getBrightnessLevel() { return m_BrightnessLevel; }
    }

    /**
     * Parses "BrightnessLevel" like the LED ring response but reads cached state under code 11000.
     */
    public static class LampControllerGetBrightnessLevelResponsePayload extends BaseResponsePayload {
        private boolean m_isBrightnessLevelSet;

        private double m_BrightnessLevel;

        public LampControllerGetBrightnessLevelResponsePayload() {}
        public LampControllerGetBrightnessLevelResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }
        public LampControllerGetBrightnessLevelResponsePayload(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            super.initializeFromJson(jsonObject);

            if (isInitialized() && jsonObject != null) {
                try {
                    // Numeric strings are coerced, as in the LED ring response. On failure the old
                    // m_BrightnessLevel stays and only the flag changes.
                    m_BrightnessLevel = jsonObject.getDouble("BrightnessLevel");
                    m_isBrightnessLevelSet = true;
                } catch (JSONException e) {
                    m_isBrightnessLevelSet = false;
                }
            }

            // A true result can coexist with isBrightnessLevelSet false when the key is missing or
            // unparsable.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            JSONObject state;
            state = getCachedStateAsJSONObject(11000);
            return initializeFromJson(state);
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isBrightnessLevelSet();
        }

        public boolean isBrightnessLevelSet() { return m_isBrightnessLevelSet; }
        public double getBrightnessLevel() { return m_BrightnessLevel; }
        
        /**
         * Creates a fresh instance per call, so the answer reflects the cache at that moment.
         */
        public static boolean isBrightnessLevelFromCacheSet() {
            LampControllerGetBrightnessLevelResponsePayload p = new LampControllerGetBrightnessLevelResponsePayload();
            p.initializeFromCache();

            return p.isBrightnessLevelSet();
        }

        /**
         * Separate from isBrightnessLevelFromCacheSet and doing its own cache read; returns null
         * unless the parse set the flag.
         */
        public static Double getBrightnessLevelFromCache() {
            LampControllerGetBrightnessLevelResponsePayload p = new LampControllerGetBrightnessLevelResponsePayload();
            p.initializeFromCache();

            if (p.isBrightnessLevelSet()) {
                return p.getBrightnessLevel();
            }

            return null;
        }
    }
}
