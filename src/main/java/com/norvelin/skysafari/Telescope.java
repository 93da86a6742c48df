/*
 * Declares the Java side of a native telescope-control library. Every method is a static native
 * with no Java body, and the rest of the class is integer constants that name values passed to or
 * compared against those calls. The class holds no instance state, so any state shared between
 * calls lives on the native side, and nothing here enforces an order of calls. Several natives
 * take holder objects such as MutableDouble, MutableInt or configuration objects, because a Java
 * primitive argument is passed by value and cannot carry a result back to the caller.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scope.CEVOScopeStatus;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;

/**
 * Every member is static, so callers reach everything through the class name rather than through
 * an instance.
 */
public class Telescope {
    /**
     * Direction values are distinct powers of two, so they can be OR-ed into one int and tested
     * with a mask. For example, north plus east is 1 | 4 = 5, (5 & TEL_EAST_DIRECTION) != 0 is
     * true, and TEL_NO_DIRECTION (0) has no bit set.
     */
    public static final int TEL_NORTH_DIRECTION = 1;
    public static final int TEL_SOUTH_DIRECTION = 2;
    public static final int TEL_EAST_DIRECTION = 4;
    public static final int TEL_WEST_DIRECTION = 8;
    public static final int TEL_NO_DIRECTION = 0;

    /**
     * Zero is the success value and every failure code from here through TEL_ALIGN_RMS_ERROR is
     * negative, so a result can be tested for failure with a less-than-zero check. The codes run
     * from -1 to -26 without gaps or repeats.
     */
    public static final int TEL_NO_ERROR = 0;

    public static final int TEL_PARAM_ERROR = -1;
    public static final int TEL_FILE_CREATE_ERROR = -2;
    public static final int TEL_FILE_OPEN_ERROR = -3;
    public static final int TEL_FILE_READ_ERROR = -4;
    public static final int TEL_FILE_WRITE_ERROR = -5;
    public static final int TEL_THREAD_CREATE_ERROR = -6;
    public static final int TEL_SERIAL_OPEN_ERROR = -7;
    public static final int TEL_SERIAL_READ_ERROR = -8;
    public static final int TEL_SERIAL_WRITE_ERROR = -9;
    public static final int TEL_SOCKET_OPEN_ERROR = -10;
    public static final int TEL_SOCKET_READ_ERROR = -11;
    public static final int TEL_SOCKET_WRITE_ERROR = -12;
    public static final int TEL_TIMEOUT_ERROR = -13;
    public static final int TEL_DATA_ERROR = -14;
    public static final int TEL_SERIAL_CONTROL_ERROR = -15;
    public static final int TEL_CLOSE_ERROR = -16;
    public static final int TEL_BUSY_ERROR = -17;
    public static final int TEL_UNIMPLEMENTED_ERROR = -18;
    public static final int TEL_BELOW_HORIZON_ERROR = -19;
    public static final int TEL_UNREACHABLE_ERROR = -20;
    /**
     * The vendor-specific codes continue the same negative sequence rather than starting their own
     * range, so they never collide with the generic TEL_ codes.
     */
    public static final int MEADE_RA_ERROR = -21;
    public static final int MEADE_DEC_ERROR = -22;

    public static final int CELESTRON_TRACKRATE_ERROR = -23;
    public static final int TEL_ALIGN_TOO_CLOSE_ERROR = -24;
    public static final int TEL_ALIGN_TOO_FAR_ERROR = -25;
    public static final int TEL_ALIGN_RMS_ERROR = -26;

    /**
     * The security and DHCP values are two separate numberings that each start at 0. The security
     * numbering jumps from 1 to 3, so no name exists here for 2.
     */
    public static final int SKYQLINK_NO_SECURITY = 0;
    public static final int SKYQLINK_WEP_SECURITY = 1;
    public static final int SKYQLINK_WPA_SECURITY = 3;
    public static final int SKYQLINK_DHCP_OFF = 0;
    public static final int SKYQLINK_DHCP_CLIENT = 1;

