/*
 * Parses the login-type result and passes it to the native side as an int; failures are only
 * logged.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class LoginTpyCallback extends UnionCallback<String> {
    @Override
    public void callback(int channelProtocol, String extension) {
        //0代表成功
        if(channelProtocol == 0) {
            LogMsg("doGetLoginTpy Success data = " + extension);

            // parseInt throws NumberFormatException on a null or non-numeric extension, and this
            // method does not catch it.
            int nThridPlatFormId = Integer.parseInt(extension);
            RelayNative.nativeChannelCommonSdkLoginTpy(nThridPlatFormId);
        } else {
            LogMsg("doGetLoginTpy faild");
        }
    }
}
