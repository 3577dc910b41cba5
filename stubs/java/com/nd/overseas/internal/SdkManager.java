// Stand-in for the vendor account SDK's state holder: app settings (NdAppInfo), signed-in user,
// server settings, email info, pay-notify and analytics listeners, UI language.
package com.nd.overseas.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.nd.overseas.request.RequestService;
import com.nd.overseas.request.entity.EmailInfo;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.util.CommonUtils;
import com.nd.overseas.util.LogDebug;

import java.util.Locale;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    private Context context;
    private NdAppInfo appInfo;
    private NdUserInfo userInfo;
    private SdkSettings settings = new SdkSettings();
    private EmailInfo emailInfo;
    private OnPayNotifyListener onPayNotifyListener;
    private OnAnalyticsEventListener onAnalyticsEventListener;
    private String language;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, NdAppInfo info) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appInfo = info;
        userInfo = null;
        emailInfo = null;
        settings = new SdkSettings();
        String saved = CommonUtils.getSavedLanguage(context);
        if (saved != null) {
            setLanguage(context, saved, true, "saved");
        }
        if (info != null && info.isPreGetPlatformInfo()) {
            RequestService.requestPlatformList(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void v) {
                    LogDebug.d("SdkManager", "platform list " + code + " " + getResult(), null);
                }
            });
        }
    }

    public Context getContext() {
        return context;
    }

    public NdAppInfo getAppInfo() {
        return appInfo;
    }

    public NdUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(NdUserInfo userInfo) {
        this.userInfo = userInfo;
        this.emailInfo = null;
    }

    public void logout() {
        setUserInfo(null);
    }

    public SdkSettings getSettings() {
        return settings;
    }

    public EmailInfo getEmailInfo() {
        return emailInfo;
    }

    public void setEmailInfo(EmailInfo emailInfo) {
        this.emailInfo = emailInfo;
    }

    public OnPayNotifyListener getOnPayNotifyListener() {
        return onPayNotifyListener;
    }

    public void setOnPayNotifyListener(OnPayNotifyListener l) {
        onPayNotifyListener = l;
    }

    public OnAnalyticsEventListener getOnAnalyticsEventListener() {
        return onAnalyticsEventListener;
    }

    public void setOnAnalyticsEventListener(OnAnalyticsEventListener l) {
        onAnalyticsEventListener = l;
    }

    /** No dialog header listener is registered in this game. */
    public Object getDialogHeadListener() {
        return null;
    }

    /** This game is not a cooperation channel. */
    public boolean isCopChannel() {
        return false;
    }

    public boolean isRootClickEnabled() {
        return false;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Applies lan ("en", "en_us", "pt-BR") to the SDK UI now (apply) and keeps it for the session.
     * An empty language is refused with IllegalArgumentException.
     */
    public void setLanguage(Context ctx, String lan, boolean apply, String source) {
        if (lan == null || lan.trim().isEmpty()) {
            throw new IllegalArgumentException("language is empty (" + source + ")");
        }
        String[] parts = lan.trim().split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
        language = lan;
        if (apply && ctx != null) {
            Resources res = ctx.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
