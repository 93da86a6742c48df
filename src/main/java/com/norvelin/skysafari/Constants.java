/*
 * Holds the shared numeric codes, conversion factors, epoch values, key strings, store product IDs
 * and date/time patterns that the rest of the program reads by name. Nothing here runs. Each
 * member is a compile-time constant, so callers compile the value into their own code, and
 * changing one means recompiling every class that uses it. Codes within a group are plain ints
 * compared by value, and different groups reuse the same numbers, so a number means something only
 * alongside the group it came from.
 */
package com.norvelin.skysafari;

public interface Constants
{
    /**
     * Chart color-scheme codes. The white/black pair below takes 1 and 2, so across the two pairs
     * the four values are 1 to 4 even though they are declared out of order.
     */
    public static final int kRedOnBlack          = 3;
    public static final int kBlackOnRed          = 4;
    
    public static final int kWhiteOnBlack          = 1;
    public static final int kBlackOnWhite          = 2;
    
    /**
     * Satellite category codes are grouped in blocks of ten (single digits, 10s, 20s, 40s, 50s,
     * 60s) with gaps left inside and between blocks, so a new category can take a free number in
     * its block without renumbering the others.
     */
    public static final int kNewSats             = 1;
    public static final int kSpaceStationSats    = 2;
    public static final int kVisualSats          = 3;
    public static final int kWeatherSats         = 10;
    public static final int kNOAASats            = 11;
    public static final int kGOESSats            = 12;
    public static final int kEarthResourceSats   = 13;
    public static final int kSearchAndRescueSats = 14;
    public static final int kDisasterMonitoringSats   = 15;
    public static final int kTDRSSats            = 16;
    public static final int kGeostationarySats   = 20;
    public static final int kIntelsatSats        = 21;
    public static final int kGorizontSats        = 22;
    public static final int kRadugaSats          = 23;
    public static final int kMolniyaSats         = 24;
    public static final int kIridiumSats         = 25;
    public static final int kOrbcommSats         = 26;
    public static final int kGlobalstarSats      = 27;
    public static final int kAmateurRadioSats    = 28;
    public static final int kExperimentalCommSats = 29;
    public static final int kOtherCommSats       = 30;
    public static final int kGPSSats             = 40;
    public static final int kGlonassSats         = 41;
    public static final int kGalileoSats         = 42;
    public static final int kSBASSats            = 43;
    public static final int kNNSSSats            = 44;
    public static final int kMussonSats          = 45;
    public static final int kScienceSats         = 50;
    public static final int kGeodeticSats         = 51;
    public static final int kEngineeringSats     = 52;
    public static final int kEducationSats       = 53;
    public static final int kMilitarySats        = 60;
    public static final int kRadarSats           = 61;
    public static final int kCubeSats            = 62;
    public static final int kElysiumSats        = 68;
    public static final int kUserSats        = 69;


    /**
     * kTrueColor and kColorTrueColor are both 0, so either name selects the same mode.
     */
    public static final int kTrueColor         = 0;
    public static final int kColorTrueColor    = 0;
    public static final int kColorMonochrome   = 1;
    public static final int kColorInverseMonochrome = 2;

    public static final int kConstellationNone                = 0;
    public static final int kConstellationTraditionalLines    = 1;
    public static final int kConstellationModernLines         = 2;
    public static final int kConstellationMythicalFigures     = 3;
    public static final int kConstellationIAUBounds           = 4;

    public static final int kDefaultFontSize = 15;

    public static final int kClassicAppTheme   = 1;
    public static final int kOnyxAppTheme      = 2;
    public static final int kNightVisionAppTheme  = 3;

    /**
     * Time-flow units run consecutively from 0 to 12, and the real-time multiple sits apart at
     * 100, so a unit added after 12 does not collide with it.
     */
    public static final int kTimeFlowYears        = 0;
    public static final int kTimeFlowMonths       = 1;
    public static final int kTimeFlowDays         = 2;
    public static final int kTimeFlowHours        = 3;
    public static final int kTimeFlowMinutes      = 4;
    public static final int kTimeFlowSeconds      = 5;
    public static final int kTimeFlowSiderealDays = 6;
    public static final int kTimeFlowSiderealMonths = 7;
    public static final int kTimeFlowSynodicMonths = 8;
    public static final int kTimeFlowLunarYears =    9;
    public static final int kTimeFlowJulianYears =  10;
    public static final int kTimeFlowSiderealYears = 11;
    public static final int kTimeFlowSaros =       12;
    public static final int kTimeFlowXRealTime =      100;

