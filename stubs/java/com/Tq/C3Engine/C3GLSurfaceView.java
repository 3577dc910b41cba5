// Stand-in for the engine's GL surface view (the native renderer is not rebuilt). Its GL thread
// runs the queued GL tasks and the engine's frame loop, and makes the engine's up-calls into the
// game in the order the real engine makes them: first frame -> doCloseLogoView(); login scene ->
// login video, ChannelInit(), ChannelLogin(). Nothing is drawn.
package com.Tq.C3Engine;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.ChannelAdapter;

import java.util.concurrent.ConcurrentLinkedQueue;

import local.conquer.bootstrap.LoginVideoController;

public class C3GLSurfaceView extends SurfaceView {
    private static final String TAG = "C3GLSurfaceView";
    private static final long CAPPED_FRAME_MS = 1000 / 30;
    // The stand-in draws nothing, so "unlimited" runs at the display's 60 Hz instead of spinning.
    private static final long UNCAPPED_FRAME_MS = 1000 / 60;

    /** Work the web view hands to the GL thread; run before each frame. */
    public final ConcurrentLinkedQueue<Runnable> mBrowserThreadQueue = new ConcurrentLinkedQueue<>();

    private final Activity mActivity;
    private final Object mLock = new Object();
    private Thread mThread;
    private boolean mRunning;
    private boolean mPaused;
    private volatile boolean mUnLimitFPS;
    private long mFrames;

    public C3GLSurfaceView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void SetUnLimitFPS(boolean unlimited) {
        mUnLimitFPS = unlimited;
    }

    void startEngine() {
        synchronized (mLock) {
            if (mThread != null) return;
            mRunning = true;
            mThread = new Thread(this::glLoop, "GLThread");
            mThread.setDaemon(true);
            Cocos2dxHelper.setGlView(this);
            mThread.start();
        }
    }

    void stopEngine() {
        synchronized (mLock) {
            if (Cocos2dxHelper.glView() == this) Cocos2dxHelper.setGlView(null);
            mRunning = false;
            mLock.notifyAll();
        }
    }

    /** Pauses the GL thread: no frame runs and queued tasks wait until onResume. */
    public void onPause() {
        synchronized (mLock) {
            mPaused = true;
        }
    }

    public void onResume() {
        synchronized (mLock) {
            mPaused = false;
            mLock.notifyAll();
        }
    }

    private void glLoop() {
        try {
            while (true) {
                synchronized (mLock) {
                    while (mRunning && mPaused) mLock.wait();
                    // A newer GL view has taken the engine over.
                    if (!mRunning || Cocos2dxHelper.glView() != this) break;
                }
                runAll(mBrowserThreadQueue);
                runAll(Cocos2dxHelper.glQueue());
                onFrame(++mFrames);
                Thread.sleep(mUnLimitFPS ? UNCAPPED_FRAME_MS : CAPPED_FRAME_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void runAll(ConcurrentLinkedQueue<Runnable> queue) {
        Runnable task;
        while ((task = queue.poll()) != null) {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e(TAG, "GL task failed", t);
            }
        }
    }

    /** The engine's scene steps; the up-calls run on the UI thread like the engine's JNI calls into views. */
    private void onFrame(long frame) {
        if (frame == 1) {
            upCall(() -> ((CQ2ClientActivity) mActivity).doCloseLogoView());
        } else if (frame == 2) {
            upCall(() -> LoginVideoController.show(mActivity, true));
            upCall(ChannelAdapter::ChannelInit);
            upCall(ChannelAdapter::ChannelLogin);
        }
    }

    /** Like a JNI up-call, an exception is logged and cleared; the engine goes on. */
    private void upCall(Runnable call) {
        mActivity.runOnUiThread(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "up-call failed", e);
            }
        });
    }
}
