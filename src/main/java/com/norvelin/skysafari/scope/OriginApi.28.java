/*
 * Converts three kinds of scope status messages between JSON objects and mutable Java objects: an
 * imaging-progress record with a nested list of per-object entries, an enabled Wi-Fi network, and
 * a visible Wi-Fi network. Each type is filled from a string or JSONObject through
 * initializeFromJson, then read through getters paired with is...Set checks that tell a real value
 * from a default. toJson rebuilds a JSONObject from the current fields. reset clears the presence
 * state, and areAllRequiredFieldsSet checks that the required fields all came through. The
 * string-parsing helper JSONObjectFromString comes from OriginApiBase, which all three types rely
 * on.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nested descriptor types for imaging info, enabled networks and visible
 * networks, each with JSON parsing, serialising and field accessors.
 */
public class OriginApi extends OriginApiBase
{
    /**
     * Imaging progress for one list and image; ListStatus and ObjectInfoList are optional, the
     * other fields are required.
     */
    public static class ImagingInfoType
    {
        /**
         * True only after the last initializeFromJson call got a non-null object; the setters
         * never change it.
         */
        private boolean m_isInitialized;

        private boolean m_isListStatusSet;
        /**
         * Plain int constants rather than a Java enum, so statuses are stored and compared as ints
         * and converted to and from their wire strings.
         */
        public static class ListStatusEnum {
            public static final int UNKNOWN = -1;
            public static final int RUNNING = 0;
            public static final int FINISHED = 1;

            // Static member functions

            public static int fromStringVal(String x) {
                // A missing status string becomes UNKNOWN instead of throwing.
                if (x == null) {
                    return UNKNOWN;
                }
                // Matching is exact and case-sensitive, so "running" or "PAUSED" both give UNKNOWN
                // (-1).
                switch (x) {
                    case "RUNNING":
                        return RUNNING;
                    case "FINISHED":
                        return FINISHED;
                    default:
                        return UNKNOWN;
                }
            }

            /**
             * Any int other than 0 or 1 gives "UNKNOWN", so "PAUSED" read in comes back out as
             * "UNKNOWN".
             */
            public static String toStringVal(int x) {
                switch (x) {
                    case RUNNING:
                        return "RUNNING";
                    case FINISHED:
                        return "FINISHED";
                    default:
                        return "UNKNOWN";
                }
            }
        }
        /**
         * Only meaningful while m_isListStatusSet is true; otherwise it holds 0 or an earlier
         * value.
         */
        private int m_ListStatus;

        private boolean m_isTotalObjectsSet;
        private int m_TotalObjects;

        /**
         * Strings and the array have no separate flag; null means absent.
         */
        private String m_ListUuid;

        private String m_ImageUuid;

        private boolean m_isNumObjectsRemainingSet;
        private int m_NumObjectsRemaining;

        private ObjectImagingInfoType[] m_ObjectInfoList;

        public ImagingInfoType() {
        }

        /**
         * The parse result is discarded here, so callers must check isInitialized() to learn
         * whether parsing succeeded.
         */
        public ImagingInfoType(String jsonString) {
            initializeFromString(jsonString);
        }

        public ImagingInfoType(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        /**
         * Returns false for a null object. Fields are not cleared first, so a key missing from a
         * second parse keeps the string or array value from the first; call reset() beforehand for
         * a fresh read.
         */
        public boolean initializeFromJson(JSONObject jsonObject) {
            m_isInitialized = jsonObject != null;

            // Missing fields are skipped; their "set" flags record whether they were present.
            if (isInitialized() && jsonObject != null) {
                try {
                    // An unrecognised status string still sets the flag, leaving the value as
                    // UNKNOWN.
                    m_ListStatus = ListStatusEnum.fromStringVal(jsonObject.getString("ListStatus"));
                    m_isListStatusSet = true;
                } catch (JSONException e) { m_isListStatusSet = false; }

                try {
                    m_TotalObjects = jsonObject.getInt("TotalObjects");
                    m_isTotalObjectsSet = true;
                } catch (JSONException e) { m_isTotalObjectsSet = false; }

                // A missing or null key throws and is swallowed, leaving m_ListUuid unchanged.
                try {
                    m_ListUuid = jsonObject.getString("ListUuid");
                } catch (JSONException e) {}

                try {
                    m_ImageUuid = jsonObject.getString("ImageUuid");
                } catch (JSONException e) {}

                try {
                    m_NumObjectsRemaining = jsonObject.getInt("NumObjectsRemaining");
                    m_isNumObjectsRemainingSet = true;
                } catch (JSONException e) { m_isNumObjectsRemainingSet = false; }

                try {
                    // If any element is not a JSON object, the exception abandons the whole list
                    // and the previous m_ObjectInfoList stays in place.
                    JSONArray json = jsonObject.getJSONArray("ObjectInfoList");
                    ObjectImagingInfoType[] v = new ObjectImagingInfoType[json.length()];
                    for (int i = 0; i < json.length(); ++i) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        v[i] = new ObjectImagingInfoType(jsonObj);
                    }
                    // Assigned only after every entry has parsed, so a half-built array is never
                    // stored.
                    m_ObjectInfoList = v;
                } catch (JSONException e) {}
            }

            return isInitialized();
        }

