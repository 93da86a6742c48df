/*
 * Holds telescope status records, each a nested type that parses a JSON object field by field into
 * private values and turns them back into a JSONObject. Every record keeps an initialized flag,
 * which is true only after a non-null JSON object was parsed. Each field also has a presence
 * marker: a boolean for every primitive field and a non-null test for every string. Parsing goes
 * from initializeFromString through the inherited JSONObjectFromString helper into
 * initializeFromJson, and toJson writes every field back whether or not it is present. Setters
 * mark a field present and return the record for chaining.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

// Nested info types that hold initialization, centering, alignment and object imaging data
// and convert them to and from JSON.
public class OriginApi extends OriginApiBase {

    /**
     * Progress record with a step code and four counters. The step is kept as a CurrentStepEnum
     * int rather than as its text, so it is translated on the way in and on the way out.
     */
    public static class InitializationInfoType {
        /**
         * Integer codes for the step text. These values are separate from CenteringStatusEnum,
         * where ALIGNING is 1 rather than 2, so a code must only be decoded by the enum it came
         * from.
         */
        public static class CurrentStepEnum {
            public static final int ALIGNING = 2;
            public static final int FOCUSING = 3;
            public static final int MOVING_MOUNT = 1;
            public static final int NONE = 0;
            public static final int UNKNOWN = -1;
            /**
             * Maps text to a code by exact, case-sensitive match. Null and any other text, such as
             * "aligning" or "PARKED", give UNKNOWN (-1) instead of throwing.
             */
            public static int fromStringVal(String tag) {
                if (tag == null) { return UNKNOWN; }
                switch(tag) {
                    case "NONE": return NONE;
                    case "MOVING_MOUNT": return MOVING_MOUNT;
                    case "ALIGNING": return ALIGNING;
                    case "FOCUSING": return FOCUSING;
                    default: return UNKNOWN;
                }
            }
            /**
             * Reverse of fromStringVal. Any int outside 0..3, for example 7, falls to the default
             * and is written as "UNKNOWN", so 7 does not survive a round trip.
             */
            public static String toStringVal(int e) {
                switch (e) {
                    case NONE: return "NONE";
                    case MOVING_MOUNT: return "MOVING_MOUNT";
                    case ALIGNING: return "ALIGNING";
                    case FOCUSING: return "FOCUSING";
                    case UNKNOWN:
                    default: return "UNKNOWN";
                }
            }
        }

        /**
         * Only initializeFromJson and reset change this flag; setters never do, so a record filled
         * only through setters still reports not initialized.
         */
        private boolean m_isInitialized;
        private int m_CurrentStep;
        private int m_NumPointsRemaining;
        private int m_NumPoints;
        private int m_PositionOfFocus;
        private int m_PercentageComplete;
        /**
         * Presence flags, one per primitive field. A false flag means the matching value may be
         * the default 0 or a stale value from an earlier parse.
         */
        private boolean m_isCurrentStepSet;
        private boolean m_isNumPointsRemainingSet;
        private boolean m_isNumPointsSet;
        private boolean m_isPositionOfFocusSet;
        private boolean m_isPercentageCompleteSet;
        public InitializationInfoType() {
        }
        /**
         * The boolean from initializeFromString is dropped here, so callers must check
         * isInitialized afterwards to learn whether parsing took place.
         */
        public InitializationInfoType(String jsonString) {
            initializeFromString(jsonString);
        }
        public InitializationInfoType(JSONObject json) {
            initializeFromJson(json);
        }
        /**
         * Whatever JSONObjectFromString returns is passed on; if it is null the record ends up
         * uninitialized and false is returned.
         */
        public boolean initializeFromString(String jsonString) {
            JSONObject json = JSONObjectFromString(jsonString);
            return initializeFromJson(json);
        }
        /**
         * A non-null object counts as initialized even if it carries none of the expected keys.
         * Each key is read in its own try block, so one missing or ill-typed field only clears its
         * own flag and never stops the rest. A failed key keeps its old value; only its flag
         * drops.
         */
        public boolean initializeFromJson(JSONObject json) {
            // For a null argument this flag becomes false and nothing else changes, so earlier
            // field values and presence flags remain as they were.
            m_isInitialized = (json != null);
            if (isInitialized() && (json != null)) {
                // Text that matches no known step still counts as set: for
                // {"CurrentStep":"PARKED"} the code becomes UNKNOWN (-1) and the flag is true.
                // Only a missing key, or a value getString refuses, clears the flag.
                try { m_CurrentStep = CurrentStepEnum.fromStringVal(json.getString("CurrentStep"));
                    m_isCurrentStepSet = true;
                } catch (JSONException e) { m_isCurrentStepSet = false; }
                // getInt throws JSONException when the key is absent or its value cannot be read
                // as an int, and that exception is what clears the flag.
                try { m_NumPointsRemaining = json.getInt("NumPointsRemaining");
                    m_isNumPointsRemainingSet = true;
                } catch (JSONException e) { m_isNumPointsRemainingSet = false; }
                try { m_NumPoints = json.getInt("NumPoints");
                    m_isNumPointsSet = true;
                } catch (JSONException e) { m_isNumPointsSet = false; }
                try { m_PositionOfFocus = json.getInt("PositionOfFocus");
                    m_isPositionOfFocusSet = true;
                } catch (JSONException e) { m_isPositionOfFocusSet = false; }
                try { m_PercentageComplete = json.getInt("PercentageComplete");
                    m_isPercentageCompleteSet = true;
                } catch (JSONException e) { m_isPercentageCompleteSet = false; }
            }
            return isInitialized();
        }

        /**
         * Writes all five keys even when their flags are false, so an unset step code of 0 comes
         * out as "NONE" and unset counters as 0 or their last parsed value. Each put has its own
         * try, so a failure is logged and the other keys are still written.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try { json.put("CurrentStep", CurrentStepEnum.toStringVal(m_CurrentStep)); } catch (JSONException e) { Log.w("OriginApi", "InitializationInfoType.toJson() " + e.toString()); }
            try { json.put("NumPointsRemaining", m_NumPointsRemaining); } catch (JSONException e) { Log.w("OriginApi", "InitializationInfoType.toJson() " + e.toString()); }
            try { json.put("NumPoints", m_NumPoints); } catch (JSONException e) { Log.w("OriginApi", "InitializationInfoType.toJson() " + e.toString()); }
            try { json.put("PositionOfFocus", m_PositionOfFocus); } catch (JSONException e) { Log.w("OriginApi", "InitializationInfoType.toJson() " + e.toString()); }
            try { json.put("PercentageComplete", m_PercentageComplete); } catch (JSONException e) { Log.w("OriginApi", "InitializationInfoType.toJson() " + e.toString()); }
            return json;
        }
        public boolean isInitialized() { return m_isInitialized; }
        /**
         * Clears only the flags; the stored numbers keep their values until they are overwritten.
         */
        public void reset() {
            m_isInitialized = false;
            m_isCurrentStepSet = false;
            m_isNumPointsRemainingSet = false;
            m_isNumPointsSet = false;
            m_isPositionOfFocusSet = false;
            m_isPercentageCompleteSet = false;
        }
        /**
         * True only for a record that came from a non-null JSON object and then had all five
         * fields present, either from the JSON or from setters called afterwards.
         */
        public boolean areAllRequiredFieldsSet() { return (isInitialized() && isCurrentStepSet() && isNumPointsRemainingSet() && isNumPointsSet() && isPositionOfFocusSet() && isPercentageCompleteSet()); }

        public boolean isCurrentStepSet() { return m_isCurrentStepSet; }
        /**
         * Stores any int without checking it against CurrentStepEnum; an unknown code is later
         * written as "UNKNOWN".
         */
        public InitializationInfoType setCurrentStep(int value) { m_isCurrentStepSet = true; m_CurrentStep = value; return this; }
        public int getCurrentStep() { return m_CurrentStep; }

        public boolean isNumPointsRemainingSet() { return m_isNumPointsRemainingSet; }
        public InitializationInfoType setNumPointsRemaining(int value) { m_isNumPointsRemainingSet = true; m_NumPointsRemaining = value; return this; }
        public int getNumPointsRemaining() { return m_NumPointsRemaining; }

        public boolean isNumPointsSet() { return m_isNumPointsSet; }
        public InitializationInfoType setNumPoints(int value) { m_isNumPointsSet = true; m_NumPoints = value; return this; }
        public int getNumPoints() { return m_NumPoints; }

        public boolean isPositionOfFocusSet() { return m_isPositionOfFocusSet; }
        public InitializationInfoType setPositionOfFocus(int value) { m_isPositionOfFocusSet = true; m_PositionOfFocus = value; return this; }
        public int getPositionOfFocus() { return m_PositionOfFocus; }

        public boolean isPercentageCompleteSet() { return m_isPercentageCompleteSet; }
        public InitializationInfoType setPercentageComplete(int value) { m_isPercentageCompleteSet = true; m_PercentageComplete = value; return this; }
        public int getPercentageComplete() { return m_PercentageComplete; }

    } // end of InitializationInfoType

    /**
     * Same pattern as InitializationInfoType but with only the three counters and no step code, so
     * no text translation is involved.
     */
    public static class AlignmentInfoType {
        private boolean m_isInitialized;
        private int m_NumPointsRemaining;
        private int m_NumPoints;
        private int m_PercentageComplete;
        private boolean m_isNumPointsRemainingSet;
        private boolean m_isNumPointsSet;
        private boolean m_isPercentageCompleteSet;
        public AlignmentInfoType() {
        }
        public AlignmentInfoType(String jsonString) {
            initializeFromString(jsonString);
        }
        public AlignmentInfoType(JSONObject json) {
            initializeFromJson(json);
        }
        public boolean initializeFromString(String jsonString) {
            JSONObject json = JSONObjectFromString(jsonString);
            return initializeFromJson(json);
        }
        /**
         * Same rules as the other parsers: a null object only clears the initialized flag. Each
         * counter is read on its own, so a missing one keeps its old value with its flag false.
         */
        public boolean initializeFromJson(JSONObject json) {
            m_isInitialized = (json != null);
            if (isInitialized() && (json != null)) {
                try { m_NumPointsRemaining = json.getInt("NumPointsRemaining");
                    m_isNumPointsRemainingSet = true;
                } catch (JSONException e) { m_isNumPointsRemainingSet = false; }
                try { m_NumPoints = json.getInt("NumPoints");
                    m_isNumPointsSet = true;
                } catch (JSONException e) { m_isNumPointsSet = false; }
                try { m_PercentageComplete = json.getInt("PercentageComplete");
                    m_isPercentageCompleteSet = true;
                } catch (JSONException e) { m_isPercentageCompleteSet = false; }
            }
            return isInitialized();
        }

        /**
         * All three counters are written whether or not they were set, so absent values appear as
         * 0 or as stale numbers.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try { json.put("NumPointsRemaining", m_NumPointsRemaining); } catch (JSONException e) { Log.w("OriginApi", "AlignmentInfoType.toJson() " + e.toString()); }
            try { json.put("NumPoints", m_NumPoints); } catch (JSONException e) { Log.w("OriginApi", "AlignmentInfoType.toJson() " + e.toString()); }
            try { json.put("PercentageComplete", m_PercentageComplete); } catch (JSONException e) { Log.w("OriginApi", "AlignmentInfoType.toJson() " + e.toString()); }
            return json;
        }
        public boolean isInitialized() { return m_isInitialized; }
        /**
         * Counter values are kept, and a later toJson still emits them even though the flags are
         * false.
         */
        public void reset() {
            m_isInitialized = false;
            m_isNumPointsRemainingSet = false;
            m_isNumPointsSet = false;
            m_isPercentageCompleteSet = false;
        }
        public boolean areAllRequiredFieldsSet() { return (isInitialized() && isNumPointsRemainingSet() && isNumPointsSet() && isPercentageCompleteSet()); }

        public boolean isNumPointsRemainingSet() { return m_isNumPointsRemainingSet; }
        public AlignmentInfoType setNumPointsRemaining(int value) { m_isNumPointsRemainingSet = true; m_NumPointsRemaining = value; return this; }
        public int getNumPointsRemaining() { return m_NumPointsRemaining; }

        public boolean isNumPointsSet() { return m_isNumPointsSet; }
        public AlignmentInfoType setNumPoints(int value) { m_isNumPointsSet = true; m_NumPoints = value; return this; }
        public int getNumPoints() { return m_NumPoints; }

        public boolean isPercentageCompleteSet() { return m_isPercentageCompleteSet; }
        public AlignmentInfoType setPercentageComplete(int value) { m_isPercentageCompleteSet = true; m_PercentageComplete = value; return this; }
        public int getPercentageComplete() { return m_PercentageComplete; }

    } // end of AlignmentInfoType

    /**
     * Holds a single status code. The enum's 0 is SLEWING, so a record whose status was never set
     * writes "SLEWING" from toJson rather than "UNKNOWN".
     */
    public static class CenteringInfoType {
        /**
         * Codes here differ from CurrentStepEnum, with ALIGNING as 1 and FOCUSING as 2, so the two
         * enums cannot share stored ints.
         */
        public static class CenteringStatusEnum {
            public static final int ALIGNING = 1;
            public static final int FOCUSING = 2;
            public static final int SLEWING = 0;
            public static final int UNKNOWN = -1;
            /**
             * Exact match only: null and any other text become UNKNOWN (-1). toStringVal maps
             * every other int, including -1, back to "UNKNOWN".
             */
            public static int fromStringVal(String tag) {
                if (tag == null) { return UNKNOWN; }
                switch(tag) {
                    case "SLEWING": return SLEWING;
                    case "ALIGNING": return ALIGNING;
                    case "FOCUSING": return FOCUSING;
                    default: return UNKNOWN;
                }
            }
            public static String toStringVal(int e) {
                switch(e) {
                    case SLEWING: return "SLEWING";
                    case ALIGNING: return "ALIGNING";
                    case FOCUSING: return "FOCUSING";
                    case UNKNOWN:
                    default: return "UNKNOWN";
                }
            }
        }

        private boolean m_isInitialized;
        private int m_CenteringStatus;
        private boolean m_isCenteringStatusSet;
        public CenteringInfoType() {
        }
        public CenteringInfoType(String jsonString) {
            initializeFromString(jsonString);
        }
        public CenteringInfoType(JSONObject json) {
            initializeFromJson(json);
        }
        public boolean initializeFromString(String jsonString) {
            JSONObject json = JSONObjectFromString(jsonString);
            return initializeFromJson(json);
        }
        public boolean initializeFromJson(JSONObject json) {
            m_isInitialized = (json != null);
            if (isInitialized() && (json != null)) {
                // An unrecognized status string still sets the flag, with UNKNOWN stored as the
                // code.
                try { m_CenteringStatus = CenteringStatusEnum.fromStringVal(json.getString("CenteringStatus"));
                    m_isCenteringStatusSet = true;
                } catch (JSONException e) { m_isCenteringStatusSet = false; }
            }
            return isInitialized();
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try { json.put("CenteringStatus", CenteringStatusEnum.toStringVal(m_CenteringStatus)); } catch (JSONException e) { Log.w("OriginApi", "CenteringInfoType.toJson() " + e.toString()); }
            return json;
        }
        public boolean isInitialized() { return m_isInitialized; }
        public void reset() {
            m_isInitialized = false;
            m_isCenteringStatusSet = false;
        }
        /**
         * Requires both a successful parse and a status. setCenteringStatus alone is not enough,
         * because it leaves the initialized flag false.
         */
        public boolean areAllRequiredFieldsSet() { return (isInitialized() && isCenteringStatusSet()); }

        public boolean isCenteringStatusSet() { return m_isCenteringStatusSet; }
        public CenteringInfoType setCenteringStatus(int value) { m_isCenteringStatusSet = true; m_CenteringStatus = value; return this; }
        public int getCenteringStatus() { return m_CenteringStatus; }

    } // end of CenteringInfoType

    /**
     * Imaging progress record that mixes strings, an int depth, two double times and a status code
     * decoded with TaskStatusEnum, which this type takes from the enclosing scope.
     */
    public static class ObjectImagingInfoType {
        private boolean m_isInitialized;
        /**
         * The three String fields have no presence flags; null means not set. That is why reset
         * nulls them and their is...Set methods test for null.
         */
        private String m_ObjectName;
        private String m_Uuid;
        private int m_StackDepth;
        private double m_TotalTime;
        private double m_RemainingTime;
        private String m_MinimumStartTime;
        private int m_StackingStatus;
        private boolean m_isStackDepthSet;
        private boolean m_isTotalTimeSet;
        private boolean m_isRemainingTimeSet;
        private boolean m_isStackingStatusSet;
        public ObjectImagingInfoType() {
        }
        public ObjectImagingInfoType(String jsonString) {
            initializeFromString(jsonString);
        }
        public ObjectImagingInfoType(JSONObject json) {
            initializeFromJson(json);
        }
        public boolean initializeFromString(String jsonString) {
            JSONObject json = JSONObjectFromString(jsonString);
            return initializeFromJson(json);
        }
        /**
         * Strings are read with getString and, when absent, keep whatever they held before. The
         * numeric and status fields clear their flags instead.
         */
        public boolean initializeFromJson(JSONObject json) {
            m_isInitialized = (json != null);
            if (isInitialized() && (json != null)) {
                try { m_ObjectName = json.getString("ObjectName");
                } catch (JSONException e) { /* String not set, default already OK - modify this if default should not be OK */ }
                try { m_Uuid = json.getString("Uuid");
                } catch (JSONException e) { /* String not set, default already OK - modify this if default should not be OK */ }
                try { m_StackDepth = json.getInt("StackDepth");
                    m_isStackDepthSet = true;
                } catch (JSONException e) { m_isStackDepthSet = false; }
                // getDouble accepts any JSON number, so an integer such as 30 is stored as 30.0
                // and marks the time as set.
                try { m_TotalTime = json.getDouble("TotalTime");
                    m_isTotalTimeSet = true;
                } catch (JSONException e) { m_isTotalTimeSet = false; }
                try { m_RemainingTime = json.getDouble("RemainingTime");
                    m_isRemainingTimeSet = true;
                } catch (JSONException e) { m_isRemainingTimeSet = false; }
                try { m_MinimumStartTime = json.getString("MinimumStartTime");
                } catch (JSONException e) { /* String not set, default already OK - modify this if default should not be OK */ }
                // The stored status is whatever TaskStatusEnum.fromStringVal returns for the text,
                // and a present key always sets the flag.
                try { m_StackingStatus = TaskStatusEnum.fromStringVal(json.getString("StackingStatus"));
                    m_isStackingStatusSet = true;
                } catch (JSONException e) { m_isStackingStatusSet = false; }
            }
            return isInitialized();
        }

        /**
         * Unlike the other types, one try block covers every put. An exception on one key stops
         * all later keys from being written, and the partly filled object is still returned.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // putOpt skips a null value, so unset strings are left out of the output rather
                // than written as JSON null.
                json.putOpt("ObjectName", m_ObjectName);
                json.putOpt("Uuid", m_Uuid);
                json.put("StackDepth", m_StackDepth);
                // org.json rejects NaN and infinite doubles with JSONException. A TotalTime of NaN
                // would end the block here, leaving RemainingTime, MinimumStartTime and
                // StackingStatus out of the result.
                json.put("TotalTime", m_TotalTime);
                json.put("RemainingTime", m_RemainingTime);
                json.putOpt("MinimumStartTime", m_MinimumStartTime);
                json.put("StackingStatus", TaskStatusEnum.toStringVal(m_StackingStatus));
            } catch (JSONException e) { Log.w("OriginApi", "ObjectImagingInfoType.toJson() " + e.toString()); }
            return json;
        }
        public boolean isInitialized() { return m_isInitialized; }
        /**
         * Strings are nulled because null is their only unset marker. The numeric values stay as
         * they were, with only their flags cleared.
         */
        public void reset() {
            m_isInitialized = false;
            m_ObjectName = null;
            m_Uuid = null;
            m_isStackDepthSet = false;
            m_isTotalTimeSet = false;
            m_isRemainingTimeSet = false;
            m_MinimumStartTime = null;
            m_isStackingStatusSet = false;
        }
        /**
         * Requires all three strings to be non-null, as well as the four flags and a successful
         * parse. For example, a parsed object lacking "MinimumStartTime" fails this even though
         * every numeric field is present.
         */
        public boolean areAllRequiredFieldsSet() { return (isInitialized() && isObjectNameSet() && isUuidSet() && isStackDepthSet() && isTotalTimeSet() && isRemainingTimeSet() && isMinimumStartTimeSet() && isStackingStatusSet()); }

        public boolean isObjectNameSet() { return m_ObjectName != null; }
        /**
         * Passing null here clears the field, since presence is judged by null alone.
         */
        public ObjectImagingInfoType setObjectName(String value) { m_ObjectName = value; return this; }
        public String getObjectName() { return m_ObjectName; }

        public boolean isUuidSet() { return m_Uuid != null; }
        public ObjectImagingInfoType setUuid(String value) { m_Uuid = value; return this; }
        public String getUuid() { return m_Uuid; }

        public boolean isStackDepthSet() { return m_isStackDepthSet; }
        public ObjectImagingInfoType setStackDepth(int value) { m_isStackDepthSet = true; m_StackDepth = value; return this; }
        public int getStackDepth() { return m_StackDepth; }

        public boolean isTotalTimeSet() { return m_isTotalTimeSet; }
        public ObjectImagingInfoType setTotalTime(double value) { m_isTotalTimeSet = true; m_TotalTime = value; return this; }
        public double getTotalTime() { return m_TotalTime; }

        public boolean isRemainingTimeSet() { return m_isRemainingTimeSet; }
        public ObjectImagingInfoType setRemainingTime(double value) { m_isRemainingTimeSet = true; m_RemainingTime = value; return this; }
        public double getRemainingTime() { return m_RemainingTime; }

        public boolean isMinimumStartTimeSet() { return m_MinimumStartTime != null; }
        public ObjectImagingInfoType setMinimumStartTime(String value) { m_MinimumStartTime = value; return this; }
        public String getMinimumStartTime() { return m_MinimumStartTime; }

        public boolean isStackingStatusSet() { return m_isStackingStatusSet; }
        public ObjectImagingInfoType setStackingStatus(int value) { m_isStackingStatusSet = true; m_StackingStatus = value; return this; }
        public int getStackingStatus() { return m_StackingStatus; }

    } // end of ObjectImagingInfoType
}
