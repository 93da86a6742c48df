/*
 * Defines a flat table of integer codes, one for each action in each area of the scope device,
 * exposed as OriginApi.Command constants. Codes are grouped by area in blocks of one thousand, so
 * the area of a code can be read from its thousands quotient. Every code in a block stays below
 * the next block's base. Each value is a static final int set from a literal, so the Java compiler
 * inlines it into any class that reads it, and the constants can serve as switch case labels.
 * Nothing here holds state or needs calls in any order.
 */
package com.norvelin.skysafari.scope;

/**
 * OriginApi adds only the nested Command table to what it inherits from OriginApiBase. Code refers
 * to a code as OriginApi.Command.Name without creating an instance of either class.
 */
public class OriginApi extends OriginApiBase {
  /**
   * Integer command codes for the device areas handled by the scope API.
   */
  public static class Command {

    /**
     * A negative sentinel outside every block, so it can never equal a real code. A caller can
     * test for it with a plain equality comparison.
     */
    public static final int UNKNOWN = -1;

    /**
     * The Debug block starts at 2001, not 2000 as the other areas do, and no constant in this
     * table falls between 0 and 1999. Integer division still gives the block number: 2023 / 1000 =
     * 2.
     */
    public static final int Debug_ConfigureEthernetOnDirectConnect = 2001;
    public static final int Debug_CopyFakeImagesFromFlashdrive = 2002;
    public static final int Debug_DeleteFakeImageDirectories = 2003;
    public static final int Debug_DeleteImageDirectory = 2004;
    public static final int Debug_DewHeaterTest = 2005;
    public static final int Debug_EnableDebugPrintAveragedImages = 2006;
    public static final int Debug_FakeFactoryCalibration = 2007;
    public static final int Debug_FakePlateSolve = 2008;
    public static final int Debug_GetAutoFocusSettings = 2009;
    public static final int Debug_NewInitialization = 2010;
    public static final int Debug_NewPreciseGoto = 2011;
    public static final int Debug_ReadImageAndGetPlateResults = 2012;
    public static final int Debug_RemoveAllKnownNetworks = 2013;
    public static final int Debug_RunEnduranceTest = 2014;
    public static final int Debug_RunFocuserTemperatureTest = 2015;
    public static final int Debug_RunHotSpotCentering = 2016;
    public static final int Debug_RunTrackingDebugger = 2017;
    public static final int Debug_SetTomcatPort = 2018;
    public static final int Debug_SetUsbBootMode = 2019;
    /**
     * This entry sits after SetUsbBootMode and breaks the alphabetical order, while the numbers
     * stay consecutive. Values follow list order, not name order, so a new Debug entry takes the
     * next free number after 2023 rather than a slot chosen by its name.
     */
    public static final int Debug_SetAutoFocusSettings = 2020;
    public static final int Debug_SimulateErrorCode = 2021;
    public static final int Debug_TestDarkGeneration = 2022;
    public static final int Debug_UseRealCamera = 2023;
    /**
     * Each area begins at a multiple of 1000 and numbers its actions upward by one; for example,
     * DewHeater_GetStatus is 3000 + 2 = 3002. A new action can take the next free number in its
     * block without shifting existing values. Callers compiled earlier keep the inlined numbers,
     * so renumbering an existing constant would leave them out of step until they are recompiled.
     */
    public static final int DewHeater_EnableAuto = 3000;
    public static final int DewHeater_EnableManual = 3001;
    public static final int DewHeater_GetStatus = 3002;
    /**
     * The Disk block holds only two codes, 4000 and 4001, yet it still takes the whole range up to
     * 4999. That leaves Environment to begin at 5000.
     */
    public static final int Disk_GetStatus = 4000;
    public static final int Disk_LowSpaceWarning = 4001;
    /**
     * Environment runs from 5000 to 5004. The getters and setters for fans are separate codes
     * (5000 and 5004), not one code with a direction flag.
     */
    public static final int Environment_GetFans = 5000;
    public static final int Environment_GetSensors = 5001;
    public static final int Environment_GetStatus = 5002;
    public static final int Environment_RecalibrateEnvironmentSensor = 5003;
    public static final int Environment_SetFans = 5004;
    /**
     * Error is the only area with a single code. It still takes the whole 6000 block, so the next
     * area begins at 7000.
     */
    public static final int Error_Error = 6000;
    /**
     * The factory calibration block is the largest, running from 7000 to 7032. Its 33 entries are
     * far below 1000, so it cannot reach the Focuser block at 8000.
     */
    public static final int FactoryCalibrationController_BeginFactoryCalibration = 7000;
    public static final int FactoryCalibrationController_CancelAutoCapture = 7001;
    public static final int FactoryCalibrationController_CancelAutoFocus = 7002;
    public static final int FactoryCalibrationController_CaptureFAImage = 7003;
    public static final int FactoryCalibrationController_CheckCameraOrientation = 7004;
    public static final int FactoryCalibrationController_ClearFAImages = 7005;
    public static final int FactoryCalibrationController_DisableLiveStream = 7006;
    public static final int FactoryCalibrationController_FATImageTransferComplete = 7007;
    public static final int FactoryCalibrationController_FAImagesExist = 7008;
    public static final int FactoryCalibrationController_FATestCompleted = 7009;
    public static final int FactoryCalibrationController_FactoryCollimationCompleted = 7010;
    public static final int FactoryCalibrationController_GenerateFAImagesZipFile = 7011;
    public static final int FactoryCalibrationController_GetFAImageCaptureMode = 7012;
    public static final int FactoryCalibrationController_GetSKUNumber = 7013;
    public static final int FactoryCalibrationController_GetSerialNumber = 7014;
    public static final int FactoryCalibrationController_GetStatus = 7015;
    public static final int FactoryCalibrationController_GetVersionInfo = 7016;
    public static final int FactoryCalibrationController_HaltTasks = 7017;
    public static final int FactoryCalibrationController_ImageDownloadLink = 7018;
    public static final int FactoryCalibrationController_MoveStar = 7019;
    public static final int FactoryCalibrationController_RunAutoFAImageCapture = 7020;
    public static final int FactoryCalibrationController_RunFactoryAutoFocus = 7021;
    public static final int FactoryCalibrationController_RunFocuserCalibration = 7022;
    public static final int FactoryCalibrationController_RunManualFAImageCapture = 7023;
    public static final int FactoryCalibrationController_SetSKUNumber = 7024;
    public static final int FactoryCalibrationController_SetSerialNumber = 7025;
    public static final int FactoryCalibrationController_SetTestDate = 7026;
    public static final int FactoryCalibrationController_TransferFAImagesToFlashdrive = 7027;
    public static final int FactoryCalibrationController_VerifiedCamera = 7028;
    public static final int FactoryCalibrationController_VerifiedFans = 7029;
    public static final int FactoryCalibrationController_VerifiedLedRing = 7030;
    public static final int FactoryCalibrationController_VerifiedOrientationSensor = 7031;
    public static final int FactoryCalibrationController_VerifiedWiFi = 7032;
    public static final int Focuser_AutoFocusAfterGoto = 8000;
    public static final int Focuser_AutoFocusOnTemperatureChange = 8001;
    public static final int Focuser_GetFocuserAdvancedSettings = 8002;
    public static final int Focuser_GetPosition = 8003;
    /**
     * Focuser_GetVelocity (8004) sits between GetPosition and GetPositionLimits. This again shows
     * that values follow list order, not sorted names.
     */
    public static final int Focuser_GetVelocity = 8004;
    public static final int Focuser_GetPositionLimits = 8005;
    public static final int Focuser_GetStatus = 8006;
    public static final int Focuser_HaltCalibration = 8007;
    public static final int Focuser_IsCalibrationComplete = 8008;
    public static final int Focuser_IsMoveToOver = 8009;
    public static final int Focuser_Move = 8010;
    public static final int Focuser_MoveTo = 8011;
    public static final int Focuser_RunCalibration = 8012;
    /**
     * HostController runs from 9000 to 9004. GetPin, ResetPin and SetPin are three distinct codes.
     */
    public static final int HostController_GetDeviceIsHost = 9000;
    public static final int HostController_GetPin = 9001;
    public static final int HostController_ResetPin = 9002;
    public static final int HostController_SetDeviceIsHost = 9003;
    public static final int HostController_SetPin = 9004;
    /**
     * From ImageServer on, the block bases have five digits, but the thousands quotient still
     * names the area; for example, 10003 / 1000 = 10.
     */
    public static final int ImageServer_GetAvailableStackedMasters = 10000;
    public static final int ImageServer_GetFinalStackedMaster = 10001;
    public static final int ImageServer_GetListOfAvailableDirectories = 10002;
    public static final int ImageServer_GetStackedMasterFromDirectory = 10003;
    public static final int ImageServer_DeleteAllImageDirectories = 10004;
    public static final int ImageServer_DeleteImageDirectory = 10005;
    public static final int ImageServer_NewImageReady = 10006;
    /**
     * LampController and LedRing both have Get and SetBrightnessLevel, but in separate blocks
     * (11000 and 12000). The four codes are therefore distinct, and a switch can tell the lamp
     * from the ring.
     */
    public static final int LampController_GetBrightnessLevel = 11000;
    public static final int LampController_SetBrightnessLevel = 11001;
    public static final int LedRing_GetBrightnessLevel = 12000;
    public static final int LedRing_SetBrightnessLevel = 12001;
    /**
     * LiveStream mixes Get and Set actions (13000 to 13004). SetEnableAuto has no matching getter
     * here, while EnableManual has both a getter and a setter.
     */
    public static final int LiveStream_GetDisableLiveStream = 13000;
    public static final int LiveStream_GetEnableManual = 13001;
    public static final int LiveStream_SetDisableLiveStream = 13002;
    public static final int LiveStream_SetEnableAuto = 13003;
    public static final int LiveStream_SetEnableManual = 13004;
    /**
     * Mount uses codes 14000 to 14013. For example, Mount_GotoRaDec is 14008, and 14008 / 1000 =
     * 14 names the Mount block.
     */
    public static final int Mount_AddAlignRef = 14000;
    public static final int Mount_DeleteAllAlignRefs = 14001;
    public static final int Mount_EnableTracking = 14002;
    public static final int Mount_GetMountConfig = 14003;
    public static final int Mount_GetPosition = 14004;
    public static final int Mount_GetStatus = 14005;
    public static final int Mount_GotoAltAzm = 14006;
    public static final int Mount_GotoEnc = 14007;
    public static final int Mount_GotoRaDec = 14008;
    public static final int Mount_IsAligned = 14009;
    public static final int Mount_IsGotoOver = 14010;
    public static final int Mount_IsTracking = 14011;
    public static final int Mount_SetMountConfig = 14012;
    public static final int Mount_Slew = 14013;
    /**
     * Network_5GHzAccessPoint (15000) and Network_Get5GHzAccessPoint (15005) are separate values,
     * as are ForceDirectConnect (15004) and GetForceDirectConnect (15007).
     */
    public static final int Network_5GHzAccessPoint = 15000;
    public static final int Network_AddWiFiNetwork = 15001;
    public static final int Network_ConnectToSpecificNetwork = 15002;
    public static final int Network_DeleteWiFiNetwork = 15003;
    public static final int Network_ForceDirectConnect = 15004;
    public static final int Network_Get5GHzAccessPoint = 15005;
    public static final int Network_GetDirectConnectPassword = 15006;
    public static final int Network_GetForceDirectConnect = 15007;
    public static final int Network_GetVisibleWiFi = 15008;
    public static final int Network_GetWiFiNetworks = 15009;
    public static final int Network_HasInternetConnection = 15010;
    public static final int Network_ReconnectDirectConnect = 15011;
    public static final int Network_ReconnectWiFi = 15012;
    public static final int Network_RemoveAllKnownNetworks = 15013;
    public static final int Network_SetDirectConnectPassword = 15014;
    public static final int Network_SetRegulatoryDomain = 15015;
    /**
     * The OrientationSensor block is 16000 to 16002, and ZeroCalibrate is its only action that is
     * not a query.
     */
    public static final int OrientationSensor_GetAccelerometer = 16000;
    public static final int OrientationSensor_GetStatus = 16001;
    public static final int OrientationSensor_ZeroCalibrate = 16002;
    /**
     * The System block runs from 17000 to 17018 and covers power, update, log and mode actions.
     * Each one is a single fixed number, like every other entry.
     */
    public static final int System_CriticalError = 17000;
    public static final int System_EnableCustomerMode = 17001;
    public static final int System_DisableJavaCore = 17002;
    public static final int System_EnableJavaCore = 17003;
    public static final int System_GetAutomaticUpdates = 17004;
    public static final int System_GetLogs = 17005;
    public static final int System_GetModel = 17006;
    public static final int System_GetUpdateChannel = 17007;
    public static final int System_GetVersion = 17008;
    public static final int System_HasUpdateAvailable = 17009;
    public static final int System_LogsReady = 17010;
    public static final int System_PowerDownOrigin = 17011;
    public static final int System_Reboot = 17012;
    public static final int System_RunFactoryReset = 17013;
    public static final int System_SetAutomaticUpdates = 17014;
    public static final int System_SetUpdateChannel = 17015;
    public static final int System_ShutDownCore = 17016;
    public static final int System_Update = 17017;
    public static final int System_UpdateStatus = 17018;
    /**
     * TaskController is the last block and ends at 18021 with SafeToRemoveFlashDrive. No code in
     * the table is higher, so the next base that keeps the block pattern is 19000.
     */
    public static final int TaskController_CancelImaging = 18000;
    public static final int TaskController_CopyAllDirectoriesToFlashDrive = 18001;
    public static final int TaskController_CopyDirectoryToFlashDrive = 18002;
    public static final int TaskController_FileTransferStatus = 18003;
    public static final int TaskController_GetObservingListInfo = 18004;
    public static final int TaskController_GetStatus = 18005;
    public static final int TaskController_HaltTasks = 18006;
    public static final int TaskController_ImageNextTarget = 18007;
    public static final int TaskController_RunTerrestrialAutoFocus = 18008;
    public static final int TaskController_RestoreDarksToFactory = 18009;
    public static final int TaskController_RestoreFlatsToFactory = 18010;
    public static final int TaskController_RunAddReference = 18011;
    public static final int TaskController_RunCenterTarget = 18012;
    public static final int TaskController_RunGenerateNewDarks = 18013;
    public static final int TaskController_RunGenerateNewFlat = 18014;
    public static final int TaskController_RunImaging = 18015;
    public static final int TaskController_RunInfinityAutoFocus = 18016;
    public static final int TaskController_RunInitialize = 18017;
    public static final int TaskController_RunObservingList = 18018;
    public static final int TaskController_RunSampleCapture = 18019;
    public static final int TaskController_RunTemperatureShiftAutoFocus = 18020;
    public static final int TaskController_SafeToRemoveFlashDrive = 18021;

  }
}
