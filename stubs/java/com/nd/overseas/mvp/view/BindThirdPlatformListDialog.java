// Stand-in for the vendor account SDK's "bind a third-party platform" list page. Page actions:
// ndsdk://bind?platform=<code> binds that platform to the signed-in account through the account
// service (4 + code on success, -5 on failure); ndsdk://award claims the activity award after a
// bind (7 + activityExtra, else -5). Closing without any result reports -5.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.Platform;

public class BindThirdPlatformListDialog extends WebTokenDialog {
    private final String activityExtra;
    private final NdCallbackListener callback;
    private boolean bound;

    public BindThirdPlatformListDialog(Activity activity, String url, String gameParam, String activityExtra, NdCallbackListener callback) {
        super(activity, page(url, gameParam, activityExtra), user() == null ? "" : user().getToken());
        this.activityExtra = activityExtra;
        this.callback = callback;
    }

    public BindThirdPlatformListDialog(Activity activity, GameParam gameParam, String activityExtra, NdCallbackListener callback) {
        this(activity, null, gameParam == null ? null : gameParam.toJson(), activityExtra, callback);
    }

    static String page(String url, String gameParam, String activityExtra) {
        String base = TextUtils.isEmpty(url) ? ApiEndpoints.host() + "/v3/thirdbind/" : url;
        return base + (base.contains("?") ? "&" : "?") + "gameParam=" + Uri.encode(gameParam == null ? "" : gameParam)
                + "&activityExtra=" + Uri.encode(activityExtra == null ? "" : activityExtra);
    }

    @Override
    protected void onPageAction(String action, Uri uri) {
        if ("bind".equals(action)) {
            final Platform p = Platform.fromCode(intParam(uri, "platform", -1));
            if (p == null) {
                report(callback, -5, "Unknown platform", null);
                return;
            }
            RequestService.bindThird(getContext(), p, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void v) {
                    bound |= code == 0;
                    report(callback, code == 0 ? 4 : -5, getResult(), code == 0 ? String.valueOf(p.getCode()) : getResult());
                }
            });
        } else if ("award".equals(action)) {
            report(callback, bound ? 7 : -5, bound ? "Award claimed" : "Bind a platform first", bound ? activityExtra : null);
        } else {
            super.onPageAction(action, uri);
        }
    }

    @Override
    protected void onClosed() {
        report(callback, -5, "closed", null);
    }
}
