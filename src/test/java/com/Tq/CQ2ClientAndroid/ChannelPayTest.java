package com.Tq.CQ2ClientAndroid;

import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.awaitRelay;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.logs;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.relayed;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.startGame;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.type;
import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.union.UnionBilling;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.server.UnionServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SDK init and payment through ChannelAdapter, with the union server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    @BeforeClass
    public static void startServer() {
        UnionServer.start();
    }

    @AfterClass
    public static void stopServer() {
        UnionServer.stop();
    }

    @After
    public void unpaidAgain() {
        UnionBilling.setPurchaseFlow(null);
    }

    /** The orders the SDK handed to billing, with the billing answer. */
    private static List<String> orders() {
        List<String> out = new ArrayList<>();
        for (String msg : logs("UnionGameSDK")) if (msg.startsWith("order ")) out.add(msg);
        return out;
    }

    @Test
    public void initAnswersAtOnceAndTheSdkDeviceIdFollows() throws Exception {
        startGame();
        assertTrue(ChannelAdapter.ChannelInit());
        assertEquals(List.of("SetDeviceID(legendsreturn-private)"), logs("Cocos2dxHelper"));
        assertEquals(1, ChannelAdapter.GetInitResult());
        until(() -> logs("Cocos2dxHelper").size() == 2);
        String id = UnionRequest.getUnionDeviceId();
        assertFalse(id.isEmpty());
        assertEquals("SetDeviceID(" + id + ")", logs("Cocos2dxHelper").get(1));
        assertTrue(logs("ConquerOnline").contains("MyAFEventSetCustomerUserId:" + id));
    }

    @Test
    public void anOrderReachesTheEngineOnlyWhenBillingPaysIt() throws Exception {
        type(startGame(), "frank", "pw");
        awaitRelay("nativeChannelCommonSdkOnLogin(1");

        // No store: the order is created on the union server and stays unpaid.
        ChannelAdapter.ChannelPayment("gem100", "100 gems", "r1", 499, 2, 7);
        until(() -> logs("ConquerOnline").contains("UnionGameSDK charge fail code:1002"));
        assertEquals(1, orders().size());
        String order = orders().get(0);
        assertTrue(order, order.matches("order UO\\d+ not paid: .+"));
        assertTrue(relayed("nativeChannelCommonSdkOnPay").isEmpty());

        List<UnionOrderInfo> paid = new ArrayList<>();
        UnionBilling.setPurchaseFlow((activity, payInfo, created, result) -> {
            paid.add(created);
            result.callback(0, "{}");
        });
        ChannelAdapter.ChannelPayment("gem100", "100 gems", "r1", 499, 2, 7);
        assertEquals("nativeChannelCommonSdkOnPay(1)", awaitRelay("nativeChannelCommonSdkOnPay"));
        until(() -> logs("ConquerOnline").contains("MyAFEventPurchase product:gem100 amount:998"));
        assertTrue(paid.get(0).orderId.startsWith("UO"));
        assertFalse(order.contains(paid.get(0).orderId));
    }

    @Test
    public void noOrderWithoutALogin() throws Exception {
        startGame();
        UnionBilling.setPurchaseFlow((activity, payInfo, created, result) -> result.callback(0, "{}"));
        ChannelAdapter.ChannelPayment("gem100", "100 gems", "r1", 499, 1, 7);
        until(() -> logs("ConquerOnline").contains("UnionGameSDK charge fail code:1002"));
        assertTrue(orders().isEmpty());
        assertTrue(relayed("nativeChannelCommonSdkOnPay").isEmpty());
    }
}
