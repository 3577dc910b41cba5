/*
 * Tests the game activity's startup. On a first start it copies packaged resources to external
 * storage and then starts rendering. A second start skips the copy unless the package version is
 * newer. A start with no network only shows an exit dialog. The other test classes also use these
 * helpers: started builds an activity and waits for the engine's SDK-init relay call, sdkInitOver
 * also waits until each SDK init it set off has shown its toast and the main looper is idle, and
 * find searches a view tree. Waiting this way stops one test's posted work from running inside the
 * next.
 */
package com.Tq.CQ2ClientAndroid;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tq.C3Engine.C3GLSurfaceView;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Messages logged under the RelayNative tag; the tests look in it for the native calls that
     * startup made.
     */
    static List<String> relayed() {
        return ChannelLoginTest.logs("RelayNative");
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included, or
     * null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the game and waits until the copy is over and rendering began, so no copy work outlives the test. */
    public static CQ2ClientActivity started() throws Exception {
        return sdkInitOver(() -> {
            CQ2ClientActivity activity = Robolectric.buildActivity(CQ2ClientActivity.class).setup().get();
            until(() -> relayed().contains("nativeChannelCommonSdkOnInit(1)"));
            return activity;
        });
    }

    /**
     * Runs the start, then waits until each SDK init it set off (the engine's second frame starts
     * one) has failed, as there is no union server here, and shown its toast: the last thing an
     * init posts to the main thread. So no post of this start runs in a later test.
     */
    public static <T> T sdkInitOver(Callable<T> start) throws Exception {
        // Counts taken before the start, so only the inits and toasts of this start are compared.
        int toasts = ShadowToast.shownToastCount(), inits = initsStarted();
        T started = start.call();
        // Needs at least one new init, a toast for each new init, and an idle main looper; for
        // example, 2 inits before and 4 after need at least 2 new toasts.
        until(() -> initsStarted() > inits && ShadowToast.shownToastCount() - toasts >= initsStarted() - inits
                && shadowOf(Looper.getMainLooper()).isIdle());
        return started;
    }

    private static int initsStarted() {
        // Counts log lines under the UnionSDK tag that equal the init-start text exactly.
        return Collections.frequency(ChannelLoginTest.logs("UnionSDK"), "init request start!!!");
    }

    private static ViewGroup frame(CQ2ClientActivity activity) {
        // First child of the content view, the frame that holds the logo and the views added
        // later.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static File res() {
        // The .ConquerOnline directory under the app's external files dir, where version.txt and
        // GameSetup.ini are copied.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".ConquerOnline");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * No-op lifecycle callbacks, so a test overrides only the one it needs.
     */
    abstract static class EmptyCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle s) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle s) {}
        public void onActivityDestroyed(Activity a) {}
    }

    @Test
    public void firstStartCopiesResourcesThenRendersAndTheFirstFrameClosesTheLogo() throws Exception {
        // The screen as onCreate leaves it, before any message is handled.
        View[] created = new View[2];
        // Registered on the application so it fires for the activity built below; slot 0 keeps the
        // frame's first child and slot 1 the view with the fixed id.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmptyCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                created[0] = frame((CQ2ClientActivity) activity).getChildAt(0);
                created[1] = activity.findViewById(0x00C0FFEE);
            }
        });
        CQ2ClientActivity activity = sdkInitOver(() -> Robolectric.buildActivity(CQ2ClientActivity.class).setup().get());
        View logo = created[0];
        assertTrue(logo instanceof ImageView);
        assertEquals("LegendsStartupShield", created[1].getTag());
        assertEquals(View.VISIBLE, created[1].getVisibility());
        // Crash reporting is already set up during create, with the EN channel.
        assertEquals("EN", CrashReport.getAppChannel());
        assertSame(activity, ChannelAdapter.sContext);

        until(() -> relayed().contains("nativeChannelCommonSdkOnInit(1)"));
        // The version file copied from the packaged assets, trailing newline included.
        assertEquals("1.0.0\n", read(new File(res(), "version.txt")));
        assertTrue(new File(res(), "GameSetup.ini").isFile());
        assertTrue(activity.isLoadJNILib());
        // Both engine resource paths point at the same copied directory.
        assertTrue(relayed().contains("InitResPath(" + res() + ", " + res() + ")"));
        assertEquals("1.0.0", CrashReport.getAppVer());
        assertNotNull(find(frame(activity), C3GLSurfaceView.class));
        assertNotNull(find(frame(activity), WebView.class));

        // The progress view is hidden once the copy ends; a progress tick shows the full copy
        // and a tip picked at the 20% steps.
        ProgressBar bar = find(frame(activity), ProgressBar.class);
        ViewGroup loadView = (ViewGroup) bar.getParent();
        assertEquals(View.INVISIBLE, loadView.getVisibility());
        // Sending the message and idling the looper runs its handler; with the copy finished,
        // current equals max, so the bar reads 100.
        activity.sendMessage(23);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, bar.getProgress());
        // Child 3 of the load view holds the percent text and child 2 the tip.
        assertEquals("100%", ((TextView) loadView.getChildAt(3)).getText().toString());
        String tip = ((TextView) loadView.getChildAt(2)).getText().toString();
        // A tip other than the extraction text shows that a tip was chosen.
        assertFalse(tip.equals(activity.getString(R.string.resouce_extract)));

        // The logo is removed only after the first frame, so the test polls for it.
        until(() -> logo.getParent() == null);
    }

    @Test
    public void secondStartRendersAtOnceAndANewerApkCopiesAgain() throws Exception {
        started();
        File mark = new File(res(), "mark");
        // A marker that survives only if the resource directory is not copied again.
        assertTrue(mark.createNewFile());

        // Resources current: no copy, InitRender runs inside onCreate.
        ShadowLog.clear();
        // Only create runs, yet the init relay call appears, so rendering starts within onCreate.
        sdkInitOver(() -> Robolectric.buildActivity(CQ2ClientActivity.class).create());
        assertTrue(relayed().contains("nativeChannelCommonSdkOnInit(1)"));
        assertTrue(mark.exists());

        // A downloaded pack newer than the package is kept as well.
        Files.write(new File(res(), "version.txt").toPath(), "1.0.1".getBytes(StandardCharsets.UTF_8));
        sdkInitOver(() -> Robolectric.buildActivity(CQ2ClientActivity.class).create());
        assertTrue(mark.exists());

        // A package newer than the recorded version copies the resources again.
        Context app = RuntimeEnvironment.getApplication();
        // Raising the installed versionName above both recorded versions forces a new copy.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.2";
        ShadowLog.clear();
        started();
        // The copy clears the old directory, which removes the marker, and writes the packaged
        // 1.0.0 again.
        assertFalse(mark.exists());
        assertEquals("1.0.0\n", read(new File(res(), "version.txt")));
    }

    @Test
    public void withoutNetworkTheLogoStaysAndOkExits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, startup stops at the exit dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CQ2ClientActivity activity = Robolectric.buildActivity(CQ2ClientActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dlg_not_network), shadowOf(dialog).getMessage().toString());
        assertTrue(frame(activity).getChildAt(0) instanceof ImageView);
        assertFalse(new File(res(), "version.txt").exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No native relay call was made, because startup never got past the dialog.
        assertTrue(relayed().isEmpty());
    }
}
