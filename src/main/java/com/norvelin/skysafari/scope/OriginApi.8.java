/*
 * Parses task-controller messages from JSON into typed payload objects, covering status,
 * observing-list imaging info and file-transfer progress, and builds the outgoing request for
 * observing-list info. Incoming text goes through OriginApiBase.JSONObjectFromString into
 * initializeFromJson, which lets the base class decide whether the message is usable before any
 * field is read. Object fields use null to mean absent, while primitive fields carry a companion
 * boolean flag. The static FromCache helpers build a fresh instance, parse the cached state stored
 * under a numeric id, and return one field or a null or UNKNOWN fallback. The command payload
 * sends its JSON under 18004, the same id the observing-list response reads its cache from.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own: every nested class is static and relies on OriginApiBase helpers for
 * parsing text, reading cached state and sending commands.
 */
public class OriginApi extends OriginApiBase {
        /**
         * Parsed form of a status message: five optional nested info objects plus four scalar
         * values, where each scalar is paired with a flag because a primitive cannot show absence.
         */
        public static class TaskControllerGetStatusResponseNotificationPayload extends BaseResponsePayload {
        /**
         * These object fields mean "not present" when null, and the isXSet methods test exactly
         * that, so the fields must never be assigned a placeholder object.
         */
        private InitializationInfoType m_InitializationInfo;
        private CenteringInfoType m_CenteringInfo;
        private AlignmentInfoType m_AlignmentInfo;
        private ImagingInfoType m_ImagingInfo;
        private DarkGenerationInfoType m_DarkGenerationInfo;

        /**
         * Each flag becomes true only after the matching getter in initializeFromJson succeeds;
         * the value beside it is meaningful only then, and otherwise holds Java's default false or
         * 0.
         */
        private boolean m_isIsReadySet = false;
        private boolean m_IsReady;

        private boolean m_isIsFakeInitializedSet = false;
        private boolean m_IsFakeInitialized;

        private boolean m_isStageSet = false;
        /**
         * Holds a StageEnum constant rather than the wire string; it is -1 when Stage was present
         * but not one of the known strings.
         */
        private int m_Stage;

        private boolean m_isStateSet = false;
        /**
         * Holds a StateEnum constant; the same -1 rule applies for an unrecognised State string.
         */
        private int m_State;

        /**
         * Leaves every field unset; the FromCache helpers use this constructor and then call
         * initializeFromCache themselves.
         */
        public TaskControllerGetStatusResponseNotificationPayload ()
        {
            super();
        }

        /**
         * The boolean result of parsing is dropped here, so callers must check isInitialized or
         * areAllRequiredFieldsSet after construction.
         */
        public TaskControllerGetStatusResponseNotificationPayload (final String jsonString)
        {
            super();
            initializeFromString(jsonString);
        }

        public TaskControllerGetStatusResponseNotificationPayload (final JSONObject jsonObject)
        {
            super();
            initializeFromJson(jsonObject);
        }

