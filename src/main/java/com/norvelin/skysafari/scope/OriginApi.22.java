/*
 * Holds the JSON payload classes for a group of messages that the app exchanges through
 * OriginApiBase. The four request classes store each field next to a flag that records whether it
 * was set. Each one turns its fields into a JSONObject and passes it, with a fixed number, to the
 * inherited sendCommand. The request data goes from constructor or chained setters to toJson and
 * then to send, so fields must be set before send is called. The one response class reads fields
 * out of a JSONObject, a string or cached state, and records per field whether it was found.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested payload classes are static and call sendCommand without a qualifier, so sendCommand
 * must be a static member they reach through OriginApiBase.
 */
public class OriginApi extends OriginApiBase {

    // Request for the Message:
    // FactoryCalibrationController.DisableLiveStream
    // payload, with required parameters in constructor
    public static class FactoryCalibrationControllerDisableLiveStreamCommandPayload {

        /**
         * Only the constructor sets this to true and only reset clears it, so it tells whether the
         * object has been reset since it was built.
         */
        private boolean m_isInitialized;
        /**
         * Set by setDisable and cleared by reset; areAllRequiredFieldsSet reads it but toJson and
         * send do not.
         */
        private boolean m_isDisableSet;

        private boolean m_Disable;

        /**
         * Because the only parameter is passed to setDisable, a new object always has both of its
         * flags true and is ready to send.
         */
        public FactoryCalibrationControllerDisableLiveStreamCommandPayload(boolean Disable) {
            m_isInitialized = true;
            setDisable(Disable);
        }

        /**
         * The Disable key is always written from the stored value, even after reset, so the flag
         * never changes what is sent.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Disable", m_Disable);
            } catch (JSONException e) {
                Log.w("OriginApi", "FactoryCalibrationControllerDisableLiveStreamCommandPayload.toJson() " + e.toString());
            }
            return jsonObject;
        }

        /**
         * Returns whatever sendCommand returns for this payload; the -1 branch is taken only when
         * toJson yields no object.
         */
        public int send() {
            JSONObject payloadJson = toJson();
            if (payloadJson == null) {
                return -1;
            }
            return sendCommand(7006, payloadJson);
        }

        public boolean isInitialized() { return m_isInitialized; }

        /**
         * Only the flags are cleared; m_Disable keeps its value, so a later send still carries it.
         */
        public void reset() {
            m_isInitialized = false;
            m_isDisableSet = false;
        }

        /**
         * True only for an object that was built and not reset, since the constructor is the only
         * place both flags become true.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isDisableSet();
        }

        public boolean isDisableSet() { return m_isDisableSet; }
        /**
         * Returns this so that calls can be chained, and marks the field as set even when the
         * value passed is false.
         */
        public FactoryCalibrationControllerDisableLiveStreamCommandPayload setDisable(boolean Disable) {
            m_isDisableSet = true;
            m_Disable = Disable;
            return this;
        }
        public boolean getDisable() { return m_Disable; }
    }

    // Request for the Message:
    // FactoryCalibrationController.CaptureFAImage
    // payload, with required parameters in constructor
    public static class FactoryCalibrationControllerCaptureFAImageCommandPayload {

        private boolean m_isInitialized;
        private boolean m_isLocationXSet;
        private boolean m_isLocationYSet;
        private boolean m_isNumOfImagesSet;

        private double m_LocationX;
        private double m_LocationY;
        private int m_NumOfImages;

        /**
         * Every required value comes in through the constructor, and each one is routed through
         * its setter so that its flag is raised as well.
         */
        public FactoryCalibrationControllerCaptureFAImageCommandPayload(double locationX, double locationY, int numOfImages) {
            m_isInitialized = true;
            m_NumOfImages = 4;
            setLocationX(locationX);
            setLocationY(locationY);
            setNumOfImages(numOfImages);
        }

