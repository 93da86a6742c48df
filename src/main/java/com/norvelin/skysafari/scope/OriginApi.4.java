/*
 * Translates a pair of text names, a component and one of its commands, into a fixed integer code
 * through a two-level string switch. It returns -1 when either name is null or the pair is not in
 * the table. Each component owns its own block of one thousand codes, so code / 1000 identifies
 * the component: 14 for Mount, 18 for TaskController. The lookup reads and writes no fields and
 * needs no particular call order.
 */
package com.norvelin.skysafari.scope;

/**
 * The only member declared in this class is the nested Command lookup.
 */
public class OriginApi extends OriginApiBase {
	
	// Maps a component name and a command name to a numeric code, or -1 if unknown.
	public static class Command {
		
		/**
		 * Matching is exact and case-sensitive because a switch on a String compares with equals,
		 * so ("mount", "GetStatus") returns -1. One command name can map to different codes under
		 * different components: "GetStatus" gives 14005 under Mount, 4000 under Disk and 8006
		 * under Focuser. Callers therefore always have to pass the component.
		 */
		public static int fromStringVal(String component, String command) {
			
			// This guard is needed because a switch on a null String throws NullPointerException
			// rather than falling through to the end.
			if(component == null || command == null) {
				return -1;
			}
			
			// A component with no case here matches no branch and goes straight to the final
			// return -1.
			switch(component) {
			
				// System commands take codes 17000 through 17018.
				case "System":
					switch(command) {
						case "CriticalError": return 17000;
						case "EnableCustomerMode": return 17001;
						case "DisableJavaCore": return 17002;
						case "EnableJavaCore": return 17003;
						case "GetAutomaticUpdates": return 17004;
						case "GetLogs": return 17005;
						case "GetModel": return 17006;
						case "GetUpdateChannel": return 17007;
						case "GetVersion": return 17008;
						case "HasUpdateAvailable": return 17009;
						case "LogsReady": return 17010;
						case "PowerDownOrigin": return 17011;
						case "Reboot": return 17012;
						case "RunFactoryReset": return 17013;
						case "SetAutomaticUpdates": return 17014;
						case "SetUpdateChannel": return 17015;
						case "ShutDownCore": return 17016;
						case "Update": return 17017;
						case "UpdateStatus": return 17018;
					}
				// Each break after an inner switch matters. When the command is not found, the
				// break stops control from falling into the next component's switch, where the
				// same name could return another component's code. For example, ("System",
				// "GetPosition") would otherwise fall into Mount and return 14004 instead of -1.
				break;
				case "Mount":
					switch(command) {
						case "AddAlignRef": return 14000;
						case "DeleteAllAlignRefs": return 14001;
						case "EnableTracking": return 14002;
						case "GetMountConfig": return 14003;
						case "GetPosition": return 14004;
						case "GetStatus": return 14005;
						case "GotoAltAzm": return 14006;
						case "GotoEnc": return 14007;
						case "GotoRaDec": return 14008;
						case "IsAligned": return 14009;
						case "IsGotoOver": return 14010;
						case "IsTracking": return 14011;
						case "SetMountConfig": return 14012;
						case "Slew": return 14013;
					}
				break;
				// The order of the cases does not affect the result. ConnectToSpecificNetwork is
				// listed first yet maps to 15002, because each code comes only from its own case
				// line.
				case "Network":
					switch(command) {
						case "ConnectToSpecificNetwork": return 15002;
						case "5GHzAccessPoint": return 15000;
						case "AddWiFiNetwork": return 15001;
						case "DeleteWiFiNetwork": return 15003;
						case "ForceDirectConnect": return 15004;
						case "Get5GHzAccessPoint": return 15005;
						case "GetDirectConnectPassword": return 15006;
						case "GetForceDirectConnect": return 15007;
						case "GetVisibleWiFi": return 15008;
						case "GetWiFiNetworks": return 15009;
						case "HasInternetConnection": return 15010;
						case "ReconnectDirectConnect": return 15011;
						case "ReconnectWiFi": return 15012;
						case "RemoveAllKnownNetworks": return 15013;
						case "SetDirectConnectPassword": return 15014;
						case "SetRegulatoryDomain": return 15015;
					}
				break;
				// TaskController uses codes 18000 through 18021, listed out of numeric order;
				// RunTerrestrialAutoFocus is 18008 even though it is the last case.
				case "TaskController":
					switch(command) {
						case "RunCenterTarget": return 18012;
						case "RunObservingList": return 18018;
						case "RunInitialize": return 18017;
						case "FileTransferStatus": return 18003;
						case "GetObservingListInfo": return 18004;
						case "GetStatus": return 18005;
						case "RunInfinityAutoFocus": return 18016;
						case "RunTemperatureShiftAutoFocus": return 18020;
						case "CancelImaging": return 18000;
						case "CopyAllDirectoriesToFlashDrive": return 18001;
						case "CopyDirectoryToFlashDrive": return 18002;
						case "RestoreDarksToFactory": return 18009;
						case "HaltTasks": return 18006;
						case "ImageNextTarget": return 18007;
						case "RestoreFlatsToFactory": return 18010;
						case "RunAddReference": return 18011;
						case "RunGenerateNewDarks": return 18013;
						case "RunGenerateNewFlat": return 18014;
						case "RunImaging": return 18015;
						case "RunSampleCapture": return 18019;
						case "SafeToRemoveFlashDrive": return 18021;
						case "RunTerrestrialAutoFocus": return 18008;
					}
				break;
				case "Camera":
					switch(command) {
						case "GetCameraInfo": return 1000;
						case "GetCaptureParameters": return 1001;
						case "GetFilter": return 1002;
						case "SetCaptureParameters": return 1003;
						case "SetFilter": return 1004;
					}
				break;
				// Error holds a single command with the same name as its component, which gives
				// 6000.
				case "Error":
					switch(command) {
						case "Error": return 6000;
					}
				break;
				// Disk maps GetStatus to 4000 and LowSpaceWarning to 4001, even though the cases
				// appear in the reverse order.
				case "Disk":
					switch(command) {
						case "LowSpaceWarning": return 4001;
						case "GetStatus": return 4000;
					}
				break;
				case "DewHeater":
					switch(command) {
						case "EnableManual": return 3001;
						case "EnableAuto": return 3000;
						case "GetStatus": return 3002;
					}
				break;
				case "LedRing":
					switch(command) {
						case "GetBrightnessLevel": return 12000;
						case "SetBrightnessLevel": return 12001;
					}
				break;
				case "Environment":
					switch(command) {
						case "GetFans": return 5000;
						case "GetSensors": return 5001;
						case "GetStatus": return 5002;
						case "RecalibrateEnvironmentSensor": return 5003;
						case "SetFans": return 5004;
					}
				break;
				// FactoryCalibrationController has the largest block: 33 codes, from
				// BeginFactoryCalibration at 7000 to VerifiedWiFi at 7032.
				case "FactoryCalibrationController":
					switch(command) {
						case "CancelAutoCapture": return 7001;
						case "CancelAutoFocus": return 7002;
						case "CaptureFAImage": return 7003;
						case "CheckCameraOrientation": return 7004;
						case "ClearFAImages": return 7005;
						case "DisableLiveStream": return 7006;
						case "FATImageTransferComplete": return 7007;
						case "FAImagesExist": return 7008;
						case "FATestCompleted": return 7009;
						case "FactoryCollimationCompleted": return 7010;
						case "GenerateFAImagesZipFile": return 7011;
						case "GetFAImageCaptureMode": return 7012;
						case "GetSKUNumber": return 7013;
						case "GetSerialNumber": return 7014;
						case "GetStatus": return 7015;
						case "GetVersionInfo": return 7016;
						// HaltTasks also appears under TaskController, where it maps to 18006
						// instead of 7017.
						case "HaltTasks": return 7017;
						case "ImageDownloadLink": return 7018;
						case "MoveStar": return 7019;
						case "RunAutoFAImageCapture": return 7020;
						case "RunFactoryAutoFocus": return 7021;
						case "RunFocuserCalibration": return 7022;
						case "RunManualFAImageCapture": return 7023;
						case "SetSKUNumber": return 7024;
						case "SetSerialNumber": return 7025;
						case "SetTestDate": return 7026;
						case "TransferFAImagesToFlashdrive": return 7027;
						case "VerifiedCamera": return 7028;
						case "VerifiedFans": return 7029;
						case "VerifiedLedRing": return 7030;
						case "VerifiedOrientationSensor": return 7031;
						case "VerifiedWiFi": return 7032;
						case "BeginFactoryCalibration": return 7000;
					}
				break;
				case "Focuser":
					switch(command) {
						case "HaltCalibration": return 8007;
						case "GetStatus": return 8006;
						case "GetPositionLimits": return 8005;
						case "GetVelocity": return 8004;
						case "GetPosition": return 8003;
						case "GetFocuserAdvancedSettings": return 8002;
						case "RunCalibration": return 8012;
						case "MoveTo": return 8011;
						case "Move": return 8010;
						case "IsMoveToOver": return 8009;
						case "IsCalibrationComplete": return 8008;
						case "AutoFocusOnTemperatureChange": return 8001;
						case "AutoFocusAfterGoto": return 8000;
					}
				break;
				// Debug fills every code from 2000 through 2023, 24 commands in all, listed in no
				// numeric order.
				case "Debug":
					switch(command) {
						case "DeleteFakeImageDirectories": return 2003;
						case "NewInitialization": return 2010;
						case "DeleteImageDirectory": return 2004;
						case "EnableDebugPrintAveragedImages": return 2006;
						case "CheckCameraStatus": return 2000;
						case "SetTomcatPort": return 2018;
						case "SetUsbBootMode": return 2019;
						case "GetAutoFocusSettings": return 2009;
						case "SetAutoFocusSettings": return 2020;
						case "TestDarkGeneration": return 2022;
						case "FakeFactoryCalibration": return 2007;
						case "NewPreciseGoto": return 2011;
						case "UseRealCamera": return 2023;
						case "SimulateErrorCode": return 2021;
						case "CopyFakeImagesFromFlashdrive": return 2002;
						case "RunEnduranceTest": return 2014;
						// RemoveAllKnownNetworks also exists under Network as 15013; only the
						// component passed in decides which code comes back.
						case "RemoveAllKnownNetworks": return 2013;
						case "ConfigureEthernetOnDirectConnect": return 2001;
						case "RunHotSpotCentering": return 2016;
						case "RunTrackingDebugger": return 2017;
						case "RunFocuserTemperatureTest": return 2015;
						case "ReadImageAndGetPlateResults": return 2012;
						case "DewHeaterTest": return 2005;
						case "FakePlateSolve": return 2008;
					}
				break;
				case "LampController":
					switch(command) {
						// LampController and LedRing share the command names GetBrightnessLevel
						// and SetBrightnessLevel but return 11000 and 11001 here against 12000 and
						// 12001 there.
						case "GetBrightnessLevel": return 11000;
						case "SetBrightnessLevel": return 11001;
					}
				break;
				case "OrientationSensor":
					switch(command) {
						case "GetAccelerometer": return 16000;
						case "GetStatus": return 16001;
						case "ZeroCalibrate": return 16002;
					}
				break;
				case "ImageServer":
					switch(command) {
						case "GetAvailableStackedMasters": return 10000;
						case "GetFinalStackedMaster": return 10001;
						case "GetListOfAvailableDirectories": return 10002;
						case "GetStackedMasterFromDirectory": return 10003;
						case "DeleteAllImageDirectories": return 10004;
						// DeleteImageDirectory is 10005 here but 2004 under Debug.
						case "DeleteImageDirectory": return 10005;
						case "NewImageReady": return 10006;
					}
				break;
				case "HostController":
					switch(command) {
						case "SetPin": return 9004;
						case "GetDeviceIsHost": return 9000;
						case "ResetPin": return 9002;
						case "SetDeviceIsHost": return 9003;
						case "GetPin": return 9001;
					}
				break;
				// LiveStream uses codes 13000 through 13004.
				case "LiveStream":
					switch(command) {
						case "GetDisableLiveStream": return 13000;
						case "SetDisableLiveStream": return 13002;
						case "GetEnableManual": return 13001;
						case "SetEnableAuto": return 13003;
						case "SetEnableManual": return 13004;
					}
				break;
			}
			// Control reaches this line for an unknown component, or after a break when the
			// component matched but its command did not; ("Camera", "Reboot") returns -1. The
			// smallest real code is 1000, for Camera's GetCameraInfo, so any negative result means
			// the lookup failed.
			return -1;
		}
	}
}
