/*
 * Angle constants and unit conversions between radians and degrees, hours, arcminutes and
 * arcseconds. Each conversion has a double and a float overload, and the float versions cast the
 * constant so the product stays in float. Mod2Pi and ModPi reduce angles to a full turn and to a
 * half-turn range. The native declarations are bodies supplied by a native library, which has to
 * be loaded before any of them is called.
 */
package com.norvelin.skysafari;

public class AstroLib implements Constants
{
	/**
	 * Math.PI is rounded through float here, so PI and every constant derived from it carry float
	 * precision.
	 */
	public static double PI = (double)(float)Math.PI;
	public static double TWO_PI = (2.0*PI);
	public static double THREE_HALVES_PI = (3.0*PI/2.0);
	public static double HALF_PI = (PI/2.0);
	public static double RAD_PER_DEG = PI/180;
	public static double DEG_PER_RAD = 180/PI;
	public static double HOUR_PER_RAD = 12.0/PI;
	public static double RAD_PER_HOUR = PI/12.0;
	/**
	 * 10800 is 180 × 60 arcminutes per π radians; 648000 below is 180 × 3600 arcseconds.
	 */
	public static double ARCMIN_PER_RAD = 10800.0/PI;
	public static double RAD_PER_ARCMIN = PI/10800.0;
	public static double ARCSEC_PER_RAD = 648000.0/PI;
	public static double RAD_PER_ARCSEC = PI/648000.0;
	/**
	 * Sun altitude at astronomical dawn and dusk: -18 degrees, in radians.
	 */
	public static double DAWN_ASTRONOMICAL_ALT = -18.0*RAD_PER_DEG;
	public static double DUSK_ASTRONOMICAL_ALT = -18.0*RAD_PER_DEG;

	public static double ARCMIN_TO_RAD(double x) {
		return (x)*RAD_PER_ARCMIN;
	}

	public static float ARCMIN_TO_RAD(float x) {
		return (x)*((float)RAD_PER_ARCMIN);
	}

	public static double ARCSEC_TO_RAD(double x) {
		return (x)*RAD_PER_ARCSEC;
	}

	public static float ARCSEC_TO_RAD(float x) {
		return (x)*((float)RAD_PER_ARCSEC);
	}

	public static double DEG_TO_RAD(double x) {
		return (x)*RAD_PER_DEG;
	}

	public static float DEG_TO_RAD(float x) {
		return (x)*((float)RAD_PER_DEG);
	}

	public static double HOUR_TO_RAD(double x) {
		return (x)*RAD_PER_HOUR;
	}

	public static float HOUR_TO_RAD(float x) {
		return (x)*((float)RAD_PER_HOUR);
	}

	/**
	 * The result lies in [0, 2π) for finite x: for x = −π/2, floor(−0.25) is −1, giving −π/2 + 2π
	 * = 3π/2.
	 */
	public static double Mod2Pi(double x) {
		return (x - TWO_PI*Math.floor(x/TWO_PI));
	}

	/**
	 * Maps into (−π, π]: 3π/2 becomes 3π/2 − 2π = −π/2, while exactly π is kept as π.
	 */
	public static double ModPi(double x) {
		double mod2pi = Mod2Pi(x);
		return (mod2pi > PI ? (mod2pi - TWO_PI) : (mod2pi));
	}

	public static double RAD_TO_ARCMIN(double x) {
		return (x)*ARCMIN_PER_RAD;
	}

	public static float RAD_TO_ARCMIN(float x) {
		return (x)*((float)ARCMIN_PER_RAD);
	}

	public static double RAD_TO_ARCSEC(double x) {
		return (x)*ARCSEC_PER_RAD;
	}

	public static float RAD_TO_ARCSEC(float x) {
		return (x)*((float)ARCSEC_PER_RAD);
	}

	public static double RAD_TO_DEG(double x) {
		return (x)*DEG_PER_RAD;
	}

	public static float RAD_TO_DEG(float x) {
		return (x)*((float)DEG_PER_RAD);
	}

	public static double RAD_TO_HOUR(double x) {
		return (x)*HOUR_PER_RAD;
	}

	public static float RAD_TO_HOUR(float x) {
		return (x)*((float)HOUR_PER_RAD);
	}

	/**
	 * Spherical coordinates come in as values; the Cartesian results are written into the
	 * MutableDouble objects the caller supplies.
	 */
	public static native void AASphericalToXYZ(double ra, double dec, double radius, MutableDouble x, MutableDouble y, MutableDouble z);
	public static native void AAVectorDifference(XYZ theDiff, XYZ vf, XYZ vi);
	/**
	 * The reverse conversion returns RA, declination and radius through the caller's MutableDouble
	 * objects.
	 */
	public static native void AAXYZToSpherical(double inX, double inY, double inZ, MutableDouble outRA, MutableDouble outDec, MutableDouble outRadius);
	public static native double AADateTimeToJD(long year, short month, double day, short hour, short minute, double second, double deltaTSeconds);
	public static native DateTime AAJDToDateTime(double jd, double deltaTSeconds);

	public static native boolean AADaylightSavingsTime(double jd, double longitude, short ruleSelect);

	public static native double AACurrentUTC();
	public static native double AAJDToJulianYear(double jd);	
	public static native double AAJulianYearToJD(double julianYear);
	public static native double AAJupiterGRSLongitude(double deltaTJD);
	public static native double AARefractionAngle(double appAlt, double pressure, double temperature, boolean twilight);	
	public static native String DistanceString(double distance);

	public static native double VectorSeparation(XYZ v1, XYZ v2);

	public static native float HUGE_VAL();
	public static native double Separation(double ra1, double dec1, double ra2, double dec2);
}
