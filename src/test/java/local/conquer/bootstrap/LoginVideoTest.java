package local.conquer.bootstrap;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ValidSurfaceView shadow gives the video's SurfaceView a holder with a surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ValidSurfaceView.class)
public class LoginVideoTest {
    /**
     * Filled by the create listener from setUp with every player the app makes, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private DataSource intro;
    private DataSource loop;

    /**
     * Registers the asset's descriptor, offset and length as media with a 1000 ms duration and no
     * preparation delay, so a started player completes after 1000 ms of looper time.
     */
    private DataSource register(String asset) throws Exception {
        // The descriptor is closed once the DataSource is built, because the source is matched by
        // the transformed key and not by this descriptor.
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
            DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
            return source;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The controller is a process singleton; each test starts with a fresh one.
        Field instance = LoginVideoController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Keys each descriptor by its start offset alone, so the descriptor the app opens for the
        // same asset yields an equal DataSource; an asset at offset 4096 becomes "asset@4096".
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        intro = register("legends-intro.mp4");
        loop = register("legends-login.mp4");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    /**
     * fromEnd counts back from the last child: with 5 children, 1 gives index 4 and 2 gives index
     * 3.
     */
    private static View last(CQ2ClientActivity activity, int fromEnd) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - fromEnd);
    }

    /** The engine's login scene shows the video; wait for its intro player. */
    private ActivityController<CQ2ClientActivity> startGame(int player) throws Exception {
        return GameStartTest.sdkInitOver(() -> {
            ActivityController<CQ2ClientActivity> game = Robolectric.buildActivity(CQ2ClientActivity.class).setup();
            // Returns once more players exist than the argument, so startGame(2) waits for one
            // beyond the first two.
            until(() -> players.size() > player);
            return game;
        });
    }

    @Test
    public void introPlaysOnceThenTheLoopUntilLoginHidesIt() throws Exception {
        ActivityController<CQ2ClientActivity> game = startGame(0);
        CQ2ClientActivity activity = game.get();
        // The loop player is already created while the intro plays, so it can take over without a
        // gap.
        until(() -> players.size() == 2 && state(players.get(0)) == State.STARTED);
        MediaPlayer first = players.get(0), second = players.get(1);
        assertEquals(intro, shadowOf(first).getDataSource());
        assertEquals(loop, shadowOf(second).getDataSource());
        assertEquals(View.GONE, activity.findViewById(0x00C0FFEE).getVisibility());
        // The video view sits second from the top and the cover above it hides it until a frame
        // renders.
        View video = last(activity, 2), cover = last(activity, 1);
        assertTrue(video instanceof SurfaceView);
        assertEquals(View.VISIBLE, cover.getVisibility());

        shadowOf(first).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, cover.getVisibility());

        // The intro completes once; the prepared loop takes over and loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 1100 ms exceeds the 1000 ms registered duration, so the intro has completed and been
        // released.
        assertEquals(State.END, state(first));
        assertEquals(State.STARTED, state(second));
        assertTrue(second.isLooping());
        // No new player was needed: the already prepared loop player took over.
        assertEquals(2, players.size());

        game.pause();
        assertEquals(State.PAUSED, state(second));
        game.resume();
        assertEquals(State.STARTED, state(second));

        LoginVideoController.show(activity, false);
        // Runs what show(false) posted to the main looper before the states are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, state(second));
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void aMediaErrorRetriesOnceAndTheShieldIsHidden() throws Exception {
        CQ2ClientActivity activity = startGame(0).get();
        until(() -> state(players.get(0)) == State.STARTED);
        MediaPlayer first = players.get(0);
        // Cleared so the retry player becomes index 0.
        players.clear();
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, activity.findViewById(0x00C0FFEE).getVisibility());
        assertEquals(State.END, state(first));

        // After 300 ms exactly one new player exists, and it plays the loop, not the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, players.size());
        MediaPlayer retry = players.get(0);
        assertEquals(loop, shadowOf(retry).getDataSource());
        shadowOf(retry).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second error creates no further player within 1000 ms: the retry happens once.
        assertEquals(1, players.size());
    }

    @Test
    public void aNewGameActivityTakesTheVideoOver() throws Exception {
        CQ2ClientActivity old = startGame(0).get();
        View oldVideo = last(old, 2);
        assertTrue(oldVideo instanceof SurfaceView);
        MediaPlayer oldPlayer = players.get(0);

        CQ2ClientActivity next = startGame(2).get();
        until(() -> last(next, 2) instanceof SurfaceView);
        // The old surface view has been removed from its parent and the old player released.
        assertNull(oldVideo.getParent());
        assertEquals(State.END, state(oldPlayer));
    }
}
