/*
 * Drives SdkActionHandler's account actions the way a game calls them, on the SDK that SdkTestBase
 * sets up, and checks the codes and values each action reports. Each test reuses one Rec recorder
 * across several calls. Assertions on r.codes therefore read the whole history in call order,
 * while code() and value() read only the last callback. Asynchronous actions answer only after
 * idle() drains the main looper. The order of login calls matters, because several actions answer
 * differently before and after a user signs in or binds Facebook.
 */
package com.nd.overseas.internal;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.BindEmailWebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.entity.EmailInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.CommonUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountActionsTest extends SdkTestBase {

    @Test
    public void photosAndFacebook() throws Exception {
        Rec<Object> r = new Rec<>();
        // The extra holds a JSON array of third-party entries. After idle, the answer is a
        // JSONArray whose first item has gained a photoUrl built from thirdType and thirdId: 3 and
        // f1 give .../photo/3/f1.
        handler.queryThirdPhotoInfo(activity, new Intent().putExtra("thirdPhotoInfo", "[{\"thirdType\":3,\"thirdId\":\"f1\"}]"), r);
        idle();
        assertEquals("http://localhost:19970/photo/3/f1", ((JSONArray) r.value()).getJSONObject(0).getString("photoUrl"));
        // A non-JSON extra comes back as a one-element array holding the error text, with no
        // exception thrown.
        handler.queryThirdPhotoInfo(activity, new Intent().putExtra("thirdPhotoInfo", "oops"), r);
        idle();
        assertEquals("[\"Invalid thirdPhotoInfo\"]", r.value().toString());
        handler.takePhoto(activity.getApplicationContext(), r);
        handler.getFacebookPhoto(activity, appInfo, r);
        handler.getFacebookFriends(activity, r);
        // Codes in order: 0 from the valid photo query, -1 from the invalid one, -5 from takePhoto
        // given the application context, and -11 twice from the two Facebook calls made while
        // nobody is signed in.
        assertEquals("[0, -1, -5, -11, -11]", r.codes.toString());
        assertEquals(activity.getString(Res.string.nd_not_login), ShadowToast.getTextOfLatestToast());
        // An account login with no Facebook binding makes getFacebookPhoto fail with -1 and a
        // not-bound toast, instead of the not-logged-in -11.
        login("ivy");
        handler.getFacebookPhoto(activity, appInfo, r);
        assertEquals(-1, r.code());
        assertEquals(activity.getString(Res.string.nd_not_bind_facebook_content), ShadowToast.getTextOfLatestToast());
        login(Platform.FACEBOOK);
        appInfo.setThirdFbPhotoWidth(80);
        // After a Facebook login, the width set just above appears in the query string of the
        // returned photo URL.
        handler.getFacebookPhoto(activity, appInfo, r);
        idle();
        assertTrue(r.value().toString().endsWith("?width=80&height=50"));
        handler.getFacebookFriends(activity, r);
        assertEquals(0, r.code());
    }

    @Test
    public void languageAndUserInfo() {
        Rec<Object> r = new Rec<>();
        // pt_br is applied to the activity's configuration as pt_BR, but the choice is not saved,
        // so getSavedLanguage stays null.
        handler.switchLanguage(activity, new Intent().putExtra("lan", "pt_br"), r);
        assertEquals("pt_BR", activity.getResources().getConfiguration().getLocales().get(0).toString());
        assertNull(CommonUtils.getSavedLanguage(activity));
        handler.switchLanguage(activity, new Intent(), r);
        handler.loadUserInfo(activity.getApplicationContext(), null, r);
        // After the first switch's 0, an Intent without lan gives -5, and loadUserInfo with no
        // signed-in user gives -1.
        assertEquals("[0, -5, -1]", r.codes.toString());
        login("jack");
        // With an activity and a signed-in user, loadUserInfo shows the loading dialog until its
        // request finishes on idle. It then answers with JSON holding the user name.
        handler.loadUserInfo(activity, null, r);
        assertTrue(DialogManager.isLoadingShowing());
        idle();
        assertFalse(DialogManager.isLoadingShowing());
        assertTrue(r.value().toString().contains("\"userName\":\"jack\""));
    }

    @Test
    public void userEmailCacheRefreshAndAlreadyBound() {
        NdUserInfo user = login("kate");
        RequestService.bindEmail(activity, "kate@localhost.test", new Rec<NdUserInfo>());
        idle();
        // Clearing the local email forces getUserEmail to fetch the address just bound from the
        // server.
        user.setEmail("");
        Rec<String> r = new Rec<>();
        handler.getUserEmail(activity, user, null, r);
        idle();
        assertEquals("kate@localhost.test", r.value());
        appInfo.setUseNewEmailBind(true);
        // With the new email binding on, a passed EmailInfo answers at once without idle; passing
        // null below goes to the server again.
        handler.getUserEmail(activity, user, new EmailInfo("cached@localhost.test", 0), r);
        assertEquals("cached@localhost.test", r.value());
        handler.getUserEmail(activity, user, null, r);
        idle();
        assertEquals("kate@localhost.test", r.value());
        appInfo.setUseNewEmailBind(false);
        // With new binding off and an email already bound, getBindEmail answers -12 at once and
        // still hands back the bound address as the value.
        handler.getBindEmail(activity, r);
        assertEquals("[0, 0, 0, -12]", r.codes.toString());
        assertEquals("kate@localhost.test", r.value());
    }

    @Test
    public void bindEmailAsksPasswordProtectFirst() {
        login("liam");
        // Password protection on the account makes getBindEmail open the BindEmailWebTokenDialog
        // page first.
        RequestService.setPwdProtect(activity, 1, new Rec<Void>());
        appInfo.setUseNewEmailBind(true);
        Rec<String> r = new Rec<>();
        handler.getBindEmail(activity, r);
        idle();
        assertTrue(page() instanceof BindEmailWebTokenDialog);
        // The page's success signal adds no code of its own. Cancelling the latest dialog, an
        // AlertDialog at this point, leaves -12 as the only code.
        signal("ndsdk://result?code=0");
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        idle();
        assertEquals("[-12]", r.codes.toString());
    }

    @Test
    public void productsConfirmsAgreementAndClear() {
        Rec<Object> r = new Rec<>();
        // Comma-separated product IDs come back as a list of NdProductDetail in the same order, so
        // item 1 is gold_500.
        handler.queryProductDetails(activity, new Intent().putExtra("productId", "gold_100,gold_500"), r);
        idle();
        assertEquals("gold_500", ((NdProductDetail) ((List<?>) r.value()).get(1)).getProductId());
        handler.queryProductDetails(activity, new Intent(), r);
        idle();
        handler.showConfirmDialog(activity, new Intent().putExtra("title", "t"), r);
        click(BUTTON_POSITIVE);
        handler.showConfirmCancelDialog(activity, new Intent().putExtra("title", "t"), r);
        click(BUTTON_NEGATIVE);
        // Codes trace: 0 for the product query, -1 for the Intent without productId, 0 for the
        // confirm dialog's positive button, and -12 for the confirm-cancel dialog's negative
        // button.
        assertEquals("[0, -1, 0, -12]", r.codes.toString());

        Rec<String> a = new Rec<>();
        // With an application context and no agreement URL configured, the call answers -43.
        handler.openGameEndUserAgreement(activity.getApplicationContext(), new Intent(), a);
        assertEquals(-43, a.code());
        appInfo.setGameEndUserAgreeUrl("http://localhost:19970/eula");
        // Once a URL is configured and an activity is passed, the same URL is reported and loaded
        // into the web page dialog.
        handler.openGameEndUserAgreement(activity, new Intent(), a);
        assertEquals("http://localhost:19970/eula", a.value());
        assertEquals(a.value(), pageUrl());
        // clearDialogs dismisses the agreement page opened above.
        handler.clearDialogs();
        idle();
        assertFalse(page().isShowing());
    }
}
