// Stand-in for the engine's Cocos2dxHelper (Java side of the native engine): network state,
// the device id handed to the engine, and the queue of tasks for the GL thread.
package com.Tq.C3Engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Cocos2dxHelper {
    private static Context sContext;
    // The engine is one per process: the latest GL view drives it and runs the GL tasks.
    private static volatile C3GLSurfaceView sGlView;
    // Tasks wait here until the GL thread runs them; none is dropped, also before GL is up.
    private static final ConcurrentLinkedQueue<Runnable> sGlQueue = new ConcurrentLinkedQueue<>();

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isWifiNetwork() {
        if (sContext == null) return false;
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void SetDeviceID(String deviceId) {
        Log.i("Cocos2dxHelper", "SetDeviceID(" + deviceId + ")");
    }

    /** Queues the task for the GL thread; it runs before the next frame. */
    public static void runOnGl(Runnable task) {
        sGlQueue.add(task);
    }

    static void setGlView(C3GLSurfaceView view) {
        sGlView = view;
    }

    static C3GLSurfaceView glView() {
        return sGlView;
    }

    static ConcurrentLinkedQueue<Runnable> glQueue() {
        return sGlQueue;
    }
}
