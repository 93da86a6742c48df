/*
 * Maps JSON objects to typed payload classes and back: a base response with an error code and
 * message, a hardware calibration progress record, and a collimation progress record. Each class
 * parses in initializeFromJson, which reads every key in its own try block, so a missing or
 * mistyped key clears only that field's presence flag instead of failing the whole parse. Setters
 * set the same flags, reset clears them, and areAllRequiredFieldsSet ANDs them with the
 * initialized flag, so callers check it before trusting getters. toJson goes the other way: the
 * base payload writes only the fields that are set, while the two info types write every field,
 * unset ones included. Enumerated string fields pass through static fromStringVal/toStringVal
 * converters to int constants.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a namespace for the static nested payload classes; because those classes call
 * JSONObjectFromString unqualified and without an outer instance, it must be a static method
 * reached through OriginApiBase.
 */
public class OriginApi extends OriginApiBase {
    /**
     * Common error part of a response: ErrorCode is tracked by an explicit flag, while
     * ErrorMessage counts as present whenever it is non-null.
     */
    public static class BaseResponsePayload {
        public BaseResponsePayload() {
        }

        /**
         * The parse result is discarded here; call isInitialized() afterwards to learn whether the
         * string yielded an object.
         */
        public BaseResponsePayload(String sJson) {
            initializeFromString(sJson);
        }

        /**
         * A null jo leaves the payload uninitialized, with every flag false.
         */
        public BaseResponsePayload(JSONObject jo) {
            initializeFromJson(jo);
        }

        /**
         * Both entry points share one parse path, and the return value is simply isInitialized()
         * after parsing.
         */
        public boolean initializeFromString(String sJson) {
            JSONObject jo = JSONObjectFromString(sJson);
            return initializeFromJson(jo);
        }

        public boolean initializeFromJson(JSONObject jo) {
            // Initialization records only that an object was supplied, so a non-null {} with
            // neither key still returns true; the per-field flags show what actually arrived.
            m_isInitialized = (jo != null);
            if (isInitialized() && jo != null) {
                // Error code
                try {
                    // getInt throws JSONException when the key is missing or not numeric; the
                    // catch turns that into an unset flag and leaves any earlier m_ErrorCode value
                    // in place.
                    m_ErrorCode = jo.getInt("ErrorCode");
                    m_isErrorCodeSet = true;
                } catch (JSONException e) {
                    m_isErrorCodeSet = false;
                }
                // Error message
                try {
                    // A failed read changes nothing here, so a message from an earlier parse into
                    // this same instance survives; call reset() first when reusing an instance.
                    m_ErrorMessage = jo.getString("ErrorMessage");
                } catch (JSONException e) {
                }
            }
            return isInitialized();
        }

        /**
         * Builds a fresh object holding only the fields that are set, e.g. a default-constructed
         * payload gives {} while setErrorCode(0) gives {"ErrorCode":0}.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                // Error code
                if (isErrorCodeSet()) {
                    jo.put("ErrorCode", m_ErrorCode);
                }
                // Error message
                if (isErrorMessageSet()) {
                    // putOpt skips null values; the set check above already guarantees a non-null
                    // message here.
                    jo.putOpt("ErrorMessage", m_ErrorMessage);
                }
            } catch (JSONException e) {
                // The exception is logged, not rethrown, so the caller still receives the object
                // built up to that point.
                Log.w("OriginApi", "BaseResponsePayload.toJson() " + e.toString());
            }

            return jo;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears flags only: m_ErrorCode keeps its old number but toJson omits it because its flag
         * is false. The message is nulled because its null-ness is its flag.
         */
        public void reset() {
            m_isInitialized = false;
            m_isErrorCodeSet = false;
            m_ErrorMessage = null;
        }

        /**
         * Only initialization is required here, since both error fields are optional; a payload
         * parsed from {} passes.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean isSet = true;
            isSet = isSet && isInitialized();
            return isSet;
        }


        public boolean isErrorCodeSet() {
            return m_isErrorCodeSet;
        }

        /**
         * Marks the code present and returns this for chaining, e.g. new
         * BaseResponsePayload().setErrorCode(3).setErrorMessage("x").
         */
        public BaseResponsePayload setErrorCode(int ErrorCode) {
            m_isErrorCodeSet = true;
            m_ErrorCode = ErrorCode;
            return this;
        }

