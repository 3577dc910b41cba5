// Stand-in for the analytics SDK's init task: reads the manifest keys and starts the config load
// (AnalyticsFacade.init), applies the caller's config, marks init done and tells the listener.
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLogger;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;

class InitSessionTask implements Runnable {

    private final AnalyConfig configParams;
    private final Context context;
    private final NdAnalyticsListener listener;

    InitSessionTask(AnalyConfig configParams, Context context, NdAnalyticsListener listener) {
        this.configParams = configParams;
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            AnalyticsFacade.init(context);
            AnalyticsFacade.applyConfig(configParams);
            AnalyticsFacade.initDone = true;
            AnalyticsFacade.initInProgress = false;
        } catch (Throwable t) {
            AnalyticsFacade.initDone = false;
            AnalyticsFacade.initInProgress = false;
            AnalyticsLogger.error(context, Constant.LOG_TAG, "initSession error: " + t);
            if (listener != null) {
                listener.onFailure(-1, "initSession error: " + t.getMessage());
            }
            return;
        }
        AnalyticsLogger.info(context, Constant.LOG_TAG, "initSession done, url=" + AnalyticsFacade.getApiBaseUrl());
        if (listener != null) {
            listener.onSuccess(AnalyticsFacade.getSessionId());
        }
    }
}
