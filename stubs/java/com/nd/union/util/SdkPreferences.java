// Stand-in for the vendor union SDK's preferences: kept in the shared preferences file nd_union_sdk.
package com.nd.union.util;

import android.content.Context;

public class SdkPreferences {
    public static final String FILE = "nd_union_sdk";
    public static final String KEY_ROLE_LIST = "role_list_";

    /** Saves the role list JSON under role_list_<key>; false when the write failed. */
    public static boolean setUserRoleList(Context context, String key, String json) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY_ROLE_LIST + key, json).commit();
    }
}