    public static final int kHorizonNone        = 0;
    public static final int kHorizonTransparent = 1;
    public static final int kHorizonTranslucent = 2;
    public static final int kHorizonOpaque      = 3;
    public static final int kHorizonTextured    = 4;

    public static final int kMilkyWayNone = 0;
    public static final int kMilkyWayFramed =  1;
    public static final int kMilkyWayFilled =  2;
    public static final int kMilkyWayRealistic = 3;
    public static final int kMilkyWayHAlphaFinkbeiner = 4;
    public static final int kMilkyWayInfrared2MASS = 5;
    public static final int kMilkyWayInfraredWISE = 6;
    public static final int kMilkyWayInfraredIRAS = 7;
    public static final int kMilkyWayMicrowaveCMBPlanck = 8;
    public static final int kMilkyWayRadioHaslam = 9;
    public static final int kMilkyWayRadioLAB = 10;
    public static final int kMilkyWayXRayROSAT = 11;
    public static final int kMilkyWayGammaRayFermi =  12;

    /**
     * Coordinate frame codes are not in declaration order (horizon is 2, ecliptic 3), so code must
     * use the names rather than assume a sequence.
     */
    public static final int kFundamental = 0;
    public static final int kEquatorial = 1;
    public static final int kEcliptic = 3;
    public static final int kHorizon = 2;
    public static final int kGalactic = 4;

    public static final int kGnomonic    = 1;
    public static final int kOrthographic    = 2;
    public static final int kStereographic   = 3;
    public static final int kEquidistant= 4;
    public static final int kPlanetographic    = 5;
    public static final int kMercator = 5;
    public static final int kElliptical = 6;
    public static final int kSinusoidal = 7;
    public static final int kStereomonic = 8;

    /**
     * Formatting options are bit flags combined with bitwise OR: kWithSecs | kWithSign is 1 + 4 =
     * 5, and each is tested with (flags & kWithSign) != 0. The values must stay distinct powers of
     * two.
     */
    public static final int kWithSecs    = 1;
    public static final int kWithMins    = 2;
    public static final int kWithSign    = 4;
    public static final int kWithHemi    = 8;

    public static final int kChartPerspectiveSky = 1;
    public static final int kChartPerspectiveOrbit = 2;
    public static final int kChartPerspectiveSatellite = 3;
    public static final int kChartPerspectiveGroundTrack = 4;

    public static final int kMaxPlanetMagnitude = 25;
    public static final int kFastScrollItemCount = 100;

    /**
     * Each key is its string value. Renaming the constant is harmless, but editing the quoted text
     * makes a different key, which no longer matches anything looked up under the old text.
     */
    public static final String DO_NOT_DISTURB_ON_KEY = "DoNotDisturb";
    public static final String DO_NOT_DISTURB_START_HOUR_KEY = "DoNotDisturbStartHour";
    public static final String DO_NOT_DISTURB_START_MINUTE_KEY = "DoNotDisturbStartMinute";
    public static final String DO_NOT_DISTURB_END_HOUR_KEY = "DoNotDisturbEndHour";
    public static final String DO_NOT_DISTURB_END_MINUTE_KEY = "DoNotDisturbEndMinute";

    /**
     * Notification keys carry a package-style prefix and the alarm keys below use another one. A
     * key matches only its exact string.
     */
    public static final String NOTIFICATION_BODY_KEY = "com.norvelin.skysafari.NotificationBody";
    public static final String NOTIFICATION_TITLE_KEY = "com.norvelin.skysafari.NotificationTitle";
    public static final String NOTIFICATION_IS_SAT_KEY = "com.norvelin.skysafari.NotificationIsSatellite";
    public static final String NOTIFICATION_INDEX_KEY = "com.norvelin.skysafari.NotificationIndex";
    public static final String NOTIFICATION_REGION_KEY = "com.norvelin.skysafari.NotificationRegion";
    public static final String NOTIFICATION_NAME_KEY = "com.norvelin.skysafari.NotificationName";
    public static final String NOTIFICATION_CATNUM_KEY = "com.norvelin.skysafari.NotificationCatNum";
    public static final String NOTIFICATION_FILE_KEY = "com.norvelin.skysafari.NotificationFile";

