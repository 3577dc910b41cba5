package com.nd.overseas.internal;

import static org.junit.Assert.*;

import android.content.Intent;

import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.third.login.entity.Platform;

import org.junit.Test;

/** The pages ChannelAdapter.doThirdBind / doThirdVerify open, with the codes the game expects. */
public class BindPagesTest extends SdkTestBase {
    private static final String URL = "http://localhost:19970/v3/handlerclient/";
    private static final String EXTRA = "{\"ActCode\":\"MONTH_THIRD_ACCOUNT_BIND\"}";

    private Intent game(String action) {
        return new Intent(action).putExtra("url", URL).putExtra("gameParam", "{\"RoleId\":\"r1\"}")
                .putExtra("activityExtra", EXTRA);
    }

    @Test
    public void bindListReportsBindAwardAndFailure() {
        String token = login("erin").getToken();
        Rec<String> r = new Rec<>();
        handler.openBindThirdPlatformList(activity, game("OPEN_BIND_THIRD_PLATFORM_DIALOG"), r);
        assertTrue(page() instanceof BindThirdPlatformListDialog);
        assertTrue(pageUrl().startsWith(URL + "?gameParam="));
        assertTrue(pageUrl().endsWith("token=" + token));
        signal("ndsdk://award");
        signal("ndsdk://bind?platform=3");
        assertEquals("3", r.value());
        signal("ndsdk://award");
        assertEquals(EXTRA, r.value());
        page().onBackPressed();
        idle();
        assertEquals("[-5, 4, 7]", r.codes.toString());

        Rec<String> r2 = new Rec<>();
        handler.openBindThirdPlatformListWithGameParam(activity, new Intent().putExtra("serverId", "s9"), r2);
        assertTrue(pageUrl().startsWith("http://localhost:19970/v3/thirdbind/") && pageUrl().contains("s9"));
        handler.clearDialogs();
        idle();
        assertFalse(page().isShowing());
        assertEquals("[-5]", r2.codes.toString());
    }

    @Test
    public void bindInfoReportsVerifyAwardAndUnbindFailure() {
        login(Platform.FACEBOOK);
        Rec<String> r = new Rec<>();
        handler.openThirdBindInfo(activity, game("OPEN_THIRD_PLATFORM_INFO").putExtra("thirdPlatformType", 3), r);
        assertTrue(page() instanceof ThirdBindInfoDialog);
        assertTrue(pageUrl().contains("thirdPlatformType=3"));
        signal("ndsdk://verify");
        signal("ndsdk://award");
        assertEquals("[5, 8]", r.codes.toString());

        Rec<String> r2 = new Rec<>();
        handler.openThirdBindInfoWithGameParam(activity, new Intent().putExtra("thirdPlatformType", 7)
                .putExtra("message", "Verify Google"), r2);
        signal("ndsdk://verify");
        signal("ndsdk://unbind");
        assertEquals("[-5, 6]", r2.codes.toString());
    }
}