        /**
         * If JSONObjectFromString yields null, the null check in initializeFromJson skips every
         * field and the result rests only on the base class.
         */
        public boolean initializeFromString (final String jsonString)
        {
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonString));
        }

        /**
         * The base class parses first and decides isInitialized(); fields are read only when it
         * succeeded. The return value is that base verdict, not whether required fields arrived,
         * so use areAllRequiredFieldsSet for that.
         */
        public boolean initializeFromJson (final JSONObject jsonObject)
        {
            super.initializeFromJson(jsonObject);
            // The null test is needed because calling getJSONObject on a null reference throws
            // NullPointerException, which the JSONException catches below would not stop.
            if (isInitialized() && jsonObject != null) {
                try {
                    // A missing key or a non-object value makes getJSONObject throw, skipping the
                    // assignment; the field then keeps whatever it held before, so on a fresh
                    // instance it stays null. Each block is independent, so their order does not
                    // matter.
                    m_AlignmentInfo = new AlignmentInfoType(jsonObject.getJSONObject("AlignmentInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                try {
                    m_CenteringInfo = new CenteringInfoType(jsonObject.getJSONObject("CenteringInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                try {
                    m_DarkGenerationInfo = new DarkGenerationInfoType(jsonObject.getJSONObject("DarkGenerationInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                try {
                    m_ImagingInfo = new ImagingInfoType(jsonObject.getJSONObject("ImagingInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                try {
                    m_InitializationInfo = new InitializationInfoType(jsonObject.getJSONObject("InitializationInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                // Unlike the object fields, the scalar flags are cleared on failure, so reparsing
                // a message without IsReady turns isIsReadySet false while m_IsReady still holds
                // the earlier value.
                try {
                    m_IsReady = jsonObject.getBoolean("IsReady");
                    m_isIsReadySet = true;
                } catch (JSONException err) {
                    m_isIsReadySet = false;
                }

                try {
                    m_IsFakeInitialized = jsonObject.getBoolean("IsFakeInitialized");
                    m_isIsFakeInitializedSet = true;
                } catch (JSONException err) {
                    m_isIsFakeInitializedSet = false;
                }

                // A present but unknown stage still counts as set: "Stage":"PAUSED" gives m_Stage
                // = -1 and m_isStageSet = true, so isStageSet alone does not mean the stage was
                // recognised. Only a missing key clears the flag, since fromStringVal never
                // throws.
                try {
                    m_Stage = StageEnum.fromStringVal(jsonObject.getString("Stage"));
                    m_isStageSet = true;
                } catch (JSONException err) {
                    m_isStageSet = false;
                }

                // Same rule as Stage, with StateEnum's mapping: an unrecognised string is stored
                // as -1 and still sets the flag.
                try {
                    m_State = StateEnum.fromStringVal(jsonObject.getString("State"));
                    m_isStateSet = true;
                } catch (JSONException err) {
                    m_isStateSet = false;
                }
            }

            return isInitialized();
        }

        /**
         * Runs the cached state stored under 18005 through the same initializeFromJson path, so
         * cached and live messages are parsed identically.
         */
        public boolean initializeFromCache ()
        {
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(18005));
        }

        /**
         * IsReady, Stage and State are required; IsFakeInitialized and the five info objects are
         * optional and never affect this result.
         */
        public boolean areAllRequiredFieldsSet ()
        {
            return super.areAllRequiredFieldsSet() && this.isIsReadySet() && this.isStageSet() && this.isStateSet();
        }

        /**
         * Presence of an info object is a plain null test because these fields have no separate
         * flag.
         */
        public boolean isAlignmentInfoSet ()
        {
            return m_AlignmentInfo != null;
        }

        public boolean isCenteringInfoSet ()
        {
            return m_CenteringInfo != null;
        }

        public boolean isDarkGenerationInfoSet ()
        {
            return m_DarkGenerationInfo != null;
        }

        public boolean isImagingInfoSet ()
        {
            return m_ImagingInfo != null;
        }

        public boolean isInitializationInfoSet ()
        {
            return m_InitializationInfo != null;
        }

        public boolean isIsReadySet ()
        {
            return m_isIsReadySet;
        }

        public boolean isIsFakeInitializedSet ()
        {
            return m_isIsFakeInitializedSet;
        }

        public boolean isStageSet ()
        {
            return m_isStageSet;
        }

        public boolean isStateSet ()
        {
            return m_isStateSet;
        }

        public AlignmentInfoType getAlignmentInfo ()
        {
            return m_AlignmentInfo;
        }

        /**
         * Every FromCache helper builds a throwaway instance and re-reads the cache on each call.
         * Calling isXFromCacheSet and then getXFromCache therefore parses twice and may see two
         * different snapshots if the cache changes between them; one getXFromCache call with a
         * null test avoids that.
         */
        public static boolean isAlignmentInfoFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isAlignmentInfoSet();
        }

        /**
         * Returns null both when the cached JSON lacks AlignmentInfo and when the base class
         * rejected the cached state, since neither case assigns the field.
         */
        public static AlignmentInfoType getAlignmentInfoFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isAlignmentInfoSet()) {
                return cachePayload.getAlignmentInfo();
            }
            return null;
        }

        public CenteringInfoType getCenteringInfo ()
        {
            return m_CenteringInfo;
        }

        public static boolean isCenteringInfoFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isCenteringInfoSet();
        }

        /**
         * Same single-parse pattern as the alignment helper: null when CenteringInfo is absent
         * from the cache.
         */
        public static CenteringInfoType getCenteringInfoFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isCenteringInfoSet()) {
                return cachePayload.getCenteringInfo();
            }
            return null;
        }

        public DarkGenerationInfoType getDarkGenerationInfo ()
        {
            return m_DarkGenerationInfo;
        }

        public static boolean isDarkGenerationInfoFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isDarkGenerationInfoSet();
        }

        /**
         * Null when DarkGenerationInfo is absent from the cached state or the cache did not parse.
         */
        public static DarkGenerationInfoType getDarkGenerationInfoFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isDarkGenerationInfoSet()) {
                return cachePayload.getDarkGenerationInfo();
            }
            return null;
        }

        public ImagingInfoType getImagingInfo ()
        {
            return m_ImagingInfo;
        }

        public static boolean isImagingInfoFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isImagingInfoSet();
        }

        /**
         * Null when ImagingInfo is absent from the cached status; this reads the 18005 cache, not
         * the observing-list cache.
         */
        public static ImagingInfoType getImagingInfoFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isImagingInfoSet()) {
                return cachePayload.getImagingInfo();
            }
            return null;
        }

        public InitializationInfoType getInitializationInfo ()
        {
            return m_InitializationInfo;
        }

        public static boolean isInitializationInfoFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isInitializationInfoSet();
        }

        /**
         * Null when InitializationInfo is absent from the cached state or the cache did not parse.
         */
        public static InitializationInfoType getInitializationInfoFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isInitializationInfoSet()) {
                return cachePayload.getInitializationInfo();
            }
            return null;
        }

        /**
         * Returns false both when IsReady was false and when it was absent; call isIsReadySet to
         * tell the two apart.
         */
        public boolean getIsReady ()
        {
            return m_IsReady;
        }

        public static boolean isIsReadyFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isIsReadySet();
        }

        /**
         * Returns a boxed Boolean so absence can be null; assigning the result straight to a
         * boolean throws NullPointerException when the cache lacks IsReady.
         */
        public static Boolean getIsReadyFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isIsReadySet()) {
                return cachePayload.getIsReady();
            }
            return null;
        }

        /**
         * Optional field: false here can mean either an explicit false or no value, so check
         * isIsFakeInitializedSet first.
         */
        public boolean getIsFakeInitialized ()
        {
            return m_IsFakeInitialized;
        }

        public static boolean isIsFakeInitializedFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isIsFakeInitializedSet();
        }

        /**
         * Null when IsFakeInitialized was absent from the cached state, otherwise the parsed value
         * boxed.
         */
        public static Boolean getIsFakeInitializedFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isIsFakeInitializedSet()) {
                return cachePayload.getIsFakeInitialized();
            }
            return null;
        }

        /**
         * A StageEnum constant, and only meaningful when isStageSet is true; otherwise it is the
         * default 0, which equals STARTED.
         */
        public int getStage ()
        {
            return m_Stage;
        }

        public static boolean isStageFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isStageSet();
        }

        /**
         * Falls back to StageEnum.UNKNOWN (-1) when Stage is missing, which cannot be told apart
         * from a present but unrecognised stage string; use isStageFromCacheSet if the difference
         * matters.
         */
        public static int getStageFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isStageSet()) {
                return cachePayload.getStage();
            }
            return StageEnum.UNKNOWN;
        }

        /**
         * A StateEnum constant, and only meaningful when isStateSet is true; otherwise the default
         * 0 reads as IDLE.
         */
        public int getState ()
        {
            return m_State;
        }

        public static boolean isStateFromCacheSet ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isStateSet();
        }

        /**
         * Falls back to StateEnum.UNKNOWN (-1) when State is missing, the same value an
         * unrecognised state string produces.
         */
        public static int getStateFromCache ()
        {
            TaskControllerGetStatusResponseNotificationPayload cachePayload = new TaskControllerGetStatusResponseNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isStateSet()) {
                return cachePayload.getState();
            }
            return StateEnum.UNKNOWN;
        }

        /**
         * Int constants rather than a Java enum: -1 is reserved for unknown and 0 to 3 cover the
         * known stages. toStringVal and fromStringVal convert between these and the wire strings.
         */
        public static class StageEnum {
            public static final int UNKNOWN = -1;
                        /**
             *
             * Originally: "STARTED"
             *
             */
            public static final int STARTED = 0;

                        /**
             *
             * Originally: "IN_PROGRESS"
             *
             */
            public static final int IN_PROGRESS = 1;

                        /**
             *
             * Originally: "COMPLETE"
             *
             */
            public static final int COMPLETE = 2;

                        /**
             *
             * Originally: "STOPPED"
             *
             */
            public static final int STOPPED = 3;

            /**
             * Any int outside -1 to 3 maps to "UNKNOWN", so toStringVal(7) and toStringVal(-1)
             * give the same string; the explicit -1 case yields exactly what the default would.
             */
            public static String toStringVal (final int enumVal)
            {
                String stringVal = "UNKNOWN";
                switch (enumVal) {
                    case -1:
                        stringVal = "UNKNOWN";
                        break;

                    case 0:
                        stringVal = "STARTED";
                        break;

                    case 1:
                        stringVal = "IN_PROGRESS";
                        break;

                    case 2:
                        stringVal = "COMPLETE";
                        break;

                    case 3:
                        stringVal = "STOPPED";
                        break;

                    default:
                        stringVal = "UNKNOWN";
                        break;
                }
                return stringVal;
            }

            /**
             * Matching is exact and case-sensitive: "COMPLETE" gives 2 but "complete" gives -1.
             * Any unmatched string, "UNKNOWN" included, leaves enumVal at -1 because no case names
             * it.
             */
            public static int fromStringVal (final String stringVal)
            {
                // The guard is required because a switch on a null String throws
                // NullPointerException.
                if (stringVal == null) {
                    return UNKNOWN;
                }

                int enumVal = UNKNOWN;
                switch (stringVal) {
                    case "STARTED":
                        enumVal = STARTED;
                        break;

                    case "IN_PROGRESS":
                        enumVal = IN_PROGRESS;
                        break;

                    case "COMPLETE":
                        enumVal = COMPLETE;
                        break;

                    case "STOPPED":
                        enumVal = STOPPED;
                        break;
                }
                return enumVal;
            }
        }

        /**
         * Same int-constant scheme as StageEnum, with -1 for unknown and 0 to 16 for the known
         * controller states.
         */
        public static class StateEnum {
            public static final int UNKNOWN = -1;
                        /**
             *
             * Originally: "IDLE"
             *
             */
            public static final int IDLE = 0;

                        /**
             *
             * Originally: "IMAGING_OBJECT"
             *
             */
            public static final int IMAGING_OBJECT = 1;

                        /**
             *
             * Originally: "IMAGING_LIST"
             *
             */
            public static final int IMAGING_LIST = 2;

                        /**
             *
             * Originally: "CENTERING_TARGET"
             *
             */
            public static final int CENTERING_TARGET = 3;

                        /**
             *
             * Originally: "SAMPLE_CAPTURE"
             *
             */
            public static final int SAMPLE_CAPTURE = 4;

                        /**
             *
             * Originally: "INITIALIZING"
             *
             */
            public static final int INITIALIZING = 5;

                        /**
             *
             * Originally: "ALIGNING"
             *
             */
            public static final int ALIGNING = 6;

                        /**
             *
             * Originally: "FOCUSING"
             *
             */
            public static final int FOCUSING = 7;

                        /**
             *
             * Originally: "GENERATING_DARKS"
             *
             */
            public static final int GENERATING_DARKS = 8;

                        /**
             *
             * Originally: "GENERATING_FLATS"
             *
             */
            public static final int GENERATING_FLATS = 9;

                        /**
             *
             * Originally: "RESTORE_DARKS_TO_FACTORY"
             *
             */
            public static final int RESTORE_DARKS_TO_FACTORY = 10;

                        /**
             *
             * Originally: "RESTORING_FLATS_TO_FACTORY"
             *
             */
            public static final int RESTORING_FLATS_TO_FACTORY = 11;

                        /**
             *
             * Originally: "COPY_DIRECTORY_TO_FLASH_DRIVE"
             *
             */
            public static final int COPY_DIRECTORY_TO_FLASH_DRIVE = 12;

                        /**
             *
             * Originally: "COPY_ALL_DIRECTORIES_TO_FLASH_DRIVE"
             *
             */
            public static final int COPY_ALL_DIRECTORIES_TO_FLASH_DRIVE = 13;

                        /**
             *
             * Originally: "UPDATING_SYSTEM"
             *
             */
            public static final int UPDATING_SYSTEM = 14;

                        /**
             *
             * Originally: "RUNNING_FAN_TEST"
             *
             */
            public static final int RUNNING_FAN_TEST = 15;

                        /**
             *
             * Originally: "FACTORY_UPDATE"
             *
             */
            public static final int FACTORY_UPDATE = 16;

            /**
             * Any int outside -1 to 16 maps to "UNKNOWN"; for every k in that range,
             * fromStringVal(toStringVal(k)) returns k again, except that -1 comes back through the
             * no-match path.
             */
            public static String toStringVal (final int enumVal)
            {
                String stringVal = "UNKNOWN";
                switch (enumVal) {
                    case -1:
                        stringVal = "UNKNOWN";
                        break;

                    case 0:
                        stringVal = "IDLE";
                        break;

                    case 1:
                        stringVal = "IMAGING_OBJECT";
                        break;

                    case 2:
                        stringVal = "IMAGING_LIST";
                        break;

                    case 3:
                        stringVal = "CENTERING_TARGET";
                        break;

                    case 4:
                        stringVal = "SAMPLE_CAPTURE";
                        break;

                    case 5:
                        stringVal = "INITIALIZING";
                        break;

                    case 6:
                        stringVal = "ALIGNING";
                        break;

                    case 7:
                        stringVal = "FOCUSING";
                        break;

                    case 8:
                        stringVal = "GENERATING_DARKS";
                        break;

                    case 9:
                        stringVal = "GENERATING_FLATS";
                        break;

                    case 10:
                        stringVal = "RESTORE_DARKS_TO_FACTORY";
                        break;

                    case 11:
                        stringVal = "RESTORING_FLATS_TO_FACTORY";
                        break;

                    case 12:
                        stringVal = "COPY_DIRECTORY_TO_FLASH_DRIVE";
                        break;

                    case 13:
                        stringVal = "COPY_ALL_DIRECTORIES_TO_FLASH_DRIVE";
                        break;

                    case 14:
                        stringVal = "UPDATING_SYSTEM";
                        break;

                    case 15:
                        stringVal = "RUNNING_FAN_TEST";
                        break;

                    case 16:
                        stringVal = "FACTORY_UPDATE";
                        break;

                    default:
                        stringVal = "UNKNOWN";
                        break;
                }
                return stringVal;
            }

            /**
             * Each literal must match the incoming text exactly, including the differing spellings
             * RESTORE_DARKS_TO_FACTORY and RESTORING_FLATS_TO_FACTORY. Editing a case here changes
             * how incoming messages map, and toStringVal must be kept in step.
             */
            public static int fromStringVal (final String stringVal)
            {
                // Needed for the same reason as in StageEnum: switching on a null String would
                // throw.
                if (stringVal == null) {
                    return UNKNOWN;
                }

                int enumVal = UNKNOWN;
                switch (stringVal) {
                    case "IDLE":
                        enumVal = IDLE;
                        break;

                    case "IMAGING_OBJECT":
                        enumVal = IMAGING_OBJECT;
                        break;

                    case "IMAGING_LIST":
                        enumVal = IMAGING_LIST;
                        break;

                    case "CENTERING_TARGET":
                        enumVal = CENTERING_TARGET;
                        break;

                    case "SAMPLE_CAPTURE":
                        enumVal = SAMPLE_CAPTURE;
                        break;

                    case "INITIALIZING":
                        enumVal = INITIALIZING;
                        break;

                    case "ALIGNING":
                        enumVal = ALIGNING;
                        break;

                    case "FOCUSING":
                        enumVal = FOCUSING;
                        break;

                    case "GENERATING_DARKS":
                        enumVal = GENERATING_DARKS;
                        break;

                    case "GENERATING_FLATS":
                        enumVal = GENERATING_FLATS;
                        break;

                    case "RESTORE_DARKS_TO_FACTORY":
                        enumVal = RESTORE_DARKS_TO_FACTORY;
                        break;

                    case "RESTORING_FLATS_TO_FACTORY":
                        enumVal = RESTORING_FLATS_TO_FACTORY;
                        break;

                    case "COPY_DIRECTORY_TO_FLASH_DRIVE":
                        enumVal = COPY_DIRECTORY_TO_FLASH_DRIVE;
                        break;

                    case "COPY_ALL_DIRECTORIES_TO_FLASH_DRIVE":
                        enumVal = COPY_ALL_DIRECTORIES_TO_FLASH_DRIVE;
                        break;

                    case "UPDATING_SYSTEM":
                        enumVal = UPDATING_SYSTEM;
                        break;

                    case "RUNNING_FAN_TEST":
                        enumVal = RUNNING_FAN_TEST;
                        break;

                    case "FACTORY_UPDATE":
                        enumVal = FACTORY_UPDATE;
                        break;
                }
                return enumVal;
            }
        }
    }

    /**
     * Response to the observing-list request below: it carries a single ImagingInfo object and
     * reads its cache under the same 18004 id that the command sends with.
     */
    public static class TaskControllerGetObservingListInfoResponsePayload extends BaseResponsePayload {
        private ImagingInfoType m_ImagingInfo;

        public TaskControllerGetObservingListInfoResponsePayload ()
        {
            super();
        }

        public TaskControllerGetObservingListInfoResponsePayload (final String jsonString)
        {
            super();
            initializeFromString(jsonString);
        }

        public TaskControllerGetObservingListInfoResponsePayload (final JSONObject jsonObject)
        {
            super();
            initializeFromJson(jsonObject);
        }

        public boolean initializeFromString (final String jsonString)
        {
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonString));
        }

        /**
         * Same order as the status payload: the base class decides validity first, and ImagingInfo
         * is read only for a non-null, accepted object.
         */
        public boolean initializeFromJson (final JSONObject jsonObject)
        {
            super.initializeFromJson(jsonObject);
            if (isInitialized() && jsonObject != null) {
                try {
                    // A missing or non-object ImagingInfo leaves the field as before, null on a
                    // fresh instance, which then makes areAllRequiredFieldsSet false.
                    m_ImagingInfo = new ImagingInfoType(jsonObject.getJSONObject("ImagingInfo"));
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }
            }

            return isInitialized();
        }

        /**
         * Reads the cached state under 18004, the id
         * TaskControllerGetObservingListInfoCommandPayload.send passes to sendCommand.
         */
        public boolean initializeFromCache ()
        {
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(18004));
        }

        /**
         * ImagingInfo is required here, unlike in the status payload where the same kind of object
         * is optional.
         */
        public boolean areAllRequiredFieldsSet ()
        {
            return super.areAllRequiredFieldsSet() && this.isImagingInfoSet();
        }

        public boolean isImagingInfoSet ()
        {
            return m_ImagingInfo != null;
        }

        public ImagingInfoType getImagingInfo ()
        {
            return m_ImagingInfo;
        }

        public static boolean isImagingInfoFromCacheSet ()
        {
            // Builds a fresh instance and parses the cache on each call, so each call reflects the
            // cache at that moment.
            TaskControllerGetObservingListInfoResponsePayload cachePayload = new TaskControllerGetObservingListInfoResponsePayload();
            cachePayload.initializeFromCache();
            return cachePayload.isImagingInfoSet();
        }

        /**
         * Returns null when the cached response lacks ImagingInfo or did not parse; one call here
         * is enough, without a prior isImagingInfoFromCacheSet check.
         */
        public static ImagingInfoType getImagingInfoFromCache ()
        {
            TaskControllerGetObservingListInfoResponsePayload cachePayload = new TaskControllerGetObservingListInfoResponsePayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isImagingInfoSet()) {
                return cachePayload.getImagingInfo();
            }
            return null;
        }

    }

    /**
     * Outgoing request that holds one list uuid, serialises it to JSON and hands it to
     * sendCommand. It does not extend BaseResponsePayload, so it tracks its own initialized flag.
     */
    public static class TaskControllerGetObservingListInfoCommandPayload {
        private String m_ListUuid;
        /**
         * Starts true; only reset() changes it, and nothing in this class sets it back to true.
         */
        private boolean m_isInitialized = true;

        /**
         * Goes through the setter, so a null uuid is accepted and simply leaves isListUuidSet
         * false.
         */
        public TaskControllerGetObservingListInfoCommandPayload (final String listUuid)
        {
            setListUuid(listUuid);
        }

        /**
         * With org.json, putOpt skips a null value, so a null uuid yields an empty object rather
         * than a ListUuid entry. A JSONException is only logged, and the object is still returned.
         */
        public JSONObject toJson ()
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("ListUuid", m_ListUuid);
            } catch (JSONException err) {
                Log.w("OriginApi", "TaskControllerGetObservingListInfoCommandPayload.toJson() " + err.toString());
            }
            return jsonObject;
        }

        /**
         * Consults neither isInitialized nor areAllRequiredFieldsSet, so after reset() or with a
         * null uuid it still sends "{}" under 18004. The int from sendCommand is returned
         * unchanged; -1 is returned only when toJson gives null.
         */
        public int send ()
        {
            JSONObject jsonObject = toJson();
            if (jsonObject != null) {
                return OriginApiBase.sendCommand(18004, jsonObject);
            }
            return -1;
        }

        public boolean isInitialized ()
        {
            return m_isInitialized;
        }

        /**
         * After reset, areAllRequiredFieldsSet stays false even if setListUuid is called again,
         * because m_isInitialized is never restored; create a new instance instead of reusing this
         * one.
         */
        public void reset ()
        {
            m_isInitialized = false;
            m_ListUuid = null;
        }

        /**
         * True only while the payload has not been reset and the uuid is non-null.
         */
        public boolean areAllRequiredFieldsSet ()
        {
            return isInitialized() && this.isListUuidSet();
        }

        public boolean isListUuidSet ()
        {
            return m_ListUuid != null;
        }

        /**
         * Returns this so calls can be chained; the value is not validated, and passing null
         * clears it.
         */
        public TaskControllerGetObservingListInfoCommandPayload setListUuid (final String listUuid)
        {
            this.m_ListUuid = listUuid;
            return this;
        }

        public String getListUuid ()
        {
            return m_ListUuid;
        }
    }

    /**
     * Progress notification for a file transfer: an int percentage tracked by a flag plus source
     * and target paths that use null as absent.
     */
    public static class TaskControllerFileTransferStatusNotificationPayload extends BaseResponsePayload {
        /**
         * The flag is needed because the int default of 0 would otherwise look like a real 0
         * percent.
         */
        private boolean m_isPercentageCompleteSet = false;
        private int m_PercentageComplete;
        private String m_SourcePath;
        private String m_TargetPath;

        public TaskControllerFileTransferStatusNotificationPayload ()
        {
            super();
        }

        public TaskControllerFileTransferStatusNotificationPayload (final String jsonString)
        {
            super();
            initializeFromString(jsonString);
        }

        public TaskControllerFileTransferStatusNotificationPayload (final JSONObject jsonObject)
        {
            super();
            initializeFromJson(jsonObject);
        }

        public boolean initializeFromString (final String jsonString)
        {
            return initializeFromJson(OriginApiBase.JSONObjectFromString(jsonString));
        }

        /**
         * Reads all three fields only after the base class accepts the message and the object is
         * non-null, the same guard as the other payloads.
         */
        public boolean initializeFromJson (final JSONObject jsonObject)
        {
            super.initializeFromJson(jsonObject);
            if (isInitialized() && jsonObject != null) {
                try {
                    // The value is stored exactly as getInt returns it; nothing here clamps it to
                    // a percentage range.
                    m_PercentageComplete = jsonObject.getInt("PercentageComplete");
                    m_isPercentageCompleteSet = true;
                } catch (JSONException err) {
                    m_isPercentageCompleteSet = false;
                }

                try {
                    // A missing SourcePath leaves the field as before, null on a fresh instance,
                    // so isSourcePathSet reports false.
                    m_SourcePath = jsonObject.getString("SourcePath");
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }

                try {
                    // Same for TargetPath: a missing key skips the assignment and leaves the prior
                    // value.
                    m_TargetPath = jsonObject.getString("TargetPath");
                } catch (JSONException err) {
                    // Parameter is optional. Do not generate an error message.
                }
            }

            return isInitialized();
        }

        /**
         * Parses the cached state stored under 18003 through the same initializeFromJson path as
         * live notifications.
         */
        public boolean initializeFromCache ()
        {
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(18003));
        }

        /**
         * All three fields are required even though the paths are parsed as optional, so a message
         * without TargetPath still initialises but fails this check.
         */
        public boolean areAllRequiredFieldsSet ()
        {
            return super.areAllRequiredFieldsSet() && this.isPercentageCompleteSet() && this.isSourcePathSet()
                    && this.isTargetPathSet();
        }

        public boolean isPercentageCompleteSet ()
        {
            return m_isPercentageCompleteSet;
        }

        public int getPercentageComplete ()
        {
            return m_PercentageComplete;
        }

        public static boolean isPercentageCompleteFromCacheSet ()
        {
            // Builds a fresh instance and parses the cache on each call, like every FromCache
            // helper here.
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isPercentageCompleteSet();
        }

        /**
         * Returns a boxed Integer so that absence is null and stays distinct from a real 0;
         * unboxing a null result throws NullPointerException.
         */
        public static Integer getPercentageCompleteFromCache ()
        {
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isPercentageCompleteSet()) {
                return cachePayload.getPercentageComplete();
            }
            return null;
        }

        public boolean isSourcePathSet ()
        {
            return m_SourcePath != null;
        }

        public String getSourcePath ()
        {
            return m_SourcePath;
        }

        public static boolean isSourcePathFromCacheSet ()
        {
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isSourcePathSet();
        }

        /**
         * Null when the cached notification lacks SourcePath or the cache did not parse.
         */
        public static String getSourcePathFromCache ()
        {
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isSourcePathSet()) {
                return cachePayload.getSourcePath();
            }
            return null;
        }

        public boolean isTargetPathSet ()
        {
            return m_TargetPath != null;
        }

        public String getTargetPath ()
        {
            return m_TargetPath;
        }

        public static boolean isTargetPathFromCacheSet ()
        {
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            return cachePayload.isTargetPathSet();
        }

        /**
         * Null when the cached notification lacks TargetPath; each call re-reads the cache
         * independently of the SourcePath helper.
         */
        public static String getTargetPathFromCache ()
        {
            TaskControllerFileTransferStatusNotificationPayload cachePayload = new TaskControllerFileTransferStatusNotificationPayload();
            cachePayload.initializeFromCache();
            if (cachePayload.isTargetPathSet()) {
                return cachePayload.getTargetPath();
            }
            return null;
        }
    }

}
