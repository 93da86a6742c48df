/*
 * Pairs a telescope type code and a connection type code with a display name, and lists the known
 * type codes as static ints.
 */
package com.norvelin.skysafari.scope;

public class ScopeType
{
    public int type;
    public int connectionType;
    public String name;

    /**
     * 999 is above every model code here except ALPACA_TELESCOPE and INDI_TELESCOPE.
     */
    static public int LAST_TELESCOPE_TYPE = 999;

    static public int DEMO_TELESCOPE = 100;
    /**
     * 1000 and 1001 equal DeviceConfig's kDeviceProtocolAlpaca and kDeviceProtocolINDI values.
     */
    static public int ALPACA_TELESCOPE = 1000;
    static public int INDI_TELESCOPE = 1001;

    /**
     * The codes are not in numeric order (70 follows 76, and 28 comes last) and skip values such
     * as 4, 21 and 27, so check the whole list for a clash before adding one.
     */
    static public int MEADE_LX200_CLASSIC = 1;
    static public int MEADE_LX200_GPS = 2;
    static public int MEADE_LX400_ACF = 3;
    static public int ASTROPHYSICS_GTO = 5;
    static public int LOSMANDY_GEMINI = 6;
    static public int VIXEN_SKYSENSOR_2000 = 7;
    static public int MEADE_LX850 = 8;
    static public int MEADE_LS = 9;
    static public int MEADE_ETX_AUTOSTAR = 10;
    static public int MEADE_LXD5575 = 11;
    static public int MEADE_LXD650750 = 12;
    static public int MEADE_LX90 = 13;
    static public int MEADE_DS2000 = 14;
    static public int IOPTRON_SMARTSTAR = 15;
    static public int IOPTRON_MINITOWER = 16;
    static public int IOPTRON_iEQ45 = 17;
    static public int IOPTRON_SMARTEQ = 18;
    static public int IOPTRON_CEM60 = 19;
    static public int IOPTRON_CEM120 = 20;
    static public int CELESTRON_NEXSTAR_58i = 22;
    static public int CELESTRON_NEXSTAR_GPS = 23;
    static public int CELESTRON_CGE = 24;
    static public int CELESTRON_GT = 25;
    static public int CELESTRON_CPC = 26;
    static public int SYNTA_GENERIC = 29;
    static public int ORION_SIRIUS = 30;
    static public int ORION_ATLAS = 31;
    static public int ORION_SKYVIEW = 32;
    static public int ORION_SKYQUEST = 33;
    static public int ORION_STARSEEKER = 34;
    static public int ORION_HDX = 35;
    static public int MEADE_MAGELLAN1 = 40;
    static public int MEADE_MAGELLAN2 = 41;
    static public int TANGENT_BBOX = 50;
    static public int CELESTRON_ASTROMASTER = 51;
    static public int JMI_NGCMAX = 52;
    static public int LUMICON_SKYVECTOR = 53;
    static public int LUMICON_SKYVECTOR321 = 54;
    static public int ORION_SKYWIZARD = 55;
    static public int ORION_INTELLISCOPE = 56;
    static public int GEOPTIK_NADIRUS = 57;
    static public int TAKAHASHI_SUPER_NAVIGATOR = 58;
    static public int SKY_COMMANDER = 60;
    static public int LOSMANDY_DSC = 61;
    static public int STELLARCAT_SERVOCAT = 62;
    static public int SKYTRACKER = 63;
    static public int VIXEN_STARBOOK = 75;
    static public int VIXEN_SPHINX = 76;
    static public int TAKAHASHI_TEMMA2 = 70;
    static public int SITECH_CONTROLLER = 80;

    static public int PLANEWAVE_PWI4 = 87;
    static public int BISQUE_PARAMOUNT_THESKYX = 85;

    static public int SKYWATCHER_SYNSCANLINK = 90;
    static public int CELESTRON_AUX = 91;
    static public int CELESTRON_ORIGIN_SCOPE = 92;
    static public int CELESTRON_STARSENSE_EXPLORER = 93;
    static public int PEGASUS_NYX_101 = 94;  // in none of ScopeData's tables, so no choice selects it

    static public int SKYWATCHER_SYNSCAN = 28;

    /**
     * Stores the values as given; type and connectionType are not checked against the codes above.
     */
    public ScopeType(int t, int ct, String n)
    {
        type = t;
        connectionType = ct;
        name = n;
    }
}
