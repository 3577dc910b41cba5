// Stand-in for the vendor account SDK's bind-info / verify page of one third-party platform.
// Page actions: ndsdk://verify checks through the account service that the platform is bound to
// the signed-in account (5, else -5); ndsdk://award claims the award after a verify (8 +
// activityExtra, else -5); ndsdk://unbind unbinds it (104 + code, 6 when the unbind fails).
// Closing without any result reports -5.
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;

public class ThirdBindInfoDialog extends WebTokenDialog {
    private final Platform platform;
    private final String activityExtra;
    private final NdCallbackListener callback;
    private boolean verified;

    public ThirdBindInfoDialog(Activity activity, String url, String gameParam, int thirdPlatformType, String activityExtra,
                               String message, int messageResId, String activityDetail, NdCallbackListener callback) {
        super(activity, page(url, gameParam, thirdPlatformType, activityExtra), user() == null ? "" : user().getToken(),
                text(activity, message, messageResId, activityDetail));
        this.platform = Platform.fromCode(thirdPlatformType);
        this.activityExtra = activityExtra;
        this.callback = callback;
    }

    public ThirdBindInfoDialog(Activity activity, GameParam gameParam, int thirdPlatformType, String activityExtra,
                               String message, int messageResId, String activityDetail, NdCallbackListener callback) {
        this(activity, null, gameParam == null ? null : gameParam.toJson(), thirdPlatformType, activityExtra, message,
                messageResId, activityDetail, callback);
    }

    private static String page(String url, String gameParam, int type, String activityExtra) {
        String base = BindThirdPlatformListDialog.page(TextUtils.isEmpty(url) ? ApiEndpoints.host() + "/v3/thirdinfo/" : url,
                gameParam, activityExtra);
        return base + "&thirdPlatformType=" + type;
    }

    private static String text(Activity activity, String message, int messageResId, String activityDetail) {
        String m = !TextUtils.isEmpty(message) ? message : messageResId > 0 ? activity.getString(messageResId) : "";
        return TextUtils.isEmpty(activityDetail) ? m : (m.isEmpty() ? activityDetail : m + "\n" + activityDetail);
    }

    @Override
    protected void onPageAction(String action, Uri uri) {
        if (("verify".equals(action) || "unbind".equals(action)) && (platform == null || user() == null)) {
            report(callback, "verify".equals(action) ? -5 : 6, platform == null ? "Unknown platform" : "Please log in first", null);
        } else if ("verify".equals(action)) {
            RequestService.queryBindPlatforms(getContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void v) {
                    if (code == 0 && user() != null) {
                        for (PlatformBindInfo b : user().getHasBindPlatformList()) {
                            verified |= b.getThirdType() == platform.getCode();
                        }
                    }
                    report(callback, verified ? 5 : -5, verified ? "Verified" : code == 0 ? platform.name() + " is not bound" : getResult(),
                            verified ? String.valueOf(platform.getCode()) : null);
                }
            }, user().getUserName());
        } else if ("award".equals(action)) {
            report(callback, verified ? 8 : -5, verified ? "Award claimed" : "Verify first", verified ? activityExtra : null);
        } else if ("unbind".equals(action)) {
            RequestService.unbindThird(getContext(), platform, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void v) {
                    report(callback, code == 0 ? 104 : 6, getResult(), code == 0 ? String.valueOf(platform.getCode()) : null);
                }
            });
        } else {
            super.onPageAction(action, uri);
        }
    }

    @Override
    protected void onClosed() {
        report(callback, -5, "closed", null);
    }
}
