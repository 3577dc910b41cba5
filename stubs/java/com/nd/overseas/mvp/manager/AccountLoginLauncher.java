// Stand-in for the vendor account SDK's launcher of its account screens: the login screen
// (LoginDialog), the other-account login, the confirm dialogs and the bind-email dialog.
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.presenter.ipresenter.DialogCancelListener;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.widget.NdToast;

public class AccountLoginLauncher {

    /**
     * Opens the login screen, which reports the signed-in user (or the cancel) to listener once.
     * Without SDK settings (SdkManager not initialised) the listener gets -1 at once.
     */
    public static void showAccountLogin(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        if (SdkManager.getInstance().getAppInfo() == null) {
            if (listener != null) {
                listener.setResult(activity.getString(Res.string.nd_login_not_ready));
                listener.callback(-1, null);
            }
            return;
        }
        new LoginDialog(activity, listener, null).show();
    }

    /**
     * Opens the login screen for another account: the account field starts empty unless
     * fillLastAccount asks for the last account of the history.
     */
    public static void showOtherAccountLogin(Activity activity, boolean fillLastAccount,
                                             NdCallbackListener<NdUserInfo> listener) {
        new LoginDialog(activity, listener, fillLastAccount ? null : "").show();
    }

    /** A message with one button; back closes it only when listener.onClose() allows. */
    public static void showConfirmDialog(Activity activity, String title, String content, String confirmText,
                                         final DialogConfirmListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(confirmText)
                        ? activity.getString(Res.string.nd_dialog_confirm) : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onConfirm();
                            }
                        })
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && listener.onClose()) {
                    d.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
    }

    /** A message with cancel and confirm buttons; back counts as cancel. */
    public static void showConfirmCancelDialog(Activity activity, String title, String content, String cancelText,
                                               String confirmText, final DialogCancelListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(TextUtils.isEmpty(cancelText)
                        ? activity.getString(Res.string.nd_dialog_cancel) : cancelText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onCancel();
                            }
                        })
                .setPositiveButton(TextUtils.isEmpty(confirmText)
                        ? activity.getString(Res.string.nd_dialog_confirm) : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onConfirm();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * Asks for an e-mail address and binds it to the signed-in account through the account
     * service; token is the password-protect step's answer (that step is already passed), or
     * null. The listener gets 0 and the updated user, or an error code after setResult (-11 not
     * signed in, -12 cancelled).
     */
    public static void openBindEmail(final Activity activity, final String token,
                                     final NdCallbackListener<NdUserInfo> listener) {
        if (SdkManager.getInstance().getUserInfo() == null) {
            listener.setResult(activity.getString(Res.string.nd_not_login));
            listener.callback(-11, null);
            return;
        }
        final EditText email = new EditText(activity);
        email.setHint(Res.string.nd_bind_email_hint);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setSingleLine(true);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(Res.string.nd_bind_email_title)
                .setView(email)
                .setNegativeButton(Res.string.nd_dialog_cancel, null)
                .setPositiveButton(Res.string.nd_dialog_confirm, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.setResult(activity.getString(Res.string.nd_login_cancelled));
                        listener.callback(-12, null);
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    NdToast.showToast(activity, Res.string.nd_bind_email_invalid);
                    return;
                }
                dialog.dismiss();
                RequestService.bindEmail(activity, address, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int code, NdUserInfo user) {
                        listener.setResult(getResult());
                        listener.callback(code, user);
                    }
                });
            }
        });
    }
}
