/*
 * Holds the shared constants of the analytics SDK: environment codes, SDK and API version labels,
 * per-environment base URLs with their matching Facebook event forwarding URLs, device type names,
 * manifest meta-data keys, the log tag, error type codes and key character arrays. The environment
 * codes 0, 1 and 2 are the values the facade's environment switch compares against to choose a
 * base URL.
 */
package com.nd.analytics.constant;

public interface Constant {

    // sdk参数
    int ENV_INLAND_PRODUCT = 0;
    int ENV_OVERSEAS_PRODUCT = 1;
    /**
     * Choosing this code also switches the Facebook forwarding URL and turns on debug logging in
     * the facade.
     */
    int ENV_SANDBOX = 2;
    String SDK_VERSION = "3.0.0.250818X03";
    String API_VERSION = "v4";
    String API_VERSION_V3 = "v3";

    // 上报的url
    String INLAND_PRODUCT_URL = "https://api.analytics.example/";
    String OVERSEAS_PRODUCT_URL = "https://overseas.analytics.example/";
    String SANDBOX_URL = "https://sandbox.analytics.example/";
    String OVERSEAS_PRODUCT_ALI_YUN_URL = "https://overseas-aliyun.analytics.example/";
    String SANDBOX_ALI_YUN_URL = "https://sandbox-aliyun.analytics.example/";

    //facebook 上报的url
    String API_FB_REFERRER_EVENT = "https://overseas.analytics.example/fb/forwardFBEvent";
    String API_FB_REFERRER_EVENT_SANDBOX = "https://sandbox.analytics.example/fb/forwardFBEvent";
    // 通用参数
    String DEVICE_TYPE_PHONE = "DEVICE_TYPE_PHONE";
    String DEVICE_TYPE_PAD = "DEVICE_TYPE_PAD";
    String DEVICE_TYPE_BOX = "DEVICE_TYPE_BOX";
    String DEVICE_TYPE_TV = "DEVICE_TYPE_TV";

    /**
     * Manifest meta-data names read at init; app id, key and channel are required for a valid
     * config, while the ad channel is optional.
     */
    String META_DATA_APP_ID = "ND_ANALY_APPID";
    String META_DATA_APP_KEY = "ND_ANALY_APPKEY";
    String META_DATA_CHANNEL = "ND_ANALY_CHANNEL";
    String META_DATA_AD_CHANNEL = "ND_ANALY_AD_CHANNEL";

    // 日志tag
    String LOG_TAG = "NdAnalytics";
    // 错误类型
    int ERROR_TYPE_CRASH = 1;
    int ERROR_TYPE_EXCEPTION = 2;
    int ERROR_TYPE_STUCK = 3;
    int ERROR_TYPE_ANR = 4;

    // AES密钥序列
    String[] A_E_S_PWD_ARRAY = {"Y", "O", "U", "R", "_", "A", "E", "S", "_", "K", "E", "Y", "_", "1", "6", "!"};
    String[] FB_A_E_S_PWD_ARRAY = {"Y", "O", "U", "R", "_", "F", "B", "_", "A", "E", "S", "_", "K", "E", "Y", "!"};
    String idfa = "";

}
