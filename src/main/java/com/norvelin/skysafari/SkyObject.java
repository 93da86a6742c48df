/*
 * Java wrapper around a native sky object, identified by the pointer held in cSkyObjectPtr. Nearly
 * every query is a native method, and the caller passes that pointer back in. The planet checks
 * ask the native side for a Planet view of the object and compare its number or type. Equality is
 * pointer identity. Finalization releases the native object unless it is marked buffered.
 */
package com.norvelin.skysafari;

public class SkyObject {
    /**
     * Native object address; it is passed back to every native call and is the only thing equality
     * compares.
     */
    long cSkyObjectPtr;
    /**
     * When true, finalize leaves the native object alone; when false, finalize calls nativeDone on
     * it.
     */
    boolean buffered;

    /**
     * Type codes returned by getType and stored in SkyObjectID.type. They are not listed in
     * numeric order: for example, TYPE_ASTEROID 0x21 comes after TYPE_COMET 0x22. The range checks
     * in SkyObjectID compare against these values.
     */
    public static char TYPE_UNKNOWN = 0;
    public static char TYPE_SINGLE_STAR = (char)0x01;
    public static char TYPE_DOUBLE_STAR = (char)0x02;
    public static char TYPE_BINARY_STAR = (char)0x03;
    public static char TYPE_DBL_VAR_STAR = (char)0x04;
    public static char TYPE_BIN_VAR_STAR = (char)0x05;
    public static char TYPE_VARIABLE_STAR = (char)0x06;
    public static char TYPE_SUPERNOVA = (char)0x07;
    public static char TYPE_NON_STAR = (char)0x09;
    public static char TYPE_DEEP_STAR = (char)0x0a;
    public static char TYPE_OPEN_CLUSTER = (char)0x0b;
    public static char TYPE_GLOBULAR_CLUSTER = (char)0x0c;
    public static char TYPE_BRIGHT_NEBULA = (char)0x0d;
    public static char TYPE_DARK_NEBULA = (char)0x0e;
    public static char TYPE_PLANETARY_NEBULA = (char)0x0f;
    public static char TYPE_GALAXY = (char)0x10;
    public static char TYPE_SPIRAL_GALAXY = (char)0x11;
    public static char TYPE_ELLIPTICAL_GALAXY = (char)0x12;
    public static char TYPE_IRREGULAR_GALAXY = (char)0x13;
    public static char TYPE_QUASAR = (char)0x14;
    public static char TYPE_RADIO_SOURCE = (char)0x15;
    public static char TYPE_XRAY_SOURCE = (char)0x16;
    public static char TYPE_GAMMA_SOURCE = (char)0x17;
    public static char TYPE_BLACK_HOLE = (char)0x18;
    public static char TYPE_COMET = (char)0x22;
    public static char TYPE_ASTEROID = (char)0x21;
    public static char TYPE_PLANET = (char)0x1e;
    public static char TYPE_MOON = (char)0x1f;
    public static char TYPE_SPACECRAFT = (char)0x20;
    public static char TYPE_SATELLITE = (char)0x23;
    public static char TYPE_TELESCOPE = (char)0x32;
    public static char TYPE_CONSTELLATION = 0x28;
    public static char TYPE_ASTERISM = 0x29;
    public static char TYPE_METEOR_SHOWER = 0x2a;
    public static char TYPE_PLANET_FEATURE = 0x27;
    public static char TYPE_NON_DEEP_SKY = 0x1d;

    /**
     * The caller supplies the array to fill and its capacity, and gets an int back.
     */
    public static native int GetSkyObjectNames(long /* SkyObject* */ skyObject, String names[],
            int maxNames);
    public static native int GetSkyObjectCatalogNumbers(long /* SkyObject* */ skyObject,
        long[] catNums, int maxCatalogNumbers);
    public native void nativeDone(long /* SkyObject* */ skyObject);

