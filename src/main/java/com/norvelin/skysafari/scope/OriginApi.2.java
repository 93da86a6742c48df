/*
 * Packs arguments into JSON payloads for numbered remote commands and hands each one to the
 * inherited sendCommand, covering image storage, lamps, live stream, mount motion, networking,
 * orientation sensing, system maintenance and imaging tasks. Each static send_ method builds a
 * fresh JSONObject, adds keys only for the arguments it should carry, and returns whatever int
 * sendCommand gives back for its fixed code. An optional number or boolean is added only when its
 * paired set flag is true, and an optional String or array only when it is non-null, so an unset
 * value shows up as a missing key rather than a default. If building the payload throws
 * JSONException, the method logs a warning under the OriginApi tag and returns -1 without calling
 * sendCommand. The literal codes are grouped by thousands, one block per subsystem prefix in the
 * method names.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so calls share no state here; any ordering,
 * threading or connection rules belong to sendCommand in OriginApiBase.
 */
public class OriginApi extends OriginApiBase {

    /**
     * A null uuidList leaves out the UuidList key and sends an empty object, while an empty array
     * sends UuidList as an empty JSON array; the two cases reach sendCommand differently.
     */
    public static int send_ImageServerGetAvailableStackedMasters(String[] uuidList) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (uuidList != null) {
                JSONArray uuidListJson = new JSONArray();
                // Copies the UUIDs in array order, so {"a","b"} becomes ["a","b"] under UuidList.
                for(String uuid : uuidList) {
                    uuidListJson.put(uuid);
                }
                oDataJson.put("UuidList", uuidListJson);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_ImageServerGetAvailableStackedMasters " + ex.toString());
            return -1;
        }

