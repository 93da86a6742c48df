/*
 * Builds JSON command payloads for a set of numeric command codes and passes them to
 * OriginApiBase.sendCommand, plus one response payload that reads a single string back. Each
 * command class stores every field next to a flag that records whether its setter has run. toJson
 * writes required fields unconditionally and optional fields only when their flag is set, or for
 * the one string field only when it is non-null. The usual call order is: construct (required
 * values go through the constructor, which calls the setters), chain optional setters (each
 * returns this), then call send, which serializes afresh on every call. The response class fills
 * itself from raw text, from a JSONObject or from OriginApiBase's cached state for code 2009, and
 * its static helpers build a fresh instance for each call.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

// Nested command payload classes, each of which builds JSON, sends a command, and tracks
// which of its fields have been set, plus a response payload that reads its value from
// a string, a JSON object, or a cached state.
public class OriginApi extends OriginApiBase {

    /**
     * Command payload sent under code 3001. Its only field, PowerLevel, is optional, and an unset
     * PowerLevel is left out of the JSON rather than sent with its default.
     */
    public static class DewHeaterEnableManualCommandPayload {

        private boolean m_isInitialized = false; //we only have optional arguments
        /**
         * Decides whether PowerLevel is written. reset clears it while m_PowerLevel keeps its last
         * value.
         */
        private boolean m_isPowerLevelSet = false;
        /**
         * getPowerLevel returns this default before any setter runs, but toJson writes it only
         * once the set flag is true.
         */
        private double m_PowerLevel = 1.0;

        public DewHeaterEnableManualCommandPayload() {
        }

        /**
         * Builds a new JSONObject on each call. With no setter called it yields {}, and after
         * setPowerLevel(0.5) it yields {"PowerLevel":0.5}. org.json rejects NaN and infinite
         * doubles with a JSONException, so setPowerLevel(Double.NaN) lands in the catch, logs a
         * warning and returns the object without the key.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                if (isPowerLevelSet()) {
                    payload.put("PowerLevel", m_PowerLevel);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DewHeaterEnableManualCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Serializes with toJson and passes the object to OriginApiBase.sendCommand with code
         * 3001, returning the int that call returns. It does not consult areAllRequiredFieldsSet,
         * so an empty object is sent when nothing was set.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(3001, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the set flag so the next toJson omits PowerLevel, but leaves the value itself
         * alone. After setPowerLevel(0.5) followed by reset, getPowerLevel still returns 0.5.
         */
        public void reset() {
            m_isInitialized = false;
            m_isPowerLevelSet = false;
        }

        /**
         * The result depends only on m_isInitialized, which starts false here, and not on whether
         * PowerLevel has been set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            return canSerialize;
        }

        public boolean isPowerLevelSet() {
            return m_isPowerLevelSet;
        }

        /**
         * Marks the field set and stores the value with no range check. It returns this so calls
         * chain, e.g. new DewHeaterEnableManualCommandPayload().setPowerLevel(0.8).send().
         */
        public DewHeaterEnableManualCommandPayload setPowerLevel(double powerLevel) {
            m_isPowerLevelSet = true;
            m_PowerLevel = powerLevel;
            return this;
        }

        public double getPowerLevel() {
            return m_PowerLevel;
        }

    }

    /**
     * Same pattern as the manual payload, but with an optional int Aggression sent under code
     * 3000.
     */
    public static class DewHeaterEnableAutoCommandPayload {

        private boolean m_isInitialized = false; //we only have optional arguments
        private boolean m_isAggressionSet = false;
        /**
         * Holds the Java default 0 until setAggression runs. getAggression returns that 0 even
         * though toJson would omit the key.
         */
        private int m_Aggression;

        public DewHeaterEnableAutoCommandPayload() {
        }

        /**
         * Writes Aggression only when its flag is set, so a fresh instance serializes to {} and
         * setAggression(2) gives {"Aggression":2}. An int put under a literal key has no path into
         * the catch.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                if (isAggressionSet()) {
                    payload.put("Aggression", m_Aggression);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DewHeaterEnableAutoCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends the current serialization under code 3000 and returns the result of
         * OriginApiBase.sendCommand.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(3000, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the flag only. m_Aggression keeps its last value for getAggression.
         */
        public void reset() {
            m_isInitialized = false;
            m_isAggressionSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            return canSerialize;
        }

        public boolean isAggressionSet() {
            return m_isAggressionSet;
        }

        /**
         * Sets the flag and value together and returns this for chaining.
         */
        public DewHeaterEnableAutoCommandPayload setAggression(int aggression) {
            m_isAggressionSet = true;
            m_Aggression = aggression;
            return this;
        }

        public int getAggression() {
            return m_Aggression;
        }

    }

    /**
     * Command payload with two required ints, sent under code 2022. Both values arrive through the
     * constructor, so their flags are true from the start.
     */
    public static class DebugTestDarkGenerationCommandPayload {

        /**
         * Starts true, so areAllRequiredFieldsSet holds right after construction until reset is
         * called.
         */
        private boolean m_isInitialized = true; //all args required
        private boolean m_isExposureTimeSSet = false;
        private int m_ExposureTimeS;
        private boolean m_isISOSet = false;
        private int m_ISO;

        /**
         * Routes both arguments through the setters so that each set flag becomes true alongside
         * its value.
         */
        public DebugTestDarkGenerationCommandPayload(int exposureTimeS,int ISO) {
            setExposureTimeS( exposureTimeS );
            setISO( ISO );
        }

        /**
         * Writes both fields without checking their flags, so the last stored values are
         * serialized even after reset. For example, new DebugTestDarkGenerationCommandPayload(30,
         * 800) gives {"ExposureTimeS":30,"ISO":800} both before and after reset.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("ExposureTimeS", m_ExposureTimeS);
                payload.put("ISO", m_ISO);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugTestDarkGenerationCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2022 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2022, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears the init flag and both field flags, so areAllRequiredFieldsSet reports false
         * afterward. The stored ints are kept.
         */
        public void reset() {
            m_isInitialized = false;
            m_isExposureTimeSSet = false;
            m_isISOSet = false;
        }

        /**
         * ANDs the init flag with each field flag. After construction all three are true, so it
         * returns true.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isExposureTimeSSet();
            canSerialize = canSerialize && isISOSet();
            return canSerialize;
        }

        public boolean isExposureTimeSSet() {
            return m_isExposureTimeSSet;
        }

        /**
         * Returns this so the setters can chain.
         */
        public DebugTestDarkGenerationCommandPayload setExposureTimeS(int exposureTimeS) {
            m_isExposureTimeSSet = true;
            m_ExposureTimeS = exposureTimeS;
            return this;
        }

        public int getExposureTimeS() {
            return m_ExposureTimeS;
        }

        public boolean isISOSet() {
            return m_isISOSet;
        }

        public DebugTestDarkGenerationCommandPayload setISO(int iSO) {
            m_isISOSet = true;
            m_ISO = iSO;
            return this;
        }

        public int getISO() {
            return m_ISO;
        }

    }

    /**
     * Payload with a single required int ErrorCode, sent under code 2021.
     */
    public static class DebugSimulateErrorCodeCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isErrorCodeSet = false;
        private int m_ErrorCode;

        public DebugSimulateErrorCodeCommandPayload(int errorCode) {
            setErrorCode( errorCode );
        }

        /**
         * Always writes ErrorCode. For example, new DebugSimulateErrorCodeCommandPayload(7)
         * serializes to {"ErrorCode":7}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("ErrorCode", m_ErrorCode);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugSimulateErrorCodeCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2021 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2021, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears both flags but keeps m_ErrorCode, which toJson still writes.
         */
        public void reset() {
            m_isInitialized = false;
            m_isErrorCodeSet = false;
        }

        /**
         * True only while both the init flag and the ErrorCode flag are set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isErrorCodeSet();
            return canSerialize;
        }

        public boolean isErrorCodeSet() {
            return m_isErrorCodeSet;
        }

        public DebugSimulateErrorCodeCommandPayload setErrorCode(int errorCode) {
            m_isErrorCodeSet = true;
            m_ErrorCode = errorCode;
            return this;
        }

        public int getErrorCode() {
            return m_ErrorCode;
        }

    }

    /**
     * Payload with a required int FocusPosition and a required double FocusTemperature, sent under
     * code 2020.
     */
    public static class DebugSetAutoFocusSettingsCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isFocusPositionSet = false;
        private int m_FocusPosition;
        private boolean m_isFocusTemperatureSet = false;
        private double m_FocusTemperature;

        public DebugSetAutoFocusSettingsCommandPayload(int focusPosition,double focusTemperature) {
            setFocusPosition( focusPosition );
            setFocusTemperature( focusTemperature );
        }

        /**
         * Writes both fields unconditionally. A NaN or infinite FocusTemperature makes org.json
         * throw after FocusPosition has already been put, so the result holds only FocusPosition.
         * The warning is logged, and that partial object is still returned and sent.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("FocusPosition", m_FocusPosition);
                payload.put("FocusTemperature", m_FocusTemperature);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugSetAutoFocusSettingsCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2020 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2020, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
            m_isFocusPositionSet = false;
            m_isFocusTemperatureSet = false;
        }

        /**
         * Requires the init flag and both field flags, which the constructor sets.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isFocusPositionSet();
            canSerialize = canSerialize && isFocusTemperatureSet();
            return canSerialize;
        }

        public boolean isFocusPositionSet() {
            return m_isFocusPositionSet;
        }

        public DebugSetAutoFocusSettingsCommandPayload setFocusPosition(int focusPosition) {
            m_isFocusPositionSet = true;
            m_FocusPosition = focusPosition;
            return this;
        }

        public int getFocusPosition() {
            return m_FocusPosition;
        }

        public boolean isFocusTemperatureSet() {
            return m_isFocusTemperatureSet;
        }

        /**
         * Accepts any double. A NaN or infinite value only fails later, inside toJson.
         */
        public DebugSetAutoFocusSettingsCommandPayload setFocusTemperature(double focusTemperature) {
            m_isFocusTemperatureSet = true;
            m_FocusTemperature = focusTemperature;
            return this;
        }

        public double getFocusTemperature() {
            return m_FocusTemperature;
        }

    }

    /**
     * Payload with a single required boolean Enable, sent under code 2019.
     */
    public static class DebugSetUsbBootModeCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isEnableSet = false;
        private boolean m_Enable;

        public DebugSetUsbBootModeCommandPayload(boolean enable) {
            setEnable( enable );
        }

        /**
         * Writes the boolean as JSON true or false. For example, new
         * DebugSetUsbBootModeCommandPayload(true) gives {"Enable":true}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("Enable", m_Enable);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugSetUsbBootModeCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2019 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2019, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
            m_isEnableSet = false;
        }

        /**
         * True only while both the init flag and the Enable flag are set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isEnableSet();
            return canSerialize;
        }

        public boolean isEnableSet() {
            return m_isEnableSet;
        }

        public DebugSetUsbBootModeCommandPayload setEnable(boolean enable) {
            m_isEnableSet = true;
            m_Enable = enable;
            return this;
        }

        public boolean getEnable() {
            return m_Enable;
        }

    }

    /**
     * Payload with a single required int Port, sent under code 2018.
     */
    public static class DebugSetTomcatPortCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isPortSet = false;
        private int m_Port;

        public DebugSetTomcatPortCommandPayload(int port) {
            setPort( port );
        }

        /**
         * Writes Port exactly as given, with no range check. For example, port 8080 gives
         * {"Port":8080}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("Port", m_Port);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugSetTomcatPortCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2018 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2018, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears both flags. m_Port survives and is still written by toJson.
         */
        public void reset() {
            m_isInitialized = false;
            m_isPortSet = false;
        }

        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isPortSet();
            return canSerialize;
        }

        public boolean isPortSet() {
            return m_isPortSet;
        }

        public DebugSetTomcatPortCommandPayload setPort(int port) {
            m_isPortSet = true;
            m_Port = port;
            return this;
        }

        public int getPort() {
            return m_Port;
        }

    }

    /**
     * Payload with two optional ints, sent under code 2014. Each key appears only if its setter
     * ran.
     */
    public static class DebugRunEnduranceTestCommandPayload {

        private boolean m_isInitialized = false; //we only have optional arguments
        private boolean m_isDewHeaterPowerLevelSet = false;
        private int m_DewHeaterPowerLevel;
        private boolean m_isPercentageSlewingSet = false;
        private int m_PercentageSlewing;

        public DebugRunEnduranceTestCommandPayload() {
        }

        /**
         * Each key is checked independently, so four shapes are possible: {}, only
         * DewHeaterPowerLevel, only PercentageSlewing, or both. For example,
         * setPercentageSlewing(50) alone gives {"PercentageSlewing":50}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                if (isDewHeaterPowerLevelSet()) {
                    payload.put("DewHeaterPowerLevel", m_DewHeaterPowerLevel);
                }
                if (isPercentageSlewingSet()) {
                    payload.put("PercentageSlewing", m_PercentageSlewing);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugRunEnduranceTestCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2014 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2014, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears both field flags, so the next toJson yields {} even though the ints keep their
         * values.
         */
        public void reset() {
            m_isInitialized = false;
            m_isDewHeaterPowerLevelSet = false;
            m_isPercentageSlewingSet = false;
        }

        /**
         * Like the other optional-only payloads, this checks only m_isInitialized, which starts
         * false.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            return canSerialize;
        }

        public boolean isDewHeaterPowerLevelSet() {
            return m_isDewHeaterPowerLevelSet;
        }

        public DebugRunEnduranceTestCommandPayload setDewHeaterPowerLevel(int dewHeaterPowerLevel) {
            m_isDewHeaterPowerLevelSet = true;
            m_DewHeaterPowerLevel = dewHeaterPowerLevel;
            return this;
        }

        public int getDewHeaterPowerLevel() {
            return m_DewHeaterPowerLevel;
        }

        public boolean isPercentageSlewingSet() {
            return m_isPercentageSlewingSet;
        }

        /**
         * Sets the flag so the key appears in toJson, and returns this for chaining.
         */
        public DebugRunEnduranceTestCommandPayload setPercentageSlewing(int percentageSlewing) {
            m_isPercentageSlewingSet = true;
            m_PercentageSlewing = percentageSlewing;
            return this;
        }

        public int getPercentageSlewing() {
            return m_PercentageSlewing;
        }

    }

    /**
     * Payload with a required boolean DrawContours and an optional ImageFileName, sent under code
     * 2012. Unlike the other fields, ImageFileName has no separate flag: null means unset.
     */
    public static class DebugReadImageAndGetPlateResultsCommandPayload {

        private boolean m_isInitialized = true; //required args are set in the constructor
        private boolean m_isDrawContoursSet = false;
        private boolean m_DrawContours;
        /**
         * Null until setImageFileName receives a non-null string. Setting null again makes it
         * unset.
         */
        private String m_ImageFileName;

        public DebugReadImageAndGetPlateResultsCommandPayload(boolean drawContours) {
            setDrawContours( drawContours );
        }

        /**
         * DrawContours is always written. ImageFileName is written only when non-null, and putOpt
         * would skip a null value anyway. For example, new
         * DebugReadImageAndGetPlateResultsCommandPayload(false).setImageFileName("a.png") gives
         * {"DrawContours":false,"ImageFileName":"a.png"}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("DrawContours", m_DrawContours);
                if (isImageFileNameSet()) {
                    payload.putOpt("ImageFileName", m_ImageFileName);
                }
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugReadImageAndGetPlateResultsCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2012 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2012, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Nulls the file name, which both unsets it and drops its value. By contrast, the
         * flag-based fields keep their values across reset.
         */
        public void reset() {
            m_isInitialized = false;
            m_isDrawContoursSet = false;
            m_ImageFileName = null;
        }

        /**
         * Requires only the init flag and DrawContours. The file name is optional and is not
         * checked.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isDrawContoursSet();
            return canSerialize;
        }

        public boolean isDrawContoursSet() {
            return m_isDrawContoursSet;
        }

        public DebugReadImageAndGetPlateResultsCommandPayload setDrawContours(boolean drawContours) {
            m_isDrawContoursSet = true;
            m_DrawContours = drawContours;
            return this;
        }

        public boolean getDrawContours() {
            return m_DrawContours;
        }

        public boolean isImageFileNameSet() {
            return (m_ImageFileName != null);
        }

        /**
         * Accepts null, which clears the field. No separate flag exists to update.
         */
        public DebugReadImageAndGetPlateResultsCommandPayload setImageFileName(String imageFileName) {
            m_ImageFileName = imageFileName;
            return this;
        }

        public String getImageFileName() {
            return m_ImageFileName;
        }

    }

    /**
     * Payload with a single required boolean ShouldUseNewPreciseGoto, sent under code 2011.
     */
    public static class DebugNewPreciseGotoCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isShouldUseNewPreciseGotoSet = false;
        private boolean m_ShouldUseNewPreciseGoto;

        public DebugNewPreciseGotoCommandPayload(boolean shouldUseNewPreciseGoto) {
            setShouldUseNewPreciseGoto( shouldUseNewPreciseGoto );
        }

        /**
         * Always writes the boolean, e.g. {"ShouldUseNewPreciseGoto":false}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("ShouldUseNewPreciseGoto", m_ShouldUseNewPreciseGoto);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugNewPreciseGotoCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2011 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2011, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
            m_isShouldUseNewPreciseGotoSet = false;
        }

        /**
         * True only while both the init flag and the field flag are set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isShouldUseNewPreciseGotoSet();
            return canSerialize;
        }

        public boolean isShouldUseNewPreciseGotoSet() {
            return m_isShouldUseNewPreciseGotoSet;
        }

        public DebugNewPreciseGotoCommandPayload setShouldUseNewPreciseGoto(boolean shouldUseNewPreciseGoto) {
            m_isShouldUseNewPreciseGotoSet = true;
            m_ShouldUseNewPreciseGoto = shouldUseNewPreciseGoto;
            return this;
        }

        public boolean getShouldUseNewPreciseGoto() {
            return m_ShouldUseNewPreciseGoto;
        }

    }

    /**
     * Payload with a single required boolean ShouldUseNewInit, sent under code 2010.
     */
    public static class DebugNewInitializationCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isShouldUseNewInitSet = false;
        private boolean m_ShouldUseNewInit;

        public DebugNewInitializationCommandPayload(boolean shouldUseNewInit) {
            setShouldUseNewInit( shouldUseNewInit );
        }

        /**
         * Always writes the boolean, whether or not its flag is still set.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("ShouldUseNewInit", m_ShouldUseNewInit);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugNewInitializationCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2010 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2010, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        public void reset() {
            m_isInitialized = false;
            m_isShouldUseNewInitSet = false;
        }

        /**
         * True only while both the init flag and the field flag are set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isShouldUseNewInitSet();
            return canSerialize;
        }

        public boolean isShouldUseNewInitSet() {
            return m_isShouldUseNewInitSet;
        }

        public DebugNewInitializationCommandPayload setShouldUseNewInit(boolean shouldUseNewInit) {
            m_isShouldUseNewInitSet = true;
            m_ShouldUseNewInit = shouldUseNewInit;
            return this;
        }

        public boolean getShouldUseNewInit() {
            return m_ShouldUseNewInit;
        }

    }

    /**
     * Response payload that reads a single string Value. It can be filled from raw text, from a
     * JSONObject, or from OriginApiBase's cached state for code 2009.
     */
    public static class DebugGetAutoFocusSettingsResponsePayload extends BaseResponsePayload {

        /**
         * Null means no Value has been read, and isValueSet relies on that.
         */
        private String m_Value;

        /**
         * Leaves m_Value null. The static cache helpers use this constructor and then call
         * initializeFromCache.
         */
        public DebugGetAutoFocusSettingsResponsePayload() {
        }

        /**
         * Parses through initializeFromString and drops the boolean result, so callers check
         * isInitialized or isValueSet afterward.
         */
        public DebugGetAutoFocusSettingsResponsePayload(String payloadAsString) {
            initializeFromString(payloadAsString);
        }

        public DebugGetAutoFocusSettingsResponsePayload(JSONObject payload) {
            initializeFromJson(payload);
        }

        @Override
        public boolean initializeFromString(String payloadAsString) {
            // Converts the text with OriginApiBase.JSONObjectFromString and hands the result to
            // initializeFromJson, which checks the payload for null before reading it.
            JSONObject payload = OriginApiBase.JSONObjectFromString(payloadAsString);
            return initializeFromJson(payload);
        }

        @Override
        public boolean initializeFromJson(JSONObject payload) {
            // Base initialization runs before isInitialized is consulted, so Value is read only
            // when isInitialized reports true after that step.
            super.initializeFromJson(payload);

            if (isInitialized() && payload != null) {
                try {
                    // getString throws when Value is absent and coerces non-string values to text,
                    // so a number 5 becomes "5". The empty catch means a missing key leaves
                    // m_Value as it was, which is null on a fresh instance.
                    m_Value = payload.getString("Value");
                }
                catch (JSONException e) {
                }
            }
            // Returns the initialization state, not whether Value was found, so a true result with
            // isValueSet false is possible.
            return isInitialized();
        }

        /**
         * Reads the cached state for code 2009. A null cache result skips the Value read, because
         * initializeFromJson checks the payload for null.
         */
        public boolean initializeFromCache() {
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(2009));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // Adds the Value check on top of whatever the base class requires.
            boolean resultOK = super.areAllRequiredFieldsSet();
            resultOK = resultOK && isValueSet();
            return resultOK;
        }

        public boolean isValueSet() {
            return (m_Value != null);
        }

        public String getValue() {
            return m_Value;
        }

        /**
         * Builds a fresh instance on each call and reads the cache, so it reflects the cached
         * state and ignores any instance the caller holds.
         */
        static public boolean isValueFromCacheSet() {
            DebugGetAutoFocusSettingsResponsePayload responsePayload = new DebugGetAutoFocusSettingsResponsePayload();
            responsePayload.initializeFromCache();
            return responsePayload.isValueSet();
        }

        /**
         * Returns the cached Value, or null when the cache lacks it. Each call reads the cache
         * anew through a new instance.
         */
        static public String getValueFromCache() {
            String valueFromCache = null;
            DebugGetAutoFocusSettingsResponsePayload responsePayload = new DebugGetAutoFocusSettingsResponsePayload();
            responsePayload.initializeFromCache();
            if (responsePayload.isValueSet()) {
                valueFromCache = responsePayload.getValue();
            }
            return valueFromCache;
        }

    }

    /**
     * Payload with a single required boolean IsEnabled, sent under code 2008.
     */
    public static class DebugFakePlateSolveCommandPayload {

        private boolean m_isInitialized = true; //all args required
        private boolean m_isIsEnabledSet = false;
        private boolean m_IsEnabled;

        public DebugFakePlateSolveCommandPayload(boolean isEnabled) {
            setIsEnabled( isEnabled );
        }

        /**
         * Always writes IsEnabled. For example, new DebugFakePlateSolveCommandPayload(true) gives
         * {"IsEnabled":true}.
         */
        public JSONObject toJson() {
            JSONObject payload = new JSONObject();
            try {
                payload.put("IsEnabled", m_IsEnabled);
            }
            catch (JSONException e) {
                Log.w("OriginApi", "DebugFakePlateSolveCommandPayload.toJson() " + e.toString());
            }
            return payload;
        }

        /**
         * Sends under code 2008 and returns the sendCommand result.
         */
        public int send() {
            JSONObject payload = toJson();
            if (payload != null) {
                return OriginApiBase.sendCommand(2008, payload);
            }
            return -1;
        }

        public boolean isInitialized() {
            return m_isInitialized;
        }

        /**
         * Clears both flags. m_IsEnabled keeps its value and is still serialized.
         */
        public void reset() {
            m_isInitialized = false;
            m_isIsEnabledSet = false;
        }

        /**
         * True only while both the init flag and the IsEnabled flag are set.
         */
        public boolean areAllRequiredFieldsSet() {
            boolean canSerialize = true;
            canSerialize = canSerialize && isInitialized();
            canSerialize = canSerialize && isIsEnabledSet();
            return canSerialize;
        }

        public boolean isIsEnabledSet() {
            return m_isIsEnabledSet;
        }

        public DebugFakePlateSolveCommandPayload setIsEnabled(boolean isEnabled) {
            m_isIsEnabledSet = true;
            m_IsEnabled = isEnabled;
            return this;
        }

        public boolean getIsEnabled() {
            return m_IsEnabled;
        }

    }

}
