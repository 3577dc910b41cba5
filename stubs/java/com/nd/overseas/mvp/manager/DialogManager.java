// Stand-in for the vendor account SDK's dialog manager: creates SDK dialogs by reflection with
// (Activity, args...), shows and tracks them, and keeps one global loading indicator.
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.nd.overseas.util.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    private static final List<Dialog> dialogs = new ArrayList<>();
    private static Dialog loading;

    public static Dialog showDialog(Class<?> dialogClass, Activity activity, Class<?>[] paramTypes, Object[] args) {
        Class<?>[] types = new Class<?>[paramTypes.length + 1];
        Object[] values = new Object[args.length + 1];
        types[0] = Activity.class;
        values[0] = activity;
        System.arraycopy(paramTypes, 0, types, 1, paramTypes.length);
        System.arraycopy(args, 0, values, 1, args.length);
        try {
            Dialog dialog = (Dialog) dialogClass.getConstructor(types).newInstance(values);
            dialog.show();
            dialogs.add(dialog);
            return dialog;
        } catch (Exception e) {
            LogDebug.w("DialogManager", "showDialog " + dialogClass.getSimpleName() + " failed: " + e, activity);
            throw new IllegalStateException(e);
        }
    }

    /** Shows the loading indicator; a second call while it is up keeps the same one. */
    public static void showLoadingDialog(Activity activity) {
        if (loading != null && loading.isShowing()) {
            return;
        }
        loading = new Dialog(activity);
        loading.setCancelable(false);
        loading.setContentView(new ProgressBar(activity));
        loading.show();
    }

    public static void hideLoadingDialog() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public static boolean isLoadingShowing() {
        return loading != null && loading.isShowing();
    }

    public static void clear() {
        hideLoadingDialog();
        List<Dialog> copy = new ArrayList<>(dialogs);
        dialogs.clear();
        for (Dialog d : copy) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