    public static final String SKYQLINK_IPADDRESS = "1.2.3.4";
    /**
     * A fixed TCP port number, inside the valid 0 to 65535 range.
     */
    public static final int PORT_NUM_CELESTRON_AUX = 2000;

    /**
     * Connection types are powers of two from 1 to 16, so several can be combined in one int mask.
     * Unlike the directions, no named constant has the value 0.
     */
    public static final int CONNECTION_TYPE_DIRECT = 1;
    public static final int CONNECTION_TYPE_INDIRECT = 2;
    public static final int CONNECTION_TYPE_ALPACA = 4;
    public static final int CONNECTION_TYPE_INDI = 8;
    public static final int CONNECTION_TYPE_SKYFI = 16;

    /**
     * These result codes are not contiguous (0 to 3, then 9), so a range test such as code <=
     * kAisNoSolve would not catch kAisError.
     */
    public static final int kAisNoErr = 0;
    public static final int kAisCommErr = 1;
    public static final int kAisTooFewStars = 2;
    public static final int kAisNoSolve = 3;
    public static final int kAisError = 9;


    public native static long nativeTelescopeInit();
    public native static void setDrawCrosshairs(boolean state);
    public native static void setDrawTargetMarker(boolean state);
    public native static boolean getDrawCrosshairs();
    public native static boolean getDrawTargetMarker();
    public native static void setDrawCardinalDirections(boolean state);
    public native static void setTelescopeReadRate(int telReadRate);
    public native static void nativeTelescopeDone();
    public native static long getCTelescopePtr();
    public native static void setTelescopeType(int telType);
    public native static void setTelescopeMountType(int telMountType);

    public native static boolean doesSlew();
    public native static boolean doesMove();
    public native static boolean doesTime();
    public native static boolean doesAlign();
    public native static boolean doesFocusMotor();

    public native static void setLonLatZone(double lon, double lat, double zone);
    public native static  void setTimeAndLocation(double nTheJulianDate, double theLongitude, boolean daylightSaving, double theLatitude, double timeZoneOffset);

    public native static  void setDeviceTimeout(int nTimeoutMillis);
    public native static void setDeviceName(String nameArrayList);
    public native static  void setDeviceUUID(String uuidArrayList);
    public native static void setDeviceURL(String url);
    public native static void setTelescopeWebSocketURL(String url);


    public native static void setJulianDate(double nTheJulianDate);

    public native static boolean isTelescopeSlewing();
    public native static boolean isPushMount();
    public native static int getAzmEncoderStepsPerRev();
    public native static int getAltEncoderStepsPerRev();
    public native static void setAzmEncoderStepsPerRev(long steps);
    public native static void setAltEncoderStepsPerRev(long steps);

    public native static void keepAlive(boolean keepalive);

    public native static int setMeadeDateTimeZone(double date, double timezone);


    /**
     * ha and dec go in by value, while alt and az are MutableDouble holders. A callee cannot
     * change a Java double argument, so holders are the only way for those two values to flow back
     * to the caller. readTelescope and celestronAuxAxisPositionGet use the same pattern and keep
     * their int return separate from the holder values.
     */
    public native static void fundamental2Horizon(double ha, double dec, MutableDouble alt,MutableDouble az );

    public native static double  getTelescopeRA();
    public native static double  getTelescopeDec();
    public native static double  getLongitude();
    public native static double  getLatitude();
    public native static int  getTelescopeType();
    public native static int     readTelescope(MutableDouble raObj, MutableDouble decObj);
    public native static int     slewTelescope(double ra, double dec);
    public native static int     moveTelescope(int dir, boolean start);

    public native static int     stopTelescope();
    public native static int     setTracking(boolean tracking);
    public native static int     getMotionDirection();

    /**
     * Tracking modes are numbered from 0 with sidereal first. The kSettingsTrackingRate numbering
     * further down shifts by one to make room for Off, so sidereal is 0 here but 1 there, and the
     * two sets cannot be interchanged.
     */
    static public final int kTrackingSidereal = 0;
    static public final int kTrackingSolar = 1;
    static public final int kTrackingLunar = 2;

