/*
 * Holds a calendar date and time of day and formats it as year-MM-DD, HH:MM:SS; fractional day and
 * second are truncated, so day 5.7 and second 9.9 print as 05 and 09.
 */
package com.norvelin.skysafari;

public class DateTime {
    long year;
    short month;
    double day;
    short hour;
    short minute;
    double second;

    private String pad(int val) {
        if (val < 10)
            return "0" + val;
        else
            return "" + val;
    }
    @Override
    public String toString() {
        String ans = year + "-" +
                    pad(month) + "-" +
                    pad((int) day) + ", " +
                    pad(hour) + ":" +
                    pad(minute) + ":" +
                    pad((int) second);
        return ans;
    }
}