        /**
         * Returns 0 when nothing was ever set; isErrorCodeSet() tells that apart from a reported
         * 0.
         */
        public int getErrorCode() {
            return m_ErrorCode;
        }

        public boolean isErrorMessageSet() {
            return m_ErrorMessage != null;
        }

        /**
         * Passing null clears the message, since presence is just the null check.
         */
        public BaseResponsePayload setErrorMessage(String ErrorMessage) {
            m_ErrorMessage = ErrorMessage;
            return this;
        }

        public String getErrorMessage() {
            return m_ErrorMessage;
        }


        /**
         * Set only by initializeFromJson; setters never touch it, so an object built purely
         * through setters fails areAllRequiredFieldsSet.
         */
        private boolean m_isInitialized;

        // Error code
        private boolean m_isErrorCodeSet;
        private int m_ErrorCode;

        // Error message
        private String m_ErrorMessage;
    }




    /**
     * Calibration progress record: a phase, a completion percentage, and one boolean per checked
     * component, each paired with its own presence flag.
     */
    public static class HardwareCalibrationInfoType {
        public HardwareCalibrationInfoType() {
        }

        public HardwareCalibrationInfoType(String sJson) {
            initializeFromString(sJson);
        }

        public HardwareCalibrationInfoType(JSONObject jo) {
            initializeFromJson(jo);
        }

        public boolean initializeFromString(String sJson) {
            JSONObject jo = JSONObjectFromString(sJson);
            return initializeFromJson(jo);
        }

        public boolean initializeFromJson(JSONObject jo) {
            // As in the base payload, true means only that a non-null object was given; individual
            // keys may still be unset.
            m_isInitialized = (jo != null);
            if (isInitialized() && jo != null) {
                // Phase stage
                try {
                    // getString throws if PhaseStage is absent, which clears the flag; a present
                    // string is converted by TaskStatusEnum.fromStringVal and the flag is set
                    // whatever that conversion returns.
                    m_PhaseStage = TaskStatusEnum.fromStringVal(jo.getString("PhaseStage"));
                    m_isPhaseStageSet = true;
                } catch (JSONException e) {
                    m_isPhaseStageSet = false;
                }
                // Percentage completed
                try {
                    // No range is enforced: any integer that arrives, such as 150 or -1, is stored
                    // and flagged as set.
                    m_PercentageCompleted = jo.getInt("PercentageCompleted");
                    m_isPercentageCompletedSet = true;
                } catch (JSONException e) {
                    m_isPercentageCompletedSet = false;
                }
                // Verified mount
                try {
                    // Under org.json getBoolean accepts a JSON boolean or the strings
                    // "true"/"false" in any case; any other value throws and clears only this
                    // field's flag, and the remaining keys are still read.
                    m_VerifiedMount = jo.getBoolean("VerifiedMount");
                    m_isVerifiedMountSet = true;
                } catch (JSONException e) {
                    m_isVerifiedMountSet = false;
                }
                // Verified fans
                try {
                    m_VerifiedFans = jo.getBoolean("VerifiedFans");
                    m_isVerifiedFansSet = true;
                } catch (JSONException e) {
                    m_isVerifiedFansSet = false;
                }
                // Verified LED ring
                try {
                    m_VerifiedLedRing = jo.getBoolean("VerifiedLedRing");
                    m_isVerifiedLedRingSet = true;
                } catch (JSONException e) {
                    m_isVerifiedLedRingSet = false;
                }
                // Verified camera
                try {
                    m_VerifiedCamera = jo.getBoolean("VerifiedCamera");
                    m_isVerifiedCameraSet = true;
                } catch (JSONException e) {
                    m_isVerifiedCameraSet = false;
                }
                // Verified environmental sensor
                try {
                    m_VerifiedEnvironmentalSensor = jo.getBoolean("VerifiedEnvironmentalSensor");
                    m_isVerifiedEnvironmentalSensorSet = true;
                } catch (JSONException e) {
                    m_isVerifiedEnvironmentalSensorSet = false;
                }
                // Verified Wi-Fi
                try {
                    m_VerifiedWiFi = jo.getBoolean("VerifiedWiFi");
                    m_isVerifiedWiFiSet = true;
                } catch (JSONException e) {
                    m_isVerifiedWiFiSet = false;
                }
                // Verified orientation sensor
                try {
                    m_VerifiedOrientationSensor = jo.getBoolean("VerifiedOrientationSensor");
                    m_isVerifiedOrientationSensorSet = true;
                } catch (JSONException e) {
                    m_isVerifiedOrientationSensorSet = false;
                }
                // Verified thermistor
                try {
                    m_VerifiedThermistor = jo.getBoolean("VerifiedThermistor");
                    m_isVerifiedThermistorSet = true;
                } catch (JSONException e) {
                    m_isVerifiedThermistorSet = false;
                }
                // Verified dew heater
                try {
                    m_VerifiedDewHeater = jo.getBoolean("VerifiedDewHeater");
                    m_isVerifiedDewHeaterSet = true;
                } catch (JSONException e) {
                    m_isVerifiedDewHeaterSet = false;
                }
                // Is focus motor calibrated
                try {
                    m_IsFocusMotorCalibrated = jo.getBoolean("IsFocusMotorCalibrated");
                    m_isIsFocusMotorCalibratedSet = true;
                } catch (JSONException e) {
                    m_isIsFocusMotorCalibratedSet = false;
                }
            }
            return isInitialized();
        }

