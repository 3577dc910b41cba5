// Stand-in for the vendor account SDK's logger (the Context may be null).
package com.nd.overseas.util;

import android.content.Context;
import android.util.Log;

public class LogDebug {
    public static void d(String tag, String msg, Context ctx) {
        Log.d("NdSdk" + (tag == null ? "" : tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg, Context ctx) {
        Log.w("NdSdk" + (tag == null ? "" : tag), String.valueOf(msg));
    }
}
