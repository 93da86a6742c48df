/*
 * Wraps image-server and host-controller requests and replies as nested static JSON payload
 * classes. Command payloads collect fields through chained setters, turn them into a JSONObject in
 * toJson(), and pass it with a numeric command id to OriginApiBase.sendCommand(). Response
 * payloads go the other way. They take a JSONObject, a JSON string, or the cached state stored
 * under the same id as the matching command. BaseResponsePayload parses that input first, then
 * each payload reads its own fields. Every field tracks whether it is set, and
 * areAllRequiredFieldsSet() combines those states; send() never consults it, so callers must check
 * completeness themselves.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginApi extends OriginApiBase
    {

    /**
     * Builds the request sent under command id 10003.
     * ImageServerGetStackedMasterFromDirectoryResponsePayload parses its reply and reads cached
     * state under the same id.
     */
    public static class ImageServerGetStackedMasterFromDirectoryCommandPayload
        {
        // Additional constructors
        public ImageServerGetStackedMasterFromDirectoryCommandPayload(String DirectoryName)
            {
            // Assigns through the setter, so a null argument just leaves the required field unset
            // instead of failing at construction.
            setDirectoryName(DirectoryName);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // putOpt skips the key when m_DirectoryName is null, so an unset name gives {}
                // rather than a JSON null; a name "M42" gives {"DirectoryName":"M42"}.
                json.putOpt("DirectoryName", m_DirectoryName);
                }
            catch(JSONException e) { Log.w("OriginApi", "ImageServerGetStackedMasterFromDirectoryCommandPayload.toJson() " + e.toString()); }
            // Returned even after a logged JSONException, so the caller can receive an object that
            // lacks the key.
            return(json);
            }

        // Send the command
        public int send()
            {
            // toJson() always returns a new object, so control reaches sendCommand with id 10003
            // and its result is handed back unchanged; required fields are not checked on this
            // path.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(10003, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        /**
         * Starts true at construction, so a freshly built payload counts as initialized without
         * any further call.
         */
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // Once cleared, the flag is never set back by any setter, so areAllRequiredFieldsSet()
            // stays false for this object even after setDirectoryName() is called again; toJson()
            // and send() still use whatever is set later.
            m_isInitialized = false;
            m_DirectoryName = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isDirectoryNameSet()); }

        /**
         * Required field; null is the unset marker that both isDirectoryNameSet() and the putOpt
         * call in toJson() rely on.
         */
        private String m_DirectoryName;
        public boolean isDirectoryNameSet() { return(m_DirectoryName != null); }
        /**
         * Returns this so calls can be chained, for example new
         * ImageServerGetStackedMasterFromDirectoryCommandPayload(a).setDirectoryName(b).send().
         */
        public ImageServerGetStackedMasterFromDirectoryCommandPayload setDirectoryName(String DirectoryName)
            {
            m_DirectoryName = DirectoryName;
            return(this);
            }
        public String getDirectoryName() { return(m_DirectoryName); }
        }

    /**
     * Parses the reply to command 10003; the only field it reads beyond the base class is the
     * FileExists flag.
     */
    public static class ImageServerGetStackedMasterFromDirectoryResponsePayload extends BaseResponsePayload
        {
        // Additional constructors
        public ImageServerGetStackedMasterFromDirectoryResponsePayload() { }
        /**
         * Parsing runs inside the constructor and its boolean result is dropped, so call
         * isInitialized() afterwards to learn whether the text was accepted.
         */
        public ImageServerGetStackedMasterFromDirectoryResponsePayload(String JsonAsString) { initializeFromString(JsonAsString); }
        public ImageServerGetStackedMasterFromDirectoryResponsePayload(JSONObject Json) { initializeFromJson(Json); }

        // Initialize this object from json text
        @Override
        public boolean initializeFromString(String JsonAsString)
            { return(initializeFromJson(OriginApiBase.JSONObjectFromString(JsonAsString))); }
        @Override
        public boolean initializeFromJson(JSONObject json)
            {
            // The base class parses first and decides isInitialized(). The field parsing below
            // runs only when that succeeded and json is not null; otherwise the fields keep their
            // previous values.
            super.initializeFromJson(json);
            if(isInitialized() && json != null)
                {
                try
                    {
                    // getBoolean throws JSONException when the key is missing or its value cannot
                    // be read as a boolean. The catch then marks the field unset, while
                    // m_FileExists keeps whatever it held before.
                    m_FileExists = json.getBoolean("FileExists");
                    // Set only after getBoolean has returned, so the flag is true just when this
                    // parse produced a value.
                    m_isFileExistsSet = true;
                    }
                catch(JSONException e) { m_isFileExistsSet = false; }
                }
            // Reflects only the base-class outcome: a reply without FileExists still returns true,
            // so check isFileExistsSet() or areAllRequiredFieldsSet() for the field itself.
            return(isInitialized());
            }

        // Convenience:  read system initialization cache state
        public boolean initializeFromCache() { return(initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(10003))); }

        // Are all required fields set?
        @Override
        public boolean areAllRequiredFieldsSet()
            { return(super.areAllRequiredFieldsSet() && isFileExistsSet()); }

        /**
         * A separate flag is needed because a primitive boolean has no null. m_isFileExistsSet
         * false means the value was not received, which is different from FileExists being false.
         */
        private boolean m_isFileExistsSet;
        private boolean m_FileExists;
        public boolean isFileExistsSet() { return(m_isFileExistsSet); }
        /**
         * Meaningful only while isFileExistsSet() is true; otherwise it returns false on a new
         * object or a value left from an earlier successful parse.
         */
        public boolean getFileExists() { return(m_FileExists); }

        // Convenience:  returns set status of initial system information cache state
        public static boolean isFileExistsFromCacheSet()
            {
            // Each call builds a throwaway instance and reparses the state cached under id 10003,
            // so the answer follows the cache at call time and nothing is kept between calls.
            ImageServerGetStackedMasterFromDirectoryResponsePayload json = new ImageServerGetStackedMasterFromDirectoryResponsePayload();
            json.initializeFromCache();
            return(json.isFileExistsSet());
            }

        // Convenience:  Get the field value from cached system information cache state
        public static Boolean getFileExistsFromCache()
            {
            // Reads the cache afresh in the same way as isFileExistsFromCacheSet(); the two calls
            // can disagree if the cache changes between them.
            ImageServerGetStackedMasterFromDirectoryResponsePayload json = new ImageServerGetStackedMasterFromDirectoryResponsePayload();
            json.initializeFromCache();
            // The boxed Boolean lets null stand for "not in the cache", distinct from a cached
            // false.
            if(json.isFileExistsSet())
                return(json.getFileExists());
            return(null);
            }

        }

    /**
     * Parses a directory listing reply; initializeFromCache() reads the state kept under id 10002.
     */
    public static class ImageServerGetListOfAvailableDirectoriesResponsePayload extends BaseResponsePayload
        {
        // Additional constructors
        public ImageServerGetListOfAvailableDirectoriesResponsePayload() { }
        public ImageServerGetListOfAvailableDirectoriesResponsePayload(String JsonAsString) { initializeFromString(JsonAsString); }
        public ImageServerGetListOfAvailableDirectoriesResponsePayload(JSONObject Json) { initializeFromJson(Json); }

        // Initialize this object from json text
        @Override
        public boolean initializeFromString(String JsonAsString)
            { return(initializeFromJson(OriginApiBase.JSONObjectFromString(JsonAsString))); }
        @Override
        public boolean initializeFromJson(JSONObject json)
            {
            // Same order as the other replies: base parsing decides initialization, and
            // DirectoryList is read only afterwards.
            super.initializeFromJson(json);
            if(isInitialized() && json != null)
                {
                try
                    {
                    // getJSONArray throws when DirectoryList is missing or is not an array. The
                    // catch then leaves m_DirectoryList as it was, which is null on a new object.
                    JSONArray directoryListAsJsonArray = json.getJSONArray("DirectoryList");
                    // Elements are converted into a local array that is assigned only after the
                    // loop completes, so a failure at any element leaves the field unchanged
                    // rather than half filled. ["S1","S2"] becomes a two-element String[], and []
                    // becomes a zero-length array that still counts as set.
                    String[] directoryListAsStringArray = new String[directoryListAsJsonArray.length()];
                    for(int i = 0; i < directoryListAsJsonArray.length(); i++)
                        directoryListAsStringArray[i] = directoryListAsJsonArray.getString(i);
                    m_DirectoryList = directoryListAsStringArray;
                    }
                catch(JSONException e) { }
                }
            // The return value ignores whether DirectoryList was parsed; use isDirectoryListSet()
            // for that.
            return(isInitialized());
            }

        // Convenience:  read system initialization cache state
        public boolean initializeFromCache() { return(initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(10002))); }

        // Are all required fields set?
        @Override
        public boolean areAllRequiredFieldsSet()
            { return(super.areAllRequiredFieldsSet() && isDirectoryListSet()); }

        /**
         * null means unset; any array, including an empty one, counts as set.
         */
        private String[] m_DirectoryList;
        public boolean isDirectoryListSet() { return(m_DirectoryList != null); }
        /**
         * Returns the stored array itself, so changes made by the caller alter this payload's
         * state.
         */
        public String[] getDirectoryList() { return(m_DirectoryList); }

        // Convenience:  returns set status of initial system information cache state
        public static boolean isDirectoryListFromCacheSet()
            {
            // Builds a fresh instance and reparses the state cached under id 10002 on every call.
            ImageServerGetListOfAvailableDirectoriesResponsePayload json = new ImageServerGetListOfAvailableDirectoriesResponsePayload();
            json.initializeFromCache();
            return(json.isDirectoryListSet());
            }

        // Convenience:  Get the field value from cached system information cache state
        public static String[] getDirectoryListFromCache()
            {
            ImageServerGetListOfAvailableDirectoriesResponsePayload json = new ImageServerGetListOfAvailableDirectoriesResponsePayload();
            json.initializeFromCache();
            // Returns null when the cache holds no usable DirectoryList, which callers must handle
            // before iterating.
            if(json.isDirectoryListSet())
                return(json.getDirectoryList());
            return(null);
            }

        }

    /**
     * Builds the delete request sent under command id 10005, carrying only DirectoryName.
     */
    public static class ImageServerDeleteImageDirectoryCommandPayload
        {
        // Additional constructors
        public ImageServerDeleteImageDirectoryCommandPayload(String DirectoryName)
            {
            setDirectoryName(DirectoryName);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // With a null name the key is dropped, so send() then transmits {}.
                json.putOpt("DirectoryName", m_DirectoryName);
                }
            catch(JSONException e) { Log.w("OriginApi", "ImageServerDeleteImageDirectoryCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // As with the other command payloads, send() does not call areAllRequiredFieldsSet();
            // validate first if an empty request must not go out.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(10005, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // After this, isInitialized() stays false for the object's lifetime, so
            // areAllRequiredFieldsSet() can no longer return true.
            m_isInitialized = false;
            m_DirectoryName = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isDirectoryNameSet()); }

        /**
         * Required field, null when unset.
         */
        private String m_DirectoryName;
        public boolean isDirectoryNameSet() { return(m_DirectoryName != null); }
        public ImageServerDeleteImageDirectoryCommandPayload setDirectoryName(String DirectoryName)
            {
            m_DirectoryName = DirectoryName;
            return(this);
            }
        public String getDirectoryName() { return(m_DirectoryName); }
        }

    /**
     * Request for command id 10001, identified by ImageUuid; its reply payload reads cached state
     * under the same id.
     */
    public static class ImageServerGetFinalStackedMasterCommandPayload
        {
        // Additional constructors
        public ImageServerGetFinalStackedMasterCommandPayload(String ImageUuid)
            {
            setImageUuid(ImageUuid);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // putOpt leaves ImageUuid out when it is null, giving {}.
                json.putOpt("ImageUuid", m_ImageUuid);
                }
            catch(JSONException e) { Log.w("OriginApi", "ImageServerGetFinalStackedMasterCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // Sent under id 10001 without any check of required fields.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(10001, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // Clears the initialized flag for good; no setter restores it.
            m_isInitialized = false;
            m_ImageUuid = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isImageUuidSet()); }

        /**
         * Required field; null marks it unset.
         */
        private String m_ImageUuid;
        public boolean isImageUuidSet() { return(m_ImageUuid != null); }
        public ImageServerGetFinalStackedMasterCommandPayload setImageUuid(String ImageUuid)
            {
            m_ImageUuid = ImageUuid;
            return(this);
            }
        public String getImageUuid() { return(m_ImageUuid); }
        }

    /**
     * Reply to command 10001 with the same FileExists layout as the stacked-master-from-directory
     * reply, cached under id 10001.
     */
    public static class ImageServerGetFinalStackedMasterResponsePayload extends BaseResponsePayload
        {
        // Additional constructors
        public ImageServerGetFinalStackedMasterResponsePayload() { }
        public ImageServerGetFinalStackedMasterResponsePayload(String JsonAsString) { initializeFromString(JsonAsString); }
        public ImageServerGetFinalStackedMasterResponsePayload(JSONObject Json) { initializeFromJson(Json); }

        // Initialize this object from json text
        @Override
        public boolean initializeFromString(String JsonAsString)
            { return(initializeFromJson(OriginApiBase.JSONObjectFromString(JsonAsString))); }
        @Override
        public boolean initializeFromJson(JSONObject json)
            {
            // Base parsing must succeed before FileExists is read.
            super.initializeFromJson(json);
            if(isInitialized() && json != null)
                {
                try
                    {
                    // A missing or non-boolean FileExists throws here. The catch clears the flag
                    // and keeps the old m_FileExists value.
                    m_FileExists = json.getBoolean("FileExists");
                    m_isFileExistsSet = true;
                    }
                catch(JSONException e) { m_isFileExistsSet = false; }
                }
            // True even when FileExists was absent; the field's own flag tells whether it arrived.
            return(isInitialized());
            }

        // Convenience:  read system initialization cache state
        public boolean initializeFromCache() { return(initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(10001))); }

        // Are all required fields set?
        @Override
        public boolean areAllRequiredFieldsSet()
            { return(super.areAllRequiredFieldsSet() && isFileExistsSet()); }

        /**
         * Flag stands in for null because m_FileExists is a primitive.
         */
        private boolean m_isFileExistsSet;
        private boolean m_FileExists;
        public boolean isFileExistsSet() { return(m_isFileExistsSet); }
        /**
         * Valid only while isFileExistsSet() is true.
         */
        public boolean getFileExists() { return(m_FileExists); }

        // Convenience:  returns set status of initial system information cache state
        public static boolean isFileExistsFromCacheSet()
            {
            // Reparses the state cached under id 10001 on each call.
            ImageServerGetFinalStackedMasterResponsePayload json = new ImageServerGetFinalStackedMasterResponsePayload();
            json.initializeFromCache();
            return(json.isFileExistsSet());
            }

        // Convenience:  Get the field value from cached system information cache state
        public static Boolean getFileExistsFromCache()
            {
            ImageServerGetFinalStackedMasterResponsePayload json = new ImageServerGetFinalStackedMasterResponsePayload();
            json.initializeFromCache();
            // null means not cached, distinct from a cached false.
            if(json.isFileExistsSet())
                return(json.getFileExists());
            return(null);
            }

        }

    /**
     * Reply to command 10000. AvailableStackedMasters is kept as a raw JSONObject whose inner
     * layout this class does not read.
     */
    public static class ImageServerGetAvailableStackedMastersResponsePayload extends BaseResponsePayload
        {
        // Additional constructors
        public ImageServerGetAvailableStackedMastersResponsePayload() { }
        public ImageServerGetAvailableStackedMastersResponsePayload(String JsonAsString) { initializeFromString(JsonAsString); }
        public ImageServerGetAvailableStackedMastersResponsePayload(JSONObject Json) { initializeFromJson(Json); }

        // Initialize this object from json text
        @Override
        public boolean initializeFromString(String JsonAsString)
            { return(initializeFromJson(OriginApiBase.JSONObjectFromString(JsonAsString))); }
        @Override
        public boolean initializeFromJson(JSONObject json)
            {
            // Base parsing decides isInitialized() before the field is looked at.
            super.initializeFromJson(json);
            if(isInitialized() && json != null)
                {
                try
                    {
                    // getJSONObject throws when the key is absent or holds something other than an
                    // object. The catch keeps the previous value, which is null on a new instance.
                    m_AvailableStackedMasters = json.getJSONObject("AvailableStackedMasters");
                    }
                catch(JSONException e) { }
                }
            // Does not report whether AvailableStackedMasters was found.
            return(isInitialized());
            }

        // Convenience:  read system initialization cache state
        public boolean initializeFromCache() { return(initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(10000))); }

        // Are all required fields set?
        @Override
        public boolean areAllRequiredFieldsSet()
            { return(super.areAllRequiredFieldsSet() && isAvailableStackedMastersSet()); }

        /**
         * null marks the field unset.
         */
        private JSONObject m_AvailableStackedMasters;
        public boolean isAvailableStackedMastersSet() { return(m_AvailableStackedMasters != null); }
        /**
         * Returns the stored object itself, so edits by the caller show through this payload.
         */
        public JSONObject getAvailableStackedMasters() { return(m_AvailableStackedMasters); }

        // Convenience:  returns set status of initial system information cache state
        public static boolean isAvailableStackedMastersFromCacheSet()
            {
            // Fresh instance per call, reading the state cached under id 10000.
            ImageServerGetAvailableStackedMastersResponsePayload json = new ImageServerGetAvailableStackedMastersResponsePayload();
            json.initializeFromCache();
            return(json.isAvailableStackedMastersSet());
            }

        // Convenience:  Get the field value from cached system information cache state
        public static JSONObject getAvailableStackedMastersFromCache()
            {
            // Returns the cached object or null, never an empty placeholder.
            ImageServerGetAvailableStackedMastersResponsePayload json = new ImageServerGetAvailableStackedMastersResponsePayload();
            json.initializeFromCache();
            if(json.isAvailableStackedMastersSet())
                return(json.getAvailableStackedMasters());
            return(null);
            }

        }

    /**
     * Request for command id 10000, carrying a list of UUIDs.
     */
    public static class ImageServerGetAvailableStackedMastersCommandPayload
        {
        // Additional constructors
        public ImageServerGetAvailableStackedMastersCommandPayload(String[] UuidList)
            {
            // The caller's array is stored as given, not copied, so later edits to it change what
            // toJson() sends.
            setUuidList(UuidList);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // Strings are added to a fresh JSONArray in order. {"a","b"} gives
                // {"UuidList":["a","b"]} and an empty array gives {"UuidList":[]}, so unlike the
                // other commands this key is always written.
                JSONArray uuidListAsJsonArray = new JSONArray();
                // The loop requires m_UuidList to be non-null. A null list, as after reset(),
                // raises NullPointerException here, which the JSONException handler below does not
                // catch.
                for(String item : m_UuidList)
                    {
                    uuidListAsJsonArray.put(item);
                    }
                // put is used because the array built above is never null.
                json.put("UuidList", uuidListAsJsonArray);
                }
            catch(JSONException e) { Log.w("OriginApi", "ImageServerGetAvailableStackedMastersCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // Sent under id 10000 once toJson() has returned.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(10000, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // Nulls the list, so a later toJson() needs setUuidList() first; see the loop in
            // toJson().
            m_isInitialized = false;
            m_UuidList = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isUuidListSet()); }

        /**
         * null marks the list unset.
         */
        private String[] m_UuidList;
        public boolean isUuidListSet() { return(m_UuidList != null); }
        public ImageServerGetAvailableStackedMastersCommandPayload setUuidList(String[] UuidList)
            {
            m_UuidList = UuidList;
            return(this);
            }
        public String[] getUuidList() { return(m_UuidList); }
        }

    /**
     * Reply carrying a Pin string; initializeFromCache() reads the state kept under id 9001.
     */
    public static class HostControllerGetPinResponsePayload extends BaseResponsePayload
        {
        // Additional constructors
        public HostControllerGetPinResponsePayload() { }
        public HostControllerGetPinResponsePayload(String JsonAsString) { initializeFromString(JsonAsString); }
        public HostControllerGetPinResponsePayload(JSONObject Json) { initializeFromJson(Json); }

        // Initialize this object from json text
        @Override
        public boolean initializeFromString(String JsonAsString)
            { return(initializeFromJson(OriginApiBase.JSONObjectFromString(JsonAsString))); }
        @Override
        public boolean initializeFromJson(JSONObject json)
            {
            // Pin is parsed only when the base class accepted the input and json is not null.
            super.initializeFromJson(json);
            if(isInitialized() && json != null)
                {
                try
                    {
                    // getString throws when Pin is missing. The catch keeps m_Pin as it was, which
                    // is null on a new object.
                    m_Pin = json.getString("Pin");
                    }
                catch(JSONException e) { }
                }
            // True even when Pin was absent; use isPinSet() to see whether it arrived.
            return(isInitialized());
            }

        // Convenience:  read system initialization cache state
        public boolean initializeFromCache() { return(initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(9001))); }

        // Are all required fields set?
        @Override
        public boolean areAllRequiredFieldsSet()
            { return(super.areAllRequiredFieldsSet() && isPinSet()); }

        /**
         * null means no Pin has been parsed.
         */
        private String m_Pin;
        public boolean isPinSet() { return(m_Pin != null); }
        public String getPin() { return(m_Pin); }

        // Convenience:  returns set status of initial system information cache state
        public static boolean isPinFromCacheSet()
            {
            // Builds a throwaway instance and reparses the state cached under id 9001 each time.
            HostControllerGetPinResponsePayload json = new HostControllerGetPinResponsePayload();
            json.initializeFromCache();
            return(json.isPinSet());
            }

        // Convenience:  Get the field value from cached system information cache state
        public static String getPinFromCache()
            {
            // Returns null when the cache holds no Pin.
            HostControllerGetPinResponsePayload json = new HostControllerGetPinResponsePayload();
            json.initializeFromCache();
            if(json.isPinSet())
                return(json.getPin());
            return(null);
            }

        }

    /**
     * Request for command id 9002 that changes a PIN. OldPin and Pin are required; DeleteHostList
     * and DeviceUUID are optional.
     */
    public static class HostControllerResetPinCommandPayload
        {
        // Additional constructors
        public HostControllerResetPinCommandPayload(String OldPin, String Pin)
            {
            // Both values go through setters, so nulls simply leave the required fields unset.
            setOldPin(OldPin);
            setPin(Pin);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // DeleteHostList is written only after setDeleteHostList() was called, so an
                // untouched payload omits the key instead of sending false.
                if(isDeleteHostListSet())
                    json.put("DeleteHostList", m_DeleteHostList);
                // DeviceUUID is also written only when non-null. OldPin and Pin are always
                // attempted and dropped by putOpt only if null. For example, OldPin "1111" and Pin
                // "2222" with nothing else set gives {"OldPin":"1111","Pin":"2222"}.
                if(isDeviceUUIDSet())
                    json.putOpt("DeviceUUID", m_DeviceUUID);
                json.putOpt("OldPin", m_OldPin);
                json.putOpt("Pin", m_Pin);
                }
            catch(JSONException e) { Log.w("OriginApi", "HostControllerResetPinCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // Sent under id 9002; required fields are not checked here.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(9002, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            m_isInitialized = false;
            // Clears only the DeleteHostList flag and leaves its value. Because toJson() and
            // isDeleteHostListSet() go by the flag, the old value is not sent.
            m_isDeleteHostListSet = false;
            m_DeviceUUID = null;
            m_OldPin = null;
            m_Pin = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isOldPinSet() && isPinSet()); }

        /**
         * The flag replaces null because m_DeleteHostList is a primitive; setDeleteHostList(false)
         * still counts as set and sends false.
         */
        private boolean m_isDeleteHostListSet;
        private boolean m_DeleteHostList;
        public boolean isDeleteHostListSet() { return(m_isDeleteHostListSet); }
        public HostControllerResetPinCommandPayload setDeleteHostList(boolean DeleteHostList)
            {
            m_isDeleteHostListSet = true;
            m_DeleteHostList = DeleteHostList;
            return(this);
            }
        /**
         * Returns false both when unset and when set to false; isDeleteHostListSet() tells the two
         * apart.
         */
        public boolean getDeleteHostList() { return(m_DeleteHostList); }

        /**
         * Optional field, left out of the JSON while null.
         */
        private String m_DeviceUUID;
        public boolean isDeviceUUIDSet() { return(m_DeviceUUID != null); }
        public HostControllerResetPinCommandPayload setDeviceUUID(String DeviceUUID)
            {
            m_DeviceUUID = DeviceUUID;
            return(this);
            }
        public String getDeviceUUID() { return(m_DeviceUUID); }

        /**
         * Required field, checked in areAllRequiredFieldsSet() together with Pin.
         */
        private String m_OldPin;
        public boolean isOldPinSet() { return(m_OldPin != null); }
        public HostControllerResetPinCommandPayload setOldPin(String OldPin)
            {
            m_OldPin = OldPin;
            return(this);
            }
        public String getOldPin() { return(m_OldPin); }

        /**
         * Required new PIN; null marks it unset.
         */
        private String m_Pin;
        public boolean isPinSet() { return(m_Pin != null); }
        public HostControllerResetPinCommandPayload setPin(String Pin)
            {
            m_Pin = Pin;
            return(this);
            }
        public String getPin() { return(m_Pin); }
        }

    /**
     * Request for command id 9003 that names a device by DeviceUUID and supplies Pin; both are
     * required.
     */
    public static class HostControllerSetDeviceIsHostCommandPayload
        {
        // Additional constructors
        public HostControllerSetDeviceIsHostCommandPayload(String DeviceUUID, String Pin)
            {
            // Setters accept null, which leaves the matching required field unset.
            setDeviceUUID(DeviceUUID);
            setPin(Pin);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // Both values go through putOpt, so a null one is left out and the request may
                // carry one key or none.
                json.putOpt("DeviceUUID", m_DeviceUUID);
                json.putOpt("Pin", m_Pin);
                }
            catch(JSONException e) { Log.w("OriginApi", "HostControllerSetDeviceIsHostCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // Sent under id 9003 whether or not both fields are set.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(9003, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // After reset, areAllRequiredFieldsSet() stays false even once both fields are set
            // again.
            m_isInitialized = false;
            m_DeviceUUID = null;
            m_Pin = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isDeviceUUIDSet() && isPinSet()); }

        /**
         * Required; null marks it unset.
         */
        private String m_DeviceUUID;
        public boolean isDeviceUUIDSet() { return(m_DeviceUUID != null); }
        public HostControllerSetDeviceIsHostCommandPayload setDeviceUUID(String DeviceUUID)
            {
            m_DeviceUUID = DeviceUUID;
            return(this);
            }
        public String getDeviceUUID() { return(m_DeviceUUID); }

        private String m_Pin;
        public boolean isPinSet() { return(m_Pin != null); }
        public HostControllerSetDeviceIsHostCommandPayload setPin(String Pin)
            {
            m_Pin = Pin;
            return(this);
            }
        public String getPin() { return(m_Pin); }
        }

    /**
     * Request for command id 9004: Pin is required and DeviceUUID is optional.
     */
    public static class HostControllerSetPinCommandPayload
        {
        // Additional constructors
        public HostControllerSetPinCommandPayload(String Pin)
            {
            // Only Pin is taken here; DeviceUUID must be added with setDeviceUUID() when needed.
            setPin(Pin);
            }

        // Convert this structure into a JSON object to send system commands or JSON streams
        public JSONObject toJson()
            {
            JSONObject json = new JSONObject();
            try
                {
                // DeviceUUID is included only when set, so a plain new
                // HostControllerSetPinCommandPayload("2222") yields {"Pin":"2222"}.
                if(isDeviceUUIDSet())
                    json.putOpt("DeviceUUID", m_DeviceUUID);
                json.putOpt("Pin", m_Pin);
                }
            catch(JSONException e) { Log.w("OriginApi", "HostControllerSetPinCommandPayload.toJson() " + e.toString()); }
            return(json);
            }

        // Send the command
        public int send()
            {
            // Sent under id 9004 without checking that Pin is set.
            JSONObject json = this.toJson();
            if(json != null)
                return OriginApiBase.sendCommand(9004, json);
            return(-1);
            }

        // Required fields
        private boolean m_isInitialized = true;
        public boolean isInitialized() { return(m_isInitialized); }

        // Reset this payload structure
        public void reset()
            {
            // Clears both fields and the initialized flag; the flag is not restored by later
            // setters.
            m_isInitialized = false;
            m_DeviceUUID = null;
            m_Pin = null;
            }

        // Are all required fields set?
        public boolean areAllRequiredFieldsSet()
            { return(isInitialized() && isPinSet()); }

        /**
         * Optional; not part of areAllRequiredFieldsSet().
         */
        private String m_DeviceUUID;
        public boolean isDeviceUUIDSet() { return(m_DeviceUUID != null); }
        public HostControllerSetPinCommandPayload setDeviceUUID(String DeviceUUID)
            {
            m_DeviceUUID = DeviceUUID;
            return(this);
            }
        public String getDeviceUUID() { return(m_DeviceUUID); }

        /**
         * Required; null marks it unset and makes areAllRequiredFieldsSet() false.
         */
        private String m_Pin;
        public boolean isPinSet() { return(m_Pin != null); }
        public HostControllerSetPinCommandPayload setPin(String Pin)
            {
            m_Pin = Pin;
            return(this);
            }
        public String getPin() { return(m_Pin); }
        }

    }
