/*
 * Plays a full-screen background video over an activity: an intro clip at most once per
 * controller, then a looping clip, with a black cover hiding the surface until a frame renders.
 * show() creates one shared controller on the UI thread, and it tracks the activity through
 * lifecycle callbacks. A new player is built in start() only when playback is wanted, the activity
 * is in the foreground and the surface is valid; each player gets a generation token so callbacks
 * from replaced players do nothing. While the intro plays, a second player preloads the loop, and
 * it is swapped in when the intro completes. Failures release everything and may schedule one
 * retry.
 */
package local.conquer.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LoginVideoController implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LegendsVideo";
    /**
     * Created lazily inside show() on the UI thread and reused for every later activity.
     */
    private static LoginVideoController instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;
    private SurfaceView view;
    private View cover;
    private MediaPlayer player;
    /**
     * Preloaded loop player; queuedReady turns true only after its prepare completes, so
     * switchToLoop can tell a ready player from one still loading.
     */
    private MediaPlayer queued;
    private boolean queuedReady;
    // Bumped whenever the active player changes so callbacks from stale players are ignored.
    private int generation;
    /**
     * Set as soon as start() begins the intro, so a failed or interrupted intro is not played
     * again; later starts use the loop clip.
     */
    private boolean introPlayed;
    private boolean wanted;
    private boolean foreground = true;
    /**
     * True once the current player has rendered its first frame; display() uses it to decide
     * whether the cover stays visible.
     */
    private boolean frame;
    private boolean prepared;
    /**
     * Counts failures since the last rendered frame; failed() schedules a restart only while this
     * is still zero.
     */
    private int retries;

    private LoginVideoController(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static void show(Activity activity, boolean showing) {
        activity.runOnUiThread(() -> {
            if (instance == null) instance = new LoginVideoController(activity.getApplication());
            instance.display(activity, showing);
        });
    }

    private void shield() {
        View shield = activity.findViewById(0xC0FFEE);
        if (shield != null) shield.setVisibility(View.GONE);
    }

    private void display(Activity target, boolean showing) {
        // A different activity gets fresh views: detach() releases the players and removes the old
        // views, and it also clears wanted before it is set again below.
        if (activity != target) {
            detach();
            activity = target;
            foreground = true;
        }
        wanted = showing;
        // Hiding releases the players but keeps the views attached, so a later show() on the same
        // activity reuses them.
        if (!showing) {
            release();
            if (view != null) view.setVisibility(View.GONE);
            if (cover != null) cover.setVisibility(View.GONE);
            shield();
            return;
        }
        if (view == null) {
            retries = 0;
            view = new SurfaceView(target);
            // Places this surface above a regular surface view but still behind the window, so the
            // cover view added afterwards is drawn over the video.
            view.setZOrderMediaOverlay(true);
            view.setClickable(false);
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    if (view == source) start();
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    if (view == source) {
                        resize();
                        start();
                    }
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (view == source) release();
                }

                // Captured when the callback is built; comparing it with the current field makes
                // callbacks from a view discarded by detach() do nothing.
                private final SurfaceView source = view;
            });
            // A value of -1 is MATCH_PARENT; the cover is added second so it sits on top of the
            // video until the first frame arrives.
            target.addContentView(view, new FrameLayout.LayoutParams(-1, -1));
            cover = new View(target);
            cover.setBackgroundColor(Color.BLACK);
            cover.setClickable(false);
            target.addContentView(cover, new FrameLayout.LayoutParams(-1, -1));
        }
        view.setVisibility(View.VISIBLE);
        cover.setVisibility(frame ? View.GONE : View.VISIBLE);
        start();
    }

    private void resize() {
        // Before prepare completes there is no video to scale, so the call is skipped;
        // surfaceChanged and the prepared listener both call this again.
        if (player == null || !prepared) return;
        try {
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } catch (RuntimeException error) {
            Log.w(TAG, "SCALING_FALLBACK", error);
        }
    }

    private void start() {
        // This guard makes start() safe to call from many places (display, surface callbacks,
        // resume, retries) without creating a second player.
        if (player != null || !wanted || !foreground || view == null || !view.getHolder().getSurface().isValid()) return;
        MediaPlayer candidate = new MediaPlayer();
        player = candidate;
        prepared = false;
        frame = false;
        int token = ++generation;
        // Only the very first start() plays the intro; every later one, including a restart after
        // an error, plays the loop clip.
        boolean intro = !introPlayed;
        introPlayed = true;
        try {
            candidate.setDisplay(view.getHolder());
            try (AssetFileDescriptor source = activity.getAssets().openFd(intro ? "legends-intro.mp4" : "legends-login.mp4")) {
                candidate.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            }
            candidate.setOnPreparedListener(mp -> {
                // Drops callbacks from a player that release() or a newer start() has replaced,
                // since both change player or generation.
                if (player != mp || token != generation) return;
                try {
                    prepared = true;
                    // The intro must not loop, or its completion callback that triggers
                    // switchToLoop would never fire.
                    mp.setLooping(!intro);
                    mp.setVolume(1f, 1f);
                    resize();
                    shield();
                    if (wanted && foreground) mp.start();
                    if (intro) prepareLoop();
                    Log.i(TAG, "VIDEO_READY phase=" + (intro ? "intro" : "loop") + " audio=original generation=" + token);
                } catch (RuntimeException error) {
                    failed(mp, "prepare", error);
                }
            });
            candidate.setOnCompletionListener(mp -> {
                if (player == mp && token == generation && intro) switchToLoop();
            });
            candidate.setOnInfoListener((mp, what, extra) -> {
                if (player == mp && token == generation && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    frame = true;
                    retries = 0;
                    if (cover != null) cover.setVisibility(View.GONE);
                    shield();
                    Log.i(TAG, "FIRST_FRAME generation=" + token);
                }
                // Returning false leaves the info event unhandled by this listener.
                return false;
            });
            candidate.setOnErrorListener((mp, what, extra) -> {
                failed(mp, "media " + what + "/" + extra, null);
                // Returning true marks the error handled, so the player does not go on to call the
                // completion listener.
                return true;
            });
            candidate.prepareAsync();
            Log.i(TAG, "PREPARING generation=" + token);
            // Watchdog: if no frame has rendered 10 seconds later and this is still the same
            // player, it is treated as a failure.
            main.postDelayed(() -> {
                if (player == candidate && generation == token && wanted && foreground && !frame) failed(candidate, "first frame timeout", null);
            }, 10000);
        } catch (Exception error) {
            failed(candidate, "start", error);
        }
    }

    private void prepareLoop() {
        MediaPlayer candidate = new MediaPlayer();
        queued = candidate;
        queuedReady = false;
        try {
            try (AssetFileDescriptor source = activity.getAssets().openFd("legends-login.mp4")) {
                candidate.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            }
            candidate.setLooping(true);
            candidate.setVolume(1f, 1f);
            // The check against queued ignores a prepare that finishes after this player was taken
            // by switchToLoop or released.
            candidate.setOnPreparedListener(mp -> {
                if (queued == mp) {
                    queuedReady = true;
                    Log.i(TAG, "LOOP_PRELOADED");
                }
            });
            candidate.setOnErrorListener((mp, what, extra) -> {
                if (queued == mp) {
                    queued = null;
                    queuedReady = false;
                    mp.release();
                }
                return true;
            });
            candidate.prepareAsync();
        } catch (Exception error) {
            queued = null;
            queuedReady = false;
            candidate.release();
            Log.w(TAG, "LOOP_PRELOAD_FAILED", error);
        }
    }

    private void switchToLoop() {
        if (!wanted) return;
        MediaPlayer next = queued;
        // If the preload is missing or still preparing, the loop is started from scratch;
        // introPlayed is already true, so start() picks the loop clip.
        if (next == null || !queuedReady) {
            release();
            start();
            return;
        }
        MediaPlayer finished = player;
        player = next;
        queued = null;
        queuedReady = false;
        // Bumping the generation retires the intro player's listeners; the preloaded player's own
        // listeners compare against queued, which is now null, so they also go quiet.
        generation++;
        prepared = true;
        try {
            finished.setOnCompletionListener(null);
            finished.setDisplay(null);
            finished.release();
            player.setDisplay(view.getHolder());
            resize();
            // Replaces the preload error listener, which only acted while the player was queued,
            // so loop errors now reach failed().
            player.setOnErrorListener((mp, what, extra) -> {
                failed(mp, "loop " + what + "/" + extra, null);
                return true;
            });
            if (foreground) player.start();
            Log.i(TAG, "INTRO_COMPLETE_LOOP_STARTED");
        } catch (RuntimeException error) {
            failed(player, "transition", error);
        }
    }

    private void failed(MediaPlayer source, String reason, Exception error) {
        // Errors from a player that is no longer current are ignored, which keeps late callbacks
        // from tearing down a newer player.
        if (source != player) return;
        Log.w(TAG, "VIDEO_ERROR " + reason, error);
        release();
        shield();
        // With retries at 0 the post-increment test sees 0 and schedules one restart 300 ms later;
        // a second failure before any frame sees 1 and stops.
        if (!wanted || !foreground || retries++ >= 1) return;
        main.postDelayed(() -> {
            if (wanted && foreground) start();
        }, 300);
    }

    private void release() {
        // Invalidates every pending callback and the 10-second watchdog tied to the old token.
        generation++;
        prepared = false;
        frame = false;
        MediaPlayer releasing = player;
        player = null;
        MediaPlayer queuedRelease = queued;
        queued = null;
        queuedReady = false;
        // The active and queued players are released the same way; listeners are cleared first so
        // nothing fires on a released player.
        for (MediaPlayer item : new MediaPlayer[]{releasing, queuedRelease}) {
            if (item == null) continue;
            try {
                item.setOnPreparedListener(null);
                item.setOnInfoListener(null);
                item.setOnErrorListener(null);
                item.setOnCompletionListener(null);
                item.release();
            } catch (RuntimeException error) {
                Log.w(TAG, "RELEASE_ERROR", error);
            }
        }
    }

    /**
     * Views are removed from their parent only if they are still attached, and all per-activity
     * state is reset so the next display() starts clean.
     */
    private void detach() {
        release();
        for (View child : new View[]{view, cover}) {
            if (child != null && child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
        }
        view = null;
        cover = null;
        activity = null;
        wanted = false;
        retries = 0;
    }

    @Override
    public void onActivityPaused(Activity paused) {
        if (activity != paused) return;
        foreground = false;
        MediaPlayer playing = player;
        // Pause is attempted only after prepare has completed; an unprepared player is just left
        // to finish preparing, and its prepared listener will not start it while foreground is
        // false.
        if (playing != null && prepared) {
            try {
                playing.pause();
                Log.i(TAG, "PAUSED");
            } catch (RuntimeException error) {
                release();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (activity != resumed) return;
        foreground = true;
        // If playback resumes successfully this returns early; otherwise, including when no player
        // exists, start() builds a new one.
        if (!wanted) return;
        MediaPlayer playing = player;
        if (playing != null && prepared) {
            try {
                playing.start();
                Log.i(TAG, "RESUMED");
                return;
            } catch (RuntimeException error) {
                release();
            }
        }
        start();
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) detach();
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}
