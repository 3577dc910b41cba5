package com.Tq.CQ2ClientAndroid;

import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.awaitRelay;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.logs;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.startGame;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.tap;
import static com.Tq.CQ2ClientAndroid.ChannelLoginTest.type;
import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.nd.analytics.sdk.core.AnalyticsFacadeTest;
import com.nd.analytics.sdk.core.SessionManager;
import com.nd.overseas.mvp.view.AccountCancellationWebTokenDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.CommonUtils;
import com.nd.union.UnionGameSDK;
import com.nd.union.server.UnionServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The SDK pages and the plain ChannelAdapter answers the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActionsTest {

    @BeforeClass
    public static void startServer() {
        UnionServer.start();
    }

    @AfterClass
    public static void stopServer() {
        UnionServer.stop();
    }

    private static WebTokenDialog page() {
        shadowOf(Looper.getMainLooper()).idle();
        return (WebTokenDialog) ShadowDialog.getLatestDialog();
    }

    /** The page navigates to an ndsdk:// result. */
    private static void signal(WebTokenDialog page, String url) {
        WebView web = page.getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdPartyBindRefreshesTheBindsAndVerifyIsLogged() throws Exception {
        tap(startGame().findViewById(R.id.nd_ll_google));
        awaitRelay("nativeChannelCommonSdkOnLogin(1");
        int google = Platform.GOOGLE.getCode();
        int facebook = Platform.FACEBOOK.getCode();

        ChannelAdapter.doThirdBind("r1", 3, 7, false, 11, 2);
        WebTokenDialog bind = page();
        assertTrue(bind instanceof BindThirdPlatformListDialog);
        signal(bind, "ndsdk://bind?platform=" + facebook);
        String binds = awaitRelay("nativeChannelCommonSdkBinds(");
        assertTrue(binds, binds.contains(google + ",") && binds.contains(facebook + ","));

        ChannelAdapter.doThirdVerify("r1", 3, 7, false, facebook, 11, 2);
        WebTokenDialog info = page();
        assertTrue(info instanceof ThirdBindInfoDialog);
        signal(info, "ndsdk://verify");
        until(() -> logs("ConquerOnline").contains("doThirdVerify Verity Success"));
    }

    @Test
    public void accountCancellationPageAndSdkLanguage() throws Exception {
        type(startGame(), "gina", "pw");
        awaitRelay("nativeChannelCommonSdkOnLogin(1");
        ChannelAdapter.LogOff("http://localhost:19970/logoff", "1187", "724", "en_us");
        until(() -> ShadowDialog.getLatestDialog() instanceof AccountCancellationWebTokenDialog);
        WebTokenDialog logoff = page();
        String url = shadowOf(logoff.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:19970/logoff?"));

        // The account is cancelled: the union session ends with it, so the engine gets no token.
        signal(logoff, "ndsdk://result?code=0");
        ShadowLog.clear();
        ChannelAdapter.GetUnionToken();
        until(() -> logs("ConquerOnline").stream().anyMatch(msg -> msg.startsWith("GetUnionToken data is")));
        assertNull(UnionGameSDK.getUserInfo());
        assertTrue(logs("RelayNative").isEmpty());

        CQ2ClientActivity.Instance().SetNdSdkLang("es");
        until(() -> logs("ConquerOnline").contains("SetNdSdkLang Succ"));
        assertEquals("es", CommonUtils.getSavedLanguage(CQ2ClientActivity.Instance()));
    }

    @Test
    public void gameParamsAppIdsAndAnalytics() throws Exception {
        startGame();
        Locale saved = Locale.getDefault();
        String[][] cases = {{"ar", "AR", "302003", "1187", "724"}, {"es", "SP", "302005", "1187", "489"},
                {"fr", null, "302001", "114", "104"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                ChannelAdapter.init(ChannelAdapter.sContext, c[1]);
                assertEquals(c[2], ChannelAdapter.GetAppId());
                JSONObject param = new JSONObject(ChannelAdapter.getGameParam("g1", "r1", 3, 7));
                assertEquals(c[3] + "/" + c[4], param.getInt("Cooperation") + "/" + param.getInt("GameType"));
                assertEquals("r1/3/7", param.getString("RoleId") + "/" + param.getInt("GameArea") + "/" + param.getInt("ServerId"));
            }
        } finally {
            Locale.setDefault(saved);
        }
        JSONObject extra = new JSONObject(ChannelAdapter.getActivityExtra("r1", 7, 11, 2));
        assertEquals(ChannelAdapter.sContext.getPackageName(), extra.getString("PackageName"));
        assertEquals("11/2", extra.getString("ItemId") + "/" + extra.getString("Amount"));
        assertNotEquals(ChannelAdapter.getCustomerUrl(true), ChannelAdapter.getCustomerUrl(false));

        // Lifecycle and operator events reach the analytics session.
        AnalyticsFacadeTest.drain();
        int next = SessionManager.getInstance().getEvents().size();
        ChannelAdapter.ChannelonStart();
        ChannelAdapter.ChannelonPause();
        ChannelAdapter.ChannelonStop();
        CQ2ClientActivity.Instance().SendOperatorEvent("Loading_InitResources");
        AnalyticsFacadeTest.drain();
        List<Map<String, String>> events = SessionManager.getInstance().getEvents().subList(next, next + 4);
        assertEquals("onStart onPause onStop logEventDetailed", events.get(0).get("kind") + " " + events.get(1).get("kind")
                + " " + events.get(2).get("kind") + " " + events.get(3).get("kind"));
        assertEquals(CQ2ClientActivity.class.getName(), events.get(0).get("page"));
        assertEquals("Loading_InitResources", events.get(3).get("eventId"));
        assertEquals("Loading", events.get(3).get("implPage"));
        assertTrue(events.get(3).get("params").contains("NetMode"));
    }
}
