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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ToolsTest {

    private PayServer server;

    @Before
    public void start() throws Exception {
        server = new PayServer();
        server.proxyHttps();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void uploadLogPostsSignedFieldsUntilReportClosed() throws Exception {
        Tools.uploadLog(RuntimeEnvironment.getApplication(), "3", "order-1", "google", "{\"a\":1}", "1", "paid ok", "0");

        PayServer.Request req = server.take(10000);
        assertEquals("paylog.example", req.host);
        assertEquals("/sdp/paysdk/Api/comServer.ashx", req.path);
        assertEquals(10, req.form.size());
        assertEquals("1001", req.form.get("ActionID"));
        assertEquals("order-1", req.form.get("OuterOrderCode"));
        assertEquals("google", req.form.get("Channel"));
        assertEquals("5", req.form.get("PayType"));
        assertEquals("3", req.form.get("StepNum"));
        assertEquals("{\"a\":1}", req.form.get("InputData"));
        assertEquals("1", req.form.get("ResultState"));
        assertEquals("0", req.form.get("OperateResult"));
        assertEquals("paid ok", req.form.get("ResultValue"));
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest("1001order-1google5310paid okYOUR_MD5_KEY".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), req.form.get("Sign"));

        Tools.closeReport();
        Tools.uploadLog(RuntimeEnvironment.getApplication(), "4", "order-1", "google", "", "1", "again", "0");
        assertNull(server.take(1000));
    }
}
