/*
 * Static entry point of the analytics SDK: it sets global configuration and forwards its event,
 * error and lifecycle calls to the SessionManager singleton. Configuration is layered: init loads
 * manifest meta-data into ConstantParam, then applyConfig lets non-empty AnalyConfig values
 * override it, picks the API base URL and Facebook forwarding URL for the chosen environment, and
 * recomputes configValid. initSession guards a single asynchronous start with the volatile flags
 * initDone and initInProgress and hands the work to InitSessionTask on a background thread. Both
 * URLs and the validity flag live in static fields read through the getters at the end.
 */
package com.nd.analytics.sdk.core;

import static com.nd.analytics.constant.Constant.*;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.AnalyticsLogger;
import com.nd.analytics.common.utils.ThreadUtils;
import com.nd.analytics.common.utils.device.MetaDataUtils;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;

public class AnalyticsFacade {


    /**
     * 发起session,我们会发起线程进行处理
     *
     * @param context       上下文
     * @param configParams  配置参数，可为空
     * @param listener      初始化结果回调监听器
     */
    public static void initSession(Context context, AnalyConfig configParams, NdAnalyticsListener listener) {
        // A completed init short-circuits: the listener is told success with a null result instead
        // of a second task being started.
        if (initDone) {
            AnalyticsLogger.info(context, LOG_TAG, "统计SDK已初始化，无需重复初始化");
            if (listener != null) {
                listener.onSuccess(null); // 已经是成功状态
            }
            return;
        }
        // Checked only after initDone, so a null context is still accepted once init has finished;
        // the failure code reported is -1.
        if (context == null || context.getApplicationContext() == null) {
            AnalyticsLogger.error(context, LOG_TAG, "context should not be null");
            if (listener != null) {
                listener.onFailure(-1, "context should not be null");
            }
            return;
        }

        // 未在初始化中时才发起初始化
        if (!initInProgress) {
            initInProgress = true;
            try {
                ThreadUtils.runOnSubThread(new InitSessionTask(configParams, context, listener));
            } catch (Throwable throwable) {
                initDone = false;
                initInProgress = false;
                AnalyticsLogger.error(context, LOG_TAG, "RunOnSubThread initSession error: " + throwable.getMessage());
                if (listener != null) {
                    listener.onFailure(-1, "RunOnSubThread initSession error: " + throwable.getMessage());
                }
            }
        }
        // 如果已经在初始化中, 不重复调用 runOnSubThread
    }

    /**
     * Package-private so code in this package can update them; volatile so a write made on the
     * background thread is seen by callers on other threads.
     */
    static volatile boolean initDone = false; //是否已经初始化完成
    static volatile boolean initInProgress = false; //是否正在初始化中

    /**
     * Starts as the bare inland URL with no version segment; applyConfig replaces it with an
     * environment URL ending in the API version and a slash.
     */
    private static String apiBaseUrl = INLAND_PRODUCT_URL; //api的baseUrl
    /**
     * Only the sandbox branch of applyConfig changes this, and no branch sets it back.
     */
    private static String fbReferrerUrl = API_FB_REFERRER_EVENT;
    /**
     * True only when app id, app key and channel are all non-empty; both loadMetaData and
     * applyConfig recompute it, so whichever runs later decides.
     */
    static volatile boolean configValid = false; //参数配置是否有效


    /**
     * 读取manifest中的参数
     *
     * @param context
     */
    private static void loadMetaData(Context context) {
        // Each field takes whatever getMetaData returns; missing app id, key or channel are logged
        // as errors, the ad channel only as a warning because it does not affect configValid.
        ConstantParam.app_id = MetaDataUtils.getMetaData(context, META_DATA_APP_ID);
        if (TextUtils.isEmpty(ConstantParam.app_id)) {
            AnalyticsLogger.error(context, LOG_TAG, "You do not configure parameters：appId");
        }
        ConstantParam.app_key = MetaDataUtils.getMetaData(context, META_DATA_APP_KEY);
        if (TextUtils.isEmpty(ConstantParam.app_key)) {
            AnalyticsLogger.error(context, LOG_TAG, "You do not configure parameters：appKey");
        }
        ConstantParam.channel = MetaDataUtils.getMetaData(context, META_DATA_CHANNEL);
        if (TextUtils.isEmpty(ConstantParam.channel)) {
            AnalyticsLogger.error(context, LOG_TAG, "You do not configure parameters：channel");
        }
        ConstantParam.adChannel = MetaDataUtils.getMetaData(context, META_DATA_AD_CHANNEL);
        if (TextUtils.isEmpty(ConstantParam.adChannel)) {
            AnalyticsLogger.warn(context, LOG_TAG, "You do not configure parameters：adChannel");
        }
        configValid = !TextUtils.isEmpty(ConstantParam.app_id)
                && !TextUtils.isEmpty(ConstantParam.app_key)
                && !TextUtils.isEmpty(ConstantParam.channel);
    }

