/*
 * Routes the SDK's network calls to either the V3 or the V1 request implementation, based on the
 * static isV3 flag, and holds the base hosts for production, sandbox and inner endpoints.
 * setServerHost reads the channel config JSON into initParams once, overrides hosts from its keys,
 * and records whether the config fixes the V3 choice. loadConfig and setIsV3Api then set isV3. The
 * host getters choose among inner, sandbox and production hosts according to mDebug. Many methods
 * wrap the caller's callback to add analytics logging, error codes and messages before passing
 * results on, and all state is static and shared by every call.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.device.NdDeviceUtils;
import com.nd.net.data.IDataPoolHandleImpl;
import com.nd.net.utils.NetWorkUtils;
import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.config.SdkConfig;
import com.nd.union.internal.UnionSessionManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.Md5Utils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.UnionTool;
import com.nd.union.view.UnionToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 整个sdk网络请求的通道类
 */
public class UnionRequest {


    /**
     * Set by setServerHost. When true, each getter returns the configured inner host, or the
     * sandbox host if the inner host is empty; when false, it returns the production host.
     */
    private static boolean mDebug = false;
    private static final String GET_UNION_TOKEN_URL = "/Token/Verify.html";
    private static final String INIT_KEY_DEBUG = "debug";
    /**
     * Keys of the channel config JSON read by setServerHost. Each non-empty value found there
     * replaces the matching production, inner or GM host field below; an empty or missing key
     * leaves the current value.
     */
    private static final String INIT_KEY_UNION_API_HOST = "union_api_host";
    private static final String INIT_KEY_UNION_API_HOST_NEW = "union_api_host_new";
    private static final String INIT_KEY_UNION_API_HOST_V3 = "union_api_host_v3";
    private static final String INIT_KEY_UNION_PAY_API_HOST_V3 = "union_pay_api_host_v3";
    private static final String INIT_KEY_UNION_PAY_NOTIFY_API_HOST_V3 = "union_pay_notify_api_host_v3";
    private static final String INIT_KEY_UNION_API_HOST_INNER = "union_api_host_inner";
    private static final String INIT_KEY_UNION_API_HOST_NEW_INNER = "union_api_host_new_inner";
    private static final String INIT_KEY_UNION_API_HOST_V3_INNER = "union_api_host_v3_inner";
    private static final String INIT_KEY_UNION_PAY_API_HOST_V3_INNER = "union_pay_api_host_v3_inner";
    private static final String INIT_KEY_UNION_PAY_NOTIFY_API_HOST_V3_INNER = "union_pay_notify_api_host_v3_inner";
    private static final String INIT_KEY_GM_API_HOST = "gm_api_host";
    private static final String INIT_KEY_GM_TIME_API_HOST = "gm_time_api_host";
    /**
     * Production defaults are non-final so that setServerHost can overwrite them. They are
     * returned when mDebug is false.
     */
    private static String PRODUCT_API_HOST = "https://sdk-legacy.example";
    private static String PRODUCT_API_HOST_NEW = "https://sdk.example";
    private static String PRODUCT_API_HOST_V3 = "https://sdk.example";
    private static String PRODUCT_PAY_API_HOST_V3 = "https://pay.sdk.example";
    private static String PRODUCT_PAY_NOTIFY_API_HOST_V3 = "https://pay.sdk.example";
    /**
     * The literal ${channel} placeholder is not substituted anywhere in this class.
     */
    private static String PRODUCT_GM_API_HOST = "https://gm-${channel}.example";
    private static String PRODUCT_GM_TIME_API_HOST = "https://gm-${channel}-key.example";
    /**
     * Sandbox hosts are returned only in debug mode, and only when the matching inner host is
     * empty.
     */
    private static final String SANDBOX_API_HOST = "https://sdk-test.example";
    private static final String SANDBOX_API_HOST_NEW = "https://sdk-test.example";
    private static final String SANDBOX_API_HOST_V3 = "https://sdk-test.example";
    private static final String SANDBOX_PAY_API_HOST_V3 = "https://sdk-test.example";
    private static final String SANDBOX_PAY_NOTIFY_API_HOST_V3 = "https://sdk-test.example";
    private static final String SANDBOX_GM_API_HOST = "https://gm-test.example";
    private static final String SANDBOX_GM_TIME_API_HOST = "https://gm-test.example";
    /**
     * Inner hosts start empty. In debug mode, a value set from config takes precedence over the
     * sandbox host.
     */
    private static String PRODUCT_API_HOST_INNER = "";
    private static String PRODUCT_API_HOST_NEW_INNER = "";
    private static String PRODUCT_API_HOST_V3_INNER = "";
    private static String PRODUCT_PAY_API_HOST_V3_INNER = "";
    private static String PRODUCT_PAY_NOTIFY_API_HOST_V3_INNER = "";
    /**
     * Boolean config keys. isGetUnionToken gates the V1 token request and defaults to true.
     * isShowRetryDialog is passed to V3 calls and defaults to true. isV3, when present, can fix
     * the API choice in setIsV3Api.
     */
    private static final String INIT_KEY_GET_UNION_TOKEN = "isGetUnionToken";
    private static final String INIT_KEY_SHOW_RETRY_DIALOG = "isShowRetryDialog";
    private static final String INIT_KEY_IS_V3 = "isV3";
    private static final String INIT_KEY_DEVICE_TOKEN_ACTION = "deviceTokenAction";
    /**
     * Filled lazily by setServerHost. loadConfig, doInitDeviceTokenV3 and requestUnionToken call
     * optBoolean on it directly, so setServerHost must have run before them.
     */
    private static JSONObject initParams;