        /**
         * All three keys are always written, whatever the flags say.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put throws for NaN or infinite doubles; for example, a LocationX of
                // NaN is logged and an empty object is returned, and a LocationY of NaN gives an
                // object holding only LocationX.
                jsonObject.put("LocationX", m_LocationX);
                jsonObject.put("LocationY", m_LocationY);
                jsonObject.put("NumOfImages", m_NumOfImages);
            } catch (JSONException e) {
                Log.w("OriginApi", "FactoryCalibrationControllerCaptureFAImageCommandPayload.toJson() " + e.toString());
            }
            return jsonObject;
        }

        /**
         * The payload is sent with the number 7003, and the result of sendCommand is passed back
         * unchanged.
         */
        public int send() {
            JSONObject payloadJson = toJson();
            if (payloadJson == null) {
                return -1;
            }
            return sendCommand(7003, payloadJson);
        }

        public boolean isInitialized() { return m_isInitialized; }

        /**
         * Clears the four flags but leaves the coordinates and the image count stored, and toJson
         * still writes them.
         */
        public void reset() {
            m_isInitialized = false;
            m_isLocationXSet = false;
            m_isLocationYSet = false;
            m_isNumOfImagesSet = false;
        }

        /**
         * Needs an object built by the constructor and not reset since, because no other path sets
         * m_isInitialized back to true.
         */
        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isLocationXSet() && isLocationYSet() && isNumOfImagesSet();
        }

        public boolean isLocationXSet() { return m_isLocationXSet; }
        public FactoryCalibrationControllerCaptureFAImageCommandPayload setLocationX(double LocationX) {
            m_isLocationXSet = true;
            m_LocationX = LocationX;
            return this;
        }
        public double getLocationX() { return m_LocationX; }

        public boolean isLocationYSet() { return m_isLocationYSet; }
        public FactoryCalibrationControllerCaptureFAImageCommandPayload setLocationY(double LocationY) {
            m_isLocationYSet = true;
            m_LocationY = LocationY;
            return this;
        }
        public double getLocationY() { return m_LocationY; }

