/*
 * Holds the integer codes and names used to classify protocol messages. ErrorCodeEnum lists the
 * error values: zero means no error and every failure is negative. CommandType and CommandModule
 * each pair their int constants with toStringVal and fromStringVal, which convert between a code
 * and its exact text name in both directions. All members are static and keep no state, so they
 * can be called in any order from any thread. Any input that neither converter recognises maps to
 * UNKNOWN or "UNKNOWN" instead of raising an error.
 */
package com.norvelin.skysafari.scope;

public class OriginApi extends OriginApiBase {

    /**
     * These error codes are plain int constants, not a Java enum, so a field can hold a value that
     * is not in this list. Any switch over them needs a default branch. Unlike the two classes
     * below, this class has no toStringVal or fromStringVal, so turning a code into a name has to
     * happen elsewhere.
     */
    public static class ErrorCodeEnum {
        /**
         * UNKNOWN_DESTINATION has the same number, -1, as CommandType.UNKNOWN and
         * CommandModule.UNKNOWN. The tables are separate, so a bare -1 only has meaning once you
         * know which table it came from.
         */
        public static final int UNKNOWN_DESTINATION = -1;
        public static final int UNKNOWN_COMMAND = -2;
        public static final int INVALID_DATA = -3;
        public static final int MISSING_DATA = -4;
        public static final int ILLEGAL_STATE_OPERATION = -5;
        public static final int NEEDS_INTERNET_CONNECTION = -6;
        public static final int INTERRUPTED = -7;
        public static final int EL_PANEL_CONNECTION_ERROR = -8;
        public static final int AUXBUS_NO_RESPONSE = -9;
        public static final int CAMERA_ERROR = -10;
        public static final int UNHANDLED_EXCEPTION = -11;
        public static final int PERMISSION_DENIED = -12;
        public static final int FACTORY_CALIBRATION_INCOMPLETE = -13;
        public static final int CANT_OPEN_FILE = -14;
        /**
         * The numbering jumps here from -14 to -20. Constants are also not declared in numeric
         * order further down, so search the whole class before picking a value for a new code.
         * Every value in the list is currently distinct, and a duplicate would silently make two
         * errors identical.
         */
        public static final int IO_ERROR = -20;
        public static final int THERMISTOR_CONNECTION_ERROR = -21;
        public static final int FAILED_TO_FIND_STARS = -22;
        public static final int ORIENTATION_NOT_LEVELED = -23;
        public static final int FAILED_TO_INIT_AUX = -24;
        public static final int FAILED_TO_INIT_MOUNT = -25;
        public static final int FAILED_TO_INIT_TCPMONITOR = -26;
        public static final int FAILED_TO_INIT_FOCUSER = -27;
        public static final int FAILED_TO_INIT_LEDRING = -28;
        public static final int FAILED_TO_INIT_ORIENTATION_SENSOR = -29;
        public static final int FAILED_TO_INIT_ENVIRONMENT = -30;
        public static final int FAILED_TO_INIT_DEWHEATER = -31;
        public static final int FAILED_TO_INIT_FANS = -32;
        public static final int FAILED_TO_GET_CORE_TEMP = -33;
        public static final int FAILED_TO_INIT_CAMERA = -34;
        public static final int FAILED_TO_FIND_FOCUS = -36;
        public static final int STAR_TOO_CLOSE_TO_EDGE = -37;
        public static final int STAR_LOST_AFTER_MOVE_MOUNT = -38;
        public static final int STAR_POSITION_NOT_STABLE = -39;
        public static final int STAR_IS_NOT_MOVING = -40;
        public static final int FAILED_TO_FIND_IMAGES_FOLDER = -41;
        public static final int MOVING_STAR_FAILED = -42;
        public static final int AUTOCAPTURE_FAILED = -43;
        public static final int EL_PANEL_FAILED = -44;
        public static final int LOST_CONNECTION_WITH_CAMERA = -45;
        public static final int FAILED_TO_FIND_CAMERA = -46;
        public static final int FOUND_MORE_THAN_ONE_CAMERA = -47;

