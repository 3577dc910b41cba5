// Stand-in for the vendor account SDK's login presenter contract used by LoginDialog.
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

public interface LoginPresenter {
    void initLoginAccount(String specialLoginAccount);

    void loadThirdLoginList();

    void refreshLoginHistory();

    void findGuestLogin();

    void forgetPassword();

    void fastRegister();

    void guestLogin();

    void showThirdLogin();

    void thirdLogin(ThirdLoginInfo info);

    void login();

    void onBack();
}
