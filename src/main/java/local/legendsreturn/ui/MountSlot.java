/*
 * Loads a native library once, then keeps scheduling its native tick onto the engine's GL thread
 * through a runOnGl method looked up by reflection; a shared flag links the main-thread poller and
 * the GL-thread runnable.
 */
package local.legendsreturn.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MountSlot {
    /**
     * Set only after every setup step succeeds, so a failed library load or lookup lets a later
     * call retry.
     */
    private static boolean started;

    public static synchronized void start() throws ReflectiveOperationException {
        if (started) {
            return;
        }
        System.loadLibrary("lrwardrobemount");
        Method runOnGl = Class.forName("com.Tq.C3Engine.Cocos2dxHelper")
                .getMethod("runOnGl", Runnable.class);
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean queued = new AtomicBoolean();
        Runnable draw = () -> {
            try {
                tick();
            } finally {
                // Cleared in finally so the next poll can queue again even if tick throws.
                queued.set(false);
            }
        };
        // Polls every 300 ms; at most one tick is queued on the GL thread at a time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (queued.compareAndSet(false, true)) {
                    try {
                        runOnGl.invoke(null, draw);
                    } catch (ReflectiveOperationException e) {
                        // Reset here because draw never ran to clear it.
                        queued.set(false);
                    }
                }
                handler.postDelayed(this, 300);
            }
        });

        started = true;
        Log.i("LRWardrobeMount", "Display ready");
    }

    private static native void tick();
}
