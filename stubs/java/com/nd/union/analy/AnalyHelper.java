// Stand-in for the vendor union SDK's analytics helper: each event is written to the log under
// the tag UnionAnaly with its values.
package com.nd.union.analy;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Writes each event as one info log line under UnionAnaly: the event name, then its values
 * separated by spaces. Every method ignores its Context, and the token arguments are never logged.
 */
public class AnalyHelper {
    private static final String TAG = "UnionAnaly";

    private static void log(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object v : values) {
            sb.append(' ').append(v);
        }
        Log.i(TAG, sb.toString());
    }

    public static void logGetUnionToken(Context context, String accountId) {
        log("getUnionToken", accountId);
    }

    public static void logGetUnionTokenSuccess(Context context, String accountId, String token) {
        log("getUnionTokenSuccess", accountId);
    }

    public static void logGetUnionTokenFail(Context context, String accountId, int code, String message) {
        log("getUnionTokenFail", accountId, code, message);
    }

    public static void logVerifyUnionToken(Context context, String accountId) {
        log("verifyUnionToken", accountId);
    }

    public static void logVerifyUnionTokenSuccess(Context context, String accountId, String token) {
        log("verifyUnionTokenSuccess", accountId);
    }

    public static void logVerifyUnionTokenFail(Context context, String accountId, int code, String message) {
        log("verifyUnionTokenFail", accountId, code, message);
    }

    public static void logUploadDeviceTokenSuccess(Context context, String data) {
        log("uploadDeviceTokenSuccess", data);
    }

    public static void logUploadDeviceTokenFail(Context context, int code, String message) {
        log("uploadDeviceTokenFail", code, message);
    }

    public static void logRequestTimeMore(Context context, String url, boolean isFirstReq, JSONObject trace) {
        log("requestTimeMore", url, isFirstReq, trace);
    }

    public static void logRequestTime(Context context, String url, long durationMs) {
        log("requestTime", url, durationMs);
    }

    public static void uploadLoadConfig(Context context, String uniAppId, Object platformId, String subChannel, Object sdkVersion) {
        log("loadConfig", uniAppId, platformId, subChannel, sdkVersion);
    }
}