        /**
         * Writes all twelve keys regardless of the presence flags, so unset fields go out as
         * defaults: a fresh instance yields PercentageCompleted 0, every boolean false, and
         * PhaseStage as whatever TaskStatusEnum.toStringVal returns for 0.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                // Phase stage
                jo.put("PhaseStage", TaskStatusEnum.toStringVal(m_PhaseStage));
                // Percentage completed
                jo.put("PercentageCompleted", m_PercentageCompleted);
                // Verified mount
                jo.put("VerifiedMount", m_VerifiedMount);
                // Verified fans
                jo.put("VerifiedFans", m_VerifiedFans);
                // Verified LED ring
                jo.put("VerifiedLedRing", m_VerifiedLedRing);
                // Verified camera
                jo.put("VerifiedCamera", m_VerifiedCamera);
                // Verified environmental sensor
                jo.put("VerifiedEnvironmentalSensor", m_VerifiedEnvironmentalSensor);
                // Verified Wi-Fi
                jo.put("VerifiedWiFi", m_VerifiedWiFi);
                // Verified orientation sensor
                jo.put("VerifiedOrientationSensor", m_VerifiedOrientationSensor);
                // Verified thermistor
                jo.put("VerifiedThermistor", m_VerifiedThermistor);
                // Verified dew heater
                jo.put("VerifiedDewHeater", m_VerifiedDewHeater);
                // Is focus motor calibrated
                jo.put("IsFocusMotorCalibrated", m_IsFocusMotorCalibrated);
            } catch (JSONException e) {
                // Logged rather than thrown; keys written before the failure remain in the
                // returned object.
                Log.w("OriginApi", "HardwareCalibrationInfoType.toJson() " + e.toString());
            }

            return jo;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the initialized flag and all twelve field flags but not the stored values, so
         * getters still return old data afterwards and toJson, which ignores flags, still emits
         * it.
         */
        public void reset() {
            m_isInitialized = false;
            m_isPhaseStageSet = false;
            m_isPercentageCompletedSet = false;
            m_isVerifiedMountSet = false;
            m_isVerifiedFansSet = false;
            m_isVerifiedLedRingSet = false;
            m_isVerifiedCameraSet = false;
            m_isVerifiedEnvironmentalSensorSet = false;
            m_isVerifiedWiFiSet = false;
            m_isVerifiedOrientationSensorSet = false;
            m_isVerifiedThermistorSet = false;
            m_isVerifiedDewHeaterSet = false;
            m_isIsFocusMotorCalibratedSet = false;
        }

