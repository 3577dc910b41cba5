// Stand-in for the vendor account SDK's account cancellation page: the page's result code (0 when
// the account is cancelled, which also signs the user out) goes to the callback; closing without
// a result reports -12.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.net.Uri;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;

public class AccountCancellationWebTokenDialog extends WebTokenDialog {
    private final NdCallbackListener callback;

    public AccountCancellationWebTokenDialog(Activity activity, String url, String token, NdCallbackListener callback) {
        super(activity, url, token);
        this.callback = callback;
    }

    @Override
    protected void onPageAction(String action, Uri uri) {
        if ("result".equals(action)) {
            int code = code(uri, -1);
            if (code == 0) {
                SdkManager.getInstance().logout();
            }
            report(callback, code, uri.getQueryParameter("msg"), uri.getQueryParameter("data"));
            closeDialog();
        } else {
            super.onPageAction(action, uri);
        }
    }

    @Override
    protected void onClosed() {
        report(callback, -12, "closed", null);
    }
}