    private static boolean isUserOKHttp = true;

    /**
     * Stays true until the first uploadLogRequestTime runnable runs, so at most one logged request
     * can be flagged as the first traced one.
     */
    private static boolean isFirstReq = true;

    private static boolean isUploadTraceroute;

    private static Handler mHandler = null;

    /**
     * Package-visible switch between the V3 and V1 implementations. Only loadConfig and setIsV3Api
     * change it.
     */
    static boolean isV3 = false;

    /**
     * Written by setServerHost from the isV3 config key and read by setIsV3Api. isExistV3Config
     * records whether the key exists at all, and isV3Switch holds its boolean value.
     */
    private static boolean isExistV3Config;

    private static boolean isV3Switch;

    private static boolean xMdShadow;
    /**
     * The one action value that getTokenSource and getTokenBusinessId treat specially.
     */
    private static final String ACTION_GET_TD_DEVICE_TOKEN = "getTDDeviceToken";


    public static String buildFullRequestUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "https://" + url;
        }

        return url;
    }

    /**
     * The V3 call does not use orderUrl or uni. Note that it takes zoneId before gameCode, the
     * reverse of the V1 argument order.
     */
    public static void createActivityOrder(final Context context, final UnionUserInfo userInfo, final Intent intent, String orderUrl, String uni, String gameCode, String zoneId, final UnionCallback<String> resultCallback) {
        if (isV3Api()) {
            UnionRequestV3.createActivityOrder(context, userInfo, intent, zoneId, gameCode, resultCallback);
        } else {
            UnionRequestV1.createActivityOrder(context, userInfo, intent, orderUrl, uni, gameCode, zoneId, resultCallback);
        }
    }

    /**
     * The order is created only after takeMetrixPropertiesIfNeeded reports, which happens either
     * immediately, after both component ids arrive, or after its 2-second timeout. When ids come
     * back, they are added to extra before extra is forwarded.
     */
    public static void createOrder(final Context context, final String productName, final String productDesc, final int quantity, final UnionPayInfo unAlipay, final UnionUserInfo userInfo, final JSONObject extra, final String orderUrl, final UnionCallback<UnionOrderInfo> result) {
        takeMetrixPropertiesIfNeeded(context, new UnionCallback<Pair<String, String>>() {
            @Override
            public void callback(int resultCode, Pair<String, String> data) {
                if (data != null) {
                    try {
                        extra.put("metrixUserId", data.first);
                        extra.put("customUserId", data.second);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Orders use V3 if either the global isV3 flag or SdkConfig's order flag is set,
                // so orders can go through V3 while other calls still use V1.
                if (isV3 || SdkConfig.isOrderV3()) {
                    UnionRequestV3.createOrder(context, unAlipay, userInfo, extra, result);
                } else {
                    UnionRequestV1.createOrder(context, productName, productDesc, quantity, unAlipay, userInfo, extra, orderUrl, result);
                }
            }
        });
    }

    /**
     * Returns 2 for the TD device token action and 0 for anything else. A null action also gives
     * 0, because equals is called on the constant.
     */
    static int getTokenSource(String action) {
        if (ACTION_GET_TD_DEVICE_TOKEN.equals(action)) {
            return 2;
        }
        return 0;
    }

    /**
     * For the TD action, the business id comes from the manifest meta-data entry "PARTNER_CODE";
     * every other action gets "".
     */
    static String getTokenBusinessId(Context context, String action) {
        if (ACTION_GET_TD_DEVICE_TOKEN.equals(action)) {
            return UnionTool.getStringMeta(context, "PARTNER_CODE");
        }
        return "";
    }

    /**
     * Same scheme rule as buildFullRequestUrl. setServerHost uses it for the inner and GM hosts.
     */
    private static String formatDomainUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return "https://" + url;
            }
            return url;
        }
        return "";
    }

    /**
     * Like createActivityOrder, the V3 path ignores orderUrl and uni.
     */
    public static void getActivityDetail(Context context, UnionUserInfo userInfo, String orderUrl, String uni, final String gameCode, final String zoneId, final UnionCallback<String> resultCallback) {
        if (isV3Api()) {
            UnionRequestV3.getActivityDetail(context, userInfo, gameCode, zoneId, resultCallback);
        } else {
            UnionRequestV1.getActivityDetail(context, userInfo, orderUrl, uni, gameCode, zoneId, resultCallback);
        }
    }

    /**
     * Nested ternary. In debug mode it returns the inner host if one is set, otherwise the sandbox
     * host; in release it returns the production host. For example, with mDebug true and an empty
     * inner host, the sandbox host is returned.
     */
    public static String getApiHost() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_API_HOST_INNER) ? SANDBOX_API_HOST : PRODUCT_API_HOST_INNER : PRODUCT_API_HOST;
    }

    public static String getApiHostV3() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_API_HOST_V3_INNER) ? SANDBOX_API_HOST_V3 : PRODUCT_API_HOST_V3_INNER : PRODUCT_API_HOST_V3;
    }

    /**
     * Always uses the V3 implementation, whatever isV3 is.
     */
    public static void getAsync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV3.getAsync(url, params, callback);
    }

    /**
     * The V1 API has no customer center, so the V1 branch reports -2 with empty data.
     */
    public static void getCustomerCenterData(final Context context, UnionUserInfo userInfo, Intent intent, final UnionCallback<String> resultCallback) {
        if (isV3Api()) {
            UnionRequestV3.getCustomerCenterData(context, userInfo, intent, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.callback(-2, "");
            }
        }
    }

    public static void getCustomerCenterDataWithoutLogin(final Context context, final UnionCallback<String> resultCallback) {
        if (isV3Api()) {
            UnionRequestV3.getCustomerCenterDataWithoutLogin(context, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.callback(-2, "");
            }
        }
    }

    public static String getDeviceIdentifier() {
        return UnionRequestV3.getDeviceIdentifier();
    }

    /**
     * Unlike the other getters, the debug branch checks the production GM host, not an inner one.
     * Because that field starts non-empty and setServerHost only ever assigns non-empty values,
     * this returns the production GM host in both modes.
     */
    public static String getGmApiHost() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_GM_API_HOST) ? SANDBOX_GM_API_HOST : PRODUCT_GM_API_HOST : PRODUCT_GM_API_HOST;
    }

    public static String getGmTimeApiHost() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_GM_TIME_API_HOST) ? SANDBOX_GM_TIME_API_HOST : PRODUCT_GM_TIME_API_HOST : PRODUCT_GM_TIME_API_HOST;
    }

    public static boolean getMdShadow() {
        return xMdShadow;
    }

    public static String getNewApiHost() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_API_HOST_NEW_INNER) ? SANDBOX_API_HOST_NEW : PRODUCT_API_HOST_NEW_INNER : PRODUCT_API_HOST_NEW;
    }

    /**
     * Without a union app id, the request is not sent and the callback gets -2.
     */
    public static void getOSSToken(Context context, UnionCallback<String> callback) {
        if (TextUtils.isEmpty(UnionGameSDK.getUniAppId())) {
            if (callback != null) {
                callback.callback(-2, "");
            }
        } else {
            UnionRequestV3.getOSSToken(context, callback);
        }
    }

    /**
     * Reads the target account, the signatures, the pass-through extra and the role fields from
     * the intent extras. The V3 and V1 calls both report through the wrapper callback below.
     */
    public static void getOneTimeToken(Context context, Intent intent, UnionUserInfo userInfo, final UnionCallback<String> resultCallback) {
        String toAccountId = intent.getStringExtra("asAccountId");
        final String accountSign = intent.getStringExtra("accountSign");
        final String gameSign = intent.getStringExtra("gameSign");
        final String extra = intent.getStringExtra("extra");

        UnionRoleInfo roleInfo = new UnionRoleInfo();
        roleInfo.roleId = intent.getStringExtra("roleId");
        roleInfo.roleName = intent.getStringExtra("roleName");
        roleInfo.serverId = intent.getStringExtra("serverId");
        roleInfo.serverName = intent.getStringExtra("serverName");
        // Wraps the result as JSON. The data is parsed as an object, or an empty object is used if
        // the data is not JSON. "extra" and "isApiV3" ("1" or "0") are then added. For example,
        // {"t":"x"} under V3 becomes {"t":"x","extra":...,"isApiV3":"1"}. With org.json, putting a
        // null extra removes the key instead of storing null.
        UnionCallback<String> oneTimeTokenCallback = new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                if (resultCallback != null) {
                    resultCallback.setMessage(getMessage());
                }
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultObj == null) {
                    resultObj = new JSONObject();
                }
                try {
                    resultObj.put("extra", extra);
                    resultObj.put("isApiV3", isV3Api() ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCallback != null) {
                    resultCallback.callback(resultCode, resultObj.toString());
                }
            }
        };

        // A missing user still goes through the wrapper, so the caller gets code -9 together with
        // the isApiV3 marker.
        if (userInfo == null) {
            oneTimeTokenCallback.setMessage("");
            oneTimeTokenCallback.callback(-9, "");
            return;
        }
        if (isV3Api()) {
            // zoneId is read only for V3; the V1 role info leaves it unset.
            roleInfo.zoneId = intent.getStringExtra("zoneId");
            UnionRequestV3.getOneTimeToken(context, toAccountId, accountSign, gameSign, userInfo, roleInfo, oneTimeTokenCallback);
        } else {
            UnionRequestV1.getOneTimeToken(context, toAccountId, accountSign, gameSign, userInfo, roleInfo, oneTimeTokenCallback);
        }
    }

    public static String getPayApiHostV3() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_PAY_API_HOST_V3_INNER) ? SANDBOX_PAY_API_HOST_V3 : PRODUCT_PAY_API_HOST_V3_INNER : PRODUCT_PAY_API_HOST_V3;
    }

    public static String getPayNotifyHostV3() {
        return mDebug ? TextUtils.isEmpty(PRODUCT_PAY_NOTIFY_API_HOST_V3_INNER) ? SANDBOX_PAY_NOTIFY_API_HOST_V3 : PRODUCT_PAY_NOTIFY_API_HOST_V3_INNER : PRODUCT_PAY_NOTIFY_API_HOST_V3;
    }

    public static String getProductApiHost() {
        return PRODUCT_API_HOST;
    }

    public static void getSync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV3.getSync(url, params, callback);
    }

    /**
     * Chooses the session id by the current isV3 flag.
     */
    public static String getUniSessionId() {
        return isV3 ? UnionRequestV3.getUniSessionId() : UnionRequestV1.getUniSessionId();
    }

    public static String getUnionDeviceId() {
        return UnionRequestV3.getUnionDeviceId();
    }

    /**
     * Does nothing if there is no callback, and reports -9 if there is no cached user. Otherwise
     * UnionTokenManager checks the cached token. On success the data is passed through; on failure
     * a toast shows the message, and the codes and message are copied to the caller's callback.
     */
    public static void getUnionToken(final Context context, UnionUserInfo cachedUserInfo, final UnionCallback<String> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (cachedUserInfo == null) {
            resultCallback.callback(-9, "");
            return;
        }

        UnionTokenManager.getInstance().checkToken(context, cachedUserInfo, cachedUserInfo.token, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                if (resultCode == 0) {
                    resultCallback.callback(0, data);
                } else {
                    UnionToast.showToast(context, getMessage());
                    resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    resultCallback.setMessage(getMessage());
                    resultCallback.callback(resultCode, data);
                }
            }
        });
    }

    /**
     * The local initParams shadows the static field, so this reads the channel config fresh and
     * leaves the static field unchanged. The device id is fetched asynchronously, and
     * UnionRequestDeviceCallback carries the success values on to the next step.
     */
    public static void initDeviceToken(Context context, IGameSDK sdk, UnionCallback<Void> resultCallback, int successCode, Void successData, String successMessage) {
        try {
            JSONObject initParams = ChannelConfigManager.getInstance().getJson(context);
            NdDeviceUtils.getUnionDeviceId(context, new UnionRequestDeviceCallback(context, initParams, sdk, successCode, successData, successMessage, resultCallback));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends the device token through V3. The retry dialog is shown unless config turns it off.
     * Every result hides the loading dialog first. Success is logged and reported with the
     * caller's own success code, data and message. Failure is logged and reported with the server
     * result code and message, still passing successData.
     */
    static void doInitDeviceTokenV3(final Context context, String unionDeviceId, String dfidMethod, String dfidToken, IGameSDK sdk, final int resultCodeSuc, final Void successData, final String message, final UnionCallback<Void> resultCallback) {
        boolean isShowRetryDialog = initParams.optBoolean(INIT_KEY_SHOW_RETRY_DIALOG, true);
        LogUtils.d("init request start!!!");
        UnionRequestV3.initDeviceToken(context, unionDeviceId, dfidMethod, dfidToken, isShowRetryDialog, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String resultData) {
                DialogManager.hideLoadingDialog();
                if(resultCode == 0){
                    LogUtils.d("init request success!!!");
                    AnalyHelper.logUploadDeviceTokenSuccess(context, resultData);
                    if (resultCallback != null) {
                        resultCallback.setMessage(message);
                        resultCallback.callback(resultCodeSuc, successData);
                    }
                }else {
                    AnalyHelper.logUploadDeviceTokenFail(context, resultCode, getMessage());
                    if (resultCallback != null) {
                        resultCallback.setMessage(getMessage());
                        resultCallback.callback(resultCode, successData);
                    }
                }
            }
        });
    }

    public static boolean isUploadTraceroute() {
        return isUploadTraceroute;
    }

    public static boolean isUserOKHttp() {
        return isUserOKHttp;
    }

    public static boolean isV3Api() {
        return isV3;
    }

    /**
     * 加载appid对应的配置
     */
    public static void loadConfig(Context context, UnionCallback<String> callback) {
        // The app id is looked up for the current debug mode. A non-empty id forces isV3 to true.
        // This method never sets it back to false, so a flag already set by setIsV3Api stays.
        ChannelConfigManager instance = ChannelConfigManager.getInstance();
        String unionAppId = instance.getUniAppId(context, mDebug);
        boolean isShowRetryDialog = initParams.optBoolean(INIT_KEY_SHOW_RETRY_DIALOG, true);

        if (!TextUtils.isEmpty(unionAppId)) {
            isV3 = true;
        }

        if (isV3) {
            UnionRequestV3.loadConfig(context, isShowRetryDialog, callback);
        } else {
            // The V1 path needs no remote config and completes at once with code 0 and null data.
            // In this branch the callback must not be null.
            callback.setMessage("");
            callback.callback(0, null);
        }
    }

    /**
     * Builds the login-risk request parameters. The sign is computed from the parameter map
     * through getSignParam, then MD5, then RSA. The whole map is then serialized to JSON and
     * DES-encrypted into a single "info" field.
     */
    public static void loginLimit(String url, String platform, String appId, String userName, String udId, final UnionCallback<String> resultCallback) {
        int osType = 2;
        Map<String, String> param = new HashMap();
        param.put("platformId", platform);
        param.put("appId", appId);
        param.put("osType", osType + "");
        param.put("uniqueIdentifier", udId);
        param.put("accountId", userName);
        param.put("isRemote", "false");
        param.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(param, true))));
        String paramJson = new JSONObject(param).toString();
        // The JSON string was captured before the clear, so the posted map ends up holding only
        // "info". If encryption throws, the map is posted empty.
        param.clear();
        try {
            param.put("info", (DesHelper.encrypt(paramJson, new String(DesHelper.des_key))));
        } catch (Exception e) {
        }
        // Maps the response onto result codes. A transport failure gives -2 with the raw data. A
        // body code other than 1 gives -2 with the server msg and that code. A non-zero
        // riskyResult gives -10. Otherwise the result is 0. For example,
        // {"code":1,"data":{"riskyResult":3}} sets error code 3 and calls back with -10.
        postAsync(url, param, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                String msg = getMessage();
                int errRet = getResultCode();
                if (resultCode == 0) {
                    try {
                        JSONObject resultObj = new JSONObject(data);
                        int ret = resultObj.optInt("code");
                        msg = resultObj.optString("msg", data);
                        if (ret != 1) {
                            resultCallback.setMessage(msg);
                            resultCallback.setErrorCode(ret, getUnionErrorCode());
                            resultCallback.callback(-2, msg);
                            return;
                        }
                        // getJSONObject throws if "data" is missing, and that falls into the catch
                        // below as a parse failure.
                        JSONObject jsonObject = resultObj.getJSONObject("data");
                        int retCode = jsonObject.optInt("riskyResult");
                        if (retCode != 0) {
                            resultCallback.setErrorCode(retCode, getUnionErrorCode());
                            resultCallback.callback(-10, "");
                            return;
                        }
                        resultCallback.callback(0, "");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure, error code 6310000 is set, and the message is built
                        // from the localized network-error text plus the error-code text filled
                        // with the callback's result code.
                        resultCallback.setErrorCode(0, 6310000);
                        resultCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(),
                                R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(),
                                R.string.nd_union_error_code, resultCallback.getResultCode()));
                        resultCallback.callback(-2, msg);
                        return;
                    }
                } else {
                    resultCallback.setMessage(msg);
                    resultCallback.setErrorCode(errRet, getUnionErrorCode());
                }
                resultCallback.callback(-2, data);
            }
        });
    }

    /**
     * Parameter-map posts go through V1, and the JSONObject overload below goes through V3; the
     * postSync overloads split the same way. The choice depends on the argument type, not on isV3.
     */
    public static void postAsync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV1.postAsync(url, params, callback);
    }

    public static void postAsync(String url, JSONObject json, UnionCallback<String> callback) {
        UnionRequestV3.postAsync(url, json, callback);
    }

    public static void postSync(String url, String body, UnionCallback<String> callback) {
        UnionRequestV1.postSync(url, body, callback);
    }

    public static void postSync(String url, JSONObject json, UnionCallback<String> callback) {
        UnionRequestV3.postSync(url, json, callback);
    }

    @Deprecated
    public static void pushOrder(Context context, String orderUrl, String appId, String purchaseData, String dataSignature, final UnionCallback<String> resultCallback) {
        // The purchase data is serialized to JSON, DES-encrypted, and URL-encoded as UTF-8 into
        // the single "Info" field. If that fails, an empty map is posted.
        Map params = new HashMap();
        params.put("PurchaseData", purchaseData);
        params.put("DataSignature", dataSignature);
        params.put("AppId", appId);
        Map<String, String> postParams = new HashMap<>();
        try {
            byte[] postParamsBytes = EncryptTool.DesEncrypt(new JSONObject(params).toString());
            postParams.put("Info", URLEncoder.encode(new String(postParamsBytes), "UTF-8"));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        postAsync(orderUrl, postParams, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                String msg = getMessage();
                int errRet = getResultCode();
                LogUtils.d("pushOrder->data=" + data);
                // A Result of "0" succeeds and returns ItemType as a string, defaulting to "0".
                // Any other Result falls through to -2 with the server's Msg. A parse failure
                // returns -2 with the localized network-error message. A transport failure also
                // ends at -2, with the transport message.
                if (resultCode == 0) {
                    try {
                        JSONObject result = new JSONObject(data);
                        if ("0".equals(result.optString("Result"))) {
                            int itemType = result.optInt("ItemType", 0);
                            resultCallback.callback(resultCode, itemType + "");
                            return;
                        } else {
                            msg = result.optString("Msg", data);
                        }
                    } catch (Exception e) {
                        resultCallback.setErrorCode(0, 6310000);
                        resultCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(),
                                R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(),
                                R.string.nd_union_error_code, resultCallback.getResultCode()));
                        resultCallback.callback(-2, resultCallback.getMessage());
                        return;
                    }
                }
                resultCallback.setMessage(msg);
                resultCallback.setErrorCode(errRet, getUnionErrorCode());
                resultCallback.callback(-2, msg);
            }
        });
    }

    /**
     * Both localUnionUserInfo and resultCallback are dereferenced without checks, so neither may
     * be null. V3 always requests a token. V1 requests one only when isGetUnionToken is not turned
     * off. Otherwise the cached token is returned with code 0 and no request is made.
     */
    public static void requestUnionToken(final Context context, final UnionUserInfo localUnionUserInfo, IGameSDK sdk, final UnionCallback<String> resultCallback) {
        if (isV3) {
            AnalyHelper.logGetUnionToken(context, localUnionUserInfo.accountId);
            UnionRequestV3.requestUnionToken(context, localUnionUserInfo, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    // The success log depends on non-empty data, not on the result code. The
                    // caller always receives the inner callback's codes, message, result code and
                    // data.
                    if(!TextUtils.isEmpty(data)){
                        AnalyHelper.logGetUnionTokenSuccess(context, localUnionUserInfo.accountId, data);
                    }else {
                        AnalyHelper.logGetUnionTokenFail(context, localUnionUserInfo.accountId, resultCode, getResultCode() + "#" + getMessage());
                    }
                    resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    resultCallback.setMessage(getMessage());
                    resultCallback.callback(resultCode, data);
                }
            });
        } else if (initParams.optBoolean(INIT_KEY_GET_UNION_TOKEN, true)) {
            AnalyHelper.logGetUnionToken(context, localUnionUserInfo.accountId);
            UnionRequestV1.requestUnionToken(context, localUnionUserInfo, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    if(!TextUtils.isEmpty(data)){
                        AnalyHelper.logGetUnionTokenSuccess(context, localUnionUserInfo.accountId, data);
                    }else {
                        AnalyHelper.logGetUnionTokenFail(context, localUnionUserInfo.accountId, resultCode, getResultCode() + "#" + getMessage());
                    }
                    resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    resultCallback.setMessage(getMessage());
                    resultCallback.callback(resultCode, data);
                }
            });
        } else {
            resultCallback.setMessage("");
            resultCallback.callback(0, localUnionUserInfo.token);
        }
    }

    public static void setIsV3Api(boolean isV3Api) {
        // The config's isV3 value wins only when the key is present and a union app id exists. In
        // every other case, the caller's value is used.
        if (!isExistV3Config || TextUtils.isEmpty(UnionGameSDK.getUniAppId())) {
            isV3 = isV3Api;
        } else {
            isV3 = isV3Switch;
        }
    }

    public static void setMdShadow(boolean mdShadow) {
        xMdShadow = mdShadow;
    }

    /**
     * initParams is loaded only on the first call, so later calls reuse the same JSON even with
     * another context. mDebug is updated on every call. Each non-empty host value replaces its
     * field. Empty values keep the current one, so an earlier override survives.
     */
    public static void setServerHost(Context context, boolean debug) {
        if (initParams == null) {
            initParams = ChannelConfigManager.getInstance().getJson(context);
        }
        mDebug = debug;
        String host = initParams.optString(INIT_KEY_UNION_API_HOST, "");
        String newHost = initParams.optString(INIT_KEY_UNION_API_HOST_NEW, "");
        String hostV3 = initParams.optString(INIT_KEY_UNION_API_HOST_V3, "");
        String payhostV3 = initParams.optString(INIT_KEY_UNION_PAY_API_HOST_V3, "");
        String payNotifyhostV3 = initParams.optString(INIT_KEY_UNION_PAY_NOTIFY_API_HOST_V3, "");
        String hostInner = initParams.optString(INIT_KEY_UNION_API_HOST_INNER, "");
        String newHostInner = initParams.optString(INIT_KEY_UNION_API_HOST_NEW_INNER, "");
        String hostV3Inner = initParams.optString(INIT_KEY_UNION_API_HOST_V3_INNER, "");
        String payhostV3Inner = initParams.optString(INIT_KEY_UNION_PAY_API_HOST_V3_INNER, "");
        String payNotifyhostV3Inner = initParams.optString(INIT_KEY_UNION_PAY_NOTIFY_API_HOST_V3_INNER, "");
        String gmUrl = initParams.optString(INIT_KEY_GM_API_HOST, "");
        String gmTimeUrl = initParams.optString(INIT_KEY_GM_TIME_API_HOST, "");
        if (!TextUtils.isEmpty(host)) {
            PRODUCT_API_HOST = (host.startsWith("http://") || host.startsWith("https://")) ? host : "https://" + host;
        }
        if (!TextUtils.isEmpty(newHost)) {
            PRODUCT_API_HOST_NEW = (newHost.startsWith("http://") || newHost.startsWith("https://")) ? newHost : "https://" + newHost;
        }
        if (!TextUtils.isEmpty(hostV3)) {
            PRODUCT_API_HOST_V3 = (hostV3.startsWith("http://") || hostV3.startsWith("https://")) ? hostV3 : "https://" + hostV3;
        }
        if (!TextUtils.isEmpty(payhostV3)) {
            PRODUCT_PAY_API_HOST_V3 = (payhostV3.startsWith("http://") || payhostV3.startsWith("https://")) ? payhostV3 : "https://" + payhostV3;
        }
        if (!TextUtils.isEmpty(payNotifyhostV3)) {
            PRODUCT_PAY_NOTIFY_API_HOST_V3 = (payNotifyhostV3.startsWith("http://") || payNotifyhostV3.startsWith("https://")) ? payNotifyhostV3 : "https://" + payNotifyhostV3;
        }

        if (!TextUtils.isEmpty(hostInner)) {
            PRODUCT_API_HOST_INNER = formatDomainUrl(hostInner);
        }
        if (!TextUtils.isEmpty(newHostInner)) {
            PRODUCT_API_HOST_NEW_INNER = formatDomainUrl(newHostInner);
        }
        if (!TextUtils.isEmpty(hostV3Inner)) {
            PRODUCT_API_HOST_V3_INNER = formatDomainUrl(hostV3Inner);
        }
        if (!TextUtils.isEmpty(payhostV3Inner)) {
            PRODUCT_PAY_API_HOST_V3_INNER = formatDomainUrl(payhostV3Inner);
        }
        if (!TextUtils.isEmpty(payNotifyhostV3Inner)) {
            PRODUCT_PAY_NOTIFY_API_HOST_V3_INNER = formatDomainUrl(payNotifyhostV3Inner);
        }
        if (!TextUtils.isEmpty(gmUrl)) {
            PRODUCT_GM_API_HOST = formatDomainUrl(gmUrl);
        }

        if (!TextUtils.isEmpty(gmTimeUrl)) {
            PRODUCT_GM_TIME_API_HOST = formatDomainUrl(gmTimeUrl);
        }

        // has() only checks that the key exists, so a key whose value optBoolean cannot read as a
        // boolean still marks the config as present, while isV3Switch falls back to false.
        if (initParams.has(INIT_KEY_IS_V3)) {
            isExistV3Config = true;
            isV3Switch = initParams.optBoolean(INIT_KEY_IS_V3, false);
        } else {
            isExistV3Config = false;
            isV3Switch = false;
        }
    }

    public static void setUploadTraceroute(boolean isUploadTroute) {
        isUploadTraceroute = isUploadTroute;
    }

    public static void setUserOKHttp(boolean isUserOKHttp) {
        UnionRequest.isUserOKHttp = isUserOKHttp;
    }

    /**
     * If the named component is registered, two messages are chained: the first returns one id,
     * and the second returns the customer user id. Then (0, Pair(id, customerId)) is reported. A
     * daemon timer reports (0, null) after 2000 ms if the chain has not finished yet. Without the
     * component, (0, null) is reported at once on the calling thread.
     */
    public static void takeMetrixPropertiesIfNeeded(final Context context, final UnionCallback<Pair<String, String>> result) {
        if (ComponentManager.getInstance().checkComponent("com.nd.union.component.metrix.MetrixComponent")) {
            final Timer timer = new Timer(true);
            // Shared between the timer thread and the message callback, so the timeout fallback is
            // skipped once the second message has answered.
            final AtomicBoolean isFinished = new AtomicBoolean(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isFinished.get() && result != null) {
                        result.callback(0, null);
                    }
                }
            }, 2000L);
            UnionGameSDK.sendMessage(context, "takeMetrixId", null, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, final String metrixUserId) {
                    UnionGameSDK.sendMessage(context, "metrixGetCustomerUserId", null, new UnionCallback<String>() {
                        @Override
                        public void callback(int resultCode, String data) {
                            isFinished.set(true);
                            timer.cancel();
                            if (result != null) {
                                result.callback(0, new Pair(metrixUserId, data));
                            }
                        }
                    });
                }
            });
            return;
        }
        if (result != null) {
            result.callback(0, null);
        }
    }


    /**
     * Runs under the class lock. It converts the network trace model stored under the request id
     * to JSON on the calling thread, then posts the logging step to the UI thread.
     */
    public static synchronized void uploadLogRequestTime(int requestId, String url) {
        final String key = String.valueOf(requestId);
        final JSONObject tracertElements = NetWorkUtils.transformToTraceJSON(IDataPoolHandleImpl.getInstance().getNetworkTraceModel(key));

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the class lock again, because isFirstReq is shared with other calls. Only
                // the first request that runs while traceroute upload is on gets flagged.
                // isFirstReq is cleared whether or not traceroute is on, so enabling traceroute
                // later flags no request. The trace model is removed after logging.
                synchronized (UnionRequest.class) {
                    boolean isFirstTracedReq = false;
                    if (isFirstReq && isUploadTraceroute) {
                        isFirstTracedReq = true;
                    }
                    AnalyHelper.logRequestTimeMore(UnionGameSDK.getContext(), url, isFirstTracedReq, tracertElements);
                    IDataPoolHandleImpl.getInstance().removeNetworkTraceModel(key);
                    isFirstReq = false;
                }
            }
        });
    }

    /**
     * cachedUserInfo and resultCallback must not be null. V3 verifies the token remotely. V1 does
     * no network call and returns 0 with the cached token.
     */
    public static void verifyUnionToken(final Context context, final UnionUserInfo cachedUserInfo, final UnionCallback<String> resultCallback) {
        if (isV3) {
            AnalyHelper.logVerifyUnionToken(context, cachedUserInfo.accountId);
            UnionRequestV3.verifyUnionToken(context, cachedUserInfo, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    if (resultCode == 0) {
                        AnalyHelper.logVerifyUnionTokenSuccess(context, cachedUserInfo.accountId, data);
                    } else {
                        // Result -11 logs the session out before the failure is logged and
                        // reported.
                        if(resultCode == -11) {
                            UnionSessionManager.getInstance().logout(context);
                        }
                        AnalyHelper.logVerifyUnionTokenFail(context, cachedUserInfo.accountId, resultCode, getResultCode() + "#" + getMessage());
                    }
                    resultCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    resultCallback.setMessage(getMessage());
                    // The cached token is returned as data whatever the result code; the result
                    // itself travels in the code, error codes and message.
                    resultCallback.callback(resultCode, cachedUserInfo.token);
                }
            });
        } else {
            resultCallback.setMessage("");
            resultCallback.callback(0, cachedUserInfo.token);
        }
    }
}
