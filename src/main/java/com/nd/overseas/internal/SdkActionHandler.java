/*
 * Acts as a singleton facade: each public method takes a Context, usually an Intent whose extras
 * carry the arguments, and an NdCallbackListener, then hands the work to RequestService,
 * DialogManager, ThirdManager, the launcher and manager classes or helpers, and reports an integer
 * code plus an optional value through the listener. Shared state lives in the SdkManager singleton
 * (app info, user info, settings, email info), which methods read and update. Network-backed
 * methods usually show a loading dialog before the request and hide it in the response callback,
 * so the two must stay paired. The private helpers chain as refreshBindPlatforms →
 * loadPlatformList → cleanBindPlatforms, and getBindEmail hands its success path to
 * getBindEmailPwdProtect. Values are cast unchecked to the listener's T, so callers must pick a T
 * matching what each method sends.
 */
package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.AccountCenterManager;
import com.nd.overseas.mvp.manager.AccountLoginLauncher;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.ThirdPlatformBindManager;
import com.nd.overseas.mvp.presenter.AgreementPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.DialogCancelListener;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.view.AccountCancellationWebTokenDialog;
import com.nd.overseas.mvp.view.BindEmailWebTokenDialog;
import com.nd.overseas.mvp.view.BindPhoneWebTokenDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.request.entity.EmailInfo;
import com.nd.overseas.request.entity.PasswordProtectInfo;
import com.nd.overseas.request.entity.TokenInfo;
import com.nd.overseas.request.entity.WebTokenInfo;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.takephoto.FacebookPhotoHelper;
import com.nd.overseas.takephoto.TakePhotoHelper;
import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.CommonUtils;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.IExtraActionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 接口对外开放的业务逻辑，只作为中转，实际逻辑交给其他模块
 */
public class SdkActionHandler {

    /**
     * Private so that the only instance is the one created by getInstance.
     */
    private SdkActionHandler() {
    }

