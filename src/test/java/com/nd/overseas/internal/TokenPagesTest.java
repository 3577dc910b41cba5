package com.nd.overseas.internal;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.nd.overseas.mvp.view.BindPhoneWebTokenDialog;
import com.nd.overseas.r.Res;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TokenPagesTest extends SdkTestBase {
    /**
     * Game-parameter JSON that the log-off URL must carry percent-encoded.
     */
    private final Intent gameParam = new Intent().putExtra("gameParam", "{\"RoleId\":\"r1\"}");

    @Test
    public void logoffPageByGameParam() {
        Rec<String> r = new Rec<>();
        // Without a signed-in user, the call answers -11 and shows a login toast.
        handler.openLogoffWebPageByGameParam(activity, gameParam, r);
        idle();
        assertEquals(-11, r.code());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        login("frank");
        handler.openLogoffWebPageByGameParam(activity, gameParam, r);
        idle();
        assertEquals(0, r.code());
        // The JSON from the extra appears URL-encoded in the loaded page's query.
        assertTrue(pageUrl().contains("gameParam=%7B%22RoleId%22%3A%22r1%22%7D"));
    }

    @Test
    public void logoffPageAnswersOnceFromThePage() {
        login("iris");
        Rec<String> r = new Rec<>();
        // Opening this page reports nothing; the single 0 comes from the page's result signal.
        handler.openLogoffWebPage(activity, new Intent().putExtra("url", "http://localhost:19970/logoff"), r);
        idle();
        assertTrue(r.codes.isEmpty());
        signal("ndsdk://result?code=0");
        assertEquals("[0]", r.codes.toString());
    }

    @Test
    public void bindPhoneCustomerCenterAndNonActivity() {
        login("gina");
        Rec<String> r = new Rec<>();
        handler.openBindPhoneWebPage(activity, new Intent().putExtra("url", "http://localhost:19970/phone"), r);
        idle();
        assertTrue(page() instanceof BindPhoneWebTokenDialog);
        // The data parameter of the result URL is passed back as the value.
        signal("ndsdk://result?code=0&data=5550100");
        assertEquals("[0]", r.codes.toString());
        assertEquals("5550100", r.value());

        // The customer centre answers 0 on opening and appends the sdkParam text to its URL query.
        handler.openCustomerCenter(activity, new Intent().putExtra("clientGuid", "g2").putExtra("sdkParam", "from=game"), r);
        idle();
        assertEquals("[0, 0]", r.codes.toString());
        assertTrue(pageUrl().startsWith("http://localhost:19970/v3/customer?") && pageUrl().contains("&from=game"));

        Context app = activity.getApplicationContext();
        // With an application context, all three page calls fail with -1 and an argument-error
        // toast.
        handler.openLogoffWebPage(app, new Intent(), r);
        handler.openLogoffWebPageByGameParam(app, new Intent(), r);
        handler.openBindPhoneWebPage(app, new Intent(), r);
        assertEquals("[0, 0, -1, -1, -1]", r.codes.toString());
        assertEquals(activity.getString(Res.string.nd_error_arg_incorrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCenterCancellation() {
        login("hank");
        Rec<String> r = new Rec<>();
        // The livechat extra gives 113; the gameParam call gives 0 and loads a log-off page.
        handler.openUserCenterAccountCancellation(activity, new Intent().putExtra("livechat", "1"), r);
        handler.openUserCenterAccountCancellation(activity, gameParam, r);
        idle();
        assertEquals("[113, 0]", r.codes.toString());
        String first = pageUrl();
        assertTrue(first.startsWith("http://localhost:19970/v3/logoff?"));
        // After clearing, reopening shows a page again without idle. Its URL is a prefix of the
        // first one.
        handler.clearDialogs();
        handler.openUserCenterAccountCancellation(activity, gameParam, r);
        assertTrue(page().isShowing());
        assertTrue(first.startsWith(pageUrl()));
        // An application context is refused with -43.
        handler.openUserCenterAccountCancellation(activity.getApplicationContext(), new Intent(), r);
        assertEquals(-43, r.code());
    }
}
