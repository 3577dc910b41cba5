// Stand-in for the vendor union SDK's session manager: session messages and logout go to the SDK
// facade; the token manager forgets the union session on logout.
package com.nd.union.internal;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.request.UnionTokenManager;

public class UnionSessionManager {
    private static final UnionSessionManager INSTANCE = new UnionSessionManager();
    /** The trace id of a login in progress (x-req-trans-id); this game's logins carry none. */
    private String loginTransId;

    public static UnionSessionManager getInstance() {
        return INSTANCE;
    }

    public String getLoginTransId() {
        return loginTransId;
    }

    public Context getContext() {
        return UnionGameSDK.getContext();
    }

    public void sendMessage(Context context, String action, Bundle bundle, UnionCallback<?> callback) {
        UnionGameSDK.sendMessage(context, action, bundle, callback);
    }

    public void logout(Context context) {
        loginTransId = null;
        UnionTokenManager.getInstance().clear();
        UnionGameSDK.logout(context);
    }
}