        // Runs whenever building the payload did not throw, even when the object is empty.
        return sendCommand(10000, oDataJson);
    }

    /**
     * A null imageUuid sends an empty object under code 10001 instead of failing locally.
     */
    public static int send_ImageServerGetFinalStackedMaster(String imageUuid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (imageUuid != null) {
                // putOpt is reached only with a non-null value here, so the key is always written
                // once this branch runs.
                oDataJson.putOpt("ImageUuid", imageUuid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_ImageServerGetFinalStackedMaster " + ex.toString());
            return -1;
        }

        return sendCommand(10001, oDataJson);
    }

    /**
     * Commands without arguments use the one-argument sendCommand overload and never reach the -1
     * path.
     */
    public static int send_ImageServerGetListOfAvailableDirectories() {
        return sendCommand(10002);
    }

    /**
     * A null directoryName omits DirectoryName; the name is passed through as given, with no
     * trimming or validation.
     */
    public static int send_ImageServerGetStackedMasterFromDirectory(String directoryName) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (directoryName != null) {
                oDataJson.putOpt("DirectoryName", directoryName);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_ImageServerGetStackedMasterFromDirectory " + ex.toString());
            return -1;
        }

        return sendCommand(10003, oDataJson);
    }

    public static int send_ImageServerDeleteAllImageDirectories() {
        return sendCommand(10004);
    }

    /**
     * Payload shape matches the get-from-directory command; only the code differs (10005 vs
     * 10003), so mixing up the two codes would delete a directory instead of reading it.
     */
    public static int send_ImageServerDeleteImageDirectory(String directoryName) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (directoryName != null) {
                oDataJson.putOpt("DirectoryName", directoryName);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_ImageServerDeleteImageDirectory " + ex.toString());
            return -1;
        }

        // Reached with an empty object when directoryName is null.
        return sendCommand(10005, oDataJson);
    }

    public static int send_LampControllerGetBrightnessLevel() {
        return sendCommand(11000);
    }

    /**
     * The brightness is always sent because there is no set flag, so the caller must supply a real
     * value.
     */
    public static int send_LampControllerSetBrightnessLevel(double brightnessLevel) {
        JSONObject oDataJson = new JSONObject();
        try {

            // JSONObject.put with a double throws JSONException for NaN or infinity; for example,
            // brightnessLevel = Double.NaN logs a warning and returns -1, and nothing is sent.
            oDataJson.put("BrightnessLevel", brightnessLevel);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_LampControllerSetBrightnessLevel " + ex.toString());
            return -1;
        }

        return sendCommand(11001, oDataJson);
    }

    public static int send_LedRingGetBrightnessLevel() {
        return sendCommand(12000);
    }

    /**
     * Same payload and NaN or infinity rule as the lamp brightness setter; only the command code
     * 12001 differs.
     */
    public static int send_LedRingSetBrightnessLevel(double brightnessLevel) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("BrightnessLevel", brightnessLevel);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_LedRingSetBrightnessLevel " + ex.toString());
            return -1;
        }

        return sendCommand(12001, oDataJson);
    }

    public static int send_LiveStreamGetDisableLiveStream() {
        return sendCommand(13000);
    }

    public static int send_LiveStreamGetEnableManual() {
        return sendCommand(13001);
    }

    /**
     * Disable is always included as a plain boolean, so false is sent explicitly instead of being
     * omitted.
     */
    public static int send_LiveStreamSetDisableLiveStream(boolean disable) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Disable", disable);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_LiveStreamSetDisableLiveStream " + ex.toString());
            return -1;
        }

        return sendCommand(13002, oDataJson);
    }

    /**
     * The automatic and manual enable commands carry no payload; the mode is chosen only by the
     * code, 13003 or 13004.
     */
    public static int send_LiveStreamSetEnableAuto() {
        return sendCommand(13003);
    }

    public static int send_LiveStreamSetEnableManual() {
        return sendCommand(13004);
    }

    /**
     * Parameters come in dec, ra order and are written under Dec and Ra; swapping them at a call
     * site goes unnoticed because both are doubles.
     */
    public static int send_MountAddAlignRef(double dec, double ra) {
        JSONObject oDataJson = new JSONObject();
        try {

            // Either coordinate being NaN or infinite makes put throw, so the command is dropped
            // and -1 is returned.
            oDataJson.put("Dec", dec);
            oDataJson.put("Ra", ra);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountAddAlignRef " + ex.toString());
            return -1;
        }

        return sendCommand(14000, oDataJson);
    }

    public static int send_MountDeleteAllAlignRefs() {
        return sendCommand(14001);
    }

    /**
     * Each rate is sent only when its flag is true, and Value is always sent; for example (false,
     * 0, true, 1.5, true) yields {"RateAzm":1.5,"Value":true}.
     */
    public static int send_MountEnableTracking(boolean setRateAlt, double rateAlt, boolean setRateAzm, double rateAzm, boolean value) {
        JSONObject oDataJson = new JSONObject();
        try {

            // When setRateAlt is false, rateAlt is never touched, so even a NaN there cannot
            // trigger the -1 path.
            if (setRateAlt) {
                oDataJson.put("RateAlt", rateAlt);
            }
            if (setRateAzm) {
                oDataJson.put("RateAzm", rateAzm);
            }

            oDataJson.put("Value", value);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountEnableTracking " + ex.toString());
            return -1;
        }

        return sendCommand(14002, oDataJson);
    }

    public static int send_MountGetMountConfig() {
        return sendCommand(14003);
    }

    public static int send_MountGetPosition() {
        return sendCommand(14004);
    }

    public static int send_MountGetStatus() {
        return sendCommand(14005);
    }

    /**
     * Both Alt and Azm are always sent; no range check is done here, so any finite double passes
     * through unchanged.
     */
    public static int send_MountGotoAltAzm(double alt, double azm) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Alt", alt);
            oDataJson.put("Azm", azm);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountGotoAltAzm " + ex.toString());
            return -1;
        }

        return sendCommand(14006, oDataJson);
    }

    /**
     * Enc0 and Enc1 are sent as doubles exactly as given, with no conversion or bounds.
     */
    public static int send_MountGotoEnc(double enc0, double enc1) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Enc0", enc0);
            oDataJson.put("Enc1", enc1);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountGotoEnc " + ex.toString());
            return -1;
        }

        return sendCommand(14007, oDataJson);
    }

    /**
     * Builds the same Dec and Ra payload as send_MountAddAlignRef but under code 14008, so only
     * the code decides whether the position is added as an alignment reference or slewed to.
     */
    public static int send_MountGotoRaDec(double dec, double ra) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Dec", dec);
            oDataJson.put("Ra", ra);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountGotoRaDec " + ex.toString());
            return -1;
        }

        return sendCommand(14008, oDataJson);
    }

    /**
     * NumRefs and Value are always sent; int and boolean puts under literal keys have no NaN case,
     * so this payload cannot hit the -1 path through its values.
     */
    public static int send_MountIsAligned(int numRefs, boolean value) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("NumRefs", numRefs);
            oDataJson.put("Value", value);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountIsAligned " + ex.toString());
            return -1;
        }

        return sendCommand(14009, oDataJson);
    }

    public static int send_MountIsGotoOver() {
        return sendCommand(14010);
    }

    public static int send_MountIsTracking() {
        return sendCommand(14011);
    }

    /**
     * Five independent flag and value pairs; with every flag false the command still goes out as
     * code 14012 with an empty object, and fields whose flag is false are left out rather than
     * reset.
     */
    public static int send_MountSetMountConfig(boolean setAltBacklash, int altBacklash, boolean setAzmBacklash, int azmBacklash, boolean setCustomRate9Speed, double customRate9Speed, boolean setEnableCustomRate9, boolean enableCustomRate9, boolean setEnablePec, boolean enablePec) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setAltBacklash) {
                oDataJson.put("AltBacklash", altBacklash);
            }
            if (setAzmBacklash) {
                oDataJson.put("AzmBacklash", azmBacklash);
            }

            // CustomRate9Speed is the only double here, so it is the only value that can make the
            // method return -1, and only when setCustomRate9Speed is true.
            if (setCustomRate9Speed) {
                oDataJson.put("CustomRate9Speed", customRate9Speed);
            }
            if (setEnableCustomRate9) {
                oDataJson.put("EnableCustomRate9", enableCustomRate9);
            }
            if (setEnablePec) {
                oDataJson.put("EnablePec", enablePec);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountSetMountConfig " + ex.toString());
            return -1;
        }

        return sendCommand(14012, oDataJson);
    }

    /**
     * Rates are ints and each is gated by its own flag; for example (true, 5, false, 0) sends
     * {"AltRate":5} and says nothing about the azimuth axis.
     */
    public static int send_MountSlew(boolean setAltRate, int altRate, boolean setAzmRate, int azmRate) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setAltRate) {
                oDataJson.put("AltRate", altRate);
            }
            if (setAzmRate) {
                oDataJson.put("AzmRate", azmRate);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_MountSlew " + ex.toString());
            return -1;
        }

        return sendCommand(14013, oDataJson);
    }

    /**
     * Value is always sent, so this setter carries an explicit true or false.
     */
    public static int send_Network5GHzAccessPoint(boolean value) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Value", value);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_Network5GHzAccessPoint " + ex.toString());
            return -1;
        }

        return sendCommand(15000, oDataJson);
    }

    /**
     * Password and Ssid are each left out independently when null; a call with only ssid set sends
     * just {"Ssid":...}.
     */
    public static int send_NetworkAddWiFiNetwork(String password, String ssid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (password != null) {
                // The password text is put into the payload as given.
                oDataJson.putOpt("Password", password);
            }
            if (ssid != null) {
                oDataJson.putOpt("Ssid", ssid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkAddWiFiNetwork " + ex.toString());
            return -1;
        }

        return sendCommand(15001, oDataJson);
    }

    /**
     * A null ssid still sends code 15002 with an empty object.
     */
    public static int send_NetworkConnectToSpecificNetwork(String ssid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (ssid != null) {
                oDataJson.putOpt("Ssid", ssid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkConnectToSpecificNetwork " + ex.toString());
            return -1;
        }

        return sendCommand(15002, oDataJson);
    }

    public static int send_NetworkDeleteWiFiNetwork(String ssid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (ssid != null) {
                oDataJson.putOpt("Ssid", ssid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkDeleteWiFiNetwork " + ex.toString());
            return -1;
        }

        return sendCommand(15003, oDataJson);
    }

    /**
     * With setValue false the command carries no Value key, whatever value holds.
     */
    public static int send_NetworkForceDirectConnect(boolean setValue, boolean value) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setValue) {
                oDataJson.put("Value", value);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkForceDirectConnect " + ex.toString());
            return -1;
        }

        return sendCommand(15004, oDataJson);
    }

    public static int send_NetworkGet5GHzAccessPoint() {
        return sendCommand(15005);
    }

    public static int send_NetworkGetDirectConnectPassword() {
        return sendCommand(15006);
    }

    public static int send_NetworkGetForceDirectConnect() {
        return sendCommand(15007);
    }

    public static int send_NetworkGetVisibleWiFi() {
        return sendCommand(15008);
    }

    public static int send_NetworkGetWiFiNetworks() {
        return sendCommand(15009);
    }

    public static int send_NetworkHasInternetConnection() {
        return sendCommand(15010);
    }

    public static int send_NetworkReconnectDirectConnect() {
        return sendCommand(15011);
    }

    public static int send_NetworkReconnectWiFi() {
        return sendCommand(15012);
    }

    public static int send_NetworkRemoveAllKnownNetworks() {
        return sendCommand(15013);
    }

    /**
     * A null password omits the key and still sends code 15014.
     */
    public static int send_NetworkSetDirectConnectPassword(String password) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (password != null) {
                oDataJson.putOpt("Password", password);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkSetDirectConnectPassword " + ex.toString());
            return -1;
        }

        return sendCommand(15014, oDataJson);
    }

    /**
     * CountryCode is null-gated and Force is flag-gated, so any of the four combinations of
     * present and absent keys can be produced.
     */
    public static int send_NetworkSetRegulatoryDomain(String countryCode, boolean setForce, boolean force) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (countryCode != null) {
                oDataJson.putOpt("CountryCode", countryCode);
            }
            if (setForce) {
                oDataJson.put("Force", force);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_NetworkSetRegulatoryDomain " + ex.toString());
            return -1;
        }

        return sendCommand(15015, oDataJson);
    }

    /**
     * Orientation-sensor commands carry no payload.
     */
    public static int send_OrientationSensorGetAccelerometer() {
        return sendCommand(16000);
    }

    public static int send_OrientationSensorGetStatus() {
        return sendCommand(16001);
    }

    public static int send_OrientationSensorZeroCalibrate() {
        return sendCommand(16002);
    }

    /**
     * The System commands from here to the update setters take no arguments; each differs only in
     * its code within the 17000 block.
     */
    public static int send_SystemEnableCustomerMode() {
        return sendCommand(17001);
    }

    public static int send_SystemDisableJavaCore() {
        return sendCommand(17002);
    }

    public static int send_SystemEnableJavaCore() {
        return sendCommand(17003);
    }

    public static int send_SystemGetAutomaticUpdates() {
        return sendCommand(17004);
    }

    public static int send_SystemGetLogs() {
        return sendCommand(17005);
    }

    public static int send_SystemGetModel() {
        return sendCommand(17006);
    }

    public static int send_SystemGetUpdateChannel() {
        return sendCommand(17007);
    }

    public static int send_SystemGetVersion() {
        return sendCommand(17008);
    }

    /**
     * ForceCheck is sent only when setForceCheck is true, so leaving it out differs from sending
     * false.
     */
    public static int send_SystemHasUpdateAvailable(boolean setForceCheck, boolean forceCheck) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setForceCheck) {
                oDataJson.put("ForceCheck", forceCheck);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_SystemHasUpdateAvailable " + ex.toString());
            return -1;
        }

        return sendCommand(17009, oDataJson);
    }

    /**
     * Power-down, reboot and core shutdown are payload-free, so nothing in this class asks for
     * confirmation before sending them.
     */
    public static int send_SystemPowerDownOrigin() {
        return sendCommand(17011);
    }

    public static int send_SystemReboot() {
        return sendCommand(17012);
    }

    /**
     * Dev and Settings are each gated by their own flag; with both flags false, code 17013 is sent
     * with an empty object.
     */
    public static int send_SystemRunFactoryReset(boolean setDev, boolean dev, boolean setSettings, boolean settings) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setDev) {
                oDataJson.put("Dev", dev);
            }
            if (setSettings) {
                oDataJson.put("Settings", settings);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_SystemRunFactoryReset " + ex.toString());
            return -1;
        }

        return sendCommand(17013, oDataJson);
    }

    /**
     * Enabled is always sent, unlike the flag-gated system options.
     */
    public static int send_SystemSetAutomaticUpdates(boolean enabled) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("Enabled", enabled);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_SystemSetAutomaticUpdates " + ex.toString());
            return -1;
        }

        return sendCommand(17014, oDataJson);
    }

    /**
     * A null value omits Value; the channel string is passed through as given.
     */
    public static int send_SystemSetUpdateChannel(String value) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (value != null) {
                oDataJson.putOpt("Value", value);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_SystemSetUpdateChannel " + ex.toString());
            return -1;
        }

        return sendCommand(17015, oDataJson);
    }

    public static int send_SystemShutDownCore() {
        return sendCommand(17016);
    }

    /**
     * SourceUrl is null-gated and Reboot is flag-gated; the URL string is not parsed or checked
     * before sending.
     */
    public static int send_SystemUpdate(String sourceUrl, boolean setReboot, boolean reboot) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (sourceUrl != null) {
                oDataJson.putOpt("SourceUrl", sourceUrl);
            }
            if (setReboot) {
                oDataJson.put("Reboot", reboot);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_SystemUpdate " + ex.toString());
            return -1;
        }

        return sendCommand(17017, oDataJson);
    }

    /**
     * Cancelling imaging, copying all directories and the other argument-free task-controller
     * calls go through the no-payload overload.
     */
    public static int send_TaskControllerCancelImaging() {
        return sendCommand(18000);
    }

    public static int send_TaskControllerCopyAllDirectoriesToFlashDrive() {
        return sendCommand(18001);
    }

    /**
     * A null directoryName sends code 18002 with an empty object, and no directory is named.
     */
    public static int send_TaskControllerCopyDirectoryToFlashDrive(String directoryName) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (directoryName != null) {
                oDataJson.putOpt("DirectoryName", directoryName);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerCopyDirectoryToFlashDrive " + ex.toString());
            return -1;
        }

        return sendCommand(18002, oDataJson);
    }

    /**
     * ListUuid is left out when null and otherwise sent as given.
     */
    public static int send_TaskControllerGetObservingListInfo(String listUuid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (listUuid != null) {
                oDataJson.putOpt("ListUuid", listUuid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerGetObservingListInfo " + ex.toString());
            return -1;
        }

        return sendCommand(18004, oDataJson);
    }

    public static int send_TaskControllerGetStatus() {
        return sendCommand(18005);
    }

    public static int send_TaskControllerHaltTasks() {
        return sendCommand(18006);
    }

    /**
     * SkipWaiting is always sent, so false is explicit.
     */
    public static int send_TaskControllerImageNextTarget(boolean skipWaiting) {
        JSONObject oDataJson = new JSONObject();
        try {

            oDataJson.put("SkipWaiting", skipWaiting);

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerImageNextTarget " + ex.toString());
            return -1;
        }

        return sendCommand(18007, oDataJson);
    }

    /**
     * All three focus parameters are flag-gated ints, so this builder has no NaN case and cannot
     * hit the -1 path through its values.
     */
    public static int send_TaskControllerRunTerrestrialAutoFocus(boolean setRange, int range, boolean setStartingPosition, int startingPosition, boolean setStepSize, int stepSize) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setRange) {
                oDataJson.put("Range", range);
            }
            if (setStartingPosition) {
                oDataJson.put("StartingPosition", startingPosition);
            }
            if (setStepSize) {
                oDataJson.put("StepSize", stepSize);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunTerrestrialAutoFocus " + ex.toString());
            return -1;
        }

        return sendCommand(18008, oDataJson);
    }

    public static int send_TaskControllerRestoreDarksToFactory() {
        return sendCommand(18009);
    }

    public static int send_TaskControllerRestoreFlatsToFactory() {
        return sendCommand(18010);
    }

    public static int send_TaskControllerRunAddReference() {
        return sendCommand(18011);
    }

    /**
     * OffsetX and OffsetY are doubles gated by their flags; a NaN offset makes the method return
     * -1 only when its flag is true.
     */
    public static int send_TaskControllerRunCenterTarget(boolean setOffsetX, double offsetX, boolean setOffsetY, double offsetY) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setOffsetX) {
                oDataJson.put("OffsetX", offsetX);
            }
            if (setOffsetY) {
                oDataJson.put("OffsetY", offsetY);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunCenterTarget " + ex.toString());
            return -1;
        }

        return sendCommand(18012, oDataJson);
    }

    /**
     * The parameter ISO is upper-case to match its JSON key; BitDepth and ISO are ints, and only
     * ExposureTime can make put throw.
     */
    public static int send_TaskControllerRunGenerateNewDarks(boolean setBitDepth, int bitDepth, boolean setExposureTime, double exposureTime, boolean setISO, int ISO) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setBitDepth) {
                oDataJson.put("BitDepth", bitDepth);
            }
            if (setExposureTime) {
                oDataJson.put("ExposureTime", exposureTime);
            }
            if (setISO) {
                oDataJson.put("ISO", ISO);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunGenerateNewDarks " + ex.toString());
            return -1;
        }

        return sendCommand(18013, oDataJson);
    }

    public static int send_TaskControllerRunGenerateNewFlat() {
        return sendCommand(18014);
    }

    /**
     * Mixes flag-gated numbers with null-gated strings; for example setRa and setDec true, name
     * "M42" and everything else unset or null sends {"Dec":...,"Ra":...,"Name":"M42"} under code
     * 18015.
     */
    public static int send_TaskControllerRunImaging(boolean setDec, double dec, boolean setExposureTime, double exposureTime, boolean setISO, int ISO, String minimumStartTime, String name, boolean setObjectMagnitude, double objectMagnitude, boolean setObjectSize, double objectSize, boolean setRa, double ra, boolean setSaveRawImage, boolean saveRawImage, boolean setTotalDuration, double totalDuration, String uuid) {
        JSONObject oDataJson = new JSONObject();
        try {

            // Dec and Ra have separate flags, so either can be sent without the other; nothing
            // here requires them to be set together.
            if (setDec) {
                oDataJson.put("Dec", dec);
            }
            if (setExposureTime) {
                oDataJson.put("ExposureTime", exposureTime);
            }
            if (setISO) {
                oDataJson.put("ISO", ISO);
            }

            // The start time is passed through as a string, unparsed, so its format is entirely up
            // to the caller.
            if (minimumStartTime != null) {
                oDataJson.putOpt("MinimumStartTime", minimumStartTime);
            }
            if (name != null) {
                oDataJson.putOpt("Name", name);
            }

            // ObjectMagnitude, ObjectSize, ExposureTime, TotalDuration, Ra and Dec are the doubles
            // that can each make the method return -1 when their flag is set and the value is NaN
            // or infinite.
            if (setObjectMagnitude) {
                oDataJson.put("ObjectMagnitude", objectMagnitude);
            }
            if (setObjectSize) {
                oDataJson.put("ObjectSize", objectSize);
            }

            if (setRa) {
                oDataJson.put("Ra", ra);
            }
            if (setSaveRawImage) {
                oDataJson.put("SaveRawImage", saveRawImage);
            }
            if (setTotalDuration) {
                oDataJson.put("TotalDuration", totalDuration);
            }

            // Uuid is null-gated like Name and MinimumStartTime, so a null uuid simply drops the
            // key.
            if (uuid != null) {
                oDataJson.putOpt("Uuid", uuid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunImaging " + ex.toString());
            return -1;
        }

        return sendCommand(18015, oDataJson);
    }

    /**
     * UseFineFocus is a flag-gated boolean alongside the flag-gated Range and StartingPosition
     * ints, so no value here can cause the -1 path.
     */
    public static int send_TaskControllerRunInfinityAutoFocus(boolean setRange, int range, boolean setStartingPosition, int startingPosition, boolean setUseFineFocus, boolean useFineFocus) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setRange) {
                oDataJson.put("Range", range);
            }
            if (setStartingPosition) {
                oDataJson.put("StartingPosition", startingPosition);
            }
            if (setUseFineFocus) {
                oDataJson.put("UseFineFocus", useFineFocus);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunInfinityAutoFocus " + ex.toString());
            return -1;
        }

        return sendCommand(18016, oDataJson);
    }

    /**
     * Latitude and Longitude have no flag and are always sent, so a NaN or infinite coordinate
     * makes the method return -1; Date, Time and TimeZone are unparsed strings, each left out when
     * null.
     */
    public static int send_TaskControllerRunInitialize(String date, double latitude, double longitude, String time, String timeZone, boolean setFakeInitialize, boolean fakeInitialize) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (date != null) {
                oDataJson.putOpt("Date", date);
            }
            oDataJson.put("Latitude", latitude);
            oDataJson.put("Longitude", longitude);
            if (time != null) {
                oDataJson.putOpt("Time", time);
            }
            if (timeZone != null) {
                oDataJson.putOpt("TimeZone", timeZone);
            }

            // FakeInitialize is sent only when setFakeInitialize is true.
            if (setFakeInitialize) {
                oDataJson.put("FakeInitialize", fakeInitialize);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunInitialize " + ex.toString());
            return -1;
        }

        return sendCommand(18017, oDataJson);
    }

    /**
     * Location becomes a JSON array of each element's toJson result in array order; a null array
     * leaves out the key, an empty array sends an empty list, and every element must be non-null
     * because each one is dereferenced.
     */
    public static int send_TaskControllerRunObservingList(boolean setAutoFocusAfterSlew, boolean autoFocusAfterSlew, LocationType[] location, boolean setPowerDownOnCompletion, boolean powerDownOnCompletion, String uuid) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setAutoFocusAfterSlew) {
                oDataJson.put("AutoFocusAfterSlew", autoFocusAfterSlew);
            }
            if (location != null) {
                JSONArray locationJson = new JSONArray();
                for (LocationType t : location) {
                    locationJson.put(t.toJson());
                }
                // The array is added only after the loop finishes, so the Location key is written
                // once, holding every converted element.
                oDataJson.put("Location", locationJson);
            }
            if (setPowerDownOnCompletion) {
                oDataJson.put("PowerDownOnCompletion", powerDownOnCompletion);
            }
            if (uuid != null) {
                oDataJson.putOpt("Uuid", uuid);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunObservingList " + ex.toString());
            return -1;
        }

        return sendCommand(18018, oDataJson);
    }

    /**
     * ExposureTime and ISO are each sent only when flagged; with both flags false, code 18019 is
     * sent with an empty object.
     */
    public static int send_TaskControllerRunSampleCapture(boolean setExposureTime, double exposureTime, boolean setISO, int ISO) {
        JSONObject oDataJson = new JSONObject();
        try {

            if (setExposureTime) {
                oDataJson.put("ExposureTime", exposureTime);
            }
            if (setISO) {
                oDataJson.put("ISO", ISO);
            }

        } catch (JSONException ex) {
            Log.w("OriginApi", "send_TaskControllerRunSampleCapture " + ex.toString());
            return -1;
        }

        return sendCommand(18019, oDataJson);
    }

    /**
     * The last task-controller command takes no arguments and uses the no-payload overload.
     */
    public static int send_TaskControllerRunTemperatureShiftAutoFocus() {
        return sendCommand(18020);
    }

    /**
     * Named int constants in the same thousands-per-subsystem numbering, covering the camera (1000
     * block) and debug (2000 block) commands that have no send_ method here.
     */
    public static class Command {

        public static final int Camera_GetCameraInfo = 1000;
        public static final int Camera_GetCaptureParameters = 1001;
        public static final int Camera_GetFilter = 1002;
        public static final int Camera_SetCaptureParameters = 1003;
        public static final int Camera_SetFilter = 1004;
        public static final int Debug_CheckCameraStatus = 2000;
    }
}
