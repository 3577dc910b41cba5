package local.legendsreturn.ui;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameStartTest;

import local.conquer.bootstrap.ValidSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ValidSurfaceView.class)
public class MountSlotTest {

    /** The renderer stand-in publishes its tick count. */
    private static long ticks() {
        return Long.parseLong(System.getProperty("lrwardrobemount.ticks", "0"));
    }

    /** Waits for the expected tick, then some GL frames more, and returns the ticks run. */
    private static long settle(long expected) throws InterruptedException {
        until(() -> ticks() >= expected);
        Thread.sleep(300);
        return ticks();
    }

    @Test
    public void ticksOnTheGlThreadEvery300MsWithAtMostOneQueued() throws Exception {
        // Another test in this process may have started it already.
        Field started = MountSlot.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        ActivityController<CQ2ClientActivity> game = GameStartTest.sdkInitOver(() -> Robolectric.buildActivity(CQ2ClientActivity.class).setup());
        until(() -> game.get().isLoadJNILib());

        long base = ticks();
        MountSlot.start();
        MountSlot.start();
        until(() -> ticks() == base + 1);
        assertEquals("GLThread", System.getProperty("lrwardrobemount.thread"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(base + 2, settle(base + 2));

        // While the GL thread is paused the polls queue one tick only.
        game.pause();
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        assertEquals(base + 2, ticks());
        game.resume();
        assertEquals(base + 3, settle(base + 3));
    }
}