        /**
         * Builds a fresh object on each call. Any JSONException is logged and the object built so
         * far is returned, so callers always get a non-null result.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (isListStatusSet()) {
                    jsonObject.put("ListStatus", ListStatusEnum.toStringVal(m_ListStatus));
                }

                // Written whether or not the flag is set, so an unset count goes out as 0 or a
                // stale value; NumObjectsRemaining below works the same way.
                jsonObject.put("TotalObjects", m_TotalObjects);

                // putOpt skips a null value, so an absent UUID is left out instead of written as
                // null.
                jsonObject.putOpt("ListUuid", m_ListUuid);

                jsonObject.putOpt("ImageUuid", m_ImageUuid);

                jsonObject.put("NumObjectsRemaining", m_NumObjectsRemaining);

                // Each entry is serialised through its own toJson, nesting the per-object records
                // as a JSON array.
                if (isObjectInfoListSet()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ObjectImagingInfoType value: m_ObjectInfoList) {
                        jsonArray.put(value.toJson());
                    }
                    jsonObject.put("ObjectInfoList", jsonArray);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "ImagingInfoType.toJson() " + e.toString());
            }
            return jsonObject;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the flags and nulls the references but leaves the int fields as they were, so
         * getters return old numbers until the matching is...Set turns true again.
         */
        public void reset() {
            m_isInitialized = false;
            m_isListStatusSet = false;
            m_isTotalObjectsSet = false;
            m_ListUuid = null;
            m_ImageUuid = null;
            m_isNumObjectsRemainingSet = false;
            m_ObjectInfoList = null;
        }

        /**
         * ListStatus and ObjectInfoList are not checked, so a record missing them still counts as
         * complete.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                    && isTotalObjectsSet()
                    && isListUuidSet()
                    && isImageUuidSet()
                    && isNumObjectsRemainingSet();
        }

        public boolean isListStatusSet() {
            return m_isListStatusSet;
        }

        /**
         * Setters return this so calls can be chained, and setting a value marks the field
         * present.
         */
        public ImagingInfoType setListStatus(int value) {
            m_isListStatusSet = true;
            m_ListStatus = value;
            return this;
        }

        public int getListStatus() {
            return m_ListStatus;
        }

        public boolean isTotalObjectsSet() {
            return m_isTotalObjectsSet;
        }

        public ImagingInfoType setTotalObjects(int value) {
            m_isTotalObjectsSet = true;
            m_TotalObjects = value;
            return this;
        }

        public int getTotalObjects() {
            return m_TotalObjects;
        }

        public boolean isListUuidSet() {
            return m_ListUuid != null;
        }

        /**
         * Passing null makes isListUuidSet() false again; the same holds for setImageUuid and
         * setObjectInfoList.
         */
        public ImagingInfoType setListUuid(String value) {
            m_ListUuid = value;
            return this;
        }

        public String getListUuid() {
            return m_ListUuid;
        }

        public boolean isImageUuidSet() {
            return m_ImageUuid != null;
        }

        public ImagingInfoType setImageUuid(String value) {
            m_ImageUuid = value;
            return this;
        }

        public String getImageUuid() {
            return m_ImageUuid;
        }

        public boolean isNumObjectsRemainingSet() {
            return m_isNumObjectsRemainingSet;
        }

        public ImagingInfoType setNumObjectsRemaining(int value) {
            m_isNumObjectsRemainingSet = true;
            m_NumObjectsRemaining = value;
            return this;
        }

        public int getNumObjectsRemaining() {
            return m_NumObjectsRemaining;
        }

        public boolean isObjectInfoListSet() {
            return m_ObjectInfoList != null;
        }

        public ImagingInfoType setObjectInfoList(ObjectImagingInfoType[] value) {
            m_ObjectInfoList = value;
            return this;
        }

        public ObjectImagingInfoType[] getObjectInfoList() {
            return m_ObjectInfoList;
        }
    }

