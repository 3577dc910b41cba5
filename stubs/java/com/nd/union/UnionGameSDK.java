// Stand-in for the vendor union SDK's facade: the one static entry the game calls. It joins the
// account SDK (settings in SdkManager, the login screen, SdkActionHandler actions), the union
// request layer (device token, config, union token, orders on the union server), the billing
// stand-in (UnionBilling) and the analytics SDK (AnalyticsFacade).
package com.nd.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.sdk.core.AnalyticsFacade;
import com.nd.overseas.internal.SdkActionHandler;
import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.manager.AccountLoginLauncher;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.ChannelConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnionGameSDK {
    private static final String TAG = "UnionGameSDK";
    /** The SDK settings asset: the account SDK's app id/key, the union channel and flags. */
    static final String SETTINGS_ASSET = "nd_sdk_settings.json";

    public static final String ACTION_OPEN_BIND_THIRD_PLATFORM_DIALOG = "OPEN_BIND_THIRD_PLATFORM_DIALOG";
    public static final String ACTION_OPEN_THIRD_PLATFORM_INFO = "OPEN_THIRD_PLATFORM_INFO";
    public static final String ACTION_OPEN_ACCOUNT_CANCELLATION = "OPEN_ACCOUNT_CANCELLATION";
    public static final String ACTION_SET_LANGUAGE = "SET_LANGUAGE";
    public static final String ACTION_SET_CUSTOMER_CENTER_CALLBACK = "SET_CUSTOMER_CENTER_CALLBACK";
    /** Answers a JSON array of the bound third-party platforms, each object with thirdType. */
    public static final String ACTION_QUERY_THIRD_PLATFORM_LIST = "QUERY_THIRD_PLATFORM_LIST";
    /** Answers the platform code of the current login as text: 0 account, 1 guest, else third party. */
    public static final String ACTION_GET_LOGIN_TYPE = "GET_LOGIN_TYPE";

    /** Billing answered, the order is paid (purchase listener codes). */
    public static final int CHARGE_PAID = 1001;
    public static final int CHARGE_UNPAID = 1002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context sAppContext;
    private static JSONObject sSettings = new JSONObject();
    private static UnionUserInfo sUserInfo;
    private static UnionCallback<UnionUserInfo> sSwitchAccountListener;
    private static UnionCallback<String> sPurchaseListener;
    private static UnionCallback<?> sCustomerCenterCallback;

    // 0 not started, 1 running, 2 done (the request layer has its device token and config).
    private static int sInitState = 0;
    private static final List<Runnable> sAfterInit = new ArrayList<>();

    /**
     * Starts a fresh session (no user): reads the settings asset into SdkManager's NdAppInfo,
     * points the union request layer at the hosts the channel config names, gets the device token
     * and the app config from the union server, then answers 0 (or the failing request's code).
     */
    public static void init(Context context, final UnionCallback<Void> callback) {
        final Context app = remember(context);
        sSettings = readSettings(app);
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(sSettings.optInt("appId"));
        appInfo.setAppKey(sSettings.optString("appKey"));
        appInfo.setDebug(isDebug());
        SdkManager.getInstance().init(app, appInfo);
        sUserInfo = null;
        sInitState = 1;

        UnionRequest.setServerHost(app, isDebug());
        UnionRequest.initDeviceToken(app, null, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (code != 0) {
                    finishInit(callback, code, getMessage());
                    return;
                }
                appInfo.setUniDeviceId(UnionRequest.getUnionDeviceId());
                UnionRequest.loadConfig(app, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        finishInit(callback, code, getMessage());
                    }
                });
            }
        }, 0, null, "");
    }

    private static void finishInit(final UnionCallback<Void> callback, final int code, final String message) {
        MAIN.post(() -> {
            Log.i(TAG, "init result " + code + (message == null ? "" : " " + message));
            sInitState = code == 0 ? 2 : 0;
            List<Runnable> queued = new ArrayList<>(sAfterInit);
            sAfterInit.clear();
            if (callback != null) {
                callback.setMessage(message);
                callback.callback(code, null);
            }
            for (Runnable task : queued) task.run();
        });
    }

    /** Runs the task once the request layer is ready; starts init if nothing has started it. */
    private static void afterInit(Context context, Runnable task) {
        if (sInitState == 2) {
            task.run();
            return;
        }
        sAfterInit.add(task);
        if (sInitState == 0) init(context, null);
    }

    /**
     * Opens the account login screen. On the account result the union server issues the union
     * token, and the caller gets (0, UnionUserInfo{accountId, token, extra}). A sign-in that
     * replaces another logged-in account goes to the switch-account listener instead.
     */
    public static void login(final Activity activity, final UnionCallback<UnionUserInfo> callback) {
        remember(activity);
        if (sInitState == 0) init(activity, null);
        final UnionUserInfo previous = sUserInfo;
        AccountLoginLauncher.showAccountLogin(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo account) {
                if (code != 0 || account == null) {
                    answer(callback, code != 0 ? code : -2, getResult(), null);
                    return;
                }
                afterInit(activity, () -> requestUnionToken(activity, account, previous, callback));
            }
        });
    }

    private static void requestUnionToken(Context context, NdUserInfo account, final UnionUserInfo previous,
                                          final UnionCallback<UnionUserInfo> callback) {
        final UnionUserInfo user = new UnionUserInfo();
        user.accountId = account.getUid();
        user.userName = account.getUserName();
        user.token = account.getToken();
        user.userFrom = String.valueOf(account.getLoginType());
        user.platform = getPlatformId();
        UnionRequest.requestUnionToken(context, user, null, new UnionCallback<String>() {
            @Override
            public void callback(int code, String token) {
                if (code != 0 || TextUtils.isEmpty(token)) {
                    answer(callback, code != 0 ? code : -2, getMessage(), null);
                    return;
                }
                user.token = token;
                JSONObject extra = new JSONObject();
                try {
                    extra.put("userName", user.userName);
                    extra.put("loginType", account.getLoginType());
                } catch (Exception ignore) {
                }
                user.extra = extra.toString();
                sUserInfo = user;
                boolean switched = previous != null && !TextUtils.equals(previous.accountId, user.accountId);
                answer(switched && sSwitchAccountListener != null ? sSwitchAccountListener : callback, 0, null, user);
            }
        });
    }

    /** Forgets the union session (and its tokens) and the account SDK's user. */
    public static void logout(Context context) {
        sUserInfo = null;
        UnionTokenManager.getInstance().clear();
        SdkManager.getInstance().logout();
    }

    /** The current union token (refreshed by the token manager when near expiry); -9 when logged out. */
    public static void getUnionToken(Context context, final UnionCallback<String> callback) {
        UnionRequest.getUnionToken(context, sUserInfo, new UnionCallback<String>() {
            @Override
            public void callback(int code, String token) {
                answer(callback, code, getMessage(), token);
            }
        });
    }

    public static void setSwitchAccountListener(UnionCallback<UnionUserInfo> listener) {
        sSwitchAccountListener = listener;
    }

    /** Gets every charge result: CHARGE_PAID with {productId, amount (the count), price}, else CHARGE_UNPAID. */
    public static void setPurchaseListener(UnionCallback<String> listener) {
        sPurchaseListener = listener;
    }

    /**
     * Creates the order on the union server, then hands it to the billing stand-in. Paid: the
     * caller gets (0, order JSON). Otherwise the caller gets the failing code and nothing is paid.
     */
    public static void charge(final Activity activity, final UnionPayInfo payInfo, final UnionCallback<String> callback) {
        if (sUserInfo == null) {
            answer(callback, -7, "not logged in", null);
            answer(sPurchaseListener, CHARGE_UNPAID, "not logged in", null);
            return;
        }
        UnionRequest.createOrder(activity, payInfo.productName, payInfo.description, payInfo.count, payInfo,
                sUserInfo, new JSONObject(), "", new UnionCallback<UnionOrderInfo>() {
                    @Override
                    public void callback(int code, UnionOrderInfo order) {
                        if (code != 0 || order == null) {
                            answer(callback, code != 0 ? code : -2, getMessage(), null);
                            answer(sPurchaseListener, CHARGE_UNPAID, getMessage(), null);
                            return;
                        }
                        MAIN.post(() -> UnionBilling.purchase(activity, payInfo, order, new UnionCallback<String>() {
                            @Override
                            public void callback(int paid, String purchase) {
                                Log.i(TAG, "order " + order.orderId + (paid == 0 ? " paid" : " not paid: " + getMessage()));
                                if (paid != 0) {
                                    answer(callback, paid, getMessage(), null);
                                    answer(sPurchaseListener, CHARGE_UNPAID, getMessage(), null);
                                    return;
                                }
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("orderId", order.orderId);
                                    json.put("productId", payInfo.productId);
                                    json.put("amount", payInfo.count);
                                    json.put("price", payInfo.price);
                                } catch (Exception ignore) {
                                }
                                answer(callback, 0, null, json.toString());
                                answer(sPurchaseListener, CHARGE_PAID, null, json.toString());
                            }
                        }));
                    }
                });
    }

    /** This channel has no exit dialog of its own: always false, so the game shows its prompt. */
    public static void exitGame(Activity activity, UnionCallback<Boolean> callback) {
        callback.callback(0, false);
    }

    /** Routes an action to the account SDK's SdkActionHandler; unknown actions answer -1. */
    @SuppressWarnings("unchecked")
    public static <T> void extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        String action = intent.getAction() == null ? "" : intent.getAction();
        SdkActionHandler handler = SdkActionHandler.getInstance();
        NdCallbackListener<T> listener = forward(callback);
        switch (action) {
            case ACTION_OPEN_BIND_THIRD_PLATFORM_DIALOG:
                handler.openBindThirdPlatformList(context, intent, listener);
                break;
            case ACTION_OPEN_THIRD_PLATFORM_INFO:
                handler.openThirdBindInfo(context, intent, listener);
                break;
            case ACTION_OPEN_ACCOUNT_CANCELLATION:
                handler.openLogoffWebPage(context, intent, new NdCallbackListener<T>() {
                    @Override
                    public void callback(int code, T value) {
                        // The page answers 0 when the account is cancelled, which also ends the SDK's user.
                        if (code == 0 && SdkManager.getInstance().getUserInfo() == null) logout(context);
                        answer(callback, code, getResult(), value);
                    }
                });
                break;
            case ACTION_SET_LANGUAGE:
                handler.switchLanguage(context, intent, listener);
                break;
            case ACTION_QUERY_THIRD_PLATFORM_LIST:
                handler.queryThirdPlatformList(context, SdkManager.getInstance().getUserInfo(), listener);
                break;
            case ACTION_GET_LOGIN_TYPE:
                NdUserInfo user = SdkManager.getInstance().getUserInfo();
                if (user == null) {
                    answer(callback, -7, "not logged in", null);
                } else {
                    answer(callback, 0, null, (T) String.valueOf(user.getLoginType()));
                }
                break;
            case ACTION_SET_CUSTOMER_CENTER_CALLBACK:
                sCustomerCenterCallback = callback;
                break;
            default:
                answer(callback, -1, "unknown action " + action, null);
        }
    }

    /** "onEvent" (Bundle category, eventCode, eventName, extra) goes to the analytics SDK. */
    public static void sendMessage(Context context, String action, Bundle bundle, UnionCallback<?> callback) {
        if ("onEvent".equals(action) && bundle != null) {
            AnalyticsFacade.logEventDetailed(context, bundle.getString("category"), bundle.getString("eventCode"),
                    bundle.getString("eventName"), bundle.getString("extra"), "", "", "");
            answer(callback, 0, null, null);
        } else {
            answer(callback, -1, "unsupported message " + action, null);
        }
    }

    /** The union device id the union server registered at init. */
    public static void getUniDeviceId(Context context, UnionCallback<String> callback) {
        String id = UnionRequest.getUnionDeviceId();
        answer(callback, TextUtils.isEmpty(id) ? -2 : 0, null, id);
    }

    public static UnionUserInfo getUserInfo() {
        return sUserInfo;
    }

    /** The channel app id (the account SDK's app id from the settings asset). */
    public static String getAppId() {
        return String.valueOf(sSettings.optInt("appId"));
    }

    /** The union app id from the channel config; "" before init. */
    public static String getUniAppId() {
        return sAppContext == null ? "" : ChannelConfigManager.getInstance().getUniAppId(sAppContext, isDebug());
    }

    public static String getSubChannel() {
        return sSettings.optString("subChannel");
    }

    public static int getPlatformId() {
        return sSettings.optInt("platformId");
    }

    public static String getSdkVersion(Context context) {
        return sSettings.optString("sdkVersion", "1.0.0");
    }

    public static Context getContext() {
        return sAppContext;
    }

    public static boolean isDebug() {
        return sSettings.optBoolean("debug", false);
    }

    public static boolean isNdChannel() {
        return sSettings.optBoolean("ndChannel", true);
    }

    /**
     * Starts the analytics session. The game calls this hook first (its activity's
     * attachBaseContext), before the start events it sends from onCreate, so they all carry the
     * app id and channel.
     */
    public static void onAppAttachBaseContext(Context context) {
        // The analytics SDK reads its app id, key and channel from the manifest meta-data.
        AnalyticsFacade.initSession(context, null, null);
    }

    // This channel has nothing to do on the events that have an empty body below.
    public static void onAppCreate(Application application) {
        remember(application);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        remember(activity);
    }

    public static void onStart(Activity activity) {
        AnalyticsFacade.onStart(activity);
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
        AnalyticsFacade.onPause(activity);
    }

    public static void onStop(Activity activity) {
        AnalyticsFacade.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    private static Context remember(Context context) {
        if (context != null) sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sAppContext;
    }

    private static JSONObject readSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + SETTINGS_ASSET, e);
            return new JSONObject();
        }
    }

    /** Results reach the game on the main thread, with the message set first. */
    @SuppressWarnings("unchecked")
    private static <T> void answer(final UnionCallback<T> callback, final int code, final String message, final Object data) {
        if (callback == null) return;
        MAIN.post(() -> {
            callback.setMessage(message);
            callback.callback(code, (T) data);
        });
    }

    private static <T> NdCallbackListener<T> forward(final UnionCallback<T> callback) {
        if (callback == null) return null;
        return new NdCallbackListener<T>() {
            @Override
            public void callback(int code, T value) {
                answer(callback, code, getResult(), value);
            }
        };
    }
}
