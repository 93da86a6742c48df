/*
 * Builds JSON bodies for mount and network commands and parses boolean mount-status replies. Each
 * command payload keeps every field next to a flag recording whether a setter has touched it.
 * toJson turns the fields into a JSONObject, and send passes that object to sendCommand with the
 * command's fixed number, returning that call's int. Payloads with constructors write every field,
 * while the two without constructors write only flagged fields. The response payloads let
 * BaseResponsePayload handle the reply first, then read one boolean Value from a string, a
 * JSONObject or cached state fetched by number.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload types are static nested classes, so they are created without an OriginApi instance.
 * For the command classes, which extend nothing, sendCommand has to be a static member reachable
 * from here.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Command 15000 with a single required boolean Value. The constructor is the only way to build
     * one, so every instance starts fully set.
     */
    public static class Network5GHzAccessPointCommandPayload {
        private boolean m_Value;
        private boolean m_isValueSet;
        /**
         * Set true only by the constructor and cleared by reset. No method turns it back on.
         */
        private boolean m_isInitialized;

        public Network5GHzAccessPointCommandPayload(boolean value) {
            // Set before setValue so that a freshly built object already passes
            // areAllRequiredFieldsSet.
            m_isInitialized = true;
            setValue(value);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Written whether or not m_isValueSet is on, so after reset the last stored value
                // is still sent.
                json.put("Value", m_Value);
            } catch (JSONException exception) {
                // A put failure is only logged. The object built so far is still returned and
                // sent.
                Log.w("OriginApi", "Network5GHzAccessPointCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        /**
         * Serializes at call time, so setters called after construction affect what goes out. The
         * result is whatever sendCommand returns for command 15000.
         */
        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(15000, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the flags but leaves m_Value as it was. Because m_isInitialized cannot be set
         * again, areAllRequiredFieldsSet stays false after a reset even if setValue is then
         * called.
         */
        public void reset() {
            m_isInitialized = false;
            m_isValueSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isValueSet();
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        /**
         * Returns this so calls can be chained, for example new
         * Network5GHzAccessPointCommandPayload(false).setValue(true). That sends {"Value":true}.
         */
        public Network5GHzAccessPointCommandPayload setValue(boolean value) {
            m_isValueSet = true;
            m_Value = value;
            return this;
        }

        public boolean getValue() {
            return m_Value;
        }
    }

    /**
     * Command 14013 with two optional integer rates. With no constructor declared, the default one
     * leaves every flag false. Only rates that have been set are written: setAltRate(5) alone
     * produces {"AltRate":5}, and no setter at all produces {}.
     */
    public static class MountSlewCommandPayload {
        private int m_AltRate;
        private boolean m_isAltRateSet;
        private int m_AzmRate;
        private boolean m_isAzmRateSet;
        private boolean m_isInitialized;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The set flags decide which keys appear, so an unset rate is left out instead of
                // being sent as 0.
                if (isAltRateSet()) json.put("AltRate", m_AltRate);
                if (isAzmRateSet()) json.put("AzmRate", m_AzmRate);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountSlewCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14013, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Drops both rates from the next toJson by clearing their flags. The stored numbers stay
         * but are no longer serialized.
         */
        public void reset() {
            m_isInitialized = false;
            m_isAltRateSet = false;
            m_isAzmRateSet = false;
        }

        /**
         * Neither rate counts toward this check. It depends on m_isInitialized alone.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        public boolean isAltRateSet() {
            return m_isAltRateSet;
        }

        /**
         * Marks the rate as present and returns this for chaining, for example
         * setAltRate(2).setAzmRate(-3).
         */
        public MountSlewCommandPayload setAltRate(int altRate) {
            m_isAltRateSet = true;
            m_AltRate = altRate;
            return this;
        }

        public int getAltRate() {
            return m_AltRate;
        }

        public boolean isAzmRateSet() {
            return m_isAzmRateSet;
        }

        public MountSlewCommandPayload setAzmRate(int azmRate) {
            m_isAzmRateSet = true;
            m_AzmRate = azmRate;
            return this;
        }

        public int getAzmRate() {
            return m_AzmRate;
        }
    }

    /**
     * Command 14012 with five optional mount settings of mixed types (int backlashes, a double
     * speed, boolean switches). Only flagged settings are written. For example,
     * setEnablePec(true).setAltBacklash(3) sends just AltBacklash and EnablePec, so the rest can
     * stay untouched.
     */
    public static class MountSetMountConfigCommandPayload {
        private int m_AltBacklash;
        private boolean m_isAltBacklashSet;
        private int m_AzmBacklash;
        private boolean m_isAzmBacklashSet;
        private double m_CustomRate9Speed;
        private boolean m_isCustomRate9SpeedSet;
        private boolean m_EnableCustomRate9;
        private boolean m_isEnableCustomRate9Set;
        private boolean m_EnablePec;
        private boolean m_isEnablePecSet;
        private boolean m_isInitialized;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (isAltBacklashSet()) json.put("AltBacklash", m_AltBacklash);
                if (isAzmBacklashSet()) json.put("AzmBacklash", m_AzmBacklash);
                // org.json rejects NaN and infinite doubles with JSONException. The catch then
                // skips the remaining puts, so EnableCustomRate9 and EnablePec would be missing
                // even if set.
                if (isCustomRate9SpeedSet()) json.put("CustomRate9Speed", m_CustomRate9Speed);
                if (isEnableCustomRate9Set()) json.put("EnableCustomRate9", m_EnableCustomRate9);
                if (isEnablePecSet()) json.put("EnablePec", m_EnablePec);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountSetMountConfigCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14012, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears all five presence flags, so the next toJson yields {} until setters run again.
         * Stored values are kept but ignored.
         */
        public void reset() {
            m_isInitialized = false;
            m_isAltBacklashSet = false;
            m_isAzmBacklashSet = false;
            m_isCustomRate9SpeedSet = false;
            m_isEnableCustomRate9Set = false;
            m_isEnablePecSet = false;
        }

        /**
         * None of the five settings is required. Only m_isInitialized is checked.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        public boolean isAltBacklashSet() {
            return m_isAltBacklashSet;
        }

        public MountSetMountConfigCommandPayload setAltBacklash(int altBacklash) {
            m_isAltBacklashSet = true;
            m_AltBacklash = altBacklash;
            return this;
        }

        public int getAltBacklash() {
            return m_AltBacklash;
        }

        public boolean isAzmBacklashSet() {
            return m_isAzmBacklashSet;
        }

        public MountSetMountConfigCommandPayload setAzmBacklash(int azmBacklash) {
            m_isAzmBacklashSet = true;
            m_AzmBacklash = azmBacklash;
            return this;
        }

        public int getAzmBacklash() {
            return m_AzmBacklash;
        }

        public boolean isCustomRate9SpeedSet() {
            return m_isCustomRate9SpeedSet;
        }

        /**
         * A NaN or infinite argument is accepted here but fails later in toJson.
         */
        public MountSetMountConfigCommandPayload setCustomRate9Speed(double customRate9Speed) {
            m_isCustomRate9SpeedSet = true;
            m_CustomRate9Speed = customRate9Speed;
            return this;
        }

        public double getCustomRate9Speed() {
            return m_CustomRate9Speed;
        }

        public boolean isEnableCustomRate9Set() {
            return m_isEnableCustomRate9Set;
        }

        public MountSetMountConfigCommandPayload setEnableCustomRate9(boolean enableCustomRate9) {
            m_isEnableCustomRate9Set = true;
            m_EnableCustomRate9 = enableCustomRate9;
            return this;
        }

        public boolean getEnableCustomRate9() {
            return m_EnableCustomRate9;
        }

        public boolean isEnablePecSet() {
            return m_isEnablePecSet;
        }

        public MountSetMountConfigCommandPayload setEnablePec(boolean enablePec) {
            m_isEnablePecSet = true;
            m_EnablePec = enablePec;
            return this;
        }

        public boolean getEnablePec() {
            return m_EnablePec;
        }
    }

    /**
     * Reply holding a boolean Value, read from a JSON string or object, or from the cached state
     * stored under 14011.
     */
    public static class MountIsTrackingResponsePayload extends BaseResponsePayload {
        private boolean m_Value;
        private boolean m_isValueSet;

        public MountIsTrackingResponsePayload() {
        }

        /**
         * The success flag from initialization is dropped. Check isInitialized or isValueSet after
         * construction.
         */
        public MountIsTrackingResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }

        public MountIsTrackingResponsePayload(JSONObject json) {
            initializeFromJson(json);
        }

        /**
         * Converts the text with the base helper, then follows the JSONObject path below.
         */
        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        public boolean initializeFromJson(JSONObject json) {
            // The base class runs first, and its isInitialized result decides whether Value is
            // read at all.
            super.initializeFromJson(json);
            if (isInitialized() && json != null) {
                try {
                    // getBoolean throws when Value is missing or is neither a boolean nor the
                    // string "true" or "false". The flag is raised only after a successful read.
                    m_Value = json.getBoolean("Value");
                    m_isValueSet = true;
                } catch (JSONException exception) {
                    // Cleared so that reusing the object on a reply without Value does not keep an
                    // earlier value's flag. If the base does not report initialized, Value and its
                    // flag keep their old state.
                    m_isValueSet = false;
                }
            }
            // Reports the base initialization, not whether Value was found. A reply without Value
            // can therefore return true while isValueSet is false.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads the cached state kept under 14011 through the same parsing path as a live
            // reply.
            return initializeFromJson(getCachedStateAsJSONObject(14011));
        }

        public boolean areAllRequiredFieldsSet() {
            // Requires the base fields and Value, since Value is the only content of this reply.
            return super.areAllRequiredFieldsSet() && isValueSet();
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public boolean getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            // Each call builds a new payload and reads the cache again. Calling this and then
            // getValueFromCache reads it twice, and the two reads can differ if the cache changes
            // in between.
            MountIsTrackingResponsePayload payloadFromCache = new MountIsTrackingResponsePayload();
            payloadFromCache.initializeFromCache();
            return payloadFromCache.isValueSet();
        }

        /**
         * Returns a boxed Boolean that is null when Value is absent, giving three outcomes.
         * Callers must test for null before unboxing.
         */
        public static Boolean getValueFromCache() {
            MountIsTrackingResponsePayload payloadFromCache = new MountIsTrackingResponsePayload();
            payloadFromCache.initializeFromCache();
            if (payloadFromCache.isValueSet()) {
                return payloadFromCache.getValue();
            } else {
                return null;
            }
        }
    }

    /**
     * Same parsing as MountIsTrackingResponsePayload, but its cached state comes from number
     * 14010.
     */
    public static class MountIsGotoOverResponsePayload extends BaseResponsePayload {
        private boolean m_Value;
        private boolean m_isValueSet;

        public MountIsGotoOverResponsePayload() {
        }

        public MountIsGotoOverResponsePayload(String jsonString) {
            initializeFromString(jsonString);
        }

        public MountIsGotoOverResponsePayload(JSONObject json) {
            initializeFromJson(json);
        }

        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        /**
         * Base initialization first, then Value only when the base reports initialized and json is
         * non-null. A failed read clears the flag.
         */
        public boolean initializeFromJson(JSONObject json) {
            super.initializeFromJson(json);
            if (isInitialized() && json != null) {
                try {
                    m_Value = json.getBoolean("Value");
                    m_isValueSet = true;
                } catch (JSONException exception) {
                    m_isValueSet = false;
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Cache lookup uses 14010. Changing it would make the cache helpers read a different
            // cached reply.
            return initializeFromJson(getCachedStateAsJSONObject(14010));
        }

        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() && isValueSet();
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public boolean getValue() {
            return m_Value;
        }

        public static boolean isValueFromCacheSet() {
            MountIsGotoOverResponsePayload payloadFromCache = new MountIsGotoOverResponsePayload();
            payloadFromCache.initializeFromCache();
            return payloadFromCache.isValueSet();
        }

        /**
         * Null signals that no cached Value could be read, so the caller can tell that case apart
         * from false.
         */
        public static Boolean getValueFromCache() {
            MountIsGotoOverResponsePayload payloadFromCache = new MountIsGotoOverResponsePayload();
            payloadFromCache.initializeFromCache();
            if (payloadFromCache.isValueSet()) {
                return payloadFromCache.getValue();
            } else {
                return null;
            }
        }
    }

    /**
     * Command 14009 with a required integer NumRefs and a boolean Value, both supplied through the
     * constructor.
     */
    public static class MountIsAlignedCommandPayload {
        private int m_NumRefs;
        private boolean m_isNumRefsSet;
        private boolean m_Value;
        private boolean m_isValueSet;
        private boolean m_isInitialized;

        /**
         * Sets initialization before the setters so that areAllRequiredFieldsSet is true right
         * after construction.
         */
        public MountIsAlignedCommandPayload(int numRefs, boolean value) {
            m_isInitialized = true;
            setNumRefs(numRefs);
            setValue(value);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Both keys are written regardless of their flags, so a reset object still sends
                // its last NumRefs and Value.
                json.put("NumRefs", m_NumRefs);
                json.put("Value", m_Value);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountIsAlignedCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14009, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears all flags but keeps the stored numbers. Since m_isInitialized cannot be set
         * again, the required-fields check stays false afterwards.
         */
        public void reset() {
            m_isInitialized = false;
            m_isNumRefsSet = false;
            m_isValueSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isNumRefsSet() && isValueSet();
        }

        public boolean isNumRefsSet() {
            return m_isNumRefsSet;
        }

        public MountIsAlignedCommandPayload setNumRefs(int numRefs) {
            m_isNumRefsSet = true;
            m_NumRefs = numRefs;
            return this;
        }

        public int getNumRefs() {
            return m_NumRefs;
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public MountIsAlignedCommandPayload setValue(boolean value) {
            m_isValueSet = true;
            m_Value = value;
            return this;
        }

        public boolean getValue() {
            return m_Value;
        }
    }

    /**
     * Command 14008 with required double Dec and Ra. The constructor takes Dec first and Ra
     * second, so for example new MountGotoRaDecCommandPayload(20.5, 3.2) sends Dec 20.5 and Ra
     * 3.2.
     */
    public static class MountGotoRaDecCommandPayload {
        private double m_Dec;
        private boolean m_isDecSet;
        private double m_Ra;
        private boolean m_isRaSet;
        private boolean m_isInitialized;

        public MountGotoRaDecCommandPayload(double dec, double ra) {
            m_isInitialized = true;
            setDec(dec);
            setRa(ra);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // If Dec is NaN or infinite, the put throws, Ra is skipped, and the logged partial
                // object is still sent.
                json.put("Dec", m_Dec);
                json.put("Ra", m_Ra);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountGotoRaDecCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14008, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
            m_isDecSet = false;
            m_isRaSet = false;
        }

        /**
         * True only while the constructor-set initialization holds and both coordinates are
         * flagged.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isDecSet() && isRaSet();
        }

        public boolean isDecSet() {
            return m_isDecSet;
        }

        public MountGotoRaDecCommandPayload setDec(double dec) {
            m_isDecSet = true;
            m_Dec = dec;
            return this;
        }

        public double getDec() {
            return m_Dec;
        }

        public boolean isRaSet() {
            return m_isRaSet;
        }

        public MountGotoRaDecCommandPayload setRa(double ra) {
            m_isRaSet = true;
            m_Ra = ra;
            return this;
        }

        public double getRa() {
            return m_Ra;
        }
    }

    /**
     * Command 14007 with two required double values, Enc0 and Enc1, always written together.
     */
    public static class MountGotoEncCommandPayload {
        private double m_Enc0;
        private boolean m_isEnc0Set;
        private double m_Enc1;
        private boolean m_isEnc1Set;
        private boolean m_isInitialized;

        public MountGotoEncCommandPayload(double enc0, double enc1) {
            m_isInitialized = true;
            setEnc0(enc0);
            setEnc1(enc1);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Enc0 is put first, so a rejected Enc0 (NaN or infinite) leaves Enc1 out of the
                // body as well.
                json.put("Enc0", m_Enc0);
                json.put("Enc1", m_Enc1);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountGotoEncCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14007, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears initialization and both flags without touching the stored doubles, which toJson
         * still writes.
         */
        public void reset() {
            m_isInitialized = false;
            m_isEnc0Set = false;
            m_isEnc1Set = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isEnc0Set() && isEnc1Set();
        }

        public boolean isEnc0Set() {
            return m_isEnc0Set;
        }

        public MountGotoEncCommandPayload setEnc0(double enc0) {
            m_isEnc0Set = true;
            m_Enc0 = enc0;
            return this;
        }

        public double getEnc0() {
            return m_Enc0;
        }

        public boolean isEnc1Set() {
            return m_isEnc1Set;
        }

        public MountGotoEncCommandPayload setEnc1(double enc1) {
            m_isEnc1Set = true;
            m_Enc1 = enc1;
            return this;
        }

        public double getEnc1() {
            return m_Enc1;
        }
    }

    /**
     * Command 14006 with required double Alt and Azm. The constructor takes Alt before Azm, and
     * swapping the arguments silently exchanges the two axes.
     */
    public static class MountGotoAltAzmCommandPayload {
        private double m_Alt;
        private boolean m_isAltSet;
        private double m_Azm;
        private boolean m_isAzmSet;
        private boolean m_isInitialized;

        public MountGotoAltAzmCommandPayload(double alt, double azm) {
            m_isInitialized = true;
            setAlt(alt);
            setAzm(azm);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Written unconditionally. A NaN Alt stops serialization before Azm, and the
                // failure is only logged.
                json.put("Alt", m_Alt);
                json.put("Azm", m_Azm);
            } catch (JSONException exception) {
                Log.w("OriginApi", "MountGotoAltAzmCommandPayload.toJson() " + exception.toString());
            }
            return json;
        }

        public int send() {
            JSONObject obj = toJson();
            if (obj != null) {
                return sendCommand(14006, obj);
            } else {
                return -1;
            }
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears initialization and both flags. toJson still writes the last Alt and Azm, but
         * areAllRequiredFieldsSet reports false from then on.
         */
        public void reset() {
            m_isInitialized = false;
            m_isAltSet = false;
            m_isAzmSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isAltSet() && isAzmSet();
        }

        public boolean isAltSet() {
            return m_isAltSet;
        }

        public MountGotoAltAzmCommandPayload setAlt(double alt) {
            m_isAltSet = true;
            m_Alt = alt;
            return this;
        }

        public double getAlt() {
            return m_Alt;
        }

        public boolean isAzmSet() {
            return m_isAzmSet;
        }

        public MountGotoAltAzmCommandPayload setAzm(double azm) {
            m_isAzmSet = true;
            m_Azm = azm;
            return this;
        }

        public double getAzm() {
            return m_Azm;
        }
    }

}