    /**
     * One configured network: its SSID and whether the stored password was rejected. Both fields
     * are required.
     */
    public static class EnabledNetworkDescriptor
    {
        private boolean m_isInitialized;

        private String m_SSID;

        private boolean m_isWrongPasswordSet;
        private boolean m_WrongPassword;

        public EnabledNetworkDescriptor() {
        }

        public EnabledNetworkDescriptor(String jsonString) {
            initializeFromString(jsonString);
        }

        public EnabledNetworkDescriptor(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        /**
         * Same partial-parse rules as ImagingInfoType: a null object returns false, and a missing
         * SSID keeps any earlier value.
         */
        public boolean initializeFromJson(JSONObject jsonObject) {
            m_isInitialized = jsonObject != null;

            // Missing fields are skipped; their "set" flags record whether they were present.
            if (isInitialized() && jsonObject != null) {
                try {
                    // org.json getString throws on a missing or null key; the exception is
                    // ignored, so the SSID is simply left unset.
                    m_SSID = jsonObject.getString("SSID");
                } catch (JSONException e) {}

                try {
                    m_WrongPassword = jsonObject.getBoolean("WrongPassword");
                    m_isWrongPasswordSet = true;
                } catch (JSONException e) { m_isWrongPasswordSet = false; }
            }

            return isInitialized();
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("SSID", m_SSID);

                // WrongPassword is always written, as false when it was never set.
                jsonObject.put("WrongPassword", m_WrongPassword);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "EnabledNetworkDescriptor.toJson() " + e.toString());
            }
            return jsonObject;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * m_WrongPassword keeps its value, but isWrongPasswordSet() reports it as absent.
         */
        public void reset() {
            m_isInitialized = false;
            m_SSID = null;
            m_isWrongPasswordSet = false;
        }

        /**
         * A record with only an SSID fails this check because the WrongPassword flag stays false.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                    && isSSIDSet()
                    && isWrongPasswordSet();
        }

        public boolean isSSIDSet() {
            return m_SSID != null;
        }

        public EnabledNetworkDescriptor setSSID(String value) {
            m_SSID = value;
            return this;
        }

        public String getSSID() {
            return m_SSID;
        }

        public boolean isWrongPasswordSet() {
            return m_isWrongPasswordSet;
        }

        public EnabledNetworkDescriptor setWrongPassword(boolean value) {
            m_isWrongPasswordSet = true;
            m_WrongPassword = value;
            return this;
        }

        public boolean getWrongPassword() {
            return m_WrongPassword;
        }
    }

    /**
     * One network seen in a scan. All fields but Is5GHz are required, and only Is5GHz is left out
     * of toJson when unset.
     */
    public static class VisibleNetworkDescriptor
    {
        private boolean m_isInitialized;

        private String m_SSID;

        private boolean m_isIsVisibleSet;
        private boolean m_IsVisible;

        private boolean m_isHasConfiguredPasswordSet;
        private boolean m_HasConfiguredPassword;

        private boolean m_isHasWrongPasswordSet;
        private boolean m_HasWrongPassword;

        private boolean m_isIsConnectedSet;
        private boolean m_IsConnected;

        private boolean m_isSignalStrengthSet;
        /**
         * Stored exactly as received; no unit or range is enforced.
         */
        private int m_SignalStrength;

        private boolean m_isIs5GHzSet;
        private boolean m_Is5GHz;

        public VisibleNetworkDescriptor() {
        }

        public VisibleNetworkDescriptor(String jsonString) {
            initializeFromString(jsonString);
        }

