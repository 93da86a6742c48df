/*
 * Stands in for the native engine (libskychart) under Robolectric: the time and calendar functions
 * of AstroLib, the angular separation, and HUGE_VAL. The current time comes from the real clock;
 * calendar dates follow Meeus, Astronomical Algorithms, ch. 7 (Julian calendar before 1582
 * October 15, Gregorian from then on). Every other AstroLib native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AstroLib.class, isInAndroidSdk = false)
public class ShadowAstroLib {

    private static final double JD_UNIX_EPOCH = 2440587.5;
    private static final double JD_J2000 = 2451545.0;
    private static final long MS_PER_DAY = 86400000L;

    /** Julian day (UT) of now. */
    @Implementation
    protected static double AACurrentUTC() {
        return System.currentTimeMillis() / (double) MS_PER_DAY + JD_UNIX_EPOCH;
    }

    /**
     * Julian day of a local date and time. Every caller passes the local zone offset in days
     * (Utility.getAdjustedTimeZone()) as the last argument, so it is taken off here.
     */
    @Implementation
    protected static double AADateTimeToJD(long year, short month, double day, short hour, short minute, double second, double zoneDays) {
        double dayFraction = (hour + (minute + second / 60.0) / 60.0) / 24.0;
        long y = year;
        int m = month;
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        long b = 0;
        if (year > 1582 || (year == 1582 && (month > 10 || (month == 10 && day >= 15)))) {
            long a = Math.floorDiv(y, 100);
            b = 2 - a + Math.floorDiv(a, 4);
        }
        double jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + dayFraction + b - 1524.5;
        return jd - zoneDays;
    }

    /**
     * Local date and time of a Julian day, the last argument being the zone offset in days as for
     * AADateTimeToJD. The day keeps its fraction, which is also split into hour, minute and second.
     */
    @Implementation
    protected static DateTime AAJDToDateTime(double jd, double zoneDays) {
        // Rounded to the millisecond first, so 12:59:59.9999 does not come out as 12:59:60.
        long ms = Math.round((jd + zoneDays + 0.5) * MS_PER_DAY);
        long z = Math.floorDiv(ms, MS_PER_DAY);
        long msOfDay = Math.floorMod(ms, MS_PER_DAY);
        long a = z;
        if (z >= 2299161) {
            long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - (long) Math.floor(alpha / 4.0);
        }
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);

        DateTime dateTime = new DateTime();
        dateTime.day = b - d - (long) Math.floor(30.6001 * e) + msOfDay / (double) MS_PER_DAY;
        dateTime.month = (short) (e < 14 ? e - 1 : e - 13);
        dateTime.year = dateTime.month > 2 ? c - 4716 : c - 4715;
        dateTime.hour = (short) (msOfDay / 3600000L);
        dateTime.minute = (short) ((msOfDay / 60000L) % 60);
        dateTime.second = (msOfDay % 60000L) / 1000.0;
        return dateTime;
    }

    /** Julian year: J2000.0 plus Julian years of 365.25 days. */
    @Implementation
    protected static double AAJDToJulianYear(double jd) {
        return 2000.0 + (jd - JD_J2000) / 365.25;
    }

    @Implementation
    protected static double AAJulianYearToJD(double julianYear) {
        return JD_J2000 + (julianYear - 2000.0) * 365.25;
    }

    /** Angle in radians between two directions given as longitude and latitude in radians. */
    @Implementation
    protected static double Separation(double ra1, double dec1, double ra2, double dec2) {
        double sinDLat = Math.sin((dec2 - dec1) / 2.0);
        double sinDLon = Math.sin((ra2 - ra1) / 2.0);
        double h = sinDLat * sinDLat + Math.cos(dec1) * Math.cos(dec2) * sinDLon * sinDLon;
        return 2.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** C's HUGE_VAL: the callers use it as "no limit". */
    @Implementation
    protected static float HUGE_VAL() {
        return Float.POSITIVE_INFINITY;
    }
}
