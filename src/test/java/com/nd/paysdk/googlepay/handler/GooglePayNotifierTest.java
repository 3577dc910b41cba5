/*
 * Runs GooglePayNotifier.notifyPay against a local PayServer, then checks the form it posts and
 * how it answers its callback. Each call is asynchronous: notifyAndWait clears the stored code,
 * then blocks until the callback fills it. PayServer's verified flag is static, so stop() resets
 * it after every test.
 */
package com.nd.paysdk.googlepay.handler;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GooglePayNotifierTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PayServer server;
    /**
     * Slots: the callback code, the result joined to the order serial with a bar, and whether the
     * callback ran on the main looper.
     */
    private final Object[] answer = new Object[3];

    @Before
    public void start() throws Exception {
        server = new PayServer();
    }

    @After
    public void stop() throws Exception {
        PayServer.setPurchaseVerified(false);
        server.stop();
    }

    private void notifyAndWait(String address) throws InterruptedException {
        // Clearing the code slot first lets the wait tell this call's answer from the previous
        // one.
        answer[0] = null;
        GooglePayNotifier.notifyPay(app, address, "coo-1", "order-9", "{\"orderId\":\"GPA.1\"}", "c2ln",
                (code, result, orderSerial) -> {
                    answer[0] = code;
                    answer[1] = result + "|" + orderSerial;
                    answer[2] = Looper.myLooper() == Looper.getMainLooper();
                });
        // Blocks until the callback has stored a code.
        until(() -> answer[0] != null);
    }

    @Test
    public void notifyPayPostsFieldsAndAnswersOnMainThread() throws Exception {
        String address = "http://localhost:" + server.port() + "/Google/GooglePayNotify.aspx";
        notifyAndWait(address);
        PayServer.Request req = server.take(1000);
        assertEquals("/Google/GooglePayNotify.aspx", req.path);
        // The server receives exactly four form fields. An unverified purchase gets a reply
        // containing not paid, which notifyPay reports as code 1 with that reply as the result.
        assertEquals(4, req.form.size());
        assertEquals("coo-1", req.form.get("CooOrderSerial"));
        assertEquals("order-9", req.form.get("OrderSerial"));
        assertEquals("{\"orderId\":\"GPA.1\"}", req.form.get("PurchaseData"));
        assertEquals("c2ln", req.form.get("PurchaseSign"));
        assertEquals(1, answer[0]);
        assertEquals(req.answer + "|order-9", answer[1]);
        assertTrue(req.answer.contains("not paid"));
        assertEquals(true, answer[2]);

        // Once purchases count as verified, the server's JSON reply is passed through as the
        // result.
        PayServer.setPurchaseVerified(true);
        notifyAndWait(address);
        assertEquals("{\"Result\":\"0\",\"OrderSerial\":\"order-9\"}|order-9", answer[1]);

        int closed;
        // Binding and then closing a socket on port 0 yields a port with nothing listening, so the
        // request below cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        notifyAndWait("http://localhost:" + closed + "/Google/GooglePayNotify.aspx");
        // A connection failure is reported as code 0, still with the order serial and still on the
        // main thread.
        assertEquals(0, answer[0]);
        assertTrue(((String) answer[1]).endsWith("|order-9"));
        assertEquals(true, answer[2]);
    }

    @Test
    public void emptyAddressUsesDefaultUrl() throws Exception {
        // An empty address makes notifyPay use its default URL. The request reaches the local
        // server through proxyHttps, arriving with host notify.paysdk.example.
        server.proxyHttps();
        notifyAndWait("");
        PayServer.Request req = server.take(1000);
        assertEquals("notify.paysdk.example", req.host);
        assertEquals(1, answer[0]);
    }
}
