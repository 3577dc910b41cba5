/*
 * Purchase listener registered by ChannelAdapter.init. On protocol 1001 with non-null order info,
 * it parses the JSON and reports the product and the value of "amount" times "price" to AppsFlyer.
 * Anything else is logged as a failure.
 */
package com.Tq.CQ2ClientAndroid;

import com.nd.union.UnionCallback;

import org.json.JSONObject;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class ChargeCallback extends UnionCallback<String> {
    @Override
    public void callback(int channelProtocol, String orderInfo) {
        if(orderInfo != null && 1001 == channelProtocol) {

            LogMsg(String.format("UnionGameSDK charge success:%s", orderInfo));

            try {
                JSONObject payParams = new JSONObject(orderInfo);
                // A missing field reads as 0, so the reported amount becomes 0. With "amount" 2
                // and "price" 499, the reported amount is 998.
                long count = payParams.optLong("amount", 0);
                long price = payParams.optLong("price", 0);
                long amount = count * price;
                String productId = payParams.optString("productId", "");
                MyAppsFlyer.MyAFEventPurchase(productId, amount);
            }catch (Exception e){
                // A JSON parse error is only printed, and no purchase event is sent.
                e.printStackTrace();
            }
        } else {
            LogMsg(String.format("UnionGameSDK charge fail code:%d", channelProtocol));
        }
    }
}
