/*
 * Exercises listing, code lookup, binding and unbinding of third-party platforms for a signed-in
 * user. Most cases target platform code 7 through the shared google Intent. Each bind or unbind
 * that reaches a dialog is answered by pressing one of its buttons.
 */
package com.nd.overseas.internal;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ThirdPlatformActionsTest extends SdkTestBase {
    /**
     * Shared Intent asking for platform code 7.
     */
    private final Intent google = new Intent().putExtra("platformCode", "7");

    @Test
    public void queryListCachedQueriedAndFailure() {
        Rec<String> r = new Rec<>();
        login("carol");
        // An account user's list comes from a request, so nothing arrives until idle. An account
        // with no bindings gives an empty JSON array.
        handler.queryThirdPlatformList(activity, SdkManager.getInstance().getUserInfo(), r);
        assertTrue(r.codes.isEmpty());
        idle();
        assertEquals("[]", r.value());

        NdUserInfo fb = login(Platform.FACEBOOK);
        // A Facebook user's list answers without idle and includes thirdType 3.
        handler.queryThirdPlatformList(activity, fb, r);
        assertTrue(r.value().contains("\"thirdType\":3"));

        // A null user gets the login prompt as both value and toast. The earlier Facebook user's
        // binding list is empty afterwards.
        handler.queryThirdPlatformList(activity, null, r);
        idle();
        assertEquals("Please log in first", r.value());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertTrue(fb.getHasBindPlatformList().isEmpty());
    }

    @Test
    public void platformCodesFollowTheServiceList() {
        // After re-initialising with Facebook and VK as default third logins, the reported codes
        // are 3 and 8, in that order.
        appInfo.addDefaultThirdLoginList(Platform.FACEBOOK, Platform.VK);
        SdkManager.getInstance().init(activity, appInfo);
        Rec<List<String>> r = new Rec<>();
        handler.getThirdPlatformCodes(activity, new Intent(), r);
        idle();
        assertEquals(0, r.code());
        assertEquals(Arrays.asList("3", "8"), r.value());
    }

    @Test
    public void bindAndUnbind() {
        NdUserInfo user = login("dave");
        Rec<String> r = new Rec<>();
        // The first bind is declined at its dialog, giving -12. The second is confirmed, giving
        // 105 with the code as value, and the user's bound type becomes 7.
        handler.bindThirdPlatform(activity, google, r);
        click(DialogInterface.BUTTON_NEGATIVE);
        handler.bindThirdPlatform(activity, google, r);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[-12, 105]", r.codes.toString());
        assertEquals("7", r.value());
        assertEquals(7, user.getBindThirdPlatformType());

        // Unknown code 99 fails with -1, and an application context fails with -43, both without a
        // dialog to press.
        handler.bindThirdPlatform(activity, new Intent().putExtra("platformCode", "99"), r);
        handler.bindThirdPlatform(activity.getApplicationContext(), google, r);
        assertEquals("[-12, 105, -1, -43]", r.codes.toString());

        // A confirmed unbind answers 104 and resets the bound type to -1. Unbinding again with
        // nothing bound answers -1.
        handler.unbindThirdPlatform(activity, google, r);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(104, r.code());
        assertEquals("7", r.value());
        assertEquals(-1, user.getBindThirdPlatformType());
        handler.unbindThirdPlatform(activity, google, r);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, r.code());

        SdkManager.getInstance().logout();
        // After logout, unbinding answers -11 without showing a dialog.
        handler.unbindThirdPlatform(activity, google, r);
        assertEquals(-11, r.code());
    }
}