        /**
         * Short-circuit chain: once one check is false the later getters are not consulted.
         * Because isInitialized() is part of it, setters alone never satisfy this.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean isSet = true;
            isSet = isSet && isInitialized();
            isSet = isSet && isPhaseStageSet();
            isSet = isSet && isPercentageCompletedSet();
            isSet = isSet && isVerifiedMountSet();
            isSet = isSet && isVerifiedFansSet();
            isSet = isSet && isVerifiedLedRingSet();
            isSet = isSet && isVerifiedCameraSet();
            isSet = isSet && isVerifiedEnvironmentalSensorSet();
            isSet = isSet && isVerifiedWiFiSet();
            isSet = isSet && isVerifiedOrientationSensorSet();
            isSet = isSet && isVerifiedThermistorSet();
            isSet = isSet && isVerifiedDewHeaterSet();
            isSet = isSet && isIsFocusMotorCalibratedSet();
            return isSet;
        }


        public boolean isPhaseStageSet() {
            return m_isPhaseStageSet;
        }

        /**
         * Expects one of TaskStatusEnum's int codes; it is stored unchecked and only converted to
         * a string in toJson.
         */
        public HardwareCalibrationInfoType setPhaseStage(int PhaseStage) {
            m_isPhaseStageSet = true;
            m_PhaseStage = PhaseStage;
            return this;
        }

        public int getPhaseStage() {
            return m_PhaseStage;
        }

        public boolean isPercentageCompletedSet() {
            return m_isPercentageCompletedSet;
        }

        /**
         * Stored exactly as given, with no clamp to a 0 to 100 range.
         */
        public HardwareCalibrationInfoType setPercentageCompleted(int PercentageCompleted) {
            m_isPercentageCompletedSet = true;
            m_PercentageCompleted = PercentageCompleted;
            return this;
        }

        public int getPercentageCompleted() {
            return m_PercentageCompleted;
        }

        public boolean isVerifiedMountSet() {
            return m_isVerifiedMountSet;
        }

        public HardwareCalibrationInfoType setVerifiedMount(boolean VerifiedMount) {
            m_isVerifiedMountSet = true;
            m_VerifiedMount = VerifiedMount;
            return this;
        }

        /**
         * Returns false both when the device reported false and when the key never arrived;
         * isVerifiedMountSet() separates the two, and the same holds for every boolean getter
         * below.
         */
        public boolean getVerifiedMount() {
            return m_VerifiedMount;
        }

        public boolean isVerifiedFansSet() {
            return m_isVerifiedFansSet;
        }

        public HardwareCalibrationInfoType setVerifiedFans(boolean VerifiedFans) {
            m_isVerifiedFansSet = true;
            m_VerifiedFans = VerifiedFans;
            return this;
        }

        public boolean getVerifiedFans() {
            return m_VerifiedFans;
        }

        public boolean isVerifiedLedRingSet() {
            return m_isVerifiedLedRingSet;
        }

        public HardwareCalibrationInfoType setVerifiedLedRing(boolean VerifiedLedRing) {
            m_isVerifiedLedRingSet = true;
            m_VerifiedLedRing = VerifiedLedRing;
            return this;
        }

        public boolean getVerifiedLedRing() {
            return m_VerifiedLedRing;
        }

        public boolean isVerifiedCameraSet() {
            return m_isVerifiedCameraSet;
        }

        public HardwareCalibrationInfoType setVerifiedCamera(boolean VerifiedCamera) {
            m_isVerifiedCameraSet = true;
            m_VerifiedCamera = VerifiedCamera;
            return this;
        }

        public boolean getVerifiedCamera() {
            return m_VerifiedCamera;
        }

        public boolean isVerifiedEnvironmentalSensorSet() {
            return m_isVerifiedEnvironmentalSensorSet;
        }

        public HardwareCalibrationInfoType setVerifiedEnvironmentalSensor(boolean VerifiedEnvironmentalSensor) {
            m_isVerifiedEnvironmentalSensorSet = true;
            m_VerifiedEnvironmentalSensor = VerifiedEnvironmentalSensor;
            return this;
        }

        public boolean getVerifiedEnvironmentalSensor() {
            return m_VerifiedEnvironmentalSensor;
        }

        public boolean isVerifiedWiFiSet() {
            return m_isVerifiedWiFiSet;
        }

        public HardwareCalibrationInfoType setVerifiedWiFi(boolean VerifiedWiFi) {
            m_isVerifiedWiFiSet = true;
            m_VerifiedWiFi = VerifiedWiFi;
            return this;
        }

        public boolean getVerifiedWiFi() {
            return m_VerifiedWiFi;
        }

        public boolean isVerifiedOrientationSensorSet() {
            return m_isVerifiedOrientationSensorSet;
        }

        public HardwareCalibrationInfoType setVerifiedOrientationSensor(boolean VerifiedOrientationSensor) {
            m_isVerifiedOrientationSensorSet = true;
            m_VerifiedOrientationSensor = VerifiedOrientationSensor;
            return this;
        }

