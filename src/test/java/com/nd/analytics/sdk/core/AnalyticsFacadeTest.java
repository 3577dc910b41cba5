/*
 * Tests the analytics facade: session init and its callback, API URLs derived from the config, and
 * event recording. Init and event work runs on the SDK's worker thread, so drain posts a latch
 * countdown there and waits for it; if the worker runs tasks in order, everything queued before
 * has run by then. reset drains leftover work and then clears the facade's static init flags and
 * the shared ConstantParam values, because static state lasts across tests in the same JVM.
 */
package com.nd.analytics.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Tq.CQ2ClientAndroid.GameStartTest;
import com.nd.analytics.common.utils.ThreadUtils;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFacadeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Records the outcome and releases the latch on either callback; value starts as "unset", so a
     * success that passes null can be told apart from no call.
     */
    static class Result implements NdAnalyticsListener {
        final CountDownLatch done = new CountDownLatch(1);
        Object value = "unset";
        int code;

        @Override
        public void onSuccess(Object result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback arrives within five seconds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Waits until the tasks handed to the SDK's worker so far (init, events) have run. */
    public static void drain() throws InterruptedException {
        CountDownLatch idle = new CountDownLatch(1);
        ThreadUtils.runOnSubThread(idle::countDown);
        assertTrue(idle.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void reset() throws InterruptedException {
        drain();
        AnalyticsFacade.initDone = false;
        AnalyticsFacade.initInProgress = false;
        ConstantParam.api_version = Constant.API_VERSION;
        ConstantParam.forbidMap.clear();
        ConstantParam.app_id = null;
        ConstantParam.channel = null;
    }

    @Test
    public void initSessionReadsManifestAppliesConfigOnce() throws Exception {
        // With no context and no config, init fails with code -1.
        assertEquals(-1, call(null, null).code);

        AnalyConfig config = new AnalyConfig();
        config.setEnv(Constant.ENV_OVERSEAS_PRODUCT);
        config.setApiVersion("V3");
        config.setChannel("store");
        Result first = call(app, config);
        assertNotNull(first.value);
        assertEquals(AnalyticsFacade.getSessionId(), first.value);
        // The app id and key come from the manifest, and the channel from the config.
        assertEquals("302001", ConstantParam.app_id);
        assertEquals("local-analytics-key", ConstantParam.app_key);
        assertEquals("store", ConstantParam.channel);
        assertEquals(Constant.DEVICE_TYPE_PHONE, ConstantParam.device_type);
        assertTrue(AnalyticsFacade.isConfigValid());
        assertEquals("https://overseas.analytics.example/v3/", AnalyticsFacade.getApiBaseUrl());

        // A second init after a successful one passes null and does not apply the new config, so
        // the URL stays the same.
        assertNull(call(app, new AnalyConfig()).value);
        assertEquals("https://overseas.analytics.example/v3/", AnalyticsFacade.getApiBaseUrl());
    }

    private Result call(Context context, AnalyConfig config) throws InterruptedException {
        Result result = new Result();
        AnalyticsFacade.initSession(context, config, result);
        return result.await();
    }

    @Test
    public void apiBaseUrlFollowsEnvironmentAndVersion() {
        AnalyConfig config = new AnalyConfig();
        config.setEnv(Constant.ENV_SANDBOX);
        // In the sandbox, AliYun 1 picks the sandbox-aliyun host even though a domain of its own
        // is set.
        config.setAliYun(1);
        config.setApiDomain("own.example");
        AnalyticsFacade.applyConfig(config);
        assertEquals("https://sandbox-aliyun.analytics.example/v4/", AnalyticsFacade.getApiBaseUrl());
        assertEquals(Constant.API_FB_REFERRER_EVENT_SANDBOX, AnalyticsFacade.getFbReferrerUrl());

        config.setEnv(Constant.ENV_INLAND_PRODUCT);
        AnalyticsFacade.applyConfig(config);
        // In inland product, the set domain replaces the host.
        assertEquals("https://own.example/v4/", AnalyticsFacade.getApiBaseUrl());

        config.setApiDomain(null);
        config.setAliYun(2);
        config.setEnv(Constant.ENV_OVERSEAS_PRODUCT);
        AnalyticsFacade.applyConfig(config);
        // Without a domain and with AliYun 2, overseas product uses the overseas host.
        assertEquals("https://overseas.analytics.example/v4/", AnalyticsFacade.getApiBaseUrl());
    }

    @Test
    public void eventsAreRecordedUnlessForbidden() throws InterruptedException {
        // true blocks an event id and false lets it through.
        ConstantParam.forbidMap.put("blocked", true);
        ConstantParam.forbidMap.put("open", false);
        List<Map<String, String>> events = SessionManager.getInstance().getEvents();
        int before = events.size();
        AnalyticsFacade.logEvent(app, "open", "{}", "home", null);
        AnalyticsFacade.logEvent(app, "blocked", "{}", "home", null);
        AnalyticsFacade.logEventDetailed(app, "page1", "detail", "label", "{}", "3", null, null);
        AnalyticsFacade.recordEvent(app, "blocked");
        AnalyticsFacade.recordCount(app, "count", 42);
        AnalyticsFacade.logTimedEvent(app, "timed", "label", "5", null);
        AnalyticsFacade.reportError(app, new IllegalStateException("x"), 7, "1.0", "boom");

        drain();
        events = SessionManager.getInstance().getEvents();
        // Seven calls, two of them for the blocked id, leave five new events, stored in call
        // order.
        assertEquals(before + 5, events.size());
        assertEquals("open", events.get(before).get("eventId"));
        assertEquals("detail", events.get(before + 1).get("eventId"));
        assertEquals("page1", events.get(before + 1).get("implPage"));
        assertEquals("42", events.get(before + 2).get("value"));
        assertEquals("5", events.get(before + 3).get("duration"));
        // reportError is stored as a crash-type error.
        assertEquals(String.valueOf(Constant.ERROR_TYPE_CRASH), events.get(before + 4).get("errorType"));
    }

    @Test
    public void gameStartEventsCarryTheAppIdAndChannel() throws Exception {
        int before = SessionManager.getInstance().getEvents().size();
        // Starting the game records a loading event, and drain lets the worker store it.
        GameStartTest.started();
        drain();
        Map<String, String> start = SessionManager.getInstance().getEvents().get(before);
        assertEquals("Loading_ActiveDevice000000", start.get("eventId"));
        assertEquals("302001/private", start.get("appId") + "/" + start.get("channel"));
    }
}
