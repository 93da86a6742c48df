/*
 * Builds outgoing command payloads and parses incoming response payloads for debug and camera
 * operations, using org.json objects as the wire form. Command classes collect fields through
 * chained setters, serialize them in toJson, and hand the result with a fixed numeric code to the
 * inherited sendCommand. Response classes extend BaseResponsePayload: the base class processes a
 * JSON object first, and each subclass reads its own keys only if the base then reports itself
 * initialized. Static FromCache helpers build a throwaway response, fill it from
 * getCachedStateAsJSONObject under a fixed key, and return one field or its set flag.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Nested payload classes for debug and camera commands and their responses,
 * each with JSON conversion, field setters and getters, and cache lookups.
 */
public class OriginApi extends OriginApiBase {

    /**
     * The payload for a DebugFakeFactoryCalibrationCommand.
     */
    public static class DebugFakeFactoryCalibrationCommandPayload
    {
        /**
         * The value sent as "Complete". A primitive boolean cannot be null, so whether it was
         * assigned is tracked separately in m_isCompleteSet.
         */
        private boolean m_Complete;

        /**
         * Set only by setComplete and cleared only by reset(). areAllRequiredFieldsSet needs it to
         * be true.
         */
        private boolean m_isCompleteSet;
        /**
         * Starts true, so a freshly constructed payload counts as initialized. Only reset() clears
         * it, and no setter restores it, so after reset areAllRequiredFieldsSet stays false even
         * once Complete is set again.
         */
        private boolean m_isInitialized = true;

        public DebugFakeFactoryCalibrationCommandPayload(
                boolean Complete) {
            // Going through the setter marks Complete as set, so a newly constructed payload
            // already satisfies areAllRequiredFieldsSet.
            this.setComplete(Complete);
        }

        /**
         * Always writes the "Complete" key, whether or not it was set. After reset() the key still
         * carries whatever value m_Complete last held, because reset clears only the flags.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("Complete", m_Complete);
            } catch (JSONException e) {
                // The warning is logged and the object built so far is still returned, so callers
                // never see the exception.
                Log.w("OriginApi", "DebugFakeFactoryCalibrationCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Returns sendCommand's int result unchanged. Nothing here checks areAllRequiredFieldsSet
         * first, so a payload that was reset is still sent.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return sendCommand(2007, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
           // Leaves m_Complete untouched; only the two flags change.
           m_isInitialized = false;
           m_isCompleteSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            // Both flags must hold, so a reset payload fails this check even after setComplete is
            // called again.
            return isInitialized() &&
                   isCompleteSet();
        }

        public boolean isCompleteSet() {
            return m_isCompleteSet;
        }

        /**
         * Returns this so calls can be chained. Calling it twice keeps the last value.
         */
        public DebugFakeFactoryCalibrationCommandPayload setComplete(boolean Complete) {
            m_isCompleteSet = true;
            m_Complete = Complete;
            return this;
        }

        public boolean getComplete() {
            return m_Complete;
        }
    }

    /**
     * The payload for a DebugDeleteImageDirectoryCommand.
     */
    public static class DebugDeleteImageDirectoryCommandPayload
    {
        /**
         * A null value means unset. isDirectoryNameSet tests for null, and putOpt omits null
         * values, so no separate flag is needed.
         */
        private String m_DirectoryName;

        private boolean m_isInitialized = true;

