// Stand-in for the vendor network library's OkHttp holder: one shared client (connect 15 s,
// read/write 30 s, like the HttpURLConnection path) that callers derive their clients from.
package com.nd.net.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpManager {
    private static final OkHttpManager INSTANCE = new OkHttpManager();
    private OkHttpClient client = build(30000);

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    private static OkHttpClient build(long readTimeoutMs) {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient(Context context) {
        return client;
    }

    /** Replaces the shared client with one of the given read timeout. */
    public void setReadTimeout(long millis) {
        client = build(millis);
    }
}
