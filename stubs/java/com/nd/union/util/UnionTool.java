// Stand-in for the vendor union SDK's app info helper.
package com.nd.union.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class UnionTool {
    /** A manifest meta-data value as text, "" when absent. */
    public static String getStringMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return name == null ? "" : name;
    }
}