    public static final String ALARM_JD_KEY = "com.norvelin.satellitesafari.AlarmJD";
    public static final String ALARM_WARNING_AMT_KEY = "com.norvelin.satellitesafari.AlarmWarningAmt";
    public static final String ALARM_MESSAGE_KEY = "com.norvelin.satellitesafari.AlarmMessage";

    public static final String CENTER_SELECTION_ON_LONG_PRESS_KEY = "CenterSelectionOnLongPress";
    public static final String USE_ENGLISH_LANGUAGE_KEY = "UseEnglishLanguage";
    public static final String SHOW_RED_KEYBOARD_OVERLAY = "showRedKeyboardOverlay";
    public static final String SHOW_PLANET_NOTIFICATIONS_KEY = "ShowPlanetNotifications";
    public static final String SHOW_EVENTS_NOTIFICATIONS_KEY = "ShowEventsNotifications";
    public static final String SHOW_SATELLITE_NOTIFICATIONS_KEY = "ShowSatelliteNotifications";

    public static final String APP_THEME_KEY = "AppTheme";
    
    public static final String USER_LOCATION_KEY = "UserLocation";
    public static final String DISPLAY_LOCATION_DATE_KEY = "DisplayLocationAndDate";
    public static final String USER_LOCATION_NAME_KEY = "UserLocationName";
    public static final String USER_LOCATION_LAT_KEY = "UserLocationLatitude";
    public static final String USER_LOCATION_LON_KEY = "UserLocationLongitude";
    public static final String USER_LOCATION_ALT_KEY = "UserLocationAltitude";
    public static final String USER_LOCATION_TIMEZONE_KEY = "UserLocationTimezone";

    public static final String DISPLAY_ZOOM_BUTTONS_KEY = "DisplayZoomButtons";
    public static final String DISPLAY_ONSCREEN_INFO_BUTTON_KEY = "DisplayOnscreenInfoButton";
    public static final String VOICE_CONTROL_ENABLED_KEY = "VoiceControlEnabled";

    public static final String TOOLBAR_CUSTOMIZATION_KEY = "ToolbarCustomization";

    /**
     * Store product identifiers. CosmosCollectionFragment compares kCosmosCollectionLiteProductID
     * with the productId field of each SKU JSON string, so the text must match character for
     * character.
     */
    public static final String kPGCProProductID = "com.norvelin.skysafari7pro.pgc_extension";
    public static final String kGAIAProProductID = "com.norvelin.skysafari7pro.ucac5_extension";
    public static final String kApolloMissionsLiteProductID = "com.norvelin.skysafari6lite.apollo_missions";
    public static final String kApolloMissionsPlusProductID = "com.norvelin.skysafari7plus.apollo_missions";
    public static final String kApolloMissionsProProductID = "com.norvelin.skysafari7pro.apollo_missions";
    public static final String kCosmosCollectionLiteProductID = "com.norvelin.skysafari5.cosmosbundle";

    /**
     * A literal list of 35 satellite category codes in ascending order. It repeats the numbers
     * instead of referring to the k...Sats names, so changing a code above leaves this array
     * unchanged.
     */
    public static final int[] allSatTypes = {1,2,3,10,11,12,13,14,15,16,
                                       20,21,22,23,24,25,26,27,28,29,
                                       30,40,41,42,43,44,45,50,51,52,
                                       53,60,61,62,69};

    public static final double PI = Math.PI;
    /**
     * Standard epochs as Julian Day numbers: J2000 is JD 2451545.0, and the Besselian epochs B1900
     * and B1950 are given the same way.
     */
    public static final double J2000 = 2451545.0;
    public static final double B1900 = 2415020.31352;
    public static final double B1950 = 2433282.423;

    /**
     * HALF_PI and TWO_PI are computed from PI, while THREE_HALVES_PI is a literal equal to 1.5 *
     * PI.
     */
    public static final double HALF_PI = (PI / 2.0);
    public static final double TWO_PI  = (2.0 * PI);
    public static final double THREE_HALVES_PI  = 4.71238898038469;

