/*
 * Checks the SdkActionHandler calls that report information or register listeners. It fires
 * SdkManager's listeners directly and reads what a Rec recorder collects.
 */
package com.nd.overseas.internal;

import static org.junit.Assert.*;

import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONObject;
import org.junit.Test;

/** Info actions as the game calls them. */
public class InfoActionsTest extends SdkTestBase {

    @Test
    public void userJsonIsNullWithoutAUserAndHoldsTheToken() throws Exception {
        Rec<String> r = new Rec<>();
        // A null user gives a null JSON string rather than an error.
        handler.getUserInfoJson(r, null);
        assertNull(r.value());
        NdUserInfo user = login("alice");
        handler.getUserInfoJson(r, user);
        assertEquals(user.getToken(), new JSONObject(r.value()).getString("token"));
    }

    @Test
    public void payNotifyListenerMapsFailure() {
        Rec<String> r = new Rec<>();
        handler.registerPayNotifyListener(r);
        // onFail maps to -60006 and onSuccess to 0, and each passes its string through unchanged
        // as the value.
        SdkManager.getInstance().getOnPayNotifyListener().onFail("declined");
        SdkManager.getInstance().getOnPayNotifyListener().onSuccess("order-1");
        assertEquals("[-60006, 0]", r.codes.toString());
        assertEquals("[declined, order-1]", r.values.toString());
    }

    @Test
    public void analyticsListenerGetsSdkEventsAndDropsNonJson() throws Exception {
        Rec<String> r = new Rec<>();
        handler.registerAnalyticsListener(r);
        // An event whose payload is not JSON is dropped, so nothing reaches the recorder.
        SdkManager.getInstance().getOnAnalyticsEventListener().onAnalyticsEvent("login", "not json");
        assertTrue(r.codes.isEmpty());

        NdUserInfo user = login("bob");
        user.setEmail("bob@localhost.test");
        // With a local email set, getUserEmail fires an ndsdk_user_get_email event right away. The
        // recorder gets it as JSON, with the email under eventJson.params.
        handler.getUserEmail(activity, user, null, new Rec<String>());
        JSONObject event = new JSONObject(r.value());
        assertEquals("ndsdk_user_get_email", event.getString("eventType"));
        assertEquals("bob@localhost.test", event.getJSONObject("eventJson").getJSONObject("params").getString("email"));
    }
}
