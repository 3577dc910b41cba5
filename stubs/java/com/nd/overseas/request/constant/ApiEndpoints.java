// Stand-in for the vendor account SDK's endpoint constants: pages the account service names are
// built on the NdAppInfo api host (default this machine).
package com.nd.overseas.request.constant;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.sdk.NdAppInfo;

public class ApiEndpoints {
    public static String uniAppId;

    public static final String DEFAULT_HOST = "http://localhost:19970";

    /** The account pages' base URL: NdAppInfo.getApiHost() or this machine. */
    public static String host() {
        NdAppInfo info = SdkManager.getInstance().getAppInfo();
        String h = info == null ? null : info.getApiHost();
        h = h == null || h.isEmpty() ? DEFAULT_HOST : h;
        return h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }
}
