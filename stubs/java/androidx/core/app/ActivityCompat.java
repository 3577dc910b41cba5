// Stand-in for androidx.core.app.ActivityCompat (androidx.core is not served here): the
// permission request the app calls (from API 23 only), answered by the framework through the
// activity's onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
