// The union request layer's token manager: keeps the logged-in union user (token, refresh token,
// expiry), hands out a valid token and refreshes it through user/token/refresh_token when it is
// within a minute of its expiry.
package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ThreadUtils;

import org.json.JSONObject;

public class UnionTokenManager {
    static final long REFRESH_MARGIN_SECONDS = 60;
    private static final UnionTokenManager INSTANCE = new UnionTokenManager();
    private volatile UnionUserInfo user;

    public static UnionTokenManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the user that user/login just filled. */
    public void updateTokenV3(UnionUserInfo userInfo) {
        user = userInfo;
    }

    UnionUserInfo getUser() {
        return user;
    }

    /** Forgets the union session (logout). */
    public void clear() {
        user = null;
    }

    boolean canRefresh() {
        UnionUserInfo u = user;
        return u != null && !TextUtils.isEmpty(u.refreshToken);
    }

    /**
     * Answers (0, token) on a worker thread, after a refresh when the user's token is near its
     * expiry; a failed refresh answers its code and message.
     */
    public void checkToken(final Context context, UnionUserInfo userInfo, final String token, final UnionCallback<String> callback) {
        final UnionUserInfo u = userInfo != null ? userInfo : user;
        ThreadUtils.runOnSubThread(() -> {
            if (u != null && !TextUtils.isEmpty(u.refreshToken) && isNearExpiry(u)) {
                refresh(context, u, callback);
            } else {
                callback.callback(0, token);
            }
        });
    }

    static boolean isNearExpiry(UnionUserInfo u) {
        long expireIn;
        try {
            expireIn = Long.parseLong(u.expireIn);
        } catch (Exception e) {
            return false;
        }
        return System.currentTimeMillis() / 1000 >= u.tokenTime + expireIn - REFRESH_MARGIN_SECONDS;
    }

    /** Refreshes the token of userInfo (null: the kept user) and answers (0, new token). */
    void refresh(Context context, UnionUserInfo userInfo, final UnionCallback<String> callback) {
        final UnionUserInfo u = userInfo != null ? userInfo : user;
        UnionRequestV3.doRefreshToken(context, u == null ? null : u.refreshToken, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (code == 0 && u != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(data);
                    } catch (Exception e) {
                        json = new JSONObject();
                    }
                    String token = json.optString("token");
                    if (!TextUtils.isEmpty(token)) {
                        u.token = token;
                        u.refreshToken = json.optString("refreshToken", u.refreshToken);
                        u.expireIn = json.optString("expireIn", u.expireIn);
                        u.tokenTime = System.currentTimeMillis() / 1000;
                        callback.callback(0, token);
                        return;
                    }
                }
                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                callback.setMessage(getMessage());
                callback.callback(code != 0 ? code : -2, null);
            }
        });
    }
}
