// Stand-in for the game engine's activity base class (shipped in the native engine's Java side).
// It sets up the frame the game draws in, the resource folder the launcher fills, and the
// message routing the game activity relies on.
package com.Tq.C3Engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Locale;

public class C3Activity extends Activity {
    private static final String TAG = "C3Activity";
    static C3Activity sInstance;

    protected FrameLayout mFrameLayout;
    protected C3GLSurfaceView mGLView;
    protected String mStrResAbsolutePath;

    // One main-looper handler for posted runnables and messages, so they run first in, first out.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onEngineMessage(msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        // The folder the launcher extracts the game pack into.
        File root = getExternalFilesDir(null);
        mStrResAbsolutePath = root == null ? null : new File(root, ".ConquerOnline").getAbsolutePath();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getResPath() {
        return mStrResAbsolutePath;
    }

    public String getSoName() {
        return "libCQ2ClientEn.so";
    }

    public boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }

    public boolean isSpanish() {
        return "es".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Creates the GL view, adds it to the frame and starts its GL thread; the engine's first frame
     * then closes the logo.
     */
    public void initC3SurfaceView() {
        if (mGLView != null) return;
        mGLView = new C3GLSurfaceView(this);
        mFrameLayout.addView(mGLView, new FrameLayout.LayoutParams(-1, -1));
        mGLView.startEngine();
    }

    public void postMessage(Runnable task) {
        mHandler.post(task);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /** Runs on the UI thread. 3: resources copied, 23: copy progress tick, 4: copy failed. */
    private void onEngineMessage(int what) {
        if (what == 3) {
            InitRender();
        } else if (what == 23) {
            updateLoadView();
        } else if (what == 4) {
            // The game names no handler for a failed copy: the failure is logged, no rendering
            // starts and the logo stays up.
            Log.e(TAG, "resource copy failed, logo kept");
        } else {
            Log.w(TAG, "unhandled message " + what);
        }
    }

    /** Overridden by the game activity: starts rendering. */
    public void InitRender() {
    }

    /** Overridden by the game activity: refreshes the copy progress view. */
    public void updateLoadView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGLView != null) mGLView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGLView != null) mGLView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGLView != null) mGLView.stopEngine();
        if (sInstance == this) sInstance = null;
    }
}
