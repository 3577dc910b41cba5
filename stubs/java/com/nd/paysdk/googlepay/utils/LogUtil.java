// Stand-in for the Google Pay module's logger: writes to logcat under the given tag.
package com.nd.paysdk.googlepay.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
