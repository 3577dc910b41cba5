/*
 * Drives the account login dialog under Robolectric. It opens the dialog through
 * AccountLoginLauncher, types into its fields, taps its views by resource id, and records each
 * callback code and user. The SDK is initialised afresh for each test, and ClickGuard's static
 * last-tap time is reset so a tap from another test cannot block the first one. A second login tap
 * too soon after the last is refused, so signIn advances the looper clock by a second before
 * reopening the dialog. Tests cover field validation, guest and fast registration, login history,
 * the forget-password link, closing and space filtering.
 */
package com.nd.overseas.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.manager.AccountLoginLauncher;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.util.ClickGuard;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login screen (LoginDialog) as the SDK opens it for UnionGameSDK.login. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private Activity activity;
    private NdAppInfo appInfo;
    /**
     * Every callback appends here and to users, so tests compare the whole sequence of answers.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<NdUserInfo> users = new ArrayList<>();
    /**
     * The dialog most recently opened by open(); view lookups go through it.
     */
    private LoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        // The tap guard is static: forget a tap left by an earlier test's clock.
        java.lang.reflect.Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        // setAccessible allows the private field to be written; the target is null because the
        // field is static.
        last.setAccessible(true);
        last.setLong(null, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appInfo = new NdAppInfo();
        appInfo.setAppId(302007);
        appInfo.setAppKey("key");
        // Re-initialising each test gives it a fresh app info, whose settings several tests
        // change.
        SdkManager.getInstance().init(activity, appInfo);
    }

    private LoginDialog open() {
        // open() may run several times in a test; every dialog it opens reports into the same
        // codes and users lists.
        AccountLoginLauncher.showAccountLogin(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo user) {
                codes.add(code);
                users.add(user);
            }
        });
        idle();
        // Assumes the launcher's latest dialog is the LoginDialog.
        dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private EditText text(int id) {
        return (EditText) view(id);
    }

    private void tap(int id) {
        // performClick returns false when the view has no click listener, so the assert fails fast
        // on a wrong or inactive id.
        assertTrue(view(id).performClick());
        idle();
    }

    /** Types account and password and taps login, spaced out so the tap guard lets it through. */
    private void signIn(String account, String password) {
        // Moving the clock a second ahead keeps the tap guard from treating this login as a double
        // tap of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open();
        text(R.id.nd_et_login_account).setText(account);
        text(R.id.nd_et_login_password).setText(password);
        tap(R.id.nd_tv_confirm_btn_confirm);
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        open();
        text(R.id.nd_et_login_account).setText("bob");
        // An account without a password is rejected with a toast, no callback, and the dialog left
        // open.
        tap(R.id.nd_tv_confirm_btn_confirm);
        assertEquals(activity.getString(R.string.nd_login_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
        assertTrue(dialog.isShowing());

        // The right password signs in with 0. The wrong one adds no code, keeps its dialog open
        // and shows a toast.
        signIn("bob", "right");
        signIn("bob", "wrong");
        assertEquals(List.of(0), codes);
        assertTrue(dialog.isShowing());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void guestLogin() {
        open();
        // Guest login answers 0 with a user whose login type is 1.
        tap(R.id.nd_tv_guest_link_button);
        assertEquals(List.of(0), codes);
        assertEquals(1, users.get(0).getLoginType());
    }

    @Test
    public void fastRegisterButtonRegistersAndSignsIn() {
        open();
        tap(R.id.nd_tv_fast_register_link_button);
        assertEquals(List.of(0), codes);
    }

    @Test
    public void historyPullDown() {
        open();
        // With no history yet, the pull-down shows the empty message and hides the other-account
        // entry.
        tap(R.id.nd_iv_pull_down);
        assertEquals(View.VISIBLE, view(R.id.nd_layout_login_history).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nd_tv_login_history_no_content).getVisibility());
        assertEquals(View.GONE, view(R.id.nd_other_account_login).getVisibility());
        // Closes this dialog before the sign-ins below open new ones.
        dialog.onBack();

        // Two successful sign-ins leave the latest account, dave, prefilled.
        signIn("carol", "pw1");
        signIn("dave", "pw2");
        open();
        assertEquals("dave", text(R.id.nd_et_login_account).getText().toString());
        tap(R.id.nd_iv_pull_down);
        ListView list = (ListView) view(R.id.nd_lv_login_history);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.nd_other_account_login).getVisibility());
        text(R.id.nd_et_login_password).setText("typed");
        // Position 1 holds carol, the older entry. Choosing it fills the account, clears the typed
        // password and hides the list.
        list.performItemClick(null, 1, 1);
        assertEquals("carol", text(R.id.nd_et_login_account).getText().toString());
        assertEquals("", text(R.id.nd_et_login_password).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.nd_layout_login_history).getVisibility());
    }

    @Test
    public void forgetPasswordShownOnlyWithUrl() {
        // With no URL configured, the forget-password link is hidden.
        appInfo.setForgetPwdUrl(null);
        open();
        assertEquals(View.GONE, view(R.id.nd_forget_pwd).getVisibility());
        dialog.onBack();

        appInfo.setForgetPwdUrl("http://localhost/forget");
        open();
        tap(R.id.nd_forget_pwd);
        // Tapping the link starts an activity whose data is the configured URL.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost/forget", started.getDataString());
    }

    @Test
    public void closeIconRuleAndSingleCancel() {
        open();
        assertEquals(View.VISIBLE, view(R.id.nd_iv_dialog_close).getVisibility());
        // Tapping close and then pressing back still yields a single -12, and the dialog is gone.
        tap(R.id.nd_iv_dialog_close);
        dialog.onBack();
        assertEquals(List.of(-12), codes);
        assertFalse(dialog.isShowing());

        // With the close icon turned off and account as the main login type, the icon is hidden.
        appInfo.setShowLoginCloseIcon(false);
        appInfo.setMainLoginType(MainLoginType.ACCOUNT);
        open();
        assertEquals(View.GONE, view(R.id.nd_iv_dialog_close).getVisibility());
    }

    @Test
    public void fastDoubleTapRefused() {
        open();
        // Every tap hits the empty-field check. The one 100 ms later is refused and shows no
        // toast; the one after a full second shows a second toast.
        tap(R.id.nd_tv_confirm_btn_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(R.id.nd_tv_confirm_btn_confirm);
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(R.id.nd_tv_confirm_btn_confirm);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void spacesFiltered() {
        open();
        // Spaces, inner ones included, are stripped from both fields as text is set.
        text(R.id.nd_et_login_account).setText(" ann smith ");
        text(R.id.nd_et_login_password).setText("p w");
        assertEquals("annsmith", text(R.id.nd_et_login_account).getText().toString());
        assertEquals("pw", text(R.id.nd_et_login_password).getText().toString());
    }
}
