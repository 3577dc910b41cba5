// Stand-in for the vendor union SDK's debug log.
package com.nd.union.util;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("UnionSDK", String.valueOf(msg));
    }
}