    public native static int     alignTelescope(double ra, double dec);
    public native static int     setMeadeHighPrecisionMode(boolean isHighPrecision);
    public native static int openTelescope(String serialPort);
    public native static int closeTelescope();
    public native static int testAstroPhysicsGTOCP();
    public native static int initAstrophysicsGTOCP4(int axes);
    public native static int isAstroPhysicsGTOCP4Initialized();
    public native static int isAstroPhysicsGTOCPEncoder();
    public native static int homeAstroPhysicsGTOCP4();
    public native static int unparkAndTrackAstrophysicsGTOCP4();
    public native static int parkAstrophysicsGTOCP4(int park_position);
    public native static int getTelescopeConfiguration(TelescopeConfig inTelescopeConfig);
    public native static void getCEVOTelescopeStatus(CEVOScopeStatus inScopeStatus);
    public native static int loadCelestronUserSettings(UserSettings inUserSettings);
    public native static int storeCelestronUserSettings(UserSettings inUserSettings);
    public native static int examineSkyQLinkAPMode(SkyQLinkAPConfig inSkyQLinkAPConfig);

    public native static int configureSkyQLinkAPMode(
                                                    String ssid,
                                                    String wepPassword,
                                                    String ipAddress,
                                                    String subnetMask,
                                                    String gatewayAddress,
                                                    int securityType,
                                                    int protocol);

    public native static void celestronAuxAlignInit();
    public native static boolean celestronAuxStarSenseAlignInit();
    public native static boolean celestronAuxStarSenseAlignReStart();
    public native static boolean celestronAuxStarSenseAlignManualInit();


    /* celestron_aux */
    public native static int celestronOnConnect(boolean isSimulator, int deviceType, int type, boolean usePositionEncoders,
                                                float latitude, float longitude, boolean setTime, boolean setLocation);
    public native static int celestronAuxAxisPositionGoto(float az, float alt);
    public native static int celestronAuxAxisPositionGet(MutableDouble ra, MutableDouble dec);
    public native static int celestronAuxMoveToSwitches();

    /* celestron_origin */
    public native static int celestronOriginOnConnect(int slewLimitMin, int slewLimitMax);
    public native static int celestronOriginRunInitialization();
    /**
     * This name is overloaded, so JNI binds the no-argument and boolean forms under separate
     * mangled names that include the argument signature. Each form therefore needs its own native
     * implementation.
     */
    public native static int celestronOriginRunInitialization(boolean demoMode);
    public native static void setCelestronOriginIANATimeZone(String timeZoneID);


    public native static boolean isTelescopeOpen();
    public native static void Nxp_GetTruePae(MutableDouble plate_u, MutableDouble plate_v, MutableDouble pae_degs);
    public native static void Nxp_RotateToZeroPae();

    public native static boolean celestronAuxIsAligned();

    public native static void celestronAuxStarSenseAlignContinue();

    public native static void celestronAuxStarSenseAlignAdd();

    public native static void celestronAuxStarSenseAlignAddManual();

    public native static void celestronAuxCancel();

    public native static void celestronAuxStarSenseCalibrate(float prev_alt, float prev_az);

    public native static void celestronAuxStarSenseCalibrateDone();

    public native static void celestronAuxStarSenseAlignComplete();

    public native static boolean celestronAuxFocuserIsCalibrating();
    public native static boolean celestronAuxFocuserIsCalibrated();
    public native static boolean celestronAuxFocuserIsMoving(MutableInt focuserMovingInfo);
    public native static boolean celestronAuxEqInitStartPosition();

    public native static void setDeviceAutoDetectType(int nSimulatorType);
    public native static void setDeviceIPAddressAndPort(String nTelescopeIPAddress, int nTelescopeIPPort);

    public native static int getStarSenseLastError();

    public native static boolean celestronAuxFocuserIsConnected();
    public native static int celestronAuxFocuserGetMinMaxPositions(MutableInt minFocusM1, MutableInt maxFocusM1);
    public native static int celestronAuxFocuserGetPosition(MutableInt currentPositionM1);

    public native static int celestronAuxFocuserGetCalibrationPercentage(MutableInt percentage);

    public native static int celestronAuxFocuserUpdate();

