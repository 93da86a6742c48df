/*
 * Keeps one piece of equipment's connection and telescope preferences as a Parse object, with each
 * property stored under a string key through the superclass's get and put calls. initialize writes
 * a default into every key, choosing some values from build flags on SkySafariApp; the initFor
 * methods then overwrite only the connection fields for one transport. setWithDeviceConfig and
 * getDeviceConfig copy values between this object and a DeviceConfig, and write either the URL or
 * the IP and port pair depending on the auto-detect mode. When no name is stored, display and
 * description strings are built from the protocol, the connection mask and the detection mode.
 * adjustSettingsForCelestronAuxConfig resets the CE fields when the user's telescope model
 * changes, and then corrects the alignment type.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.AppActivity;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Telescope;
import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;

/**
 * Registers this subclass with Parse under the class name "EquipmentSettings", so fetched objects
 * of that class are built as EquipmentSettings.
 */
@ParseClassName("EquipmentSettings")
public class EquipmentSettings extends SCParseObject {
    private static final String TAG = "EquipmentSettings";


    /**
     * Returns whatever key UserData links to this class for data updates; the lookup itself
     * happens in UserData.
     */
    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(EquipmentSettings.class);
    }

    // Property declarations
    static final String KEY_DEVICE_TYPE = "deviceType";   // String
    /**
     * These strings are the stored field names, and the trailing comments give the type that each
     * getter and setter pair uses. Changing a string moves the property to a new field, so values
     * already saved under the old name would no longer be read.
     */
    static final String KEY_DEVICE_PROTOCOL_TYPE = "deviceProtocolType";   // int
    static final String KEY_DEVICE_CONNECTION_TYPE = "deviceConnectionType";   // int
    static final String KEY_DEVICE_AUTO_DETECT_TYPE = "deviceAutoDetectType";   // int
    static final String KEY_DEVICE_COMM_URL = "deviceCommURL";   // String
    static final String KEY_DEVICE_COMM_IPADDRESS = "deviceCommIPAddress";   // String
    static final String KEY_DEVICE_COMM_PORT_NUM = "deviceCommPortNum";   // int
    static final String KEY_DEVICE_NAME_ALPACA_INDI = "deviceNameAlpacaINDI";   // String
    static final String KEY_DEVICE_UUID_ALPACA_INDI = "deviceUUIDAlpacaINDI";   // String
    static final String KEY_SCOPE_MOUNT_TYPE = "scopeMountType";   // int
    static final String KEY_SCOPE_SKY_FI_NAME = "scopeSkyFiName";    // String
    static final String KEY_SCOPE_SEND_TIME_AND_LOCATION = "scopeSendTimeAndLocation";  // boolean
    static final String KEY_SCOPE_READOUT_RATE = "scopeReadoutRate";   // int
    static final String KEY_SCOPE_TIMEOUT_SECS = "scopeTimeoutSecs";   // double
    static final String KEY_SCOPE_FOCUS_MOTOR_RATE = "scopeFocusMotorRate";  // int
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION = "scopeFocusMotorPosition";  // int
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN = "scopeFocusMotorPositionMin";  // int
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX = "scopeFocusMotorPositionMax";  // int
    static final String KEY_SCOPE_MOTION_RATE = "scopeMotionRate";   // int
    static final String KEY_SCOPE_REVERSE_NS = "scopeReverseNS";    // boolean
    static final String KEY_SCOPE_REVERSE_EW = "scopeReverseEW";    // boolean
    static final String KEY_SCOPE_RAENCODER_TICKS_PER_REV = "scopeRAEncoderTicksPerRev";   // int
    static final String KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV = "scopeDecEncoderTicksPerRev";   // int
    static final String KEY_SCOPE_QUERY_ENCODER_TICKS = "scopeQueryEncoderTicks";  // boolean
    static final String KEY_SCOPE_PARKED = "scopeParked";    // boolean
    static final String KEY_SCOPE_PARK_AZM = "scopeParkAzm";   // double
    static final String KEY_SCOPE_PARK_ALT = "scopeParkAlt";   // double
    static final String KEY_SCOPE_SKY_QDHCPCLIENT = "scopeSkyQDHCPClient";  // boolean
    static final String KEY_SCOPE_SKY_QGATEWAY = "scopeSkyQGateway";   // String
    static final String KEY_SCOPE_SKY_QIPADDRESS = "scopeSkyQIPAddress";   // String
    static final String KEY_SCOPE_SKY_QNETMASK = "scopeSkyQNetmask";   // String
    static final String KEY_SCOPE_SKY_QPASSPHRASE = "scopeSkyQPassphrase";   // String
    static final String KEY_SCOPE_SKY_QSSID = "scopeSkyQSSID";   // String
    static final String KEY_SCOPE_SKY_QUSE_ACCESS_POINT = "scopeSkyQUseAccessPoint";  // boolean
    static final String KEY_SCOPE_SKY_QSECURITY = "scopeSkyQSecurity";  // int
    static final String KEY_SCOPE_CETRACKING_RATE = "scopeCETrackingRate";   // int
    static final String KEY_SCOPE_CETRACK_RAONLY = "scopeCETrackRAOnly";  // boolean
    static final String KEY_SCOPE_CESLEW_LIMIT_MIN = "scopeCESlewLimitMin";   // int
    static final String KEY_SCOPE_CESLEW_LIMIT_MAX = "scopeCESlewLimitMax";   // int
    static final String KEY_SCOPE_CETELESCOPE_MODEL = "scopeCETelescopeModel";   // int
    static final String KEY_SCOPE_CEALIGNMENT_TYPE = "scopeCEAlignmentType";   // int
    static final String KEY_SCOPE_CEWEDGE_ALIGNMENT = "scopeCEWedgeAlignment";  // boolean
    static final String KEY_SCOPE_CECORD_WRAP_ENABLED = "scopeCECordWrapEnabled";  // boolean
    static final String KEY_SCOPE_CEHIBERNATE_ENABLED = "scopeCEHibernateEnabled";  // boolean
    /**
     * Both home position keys are written with a float but read back through getDouble and then
     * narrowed to float by their getters.
     */
    static final String KEY_SCOPE_CEHOME_POSITION_RA = "scopeCEHomePositionRA";   // float
    static final String KEY_SCOPE_CEHOME_POSITION_DEC = "scopeCEHomePositionDec";   // float
    static final String KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED = "scopeCEStarSenseCalRequired";  // boolean
    static final String KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED = "scopeCEStarSenseWedgeEnabled";  // boolean
    static final String KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES = "scopeAutomaticPostProcessImages";  // boolean


    // Default constants
    static final int kDefaultReadoutRate = 4;
    /**
     * initialize uses this value in place of kDefaultReadoutRate when
     * SkySafariApp.CELESTRON_ORIGIN is set.
     */
    static final int kDefaultReadoutRateOrigin = 2;
    /**
     * initialize, initForSkyFi and initForOther all store this port.
     */
    static final int kDefaultSkyFiPortNum = 4030;
    /**
     * initialize, initForINDI, initForSkyFi and initForOther all store this address.
     */
    static final String kDefaultIP = "10.0.0.1";
    /**
     * Declared as a float; setScopeTimeoutSecs widens it to double when initialize stores it.
     */
    static final float kDefaultTimeoutSecs = 3.0f;
    /**
     * initForINDI stores this port, and initForAlpaca stores the Alpaca port below.
     */
    static final int kDefaultINDIPortNum = 7624;
    static final int kDefaultAlpacaPortNum = 11111;

    public boolean editing;


    /**
     * initialize stores "telescope", and defaultNameString compares against that exact literal to
     * choose a ScopeData name.
     */
    public String getDeviceType() {
        return getString(KEY_DEVICE_TYPE);
    }

    public void setDeviceType(String value) {
        put(KEY_DEVICE_TYPE, value);
    }

    /**
     * Holds a ScopeType constant, or 1000 or 1001 as written by initForAlpaca and initForINDI.
     * isAlpacaSettings and isINDISettings test for those two literals.
     */
    public int getDeviceProtocolType() {
        return getInt(KEY_DEVICE_PROTOCOL_TYPE);
    }

    public void setDeviceProtocolType(int value) {
        put(KEY_DEVICE_PROTOCOL_TYPE, value);
    }

    /**
     * Treated as a bit mask. canBeSerial tests bit value 1, canBeNetwork tests the mask 0x1e, and
     * initForOther stores DIRECT and INDIRECT OR'd together.
     */
    public int getDeviceConnectionType() {
        return getInt(KEY_DEVICE_CONNECTION_TYPE);
    }

    public void setDeviceConnectionType(int value) {
        put(KEY_DEVICE_CONNECTION_TYPE, value);
    }


    /**
     * Compared against DeviceConnectionDiscovery.ManualURL and Automatic to decide whether the URL
     * or the IP and port pair is copied and described.
     */
    public int getDeviceAutoDetectType() {
        return getInt(KEY_DEVICE_AUTO_DETECT_TYPE);
    }

    public void setDeviceAutoDetectType(int value) {
        put(KEY_DEVICE_AUTO_DETECT_TYPE, value);
    }

    /**
     * The URL is read only when the auto-detect type is ManualURL. In that mode the stored IP and
     * port are not consulted.
     */
    public String getDeviceCommURL() {
        return getString(KEY_DEVICE_COMM_URL);
    }

    public void setDeviceCommURL(String value) {
        put(KEY_DEVICE_COMM_URL, value);
    }

    public String getDeviceCommIPAddress() {
        return getString(KEY_DEVICE_COMM_IPADDRESS);
    }

    public void setDeviceCommIPAddress(String value) {
        put(KEY_DEVICE_COMM_IPADDRESS, value);
    }

    public int getDeviceCommPortNum() {
        return getInt(KEY_DEVICE_COMM_PORT_NUM);
    }

    public void setDeviceCommPortNum(int value) {
        put(KEY_DEVICE_COMM_PORT_NUM, value);
    }

    /**
     * The name and UUID are copied to and from DeviceConfig in both directions. For Alpaca and
     * INDI settings, the DeviceConfig built from them supplies the default display name.
     */
    public String getDeviceNameAlpacaINDI() {
        return getString(KEY_DEVICE_NAME_ALPACA_INDI);
    }

    public void setDeviceNameAlpacaINDI(String value) {
        put(KEY_DEVICE_NAME_ALPACA_INDI, value);
    }

    public String getDeviceUUIDAlpacaINDI() {
        return getString(KEY_DEVICE_UUID_ALPACA_INDI);
    }

    public void setDeviceUUIDAlpacaINDI(String value) {
        put(KEY_DEVICE_UUID_ALPACA_INDI, value);
    }

    /**
     * Resolves the name in three steps: a stored name that is not empty, then defaultNameString,
     * then "". This method therefore never returns null.
     */
    @Override
    public String getName() {
        String name = super.getName();
        // A stored empty string counts as no name, so the derived default is shown instead.
        if (name != null && name.length() > 0) return (name);
        name = defaultNameString();
        // defaultNameString gives null when the device is not Alpaca or INDI and its type is not
        // "telescope", and that case falls through to the empty string.
        if (name != null) return (name);
        return ("");    // default empty string
    }


    /**
     * Defaults to MountType.ALTAZ_GOTO_MOUNT in initialize.
     */
    public int getScopeMountType() {
        return getInt(KEY_SCOPE_MOUNT_TYPE);
    }

    public void setScopeMountType(int value) {
        put(KEY_SCOPE_MOUNT_TYPE, value);
    }

    public String getScopeSkyFiName() {
        return getString(KEY_SCOPE_SKY_FI_NAME);
    }

    public void setScopeSkyFiName(String value) {
        put(KEY_SCOPE_SKY_FI_NAME, value);
    }

    public boolean isScopeSendTimeAndLocation() {
        return getBoolean(KEY_SCOPE_SEND_TIME_AND_LOCATION);
    }

    public void setScopeSendTimeAndLocation(boolean value) {
        put(KEY_SCOPE_SEND_TIME_AND_LOCATION, value);
    }
    /**
     * The default is 4, or 2 in a CELESTRON_ORIGIN build, and initForAlpaca sets 1.
     */
    public int getScopeReadoutRate() {
        return getInt(KEY_SCOPE_READOUT_RATE);
    }

    public void setScopeReadoutRate(int value) {
        put(KEY_SCOPE_READOUT_RATE, value);
    }

    /**
     * Stored as a double even though the default constant is a float.
     */
    public double getScopeTimeoutSecs() {
        return getDouble(KEY_SCOPE_TIMEOUT_SECS);
    }

    public void setScopeTimeoutSecs(double value) {
        put(KEY_SCOPE_TIMEOUT_SECS, value);
    }

    public int getScopeFocusMotorRate() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_RATE);
    }

    public void setScopeFocusMotorRate(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_RATE, value);
    }

    /**
     * -1 marks an unknown position. initialize sets the bounds below to 0 and 60000.
     */
    public int getScopeFocusMotorPosition() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION);
    }

    public void setScopeFocusMotorPosition(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION, value);
    }

    public int getScopeFocusMotorPositionMin() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN);
    }

    public void setScopeFocusMotorPositionMin(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN, value);
    }

    public int getScopeFocusMotorPositionMax() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX);
    }

    public void setScopeFocusMotorPositionMax(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX, value);
    }

    /**
     * Both encoder tick counts default to 8192 per revolution.
     */
    public int getScopeRAEncoderTicksPerRev() {
        return getInt(KEY_SCOPE_RAENCODER_TICKS_PER_REV);
    }

    public void setScopeRAEncoderTicksPerRev(int value) {
        put(KEY_SCOPE_RAENCODER_TICKS_PER_REV, value);
    }

    public int getScopeDecEncoderTicksPerRev() {
        return getInt(KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV);
    }

    public void setScopeDecEncoderTicksPerRev(int value) {
        put(KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV, value);
    }

    public boolean isScopeQueryEncoderTicks() {
        return getBoolean(KEY_SCOPE_QUERY_ENCODER_TICKS);
    }

    public void setScopeQueryEncoderTicks(boolean value) {
        put(KEY_SCOPE_QUERY_ENCODER_TICKS, value);
    }

    /**
     * The parked flag and the park azimuth and altitude default to false, 0.0 and 0.0.
     */
    public boolean isScopeParked() {
        return getBoolean(KEY_SCOPE_PARKED);
    }

    public void setScopeParked(boolean value) {
        put(KEY_SCOPE_PARKED, value);
    }

    public double getScopeParkAzm() {
        return getDouble(KEY_SCOPE_PARK_AZM);
    }

    public void setScopeParkAzm(double value) {
        put(KEY_SCOPE_PARK_AZM, value);
    }

    public double getScopeParkAlt() {
        return getDouble(KEY_SCOPE_PARK_ALT);
    }

    public void setScopeParkAlt(double value) {
        put(KEY_SCOPE_PARK_ALT, value);
    }

    public int getScopeMotionRate() {
        return getInt(KEY_SCOPE_MOTION_RATE);
    }

    public void setScopeMotionRate(int value) {
        put(KEY_SCOPE_MOTION_RATE, value);
    }

    public boolean isScopeReverseNS() {
        return getBoolean(KEY_SCOPE_REVERSE_NS);
    }

    public void setScopeReverseNS(boolean value) {
        put(KEY_SCOPE_REVERSE_NS, value);
    }

    public boolean isScopeReverseEW() {
        return getBoolean(KEY_SCOPE_REVERSE_EW);
    }

    public void setScopeReverseEW(boolean value) {
        put(KEY_SCOPE_REVERSE_EW, value);
    }

    /**
     * These SkyQ network fields are separate from the device IP and port fields. Among them, only
     * isScopeSkyQUseAccessPoint feeds commDescriptionString, which uses it for CE Aux settings.
     */
    public boolean isScopeSkyQDHCPClient() {
        return getBoolean(KEY_SCOPE_SKY_QDHCPCLIENT);
    }

    public void setScopeSkyQDHCPClient(boolean value) {
        put(KEY_SCOPE_SKY_QDHCPCLIENT, value);
    }

    public String getScopeSkyQGateway() {
        return getString(KEY_SCOPE_SKY_QGATEWAY);
    }

    public void setScopeSkyQGateway(String value) {
        put(KEY_SCOPE_SKY_QGATEWAY, value);
    }

    public String getScopeSkyQIPAddress() {
        return getString(KEY_SCOPE_SKY_QIPADDRESS);
    }

    public void setScopeSkyQIPAddress(String value) {
        put(KEY_SCOPE_SKY_QIPADDRESS, value);
    }

    public String getScopeSkyQNetmask() {
        return getString(KEY_SCOPE_SKY_QNETMASK);
    }

    public void setScopeSkyQNetmask(String value) {
        put(KEY_SCOPE_SKY_QNETMASK, value);
    }

    public String getScopeSkyQPassphrase() {
        return getString(KEY_SCOPE_SKY_QPASSPHRASE);
    }

    public void setScopeSkyQPassphrase(String value) {
        put(KEY_SCOPE_SKY_QPASSPHRASE, value);
    }

    public String getScopeSkyQSSID() {
        return getString(KEY_SCOPE_SKY_QSSID);
    }

    public void setScopeSkyQSSID(String value) {
        put(KEY_SCOPE_SKY_QSSID, value);
    }

    /**
     * commDescriptionString picks between the access point label and the direct connect label from
     * this flag.
     */
    public boolean isScopeSkyQUseAccessPoint() {
        return getBoolean(KEY_SCOPE_SKY_QUSE_ACCESS_POINT);
    }

    public void setScopeSkyQUseAccessPoint(boolean value) {
        put(KEY_SCOPE_SKY_QUSE_ACCESS_POINT, value);
    }

    public int getScopeSkyQSecurity() {
        return getInt(KEY_SCOPE_SKY_QSECURITY);
    }

    public void setScopeSkyQSecurity(int value) {
        put(KEY_SCOPE_SKY_QSECURITY, value);
    }

    /**
     * setupAndControlStr maps the values 0 through 3 to labels, and 1 is sidereal.
     * adjustSettingsForCelestronAuxConfig resets this to 1.
     */
    public int getScopeCETrackingRate() {
        return getInt(KEY_SCOPE_CETRACKING_RATE);
    }

    public void setScopeCETrackingRate(int value) {
        put(KEY_SCOPE_CETRACKING_RATE, value);
    }

    public boolean isScopeCETrackRAOnly() {
        return getBoolean(KEY_SCOPE_CETRACK_RAONLY);
    }

    public void setScopeCETrackRAOnly(boolean value) {
        put(KEY_SCOPE_CETRACK_RAONLY, value);
    }

    /**
     * The slew limits default to 10 and 90. adjustSettingsForCelestronAuxConfig keeps 10 but sets
     * the maximum to 70 unless the telescope is a GEM.
     */
    public int getScopeCESlewLimitMin() {
        return getInt(KEY_SCOPE_CESLEW_LIMIT_MIN);
    }

    public void setScopeCESlewLimitMin(int value) {
        put(KEY_SCOPE_CESLEW_LIMIT_MIN, value);
    }

    public int getScopeCESlewLimitMax() {
        return getInt(KEY_SCOPE_CESLEW_LIMIT_MAX);
    }

    public void setScopeCESlewLimitMax(int value) {
        put(KEY_SCOPE_CESLEW_LIMIT_MAX, value);
    }

    /**
     * initialize stores -1, so the first adjustSettingsForCelestronAuxConfig call with any
     * non-negative user model resets all CE fields.
     */
    public int getScopeCETelescopeModel() {
        return getInt(KEY_SCOPE_CETELESCOPE_MODEL);
    }

    public void setScopeCETelescopeModel(int value) {
        put(KEY_SCOPE_CETELESCOPE_MODEL, value);
    }
    /**
     * adjustSettingsForCelestronAuxConfig uses the values 0, 2, 3 and 4. Values 3 and 4 are kept
     * only when the config reports StarSense support.
     */
    public int getScopeCEAlignmentType() {
        return getInt(KEY_SCOPE_CEALIGNMENT_TYPE);
    }

    public void setScopeCEAlignmentType(int value) {
        put(KEY_SCOPE_CEALIGNMENT_TYPE, value);
    }

    public boolean isScopeCEWedgeAlignment() {
        return getBoolean(KEY_SCOPE_CEWEDGE_ALIGNMENT);
    }

    public void setScopeCEWedgeAlignment(boolean value) {
        put(KEY_SCOPE_CEWEDGE_ALIGNMENT, value);
    }

    public boolean isScopeCECordWrapEnabled() {
        return getBoolean(KEY_SCOPE_CECORD_WRAP_ENABLED);
    }

    public void setScopeCECordWrapEnabled(boolean value) {
        put(KEY_SCOPE_CECORD_WRAP_ENABLED, value);
    }

    public boolean isScopeCEHibernateEnabled() {
        return getBoolean(KEY_SCOPE_CEHIBERNATE_ENABLED);
    }

    public void setScopeCEHibernateEnabled(boolean value) {
        put(KEY_SCOPE_CEHIBERNATE_ENABLED, value);
    }

    /**
     * Reads the stored number as a double and narrows it to float.
     */
    public float getScopeCEHomePositionRA() {
        return (float)getDouble(KEY_SCOPE_CEHOME_POSITION_RA);
    }

    public void setScopeCEHomePositionRA(float value) {
        put(KEY_SCOPE_CEHOME_POSITION_RA, value);
    }

    public float getScopeCEHomePositionDec() {
        return (float)getDouble(KEY_SCOPE_CEHOME_POSITION_DEC);
    }

    public void setScopeCEHomePositionDec(double value) {
        put(KEY_SCOPE_CEHOME_POSITION_DEC, value);
    }

    public boolean isScopeCEStarSenseCalRequired() {
        return getBoolean(KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED);
    }

    public void setScopeCEStarSenseCalRequired(boolean value) {
        put(KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED, value);
    }

    public boolean isScopeCEStarSenseWedgeEnabled() {
        return getBoolean(KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED);
    }

    public void setScopeCEStarSenseWedgeEnabled(boolean value) {
        put(KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED, value);
    }

    public boolean isScopeAutomaticPostProcessImages() {
        return getBoolean(KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES);
    }

    public void setScopeAutomaticPostProcessImages(boolean value) {
        put(KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES, value);
    }



    /**
     * Builds a new instance and calls initialize explicitly, which writes a default value into
     * every key.
     */
    public static EquipmentSettings createDefaultEquipmentSettings() {
        final EquipmentSettings eqSet = new EquipmentSettings();
        eqSet.initialize();
        return (eqSet);
    }

    /**
     * super.initialize runs first so the base fields exist before these defaults are written on
     * top.
     */
    @Override
    protected void initialize() {
        super.initialize();

        setDeviceType("telescope");
        setDeviceProtocolType(ScopeType.DEMO_TELESCOPE);
        // The build flags are checked in order and the first one that is true wins. If none is
        // set, DEMO_TELESCOPE from the line above remains.
        if (SkySafariApp.SKY_PORTAL) {
            setDeviceProtocolType(ScopeType.CELESTRON_AUX);
        } else if (SkySafariApp.CELESTRON_ORIGIN) {
            setDeviceProtocolType(ScopeType.CELESTRON_ORIGIN_SCOPE);
        } else if (SkySafariApp.SKY_BOX) {
            setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
        }
        // The IP and port are stored even in automatic mode, and getDeviceConfig passes them on in
        // that mode too.
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);  // auto detect
        setDeviceCommIPAddress(kDefaultIP);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommURL("");
        setDeviceNameAlpacaINDI("");
        setDeviceUUIDAlpacaINDI("");
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);

        setScopeMountType(MountType.ALTAZ_GOTO_MOUNT);
        setScopeMotionRate(Telescope.TEL_SLEW_RATE);
        // Example: in a CELESTRON_ORIGIN build the readout rate becomes 2; in any other build it
        // becomes 4.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            setScopeReadoutRate(kDefaultReadoutRateOrigin);
        } else {
            setScopeReadoutRate(kDefaultReadoutRate);
        }
        setScopeFocusMotorRate(3);
        setScopeFocusMotorPosition(-1);    // Unknown position
        setScopeFocusMotorPositionMin(0);
        setScopeFocusMotorPositionMax(60000);
        setScopeReverseNS(false);
        setScopeReverseEW(false);
        setScopeRAEncoderTicksPerRev(8192);
        setScopeDecEncoderTicksPerRev(8192);
        setScopeQueryEncoderTicks(true);
        setScopeSendTimeAndLocation(false);
        setScopeParked(false);
        setScopeParkAzm(0.0);
        setScopeParkAlt(0.0);
        setScopeTimeoutSecs(kDefaultTimeoutSecs);

        // STELLA_ACCESS is tested before STAR_SEEK, so a build with both flags set gets "Stella".
        if (SkySafariApp.STELLA_ACCESS) {
            setScopeSkyFiName("Stella");
        } else if (SkySafariApp.STAR_SEEK) {
            setScopeSkyFiName("StarSeek");
        } else {
            setScopeSkyFiName("SkyFi");
        }
        setScopeSkyQDHCPClient(true);
        setScopeSkyQGateway("10.0.1.1");
        setScopeSkyQIPAddress("1.2.3.4");
        setScopeSkyQNetmask("255.255.255.0");
        setScopeSkyQPassphrase("");
        setScopeSkyQSSID("");
        setScopeSkyQUseAccessPoint(false);
        setScopeSkyQSecurity(3);

        // These CE defaults differ from the reset in adjustSettingsForCelestronAuxConfig. Here
        // TrackRAOnly is true and the slew maximum is always 90, while the reset uses false and a
        // maximum of 70 or 90.
        setScopeCETrackingRate(1);  // sidereal
        setScopeCETrackRAOnly(true);
        setScopeCESlewLimitMin(10);
        setScopeCESlewLimitMax(90);
        setScopeCETelescopeModel(-1);
        setScopeCEAlignmentType(0);
        setScopeCEWedgeAlignment(false);
        setScopeCECordWrapEnabled(true);
        setScopeCEHibernateEnabled(false);
        // AstroLib.HALF_PI is cast to float because the RA setter takes a float.
        setScopeCEHomePositionRA((float)AstroLib.HALF_PI);
        setScopeCEHomePositionDec((float)AstroLib.HALF_PI);
        setScopeCEStarSenseCalRequired(true);
        setScopeCEStarSenseWedgeEnabled(false);

        setScopeAutomaticPostProcessImages(true);

    }

    /**
     * Copies the type, the protocol and the detect mode from config. In ManualURL mode only the
     * URL is written, so the stored IP and port stay as they were; in any other mode the URL stays
     * as it was.
     */
    public void setWithDeviceConfig(DeviceConfig config) {
        setDeviceType(config.type);
        setDeviceProtocolType(config.protocolType);
        setDeviceAutoDetectType(config.autoDetectType);

        if (config.autoDetectType == DeviceConnectionDiscovery.ManualURL) {
            setDeviceCommURL(config.url);
        } else {
            setDeviceCommIPAddress(config.ipAddr);
            setDeviceCommPortNum(config.port);
        }
        // The name and UUID are copied whatever the mode, including empty or null values that
        // config holds.
        setDeviceNameAlpacaINDI(config.name);
        setDeviceUUIDAlpacaINDI(config.uuid);
    }

    /**
     * Fills the caller's DeviceConfig in place instead of returning a new one. defaultNameString
     * passes in a freshly created DeviceConfig.
     */
    public void getDeviceConfig(DeviceConfig config) {

        config.type = getDeviceType();
        config.protocolType = getDeviceProtocolType();

        // In ManualURL mode only config.url is written, and config.ipAddr and config.port keep
        // whatever values they already had.
        if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            config.url = getDeviceCommURL();
        } else {
            // The stored IP address and port are passed on for manual and automatic detection alike.
            config.ipAddr = getDeviceCommIPAddress();
            config.port = getDeviceCommPortNum();
        }

        config.name = getDeviceNameAlpacaINDI();
        config.uuid = getDeviceUUIDAlpacaINDI();

    }

    /**
     * Returns the same value as getName, including its fallback to the default name and then to
     * "".
     */
    public String titleString() {
        return getName();
    }

    public String labelForGivenCETrackingRate(int rate) {
        return "";
    }

    public String labelForCETrackingRate(int rate) {
        return labelForGivenCETrackingRate(getScopeCETrackingRate());
    }

    /**
     * Alpaca and INDI are tested before the device type, so protocols 1000 and 1001 never reach
     * ScopeData. Example: type "telescope", protocol CELESTRON_AUX and a connection that is
     * neither Alpaca nor INDI gives ScopeData.getScopeName(CELESTRON_AUX). Any other type gives
     * null.
     */
    public String defaultNameString() {
        String name = null;
        String deviceType = getDeviceType();
        if (isAlpacaSettings() || isINDISettings()) {
            DeviceConfig config = new DeviceConfig();
            // Builds the display name from the stored fields through the same copy that
            // getDeviceConfig performs.
            getDeviceConfig(config);
            name = config.getDisplayName();
        } else {
            if (deviceType != null && deviceType.equals("telescope")) {
                name = ScopeData.getScopeName(getDeviceProtocolType());
            }
        }
        return (name);
    }

    /**
     * Picks a description in priority order: the CE Aux access point or direct label, the manual
     * URL, the automatic detect label, the stored IP, and finally the bluetooth label.
     */
    public String commDescriptionString() {
        String name = "";
        // CE Aux is tested before the detect mode, so those settings never show a URL or an IP
        // even in manual modes.
        if (isCelestronAuxSettings()) {
            name = SCParse.inst().getStringFromOwner(isScopeSkyQUseAccessPoint() ? R.string.setcevo_accesspoint : R.string.setcevo_directconnect);
        } else if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            name = getDeviceCommURL();
        } else if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
            name = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsettigns_autodetect);
        } else {
            String ip = getDeviceCommIPAddress();
            if (ip != null && ip.length() > 0 && canBeNetwork()) {
                name = ip;
            } else if (canBeSerial()){
                // bluetooth case if we get no ip address for now
                name = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsettigns_bluetooth);
            }
        }
        return (name);
    }

    /**
     * Overwrites only the connection fields, the protocol and the readout rate, leaving the other
     * defaults in place. It returns this so it can be chained after
     * createDefaultEquipmentSettings.
     */
    public EquipmentSettings initForAlpaca() {
        setDeviceProtocolType(1000);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_ALPACA);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommPortNum(kDefaultAlpacaPortNum);
        setScopeReadoutRate(1);
        return (this);
    }

    /**
     * INDI uses manual IP and port detection with port 7624 and the default IP, and readout rate
     * is left unchanged.
     */
    public EquipmentSettings initForINDI() {
        setDeviceProtocolType(1001);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDI);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommPortNum(kDefaultINDIPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return (this);
    }

    /**
     * The protocol type is left as initialize set it; only the connection, detect mode, port and
     * IP change.
     */
    public EquipmentSettings initForSkyFi() {
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_SKYFI);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return (this);
    }

    /**
     * OR's the direct and indirect connection values so the stored mask carries both, and sets
     * manual IP and port detection.
     */
    public EquipmentSettings initForOther() {
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_DIRECT | Telescope.CONNECTION_TYPE_INDIRECT);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return (this);
    }

    /**
     * Changes only the protocol, the IP and the port. The connection type and detect mode stay as
     * they were, and commDescriptionString then describes these settings through the access point
     * flag.
     */
    public EquipmentSettings initForCelestronAux() {
        setDeviceProtocolType(ScopeType.CELESTRON_AUX);
        setDeviceCommIPAddress("1.2.3.4");
        setDeviceCommPortNum(Telescope.PORT_NUM_CELESTRON_AUX);
        return (this);
    }

    /**
     * Either the Alpaca connection type or protocol 1000 alone is enough to return true.
     */
    public boolean isAlpacaSettings() {
        boolean alpaca = getDeviceConnectionType() == Telescope.CONNECTION_TYPE_ALPACA ||
            getDeviceProtocolType() == 1000;
        return (alpaca);
    }

    /**
     * Either the INDI connection type or protocol 1001 alone is enough to return true.
     */
    public boolean isINDISettings() {
        boolean indi = getDeviceConnectionType() == Telescope.CONNECTION_TYPE_INDI ||
                getDeviceProtocolType() == 1001;
        return (indi);
    }

    /**
     * Decided by the connection type alone; the protocol is not checked.
     */
    public boolean isSkyFiSettings() {
        boolean skyFi = (getDeviceConnectionType() == Telescope.CONNECTION_TYPE_SKYFI);
        return (skyFi);
    }

    public boolean isCelestronAuxSettings() {
        boolean ceAux = (getDeviceProtocolType() == ScopeType.CELESTRON_AUX);
        return (ceAux);
    }

    public boolean isStarSenseExplorerSettings() {
        boolean starSense = (getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER);
        return (starSense);
    }

    /**
     * Requires the whole connection value to equal CONNECTION_TYPE_DIRECT, rather than testing a
     * bit as canBeSerial does. The demo protocol is then excluded.
     */
    public boolean isBlueToothConnectionType() {
        boolean isBTScope = false;
        if (getDeviceConnectionType() == Telescope.CONNECTION_TYPE_DIRECT) {
            isBTScope = true;
            if (getDeviceProtocolType() == ScopeType.DEMO_TELESCOPE) isBTScope = false;
        }
        return (isBTScope);
    }

    public boolean canBeSerial()
    {
        // Tests the lowest bit. Example: a connection value of 1 or 3 gives true, and 2 gives
        // false.
        return((getDeviceConnectionType() & 1) != 0);
    }


    public boolean canBeNetwork()
    {
        // 0x1e covers the bit values 2, 4, 8 and 16. Example: 3 gives true here and also true in
        // canBeSerial, while 1 gives false.
        return((getDeviceConnectionType() & 0x1e) != 0);
    }


    /**
     * Runs in two phases. When the stored model differs from user.telescopeModel, it stores the
     * new model and resets every CE field. The alignment type is then corrected on every call,
     * whether or not the model changed.
     */
    public void adjustSettingsForCelestronAuxConfig(TelescopeConfig config, UserSettings user) {
        if (getScopeCETelescopeModel() != user.telescopeModel) {
            setScopeCETelescopeModel(user.telescopeModel);

            setScopeCETrackingRate(1);
            setScopeCETrackRAOnly(false);
            // A GEM starts with alignment 2 and any other telescope with 0. The later correction
            // can still override this.
            setScopeCEAlignmentType(config.telIsGemB ? 2 : 0);
            setScopeCEWedgeAlignment(false);
            setScopeCEHibernateEnabled(false);
            setScopeCESlewLimitMin(10);
            setScopeCESlewLimitMax(config.telIsGemB ? 90 : 70);
            // Cord wrap is turned on only when the config does not report a CEVO telescope.
            setScopeCECordWrapEnabled(!config.telIsCevoB);
            setScopeCEHomePositionRA((float)AstroLib.HALF_PI);
            setScopeCEHomePositionDec((float)AstroLib.HALF_PI);
            setScopeCEStarSenseCalRequired(true);
            setScopeCEStarSenseWedgeEnabled(false);
        }

        // Fix alignment type
        if (config.telCanDoStarSenseB) {
            // With StarSense support, an alignment type of 3 or 4 is kept and anything else
            // becomes 3. Example: 0 becomes 3, and 4 stays 4.
            if (getScopeCEAlignmentType() != 3 && getScopeCEAlignmentType() != 4) {
                setScopeCEAlignmentType(3);
            }
        } else {
            // Without StarSense support, 3 or 4 drops back to 2 for a GEM or 0 otherwise. A GEM is
            // forced to 2 even when its stored type was 0.
            if (getScopeCEAlignmentType() == 3 || getScopeCEAlignmentType() == 4) {
                setScopeCEAlignmentType(config.telIsGemB ? 2 : 0);
            } else if (config.telIsGemB) {
                setScopeCEAlignmentType(2);
            }
        }

    }

    /**
     * Resolves its labels through AppActivity.currentActivity, which must be set when this runs.
     * Rates outside 0 to 3 give an empty string.
     */
    public String setupAndControlStr() {
        String str = "";
        int rate = getScopeCETrackingRate();
        if(rate == 1) {str = AppActivity.currentActivity.getString(R.string.sidereal);}
        else if(rate == 2) {str = AppActivity.currentActivity.getString(R.string.solar);}
        else if(rate == 3) {str = AppActivity.currentActivity.getString(R.string.lunar);}
        else if(rate == 0) {str = AppActivity.currentActivity.getString(R.string.setscope_trackingoff);}

        return str;
    }
}
