/*
 * Builds JSON bodies for system update, factory reset, update channel and flash-drive copy
 * commands, and parses the matching notification and response objects. Command payload classes
 * collect typed fields through chaining setters and turn them into a JSONObject in toJson().
 * send() passes that object to OriginApiBase.sendCommand with a fixed numeric method id, and
 * returns -1 when nothing was sent. Notification and response classes work the other way: they
 * extend BaseResponsePayload, let the base class initialize from a JSONObject first, then read
 * their own fields, each guarded by its own set flag. Static FromCache helpers rebuild a fresh
 * payload from OriginApiBase's cached state for a method id on every call, so no instance state is
 * shared between calls.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only nested payload classes; every send and cache lookup goes through static methods of
 * OriginApiBase.
 */
public class OriginApi extends OriginApiBase {
    /**
    SystemSetAutomaticUpdatesCommandPayload --
    API Method: 17014

    **/

    public static class SystemSetAutomaticUpdatesCommandPayload{

        /**
         * Starts true so a payload made by the constructor counts as initialized; only reset()
         * clears it.
         */
        private boolean m_isInitialized = true;

        /**
         * A boolean field cannot show whether it was given, so this separate flag records it; the
         * constructor always sets it through setEnabled.
         */
        private boolean m_isEnabledSet = false;
        private boolean m_Enabled;
        public SystemSetAutomaticUpdatesCommandPayload(boolean Enabled) {
            setEnabled(Enabled);
        }

        /**
         * Always writes Enabled whatever isEnabledSet() says, so a caller that wants the
         * required-field check must call areAllRequiredFieldsSet() before send().
         */
        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                jsonOut.put("Enabled", m_Enabled);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "SystemSetAutomaticUpdatesCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Passes the JSON to sendCommand with method id 17014; the -1 default is returned only
         * when no payload was built, otherwise sendCommand's result is passed through unchanged.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(17014, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        /**
         * Clears the initialized and set flags but keeps the stored boolean; setEnabled raises the
         * set flag again, while m_isInitialized stays false for this instance.
         */
        public void reset(){
            m_isInitialized = false;
            m_isEnabledSet = false;
        }
        /**
         * True for a freshly constructed payload; after reset() it stays false even if setEnabled
         * is called, because nothing here sets m_isInitialized back to true.
         */
        public boolean areAllRequiredFieldsSet(){
            return isInitialized() && isEnabledSet();
        }


        public boolean isEnabledSet(){
            return m_isEnabledSet;
        }
        /**
         * Returns this so calls can be chained onto the constructor before send().
         */
        public SystemSetAutomaticUpdatesCommandPayload setEnabled(boolean value){
            m_isEnabledSet = true;
            m_Enabled = value;
            return this;
        }
        public boolean getEnabled(){
            return m_Enabled;
        }
        
    }

    /**
    SystemRunFactoryResetCommandPayload --
    API Method: 17013

    **/

    public static class SystemRunFactoryResetCommandPayload{

        private boolean m_isInitialized;

        private boolean m_isDevSet = false;
        private boolean m_Dev;
        private boolean m_isSettingsSet = false;
        private boolean m_Settings;

        /**
         * Both keys are optional and are written only after their setter ran, so a fresh payload
         * sends {} and setDev(true) alone sends {"Dev":true}.
         */
        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                if (isDevSet())
                    jsonOut.put("Dev", m_Dev);
                if (isSettingsSet())
                    jsonOut.put("Settings", m_Settings);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "SystemRunFactoryResetCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Sends under method id 17013; the body may be empty when neither option was set.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(17013, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        /**
         * Clearing the set flags makes the next toJson() leave out both keys, while the old values
         * stay in the fields unused.
         */
        public void reset(){
            m_isInitialized = false;
            m_isDevSet = false;
            m_isSettingsSet = false;
        }
        public boolean areAllRequiredFieldsSet(){
            return isInitialized();
        }


        public boolean isDevSet(){
            return m_isDevSet;
        }
        /**
         * Chaining works across both options, e.g. setDev(false).setSettings(true) makes toJson()
         * write both keys.
         */
        public SystemRunFactoryResetCommandPayload setDev(boolean value){
            m_isDevSet = true;
            m_Dev = value;
            return this;
        }
        public boolean getDev(){
            return m_Dev;
        }
        