        public boolean isNumOfImagesSet() { return m_isNumOfImagesSet; }
        /**
         * Any int is accepted and stored as given; no range is checked here.
         */
        public FactoryCalibrationControllerCaptureFAImageCommandPayload setNumOfImages(int NumOfImages) {
            m_isNumOfImagesSet = true;
            m_NumOfImages = NumOfImages;
            return this;
        }
        public int getNumOfImages() { return m_NumOfImages; }
    }

    // Request for the Message:
    // FactoryCalibrationController.BeginFactoryCalibration
    // payload, with required parameters in constructor
    public static class FactoryCalibrationControllerBeginFactoryCalibrationCommandPayload {

        private boolean m_isInitialized;
        private boolean m_isPhaseSet;

        private int m_Phase;

        /**
         * The phase is kept as an int here and converted to text only when the JSON is built.
         */
        public FactoryCalibrationControllerBeginFactoryCalibrationCommandPayload(int Phase) {
            m_isInitialized = true;
            setPhase(Phase);
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // CalibrationPhaseEnum.toStringVal turns the stored int into the value written
                // under Phase, so the wire form is whatever that helper returns for it.
                jsonObject.put("Phase",  CalibrationPhaseEnum.toStringVal(m_Phase));
            } catch (JSONException e) {
                Log.w("OriginApi", "FactoryCalibrationControllerBeginFactoryCalibrationCommandPayload.toJson() " + e.toString());
            }
            return jsonObject;
        }

        public int send() {
            JSONObject payloadJson = toJson();
            if (payloadJson == null) {
                return -1;
            }
            // The result of sendCommand is returned unchanged, exactly as in the other request
            // classes.
            return sendCommand(7000, payloadJson);
        }

        public boolean isInitialized() { return m_isInitialized; }

        /**
         * Clears the flags but keeps m_Phase, and toJson still writes it.
         */
        public void reset() {
            m_isInitialized = false;
            m_isPhaseSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized() && isPhaseSet();
        }

        public boolean isPhaseSet() { return m_isPhaseSet; }
        public FactoryCalibrationControllerBeginFactoryCalibrationCommandPayload setPhase(int Phase) {
            m_isPhaseSet = true;
            m_Phase = Phase;
            return this;
        }
        public int getPhase() { return m_Phase; }
    }

    // Request for the Message:
    // Environment.SetFans
    // payload, built with chained setters such as:
    //     new EnvironmentSetFansCommandPayload()
    //        .setCpuFanOn(true)
    //        .setOtaFanOn(false)
    //        .send();
    public static class EnvironmentSetFansCommandPayload {

        /**
         * This class has no explicit constructor, so an object starts with every flag false and
         * both fans false.
         */
        private boolean m_isInitialized;
        private boolean m_isCpuFanOnSet;
        private boolean m_isOtaFanOnSet;

        private boolean m_CpuFanOn;
        private boolean m_OtaFanOn;

        /**
         * Only the fields that were set are written, so the message carries only the fans the
         * caller named.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // For example, new EnvironmentSetFansCommandPayload().setCpuFanOn(true) yields
                // {"CpuFanOn":true}, and an object with no setter called yields {}.
                if (isCpuFanOnSet()) {
                    jsonObject.put("CpuFanOn", m_CpuFanOn);
                }
                if (isOtaFanOnSet()) {
                    jsonObject.put("OtaFanOn", m_OtaFanOn);
                }
            } catch (JSONException e) {
                Log.w("OriginApi", "EnvironmentSetFansCommandPayload.toJson() " + e.toString());
            }
            return jsonObject;
        }

        /**
         * An empty object is still sent, because toJson returns {} and not null when no fan was
         * set.
         */
        public int send() {
            JSONObject payloadJson = toJson();
            if (payloadJson == null) {
                return -1;
            }
            return sendCommand(5004, payloadJson);
        }

        public boolean isInitialized() { return m_isInitialized; }

        /**
         * After this call toJson omits both keys until a setter is called again, because it checks
         * these flags and ignores the stored values.
         */
        public void reset() {
            m_isInitialized = false;
            m_isCpuFanOnSet = false;
            m_isOtaFanOnSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            return isInitialized();
        }

        public boolean isCpuFanOnSet() { return m_isCpuFanOnSet; }
        /**
         * Raises the flag so that toJson will include CpuFanOn, even when the value is false.
         */
        public EnvironmentSetFansCommandPayload setCpuFanOn(boolean CpuFanOn) {
            m_isCpuFanOnSet = true;
            m_CpuFanOn = CpuFanOn;
            return this;
        }
        public boolean getCpuFanOn() { return m_CpuFanOn; }

        public boolean isOtaFanOnSet() { return m_isOtaFanOnSet; }
        public EnvironmentSetFansCommandPayload setOtaFanOn(boolean OtaFanOn) {
            m_isOtaFanOnSet = true;
            m_OtaFanOn = OtaFanOn;
            return this;
        }
        public boolean getOtaFanOn() { return m_OtaFanOn; }
    }

    // Message:
    // Environment.GetStatusResponse
    // payload, built from a JSON string or object:
    //     new EnvironmentGetStatusResponseNotificationPayload(jsonString)
    //     new EnvironmentGetStatusResponseNotificationPayload(jsonObject)
    // or from the most recent cached payload:
    //     new EnvironmentGetStatusResponseNotificationPayload().initializeFromCache()
    public static class EnvironmentGetStatusResponseNotificationPayload extends BaseResponsePayload {

        /**
         * Each flag is true only when the last parse that got past the early returns read that key
         * successfully.
         */
        private boolean m_isAmbientTemperatureSet;
        private boolean m_isCameraTemperatureSet;
        private boolean m_isCpuFanOnSet;
        private boolean m_isCpuTemperatureSet;
        private boolean m_isDewPointSet;
        private boolean m_isFrontCellTemperatureSet;
        private boolean m_isHumiditySet;
        private boolean m_isOtaFanOnSet;
        private boolean m_isRecalibratingSet;

        /**
         * A value is meaningful only while its flag is true; after a failed read it keeps its
         * earlier value, which is zero or false on a new object.
         */
        private double m_AmbientTemperature;
        private double m_CameraTemperature;
        private boolean m_CpuFanOn;
        private double m_CpuTemperature;
        private double m_DewPoint;
        private double m_FrontCellTemperature;
        private double m_Humidity;
        private boolean m_OtaFanOn;
        private boolean m_Recalibrating;

        /**
         * Leaves every field unset; the FromCache helpers use it first and then call
         * initializeFromCache.
         */
        public EnvironmentGetStatusResponseNotificationPayload() { }

        public EnvironmentGetStatusResponseNotificationPayload(String jsonString) {
            initializeFromString(jsonString);
        }

        public EnvironmentGetStatusResponseNotificationPayload(JSONObject jsonObject) {
            initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String jsonString) {
            // The string goes through the inherited JSONObjectFromString, and initializeFromJson
            // then handles its result, including a null one.
            return initializeFromJson(JSONObjectFromString(jsonString));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            // The base class reads its own part of the object first and decides isInitialized,
            // which gates everything below.
            super.initializeFromJson(jsonObject);

            // When the base rejects the object, no field is touched, so values and flags from an
            // earlier parse stay as they were.
            if (!isInitialized()) return isInitialized();

            // Guards against a null object, which can come from a failed string conversion or an
            // empty cache.
            if (jsonObject == null) return isInitialized();

            // Each key is read in its own try block, so one missing or unreadable key clears only
            // its own flag and the others are still read.
            try {
                // getDouble throws JSONException when the key is absent or its value cannot be
                // read as a number, which lands in the catch below.
                m_AmbientTemperature = jsonObject.getDouble("AmbientTemperature");
                m_isAmbientTemperatureSet = true;
            } catch (JSONException e) {
                m_isAmbientTemperatureSet = false;
            }

            try {
                m_CameraTemperature = jsonObject.getDouble("CameraTemperature");
                m_isCameraTemperatureSet = true;
            } catch (JSONException e) {
                m_isCameraTemperatureSet = false;
            }

            try {
                // getBoolean throws when the key is absent or its value is not a boolean, and that
                // clears the flag.
                m_CpuFanOn = jsonObject.getBoolean("CpuFanOn");
                m_isCpuFanOnSet = true;
            } catch (JSONException e) {
                m_isCpuFanOnSet = false;
            }

            try {
                m_CpuTemperature = jsonObject.getDouble("CpuTemperature");
                m_isCpuTemperatureSet = true;
            } catch (JSONException e) {
                m_isCpuTemperatureSet = false;
            }

            try {
                m_DewPoint = jsonObject.getDouble("DewPoint");
                m_isDewPointSet = true;
            } catch (JSONException e) {
                m_isDewPointSet = false;
            }

            try {
                m_FrontCellTemperature = jsonObject.getDouble("FrontCellTemperature");
                m_isFrontCellTemperatureSet = true;
            } catch (JSONException e) {
                m_isFrontCellTemperatureSet = false;
            }

            try {
                m_Humidity = jsonObject.getDouble("Humidity");
                m_isHumiditySet = true;
            } catch (JSONException e) {
                m_isHumiditySet = false;
            }

            try {
                m_OtaFanOn = jsonObject.getBoolean("OtaFanOn");
                m_isOtaFanOnSet = true;
            } catch (JSONException e) {
                m_isOtaFanOnSet = false;
            }

            try {
                m_Recalibrating = jsonObject.getBoolean("Recalibrating");
                m_isRecalibratingSet = true;
            } catch (JSONException e) {
                m_isRecalibratingSet = false;
            }

            // The result reports only what the base class decided; a response that lacks every key
            // still returns true, with all flags false.
            return isInitialized();
        }

        /**
         * Loads the latest payload held under the number 5002 through getCachedStateAsJSONObject
         * and parses it like any other object.
         */
        public boolean initializeFromCache() {
            return initializeFromJson(getCachedStateAsJSONObject(5002));
        }

        /**
         * Adds no field checks of its own, because every field of this response is optional.
         */
        @Override
        public boolean areAllRequiredFieldsSet() {
            return super.areAllRequiredFieldsSet();
        }

        public boolean isAmbientTemperatureSet() { return m_isAmbientTemperatureSet; }
        public double getAmbientTemperature() { return m_AmbientTemperature; }
        /**
         * Each call builds a new payload and reads the cache again, so calling this helper and
         * then its getter can see two different cached states.
         */
        static public boolean isAmbientTemperatureFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isAmbientTemperatureSet();
        }
        /**
         * Returns a boxed value or null, so callers can tell a missing field from 0.0 without
         * calling the Set helper first.
         */
        static public Double getAmbientTemperatureFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isAmbientTemperatureSet() ? payload.getAmbientTemperature() : null;
        }

        public boolean isCameraTemperatureSet() { return m_isCameraTemperatureSet; }
        public double getCameraTemperature() { return m_CameraTemperature; }
        static public boolean isCameraTemperatureFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCameraTemperatureSet();
        }
        static public Double getCameraTemperatureFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCameraTemperatureSet() ? payload.getCameraTemperature() : null;
        }

        public boolean isCpuFanOnSet() { return m_isCpuFanOnSet; }
        public boolean getCpuFanOn() { return m_CpuFanOn; }
        static public boolean isCpuFanOnFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCpuFanOnSet();
        }
        /**
         * For example, when the cached object has no CpuFanOn key, this returns null while
         * getCpuFanOn on a new object would return false.
         */
        static public Boolean getCpuFanOnFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCpuFanOnSet() ? payload.getCpuFanOn() : null;
        }

        public boolean isCpuTemperatureSet() { return m_isCpuTemperatureSet; }
        public double getCpuTemperature() { return m_CpuTemperature; }
        static public boolean isCpuTemperatureFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCpuTemperatureSet();
        }
        static public Double getCpuTemperatureFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isCpuTemperatureSet() ? payload.getCpuTemperature() : null;
        }

        public boolean isDewPointSet() { return m_isDewPointSet; }
        public double getDewPoint() { return m_DewPoint; }
        static public boolean isDewPointFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isDewPointSet();
        }
        static public Double getDewPointFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isDewPointSet() ? payload.getDewPoint() : null;
        }

        public boolean isFrontCellTemperatureSet() { return m_isFrontCellTemperatureSet; }
        public double getFrontCellTemperature() { return m_FrontCellTemperature; }
        static public boolean isFrontCellTemperatureFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isFrontCellTemperatureSet();
        }
        static public Double getFrontCellTemperatureFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isFrontCellTemperatureSet() ? payload.getFrontCellTemperature() : null;
        }

        public boolean isHumiditySet() { return m_isHumiditySet; }
        public double getHumidity() { return m_Humidity; }
        static public boolean isHumidityFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isHumiditySet();
        }
        static public Double getHumidityFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isHumiditySet() ? payload.getHumidity() : null;
        }

        public boolean isOtaFanOnSet() { return m_isOtaFanOnSet; }
        public boolean getOtaFanOn() { return m_OtaFanOn; }
        static public boolean isOtaFanOnFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isOtaFanOnSet();
        }
        static public Boolean getOtaFanOnFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isOtaFanOnSet() ? payload.getOtaFanOn() : null;
        }

        public boolean isRecalibratingSet() { return m_isRecalibratingSet; }
        public boolean getRecalibrating() { return m_Recalibrating; }
        static public boolean isRecalibratingFromCacheSet() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isRecalibratingSet();
        }
        /**
         * Like the other cache getters, this parses the whole cached object again on every call to
         * return this one boxed field.
         */
        static public Boolean getRecalibratingFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            return payload.isRecalibratingSet() ? payload.getRecalibrating() : null;
        }
    }

}
