// The union request layer's legacy (v1) entry points. The union server keeps no v1 API for this
// game: the v1 operations go to the same V3 API, and the legacy form posts (login limit, order
// push) are plain form POSTs to the URL the caller gives, answered with the raw response body.
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.ThreadUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UnionRequestV1 {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    public static void createActivityOrder(Context context, UnionUserInfo userInfo, Intent intent, String orderUrl, String uni, String gameCode,
                                           String zoneId, UnionCallback<String> callback) {
        UnionRequestV3.createActivityOrder(context, userInfo, intent, zoneId, gameCode, callback);
    }

    public static void createOrder(Context context, String productName, String productDesc, int quantity, UnionPayInfo payInfo,
                                   UnionUserInfo userInfo, JSONObject extra, String orderUrl, UnionCallback<UnionOrderInfo> callback) {
        UnionRequestV3.createOrder(context, payInfo, userInfo, extra, callback);
    }

    public static void getActivityDetail(Context context, UnionUserInfo userInfo, String orderUrl, String uni, String gameCode, String zoneId,
                                         UnionCallback<String> callback) {
        UnionRequestV3.getActivityDetail(context, userInfo, gameCode, zoneId, callback);
    }

    public static void getOneTimeToken(Context context, String toAccountId, String accountSign, String gameSign, UnionUserInfo userInfo,
                                       UnionRoleInfo roleInfo, UnionCallback<String> callback) {
        UnionRequestV3.getOneTimeToken(context, toAccountId, accountSign, gameSign, userInfo, roleInfo, callback);
    }

    public static String getUniSessionId() {
        return UnionRequestV3.getUniSessionId();
    }

    public static void requestUnionToken(Context context, UnionUserInfo userInfo, UnionCallback<String> callback) {
        UnionRequestV3.requestUnionToken(context, userInfo, callback);
    }

    /** Form POST of params (UTF-8 URL-encoded) on a worker thread. */
    public static void postAsync(final String url, Map<String, String> params, final UnionCallback<String> callback) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final String body = form.toString();
        ThreadUtils.runOnSubThread(() -> postSync(url, body, callback));
    }

    /**
     * Posts the form body and answers (0, response body); an HTTP error answers -2 with
     * 6310000 + status, an I/O failure -2 with 6310000 (6310001 on a timeout).
     */
    public static void postSync(String url, String body, UnionCallback<String> callback) {
        Context ctx = UnionGameSDK.getContext();
        int errorCode;
        String info;
        try {
            Request request = new Request.Builder().url(UnionRequest.buildFullRequestUrl(url)).post(RequestBody.create(FORM, body)).build();
            try (Response response = OkHttpManager.getInstance().getOkHttpClient(ctx).newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String text = response.body() == null ? "" : response.body().string();
                    if (callback != null) {
                        callback.callback(0, text);
                    }
                    return;
                }
                errorCode = 6310000 + response.code();
                info = LanguageUtil.getString(ctx, R.string.nd_union_error_server_busy);
            }
        } catch (SocketTimeoutException e) {
            errorCode = 6310001;
            info = LanguageUtil.getString(ctx, R.string.nd_union_net_time_out);
        } catch (IOException | IllegalArgumentException e) {
            errorCode = 6310000;
            info = LanguageUtil.getString(ctx, R.string.nd_union_net_error);
        }
        if (callback != null) {
            callback.setErrorCode(0, errorCode);
            callback.setMessage(info + LanguageUtil.getString(ctx, R.string.nd_union_error_code, errorCode));
            callback.callback(-2, "");
        }
    }
}