        public DebugDeleteImageDirectoryCommandPayload(
                String DirectoryName) {
            // Passing null here leaves the name unset. The payload then fails
            // areAllRequiredFieldsSet, and toJson yields an empty object.
            this.setDirectoryName(DirectoryName);
        }

        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                // org.json putOpt skips a null value instead of writing JSON null, so the key
                // appears only when a name is set. Example: after reset(), toJson returns {}.
                payload.putOpt("DirectoryName", m_DirectoryName);
            } catch (JSONException e) {
                Log.w("OriginApi", "DebugDeleteImageDirectoryCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                // Code 2004 is sent with whatever toJson produced, including an empty object when
                // no name is set.
                return sendCommand(2004, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
           // Nulling the name clears its set state. isInitialized stays false afterwards even if
           // setDirectoryName is called again.
           m_isInitialized = false;
           m_DirectoryName = null;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                   isDirectoryNameSet();
        }

        public boolean isDirectoryNameSet() {
            return m_DirectoryName != null;
        }

        public DebugDeleteImageDirectoryCommandPayload setDirectoryName(String DirectoryName) {
            // Accepts null, which has the same effect as unsetting the name.
            m_DirectoryName = DirectoryName;
            return this;
        }

        public String getDirectoryName() {
            return m_DirectoryName;
        }
    }

    /**
     * The payload for a DebugCheckCameraStatusResponse.
     */
    public static class DebugCheckCameraStatusResponsePayload
        extends BaseResponsePayload
    {
        /**
         * Filled only from a response, never by a setter. It stays null until a readable "Status"
         * key arrives.
         */
        private String m_Status;

        /**
         * The no-argument form is used by the static cache helpers, which fill the instance
         * afterwards through initializeFromCache.
         */
        public DebugCheckCameraStatusResponsePayload() {
            super();
        }

        public DebugCheckCameraStatusResponsePayload(String payload) {
            // Parses the text with the base class's JSONObjectFromString, then follows the same
            // path as the JSONObject constructor.
            initializeFromString(payload);
        }

        public DebugCheckCameraStatusResponsePayload(JSONObject payload) {
            initializeFromJson(payload);
        }

        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        public boolean initializeFromJson(JSONObject payload) {
            // The base class must process the payload first, because its isInitialized result
            // decides whether Status is read at all.
            super.initializeFromJson(payload);

            if (isInitialized() && payload != null) {
                try {
                    // org.json getString throws when the key is missing, and the empty catch
                    // swallows that. A payload without Status therefore leaves any earlier
                    // m_Status in place rather than clearing it.
                    m_Status = payload.getString("Status");
                } catch (JSONException e) { }
            }
            // Reports the base class's initialized state, not whether Status was found. Use
            // isStatusSet for that.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Loads the cached state stored under key 2000 and applies the same parsing rules as a
            // live response.
            return initializeFromJson(getCachedStateAsJSONObject(2000));
        }

        public boolean areAllRequiredFieldsSet() {
            // Requires the base class's own required fields plus a non-null Status.
            return super.areAllRequiredFieldsSet() &&
                   isStatusSet();
        }

        public boolean isStatusSet() {
            return m_Status != null;
        }
        
        public String getStatus() {
            return m_Status;
        }

        public static boolean isStatusFromCacheSet() {
            // Each call builds a fresh instance and reads the cache again. Calling this and then
            // getStatusFromCache reads the cache twice, and the two results reflect the cache at
            // the moment of each call.
            DebugCheckCameraStatusResponsePayload payload = new DebugCheckCameraStatusResponsePayload();
            payload.initializeFromCache();
            return payload.isStatusSet();
        }

        public static String getStatusFromCache() {
            DebugCheckCameraStatusResponsePayload payload = new DebugCheckCameraStatusResponsePayload();
            payload.initializeFromCache();
            // Returns null when Status is unset. Because m_Status is null exactly when unset, this
            // matches getStatus on the fresh instance.
            if (payload.isStatusSet()) {
                return payload.getStatus();
            }
            return null;
        }
    }

    /**
     * The payload for a CameraSetFilterCommand.
     */
    public static class CameraSetFilterCommandPayload
    {
        /**
         * A null value means unset, the same convention as DirectoryName.
         */
        private String m_Filter;

        private boolean m_isInitialized = true;

        public CameraSetFilterCommandPayload(
                String Filter) {
            this.setFilter(Filter);
        }

        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                // putOpt omits a null filter. Example: new
                // CameraSetFilterCommandPayload(null).toJson() gives {}.
                payload.putOpt("Filter", m_Filter);
            } catch (JSONException e) {
                Log.w("OriginApi", "CameraSetFilterCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                // Code 1004 is sent regardless of areAllRequiredFieldsSet.
                return sendCommand(1004, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
           m_isInitialized = false;
           // Nulling the filter is what makes isFilterSet false. isInitialized is not restored by
           // setFilter.
           m_Filter = null;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() &&
                   isFilterSet();
        }

        public boolean isFilterSet() {
            return m_Filter != null;
        }

        /**
         * Returns this for chaining. A null argument unsets the filter.
         */
        public CameraSetFilterCommandPayload setFilter(String Filter) {
            m_Filter = Filter;
            return this;
        }

        public String getFilter() {
            return m_Filter;
        }
    }

    /**
     * The payload for a CameraSetCaptureParametersCommand.
     */
    public static class CameraSetCaptureParametersCommandPayload
    {
        /**
         * Each capture value is serialized only when its matching flag below is true. Unset fields
         * are left out of the JSON rather than sent as 0.
         */
        private int m_Binning;
        private int m_BitDepth;
        private double m_ColorBBalance;
        private double m_ColorGBalance;
        private double m_ColorRBalance;
        private double m_Exposure;
        private int m_ISO;
        private int m_Offset;

        /**
         * One flag per field. Each is set by its setter and cleared by reset.
         */
        private boolean m_isBinningSet;
        private boolean m_isBitDepthSet;
        private boolean m_isColorBBalanceSet;
        private boolean m_isColorGBalanceSet;
        private boolean m_isColorRBalanceSet;
        private boolean m_isExposureSet;
        private boolean m_isISOSet;
        private boolean m_isOffsetSet;
        private boolean m_isInitialized;

        /**
         * Every field starts unset, so toJson on a fresh instance gives {}. Chaining, for example
         * new CameraSetCaptureParametersCommandPayload().setExposure(2.5).setISO(800), produces
         * {"Exposure":2.5,"ISO":800}.
         */
        public CameraSetCaptureParametersCommandPayload()
        {
        }

        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            // All puts share one try block, so a JSONException stops every later key. org.json
            // rejects NaN and infinite doubles: after setExposure(Double.NaN), put("Exposure")
            // throws, the warning is logged, and ISO and Offset are never added even if set.
            try {
                if (isBinningSet()) {
                    payload.put("Binning", m_Binning);
                }
                if (isBitDepthSet()) {
                    payload.put("BitDepth", m_BitDepth);
                }
                if (isColorBBalanceSet()) {
                    payload.put("ColorBBalance", m_ColorBBalance);
                }
                if (isColorGBalanceSet()) {
                    payload.put("ColorGBalance", m_ColorGBalance);
                }
                if (isColorRBalanceSet()) {
                    payload.put("ColorRBalance", m_ColorRBalance);
                }
                if (isExposureSet()) {
                    payload.put("Exposure", m_Exposure);
                }
                if (isISOSet()) {
                    payload.put("ISO", m_ISO);
                }
                if (isOffsetSet()) {
                    payload.put("Offset", m_Offset);
                }
            } catch (JSONException e) {
                Log.w("OriginApi", "CameraSetCaptureParametersCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                // Code 1003 is sent with whatever subset of fields is set, which may be an empty
                // object.
                return sendCommand(1003, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
           // Only the flags are cleared, not the stored values. Stale values are never serialized
           // because toJson checks each flag, and a later setter overwrites the value anyway.
           m_isInitialized = false;
           m_isBinningSet = false;
           m_isBitDepthSet = false;
           m_isColorBBalanceSet = false;
           m_isColorGBalanceSet = false;
           m_isColorRBalanceSet = false;
           m_isExposureSet = false;
           m_isISOSet = false;
           m_isOffsetSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            // Every capture field is optional here, so no per-field flag takes part in this
            // result.
            return isInitialized();
        }

        public boolean isBinningSet() {
            return m_isBinningSet;
        }

        public CameraSetCaptureParametersCommandPayload setBinning(int Binning) {
            // Each setter marks its field as set and returns this for chaining. Calling it again
            // overwrites the earlier value.
            m_isBinningSet = true;
            m_Binning = Binning;
            return this;
        }

        public int getBinning() {
            // Returns 0 when the field was never set, so check isBinningSet first. The other
            // getters in this class follow the same rule.
            return m_Binning;
        }

        public boolean isBitDepthSet() {
            return m_isBitDepthSet;
        }

        public CameraSetCaptureParametersCommandPayload setBitDepth(int BitDepth) {
            m_isBitDepthSet = true;
            m_BitDepth = BitDepth;
            return this;
        }

        public int getBitDepth() {
            return m_BitDepth;
        }

        public boolean isColorBBalanceSet() {
            return m_isColorBBalanceSet;
        }

        public CameraSetCaptureParametersCommandPayload setColorBBalance(double ColorBBalance) {
            m_isColorBBalanceSet = true;
            m_ColorBBalance = ColorBBalance;
            return this;
        }

        public double getColorBBalance() {
            return m_ColorBBalance;
        }

        public boolean isColorGBalanceSet() {
            return m_isColorGBalanceSet;
        }

        public CameraSetCaptureParametersCommandPayload setColorGBalance(double ColorGBalance) {
            m_isColorGBalanceSet = true;
            m_ColorGBalance = ColorGBalance;
            return this;
        }

        public double getColorGBalance() {
            return m_ColorGBalance;
        }

        public boolean isColorRBalanceSet() {
            return m_isColorRBalanceSet;
        }

        public CameraSetCaptureParametersCommandPayload setColorRBalance(double ColorRBalance) {
            m_isColorRBalanceSet = true;
            m_ColorRBalance = ColorRBalance;
            return this;
        }

        public double getColorRBalance() {
            return m_ColorRBalance;
        }

        public boolean isExposureSet() {
            return m_isExposureSet;
        }

        public CameraSetCaptureParametersCommandPayload setExposure(double Exposure) {
            m_isExposureSet = true;
            m_Exposure = Exposure;
            return this;
        }

        public double getExposure() {
            return m_Exposure;
        }

        public boolean isISOSet() {
            return m_isISOSet;
        }

        public CameraSetCaptureParametersCommandPayload setISO(int ISO) {
            m_isISOSet = true;
            m_ISO = ISO;
            return this;
        }

        public int getISO() {
            return m_ISO;
        }

        public boolean isOffsetSet() {
            return m_isOffsetSet;
        }

        public CameraSetCaptureParametersCommandPayload setOffset(int Offset) {
            m_isOffsetSet = true;
            m_Offset = Offset;
            return this;
        }

        public int getOffset() {
            return m_Offset;
        }
    }

    /**
     * The payload for a CameraGetFilterResponse.
     */
    public static class CameraGetFilterResponsePayload
        extends BaseResponsePayload
    {
        private String m_Filter;

        public CameraGetFilterResponsePayload() {
            super();
        }

        public CameraGetFilterResponsePayload(String payload) {
            initializeFromString(payload);
        }

        public CameraGetFilterResponsePayload(JSONObject payload) {
            initializeFromJson(payload);
        }

        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        public boolean initializeFromJson(JSONObject payload) {
            super.initializeFromJson(payload);

            if (isInitialized() && payload != null) {
                try {
                    m_Filter = payload.getString("Filter");
                } catch (JSONException e) { }
            }
            return isInitialized();
        }

        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(1002));
        }

        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet() &&
                   isFilterSet();
        }

        public boolean isFilterSet() {
            return m_Filter != null;
        }
        
        public String getFilter() {
            return m_Filter;
        }

        public static boolean isFilterFromCacheSet() {
            CameraGetFilterResponsePayload payload = new CameraGetFilterResponsePayload();
            payload.initializeFromCache();
            return payload.isFilterSet();
        }

        public static String getFilterFromCache() {
            CameraGetFilterResponsePayload payload = new CameraGetFilterResponsePayload();
            payload.initializeFromCache();
            if (payload.isFilterSet()) {
                return payload.getFilter();
            }
            return null;
        }
    }

    /**
     * The payload for a CameraGetCaptureParametersResponse.
     */
    public static class CameraGetCaptureParametersResponseNotificationPayload
        extends BaseResponsePayload
    {
        /**
         * Values parsed from a response. Each has a flag that initializeFromJson sets true on a
         * successful read and false when the read fails.
         */
        private int m_Binning;
        private int m_BitDepth;
        private double m_ColorBBalance;
        private double m_ColorGBalance;
        private double m_ColorRBalance;
        private double m_Exposure;
        private int m_ISO;
        private int m_Offset;

        private boolean m_isBinningSet;
        private boolean m_isBitDepthSet;
        private boolean m_isColorBBalanceSet;
        private boolean m_isColorGBalanceSet;
        private boolean m_isColorRBalanceSet;
        private boolean m_isExposureSet;
        private boolean m_isISOSet;
        private boolean m_isOffsetSet;

        public CameraGetCaptureParametersResponseNotificationPayload() {
            // Used by the static cache helpers, which fill each new instance through
            // initializeFromCache.
            super();
        }

        public CameraGetCaptureParametersResponseNotificationPayload(String payload) {
            initializeFromString(payload);
        }

        public CameraGetCaptureParametersResponseNotificationPayload(JSONObject payload) {
            initializeFromJson(payload);
        }

        public boolean initializeFromString(String payload) {
            return initializeFromJson(JSONObjectFromString(payload));
        }

        public boolean initializeFromJson(JSONObject payload) {
            // If the base class is not initialized or the payload is null, every field and flag
            // keeps its previous state.
            super.initializeFromJson(payload);

            if (isInitialized() && payload != null) {
                // Each key is read in its own try block, so a missing or unconvertible key clears
                // only that one flag while the others still load. Example: {"Binning":2,"ISO":800}
                // sets the Binning and ISO flags true and the other six false.
                try {
                    // getInt converts other numbers, so "Binning": 2.9 yields 2. A missing or
                    // non-numeric value throws and lands in the catch.
                    m_Binning = payload.getInt("Binning");
                    m_isBinningSet = true;
                } catch (JSONException e) {
                    // Only the flag is cleared. The old m_Binning value stays, which is why the
                    // getter must be paired with isBinningSet. The other fields follow the same
                    // pattern.
                    m_isBinningSet = false;
                }
                try {
                    m_BitDepth = payload.getInt("BitDepth");
                    m_isBitDepthSet = true;
                } catch (JSONException e) {
                    m_isBitDepthSet = false;
                }
                try {
                    // getDouble accepts integer JSON values too. Example: "ColorBBalance": 1 is
                    // read as 1.0.
                    m_ColorBBalance = payload.getDouble("ColorBBalance");
                    m_isColorBBalanceSet = true;
                } catch (JSONException e) {
                    m_isColorBBalanceSet = false;
                }
                try {
                    m_ColorGBalance = payload.getDouble("ColorGBalance");
                    m_isColorGBalanceSet = true;
                } catch (JSONException e) {
                    m_isColorGBalanceSet = false;
                }
                try {
                    m_ColorRBalance = payload.getDouble("ColorRBalance");
                    m_isColorRBalanceSet = true;
                } catch (JSONException e) {
                    m_isColorRBalanceSet = false;
                }
                try {
                    m_Exposure = payload.getDouble("Exposure");
                    m_isExposureSet = true;
                } catch (JSONException e) {
                    m_isExposureSet = false;
                }
                try {
                    m_ISO = payload.getInt("ISO");
                    m_isISOSet = true;
                } catch (JSONException e) {
                    m_isISOSet = false;
                }
                try {
                    m_Offset = payload.getInt("Offset");
                    m_isOffsetSet = true;
                } catch (JSONException e) {
                    m_isOffsetSet = false;
                }
            }
            // True even when every field failed to parse. Check areAllRequiredFieldsSet or the
            // individual flags instead.
            return isInitialized();
        }

        public boolean initializeFromCache() {
            // Loads the cached state stored under key 1001.
            return initializeFromJson(getCachedStateAsJSONObject(1001));
        }

        public boolean areAllRequiredFieldsSet() {
            // One missing key, for example Offset, makes the whole check false, even if the other
            // seven fields loaded.
            return super.areAllRequiredFieldsSet() &&
                   isBinningSet() &&
                   isBitDepthSet() &&
                   isColorBBalanceSet() &&
                   isColorGBalanceSet() &&
                   isColorRBalanceSet() &&
                   isExposureSet() &&
                   isISOSet() &&
                   isOffsetSet();
        }

        public boolean isBinningSet() {
            return m_isBinningSet;
        }
        
        public int getBinning() {
            // Holds the last successfully parsed value, even after a later read of this key
            // failed.
            return m_Binning;
        }

        public static boolean isBinningFromCacheSet() {
            // Each static helper builds its own instance and reads the cache again, so checking
            // the flag and fetching the value are two separate cache reads.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isBinningSet();
        }

        public static Integer getBinningFromCache() {
            // The boxed Integer return lets null mean "unset", which a real cached 0 could not
            // signal.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isBinningSet()) {
                return payload.getBinning();
            }
            return null;
        }
        public boolean isBitDepthSet() {
            return m_isBitDepthSet;
        }
        
        public int getBitDepth() {
            return m_BitDepth;
        }

        public static boolean isBitDepthFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isBitDepthSet();
        }

