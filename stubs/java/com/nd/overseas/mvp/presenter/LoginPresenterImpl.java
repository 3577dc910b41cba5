// Stand-in for the vendor account SDK's login presenter behind LoginDialog: account, guest,
// quick sign-up and third-party sign-in through the account service (RequestService /
// ThirdManager), the on-device login history, forget password and back. The final result
// (success or back) goes to the listener once.
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.presenter.ipresenter.LoginPresenter;
import com.nd.overseas.mvp.view.iview.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestService;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.widget.NdToast;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginPresenterImpl implements LoginPresenter {
    /** Code reported when the user leaves the screen without signing in. */
    public static final int CODE_CANCEL = -12;
    private static final String PREFS = "nd_login_history";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_GUEST = "guest";
    private static final int MAX_HISTORY = 5;
    private static final int MAX_VISIBLE_ROWS = 3;

    private final LoginView view;
    private final NdCallbackListener<NdUserInfo> listener;
    private boolean finished;

    public LoginPresenterImpl(LoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    private Activity activity() {
        return view.getActivityContext();
    }

    private SharedPreferences prefs() {
        return activity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Account names that signed in on this device, the latest first. */
    private List<String> historyAccounts() {
        List<String> accounts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A damaged entry reads as no history.
        }
        return accounts;
    }

    private void remember(NdUserInfo user) {
        String name = user.getUserName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (user.getLoginType() == 1) {
            prefs().edit().putString(KEY_GUEST, name).apply();
        } else if (user.getLoginType() == 0) {
            List<String> accounts = historyAccounts();
            accounts.remove(name);
            accounts.add(0, name);
            JSONArray array = new JSONArray();
            for (int i = 0; i < accounts.size() && i < MAX_HISTORY; i++) {
                array.put(accounts.get(i));
            }
            prefs().edit().putString(KEY_ACCOUNTS, array.toString()).apply();
        }
    }

    private void finish(int code, NdUserInfo user, String message) {
        if (finished) {
            return;
        }
        finished = true;
        view.closeDialog();
        if (listener != null) {
            listener.setResult(message);
            listener.callback(code, user);
        }
    }

    /**
     * Sign-in result: success ends the screen, a failure shows the service's message. With
     * showSuccessMessage the service's message is shown on success too (quick sign-up tells the
     * new account and password there).
     */
    private NdCallbackListener<NdUserInfo> signInResult(final boolean showSuccessMessage) {
        return new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo user) {
                view.setLoginEnable(true);
                if (code == 0 && user != null) {
                    if (showSuccessMessage) {
                        NdToast.showToast(activity(), getResult());
                    }
                    remember(user);
                    finish(0, user, getResult());
                } else {
                    String message = getResult();
                    if (TextUtils.isEmpty(message)) {
                        message = activity().getString(Res.string.nd_login_failed);
                    }
                    NdToast.showToast(activity(), message);
                }
            }
        };
    }

    /** The platforms the app offers (its default list, or every registered one), in that order. */
    private List<ThirdLoginInfo> thirdLoginList() {
        List<ThirdLoginInfo> list = new ArrayList<>();
        NdAppInfo appInfo = SdkManager.getInstance().getAppInfo();
        Set<ThirdLoginInfo> infos = ThirdManager.getThirdLoginInfos();
        if (appInfo == null || !appInfo.isShowThirdLogin() || infos == null) {
            return list;
        }
        List<Platform> wanted = appInfo.getDefaultThirdLoginList();
        if (wanted == null || wanted.isEmpty()) {
            for (ThirdLoginInfo info : infos) {
                if (info != null && info.getPlatform() != null) {
                    list.add(info);
                }
            }
            return list;
        }
        for (Platform platform : wanted) {
            for (ThirdLoginInfo info : infos) {
                if (info != null && info.getPlatform() == platform) {
                    list.add(info);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void initLoginAccount(String specialLoginAccount) {
        String account = specialLoginAccount;
        if (account == null) {
            List<String> accounts = historyAccounts();
            account = accounts.isEmpty() ? "" : accounts.get(0);
        }
        if (!TextUtils.isEmpty(account)) {
            view.setUserName(account);
            view.getUserNameEt().setSelection(view.getUserName().length());
        }
    }

    @Override
    public void loadThirdLoginList() {
        view.showThirdLoginList(thirdLoginList());
    }

    @Override
    public void refreshLoginHistory() {
        final LoginHistoryAdapter adapter = new LoginHistoryAdapter(activity(), historyAccounts());
        int row = LoginHistoryAdapter.rowHeight(activity());
        view.setHistoryAdapter(adapter);
        view.setHistoryItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String account = adapter.getItem(position);
                view.setUserName(account);
                view.getUserNameEt().setSelection(account.length());
                view.changeLayoutLoginHistoryVisibility(false);
            }
        });
        if (adapter.getCount() == 0) {
            view.setNoLoginHistory(View.VISIBLE);
            view.setHistoryListHeight(row);
        } else {
            // The rows plus the other-account entry under them.
            view.setNoLoginHistory(View.GONE);
            view.setHistoryListHeight(row * (Math.min(adapter.getCount(), MAX_VISIBLE_ROWS) + 1));
        }
    }

    @Override
    public void findGuestLogin() {
        if (TextUtils.isEmpty(prefs().getString(KEY_GUEST, null))) {
            NdToast.showToast(activity(), Res.string.nd_login_no_guest);
        } else {
            guestLogin();
        }
    }

    @Override
    public void forgetPassword() {
        NdAppInfo appInfo = SdkManager.getInstance().getAppInfo();
        String url = appInfo == null ? null : appInfo.getForgetPwdUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            NdToast.showToast(activity(), Res.string.nd_login_no_browser);
        }
    }

    @Override
    public void fastRegister() {
        RequestService.fastRegister(activity(), signInResult(true));
    }

    @Override
    public void guestLogin() {
        RequestService.guestLogin(activity(), signInResult(false));
    }

    @Override
    public void showThirdLogin() {
        final List<ThirdLoginInfo> list = thirdLoginList();
        if (list.isEmpty()) {
            NdToast.showToast(activity(), Res.string.nd_login_no_third);
            return;
        }
        CharSequence[] labels = new CharSequence[list.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(list.get(i).getLabel());
        }
        new AlertDialog.Builder(activity())
                .setTitle(Res.string.nd_login_third_more)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        thirdLogin(list.get(which));
                    }
                })
                .show();
    }

    @Override
    public void thirdLogin(ThirdLoginInfo info) {
        if (info == null || info.getPlatform() == null) {
            NdToast.showToast(activity(), Res.string.nd_login_no_third);
            return;
        }
        ThirdManager.login(activity(), info, signInResult(false));
    }

    @Override
    public void login() {
        String account = view.getUserName().trim();
        String password = view.getPassword();
        if (TextUtils.isEmpty(account)) {
            NdToast.showToast(activity(), Res.string.nd_login_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            NdToast.showToast(activity(), Res.string.nd_login_password_empty);
            return;
        }
        view.setLoginEnable(false);
        RequestService.accountLogin(activity(), account, password, signInResult(false));
    }

    @Override
    public void onBack() {
        finish(CODE_CANCEL, null, activity().getString(Res.string.nd_login_cancelled));
    }
}
