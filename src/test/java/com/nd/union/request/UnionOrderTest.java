/*
 * Checks UnionRequest.createOrder and the activity order and detail requests against UnionServer,
 * for logged-in, anonymous and expired sessions. pay builds a single purchase of 99 USD for role
 * r1 on server 1. order passes that purchase to createOrder with its name, its count and an empty
 * JSON object, then waits for the answer. pay is static so UnionTransportTest can reuse it.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.server.UnionServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionOrderTest extends UnionRequestTestBase {

    /**
     * An empty productId is accepted here; the tests below decide whether productList makes up for
     * it.
     */
    static UnionPayInfo pay(String productId) {
        UnionPayInfo pay = new UnionPayInfo();
        pay.productId = productId;
        pay.productName = "60 gems";
        pay.count = 1;
        pay.price = 99;
        pay.amount = 99;
        pay.currency = "USD";
        pay.serverId = "1";
        pay.roleId = "r1";
        pay.extra = "r1";
        pay.orderId = "game-1";
        return pay;
    }

    Result<UnionOrderInfo> order(UnionPayInfo pay, UnionUserInfo user) {
        return await(cb -> UnionRequest.createOrder(app, pay.productName, "", pay.count, pay, user, new JSONObject(), "", cb));
    }

    @Test
    public void createOrderAnswersTheServerOrderCode() {
        UnionUserInfo user = login("olga");
        UnionPayInfo multi = pay("");
        // With a blank productId, the order still succeeds when productList names the product.
        multi.productList = "[{\"productId\":\"gem60\",\"count\":2}]";
        assertEquals(0, order(multi, user).code);
        // productGear in the answer echoes the single productId sent.
        assertEquals("gem60", order(pay("gem60"), user).data.productGear);
    }

    @Test
    public void createOrderPassesNotLoggedInAndLoginExpiredOn() {
        UnionUserInfo user = login("pete");
        UnionUserInfo anonymous = new UnionUserInfo();
        // A user whose token is empty counts as not logged in, which gives -7.
        anonymous.token = "";
        assertEquals(-7, order(pay("gem60"), anonymous).code);
        // After expireTokens(true), the next order for the logged-in user is answered -11.
        UnionServer.expireTokens(true);
        assertEquals(-11, order(pay("gem60"), user).code);
        // A fresh login gets a working token again, so the -2 here comes from the blank productId
        // with no productList.
        assertEquals(-2, order(pay(""), login("pete")).code);
    }

    @Test
    public void activityOrderAndDetail() throws Exception {
        UnionUserInfo user = login("quinn");
        Intent intent = new Intent().putExtra("customData", "c").putExtra("activityExtra", "{\"ActCode\":\"MONTH_THIRD_ACCOUNT_BIND\","
                + "\"ServerId\":\"1\",\"RoleId\":\"r1\",\"ItemId\":\"gift1\",\"ProductName\":\"Gift\",\"Amount\":\"0\"}");
        // The activity order answers 0 at the SDK level, while its JSON data carries its own code
        // field, 1 here.
        Result<String> r = await(cb -> UnionRequest.createActivityOrder(app, user, intent, "", "", "credential", "1.0", cb));
        assertEquals(r.message, 0, r.code);
        assertEquals(1, new JSONObject(r.data).getInt("code"));
        // The detail for the same ActCode echoes the business rule passed in as an argument.
        r = await(cb -> UnionRequest.getActivityDetail(app, user, "", "", "rule", "MONTH_THIRD_ACCOUNT_BIND", cb));
        assertEquals(0, r.code);
        JSONObject detail = new JSONObject(r.data);
        assertEquals("MONTH_THIRD_ACCOUNT_BIND", detail.getString("actCode"));
        assertEquals("rule", detail.getString("businessRule"));
    }
}
