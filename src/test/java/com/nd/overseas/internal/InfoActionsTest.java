package com.nd.overseas.internal;

import static org.junit.Assert.*;

import android.content.Intent;

import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONObject;
import org.junit.Test;

/** Settings and info actions as the game calls them. */
public class InfoActionsTest extends SdkTestBase {

    @Test
    public void userJsonDeviceIdAndSdkInfo() throws Exception {
        Rec<String> r = new Rec<>();
        handler.getUserInfoJson(r, null);
        assertNull(r.value());
        NdUserInfo user = login("alice");
        handler.getUserInfoJson(r, user);
        assertEquals(user.getToken(), new JSONObject(r.value()).getString("token"));

        handler.getDeviceId(activity, r);
        String id = r.value();
        handler.getDeviceId(activity.getApplicationContext(), r);
        assertEquals(id, r.value());

        handler.getSdkInfo(activity, new Intent(), r);
        JSONObject info = new JSONObject(r.value());
        assertEquals(302001, info.getInt("appId"));
        assertEquals(id, info.getString("deviceId"));
    }

    @Test
    public void payNotifyListenerMapsFailure() {
        Rec<String> r = new Rec<>();
        handler.registerPayNotifyListener(r);
        SdkManager.getInstance().getOnPayNotifyListener().onFail("declined");
        SdkManager.getInstance().getOnPayNotifyListener().onSuccess("order-1");
        assertEquals("[-60006, 0]", r.codes.toString());
        assertEquals("[declined, order-1]", r.values.toString());
    }

    @Test
    public void analyticsListenerGetsSdkEventsAndDropsNonJson() throws Exception {
        Rec<String> r = new Rec<>();
        handler.registerAnalyticsListener(r);
        SdkManager.getInstance().getOnAnalyticsEventListener().onAnalyticsEvent("login", "not json");
        assertTrue(r.codes.isEmpty());

        NdUserInfo user = login("bob");
        user.setEmail("bob@localhost.test");
        handler.getUserEmail(activity, user, null, new Rec<String>());
        JSONObject event = new JSONObject(r.value());
        assertEquals("ndsdk_user_get_email", event.getString("eventType"));
        assertEquals("bob@localhost.test", event.getJSONObject("eventJson").getJSONObject("params").getString("email"));
    }

    private void applyAll(Rec<Object> r, int mainLoginType) {
        handler.setLoginTimeOut2(activity, new Intent().putExtra("loginTimeOut", 12.5), r);
        handler.setMainLoginType2(new Intent().putExtra("mainLoginType", mainLoginType), r);
        handler.setForgetPwdUrl2(new Intent().putExtra("forgetPwdUrl", "http://localhost:19970/pw"), r);
        handler.setDefaultGuestLogin2(activity, new Intent().putExtra("defaultGuestLogin", true), r);
    }

    @Test
    public void settingsNeedTheSdkThenApply() {
        SdkManager.getInstance().init(activity, null);
        Rec<Object> r = new Rec<>();
        applyAll(r, 0);
        SdkManager.getInstance().init(activity, appInfo);
        applyAll(r, 0);
        handler.setMainLoginType2(new Intent().putExtra("mainLoginType", MainLoginType.values().length), r);
        handler.setMainLoginType2(new Intent().putExtra("mainLoginType", -1), r);
        assertEquals("[-1, -1, -1, -1, 0, 0, 0, 0, -1, -1]", r.codes.toString());
        NdAppInfo info = SdkManager.getInstance().getAppInfo();
        assertEquals(12.5, info.getLoginTimeOut(), 0);
        assertEquals(MainLoginType.ACCOUNT, info.getMainLoginType());
        assertEquals("http://localhost:19970/pw", info.getForgetPwdUrl());
        assertTrue(info.isDefaultGuestLogin());

        handler.setUniAppId(activity, new Intent().putExtra("uniAppId", "u-42"), null);
        assertEquals("u-42", ApiEndpoints.uniAppId);
    }
}