        public VisibleNetworkDescriptor(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        public boolean initializeFromString(String jsonString) {
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        /**
         * Each boolean and the signal strength parse on their own, so one field with the wrong
         * type clears only its own flag.
         */
        public boolean initializeFromJson(JSONObject jsonObject) {
            m_isInitialized = jsonObject != null;

            // Missing fields are skipped; their "set" flags record whether they were present.
            if (isInitialized() && jsonObject != null) {
                try {
                    m_SSID = jsonObject.getString("SSID");
                } catch (JSONException e) {}

                try {
                    m_IsVisible = jsonObject.getBoolean("IsVisible");
                    m_isIsVisibleSet = true;
                } catch (JSONException e) { m_isIsVisibleSet = false; }

                try {
                    m_HasConfiguredPassword = jsonObject.getBoolean("HasConfiguredPassword");
                    m_isHasConfiguredPasswordSet = true;
                } catch (JSONException e) { m_isHasConfiguredPasswordSet = false; }

                try {
                    m_HasWrongPassword = jsonObject.getBoolean("HasWrongPassword");
                    m_isHasWrongPasswordSet = true;
                } catch (JSONException e) { m_isHasWrongPasswordSet = false; }

                try {
                    m_IsConnected = jsonObject.getBoolean("IsConnected");
                    m_isIsConnectedSet = true;
                } catch (JSONException e) { m_isIsConnectedSet = false; }

                try {
                    m_SignalStrength = jsonObject.getInt("SignalStrength");
                    m_isSignalStrengthSet = true;
                } catch (JSONException e) { m_isSignalStrengthSet = false; }

                try {
                    m_Is5GHz = jsonObject.getBoolean("Is5GHz");
                    m_isIs5GHzSet = true;
                } catch (JSONException e) { m_isIs5GHzSet = false; }
            }

            return isInitialized();
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("SSID", m_SSID);

                // The four booleans and SignalStrength are always written, with false or 0 when
                // unset, so the output cannot tell unset from false.
                jsonObject.put("IsVisible", m_IsVisible);

                jsonObject.put("HasConfiguredPassword", m_HasConfiguredPassword);

                jsonObject.put("HasWrongPassword", m_HasWrongPassword);

                jsonObject.put("IsConnected", m_IsConnected);

                jsonObject.put("SignalStrength", m_SignalStrength);

                // The only optional field, written only when present so it can be told apart from
                // false.
                if (isIs5GHzSet()) {
                    jsonObject.put("Is5GHz", m_Is5GHz);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "VisibleNetworkDescriptor.toJson() " + e.toString());
            }
            return jsonObject;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Only flags and the SSID are cleared; the primitive values remain and are hidden only by
         * their flags.
         */
        public void reset() {
            m_isInitialized = false;
            m_SSID = null;
            m_isIsVisibleSet = false;
            m_isHasConfiguredPasswordSet = false;
            m_isHasWrongPasswordSet = false;
            m_isIsConnectedSet = false;
            m_isSignalStrengthSet = false;
            m_isIs5GHzSet = false;
        }

        /**
         * Is5GHz is optional and excluded, so a descriptor without it can still pass.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                    && isSSIDSet()
                    && isIsVisibleSet()
                    && isHasConfiguredPasswordSet()
                    && isHasWrongPasswordSet()
                    && isIsConnectedSet()
                    && isSignalStrengthSet();
        }

        public boolean isSSIDSet() {
            return m_SSID != null;
        }

        public VisibleNetworkDescriptor setSSID(String value) {
            m_SSID = value;
            return this;
        }

        public String getSSID() {
            return m_SSID;
        }

        public boolean isIsVisibleSet() {
            return m_isIsVisibleSet;
        }

        public VisibleNetworkDescriptor setIsVisible(boolean value) {
            m_isIsVisibleSet = true;
            m_IsVisible = value;
            return this;
        }

        public boolean getIsVisible() {
            return m_IsVisible;
        }

        public boolean isHasConfiguredPasswordSet() {
            return m_isHasConfiguredPasswordSet;
        }

        public VisibleNetworkDescriptor setHasConfiguredPassword(boolean value) {
            m_isHasConfiguredPasswordSet = true;
            m_HasConfiguredPassword = value;
            return this;
        }

        public boolean getHasConfiguredPassword() {
            return m_HasConfiguredPassword;
        }

        public boolean isHasWrongPasswordSet() {
            return m_isHasWrongPasswordSet;
        }

        public VisibleNetworkDescriptor setHasWrongPassword(boolean value) {
            m_isHasWrongPasswordSet = true;
            m_HasWrongPassword = value;
            return this;
        }

        public boolean getHasWrongPassword() {
            return m_HasWrongPassword;
        }

        public boolean isIsConnectedSet() {
            return m_isIsConnectedSet;
        }

        public VisibleNetworkDescriptor setIsConnected(boolean value) {
            m_isIsConnectedSet = true;
            m_IsConnected = value;
            return this;
        }

        public boolean getIsConnected() {
            return m_IsConnected;
        }

        public boolean isSignalStrengthSet() {
            return m_isSignalStrengthSet;
        }

        public VisibleNetworkDescriptor setSignalStrength(int value) {
            m_isSignalStrengthSet = true;
            m_SignalStrength = value;
            return this;
        }

        public int getSignalStrength() {
            return m_SignalStrength;
        }

        public boolean isIs5GHzSet() {
            return m_isIs5GHzSet;
        }

        /**
         * Marks Is5GHz present, which also makes toJson include it from then on.
         */
        public VisibleNetworkDescriptor setIs5GHz(boolean value) {
            m_isIs5GHzSet = true;
            m_Is5GHz = value;
            return this;
        }

        public boolean getIs5GHz() {
            return m_Is5GHz;
        }
    }

}