        public boolean getVerifiedOrientationSensor() {
            return m_VerifiedOrientationSensor;
        }

        public boolean isVerifiedThermistorSet() {
            return m_isVerifiedThermistorSet;
        }

        public HardwareCalibrationInfoType setVerifiedThermistor(boolean VerifiedThermistor) {
            m_isVerifiedThermistorSet = true;
            m_VerifiedThermistor = VerifiedThermistor;
            return this;
        }

        public boolean getVerifiedThermistor() {
            return m_VerifiedThermistor;
        }

        public boolean isVerifiedDewHeaterSet() {
            return m_isVerifiedDewHeaterSet;
        }

        public HardwareCalibrationInfoType setVerifiedDewHeater(boolean VerifiedDewHeater) {
            m_isVerifiedDewHeaterSet = true;
            m_VerifiedDewHeater = VerifiedDewHeater;
            return this;
        }

        public boolean getVerifiedDewHeater() {
            return m_VerifiedDewHeater;
        }

        public boolean isIsFocusMotorCalibratedSet() {
            return m_isIsFocusMotorCalibratedSet;
        }

        public HardwareCalibrationInfoType setIsFocusMotorCalibrated(boolean IsFocusMotorCalibrated) {
            m_isIsFocusMotorCalibratedSet = true;
            m_IsFocusMotorCalibrated = IsFocusMotorCalibrated;
            return this;
        }

        public boolean getIsFocusMotorCalibrated() {
            return m_IsFocusMotorCalibrated;
        }


        private boolean m_isInitialized;

        // Phase stage
        private boolean m_isPhaseStageSet;
        /**
         * Holds the TaskStatusEnum int code, not the wire string.
         */
        private int m_PhaseStage;

        // Percentage completed
        private boolean m_isPercentageCompletedSet;
        private int m_PercentageCompleted;

        // Verified mount
        private boolean m_isVerifiedMountSet;
        private boolean m_VerifiedMount;

        // Verified fans
        private boolean m_isVerifiedFansSet;
        private boolean m_VerifiedFans;

        // Verified LED ring
        private boolean m_isVerifiedLedRingSet;
        private boolean m_VerifiedLedRing;

        // Verified camera
        private boolean m_isVerifiedCameraSet;
        private boolean m_VerifiedCamera;

        // Verified environmental sensor
        private boolean m_isVerifiedEnvironmentalSensorSet;
        private boolean m_VerifiedEnvironmentalSensor;

        // Verified Wi-Fi
        private boolean m_isVerifiedWiFiSet;
        private boolean m_VerifiedWiFi;

        // Verified orientation sensor
        private boolean m_isVerifiedOrientationSensorSet;
        private boolean m_VerifiedOrientationSensor;

        // Verified thermistor
        private boolean m_isVerifiedThermistorSet;
        private boolean m_VerifiedThermistor;

        // Verified dew heater
        private boolean m_isVerifiedDewHeaterSet;
        private boolean m_VerifiedDewHeater;

        // Is focus motor calibrated
        private boolean m_isIsFocusMotorCalibratedSet;
        private boolean m_IsFocusMotorCalibrated;
    }




    /**
     * Collimation progress record: the same phase and percentage as the calibration type, plus a
     * step enum, a camera-oriented flag, a numeric camera orientation and a moving-star completion
     * flag.
     */
    public static class CollimationInfoType {
        public CollimationInfoType() {
        }

        public CollimationInfoType(String sJson) {
            initializeFromString(sJson);
        }

        public CollimationInfoType(JSONObject jo) {
            initializeFromJson(jo);
        }

        public boolean initializeFromString(String sJson) {
            JSONObject jo = JSONObjectFromString(sJson);
            return initializeFromJson(jo);
        }

