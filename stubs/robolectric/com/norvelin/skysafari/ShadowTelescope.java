/*
 * Stands in for the native engine (libskychart) under Robolectric: the telescope settings that the
 * app's Java code sets and reads back (protocol type, encoder steps per revolution, the site's
 * longitude and latitude). Each getter returns what its setter was last given, or 0 when it was
 * never set. There is no device: a link opens only to the engine's own demo telescope, which needs
 * none, and a SkyQ Link's access-point settings cannot be read (-10); every other Telescope
 * native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.norvelin.skysafari.scope.ScopeType;

@Implements(value = Telescope.class, isInAndroidSdk = false)
public class ShadowTelescope {

    private static final Map<String, Number> values = new ConcurrentHashMap<>();

    private static double num(String key) {
        Number v = values.get(key);
        return v == null ? 0 : v.doubleValue();
    }

    @Implementation protected static void setTelescopeType(int telType) { values.put("TelescopeType", telType); }
    @Implementation protected static int getTelescopeType() { return (int) num("TelescopeType"); }
    @Implementation protected static void setAzmEncoderStepsPerRev(long steps) { values.put("AzmEncoderStepsPerRev", steps); }
    @Implementation protected static int getAzmEncoderStepsPerRev() { return (int) num("AzmEncoderStepsPerRev"); }
    @Implementation protected static void setAltEncoderStepsPerRev(long steps) { values.put("AltEncoderStepsPerRev", steps); }
    @Implementation protected static int getAltEncoderStepsPerRev() { return (int) num("AltEncoderStepsPerRev"); }

    @Implementation
    protected static void setLonLatZone(double lon, double lat, double zone) {
        values.put("Longitude", lon);
        values.put("Latitude", lat);
        values.put("Zone", zone);
    }

    @Implementation protected static double getLongitude() { return num("Longitude"); }
    @Implementation protected static double getLatitude() { return num("Latitude"); }

    /**
     * Opens the link to the set telescope type. Only the demo telescope opens here; every real
     * scope type finds no device on this machine and gets -10, the engine's "could not connect".
     */
    @Implementation
    protected static int openTelescope(String logPath) {
        boolean demo = getTelescopeType() == ScopeType.DEMO_TELESCOPE;
        values.put("Open", demo ? 1 : 0);
        return demo ? 0 : -10;
    }

    @Implementation protected static int closeTelescope() { values.put("Open", 0); return 0; }
    @Implementation protected static boolean isTelescopeOpen() { return num("Open") != 0; }

    /** The SkyQ Link's access-point settings are read from the device, which is not there: -10. */
    @Implementation
    protected static int examineSkyQLinkAPMode(SkyQLinkAPConfig inSkyQLinkAPConfig) { return -10; }

    /** Each test starts with no telescope set up or open. */
    @Resetter
    public static void reset() { values.clear(); }
}
