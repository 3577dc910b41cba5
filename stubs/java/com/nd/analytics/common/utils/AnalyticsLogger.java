// Stand-in for the analytics SDK's logger: writes to logcat under the given tag; info lines only in
// debug mode, warnings and errors always.
package com.nd.analytics.common.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsLogger {

    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void info(Context context, String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void warn(Context context, String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(Context context, String tag, String msg) {
        Log.e(tag, msg);
    }
}
