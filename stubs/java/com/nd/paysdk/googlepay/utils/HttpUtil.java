// Stand-in for the Google Pay module's HTTP helper: an asynchronous form POST (shares the pay SDK's
// HttpRequest), answering on the background thread.
package com.nd.paysdk.googlepay.utils;

import android.content.Context;

import com.nd.paysdk.utils.HttpRequest;

import java.util.Map;

public class HttpUtil {

    public interface Callback {
        void onSuccess(byte[] data);

        void onFailure(String msg);
    }

    public static void post(Context context, String url, Map<String, String> args, final Callback cb) {
        HttpRequest.postAsync(context, url, args, new HttpRequest.RequestCallback() {
            @Override
            public void onSuccess(byte[] result) {
                cb.onSuccess(result);
            }

            @Override
            public void onFailed(String msg) {
                cb.onFailure(msg);
            }
        });
    }
}
