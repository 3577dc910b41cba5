// The union request layer's device-id callback: with the union device id, opens the union server
// session (UnionRequest.doInitDeviceTokenV3); the channel config's deviceTokenAction names the
// device-fingerprint provider (none ships here, so its token is empty).
package com.nd.union.request;

import android.content.Context;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;

import org.json.JSONObject;

class UnionRequestDeviceCallback extends UnionCallback<String> {
    private final Context context;
    private final JSONObject initParams;
    private final IGameSDK sdk;
    private final int successCode;
    private final Void successData;
    private final String successMessage;
    private final UnionCallback<Void> resultCallback;

    UnionRequestDeviceCallback(Context context, JSONObject initParams, IGameSDK sdk, int successCode, Void successData,
                               String successMessage, UnionCallback<Void> resultCallback) {
        this.context = context;
        this.initParams = initParams;
        this.sdk = sdk;
        this.successCode = successCode;
        this.successData = successData;
        this.successMessage = successMessage;
        this.resultCallback = resultCallback;
    }

    @Override
    public void callback(int code, String unionDeviceId) {
        if (code != 0) {
            if (resultCallback != null) {
                resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                resultCallback.setMessage(getMessage());
                resultCallback.callback(code, successData);
            }
            return;
        }
        String dfidMethod = initParams == null ? "" : initParams.optString("deviceTokenAction", "");
        UnionRequest.doInitDeviceTokenV3(context, unionDeviceId, dfidMethod, "", sdk, successCode, successData, successMessage, resultCallback);
    }
}
