// The union request layer's config/load callback: the answer must carry the checksum made with
// the secret this request sent; a valid config is kept in SdkConfig and answered as (0, config).
package com.nd.union.request;

import android.content.Context;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.config.SdkConfig;
import com.nd.union.util.LanguageUtil;

import org.json.JSONObject;

class LoadConfigCallback extends UnionCallback<String> {
    private final Context context;
    private final String secret;
    private final UnionCallback<String> callback;
    private final boolean isShowRetryDialog;

    LoadConfigCallback(Context context, String secret, UnionCallback<String> callback, boolean isNeedRequestUnionToken) {
        this.context = context;
        this.secret = secret;
        this.callback = callback;
        this.isShowRetryDialog = isNeedRequestUnionToken;
    }

    @Override
    public void callback(int code, String data) {
        if (callback == null) {
            return;
        }
        callback.setErrorCode(getResultCode(), getUnionErrorCode());
        callback.setMessage(getMessage());
        if (code != 0) {
            callback.callback(code, null);
            return;
        }
        JSONObject config;
        try {
            config = new JSONObject(data);
        } catch (Exception e) {
            config = null;
        }
        if (config == null || !UnionRequestV3.checkSumIsValid(context, config, secret, false, !isShowRetryDialog)) {
            callback.setMessage(LanguageUtil.getString(context, R.string.nd_union_load_config_checksum_invalid));
            callback.callback(-2, null);
            return;
        }
        SdkConfig.setConfig(config);
        UnionRequest.setUploadTraceroute(config.optBoolean("uploadTraceroute", false));
        callback.callback(0, config.toString());
    }
}