        public boolean initializeFromJson(JSONObject jo) {
            m_isInitialized = (jo != null);
            if (isInitialized() && jo != null) {
                // Phase stage
                try {
                    // Same phase handling as the calibration type: absent key clears the flag, any
                    // present string sets it after conversion.
                    m_PhaseStage = TaskStatusEnum.fromStringVal(jo.getString("PhaseStage"));
                    m_isPhaseStageSet = true;
                } catch (JSONException e) {
                    m_isPhaseStageSet = false;
                }
                // Percentage completed
                try {
                    m_PercentageCompleted = jo.getInt("PercentageCompleted");
                    m_isPercentageCompletedSet = true;
                } catch (JSONException e) {
                    m_isPercentageCompletedSet = false;
                }
                // Collimation step
                try {
                    // Converted with the nested CollimationStepEnum, so an unrecognised string
                    // such as "idle" becomes UNKNOWN (-1) while the flag is still set; set does
                    // not mean recognised.
                    m_CollimationStep = CollimationStepEnum.fromStringVal(jo.getString("CollimationStep"));
                    m_isCollimationStepSet = true;
                } catch (JSONException e) {
                    m_isCollimationStepSet = false;
                }
                // Is camera oriented
                try {
                    m_IsCameraOriented = jo.getBoolean("IsCameraOriented");
                    m_isIsCameraOrientedSet = true;
                } catch (JSONException e) {
                    m_isIsCameraOrientedSet = false;
                }
                // Camera orientation
                try {
                    // org.json's getDouble also takes integers or numeric strings, so 90 or "90"
                    // both store 90.0.
                    m_CameraOrientation = jo.getDouble("CameraOrientation");
                    m_isCameraOrientationSet = true;
                } catch (JSONException e) {
                    m_isCameraOrientationSet = false;
                }
                // Moving star completed
                try {
                    // A failure here affects only this flag; the earlier fields keep what they
                    // parsed.
                    m_MovingStarCompleted = jo.getBoolean("MovingStarCompleted");
                    m_isMovingStarCompletedSet = true;
                } catch (JSONException e) {
                    m_isMovingStarCompletedSet = false;
                }
            }
            return isInitialized();
        }

        /**
         * Like the calibration type, writes every key whether set or not; a fresh instance sends
         * CollimationStep "IDLE" because the int default 0 equals IDLE.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                // Phase stage
                jo.put("PhaseStage", TaskStatusEnum.toStringVal(m_PhaseStage));
                // Percentage completed
                jo.put("PercentageCompleted", m_PercentageCompleted);
                // Collimation step
                jo.put("CollimationStep", CollimationStepEnum.toStringVal(m_CollimationStep));
                // Is camera oriented
                jo.put("IsCameraOriented", m_IsCameraOriented);
                // Camera orientation
                jo.put("CameraOrientation", m_CameraOrientation);
                // Moving star completed
                jo.put("MovingStarCompleted", m_MovingStarCompleted);
            } catch (JSONException e) {
                // org.json refuses NaN or infinite doubles, so such an m_CameraOrientation throws
                // here; the returned object then lacks CameraOrientation and MovingStarCompleted,
                // which are written after it.
                Log.w("OriginApi", "CollimationInfoType.toJson() " + e.toString());
            }

            return jo;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Flags are cleared but values stay, so a later toJson still sends the previous step and
         * orientation.
         */
        public void reset() {
            m_isInitialized = false;
            m_isPhaseStageSet = false;
            m_isPercentageCompletedSet = false;
            m_isCollimationStepSet = false;
            m_isIsCameraOrientedSet = false;
            m_isCameraOrientationSet = false;
            m_isMovingStarCompletedSet = false;
        }

        /**
         * All six field flags plus initialization must be true; a parse missing only
         * MovingStarCompleted fails.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean isSet = true;
            isSet = isSet && isInitialized();
            isSet = isSet && isPhaseStageSet();
            isSet = isSet && isPercentageCompletedSet();
            isSet = isSet && isCollimationStepSet();
            isSet = isSet && isIsCameraOrientedSet();
            isSet = isSet && isCameraOrientationSet();
            isSet = isSet && isMovingStarCompletedSet();
            return isSet;
        }


        public boolean isPhaseStageSet() {
            return m_isPhaseStageSet;
        }

        public CollimationInfoType setPhaseStage(int PhaseStage) {
            m_isPhaseStageSet = true;
            m_PhaseStage = PhaseStage;
            return this;
        }

        public int getPhaseStage() {
            return m_PhaseStage;
        }

        public boolean isPercentageCompletedSet() {
            return m_isPercentageCompletedSet;
        }

        public CollimationInfoType setPercentageCompleted(int PercentageCompleted) {
            m_isPercentageCompletedSet = true;
            m_PercentageCompleted = PercentageCompleted;
            return this;
        }

        public int getPercentageCompleted() {
            return m_PercentageCompleted;
        }

        public boolean isCollimationStepSet() {
            return m_isCollimationStepSet;
        }

        /**
         * Accepts any int; a value outside the declared constants is sent as "UNKNOWN" by toJson.
         */
        public CollimationInfoType setCollimationStep(int CollimationStep) {
            m_isCollimationStepSet = true;
            m_CollimationStep = CollimationStep;
            return this;
        }

