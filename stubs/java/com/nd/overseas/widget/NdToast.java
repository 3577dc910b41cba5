// Stand-in for the vendor account SDK's toast (an empty message shows nothing).
package com.nd.overseas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class NdToast {
    public static void showToast(Context ctx, String msg) {
        if (ctx != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context ctx, int resId) {
        if (ctx != null) {
            showToast(ctx, ctx.getString(resId));
        }
    }
}