        public static Integer getBitDepthFromCache() {
            // Returns null when BitDepth is unset. Otherwise the primitive int is boxed.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isBitDepthSet()) {
                return payload.getBitDepth();
            }
            return null;
        }
        public boolean isColorBBalanceSet() {
            return m_isColorBBalanceSet;
        }
        
        public double getColorBBalance() {
            return m_ColorBBalance;
        }

        public static boolean isColorBBalanceFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isColorBBalanceSet();
        }

        public static Double getColorBBalanceFromCache() {
            // The boxed Double return lets null signal that ColorBBalance is unset.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isColorBBalanceSet()) {
                return payload.getColorBBalance();
            }
            return null;
        }
        public boolean isColorGBalanceSet() {
            return m_isColorGBalanceSet;
        }
        
        public double getColorGBalance() {
            return m_ColorGBalance;
        }

        public static boolean isColorGBalanceFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isColorGBalanceSet();
        }

        public static Double getColorGBalanceFromCache() {
            // Returns null when the cached payload lacks a readable ColorGBalance.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isColorGBalanceSet()) {
                return payload.getColorGBalance();
            }
            return null;
        }
        public boolean isColorRBalanceSet() {
            return m_isColorRBalanceSet;
        }
        
        public double getColorRBalance() {
            return m_ColorRBalance;
        }

        public static boolean isColorRBalanceFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isColorRBalanceSet();
        }

        public static Double getColorRBalanceFromCache() {
            // Returns null when the cached payload lacks a readable ColorRBalance.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isColorRBalanceSet()) {
                return payload.getColorRBalance();
            }
            return null;
        }
        public boolean isExposureSet() {
            return m_isExposureSet;
        }
        
        public double getExposure() {
            return m_Exposure;
        }

        public static boolean isExposureFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isExposureSet();
        }

        public static Double getExposureFromCache() {
            // Returns null when the cached payload lacks a readable Exposure.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isExposureSet()) {
                return payload.getExposure();
            }
            return null;
        }
        public boolean isISOSet() {
            return m_isISOSet;
        }
        
        public int getISO() {
            return m_ISO;
        }

        public static boolean isISOFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isISOSet();
        }

        public static int getISOFromCache() {
            // Unlike the sibling helpers, this one returns a primitive int and gives 0 when ISO is
            // unset. A 0 result cannot be told apart from a cached ISO of 0, so use
            // isISOFromCacheSet to distinguish the two.
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isISOSet()) {
                return payload.getISO();
            }
            return 0;
        }
        public boolean isOffsetSet() {
            return m_isOffsetSet;
        }
        
        public int getOffset() {
            return m_Offset;
        }

        public static boolean isOffsetFromCacheSet() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isOffsetSet();
        }

        public static Integer getOffsetFromCache() {
            // Returns null when the cached payload lacks a readable Offset. The boxed Integer
            // keeps a real 0 distinct from "unset".
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isOffsetSet()) {
                return payload.getOffset();
            }
            return null;
        }
    }

}