    public native static int celestronAuxFocuserStartCalibration();

    public native static int celestronAuxFocuserStopCalibration();

    /**
     * steps is a short, limited to -32768 to 32767. A caller that casts a larger int, such as
     * 40000, gets -25536, which reverses the sign of the request.
     */
    public native static  int celestronAuxFocuserMove(int motor, short steps);
    /**
     * The target position is an int, which holds the whole default range of 0 to 60000. 60000
     * would not fit in the short used for steps above.
     */
    public native static  int celestronAuxFocuserMoveToPosition(int positionM1);

    public native static boolean celestronAuxFocuserIsMoveToOver();
    public native static  int setMotionRate(int rate);

    /**
     * Celestron settings values: charge port modes 0 to 1, alignment methods 0 to 4, and tracking
     * rates 0 to 3 with Off at 0.
     */
    static public final int kCEChargePortModeAuto = 0;
    static public final int kCEChargePortModeOn = 1;
    static public final int kCEAlignmentSkyAlign = 0;
    static public final int kCEAlignmentManual = 1;
    static public final int kCEAlignmentEQ = 2;
    static public final int kCEAlignmentStarSense = 3;
    static public final int kCEAlignmentStarSenseManual = 4;
    static public final int kSettingsTrackingRateOff = 0;
    static public final int kSettingsTrackingRateSidereal = 1;
    static public final int kSettingsTrackingRateSolar = 2;
    static public final int kSettingsTrackingRateLunar = 3;

    /**
     * Alignment status codes leave 1 and 2 unnamed, and the values 9 and 13 are defined further
     * down. The numbers do not rise with progress through an alignment, so compare them for
     * equality only.
     */
    static public final int kAlignIdle = 0;
    static public final int kAlignInProgress = 3;
    static public final int kAlignDone = 4;
    static public final int kAlignFailed = 5;

    static public final int kAlignAddManualReference = 6;
    static public final int kAlignAddManualReferenceDone = 7;
    static public final int kAlignAddManualReferenceFailed = 8;

    static public final int kAlignAddReference = 10;
    static public final int kAlignAddReferenceDone = 11;
    static public final int kAlignAddReferenceFailed = 12;

    static public final int kAlignCalibrate = 14;
    static public final int kAlignCalibrateDone = 15;

    static public final int kAlignError = 16;

    // align_goto_state
    static public final int kAlignGotoIdle = 0;
    /**
     * In this group, the values 1 and 2 have no names.
     */
    static public final int kAlignGotoError = 3;

    // plate_solve_state
    static public final int kAisIdle  = 0;
    /**
     * Values overlap across the state groups: kAisIdle, kAlignIdle and kAlignGotoIdle are all 0,
     * and 1 names different steps in different groups. A state int only has meaning when checked
     * against the constants of the group that produced it.
     */
    static public final int kStartAlignment = 1;
    static public final int kReStartAlignment = 2;
    static public final int kStartCapture 	= 2;
    static public final int kProcessImg	= 4;
    static public final int kGetPlate = 6;
    static public final int kSolvePlate = 7;
    static public final int kSolved = 8;

    /**
     * These two fill the gaps in the kAlign sequence above. Each Init value sits just before the
     * step it names: 9 before kAlignAddReference (10), and 13 before kAlignCalibrate (14).
     */
    static public final int kAlignCalibrateInit = 13;
    static public final int kAlignAddReferenceInit = 9;

    /**
     * This unlabelled group uses step values from 1 to 5 that overlap the plate-solve numbers
     * above. Because all of them are raw ints, the group a value belongs to must be known from
     * context.
     */
    static public final int kGotoAlignPosition = 1;
    static public final int kCheckGotoAlignPositionDone = 2;
    static public final int kWaitStartCapture = 1;
    static public final int kCheckCaptureDone = 3;
    static public final int kNoMoreGotos	= 4;
    static public final int kCheckProcessingDone = 5;

