/*
 * Handles the result of the SDK init started by ChannelAdapter.ChannelInit. It records success in
 * ChannelAdapter's shared flags, runs a pending login if bInitToLogin is set, and then requests
 * the SDK's device id for the engine and for AppsFlyer.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class ChannelInitCallback extends UnionCallback<Void> {
    @Override
    public void callback(int channelProtocol, Void extension) {
        LogMsg("==ChannelInit callback code=" + channelProtocol);

        // This overwrites the 1 that ChannelInit set ahead of time, so only protocol 0 leaves it
        // at 1.
        ChannelAdapter.m_nInitCode = (channelProtocol == 0) ? 1 : 0;

        // 初始化回调协议
        if (channelProtocol == 0) {
            ChannelAdapter.bInitSDK = true;
            if(ChannelAdapter.bInitToLogin) {
                ChannelAdapter.ChannelLogin();
            }
        }
        // The device id is requested whether or not init succeeded.
        UnionGameSDK.getUniDeviceId(ChannelAdapter.sContext, new UnionCallback<String>() {
            @Override
            public void callback(int channelProtocol, String extensionPara) {
                // Replaces the fixed id set in ChannelInit. The protocol of this inner call is not
                // checked, so extensionPara is passed on as received.
                Cocos2dxHelper.SetDeviceID(extensionPara);
                MyAppsFlyer.MyAFEventSetCustomerUserId(extensionPara);
            }
        });
    }
}
