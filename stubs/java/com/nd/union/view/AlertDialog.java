// Stand-in for the vendor union SDK's alert dialog: one message and one confirm button.
package com.nd.union.view;

import android.content.Context;

import com.nd.union.view.callback.AlertCallback;

public class AlertDialog {
    private final android.app.AlertDialog dialog;

    public AlertDialog(Context context, String title, String message, String confirmText, final AlertCallback callback) {
        dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(callback != null && callback.closable())
                .setPositiveButton(confirmText, (d, which) -> {
                    if (callback != null) {
                        callback.confirm();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
