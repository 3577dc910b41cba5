// Stand-in for the vendor union SDK's response helper: the union server names its error code in
// the x-err-code response header; the code is appended to the envelope's message.
package com.nd.union.util;

import android.content.Context;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;

public class ApiMsgHandleUtils {
    public static final String HEADER_ERROR_CODE = "x-err-code";

    public static String parseHeaderErrorCode(Headers headers) {
        String code = headers == null ? null : headers.get(HEADER_ERROR_CODE);
        return code == null ? "" : code.trim();
    }

    public static String parseHeaderErrorCode(Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (HEADER_ERROR_CODE.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0).trim();
                }
            }
        }
        return "";
    }

    /** The body with "(error code: N)" after its message; the body unchanged if it is no JSON envelope. */
    public static String rspMsgAppendCode(Context context, String body, String headerCode) {
        if (TextUtils.isEmpty(headerCode) || !TextUtils.isDigitsOnly(headerCode)) {
            return body;
        }
        try {
            JSONObject json = new JSONObject(body);
            json.put("message", json.optString("message") + LanguageUtil.getString(context, R.string.nd_union_error_code, Integer.parseInt(headerCode)));
            return json.toString();
        } catch (Exception e) {
            return body;
        }
    }
}
