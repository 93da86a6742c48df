/*
 * Carries mount messages as JSON in two directions: response payloads read fields from a
 * JSONObject (given directly, as text, or from cached state), and command payloads build a
 * JSONObject and pass it to sendCommand with a numeric id. Response classes store each value next
 * to a flag that records whether the key was present and readable, so an absent key can be told
 * apart from zero or false. Static FromCache helpers build a throwaway instance, load it from
 * cache and return one field. Command classes are filled by their constructor and chainable
 * setters, then serialized by toJson and sent by send.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a container for static nested payload types. The command payloads extend nothing, yet
 * they call sendCommand without an OriginApi instance, so that method is reached as a static
 * member inherited through OriginApiBase.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Mount_GetPositionResponsePayload
     */
    public static class MountGetPositionResponsePayload extends BaseResponsePayload {

        /**
         * Each FromCache helper builds a new payload and reloads it from cache, so nothing is kept
         * between calls. Calling isAltFromCacheSet and then getAltFromCache reads the cache twice,
         * whereas getAltFromCache alone answers both questions in one read by returning null when
         * Alt is absent.
         */
        public static boolean isAltFromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isAltSet();
        }

        public static Double getAltFromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            // The conditional has type Double, so the double branch is boxed and the null branch
            // is returned without unboxing. A cached {"Alt":0} yields 0.0, and a cache without Alt
            // yields null.
            return payload.isAltSet() ? payload.getAlt() : null;
        }

        public static boolean isAzmFromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isAzmSet();
        }

        public static Double getAzmFromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isAzmSet() ? payload.getAzm() : null;
        }

        public static boolean isDecFromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isDecSet();
        }

        public static Double getDecFromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isDecSet() ? payload.getDec() : null;
        }

        public static boolean isEnc0FromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isEnc0Set();
        }

        public static Double getEnc0FromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            // Enc0 and Enc1 are the two fields areAllRequiredFieldsSet insists on. A null here
            // means the cached state lacked Enc0 or held a value getDouble could not read.
            return payload.isEnc0Set() ? payload.getEnc0() : null;
        }

        public static boolean isEnc1FromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isEnc1Set();
        }

        public static Double getEnc1FromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isEnc1Set() ? payload.getEnc1() : null;
        }

        public static boolean isRaFromCacheSet() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isRaSet();
        }

        public static Double getRaFromCache() {
            MountGetPositionResponsePayload payload = new MountGetPositionResponsePayload();
            payload.initializeFromCache();
            return payload.isRaSet() ? payload.getRa() : null;
        }

        /**
         * Each value is paired with a flag because the double alone cannot show absence: an unread
         * value stays at 0.0 or at whatever an earlier load stored.
         */
        private boolean m_isAltSet;
        private double m_Alt;
        private boolean m_isAzmSet;
        private double m_Azm;
        private boolean m_isDecSet;
        private double m_Dec;
        private boolean m_isEnc0Set;
        private double m_Enc0;
        private boolean m_isEnc1Set;
        private double m_Enc1;
        private boolean m_isRaSet;
        private double m_Ra;

        /**
         * Leaves every flag false. The FromCache helpers use this constructor and then fill the
         * payload with initializeFromCache.
         */
        public MountGetPositionResponsePayload() {
            super();
        }

        public MountGetPositionResponsePayload(String jsonText) {
            super();
            // The boolean result is dropped here, so callers check isInitialized or the individual
            // flags after construction.
            initializeFromString(jsonText);
        }

        public MountGetPositionResponsePayload(JSONObject obj) {
            super();
            initializeFromJson(obj);
        }

        @Override
        public boolean initializeFromString(String jsonText) {
            // Converts the text with JSONObjectFromString and then runs the same extraction as the
            // JSONObject path. If the conversion gives null, initializeFromJson leaves the fields
            // unread.
            return initializeFromJson(JSONObjectFromString(jsonText));
        }

        @Override
        public boolean initializeFromJson(JSONObject obj) {
            // The base class decides isInitialized from obj. Fields are read only when that
            // succeeds and obj is non-null; otherwise earlier values and flags stay as they were.
            super.initializeFromJson(obj);
            if (isInitialized() && obj != null) {
                // Each key has its own try, so one missing or non-numeric key clears only its own
                // flag and does not stop the others. org.json getDouble also accepts a numeric
                // string such as "12.5".
                try {
                    m_Alt = obj.getDouble("Alt");
                    m_isAltSet = true;
                } catch (JSONException e) {
                    m_isAltSet = false;
                }
                try {
                    m_Azm = obj.getDouble("Azm");
                    m_isAzmSet = true;
                } catch (JSONException e) {
                    m_isAzmSet = false;
                }
                try {
                    m_Dec = obj.getDouble("Dec");
                    m_isDecSet = true;
                } catch (JSONException e) {
                    m_isDecSet = false;
                }
                try {
                    m_Enc0 = obj.getDouble("Enc0");
                    m_isEnc0Set = true;
                } catch (JSONException e) {
                    m_isEnc0Set = false;
                }
                try {
                    m_Enc1 = obj.getDouble("Enc1");
                    m_isEnc1Set = true;
                } catch (JSONException e) {
                    m_isEnc1Set = false;
                }
                try {
                    m_Ra = obj.getDouble("Ra");
                    m_isRaSet = true;
                } catch (JSONException e) {
                    m_isRaSet = false;
                }
            }

            // Returns the base's verdict, not whether any field was found. An initialized payload
            // with none of these keys still returns true.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Loads from the cached state selected by 14004. If that gives null, the fields stay
            // unread and the result follows the base class's handling of null.
            return initializeFromJson(getCachedStateAsJSONObject(14004));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // Only Enc0 and Enc1 are required beyond the base checks. Alt, Azm, Dec and Ra may
            // each be absent, so callers test their flags before trusting the getters.
            return super.areAllRequiredFieldsSet() &&
                    isEnc0Set() &&
                    isEnc1Set();
        }

        public boolean isAltSet() {
            return m_isAltSet;
        }

        public double getAlt() {
            // Returns 0.0 when Alt was never read, so check isAltSet first.
            return m_Alt;
        }

        public boolean isAzmSet() {
            return m_isAzmSet;
        }

        public double getAzm() {
            return m_Azm;
        }

        public boolean isDecSet() {
            return m_isDecSet;
        }

        public double getDec() {
            return m_Dec;
        }

        public boolean isEnc0Set() {
            return m_isEnc0Set;
        }

        public double getEnc0() {
            return m_Enc0;
        }

        public boolean isEnc1Set() {
            return m_isEnc1Set;
        }

        public double getEnc1() {
            return m_Enc1;
        }

        public boolean isRaSet() {
            return m_isRaSet;
        }

        public double getRa() {
            return m_Ra;
        }

    }

    /**
     * Mount_EnableTrackingCommandPayload
     */
    public static class MountEnableTrackingCommandPayload {
        /**
         * The rates are optional and are serialized only when set; Value is the one required
         * field.
         */
        private double m_RateAlt;
        private boolean m_isRateAltSet;
        private double m_RateAzm;
        private boolean m_isRateAzmSet;
        private boolean m_Value;
        private boolean m_isValueSet;
        /**
         * Set by the constructor and cleared by reset. Only areAllRequiredFieldsSet consults it;
         * toJson and send ignore it.
         */
        private boolean m_isInitialized;

        /**
         * Value is required, so the constructor takes it. Optional rates are added afterwards with
         * the chainable setters, as in new
         * MountEnableTrackingCommandPayload(true).setRateAzm(r).send().
         */
        public MountEnableTrackingCommandPayload(boolean value) {
            super();
            m_isInitialized = true;

            setValue(value);
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                // A rate key appears only when its flag is set, while Value is written
                // unconditionally.
                if (isRateAltSet()) {
                    // JSONObject.put rejects NaN or infinite doubles with a JSONException. In that
                    // case the remaining puts are skipped, the warning is logged and the partly
                    // filled object is still returned. For example, a NaN RateAlt leaves neither
                    // RateAzm nor Value in the object.
                    obj.put("RateAlt", m_RateAlt);
                }
                if (isRateAzmSet()) {
                    obj.put("RateAzm", m_RateAzm);
                }
                obj.put( "Value", m_Value);
            } catch (JSONException e) {
                Log.w("OriginApi", "MountEnableTrackingCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        /**
         * The result is -1 when toJson gives null; otherwise it is whatever sendCommand returns
         * for id 14002. areAllRequiredFieldsSet is not consulted before sending, so completeness
         * is the caller's concern.
         */
        public int send() {
            int result = -1;
            JSONObject jsonObject = toJson();
            if (jsonObject != null) {
                result = sendCommand(14002, jsonObject);
            }
            return result;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the initialized flag and every set flag but not the stored values. Afterwards
         * toJson omits both rates yet still writes the last Value.
         */
        public void reset() {
            m_isInitialized = false;
            m_isRateAltSet = false;
            m_isRateAzmSet = false;
            m_isValueSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                    isValueSet();
        }

        public boolean isRateAltSet() {
            return m_isRateAltSet;
        }

        /**
         * Marks RateAlt present so that toJson emits it. Only reset clears the flag again.
         */
        public MountEnableTrackingCommandPayload setRateAlt(double rateAlt) {
            m_isRateAltSet = true;
            m_RateAlt = rateAlt;
            return this;
        }

        public double getRateAlt() {
            return m_RateAlt;
        }

        public boolean isRateAzmSet() {
            return m_isRateAzmSet;
        }

        public MountEnableTrackingCommandPayload setRateAzm(double rateAzm) {
            m_isRateAzmSet = true;
            m_RateAzm = rateAzm;
            return this;
        }

        public double getRateAzm() {
            return m_RateAzm;
        }

        public boolean isValueSet() {
            return m_isValueSet;
        }

        public MountEnableTrackingCommandPayload setValue(boolean value) {
            m_isValueSet = true;
            m_Value = value;
            return this;
        }

        public boolean getValue() {
            return m_Value;
        }
    }

    /**
     * Mount_GetMountConfigResponsePayload
     */
    public static class MountGetMountConfigResponsePayload extends BaseResponsePayload {

        /**
         * Works the same way as the position helpers: each call builds a fresh payload and reads
         * the cached state selected by 14003 again.
         */
        public static boolean isAltBacklashFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isAltBacklashSet();
        }

        public static Integer getAltBacklashFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            // Returns an Integer so that null can mean AltBacklash was absent or unreadable in the
            // cached state; a present value of 0 comes back as 0.
            return payload.isAltBacklashSet() ? payload.getAltBacklash() : null;
        }

        public static boolean isAzmBacklashFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isAzmBacklashSet();
        }

        public static Integer getAzmBacklashFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isAzmBacklashSet() ? payload.getAzmBacklash() : null;
        }

        public static boolean isCustomRate9FromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isCustomRate9Set();
        }

        public static Double getCustomRate9FromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isCustomRate9Set() ? payload.getCustomRate9() : null;
        }

        public static boolean isHasBatteryFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isHasBatterySet();
        }

        public static Boolean getHasBatteryFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            // Gives three answers: null when HasBattery was absent, otherwise the boxed true or
            // false.
            return payload.isHasBatterySet() ? payload.getHasBattery() : null;
        }

        public static boolean isIsAltAzmFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsAltAzmSet();
        }

        public static Boolean getIsAltAzmFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsAltAzmSet() ? payload.getIsAltAzm() : null;
        }

        public static boolean isIsCustomRate9EnabledFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsCustomRate9EnabledSet();
        }

        public static Boolean getIsCustomRate9EnabledFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsCustomRate9EnabledSet() ? payload.getIsCustomRate9Enabled() : null;
        }

        public static boolean isIsPecEnabledFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsPecEnabledSet();
        }

        public static Boolean getIsPecEnabledFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isIsPecEnabledSet() ? payload.getIsPecEnabled() : null;
        }

        public static boolean isMaxCustomRate9FromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isMaxCustomRate9Set();
        }

        public static Double getMaxCustomRate9FromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isMaxCustomRate9Set() ? payload.getMaxCustomRate9() : null;
        }

        public static boolean isNameFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isNameSet();
        }

        public static String getNameFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            // Name has no flag; isNameSet tests for a null reference, so the result equals getName
            // in every case.
            return payload.isNameSet() ? payload.getName() : null;
        }

        public static boolean isSupportsPecFromCacheSet() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isSupportsPecSet();
        }

        public static Boolean getSupportsPecFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromCache();
            return payload.isSupportsPecSet() ? payload.getSupportsPec() : null;
        }

        /**
         * Each value except Name has a companion flag, because the primitive defaults 0, 0.0 and
         * false would otherwise pass for real readings.
         */
        private boolean m_isAltBacklashSet;
        private int m_AltBacklash;
        private boolean m_isAzmBacklashSet;
        private int m_AzmBacklash;
        private boolean m_isCustomRate9Set;
        private double m_CustomRate9;
        private boolean m_isHasBatterySet;
        private boolean m_HasBattery;
        private boolean m_isIsAltAzmSet;
        private boolean m_IsAltAzm;
        private boolean m_isIsCustomRate9EnabledSet;
        private boolean m_IsCustomRate9Enabled;
        private boolean m_isIsPecEnabledSet;
        private boolean m_IsPecEnabled;
        private boolean m_isMaxCustomRate9Set;
        private double m_MaxCustomRate9;
        /**
         * Unlike the other fields, Name has no flag of its own: a null reference means it was not
         * read.
         */
        private String m_Name;
        private boolean m_isSupportsPecSet;
        private boolean m_SupportsPec;

        public MountGetMountConfigResponsePayload() {
            super();
        }

        public MountGetMountConfigResponsePayload(String jsonText) {
            super();
            initializeFromString(jsonText);
        }

        public MountGetMountConfigResponsePayload(JSONObject obj) {
            super();
            initializeFromJson(obj);
        }

        @Override
        public boolean initializeFromString(String jsonText) {
            return initializeFromJson(JSONObjectFromString(jsonText));
        }

        @Override
        public boolean initializeFromJson(JSONObject obj) {
            super.initializeFromJson(obj);
            // As in the position payload, fields are read only when the base reports the object
            // initialized and obj is non-null.
            if (isInitialized() && obj != null) {
                try {
                    // org.json getInt accepts any number or numeric string and narrows fractions
                    // toward zero, so a cached 2.7 becomes 2.
                    m_AltBacklash = obj.getInt("AltBacklash");
                    m_isAltBacklashSet = true;
                } catch (JSONException e) {
                    m_isAltBacklashSet = false;
                }
                try {
                    m_AzmBacklash = obj.getInt("AzmBacklash");
                    m_isAzmBacklashSet = true;
                } catch (JSONException e) {
                    m_isAzmBacklashSet = false;
                }
                try {
                    m_CustomRate9 = obj.getDouble("CustomRate9");
                    m_isCustomRate9Set = true;
                } catch (JSONException e) {
                    m_isCustomRate9Set = false;
                }
                try {
                    // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                    // case. Anything else, such as 1, throws and clears the flag.
                    m_HasBattery = obj.getBoolean("HasBattery");
                    m_isHasBatterySet = true;
                } catch (JSONException e) {
                    m_isHasBatterySet = false;
                }
                try {
                    m_IsAltAzm = obj.getBoolean("IsAltAzm");
                    m_isIsAltAzmSet = true;
                } catch (JSONException e) {
                    m_isIsAltAzmSet = false;
                }
                try {
                    m_IsCustomRate9Enabled = obj.getBoolean("IsCustomRate9Enabled");
                    m_isIsCustomRate9EnabledSet = true;
                } catch (JSONException e) {
                    m_isIsCustomRate9EnabledSet = false;
                }
                try {
                    m_IsPecEnabled = obj.getBoolean("IsPecEnabled");
                    m_isIsPecEnabledSet = true;
                } catch (JSONException e) {
                    m_isIsPecEnabledSet = false;
                }
                try {
                    m_MaxCustomRate9 = obj.getDouble("MaxCustomRate9");
                    m_isMaxCustomRate9Set = true;
                } catch (JSONException e) {
                    m_isMaxCustomRate9Set = false;
                }
                try {
                    // There is no flag to clear, so a missing Name leaves m_Name unchanged: null
                    // on a fresh instance, or the earlier name on a reused one.
                    m_Name = obj.getString("Name");
                } catch (JSONException e) {}
                try {
                    m_SupportsPec = obj.getBoolean("SupportsPec");
                    m_isSupportsPecSet = true;
                } catch (JSONException e) {
                    m_isSupportsPecSet = false;
                }
            }

            // Returns true for any initialized object, even when every config key is missing.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(14003));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // Every config field is required, so a cached state missing any one, Name included,
            // fails this check.
            return super.areAllRequiredFieldsSet() &&
                    isAltBacklashSet() &&
                    isAzmBacklashSet() &&
                    isCustomRate9Set() &&
                    isHasBatterySet() &&
                    isIsAltAzmSet() &&
                    isIsCustomRate9EnabledSet() &&
                    isIsPecEnabledSet() &&
                    isMaxCustomRate9Set() &&
                    isNameSet() &&
                    isSupportsPecSet();
        }

        public boolean isAltBacklashSet() {
            return m_isAltBacklashSet;
        }

        public int getAltBacklash() {
            return m_AltBacklash;
        }

        public boolean isAzmBacklashSet() {
            return m_isAzmBacklashSet;
        }

        public int getAzmBacklash() {
            return m_AzmBacklash;
        }

        public boolean isCustomRate9Set() {
            return m_isCustomRate9Set;
        }

        public double getCustomRate9() {
            return m_CustomRate9;
        }

        public boolean isHasBatterySet() {
            return m_isHasBatterySet;
        }

        public boolean getHasBattery() {
            return m_HasBattery;
        }

        public boolean isIsAltAzmSet() {
            return m_isIsAltAzmSet;
        }

        public boolean getIsAltAzm() {
            return m_IsAltAzm;
        }

        public boolean isIsCustomRate9EnabledSet() {
            return m_isIsCustomRate9EnabledSet;
        }

        public boolean getIsCustomRate9Enabled() {
            return m_IsCustomRate9Enabled;
        }

        public boolean isIsPecEnabledSet() {
            return m_isIsPecEnabledSet;
        }

        public boolean getIsPecEnabled() {
            return m_IsPecEnabled;
        }

        public boolean isMaxCustomRate9Set() {
            return m_isMaxCustomRate9Set;
        }

        public double getMaxCustomRate9() {
            return m_MaxCustomRate9;
        }

        public boolean isNameSet() {
            // Derived from the reference rather than a flag, so an empty string still counts as
            // set.
            return m_Name != null;
        }

        public String getName() {
            return m_Name;
        }

        public boolean isSupportsPecSet() {
            return m_isSupportsPecSet;
        }

        public boolean getSupportsPec() {
            return m_SupportsPec;
        }

    }

    /**
     * Mount API - AddAlignRefCommand
     */
    public static class MountAddAlignRefCommandPayload {
        /**
         * Unlike the tracking payload, both coordinates are required, and toJson writes them
         * whatever their flags say.
         */
        private double m_Dec;
        private boolean m_isDecSet;
        private double m_Ra;
        private boolean m_isRaSet;
        private boolean m_isInitialized;

        /**
         * Both coordinates are taken together, so the object is initialized and complete as soon
         * as it is built.
         */
        public MountAddAlignRefCommandPayload(double dec, double ra) {
            super();
            m_isInitialized = true;

            setDec(dec);
            setRa(ra);
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                // Required
                obj.put("Dec", m_Dec);
                // A non-finite Dec makes the earlier put throw before Ra is added, leaving an
                // empty object that send still passes on.
                obj.put("Ra", m_Ra);
            } catch (JSONException e) {
                Log.w("OriginApi", "MountAddAlignRefCommandPayload.toJson() " + e.toString());
            }

            return obj;
        }

        public int send() {
            int result = -1;
            JSONObject jsonObject = toJson();
            if (jsonObject != null) {
                // Sends with id 14000. As with tracking, completeness is not checked first, and -1
                // results only when toJson gives null.
                result = sendCommand(14000, jsonObject);
            }
            return result;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * After reset, areAllRequiredFieldsSet is false, but toJson still emits the last Dec and
         * Ra because it ignores the flags.
         */
        public void reset() {
            m_isInitialized = false;
            m_isDecSet = false;
            m_isRaSet = false;
        }

        /**
         * Needs both the initialized flag and each coordinate flag, so a reset payload fails until
         * it is rebuilt; the setters alone restore the coordinate flags but not the initialized
         * flag.
         */
        public boolean areAllRequiredFieldsSet() {
            // checks that required fields are set.
            return isInitialized() &&
                    isDecSet() &&
                    isRaSet();
        }

        public boolean isDecSet() {
            return m_isDecSet;
        }

        /**
         * Chainable. Setting a coordinate again overwrites the value, and the flag stays true.
         */
        public MountAddAlignRefCommandPayload setDec(double dec) {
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

        public MountAddAlignRefCommandPayload setRa(double ra) {
            m_isRaSet = true;
            m_Ra = ra;
            return this;
        }

        public double getRa() {
            return m_Ra;
        }
    }
}
