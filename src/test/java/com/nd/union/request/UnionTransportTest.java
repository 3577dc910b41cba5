/*
 * Tests the transport layer under UnionRequest and UnionRequestV3. It covers URL completion, the
 * MD5 checksum, how error envelopes, HTTP errors and timeouts turn into codes and messages, the
 * HttpURLConnection path, and the legacy form posts. HOST is the address UnionServer listens on.
 * Tests that change process-wide settings, such as the read timeout, the OkHttp switch or the
 * purchase flag, restore them in finally.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.server.UnionServer;
import com.nd.union.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionTransportTest extends UnionRequestTestBase {
    static final String HOST = "http://localhost:19960";

    @Test
    public void fullRequestUrl() {
        assertEquals("", UnionRequest.buildFullRequestUrl(""));
        assertEquals("https://sdk.local/v3", UnionRequest.buildFullRequestUrl("sdk.local/v3"));
        assertEquals(HOST + "/x", UnionRequest.buildFullRequestUrl(HOST + "/x"));
    }

    @Test
    public void checksumRules() throws Exception {
        // Worked example for the request checksum: the empty value a is dropped and the keys are
        // sorted (b, n). Values are percent-encoded, with a space as %20 and * as %2A while ~
        // stays. Finally key=k is appended, giving b=x%20y%2A~&n=2&key=k.
        JSONObject body = new JSONObject().put("b", "x y*~").put("a", "").put("n", 2);
        UnionRequestV3.addCheckSum(body, "k");
        assertEquals(Md5Utils.getMD5("b=x%20y%2A~&n=2&key=k"), body.getString("checksum"));
        // On the answer side, msgTemp and the checksum field itself are left out and values are
        // not encoded, giving b=x y&key=k.
        JSONObject answer = new JSONObject().put("b", "x y").put("msgTemp", "t").put("checksum", Md5Utils.getMD5("b=x y&key=k"));
        // The two calls differ in the object (a fresh parse here, the original below) and in the
        // first boolean, true then false; only the first passes.
        assertTrue(UnionRequestV3.checkSumIsValid(app, new JSONObject(answer.toString()), "k", true, true));
        assertFalse(UnionRequestV3.checkSumIsValid(app, answer, "k", false, true));
    }

    @Test
    public void envelopeErrorsAndHttpErrors() throws Exception {
        // A null user with an empty ActCode gets an error envelope: code -2 and union error 4007.
        // The message is the server text followed by the formatted error-code string.
        Result<String> r = await(cb -> UnionRequest.getActivityDetail(app, null, "", "", "rule", "", cb));
        assertEquals(-2, r.code);
        assertEquals(4007, r.unionErrorCode);
        assertEquals("activity not found" + app.getString(R.string.nd_union_error_code, 4007), r.message);
        // An unknown path gets HTTP 404 back, which is reported as union error 6310404.
        r = await(cb -> UnionRequest.postSync(HOST + "/none", new JSONObject(), cb));
        assertEquals(-2, r.code);
        assertEquals(6310404, r.unionErrorCode);
        // A 300 ms read timeout against a 1500 ms delay forces a timeout, union error 6310001; the
        // finally restores 30000 ms.
        OkHttpManager.getInstance().setReadTimeout(300);
        UnionServer.delayNextResponse(1500);
        try {
            r = await(cb -> UnionRequest.postSync(HOST + "/none", new JSONObject(), cb));
        } finally {
            OkHttpManager.getInstance().setReadTimeout(30000);
        }
        assertEquals(6310001, r.unionErrorCode);
        assertEquals(app.getString(R.string.nd_union_net_time_out) + app.getString(R.string.nd_union_error_code, 6310001), r.message);
    }

    @Test
    public void httpUrlConnectionPathAndGetRefusedWithoutOkHttp() {
        // With OkHttp off, POST still works and maps a 404 the same way, but GET is refused with
        // -2 and a fixed message.
        UnionRequest.setUserOKHttp(false);
        try {
            Result<String> r = await(cb -> UnionRequest.getCustomerCenterDataWithoutLogin(app, cb));
            assertEquals(0, r.code);
            assertTrue(r.data.startsWith(HOST));
            assertEquals(6310404, this.<String>await(cb -> UnionRequest.postSync(HOST + "/none", new JSONObject(), cb)).unionErrorCode);
            r = await(cb -> UnionRequest.getSync(HOST + "/none", null, cb));
            assertEquals(-2, r.code);
            assertEquals("暂不支持非OkHttp类型网络请求", r.message);
        } finally {
            UnionRequest.setUserOKHttp(true);
        }
    }

    @Test
    public void loginLimitFormPost() {
        String url = HOST + "/legacy/loginLimit";
        assertEquals(0, this.<String>await(cb -> UnionRequest.loginLimit(url, "1090", "302001", "tina", "dev-1", cb)).code);
        // limitAccount makes the login-limit post for uma answer -10 with result code 2, while
        // tina, who is not limited, got 0.
        UnionServer.limitAccount("uma");
        Result<String> r = await(cb -> UnionRequest.loginLimit(url, "1090", "302001", "uma", "dev-1", cb));
        assertEquals(-10, r.code);
        assertEquals(2, r.resultCode);
    }

    @Test
    public void pushOrderFormPost() {
        UnionUserInfo user = login("vera");
        Result<UnionOrderInfo> order = await(cb -> UnionRequest.createOrder(app, "", "", 1, UnionOrderTest.pay("gem60"), user, new JSONObject(), "", cb));
        String url = HOST + "/legacy/pushOrder";
        // The purchase JSON names the order just created, so the server can find it.
        String purchase = "{\"orderId\":\"" + order.data.orderId + "\"}";
        // While the purchase is unverified, the push fails with -2 and the server's message; the
        // verified flag set next is cleared in finally.
        Result<String> r = await(cb -> UnionRequest.pushOrder(app, url, "302001", purchase, "sig", cb));
        assertEquals(-2, r.code);
        assertEquals("the purchase could not be verified", r.message);
        UnionServer.setPurchaseVerified(true);
        try {
            r = await(cb -> UnionRequest.pushOrder(app, url, "302001", purchase, "sig", cb));
        } finally {
            UnionServer.setPurchaseVerified(false);
        }
        assertEquals(0, r.code);
        // A verified push answers 0 with the data 1.
        assertEquals("1", r.data);
        // An order id the server never issued gives order not found.
        r = await(cb -> UnionRequest.pushOrder(app, url, "302001", "{\"orderId\":\"UO0\"}", "sig", cb));
        assertEquals(-2, r.code);
        assertEquals("order not found", r.message);
    }
}