    /**
     * Lazily created shared instance; it stays null until the first getInstance call and is never
     * reset in this class.
     */
    private static SdkActionHandler instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops a thread that waited on the lock from creating a
     * second instance after another thread already did.
     */
    public static SdkActionHandler getInstance() {
        if (instance == null) {
            synchronized (SdkActionHandler.class) {
                if (instance == null) {
                    instance = new SdkActionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to DialogManager, which tracks the dialogs opened through showDialog and
     * showLoadingDialog by the methods below.
     */
    public void clearDialogs() {
        DialogManager.clear();
    }

    /**
     * Matches the (Context, Intent, listener) shape of the other actions but has an empty body, so
     * the listener is never called and a caller waiting on it gets no answer.
     */
    public void noOp(Context context, Intent intent, NdCallbackListener<String> callback){

    }

    /**
     * Every path reports code 0; the value is the user's JSON text, or null when userInfo is null,
     * when toJson returns null, or when the first callback throws. The listener is dereferenced
     * without a null check, so callers must pass one.
     */
    public <T> void getUserInfoJson(NdCallbackListener<T> callbackListener, NdUserInfo userInfo) {
        if (userInfo == null) {
            callbackListener.callback(0, null);
            return;
        }
        JSONObject jsonObject = userInfo.toJson();
        if (jsonObject == null) {
            callbackListener.callback(0, null);
            return;
        }
        try {
            // The cast to T is unchecked because of erasure; if the listener throws, including a
            // ClassCastException surfacing inside it when its T is not String, the catch calls it
            // a second time with null.
            callbackListener.callback(0, (T) jsonObject.toString());
        } catch (Exception e) {
            callbackListener.callback(0, null);
        }
    }

    /**
     * 获取设备ID
     */
    public <T> void getDeviceId(Context context, final NdCallbackListener<T> callback) {
        // The device id is read even when no listener is given, in which case the value is simply
        // dropped.
        String did = CommonUtils.getDeviceId(context);
        if (callback != null) {
            // Any exception from the listener, such as a failed cast to its T, is swallowed, so
            // this method never throws because of the caller's callback.
            try {
                callback.callback(0, (T) did);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 注册进行支付订单通知的监听器
     */
    public <T> void registerPayNotifyListener(final NdCallbackListener<T> callback) {
        // Hands SdkManager a new wrapper on each call; the wrapper turns the two pay-notify
        // outcomes into listener calls and ignores them when no listener was given.
        SdkManager.getInstance().setOnPayNotifyListener(new OnPayNotifyListener() {
            @Override
            public void onFail(String s) {
                if (callback != null) {
                    // A failure is passed on with code -60006 and the failure text as the value;
                    // success uses code 0 with the success text.
                    callback.callback(-60006, (T) s);
                }
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.callback(0, (T) s);
                }
            }
        });
    }

    public <T> void registerAnalyticsListener(final NdCallbackListener<T> callback) {
        // Each analytics event is repackaged as one JSON text with keys eventType and eventJson
        // before reaching the listener.
        SdkManager.getInstance().setOnAnalyticsEventListener(new OnAnalyticsEventListener() {
            @Override
            public void onAnalyticsEvent(String eventType, String eventJson) {
                if (callback != null) {
                    try {
                        JSONObject result = new JSONObject();
                        // The event text is parsed so it nests as an object rather than an escaped
                        // string: eventType "login" with eventJson {"a":1} becomes
                        // {"eventType":"login","eventJson":{"a":1}}. If eventJson is not valid
                        // JSON the constructor throws, the outer catch swallows it, and that event
                        // never reaches the listener.
                        JSONObject eventJsonObject = new JSONObject(eventJson);
                        result.put("eventType", eventType);
                        result.put("eventJson", eventJsonObject);
                        try {
                            String resultStr = result.toString();
                            callback.callback(0, (T) resultStr);
                        } catch (Exception e) {
                            // Only a failure while serialising or inside the listener lands here,
                            // and the listener is then called again with null.
                            callback.callback(0, null);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    /**
     * 设置登录超时时间
     */
    public <T> void setLoginTimeOut2(Context context, Intent args, final NdCallbackListener<T> callback) {
        // A missing extra reads as 0, which is stored like any other value; the stored timeout
        // lives on SdkManager's app info.
        double loginTimeOut = args.getDoubleExtra("loginTimeOut", 0);
        // With no app info in SdkManager nothing is stored and the listener gets -1; the listener
        // may be null on both paths.
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setLoginTimeOut(loginTimeOut);
            if (callback != null) {
                callback.callback(0, null);
            }
        } else {
            if (callback != null) {
                callback.callback(-1, null);
            }
        }

    }

    /**
     * 设置运营登录方式
     */
    public <T> void setMainLoginType2(Intent args, NdCallbackListener<T> callback) {
        // The extra is used as an index into MainLoginType.values(), so 0 (also the default when
        // missing) selects the first constant; a negative or too-large index throws
        // ArrayIndexOutOfBoundsException and is reported as -1.
        int loginType = args.getIntExtra("mainLoginType", 0);
        try {
            if (SdkManager.getInstance().getAppInfo() != null) {
                SdkManager.getInstance().getAppInfo().setMainLoginType(MainLoginType.values()[loginType]);
                // The listener is not null-checked in this method, so a null one throws
                // NullPointerException, which the catch then repeats on the same null listener.
                callback.callback(0, null);
            } else {
                callback.callback(-1, null);
            }
        } catch (Exception e) {
            // Also reached when the listener itself throws after the success call, in which case
            // it is called again with -1.
            callback.callback(-1, null);
        }
    }

    /**
     * 设置忘记密码的URL
     */
    public <T> void setForgetPwdUrl2(Intent args, NdCallbackListener<T> callback) {
        // A missing extra stores null as the URL; the listener must be non-null because both
        // branches call it directly.
        String url = args.getStringExtra("forgetPwdUrl");
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setForgetPwdUrl(url);
            callback.callback(0, null);
        } else {
            callback.callback(-1, null);
        }

    }

    /**
     * 游客登录的方式
     */
    public <T> void setDefaultGuestLogin2(Context context, Intent args, final NdCallbackListener<T> callback) {
        // Defaults to false when the extra is absent; stored on SdkManager's app info just like
        // the other setters.
        boolean defaultGuestLogin = args.getBooleanExtra("defaultGuestLogin", false);
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setDefaultGuestLogin(defaultGuestLogin);
            if (callback != null) {
                callback.callback(0, null);
            }
        } else {
            if (callback != null) {
                callback.callback(-1, null);
            }
        }
    }

    /**
     * Reports the third-platform list as JSON text; when the given user already has bound
     * platforms cached it answers at once, otherwise it first asks the server. Both the success
     * and the failure path use code 0, so callers tell them apart only by the payload.
     */
    public <T> void queryThirdPlatformList(Context context, NdUserInfo userInfo, final NdCallbackListener<T> callback) {
        // Shared by the cached path and the server-success path; it builds the text from SdkUtil's
        // platform state with flag true, and any exception (including a failing cast inside the
        // listener) turns into a second call with null.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        String thirdPlatformListJsonStr = SdkUtil.thirdPlatformListToString(true);
                        callback.callback(0, (T) thirdPlatformListJsonStr);
                    } catch (Exception e) {
                        callback.callback(0, null);
                    }
                }
            }
        };
        List<PlatformBindInfo> hasBindPlatformList = null;
        // Without a user the query is still sent, with an empty user name.
        String userName = "";
        if (userInfo != null) {
            hasBindPlatformList = userInfo.getHasBindPlatformList();
            userName = userInfo.getUserName();
        }
        // A non-empty cached list means the bind state is already known and no request is made.
        if (hasBindPlatformList != null && !hasBindPlatformList.isEmpty()) {
            runnable.run();
        } else {
            // getResult() here reads the result text held by this anonymous listener, which is the
            // server's message on failure.
            RequestService.queryBindPlatforms(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void value) {
                    if (code == 0) {
                        runnable.run();
                    } else {
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                        // Clears both bind lists on the user currently held by SdkManager, which
                        // can differ from the userInfo argument, so stale bind data is not reused
                        // later.
                        if (SdkManager.getInstance().getUserInfo() != null) {
                            SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                            SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                        }
                        if (callback != null) {
                            try {
                                String bindPlatformResponse = getResult();
                                // The raw result text is sent with code 0, not the failing request
                                // code.
                                callback.callback(0, (T) bindPlatformResponse);
                            } catch (Exception e) {
                                callback.callback(0, null);
                            }
                        }
                    }
                }
            }, userName);
        }
    }

    /**
     * 打开第三方绑定窗口
     */
    public <T> void openThirdBindInfo(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Reads all dialog arguments from extras (thirdPlatformType defaults to -1, messageResId
        // to 0) and opens ThirdBindInfoDialog, which receives the listener and reports through it.
        // The types array and the values array pair up position by position, so an argument added
        // to one must be added to the other at the same index; context is cast to Activity without
        // a check, so a non-Activity throws ClassCastException.
        String url = intent.getStringExtra("url");
        String gameParam = intent.getStringExtra("gameParam");
        int thirdPlatformType = intent.getIntExtra("thirdPlatformType", -1);
        String extra = intent.getStringExtra("activityExtra");
        String message = intent.getStringExtra("message");
        int messageResId = intent.getIntExtra("messageResId", 0);
        String activityDetail = intent.getStringExtra("activityDetail");
        DialogManager.showDialog(ThirdBindInfoDialog.class, (Activity) context, new Class[]{String.class, String.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class}, new Object[]{url, gameParam, thirdPlatformType, extra, message, messageResId, activityDetail, callback});
    }

    /**
     * 打开第三方绑定窗口
     */
    public <T> void openThirdBindInfoWithGameParam(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Same dialog as openThirdBindInfo, but without url and with a GameParam object built from
        // the areaCode, serverId and roleId extras instead of a gameParam string.
        String areaCode = intent.getStringExtra("areaCode");
        String serverId = intent.getStringExtra("serverId");
        String roleId = intent.getStringExtra("roleId");
        GameParam gameParam = new GameParam(areaCode, serverId, roleId);
        int thirdPlatformType = intent.getIntExtra("thirdPlatformType", -1);
        String extra = intent.getStringExtra("activityExtra");
        String message = intent.getStringExtra("message");
        int messageResId = intent.getIntExtra("messageResId", 0);
        String activityDetail = intent.getStringExtra("activityDetail");
        DialogManager.showDialog(ThirdBindInfoDialog.class, (Activity) context, new Class[]{GameParam.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class}, new Object[]{gameParam, thirdPlatformType, extra, message, messageResId, activityDetail, callback});
    }

    /**
     * 打开第三方平台绑定列表窗口
     */
    public <T> void openBindThirdPlatformList(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Opens BindThirdPlatformListDialog with the url, gameParam and activityExtra strings and
        // the listener; context must be an Activity because of the unchecked cast.
        String url = intent.getStringExtra("url");
        String gameParam = intent.getStringExtra("gameParam");
        String activityExtra = intent.getStringExtra("activityExtra");
        DialogManager.showDialog(BindThirdPlatformListDialog.class, (Activity) context, new Class[]{String.class, String.class, String.class, NdCallbackListener.class}, new Object[]{url, gameParam, activityExtra, callback});
    }

    /**
     * 打开第三方平台绑定列表窗口
     */
    public <T> void openBindThirdPlatformListWithGameParam(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Variant of openBindThirdPlatformList that builds a GameParam from three extras and
        // passes no url.
        String areaCode = intent.getStringExtra("areaCode");
        String serverId = intent.getStringExtra("serverId");
        String roleId = intent.getStringExtra("roleId");
        GameParam gameParam = new GameParam(areaCode, serverId, roleId);
        String activityExtra = intent.getStringExtra("activityExtra");
        DialogManager.showDialog(BindThirdPlatformListDialog.class, (Activity) context, new Class[]{GameParam.class, String.class, NdCallbackListener.class}, new Object[]{gameParam, activityExtra, callback});
    }

    /**
     * 打开注销窗口
     */
    public <T> void openLogoffWebPage(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Needs an Activity; otherwise it toasts an argument error, reports -1 and logs analytics.
        // With an Activity it shows a loading dialog, requests a logoff web token and hides the
        // dialog when the response arrives.
        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
            final String url = intent.getStringExtra("url");
            String language = intent.getStringExtra("language");
            String cooperation = intent.getStringExtra("cooperation");
            String gameType = intent.getStringExtra("gameType");
            String jumpType = intent.getStringExtra("jumpType");
            // language, cooperation, gameType and jumpType are forwarded unchanged to the token
            // request; any of them may be null when the extra is missing.
            RequestService.getLogoffWebToken(context, language, cooperation, gameType, jumpType, new NdCallbackListener<WebTokenInfo>() {
                @Override
                public void callback(int code, WebTokenInfo webTokenInfo) {
                    DialogManager.hideLoadingDialog();
                    if (code == 0) {
                        if (webTokenInfo != null) {
                            // The token's params are appended after a "?": url "U" with params
                            // "a=1&b=2" gives "U?a=1&b=2", so the url extra is expected to carry
                            // no query string of its own.
                            String fullUrl = url + "?" + webTokenInfo.getParams();
                            // On this path the dialog owns the listener and reports the outcome
                            // itself, which is why the method returns without calling it here.
                            DialogManager.showDialog(AccountCancellationWebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{fullUrl, webTokenInfo.getToken(), callback});
                            AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_success", "获取注销的Token成功", "{}", "注销");
                            return;
                        } else {
                            if (callback != null) {
                                callback.callback(-1, null);
                            }
                            AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_fail", "获取注销的Token失败", "{}", "注销");
                            // The log level is derived from -1 here and from the request code in
                            // the error branch below.
                            AnalyticsHelper.exceptionEvent(context, new Exception("注销界面打开失败#" + code + "#注销token为空"), AnalyticsHelper.getExceptionLogLevel(-1), "注销");
                        }
                    } else {
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                        AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_fail", "获取注销的Token失败", "{}", "注销");
                        AnalyticsHelper.exceptionEvent(context, new Exception("注销界面打开失败#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "注销");
                    }
                    // Reached by every response path except the one that opened the dialog: the
                    // listener gets the result text and the request code.
                    if (callback != null) {
                        callback.setResult(getResult());
                        callback.callback(code, null);
                    }
                }
            });
        } else {
            NdToast.showToast(context, Res.string.nd_error_arg_incorrect);
            if (callback != null) {
                callback.callback(-1, null);
            }
            AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_fail", "获取注销的Token失败", "{}", "注销");
            AnalyticsHelper.exceptionEvent(context, new Exception("注销界面打开失败#content不为Activity"), AnalyticsHelper.getExceptionLogLevel(-1), "注销");
        }
    }

    /**
     * 通过游戏参数打开注销界面
     */
    public <T> void openLogoffWebPageByGameParam(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Like openLogoffWebPage, but the token request is keyed by a gameParam extra and the
        // server returns the page URL itself, so no url extra is needed.
        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
            final String gameParam = intent.getStringExtra("gameParam");
            final Activity activity = (Activity) context;
            DialogManager.showLoadingDialog(activity);

            RequestService.getLogoffToken(context, gameParam, new NdCallbackListener<TokenInfo>() {
                @Override
                public void callback(int code, TokenInfo tokenInfo) {
                    DialogManager.hideLoadingDialog();
                    // Success is decided by content, not by the code: the token info must carry
                    // both a non-empty URL and a non-empty token.
                    if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getUrl()) && !TextUtils.isEmpty(tokenInfo.getToken())) {
                        // On success the listener is told before the page opens, and
                        // WebTokenDialog gets no listener, so the caller learns only that the page
                        // was opened, not what the user did in it.
                        if (callback != null) {
                            callback.setResult(getResult());
                            callback.callback(code, null);
                        }
                        DialogManager.showDialog(WebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class, String.class}, new Object[]{tokenInfo.getUrl(), tokenInfo.getToken(), ""});
                        AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_success", "获取注销的Token成功", "{}", "注销");
                        return;
                    }
                    // Failure path: toast the server message if any, pass the result text and
                    // request code, then log analytics with a level derived from the code.
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(context, getResult());
                    }
                    if (callback != null) {
                        callback.setResult(getResult());
                        callback.callback(code, null);
                    }
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(activity, getResult());
                    }
                    AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_fail", "获取注销的Token失败", "{}", "注销");
                    AnalyticsHelper.exceptionEvent(context, new Exception("注销界面打开失败#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "注销");
                }
            });
        } else {
            NdToast.showToast(context, Res.string.nd_error_arg_incorrect);
            if (callback != null) {
                callback.callback(-1, null);
            }
            AnalyticsHelper.customEvent(context, "ndsdk_get_logoff_web_token_fail", "获取注销的Token失败", "{}", "注销");
            AnalyticsHelper.exceptionEvent(context, new Exception("注销界面打开失败#content不为Activity"), AnalyticsHelper.getExceptionLogLevel(-1), "注销");
        }
    }

    /**
     * 打开绑定手机号页面
     */
    public <T> void openBindPhoneWebPage(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Same flow as openLogoffWebPage for the bind-phone page: Activity check, loading dialog,
        // token request keyed by the clientGuid and gameParam extras, then a dialog that takes
        // over the listener.
        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
            final String url = intent.getStringExtra("url");
            String clientGuid = intent.getStringExtra("clientGuid");
            String gameParam = intent.getStringExtra("gameParam");
            RequestService.getBindPhoneWebToken(context, clientGuid, gameParam, new NdCallbackListener<WebTokenInfo>() {
                @Override
                public void callback(int code, WebTokenInfo webTokenInfo) {
                    DialogManager.hideLoadingDialog();
                    if (code == 0) {
                        if (webTokenInfo != null) {
                            // Builds "url?params" the same way as the logoff page, so the url
                            // extra should not already contain a query string.
                            String fullUrl = url + "?" + webTokenInfo.getParams();
                            DialogManager.showDialog(BindPhoneWebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{fullUrl, webTokenInfo.getToken(), callback});
                            AnalyticsHelper.customEvent(context, "ndsdk_get_bind_phone_web_token_success", "获取绑定手机的Token成功", "{}", "手机号绑定");
                            return;
                        } else {
                            if (callback != null) {
                                callback.callback(-1, null);
                            }
                            AnalyticsHelper.customEvent(context, "ndsdk_get_bind_phone_web_token_fail", "获取绑定手机的Token失败", "{}", "手机号绑定");
                            AnalyticsHelper.exceptionEvent(context, new Exception("绑定手机界面打开失败#" + code + "#绑定手机token为空"), AnalyticsHelper.getExceptionLogLevel(-1), "手机号绑定");
                        }
                    } else {
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                        AnalyticsHelper.customEvent(context, "ndsdk_get_bind_phone_web_token_fail", "获取绑定手机的Token失败", "{}", "手机号绑定");
                        AnalyticsHelper.exceptionEvent(context, new Exception("绑定手机界面打开失败#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "手机号绑定");
                    }
                    // Reached by every response path except the one that opened the dialog,
                    // passing the result text and request code.
                    if (callback != null) {
                        callback.setResult(getResult());
                        callback.callback(code, null);
                    }
                }
            });
        } else {
            NdToast.showToast(context, Res.string.nd_error_arg_incorrect);
            if (callback != null) {
                callback.callback(-1, null);
            }
            AnalyticsHelper.customEvent(context, "ndsdk_get_bind_phone_web_token_fail", "获取绑定手机的Token失败", "{}", "手机号绑定");
            AnalyticsHelper.exceptionEvent(context, new Exception("绑定手机界面打开失败#content不为Activity"), AnalyticsHelper.getExceptionLogLevel(-1), "手机号绑定");
        }
    }

    /**
     * 查询第三方照片信息
     */
    public <T> void queryThirdPhotoInfo(Context context, Intent intent, final NdCallbackListener<T> callback) {

        // Forwards the thirdPhotoInfo extra to the server and passes the JSONArray answer through;
        // the listener must be non-null since it is called without a check.
        String snsInfo = intent.getStringExtra("thirdPhotoInfo");

        RequestService.queryThirdPhotoInfo(context, snsInfo, new NdCallbackListener<JSONArray>() {
            @Override
            public void callback(int code, JSONArray value) {
                // Code 0 with a null array is turned into -1 so callers never get success without
                // data.
                if (code == 0) {
                    if (value != null) {
                        callback.callback(0, (T) value);
                    } else {
                        callback.callback(-1, null);
                    }
                } else {
                    // On failure the server message, when present, is wrapped as a one-element
                    // array: a failing code with text "timeout" gives that code and ["timeout"];
                    // without text the value is null.
                    String errorMsg = getResult();
                    if (errorMsg == null) {
                        callback.callback(code, null);
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(errorMsg);
                        callback.callback(code, (T) jsonArray);
                    }
                }
            }
        });
    }

    /**
     * 选择照片
     */
    public <T> void takePhoto(Context context, final NdCallbackListener<T> callback) {
        // TakePhotoHelper gets the listener and reports the outcome; a non-Activity context gets
        // -5 here.
        if (context instanceof Activity) {
            TakePhotoHelper.takePhoto((Activity) context, callback);
        } else {
            if (callback != null) {
                callback.callback(-5, null);
            }
        }
    }

    /**
     * 语言切换
     */
    public <T> void switchLanguage(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Applies the language first and only then optionally persists it, so if setLanguage
        // throws nothing is saved and the listener gets -5.
        String lan = intent.getStringExtra("lan");
        boolean isRemember = intent.getBooleanExtra("isRemember", false);
        try {
            // The flag true and the "out set" tag are passed on to SdkManager unchanged.
            SdkManager.getInstance().setLanguage(context, lan, true, "out set");
            if (isRemember) {
                CommonUtils.saveLanguage(context, lan);
            }
            if (callback != null) {
                callback.callback(0, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(-5, null);
            }
        }
    }

    /**
     * Facebook获取照片
     */
    public <T> void getFacebookPhoto(final Context context, final NdAppInfo appInfo, final NdCallbackListener<T> callback) {
        // Requires a logged-in user (else -11 and a "not logged in" toast), a bound Facebook
        // account in the cached bind list (else -1 and a toast), and an Activity (else -1). The
        // listener is called without null checks, so it must be non-null.
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo != null) {
            List<PlatformBindInfo> hasBindPlatformList = userInfo.getHasBindPlatformList();
            String facebookId = "";
            // Only the user's cached bind list is consulted; no request is made, so an empty or
            // stale cache leads to the "not bound" path.
            if (hasBindPlatformList != null && !hasBindPlatformList.isEmpty()) {
                for (PlatformBindInfo bindInfo : hasBindPlatformList) {
                    // The first entry whose third type equals the Facebook platform code wins; its
                    // third id becomes the lookup key.
                    if (bindInfo.getThirdType() == Platform.FACEBOOK.getCode()) {
                        facebookId = bindInfo.getThirdId();
                        break;
                    }
                }
            }
            // Also taken when a Facebook entry exists but its third id is empty.
            if (TextUtils.isEmpty(facebookId)) {
                NdToast.showToast(context, Res.string.nd_not_bind_facebook_content);
                callback.callback(-1, null);
                return;
            }
            if (context instanceof Activity) {
                // The photo size comes from appInfo, which must not be null.
                FacebookPhotoHelper.getFacebookPhoto(context, true, facebookId, appInfo.getThirdFbPhotoWidth(), appInfo.getThirdFbPhotoHeight(), callback);
            } else {
                callback.callback(-1, null);
            }
        } else {
            callback.callback(-11, null);
            NdToast.showToast(context, Res.string.nd_not_login);
        }
    }

    /**
     * 获取Facebook好友
     */
    public <T> void getFacebookFriends(Context context, final NdCallbackListener<T> callback) {
        // Same user, bind-list and Activity checks as getFacebookPhoto, with the same codes and
        // toasts.
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo != null) {
            List<PlatformBindInfo> hasBindPlatformList = userInfo.getHasBindPlatformList();
            String facebookId = "";
            if (hasBindPlatformList != null && !hasBindPlatformList.isEmpty()) {
                for (PlatformBindInfo bindInfo : hasBindPlatformList) {
                    if (bindInfo.getThirdType() == Platform.FACEBOOK.getCode()) {
                        facebookId = bindInfo.getThirdId();
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(facebookId)) {
                NdToast.showToast(context, Res.string.nd_not_bind_facebook_content);
                callback.callback(-1, null);
                return;
            }
            if (context instanceof Activity) {
                // The request is sent to ThirdManager as an Intent with this action and the
                // Facebook id under facebookOpenId; the code and result text come back through
                // ExtraCallback unchanged.
                Intent intent = new Intent("THIRD_GET_THIRD_FACEBOOK_FRIENDS");
                intent.putExtra("facebookOpenId", facebookId);
                ThirdManager.doExtraAction((Activity) context, intent, new ExtraCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        // The result string is cast to T unchecked, so the listener's T should be
                        // String.
                        callback.callback(code, (T) result);
                    }
                });
            } else {
                callback.callback(-1, null);
            }
        } else {
            callback.callback(-11, null);
            NdToast.showToast(context, Res.string.nd_not_login);
        }
    }


    /**
     * 刷新用户信息
     */
    public <T> void loadUserInfo(final Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Loading is shown by default, including when intent is null: only an explicit
        // isShowLoading=false suppresses it, e.g. that extra set to false means no dialog is shown
        // or hidden.
        boolean showLoading = (intent == null || intent.getBooleanExtra("isShowLoading", true));
        if (context instanceof Activity) {
            if (showLoading) {
                DialogManager.showLoadingDialog((Activity) context);
            }
            RequestService.refreshUserInfo(context, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String value) {
                    // Hides only when this call showed the dialog, keeping show and hide paired so
                    // another caller's loading dialog is not closed.
                    if (showLoading) {
                        DialogManager.hideLoadingDialog();
                    }
                    // The listener is not null-checked on this path, unlike the non-Activity
                    // branch, so callers with an Activity must pass one.
                    callback.setResult(getResult());
                    callback.callback(code, (T) value);
                }
            });
        } else {
            NdToast.showToast(context, Res.string.nd_error_arg_incorrect);
            if (callback != null) {
                callback.callback(-1, null);
            }
        }
    }

