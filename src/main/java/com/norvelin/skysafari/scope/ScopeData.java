/*
 * Holds the fixed catalogs that telescope setup picks from: readout rates, mount types, and three
 * alternative lists of supported scope controllers. Each controller entry carries a bit mask of
 * the connection types it supports. Static methods return these arrays, look up a display name by
 * numeric code with a linear scan, or return a filtered copy sorted by name. The scope methods all
 * go through getScopeTypes, which picks the active list from two SkySafariApp flags on every call,
 * so counts, names and filtered lists always come from the same catalog. All labels are built
 * once, when the class is initialized.
 */
package com.norvelin.skysafari.scope;

import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Never instantiated by the code shown; everything is static. The arrays below are built in
 * field-initializer order when the class is first used, and each initializer calls
 * SkySafariApp.retrieveString. Localized labels are therefore captured once and are not refreshed
 * later.
 */
public class ScopeData {

    /**
     * Connection kinds are single-bit flags (1, 2, 4, 8, 16), so a ScopeType can OR several
     * together and a caller can test for any overlap with a bitwise AND. A new kind needs the next
     * unused power of two, or its bit would collide with an existing one.
     */
    private static int CONNECTION_TYPE_DIRECT = 1;
    /**
     * Bit value 2. It is the only bit shared by Celestron Wi-Fi and the plain serial controllers
     * in the main list, so asking for 2 returns both groups.
     */
    private static int CONNECTION_TYPE_INDIRECT = 2;
    /**
     * Bit value 4. In the main list only the ASCOM Alpaca entry uses it, and that entry uses no
     * other bit.
     */
    private static int CONNECTION_TYPE_ALPACA = 4;
    /**
     * Bit value 8. In the main list only the INDI entry uses it.
     */
    private static int CONNECTION_TYPE_INDI = 8;
    /**
     * Bit value 16. The entries that include it also include direct and indirect, so no scope
     * shown is reachable by this bit alone.
     */
    private static int CONNECTION_TYPE_SKYFI = 16;

    /**
     * The first constructor argument is the numeric rate that getReadoutRateName matches on. The
     * second is the display label, made from the number plus a localized per-second suffix. Rates
     * are listed in ascending order and are not consecutive, so 7, 8 and 9 have no entry.
     */
    static ReadoutRate[] readoutRates = {
        // rate: readouts per second
        new ReadoutRate(1, "1 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(2, "2 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(3, "3 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(4, "4 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(5, "5 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(6, "6 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
        new ReadoutRate(10, "10 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
    };

    /**
     * Pairs each MountType code constant with a localized label. getMountName searches this array
     * by code, so each code should appear only once. With a duplicate, the earlier entry's label
     * would always win.
     */
    static MountType[] mountTypes = {
        new MountType(MountType.EQUATORIAL_PUSH_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialpushto)),
        new MountType(MountType.EQUATORIAL_FORK_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialgoto)),
        new MountType(MountType.GERMAN_EQUATORIAL_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialgotogerman)),
        new MountType(MountType.ALTAZ_PUSH_ON_EQU_PLAT_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_pushtoeqplatform)),
        new MountType(MountType.ALTAZ_PUSH_MOUNT, SkySafariApp.retrieveString(R.string.setscope_altazpushto)),
        new MountType(MountType.ALTAZ_GOTO_MOUNT, SkySafariApp.retrieveString(R.string.setscope_altazgoto)),
    };


