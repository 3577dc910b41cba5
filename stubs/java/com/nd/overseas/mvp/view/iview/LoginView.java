// Stand-in for the vendor account SDK's login view contract, implemented by LoginDialog and
// driven by LoginPresenterImpl.
package com.nd.overseas.mvp.view.iview;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public interface LoginView {
    void changeLayoutLoginHistoryVisibility(boolean isShow);

    void clearPassword();

    String getPassword();

    EditText getPasswordEt();

    String getUserName();

    EditText getUserNameEt();

    void setHistoryAdapter(LoginHistoryAdapter adapter);

    void setHistoryItemClickListener(AdapterView.OnItemClickListener itemClickListener);

    void setHistoryListHeight(int height);

    void setLoginEnable(boolean enable);

    void setNoLoginHistory(int visibility);

    void setPassword(String password);

    void setUserName(String name);

    void showThirdLoginList(List<ThirdLoginInfo> list);

    void onBack();

    /** The Activity that owns the screen (BaseDialog provides it). */
    Activity getActivityContext();

    /** Closes the screen (BaseDialog provides it). */
    void closeDialog();
}
