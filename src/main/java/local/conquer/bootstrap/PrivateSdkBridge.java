/*
 * Moves work and integer events onto the main thread: post() runs any task there, dispatch() hands
 * an event to the callback, and setCallback() installs it and replays events queued earlier in
 * their original order.
 */
package local.conquer.bootstrap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class PrivateSdkBridge {
    public interface Callback {
        void onEvent(int type);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Events dispatched before a callback is registered are held here and replayed on registration.
    private static final ArrayList<Integer> pending = new ArrayList<>();
    private static Callback callback;

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void setCallback(Callback target) {
        MAIN.post(() -> {
            callback = target;
            for (int event : pending) callback.onEvent(event);
            pending.clear();
        });
    }

    public static void dispatch(int type) {
        MAIN.post(() -> {
            // Events arriving before any callback is set are queued; after that they are delivered
            // directly.
            if (callback == null) pending.add(type);
            else callback.onEvent(type);
        });
    }
}
