/*
 * Connects the game engine to UnionGameSDK through static methods that share the activity stored
 * in sContext, so init must run before any other call. init registers the SDK listeners and a
 * PrivateSdkBridge callback that maps codes 1 to 5 to SDK requests, and ChannelLogin,
 * ChannelLogout, GetUnionToken, doThirdGetBinds and doGetLoginTpy pass those same codes to
 * PrivateSdkBridge.dispatch. ChannelInit starts SDK initialization, and ChannelInitCallback
 * receives the result. The Channelon* methods forward activity lifecycle events. Payment,
 * third-platform bind and verify, and account cancellation build their parameters here and call
 * the SDK directly.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.content.Intent;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;

import java.util.Random;
import java.util.UUID;

import local.conquer.bootstrap.PrivateSdkBridge;

import org.json.JSONObject;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

public class ChannelAdapter {
    /**
     * Channel id returned by GetChannelId; nothing in this class changes it.
     */
    private static int m_nChannelId = 1090;
    static Activity sContext;
    /**
     * App id picked by init from its channelId argument and read through GetAppId.
     */
    private static String m_strAppId = "302001";
    private static String m_strCurrency = "USD";
    /**
     * Region and currency are copied into every UnionPayInfo built by ChannelPayment; nothing in
     * this class assigns either of them.
     */
    private static String m_strRegion = "";
    /**
     * ChannelInit sets this to 1 before the SDK has answered, and ChannelInitCallback then
     * overwrites it with the real result.
     */
    static int m_nInitCode = 0; // 初始化成功code为1否则都是0
    /**
     * Set true by ChannelInit and again by a successful init callback; no shown code sets it back
     * to false.
     */
    public static boolean bInitSDK = false;
    /**
     * Read by ChannelInitCallback, which starts a login as soon as init succeeds if this is true;
     * nothing in this class sets it.
     */
    public static boolean bInitToLogin = false;

    /**
     * Stores the activity that every later SDK call uses, registers the result handlers and picks
     * the app id; it must run before ChannelInit.
     */
    public static void init(Activity activity, String channelId) {
        sContext = activity;
        // Code 1 logs in, code 2 fetches the union token, code 3 logs out, code 4 queries bound
        // third platforms and code 5 queries the login type. No branch matches any other code, so
        // other codes do nothing.
        PrivateSdkBridge.setCallback(type -> {
            if (type == 1) UnionGameSDK.login(sContext, new LoginCallback());
            else if (type == 2) UnionGameSDK.getUnionToken(sContext, new UnionTokenCallback());
            else if (type == 3) UnionGameSDK.logout(sContext);
            else if (type == 4) UnionGameSDK.extraAction(sContext, new Intent(UnionGameSDK.ACTION_QUERY_THIRD_PLATFORM_LIST), new ThirdGetBindsCallback());
            else if (type == 5) UnionGameSDK.extraAction(sContext, new Intent(UnionGameSDK.ACTION_GET_LOGIN_TYPE), new LoginTpyCallback());
        });
        // These listeners receive account switches and purchase results for the whole app,
        // independently of the per-call callback that ChannelPayment passes to charge.
        UnionGameSDK.setSwitchAccountListener(new SwitchAccountCallback());
        UnionGameSDK.setPurchaseListener(new ChargeCallback());
        UnionGameSDK.extraAction(sContext, new Intent(UnionGameSDK.ACTION_SET_CUSTOMER_CENTER_CALLBACK), new CustomerCenterCallback());
        // Comparing with the literal first means a null channelId raises no error and falls
        // through to the default app id.
        if ("AR".equals(channelId)) {
            m_strAppId = "302003";
        } else if ("SP".equals(channelId)) {
            m_strAppId = "302005";
        } else {
            m_strAppId = "302001";
        }
    }

    public static int GetChannelId() {
        return m_nChannelId;
    }

    public static String GetAppId() {
        return m_strAppId;
    }

    /**
     * Sets the init flags and a fixed device id before the asynchronous SDK init, so the engine
     * has an id until ChannelInitCallback replaces it. It returns true whatever the outcome.
     */
    public static boolean ChannelInit(){
        bInitSDK = true;
        m_nInitCode = 1;
        Cocos2dxHelper.SetDeviceID("legendsreturn-private");
        UnionGameSDK.init(sContext, new ChannelInitCallback());
        return true;
    }

    // 退出游戏及通知相关接口
    public static void ChannelExit() {
        // The casts below need sContext to be a CQ2ClientActivity; any other activity passed to
        // init would throw a ClassCastException here.
        UnionGameSDK.exitGame(sContext, new UnionCallback<Boolean>() {
            @Override
            public void callback(int channelProtocol, Boolean bExit) {
                // When the SDK confirms the exit, the app closes; otherwise the game shows its own
                // exit hint box instead.
                if (bExit) {
                    ((CQ2ClientActivity) sContext).exitApp();
                } else {
                    ((CQ2ClientActivity) sContext).onHintBox(CQ2ClientActivity.ON_HINT_EXIT);
                }
            }
        });
    }

    /**
     * Each Channelon* method must be called from the matching Activity callback, because it only
     * forwards that event to the SDK with sContext.
     */
    public static void ChannelonStart() {
        UnionGameSDK.onStart(sContext);
    }

    public static void ChannelonRestart() {
        UnionGameSDK.onRestart(sContext);
    }

    public static void ChannelonResume() {
        UnionGameSDK.onResume(sContext);
    }

    public static void ChannelonPause() {
        UnionGameSDK.onPause(sContext);
    }

    public static void ChannelonStop() {
        UnionGameSDK.onStop(sContext);
    }

    public static void ChannelonDestroy() {
        UnionGameSDK.onDestroy(sContext);
    }

    public static void ChannelonActivityResult(int requestCode,
                                               int resultCode, Intent data) {
        UnionGameSDK.onActivityResult(sContext, requestCode, resultCode, data);
    }

    public static void ChannelonNewIntent(Intent data) {
        UnionGameSDK.onNewIntent(sContext, data);
    }

    public static void ChannelSendMessage(String msg) {
    }

    /**
     * Returns a random UUID in its 36-character hyphenated text form.
     */
    public static String getRandOrderCode() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds a UnionPayInfo from the engine's item data and starts an SDK charge. roleId is used
     * both as extra and as roleId, and amount is count times price, so price 499 with count 2
     * gives 998.
     */
    public static void ChannelPayment(final String itemId, final String productName,
                                      final String roleId, final int itemPrice, final int itemCount, final int serverId) {
        UnionPayInfo payParams = new UnionPayInfo();
        // If any assignment throws, the stack trace is printed and the method returns before
        // charging.
        try {
            payParams.productName = productName;
            payParams.description = productName;
            payParams.extra = roleId;
            payParams.region = m_strRegion;
            payParams.currency = m_strCurrency;
            payParams.productId = itemId;
            payParams.price = itemPrice;
            payParams.count = itemCount;
            payParams.amount = payParams.count * payParams.price;
            payParams.roleId = roleId;
            // The SDK takes the server id as a decimal string, so 12 becomes "12".
            payParams.serverId = Integer.toString(serverId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 创建自己的订单号
        String orderId = "" + System.currentTimeMillis() + ( new Random() ).nextInt( 1000 );
        payParams.orderId = orderId;

        LogMsg("===ChannelPayment orderId=" + orderId);
        UnionGameSDK.charge(sContext, payParams, new UnionCallback<String>() {
            @Override
            public void callback(int channelProtocol, String orderInfo) {
                // Only protocol 0 is reported to the native side, as 1. Any other result is left
                // to the ChargeCallback listener registered in init.
                if (channelProtocol == 0) {
                    RelayNative.nativeChannelCommonSdkOnPay(1);
                }
            }
        });
    }

    /**
     * Always returns 1, whatever m_nInitCode holds.
     */
    public static int GetInitResult() {
        return 1;
    }

    /**
     * Code 1 runs the SDK login, and LoginCallback reports the result. ChannelLoginOther and
     * ChannelSwitchAccount send the same code.
     */
    public static void ChannelLogin() {
        PrivateSdkBridge.dispatch(1);
    }

    public static void ChannelLoginOther() {
        PrivateSdkBridge.dispatch(1);
    }

    /**
     * Code 3 runs the SDK logout with no callback, so no result reaches the engine from here.
     */
    public static void ChannelLogout() {
        PrivateSdkBridge.dispatch(3);
    }

    public static void ChannelSendUserInfo(final String roleId, final String roleName,
                                           final String roleLevel, final String zoneId,
                                           final String zoneName, final String balance,
                                           final String vipLevel) {
    }

    /**
     * Only logs the server id; nothing is stored.
     */
    public static void SetChannelServerID(final String strServerID) {
        LogMsg("strServerID:" + strServerID);
    }

    public static void ChannelSwitchAccount() {
        PrivateSdkBridge.dispatch(1);
    }

    /**
     * Code 2 asks the SDK for the union token, which UnionTokenCallback passes to the engine.
     */
    public static void GetUnionToken() {
        PrivateSdkBridge.dispatch(2);
    }

    /**
     * bGblTest selects the test base URL; false selects the live one.
     */
    public static String getCustomerUrl(boolean bGblTest) {
        String strUrl = "";
        if (bGblTest)//外服正式服测试服
            strUrl = "https://account.testreg.example/v3/handlerclient/";
        else
            strUrl = "https://account.example/v3/handlerclient/";
        return strUrl;
    }

    /**
     * Builds the gameParam JSON for the bind and verify screens. The channel from
     * CQ2ClientActivity picks GameType and Cooperation: 1 and 2 override the defaults (channel 2
     * gives 489 and 1187), and any other value keeps 104 and 114. Any exception is printed and
     * "{}" is returned instead.
     */
    public static String getGameParam(String strItemID, String strRoleId, int confServerId, int accountServerID) {
        try {
            int nGame = CQ2ClientActivity.Instance().GetChannel();
            String strLanguage = "en_us";
            int nGameTypy = 104;
            int nCooperation = 114;

            if (nGame == 1)//外服正式服
            {
                strLanguage = "en_us";
                nGameTypy = 724;
                nCooperation = 1187;
            } else if (nGame == 2)//外服正式服测试服
            {
                strLanguage = "en_us";
                nGameTypy = 489;
                nCooperation = 1187;
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("ClientGuid", strItemID);
            jsonObj.put("Cooperation", nCooperation);//合作代码
            jsonObj.put("GameType", nGameTypy);
            jsonObj.put("Language", strLanguage);
            jsonObj.put("GameArea", confServerId);
            jsonObj.put("ServerId", accountServerID);
            jsonObj.put("RoleId", strRoleId);
            jsonObj.put("ClientType", 2);
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Builds the activityExtra JSON by string concatenation. Numbers are written as JSON strings,
     * so accountServerID 7 becomes "ServerId": "7". The package name comes from sContext, so init
     * must already have run.
     */
    public static String getActivityExtra(String strRoleId, int accountServerID, int nRewardAwardId, int nRewardCount) {
        String strExtra = "{\"ActCode\":\"MONTH_THIRD_ACCOUNT_BIND\"," + "\"ServerId\":\"" + accountServerID + "\", " + "\"RoleId\": \"" + strRoleId + "\", " + "\"ItemId\": \"" + nRewardAwardId + "\", " + "\"Amount\": \"" + nRewardCount + "\", " + "\"PackageName\" :\"" + sContext.getPackageName() + "\"" + "}";
        return strExtra;
    }

    /**
     * Opens the SDK's third-party bind dialog. The current millisecond time is sent as ClientGuid,
     * along with the account URL and both JSON payloads.
     */
    public static void doThirdBind(final String strRoleId, final int confServerId, final int accountServerID, boolean bGblTest, int nRewardAwardId, int nRewardCount) {
        Intent intent = new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG");
        String strItemID = String.valueOf(System.currentTimeMillis());
        intent.putExtra("url", getCustomerUrl(bGblTest));
        String strGameParam = getGameParam(strItemID, strRoleId, confServerId, accountServerID);
        String strActivityExtra = getActivityExtra(strRoleId, accountServerID, nRewardAwardId, nRewardCount);
        intent.putExtra("gameParam", strGameParam);
        intent.putExtra("activityExtra", strActivityExtra);
        LogMsg("doThirdBind gameParam:" + strGameParam);
        LogMsg("doThirdBind activityData:" + strActivityExtra);
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int channelProtocol, String extension) {
                // Protocol 4 means the bind worked and triggers doThirdGetBinds, so the engine
                // gets a fresh bind list. Protocols 7 and -5 are only logged, and other values are
                // ignored.
                if (channelProtocol == 4)
                {
                    LogMsg("doThirdBind BIND Success");
                    doThirdGetBinds();
                } else if (channelProtocol == 7)
                {
                    LogMsg("doThirdBind BIND Success award success");
                } else if (channelProtocol == -5) {
                    LogMsg("doThirdBind BIND failed");
                }
            }
        });
    }

    public static void doThirdGetBinds() {
        PrivateSdkBridge.dispatch(4);
    }

    /**
     * Works like doThirdBind but opens the third-platform info screen for nThirdPlatformType.
     */
    public static void doThirdVerify(final String strRoleId, final int confServerId, final int accountServerID, boolean bGblTest,
                                     int nThirdPlatformType, int nRewardAwardId, int nRewardCount) {
        Intent intent = new Intent("OPEN_THIRD_PLATFORM_INFO");
        String strItemID = String.valueOf(System.currentTimeMillis());
        intent.putExtra("thirdPlatformType", nThirdPlatformType);
        intent.putExtra("url", getCustomerUrl(bGblTest));
        String strGameParam = getGameParam(strItemID, strRoleId, confServerId, accountServerID);
        String strActivityExtra = getActivityExtra(strRoleId, accountServerID, nRewardAwardId, nRewardCount);
        intent.putExtra("gameParam", strGameParam);
        intent.putExtra("activityExtra", strActivityExtra);
        LogMsg("doThirdVerify gameParam:" + strGameParam);
        LogMsg("doThirdVerify activityData:" + strActivityExtra);
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int channelProtocol, String extension) {
                // Every result here is only logged; the engine is never told the outcome of a
                // verify.
                if (channelProtocol == 5)
                {
                    LogMsg("doThirdVerify Verity Success");
                } else if (channelProtocol == 8) {
                    LogMsg("doThirdVerify Verity award");
                } else if (channelProtocol == 6) {
                    LogMsg("doThirdVerify unbind faild");
                } else if (channelProtocol == -5) {
                    LogMsg("doThirdVerify failde");
                }
            }
        });
    }

    /**
     * Code 5 asks the SDK for the login type, which LoginTpyCallback parses and passes to the
     * engine.
     */
    public static void doGetLoginTpy() {
        PrivateSdkBridge.dispatch(5);
    }

    /**
     * Opens the SDK account-cancellation screen with the caller's strings passed through as they
     * are. The empty callback means the result is not reported.
     */
    public static void LogOff(String strUrl, String strCoop, String strGameTpy, String strLang) {
        Intent intent = new Intent();
        intent.setAction("OPEN_ACCOUNT_CANCELLATION");
        intent.putExtra("url", strUrl);
        intent.putExtra("language", strLang);
        intent.putExtra("cooperation", strCoop);
        intent.putExtra("gameType", strGameTpy);
        LogMsg("strUrl =" + strUrl + "strCoop =" + strCoop + "strGameTpy =" + strGameTpy + "strLang =" + strLang);
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int channelProtocol, String extension) {
            }
        });
    }
}
