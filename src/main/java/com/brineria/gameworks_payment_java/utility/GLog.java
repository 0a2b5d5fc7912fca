/*
 * Routes messages to Android logcat: debug messages are written only after
 * EnableDebugOutput(true), while warnings and errors are always written, either under the fixed
 * "GWPayment" tag or under a tag the caller passes.
 */
package com.brineria.gameworks_payment_java.utility;

import android.util.Log;

public class GLog {
    public static final String debug_tag = "GWPayment";
    /**
     * Starts false, so both Log overloads drop every message until EnableDebugOutput(true) is
     * called; the flag is static and shared by all callers.
     */
    private static boolean show_debug = false;

    public static void EnableDebugOutput(boolean value) {
        show_debug = value;
    }

    public static void Log(String msg) {
        if(show_debug == false) {
            return;
        }

        Log.d(debug_tag, msg);
    }

    public static void LogWarning(String msg) {
        Log.w(debug_tag, msg);
    }

    public static void LogError(String msg) {
        Log.e(debug_tag, msg);
    }

    public static void Log(String tag, String msg) {
        if(show_debug == false) {
            return;
        }

        Log.d(tag, msg);
    }

    public static void LogWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
