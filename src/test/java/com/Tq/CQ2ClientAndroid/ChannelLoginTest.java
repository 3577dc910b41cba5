package com.Tq.CQ2ClientAndroid;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.union.UnionGameSDK;
import com.nd.union.server.UnionServer;

import local.conquer.bootstrap.PrivateSdkBridge;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account jobs the engine starts through ChannelAdapter, against the union server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    @BeforeClass
    public static void startServer() {
        UnionServer.start();
    }

    @AfterClass
    public static void stopServer() {
        UnionServer.stop();
    }

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    /** The engine's calls whose text starts with the given prefix. */
    static List<String> relayed(String prefix) {
        List<String> out = new ArrayList<>();
        for (String msg : logs("RelayNative")) if (msg.startsWith(prefix)) out.add(msg);
        return out;
    }

    static String awaitRelay(String prefix) throws InterruptedException {
        until(() -> !relayed(prefix).isEmpty());
        return relayed(prefix).get(0);
    }

    /**
     * A running game activity at its login scene: the engine has called ChannelInit (answered)
     * and ChannelLogin, whose login screen is returned.
     */
    static LoginDialog startGame() throws InterruptedException {
        Robolectric.buildActivity(CQ2ClientActivity.class).setup();
        until(() -> logs("ConquerOnline").contains("==ChannelInit callback code=0")
                && ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowLog.clear();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a login button; the screen refuses a tap too soon after the last one, so tap again. */
    static void tap(View button) {
        int refused;
        do {
            refused = logs("NdSdkLoginDialog").size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } while (logs("NdSdkLoginDialog").size() > refused);
    }

    /** Types the account and password and taps login. */
    static LoginDialog type(LoginDialog dialog, String account, String password) {
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.nd_et_login_account)).setText(account);
        ((EditText) dialog.findViewById(R.id.nd_et_login_password)).setText(password);
        tap(dialog.findViewById(R.id.nd_tv_confirm_btn_confirm));
        return dialog;
    }

    /** The login screen the engine's event opens, signed in with the account and password. */
    static LoginDialog signIn(Runnable event, String account, String password) {
        event.run();
        shadowOf(Looper.getMainLooper()).idle();
        return type((LoginDialog) ShadowDialog.getLatestDialog(), account, password);
    }

    static String loginLine(String call, String accountId) {
        return String.format("%s(1, %s, 302001, %s, ", call, accountId, UnionGameSDK.getUserInfo().token);
    }

    private LoginDialog screen;

    @Before
    public void setUp() throws InterruptedException {
        screen = startGame();
    }

    @Test
    public void loginTypesIntoTheSdkScreenAndReportsTheUnionAccount() throws Exception {
        LoginDialog dialog = type(screen, "alice", "pw1");
        String line = awaitRelay("nativeChannelCommonSdkOnLogin(");
        String uid = SdkManager.getInstance().getUserInfo().getUid();
        assertEquals(uid, UnionGameSDK.getUserInfo().accountId);
        assertFalse(UnionGameSDK.getUserInfo().token.isEmpty());
        assertTrue(line, line.startsWith(loginLine("nativeChannelCommonSdkOnLogin", uid)));
        assertTrue(line.contains("\"userName\":\"alice\""));
        assertFalse(dialog.isShowing());

        // An empty password is refused on the screen; a wrong one too, and closing the screen
        // then reports a failed login.
        ShadowLog.clear();
        dialog = signIn(ChannelAdapter::ChannelLoginOther, "alice", "");
        assertEquals(dialog.getContext().getString(R.string.nd_login_password_empty), ShadowToast.getTextOfLatestToast());
        type(dialog, "alice", "wrong");
        assertTrue(relayed("nativeChannelCommonSdkOnLogin(").isEmpty());
        dialog.onBack();
        assertEquals("nativeChannelCommonSdkOnLogin(0,  ,  ,  ,  )", awaitRelay("nativeChannelCommonSdkOnLogin("));
    }

    @Test
    public void anotherAccountWhileLoggedInIsASwitch() throws Exception {
        type(screen, "carol", "pw");
        awaitRelay("nativeChannelCommonSdkOnLogin(1");
        signIn(ChannelAdapter::ChannelSwitchAccount, "dave", "pw");
        String line = awaitRelay("nativeChannelCommonSdkOnSwitchAccount(");
        String uid = SdkManager.getInstance().getUserInfo().getUid();
        assertTrue(line, line.startsWith(loginLine("nativeChannelCommonSdkOnSwitchAccount", uid)));
        assertEquals(1, relayed("nativeChannelCommonSdkOnLogin(").size());
    }

    @Test
    public void tokenBindsLoginTypeAndLogoutOfAThirdPartyLogin() throws Exception {
        tap(screen.findViewById(R.id.nd_ll_google));
        awaitRelay("nativeChannelCommonSdkOnLogin(1");
        int google = Platform.GOOGLE.getCode();

        ChannelAdapter.GetUnionToken();
        assertEquals("nativeSetUnionToken(" + UnionGameSDK.getUserInfo().token + ")", awaitRelay("nativeSetUnionToken("));
        ChannelAdapter.doThirdGetBinds();
        assertEquals("nativeChannelCommonSdkBinds(" + google + ",)", awaitRelay("nativeChannelCommonSdkBinds("));
        ChannelAdapter.doGetLoginTpy();
        assertEquals("nativeChannelCommonSdkLoginTpy(" + google + ")", awaitRelay("nativeChannelCommonSdkLoginTpy("));

        // After logout neither a token nor a login type reaches the engine.
        ChannelAdapter.ChannelLogout();
        ShadowLog.clear();
        ChannelAdapter.GetUnionToken();
        ChannelAdapter.doGetLoginTpy();
        until(() -> logs("ConquerOnline").contains("doGetLoginTpy faild"));
        assertNull(UnionGameSDK.getUserInfo());
        // A success without a token passes nothing on either.
        new UnionTokenCallback().callback(0, null);
        assertTrue(logs("RelayNative").isEmpty());
    }

    @Test
    public void eventsBeforeTheReceiverAreDeliveredInOrderOnceItIsRegistered() throws Exception {
        type(screen, "erin", "pw");
        awaitRelay("nativeChannelCommonSdkOnLogin(1");
        // As at process start: no receiver yet.
        Field receiver = PrivateSdkBridge.class.getDeclaredField("callback");
        receiver.setAccessible(true);
        receiver.set(null, null);
        ChannelAdapter.doGetLoginTpy();
        ChannelAdapter.ChannelLogout();
        ChannelAdapter.doGetLoginTpy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(relayed("nativeChannelCommonSdkLoginTpy(").isEmpty());

        ChannelAdapter.init(ChannelAdapter.sContext, "EN");
        until(() -> logs("ConquerOnline").contains("doGetLoginTpy faild"));
        assertEquals(List.of("nativeChannelCommonSdkLoginTpy(0)"), relayed("nativeChannelCommonSdkLoginTpy("));
    }
}
