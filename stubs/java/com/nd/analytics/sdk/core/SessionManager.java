// Stand-in for the analytics service: keeps the session id and records each event in memory (with
// the session, app id, channel and the base URL it would be sent to) instead of uploading it. Events
// are recorded on the SDK's worker thread, after the init and config load handed in before them.
// Forbidden event ids are dropped. The service's per-event switches are what LoadConfigTask loads.
package com.nd.analytics.sdk.core;

import android.content.Context;
import android.util.Log;

import com.nd.analytics.common.utils.ThreadUtils;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> eventSwitches = new ConcurrentHashMap<>();
    private volatile String sessionId;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (sessionId == null) {
            newSession();
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /** the events recorded so far, oldest first */
    public List<Map<String, String>> getEvents() {
        return Collections.unmodifiableList(events);
    }

    /** service side: switch an event id off (true) or on (false) for the next config load */
    public void setEventForbidden(String eventId, boolean forbidden) {
        eventSwitches.put(eventId, forbidden);
    }

    /** the service's config answer: event id -> forbidden */
    Map<String, Boolean> loadConfig() {
        return new HashMap<>(eventSwitches);
    }

    private void newSession() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }

    private void record(String kind, String eventId, String... fields) {
        ThreadUtils.runOnSubThread(() -> save(kind, eventId, fields));
    }

    private void save(String kind, String eventId, String... fields) {
        if (AnalyticsFacade.isForbidden(eventId)) {
            Log.d(Constant.LOG_TAG, "forbidden event dropped: " + eventId);
            return;
        }
        if (sessionId == null) {
            newSession();
        }
        Map<String, String> event = new LinkedHashMap<>();
        event.put("kind", kind);
        event.put("eventId", eventId);
        event.put("session", sessionId);
        event.put("appId", ConstantParam.app_id);
        event.put("channel", ConstantParam.channel);
        event.put("url", AnalyticsFacade.getApiBaseUrl());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            event.put(fields[i], fields[i + 1]);
        }
        events.add(event);
        Log.d(Constant.LOG_TAG, "event " + event);
    }

    public void logPageEvent(Context context, String page, String fromId, String nidsKey, String params) {
        record("logPageEvent", page, "fromId", fromId, "nidsKey", nidsKey, "params", params);
    }

    public void logEvent(Context context, String eventId, String label, String implPage, String srcNidsKey) {
        record("logEvent", eventId, "label", label, "implPage", implPage, "srcNidsKey", srcNidsKey);
    }

    public void logEventWithValue(Context context, String eventId, String value, String label, String srcNidsKey, String targetUrl) {
        record("logEventWithValue", eventId, "value", value, "label", label, "srcNidsKey", srcNidsKey, "targetUrl", targetUrl);
    }

    public void logEventDetailed(Context context, String eventId, String implPage, String label, String params, String duration, String srcNidsKey, String targetUrl) {
        record("logEventDetailed", eventId, "implPage", implPage, "label", label, "params", params,
                "duration", duration, "srcNidsKey", srcNidsKey, "targetUrl", targetUrl);
    }

    public void recordEventWithFlag(Context context, String eventId, String label, String recordGroup, String implPage, String srcNidsKey, boolean isFromClientAction) {
        record("recordEventWithFlag", eventId, "label", label, "recordGroup", recordGroup, "implPage", implPage,
                "srcNidsKey", srcNidsKey, "isFromClientAction", String.valueOf(isFromClientAction));
    }

    public void logEventWithFlag(Context context, String eventId, String label, String recordGroup, String implPage, String srcNidsKey, boolean isFromClientAction) {
        record("logEventWithFlag", eventId, "label", label, "recordGroup", recordGroup, "implPage", implPage,
                "srcNidsKey", srcNidsKey, "isFromClientAction", String.valueOf(isFromClientAction));
    }

    public void reportError(Context context, Throwable throwable, int versionCode, int errorType, String version, String errorMsg) {
        record("reportError", null, "errorType", String.valueOf(errorType), "versionCode", String.valueOf(versionCode),
                "version", version, "msg", errorMsg, "throwable", String.valueOf(throwable));
    }

    public void recordEvent(Context context, String eventId) {
        record("recordEvent", eventId);
    }

    public void recordCount(Context context, String eventId, int value) {
        record("recordCount", eventId, "value", String.valueOf(value));
    }

    public void logTimedEvent(Context context, String eventId, String label, String duration, String targetUrl) {
        record("logTimedEvent", eventId, "label", label, "duration", duration, "targetUrl", targetUrl);
    }

    public void logTimedEventWithFlag(Context context, String eventId, String label, String duration, String implPage, String srcNidsKey, boolean isFromClientAction) {
        record("logTimedEventWithFlag", eventId, "label", label, "duration", duration, "implPage", implPage,
                "srcNidsKey", srcNidsKey, "isFromClientAction", String.valueOf(isFromClientAction));
    }

    public void onStart(Context context) {
        record("onStart", null, "page", pageOf(context));
    }

    public void onPause(Context context) {
        record("onPause", null, "page", pageOf(context));
    }

    public void onStop(Context context) {
        record("onStop", null, "page", pageOf(context));
    }

    private static String pageOf(Context context) {
        return context == null ? null : context.getClass().getName();
    }
}
