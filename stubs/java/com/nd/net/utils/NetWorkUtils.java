// Stand-in for the vendor network library's trace formatter.
package com.nd.net.utils;

import com.nd.net.data.NetworkTraceModel;

import org.json.JSONObject;

public class NetWorkUtils {
    /** The trace as JSON; an empty object when there is none. */
    public static JSONObject transformToTraceJSON(NetworkTraceModel trace) {
        JSONObject json = new JSONObject();
        if (trace != null) {
            try {
                json.put("url", trace.url);
                json.put("dns", trace.dnsMs);
                json.put("connect", trace.connectMs);
                json.put("firstByte", trace.firstByteMs);
                json.put("total", trace.totalMs);
                json.put("error", trace.error);
            } catch (Exception ignore) {
            }
        }
        return json;
    }
}
