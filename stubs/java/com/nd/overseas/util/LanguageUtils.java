// Stand-in for the vendor account SDK's localised string lookup.
package com.nd.overseas.util;

import android.content.Context;

public class LanguageUtils {
    public static String getString(Context ctx, int resId) {
        return ctx.getString(resId);
    }
}
