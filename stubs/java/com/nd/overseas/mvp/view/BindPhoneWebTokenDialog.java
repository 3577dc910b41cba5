// Stand-in for the vendor account SDK's bind-phone page: the page's result code and data (the
// phone number) go to the callback; closing without a result reports -12.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.net.Uri;

import com.nd.overseas.sdk.NdCallbackListener;

public class BindPhoneWebTokenDialog extends WebTokenDialog {
    private final NdCallbackListener callback;

    public BindPhoneWebTokenDialog(Activity activity, String url, String token, NdCallbackListener callback) {
        super(activity, url, token);
        this.callback = callback;
    }

    @Override
    protected void onPageAction(String action, Uri uri) {
        if ("result".equals(action)) {
            report(callback, code(uri, -1), uri.getQueryParameter("msg"), uri.getQueryParameter("data"));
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
