// Stand-in for the vendor account SDK's token web page dialog: a close button, an optional
// message and a WebView that loads the page with the token (header "token" and query "token").
// The page signals a result by navigating to ndsdk://<action>?code=..&data=..; subclasses turn
// actions into results, or report their "closed" result when the dialog closes.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import java.util.Collections;

public class WebTokenDialog extends BaseDialog {
    protected final String url;
    protected final String token;
    protected WebView webView;
    protected TextView messageView;
    private boolean reported;

    public WebTokenDialog(Activity activity, String url, String token) {
        this(activity, url, token, "");
    }

    public WebTokenDialog(Activity activity, String url, String token, String extra) {
        super(activity);
        this.token = token == null ? "" : token;
        this.url = TextUtils.isEmpty(this.token) || TextUtils.isEmpty(url) ? url
                : url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(this.token);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText("\u00d7");
        close.setOnClickListener(v -> closeDialog());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(activity);
        messageView.setVisibility(TextUtils.isEmpty(extra) ? android.view.View.GONE : android.view.View.VISIBLE);
        messageView.setText(extra);
        root.addView(messageView);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                if (u != null && u.startsWith("ndsdk://")) {
                    Uri uri = Uri.parse(u);
                    onPageAction(uri.getHost(), uri);
                    return true;
                }
                return false;
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRootView = root;
        setContentView(root);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!reported) {
                    reported = true;
                    onClosed();
                }
            }
        });
        if (!TextUtils.isEmpty(this.url)) {
            webView.loadUrl(this.url, Collections.singletonMap("token", this.token));
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /** A page action; "close" closes the dialog. */
    protected void onPageAction(String action, Uri uri) {
        if ("close".equals(action)) {
            closeDialog();
        }
    }

    /** Closed before any result was reported. */
    protected void onClosed() {
    }

    /** setResult(msg) then callback(code, value); after a report, closing reports nothing. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void report(NdCallbackListener callback, int code, String msg, Object value) {
        reported = true;
        if (callback != null) {
            callback.setResult(msg);
            callback.callback(code, value);
        }
    }

    protected static int code(Uri uri, int def) {
        return intParam(uri, "code", def);
    }

    protected static int intParam(Uri uri, String name, int def) {
        try {
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (Exception e) {
            return def;
        }
    }

    protected static NdUserInfo user() {
        return SdkManager.getInstance().getUserInfo();
    }
}