        /**
         * From here on the codes are grouped by topic rather than by number. For example, -68, -66
         * and -64 sit together, while -65 appears several lines below.
         */
        public static final int FAILED_TO_FIND_MATCHING_STARS = -68;
        public static final int OBJECT_IMAGING_FAILED = -66;
        public static final int RUNNING_TASK_FAILED = -64;

        //Initialization Failures
        public static final int FAILED_TO_START_INITIALIZATION = -60;

        public static final int FAILED_TO_START_IMAGE_TRANSFER = -67;
        public static final int FAILED_TO_READ_IMAGE_DATA = -70;
        /**
         * LIGHT_LEAK_DETECTED is -35, which falls in the gap between FAILED_TO_INIT_CAMERA (-34)
         * and FAILED_TO_FIND_FOCUS (-36) above, even though it is declared here.
         */
        public static final int LIGHT_LEAK_DETECTED = -35;
        public static final int FAILED_TO_FIND_DARK = -62;
        public static final int FAILED_TO_FIND_FLAT = -63;
        public static final int OTA_ORIENTAION_FLIPPED = -61;
        public static final int DETECTED_STREAKY_STARS = -65;

        public static final int FAILED_TO_SET_SYSTEM_CLOCK = -50;
        public static final int LISA_PLATE_SOLVE_FAILED = -52;
        public static final int FAILED_TO_ADD_ALIGNMENT_REFERENCE = -53;
        public static final int RETRYING_PRECISE_GOTO = -54;
        public static final int FAILED_TO_FINISH_ALIGNMENT = -55;
        public static final int TEMPERATURE_SHIFT_FOCUS_FAILED = -56;
        public static final int FAILED_TO_FIND_TARGET = -57;

        //Auto stacking failures
        public static final int IMAGE_STACKING_FAILED = -59;
        public static final int RETRYING_IMAGE_STACKING = -58;

        public static final int FIRST_TARGET_TOO_CLOSE_TO_INITIALIZATION = -72;

        //Failures associated with data transfers to the USB
        public static final int NO_REMOVABLE_MEDIA_DETECTED = -280;
        public static final int INSUFFICIENT_DRIVE_SPACE = -281;
        public static final int MOUNT_ERROR_REMOVABLE_MEDIA = -282;
        public static final int FILE_TRANSFER_INTERRUPTED = -283;
        public static final int FLASHDRIVE_TRANSFER_ALREADY_IN_PROGRESS = -284;

        /**
         * FINAL_STACKED_MASTER_MISSING (-302) is declared before -300 and -301, so the order of
         * lines says nothing about the order of values.
         */
        public static final int FINAL_STACKED_MASTER_MISSING = -302;
        public static final int IMAGING_LIST_DOESNT_EXIST = -300;
        public static final int OBJECT_NOT_PRESENT_IN_DATABASE = -301;
        public static final int IO_ERROR_REMOVABLE_MEDIA = -298;
        public static final int UNKNOWN_ERROR_REMOVABLE_MEDIA = -299;

        //Goto failures
        public static final int GOTO_TARGET_OUT_OF_RANGE = -80;

        //Smart messaging failures
        public static final int INVALID_SMART_MESSAGE = -600;
        /**
         * The messaging codes run from -600 to -605 here. INVALID_INTERNAL_COMMUNICATION continues
         * the same range at -606, declared a few lines below after the battery code.
         */
        public static final int INVALID_JSON_FROM_CLIENT = -601;
        public static final int TIMED_OUT_WAITING_FOR_CORE = -602;
        public static final int DEFERRED_ERROR = -603;
        public static final int BAD_MQTT_CONNECTION = -604;
        public static final int WEB_SOCKET_SERVER_INVALID_STATE = -605;

        public static final int BATTERY_LOW_CLOSE_TO_SHUTDOWN = -109;
        
        public static final int INVALID_INTERNAL_COMMUNICATION = -606;

        public static final int INVALID_COUNTRY_CODE = -110;

        public static final int POWERING_DOWN_ORIGIN_ON_LIST_COMPLETION = -69;