        public boolean isSettingsSet(){
            return m_isSettingsSet;
        }
        public SystemRunFactoryResetCommandPayload setSettings(boolean value){
            m_isSettingsSet = true;
            m_Settings = value;
            return this;
        }
        public boolean getSettings(){
            return m_Settings;
        }
        
    }

    /**
    SystemSetUpdateChannelCommandPayload --
    API Method: 17015

    **/

    public static class SystemSetUpdateChannelCommandPayload{

        private boolean m_isInitialized = true;


        /**
         * Null doubles as the not-set marker, so no separate flag is kept as for the boolean
         * fields.
         */
        private String m_Value;
        public SystemSetUpdateChannelCommandPayload(String value) {
            setValue(value);
        }

        /**
         * putOpt skips a null value, so after reset() or a null constructor argument the body is
         * {} with no Value key.
         */
        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                jsonOut.putOpt("Value", m_Value);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "SystemSetUpdateChannelCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Sends under method id 17015.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(17015, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        /**
         * Nulling the value also makes isValueSet() false, unlike the boolean payloads where the
         * value survives reset().
         */
        public void reset(){
            m_isInitialized = false;
            m_Value = null;
        }
        /**
         * Needs both the initialized flag and a non-null value, so it turns false after reset()
         * and stays false even if setValue is called later.
         */
        public boolean areAllRequiredFieldsSet(){
            return isInitialized() && isValueSet();
        }


        public boolean isValueSet(){
            return m_Value != null;
        }
        public SystemSetUpdateChannelCommandPayload setValue(String value){

            m_Value = value;
            return this;
        }
        public String getValue(){
            return m_Value;
        }
        
    }

    /**
    SystemUpdateCommandPayload --
    API Method: 17017

    **/

    public static class SystemUpdateCommandPayload{

        private boolean m_isInitialized;

        private String m_SourceUrl;
        private boolean m_isRebootSet = false;
        private boolean m_Reboot;

        /**
         * SourceUrl is written only when non-null and Reboot only after setReboot, so
         * setReboot(true) alone yields {"Reboot":true}.
         */
        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                if (isSourceUrlSet())
                    jsonOut.putOpt("SourceUrl", m_SourceUrl);
                if (isRebootSet())
                    jsonOut.put("Reboot", m_Reboot);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "SystemUpdateCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Sends under method id 17017.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(17017, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        /**
         * Nulling the URL and clearing the Reboot flag makes the next toJson() send {} until a
         * setter runs again.
         */
        public void reset(){
            m_isInitialized = false;
            m_SourceUrl = null;
            m_isRebootSet = false;
        }
        public boolean areAllRequiredFieldsSet(){
            return isInitialized();
        }


        public boolean isSourceUrlSet(){
            return m_SourceUrl != null;
        }
        /**
         * Passing null here un-sets the URL, because isSourceUrlSet() tests for null.
         */
        public SystemUpdateCommandPayload setSourceUrl(String value){

            m_SourceUrl = value;
            return this;
        }
        public String getSourceUrl(){
            return m_SourceUrl;
        }
        

        public boolean isRebootSet(){
            return m_isRebootSet;
        }
        public SystemUpdateCommandPayload setReboot(boolean value){
            m_isRebootSet = true;
            m_Reboot = value;
            return this;
        }
        public boolean getReboot(){
            return m_Reboot;
        }
        
    }

    /**
    TaskControllerCopyDirectoryToFlashDriveCommandPayload --
    API Method: 18002

    **/

    public static class TaskControllerCopyDirectoryToFlashDriveCommandPayload{

        private boolean m_isInitialized = true;


        /**
         * Required field; null means not set, and putOpt then leaves the DirectoryName key out of
         * the body.
         */
        private String m_DirectoryName;
        public TaskControllerCopyDirectoryToFlashDriveCommandPayload(String directoryName) {
            setDirectoryName(directoryName);
        }

        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                jsonOut.putOpt("DirectoryName", m_DirectoryName);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "TaskControllerCopyDirectoryToFlashDriveCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Sends under method id 18002.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(18002, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        public void reset(){
            m_isInitialized = false;
            m_DirectoryName = null;
        }
        /**
         * A null directory name makes this false even on a freshly constructed payload.
         */
        public boolean areAllRequiredFieldsSet(){
            return isInitialized() && isDirectoryNameSet();
        }


