// Stand-in for the vendor account SDK's analytics wrapper: records through AnalyticsFacade and
// mirrors each event to the game's OnAnalyticsEventListener.
package com.nd.overseas.analy;

import android.content.Context;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.sdk.core.AnalyticsFacade;
import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.util.LogDebug;

import org.json.JSONObject;

public class AnalyticsHelper {

    public static void customEvent(Context ctx, String eventId, String eventName, String jsonParams, String category) {
        try {
            AnalyticsFacade.logEventDetailed(ctx, category, eventId, eventName, jsonParams, null, null, null);
        } catch (Throwable t) {
            LogDebug.w("Analytics", "customEvent " + eventId + ": " + t, ctx);
        }
        OnAnalyticsEventListener l = SdkManager.getInstance().getOnAnalyticsEventListener();
        if (l != null) {
            JSONObject o = new JSONObject();
            try {
                o.put("eventId", eventId);
                o.put("eventName", eventName);
                o.put("category", category);
                try {
                    o.put("params", new JSONObject(jsonParams));
                } catch (Exception e) {
                    o.put("params", jsonParams);
                }
            } catch (Exception ignore) {
            }
            l.onAnalyticsEvent(eventId, o.toString());
        }
    }

    public static void exceptionEvent(Context ctx, Throwable t, int level, String category) {
        try {
            AnalyticsFacade.reportErrorWithType(ctx, t, 0, level, category, t.getMessage());
        } catch (Throwable e) {
            LogDebug.w("Analytics", "exceptionEvent " + t + ": " + e, ctx);
        }
    }

    /** Network and server failures (code < -1) are exceptions, other failures are crashes. */
    public static int getExceptionLogLevel(int code) {
        return code < -1 ? Constant.ERROR_TYPE_EXCEPTION : Constant.ERROR_TYPE_CRASH;
    }
}
