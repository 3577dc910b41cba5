/*
 * The dialog is the account-login screen. onCreate builds the views, then a LoginPresenter handles
 * each user action routed through onClick and calls back through the LoginView methods to fill
 * fields, the history list and third-party rows. Flags from SdkManager's app info decide which
 * entries are shown. Whether the app info has a theme decides which of the paired register, guest
 * and third-party views respond to clicks. A pull-down arrow toggles a login-history dropdown,
 * which also closes when the account field loses focus, the keyboard's next action fires, or the
 * dialog background is clicked.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.manager.AccountLoginLauncher;
import com.nd.overseas.mvp.presenter.LoginPresenterImpl;
import com.nd.overseas.mvp.presenter.ipresenter.LoginPresenter;
import com.nd.overseas.mvp.view.iview.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.ClickGuard;
import com.nd.overseas.util.SpaceInputFilter;

import java.util.List;

public class LoginDialog extends BaseDialog implements LoginView, View.OnClickListener {

    private TextView mFindGuestLogin;
    private EditText mEtLoginAccount;
    private EditText mEtLoginPassword;
    private Button mBtnLogin;
    private ListView mLvLoginHistory;
    private TextView versionTv;
    private View mLoginHistoryNoContent;
    private LinearLayout mLayoutFb;
    private LinearLayout mLayoutGoogle;
    private LinearLayout mLayoutVk;
    private LinearLayout mLayoutThirdLogin;
    private View mLayoutRegister;
    private LinearLayout mButtonThirdLogin;
    private LinearLayout mButtonGuest;
    private View mButtonRegister;
    private LinearLayout mLayoutGuest;

    private View forgetPwd;
    private View mLayoutLoginHistory;
    private View mIvPullDown;
    /**
     * Given to the presenter and reused when switching to the other-account login, so both screens
     * report to the same caller.
     */
    private final NdCallbackListener<NdUserInfo> listener;
    private LoginPresenter mPresenter;
    /**
     * Handed to the presenter's initLoginAccount in initData, which decides what the account field
     * starts with.
     */
    private String mSpecialLoginAccount;
    /**
     * These three start null and are filled by showThirdLoginList; onClick passes them to
     * thirdLogin for the fixed provider rows.
     */
    private ThirdLoginInfo mGoogleInfo;
    private ThirdLoginInfo mFacebookInfo;
    private ThirdLoginInfo mVkInfo;
    private View otherLoginView;
    /**
     * Container for the generated provider items; showThirdLoginList adds at most three here.
     */
    private LinearLayout layoutLoginButtons;

    /**
     * Only stores arguments; no view exists until onCreate runs.
     */
    public LoginDialog(Activity activity,
                       NdCallbackListener<NdUserInfo> listener,
                       String specialLoginAccount) {
        super(activity);
        this.listener = listener;
        mSpecialLoginAccount = specialLoginAccount;
    }

    /**
     * Optional views are null-checked because themed layouts may omit them. The account field,
     * password field and login button are assumed present. Must run after initView has looked the
     * views up.
     */
    private void bindEvent() {
        if (mIvPullDown != null) {
            mIvPullDown.setOnClickListener(this);
        }
        if (mLayoutRegister != null) {
            mLayoutRegister.setOnClickListener(this);
        }
        if (mButtonRegister != null) {
            mButtonRegister.setOnClickListener(this);
        }
        if (mLayoutGuest != null) {
            mLayoutGuest.setOnClickListener(this);
        }
        if (mButtonGuest != null) {
            mButtonGuest.setOnClickListener(this);
        }
        if (mLayoutThirdLogin != null) {
            mLayoutThirdLogin.setOnClickListener(this);
        }
        if (mButtonThirdLogin != null) {
            mButtonThirdLogin.setOnClickListener(this);
        }

        if (mLayoutFb != null) {
            mLayoutFb.setOnClickListener(this);
        }
        if (mLayoutGoogle != null) {
            mLayoutGoogle.setOnClickListener(this);
        }
        if (mLayoutVk != null) {
            mLayoutVk.setOnClickListener(this);
        }
        if (otherLoginView != null) {
            otherLoginView.setOnClickListener(this);
        }

        mEtLoginAccount.setOnClickListener(this);
        mEtLoginPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
    }

    /**
     * setFilters replaces the whole filter array, so afterwards a SpaceInputFilter is the only
     * filter on each field.
     */
    private void filterSpaceEditText() {
        if (mEtLoginAccount != null) {
            InputFilter[] inputFilters = new InputFilter[1];
            //不允许输入空格
            inputFilters[0] = new SpaceInputFilter();
            mEtLoginAccount.setFilters(inputFilters);
        }
        if (mEtLoginPassword != null) {
            InputFilter[] inputFilters = new InputFilter[1];
            //不允许输入空格
            inputFilters[0] = new SpaceInputFilter();
            mEtLoginPassword.setFilters(inputFilters);
        }
    }

    /**
     * Inflates one provider item, or returns null for a null info. Width 0 with weight 1 makes the
     * items in a row share it equally; three items each take a third.
     */
    private View getThirdLoginItemView(ThirdLoginInfo thirdLoginInfo) {
        if (thirdLoginInfo != null) {
            LayoutInflater inflater = getActivityContext().getLayoutInflater();
            final View layoutThirdLogin = inflater.inflate(Res.layout.nd_bottom_item_third_login,
                    null);
            if (layoutThirdLogin != null) {
                LinearLayout.LayoutParams actualParamsThirdLogin = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                actualParamsThirdLogin.weight = 1.0F;
                layoutThirdLogin.setLayoutParams(actualParamsThirdLogin);
                ImageView ivLoginItemIcon = (ImageView) layoutThirdLogin.findViewById(
                        Res.id.iv_login_item_icon);
                TextView tvLoginItemLabel = (TextView) layoutThirdLogin.findViewById(
                        Res.id.tv_login_item_label);
                // A non-positive icon id leaves the layout's default image in place.
                if (thirdLoginInfo.getIconRes() > 0) {
                    ivLoginItemIcon.setImageResource(thirdLoginInfo.getIconRes());
                }
                tvLoginItemLabel.setText(thirdLoginInfo.getLabel());

                // The tag is set only when a platform is known. Both click handlers ignore
                // untagged views, so an item without a platform is shown but does nothing.
                if (thirdLoginInfo.getPlatform() != null) {
                    layoutThirdLogin.setTag(thirdLoginInfo);
                }
                // With no theme, only the inner button reacts to clicks. With a theme, the whole
                // item is the click target.
                if (TextUtils.isEmpty(
                        SdkManager.getInstance()
                                .getAppInfo()
                                .getTheme())) {
                    final View actualThirdLogin = layoutThirdLogin.findViewById(
                            Res.id.nd_login_third_party_button);
                    if (thirdLoginInfo.getPlatform() != null) {
                        actualThirdLogin.setTag(thirdLoginInfo);
                    }
                    actualThirdLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                mPresenter.thirdLogin((ThirdLoginInfo) actualThirdLogin.getTag());
                            }
                        }
                    });
                } else {
                    layoutThirdLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                mPresenter.thirdLogin((ThirdLoginInfo) layoutThirdLogin.getTag());
                            }
                        }
                    });
                }
                return layoutThirdLogin;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Third-party providers are loaded if any fixed provider row exists or the app info asks for
     * generated items. The input listeners are attached after initLoginAccount, so its initial
     * fill of the account field does not trigger the password clearing.
     */
    private void initData() {
        mPresenter.initLoginAccount(mSpecialLoginAccount);
        if (mLayoutFb != null || mLayoutGoogle != null || mLayoutVk != null || (
                SdkManager.getInstance()
                        .getAppInfo() != null && SdkManager.getInstance().getAppInfo().isShowThirdLoginItems())) {
            mPresenter.loadThirdLoginList();
        }
        listenerInputChanged();
    }

    private void initView() {
        // 设置关闭按钮
        setCloseBtnUI();
        // Created here because every click handler wired below and in bindEvent calls into it.
        mPresenter = new LoginPresenterImpl(this, this.listener);
        mFindGuestLogin = (TextView) findViewById(Res.id.nd_user_login);//匿名登录
        if (mFindGuestLogin != null) {
            mFindGuestLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mFindGuestLogin.getPaint().setAntiAlias(true);
            //绑定事件
            mFindGuestLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.findGuestLogin();
                }
            });
        }
        mLayoutRegister = findViewById(Res.id.nd_tv_fast_register_link);
        mButtonRegister = findViewById(Res.id.nd_tv_fast_register_link_button);
        mLayoutGuest = (LinearLayout) findViewById(Res.id.nd_tv_guest_link);
        mButtonGuest = (LinearLayout) findViewById(Res.id.nd_tv_guest_link_button);
        mLayoutThirdLogin = (LinearLayout) findViewById(Res.id.nd_login_third_login);
        mButtonThirdLogin = (LinearLayout) findViewById(Res.id.nd_login_third_login_button);

        mLayoutFb = (LinearLayout) findViewById(Res.id.nd_ll_fb);
        mLayoutGoogle = (LinearLayout) findViewById(Res.id.nd_ll_google);
        mLayoutVk = (LinearLayout) findViewById(Res.id.nd_ll_vk);
        mIvPullDown = findViewById(Res.id.nd_iv_pull_down);
        mBtnLogin = (Button) findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mEtLoginAccount = (EditText) findViewById(Res.id.nd_et_login_account);
        mEtLoginPassword = (EditText) findViewById(Res.id.nd_et_login_password);
        mLvLoginHistory = (ListView) findViewById(Res.id.nd_lv_login_history);
        otherLoginView = findViewById(Res.id.nd_other_account_login);
        // The title is swapped only when the channel check and the app-info flag both hold.
        if (SdkManager.getInstance().isCopChannel() && SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance()
                .getAppInfo()
                .isCopU3dXMTChannel()) {
            TextView tv = (TextView) findViewById(Res.id.nd_tv_dialog_title);
            if (tv != null) {
                tv.setText(Res.string.nd_id_login_title);
            }
        }

        mLayoutLoginHistory = findViewById(Res.id.nd_layout_login_history);
        // The history panel and its empty state start INVISIBLE, so they keep their layout space
        // while hidden.
        mLayoutLoginHistory.setVisibility(View.INVISIBLE);
        mLoginHistoryNoContent = findViewById(Res.id.nd_tv_login_history_no_content);
        mLoginHistoryNoContent.setVisibility(View.INVISIBLE);
        layoutLoginButtons = (LinearLayout) findViewById(Res.id.nd_layout_buttons);

        // Returning true consumes every touch on the empty-history view, so touches on it do not
        // reach the views underneath.
        mLoginHistoryNoContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                return true;
            }
        });

        if (mLayoutRegister != null) {
            if (SdkManager.getInstance()
                    .getAppInfo()
                    .isShowFastLogin()) {
                mLayoutRegister.setVisibility(View.VISIBLE);
            } else {
                mLayoutRegister.setVisibility(View.GONE);
            }
        }

        if (mLayoutGuest != null) {
            if (SdkManager.getInstance()
                    .getAppInfo()
                    .isShowGuestLogin()) {
                mLayoutGuest.setVisibility(View.VISIBLE);
            } else {
                mLayoutGuest.setVisibility(View.GONE);
            }
        }

        // The entry button shows only when third-party login is on and items are not shown inline.
        // With inline items, showThirdLoginList reveals it later if there are more than three
        // providers.
        if (mLayoutThirdLogin != null) {
            if (SdkManager.getInstance()
                    .getAppInfo()
                    .isShowThirdLogin()) {
                if (SdkManager.getInstance()
                        .getAppInfo()
                        .isShowThirdLoginItems()) {
                    mLayoutThirdLogin.setVisibility(View.GONE);
                } else {
                    mLayoutThirdLogin.setVisibility(View.VISIBLE);
                }
            } else {
                mLayoutThirdLogin.setVisibility(View.GONE);
            }
        }
        versionTv = (TextView) findViewById(Res.id.nd_login_tv_version);
        if (versionTv != null) {
            versionTv.setText("V3.6.0.26051401");
        }
        ImageView logoIv = (ImageView) findViewById(Res.id.nd_iv_logo);
        LoginIconConfig.display(logoIv);

        // 忘记密码处理
        forgetPwd = findViewById(Res.id.nd_forget_pwd);
        // The forgot-password link appears only when a non-empty URL is configured. Otherwise it
        // is removed from layout.
        if (SdkManager.getInstance()
                .getAppInfo() != null && !TextUtils.isEmpty(
                SdkManager.getInstance()
                        .getAppInfo()
                        .getForgetPwdUrl())) {
            forgetPwd.setVisibility(View.VISIBLE);
            forgetPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.forgetPassword();
                }
            });
        } else {
            forgetPwd.setVisibility(View.GONE);
        }

        // 点击对话框空白处时收起登录历史
        if (SdkManager.getInstance()
                .isRootClickEnabled()) {
            mRootView = findViewById(Res.id.nd_dialog_main);
            mRootView.setOnClickListener(this);
        }
    }

    /**
     * Puts the caret after the last character, so "abc" gets selection 3. Empty text is skipped.
     */
    private void moveCursor(EditText et) {
        String username = et.getText()
                .toString();
        if (!TextUtils.isEmpty(username)) {
            et.setSelection(username.length());
        }
        //光标显示到末尾位置
    }

    /**
     * The close icon is hidden only when all four checks hold: no head listener, close icon off,
     * fast-login list off, and ACCOUNT as the main login type. In every other case it keeps its
     * layout visibility.
     */
    private void setCloseBtnUI() {
        // 不显示关闭按钮时的判断
        if (SdkManager.getInstance().getDialogHeadListener() == null
                && !SdkManager.getInstance().getAppInfo().isShowLoginCloseIcon()
                && !SdkManager.getInstance().getAppInfo().isShowFastLoginList()
                && SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.ACCOUNT) {
            View iv = findViewById(Res.id.nd_iv_dialog_close);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * View.setRotation exists only from API 11, so this is called only on those devices.
     */
    private void setRotationSdk11(boolean on) {
        mIvPullDown.setRotation(on ? 180 : 0);
    }

    /**
     * Below Honeycomb the arrow is turned by a zero-duration RotateAnimation with fillAfter, which
     * holds it at 180 or 0 degrees. The presenter refreshes the history entries only when the
     * panel opens.
     */
    @Override
    public void changeLayoutLoginHistoryVisibility(boolean isShow) {
        mLayoutLoginHistory.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (mIvPullDown != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation anim = new RotateAnimation(0, isShow ? 180 : 0,
                    /* 相对自己 */ Animation.RELATIVE_TO_SELF, 0.5f,
                    /* 相对自己 */ Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(0);// 动画持续时间，单位毫秒
            anim.setFillAfter(true);//标识动画是否结束后是否保持结束状态
            mIvPullDown.startAnimation(anim);
        } else if (mIvPullDown != null) {
            setRotationSdk11(isShow);
        }

        if (isShow) {
            mPresenter.refreshLoginHistory();
        }
    }

    @Override
    public void clearPassword() {
        mEtLoginPassword.setText("");
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
     */
    public boolean getLayoutLoinHistoryVisibility() {
        return mLayoutLoginHistory.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getPassword() {
        return mEtLoginPassword.getText()
                .toString();
    }

    @Override
    public EditText getPasswordEt() {
        return mEtLoginPassword;
    }

    @Override
    public String getUserName() {
        return mEtLoginAccount.getText()
                .toString();
    }

    @Override
    public EditText getUserNameEt() {
        return mEtLoginAccount;
    }

    /**
     * HIDE_NOT_ALWAYS keeps a keyboard that was forced open. Any failure is swallowed and the
     * keyboard is left as it is.
     */
    public void hideInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The window token is null before the field is attached to a window, and hiding is
            // skipped then.
            if (imm.isActive() && mEtLoginAccount.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(mEtLoginAccount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    public void listenerInputChanged() {
        mEtLoginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    changeLayoutLoginHistoryVisibility(false);
                }
            }
        });
        // Returning false lets the keyboard's default handling of the action still run after the
        // dropdown closes.
        mEtLoginAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    changeLayoutLoginHistoryVisibility(false);
                }
                return false;
            }
        });
        // Any change to the account text, including setUserName from the presenter, empties the
        // password field.
        mEtLoginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearPassword();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBack() {
        mPresenter.onBack();
    }

    /**
     * The fast-click guard covers only the ids that start a login, so taps on the arrow or
     * background are never throttled.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // 解决连点的问题
        if (vId == Res.id.nd_tv_guest_link || // 游客登录
                vId == Res.id.nd_tv_guest_link_button || // 游客登录
                vId == Res.id.nd_ll_fb || // facebook 登录
                vId == Res.id.nd_ll_google || // google+登录
                vId == Res.id.nd_ll_vk || // vk登录
                vId == Res.id.nd_tv_confirm_btn_confirm) {// 登录按钮
            if (ClickGuard.isFastClick()) {
                LogDebug.w("LoginDialog", "点击登录过快，已拦截！", getActivityContext());
                return;
            }
        }

        // Layouts carry paired ids. With an empty theme only the "_button" variants act; with a
        // theme only the plain ones do.
        if (TextUtils.isEmpty(
                SdkManager.getInstance()
                        .getAppInfo()
                        .getTheme())) {

            if (vId == Res.id.nd_tv_fast_register_link_button) { // 一键注册
                mPresenter.fastRegister();
            } else if (vId == Res.id.nd_tv_guest_link_button) { // 游客登录
                mPresenter.guestLogin();
            } else if (vId == Res.id.nd_login_third_login_button) { // 第三方登录
                mPresenter.showThirdLogin();
            }
        } else {
            if (vId == Res.id.nd_tv_fast_register_link) { // 一键注册
                mPresenter.fastRegister();
            } else if (vId == Res.id.nd_tv_guest_link) { // 游客登录
                mPresenter.guestLogin();
            } else if (vId == Res.id.nd_login_third_login) { // 第三方登录
                mPresenter.showThirdLogin();
            }
        }

        if (vId == Res.id.nd_ll_fb) {
            mPresenter.thirdLogin(mFacebookInfo);
        } else if (vId == Res.id.nd_ll_google) {
            mPresenter.thirdLogin(mGoogleInfo);
        } else if (vId == Res.id.nd_ll_vk) {
            mPresenter.thirdLogin(mVkInfo);
        } else if (vId == Res.id.nd_iv_pull_down) {
            // Focus is requested around the toggle so the account field holds focus while the list
            // is open. Losing that focus would close the list through the focus listener.
            hideInput();
            mEtLoginAccount.requestFocus();
            changeLayoutLoginHistoryVisibility(!getLayoutLoinHistoryVisibility());
            mEtLoginAccount.requestFocus();
            //光标显示到末尾位置
            moveCursor(mEtLoginAccount);
        } else if (vId == Res.id.nd_tv_confirm_btn_confirm) {
            mPresenter.login();
        } else if (vId == Res.id.nd_other_account_login) {
            // This dialog is closed first, then the other-account login opens with the same
            // listener.
            closeDialog();
            AccountLoginLauncher.showOtherAccountLogin(getActivityContext(), false, listener);
        } else if (vId == Res.id.nd_dialog_main) {
            if (getLayoutLoinHistoryVisibility()) {
                changeLayoutLoginHistoryVisibility(false);
            }
        }
    }

    /**
     * The order matters: views must be found before filters and click bindings are applied.
     * initData runs last because the presenter writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_account_login);
        initView();
        filterSpaceEditText();
        bindEvent();
        initData();
    }

    @Override
    public void setHistoryAdapter(LoginHistoryAdapter adapter) {
        mLvLoginHistory.setAdapter(adapter);
    }

    @Override
    public void setHistoryItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mLvLoginHistory.setOnItemClickListener(itemClickListener);
    }

    /**
     * Existing params are changed in place. If there are none, new MATCH_PARENT-wide params with
     * the given height are set.
     */
    @Override
    public void setHistoryListHeight(int height) {
        ViewGroup.LayoutParams params = mLayoutLoginHistory.getLayoutParams();
        if (params != null) {
            params.height = height;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mLayoutLoginHistory.setLayoutParams(params);
        }
    }

    @Override
    public void setLoginEnable(boolean enable) {
        mBtnLogin.setEnabled(enable);
    }

    /**
     * The other-account entry is shown exactly when the empty-history message is not. VISIBLE
     * hides it; INVISIBLE or GONE shows it.
     */
    @Override
    public void setNoLoginHistory(int visibility) {
        if (otherLoginView != null) {
            if (visibility == View.VISIBLE) {
                otherLoginView.setVisibility(View.GONE);
            } else {
                otherLoginView.setVisibility(View.VISIBLE);
            }
        }
        mLoginHistoryNoContent.setVisibility(visibility);
    }

    @Override
    public void setPassword(String password) {
        mEtLoginPassword.setText(password);
    }

    @Override
    public void setUserName(String name) {
        mEtLoginAccount.setText(name);
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> list) {
        if (list != null && !list.isEmpty()) {
            // Each matching platform reveals its fixed row and stores its info. A later entry for
            // the same platform overwrites the earlier one.
            for (ThirdLoginInfo info : list) {
                if (mLayoutGoogle != null && info != null
                        && info.getPlatform() == Platform.GOOGLE) {
                    mLayoutGoogle.setVisibility(View.VISIBLE);
                    mGoogleInfo = info;
                }
                if (mLayoutFb != null && info != null
                        && info.getPlatform() == Platform.FACEBOOK) {
                    mLayoutFb.setVisibility(View.VISIBLE);
                    mFacebookInfo = info;
                }
                if (mLayoutVk != null && info != null
                        && info.getPlatform() == Platform.VK) {
                    mLayoutVk.setVisibility(View.VISIBLE);
                    mVkInfo = info;
                }
            }

            // 显示三方登录按钮项
            NdAppInfo appInfo = SdkManager.getInstance()
                    .getAppInfo();
            if (appInfo != null && appInfo.isShowThirdLogin() && appInfo.isShowThirdLoginItems()
                    && layoutLoginButtons != null) {
                // Only the first three providers get generated items. For a list of five, three
                // items are added and the more-providers entry is made visible.
                for (int i = 0; i < list.size(); i++) {
                    if (i < 3) {
                        layoutLoginButtons.addView(getThirdLoginItemView(list.get(i)));
                    }
                }
                if (list.size() > 3 && mLayoutThirdLogin != null) {
                    mLayoutThirdLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
