package com.Tq.CQ2ClientAndroid;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribution events through the AppsFlyer SDK.
 */
public class MyAppsFlyer {

	/**
	 * The SDK device id becomes the attribution customer id.
	 */
	public static void MyAFEventSetCustomerUserId(String id) {
		BaseCode.LogMsg("MyAFEventSetCustomerUserId:" + id);
		AppsFlyerLib.getInstance().setCustomerUserId(id);
	}

	/**
	 * amount is the order's count times its price, in the channel currency (USD).
	 */
	public static void MyAFEventPurchase(String productId, long amount) {
		BaseCode.LogMsg(String.format("MyAFEventPurchase product:%s amount:%d", productId, amount));
		Map<String, Object> values = new HashMap<>();
		values.put(AFInAppEventParameterName.CONTENT_ID, productId);
		values.put(AFInAppEventParameterName.REVENUE, amount);
		values.put(AFInAppEventParameterName.CURRENCY, "USD");
		AppsFlyerLib.getInstance().logEvent(CQ2ClientActivity.Instance(), AFInAppEventType.PURCHASE, values);
	}
}
