/*
 * Passes the union token to the native side only when the request succeeded and the token is
 * non-empty, and logs the token masked.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class UnionTokenCallback extends UnionCallback<String> {
    @Override
    public void callback(int channelProtocol, String data) {
        LogMsg("GetUnionToken data is" + (data == null ? "null" : "***"));

        // channelProtocol= 0代表成功
        if(channelProtocol == 0 && data != null && !data.isEmpty()) {
            RelayNative.nativeSetUnionToken(data);
        }
    }
}
