/*
 * Builds and sends numbered command requests for the Origin telescope. Each static method fixes an
 * integer method ID, packs its arguments into a JSONObject under fixed key names, and passes both
 * to sendCommand from OriginApiBase, returning that call's int result unchanged. IDs are grouped
 * in thousands by subsystem, so the block a number falls in shows which part of the scope it
 * addresses. Optional arguments come either as an include flag paired with a primitive value or as
 * a nullable String, and they are left out of the JSON when not supplied. If building the JSON
 * throws, the method logs a warning under TAG and returns -1 without sending anything. No state is
 * kept between calls, so the methods are independent and can be called in any order.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

// Class which defines the Origin telescope API.
public class OriginApi extends OriginApiBase {

    /**
     * Log tag for the warnings written when a parameter object cannot be built. Each message
     * starts with the sending method's name, so a failed command can be traced from the log alone.
     */
    private static final String TAG = "OriginApi";

    // 1000s: Camera
    static public int send_CameraGetCameraInfo() {
        // Commands without arguments use the one-argument sendCommand overload. No parameter
        // object is built, so there is no JSON step that could fail and no local -1 return.
        final int method = 1000; // C->S |
        return sendCommand(method);
    }

    static public int send_CameraGetCaptureParameters() {
        final int method = 1001; // C->S |
        return sendCommand(method);
    }

    static public int send_CameraGetFilter() {
        final int method = 1002; // C->S |
        return sendCommand(method);
    }

    /**
     * Each of the eight settings is sent only when its include flag is true, because a primitive
     * value cannot be null to mark it as absent. When the flag is false the paired value is
     * ignored. For example, includeBinning=true, binning=2, includeExposure=true, exposure=1.5
     * with every other flag false yields {"Binning":2,"Exposure":1.5}. With all flags false the
     * command still goes out, carrying an empty object.
     */
    static public int send_CameraSetCaptureParameters(boolean includeBinning, int binning, boolean includeBitDepth, int bitDepth, boolean includeColorBBalance, double colorBBalance, boolean includeColorGBalance, double colorGBalance, boolean includeColorRBalance, double colorRBalance, boolean includeExposure, double exposure, boolean includeISO, int ISO, boolean includeOffset, int offset) {
        final int method = 1003; // C->S |
        JSONObject params = new JSONObject();
        try {
            if (includeBinning) {
                params.put("Binning", binning);
            }
            if (includeBitDepth) {
                params.put("BitDepth", bitDepth);
            }
            // The three balance values and exposure are doubles. JSONObject.put rejects NaN and
            // infinite doubles with a JSONException, which is how the catch below can be reached.
            // A non-finite value is checked only when its include flag is true.
            if (includeColorBBalance) {
                params.put("ColorBBalance", colorBBalance);
            }
            if (includeColorGBalance) {
                params.put("ColorGBalance", colorGBalance);
            }
            if (includeColorRBalance) {
                params.put("ColorRBalance", colorRBalance);
            }
            if (includeExposure) {
                params.put("Exposure", exposure);
            }
            if (includeISO) {
                params.put("ISO", ISO);
            }
            if (includeOffset) {
                params.put("Offset", offset);
            }
        } catch (JSONException e) {
            // One failure aborts the whole command. Keys already added are dropped along with
            // params, and -1 is returned in place of a sendCommand result, so the caller sees the
            // same -1 whichever field failed.
            Log.w(TAG, "send_CameraSetCaptureParameters " + e.toString());
            return -1;
        }
        // Reached only after every requested key was added without error.
        return sendCommand(method, params);
    }

    static public int send_CameraSetFilter(String filter) {
        final int method = 1004; // C->S | Filter: String
        JSONObject params = new JSONObject();
        try {
            // A null filter leaves the key out, and the command is then sent with an empty object
            // rather than refused. putOpt also skips a null value, so the explicit check and the
            // call agree.
            if (filter != null) {
                params.putOpt("Filter", filter);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_CameraSetFilter " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    // 2000s: Debug

    static public int send_DebugCheckCameraStatus() {
        // Start of the debug block. Its IDs run contiguously from 2000 to 2023 in alphabetical
        // order of the command names, apart from SetAutoFocusSettings, which comes after
        // SetUsbBootMode at 2020.
        final int method = 2000; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugConfigureEthernetOnDirectConnect() {
        final int method = 2001; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugCopyFakeImagesFromFlashdrive() {
        final int method = 2002; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugDeleteFakeImageDirectories() {
        final int method = 2003; // C->S |
        return sendCommand(method);
    }

    /**
     * The directory name goes out exactly as given. Nothing here checks or normalises the string,
     * and null sends an empty object under ID 2004.
     */
    static public int send_DebugDeleteImageDirectory(String directoryName) {
        final int method = 2004; // C->S | DirectoryName: String
        JSONObject params = new JSONObject();
        try {
            if (directoryName != null) {
                params.putOpt("DirectoryName", directoryName);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugDeleteImageDirectory " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DebugDewHeaterTest() {
        final int method = 2005; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugEnableDebugPrintAveragedImages() {
        final int method = 2006; // C->S |
        return sendCommand(method);
    }

    /**
     * Boolean arguments need no include flag: the key is always written, so both true and false
     * reach the receiver explicitly.
     */
    static public int send_DebugFakeFactoryCalibration(boolean complete) {
        final int method = 2007; // C->S | Complete: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Complete", complete);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugFakeFactoryCalibration " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Same shape as the previous method, with a single always-present boolean under a different
     * key and ID 2008.
     */
    static public int send_DebugFakePlateSolve(boolean isEnabled) {
        final int method = 2008; // C->S | IsEnabled: bool
        JSONObject params = new JSONObject();
        try {
            params.put("IsEnabled", isEnabled);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugFakePlateSolve " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DebugGetAutoFocusSettings() {
        final int method = 2009; // C->S |
        return sendCommand(method);
    }

    /**
     * ShouldUseNewInit is always sent, so calling with false is an explicit request, not an
     * omitted field.
     */
    static public int send_DebugNewInitialization(boolean shouldUseNewInit) {
        final int method = 2010; // C->S | ShouldUseNewInit: bool
        JSONObject params = new JSONObject();
        try {
            params.put("ShouldUseNewInit", shouldUseNewInit);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugNewInitialization " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Like the previous method, this always sends its boolean. Only the key name and ID 2011
     * differ.
     */
    static public int send_DebugNewPreciseGoto(boolean shouldUseNewPreciseGoto) {
        final int method = 2011; // C->S | ShouldUseNewPreciseGoto: bool
        JSONObject params = new JSONObject();
        try {
            params.put("ShouldUseNewPreciseGoto", shouldUseNewPreciseGoto);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugNewPreciseGoto " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Mixes a required boolean with an optional string. DrawContours is always present, while
     * ImageFileName appears only for a non-null name; for example, (true, null) sends
     * {"DrawContours":true}.
     */
    static public int send_DebugReadImageAndGetPlateResults(boolean drawContours, String imageFileName) {
        final int method = 2012; // C->S | DrawContours: bool, ImageFileName: String
        JSONObject params = new JSONObject();
        try {
            params.put("DrawContours", drawContours);
            if (imageFileName != null) {
                params.putOpt("ImageFileName", imageFileName);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugReadImageAndGetPlateResults " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DebugRemoveAllKnownNetworks() {
        final int method = 2013; // C->S |
        return sendCommand(method);
    }

    /**
     * Two independent optional ints. For example, includeDewHeaterPowerLevel=false and
     * includePercentageSlewing=true with percentageSlewing=50 sends {"PercentageSlewing":50}. No
     * range check is applied to either value before sending.
     */
    static public int send_DebugRunEnduranceTest(boolean includeDewHeaterPowerLevel, int dewHeaterPowerLevel, boolean includePercentageSlewing, int percentageSlewing) {
        final int method = 2014; // C->S | DewHeaterPowerLevel: int, PercentageSlewing: int
        JSONObject params = new JSONObject();
        try {
            if (includeDewHeaterPowerLevel) {
                params.put("DewHeaterPowerLevel", dewHeaterPowerLevel);
            }
            if (includePercentageSlewing) {
                params.put("PercentageSlewing", percentageSlewing);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugRunEnduranceTest " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DebugRunFocuserTemperatureTest() {
        final int method = 2015; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugRunHotSpotCentering() {
        final int method = 2016; // C->S |
        return sendCommand(method);
    }

    static public int send_DebugRunTrackingDebugger() {
        final int method = 2017; // C->S |
        return sendCommand(method);
    }

    /**
     * The port is sent as a plain int with no range check, so any int, including zero or a
     * negative number, reaches the request unchanged.
     */
    static public int send_DebugSetTomcatPort(int port) {
        final int method = 2018; // C->S | Port: int
        JSONObject params = new JSONObject();
        try {
            params.put("Port", port);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugSetTomcatPort " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * The boolean is always included, so this one call both enables and disables depending on its
     * argument.
     */
    static public int send_DebugSetUsbBootMode(boolean enable) {
        final int method = 2019; // C->S | Enable: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Enable", enable);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugSetUsbBootMode " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Both keys are required and written in order. A NaN or infinite focusTemperature makes the
     * second put throw, and then neither key is sent and the method returns -1.
     */
    static public int send_DebugSetAutoFocusSettings(int focusPosition, double focusTemperature) {
        final int method = 2020; // C->S | FocusPosition: int, FocusTemperature: double
        JSONObject params = new JSONObject();
        try {
            params.put("FocusPosition", focusPosition);
            params.put("FocusTemperature", focusTemperature);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugSetAutoFocusSettings " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * The error code is forwarded unchanged under ErrorCode, and no mapping to any local code list
     * is done here.
     */
    static public int send_DebugSimulateErrorCode(int errorCode) {
        final int method = 2021; // C->S | ErrorCode: int
        JSONObject params = new JSONObject();
        try {
            params.put("ErrorCode", errorCode);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugSimulateErrorCode " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Both integers are always sent. The key is spelled "ISO" to match the parameter name, and
     * both keys are written in the order shown.
     */
    static public int send_DebugTestDarkGeneration(int exposureTimeS, int ISO) {
        final int method = 2022; // C->S | ExposureTimeS: int, ISO: int
        JSONObject params = new JSONObject();
        try {
            params.put("ExposureTimeS", exposureTimeS);
            params.put("ISO", ISO);
        } catch (JSONException e) {
            Log.w(TAG, "send_DebugTestDarkGeneration " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DebugUseRealCamera() {
        final int method = 2023; // C->S |
        return sendCommand(method);
    }

    // 3000s: DewHeater

    static public int send_DewHeaterEnableAuto(boolean includeAggression, int aggression) {
        // Aggression is optional. With includeAggression=false the request carries an empty
        // object, and the aggression argument is ignored.
        final int method = 3000; // C->S | Aggression: int
        JSONObject params = new JSONObject();
        try {
            if (includeAggression) {
                params.put("Aggression", aggression);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_DewHeaterEnableAuto " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DewHeaterEnableManual(boolean includePowerLevel, double powerLevel) {
        // PowerLevel is an optional double. A non-finite value fails only when includePowerLevel
        // is true, because otherwise put is never called with it.
        final int method = 3001; // C->S | PowerLevel: double
        JSONObject params = new JSONObject();
        try {
            if (includePowerLevel) {
                params.put("PowerLevel", powerLevel);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_DewHeaterEnableManual " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_DewHeaterGetStatus() {
        final int method = 3002; // C->S |
        return sendCommand(method);
    }

    // 4000s: Disk

    static public int send_DiskGetStatus() {
        // The disk group has a single argument-free query at 4000.
        final int method = 4000; // C->S |
        return sendCommand(method);
    }

    // 5000s: Environment

    static public int send_EnvironmentGetFans() {
        // The environment block holds three argument-free queries and one recalibration request at
        // 5000–5003, followed by the only setter at 5004.
        final int method = 5000; // C->S |
        return sendCommand(method);
    }

    static public int send_EnvironmentGetSensors() {
        final int method = 5001; // C->S |
        return sendCommand(method);
    }

    static public int send_EnvironmentGetStatus() {
        final int method = 5002; // C->S |
        return sendCommand(method);
    }

    static public int send_EnvironmentRecalibrateEnvironmentSensor() {
        final int method = 5003; // C->S |
        return sendCommand(method);
    }

    /**
     * Each fan is controlled separately through its own include flag. For example,
     * includeCpuFan=true, cpuFanOn=false, includeOtaFan=false sends {"CpuFanOn":false}, so the CPU
     * fan state is sent as false and no OtaFanOn key is written.
     */
    static public int send_EnvironmentSetFans(boolean includeCpuFan, boolean cpuFanOn, boolean includeOtaFan, boolean otaFanOn) {
        final int method = 5004; // C->S | CpuFanOn: bool, OtaFanOn: bool
        JSONObject params = new JSONObject();
        try {
            if (includeCpuFan) {
                params.put("CpuFanOn", cpuFanOn);
            }
            if (includeOtaFan) {
                params.put("OtaFanOn", otaFanOn);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_EnvironmentSetFans " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    // 7000s: FactoryCalibrationController

    static public int send_FactoryCalibrationControllerBeginFactoryCalibration(int phase) {
        // The phase is sent as a string, not as the int argument. CalibrationPhaseEnum.toStringVal
        // converts it first, and the Phase key is always written with that result.
        final int method = 7000; // C->S | Phase: CalibrationPhase
        JSONObject params = new JSONObject();
        try {
            String phaseString = CalibrationPhaseEnum.toStringVal(phase);
            params.put("Phase", phaseString);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerBeginFactoryCalibration " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerCancelAutoCapture() {
        final int method = 7001; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerCancelAutoFocus() {
        final int method = 7002; // C->S |
        return sendCommand(method);
    }

    /**
     * All three values are required and written in order. A non-finite location makes put throw
     * partway through, so nothing is sent and -1 is returned.
     */
    static public int send_FactoryCalibrationControllerCaptureFAImage(double locationX, double locationY, int numOfImages) {
        final int method = 7003; // C->S | LocationX: double, LocationY: double, NumOfImages: int
        JSONObject params = new JSONObject();
        try {
            params.put("LocationX", locationX);
            params.put("LocationY", locationY);
            params.put("NumOfImages", numOfImages);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerCaptureFAImage " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerCheckCameraOrientation() {
        final int method = 7004; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerClearFAImages() {
        final int method = 7005; // C->S |
        return sendCommand(method);
    }

    /**
     * The flag's meaning is taken as given: true is sent under the key Disable.
     */
    static public int send_FactoryCalibrationControllerDisableLiveStream(boolean disable) {
        final int method = 7006; // C->S | Disable: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Disable", disable);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerDisableLiveStream " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerFAImagesExist() {
        // The ID jumps from 7006 to 7008. IDs are fixed constants for each command, so a
        // neighbour's number cannot be worked out by counting.
        final int method = 7008; // C->S |
        return sendCommand(method);
    }

    /**
     * This method and the next send an identical {"Completed":bool} object. Only the method ID,
     * 7009 versus 7010, tells the receiver which test is being reported.
     */
    static public int send_FactoryCalibrationControllerFATestCompleted(boolean completed) {
        final int method = 7009; // C->S | Completed: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Completed", completed);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerFATestCompleted " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Same payload as the method above, so changing one key name here without the other would make
     * the two commands send different objects.
     */
    static public int send_FactoryCalibrationControllerFactoryCollimationCompleted(boolean completed) {
        final int method = 7010; // C->S | Completed: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Completed", completed);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerFactoryCollimationCompleted " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerGenerateFAImagesZipFile() {
        final int method = 7011; // C->S |
        return sendCommand(method);
    }

    /**
     * Query IDs 7012 through 7016 carry no parameters and differ only in the number passed to
     * sendCommand.
     */
    static public int send_FactoryCalibrationControllerGetFAImageCaptureMode() {
        final int method = 7012; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerGetSKUNumber() {
        final int method = 7013; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerGetSerialNumber() {
        final int method = 7014; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerGetStatus() {
        final int method = 7015; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerGetVersionInfo() {
        final int method = 7016; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerHaltTasks() {
        final int method = 7017; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerMoveStar(double locationX, double locationY) {
        // The ID jumps from 7017 to 7019. This command reuses the LocationX and LocationY keys
        // from CaptureFAImage but without NumOfImages.
        final int method = 7019; // C->S | LocationX: double, LocationY: double
        JSONObject params = new JSONObject();
        try {
            params.put("LocationX", locationX);
            params.put("LocationY", locationY);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerMoveStar " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * All six coordinates are required. If any of them is NaN or infinite, the whole capture
     * request is dropped and -1 is returned, and no partial region is ever sent.
     */
    static public int send_FactoryCalibrationControllerRunAutoFAImageCapture(double centerLocationX, double centerLocationY, double leftX, double lowerY, double rightX, double upperY) {
        final int method = 7020; // C->S | CenterLocationX: double, CenterLocationY: double, LeftX: double, LowerY: double, RightX: double, UpperY: double
        JSONObject params = new JSONObject();
        try {
            params.put("CenterLocationX", centerLocationX);
            params.put("CenterLocationY", centerLocationY);
            params.put("LeftX", leftX);
            params.put("LowerY", lowerY);
            params.put("RightX", rightX);
            params.put("UpperY", upperY);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerRunAutoFAImageCapture " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Five independent optional ints. For example, includeStartPosition=true and startPosition=500
     * with all other flags false yields {"StartPosition":500}. Values are not compared here, so a
     * ShortRange larger than FullRange is passed through as given.
     */
    static public int send_FactoryCalibrationControllerRunFactoryAutoFocus(boolean includeFullRange, int fullRange, boolean includeFullStepSize, int fullStepSize, boolean includeShortRange, int shortRange, boolean includeShortStepSize, int shortStepSize, boolean includeStartPosition, int startPosition) {
        final int method = 7021; // C->S | FullRange: int, FullStepSize: int, ShortRange: int, ShortStepSize: int, StartPosition: int
        JSONObject params = new JSONObject();
        try {
            if (includeFullRange) {
                params.put("FullRange", fullRange);
            }
            if (includeFullStepSize) {
                params.put("FullStepSize", fullStepSize);
            }
            if (includeShortRange) {
                params.put("ShortRange", shortRange);
            }
            if (includeShortStepSize) {
                params.put("ShortStepSize", shortStepSize);
            }
            if (includeStartPosition) {
                params.put("StartPosition", startPosition);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerRunFactoryAutoFocus " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerRunFocuserCalibration() {
        final int method = 7022; // C->S |
        return sendCommand(method);
    }

    static public int send_FactoryCalibrationControllerRunManualFAImageCapture() {
        final int method = 7023; // C->S |
        return sendCommand(method);
    }

    /**
     * A null SKU number sends an empty object instead of skipping the call, so the request is
     * still issued under 7024.
     */
    static public int send_FactoryCalibrationControllerSetSKUNumber(String skuNumber) {
        final int method = 7024; // C->S | SKUNumber: String
        JSONObject params = new JSONObject();
        try {
            if (skuNumber != null) {
                params.putOpt("SKUNumber", skuNumber);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerSetSKUNumber " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Same null handling as the SKU setter above. The string is forwarded as-is, with no format
     * check.
     */
    static public int send_FactoryCalibrationControllerSetSerialNumber(String serialNumber) {
        final int method = 7025; // C->S | SerialNumber: String
        JSONObject params = new JSONObject();
        try {
            if (serialNumber != null) {
                params.putOpt("SerialNumber", serialNumber);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerSetSerialNumber " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * The date string is forwarded verbatim under Date. No parsing or formatting happens here, so
     * the caller must supply whatever text form the receiver expects.
     */
    static public int send_FactoryCalibrationControllerSetTestDate(String date) {
        final int method = 7026; // C->S | Date: String
        JSONObject params = new JSONObject();
        try {
            if (date != null) {
                params.putOpt("Date", date);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerSetTestDate " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FactoryCalibrationControllerTransferFAImagesToFlashdrive() {
        final int method = 7027; // C->S |
        return sendCommand(method);
    }

    /**
     * Methods 7028 through 7032 all send {"Verified":bool} in the same shape. Only the method ID
     * identifies which component is being confirmed.
     */
    static public int send_FactoryCalibrationControllerVerifiedCamera(boolean verified) {
        final int method = 7028; // C->S | Verified: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Verified", verified);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerVerifiedCamera " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Same payload as the camera confirmation. The fans are identified by ID 7029 alone.
     */
    static public int send_FactoryCalibrationControllerVerifiedFans(boolean verified) {
        final int method = 7029; // C->S | Verified: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Verified", verified);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerVerifiedFans " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Same payload again, with the LED ring identified by ID 7030.
     */
    static public int send_FactoryCalibrationControllerVerifiedLedRing(boolean verified) {
        final int method = 7030; // C->S | Verified: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Verified", verified);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerVerifiedLedRing " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * The orientation sensor confirmation uses ID 7031 with the shared Verified key.
     */
    static public int send_FactoryCalibrationControllerVerifiedOrientationSensor(boolean verified) {
        final int method = 7031; // C->S | Verified: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Verified", verified);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerVerifiedOrientationSensor " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    /**
     * Wi-Fi is the last confirmation in the series, at ID 7032. Adding another one would need its
     * own fixed ID.
     */
    static public int send_FactoryCalibrationControllerVerifiedWiFi(boolean verified) {
        final int method = 7032; // C->S | Verified: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Verified", verified);
        } catch (JSONException e) {
            Log.w(TAG, "send_FactoryCalibrationControllerVerifiedWiFi " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    // 8000s: Focuser

    static public int send_FocuserAutoFocusAfterGoto(boolean value) {
        // The key Value is also used by FocuserMove and FocuserMoveTo, but there it carries an
        // int. Here it carries a boolean.
        final int method = 8000; // C->S | Value: bool
        JSONObject params = new JSONObject();
        try {
            params.put("Value", value);
        } catch (JSONException e) {
            Log.w(TAG, "send_FocuserAutoFocusAfterGoto " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FocuserAutoFocusOnTemperatureChange(boolean enableTemperatureShiftAutoFocus, boolean includeTemperatureThresholdC, double temperatureThresholdC) {
        // The enable flag is always sent, and the threshold is optional. For example, (false,
        // false, 2.0) sends {"EnableTemperatureShiftAutoFocus":false}. A non-finite threshold
        // fails only when includeTemperatureThresholdC is true.
        final int method = 8001; // C->S | EnableTemperatureShiftAutoFocus: bool, TemperatureThresholdC: double
        JSONObject params = new JSONObject();
        try {
            params.put("EnableTemperatureShiftAutoFocus", enableTemperatureShiftAutoFocus);
            if (includeTemperatureThresholdC) {
                params.put("TemperatureThresholdC", temperatureThresholdC);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_FocuserAutoFocusOnTemperatureChange " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FocuserGetFocuserAdvancedSettings() {
        final int method = 8002; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserGetPosition() {
        final int method = 8003; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserGetVelocity() {
        final int method = 8004; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserGetPositionLimits() {
        final int method = 8005; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserGetStatus() {
        final int method = 8006; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserHaltCalibration() {
        final int method = 8007; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserIsCalibrationComplete() {
        final int method = 8008; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserIsMoveToOver() {
        final int method = 8009; // C->S |
        return sendCommand(method);
    }

    static public int send_FocuserMove(int value) {
        // Move and MoveTo send the same {"Value":int} shape and differ only by ID, 8010 versus
        // 8011. Nothing here clamps the value against the limits returned by the 8005 query.
        final int method = 8010; // C->S | Value: int
        JSONObject params = new JSONObject();
        try {
            params.put("Value", value);
        } catch (JSONException e) {
            Log.w(TAG, "send_FocuserMove " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FocuserMoveTo(int value) {
        // The target position is forwarded unchanged, so any range checking against the focuser's
        // limits happens outside this method.
        final int method = 8011; // C->S | Value: int
        JSONObject params = new JSONObject();
        try {
            params.put("Value", value);
        } catch (JSONException e) {
            Log.w(TAG, "send_FocuserMoveTo " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_FocuserRunCalibration() {
        final int method = 8012; // C->S |
        return sendCommand(method);
    }

    // 9000s: Host Controller

    static public int send_HostControllerGetDeviceIsHost(String deviceUUID) {
        // The device UUID is optional here. When it is null, the query goes out with an empty
        // object.
        final int method = 9000; // C->S | DeviceUUID: String
        JSONObject params = new JSONObject();
        try {
            if (deviceUUID != null) {
                params.putOpt("DeviceUUID", deviceUUID);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_HostControllerGetDeviceIsHost " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_HostControllerGetPin() {
        final int method = 9001; // C->S |
        return sendCommand(method);
    }

    static public int send_HostControllerResetPin(boolean includeDeleteHostList, boolean deleteHostList, String deviceUUID, String oldPin, String pin) {
        // One flagged boolean and three nullable strings are each decided independently. For
        // example, includeDeleteHostList=false, deviceUUID=null, and non-null oldPin and pin send
        // an object holding only OldPin and Pin. The pin strings are placed in the request exactly
        // as given.
        final int method = 9002; // C->S | DeleteHostList: bool, DeviceUUID: String, OldPin: String, Pin: String
        JSONObject params = new JSONObject();
        try {
            if (includeDeleteHostList) {
                params.put("DeleteHostList", deleteHostList);
            }
            if (deviceUUID != null) {
                params.putOpt("DeviceUUID", deviceUUID);
            }
            if (oldPin != null) {
                params.putOpt("OldPin", oldPin);
            }
            if (pin != null) {
                params.putOpt("Pin", pin);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_HostControllerResetPin " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_HostControllerSetDeviceIsHost(String deviceUUID, String pin) {
        // This method and SetPin build identical DeviceUUID/Pin objects, so the method ID, 9003
        // versus 9004, is all that selects between them.
        final int method = 9003; // C->S | DeviceUUID: String, Pin: String
        JSONObject params = new JSONObject();
        try {
            if (deviceUUID != null) {
                params.putOpt("DeviceUUID", deviceUUID);
            }
            if (pin != null) {
                params.putOpt("Pin", pin);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_HostControllerSetDeviceIsHost " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

    static public int send_HostControllerSetPin(String deviceUUID, String pin) {
        // Same parameter handling as SetDeviceIsHost. Either string may be null and is then left
        // out, while the request is still sent.
        final int method = 9004; // C->S | DeviceUUID: String, Pin: String
        JSONObject params = new JSONObject();
        try {
            if (deviceUUID != null) {
                params.putOpt("DeviceUUID", deviceUUID);
            }
            if (pin != null) {
                params.putOpt("Pin", pin);
            }
        } catch (JSONException e) {
            Log.w(TAG, "send_HostControllerSetPin " + e.toString());
            return -1;
        }
        return sendCommand(method, params);
    }

}
