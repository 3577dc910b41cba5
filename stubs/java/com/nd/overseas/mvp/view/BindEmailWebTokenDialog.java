// Stand-in for the vendor account SDK's password-protect page shown before binding an email: on
// success the page hands back a ticket (data, else the clientGuid) for the bind-email step.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.sdk.NdCallbackListener;

public class BindEmailWebTokenDialog extends WebTokenDialog {
    private final String clientGuid;
    private final NdCallbackListener callback;

    public BindEmailWebTokenDialog(Activity activity, String url, String clientGuid, NdCallbackListener callback) {
        super(activity, url, "");
        this.clientGuid = clientGuid;
        this.callback = callback;
    }

    @Override
    protected void onPageAction(String action, Uri uri) {
        if ("result".equals(action)) {
            int code = code(uri, -1);
            String data = uri.getQueryParameter("data");
            report(callback, code, uri.getQueryParameter("msg"), code == 0 && TextUtils.isEmpty(data) ? clientGuid : data);
            closeDialog();
        } else {
            super.onPageAction(action, uri);
        }
    }

    @Override
    protected void onClosed() {
        report(callback, -12, "Password protection was not completed", null);
    }
}
