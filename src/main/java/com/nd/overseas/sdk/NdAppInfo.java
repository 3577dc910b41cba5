/*
 * Holds the game's SDK configuration as one mutable object: identity values (app id and key, API
 * hosts, device ids), login UI switches, payment switches and a bind policy per login platform.
 * Callers fill it through setters and other code reads it back through getters; most members are
 * plain field accessors whose defaults are set where each field is declared. A few members derive
 * state: setAppId also resets the forget-password URL, the bind-policy map is seeded in the
 * constructor and filtered by the third-login switch when read, and the default third-login list
 * can be appended to or rebuilt from ThirdManager. invalid() reports whether the app key or app id
 * was left unset.
 */
package com.nd.overseas.sdk;

import android.text.TextUtils;

import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NdAppInfo {

    //游戏appId
    private int appId;

    //游戏appKey
    private String appKey;

    private String payChannel;

    //API 地址
    private String apiHost;

    private boolean isSupportTokenLogin;

    /**
     * Pay mode starts at 0; the setter stores any int unchanged, with no range check.
     */
    private int samsungPayMode = 0;

    private String deviceIdentifier;
    private String uniDeviceId;

    /**
     * Starts at 0.0; nothing in this class reads it except the getter, so any meaning of zero is
     * up to the callers.
     */
    private double loginTimeOut = 0.0;

    public double getLoginTimeOut() {
        return loginTimeOut;
    }

    public void setLoginTimeOut(double loginTimeOut) {
        this.loginTimeOut = loginTimeOut;
    }

    /**
     * The backing field mMainLoginType is declared further down with the default
     * MainLoginType.THIRD_LOGIN, so this returns that value until the setter is called.
     */
    public MainLoginType getMainLoginType() {
        return mMainLoginType;
    }

    public void setMainLoginType(MainLoginType mainLoginType) {
        this.mMainLoginType = mainLoginType;
    }

    /**
     * Defaults to false, from the field declared near the end of the class.
     */
    public boolean isCloseLoginLoading() {
        return closeLoginLoading;
    }

    /**
     * 关闭登录等待框
     */
    public void setCloseLoginLoading(boolean close) {
        this.closeLoginLoading = close;
    }

    private String theme;

    private boolean debug = false;
    private boolean showNotch = true;
    private boolean showLoginCloseIcon = true;
    private boolean showFastLogin = true;
    private boolean showThirdLogin = true;
    private boolean showThirdLoginItems = false;
    private boolean showGuestLogin = true;

    private boolean defaultGuestLogin = false;
    private boolean vtcLoginBehind = true;
    //游客支付开关，默认开启
    private boolean isGuestPay = true;

    /**
     * Bind policy per login platform. A null key is allowed by HashMap and is used as its own
     * entry. It is read only through getPlatformBindPolicy, which turns a missing entry into NONE.
     */
    private Map<Platform, BindPolicy> policyMap = new HashMap<Platform, BindPolicy>();

    /**
     * The constructor seeds exactly two entries, the null key and Platform.VTC, both with ALERT;
     * every other platform has no entry until one is put.
     */
    public NdAppInfo() {
        // 默认对邮箱(null)和VTC绑定弹出提示
        BindPolicy policy = BindPolicy.ALERT;
        policyMap.put(null, policy);
        policyMap.put(Platform.VTC, policy);
    }

    private String fbLoginWithPermissions;

    private String apiHostInner;
    /**
     * Stays null until a setter or addDefaultThirdLoginList creates it, so readers must handle
     * null; isDefaultThirdLoginEmpty treats null and empty the same way.
     */
    private List<Platform> defThirdLoginList;
    //客户自定义文案
    private Map<String, String[][]> customerTextMap;
    //是否使用okHttp，默认开启
    private boolean isOkHttp = true;

    private MainLoginType mMainLoginType = MainLoginType.THIRD_LOGIN;
    private boolean showFastLoginList = false;
    private boolean showConfirmBeforeBind = true;
    private boolean showNonGuestBindDialog = true;
    private boolean showScreenshot = false;

    /**
     * 是否显示官方logo 默认true
     */
    private boolean showOfficialLogo = true;

    /**
     * 是否显示隐私协议
     */
    private boolean isShowPrivacyAgree = true;

    private boolean mdShadow;

    public void setShowNotch(boolean needNotch){
        showNotch = needNotch;
    }

    public boolean showNotch(){
        return showNotch;
    }

    private String forgetPwdUrl;

    public int getBindPlatformGiftRes() {
        return bindPlatformGiftRes;
    }

    public void setBindPlatformGiftRes(int bindPlatformGiftRes) {
        this.bindPlatformGiftRes = bindPlatformGiftRes;
    }

    private int bindPlatformGiftRes = 0;

    public boolean isShowGuestPayConfirmDialog() {
        return showGuestPayConfirmDialog;
    }

    public void setShowGuestPayConfirmDialog(boolean showGuestPayDialog) {
        this.showGuestPayConfirmDialog = showGuestPayDialog;
    }

    private boolean showGuestPayConfirmDialog = true;

    /**
     * Returns the stored list itself, not a copy, and it may be null.
     */
    public List<Platform> getDefaultThirdLoginList() {
        return defThirdLoginList;
    }

    /**
     * Keeps the caller's list reference. A later addDefaultThirdLoginList appends into that same
     * list object.
     */
    public void setDefaultThirdLoginList(List<Platform> defThirdLoginList) {
        this.defThirdLoginList = defThirdLoginList;
    }

    public boolean isDefaultThirdLoginEmpty() {
        // The field is read once into a local, so the null test and the isEmpty call check the
        // same list.
        List<Platform> defThirdLoginList = this.defThirdLoginList;
        return defThirdLoginList == null || defThirdLoginList.isEmpty();
    }

    /**
     * Appends the given platforms in order without removing duplicates. For example, if the list
     * is [A], then add(A, B) gives [A, A, B]. A null or empty argument changes nothing and does
     * not create the list.
     */
    public void addDefaultThirdLoginList(Platform... platforms) {
        if (platforms == null || platforms.length == 0) {
            return;
        }

        // Creates the list lazily, only when there is at least one platform to add.
        if (defThirdLoginList == null) {
            defThirdLoginList = new ArrayList<>();
        }

        for (int i = 0; i < platforms.length; i++) {
            defThirdLoginList.add(platforms[i]);
        }

    }

    /**
     * Replaces the default list with the platforms of every ThirdLoginInfo registered in
     * ThirdManager. The order follows the iteration order of the returned set.
     */
    public void setAllDefaultThirdLoginList() {
        Set<ThirdLoginInfo> list = ThirdManager.getThirdLoginInfos();
        // When nothing is registered, the method returns early and keeps whatever list was set
        // before, instead of clearing it.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Builds a fresh list, so earlier entries are dropped and a list passed to
        // setDefaultThirdLoginList is not modified.
        defThirdLoginList = new ArrayList<>();
        for (ThirdLoginInfo info : list) {
            // Null entries in the set are skipped, not added.
            if (info != null) {
                defThirdLoginList.add(info.getPlatform());
            }
        }
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayChannel() {
        return payChannel;
    }

    /**
     * Setting the app id also overwrites forgetPwdUrl. Two specific ids get a fixed URL, and every
     * other id sets it to null.
     */
    public void setAppId(int appId) {
        this.appId = appId;
        if (appId == 302007) {
            this.forgetPwdUrl = "https://account.gamesdk.example/v3/Handler/?business=Common&action=redirect&pageflag=1";
        } else if (appId == 303000) {
            this.forgetPwdUrl = "https://account.gamesdk.example/v3/forgetpwV2.htm";
        } else {
            // This clears any URL set earlier through setForgetPwdUrl. A custom URL must therefore
            // be set after setAppId, or it is lost.
            this.forgetPwdUrl = null;
        }
    }

    public int getAppId() {
        return appId;
    }

    public void setSamsungPayMode(int samsungPayMode){
        this.samsungPayMode = samsungPayMode;
    }

    public int getSamsungPayMode(){
        return samsungPayMode;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHostInner(String apiHostInner) {
        this.apiHostInner = apiHostInner;
    }

    public String getApiHostInner() {
        return apiHostInner;
    }

    public void setSupportTokenLogin(boolean isSupportTokenLogin) {
        this.isSupportTokenLogin = isSupportTokenLogin;
    }

    public boolean isSupportTokenLogin() {
        return isSupportTokenLogin;
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setUniDeviceId(String uniDeviceId) {
        this.uniDeviceId = uniDeviceId;
    }

    public String getUniDeviceId() {
        return uniDeviceId;
    }

    public void setDefaultGuestLogin(boolean defaultGuestLogin) {
        this.defaultGuestLogin = defaultGuestLogin;
    }

    public boolean isDefaultGuestLogin() {
        return defaultGuestLogin;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * Replaces the Platform.VTC entry seeded by the constructor. Passing null stores null, which
     * getPlatformBindPolicy then reports as NONE.
     */
    public void setVtcBindPolicy(BindPolicy policy) {
        policyMap.put(Platform.VTC, policy);
    }

    public void setVtcLoginBehind(boolean vtcLoginBehind) {
        this.vtcLoginBehind = vtcLoginBehind;
    }

    public boolean isVtcLoginBehind() {
        return vtcLoginBehind;
    }

    public void setShowFastLogin(boolean show) {
        this.showFastLogin = show;
    }

    public boolean isShowFastLogin() {
        return showFastLogin;
    }

    public void setShowFastLoginList(boolean showFastLoginList) {
        this.showFastLoginList = showFastLoginList;
    }

    public boolean isShowFastLoginList() {
        return showFastLoginList;
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon){
        this.showLoginCloseIcon = showLoginCloseIcon;
    }
    public boolean isShowLoginCloseIcon(){
        return showLoginCloseIcon;
    }

    /**
     * Writes the null-key entry: true stores ALERT and false stores NONE. Reading it back through
     * getPlatformBindPolicy(null) still depends on showThirdLogin.
     */
    public void setShowBindEmailAlert(boolean show) {
        policyMap.put(null, show ? BindPolicy.ALERT : BindPolicy.NONE);
    }

    public void setShowThirdLogin(boolean showThirdLogin) {
        this.showThirdLogin = showThirdLogin;
    }

    public boolean isShowThirdLogin() {
        return showThirdLogin;
    }

    public void setShowThirdLoginItems(boolean showThirdLoginItems) {
        this.showThirdLoginItems = showThirdLoginItems;
    }

    public boolean isShowThirdLoginItems() {
        return showThirdLoginItems;
    }

    public void setShowGuestLogin(boolean show) {
        this.showGuestLogin = show;
    }

    public boolean isShowGuestLogin() {
        return showGuestLogin;
    }


    /**
     * Looks up the platform's policy and falls back to NONE. With the constructor's defaults,
     * Platform.VTC gives ALERT, null gives ALERT, and any other platform has no entry and gives
     * NONE.
     */
    public BindPolicy getPlatformBindPolicy(Platform platform) {
        BindPolicy policy = policyMap.get(platform);
        // When showThirdLogin is false, every platform, including the null key, gives NONE
        // whatever is stored in the map. The map entries stay intact and take effect again once
        // third login is turned back on.
        if (policy == null || !showThirdLogin) {
            return BindPolicy.NONE;
        }
        return policy;
    }

    public void setFbLoginWithPermissions(String fbLoginWithPermissions) {
        this.fbLoginWithPermissions = fbLoginWithPermissions;
    }

    public String getFbLoginWithPermissions() {
        return fbLoginWithPermissions;
    }

    public Map<String, String[][]> getCustomerTextMap() {
        return customerTextMap;
    }

    public void setCustomerTextMap(Map<String, String[][]> customerTextMap) {
        this.customerTextMap = customerTextMap;
    }

    /**
     * The backing field isLite is declared below with no initializer, so it is false until this is
     * called.
     */
    public void setLite(boolean isLite) {
        this.isLite = isLite;
    }

    public boolean isLite() {
        return isLite;
    }

    public void setOkHttp(boolean okHttp) {
        isOkHttp = okHttp;
    }

    public boolean isOkHttp() {
        return isOkHttp;
    }

    public boolean isShowConfirmBeforeBind() {
        return showConfirmBeforeBind;
    }

    public void setShowConfirmBeforeBind(boolean showConfirmBeforeBind) {
        this.showConfirmBeforeBind = showConfirmBeforeBind;
    }

    private boolean isLite;

    public boolean isShowNonGuestBindDialog() {
        return showNonGuestBindDialog;
    }

    public void setShowNonGuestBindDialog(boolean set) {
        this.showNonGuestBindDialog = set;
    }

    /**
     * 设置是否保存当前facebook用户头像到缓存，默认false不保存。
     */
    public void setShouldSaveFBPhotoPic(boolean savePhoto){
        shouldSaveFBPhotoPic = savePhoto;
    }

    /**
     * 获取是否保存Facebook用户头像到本地缓存
     */
    public boolean isShouldSaveFBPhotoPic(){
        return shouldSaveFBPhotoPic;
    }

    public boolean isShowScreenshot() {
        return showScreenshot;
    }

    /**
     * 是否显示截图按钮
     */
    public void setShowScreenshot(boolean showScreenshot) {
        this.showScreenshot = showScreenshot;
    }

    /**
     * Defaults to false; this is the value returned by isShouldSaveFBPhotoPic above.
     */
    private boolean shouldSaveFBPhotoPic = false;

    /**
     * Defaults to true, unlike most of the nearby optional features.
     */
    private boolean isPreGetPlatformInfo = true;

    public void setPreGetPlatformInfo(boolean value){
        isPreGetPlatformInfo = value;
    }
    public boolean isPreGetPlatformInfo(){
        return isPreGetPlatformInfo;
    }

    /**
     * Both sides default to 50. The setters accept any int, including zero or negative values,
     * without validation.
     */
    private int thirdFbPhotoWidth = 50;
    private int thirdFbPhotoHeight = 50;

    public void setThirdFbPhotoWidth(int width){
        thirdFbPhotoWidth = width;
    }

    public int getThirdFbPhotoWidth(){
        return thirdFbPhotoWidth;
    }

    public void setThirdFbPhotoHeight(int height){
        thirdFbPhotoHeight = height;
    }

    public int getThirdFbPhotoHeight(){
        return thirdFbPhotoHeight;
    }

    public void setShowOfficialLogo(boolean showOfficialLogo) {
        this.showOfficialLogo = showOfficialLogo;
    }

    public boolean isShowOfficialLogo() {
        return showOfficialLogo;
    }

    public void setGuestPay(boolean guestPay) {
        isGuestPay = guestPay;
    }

    public boolean isGuestPay() {
        return isGuestPay;
    }

    /**
     * Both of the following InUs switches default to false.
     */
    private boolean showCancellationInUs = false;

    public void setShowCancellationInUs(boolean showCancellationInUs) {
        this.showCancellationInUs = showCancellationInUs;
    }

    public boolean isShowCancellationInUs() {
        return showCancellationInUs;
    }

    private boolean showUnBindInUs = false;

    public void setShowUnBindInUs(boolean showUnBindInUs) {
        this.showUnBindInUs = showUnBindInUs;
    }

    public boolean isShowUnBindInUs() {
        return showUnBindInUs;
    }

    public boolean isShowPrivacyAgree() {
        return isShowPrivacyAgree;
    }

    public void setShowPrivacyAgree(boolean isShowPrivacyAgree) {
        this.isShowPrivacyAgree = isShowPrivacyAgree;
    }

    /**
     * Backing field for isCloseLoginLoading and setCloseLoginLoading near the top of the class.
     */
    private boolean closeLoginLoading = false;

    public void setMdShadow(boolean shadow) {
        mdShadow = shadow;
    }

    public boolean isMdShadow() {
        return mdShadow;
    }

    private boolean show99AccountAgree = true;

    /**
     * 账号隐私条款是否显示
     */
    public void setShow99AccountAgree(boolean show99AccountAgree) {
        this.show99AccountAgree = show99AccountAgree;
    }

    public boolean isShow99AccountAgree() {
        return show99AccountAgree;
    }

    private boolean isShowLoginInfoInUserCenter = true;

    public void setShowLoginInfoInUserCenter(boolean showLoginInfoInUserCenter){
        isShowLoginInfoInUserCenter = showLoginInfoInUserCenter;
    }

    public boolean isShowLoginInfoInUserCenter(){
        return isShowLoginInfoInUserCenter;
    }

    /**
     * Returns whichever was set last: the URL chosen by setAppId, or the one passed to
     * setForgetPwdUrl.
     */
    public String getForgetPwdUrl() {
        return forgetPwdUrl;
    }

    public void setForgetPwdUrl(String forgetPwdUrl) {
        this.forgetPwdUrl = forgetPwdUrl;
    }

    public boolean isHideNdLoginUI() {
        return isHideNdLoginUI;
    }

    public void setHideNdLoginUI(boolean hideNdLoginUI) {
        isHideNdLoginUI = hideNdLoginUI;
    }

    /**
     * Defaults to false; this is the value returned by isHideNdLoginUI above.
     */
    private boolean isHideNdLoginUI = false;

    private boolean showAccountLogin = true;

    public boolean isShowAccountLogin() {
        return showAccountLogin;
    }

    public void setShowAccountLogin(boolean showAccountLogin) {
        this.showAccountLogin = showAccountLogin;
    }

    /**
     * Defaults to false, so the new payment path is opt-in.
     */
    private boolean useSDKPaymentNew = false;

    public boolean isUseSDKPaymentNew() { return useSDKPaymentNew; }

    public void setUseSDKPaymentNew(boolean useSDKPaymentNew) { this.useSDKPaymentNew = useSDKPaymentNew; }

    private boolean isShowPaymentChannel = false;

    public boolean isShowPaymentChannel() {
        return isShowPaymentChannel;
    }

    public void setShowPaymentChannel(boolean showPaymentChannel) {
        isShowPaymentChannel = showPaymentChannel;
    }

    private boolean useGameIconForGoods = true;

    public boolean isUseGameIconForGoods() {
        return useGameIconForGoods;
    }
    /**
     * 是否使用游戏appicon做为商品图片
     *
     */
    public void setUseGameIconForGoods(boolean useGameIconForGoods) {
        this.useGameIconForGoods = useGameIconForGoods;
    }

    private boolean showFindAccount = true;

    public boolean isShowFindAccount() {
        return showFindAccount;
    }

    public void setShowFindAccount(boolean showFindAccount) {
        this.showFindAccount = showFindAccount;
    }

    private boolean showUserCenterChangeAccount = true;

    public boolean isShowUserCenterChangeAccount() {
        return showUserCenterChangeAccount;
    }

    public void setShowUserCenterChangeAccount(boolean showUserCenterChangeAccount) {
        this.showUserCenterChangeAccount = showUserCenterChangeAccount;
    }
    /**
     * 是否使用新的邮箱绑定
     */
    private boolean useNewEmailBind = false;

    public boolean isUseNewEmailBind() { return useNewEmailBind; }

    public void setUseNewEmailBind(boolean useNewEmailBind) { this.useNewEmailBind = useNewEmailBind; }


    public void setShowGameEndUserAgree(boolean isShow) {
        showGameEndUserAgree = isShow;
    }

    public boolean isShowGameEndUserAgree() {
        return showGameEndUserAgree;
    }

    public void setShowGamePrivacyPolicy(boolean isShow) {
        showGamePrivacyPolicy = isShow;
    }

    public boolean isShowGamePrivacyPolicy() {
        return showGamePrivacyPolicy;
    }

    public void setGameEndUserAgreeUrl(String url) {
        gameEndUserAgreeUrl = url;
    }

    public String getGameEndUserAgreeUrl() {
        return gameEndUserAgreeUrl;
    }

    public void setGamePrivacyPolicyUrl(String url) {
        gamePrivacyPolicyUrl = url;
    }

    public String getGamePrivacyPolicyUrl() {
        return gamePrivacyPolicyUrl;
    }

    /**
     * Both URLs start as non-null empty strings, and both show switches default to false.
     */
    private boolean showGameEndUserAgree = false;
    private boolean showGamePrivacyPolicy = false;
    private String gameEndUserAgreeUrl = "";
    private String gamePrivacyPolicyUrl = "";

    public boolean isUserNewGuestLogin() {
        return userNewGuestLogin;
    }

    public void setUserNewGuestLogin(boolean userNewGuestLogin) {
        this.userNewGuestLogin = userNewGuestLogin;
    }

    /**
     * Defaults to false; this is the value returned by isUserNewGuestLogin above.
     */
    private boolean userNewGuestLogin = false;

    public boolean isCopU3dXMTChannel() {
        return isCopU3dXMTChannel;
    }

    public void setIsCopU3dXMTChannel(boolean copU3dXMTChannel) {
        isCopU3dXMTChannel = copU3dXMTChannel;
    }

    /**
     * Defaults to false. Its setter is named setIsCopU3dXMTChannel rather than following the
     * isX/setX pattern used by the other flags.
     */
    private boolean isCopU3dXMTChannel = false;

    /**
     * Checks only the two identity values. The API hosts and the other settings are not examined.
     */
    public boolean invalid() {
        // TextUtils.isEmpty treats both null and "" as missing, and an appId of 0 is the int
        // field's default. So a new NdAppInfo is invalid until both setAppKey and setAppId are
        // called with real values.
        if (TextUtils.isEmpty(appKey) || appId == 0) {
            return true;
        }
        return false;
    }
}
