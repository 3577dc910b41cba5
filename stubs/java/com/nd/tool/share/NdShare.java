// Stand-in for the vendor share SDK (com.nd.tool.share): a share is an ACTION_SEND intent to the
// target app's package. onSuccess is reported when that app was started, onError when no app
// takes the intent. The stand-in keeps no state, so init and the lifecycle calls have nothing to do.
package com.nd.tool.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nd.tool.share.model.Share;

public class NdShare {
    private static final String TAG = "NdShare";
    /** Error code reported when no installed app takes the share. */
    public static final int ERROR_APP_NOT_FOUND = -1;

    public static void init(Context context) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void shareImage(Activity activity, Share share, Uri image, ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        // The target app reads the content URI through this grant.
        intent.setClipData(ClipData.newRawUri("", image));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(activity, share, intent, callback);
    }

    public static void shareURL(Activity activity, Share share, String title, String summary, Uri image, String url, ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, summary == null || summary.isEmpty() ? url : summary + "\n" + url);
        send(activity, share, intent, callback);
    }

    private static void send(Activity activity, Share share, Intent intent, ShareCallback callback) {
        intent.setPackage(share.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app takes the share to " + share.getPackageName());
            callback.onError(ERROR_APP_NOT_FOUND);
            return;
        }
        Log.i(TAG, "shared to " + share.getPackageName());
        callback.onSuccess();
    }
}
