package com.norvelin.skysafari.scparse;

import android.util.Log;

/**
 * Log output of the scparse package, by level. The tag names the area, for example
 * "SCParse/DATA SYNC".
 */
public class SCParseLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
