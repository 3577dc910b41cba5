/*
 * Checks that Tools.uploadLog sends one form POST to the log host, that PayServer keeps a record
 * only for a correctly signed form, and that Tools.closeReport stops later uploads. A new server
 * is created and set up before each test and stopped after it, so each test talks to its own
 * instance.
 */
package com.nd.paysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
public class ToolsTest {

    private PayServer server;

    @Before
    public void start() throws Exception {
        server = new PayServer();
        // proxyHttps is called before any upload, so the request addressed to paylog.example
        // arrives at this server, as the host assertion below shows.
        server.proxyHttps();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void uploadLogPostsSignedFieldsUntilReportClosed() throws Exception {
        Tools.uploadLog(RuntimeEnvironment.getApplication(), "3", "order-1", "google", "{\"a\":1}", "1", "paid ok", "0");

        // take waits up to 10000 ms for the next request the server received.
        PayServer.Request req = server.take(10000);
        assertEquals("paylog.example", req.host);
        assertEquals("/sdp/paysdk/Api/comServer.ashx", req.path);
        // Exactly ten fields: the nine checked below and one more, so a field added or dropped by
        // uploadLog fails here.
        assertEquals(10, req.form.size());
        // ActionID and PayType are fixed by uploadLog. The other fields map from its arguments:
        // order-1 to OuterOrderCode, google to Channel, step 3 to StepNum, 1 to ResultState, paid
        // ok to ResultValue and 0 to OperateResult.
        assertEquals("1001", req.form.get("ActionID"));
        assertEquals("order-1", req.form.get("OuterOrderCode"));
        assertEquals("google", req.form.get("Channel"));
        assertEquals("5", req.form.get("PayType"));
        assertEquals("3", req.form.get("StepNum"));
        assertEquals("{\"a\":1}", req.form.get("InputData"));
        assertEquals("1", req.form.get("ResultState"));
        assertEquals("0", req.form.get("OperateResult"));
        assertEquals("paid ok", req.form.get("ResultValue"));
        // The log server keeps the record only when Sign covers the signed fields and the key.
        assertEquals("{\"Result\":\"0\",\"Msg\":\"ok\"}", req.answer);
        assertEquals(1, server.records().size());
        // The same record with a signed field changed in transit is refused and not kept.
        req.form.put("ResultValue", "paid twice");
        // The altered form is posted straight to the server's local port without going through
        // Tools, so only the server's own check decides the answer.
        HttpRequest.post("http://localhost:" + server.port() + req.path, req.form);
        assertEquals("{\"Result\":\"1\",\"Msg\":\"sign invalid\"}", server.take(1000).answer);
        // The count stays at one because the refused post added no record.
        assertEquals(1, server.records().size());

        // After closeReport the next uploadLog sends nothing, so take sees no request within 1000
        // ms and returns null.
        Tools.closeReport();
        Tools.uploadLog(RuntimeEnvironment.getApplication(), "4", "order-1", "google", "", "1", "again", "0");
        assertNull(server.take(1000));
    }
}