        public static final int INVALID_ACCESS_POINT_MODE = -111;
        
        /**
         * The calibration codes take -700 to -706. The same range continues further down with -707
         * and -708.
         */
        public static final int CALIBRATION_FAILED = -700;
        public static final int BIT_DEPTH_NOT_SUPPORTED = -701;
        public static final int INVALID_CALIBRATION_SETTINGS = -702;
        public static final int FAILED_TO_ACQUIRE_IMAGES = -703;
        public static final int TOO_FEW_DARK_PIXELS_DETECTED = -704;
        public static final int TOO_MANY_DARK_PIXELS_DETECTED = -705;
        public static final int FLAT_IMAGE_TOO_DARK = -706;

        /**
         * FWU_BRIDGE_FAILURE (-909) is declared apart from the other FWU codes (-900 to -911)
         * further down. Check both places before reusing a -9xx value.
         */
        public static final int FWU_BRIDGE_FAILURE = -909;
        public static final int UPDATE_FAILED_TO_DECRYPT_FILE = -114;
        public static final int UPDATE_ERROR_READING_FILE = -105;
        public static final int UPDATE_FAILED_TO_FIND_FILE = -106;
        public static final int FAILED_TO_FIND_ENOUGH_STARS = -51;
        public static final int DIRECTORY_LIST_EMPTY = -303;
        public static final int ENTERED_WRONG_PIN = -402;
        public static final int INCOMPATIBLE_SOLVE_CHECK_CLUTCHES = -71;
        /**
         * The general UNKNOWN error is -404, not -1. Code that tests for an unknown error must
         * compare against this constant, not against the UNKNOWN of the command classes.
         */
        public static final int UNKNOWN = -404;
        public static final int FAILED_TO_RETRIEVE_PIN = -401;
        public static final int SOURCE_FILE_DOESNT_EXIST = -200;
        public static final int TARGET_FILE_DOESNT_EXIST = -201;
        /**
         * NO_ERROR is the only non-negative code. A test such as code < 0 therefore separates
         * failures from success for every value declared here.
         */
        public static final int NO_ERROR = 0;
        public static final int TIMEOUT = -202;
        public static final int UPDATE_FAILED_TO_DOWNLOAD = -104;
        public static final int UPDATE_FAILED_TO_SAVE_FILE = -107;
        public static final int UPDATE_INVALID_ARCHIVE = -108;
        public static final int IMAGE_CALIBRATION_FAILED = -74;

        public static final int NUMBER_OF_DIGITS_DONT_MATCH = -400;

        public static final int INITIALIZATION_FAILED_TO_FIND_STARS = -75;
        public static final int INITIALIZATION_FAILED_TO_FOCUS = -76;
        public static final int UPDATE_TIMED_OUT = -116;

        public static final int DARKS_AND_FLATS_NEED_REGENERATION = -707;
        public static final int DYNAMIC_RANGE_TOO_HIGH_FOR_HIGH_ISO = -708;
        public static final int INITIALIZATION_FAILED_TOO_DARK = -77;
        public static final int INITIALIZATION_FAILED_TOO_BRIGHT = -78;
        public static final int INITIALIZATION_FAILED_ALIGNMENT = -79;
        public static final int INITIALIZATION_STARTED_WHEN_ALREADY_RUNNING = -73;
        /**
         * The orientation failures fill -203 to -212 in order, just after the file and timeout
         * codes -200 to -202.
         */
        public static final int ORIENTATION_FAILED_45_DEG = -203;
        public static final int ORIENTATION_FAILED_90_DEG = -204;
        public static final int ORIENTATION_FAILED_RETURN = -205;
        public static final int ORIENTATION_FAILED_ZEROS_NOT_EVENLY_SPACED = -206;
        public static final int ORIENTATION_FAILED_MINMAX_NOT_EVENLY_SPACED = -207;
        public static final int ORIENTATION_FAILED_MINMAX_Z_NOT_CLOSE_TO_45 = -208;
        public static final int ORIENTATION_FAILED_ALTXY_RANGE_NOT_90 = -209;
        public static final int ORIENTATION_FAILED_ANGLE_AT_ALTXY_MINMAX_IS_INVALID = -210;
        public static final int ORIENTATION_FAILED_MINMAX_ALTXY_NOT_CLOSE_TO_45 = -211;
        public static final int ORIENTATION_FAILED_MINMAX_ALTXY_NOT_EVENLY_SPACED = -212;
        public static final int HOSTS_LIST_EMPTY = -403;

