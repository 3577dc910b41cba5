// Stand-in for the vendor account SDK's third-party module manager. Every Platform is registered
// as a local module; a login signs in through the account service stand-in (RequestService) with
// the platform's id for this device, and the friends action lists the other accounts on this
// device bound to Facebook.
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ThirdManager {

    public static Set<ThirdLoginInfo> getThirdLoginInfos() {
        return new LinkedHashSet<>(getPlatforms());
    }

    public static List<ThirdLoginInfo> getPlatforms() {
        Context ctx = SdkManager.getInstance().getContext();
        List<ThirdLoginInfo> list = new ArrayList<>();
        for (Platform p : Platform.values()) {
            String name = p.name().toLowerCase();
            int icon = ctx == null ? 0 : ctx.getResources().getIdentifier("nd_ic_" + name, "drawable", ctx.getPackageName());
            String label = name.substring(0, 1).toUpperCase() + name.substring(1);
            list.add(new ThirdLoginInfo(p, icon, p == Platform.VK || p == Platform.VTC ? p.name() : label));
        }
        return list;
    }

    public static void login(Activity activity, ThirdLoginInfo info, NdCallbackListener<NdUserInfo> listener) {
        if (info == null || info.getPlatform() == null) {
            listener.setResult("third login platform not available");
            listener.callback(-1, null);
            return;
        }
        RequestService.thirdLogin(activity, info.getPlatform(), listener);
    }

    public static void doExtraAction(Activity activity, Intent intent, ExtraCallback callback) {
        if ("THIRD_GET_THIRD_FACEBOOK_FRIENDS".equals(intent.getAction())) {
            callback.onResult(0, RequestService.facebookFriends(activity, intent.getStringExtra("facebookOpenId")));
        } else {
            callback.onResult(-1, "unsupported action " + intent.getAction());
        }
    }
}
