// Stand-in for the vendor union SDK's toast.
package com.nd.union.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.union.util.ThreadUtils;

public class UnionToast {
    public static void showToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
