/*
 * Walks the app from the launcher activity to a logged-in game in one test, draining the main
 * looper between steps. start drives the sequence. waitFor and relayCalls decide when a step is
 * done, screen records what the user would see, and find and collectText search the view tree.
 * Both local servers are started first and stopped in finally, so a failed step still stops them.
 */
package local.conquer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.nd.overseas.r.Res;
import com.nd.union.server.UnionServer;

import local.conquer.bootstrap.DownloadActivity;
import local.conquer.bootstrap.ValidSurfaceView;
import local.conquer.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start run: launches the app in its host (Robolectric) as Android's launcher does, with the
 * stand-in servers, and plays the user's part. Prints each screen's text, writes a PNG per screen
 * under target/screens/, and ends with the RelayNative calls the engine stand-in received.
 * Run it with the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ValidSurfaceView.class)
public class StartRun {
    /**
     * Account, password and screenshot folder can be set with system properties; the defaults are
     * player1, secret123 and target/screens.
     */
    private final String account = System.getProperty("start.account", "player1");
    private final String password = System.getProperty("start.password", "secret123");
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));
    /**
     * Counts screenshots so each file name gets a rising two-digit prefix, for example
     * 01-launcher.png, then 02-launcher-done.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        FileServer.start();
        UnionServer.start();
        try {
            // Media info must be registered before any activity tries to play the clips.
            registerVideos();
            // An ACTION_MAIN intent with the LAUNCHER category, the same kind of intent the home
            // screen sends.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, launcher).setup().get();
            screen("launcher", download.getWindow().getDecorView());

            // The first Button found depth-first in the launcher's view tree is the one tapped; if
            // there is none, find returns null and the next line throws.
            Button prepare = find(download.getWindow().getDecorView(), Button.class);
            System.out.println("> tap \"" + prepare.getText() + "\"");
            prepare.performClick();
            // Waits up to 120 s for the launcher to start another activity. peek leaves the intent
            // queued for getNextStartedActivity below.
            waitFor("the game to launch", 120, () -> shadowOf(download).peekNextStartedActivity() != null);
            screen("launcher-done", download.getWindow().getDecorView());
            Intent game = shadowOf(download).getNextStartedActivity();
            System.out.println("> launch " + game.getComponent().getClassName());

            // The game activity is built from the intent the launcher sent, so it gets the
            // component and extras the launcher chose.
            CQ2ClientActivity activity = Robolectric.buildActivity(CQ2ClientActivity.class, game).setup().get();
            // The SDK login appears as a dialog, so the latest dialog must exist and be showing.
            waitFor("the SDK login screen", 120, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            screen("game", activity.getWindow().getDecorView());
            Dialog login = ShadowDialog.getLatestDialog();
            screen("login", login.getWindow().getDecorView());

            System.out.println("> type account \"" + account + "\" and a password, tap login");
            ((EditText) login.findViewById(Res.id.nd_et_login_account)).setText(account);
            ((EditText) login.findViewById(Res.id.nd_et_login_password)).setText(password);
            // Confirm sends the login. The step ends when a RelayNative log line starting with
            // nativeChannelCommonSdkOnLogin appears.
            login.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
            waitFor("the login result", 60, () -> !relayCalls("nativeChannelCommonSdkOnLogin").isEmpty());
            screen("logged-in", activity.getWindow().getDecorView());

            System.out.println("== RelayNative calls the engine received ==");
            // An empty prefix matches every message, so all calls are printed in log order.
            for (String call : relayCalls("")) {
                System.out.println(call);
            }
        } finally {
            UnionServer.stop();
            FileServer.stop();
        }
    }

    /** The host has no video decoder: tell the media player shadow about the two login clips. */
    private void registerVideos() throws Exception {
        // Each descriptor is keyed as asset@ plus its start offset, so every clip gets its own key
        // and the player's lookup finds the info registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : new String[] {"legends-intro.mp4", "legends-login.mp4"}) {
            try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
                // Each clip is registered with a 3000 ms duration and no preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
    }

    /**
     * Matches by prefix on each RelayNative log message; a name also matches longer names that
     * begin with it.
     */
    private static List<String> relayCalls(String name) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RelayNative")) {
            if (item.msg.startsWith(name)) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    private static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        // seconds is widened to long before the multiplication.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // The looper is drained before the check so work posted to the main thread can make
            // the condition true. The 50 ms sleep lets worker threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a result that arrives just in time
            // still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private void screen(String name, View root) throws Exception {
        // Drains the main looper first so the printed text and the image show the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("== screen " + name + " ==");
        for (String text : texts) {
            // Multi-line text is indented on every line.
            System.out.println("  " + text.replace("\n", "\n  "));
        }
        // A view not yet laid out has size 0; clamping to 1 keeps createBitmap from throwing.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs does nothing when the folder already exists.
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [" + png.getPath() + "]");
    }

    private static void collectText(View view, List<String> texts) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText contributes its hint. Other TextViews use their text even when it
            // is empty, and the length check then drops it.
            CharSequence value = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) {
                // Button text is wrapped in brackets to set it apart from plain labels.
                texts.add((view instanceof Button ? "[" + value + "]" : value.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
