// Stand-in for the engine's in-game browser (driven from native code in the real game): a plain
// web view layer in the game's frame, hidden until the engine opens a page.
package com.c3.browser;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Queue;

public class C3JniWebView {
    private static final String TAG = "C3JniWebView";
    private WebView mWebView;

    public void WebViewInit(Activity activity, FrameLayout frame, Queue<Runnable> glQueue, int requestCode, boolean visible) {
        mWebView = new WebView(activity);
        mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
        frame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
    }

    public void WebViewDestroy() {
        if (mWebView == null) return;
        if (mWebView.getParent() instanceof ViewGroup) ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
    }

    /** No file chooser is open in the stand-in, so a result is only logged. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** Sizes the web layer to the game's resolution. */
    public void setDeviceResolution(int width, int height, boolean fit) {
        if (mWebView == null) return;
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mWebView.setLayoutParams(lp);
    }
}
