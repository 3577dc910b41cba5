// Stand-in for the vendor account SDK's device helpers: a device id kept on the device and the
// remembered UI language.
package com.nd.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtils {
    private static final String PREFS = "nd_overseas_device";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A random id created on first use and kept for later launches. */
    public static String getDeviceId(Context ctx) {
        String id = prefs(ctx).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(ctx).edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static void saveLanguage(Context ctx, String lan) {
        prefs(ctx).edit().putString("language", lan).apply();
    }

    public static String getSavedLanguage(Context ctx) {
        return prefs(ctx).getString("language", null);
    }
}
