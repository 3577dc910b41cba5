// The union request layer's init callback: keeps the session the union server opened for this
// device (dsid, access secret, device identifier, region) and answers (0, dsid).
package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.util.LanguageUtil;

import java.util.Map;

import org.json.JSONObject;

class InitDeviceTokenCallback extends UnionCallback<String> {
    private final UnionCallback<String> requestCallback;
    private final Context context;

    InitDeviceTokenCallback(UnionCallback<String> requestCallback, boolean isRetry, Context context, JSONObject initTokenInfo,
                            Map<String, String> header, String unionDeviceId, String dfidMethod, String dfidToken) {
        this.requestCallback = requestCallback;
        this.context = context;
    }

    @Override
    public void callback(int code, String data) {
        int resultCode = getResultCode();
        String message = getMessage();
        if (code == 0) {
            try {
                JSONObject json = new JSONObject(data);
                String dsid = json.optString("dsid");
                String secret = json.optString("accessSecret");
                if (!TextUtils.isEmpty(dsid) && !TextUtils.isEmpty(secret)) {
                    UnionRequestV3.mDsid = dsid;
                    UnionRequestV3.mAccessSecret = secret;
                    UnionRequestV3.deviceIdentifier = json.optString("deviceIdentifier", null);
                    UnionRequestV3.xMaRegion = json.optString("region", null);
                    UnionRequestV3.initDeviceTokenSuccess = true;
                    if (requestCallback != null) {
                        requestCallback.setMessage(message);
                        requestCallback.callback(0, dsid);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultCode = 6310000;
            message = LanguageUtil.getString(context, R.string.nd_union_net_error) + LanguageUtil.getString(context, R.string.nd_union_error_code, 6310000);
            code = -2;
        }
        if (requestCallback != null) {
            requestCallback.setErrorCode(resultCode, getUnionErrorCode());
            requestCallback.setMessage(message);
            requestCallback.callback(code, null);
        }
    }
}
