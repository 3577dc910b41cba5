// Stand-in for the Google advertising id client. Google Play services are not on this device, so
// there is no advertising id: getAdId answers "".
package com.nd.union.util.advert;

import android.content.Context;

public class AdvertisingIdClient {
    private static final AdvertisingIdClient INSTANCE = new AdvertisingIdClient();

    public static AdvertisingIdClient getInstance() {
        return INSTANCE;
    }

    public String getAdId(Context context) {
        return "";
    }
}