        public static final int UPDATE_FAILED = -117;
        public static final int ANEMOMETER_NOT_CONNECTED = -505;

        public static final int UPDATE_NOT_READY = -115;

        /**
         * The Wi-Fi codes -100 to -103 start the -1xx block that the update, battery, country-code
         * and access-point codes also share, between -104 and -117.
         */
        public static final int WIFI_INCORRECT_PASSWORD = -100;
        public static final int WIFI_INVALID_PASSWORD_LENGTH = -101;
        public static final int WIFI_SPECIFIED_NETWORK_NOT_CONFIGURED = -102;
        public static final int WIFI_SPECIFIED_NETWORK_NOT_VISIBLE = -103;

        // FWU errors
        public static final int FWU_DEVICE_INACCESSIBLE = -900;
        /**
         * The FWU codes run from -900 to -911 and include FWU_BRIDGE_FAILURE, which is declared
         * earlier.
         */
        public static final int FWU_BUS_STUCK_IN_PLUS = -901;
        public static final int FWU_DEVICE_FAILS_PLUSMODE = -902;
        public static final int FWU_CFM_READ_ERROR = -903;
        public static final int FWU_CFM_INVALID = -904;
        public static final int FWU_DEVICE_FAILS_PROGRAMSTART = -905;
        public static final int FWU_DEVICE_PROGRAM_FAILURE = -906;
        public static final int FWU_DEVICE_CRC_FAILURE = -907;
        public static final int FWU_DEVICE_BOOTLOADER_FAILURE = -908;
        public static final int FWU_BUS_STUCK_IN_AUX = -910;

        public static final int FWU_DEVICE_BOOTINFO_MISMATCH = -911;

        /**
         * The AUX codes occupy the -801 to -811 range.
         */
        public static final int AUX_INVALID_INPUT = -801;
        public static final int AUX_INVALID_OUTPUT = -802;
        public static final int AUX_OPEN_FAIL = -804;
        public static final int AUX_CLOSE_FAIL = -805;
        public static final int AUX_READ_FAIL = -806;
        public static final int AUX_WRITE_FAIL = -807;
        public static final int AUX_NOT_SUPPORTDED = -808;
        public static final int AUX_TIMED_OUT = -809;
        public static final int AUX_NOT_OPEN = -810;
        public static final int AUX_NOT_RUNNING = -811;
    }

    /**
     * CommandType tags a message as a command, a notification or a response. Both converters below
     * must be updated together so that a name and its code round-trip.
     */
    public static class CommandType {
        /**
         * UNKNOWN is the result for anything the converters cannot match. Because toStringVal(-1)
         * returns "UNKNOWN" and fromStringVal("UNKNOWN") matches no case and returns -1, it
         * round-trips consistently.
         */
        public static final int UNKNOWN=-1;
        public static final int Command=0;
        public static final int Notification=1;
        public static final int Response=2;

        /**
         * This maps a code to its name through a switch with no default. Any unlisted int, for
         * example 3 or -5, falls through to the return after the switch.
         */
        public static String toStringVal(int e){
            switch(e) {
                case Command:
                    return "Command";
                case Notification:
                    return "Notification";
                case Response:
                    return "Response";
            }
            return "UNKNOWN";
        }

        /**
         * This parses a name back to its code. The match is exact and case-sensitive because a
         * switch on a String compares with equals, so "command" returns UNKNOWN (-1) while
         * "Command" returns 0.
         */
        public static int fromStringVal(String s){
            // This null check is required because a switch on a null String throws
            // NullPointerException. A missing name yields UNKNOWN instead.
            if(s==null)
                return UNKNOWN;
            switch(s) {
                case "Command":
                    return Command;
                case "Notification":
                    return Notification;
                case "Response":
                    return Response;
            }
            return UNKNOWN;
        }
    }

