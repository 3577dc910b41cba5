// Stand-in for the vendor union SDK's string lookup (the app resources carry the SDK language).
package com.nd.union.util;

import android.content.Context;

public class LanguageUtil {
    public static String getString(Context context, int resId) {
        return getString(context, resId, new Object[0]);
    }

    public static String getString(Context context, int resId, Object... args) {
        if (context == null) {
            return "";
        }
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
