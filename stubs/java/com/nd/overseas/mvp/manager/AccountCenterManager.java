// Stand-in for the vendor account SDK's user centre: opens the account cancellation page with a
// token from the account service and remembers its URL for the signed-in account.
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.entity.TokenInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.widget.NdToast;

public class AccountCenterManager {
    private static String cancellationUrl;
    private static String cancellationUid;

    /** The cancellation page opened earlier for the signed-in account, else "". */
    public static String getCancellationUrl() {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        return user != null && TextUtils.equals(user.getUid(), cancellationUid) ? cancellationUrl : "";
    }

    /** Opens url (or the service's cancellation page) with a cancellation token for gameParam. */
    public static void openAccountCancellation(final Context context, final String url, String gameParam) {
        RequestService.getLogoffToken(context, gameParam, new NdCallbackListener<TokenInfo>() {
            @Override
            public void callback(int code, TokenInfo info) {
                if (code != 0 || info == null) {
                    NdToast.showToast(context, getResult());
                    return;
                }
                String page = TextUtils.isEmpty(url) ? info.getUrl() : url;
                NdUserInfo user = SdkManager.getInstance().getUserInfo();
                cancellationUid = user == null ? null : user.getUid();
                cancellationUrl = page;
                DialogManager.showDialog(WebTokenDialog.class, (Activity) context, new Class[]{String.class, String.class},
                        new Object[]{page, info.getToken()});
            }
        });
    }
}