    /**
     * Writes the uniAppId extra into the static ApiEndpoints.uniAppId, which is shared
     * process-wide; a missing extra stores null. The listener is never called.
     */
    public void setUniAppId(Context context, Intent intent, NdCallbackListener noListener) {
        String uniAppId = intent.getStringExtra("uniAppId");
        ApiEndpoints.uniAppId = uniAppId;
    }

    /**
     * 获取用户邮箱
     */
    public <T> void getUserEmail(Context context, NdUserInfo userInfo, EmailInfo emailInfo, final NdCallbackListener<T> callback) {
        // Nothing happens when no listener is given. With the new email-bind mode it uses the
        // emailInfo argument or fetches it from the server; otherwise it uses the userInfo email
        // or refreshes the account first. Each answer is also logged to analytics with its source,
        // cache or net.
        if (callback != null) {
            if (SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().isUseNewEmailBind()) {
                if (emailInfo != null && !TextUtils.isEmpty(emailInfo.getEmail())) {
                    AnalyticsHelper.customEvent(context, "ndsdk_user_get_email", "用户获取邮箱", "{\"method\":\"cache\",\"useNewEmailBind\":true,\"email\":\"" + emailInfo.getEmail() + "\"}", "绑定邮箱");
                    callback.callback(0, (T) emailInfo.getEmail());
                } else {
                    // The server fetch needs an Activity for the loading dialog because of this
                    // unchecked cast; the cached path above does not.
                    DialogManager.showLoadingDialog((Activity) context);
                    RequestService.getBindEmailInfo(context, new NdCallbackListener<EmailInfo>() {
                        @Override
                        public void callback(int code, EmailInfo emailInfo) {
                            DialogManager.hideLoadingDialog();
                            if (code == 0) {
                                // A successful response with no email info is reported as code 0
                                // with an empty string.
                                String emailStr = "";
                                if (emailInfo != null) {
                                    emailStr = emailInfo.getEmail();
                                }
                                AnalyticsHelper.customEvent(context, "ndsdk_user_get_email", "用户获取邮箱", "{\"method\":\"net\",\"useNewEmailBind\":true,\"email\":\"" + emailStr + "\"}", "绑定邮箱");
                                callback.callback(0, (T) emailStr);
                            } else {
                                AnalyticsHelper.customEvent(context, "ndsdk_user_get_email", "用户获取邮箱", "{\"method\":\"net\",\"useNewEmailBind\":true,\"error\":" + code + ",\"msg\":\"" + getResult() + "\"}", "绑定邮箱");
                                // On failure the server text is both stored as the result and sent
                                // as the value alongside the failing code.
                                callback.setResult(getResult());
                                callback.callback(code, (T) getResult());
                            }
                        }
                    });
                }
            } else {
                // Legacy mode: a non-empty cached email is returned at once without a request.
                String emailStr = "";
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                    emailStr = userInfo.getEmail();
                    AnalyticsHelper.customEvent(context, "ndsdk_user_get_email", "用户获取邮箱", "{\"method\":\"cache\",\"useNewEmailBind\":false,\"email\":\"" + emailStr + "\"}", "绑定邮箱");
                    callback.callback(0, (T) emailStr);
                } else {
                    // The refresh code is not inspected: this path reports 0 whether or not the
                    // refresh worked, with whatever email is then on userInfo, possibly "".
                    RequestService.refreshAccountInfo(context, new NdCallbackListener<Void>() {
                        @Override
                        public void callback(int code, Void value) {
                            String emailStr = "";
                            // Re-reads the same userInfo object that was passed in, so a fresh
                            // email shows up only if the refresh writes it into that instance.
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                                emailStr = userInfo.getEmail();
                            }
                            AnalyticsHelper.customEvent(context, "ndsdk_user_get_email", "用户获取邮箱", "{\"method\":\"cache\",\"useNewEmailBind\":false,\"email\":\"" + emailStr + "\"}", "绑定邮箱");
                            callback.callback(0, (T) emailStr);
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取绑定邮箱
     */
    public <T> void getBindEmail(Context context, final NdCallbackListener<T> callback) {
        // New-mode path: fetches the bind-email info with a loading dialog, and on success leaves
        // both the dialog and the listener to getBindEmailPwdProtect, which hides the dialog on
        // each of its paths.
        if (SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().isUseNewEmailBind()) {
            DialogManager.showLoadingDialog((Activity) context);
            RequestService.getBindEmailInfo(context, new NdCallbackListener<EmailInfo>() {
                @Override
                public void callback(int code, EmailInfo emailInfo) {
                    if (code == 0) {
                        getBindEmailPwdProtect(context, emailInfo, callback);
                    } else {
                        // On failure the dialog is hidden here because getBindEmailPwdProtect is
                        // not reached; the listener gets the code with an empty string.
                        DialogManager.hideLoadingDialog();
                        NdToast.showToast(context, getResult());
                        if (callback != null) {
                            callback.setResult(getResult());
                            callback.callback(code, (T) "");
                        }
                    }
                }
            });
        } else {
            // Legacy mode: the current SdkManager user's email decides whether the bind screen is
            // needed.
            String email = "";
            if (SdkManager.getInstance().getUserInfo() != null) {
                email = SdkManager.getInstance().getUserInfo().getEmail();
            }
            if (TextUtils.isEmpty(email)) {
                // A null second argument opens the bind screen without a password-protect token,
                // unlike the token path in getBindEmailPwdProtect.
                AccountLoginLauncher.openBindEmail((Activity) context, null, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int code, NdUserInfo userInfo) {
                        String emailStr = "";
                        if (userInfo != null) {
                            emailStr = userInfo.getEmail();
                        }
                        if (code == 0) {
                            if (callback != null) {
                                callback.callback(code, (T) emailStr);
                            }
                        } else {
                            if (callback != null) {
                                callback.setResult(getResult());
                                callback.callback(code, (T) emailStr);
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    // An already bound email is not rebound; it is returned with code -12.
                    callback.callback(-12, (T) email);
                }
            }
        }
    }

    /**
     * 绑定第三方平台
     */
    public void bindThirdPlatform(Context context, Intent intent, final NdCallbackListener<String> callback) {
        // Finds the requested platform among those available (ThirdManager's platforms filtered by
        // the settings list), then runs ThirdPlatformBindManager's bind flow. Outcomes map to
        // codes: cancel -12, success 105 with the platform code as text, terminate or error -1,
        // non-Activity -43, and any exception -1 with its message.
        try {
            if (context instanceof Activity) {
                String platformCode = intent.getStringExtra("platformCode");
                String url = intent.getStringExtra("url");
                String gameParamString = intent.getStringExtra("gameParam");
                List<ThirdLoginInfo> platformList = SdkUtil.parsePlatformList(ThirdManager.getPlatforms(),
                        SdkManager.getInstance().getSettings().platformList, true);
                ThirdLoginInfo platformInfo = null;
                for (ThirdLoginInfo info : platformList) {
                    // Matching is by text: platformCode "3" matches a platform whose code is 3,
                    // while a null, padded or unknown code matches nothing and ends in -1.
                    if (String.valueOf(info.getPlatform().getCode()).equals(platformCode)) {
                        platformInfo = info;
                        break;
                    }
                }

                // The inner return only skips the outer one; both paths return without binding.
                if (platformInfo == null) {
                    LogDebug.d("", "bindThirdPlatform failed: platformInfo is null, platformCode=" + platformCode, context);
                    if (callback != null) {
                        callback.callback(-1, "platformInfo is null, check platformCode");
                        return;
                    }
                    return;
                }

                ThirdPlatformBindManager.bind((Activity) context, platformInfo, platformList, true, url, gameParamString, new ThirdPlatformBindManager.BindCallback() {
                    @Override
                    public void onCancel() {
                        LogDebug.d("", "bind onCancel", context);
                        if (callback != null) {
                            callback.callback(-12, null);
                        }
                    }

                    @Override
                    public void onSuccess(ThirdLoginInfo thirdInfo) {
                        LogDebug.d("", "bind Success: " + thirdInfo.getName(), context);
                        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            // Records the newly bound platform on the current user, so that
                            // unbindThirdPlatform can later clear it when the same platform is
                            // unbound.
                            userInfo.setBindThirdPlatformType(thirdInfo.getPlatform().getCode());
                        }
                        if (callback != null) {
                            callback.callback(105, String.valueOf(thirdInfo.getPlatform().getCode()));
                        }
                    }

                    @Override
                    public void onTerminate() {
                        LogDebug.d("", "bind onTerminate", context);
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogDebug.d("", "bind onError: " + errorCode + ", " + errorMessage, context);
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    LogDebug.d("", "bindThirdPlatform failed: context is not Activity", context);
                    callback.callback(-43, "context is not Activity");
                }
            }
        } catch (Exception e) {
            LogDebug.d("", "bindThirdPlatform failed:" + e, context);
            if (callback != null) {
                callback.callback(-1, "bindThirdPlatform failed: " + e.getMessage());
            }
        }
    }

    /**
     * 获取可用的第三方平台编号列表
     */
    public void getThirdPlatformCodes(Context context, Intent intent, final NdCallbackListener<List<String>> callback) {
        // Nothing happens without a listener. The bind state is refreshed first, then the codes of
        // the currently available platforms are listed; the refresh code is not inspected and the
        // listener gets 0 either way.
        if (callback != null) {
            // Vector is a synchronized List; the same instance is filled and handed to the
            // listener.
            final List<String> platformCodes = new Vector<>();
            try {
                refreshBindPlatforms(context, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void value) {
                        // The list is built after the refresh so the settings platform list has
                        // been loaded by loadPlatformList when it was empty.
                        for (ThirdLoginInfo info : SdkUtil.parsePlatformList(ThirdManager.getPlatforms(),
                                SdkManager.getInstance().getSettings().platformList, true)) {
                            platformCodes.add(String.valueOf(info.getPlatform().getCode()));
                        }
                        callback.callback(0, platformCodes);
                    }
                });
            } catch (Exception e) {
                callback.callback(0, platformCodes);
            }
        }
    }

    /**
     * 打开客服页面
     */
    public void openCustomerCenter(final Context context, final Intent intent, final NdCallbackListener<String> callback) {
        // Context is cast to Activity without a check for the loading dialog, so a non-Activity
        // throws ClassCastException before any request is sent.
        String gameParam = intent.getStringExtra("gameParam");
        String clientGuid = intent.getStringExtra("clientGuid");
        DialogManager.showLoadingDialog((Activity) context);
        RequestService.getCustomerCenterToken(context, gameParam, clientGuid, new NdCallbackListener<TokenInfo>() {
            @Override
            public void callback(int code, TokenInfo tokenInfo) {
                DialogManager.hideLoadingDialog();
                // Success requires both a non-empty URL and token in the response; the code alone
                // does not decide it.
                if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getUrl()) && !TextUtils.isEmpty(tokenInfo.getToken())) {
                    String url = tokenInfo.getUrl();
                    // The separator depends on the URL: "U" with sdkParam "p=1" gives "U?p=1", and
                    // "U?a=1" gives "U?a=1&p=1"; an empty sdkParam leaves the URL unchanged.
                    String sdkParam = intent.getStringExtra("sdkParam");
                    // 有 sdkParam 时追加到 url 参数中
                    String fullUrl = !TextUtils.isEmpty(sdkParam) ? url + (url.contains("?") ? "&" : "?") + sdkParam
                            : url;
                    // Only the server URL is logged, without the appended sdkParam.
                    LogDebug.d("", "openCustomerCenterWebV2 url:" + tokenInfo.getUrl(), null);
                    DialogManager.showDialog(WebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class}, new Object[]{fullUrl, tokenInfo.getToken()});
                    AnalyticsHelper.customEvent(context, "sdk_open_customer_center_success", "打开客服成功", "{\"isNewVersion\":true,\"isLogin\":true}", "Web页面");
                } else {
                    AnalyticsHelper.customEvent(context, "sdk_open_customer_center_fail", "打开客服失败", "{\"isNewVersion\":false,\"isLogin\":true,\"msg\":\"" + getResult() + "\"}", "Web页面");
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(context, getResult());
                    }
                }
                // Runs after both branches, so the listener gets the request code and result text
                // with an empty value even when the page opened.
                if (callback != null) {
                    callback.setResult(getResult());
                    callback.callback(code, "");
                }
            }
        });
    }

    /**
     * 打开用户中心注销界面
     */
    public void openUserCenterAccountCancellation(Context context, Intent intent, final NdCallbackListener<String> callback) {
        // Three outcomes with an Activity: livechat "1" reports 113 and opens nothing; a non-empty
        // cancellation URL from AccountCenterManager opens WebTokenDialog with an empty token and
        // reports 0; otherwise AccountCenterManager.openAccountCancellation runs and 0 is reported
        // right after, without waiting for the user.
        try {
            if (context instanceof Activity) {
                String livechat = intent.getStringExtra("livechat");
                String url = intent.getStringExtra("url");
                String gameParamString = intent.getStringExtra("gameParam");

                // Only the exact text "1" takes the livechat path; null or any other value falls
                // through to the cancellation page.
                if (livechat != null && livechat.equals("1")) {
                    if (callback != null) {
                        callback.callback(113, null);
                    }
                    return;
                } else {
                    String cancellationUrl = AccountCenterManager.getCancellationUrl();
                    if (!TextUtils.isEmpty(cancellationUrl)) {
                        AnalyticsHelper.customEvent(context, "ndsdk_user_center_cancellation", "会员中心-注销", "{}", "用户中心");
                        DialogManager.showDialog(WebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class}, new Object[]{cancellationUrl, ""});
                        if (callback != null) {
                            callback.callback(0, null);
                        }
                        return;
                    } else {
                        AccountCenterManager.openAccountCancellation(context, url, gameParamString);
                        if (callback != null) {
                            callback.callback(0, null);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    LogDebug.d("", "bindThirdPlatform failed: context is not Activity", context);
                    callback.callback(-43, "context is not Activity");
                }
            }
        } catch (Exception e) {
            LogDebug.d("", "openUserCenterAccountCancellation failed:" + e, context);
            if (callback != null) {
                callback.callback(-1, null);
            }
        }
    }

    /**
     * 查询商品详情
     */
    public <T> void queryProductDetails(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // The loading dialog is shown and hidden only for an Activity context; the product query
        // itself runs either way, with the productId extra possibly null.
        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
        }
        String productId = intent.getStringExtra("productId");
        ProductQueryHelper.queryProductDetails(context, productId, new IExtraActionCallBack() {

            @Override
            public void onResult(Bundle bundle) {

                // The answer is read from the bundle's "data" key as a JSON array text; a missing
                // or empty value reports -1. The bundle and the listener are both used without
                // null checks.
                String queryProductResult = bundle.getString("data", "");
                List<NdProductDetail> productDetailList = new ArrayList<NdProductDetail>();
                if (!TextUtils.isEmpty(queryProductResult)) {
                    try {
                        // Each array element becomes one NdProductDetail; missing keys become
                        // empty strings, e.g. [{"sku":"p1","price":"0.99"}] gives one detail with
                        // productId p1, price 0.99 and an empty title, description, currency and
                        // type.
                        JSONArray productArray = new JSONArray(queryProductResult);
                        for (int i = 0; i < productArray.length(); i++) {
                            // An element that is not a JSON object makes getJSONObject throw, so
                            // the whole query reports -1 instead of skipping that element.
                            JSONObject productJsonObject = productArray.getJSONObject(i);
                            if (productJsonObject != null) {
                                NdProductDetail newProductDetail = new NdProductDetail();
                                newProductDetail.setProductId(productJsonObject.optString("sku", ""));
                                newProductDetail.setTitle(productJsonObject.optString("title", ""));
                                newProductDetail.setDescription(productJsonObject.optString("desc", ""));
                                newProductDetail.setPrice(productJsonObject.optString("price", ""));
                                newProductDetail.setPriceCurrencyCode(productJsonObject.optString("currencyCode", ""));
                                newProductDetail.setType(productJsonObject.optString("type", ""));

                                productDetailList.add(newProductDetail);
                            }
                        }
                        callback.callback(0, (T) productDetailList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.callback(-1, null);
                    }
                } else {
                    callback.callback(-1, null);
                }

                // Hidden after the listener has been called, on both the success and the failure
                // path.
                if (context instanceof Activity) {
                    DialogManager.hideLoadingDialog();
                }
            }
        });
    }

    /**
     * 解绑第三方平台
     */
    public void unbindThirdPlatform(Context context, Intent intent, final NdCallbackListener<String> callback) {
        // Same platform lookup as bindThirdPlatform, plus a logged-in user (else -11). The stored
        // account name for that platform, or "" when none, is passed to ThirdPlatformBindManager's
        // unbind flow. Outcomes: success 104 with the platform code text, cancel -12, terminate or
        // error -1, non-Activity -43, exception -1 with its message.
        try {
            if (context instanceof Activity) {
                String platformCode = intent.getStringExtra("platformCode");
                String url = intent.getStringExtra("url");
                String gameParamString = intent.getStringExtra("gameParam");
                List<ThirdLoginInfo> platformList = SdkUtil.parsePlatformList(ThirdManager.getPlatforms(),
                        SdkManager.getInstance().getSettings().platformList, true);
                ThirdLoginInfo platformInfo = null;
                for (ThirdLoginInfo info : platformList) {
                    // Text comparison as in bindThirdPlatform, so an unknown or null platformCode
                    // gives -1.
                    if (String.valueOf(info.getPlatform().getCode()).equals(platformCode)) {
                        platformInfo = info;
                        break;
                    }
                }

                if (platformInfo == null) {
                    LogDebug.d("", "bindThirdPlatform failed: platformInfo is null, platformCode=" + platformCode, context);
                    if (callback != null) {
                        callback.callback(-1, "platformInfo is null, check platformCode");
                        return;
                    }
                    return;
                }

                String email = "";
                NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    LogDebug.d("", "bindThirdPlatform failed: userInfo is null, platformCode=" + platformCode, context);
                    if (callback != null) {
                        callback.callback(-11, "userInfo is null, check login first");
                        return;
                    }
                    return;
                }

                HashMap<Platform, String> thirdAccountList = userInfo.getThirdAccountList();
                Platform platform = platformInfo.getPlatform();
                LanguageUtils.getString(context, Res.string.nd_uc_un_bind_confirm_text);
                // The third-account map is keyed by Platform; a missing entry leaves the email as
                // "".
                if (thirdAccountList != null && thirdAccountList.containsKey(platform)) {
                    email = thirdAccountList.get(platform);
                }
                ThirdPlatformBindManager.unbind((Activity) context, platformInfo, url, gameParamString, email, new ThirdPlatformBindManager.UnbindCallback() {
                    @Override
                    public void onSuccess(ThirdLoginInfo thirdInfo) {
                        LogDebug.d("", "unbind Success: " + thirdInfo.getName(), context);
                        NdUserInfo user = SdkManager.getInstance().getUserInfo();
                        // The recorded bind type is reset to -1 only when it names the platform
                        // just unbound, so a record of a different platform is kept.
                        if (user != null && user.getBindThirdPlatformType() == thirdInfo.getPlatform().getCode()) {
                            user.setBindThirdPlatformType(-1);
                        }
                        if (callback != null) {
                            callback.callback(104, String.valueOf(thirdInfo.getPlatform().getCode()));
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogDebug.d("", "unbind onCancel", context);
                        if (callback != null) {
                            callback.callback(-12, null);
                        }
                    }

                    @Override
                    public void onTerminate() {
                        LogDebug.d("", "unbind onTerminate", context);
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogDebug.d("", "unbind onError: " + errorCode + ", " + errorMessage, context);
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    LogDebug.d("", "bindThirdPlatform failed: context is not Activity", context);
                    callback.callback(-43, "context is not Activity");
                }
            }
        } catch (Exception e) {
            LogDebug.d("", "unbindThirdPlatform failed:" + e, context);
            if (callback != null) {
                callback.callback(-1, "unbindThirdPlatform failed: " + e.getMessage());
            }
        }
    }

    /**
     * 获取SDK信息
     */
    public void getSdkInfo(Context context, Intent intent, final NdCallbackListener<String> callback) {
        // Passes AgreementPresenter's info text with code 0; with no listener nothing is read.
        if (callback != null) {
            callback.callback(0, AgreementPresenter.getInfo(context));
        }
    }

    /**
     * 显示确认弹窗
     */
    public <T> void showConfirmDialog(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Only confirmation reaches the listener, with code 0; the listener gets no call when the
        // dialog is closed any other way. Context must be an Activity because of the unchecked
        // cast.
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String confirmText = intent.getStringExtra("confirmText");
        AccountLoginLauncher.showConfirmDialog((Activity) context, title, content, confirmText, new DialogConfirmListener() {
            @Override
            public boolean onClose() {
                return true;
            }

            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.callback(0, null);
                }
            }
        });
    }

    /**
     * 显示带取消按钮的确认弹窗
     */
    public <T> void showConfirmCancelDialog(Context context, Intent intent, final NdCallbackListener<T> callback) {
        // Cancel reports -12 and confirm reports 0, each after the DialogCancelListener's own
        // handling in super has run.
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String cancelText = intent.getStringExtra("cancelText");
        String confirmText = intent.getStringExtra("confirmText");
        AccountLoginLauncher.showConfirmCancelDialog((Activity) context, title, content, cancelText, confirmText, new DialogCancelListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null) {
                    callback.callback(-12, null);
                }
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                if (callback != null) {
                    callback.callback(0, null);
                }
            }
        });
    }

