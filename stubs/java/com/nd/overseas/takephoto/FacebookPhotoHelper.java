// Stand-in for the vendor account SDK's Facebook photo helper: answers the profile photo URL of
// the Facebook id at the requested size, on the account pages' host.
package com.nd.overseas.takephoto;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nd.overseas.request.constant.ApiEndpoints;
import com.nd.overseas.sdk.NdCallbackListener;

public class FacebookPhotoHelper {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void getFacebookPhoto(Context context, boolean useCache, String facebookId, int width, int height, final NdCallbackListener cb) {
        final String url = ApiEndpoints.host() + "/photo/3/" + Uri.encode(facebookId) + "?width=" + width + "&height=" + height;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.setResult("");
                cb.callback(0, url);
            }
        });
    }
}
