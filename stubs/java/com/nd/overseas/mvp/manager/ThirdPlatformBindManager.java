// Stand-in for the vendor account SDK's third-party bind manager: asks the user to confirm (when
// NdAppInfo says so for a bind, always for an unbind), then binds or unbinds the platform through
// the account service.
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class ThirdPlatformBindManager {

    public interface BindCallback {
        void onCancel();

        void onSuccess(ThirdLoginInfo info);

        void onTerminate();

        void onError(int code, String msg);
    }

    public interface UnbindCallback extends BindCallback {
    }

    public static void bind(final Activity activity, final ThirdLoginInfo info, List<ThirdLoginInfo> platformList, boolean confirm,
                            String url, String gameParam, final BindCallback cb) {
        NdAppInfo appInfo = SdkManager.getInstance().getAppInfo();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                RequestService.bindThird(activity, info.getPlatform(), result(info, cb));
            }
        };
        if (confirm && appInfo != null && appInfo.isShowConfirmBeforeBind()) {
            ask(activity, "Bind " + info.getLabel() + " to this account?", run, cb);
        } else {
            start(activity, run, cb);
        }
    }

    public static void unbind(final Activity activity, final ThirdLoginInfo info, String url, String gameParam, String email,
                              final UnbindCallback cb) {
        String text = activity.getString(com.nd.overseas.r.Res.string.nd_uc_un_bind_confirm_text, info.getLabel(), email);
        ask(activity, text, new Runnable() {
            @Override
            public void run() {
                RequestService.unbindThird(activity, info.getPlatform(), result(info, cb));
            }
        }, cb);
    }

    private static NdCallbackListener<Void> result(final ThirdLoginInfo info, final BindCallback cb) {
        return new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                if (code == 0) {
                    cb.onSuccess(info);
                } else {
                    cb.onError(code, getResult());
                }
            }
        };
    }

    private static void start(Activity activity, Runnable run, BindCallback cb) {
        if (activity.isFinishing()) {
            cb.onTerminate();
        } else {
            run.run();
        }
    }

    private static void ask(final Activity activity, String text, final Runnable run, final BindCallback cb) {
        if (activity.isFinishing()) {
            cb.onTerminate();
            return;
        }
        new AlertDialog.Builder(activity).setMessage(text).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        start(activity, run, cb);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        cb.onCancel();
                    }
                }).show();
    }
}