        public boolean isDirectoryNameSet(){
            return m_DirectoryName != null;
        }
        public TaskControllerCopyDirectoryToFlashDriveCommandPayload setDirectoryName(String value){

            m_DirectoryName = value;
            return this;
        }
        public String getDirectoryName(){
            return m_DirectoryName;
        }
        
    }

    /**
    SystemLogsReadyNotificationPayload --
    API Method: 17010

    **/

    public static class SystemLogsReadyNotificationPayload extends BaseResponsePayload{

        /**
         * Leaves every field unset; the static cache helpers build instances this way and then
         * call initializeFromCache().
         */
        public SystemLogsReadyNotificationPayload(){
            super();
        }
        /**
         * The boolean result of initialization is discarded here, so callers check isInitialized()
         * or areAllRequiredFieldsSet() afterwards.
         */
        public SystemLogsReadyNotificationPayload(JSONObject jsonIn){
            initializeFromJson(jsonIn);
        }
        public SystemLogsReadyNotificationPayload(String jsonIn){
            initializeFromString(jsonIn);
        }


        @Override
        public boolean initializeFromString(String jsonIn){
            // Turns the string into a JSONObject through OriginApiBase.JSONObjectFromString and
            // reuses the JSON path, so both inputs go through the same field logic.
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonIn));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonIn){
            // The base class must run first because the isInitialized() check below reads the
            // state it sets; its return value is ignored in favour of reading isInitialized()
            // again.
            super.initializeFromJson(jsonIn);
            // Fields are read only when the base class accepted the input, and the null test keeps
            // a null input from reaching jsonIn.getString.
            if (isInitialized() && jsonIn != null) {
                try{
                    m_DownloadLink = jsonIn.getString("DownloadLink");

                }catch (JSONException je){
                    // A missing field leaves the link unset
                }
            }
            return isInitialized();
        }

        public boolean initializeFromCache(){
            // Looks up the cached state kept under method id 17010 and runs it through the same
            // parsing as a live notification.
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(17010));
        }


        @Override
        public boolean areAllRequiredFieldsSet(){
            // Requires the base class's own required fields plus a non-null download link.
            return super.areAllRequiredFieldsSet() && isDownloadLinkSet();
        }


        private String m_DownloadLink;
        public boolean isDownloadLinkSet(){
            return m_DownloadLink != null;
        }
        public String getDownloadLink(){
            return m_DownloadLink;
        }

        /**
         * Each call builds a throwaway payload and reads the cache again, so this and
         * getDownloadLinkFromCache can see different cache states if the cache changes between the
         * two calls.
         */
        public static boolean isDownloadLinkFromCacheSet(){
            SystemLogsReadyNotificationPayload notificationPayload = new SystemLogsReadyNotificationPayload();
            notificationPayload.initializeFromCache();
            return notificationPayload.isDownloadLinkSet();
        }
        /**
         * Returns null rather than throwing when the cache has no entry or the entry has no link.
         */
        public static String getDownloadLinkFromCache(){
            SystemLogsReadyNotificationPayload notificationPayload = new SystemLogsReadyNotificationPayload();
            notificationPayload.initializeFromCache();
            if(notificationPayload.isDownloadLinkSet()){
                return notificationPayload.getDownloadLink();
            }
            return null;
        }

    }

    /**
    SystemUpdateStatusNotificationPayload --
    API Method: 17018

    **/

    public static class SystemUpdateStatusNotificationPayload extends BaseResponsePayload{

        public SystemUpdateStatusNotificationPayload(){
            super();
        }
        public SystemUpdateStatusNotificationPayload(JSONObject jsonIn){
            initializeFromJson(jsonIn);
        }
        public SystemUpdateStatusNotificationPayload(String jsonIn){
            initializeFromString(jsonIn);
        }


        @Override
        public boolean initializeFromString(String jsonIn){
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonIn));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonIn){
            super.initializeFromJson(jsonIn);
            if (isInitialized() && jsonIn != null) {
                try{
                    // getInt throws for a missing or non-numeric value; the catch then clears the
                    // flag so a number from an earlier parse is not reported as set.
                    m_PercentComplete = jsonIn.getInt("PercentComplete");
                    m_isPercentCompleteSet = true;
                }catch (JSONException je){
                    m_isPercentCompleteSet = false;
                }


                try{
                    // Any string is accepted: an unrecognised one maps to StatusEnum.UNKNOWN (-1)
                    // yet still marks Status as set, e.g. "UPDATE_FAILED" gives 2, while "PAUSED"
                    // gives -1 with isStatusSet() true.
                    String enumString = jsonIn.getString("Status");
                    m_Status = StatusEnum.fromStringVal(enumString);
                    m_isStatusSet = true;
                }catch (JSONException je){
                    m_isStatusSet = false;
                }


            }
            return isInitialized();
        }

        public boolean initializeFromCache(){
            // Reads the cached state kept under method id 17018.
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(17018));
        }


        @Override
        public boolean areAllRequiredFieldsSet(){
            // All three must hold: the base class's required fields, a parsed percentage and a
            // Status string that was present.
            return super.areAllRequiredFieldsSet() && isPercentCompleteSet() && isStatusSet();
        }


        private boolean m_isPercentCompleteSet = false;
        private int m_PercentComplete;
        public boolean isPercentCompleteSet(){
            return m_isPercentCompleteSet;
        }
        public int getPercentComplete(){
            return m_PercentComplete;
        }

        public static boolean isPercentCompleteFromCacheSet(){
            SystemUpdateStatusNotificationPayload notificationPayload = new SystemUpdateStatusNotificationPayload();
            notificationPayload.initializeFromCache();
            return notificationPayload.isPercentCompleteSet();
        }
        /**
         * Boxed Integer so that an absent value can come back as null; a cached entry with
         * "PercentComplete":40 yields 40, one without the key yields null.
         */
        public static Integer getPercentCompleteFromCache(){
            SystemUpdateStatusNotificationPayload notificationPayload = new SystemUpdateStatusNotificationPayload();
            notificationPayload.initializeFromCache();
            if(notificationPayload.isPercentCompleteSet()){
                return notificationPayload.getPercentComplete();
            }
            return null;
        }
        
        private boolean m_isStatusSet = false;
        /**
         * Holds one of the StatusEnum int codes, not a Java enum value.
         */
        private int m_Status;
        public boolean isStatusSet(){
            return m_isStatusSet;
        }
        public int getStatus(){
            return m_Status;
        }

        /**
         * Maps the wire strings to int codes and back; matching is exact and case-sensitive, so
         * "update_failed" becomes UNKNOWN.
         */
        public static class StatusEnum {

            public static final int UPDATE_DOWNLOADING = 0;
            public static final int UPDATE_INSTALLING = 1;
            public static final int UPDATE_FAILED = 2;
            public static final int UNKNOWN = -1;

            public static int fromStringVal(String strval){
                // Needed because a switch on a null String throws NullPointerException.
                if(strval == null){
                    return UNKNOWN;
                }

                switch(strval){
                    case "UPDATE_DOWNLOADING" : return UPDATE_DOWNLOADING;
                    case "UPDATE_INSTALLING" : return UPDATE_INSTALLING;
                    case "UPDATE_FAILED" : return UPDATE_FAILED;
                }
                return UNKNOWN;

            }

            /**
             * Any int outside 0..2, UNKNOWN included, gives "UNKNOWN", so
             * fromStringVal(toStringVal(x)) returns x only for the three known codes and -1; 5
             * comes back as -1.
             */
            public static String toStringVal(int value){
                switch(value){
                    case UPDATE_DOWNLOADING : return "UPDATE_DOWNLOADING";
                    case UPDATE_INSTALLING : return "UPDATE_INSTALLING";
                    case UPDATE_FAILED : return "UPDATE_FAILED";
                }
                return "UNKNOWN";
            }
        }

        public static boolean isStatusFromCacheSet(){
            SystemUpdateStatusNotificationPayload notificationPayload = new SystemUpdateStatusNotificationPayload();
            notificationPayload.initializeFromCache();
            return notificationPayload.isStatusSet();
        }
        /**
         * Returns UNKNOWN both when nothing is cached and when the cached string was not
         * recognised; isStatusFromCacheSet() tells these two cases apart.
         */
        public static int getStatusFromCache(){
            SystemUpdateStatusNotificationPayload notificationPayload = new SystemUpdateStatusNotificationPayload();
            notificationPayload.initializeFromCache();
            if(notificationPayload.isStatusSet()){
                return notificationPayload.getStatus();
            }
            return StatusEnum.UNKNOWN;
        }
        
    }

    /**
    SystemHasUpdateAvailableCommandPayload --
    API Method: 17009

    **/

    public static class SystemHasUpdateAvailableCommandPayload{

        private boolean m_isInitialized;

        private boolean m_isForceCheckSet = false;
        private boolean m_ForceCheck;

        /**
         * ForceCheck is optional; a fresh payload sends {} and setForceCheck(true) sends
         * {"ForceCheck":true}.
         */
        public JSONObject toJson(){
            JSONObject jsonOut = new JSONObject();
            try{
                if (isForceCheckSet())
                    jsonOut.put("ForceCheck", m_ForceCheck);
            }catch (JSONException jsonError){
                Log.w("OriginApi", "SystemHasUpdateAvailableCommandPayload.toJson() " + jsonError.toString());
            }
            return jsonOut;
        }

        /**
         * Sends under method id 17009, the same id the response class below uses for its cache
         * lookup.
         */
        public int send(){
            int retVal = -1;
            JSONObject payload = toJson();
            if(payload != null){
                retVal = OriginApiBase.sendCommand(17009, payload);
            }
            return retVal;
        }


        public boolean isInitialized(){
            return m_isInitialized;
        }
        public void reset(){
            m_isInitialized = false;
            m_isForceCheckSet = false;
        }
        public boolean areAllRequiredFieldsSet(){
            return isInitialized();
        }


        public boolean isForceCheckSet(){
            return m_isForceCheckSet;
        }
        public SystemHasUpdateAvailableCommandPayload setForceCheck(boolean value){
            m_isForceCheckSet = true;
            m_ForceCheck = value;
            return this;
        }
        public boolean getForceCheck(){
            return m_ForceCheck;
        }
        
    }

    /**
    SystemHasUpdateAvailableResponsePayload --
    API Method: 17009
    Response

    **/

    public static class SystemHasUpdateAvailableResponsePayload extends BaseResponsePayload{

        public SystemHasUpdateAvailableResponsePayload(){
            super();
        }
        public SystemHasUpdateAvailableResponsePayload(JSONObject jsonIn){
            initializeFromJson(jsonIn);
        }
        public SystemHasUpdateAvailableResponsePayload(String jsonIn){
            initializeFromString(jsonIn);
        }


        @Override
        public boolean initializeFromString(String jsonIn){
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonIn));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonIn){
            super.initializeFromJson(jsonIn);
            if (isInitialized() && jsonIn != null) {
                // Each of the three fields is parsed in its own try, so one missing key does not
                // stop the others, and a failure clears only that field's set flag.
                try{
                    m_IsAvailableOnline = jsonIn.getBoolean("IsAvailableOnline");
                    m_isIsAvailableOnlineSet = true;
                }catch (JSONException je){
                    m_isIsAvailableOnlineSet = false;
                }

                try{
                    m_IsReadyForUpdate = jsonIn.getBoolean("IsReadyForUpdate");
                    m_isIsReadyForUpdateSet = true;
                }catch (JSONException je){
                    m_isIsReadyForUpdateSet = false;
                }

                try{
                    String enumString = jsonIn.getString("UpdateCheckStatus");
                    // An unmatched string still counts as set and stores UNKNOWN (-1); "SUCCESS"
                    // gives 2 and "FAILURE_NETWORK" gives 3.
                    m_UpdateCheckStatus = UpdateCheckStatusEnum.fromStringVal(enumString);
                    m_isUpdateCheckStatusSet = true;
                }catch (JSONException je){
                    m_isUpdateCheckStatusSet = false;
                }

            }
            return isInitialized();
        }

        public boolean initializeFromCache(){
            // Reads the cached state kept under method id 17009.
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(17009));
        }


        @Override
        public boolean areAllRequiredFieldsSet(){
            // Fails if any one of the three fields was missing from the last parsed object, even
            // when the other two are present.
            return super.areAllRequiredFieldsSet() && isIsAvailableOnlineSet() && isIsReadyForUpdateSet() && isUpdateCheckStatusSet();
        }


        private boolean m_isIsAvailableOnlineSet = false;
        private boolean m_IsAvailableOnline;
        public boolean isIsAvailableOnlineSet(){
            return m_isIsAvailableOnlineSet;
        }
        public boolean getIsAvailableOnline(){
            return m_IsAvailableOnline;
        }

        public static boolean isIsAvailableOnlineFromCacheSet(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            return responsePayload.isIsAvailableOnlineSet();
        }
        /**
         * Boxed Boolean so that a missing value comes back as null rather than as false.
         */
        public static Boolean getIsAvailableOnlineFromCache(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            if(responsePayload.isIsAvailableOnlineSet()){
                return responsePayload.getIsAvailableOnline();
            }
            return null;
        }
        
        private boolean m_isIsReadyForUpdateSet = false;
        private boolean m_IsReadyForUpdate;
        public boolean isIsReadyForUpdateSet(){
            return m_isIsReadyForUpdateSet;
        }
        public boolean getIsReadyForUpdate(){
            return m_IsReadyForUpdate;
        }

        public static boolean isIsReadyForUpdateFromCacheSet(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            return responsePayload.isIsReadyForUpdateSet();
        }
        /**
         * Like the helper above, this reads the cache afresh, so a null result means the key was
         * absent in the cached object at the time of this call.
         */
        public static Boolean getIsReadyForUpdateFromCache(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            if(responsePayload.isIsReadyForUpdateSet()){
                return responsePayload.getIsReadyForUpdate();
            }
            return null;
        }
        
        private boolean m_isUpdateCheckStatusSet = false;
        private int m_UpdateCheckStatus;
        public boolean isUpdateCheckStatusSet(){
            return m_isUpdateCheckStatusSet;
        }
        public int getUpdateCheckStatus(){
            return m_UpdateCheckStatus;
        }

        /**
         * Codes 0 to 4 stand for the five wire strings; -1 is the fallback for a null or unmatched
         * string.
         */
        public static class UpdateCheckStatusEnum {

            public static final int IDLE = 0;
            public static final int IN_PROGRESS = 1;
            public static final int SUCCESS = 2;
            public static final int FAILURE_NETWORK = 3;
            public static final int FAILURE_RESPONSE = 4;
            public static final int UNKNOWN = -1;

            public static int fromStringVal(String strval){
                if(strval == null){
                    return UNKNOWN;
                }

                switch(strval){
                    case "IDLE" : return IDLE;
                    case "IN_PROGRESS" : return IN_PROGRESS;
                    case "SUCCESS" : return SUCCESS;
                    case "FAILURE_NETWORK" : return FAILURE_NETWORK;
                    case "FAILURE_RESPONSE" : return FAILURE_RESPONSE;
                }
                return UNKNOWN;

            }

            public static String toStringVal(int value){
                switch(value){
                    case IDLE : return "IDLE";
                    case IN_PROGRESS : return "IN_PROGRESS";
                    case SUCCESS : return "SUCCESS";
                    case FAILURE_NETWORK : return "FAILURE_NETWORK";
                    case FAILURE_RESPONSE : return "FAILURE_RESPONSE";
                }
                return "UNKNOWN";
            }
        }

        public static boolean isUpdateCheckStatusFromCacheSet(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            return responsePayload.isUpdateCheckStatusSet();
        }
        /**
         * Returns UNKNOWN both for a missing entry and for an unrecognised status string;
         * isUpdateCheckStatusFromCacheSet() tells them apart.
         */
        public static int getUpdateCheckStatusFromCache(){
            SystemHasUpdateAvailableResponsePayload responsePayload = new SystemHasUpdateAvailableResponsePayload();
            responsePayload.initializeFromCache();
            if(responsePayload.isUpdateCheckStatusSet()){
                return responsePayload.getUpdateCheckStatus();
            }
            return UpdateCheckStatusEnum.UNKNOWN;
        }
        
    }
}
