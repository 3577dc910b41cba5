// Stand-in for Play Asset Delivery's manager factory (the library is not served here):
// one manager per application.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager sInstance;

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new AssetPackManager(app);
        }
        return sInstance;
    }
}
