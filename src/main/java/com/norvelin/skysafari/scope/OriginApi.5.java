/*
 * Translates the numeric ids of scope commands and calibration phases into readable names, and
 * calibration phase names back into ids. Command ids come in blocks of one thousand, each block
 * sharing one module id. toCommandName and toCommandModule are two separate lookups over the same
 * ids, and toModuleName and toStringVal build on them, passing the module id to
 * CommandModule.toStringVal. CalibrationPhaseEnum keeps int constants with a converter in each
 * direction that both fall back to -1 or "UNKNOWN". Nothing here keeps state, so every method is a
 * pure static lookup that can be called in any order.
 */
package com.norvelin.skysafari.scope;

/**
 * Only static nested lookup classes are declared here, so none of these members needs an OriginApi
 * instance.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Every command id appears once in toCommandName and once in toCommandModule, and the two
     * switches must be kept in step: an id added to only the first gets a real name but module -1,
     * and one added to only the second gets "UNKNOWN" as its name.
     */
    public static class Command {

        /**
         * Gets the name by an exact switch on the id, with no range arithmetic. Any id not listed,
         * such as 0, a negative value, or 1005 just past the first block, falls to the default and
         * yields "UNKNOWN". Several names repeat across blocks (for example "GetStatus" at 3002,
         * 4000, 5002, 7015, 8006, 14005, 16001 and 18005), so a name alone does not identify a
         * command.
         */
        public static String toCommandName(int command) {
            switch (command) {
                // Ids 1000 to 1004; toCommandModule maps all five to module 0.
                case 1000:
                    return "GetCameraInfo";
                case 1001:
                    return "GetCaptureParameters";
                case 1002:
                    return "GetFilter";
                case 1003:
                    return "SetCaptureParameters";
                case 1004:
                    return "SetFilter";

                // Twenty-four ids, 2000 to 2023, all in module 1; "DeleteImageDirectory" and
                // "RemoveAllKnownNetworks" here reappear at 10005 and 15013 under other modules.
                case 2000:
                    return "CheckCameraStatus";
                case 2001:
                    return "ConfigureEthernetOnDirectConnect";
                case 2002:
                    return "CopyFakeImagesFromFlashdrive";
                case 2003:
                    return "DeleteFakeImageDirectories";
                case 2004:
                    return "DeleteImageDirectory";
                case 2005:
                    return "DewHeaterTest";
                case 2006:
                    return "EnableDebugPrintAveragedImages";
                case 2007:
                    return "FakeFactoryCalibration";
                case 2008:
                    return "FakePlateSolve";
                case 2009:
                    return "GetAutoFocusSettings";
                case 2010:
                    return "NewInitialization";
                case 2011:
                    return "NewPreciseGoto";
                case 2012:
                    return "ReadImageAndGetPlateResults";
                case 2013:
                    return "RemoveAllKnownNetworks";
                case 2014:
                    return "RunEnduranceTest";
                case 2015:
                    return "RunFocuserTemperatureTest";
                case 2016:
                    return "RunHotSpotCentering";
                case 2017:
                    return "RunTrackingDebugger";
                case 2018:
                    return "SetTomcatPort";
                case 2019:
                    return "SetUsbBootMode";
                case 2020:
                    return "SetAutoFocusSettings";
                case 2021:
                    return "SimulateErrorCode";
                case 2022:
                    return "TestDarkGeneration";
                case 2023:
                    return "UseRealCamera";

                // Module 2; 3002 is the first of the repeated "GetStatus" names.
                case 3000:
                    return "EnableAuto";
                case 3001:
                    return "EnableManual";
                case 3002:
                    return "GetStatus";

                // Module 3, with only two ids.
                case 4000:
                    return "GetStatus";
                case 4001:
                    return "LowSpaceWarning";

                // Module 4; 5002 is another "GetStatus".
                case 5000:
                    return "GetFans";
                case 5001:
                    return "GetSensors";
                case 5002:
                    return "GetStatus";
                case 5003:
                    return "RecalibrateEnvironmentSensor";
                case 5004:
                    return "SetFans";

                // 6000 is the only id in module 5.
                case 6000:
                    return "Error";

                // The largest block, 33 ids from 7000 to 7032, all module 6; "HaltTasks" at 7017
                // is repeated at 18006.
                case 7000:
                    return "BeginFactoryCalibration";
                case 7001:
                    return "CancelAutoCapture";
                case 7002:
                    return "CancelAutoFocus";
                case 7003:
                    return "CaptureFAImage";
                case 7004:
                    return "CheckCameraOrientation";
                case 7005:
                    return "ClearFAImages";
                case 7006:
                    return "DisableLiveStream";
                case 7007:
                    return "FATImageTransferComplete";
                case 7008:
                    return "FAImagesExist";
                case 7009:
                    return "FATestCompleted";
                case 7010:
                    return "FactoryCollimationCompleted";
                case 7011:
                    return "GenerateFAImagesZipFile";
                case 7012:
                    return "GetFAImageCaptureMode";
                case 7013:
                    return "GetSKUNumber";
                case 7014:
                    return "GetSerialNumber";
                case 7015:
                    return "GetStatus";
                case 7016:
                    return "GetVersionInfo";
                case 7017:
                    return "HaltTasks";
                case 7018:
                    return "ImageDownloadLink";
                case 7019:
                    return "MoveStar";
                case 7020:
                    return "RunAutoFAImageCapture";
                case 7021:
                    return "RunFactoryAutoFocus";
                case 7022:
                    return "RunFocuserCalibration";
                case 7023:
                    return "RunManualFAImageCapture";
                case 7024:
                    return "SetSKUNumber";
                case 7025:
                    return "SetSerialNumber";
                case 7026:
                    return "SetTestDate";
                case 7027:
                    return "TransferFAImagesToFlashdrive";
                case 7028:
                    return "VerifiedCamera";
                case 7029:
                    return "VerifiedFans";
                case 7030:
                    return "VerifiedLedRing";
                case 7031:
                    return "VerifiedOrientationSensor";
                case 7032:
                    return "VerifiedWiFi";

                // Module 7, ids 8000 to 8012; "GetPosition" at 8003 also appears at 14004.
                case 8000:
                    return "AutoFocusAfterGoto";
                case 8001:
                    return "AutoFocusOnTemperatureChange";
                case 8002:
                    return "GetFocuserAdvancedSettings";
                case 8003:
                    return "GetPosition";
                case 8004:
                    return "GetVelocity";
                case 8005:
                    return "GetPositionLimits";
                case 8006:
                    return "GetStatus";
                case 8007:
                    return "HaltCalibration";
                case 8008:
                    return "IsCalibrationComplete";
                case 8009:
                    return "IsMoveToOver";
                case 8010:
                    return "Move";
                case 8011:
                    return "MoveTo";
                case 8012:
                    return "RunCalibration";

                // Module 8, ids 9000 to 9004.
                case 9000:
                    return "GetDeviceIsHost";
                case 9001:
                    return "GetPin";
                case 9002:
                    return "ResetPin";
                case 9003:
                    return "SetDeviceIsHost";
                case 9004:
                    return "SetPin";

                // Module 9; 10005 returns the same name as 2004.
                case 10000:
                    return "GetAvailableStackedMasters";
                case 10001:
                    return "GetFinalStackedMaster";
                case 10002:
                    return "GetListOfAvailableDirectories";
                case 10003:
                    return "GetStackedMasterFromDirectory";
                case 10004:
                    return "DeleteAllImageDirectories";
                case 10005:
                    return "DeleteImageDirectory";
                case 10006:
                    return "NewImageReady";

                // Module 10. The two ids here return exactly the same names as 12000 and 12001 in
                // module 11, so only the module id tells the pairs apart.
                case 11000:
                    return "GetBrightnessLevel";
                case 11001:
                    return "SetBrightnessLevel";

                // Module 11, the twin of the block above.
                case 12000:
                    return "GetBrightnessLevel";
                case 12001:
                    return "SetBrightnessLevel";

                // Module 12, ids 13000 to 13004.
                case 13000:
                    return "GetDisableLiveStream";
                case 13001:
                    return "GetEnableManual";
                case 13002:
                    return "SetDisableLiveStream";
                case 13003:
                    return "SetEnableAuto";
                case 13004:
                    return "SetEnableManual";

                // Module 13, fourteen ids from 14000 to 14013.
                case 14000:
                    return "AddAlignRef";
                case 14001:
                    return "DeleteAllAlignRefs";
                case 14002:
                    return "EnableTracking";
                case 14003:
                    return "GetMountConfig";
                case 14004:
                    return "GetPosition";
                case 14005:
                    return "GetStatus";
                case 14006:
                    return "GotoAltAzm";
                case 14007:
                    return "GotoEnc";
                case 14008:
                    return "GotoRaDec";
                case 14009:
                    return "IsAligned";
                case 14010:
                    return "IsGotoOver";
                case 14011:
                    return "IsTracking";
                case 14012:
                    return "SetMountConfig";
                case 14013:
                    return "Slew";

                // Module 14, sixteen ids. The name at 15000 begins with a digit and is returned
                // exactly as written, so callers should not assume names start with a letter.
                case 15000:
                    return "5GHzAccessPoint";
                case 15001:
                    return "AddWiFiNetwork";
                case 15002:
                    return "ConnectToSpecificNetwork";
                case 15003:
                    return "DeleteWiFiNetwork";
                case 15004:
                    return "ForceDirectConnect";
                case 15005:
                    return "Get5GHzAccessPoint";
                case 15006:
                    return "GetDirectConnectPassword";
                case 15007:
                    return "GetForceDirectConnect";
                case 15008:
                    return "GetVisibleWiFi";
                case 15009:
                    return "GetWiFiNetworks";
                case 15010:
                    return "HasInternetConnection";
                case 15011:
                    return "ReconnectDirectConnect";
                case 15012:
                    return "ReconnectWiFi";
                case 15013:
                    return "RemoveAllKnownNetworks";
                case 15014:
                    return "SetDirectConnectPassword";
                case 15015:
                    return "SetRegulatoryDomain";

                // Module 15, three ids.
                case 16000:
                    return "GetAccelerometer";
                case 16001:
                    return "GetStatus";
                case 16002:
                    return "ZeroCalibrate";

                // Module 16, nineteen ids from 17000 to 17018.
                case 17000:
                    return "CriticalError";
                case 17001:
                    return "EnableCustomerMode";
                case 17002:
                    return "DisableJavaCore";
                case 17003:
                    return "EnableJavaCore";
                case 17004:
                    return "GetAutomaticUpdates";
                case 17005:
                    return "GetLogs";
                case 17006:
                    return "GetModel";
                case 17007:
                    return "GetUpdateChannel";
                case 17008:
                    return "GetVersion";
                case 17009:
                    return "HasUpdateAvailable";
                case 17010:
                    return "LogsReady";
                case 17011:
                    return "PowerDownOrigin";
                case 17012:
                    return "Reboot";
                case 17013:
                    return "RunFactoryReset";
                case 17014:
                    return "SetAutomaticUpdates";
                case 17015:
                    return "SetUpdateChannel";
                case 17016:
                    return "ShutDownCore";
                case 17017:
                    return "Update";
                case 17018:
                    return "UpdateStatus";

                // Module 17, twenty-two ids from 18000 to 18021, the last block either switch
                // knows.
                case 18000:
                    return "CancelImaging";
                case 18001:
                    return "CopyAllDirectoriesToFlashDrive";
                case 18002:
                    return "CopyDirectoryToFlashDrive";
                case 18003:
                    return "FileTransferStatus";
                case 18004:
                    return "GetObservingListInfo";
                case 18005:
                    return "GetStatus";
                case 18006:
                    return "HaltTasks";
                case 18007:
                    return "ImageNextTarget";
                case 18008:
                    return "RunTerrestrialAutoFocus";
                case 18009:
                    return "RestoreDarksToFactory";
                case 18010:
                    return "RestoreFlatsToFactory";
                case 18011:
                    return "RunAddReference";
                case 18012:
                    return "RunCenterTarget";
                case 18013:
                    return "RunGenerateNewDarks";
                case 18014:
                    return "RunGenerateNewFlat";
                case 18015:
                    return "RunImaging";
                case 18016:
                    return "RunInfinityAutoFocus";
                case 18017:
                    return "RunInitialize";
                case 18018:
                    return "RunObservingList";
                case 18019:
                    return "RunSampleCapture";
                case 18020:
                    return "RunTemperatureShiftAutoFocus";
                case 18021:
                    return "SafeToRemoveFlashDrive";

                // Reached for every id outside the listed cases, including gaps inside a block's
                // thousand range.
                default:
                    return "UNKNOWN";
            }
        }

        /**
         * Chains the two lookups, so an unknown id reaches CommandModule.toStringVal as -1, and
         * the text returned then depends only on how that method treats -1.
         */
        public static String toModuleName(int command) {
            return CommandModule.toStringVal(toCommandModule(command));
        }

        // Module name followed by command name.
        public static String[] toStringVal(int command) {
            return new String[] {
                    toModuleName(command),
                    toCommandName(command)
            };
        }

        // Maps a command id to its CommandModule id; -1 when unknown.
        public static int toCommandModule(int command) {
            switch (command) {
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    // Module ids start at 0 here and rise by one per block up to 17, with none
                    // skipped.
                    return 0;

                case 2000:
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2020:
                case 2021:
                case 2022:
                case 2023:
                    return 1;

                case 3000:
                case 3001:
                case 3002:
                    return 2;

                case 4000:
                case 4001:
                    return 3;

                case 5000:
                case 5001:
                case 5002:
                case 5003:
                case 5004:
                    return 4;

                // Only one id maps to module 5, matching the single entry in toCommandName.
                case 6000:
                    return 5;

                case 7000:
                case 7001:
                case 7002:
                case 7003:
                case 7004:
                case 7005:
                case 7006:
                case 7007:
                case 7008:
                case 7009:
                case 7010:
                case 7011:
                case 7012:
                case 7013:
                case 7014:
                case 7015:
                case 7016:
                case 7017:
                case 7018:
                case 7019:
                case 7020:
                case 7021:
                case 7022:
                case 7023:
                case 7024:
                case 7025:
                case 7026:
                case 7027:
                case 7028:
                case 7029:
                case 7030:
                case 7031:
                case 7032:
                    return 6;

                case 8000:
                case 8001:
                case 8002:
                case 8003:
                case 8004:
                case 8005:
                case 8006:
                case 8007:
                case 8008:
                case 8009:
                case 8010:
                case 8011:
                case 8012:
                    return 7;

                case 9000:
                case 9001:
                case 9002:
                case 9003:
                case 9004:
                    return 8;

                case 10000:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10006:
                    return 9;

                case 11000:
                case 11001:
                    return 10;

                case 12000:
                case 12001:
                    return 11;

                case 13000:
                case 13001:
                case 13002:
                case 13003:
                case 13004:
                    return 12;

                case 14000:
                case 14001:
                case 14002:
                case 14003:
                case 14004:
                case 14005:
                case 14006:
                case 14007:
                case 14008:
                case 14009:
                case 14010:
                case 14011:
                case 14012:
                case 14013:
                    return 13;

                case 15000:
                case 15001:
                case 15002:
                case 15003:
                case 15004:
                case 15005:
                case 15006:
                case 15007:
                case 15008:
                case 15009:
                case 15010:
                case 15011:
                case 15012:
                case 15013:
                case 15014:
                case 15015:
                    return 14;

                case 16000:
                case 16001:
                case 16002:
                    return 15;

                case 17000:
                case 17001:
                case 17002:
                case 17003:
                case 17004:
                case 17005:
                case 17006:
                case 17007:
                case 17008:
                case 17009:
                case 17010:
                case 17011:
                case 17012:
                case 17013:
                case 17014:
                case 17015:
                case 17016:
                case 17017:
                case 17018:
                    return 16;

                case 18000:
                case 18001:
                case 18002:
                case 18003:
                case 18004:
                case 18005:
                case 18006:
                case 18007:
                case 18008:
                case 18009:
                case 18010:
                case 18011:
                case 18012:
                case 18013:
                case 18014:
                case 18015:
                case 18016:
                case 18017:
                case 18018:
                case 18019:
                case 18020:
                case 18021:
                    return 17;

                // Matches toCommandName's "UNKNOWN" default: both lookups treat exactly the same
                // set of ids as unknown.
                default:
                    return -1;
            }
        }
    }

    /**
     * Calibration phases are plain int constants, not a Java enum, so any int can be passed in;
     * the converters absorb values outside -1 to 9 instead of failing.
     */
    public static class CalibrationPhaseEnum {
        /**
         * The fallback for both converters: toStringVal names it "UNKNOWN", and fromStringVal
         * returns -1 for any text it cannot match.
         */
        public static final int UNKNOWN = -1;
        public static final int IDLE = 0;
        public static final int UPDATE = 1;
        public static final int HARDWARE_CALIBRATION = 2;
        public static final int COLLIMATION = 3;
        public static final int HOT_SPOT_CENTERING = 4;
        public static final int FA_TEST = 5;
        public static final int DARK_GENERATION = 6;
        public static final int FLAT_GENERATION = 7;
        public static final int BATTERY = 8;
        public static final int FINALIZATION = 9;
        /**
         * Maps each constant to its own spelling. Out-of-range input, such as 10 or -2, takes the
         * default and gives the same "UNKNOWN" as -1, so the string alone cannot show whether the
         * input was -1 or invalid.
         */
        public static String toStringVal(int status) {
            switch (status) {
                case -1:
                    return "UNKNOWN";
                case 0:
                    return "IDLE";
                case 1:
                    return "UPDATE";
                case 2:
                    return "HARDWARE_CALIBRATION";
                case 3:
                    return "COLLIMATION";
                case 4:
                    return "HOT_SPOT_CENTERING";
                case 5:
                    return "FA_TEST";
                case 6:
                    return "DARK_GENERATION";
                case 7:
                    return "FLAT_GENERATION";
                case 8:
                    return "BATTERY";
                case 9:
                    return "FINALIZATION";
                // Sends out-of-range values to the same text as the UNKNOWN constant, which keeps
                // fromStringVal's output inside -1 to 9 on a round trip.
                default:
                    return "UNKNOWN";

            }
        }

        /**
         * Inverts toStringVal by exact, case-sensitive comparison, so "idle" or " IDLE" with a
         * space returns -1. For all eleven constants, fromStringVal(toStringVal(x)) gives back x,
         * and "UNKNOWN" needs no case of its own because it falls to the default.
         */
        public static int fromStringVal(String status) {
            // Needed because a Java switch on a null String throws NullPointerException; with this
            // check, null is reported like any other unmatched text.
            if (status == null)
                return -1;

            switch (status) {
                case "IDLE":
                    return 0;
                case "UPDATE":
                    return 1;
                case "HARDWARE_CALIBRATION":
                    return 2;
                case "COLLIMATION":
                    return 3;
                case "HOT_SPOT_CENTERING":
                    return 4;
                case "FA_TEST":
                    return 5;
                case "DARK_GENERATION":
                    return 6;
                case "FLAT_GENERATION":
                    return 7;
                case "BATTERY":
                    return 8;
                case "FINALIZATION":
                    return 9;
                // Covers "UNKNOWN", the empty string and any other text, so the result is always
                // one of the declared constants.
                default:
                    return -1;
            }
        }
    }



}
