/*
 * Logs every SDK message at error level; a null message logs as "null".
 */
package com.altavel.adsdk.utils;

import android.util.Log;

public class SDKLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