        public int getCollimationStep() {
            return m_CollimationStep;
        }

        public boolean isIsCameraOrientedSet() {
            return m_isIsCameraOrientedSet;
        }

        public CollimationInfoType setIsCameraOriented(boolean IsCameraOriented) {
            m_isIsCameraOrientedSet = true;
            m_IsCameraOriented = IsCameraOriented;
            return this;
        }

        public boolean getIsCameraOriented() {
            return m_IsCameraOriented;
        }

        public boolean isCameraOrientationSet() {
            return m_isCameraOrientationSet;
        }

        /**
         * Stored unchecked; NaN or infinity here makes toJson stop at this key.
         */
        public CollimationInfoType setCameraOrientation(double CameraOrientation) {
            m_isCameraOrientationSet = true;
            m_CameraOrientation = CameraOrientation;
            return this;
        }

        public double getCameraOrientation() {
            return m_CameraOrientation;
        }

        public boolean isMovingStarCompletedSet() {
            return m_isMovingStarCompletedSet;
        }

        public CollimationInfoType setMovingStarCompleted(boolean MovingStarCompleted) {
            m_isMovingStarCompletedSet = true;
            m_MovingStarCompleted = MovingStarCompleted;
            return this;
        }

        public boolean getMovingStarCompleted() {
            return m_MovingStarCompleted;
        }


        private boolean m_isInitialized;

        // Phase stage
        private boolean m_isPhaseStageSet;
        private int m_PhaseStage;

        // Percentage completed
        private boolean m_isPercentageCompletedSet;
        private int m_PercentageCompleted;

        // Collimation step
        private boolean m_isCollimationStepSet;
        /**
         * Holds a CollimationStepEnum int code, -1 through 2 when it came from parsing.
         */
        private int m_CollimationStep;

        /**
         * Int constants for the collimation step wire strings, with -1 standing for anything
         * unrecognised; the two static methods convert in each direction.
         */
        public static class CollimationStepEnum {
            public static final int UNKNOWN = -1;
            public static final int IDLE = 0;
            public static final int CHECKING_ORIENTATION = 1;
            public static final int MOVING_STAR = 2;

            /**
             * Exact, case-sensitive match: "MOVING_STAR" gives 2, while "moving_star", "" or
             * "UNKNOWN" all fall through to -1.
             */
            public static int fromStringVal(String s) {
                // This guard is needed because switching on a null String throws
                // NullPointerException.
                if (s == null) {
                    // null or invalid values are assumed to be "unknown"
                    return UNKNOWN;
                }

                int val;
                switch (s) {
                case "IDLE":
                    val = IDLE;
                    break;
                case "CHECKING_ORIENTATION":
                    val = CHECKING_ORIENTATION;
                    break;
                case "MOVING_STAR":
                    val = MOVING_STAR;
                    break;
                default:
                    val = UNKNOWN;
                    break;
                }
                return val;
            }

            /**
             * Any unmatched int, including -1 and e.g. 7, becomes "UNKNOWN", so 7 set locally
             * comes back as -1 after a JSON round trip.
             */
            public static String toStringVal(int val) {
                String s;
                switch (val) {
                case IDLE:
                    s = "IDLE";
                    break;
                case CHECKING_ORIENTATION:
                    s = "CHECKING_ORIENTATION";
                    break;
                case MOVING_STAR:
                    s = "MOVING_STAR";
                    break;
                default:
                    s = "UNKNOWN";
                    break;
                }
                return s;
            }
        }
        // Is camera oriented
        private boolean m_isIsCameraOrientedSet;
        private boolean m_IsCameraOriented;

        // Camera orientation
        private boolean m_isCameraOrientationSet;
        /**
         * Keeps whatever double was parsed or set; it carries no unit or range check.
         */
        private double m_CameraOrientation;

        // Moving star completed
        private boolean m_isMovingStarCompletedSet;
        private boolean m_MovingStarCompleted;
    }




}
