// Stand-in for the vendor union SDK's app config: the data of the last config/load answer.
package com.nd.union.config;

import org.json.JSONObject;

public class SdkConfig {
    private static JSONObject config = new JSONObject();

    public static void setConfig(JSONObject json) {
        config = json == null ? new JSONObject() : json;
    }

    /** The server's switch that sends orders through the V3 API. */
    public static boolean isOrderV3() {
        return config.optBoolean("orderV3", false);
    }
}