    public static final double RAD_PER_DEG = (PI / 180.0);
    public static final double DEG_PER_RAD = (180.0 / PI);

    /**
     * Twenty-four hours span 2 pi radians, so one hour is pi/12 = 0.261799 rad and HOUR_PER_RAD is
     * 12/pi. For example, 6 h times RAD_PER_HOUR is 1.5708, which is HALF_PI.
     */
    public static final double RAD_PER_HOUR = 0.2617993877991494;
    public static final double HOUR_PER_RAD = 3.819718634205488;

    /**
     * These are RAD_PER_DEG divided by 60 and by 3600, each next to its reciprocal. One arcsecond
     * is 4.848e-6 rad.
     */
    public static final double RAD_PER_ARCMIN  = 0.0002908882086657216;
    public static final double ARCMIN_PER_RAD  = 3437.7467707849396;
    public static final double RAD_PER_ARCSEC  = 4.84813681109536e-06;
    public static final double ARCSEC_PER_RAD  = 206264.80624709636;

    /**
     * Day counts used for stepping time. DAY_PER_SIDEREAL_DAY is about 1 / SIDEREAL_PER_SOLAR,
     * i.e. 1 / 1.00273790934 = 0.99726957.
     */
    public static final double DAY_PER_JYEAR    = 365.25;
    public static final double DAY_PER_LUNAR_YEAR    = 354.37199999999996 ;
    public static final double DAY_PER_BYEAR    = 365.242198781 ;
    public static final double DAY_PER_SIDEREAL_YEAR    = 365.256363004 ;
    /**
     * Each is days per year times 86400: 365.25 x 86400 = 31,557,600 seconds for the Julian year,
     * and DAY_PER_BYEAR x 86400 = 31,556,925.97 for the Besselian year.
     */
    public static final double SEC_PER_BYEAR    = 3.1556925974678E07;
    public static final double SEC_PER_JYEAR    = 3.15576E07;
    public static final double SIDEREAL_PER_SOLAR    = 1.00273790934;
    public static final double MIN_PER_DAY = 1440.0 ;
    /**
     * 1440 x 60 = 86400 seconds.
     */
    public static final double SEC_PER_DAY = MIN_PER_DAY * 60.0 ;
    public static final double DAY_PER_SIDEREAL_MONTH = 27.321661 ;
    public static final double DAY_PER_SYNODIC_MONTH = 29.531 ;
    public static final double DAY_PER_SIDEREAL_DAY = 0.99726957 ;
    public static final double DAY_PER_SAROS = 6585.322 ;

    /**
     * A parsec is the distance at which 1 AU subtends one arcsecond, so 1 AU is RAD_PER_ARCSEC
     * parsecs and 1 pc is 206,265 AU. These two names simply alias the angle constants.
     */
    public static final double PC_PER_AU       = RAD_PER_ARCSEC;
    public static final double AU_PER_PC       = ARCSEC_PER_RAD;
    /**
     * These two are reciprocals: light covers about 173.14 AU per day, so 1 AU takes 0.0057755
     * days, about 499 seconds.
     */
    public static final double AU_PER_LIGHT_DAY = 173.14463348442058;
    public static final double LIGHT_DAY_PER_AU = 0.005775518304412128;
    public static final double AU_PER_SOLAR_RADII = 0.004652;

    public static final double KM_PER_AU       = 1.4959787E08;
    public static final double KM_PER_SOLAR_RADII = (695500.0);
    public static final double KM_PER_EARTH_RADII = (6378.14);
    /**
     * Equals KM_PER_AU / KM_PER_EARTH_RADII, i.e. 1.4959787e8 / 6378.14 = 23454.78.
     */
    public static final double EARTH_RADII_PER_AU = 23454.779920164812;
    public static final double KM_PER_LIGHT_SEC = 299792.458;
    /**
     * KM_PER_LIGHT_DAY is KM_PER_LIGHT_SEC x 86400, and KM_PER_LY is that times 365.25. KM_PER_PC
     * is KM_PER_AU x 206264.806, so LY_PER_PC = KM_PER_PC / KM_PER_LY = 3.2616, and PC_PER_LY is
     * its reciprocal.
     */
    public static final double KM_PER_LIGHT_DAY = 2.5902068371199997E10;
    public static final double KM_PER_LY = 9.460730472580799E12;
    public static final double KM_PER_PC = 3.085677567052831E13;
    public static final double PC_PER_LY = 0.30660139522020313;
    public static final double LY_PER_PC = 3.261563761905889;