    /**
     * 应用参数设置
     *
     * @param configParams
     * @return
     */
    static AnalyConfig applyConfig(AnalyConfig configParams) {
        // A null config becomes a default AnalyConfig so the environment switch and overrides
        // below still run with its default values.
        if (configParams == null) { //参数为空时使用默认配置
            configParams = new AnalyConfig();
        }

        // 接口版本
        if (API_VERSION_V3.equalsIgnoreCase(configParams.getApiVersion())) {
            ConstantParam.api_version = API_VERSION_V3;
        }

        // 环境
        switch (configParams.getEnv()) {
            case ENV_OVERSEAS_PRODUCT: // 海外生产
                if (configParams.getAliYun() == 1) {
                    apiBaseUrl = OVERSEAS_PRODUCT_ALI_YUN_URL + ConstantParam.api_version + "/";
                } else {
                    apiBaseUrl = OVERSEAS_PRODUCT_URL + ConstantParam.api_version + "/";
                }
                break;
            case ENV_SANDBOX: // 测试环境
                if (configParams.getAliYun() == 1) {
                    apiBaseUrl = SANDBOX_ALI_YUN_URL + ConstantParam.api_version + "/";
                } else {
                    apiBaseUrl = SANDBOX_URL + ConstantParam.api_version + "/";
                }
                // The sandbox is the only branch that also switches the Facebook forwarding URL
                // and turns on debug logging.
                fbReferrerUrl = API_FB_REFERRER_EVENT_SANDBOX;
                AnalyticsLogger.setDebugMode(true);
                break;
            case ENV_INLAND_PRODUCT: // 国内生产环境
            default:
                apiBaseUrl = INLAND_PRODUCT_URL + ConstantParam.api_version + "/";
                break;
        }

        // 覆盖url
        if (!TextUtils.isEmpty(configParams.getApiDomain()) && configParams.getEnv() != ENV_SANDBOX) {
            apiBaseUrl = "https://" + configParams.getApiDomain() + "/" + ConstantParam.api_version + "/";
            Log.d(LOG_TAG, "url=" + apiBaseUrl);
        }

        // 用户配置的参数是否有效 有效即覆盖
        String appId = configParams.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            ConstantParam.app_id = appId;
        }

