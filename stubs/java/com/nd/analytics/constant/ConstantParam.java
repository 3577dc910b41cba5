// Stand-in for the analytics SDK's process-wide parameters (manifest values, config overrides and
// the per-event switch map loaded by LoadConfigTask).
package com.nd.analytics.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConstantParam {

    public static String app_id;
    public static String app_key;
    public static String channel;
    public static String adChannel;
    public static String api_version = Constant.API_VERSION;
    public static String device_type;
    /** event id -> forbidden */
    public static Map<String, Boolean> forbidMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
}