    /**
     * Luminosity classes are numbered 1 to 10 in the usual Ia0-to-VII order, so a larger number
     * means a class further down that sequence.
     */
    public static final int LUMINOSITY_CLASS_IA0    = 1;
    public static final int LUMINOSITY_CLASS_IA     = 2;
    public static final int LUMINOSITY_CLASS_IAB    = 3;
    public static final int LUMINOSITY_CLASS_IB     = 4;
    public static final int LUMINOSITY_CLASS_II     = 5;
    public static final int LUMINOSITY_CLASS_III    = 6;
    public static final int LUMINOSITY_CLASS_IV     = 7;
    public static final int LUMINOSITY_CLASS_V      = 8;
    public static final int LUMINOSITY_CLASS_VI     = 9;
    public static final int LUMINOSITY_CLASS_VII    = 10;

    /**
     * Values repeat here (0, 1 and 2 each appear twice), so a stored number identifies a property
     * only together with the name set it was chosen from.
     */
    public static final int kHRPropertyTemperature =             1;
    public static final int kHRPropertySpectrum =                2;
    public static final int kHRPropertyVisualMag =               1;
    public static final int kHRPropertyAbsoluteMag =             0;
    public static final int kHRPropertyColor =                   0;
    public static final int kHRPropertyLuminosity =              2;

    /**
     * Rise, transit and set are -1, 0 and 1, so they sort in the order the events occur and the
     * sign alone says before or after transit.
     */
    public static final short kTransit = 0;
    public static final short kRise    = -1;
    public static final short kSet        = 1;

    /**
     * These lack the public modifier, but interface fields are implicitly public static final, so
     * they are as visible as the rest. ALWAYS is the only negative code, NONE is 0, and the
     * regional rules are grouped by tens.
     */
    static final int AA_DLST_ALWAYS         = -1;
    static final int AA_DLST_NONE         = 0;
    static final int AA_DLST_USA_CANADA   = 1;
    static final int AA_DLST_MEXICO       = 2;
    static final int AA_DLST_BRAZIL       = 10;
    static final int AA_DLST_CHILE        = 11;
    static final int AA_DLST_EUROPE       = 20;
    static final int AA_DLST_RUSSIA       = 21;
    static final int AA_DLST_AUSTRALIA    = 30;
    static final int AA_DLST_NEW_ZEALAND  = 31;

    static final double kMaxElevationToBeConsideredNearHomePlanetSurface = 9999.0;

    /**
     * The patterns use C strftime directives (%I 12-hour, %H 24-hour, %p AM/PM, %a weekday, %b
     * month name), and the trailing comments give the equivalent Java date-pattern form. Text
     * outside a directive, such as " BC", is copied literally by strftime.
     */
    public static final String k12HourTimeStr = "%I:%M %p";           //"h:mm AM/PM"
    public static final String k12HourTimeWithSecsStr = "%I:%M:%S %p"; //"h:mm:ss AM/PM";
    public static final String k24HourTimeStr = "%H:%M";           //"H:mm"
    public static final String k24HourTimeWithSecsStr = "%H:%M:%S";   //"H:mm:ss"
    public static final String kDaySlashMonthSlashYearStr = "%a %d/%m/%Y BC"; //"EEE d/MM/yyyy G"
    public static final String kMonthSlashDaySlashYearStr = "%a %m/%d/%Y BC"; //"EEE M/d/yyyy G"
    public static final String kYearSlashMonthSlashDayStr  = "%a %Y/%m/%d BC"; //"EEE yyyy/M/d G"
    public static final String kYearSlashDaySlashMonthStr = "%a %Y/%d/%m BC"; //"EEE yyyy/d/M G"
    public static final String kMonthDayCommaYearStr       = "%a %b %d, %Y BC"; //"EEE MMM d, yyyy G"
    public static final String kYearCommaMonthDayStr       = "%a %Y, %b %d BC"; //"EEE yyyy, MMM d G"
}
