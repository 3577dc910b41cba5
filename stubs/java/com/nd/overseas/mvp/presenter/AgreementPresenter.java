// Stand-in for the vendor account SDK's agreement presenter: SDK info and the game end-user
// agreement page (NdAppInfo.getGameEndUserAgreeUrl()).
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.CommonUtils;

import org.json.JSONObject;

public class AgreementPresenter {
    public static final String SDK_VERSION = "3.6.0.26051401";

    /** {"sdkVersion","appId","language","deviceId"} of this SDK instance. */
    public static String getInfo(Context context) {
        NdAppInfo info = SdkManager.getInstance().getAppInfo();
        JSONObject o = new JSONObject();
        try {
            o.put("sdkVersion", SDK_VERSION);
            o.put("appId", info == null ? 0 : info.getAppId());
            o.put("language", SdkManager.getInstance().getLanguage() == null ? "" : SdkManager.getInstance().getLanguage());
            o.put("deviceId", CommonUtils.getDeviceId(context));
        } catch (Exception ignore) {
        }
        return o.toString();
    }

    /** Opens the agreement page (0 + url); without a URL reports -1. */
    public static void openGameEndUserAgreement(Activity activity, NdCallbackListener<String> callback) {
        NdAppInfo info = SdkManager.getInstance().getAppInfo();
        String url = info == null ? null : info.getGameEndUserAgreeUrl();
        if (TextUtils.isEmpty(url)) {
            callback.setResult("No game end-user agreement URL");
            callback.callback(-1, null);
            return;
        }
        DialogManager.showDialog(WebTokenDialog.class, activity, new Class[]{String.class, String.class}, new Object[]{url, ""});
        callback.callback(0, url);
    }
}
