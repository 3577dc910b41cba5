// Stand-in for the vendor account service (sign-in service). It answers in-process from the
// request and the account state kept on the device (AccountStore): accounts, session tokens,
// bound platforms, email. Every answer sets the server message with setResult, then calls
// callback(code, value), posted on the main thread. Codes: 0 ok, -1 bad request, -2 missing
// name or password, -3 wrong password, -11 not signed in or session expired, -20 third-party
// account already bound elsewhere, -21 platform not bound.
// Accounts: an unknown name with a password registers it on its first login, so any typed
// name/password pair signs in, and a wrong password for a known name is refused.
package com.nd.overseas.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.request.entity.EmailInfo;
import com.nd.overseas.request.entity.PasswordProtectInfo;
import com.nd.overseas.request.entity.TokenInfo;
import com.nd.overseas.request.entity.WebTokenInfo;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RequestService {

    private static <T> void answer(final NdCallbackListener<T> cb, final int code, final String msg, final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.setResult(msg);
                cb.callback(code, value);
            }
        });
    }

    private static AccountStore store(Context ctx) {
        return new AccountStore(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    /** A fresh token built from the account, the device and the time. */
    private static String newToken(Context ctx, String uid, String purpose) {
        return AccountStore.sha256(uid + "|" + purpose + "|" + CommonUtils.getDeviceId(ctx) + "|"
                + System.nanoTime() + "|" + UUID.randomUUID()).substring(0, 32);
    }

    private static String thirdId(Context ctx, Platform p) {
        return AccountStore.sha256(p.name() + "|" + CommonUtils.getDeviceId(ctx)).substring(0, 16);
    }

    private static NdUserInfo signIn(Context ctx, AccountStore st, JSONObject acc, int loginType) {
        String uid = acc.optString("uid");
        String token = newToken(ctx, uid, "session");
        st.putString("token_" + uid, token);
        NdUserInfo user = new NdUserInfo(uid, acc.optString("name"), token, loginType);
        if (loginType > 1) {
            user.setBindThirdPlatformType(loginType);
        }
        SdkManager.getInstance().setUserInfo(user);
        load(user, acc);
        return user;
    }

    /** Copies email and bindings of the stored account into the user object. */
    private static void load(NdUserInfo user, JSONObject acc) {
        user.setEmail(acc.optString("email"));
        user.cleanHasBindPlatform();
        user.cleanUnBindPlatform();
        JSONObject binds = acc.optJSONObject("binds");
        for (Platform p : Platform.values()) {
            JSONObject b = binds == null ? null : binds.optJSONObject(String.valueOf(p.getCode()));
            if (b != null) {
                user.getHasBindPlatformList().add(new PlatformBindInfo(p.getCode(), b.optString("thirdId"), b.optString("thirdAccount")));
                user.getThirdAccountList().put(p, b.optString("thirdAccount"));
            } else {
                user.getUnBindPlatformList().add(new PlatformBindInfo(p.getCode(), "", ""));
            }
        }
    }

    /** The signed-in user's stored account, or null when nobody is signed in or the token is stale. */
    private static JSONObject session(Context ctx) {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        AccountStore st = store(ctx);
        JSONObject acc = st.get(user.getUserName());
        if (acc == null || !TextUtils.equals(user.getToken(), st.getString("token_" + acc.optString("uid")))) {
            return null;
        }
        return acc;
    }

    public static void accountLogin(Context ctx, String account, String password, NdCallbackListener<NdUserInfo> cb) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            answer(cb, -2, "Account and password are required", null);
            return;
        }
        try {
            AccountStore st = store(ctx);
            JSONObject acc = st.get(account);
            if (acc == null) {
                acc = st.create(account, password);
            } else if (!st.checkPassword(acc, password)) {
                answer(cb, -3, "Wrong account or password", null);
                return;
            }
            answer(cb, 0, "Login success", signIn(ctx, st, acc, 0));
        } catch (Exception e) {
            answer(cb, -1, "Login failed: " + e.getMessage(), null);
        }
    }

    /** The device's guest account, created on the first guest login. */
    public static void guestLogin(Context ctx, NdCallbackListener<NdUserInfo> cb) {
        try {
            AccountStore st = store(ctx);
            String name = "guest_" + CommonUtils.getDeviceId(ctx).substring(0, 8);
            JSONObject acc = st.get(name);
            if (acc == null) {
                acc = st.create(name, null);
            }
            answer(cb, 0, "Login success", signIn(ctx, st, acc, 1));
        } catch (Exception e) {
            answer(cb, -1, "Guest login failed: " + e.getMessage(), null);
        }
    }

    /** Creates a new account with a generated name and password; the message tells both. */
    public static void fastRegister(Context ctx, NdCallbackListener<NdUserInfo> cb) {
        try {
            AccountStore st = store(ctx);
            String name;
            do {
                name = "nd" + (100000 + st.nextSeq());
            } while (st.get(name) != null);
            String password = UUID.randomUUID().toString().substring(0, 8);
            JSONObject acc = st.create(name, password);
            answer(cb, 0, "Account " + name + " registered, password " + password, signIn(ctx, st, acc, 0));
        } catch (Exception e) {
            answer(cb, -1, "Register failed: " + e.getMessage(), null);
        }
    }

    /** Signs in with the platform's account on this device, creating and binding one if needed. */
    public static void thirdLogin(Context ctx, Platform platform, NdCallbackListener<NdUserInfo> cb) {
        if (platform == null) {
            answer(cb, -1, "Unknown platform", null);
            return;
        }
        try {
            AccountStore st = store(ctx);
            String tid = thirdId(ctx, platform);
            String key = "third_" + platform.getCode() + "_" + tid;
            JSONObject acc = st.get(st.getString(key));
            if (acc == null) {
                acc = st.create(platform.name().toLowerCase() + "_" + tid.substring(0, 8), null);
                bindTo(st, acc, platform, tid);
            }
            answer(cb, 0, "Login success", signIn(ctx, st, acc, platform.getCode()));
        } catch (Exception e) {
            answer(cb, -1, "Third login failed: " + e.getMessage(), null);
        }
    }

    private static void bindTo(AccountStore st, JSONObject acc, Platform p, String tid) throws Exception {
        JSONObject b = new JSONObject();
        b.put("thirdId", tid);
        b.put("thirdAccount", p.name().toLowerCase() + "_user_" + tid.substring(0, 6));
        acc.getJSONObject("binds").put(String.valueOf(p.getCode()), b);
        st.put(acc);
        st.putString("third_" + p.getCode() + "_" + tid, acc.optString("name"));
    }

    /** Binds the platform's account on this device to the signed-in account. */
    public static void bindThird(Context ctx, Platform platform, NdCallbackListener<Void> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        try {
            AccountStore st = store(ctx);
            String tid = thirdId(ctx, platform);
            String owner = st.getString("third_" + platform.getCode() + "_" + tid);
            if (owner != null && !owner.equalsIgnoreCase(acc.optString("name"))) {
                answer(cb, -20, "This " + platform.name() + " account is bound to another account", null);
                return;
            }
            bindTo(st, acc, platform, tid);
            load(SdkManager.getInstance().getUserInfo(), acc);
            answer(cb, 0, "Bind success", null);
        } catch (Exception e) {
            answer(cb, -1, "Bind failed: " + e.getMessage(), null);
        }
    }

    public static void unbindThird(Context ctx, Platform platform, NdCallbackListener<Void> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        JSONObject binds = acc.optJSONObject("binds");
        JSONObject b = binds == null ? null : binds.optJSONObject(String.valueOf(platform.getCode()));
        if (b == null) {
            answer(cb, -21, platform.name() + " is not bound", null);
            return;
        }
        AccountStore st = store(ctx);
        binds.remove(String.valueOf(platform.getCode()));
        st.put(acc);
        st.putString("third_" + platform.getCode() + "_" + b.optString("thirdId"), null);
        load(SdkManager.getInstance().getUserInfo(), acc);
        answer(cb, 0, "Unbind success", null);
    }

    /** Refreshes the has-bind and unbind lists of the signed-in user named userName. */
    public static void queryBindPlatforms(Context ctx, NdCallbackListener<Void> cb, String userName) {
        JSONObject acc = session(ctx);
        if (acc == null || !acc.optString("name").equalsIgnoreCase(userName)) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        load(SdkManager.getInstance().getUserInfo(), acc);
        answer(cb, 0, "", null);
    }

    /** The platforms the service enables: the app's default third-login list, else every platform. */
    public static void requestPlatformList(Context ctx, NdCallbackListener<Void> cb) {
        NdAppInfo info = SdkManager.getInstance().getAppInfo();
        if (info == null || info.invalid()) {
            answer(cb, -1, "SDK is not initialised", null);
            return;
        }
        List<Integer> list = SdkManager.getInstance().getSettings().platformList;
        list.clear();
        for (Platform p : info.isDefaultThirdLoginEmpty() ? java.util.Arrays.asList(Platform.values()) : info.getDefaultThirdLoginList()) {
            if (p != null && !list.contains(p.getCode())) {
                list.add(p.getCode());
            }
        }
        answer(cb, 0, "", null);
    }

    private static String query(String... kv) {
        Uri.Builder b = new Uri.Builder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            b.appendQueryParameter(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return b.build().getEncodedQuery();
    }

    public static void getLogoffWebToken(Context ctx, String language, String cooperation, String gameType, String jumpType, NdCallbackListener<WebTokenInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        String uid = acc.optString("uid");
        answer(cb, 0, "", new WebTokenInfo(query("uid", uid, "language", language, "cooperation", cooperation,
                "gameType", gameType, "jumpType", jumpType), newToken(ctx, uid, "logoff")));
    }

    public static void getLogoffToken(Context ctx, String gameParam, NdCallbackListener<TokenInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        String uid = acc.optString("uid");
        answer(cb, 0, "", new TokenInfo(ApiEndpoints.host() + "/v3/logoff?" + query("uid", uid, "gameParam", gameParam),
                newToken(ctx, uid, "logoff")));
    }

    public static void getBindPhoneWebToken(Context ctx, String clientGuid, String gameParam, NdCallbackListener<WebTokenInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        String uid = acc.optString("uid");
        answer(cb, 0, "", new WebTokenInfo(query("uid", uid, "clientGuid", clientGuid, "gameParam", gameParam),
                newToken(ctx, uid, "bindphone")));
    }

    public static void getCustomerCenterToken(Context ctx, String gameParam, String clientGuid, NdCallbackListener<TokenInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        String uid = acc.optString("uid");
        answer(cb, 0, "", new TokenInfo(ApiEndpoints.host() + "/v3/customer?" + query("uid", uid, "clientGuid", clientGuid, "gameParam", gameParam),
                newToken(ctx, uid, "customer")));
    }

    /**
     * snsInfo: a JSON array (or one object) of {"thirdType":code,"thirdId":id}; the answer lists
     * each with the photo URL of that third-party account.
     */
    public static void queryThirdPhotoInfo(Context ctx, String snsInfo, NdCallbackListener<JSONArray> cb) {
        try {
            String s = snsInfo == null ? "" : snsInfo.trim();
            JSONArray in = s.startsWith("{") ? new JSONArray().put(new JSONObject(s)) : new JSONArray(s);
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject o = in.getJSONObject(i);
                JSONObject r = new JSONObject();
                r.put("thirdType", o.optInt("thirdType"));
                r.put("thirdId", o.optString("thirdId"));
                r.put("photoUrl", ApiEndpoints.host() + "/photo/" + o.optInt("thirdType") + "/" + Uri.encode(o.optString("thirdId")));
                out.put(r);
            }
            answer(cb, 0, "", out);
        } catch (Exception e) {
            answer(cb, -1, "Invalid thirdPhotoInfo", null);
        }
    }

    /** Reloads the signed-in user from the account state; the value is the user JSON. */
    public static void refreshUserInfo(Context ctx, NdCallbackListener<String> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        load(user, acc);
        answer(cb, 0, "", user.toJson().toString());
    }

    public static void refreshAccountInfo(Context ctx, NdCallbackListener<Void> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        load(SdkManager.getInstance().getUserInfo(), acc);
        answer(cb, 0, "", null);
    }

    public static void getBindEmailInfo(Context ctx, NdCallbackListener<EmailInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        EmailInfo info = new EmailInfo(acc.optString("email"), acc.optInt("pwdProtect"));
        SdkManager.getInstance().setEmailInfo(info);
        answer(cb, 0, "", info);
    }

    public static void getBindEmailPwdProtectUrl(Context ctx, NdCallbackListener<PasswordProtectInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        String guid = UUID.randomUUID().toString();
        answer(cb, 0, "", new PasswordProtectInfo(ApiEndpoints.host() + "/v3/pwdprotect?"
                + query("uid", acc.optString("uid"), "clientGuid", guid), guid));
    }

    /** Sets the password-protect flag of the signed-in account (1: binding an email asks it first). */
    public static void setPwdProtect(Context ctx, int flag, NdCallbackListener<Void> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        try {
            acc.put("pwdProtect", flag);
            store(ctx).put(acc);
            answer(cb, 0, "", null);
        } catch (Exception e) {
            answer(cb, -1, e.getMessage(), null);
        }
    }

    /** Binds an email to the signed-in account; the value is the updated user. */
    public static void bindEmail(Context ctx, String email, NdCallbackListener<NdUserInfo> cb) {
        JSONObject acc = session(ctx);
        if (acc == null) {
            answer(cb, -11, "Please log in first", null);
            return;
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            answer(cb, -1, "Invalid email address", null);
            return;
        }
        try {
            acc.put("email", email);
            store(ctx).put(acc);
            NdUserInfo user = SdkManager.getInstance().getUserInfo();
            load(user, acc);
            SdkManager.getInstance().setEmailInfo(new EmailInfo(email, acc.optInt("pwdProtect")));
            answer(cb, 0, "Email bound", user);
        } catch (Exception e) {
            answer(cb, -1, e.getMessage(), null);
        }
    }

    /** Other accounts stored on this device that have Facebook bound, except facebookOpenId. */
    public static String facebookFriends(Context ctx, String facebookOpenId) {
        AccountStore st = store(ctx);
        JSONArray out = new JSONArray();
        android.content.SharedPreferences p = ctx.getSharedPreferences("nd_overseas_accounts", Context.MODE_PRIVATE);
        for (Iterator<String> it = p.getAll().keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("third_" + Platform.FACEBOOK.getCode() + "_") && !key.endsWith("_" + facebookOpenId)) {
                JSONObject acc = st.get(st.getString(key));
                try {
                    if (acc != null) {
                        out.put(new JSONObject().put("id", key.substring(key.lastIndexOf('_') + 1))
                                .put("name", acc.optString("name")));
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return out.toString();
    }
}
