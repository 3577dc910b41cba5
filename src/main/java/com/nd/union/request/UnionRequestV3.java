/*
 * Builds, signs and sends the SDK's JSON requests to the v3 server API, and turns each reply into
 * callback codes and messages. Each endpoint method puts the app and channel ids and the shared
 * session fields mDsid and mUnionDeviceId into a JSONObject, calls addCheckSum last, builds a
 * header map, and passes everything to postAsync. postAsync may first exchange the Authorization
 * token, then calls postSync, which sends through OkHttp or a blocking HttpURLConnection depending
 * on UnionRequest.isUserOKHttp. postSync maps the reply's "code" field onto callback codes 0, -7,
 * -11 or -2. The static fields are session state shared by all these methods and read whenever a
 * body is built.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.net.stetho.NetworkListener;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.UnionSessionManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.track.TrackEventBuilder;
import com.nd.union.util.ApiMsgHandleUtils;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.DataUtils;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.Md5Utils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.SortUtils;
import com.nd.union.util.StringUtils;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.util.UnionTool;
import com.nd.union.util.advert.AdvertisingIdClient;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.UnionToast;
import com.nd.union.view.callback.AlertCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionRequestV3 {
    /**
     * Stored by initDeviceToken from its argument and sent as "unidid" in nearly every body;
     * createOrder also sends it under several other id fields.
     */
    private static String mUnionDeviceId;
    /**
     * Sent as "dsid" in signed bodies. initDeviceToken returns it at once, with no request, while
     * initDeviceTokenSuccess is set and this value is non-empty. It has package visibility, so
     * other classes in this package can read or write it.
     */
    static String mDsid;
    /**
     * mAccessSecret is the key joined as "&key=" when request checksums are built and reply
     * checksums are checked. xMaRegion, when non-empty, is sent as the x-ma-region header by
     * postSync only; postHttpJSON and getSync never send it.
     */
    static String mAccessSecret, xMaRegion;
    /**
     * Replaced by the login and refresh-token replies. doRefreshToken falls back to it when it is
     * passed a null refresh token.
     */
    private static String mRefreshToken;
    /**
     * Added as "deviceIdentifier" to the login and token-verify bodies only when non-empty.
     */
    static String deviceIdentifier;
    /**
     * Read by initDeviceToken as one of the three conditions that let it skip the network and
     * return the cached mDsid.
     */
    static boolean initDeviceTokenSuccess;
    /**
     * One-shot latch for requestTestUrls: the first call sets it and every later call returns at
     * once. Nothing in this class clears it, so the echo test is handed off at most once while the
     * class stays loaded.
     */
    private static boolean netEchoEventTrigger;


    /**
     * Sends a JSON POST and reports through a SyncPostCallback wrapper around resultCallback. A
     * reply code of 1 becomes callback(0, data JSON), -7 becomes -7, login-expired codes become
     * -11, and anything else becomes -2. The OkHttp branch enqueues and returns at once. The
     * HttpURLConnection branch blocks the calling thread until the reply or an error, so callers
     * such as postAsync run it off the UI thread.
     */
    public static void postSync(final String url, JSONObject payload, Map<String, String> header, boolean isRetry, final UnionCallback<String> resultCallback) {
        UnionCallback<String> callback = new SyncPostCallback(resultCallback);

        // When UnionRequest.buildFullRequestUrl returns an empty string, the request fails before
        // any network use with error 6310000 and callback code -2.
        final String fullUrl = UnionRequest.buildFullRequestUrl(url);
        if (TextUtils.isEmpty(fullUrl)) {
            callback.setErrorCode(0, 6310000);
            String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
            callback.setMessage(errorInfo);
            callback.callback(-2, "");
            return;
        }

        // OkHttp branch: enqueue returns immediately, so the callback methods below run on
        // OkHttp's dispatcher thread, not on the caller's thread, and the method returns without
        // running the timing code at the end.
        if (UnionRequest.isUserOKHttp()) {
            LogUtils.d("use okhttp");
            // This id names the per-call event listener and is passed again to
            // UnionRequest.uploadLogRequestTime from both callbacks, so the timing upload matches
            // this call.
            int requestId = NetworkListener.getNextRequestId();
            // newBuilder derives a client that shares the managed client's connection pool and
            // dispatcher, while adding this call's own event listener and, in debug builds, its
            // own logging.
            OkHttpClient.Builder builder = OkHttpManager.getInstance()
                    .getOkHttpClient(UnionGameSDK.getContext())
                    .newBuilder()
                    .eventListenerFactory(NetworkListener.get(String.valueOf(requestId)));

            // Full body logging is attached only when UnionGameSDK.isDebug() is true, because
            // level BODY prints the complete request and response bodies.
            if (UnionGameSDK.isDebug()) {
                final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addNetworkInterceptor(httpLoggingInterceptor);
            }

            OkHttpClient client = builder.build();
            // A null payload is sent as an empty body instead of failing.
            String payloadJson = payload != null ? payload.toString() : "";
            // No charset is given in the media type, so OkHttp encodes the string as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), payloadJson);
            Request.Builder requestBuilder = new Request.Builder().url(fullUrl).post(body);
            // Headers are added in this order: shadow flag, caller headers, trans id, region.
            // addHeader appends, so a caller header with the same name as a later one results in
            // both values being sent.
            if (UnionRequest.getMdShadow()) {
                requestBuilder.addHeader("x-md-shadow", "1");
            }
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            // The login transaction id is read twice from the session manager; the header is added
            // only when it is non-empty at the time of the check.
            if (!TextUtils.isEmpty(UnionSessionManager.getInstance().getLoginTransId())) {
                requestBuilder.addHeader("x-req-trans-id", UnionSessionManager.getInstance().getLoginTransId());
            }
            if (!TextUtils.isEmpty(xMaRegion)) {
                requestBuilder.addHeader("x-ma-region", xMaRegion);
            }
            Call call = client.newCall(requestBuilder.build());
            call.enqueue(new Callback() {
                // Network failure mapping: a socket timeout gives 6310001 with the timeout text,
                // and an unknown host or any other IOException gives 6310000 with the
                // network-error text. With isRetry, the request is sent once more with isRetry
                // false, so a second failure reaches the callback. A toast about the first failure
                // is posted to the UI thread.
                @Override
                public void onFailure(Call call, IOException e) {
                    int errorCode = 6310000;
                    String info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                    if (e != null) {
                        e.printStackTrace();
                        if (e instanceof UnknownHostException) {
                            errorCode = 6310000;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                        } else if (e instanceof SocketTimeoutException) {
                            errorCode = 6310001;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out);
                        }
                    }
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                    final String errorInfo = info + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                    // The retry passes fullUrl and isRetry false, so at most one extra attempt is
                    // made per original call, and the caller's callback sees only the outcome of
                    // the second attempt.
                    if (isRetry) {
                        postSync(fullUrl, payload, header, false, resultCallback);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnionToast.showToast(UnionGameSDK.getContext(), errorInfo);
                            }
                        });
                    } else {
                        callback.setErrorCode(0, errorCode);
                        callback.setMessage(errorInfo);
                        callback.callback(-2, "");
                    }
                }

                // Any 2xx status counts as transport success here. The body is read once with
                // string(), which consumes it, and is then interpreted as the server's
                // code/message/data envelope.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        String ret = response.body().string();
                        // When the response headers carry an error code,
                        // ApiMsgHandleUtils.rspMsgAppendCode rewrites the body text before it is
                        // parsed, so the parsed message reflects that code.
                        String headerCode = ApiMsgHandleUtils.parseHeaderErrorCode(response.headers());
                        String retMessage = TextUtils.isEmpty(headerCode) ? ret : ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), ret, headerCode);
                        JSONObject jsonRet = null;
                        String errorMessage = "";
                        // This default of 6310000 survives only when the body fails to parse. A
                        // parsed body that has no "code" field yields 0 through optInt, which
                        // falls into the final -2 branch.
                        int resultCode = 6310000;
                        try {
                            JSONObject json = new JSONObject(retMessage);
                            resultCode = json.optInt("code", 0);
                            errorMessage = json.optString("message");
                            jsonRet = json.optJSONObject("data");
                        } catch (Exception e) {
                            resultCode = 6310000;
                            errorMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                        int errorCode = 0;
                        // isDigitsOnly guards the conversion: a header code "4801" becomes 4801,
                        // while "E12" or an empty header leaves errorCode at 0.
                        if (!TextUtils.isEmpty(headerCode) && TextUtils.isDigitsOnly(headerCode)) {
                            errorCode = Integer.valueOf(headerCode);
                        }
                        callback.setErrorCode(resultCode, errorCode);
                        // Example: {"code":1,"data":{"a":2}} gives callback(0, "{\"a\":2}"), while
                        // {"code":1} or a non-object data gives callback(0, "{}"), so success
                        // callers can always parse the result as a JSON object.
                        if (resultCode == 1) {
                            // 需要区分code=1时data为空，按照服务器规范data返回是一个json对象
                            String jsonData = "{}";
                            if (jsonRet != null) {
                                jsonData = jsonRet.toString();
                            }
                            callback.callback(0, jsonData);
                        } else if (resultCode == -7) {
                            // 未登录
                            callback.setMessage(errorMessage);
                            callback.callback(-7, null);
                        } else if (isLoginExpired(resultCode)) {
                            // 登录失效
                            callback.setMessage(errorMessage);
                            callback.callback(-11, null);
                        } else {
                            callback.setMessage(errorMessage);
                            callback.callback(-2, "");
                        }
                    } else {
                        // Non-2xx or missing response: the error code is 6310000 plus the HTTP
                        // status, for example 503 gives 6310503. A null response adds 0.
                        int serverCode = 0;
                        if (response != null) {
                            serverCode = response.code();
                        }
                        int errorCode = 6310000 + serverCode;
                        callback.setErrorCode(0, errorCode);
                        String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                        callback.setMessage(errorInfo);
                        callback.callback(-2, "");

                    }
                    // The timing upload runs after every outcome of onResponse, including errors,
                    // so each enqueued call reports exactly once from onFailure or from here.
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                }
            });
            return;
        }
        // Blocking fallback branch: everything below runs on the calling thread, and the duration
        // it measures is logged through AnalyHelper at the end.
        HttpURLConnection conn = null;
        long curTime = 0;
        long duration;
        try {
            URL requestUrl = new URL(fullUrl);
            conn = (HttpURLConnection) requestUrl.openConnection();
            // The connect timeout is 15 s here and the read timeout set further down is 30 s. A
            // SocketTimeoutException from either one is mapped to 6310001.
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            // Headers are set in this order: trans id, region, caller headers, shadow flag.
            // setRequestProperty overwrites, so a caller header named x-req-trans-id or
            // x-ma-region replaces the value set above, unlike the appending OkHttp branch.
            if (!TextUtils.isEmpty(UnionSessionManager.getInstance().getLoginTransId())) {
                conn.setRequestProperty("x-req-trans-id", UnionSessionManager.getInstance().getLoginTransId());
            }
            if (!TextUtils.isEmpty(xMaRegion)) {
                conn.setRequestProperty("x-ma-region", xMaRegion);
            }
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (UnionRequest.getMdShadow()) {
                conn.setRequestProperty("x-md-shadow", "1");
            }

            // The timer starts before getOutputStream, which is where the connection is actually
            // opened, so the duration covers connecting, writing the body and waiting for the
            // status line.
            curTime = System.currentTimeMillis();
            conn.setReadTimeout(30000);
            // 发送json数据
            OutputStream outputStream = conn.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the Accept-Charset header.
            outputStream.write(payload.toString().getBytes());

            final int responseCode = conn.getResponseCode();
            duration = System.currentTimeMillis() - curTime;
            // Only status 200 is treated as success in this branch, while the OkHttp branch
            // accepts any 2xx.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String ret = null;
                InputStream inputStream = conn.getInputStream();
                ret = DataUtils.parseResponse(inputStream);
                String headerCode = ApiMsgHandleUtils.parseHeaderErrorCode(conn.getHeaderFields());
                String retMessage = TextUtils.isEmpty(headerCode) ? ret : ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), ret, headerCode);
                JSONObject jsonRet = null;
                String errorMessage = "";
                // Unlike the OkHttp branch, the default here is 0, so a body that fails to parse
                // yields code 0 with an empty message and reaches the -2 branch without the
                // network-error text.
                int resultCode = 0;
                try {
                    JSONObject json = new JSONObject(retMessage);
                    resultCode = json.optInt("code", 0);
                    errorMessage = json.optString("message");
                    jsonRet = json.optJSONObject("data");
                } catch (Exception e) {
                    // 解析失败时按code=0、空消息处理
                }
                int errorCode = 0;
                if (!TextUtils.isEmpty(headerCode) && TextUtils.isDigitsOnly(headerCode)) {
                    errorCode = Integer.valueOf(headerCode);
                }
                callback.setErrorCode(resultCode, errorCode);
                if (resultCode == 1) {
                    // 需要区分code=1时data为空，按照服务器规范data返回是一个json对象
                    String jsonData = "{}";
                    if (jsonRet != null) {
                        jsonData = jsonRet.toString();
                    }
                    callback.callback(0, jsonData);
                } else if (resultCode == -7) {
                    // 未登录
                    callback.setMessage(errorMessage);
                    callback.callback(-7, null);
                } else if (isLoginExpired(resultCode)) {
                    // 登录失效
                    callback.setMessage(errorMessage);
                    callback.callback(-11, null);
                } else {
                    callback.setMessage(errorMessage);
                    callback.callback(-2, "");
                }
            } else {
                // Same derivation as the OkHttp branch: 6310000 plus the HTTP status, for example
                // 404 gives 6310404. The message then embeds the value returned by
                // callback.getResultCode().
                callback.setErrorCode(0, 6310000 + responseCode);
                callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy)
                        + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
                callback.callback(-2, "");
            }
        } catch (SocketTimeoutException e) {
            duration = System.currentTimeMillis() - curTime;
            e.printStackTrace();
            callback.setErrorCode(0, 6310001);
            callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out)
                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
            callback.callback(-2, "");
        } catch (Exception e) {
            duration = System.currentTimeMillis() - curTime;
            e.printStackTrace();
            callback.setErrorCode(0, 6310000);
            callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
            callback.callback(-2, "");
        }
        // The duration is copied into a final local so the Runnable can capture it.
        // AnalyHelper.logRequestTime is then run on the UI thread for every outcome of the
        // blocking branch.
        final long requestDuration = duration;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyHelper.logRequestTime(UnionSessionManager.getInstance().getContext(), fullUrl, requestDuration);
            }
        });
    }

    /**
     * Sends a JSON POST like postSync but does not interpret the code/message/data envelope: a
     * successful reply is passed to the callback as raw text with code 0. It has no retry and
     * sends no x-ma-region header. HTTP and network failures are mapped to 6310000 plus status,
     * 6310001 or 6310000 with code -2, as in postSync.
     */
    public static void postHttpJSON(String url, final JSONObject params, Map<String, String> headerMap, final UnionCallback<String> requestCallback) {
        final UnionCallback<String> callback = new JsonPostCallback(requestCallback);
        final String fullUrl = UnionRequest.buildFullRequestUrl(url);
        if (TextUtils.isEmpty(fullUrl)) {
            callback.setErrorCode(0, 6310000);
            String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
            callback.setMessage(errorInfo);
            callback.callback(-2, "");
            return;
        }

        if (UnionRequest.isUserOKHttp()) {
            // The OkHttp setup matches postSync: a per-request listener id, BODY logging only in
            // debug builds, and an empty body when params is null.
            int requestId = NetworkListener.getNextRequestId();
            OkHttpClient.Builder builder = OkHttpManager.getInstance()
                    .getOkHttpClient(UnionGameSDK.getContext())
                    .newBuilder()
                    .eventListenerFactory(NetworkListener.get(String.valueOf(requestId)));

            if (UnionGameSDK.isDebug()) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addNetworkInterceptor(loggingInterceptor);
            }

            OkHttpClient client = builder.build();
            String payloadJson = params != null ? params.toString() : "";
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), payloadJson);
            Request.Builder requestBuilder = new Request.Builder().url(fullUrl).post(body);
            // The header order is shadow flag, caller headers, then trans id. addHeader appends,
            // so duplicate names are sent as multiple values.
            if (UnionRequest.getMdShadow()) {
                requestBuilder.addHeader("x-md-shadow", "1");
            }
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            if (!TextUtils.isEmpty(UnionSessionManager.getInstance().getLoginTransId())) {
                requestBuilder.addHeader("x-req-trans-id", UnionSessionManager.getInstance().getLoginTransId());
            }

            Call call = client.newCall(requestBuilder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    int errorCode = 6310000;
                    String info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                    if (e != null) {
                        e.printStackTrace();
                        if (e instanceof UnknownHostException) {
                            errorCode = 6310000;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                        } else if (e instanceof SocketTimeoutException) {
                            errorCode = 6310001;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out);
                        }
                    }
                    String errorInfo = info + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                    callback.setErrorCode(0, errorCode);
                    callback.setMessage(errorInfo);
                    callback.callback(-2, "");
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        String ret = response.body().string();
                        String header = ApiMsgHandleUtils.parseHeaderErrorCode(response.headers());
                        String retMessage = TextUtils.isEmpty(header) ? ret : ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), ret, header);
                        int errorCode = 0;
                        if (!TextUtils.isEmpty(header) && TextUtils.isDigitsOnly(header)) {
                            errorCode = Integer.valueOf(header);
                        }
                        callback.setUnionErrorCode(errorCode);
                        callback.callback(0, retMessage);
                    } else {
                        // 6310000 plus the HTTP status, for example 500 gives 6310500, with the
                        // server-busy text.
                        int serverCode = 0;
                        if (response != null) {
                            serverCode = response.code();
                        }
                        int errorCode = 6310000 + serverCode;
                        callback.setErrorCode(0, errorCode);
                        String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                        callback.setMessage(errorInfo);
                        callback.callback(-2, "");
                    }
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                }
            });
            return;
        }

        HttpURLConnection conn = null;
        long curTime = 0;
        try {
            // Unlike postSync, the timer starts before the URL is even parsed, so connection setup
            // is included in the logged duration.
            curTime = System.currentTimeMillis();
            URL requestUrl = new URL(fullUrl);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            if (!TextUtils.isEmpty(UnionSessionManager.getInstance().getLoginTransId())) {
                conn.setRequestProperty("x-req-trans-id", UnionSessionManager.getInstance().getLoginTransId());
            }
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (UnionRequest.getMdShadow()) {
                conn.setRequestProperty("x-md-shadow", "1");
            }
            conn.setReadTimeout(30000);

            // 发送json数据
            if (params != null) {
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(params.toString().getBytes());
            }

            final int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String ret = null;
                InputStream inputStream = conn.getInputStream();
                ret = DataUtils.parseResponse(inputStream);
                String header = ApiMsgHandleUtils.parseHeaderErrorCode(conn.getHeaderFields());
                String retMessage = TextUtils.isEmpty(header) ? ret : ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), ret, header);
                // In this branch the header code only rewrites the body text; no union error code
                // is recorded on the callback.
                callback.callback(0, retMessage);
            } else {
                callback.setErrorCode(0, 6310000 + responseCode);
                callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy)
                        + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
                callback.callback(-2, "");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            callback.setErrorCode(0, 6310001);
            callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out)
                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
            callback.callback(-2, "");
        } catch (IOException e) {
            e.printStackTrace();
            callback.setErrorCode(0, 6310000);
            callback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, callback.getResultCode()));
            callback.callback(-2, "");
        }
        // The duration is taken after the callback has returned, so time spent inside the caller's
        // callback is included in the logged value.
        final long duration = System.currentTimeMillis() - curTime;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyHelper.logRequestTime(UnionSessionManager.getInstance().getContext(), fullUrl, duration);
            }
        });
    }

    /**
     * 异步发送json post请求
     */
    public static void postJSON(final String url, final JSONObject params, final Map<String, String> headerMap, final UnionCallback<String> requestCallback) {
        // Runs postHttpJSON on a background thread, because its HttpURLConnection branch blocks
        // until the reply arrives.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                postHttpJSON(url, params, headerMap, requestCallback);
            }
        });
    }

    /*
     * 初始化获取token，加密关键字，签名
     */
    public static void initDeviceToken(final Context context, final String unionDeviceId, String dfidMethod, String dfidToken, boolean isRetry,
                                       final UnionCallback<String> requestCallback) {
        // All three conditions are needed for the cached answer: the success flag, a non-null
        // callback and a non-empty mDsid. A null callback therefore always leads to a new init
        // request.
        if (initDeviceTokenSuccess && null != requestCallback && !TextUtils.isEmpty(mDsid)) {
            requestCallback.callback(0, mDsid);
            return;
        }

        // The device id is stored before the request is sent, so later request bodies use it even
        // if this init request fails.
        mUnionDeviceId = unionDeviceId;
        final String mac = DeviceUtils.getMac(context);
        DeviceUtils.getImei(context);
        // ts is in whole seconds: for example 1700000000987 ms becomes "1700000000".
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        final JSONObject initTokenInfo = new JSONObject();
        try {
            initTokenInfo.put("appId", UnionGameSDK.getUniAppId());
            initTokenInfo.put("channel", UnionGameSDK.getSubChannel());
            initTokenInfo.put("subChannelId", "");
            initTokenInfo.put("channelAppId", UnionGameSDK.getAppId());
            initTokenInfo.put("os", "android");
            initTokenInfo.put("unidid", mUnionDeviceId);
            initTokenInfo.put("oaid", "");
            initTokenInfo.put("idfv", "");
            initTokenInfo.put("mac", "");
            // The MAC is sent only as the output of EncryptTool.AesEncrypt under "maddr", while
            // the plain "mac" field is sent empty. An empty MAC sends an empty "maddr".
            initTokenInfo.put("maddr", !TextUtils.isEmpty(mac) ? new String(EncryptTool.AesEncrypt(mac)) : "");
            initTokenInfo.put("sdkVersion", UnionGameSDK.getSdkVersion(context));
            initTokenInfo.put("appVersion", UnionTool.getAppVersion(context));
            initTokenInfo.put("dfidToken", dfidToken);
            // dfidType is added only when the dfid method maps to a positive type, so an unknown
            // method sends no dfidType field at all.
            int dfidType = getDfidType(dfidMethod);
            if (dfidType > 0) {
                initTokenInfo.put("dfidType", dfidType);
            }
            // On Android, put with a null value removes the key, so when mDsid has never been set
            // the body carries no "dsid" field rather than a null one.
            initTokenInfo.put("dsid", mDsid);
            initTokenInfo.put("ts", timestamp);
            initTokenInfo.put("nonce", StringUtils.generateUUID(8));
            // addCheckSum has to run after every field has been put, because the checksum covers
            // only the fields present at that moment; a field added afterwards would not be
            // covered.
            addCheckSum(initTokenInfo, mAccessSecret);
        } catch (Exception e) {
        }

        // The body, including ts and nonce, is fixed before the component ids are collected. The
        // request is sent only once adapterFlexHeader has its replies, inside this callback.
        adapterFlexHeader("initDeviceToken", new UnionCallback<Map<String, String>>() {
            @Override
            public void callback(int code, Map<String, String> header) {
                // Language is added after the component ids, into the same map that
                // adapterFlexHeader built, so it is always present in the init headers.
                header.put("Language", getLanguage(context));
                executeInitDeviceToken(context, initTokenInfo, header, unionDeviceId, dfidToken, dfidMethod, isRetry, requestCallback);
            }
        });
    }

    static void executeInitDeviceToken(final Context context, final JSONObject initTokenInfo, Map<String, String> header, final String unionDeviceId,
                                       final String dfidToken, final String dfidMethod, boolean isRetry, final UnionCallback<String> requestCallback) {
        // postAsync always gets isRetry true here. The caller's isRetry, the body, the headers and
        // the dfid values are handed to InitDeviceTokenCallback along with the result callback.
        postAsync(context, getV3DynamicUrl("init"), initTokenInfo, header, true, new InitDeviceTokenCallback(requestCallback, isRetry, context, initTokenInfo, header, unionDeviceId, dfidMethod, dfidToken));
    }

    /**
     * Two known dfid method names map to types 2 and 1. Any other name, including null, maps to 0,
     * which makes initDeviceToken leave dfidType out of the body.
     */
    private static int getDfidType(String dfidMethod) {
        if ("getTDDeviceToken".equals(dfidMethod)) {
            return 2;
        }
        if ("getNEDeviceToken".equals(dfidMethod)) {
            return 1;
        }
        return 0;
    }

    /**
     * Exactly these three server codes count as an expired login. postSync reports them to callers
     * as callback code -11.
     */
    public static boolean isLoginExpired(int result) {
        // 服务端返回的登录失效类错误码
        return 4801 == result
                || 4803 == result
                || 4812 == result;
    }

    /**
     * Uses null for both arguments, so the echo log address and test URL list both come from
     * channel config or its built-in defaults.
     */
    static void requestTestUrls(Context context) {
        requestTestUrls(context, null, null);
    }

    /**
     * @param context
     * @param addrFromServer 服务器地址
     * @param urlsFromServer 测试接口地址列表
     */
    static void requestTestUrls(Context context, String addrFromServer, String urlsFromServer) {
        // Only the first call gets past this check. A call with explicit server values after an
        // earlier call has already run is ignored.
        if (netEchoEventTrigger) {
            return;
        }

        netEchoEventTrigger = true;
        // When no list comes from the server, the comma-separated "netEchoTestUrls" entry of
        // channel config is used, falling back to a built-in single URL.
        if (TextUtils.isEmpty(urlsFromServer)) {
            urlsFromServer = ChannelConfigManager.getInstance()
                    .optString(context, "netEchoTestUrls", "https://sdk-trace.example/v3/common/trace");
        }
        String[] urls = urlsFromServer.split(",");
        if (urls.length > 0) {
            ArrayList<String> urlsList = new ArrayList<>();
            int count = 0;
            for (String url : urls) {
                // The limit of 10 counts only non-empty entries, so blank segments between commas
                // don't use up any of the 10 places.
                if (!TextUtils.isEmpty(url) && count < 10) {
                    count++;
                    if (!url.matches("^https?://.*")) {
                        url = "https://"+url;
                    }
                    urlsList.add(url);
                }
            }

            if (TextUtils.isEmpty(addrFromServer)) {
                addrFromServer = ChannelConfigManager.getInstance()
                        .optString(context, "netEchoLogAddr", "https://sdk-log.example/v3/{channel}/app/{appId}/log");
            }
            // The {appId} and {channel} placeholders in the log address are filled with the union
            // app id and the sub-channel before the scheme check.
            addrFromServer = addrFromServer.replace("{appId}", UnionGameSDK.getUniAppId()).replace("{channel}", UnionGameSDK.getSubChannel());
            if (!addrFromServer.matches("^https?://.*")) {
                addrFromServer = "https://"+addrFromServer;
            }
            Bundle bundle = new Bundle();
            bundle.putString("echoLogPath", addrFromServer);
            bundle.putStringArrayList("echoUrlList", urlsList);

            // The URL list and log path travel in a Bundle under echoUrlList and echoLogPath.
            // echoLogPath is the key that netEchoEventDegrade reads back when it reports an event.
            UnionSessionManager.getInstance().sendMessage(context, "onNetEchoEvent", bundle, null);
        }
    }

    /**
     * Collects optional id headers from up to two installed components and calls resultCallback
     * once with the map. If neither component is installed, resultCallback is called at once on
     * the caller's thread. Otherwise it is called when the last component replies, and a component
     * that never replies means resultCallback is never called.
     */
    private static void adapterFlexHeader(final String tag, final UnionCallback<Map<String, String>> resultCallback) {
        final List<Pair<String, String>> componentList = new ArrayList<>();
        if (ComponentManager.getInstance().checkComponent("com.nd.union.component.adjust.AdjustComponent")) {
            componentList.add(new Pair<>("x-ad-just-id", "getAdjustCert"));
        }
        if (ComponentManager.getInstance().checkComponent("com.nd.union.component.appsflyer.AppsflyerComponent")) {
            componentList.add(new Pair<>("x-ad-af-id", "takeAppsflyerId"));
        }

        final Map<String, String> headerMap = new HashMap<>();
        if (componentList.isEmpty()) {
            resultCallback.callback(0, headerMap);
            return;
        }

        Runnable runnable = new Runnable() {
            // total is fixed when the Runnable is built, one per queried component, and every
            // reply runs this Runnable exactly once.
            private final int total = componentList.size();
            private final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public void run() {
                // Example with both components present: total is 2, the first reply raises the
                // counter to 1, and the second reply raises it to 2 and fires resultCallback with
                // whatever ids were collected.
                if (counter.incrementAndGet() == total) {
                    resultCallback.callback(0, headerMap);
                }
            }
        };

        for (final Pair<String, String> entry : componentList) {
            ComponentManager.getInstance().sendComponentMessage(UnionGameSDK.getContext(), entry.second, null, new UnionCallback<String>() {
                @Override
                public void callback(int code, String resultJson) {
                    // A failed or empty reply still counts toward completion but adds no header,
                    // so the request goes out without that id.
                    if (code == 0 && !TextUtils.isEmpty(resultJson)) {
                        Log.d("hwsdk", tag + "->"+entry.first+"="+resultJson);
                        headerMap.put(entry.first, resultJson);
                    }
                    runnable.run();
                }
            });
        }
    }

    /**
     * Starts a login exchange: the body carries token3 from getToken3, the encrypted MAC and the
     * session fields, and is signed with mAccessSecret. adapterFlexHeader then collects headers
     * and executeLoginUnionToken sends it.
     */
    public static void requestUnionToken(final Context context, UnionUserInfo userInfo, final UnionCallback<String> callback) {
        String mac = DeviceUtils.getMac(context);

        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        final String nonce = StringUtils.generateUUID(8);

        final JSONObject loginUnionInfo = new JSONObject();
        try {
            loginUnionInfo.put("appId", UnionGameSDK.getUniAppId());
            loginUnionInfo.put("channel", UnionGameSDK.getSubChannel());
            loginUnionInfo.put("unidid", mUnionDeviceId);
            // token3 is the user's token either passed through as JSON or wrapped with uid, app id
            // and channel; see getToken3.
            loginUnionInfo.put("token3", getToken3(userInfo));
            loginUnionInfo.put("maddr", TextUtils.isEmpty(mac) ? "" : new String(EncryptTool.AesEncrypt(mac)));
            if (!TextUtils.isEmpty(deviceIdentifier)) {
                loginUnionInfo.put("deviceIdentifier", deviceIdentifier);
            }
            loginUnionInfo.put("dsid", mDsid);
            loginUnionInfo.put("ts", timestamp);
            loginUnionInfo.put("nonce", nonce);
            loginUnionInfo.put("os", "android");
            loginUnionInfo.put("packageName", context.getPackageName());
            loginUnionInfo.put("sdkVersion", UnionGameSDK.getSdkVersion(context));
            loginUnionInfo.put("appVersion", UnionTool.getAppVersion(context));
            addCheckSum(loginUnionInfo, mAccessSecret);
        } catch (Exception e) {
        }

        adapterFlexHeader("loginUnionToken", new UnionCallback<Map<String, String>>() {
            @Override
            public void callback(int code, Map<String, String> header) {
                header.put("Language", getLanguage(context));
                executeLoginUnionToken(context, loginUnionInfo, header, userInfo, callback);
            }
        });
    }

    /**
     * Sends the login to user/login with retry enabled. On success it fills userInfo from the
     * reply and pushes it to UnionTokenManager.updateTokenV3 before returning the token to the
     * caller. Any other outcome forwards the sender's code with an empty result.
     */
    private static void executeLoginUnionToken(final Context context, final JSONObject loginUnionInfo, Map<String, String> header, final UnionUserInfo userInfo, final UnionCallback<String> resultCallback) {
        final String fullMethod = "user/login";
        postAsync(context, getV3DynamicUrl(fullMethod), loginUnionInfo, header, true, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String token = json.optString("token");
                        // The static refresh token is overwritten before the rest of the reply is
                        // checked, so it changes even when a later step in this block throws.
                        mRefreshToken = json.optString("refreshToken");
                        // getString throws when "expireIn" is absent, so a reply without it fails
                        // the login through the catch below, even if it contains a token.
                        final String expireIn = json.getString("expireIn");

                        // accountId, userName and thirdToken are filled from the reply only when
                        // the caller left them empty, so values already on userInfo take
                        // precedence over the server's.
                        if (TextUtils.isEmpty(userInfo.accountId)) {
                            userInfo.accountId = json.optString("uid3", "");
                        }
                        if (TextUtils.isEmpty(userInfo.userName)) {
                            userInfo.userName = json.optString("userName", "");
                        }
                        if (TextUtils.isEmpty(userInfo.thirdToken)) {
                            userInfo.thirdToken = json.optString("thirdToken", "");
                        }

                        userInfo.token = token;
                        userInfo.refreshToken = mRefreshToken;
                        userInfo.expireIn = expireIn;
                        // tokenTime is in seconds, the same unit as the ts fields sent in request
                        // bodies.
                        userInfo.tokenTime = System.currentTimeMillis() / 1000;
                        UnionTokenManager.getInstance().updateTokenV3(userInfo);

                        resultCallback.callback(code, token);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The generic network-error text with code 6310000 is used only when the
                        // server gave no message; otherwise the server's message and code are
                        // kept.
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                // Failures pass on the original callback code, which may be -2, -7 or -11,
                // together with this callback's result and union error codes and an empty string.
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(code, "");
            }
        });
    }

    public static String getAccessSecret() {
        return mAccessSecret;
    }

    public static String getUniSessionId() {
        return mDsid;
    }

    public static String getUnionDeviceId() {
        return mUnionDeviceId;
    }

    public static String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    /**
     * Language header value taken from the SDK's selected language, as opposed to
     * getSystemLanguage, which uses the device locale. Both are normalised by getLanguageStr.
     */
    private static String getLanguage(Context context) {
        return getLanguageStr(UnionLanguageManager.getInstance().getNdLanguage(context));
    }

    private static String getSystemLanguage(Context context) {
        return getLanguageStr(ExtraActionManager.getSysLocale());
    }

    /**
     * Turns a Locale into the language tag sent to the server. "in" becomes "id" because Java's
     * Locale can report that legacy code for Indonesian, and "tl" becomes "fil". Chinese with
     * country TW, HK or MO becomes "zh-Hant", while other Chinese stays "zh". A null locale or an
     * empty language gives "".
     */
    private static String getLanguageStr(Locale locale) {
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            String language = locale.getLanguage();
            switch (language) {
                case "in":
                    return "id";
                case "tl":
                    return "fil";
                case "zh":
                    if (TextUtils.equals("TW", locale.getCountry()) || TextUtils.equals("HK", locale.getCountry())
                            || TextUtils.equals("MO", locale.getCountry())) {
                        return "zh-Hant";
                    }
                    break;
                default:
                    break;
            }
            return language;
        }
        return "";
    }

    /**
     * Example: apiName "init" gives "<v3 host>/v3/<sub-channel>/app/<union app id>/init".
     * getV3PayDynamicUrl builds the same path on the pay host.
     */
    public static String getV3DynamicUrl(String apiName) {
        return UnionRequest.getApiHostV3() + "/v3/" + UnionGameSDK.getSubChannel() + "/app/" + UnionGameSDK.getUniAppId() + "/" + apiName;
    }

    public static String getV3PayDynamicUrl(String apiName) {
        return UnionRequest.getPayApiHostV3() + "/v3/" + UnionGameSDK.getSubChannel() + "/app/" + UnionGameSDK.getUniAppId() + "/" + apiName;
    }

    /**
     * Creates a payment order. The body and endpoint depend on whether payInfo.productList is set.
     * On success the reply's checksum is verified before the order id is returned, and
     * onGetOrderExtra may add a product gear taken from the reply.
     */
    public static void createOrder(final Context context, final UnionPayInfo payInfo, final UnionUserInfo userInfo, JSONObject payDataExt, final UnionCallback<UnionOrderInfo> resultCallback) {
        boolean isDefaultOrder = false;
        final String fullMethod;
        JSONObject order = new JSONObject();
        try {
            order.put("appId", UnionGameSDK.getUniAppId());
            order.put("channelAppId", UnionGameSDK.getAppId());
            order.put("channel", UnionGameSDK.getSubChannel());
            order.put("subChannel", "");
            order.put("orderAmount", String.valueOf(payInfo.amount));
            order.put("serverCode", payInfo.serverId);
            order.put("roleId", payInfo.roleId);
            // The extra data is sent as a JSON string, not a nested object, so the checksum covers
            // its URL-encoded text.
            order.put("extraData", payDataExt.toString());
            order.put("customData", payInfo.extra);
            order.put("gameOrderCode", payInfo.orderId);
            order.put("packageName", context.getPackageName());
            order.put("channelSdkVersion", UnionGameSDK.getSdkVersion(context));
            order.put("uniSdkVersion", UnionGameSDK.getSdkVersion(context));
            order.put("mobileModel", Build.MODEL);
            order.put("osVersion", Build.VERSION.RELEASE);
            order.put("jailBreak", 0);
            order.put("osType", 2);
            order.put("currency", payInfo.currency);
            order.put("realNameStatus", 0);
            order.put("uniqueIdentifier", mUnionDeviceId);
            order.put("uniqueVendorIdentifier", "");
            order.put("dsid", mDsid);
            order.put("unidid", mUnionDeviceId);
            order.put("userUniqueId", mUnionDeviceId);
            order.put("udId", DeviceUtils.getImei(context));
            order.put("openUdId", DeviceUtils.getAndroidId(context));
            order.put("idfa", "");
            order.put("aaId", AdvertisingIdClient.getInstance().getAdId(context));
            // A multi-item order sends the product list with uid3, while a single-item order sends
            // the product id, name and count with thirdAccountId. The server sees one field set or
            // the other, never both.
            if (!TextUtils.isEmpty(payInfo.productList)) {
                order.put("productList", payInfo.productList);
                order.put("uid3", userInfo.accountId);
            } else {
                order.put("productId", payInfo.productId);
                order.put("productName", payInfo.productName);
                order.put("productCount", String.valueOf(payInfo.count));
                order.put("thirdAccountId", userInfo.accountId);
            }
            order.put("idFv", "");
            order.put("buildSerial", "");
            order.put("reYunDeviceId", "");
            order.put("adChannelId", "");
            order.put("oaId", "");
            order.put("areaCode", payInfo.zoneId);
            addCheckSum(order, mAccessSecret);
        } catch (Exception e) {
        }


        Map<String, String> header = new HashMap<>();
        // The token is sent with a "Basic " prefix, which postAsync strips before checking whether
        // the token must be replaced.
        header.put("Authorization", "Basic " + userInfo.token);
        header.put("Language", getLanguage(context));
        // The endpoint is chosen in this order: a product list means a multi-item order, then one
        // specific sub-channel has its own create path, and everything else uses the default path,
        // the only case that marks isDefaultOrder.
        if (!TextUtils.isEmpty(payInfo.productList)) {
            // 多笔订单下单
            fullMethod = "multi/order/create";
        } else if ("amazon".equals(UnionGameSDK.getSubChannel())) {
            fullMethod = "amazon/order/create";
        } else {
            fullMethod = "order/create";
            isDefaultOrder = true;
        }
        // The response checksum is checked with filtering for the multi-item and sub-channel
        // endpoints and without it for the default order endpoint.
        final boolean isNeedFilter = !isDefaultOrder;
        postAsync(context, getV3PayDynamicUrl(fullMethod), order, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (resultCallback != null) {
                    resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                }
                if (code == 0) {
                    try {
                        String orderId = null;
                        JSONObject json = new JSONObject(result);
                        orderId = json.optString("orderCode");
                        // The reply is parsed a second time because checkSumIsValid removes
                        // "checksum" from the object it receives. The first parse, json, keeps its
                        // checksum for onGetOrderExtra.
                        if (!checkSumIsValid(context, new JSONObject(result), mAccessSecret, isNeedFilter, false)) {
                            resultCallback.setMessage(LanguageUtil.getString(context, R.string.nd_union_load_config_checksum_invalid));
                            resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                            resultCallback.callback(-2, null);
                            return;
                        }
                        // A verified reply with an empty orderCode falls through to the -2 result
                        // with the server's message.
                        if (!TextUtils.isEmpty(orderId)) {
                            UnionOrderInfo order = new UnionOrderInfo();
                            order.orderId = orderId;
                            onGetOrderExtra(json, order);
                            resultCallback.callback(code, order);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                } else if (code == -7) {
                    resultCallback.setMessage(resultMessage);
                    resultCallback.callback(-7, null);
                    return;
                } else if (code == -11) {
                    resultCallback.setMessage(resultMessage);
                    resultCallback.callback(-11, null);
                    return;
                }
                // Everything else, including a parse failure or a missing order code, is reported
                // as -2 with a null order.
                resultCallback.setMessage(resultMessage);
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.callback(-2, null);
            }
        });
    }

    /**
     * Same as the overload below with isRetry false.
     */
    public static void postAsync(Context context, String fullMethod, JSONObject params, Map<String, String> header, UnionCallback<String> callback) {
        postAsync(context, fullMethod, params, header, false, callback);
    }

    /**
     * Wraps the callback in a TokenRetryCallback that keeps the headers, URL, body and retry flag.
     * When the headers carry a non-empty Authorization token, UnionTokenManager.checkToken runs
     * first and postSync is called from its callback. Without a token, postSync runs on a
     * background thread.
     */
    public static void postAsync(Context context, String fullMethod, JSONObject params, Map<String, String> header, boolean isRetry, UnionCallback<String> callback) {
        UnionCallback<String> sendCallback = new TokenRetryCallback(header, context, fullMethod, params, isRetry, callback);
        String oldAccessToken = null;
        if (header != null && header.get("Authorization") != null) {
            // Example: "Basic abc123" becomes "abc123", which is compared with the token that
            // checkToken returns.
            oldAccessToken = header.get("Authorization").replace("Basic ", "");
        }
        if (!TextUtils.isEmpty(oldAccessToken)) {
            final String oldToken = oldAccessToken;
            UnionTokenManager.getInstance().checkToken(context, UnionGameSDK.getUserInfo(), oldAccessToken, new UnionCallback<String>() {
                @Override
                public void callback(int code, String newToken) {
                    // If the token check fails, the request is never sent, and the check's codes
                    // and message are forwarded with a null result.
                    if (code == 0) {
                        // The caller's header map is changed in place, and only when the new token
                        // is non-empty and differs from the old one.
                        if (!TextUtils.isEmpty(newToken) && !TextUtils.equals(newToken, oldToken)) {
                            header.remove("Authorization");
                            header.put("Authorization", "Basic " + newToken);
                        }
                        postSync(fullMethod, params, header, isRetry, sendCallback);
                    } else {
                        if (sendCallback != null) {
                            sendCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                            sendCallback.setMessage(getMessage());
                            sendCallback.callback(code, null);
                        }
                    }
                }
            });
        } else {
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    postSync(fullMethod, params, header, isRetry, sendCallback);
                }
            });
        }
    }

    /**
     * A POST with no extra headers and no retry, run on the calling thread.
     */
    public static void postSync(String fullMethod, JSONObject params, UnionCallback<String> callback) {
        postSync(fullMethod, params, null, false, callback);
    }

    /**
     * Runs getSync on a background thread.
     */
    public static void getAsync(final String url, final Map<String, String> header, final UnionCallback<String> callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                getSync(url, header, callback);
            }
        });
    }

    /**
     * Checks the order reply's checksum without filtering and, when it matches, copies a non-empty
     * "productId" into productGear. It removes "checksum" from the object it is given. A reply
     * without a checksum leaves the order unchanged.
     */
    private static void onGetOrderExtra(JSONObject payDataExt, UnionOrderInfo resultCallback) {
        String checksum = payDataExt.optString("checksum");
        boolean checkSuccess = false;
        if (TextUtils.isEmpty(checksum)) {
            LogUtils.d("onGetOrderExtra： checksum is null,return");
            return;
        }
        payDataExt.remove("checksum");
        // The local checksum is the MD5 of the parameter string from SortUtils.getParamsAsciiAsc
        // followed by "&key=" and mAccessSecret, the same recipe addCheckSum uses for requests.
        String localCheckSum = Md5Utils.getMD5(SortUtils.getParamsAsciiAsc(payDataExt, false) + "&key=" + mAccessSecret);

        if (checksumEquals(checksum, localCheckSum)) {
            checkSuccess = true;
        }

        if (checkSuccess) {
            String productGear = payDataExt.optString("productId");
            if (!TextUtils.isEmpty(productGear)) {
                resultCallback.productGear = productGear;
                LogUtils.d("使用服务端下发的的productGear");
            }
        }
    }

    /**
     * Sends a GET through OkHttp only and reports the raw body with code 0 on 2xx. It sets no
     * shadow, trans-id or region headers and adds no debug logging.
     */
    public static void getSync(String url, Map<String, String> headerMap, UnionCallback<String> callback) {
        UnionCallback<String> resultCallback = new UnionResponseCallback(callback);
        final String fullUrl = UnionRequest.buildFullRequestUrl(url);
        if (TextUtils.isEmpty(fullUrl)) {
            resultCallback.setErrorCode(0, 6310000);
            String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
            resultCallback.setMessage(errorInfo);
            resultCallback.callback(-2, "");
            return;
        }

        if (UnionRequest.isUserOKHttp()) {
            LogUtils.d("use okhttp");
            Request.Builder builder = new Request.Builder().url(fullUrl);
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            int requestId = NetworkListener.getNextRequestId();
            OkHttpClient client = OkHttpManager.getInstance()
                    .getOkHttpClient(UnionGameSDK.getContext())
                    .newBuilder()
                    .eventListenerFactory(NetworkListener.get(String.valueOf(requestId)))
                    .build();
            Call call = client.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Same failure mapping as the POST helpers: a timeout gives 6310001, anything
                    // else gives 6310000, with callback code -2 and a timing upload afterwards.
                    int errorCode = 6310000;
                    String info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                    if (e != null) {
                        e.printStackTrace();
                        if (e instanceof UnknownHostException) {
                            errorCode = 6310000;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                        } else if (e instanceof SocketTimeoutException) {
                            errorCode = 6310001;
                            info = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out);
                        }
                    }
                    resultCallback.setErrorCode(0, errorCode);
                    String errorInfo = info + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                    resultCallback.setMessage(errorInfo);
                    resultCallback.callback(-2, "");
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        String ret = response.body().string();
                        String header = ApiMsgHandleUtils.parseHeaderErrorCode(response.headers());
                        String retMessage = TextUtils.isEmpty(header) ? ret : ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), ret, header);
                        int errorCode = 0;
                        if (!TextUtils.isEmpty(header) && TextUtils.isDigitsOnly(header)) {
                            errorCode = Integer.valueOf(header);
                        }
                        resultCallback.setUnionErrorCode(errorCode);
                        resultCallback.callback(0, retMessage);
                    } else {
                        int serverCode = 0;
                        if (response != null) {
                            serverCode = response.code();
                        }
                        // 6310000 plus the HTTP status, for example 429 gives 6310429.
                        int errorCode = 6310000 + serverCode;
                        resultCallback.setErrorCode(0, errorCode);
                        String errorInfo = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errorCode);
                        resultCallback.setMessage(errorInfo);
                        resultCallback.callback(-2, "");
                    }
                    UnionRequest.uploadLogRequestTime(requestId, fullUrl);
                }
            });
            return;
        }
        // Without OkHttp enabled, no request is made: the callback gets -2 at once with this fixed
        // message.
        resultCallback.setMessage("暂不支持非OkHttp类型网络请求");
        resultCallback.callback(-2, "");
    }

    /**
     * When userInfo.token is already a JSON object with "uid" and either "token" or "accessToken",
     * it is passed through as is. Otherwise it is wrapped, for example token "abc" becomes
     * {"uid":<accountId>,"appId":…,"channelId":<sub-channel>,"token":"abc","userFrom":…}. A token
     * that doesn't parse as JSON always takes the wrapping path.
     */
    private static String getToken3(UnionUserInfo userInfo) {
        JSONObject json = null;
        String token = userInfo.token;
        try {
            json = new JSONObject(token);
        } catch (Exception e) {
        }
        if (json != null && json.has("uid") && (json.has("token") || json.has("accessToken"))) {
            return json.toString();
        } else {
            String uid = userInfo.accountId;
            JSONObject out = new JSONObject();
            try {
                out.put("uid", uid);
                out.put("appId", UnionGameSDK.getAppId());
                out.put("channelId", UnionGameSDK.getSubChannel());
                out.put("token", token);
                out.put("userFrom", userInfo.userFrom);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return out.toString();
        }
    }

    /**
     * Reports the start of a role-list sync, then fetches pages from pageNum on, collecting the
     * encrypted page strings in a fresh list shared by every page request.
     */
    public static void syncUserRoleList(final Context context, final int pageNum, final int pageSize, UnionUserInfo userInfo) {
        TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform).reportStart();
        List<String> rolesResponseList = new ArrayList<>();
        syncUserRoleList(context, pageNum, pageSize, rolesResponseList, userInfo);
    }

    /**
     * Requests one page and, on the last page, decrypts and checks every collected page, merges
     * their Roles arrays and caches the result. Each page is a separate signed postAsync. Any
     * failed step reports a failure event and stops without caching.
     */
    private static void syncUserRoleList(final Context context, final int pageNum, final int pageSize, final List<String> rolesResponseList, final UnionUserInfo userInfo) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("appId", UnionGameSDK.getUniAppId());
            requestBody.put("channel", UnionGameSDK.getSubChannel());
            requestBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            requestBody.put("dsid", mDsid);
            requestBody.put("unidid", mUnionDeviceId);
            requestBody.put("nonce", StringUtils.generateUUID(8));
            // pageNum and pageSize are sent as strings, so addCheckSum URL-encodes them like the
            // other string fields.
            requestBody.put("pageNum", String.valueOf(pageNum));
            requestBody.put("pageSize", String.valueOf(pageSize));
            addCheckSum(requestBody, mAccessSecret);
        } catch (JSONException ex) {
            TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform)
                    .message("RequestBody build failed: " + ex.getMessage()).reportFailure();
            return;
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        if (userInfo != null) {
            header.put("Authorization", "Basic " + userInfo.token);
        }
        postAsync(context, getV3DynamicUrl("roles"), requestBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String result) {
                if (resultCode == 0 && !TextUtils.isEmpty(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                    } catch (Throwable e) {
                        TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform)
                                .resultCode(getResultCode()).callbackCode(resultCode).message("ResponseData parse failed: " + e.getMessage()).reportFailure();
                        return;
                    }

                    // Each page carries its roles as one encrypted string in "result". An empty
                    // string ends the sync with an "EncryptData empty" failure.
                    String encryptData = json.optString("result");
                    if (!TextUtils.isEmpty(encryptData)) {
                        rolesResponseList.add(encryptData);

                        int count = json.optInt("count");
                        boolean isDone = true;
                        // Paging stops when count is 0 or less, or when the pages fetched so far
                        // cover it. Example with count 45 and pageSize 20: after page 1 20 < 45 so
                        // page 2 is requested, 40 < 45 so page 3 is requested, and after page 3 60
                        // ≥ 45 so all three pages are merged.
                        if (count <= 0 || count <= pageNum * pageSize) {
                            isDone = true;
                        } else {
                            // 继续请求下一页
                            syncUserRoleList(context, pageNum + 1, pageSize, rolesResponseList, userInfo);
                            return;
                        }
                        /**
                         * 所有的数据拉取完成，聚合处理，和上传结果
                         */
                        JSONArray rolelist = new JSONArray();
                        int currentGameId = 0;
                        for (String encryptedRoleList : rolesResponseList) {
                            JSONObject encryptItem;
                            try {
                                // Each page is decrypted with the access secret at the time of
                                // merging. One page that fails to decrypt or parse aborts the
                                // whole sync.
                                encryptItem = new JSONObject(new String(EncryptTool.AesDecryptWithKey(encryptedRoleList, getAccessSecret())));
                            } catch (Throwable e) {
                                TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform).resultCode(getResultCode())
                                        .callbackCode(resultCode).message("EncryptData parse failed: " + e.getMessage()).reportFailure();
                                return;
                            }

                            // 校验当前gameId是否是同一个游戏
                            int gameId = encryptItem.optInt("GameId");
                            // The first non-zero GameId becomes the reference, and every page,
                            // including that one, must carry the same GameId.
                            if (currentGameId == 0 && gameId != 0) {
                                currentGameId = gameId;
                            }

                            // 校验返回的AppId，GameId，PlatformId，AccountId是同一个
                            String appId = encryptItem.optString("AppId");
                            String accountId = encryptItem.optString("AccountId");

                            // A page is accepted only if its AppId, AccountId and PlatformId match
                            // the current app and user and its GameId matches the reference. One
                            // mismatch aborts the sync with nothing cached.
                            if (appId.equals(UnionGameSDK.getUniAppId())
                                    && accountId.equals(userInfo.accountId)
                                    && gameId != 0 && gameId == currentGameId
                                    && encryptItem.optInt("PlatformId") == userInfo.platform
                                    ) {
                                JSONArray roles = encryptItem.optJSONArray("Roles");
                                if (roles != null) {
                                    for (int i = 0, roleCount = roles.length(); i < roleCount; i++) {
                                        rolelist.put(roles.opt(i));
                                    }
                                }
                            } else {
                                TrackEventBuilder.create(context).gameId(currentGameId).accountId(userInfo.accountId).platform(userInfo.platform)
                                        .resultCode(getResultCode()).callbackCode(resultCode).message("ResponsePage match failed").reportFailure();
                                return;
                            }
                        }

                        // Cache key "platform_accountId", for example platform 3 and account "u1"
                        // give "3_u1".
                        String key = String.format("%s_%s", userInfo.platform, userInfo.accountId);
                        if (SdkPreferences.setUserRoleList(context, key, rolelist.toString())) {
                            TrackEventBuilder.create(context).gameId(currentGameId).accountId(userInfo.accountId).platform(userInfo.platform)
                                    .reportSuccess(rolelist.length() == 0);
                        } else {
                            TrackEventBuilder.create(context).gameId(currentGameId).accountId(userInfo.accountId).platform(userInfo.platform)
                                    .resultCode(getResultCode()).callbackCode(resultCode).message("ResponseList cache failed").reportFailure();
                        }
                    } else {
                        TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform).resultCode(getResultCode()).callbackCode(resultCode).message("EncryptData empty failed").reportFailure();
                    }
                } else {
                    // When the callback holds no message, the raw result text is used as the
                    // failure message.
                    String failMessage = getMessage();
                    if (TextUtils.isEmpty(failMessage)) {
                        failMessage = result;
                    }
                    TrackEventBuilder.create(context).accountId(userInfo.accountId).platform(userInfo.platform).resultCode(getResultCode()).callbackCode(resultCode).message(failMessage).reportFailure();
                }
            }
        });
    }

    /**
     * Requests credentials from customer/file-provider for the logged-in user taken from
     * UnionGameSDK. The Authorization header is added only when a user is present, and a success
     * reply is passed to the caller as raw text.
     */
    public static void getOSSToken(final Context context, final UnionCallback<String> resultCallback) {
        JSONObject jsonBody = new JSONObject();
        UnionUserInfo userInfo = UnionGameSDK.getUserInfo();
        try {
            jsonBody.put("appId", UnionGameSDK.getUniAppId());
            jsonBody.put("channel", UnionGameSDK.getSubChannel());
            jsonBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            jsonBody.put("dsid", mDsid);
            jsonBody.put("unidid", mUnionDeviceId);
            jsonBody.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(jsonBody, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        if (userInfo != null) {
            header.put("Authorization", "Basic " + userInfo.token);
        }
        postAsync(context, getV3DynamicUrl("customer/file-provider"), jsonBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        resultCallback.callback(0, result);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * Requests customer-center login data built from the Intent's string extras. An absent extra
     * is null, and Android's put with null drops the key, so missing extras are left out of the
     * body and the checksum. pageIndexKey is added only when non-empty.
     */
    public static void getCustomerCenterData(final Context context, UnionUserInfo userInfo, Intent intent, final UnionCallback<String> resultCallback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("areaCode", intent.getStringExtra("areaCode"));
            jsonBody.put("serverCode", intent.getStringExtra("serverCode"));
            jsonBody.put("serverName", intent.getStringExtra("serverName"));
            jsonBody.put("roleId", intent.getStringExtra("roleId"));
            jsonBody.put("roleName", intent.getStringExtra("roleName"));
            jsonBody.put("accountId", intent.getStringExtra("accountId"));
            jsonBody.put("accountSign", intent.getStringExtra("accountSign"));
            jsonBody.put("gameSign", intent.getStringExtra("gameSign"));
            String pageIndexKey = intent.getStringExtra("pageIndexKey");
            if (!TextUtils.isEmpty(pageIndexKey)) {
                jsonBody.put("pageIndexKey", pageIndexKey);
            }
            jsonBody.put("appId", UnionGameSDK.getUniAppId());
            jsonBody.put("channel", UnionGameSDK.getSubChannel());
            jsonBody.put("unidid", mUnionDeviceId);
            jsonBody.put("dsid", mDsid);
            jsonBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            jsonBody.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(jsonBody, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        if (userInfo != null) {
            header.put("Authorization", "Basic " + userInfo.token);
        }
        postAsync(context, getV3DynamicUrl("customer/generate-login-data"), jsonBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        resultCallback.callback(0, result);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * Requests customer-center data without any Authorization header and returns only the reply's
     * "url" field. optString gives "" when it is absent, so that case still reports 0 with an
     * empty URL.
     */
    public static void getCustomerCenterDataWithoutLogin(final Context context, final UnionCallback<String> resultCallback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("appId", UnionGameSDK.getUniAppId());
            jsonBody.put("channel", UnionGameSDK.getSubChannel());
            jsonBody.put("unidid", mUnionDeviceId);
            jsonBody.put("dsid", mDsid);
            jsonBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            jsonBody.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(jsonBody, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        postAsync(context, getV3DynamicUrl("customer/generate-not-login-data"), jsonBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                if (code == 0) {
                    try {
                        String url = new JSONObject(result).optString("url");
                        resultCallback.callback(0, url);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * Fetches an activity's details. accountId falls back to "" without a user, and actCode and
     * businessRule are sent as given; a null one is dropped from the body. A success reply is
     * passed to the caller as raw text.
     */
    public static void getActivityDetail(final Context context, UnionUserInfo userInfo, String businessRule, String actCode, final UnionCallback<String> resultCallback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("appId", UnionGameSDK.getUniAppId());
            jsonBody.put("channel", UnionGameSDK.getSubChannel());
            jsonBody.put("dsid", mDsid);
            jsonBody.put("unidid", mUnionDeviceId);
            jsonBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            jsonBody.put("nonce", StringUtils.generateUUID(8));
            jsonBody.put("accountId", userInfo != null ? userInfo.accountId : "");
            jsonBody.put("actCode", actCode);
            jsonBody.put("businessRule", businessRule);
            addCheckSum(jsonBody, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        if (userInfo != null) {
            header.put("Authorization", "Basic " + userInfo.token);
        }
        postAsync(context, getV3DynamicUrl("act/detail"), jsonBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        resultCallback.callback(0, result);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * Creates an activity order. Most fields come from the "activityExtra" extra, a JSON object
     * with capitalised keys. If it is missing or malformed, every field taken from it stays "",
     * and only packageName falls back to the app's own package.
     */
    public static void createActivityOrder(final Context context, UnionUserInfo userInfo, Intent intent, String platformSdkVersion, String activityCredential, final UnionCallback<String> resultCallback) {
        String customData = intent.getStringExtra("customData");
        if (TextUtils.isEmpty(customData)) {
            customData = "";
        }
        String payDataExt = intent.getStringExtra("payDataExt");
        if (TextUtils.isEmpty(payDataExt)) {
            payDataExt = "";
        }
        String activityExtra = intent.getStringExtra("activityExtra");
        if (TextUtils.isEmpty(activityExtra)) {
            activityExtra = "";
        }
        String actCode = "";
        String serverId = "";
        String roleId = "";
        String itemId = "";
        String productName = "";
        String orderAmount = "";
        String packageName = "";
        try {
            JSONObject activityExtraInfo = new JSONObject(activityExtra);
            actCode = activityExtraInfo.optString("ActCode");
            serverId = activityExtraInfo.optString("ServerId");
            roleId = activityExtraInfo.optString("RoleId");
            itemId = activityExtraInfo.optString("ItemId");
            productName = activityExtraInfo.optString("ProductName");
            orderAmount = activityExtraInfo.optString("Amount");
            packageName = activityExtraInfo.optString("PackageName");
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = DeviceUtils.getPackageName(context);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("appId", UnionGameSDK.getUniAppId());
            jsonBody.put("channel", UnionGameSDK.getSubChannel());
            jsonBody.put("dsid", mDsid);
            jsonBody.put("productId", itemId);
            // productCount is the number 1 while osType is the string "2". addCheckSum copies
            // non-strings as they are and URL-encodes strings, so the types matter to the
            // checksum.
            jsonBody.put("productCount", 1);
            jsonBody.put("orderAmount", orderAmount);
            jsonBody.put("actCode", actCode);
            jsonBody.put("serverCode", serverId);
            jsonBody.put("roleId", roleId);
            jsonBody.put("payDataExt", payDataExt);
            jsonBody.put("customData", customData);
            jsonBody.put("unidid", mUnionDeviceId);
            jsonBody.put("activityCredential", activityCredential);
            jsonBody.put("packageName", packageName);
            jsonBody.put("platformSdkVersion", platformSdkVersion);
            jsonBody.put("mobileModel", DeviceUtils.getDeviceMode());
            jsonBody.put("osVersion", DeviceUtils.getFirmwareVersion());
            jsonBody.put("osType", "2");
            jsonBody.put("thirdAccountId", userInfo != null ? userInfo.accountId : "");
            // productName is URL-encoded as GBK before signing, and addCheckSum encodes that text
            // again as UTF-8 for the checksum input only. Example: "a b" is sent as "a+b" and
            // signed as "a%2Bb".
            jsonBody.put("productName", URLEncoder.encode(productName, "GBK"));
            jsonBody.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            jsonBody.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(jsonBody, mAccessSecret);
        } catch (Exception e) {

        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        if (userInfo != null) {
            header.put("Authorization", "Basic " + userInfo.token);
        }
        postAsync(context, getV3DynamicUrl("act/order/create"), jsonBody, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        // Success returns a small JSON string built from the sender's result code
                        // and message, for example {"code":1,"msg":"ok"}. A null message becomes
                        // the text "null", quoted with escaping by JSONObject.quote.
                        resultCallback.callback(0, "{\"code\":" + resultCode + ",\"msg\":" + JSONObject.quote(String.valueOf(resultMessage)) + "}");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * Checks a reply's checksum. It removes "checksum" from the object it is given, builds the MD5
     * of SortUtils.getParamsAsciiAscFilterMsgTemp(json, isNeedFilter) + "&key=" + secret, and
     * compares. On a mismatch it logs both values and posts a ChecksumFailureTask to the main
     * thread. A missing checksum compares "" with the computed value and so fails. A null object
     * returns false without any UI.
     */
    public static boolean checkSumIsValid(Context context, JSONObject jsonData, String secret, boolean isNeedFilter, boolean onlyToast) {
        if (jsonData != null) {
            String serverChecksum = jsonData.optString("checksum", "");
            jsonData.remove("checksum");
            String clientCheckSum = Md5Utils.getMD5(SortUtils.getParamsAsciiAscFilterMsgTemp(jsonData, isNeedFilter) + "&key=" + secret);
            if (checksumEquals(serverChecksum, clientCheckSum)) {
                return true;
            } else {
                Log.e("hwsdk", "loadConfg->serverChecksum=" + serverChecksum + ",clientCheckSum=" + clientCheckSum);
                new Handler(context.getMainLooper()).post(new ChecksumFailureTask(context, onlyToast));
            }
        }
        return false;
    }

    /**
     * Both null count as equal and exactly one null as unequal. Otherwise the two strings are
     * compared as UTF-8 bytes with MessageDigest.isEqual.
     */
    private static boolean checksumEquals(String expected, String actual) {
        if (expected == null || actual == null) {
            return expected == actual;
        }
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), actual.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Loads the app config. The body is signed with a fresh 16-character random secret rather than
     * mAccessSecret. That secret is then attached after signing, as the output of
     * EncryptTool.AesEncrypt, so the "secret" field is not covered by the checksum. The plain
     * secret is handed to LoadConfigCallback along with the retry-dialog flag.
     */
    public static void loadConfig(final Context context, final boolean isShowRetryDialog, final UnionCallback<String> callback) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String secret = StringUtils.generateUUID(16);
        JSONObject object = new JSONObject();
        try {
            object.put("appId", UnionGameSDK.getUniAppId());
            object.put("channel", UnionGameSDK.getSubChannel());
            object.put("platformId", UnionGameSDK.getPlatformId());
            object.put("subChannelId", "");
            object.put("channelAppId", UnionGameSDK.getAppId());
            // The os field here is the string "2", while the init request sends "android".
            object.put("os", "2");
            object.put("sdkVersion", UnionGameSDK.getSdkVersion(context));
            object.put("appVersion", UnionTool.getAppVersion(context));
            object.put("ts", timestamp);
            object.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(object, secret);
            object.put("secret", new String(EncryptTool.AesEncrypt(secret)));
        } catch (Exception e) {
        }
        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        // Both the SDK's selected language and the device's own language are sent, as Language and
        // SystemLanguage.
        header.put("SystemLanguage", getSystemLanguage(context));
        // The load-config analytics event is uploaded before the request is sent, whatever its
        // outcome.
        AnalyHelper.uploadLoadConfig(context, UnionGameSDK.getUniAppId(), UnionGameSDK.getPlatformId(), UnionGameSDK.getSubChannel(), UnionGameSDK.getSdkVersion(context));
        postAsync(context, getV3DynamicUrl("config/load"), object, header, true, new LoadConfigCallback(context, secret, callback, isShowRetryDialog));
    }

    /**
     * Shows a one-button message. On the channel where isNdChannel is true the alert goes through
     * an SDK message whose callback does nothing, so resultCallback is not invoked on that path.
     * On other channels, confirming calls resultCallback with the stored code and result and then
     * sends a NOTIFY_LOGOUT action.
     */
    private static void showLogoutDialog(final Context context, final String loadConfigMsg, final UnionCallback<String> resultCallback, final int code, final String result) {
        String confirmText = LanguageUtil.getString(context, R.string.nd_union_alert_default_confirm_tip);
        if (UnionGameSDK.isNdChannel()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("content", loadConfigMsg);
            bundle.putString("confirmText", confirmText);
            UnionGameSDK.sendMessage(context, "show_alert_dialog", bundle, new UnionCallback<String>() {
                @Override
                public void callback(final int code, String type) {
                }
            });
        } else {
            new AlertDialog(context, "", loadConfigMsg, confirmText, new AlertCallback() {
                @Override
                public void confirm() {
                    if (resultCallback != null) {
                        resultCallback.callback(code, result);
                    }
                    Intent intent = new Intent();
                    intent.setAction("NOTIFY_LOGOUT");
                    UnionGameSDK.extraAction(context, intent, null);
                }

                @Override
                public boolean closable() {
                    return true;
                }
            }).show();
        }
    }

    /**
     * Reports an echo event directly to the echoLogPath address from the Bundle. The body is not
     * signed and uses getAppId rather than the union app id. It goes through postAsync without
     * headers or retry, and the result is only logged. An empty path sends nothing.
     */
    public static void netEchoEventDegrade(final Context context, final Bundle data) {
        String logAddr = data.getString("echoLogPath");
        if (!TextUtils.isEmpty(logAddr)) {
            JSONObject params = new JSONObject();
            try {
                params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                // Null session ids are replaced with "" so that the dsid and unidid keys are
                // always present in this body.
                params.put("dsid", TextUtils.isEmpty(mDsid) ? "":mDsid);
                params.put("nonce", StringUtils.generateUUID(8));
                params.put("appId", UnionGameSDK.getAppId());
                params.put("unidid", TextUtils.isEmpty(mUnionDeviceId) ? "":mUnionDeviceId);
                params.put("channel", UnionGameSDK.getSubChannel());
                params.put("appVersion", UnionTool.getAppVersion(context));
                params.put("category", data.getString("category"));
                params.put("eventName", data.getString("eventName"));
                params.put("eventCode", data.getString("eventCode"));
                params.put("eventExtra", data.getString("eventExtra"));
            } catch (Exception ex) {
            }
            postAsync(logAddr, params, new UnionCallback<String>() {
                @Override
                public void callback(int code, String result) {
                    LogUtils.d("NetEchoEventDegrade report：["+code+"]"+result);
                }
            });
        }
    }

    /**
     * Asks the server to verify the current token. On code 0 the reply's checksum is checked; a
     * mismatch gives -2 with the checksum-invalid text, and a reply that doesn't parse is only
     * logged. Every other path forwards the sender's code with an empty result.
     */
    public static void verifyUnionToken(final Context context, UnionUserInfo userInfo, final UnionCallback<String> resultCallback) {
        JSONObject loginUnionInfo = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            loginUnionInfo.put("appId", UnionGameSDK.getUniAppId());
            loginUnionInfo.put("channel", UnionGameSDK.getSubChannel());
            loginUnionInfo.put("dsid", mDsid);
            String mac = DeviceUtils.getMac(context);
            loginUnionInfo.put("maddr", TextUtils.isEmpty(mac) ? "" : new String(EncryptTool.AesEncrypt(mac)));
            if (!TextUtils.isEmpty(deviceIdentifier)) {
                loginUnionInfo.put("deviceIdentifier", deviceIdentifier);
            }
            loginUnionInfo.put("unidid", mUnionDeviceId);
            loginUnionInfo.put("token", userInfo.token);
            loginUnionInfo.put("ts", timestamp);
            loginUnionInfo.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(loginUnionInfo, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        postAsync(context, getV3DynamicUrl("user/token/verify"), loginUnionInfo, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                if (code == 0) {
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        if (!checkSumIsValid(context, jsonData, mAccessSecret, false, false)) {
                            resultCallback.setMessage(LanguageUtil.getString(context, R.string.nd_union_load_config_checksum_invalid));
                            resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                            resultCallback.callback(-2, null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String resultMessage = getMessage();
                resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(code, "");
            }
        });
    }

    /**
     * Requests an access code for the given account and role. On success it returns a newly built
     * payload with appId, channel, dsid and the code as "oneTimeToken", signed with mAccessSecret.
     * A missing accessCode becomes "", which addCheckSum leaves out of the checksum.
     */
    public static void getOneTimeToken(final Context context, String accountId, String accountSign, String gameSign, UnionUserInfo userInfo, UnionRoleInfo roleInfo, final UnionCallback<String> resultCallback) {
        JSONObject loginUnionInfo = new JSONObject();
        try {
            loginUnionInfo.put("appId", UnionGameSDK.getUniAppId());
            loginUnionInfo.put("channel", UnionGameSDK.getSubChannel());
            loginUnionInfo.put("unidid", mUnionDeviceId);
            loginUnionInfo.put("dsid", mDsid);
            loginUnionInfo.put("uid3", userInfo.accountId);
            loginUnionInfo.put("accountId", accountId);
            loginUnionInfo.put("accountSign", accountSign);
            loginUnionInfo.put("gameSign", gameSign);
            loginUnionInfo.put("areaCode", roleInfo.zoneId);
            loginUnionInfo.put("roleId", roleInfo.roleId);
            loginUnionInfo.put("serverCode", roleInfo.serverId);
            loginUnionInfo.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            loginUnionInfo.put("nonce", StringUtils.generateUUID(8));
            addCheckSum(loginUnionInfo, mAccessSecret);
        } catch (Exception e) {
        }

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Basic " + userInfo.token);
        header.put("Language", getLanguage(context));
        postAsync(context, getV3DynamicUrl("user/token/getcode"), loginUnionInfo, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String accessCode = json.optString("accessCode");
                        // 传递信息
                        JSONObject loginInfo = new JSONObject();
                        loginInfo.put("appId", UnionGameSDK.getUniAppId());
                        loginInfo.put("channel", UnionGameSDK.getSubChannel());
                        loginInfo.put("dsid", mDsid);
                        loginInfo.put("oneTimeToken", accessCode);
                        addCheckSum(loginInfo, mAccessSecret);
                        resultCallback.callback(0, loginInfo.toString());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                resultCallback.callback(-2, "");
            }
        });
    }

    /**
     * 刷新token
     */
    public static void doRefreshToken(Context context, String refreshToken, final UnionCallback<String> resultCallback) {
        // A null argument falls back to the refresh token stored by the last login or refresh. An
        // empty string is sent as it is.
        if (refreshToken == null) {
            refreshToken = mRefreshToken;
        }
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The nonce here is a full 36-character UUID string instead of the 8-character value used
        // elsewhere; it only has to be signed like any other field.
        final String nonce = UUID.randomUUID().toString();
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("appId", UnionGameSDK.getUniAppId());
            postParams.put("channel", UnionGameSDK.getSubChannel());

            postParams.put("refreshToken", refreshToken);
            postParams.put("ts", timestamp);
            postParams.put("nonce", nonce);
            postParams.put("dsid", mDsid);
            addCheckSum(postParams, mAccessSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> header = new HashMap<>();
        header.put("Language", getLanguage(context));
        postAsync(context, getV3DynamicUrl("user/token/refresh_token"), postParams, header, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                String resultMessage = getMessage();
                int resultCode = getResultCode();
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // optString gives "" when the reply has no "refreshToken", which then
                        // replaces the stored token.
                        mRefreshToken = json.optString("refreshToken");
                        json.optString("expireIn");
                        resultCallback.callback(0, result);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultCode = 6310000;
                            resultMessage = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error)
                                    + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
                        }
                    }
                }
                resultCallback.setErrorCode(resultCode, getUnionErrorCode());
                resultCallback.setMessage(resultMessage);
                // Unlike most endpoints, a failure here passes on the original callback code,
                // which may be -7 or -11, rather than -2.
                resultCallback.callback(code, "");
            }
        });
    }

    /**
     * Signs a body in place. Non-empty strings are URL-encoded as UTF-8 with "+" turned into
     * "%20", "*" into "%2A" and "%7E" back into "~", empty strings are left out, and other values
     * are copied as they are. The resulting map goes through SortUtils.getParamsAsciiAsc, "&key="
     * + secret is appended, and the MD5 is stored as "checksum". Example: {"a":"x y","b":""} is
     * signed from {"a":"x%20y"}, while "b" stays in the body unsigned. A null body is left
     * untouched.
     */
    public static void addCheckSum(JSONObject jsonData, String secret) {
        JSONObject params = new JSONObject();
        if (jsonData != null) {
            Iterator<String> it = jsonData.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    if (jsonData.get(key) instanceof String) {
                        if (!TextUtils.isEmpty(jsonData.optString(key, ""))) {
                            // The encoded values are used only to build the checksum string;
                            // jsonData itself keeps the original unencoded text.
                            params.put(key, URLEncoder.encode(jsonData.optString(key), "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
                        }
                    } else {
                        params.put(key, jsonData.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String checksum = SortUtils.getParamsAsciiAsc(params, false);
            String key = Md5Utils.getMD5(checksum + "&key=" + secret);
            try {
                jsonData.put("checksum", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs postSync on a background thread with no extra headers and no retry; netEchoEventDegrade
     * uses it for its event report.
     */
    public static void postAsync(final String url, final JSONObject payload, final UnionCallback<String> resultCallback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                postSync(url, payload, resultCallback);
            }
        });
    }
}