    /**
     * CommandModule numbers the device subsystems from 0 to 17 in alphabetical order of their
     * names, and each name string matches its constant's identifier exactly. A new module needs a
     * new number, a case in toStringVal and a case in fromStringVal. Otherwise it will convert to
     * or from UNKNOWN.
     */
    public static class CommandModule {
        /**
         * UNKNOWN (-1) lies outside the 0 to 17 range of real modules, so a negative result from
         * fromStringVal always means the name was not recognised.
         */
        public static final int UNKNOWN=-1;
        public static final int Camera=0;
        public static final int Debug=1;
        public static final int DewHeater=2;
        public static final int Disk=3;
        public static final int Environment=4;
        public static final int Error=5;
        public static final int FactoryCalibrationController=6;
        public static final int Focuser=7;
        public static final int HostController=8;
        public static final int ImageServer=9;
        public static final int LampController=10;
        public static final int LedRing=11;
        public static final int LiveStream=12;
        public static final int Mount=13;
        public static final int Network=14;
        public static final int OrientationSensor=15;
        /**
         * Inside CommandModule, the simple name System refers to this int field rather than
         * java.lang.System. Java resolves an ambiguous name to a variable first, so System.out
         * here would not compile and must be written as java.lang.System.out.
         */
        public static final int System=16;
        public static final int TaskController=17;

        /**
         * This returns the module name for a code. For example, toStringVal(13) returns "Mount",
         * and a value outside 0 to 17, such as 18, reaches the fallback return.
         */
        public static String toStringVal(int e){
            switch(e) {
                case Camera:
                    return "Camera";
                case Debug:
                    return "Debug";
                case DewHeater:
                    return "DewHeater";
                case Disk:
                    return "Disk";
                case Environment:
                    return "Environment";
                case Error:
                    return "Error";
                case FactoryCalibrationController:
                    return "FactoryCalibrationController";
                case Focuser:
                    return "Focuser";
                case HostController:
                    return "HostController";
                case ImageServer:
                    return "ImageServer";
                case LampController:
                    return "LampController";
                case LedRing:
                    return "LedRing";
                case LiveStream:
                    return "LiveStream";
                case Mount:
                    return "Mount";
                case Network:
                    return "Network";
                case OrientationSensor:
                    return "OrientationSensor";
                case System:
                    return "System";
                case TaskController:
                    return "TaskController";
            }
            // This fallback string is the same one CommandType uses, so a caller cannot tell from
            // the text alone which table failed to match.
            return "UNKNOWN";
        }

        /**
         * This does the inverse of toStringVal. For example, fromStringVal("LedRing") returns 11,
         * while "ledring" or a name with trailing spaces returns UNKNOWN because the comparison is
         * exact.
         */
        public static int fromStringVal(String s){
            if(s==null)
                return UNKNOWN;
            // A switch on a String compares hash codes and then equals. The null check above must
            // stay ahead of it so that a null name returns UNKNOWN instead of throwing.
            switch(s) {
                case "Camera":
                    return Camera;
                case "Debug":
                    return Debug;
                case "DewHeater":
                    return DewHeater;
                case "Disk":
                    return Disk;
                case "Environment":
                    return Environment;
                case "Error":
                    return Error;
                case "FactoryCalibrationController":
                    return FactoryCalibrationController;
                case "Focuser":
                    return Focuser;
                case "HostController":
                    return HostController;
                case "ImageServer":
                    return ImageServer;
                case "LampController":
                    return LampController;
                case "LedRing":
                    return LedRing;
                case "LiveStream":
                    return LiveStream;
                case "Mount":
                    return Mount;
                case "Network":
                    return Network;
                case "OrientationSensor":
                    return OrientationSensor;
                case "System":
                    return System;
                case "TaskController":
                    return TaskController;
            }
            return UNKNOWN;
        }
    }
}
