// The union request layer's retry callback: when a request sent with a union token comes back
// "login expired" (-11), the token is refreshed once and the same request is sent again with the
// new token; every other result is passed on unchanged.
package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.UnionCallback;

import java.util.Map;

import org.json.JSONObject;

class TokenRetryCallback extends SyncPostCallback {
    private final Map<String, String> header;
    private final Context context;
    private final String fullMethod;
    private final JSONObject params;
    private final boolean isRetry;
    private boolean refreshed;

    TokenRetryCallback(Map<String, String> header, Context context, String fullMethod, JSONObject params, boolean isRetry,
                       UnionCallback<String> callback) {
        super(callback);
        this.header = header;
        this.context = context;
        this.fullMethod = fullMethod;
        this.params = params;
        this.isRetry = isRetry;
    }

    @Override
    public void callback(final int code, final String data) {
        if (code != -11 || refreshed || header == null || TextUtils.isEmpty(header.get("Authorization"))
                || !UnionTokenManager.getInstance().canRefresh()) {
            super.callback(code, data);
            return;
        }
        refreshed = true;
        final String message = getMessage();
        final int resultCode = getResultCode();
        final int unionErrorCode = getUnionErrorCode();
        UnionTokenManager.getInstance().refresh(context, null, new UnionCallback<String>() {
            @Override
            public void callback(int refreshCode, String newToken) {
                if (refreshCode == 0 && !TextUtils.isEmpty(newToken)) {
                    header.put("Authorization", "Basic " + newToken);
                    UnionRequestV3.postSync(fullMethod, params, header, isRetry, TokenRetryCallback.this);
                    return;
                }
                setErrorCode(resultCode, unionErrorCode);
                setMessage(message);
                TokenRetryCallback.super.callback(code, data);
            }
        });
    }
}
