// Stand-in for the pay SDK's HTTP helper: posts the map as an url-encoded form on a background
// thread (HttpURLConnection, so the JVM's proxy settings apply) and answers on that thread.
package com.nd.paysdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the map as a UTF-8 url-encoded form over HttpURLConnection with 15-second timeouts.
 * postAsync runs post on a new thread named paysdk-http and calls back on that thread; a non-2xx
 * code or network error reaches onFailed as the IOException's text.
 */
public class HttpRequest {

    public interface RequestCallback {
        void onSuccess(byte[] result);

        void onFailed(String msg);
    }

    public static void postAsync(Context context, final String url, final Map<String, String> params, final RequestCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    body = post(url, params);
                } catch (IOException e) {
                    cb.onFailed(e.toString());
                    return;
                }
                cb.onSuccess(body);
            }
        }, "paysdk-http").start();
    }

    /** Posts the form and returns the body of a 2xx answer; anything else is an IOException. */
    public static byte[] post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }
}
