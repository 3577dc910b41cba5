/*
 * Relays the SDK's customer-center result code to the native side under a fixed tag, and logs any
 * exception instead of throwing it.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class CustomerCenterCallback extends UnionCallback<Void> {
    @Override
    public void callback(int nRet, Void extension) {
        try {
            RelayNative.nativeChannelCommonSdkOnExtraData(nRet, "SET_CUSTOMER_CENTER_CALLBACK");
        }
        catch (Exception ex) {
            LogMsg("extraAction ACTION_OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2: error" + ex.getMessage());
        }
    }
}