    /**
     * The CEVO alignment states form a gapless sequence from 0 to 14, so a value v is one of them
     * exactly when 0 <= v <= kCEVODoneASPAStar.
     */
    static public final int kCEVOAlignStateNONE = 0;
    static public final int kCEVOCourseAligning = 1;
    static public final int kCEVOFineAligning = 2;
    static public final int kCEVOGoToNextObject = 3;
    static public final int kCEVOMoveToInitialEQState = 4;
    static public final int kCEVOStarSenseAlignInit = 5;
    static public final int kCEVOStarSenseAlign	= 6;
    static public final int kCEVOStarSenseAlignSelect = 7;
    static public final int kCEVOStarSenseAlignDone = 8;
    static public final int kCEVOHibernating = 9;
    static public final int kCEVONeedPossibleASPA = 10;
    static public final int kCEVOStartingASPA = 11;
    static public final int kCEVOSlewingToASPAStar = 12;
    static public final int kCEVOCenteringASPAStar = 13;
    static public final int kCEVODoneASPAStar = 14;

    /**
     * Focuser directions are plain numbers, not bit flags: 1 | 2 = 3 matches no constant, so out
     * and in cannot be combined.
     */
    static public final int FOCUSER_MOVE_NONE = 0;
    static public final int FOCUSER_MOVE_OUT = 1;
    static public final int FOCUSER_MOVE_IN	 = 2;

    /**
     * FOCUSER_POSITION_UNKNOWN is -1, below the default range of 0 to 60000, so it marks an
     * unknown position without clashing with any position in that range.
     */
    static public final int         FOCUSER_POSITION_UNKNOWN = -1;
    static public final int         FOCUSER_POSITION_DEFAULT_MIN = 0;
    static public final int         FOCUSER_POSITION_DEFAULT_MAX = 60000;

    /**
     * Rates run from 0 (stopped) up to 3.
     */
    static public final int FOCUSER_RATE_STOPPED = 0;
    static public final int FOCUSER_RATE_1 = 1;
    static public final int FOCUSER_RATE_2	= 2;
    static public final int FOCUSER_RATE_3 = 3;

    /**
     * The method returns void, so any status it yields can only come back through the five
     * MutableInt holders.
     */
    public native static void getStarSenseAlignStatus(MutableInt processingState,
                                                      MutableInt selectedState, MutableInt selectedRMS,
                                                      MutableInt alignedID, MutableInt alignedState);
    public native static int getStarSenseCalibratedCentroid(MutableInt xPos, MutableInt yPos);
    public native static void setAuxTelescopeFieldRaDec(TelescopeField nativeTelescopeField, double ascension, double declination);
    public native static float getTelescopeFieldWidth(int i);
    public native static void setTelescopeField(int i, TelescopeField nativeTelescopeField);
    public native static int getEncoderAlignmentStarCount();
    public native static int resetEncoderAlignment();
    public native static String getCelestronAuxMatchedStarNames();
    public native static int writeCelestronAuxAlignment(String alignmentFile);
    public native static int readCelestronAuxAlignment(String alignmentFile);

    /**
     * Rates are ordered from guide (1) up to slew (4). These fields are not final, but NUM_RATES
     * is computed once when the class initializes: 4 + 1 = 5, enough for an array indexed 0 to 4.
     * It does not follow a later change to TEL_SLEW_RATE.
     */
    static public int TEL_SLEW_RATE = 4;
    static public int TEL_FIND_RATE = 3;
    static public int TEL_CENTER_RATE = 2;
    static public int TEL_GUIDE_RATE = 1;

    static public int NUM_AXES = 2;
    static public int NUM_RATES = TEL_SLEW_RATE + 1;

    /**
     * As a static final boolean constant, DEGREE_SYMBOL_WORKAROUND is folded at compile time into
     * any if-test that reads it.
     */
    static public final boolean DEGREE_SYMBOL_WORKAROUND = false;
    /**
     * -1 lies outside the valid 0 to 65535 TCP port range, so it cannot be confused with a real
     * port such as PORT_NUM_CELESTRON_AUX.
     */
    static public final int DIRECT_CONNECT_PORT = -1;

    static public native void hibernatePrepare(boolean nEnterHibernation);
    static public native void hibernateCancelWakeUp();
    static public native boolean hibernateCheckWakeUp();
}
