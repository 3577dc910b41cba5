/*
 * Works like LoginCallback, but it is the listener that ChannelAdapter.init registers for account
 * switches and reports to the native switch-account entry. It sends 1 with the user's fields when
 * protocol is 0 and userInfo is present, and 0 with single-space strings otherwise.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class SwitchAccountCallback extends UnionCallback<UnionUserInfo> {
    @Override
    public void callback(int channelProtocol, UnionUserInfo userInfo) {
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

            // As in LoginCallback, the account name is the SDK app id.
            accountName = UnionGameSDK.getAppId();
            LogMsg("==Switch accountId=" + accountId);
            LogMsg("==Switch accessToken=***");
            LogMsg("==SwitchaccessTokenSecret=***");
            LogMsg("==Switch accountName=" + accountName);
        }

        try {
            // Called on both success and failure, so every switch event reaches the engine.
            RelayNative.nativeChannelCommonSdkOnSwitchAccount(nProtocol, accountId, accountName, accessToken, extra);
        }
        catch (Exception ex) {
            LogMsg("OnLogin: error" + ex.getMessage());
        }

    }
}
