// Stand-in for the store's product query (Google Play billing): the store stand-in has no
// catalogue and prices nothing, so each requested id (comma separated) comes back as an in-app
// product with its id as title and no price. The answer is posted on the main thread as
// bundle "data" = JSON array of {sku,title,desc,price,currencyCode,type}.
package com.nd.overseas.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.paysdk.IExtraActionCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductQueryHelper {

    public static void queryProductDetails(Context context, String productId, final IExtraActionCallBack cb) {
        final Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(productId)) {
            JSONArray arr = new JSONArray();
            try {
                for (String id : productId.split(",")) {
                    if (!id.trim().isEmpty()) {
                        arr.put(new JSONObject().put("sku", id.trim()).put("title", id.trim()).put("desc", "")
                                .put("price", "").put("currencyCode", "").put("type", "inapp"));
                    }
                }
            } catch (Exception ignore) {
            }
            bundle.putString("data", arr.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(bundle);
            }
        });
    }
}