    /**
     * The nameStyle argument takes one of the kObjectNameStyle constants below.
     */
    public static native String nameForObject(long /*SkyObject**/ skyObject,
            SkyObjectID skyObjectID, int nameStyle);

    /**
     * Results come back through the three MutableDouble arguments rather than a return value.
     */
    public native void getDirection(long /*SkyObject**/ skyObject,
            MutableDouble outDirectionX, MutableDouble outDirectionY, MutableDouble outDirectionZ);

    public static int kObjectNameStyleCatalogThenCommon = 1;
    public static int kObjectNameStyleCommonThenCatalog = 2;
    public static int kObjectNameStyleCatalogOnly = 3;
    public static int kObjectNameStyleCommonOnly = 4;

    public native String getName(long /*SkyObject**/ skyObject);
    public native char getType(long /*SkyObject**/ skyObject);
    public native String getTypeName(long /*SkyObject**/ skyObject);

    public native double getDistance(long /*SkyObject**/ skyObject);
    public native double getMagnitude(long /*SkyObject**/ skyObject);

    /**
     * The ra and dec results are written into the supplied MutableDouble holders.
     */
    public native void getObjectImagingCenterOverride(long /*SkyObject**/ skyObject, long catnum,
            MutableDouble ra, MutableDouble dec);

    /**
     * Null-tolerant comparison: two nulls are equal, and a null never equals a non-null object.
     * Otherwise it defers to the pointer comparison below.
     */
    public static boolean equals(SkyObject object1, SkyObject object2) {
        if (object1 == null) { return (object2 == null); }
        return object1.equals(object2);
    }

    /**
     * Two distinct Java wrappers are equal when they hold the same native pointer.
     */
    public boolean equals(SkyObject object) {
        if (object == null) { return false; }
        return (cSkyObjectPtr == object.cSkyObjectPtr);
    }

    /**
     * A null Planet from GetPlanetPtr means the object is not a planet type, so the result stays
     * false. Otherwise the planet's number must match exactly.
     */
    private boolean isEqualToPlanet(int planetNumber) {
        boolean result = false;

        Planet planet = GetPlanetPtr(getcSkyObjectPtr());
        if (planet != null) {
            result = planet.getNumber(getcSkyObjectPtr()) == planetNumber;
        }

        return result;
    }

    public boolean isAnyPlanetType() {
        return GetPlanetPtr(getcSkyObjectPtr()) != null;
    }

    /**
     * An object only counts as a satellite if it has a Planet view and that Planet reports
     * TYPE_SATELLITE.
     */
    public boolean isASatellite() {
        boolean result = false;

        Planet planet = GetPlanetPtr(getcSkyObjectPtr());
        if (planet != null) {
            result = planet.getType(getcSkyObjectPtr()) == SkyObject.TYPE_SATELLITE;
        }

        return result;
    }

    /**
     * Each check passes a fixed planet number to isEqualToPlanet. For example, isTheEarth is true
     * only when Planet.getNumber returns 3.
     */
    public boolean isTheEarth() { return isEqualToPlanet(3); }
    public boolean isTheSun() { return isEqualToPlanet(0); }
    public boolean isTheMoon() { return isEqualToPlanet(301); }
    public boolean isVenus() { return isEqualToPlanet(2); }
    public boolean isTheISS() { return isEqualToPlanet(25544); }

    public long getcSkyObjectPtr() {
        return cSkyObjectPtr;
    }

    /**
     * The planet checks above treat a null return from GetPlanetPtr as "not that kind of object".
     */
    public static native DeepSky GetDeepSkyPtr(long /* SkyObject* */ skyObject);
    public static native Planet GetPlanetPtr(long /* SkyObject* */ skyObject);
    public static native PlanetFeature GetPlanetFeaturePtr(long /* SkyObject* */ skyObject);


    /**
     * Runs when the garbage collector finalizes the wrapper, so the timing of the native release
     * is not deterministic.
     */
    @Override
    public void finalize() {
        if (buffered == false) {
            nativeDone(cSkyObjectPtr);
        }
    }

}
