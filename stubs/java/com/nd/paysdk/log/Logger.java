// Stand-in for the pay SDK's debug logger: formats and writes to logcat (tag "PaySdk").
package com.nd.paysdk.log;

import android.util.Log;

public class Logger {

    public static final String TAG = "PaySdk";

    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