    /**
     * 打开玩家条款窗口
     */
    public void openGameEndUserAgreement(Context context, Intent intent, final NdCallbackListener<String> callback) {
        // Without a listener nothing happens, not even the agreement dialog; a non-Activity
        // context reports -43.
        if (callback != null) {
            if (context instanceof Activity) {
                AgreementPresenter.openGameEndUserAgreement((Activity) context, callback);
            } else {
                LogDebug.d("", "openGameEndUserAgreement failed: context is not Activity", context);
                callback.callback(-43, "context is not Activity");
            }
        }
    }

    /**
     * 加载平台列表，已有时直接返回
     */
    private void loadPlatformList(Context context, NdCallbackListener<Void> callback) {
        // A non-empty settings platform list counts as loaded, so the listener gets 0 without a
        // request; otherwise the request's code is forwarded. SdkManager's settings must be
        // non-null here.
        if (SdkManager.getInstance().getSettings().platformList != null && !SdkManager.getInstance().getSettings().platformList.isEmpty()) {
            if (callback != null) {
                callback.callback(0, null);
            }
        } else {
            RequestService.requestPlatformList(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void value) {
                    if (callback != null) {
                        callback.callback(code, null);
                    }
                }
            });
        }
    }

    /**
     * 刷新绑定平台信息
     */
    private void refreshBindPlatforms(Context context, final NdCallbackListener<Void> callback) {
        // Runs in order: platform list first, then the bind query. The platform-list code is not
        // inspected, so the bind query runs even if loading the list failed, and only the bind
        // query's code reaches the listener.
        loadPlatformList(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void value) {
                cleanBindPlatforms(context, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int bindQueryCode, Void bindQueryValue) {
                        if (callback != null) {
                            callback.callback(bindQueryCode, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询已绑定的平台信息，失败时清除本地的绑定平台信息
     */
    private void cleanBindPlatforms(Context context, final NdCallbackListener<Void> callback) {
        // Without a logged-in user no request is made and the listener gets -11.
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo != null) {
            RequestService.queryBindPlatforms(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void value) {
                    // Re-reads SdkManager's user at response time rather than the captured one, so
                    // it clears whichever user is current then and skips the clearing when there
                    // is none.
                    if (code != 0 && SdkManager.getInstance().getUserInfo() != null) {
                        SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                        SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                    if (callback != null) {
                        callback.callback(code, null);
                    }
                }
            }, userInfo.getUserName());
        } else {
            if (callback != null) {
                callback.callback(-11, null);
            }
        }
    }

    /**
     * Continues getBindEmail after a successful bind-email info fetch and hides the loading dialog
     * that getBindEmail showed, on every path. When the info's pwdProtectFlag equals 1 it first
     * fetches a protect page URL and clientGuid, shows that page, and opens the bind-email screen
     * with the token the page returns; any other flag or null info opens the bind-email screen at
     * once with no token.
     */
    private <T> void getBindEmailPwdProtect(Context context, EmailInfo emailInfo, final NdCallbackListener<T> callback) {
        if (emailInfo != null && emailInfo.getPwdProtectFlag() == 1) {
            RequestService.getBindEmailPwdProtectUrl(context, new NdCallbackListener<PasswordProtectInfo>() {
                @Override
                public void callback(int code, PasswordProtectInfo protectInfo) {
                    DialogManager.hideLoadingDialog();
                    if (code == 0) {
                        // A successful response missing either the URL or the clientGuid opens no
                        // page; the listener gets code 0 with an empty string and the result text.
                        if (protectInfo != null && !TextUtils.isEmpty(protectInfo.getUrl()) && !TextUtils.isEmpty(protectInfo.getClientGuid())) {
                            final String url = protectInfo.getUrl();
                            final String clientGuid = protectInfo.getClientGuid();
                            AnalyticsHelper.customEvent(context, "ndsdk_get_bind_email_pwd_protect_url_success", "获取绑定邮箱密保页面成功", "{\"url\":\"" + url + "\"}", "绑定邮箱");
                            DialogManager.showDialog(BindEmailWebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{url, clientGuid, new NdCallbackListener<String>() {
                                @Override
                                public void callback(int protectCode, String token) {
                                    // The protect page reports 0 with a token on success; that
                                    // token is handed to the bind-email screen in place of null.
                                    if (protectCode == 0) {
                                        AccountLoginLauncher.openBindEmail((Activity) context, token, new NdCallbackListener<NdUserInfo>() {
                                            @Override
                                            public void callback(int bindCode, NdUserInfo userInfo) {
                                                String emailStr = "";
                                                // The email reported comes from SdkManager's email
                                                // info, not from userInfo. If no email info exists,
                                                // it is an empty string.
                                                if (SdkManager.getInstance().getEmailInfo() != null) {
                                                    emailStr = SdkManager.getInstance().getEmailInfo().getEmail();
                                                }
                                                if (bindCode == 0) {
                                                    if (callback != null) {
                                                        callback.callback(bindCode, (T) emailStr);
                                                    }
                                                } else {
                                                    if (callback != null) {
                                                        callback.setResult(getResult());
                                                        callback.callback(bindCode, (T) emailStr);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // A non-zero protect result skips the bind screen: toast
                                        // the text and report the protect code with an empty
                                        // string.
                                        NdToast.showToast(context, getResult());
                                        if (callback != null) {
                                            callback.setResult(getResult());
                                            callback.callback(protectCode, (T) "");
                                        }
                                    }
                                }
                            },});
                        } else {
                            if (callback != null) {
                                callback.setResult(getResult());
                                callback.callback(code, (T) "");
                            }
                        }
                    } else {
                        // The protect-URL request failed: log it, toast the server text and report
                        // the request code with an empty string.
                        AnalyticsHelper.customEvent(context, "ndsdkget_bind_email_pwd_protect_url_fail", "获取绑定邮箱密保页面失败", "{\"msg\":\"" + getResult() + "\",\"code\":" + code + "}", "绑定邮箱");
                        NdToast.showToast(context, getResult());
                        if (callback != null) {
                            callback.setResult(getResult());
                            callback.callback(code, (T) "");
                        }
                    }
                }
            });
        } else {
            // No request is made on this path, so the loading dialog from getBindEmail is hidden
            // before the bind screen opens.
            DialogManager.hideLoadingDialog();
            AccountLoginLauncher.openBindEmail((Activity) context, null, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo userInfo) {
                    String emailStr = "";
                    if (SdkManager.getInstance().getEmailInfo() != null) {
                        emailStr = SdkManager.getInstance().getEmailInfo().getEmail();
                    }
                    // On both outcomes the value is SdkManager's current email, or "" without
                    // email info; only failures also set the result text.
                    if (code == 0) {
                        if (callback != null) {
                            callback.callback(code, (T) emailStr);
                        }
                    } else {
                        if (callback != null) {
                            callback.setResult(getResult());
                            callback.callback(code, (T) emailStr);
                        }
                    }
                }
            });
        }
    }

}
