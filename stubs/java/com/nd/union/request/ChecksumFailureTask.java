// The union request layer's checksum failure notice (on the main thread): a dialog over an
// activity, otherwise (or when onlyToast) a toast.
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.util.LanguageUtil;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.UnionToast;
import com.nd.union.view.callback.AlertCallback;

class ChecksumFailureTask implements Runnable {
    private final Context context;
    private final boolean onlyToast;

    ChecksumFailureTask(Context context, boolean onlyToast) {
        this.context = context;
        this.onlyToast = onlyToast;
    }

    @Override
    public void run() {
        String message = LanguageUtil.getString(context, R.string.nd_union_load_config_checksum_invalid);
        if (onlyToast || !(context instanceof Activity)) {
            UnionToast.showToast(context, message);
            return;
        }
        new AlertDialog(context, "", message, LanguageUtil.getString(context, R.string.nd_union_alert_default_confirm_tip), new AlertCallback() {
            @Override
            public void confirm() {
            }

            @Override
            public boolean closable() {
                return true;
            }
        }).show();
    }
}
