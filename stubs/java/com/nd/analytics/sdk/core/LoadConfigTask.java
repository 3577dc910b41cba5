// Stand-in for the analytics SDK's config load: copies the service's per-event switches into
// ConstantParam.forbidMap.
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLogger;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;

import java.util.Map;

class LoadConfigTask implements Runnable {

    private final Context context;

    LoadConfigTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Map<String, Boolean> config = SessionManager.getInstance().loadConfig();
        ConstantParam.forbidMap.putAll(config);
        AnalyticsLogger.info(context, Constant.LOG_TAG, "config loaded: " + config);
    }
}
