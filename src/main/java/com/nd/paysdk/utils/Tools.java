/*
 * Reports one payment step to a log server as an asynchronous signed form post. It does nothing
 * once closeReport has switched reporting off. uploadLog fills in fixed ActionID and PayType
 * values plus the caller's fields, then signs them with MD5 over the values joined in a fixed
 * order and followed by KEY_MD5. The server's reply or the failure text only goes to the debug
 * log, and the caller gets nothing back.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class Tools {

    /**
     * A process-wide switch that starts on; closeReport only turns it off, and nothing here turns
     * it back on.
     */
    private static boolean reportFlag = true;
    private static final String URL_LOG_SERVER = "https://paylog.example/sdp/paysdk/Api/comServer.ashx";
    private static final String KEY_MD5 = "YOUR_MD5_KEY";
    private static final String PARAM_ACTION_ID = "ActionID";
    private static final String PARAM_ORDER_ID = "OuterOrderCode";
    private static final String PARAM_CHANNEL = "Channel";
    private static final String PARAM_PAY_TYPE = "PayType";
    private static final String PARAM_STEP = "StepNum";
    private static final String PARAM_RESULT_STATE = "ResultState";
    private static final String PARAM_OPERATE_RESULT = "OperateResult";
    private static final String PARAM_RESULT_MSG = "ResultValue";
    private static final String PARAM_SIGN = "Sign";
    private static final String PARAM_INPUT_DATA = "InputData";

    public static void closeReport() {
        reportFlag = false;
    }

    public static void uploadLog(Context context,
                                 String step,
                                 String outOrderId,
                                 String payChannel,
                                 String inputParams,
                                 String resultState,
                                 String resultMsg,
                                 String operateResult) {

        // After closeReport, every call returns here before building parameters or touching the
        // network.
        if(!reportFlag) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(PARAM_ACTION_ID, "1001");
        params.put(PARAM_ORDER_ID, outOrderId);
        params.put(PARAM_CHANNEL, payChannel);
        params.put(PARAM_PAY_TYPE, "5");
        params.put(PARAM_STEP, step);
        params.put(PARAM_INPUT_DATA, inputParams);
        params.put(PARAM_RESULT_STATE, resultState);
        params.put(PARAM_OPERATE_RESULT, operateResult);
        params.put(PARAM_RESULT_MSG, resultMsg);

        // The signature covers every field except InputData, in this exact order. The server must
        // rebuild the same string, so reordering or adding a field changes Sign. A null argument
        // is appended as the text "null".
        StringBuilder signStr = new StringBuilder();
        signStr.append("1001")
                .append(outOrderId)
                .append(payChannel)
                .append("5")
                .append(step)
                .append(resultState)
                .append(operateResult)
                .append(resultMsg)
                .append(KEY_MD5);
        // The MD5 of the joined string is sent as the Sign field.
        params.put(PARAM_SIGN, MD5.GetMD5Code(signStr.toString()));

        // Runs asynchronously, so uploadLog returns before the request completes.
        HttpRequest.postAsync(context, URL_LOG_SERVER, params, new HttpRequest.RequestCallback() {
            @Override
            public void onSuccess(byte[] result) {
                Logger.d("uploadLog result:%s", new String(result));
            }

            @Override
            public void onFailed(String msg) {
                Logger.d("uploadLog failed:%s", msg);
            }
        });
    }
}
