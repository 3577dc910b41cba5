/*
 * Gives each Robolectric test a freshly built activity with the SDK initialised on it. It adds
 * helpers that drive the main looper, sign in, press dialog buttons, and read or steer the web
 * page dialog. All tests share the single SdkActionHandler instance, so state is reset only by
 * setUpSdk re-initialising SdkManager and clearDialogs clearing DialogManager. login, click and
 * signal drain the looper after acting, so their queued callbacks have run by the time they
 * return.
 */
package com.nd.overseas.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** An initialised SDK on a running activity, as UnionGameSDK.init leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Activity activity;
    protected NdAppInfo appInfo;
    protected final SdkActionHandler handler = SdkActionHandler.getInstance();

    @Before
    public void setUpSdk() {
        // A new activity and app info for each test, so changes to appInfo in one test do not
        // carry over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appInfo = new NdAppInfo();
        appInfo.setAppId(302001);
        appInfo.setAppKey("key");
        SdkManager.getInstance().init(activity, appInfo);
        // Lets init's queued main-thread work finish before the test body starts.
        idle();
    }

    @After
    public void clearDialogs() {
        // Runs after every test: it closes dialogs the test left open, then drains the looper so
        // the dismissals take effect.
        DialogManager.clear();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper. Asynchronous answers in these tests arrive
        // only after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with an account name (password "secret") or a third-party platform. */
    protected NdUserInfo login(Object who) {
        // A Platform signs in through the third-party path. Anything else must be a String account
        // name, or the cast throws.
        if (who instanceof Platform) {
            RequestService.thirdLogin(activity, (Platform) who, new Rec<NdUserInfo>());
        } else {
            RequestService.accountLogin(activity, (String) who, "secret", new Rec<NdUserInfo>());
        }
        idle();
        // Returns whichever user SdkManager holds after the login.
        return SdkManager.getInstance().getUserInfo();
    }

    protected static void click(int button) {
        // Presses a button on the most recent AlertDialog, then drains the looper so its handler's
        // work completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected static WebTokenDialog page() {
        // Assumes the latest dialog is a WebTokenDialog; otherwise the cast throws.
        return (WebTokenDialog) ShadowDialog.getLatestDialog();
    }

    protected static String pageUrl() {
        return shadowOf(page().getWebView()).getLastLoadedUrl();
    }

    /** The page navigates to an ndsdk:// result URL. */
    protected static void signal(String url) {
        WebView w = page().getWebView();
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
    }

    /**
     * Records every callback in arrival order. code() and value() return the last one and throw if
     * none has arrived yet.
     */
    public static class Rec<T> extends NdCallbackListener<T> {
        public final List<Integer> codes = new ArrayList<>();
        public final List<T> values = new ArrayList<>();

        @Override
        public void callback(int code, T value) {
            codes.add(code);
            values.add(value);
        }

        public int code() {
            return codes.get(codes.size() - 1);
        }

        public T value() {
            return values.get(values.size() - 1);
        }
    }
}
