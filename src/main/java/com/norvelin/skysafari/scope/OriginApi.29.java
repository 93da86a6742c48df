/*
 * Holds value types that carry progress reports as JSON objects, each converting in both
 * directions between a JSONObject and typed fields. Every field is paired with a boolean flag that
 * records whether it was actually read from JSON or assigned through a setter, so callers can tell
 * a real zero or false from an absent one. Parsing goes through initializeFromJson, which reads
 * each key in its own try block, so one bad or missing key clears only its own flag. String-valued
 * enumerations are stored as int constants and mapped to and from their wire names by small
 * fromStringVal/toStringVal helpers.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested types are static, so they can be created and parsed without any OriginApi instance.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Carries one progress report with ten values: a phase stage, a percentage, a step code,
     * several completion booleans, a focus position, and two optional values (CameraOrientation
     * and CurrentStarLocation) that are neither required nor always serialized.
     */
    static public class FATestInfoType {

        /**
         * Int constants for the FATestStep wire strings, with UNKNOWN as the shared sentinel for
         * anything unrecognized.
         */
        static public class FATestStepEnum {

            public static final int UNKNOWN = -1;

            public static final int IDLE = 0;
            public static final int CHECKING_ORIENTATION = 1;
            public static final int MOVING_STAR = 2;
            public static final int AUTO_FOCUSING = 3;
            public static final int MANUAL_CAPTURE = 4;
            public static final int AUTO_CAPTURE = 5;

            /**
             * Maps an exact, case-sensitive wire name to its constant, so "MOVING_STAR" gives 2
             * while "moving_star" or "" fall to default and give UNKNOWN (-1); the null check
             * comes first because a switch on a null String throws NullPointerException.
             */
            static public int fromStringVal(String v) {
                if (v == null) return UNKNOWN;
                switch (v) {
                    case "IDLE":
                        return IDLE;
                    case "CHECKING_ORIENTATION":
                        return CHECKING_ORIENTATION;
                    case "MOVING_STAR":
                        return MOVING_STAR;
                    case "AUTO_FOCUSING":
                        return AUTO_FOCUSING;
                    case "MANUAL_CAPTURE":
                        return MANUAL_CAPTURE;
                    case "AUTO_CAPTURE":
                        return AUTO_CAPTURE;
                    default:
                        return UNKNOWN;
                }
            }

            /**
             * Starts from "UNKNOWN" and overwrites it only for a known constant, so toStringVal(7)
             * or toStringVal(-1) both give "UNKNOWN", and fromStringVal of that result gives -1
             * again, keeping the round trip stable.
             */
            static public String toStringVal(int v) {
                String s = "UNKNOWN";
                switch (v) {
                    case IDLE:
                        s = "IDLE";
                        break;
                    case CHECKING_ORIENTATION:
                        s = "CHECKING_ORIENTATION";
                        break;
                    case MOVING_STAR:
                        s = "MOVING_STAR";
                        break;
                    case AUTO_FOCUSING:
                        s = "AUTO_FOCUSING";
                        break;
                    case MANUAL_CAPTURE:
                        s = "MANUAL_CAPTURE";
                        break;
                    case AUTO_CAPTURE:
                        s = "AUTO_CAPTURE";
                        break;
                }
                return s;
            }
        }

        /**
         * Int constants for the CurrentStarLocation wire strings, using the same UNKNOWN = -1
         * sentinel and mapping pattern as FATestStepEnum.
         */
        static public class CurrentStarLocationEnum {

            public static final int UNKNOWN = -1;

            public static final int CENTER = 0;
            public static final int LOWER_LEFT = 1;
            public static final int LOWER_RIGHT = 2;
            public static final int UPPER_LEFT = 3;
            public static final int UPPER_RIGHT = 4;

            /**
             * Exact, case-sensitive lookup; null, an empty string or any other spelling all give
             * UNKNOWN, for example "CENTER" gives 0 but "Center" gives -1.
             */
            static public int fromStringVal(String v) {
                if (v == null) return UNKNOWN;
                switch (v) {
                    case "CENTER":
                        return CENTER;
                    case "LOWER_LEFT":
                        return LOWER_LEFT;
                    case "LOWER_RIGHT":
                        return LOWER_RIGHT;
                    case "UPPER_LEFT":
                        return UPPER_LEFT;
                    case "UPPER_RIGHT":
                        return UPPER_RIGHT;
                    default:
                        return UNKNOWN;
                }
            }

            /**
             * Any int outside 0..4 serializes as "UNKNOWN", so an unset field whose value is still
             * 0 writes "CENTER".
             */
            static public String toStringVal(int v) {
                String s = "UNKNOWN";
                switch (v) {
                    case CENTER:
                        s = "CENTER";
                        break;
                    case LOWER_LEFT:
                        s = "LOWER_LEFT";
                        break;
                    case LOWER_RIGHT:
                        s = "LOWER_RIGHT";
                        break;
                    case UPPER_LEFT:
                        s = "UPPER_LEFT";
                        break;
                    case UPPER_RIGHT:
                        s = "UPPER_RIGHT";
                        break;
                }
                return s;
            }
        }


        /// data members
        private boolean m_isInitialized;
        /**
         * Each m_is...Set flag says whether the value beside it is meaningful; the value itself
         * may be a stale or default number when its flag is false.
         */
        private boolean m_isPhaseStageSet;
        private int m_PhaseStage;
        private boolean m_isPercentageCompletedSet;
        private int m_PercentageCompleted;
        private boolean m_isFATestStepSet;
        private int m_FATestStep;
        private boolean m_isIsCameraOrientedSet;
        private boolean m_IsCameraOriented;
        private boolean m_isCameraOrientationSet;
        /**
         * Optional: toJson writes this only when its flag is set, and areAllRequiredFieldsSet
         * ignores it.
         */
        private double m_CameraOrientation;
        private boolean m_isMovingStarCompletedSet;
        private boolean m_MovingStarCompleted;
        private boolean m_isIsAutoFocusCompletedSet;
        private boolean m_IsAutoFocusCompleted;
        private boolean m_isFocusPositionSet;
        private int m_FocusPosition;
        private boolean m_isIsAutoCaptureCompletedSet;
        private boolean m_IsAutoCaptureCompleted;
        private boolean m_isCurrentStarLocationSet;
        /**
         * Optional in the same way as CameraOrientation: written only when set and not checked by
         * areAllRequiredFieldsSet.
         */
        private int m_CurrentStarLocation;

        /// constructors
        public FATestInfoType() {
        }

        /**
         * The boolean from initializeFromString is discarded here, so callers must check
         * isInitialized afterwards to learn whether the string parsed.
         */
        public FATestInfoType(String s) {
            initializeFromString(s);
        }

        public FATestInfoType(JSONObject j) {
            initializeFromJson(j);
        }

        /**
         * Succeeds only when JSONObjectFromString yields a non-null object; a null result leaves
         * the instance uninitialized.
         */
        public boolean initializeFromString(String s) {
            return initializeFromJson(JSONObjectFromString(s));
        }

        /**
         * Returns true whenever j is non-null, even if every key is missing, so a true result does
         * not mean the fields are usable; check areAllRequiredFieldsSet for that.
         */
        public boolean initializeFromJson(JSONObject j) {

            // On a null j the per-field flags are left as they were, but areAllRequiredFieldsSet
            // still reports false because it checks this flag first.
            m_isInitialized = (j != null);

            if (isInitialized() && j != null) {

                // Each key is read in its own try block so one missing or mistyped key only clears
                // its own flag and the rest still parse.
                try {
                    // PhaseStage travels as a string mapped through TaskStatusEnum; the flag is
                    // set whenever the key holds a value getString accepts, whatever int the
                    // mapping yields.
                    m_PhaseStage = TaskStatusEnum.fromStringVal(j.getString("PhaseStage"));
                    m_isPhaseStageSet = true;
                } catch (JSONException e) {
                    m_isPhaseStageSet = false;
                }

                try {
                    // getInt throws before the assignment on a missing or non-numeric value, so
                    // the old number stays in m_PercentageCompleted while its flag becomes false;
                    // org.json coerces numeric values such as 42.7 to 42.
                    m_PercentageCompleted = j.getInt("PercentageCompleted");
                    m_isPercentageCompletedSet = true;
                } catch (JSONException e) {
                    m_isPercentageCompletedSet = false;
                }

                try {
                    // An unrecognized step name such as "PAUSED" still sets the flag, with the
                    // value UNKNOWN (-1); only a missing key clears it.
                    m_FATestStep = FATestStepEnum.fromStringVal(j.getString("FATestStep"));
                    m_isFATestStepSet = true;
                } catch (JSONException e) {
                    m_isFATestStepSet = false;
                }

                try {
                    m_IsCameraOriented = j.getBoolean("IsCameraOriented");
                    m_isIsCameraOrientedSet = true;
                } catch (JSONException e) {
                    m_isIsCameraOrientedSet = false;
                }

                try {
                    // getDouble also accepts integral JSON numbers, so 90 is read as 90.0.
                    m_CameraOrientation = j.getDouble("CameraOrientation");
                    m_isCameraOrientationSet = true;
                } catch (JSONException e) {
                    m_isCameraOrientationSet = false;
                }

                try {
                    m_MovingStarCompleted = j.getBoolean("MovingStarCompleted");
                    m_isMovingStarCompletedSet = true;
                } catch (JSONException e) {
                    m_isMovingStarCompletedSet = false;
                }

                try {
                    m_IsAutoFocusCompleted = j.getBoolean("IsAutoFocusCompleted");
                    m_isIsAutoFocusCompletedSet = true;
                } catch (JSONException e) {
                    m_isIsAutoFocusCompletedSet = false;
                }

                try {
                    m_FocusPosition = j.getInt("FocusPosition");
                    m_isFocusPositionSet = true;
                } catch (JSONException e) {
                    m_isFocusPositionSet = false;
                }

                try {
                    m_IsAutoCaptureCompleted = j.getBoolean("IsAutoCaptureCompleted");
                    m_isIsAutoCaptureCompletedSet = true;
                } catch (JSONException e) {
                    m_isIsAutoCaptureCompletedSet = false;
                }

                try {
                    // As with FATestStep, an unrecognized location name yields UNKNOWN with the
                    // flag still set.
                    m_CurrentStarLocation = CurrentStarLocationEnum.fromStringVal(j.getString("CurrentStarLocation"));
                    m_isCurrentStarLocationSet = true;
                } catch (JSONException e) {
                    m_isCurrentStarLocationSet = false;
                }
            }
            return isInitialized();
        }

        /**
         * Builds a new object on each call; required values are written whether or not their flags
         * are set, so an unset field appears with its current value, such as 0 or false.
         */
        public JSONObject toJson() {
            JSONObject j = new JSONObject();

            try {
                // Written even when m_isPhaseStageSet is false, using whatever name TaskStatusEnum
                // gives the current int.
                j.put("PhaseStage", TaskStatusEnum.toStringVal(m_PhaseStage));
                j.put("PercentageCompleted", m_PercentageCompleted);
                // An unset step still holds the default 0 and so serializes as "IDLE".
                j.put("FATestStep", FATestStepEnum.toStringVal(m_FATestStep));
                j.put("IsCameraOriented", m_IsCameraOriented);
                // Only the two optional values are guarded by their flags, so a reader cannot
                // receive a CameraOrientation that was never set.
                if (isCameraOrientationSet()) {
                j.put("CameraOrientation", m_CameraOrientation);
                }
                j.put("MovingStarCompleted", m_MovingStarCompleted);
                j.put("IsAutoFocusCompleted", m_IsAutoFocusCompleted);
                j.put("FocusPosition", m_FocusPosition);
                j.put("IsAutoCaptureCompleted", m_IsAutoCaptureCompleted);
                if (isCurrentStarLocationSet()) {
                j.put("CurrentStarLocation", CurrentStarLocationEnum.toStringVal(m_CurrentStarLocation));
                }
            } catch (JSONException e) {
                Log.w("OriginApi", "FATestInfoType.toJson() " + e.toString());
            }

            return j;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /// resets object to invalid state
        public void reset() {
            // Clears only the flags; the stored values stay in place and reappear if a later
            // setter or parse sets a flag without changing the value.
            m_isInitialized = false;
            m_isPhaseStageSet = false;
            m_isPercentageCompletedSet = false;
            m_isFATestStepSet = false;
            m_isIsCameraOrientedSet = false;
            m_isCameraOrientationSet = false;
            m_isMovingStarCompletedSet = false;
            m_isIsAutoFocusCompletedSet = false;
            m_isFocusPositionSet = false;
            m_isIsAutoCaptureCompletedSet = false;
            m_isCurrentStarLocationSet = false;
        }

        /**
         * Setters never set m_isInitialized, so an instance built with the no-argument constructor
         * and filled only through setters always reports false here; only a non-null
         * initializeFromJson call makes it true.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                   && isPhaseStageSet()
                   && isPercentageCompletedSet()
                   && isFATestStepSet()
                   && isIsCameraOrientedSet()
                   && isMovingStarCompletedSet()
                   && isIsAutoFocusCompletedSet()
                   && isFocusPositionSet()
                   && isIsAutoCaptureCompletedSet();
        }

        /// accessors
        public boolean isPhaseStageSet() {
            return m_isPhaseStageSet;
        }

        /**
         * Each setter marks its field as set and returns this so calls can be chained.
         */
        public FATestInfoType setPhaseStage(int v) {
            m_isPhaseStageSet = true;
            m_PhaseStage = v;
            return this;
        }

        /**
         * Returns the stored int whether or not isPhaseStageSet is true; check the flag first to
         * tell an absent value from a real 0.
         */
        public int getPhaseStage() {
            return m_PhaseStage;
        }

        public boolean isPercentageCompletedSet() {
            return m_isPercentageCompletedSet;
        }

        public FATestInfoType setPercentageCompleted(int v) {
            m_isPercentageCompletedSet = true;
            m_PercentageCompleted = v;
            return this;
        }

        public int getPercentageCompleted() {
            return m_PercentageCompleted;
        }

        public boolean isFATestStepSet() {
            return m_isFATestStepSet;
        }

        public FATestInfoType setFATestStep(int v) {
            m_isFATestStepSet = true;
            m_FATestStep = v;
            return this;
        }

        public int getFATestStep() {
            return m_FATestStep;
        }

        /**
         * Flag for the boolean IsCameraOriented; it is separate from isCameraOrientationSet, which
         * covers the double CameraOrientation.
         */
        public boolean isIsCameraOrientedSet() {
            return m_isIsCameraOrientedSet;
        }

        public FATestInfoType setIsCameraOriented(boolean v) {
            m_isIsCameraOrientedSet = true;
            m_IsCameraOriented = v;
            return this;
        }

        public boolean getIsCameraOriented() {
            return m_IsCameraOriented;
        }

        /**
         * Flag for the optional double CameraOrientation, which also decides whether toJson writes
         * that key.
         */
        public boolean isCameraOrientationSet() {
            return m_isCameraOrientationSet;
        }

        public FATestInfoType setCameraOrientation(double v) {
            m_isCameraOrientationSet = true;
            m_CameraOrientation = v;
            return this;
        }

        public double getCameraOrientation() {
            return m_CameraOrientation;
        }

        public boolean isMovingStarCompletedSet() {
            return m_isMovingStarCompletedSet;
        }

        public FATestInfoType setMovingStarCompleted(boolean v) {
            m_isMovingStarCompletedSet = true;
            m_MovingStarCompleted = v;
            return this;
        }

        public boolean getMovingStarCompleted() {
            return m_MovingStarCompleted;
        }

        public boolean isIsAutoFocusCompletedSet() {
            return m_isIsAutoFocusCompletedSet;
        }

        public FATestInfoType setIsAutoFocusCompleted(boolean v) {
            m_isIsAutoFocusCompletedSet = true;
            m_IsAutoFocusCompleted = v;
            return this;
        }

        public boolean getIsAutoFocusCompleted() {
            return m_IsAutoFocusCompleted;
        }

        public boolean isFocusPositionSet() {
            return m_isFocusPositionSet;
        }

        public FATestInfoType setFocusPosition(int v) {
            m_isFocusPositionSet = true;
            m_FocusPosition = v;
            return this;
        }

        public int getFocusPosition() {
            return m_FocusPosition;
        }

        public boolean isIsAutoCaptureCompletedSet() {
            return m_isIsAutoCaptureCompletedSet;
        }

        public FATestInfoType setIsAutoCaptureCompleted(boolean v) {
            m_isIsAutoCaptureCompletedSet = true;
            m_IsAutoCaptureCompleted = v;
            return this;
        }

        public boolean getIsAutoCaptureCompleted() {
            return m_IsAutoCaptureCompleted;
        }

        public boolean isCurrentStarLocationSet() {
            return m_isCurrentStarLocationSet;
        }

        public FATestInfoType setCurrentStarLocation(int v) {
            m_isCurrentStarLocationSet = true;
            m_CurrentStarLocation = v;
            return this;
        }

        public int getCurrentStarLocation() {
            return m_CurrentStarLocation;
        }

    }

    /**
     * Carries a phase stage and a percentage, both required, using the same flag-per-field parsing
     * and serialization scheme as FATestInfoType.
     */
    static public class FlatGenerationInfoType {

        /// data members
        private boolean m_isInitialized;
        private boolean m_isPhaseStageSet;
        private int m_PhaseStage;
        private boolean m_isPercentageCompletedSet;
        private int m_PercentageCompleted;

        /// constructors
        public FlatGenerationInfoType() {
        }

        public FlatGenerationInfoType(String s) {
            initializeFromString(s);
        }

        public FlatGenerationInfoType(JSONObject j) {
            initializeFromJson(j);
        }

        public boolean initializeFromString(String s) {
            return initializeFromJson(JSONObjectFromString(s));
        }

        /**
         * Same contract as FATestInfoType.initializeFromJson: true for any non-null j, with each
         * flag reflecting only its own key.
         */
        public boolean initializeFromJson(JSONObject j) {

            m_isInitialized = (j != null);

            if (isInitialized() && j != null) {

                try {
                    m_PhaseStage = TaskStatusEnum.fromStringVal(j.getString("PhaseStage"));
                    m_isPhaseStageSet = true;
                } catch (JSONException e) {
                    m_isPhaseStageSet = false;
                }

                try {
                    m_PercentageCompleted = j.getInt("PercentageCompleted");
                    m_isPercentageCompletedSet = true;
                } catch (JSONException e) {
                    m_isPercentageCompletedSet = false;
                }
            }
            return isInitialized();
        }

        /**
         * Both values are written whatever their flags say, so an unparsed percentage is written
         * as its current number, 0 on a fresh instance.
         */
        public JSONObject toJson() {
            JSONObject j = new JSONObject();

            try {
                j.put("PhaseStage", TaskStatusEnum.toStringVal(m_PhaseStage));
                j.put("PercentageCompleted", m_PercentageCompleted);
            } catch (JSONException e) {
                Log.w("OriginApi", "FlatGenerationInfoType.toJson() " + e.toString());
            }

            return j;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /// resets object to invalid state
        public void reset() {
            m_isInitialized = false;
            m_isPhaseStageSet = false;
            m_isPercentageCompletedSet = false;
        }

        /**
         * False until a non-null initializeFromJson call has run, even if both setters were used.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                   && isPhaseStageSet()
                   && isPercentageCompletedSet();
        }

        /// accessors
        public boolean isPhaseStageSet() {
            return m_isPhaseStageSet;
        }

        public FlatGenerationInfoType setPhaseStage(int v) {
            m_isPhaseStageSet = true;
            m_PhaseStage = v;
            return this;
        }

        public int getPhaseStage() {
            return m_PhaseStage;
        }

        public boolean isPercentageCompletedSet() {
            return m_isPercentageCompletedSet;
        }

        public FlatGenerationInfoType setPercentageCompleted(int v) {
            m_isPercentageCompletedSet = true;
            m_PercentageCompleted = v;
            return this;
        }

        public int getPercentageCompleted() {
            return m_PercentageCompleted;
        }

    }

    /**
     * Carries exposure, ISO, binning and percentage values, all four required, using the same
     * flag-per-field parsing and serialization scheme as the other two types.
     */
    static public class DarkGenerationInfoType {

        /// data members
        private boolean m_isInitialized;
        private boolean m_isCurrentExposureSet;
        private double m_CurrentExposure;
        private boolean m_isCurrentISOSet;
        private int m_CurrentISO;
        private boolean m_isCurrentBinningSet;
        private int m_CurrentBinning;
        private boolean m_isPercentageCompleteSet;
        private int m_PercentageComplete;

        /// constructors
        public DarkGenerationInfoType() {
        }

        public DarkGenerationInfoType(String s) {
            initializeFromString(s);
        }

        public DarkGenerationInfoType(JSONObject j) {
            initializeFromJson(j);
        }

        public boolean initializeFromString(String s) {
            return initializeFromJson(JSONObjectFromString(s));
        }

        /**
         * Returns true for any non-null j; a key missing from j clears only its own flag.
         */
        public boolean initializeFromJson(JSONObject j) {

            m_isInitialized = (j != null);

            if (isInitialized() && j != null) {

                try {
                    // Read with getDouble, so an integral JSON value such as 2 becomes 2.0.
                    m_CurrentExposure = j.getDouble("CurrentExposure");
                    m_isCurrentExposureSet = true;
                } catch (JSONException e) {
                    m_isCurrentExposureSet = false;
                }

                try {
                    m_CurrentISO = j.getInt("CurrentISO");
                    m_isCurrentISOSet = true;
                } catch (JSONException e) {
                    m_isCurrentISOSet = false;
                }

                try {
                    m_CurrentBinning = j.getInt("CurrentBinning");
                    m_isCurrentBinningSet = true;
                } catch (JSONException e) {
                    m_isCurrentBinningSet = false;
                }

                try {
                    // This type reads and writes the key "PercentageComplete", not
                    // "PercentageCompleted" as the other two types do, so keys from one type are
                    // not picked up by another.
                    m_PercentageComplete = j.getInt("PercentageComplete");
                    m_isPercentageCompleteSet = true;
                } catch (JSONException e) {
                    m_isPercentageCompleteSet = false;
                }
            }
            return isInitialized();
        }

        /**
         * All four values are written unconditionally; a NaN exposure makes put throw on the first
         * key, so the object returned is empty.
         */
        public JSONObject toJson() {
            JSONObject j = new JSONObject();

            try {
                j.put("CurrentExposure", m_CurrentExposure);
                j.put("CurrentISO", m_CurrentISO);
                j.put("CurrentBinning", m_CurrentBinning);
                j.put("PercentageComplete", m_PercentageComplete);
            } catch (JSONException e) {
                Log.w("OriginApi", "DarkGenerationInfoType.toJson() " + e.toString());
            }

            return j;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /// resets object to invalid state
        public void reset() {
            m_isInitialized = false;
            m_isCurrentExposureSet = false;
            m_isCurrentISOSet = false;
            m_isCurrentBinningSet = false;
            m_isPercentageCompleteSet = false;
        }

        /**
         * Requires all four flags plus a prior non-null initializeFromJson call, since setters
         * never mark the instance initialized.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized()
                   && isCurrentExposureSet()
                   && isCurrentISOSet()
                   && isCurrentBinningSet()
                   && isPercentageCompleteSet();
        }

        /// accessors
        public boolean isCurrentExposureSet() {
            return m_isCurrentExposureSet;
        }

        /**
         * Chainable like the other setters; it stores the double unchanged, so a NaN set here
         * makes the next toJson call return an empty object.
         */
        public DarkGenerationInfoType setCurrentExposure(double v) {
            m_isCurrentExposureSet = true;
            m_CurrentExposure = v;
            return this;
        }

        public double getCurrentExposure() {
            return m_CurrentExposure;
        }

        public boolean isCurrentISOSet() {
            return m_isCurrentISOSet;
        }

        public DarkGenerationInfoType setCurrentISO(int v) {
            m_isCurrentISOSet = true;
            m_CurrentISO = v;
            return this;
        }

        public int getCurrentISO() {
            return m_CurrentISO;
        }

        public boolean isCurrentBinningSet() {
            return m_isCurrentBinningSet;
        }

        public DarkGenerationInfoType setCurrentBinning(int v) {
            m_isCurrentBinningSet = true;
            m_CurrentBinning = v;
            return this;
        }

        public int getCurrentBinning() {
            return m_CurrentBinning;
        }

        public boolean isPercentageCompleteSet() {
            return m_isPercentageCompleteSet;
        }

        public DarkGenerationInfoType setPercentageComplete(int v) {
            m_isPercentageCompleteSet = true;
            m_PercentageComplete = v;
            return this;
        }

        public int getPercentageComplete() {
            return m_PercentageComplete;
        }

    }

}
