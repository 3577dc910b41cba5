/*
 * Sends a purchase's two order serials, purchase data and signature as a form post to a notify
 * endpoint, and hands the outcome to a NotifyCallback on the main thread. The endpoint is the
 * caller's address when one is given. Otherwise it is the static notifyUrl, which setUseTestServer
 * switches between two fixed addresses for every later call. HttpUtil's success and failure
 * callbacks wrap the result in a Message, and a Handler on the context's main looper passes it to
 * onResult.
 */
package com.nd.paysdk.googlepay.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.paysdk.googlepay.utils.HttpUtil;
import com.nd.paysdk.googlepay.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Google 支付成功通知
 */
public class GooglePayNotifier {
    
    private static String testUrl = "http://192.168.182.146:8093/Google/GooglePayNotify.aspx";//测试地址
    private static String productionUrl = "https://notify.paysdk.example/Google/GooglePayNotify.aspx";//外网地址
    /**
     * Starts as the production address and is shared by all calls; notifyPay reads it at call
     * time.
     */
    private static String notifyUrl = productionUrl;
    
    public static void notifyPay(Context context, String notifyAddress, String cooOrderSerial, String orderSerial, String purchaseData, String purchaseSign, final NotifyCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("CooOrderSerial", cooOrderSerial);
        args.put("OrderSerial", orderSerial);
        args.put("PurchaseData", purchaseData);
        args.put("PurchaseSign", purchaseSign);
        
        String postUrl;
        // TextUtils.isEmpty is true for both null and "", so either one falls back to notifyUrl.
        if (!TextUtils.isEmpty(notifyAddress)) {
            postUrl = notifyAddress;
        } else {
            postUrl = notifyUrl;
        }
        // Used only for the log line below; the request itself sends the args map.
        String post = "CooOrderSerial=" + cooOrderSerial + "&OrderSerial=" + orderSerial + "&PurchaseData=" + purchaseData + "&PurchaseSign=" + purchaseSign;
        LogUtil.log("Request", "notifyPay->url:" + postUrl + ",post:" + post);
        
        // Bound to the main looper so callback.onResult runs on the UI thread, whatever thread
        // HttpUtil calls back on.
        final Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                String result = String.valueOf(msg.obj);
                callback.onResult(msg.what, result, orderSerial);
                LogUtil.log("Request", "notifyPay->result=" + result + ",cooOrderSerial=" + cooOrderSerial + ",orderSerial=" + orderSerial);
            }
        };
        HttpUtil.post(context, postUrl, args, new HttpUtil.Callback() {
            @Override
            public void onSuccess(byte[] data) {
                // Decoded with the platform's default charset.
                String result = new String(data);
                Message m = new Message();
                // The code 1 marks success and 0 marks failure; onResult receives it unchanged.
                m.what = 1;
                m.obj = result;
                handler.sendMessage(m);
            }
            
            @Override
            public void onFailure(String msg) {
                Message m = new Message();
                m.what = 0;
                m.obj = msg;
                handler.sendMessage(m);
            }
        });
    }
    
    /**
     * 设置测试环境
     */
    public static void setUseTestServer(boolean useTestServer) {
        if (useTestServer) {
            notifyUrl = testUrl;
        } else {
            notifyUrl = productionUrl;
        }
    }
    
    public static String getNotifyUrl() {
        return notifyUrl;
    }
    
    /**
     * code is 1 with the response body or 0 with the failure message; orderSerial echoes the value
     * passed to notifyPay.
     */
    public interface NotifyCallback {
        void onResult(int code, String result, String orderSerial);
    }
}
