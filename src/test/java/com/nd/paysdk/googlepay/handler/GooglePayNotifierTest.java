package com.nd.paysdk.googlepay.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nd.paysdk.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GooglePayNotifierTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PayServer server;
    private final Object[] answer = new Object[3];

    @Before
    public void start() throws Exception {
        server = new PayServer();
    }

    @After
    public void stop() throws Exception {
        GooglePayNotifier.setUseTestServer(false);
        server.stop();
    }

    private void notifyAndWait(String address) throws InterruptedException {
        answer[0] = null;
        GooglePayNotifier.notifyPay(app, address, "coo-1", "order-9", "{\"orderId\":\"GPA.1\"}", "c2ln",
                (code, result, orderSerial) -> {
                    answer[0] = code;
                    answer[1] = result + "|" + orderSerial;
                    answer[2] = Looper.myLooper() == Looper.getMainLooper();
                });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void notifyPayPostsFieldsAndAnswersOnMainThread() throws Exception {
        server.answer(200, "{\"code\":0}");
        notifyAndWait("http://localhost:" + server.port() + "/Google/GooglePayNotify.aspx");
        PayServer.Request req = server.take(1000);
        assertEquals("/Google/GooglePayNotify.aspx", req.path);
        assertEquals(4, req.form.size());
        assertEquals("coo-1", req.form.get("CooOrderSerial"));
        assertEquals("order-9", req.form.get("OrderSerial"));
        assertEquals("{\"orderId\":\"GPA.1\"}", req.form.get("PurchaseData"));
        assertEquals("c2ln", req.form.get("PurchaseSign"));
        assertEquals(1, answer[0]);
        assertEquals("{\"code\":0}|order-9", answer[1]);
        assertEquals(true, answer[2]);

        server.answer(500, "down");
        notifyAndWait("http://localhost:" + server.port() + "/Google/GooglePayNotify.aspx");
        assertEquals(0, answer[0]);
        assertTrue(((String) answer[1]).endsWith("HTTP 500|order-9"));
        assertEquals(true, answer[2]);
    }

    @Test
    public void emptyAddressUsesDefaultUrlAndTestSwitchChangesIt() throws Exception {
        server.proxyHttps();
        notifyAndWait("");
        PayServer.Request req = server.take(1000);
        assertEquals("notify.paysdk.example", req.host);
        assertEquals(1, answer[0]);

        String production = GooglePayNotifier.getNotifyUrl();
        GooglePayNotifier.setUseTestServer(true);
        assertNotEquals(production, GooglePayNotifier.getNotifyUrl());
        assertTrue(GooglePayNotifier.getNotifyUrl().startsWith("http://"));
        GooglePayNotifier.setUseTestServer(false);
        assertEquals(production, GooglePayNotifier.getNotifyUrl());
    }
}