    /**
     * Default controller catalog, returned by getScopeTypes when neither the STAR_SEEK flag nor
     * the STELLA_ACCESS flag is set. Most entries allow direct, indirect and SKYFI connections
     * (mask 1|2|16 = 19). The demo entry is direct only, Celestron Wi-Fi and the entries after the
     * "Indirect only" note are indirect only, and the Alpaca and INDI entries each carry only
     * their own bit. The listed order is what unsorted callers see; the sorted method discards it.
     */
    static ScopeType[] scopeTypes = {new ScopeType(ScopeType.DEMO_TELESCOPE, CONNECTION_TYPE_DIRECT, SkySafariApp.retrieveString(R.string.setscope_demointerface)),
                                       new ScopeType(ScopeType.MEADE_LX200_CLASSIC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 Classic"),
                                       new ScopeType(ScopeType.MEADE_LX200_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 GPS/ACF, LX600"),
                                       new ScopeType(ScopeType.MEADE_LX400_ACF, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade RCX, LX400"),
                                       new ScopeType(ScopeType.MEADE_LX850, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX850"),
                                       new ScopeType(ScopeType.MEADE_LS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LS"),
                                       new ScopeType(ScopeType.MEADE_ETX_AUTOSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade ETX 60-125"),
                                       new ScopeType(ScopeType.MEADE_LXD650750, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD650, LXD750"),
                                       new ScopeType(ScopeType.MEADE_LXD5575, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD55, LXD75, LX85"),
                                       new ScopeType(ScopeType.MEADE_LX90, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX65, LX80, LX90, LT"),
                                       new ScopeType(ScopeType.MEADE_DS2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade DS2000, StarNavigator"),
                                       new ScopeType(ScopeType.CELESTRON_NEXSTAR_58i, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar 5i/8i"),
                                       new ScopeType(ScopeType.CELESTRON_NEXSTAR_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar GPS/SLT/SE"),
                                       new ScopeType(ScopeType.CELESTRON_GT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar/Advanced GT"),
                                       new ScopeType(ScopeType.CELESTRON_CGE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AVX/CGE/CGEM/CGX"),
                                       new ScopeType(ScopeType.CELESTRON_CPC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron CPC series"),
                                       new ScopeType(ScopeType.CELESTRON_AUX, CONNECTION_TYPE_INDIRECT, "Celestron Wi-Fi"),
                                       new ScopeType(ScopeType.SKYWATCHER_SYNSCAN, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SkyWatcher SynScan"),
                                       new ScopeType(ScopeType.ORION_SIRIUS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Sirius, Sirius Pro"),
                                       new ScopeType(ScopeType.ORION_ATLAS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Atlas, Atlas Pro"),
                                       new ScopeType(ScopeType.ORION_SKYVIEW, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyView Pro GoTo"),
                                       new ScopeType(ScopeType.ORION_SKYQUEST, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyQuest XTg, XXg"),
                                       new ScopeType(ScopeType.ORION_STARSEEKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion StarSeeker"),
                                       new ScopeType(ScopeType.ORION_HDX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion HDX"),
                                       new ScopeType(ScopeType.ORION_INTELLISCOPE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion IntelliScope"),
                                       new ScopeType(ScopeType.ORION_SKYWIZARD, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Sky Wizard"),
                                       new ScopeType(ScopeType.IOPTRON_SMARTSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartStar & 8401/2"),
                                       new ScopeType(ScopeType.IOPTRON_MINITOWER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron MiniTower & 8401/2"),
                                       new ScopeType(ScopeType.IOPTRON_iEQ45, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron iEQ45 & 8406"),
                                       new ScopeType(ScopeType.IOPTRON_SMARTEQ, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
                                       new ScopeType(ScopeType.IOPTRON_CEM60, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM/iEQ Pro/AZ Mount Pro"),
                                       new ScopeType(ScopeType.IOPTRON_CEM120, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM-120"),
                                       new ScopeType(ScopeType.ASTROPHYSICS_GTO, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Astro-Physics GTO"),
                                       new ScopeType(ScopeType.LOSMANDY_GEMINI, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy Gemini"),
                                       new ScopeType(ScopeType.VIXEN_SKYSENSOR_2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen SkySensor 2000"),
                                       new ScopeType(ScopeType.VIXEN_STARBOOK, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen StarBook"),
                                       new ScopeType(ScopeType.VIXEN_SPHINX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen Sphinx"),
                                       new ScopeType(ScopeType.TANGENT_BBOX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Basic Encoder System"),
                                        new ScopeType(ScopeType.CELESTRON_ASTROMASTER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AstroMaster"),
                                        new ScopeType(ScopeType.JMI_NGCMAX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "JMI NGC Max"),
                                        new ScopeType(ScopeType.LUMICON_SKYVECTOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Lumicon Sky Vector"),
                                        new ScopeType(ScopeType.GEOPTIK_NADIRUS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Geoptik Nadirus"),
                                        new ScopeType(ScopeType.TAKAHASHI_SUPER_NAVIGATOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Super Navigator"),
                                        new ScopeType(ScopeType.SKY_COMMANDER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Sky Commander"),
                                        new ScopeType(ScopeType.LOSMANDY_DSC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy DSC"),
                                        new ScopeType(ScopeType.STELLARCAT_SERVOCAT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "StellarCAT ServoCAT"),
                                        new ScopeType(ScopeType.SKYTRACKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Starmaster Sky Tracker"),
                                        new ScopeType(ScopeType.SITECH_CONTROLLER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SiTech Controller"),
                                        new ScopeType(ScopeType.TAKAHASHI_TEMMA2, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Temma 2"),
                                        // Indirect only
                                        new ScopeType(ScopeType.BISQUE_PARAMOUNT_THESKYX, CONNECTION_TYPE_INDIRECT, "Bisque Paramount + TheSkyX"),
                                        new ScopeType(ScopeType.PLANEWAVE_PWI4, CONNECTION_TYPE_INDIRECT, "Planewave + PWI4"),
                                        new ScopeType(ScopeType.ALPACA_TELESCOPE, CONNECTION_TYPE_ALPACA, "ASCOM Alpaca"),
                                        new ScopeType(ScopeType.INDI_TELESCOPE, CONNECTION_TYPE_INDI, "INDI"),

    };

    /**
     * Catalog returned when STELLA_ACCESS is set and STAR_SEEK is not. Compared with the default
     * list, it has no Celestron Wi-Fi, Geoptik, Planewave, Alpaca or INDI entries. Its Bisque
     * entry carries mask 19 rather than the indirect-only mask used in the default list. As a
     * result, filtering this list for bit 4 or bit 8 yields an empty array.
     */
    static ScopeType[] stellaScopeTypes = {new ScopeType(ScopeType.DEMO_TELESCOPE, CONNECTION_TYPE_DIRECT, SkySafariApp.retrieveString(R.string.setscope_demointerface)),
            new ScopeType(ScopeType.MEADE_LX200_CLASSIC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 Classic"),
            new ScopeType(ScopeType.MEADE_LX200_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 GPS/ACF, LX600"),
            new ScopeType(ScopeType.MEADE_LX400_ACF, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade RCX, LX400"),
            new ScopeType(ScopeType.MEADE_LX850, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX850"),
            new ScopeType(ScopeType.MEADE_LS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LS"),
            new ScopeType(ScopeType.MEADE_ETX_AUTOSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade ETX 60-125"),
            new ScopeType(ScopeType.MEADE_LXD650750, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD650, LXD750"),
            new ScopeType(ScopeType.MEADE_LXD5575, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD55, LXD75, LX85"),
            new ScopeType(ScopeType.MEADE_LX90, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX65, LX80, LX90, LT"),
            new ScopeType(ScopeType.MEADE_DS2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade DS2000, StarNavigator"),
            new ScopeType(ScopeType.CELESTRON_NEXSTAR_58i, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar 5i/8i"),
            new ScopeType(ScopeType.CELESTRON_NEXSTAR_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar GPS/SLT/SE"),
            new ScopeType(ScopeType.CELESTRON_GT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar/Advanced GT"),
            new ScopeType(ScopeType.CELESTRON_CGE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AVX/CGE/CGEM/CGX"),
            new ScopeType(ScopeType.CELESTRON_CPC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron CPC series"),
            new ScopeType(ScopeType.SKYWATCHER_SYNSCAN, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SkyWatcher SynScan"),
            new ScopeType(ScopeType.ORION_SIRIUS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Sirius, Sirius Pro"),
            new ScopeType(ScopeType.ORION_ATLAS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Atlas, Atlas Pro"),
            new ScopeType(ScopeType.ORION_SKYVIEW, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyView Pro GoTo"),
            new ScopeType(ScopeType.ORION_SKYQUEST, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyQuest XTg, XXg"),
            new ScopeType(ScopeType.ORION_STARSEEKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion StarSeeker"),
            new ScopeType(ScopeType.ORION_HDX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion HDX"),
            new ScopeType(ScopeType.ORION_INTELLISCOPE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion IntelliScope"),
            new ScopeType(ScopeType.ORION_SKYWIZARD, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Sky Wizard"),
            new ScopeType(ScopeType.IOPTRON_SMARTSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartStar & 8401/2"),
            new ScopeType(ScopeType.IOPTRON_MINITOWER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron MiniTower & 8401/2"),
            new ScopeType(ScopeType.IOPTRON_iEQ45, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron iEQ45 & 8406"),
            new ScopeType(ScopeType.IOPTRON_SMARTEQ, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
            new ScopeType(ScopeType.IOPTRON_CEM60, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM/iEQ Pro/AZ Mount Pro"),
            new ScopeType(ScopeType.IOPTRON_CEM120, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM-120"),
            new ScopeType(ScopeType.ASTROPHYSICS_GTO, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Astro-Physics GTO"),
            new ScopeType(ScopeType.LOSMANDY_GEMINI, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy Gemini"),
            new ScopeType(ScopeType.VIXEN_SKYSENSOR_2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen SkySensor 2000"),
            new ScopeType(ScopeType.VIXEN_STARBOOK, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen StarBook"),
            new ScopeType(ScopeType.VIXEN_SPHINX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen Sphinx"),
            new ScopeType(ScopeType.TANGENT_BBOX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Basic Encoder System"),
            new ScopeType(ScopeType.CELESTRON_ASTROMASTER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AstroMaster"),
            new ScopeType(ScopeType.JMI_NGCMAX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "JMI NGC Max"),
            new ScopeType(ScopeType.LUMICON_SKYVECTOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Lumicon Sky Vector"),
            new ScopeType(ScopeType.TAKAHASHI_SUPER_NAVIGATOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Super Navigator"),
            new ScopeType(ScopeType.SKY_COMMANDER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Sky Commander"),
            new ScopeType(ScopeType.LOSMANDY_DSC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy DSC"),
            new ScopeType(ScopeType.STELLARCAT_SERVOCAT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "StellarCAT ServoCAT"),
            new ScopeType(ScopeType.SKYTRACKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Starmaster Sky Tracker"),
            new ScopeType(ScopeType.SITECH_CONTROLLER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SiTech Controller"),
            new ScopeType(ScopeType.TAKAHASHI_TEMMA2, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Temma 2"),
            new ScopeType(ScopeType.BISQUE_PARAMOUNT_THESKYX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Bisque Paramount + TheSkyX"),

    };

    /**
     * Catalog returned whenever STAR_SEEK is set. It lists the Orion controllers first, adds the
     * two Meade Magellan entries that the other lists lack, and has no Sky Wizard, Celestron
     * Wi-Fi, Geoptik, Planewave, Alpaca or INDI entries. Like the Stella list, it gives Bisque
     * mask 19.
     */
    static ScopeType[] orionScopeTypes = {new ScopeType(ScopeType.DEMO_TELESCOPE, CONNECTION_TYPE_DIRECT, SkySafariApp.retrieveString(R.string.setscope_demointerface)),
            new ScopeType(ScopeType.ORION_SIRIUS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Sirius, Sirius Pro"),
            new ScopeType(ScopeType.ORION_ATLAS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion Atlas, Atlas Pro"),
            new ScopeType(ScopeType.ORION_SKYVIEW, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyView Pro GoTo"),
            new ScopeType(ScopeType.ORION_SKYQUEST, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion SkyQuest XTg, XXg"),
            new ScopeType(ScopeType.ORION_STARSEEKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion StarSeeker"),
            new ScopeType(ScopeType.ORION_HDX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion HDX"),
            new ScopeType(ScopeType.ORION_INTELLISCOPE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Orion IntelliScope"),
            new ScopeType(ScopeType.MEADE_LX200_CLASSIC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 Classic"),
            new ScopeType(ScopeType.MEADE_LX200_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX200 GPS/ACF, LX600"),
            new ScopeType(ScopeType.MEADE_LX400_ACF, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade RCX, LX400"),
            new ScopeType(ScopeType.MEADE_LX850, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX850"),
            new ScopeType(ScopeType.MEADE_LS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LS"),
            new ScopeType(ScopeType.MEADE_ETX_AUTOSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade ETX 60-125"),
            new ScopeType(ScopeType.MEADE_LXD650750, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD650, LXD750"),
            new ScopeType(ScopeType.MEADE_LXD5575, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LXD55, LXD75, LX85"),
            new ScopeType(ScopeType.MEADE_LX90, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade LX65, LX80, LX90, LT"),
            new ScopeType(ScopeType.MEADE_DS2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade DS2000, StarNavigator"),
            new ScopeType(ScopeType.MEADE_MAGELLAN1, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade Magellan I"),
            new ScopeType(ScopeType.MEADE_MAGELLAN2, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Meade Magellan II"),
            new ScopeType(ScopeType.CELESTRON_NEXSTAR_58i, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar 5i/8i"),
            new ScopeType(ScopeType.CELESTRON_NEXSTAR_GPS, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar GPS/SLT/SE"),
            new ScopeType(ScopeType.CELESTRON_GT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron NexStar/Advanced GT"),
            new ScopeType(ScopeType.CELESTRON_CGE, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AVX/CGE/CGEM/CGX"),
            new ScopeType(ScopeType.CELESTRON_CPC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron CPC series"),
            new ScopeType(ScopeType.SKYWATCHER_SYNSCAN, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SkyWatcher SynScan"),
            new ScopeType(ScopeType.IOPTRON_SMARTSTAR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartStar & 8401/2"),
            new ScopeType(ScopeType.IOPTRON_MINITOWER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron MiniTower & 8401/2"),
            new ScopeType(ScopeType.IOPTRON_iEQ45, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron iEQ45 & 8406"),
            new ScopeType(ScopeType.IOPTRON_SMARTEQ, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
            new ScopeType(ScopeType.IOPTRON_CEM60, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM/iEQ Pro/AZ Mount Pro"),
            new ScopeType(ScopeType.IOPTRON_CEM120, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "iOptron CEM-120"),
            new ScopeType(ScopeType.ASTROPHYSICS_GTO, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Astro-Physics GTO"),
            new ScopeType(ScopeType.LOSMANDY_GEMINI, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy Gemini"),
            new ScopeType(ScopeType.VIXEN_SKYSENSOR_2000, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen SkySensor 2000"),
            new ScopeType(ScopeType.VIXEN_STARBOOK, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen StarBook"),
            new ScopeType(ScopeType.VIXEN_SPHINX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Vixen Sphinx"),
            new ScopeType(ScopeType.TANGENT_BBOX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Basic Encoder System"),
            new ScopeType(ScopeType.CELESTRON_ASTROMASTER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Celestron AstroMaster"),
            new ScopeType(ScopeType.JMI_NGCMAX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "JMI NGC Max"),
            new ScopeType(ScopeType.LUMICON_SKYVECTOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Lumicon Sky Vector"),
            new ScopeType(ScopeType.TAKAHASHI_SUPER_NAVIGATOR, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Super Navigator"),
            new ScopeType(ScopeType.SKY_COMMANDER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Sky Commander"),
            new ScopeType(ScopeType.LOSMANDY_DSC, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Losmandy DSC"),
            new ScopeType(ScopeType.STELLARCAT_SERVOCAT, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "StellarCAT ServoCAT"),
            new ScopeType(ScopeType.SKYTRACKER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Starmaster Sky Tracker"),
            new ScopeType(ScopeType.SITECH_CONTROLLER, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "SiTech Controller"),
            new ScopeType(ScopeType.TAKAHASHI_TEMMA2, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Takahashi Temma 2"),
            new ScopeType(ScopeType.BISQUE_PARAMOUNT_THESKYX, CONNECTION_TYPE_DIRECT | CONNECTION_TYPE_INDIRECT | CONNECTION_TYPE_SKYFI, "Bisque Paramount + TheSkyX"),
    };

    /**
     * Returns the shared static array itself, not a copy. A caller that reorders or replaces
     * elements changes what every later caller and getMountName see.
     */
    public static MountType[] getMountTypes() {
        return mountTypes;
    }

    /**
     * Copies the array into an ArrayList before sorting, so the shared mountTypes order is left
     * untouched and the caller owns the result. Names are lower-cased with Locale.ROOT before
     * comparing, which makes the order case-insensitive and independent of the device locale. For
     * example, "b…" sorts after "A…" because "a" < "b". List.sort is stable, so names that compare
     * equal keep their array order.
     */
    public static MountType[] getMountTypesSortedByName() {
        ArrayList<MountType> allMountTypes = new ArrayList<>(Arrays.asList(getMountTypes()));
        // Comparison is a plain String.compareTo on the lowered text, which orders by character
        // code, not by locale collation rules. Accented letters therefore sort after all
        // unaccented ones.
        allMountTypes.sort((a, b) -> a.name.toLowerCase(Locale.ROOT).compareTo(b.name.toLowerCase(Locale.ROOT)));

        return allMountTypes.toArray(new MountType[allMountTypes.size()]);
    }

    /**
     * Always equals the length of the arrays returned by both getMountTypes and
     * getMountTypesSortedByName, because the sorted copy neither adds nor removes entries.
     */
    public static int getNumMountTypes() {
        return mountTypes.length;
    }

    /**
     * Maps a mount code back to its label with a linear scan. The first entry whose type equals
     * the code wins.
     */
    public static String getMountName(int type) {

        int numMountTypes = mountTypes.length;
        for (int i = 0; i < numMountTypes; i++) {
            if (mountTypes[i].type == type) {
                return mountTypes[i].name;
            }
        }
        // An unknown code yields an empty string rather than null, so callers can concatenate or
        // display the result without a null check. getScopeName behaves differently.
        return "";
    }



    /**
     * Returns the shared array itself, so changes by a caller are visible to getReadoutRateName.
     */
    public static ReadoutRate[] getReadoutRates() {
        return readoutRates;
    }

    /**
     * Matches on the numeric rate, not the array index. For example, rate 10 returns the last
     * entry, "10 " followed by the per-second suffix, while rate 7 matches nothing and falls
     * through to the empty string.
     */
    public static String getReadoutRateName(int rate) {

        int numReadoutRates = readoutRates.length;
        for (int i = 0; i < numReadoutRates; i++) {
            if (readoutRates[i].rate == rate) {
                return readoutRates[i].name;
            }
        }
        return "";
    }

    /**
     * Counts entries, not the highest rate: seven entries, while the largest rate is 10.
     */
    public static int getNumReadoutRates() {
        return readoutRates.length;
    }

    /**
     * The flags are read on every call, so the active list follows any change to them after class
     * load. STAR_SEEK is tested first; if both flags are true, the Orion list is returned and the
     * Stella list is never used.
     */
    public static ScopeType[] getScopeTypes() {
        if (SkySafariApp.STAR_SEEK)
            return orionScopeTypes;
        else if(SkySafariApp.STELLA_ACCESS)
            return stellaScopeTypes;
        else
            return scopeTypes;
    }

    /**
     * Builds a fresh list from the active catalog, drops entries that share no bit with
     * connectionType, then sorts the rest by name the same way as the mount sort. Several bits may
     * be passed at once to mean "any of these". For example, 2 keeps Celestron Wi-Fi (mask 2) and
     * Meade LX200 Classic (mask 19) in the default list, but drops the demo entry (1), Alpaca (4)
     * and INDI (8). Passing 0 removes everything and returns an empty array.
     */
    public static ScopeType[] getScopeTypesSortedByNameForConnectionType(int connectionType) {
        ArrayList<ScopeType> allScopeTypes = new ArrayList<>(Arrays.asList(getScopeTypes()));
        allScopeTypes.removeIf(new Predicate<ScopeType>() {
            @Override
            public boolean test(ScopeType scopeType) {
                // The test is "no bits in common" rather than "not all bits present". With 1|4 =
                // 5, an entry with mask 19 survives through bit 1 alone, and the Alpaca entry
                // survives through bit 4.
                return (connectionType & scopeType.connectionType) == 0;
            }
        });

        // Runs after filtering, so only the surviving entries are compared. The result is a new
        // array; the shared catalogs keep their listed order.
        allScopeTypes.sort((a, b) -> a.name.toLowerCase(Locale.ROOT).compareTo(b.name.toLowerCase(Locale.ROOT)));

        return allScopeTypes.toArray(new ScopeType[allScopeTypes.size()]);
    }

    /**
     * Counts the full active catalog before any connection filtering. It can therefore exceed the
     * length of a filtered array from the method above, and it changes if the app flags change
     * between calls.
     */
    public static int getNumScopeTypes() {
        return getScopeTypes().length;
    }

    /**
     * The local scopeTypes hides the static field of the same name. It holds whichever list
     * getScopeTypes picked, so a lookup can succeed or fail depending on the app flags. For
     * example, MEADE_MAGELLAN1 is found only when the Orion list is active.
     */
    public static String getScopeName(int type) {
        ScopeType[] scopeTypes = getScopeTypes();
        for (int i = 0 ; i < scopeTypes.length;i++) {
            if (scopeTypes[i].type == type) {
                return scopeTypes[i].name;
            }
        }
        // An unknown or inactive code yields null rather than the empty string returned by
        // getMountName, so callers must check for null before using the name.
        return null;
    }
}
