/*
 * Static logging helpers over android.util.Log. Debug output can be switched off globally through
 * one shared flag, while warn, info and error always log, under a default tag when none is given.
 */
package com.lordavia.ads;

import android.util.Log;

public class AdLog {

    /**
     * Shared by every caller, and only the debug methods read it.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        AdLog.enabled = enabled;
    }

    /**
     * Routes to the tagged overload, so the enabled check lives in one place.
     */
    public static void debug(String msg) {
        debug("lordavia_tag", msg);
    }

    public static void debug(String tag, String msg) {
        if (AdLog.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String msg, Throwable tr) {
        Log.w("lordavia_tag", msg, tr);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void warn(String msg) {
        Log.w("lordavia_tag", msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e("lordavia_tag", msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e("lordavia_tag", msg);
    }

}