        String appKey = configParams.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            ConstantParam.app_key = appKey;
        }

        String channel = configParams.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            ConstantParam.channel = channel;
        }

        String adChannel = configParams.getAdChannel();
        if (!TextUtils.isEmpty(adChannel)) {
            ConstantParam.adChannel = adChannel;
        }

        String deviceType = configParams.getDeviceType();
        if (!TextUtils.isEmpty(deviceType)) {
            ConstantParam.device_type = deviceType;
        }

        // Recomputed after the overrides, so a config can make an incomplete manifest valid.
        configValid = !TextUtils.isEmpty(ConstantParam.app_id) &&
                !TextUtils.isEmpty(ConstantParam.app_key) &&
                !TextUtils.isEmpty(ConstantParam.channel);

        // Device type falls back to phone only when neither the config nor an earlier value set
        // it.
        if (TextUtils.isEmpty(ConstantParam.device_type)) {
            ConstantParam.device_type = Constant.DEVICE_TYPE_PHONE;
        }

        return configParams;
    }

    /**
     * SDK初始化，读取manifest参数并在子线程执行后续初始化任务
     *
     * @param context
     */
    public static void init(Context context) {
        // Order matters: the session manager is set up and manifest values are loaded on the
        // calling thread before LoadConfigTask is queued on a background thread.
        SessionManager.getInstance().init(context);
        // 加载 manifest 文件中的 meta-data 配置的参数
        loadMetaData(context);
        ThreadUtils.runOnSubThread(new LoadConfigTask(context));
    }

    /**
     * 获取当前sessionId
     * @return
     */
    public static String getSessionId() {
        return SessionManager.getInstance().getSessionId();
    }

    static boolean isForbidden(String eventId) {
        // An event absent from forbidMap is allowed; otherwise its stored flag decides.
        if (!ConstantParam.forbidMap.containsKey(eventId)) {
            return false;
        }
        return ConstantParam.forbidMap.get(eventId);
    }

    /**
     * 记录页面事件
     *
     * @param context appContext
     * @param page    页面id或名称
     * @param fromId  源页面id或名称
     * @param nidsKey nids的standardKey
     * @param params  json格式,参数
     */
    public static void logPageEvent(final Context context, final String page, final String fromId, final String nidsKey, final String params) {
        SessionManager.getInstance().logPageEvent(context, page, fromId, nidsKey, params);
    }

    /**
     * 记录事件信息
     *
     * @param context    appContext
     * @param eventId    事件ID或名称
     * @param label      json格式,参数
     * @param implPage   页面ID或名称
     * @param srcNidsKey nids的standardKey
     */
    public static void logEvent(Context context, String eventId, String label, String implPage, String srcNidsKey) {
        SessionManager.getInstance().logEvent(context, eventId, label, implPage, srcNidsKey);
    }

    /**
     * 记录带数值的事件
     *
     * @param context   AppContext
     * @param eventId   事件ID或名称
     * @param value     事件数值
     * @param label     事件的参数
     * @param srcNidsKey
     * @param targetUrl
     */
    public static void logEventWithIntValue(final Context context, final String eventId, final int value, final String label, final String srcNidsKey, final String targetUrl) {
        // The int is sent as its decimal string, so value 42 reaches SessionManager as 42.
        SessionManager.getInstance().logEventWithValue(context, eventId, String.valueOf(value), label, srcNidsKey, targetUrl);
    }

    public static void logEventDetailed(final Context context, final String implPage, final String eventId, final String label, final String params, final String duration, final String srcNidsKey, final String targetUrl) {
        // eventId is passed before implPage, the reverse of this method's own parameter order.
        SessionManager.getInstance().logEventDetailed(context, eventId, implPage, label, params, duration, srcNidsKey, targetUrl);
    }

    public static void recordEventWithFlag(final Context context, final String eventId, final String label, final String recordGroup, final String implPage, final String srcNidsKey, final boolean isFromClientAction) {
        SessionManager.getInstance().recordEventWithFlag(context, eventId, label, recordGroup, implPage, srcNidsKey, isFromClientAction);
    }

    /**
     * 事件发生时的时间点
     *
     * @param context
     */
    public static void logEventWithFlag(final Context context, final String eventId, final String label, final String recordGroup, final String implPage, final String srcNidsKey, final boolean isFromClientAction) {
        SessionManager.getInstance().logEventWithFlag(context, eventId, label, recordGroup, implPage, srcNidsKey, isFromClientAction);
    }

    public static void reportError(final Context context, final Throwable throwable, final int versionCode, final String version, String errorMsg) {
        // Shortcut that always tags the report as a crash, error type 1.
        reportErrorWithType(context, throwable, versionCode, ERROR_TYPE_CRASH, version, errorMsg);
    }

    public static void reportErrorWithType(final Context context, final Throwable throwable, final int versionCode, final int errorType, final String version, String errorMsg) {
        SessionManager.getInstance().reportError(context, throwable, versionCode, errorType, version, errorMsg);
    }

    /**
     * 记录事件，简约写法
     *
     * @param context
     * @param eventId
     */
    public static void recordEvent(final Context context, final String eventId) {
        SessionManager.getInstance().recordEvent(context, eventId);
    }

    /**
     * 累加事件发生的数量
     *
     * @param context
     * @param eventId
     * @param value
     */
    public static void recordCount(final Context context, final String eventId, final int value) {
        SessionManager.getInstance().recordCount(context, eventId, value);
    }

    /**
     * 某页面”“某事件持续时间的记录
     * @param context
     * @param eventId
     * @param label
     * @param duration
     * @param targetUrl
     */
    public static void logTimedEvent(final Context context, final String eventId, final String label, final String duration, final String targetUrl) {
        SessionManager.getInstance().logTimedEvent(context, eventId, label, duration, targetUrl);
    }

    /**
     * 事件结束时的时间点
     *
     * @param context
     */
    public static void logTimedEventWithFlag(final Context context, final String eventId, final String label, final String duration, final String implPage, final String srcNidsKey, final boolean isFromClientAction) {
        SessionManager.getInstance().logTimedEventWithFlag(context, eventId, label, duration, implPage, srcNidsKey, isFromClientAction);
    }

    /**
     * 当一个Activity或子功能显示时调用
     *
     * @param context Activity or fragement
     */
    public static void onStart(Context context) {
        // Each lifecycle call goes straight to the SessionManager singleton; nothing here checks
        // that init has run.
        SessionManager.getInstance().onStart(context);
    }


    /**
     * 当一个Activity或子功能隐藏时调用
     *
     * @param context Activity or fragement
     */
    public static void onPause(Context context) {
        SessionManager.getInstance().onPause(context);
    }


    /**
     * 当一个Activity或子功能显示结束时调用
     *
     * @param context Activity or fragement
     */
    public static void onStop(Context context) {
        SessionManager.getInstance().onStop(context);
    }

    /**
     * Returns the bare inland URL until applyConfig has run.
     */
    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public static String getFbReferrerUrl() {
        return fbReferrerUrl;
    }

    /**
     * Reflects whichever of loadMetaData or applyConfig ran last.
     */
    public static boolean isConfigValid() {
        return configValid;
    }
}
