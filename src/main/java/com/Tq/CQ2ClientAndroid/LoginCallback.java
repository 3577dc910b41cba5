/*
 * Turns the SDK login result into a single native call. On success it sends 1 and the user's
 * fields; on failure, or when userInfo is null, it sends 0 and single-space strings.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class LoginCallback extends UnionCallback<UnionUserInfo> {
    @Override
    public void callback(int channelProtocol, UnionUserInfo userInfo) {
        // These single-space defaults are sent on failure, and they also stand in for any null
        // field on success.
        int nProtocol = 0;
        String accountId = " ";
        String accessToken = " ";
        String extra = " ";
        String accountName = " ";

        // channelProtocol= 0代表成功
        if(channelProtocol == 0 && userInfo != null) {
            nProtocol = 1;
            if(userInfo.accountId != null) {
                accountId = userInfo.accountId;
            }

            if(userInfo.token != null) {
                accessToken = userInfo.token;
            }

            if(userInfo.extra != null) {
                extra = userInfo.extra;
            }

            // The account name sent to the engine is the SDK app id, not anything taken from
            // userInfo.
            accountName = UnionGameSDK.getAppId();
            LogMsg("==accountId=" +accountId);
            LogMsg("==accessToken=***");
            LogMsg("==accessTokenSecret=***");
            LogMsg("==accountName=" + accountName);
        }

        try {
            // This call runs on both success and failure, so the engine always hears back once per
            // login attempt.
            RelayNative.nativeChannelCommonSdkOnLogin(nProtocol, accountId, accountName, accessToken, extra);
        }
        catch (Exception ex) {
            LogMsg("OnLogin: error" + ex.getMessage());
        }

    }
}
