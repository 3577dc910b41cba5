// Stand-in for the vendor device-id SDK: the union device id is made once (a random UUID) and
// kept in the shared preferences file nd_device, so it stays the same for this install.
package com.nd.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.union.UnionCallback;

import java.util.UUID;

public class NdDeviceUtils {
    private static final String FILE = "nd_device";
    private static final String KEY = "union_device_id";

    public static synchronized void getUnionDeviceId(Context context, UnionCallback<String> callback) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        callback.callback(0, id);
    }
}
