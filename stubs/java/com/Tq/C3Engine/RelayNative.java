// Stand-in for the engine's native relay (the JNI entry points of the game library). Each call is
// logged under the tag "RelayNative" with its arguments, so a run can read what the engine got.
// A successful login result makes the engine leave the login scene: the login video is closed
// and the wardrobe mount display starts.
package com.Tq.C3Engine;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import local.conquer.bootstrap.LoginVideoController;
import local.legendsreturn.ui.MountSlot;

public class RelayNative {
    private static final String TAG = "RelayNative";
    private static volatile String sResPath;

    private static void log(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    /** The version recorded in the resource folder (version.txt), else the package's version. */
    public static String nativeGetClientVersion() {
        log("nativeGetClientVersion");
        if (sResPath != null) {
            try {
                return new String(Files.readAllBytes(new File(sResPath, "version.txt").toPath()), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                Log.w(TAG, "no version.txt in " + sResPath);
            }
        }
        C3Activity activity = C3Activity.sInstance;
        return activity == null ? "" : activity.getVersionName();
    }

    public static void InitResPath(String resPath, String docPath) {
        log("InitResPath", resPath, docPath);
        sResPath = resPath;
    }

    public static void nativeChannelCommonSdkOnInit(int result) {
        log("nativeChannelCommonSdkOnInit", result);
    }

    public static void nativeChannelCommonSdkOnPay(int result) {
        log("nativeChannelCommonSdkOnPay", result);
    }

    public static void nativeChannelCommonSdkOnLogin(int nProtocol, String accountId, String accountName, String accessToken, String extra) {
        log("nativeChannelCommonSdkOnLogin", nProtocol, accountId, accountName, accessToken, extra);
        C3Activity activity = C3Activity.sInstance;
        if (nProtocol != 1 || activity == null) return;
        LoginVideoController.show(activity, false);
        try {
            MountSlot.start();
        } catch (Throwable t) {
            Log.e(TAG, "MountSlot.start failed", t);
        }
    }

    public static void nativeChannelCommonSdkOnSwitchAccount(int nProtocol, String accountId, String accountName, String accessToken, String extra) {
        log("nativeChannelCommonSdkOnSwitchAccount", nProtocol, accountId, accountName, accessToken, extra);
    }

    public static void nativeSetUnionToken(String token) {
        log("nativeSetUnionToken", token);
    }

    public static void nativeChannelCommonSdkOnExtraData(int result, String tag) {
        log("nativeChannelCommonSdkOnExtraData", result, tag);
    }

    public static void nativeChannelCommonSdkLoginTpy(int platform) {
        log("nativeChannelCommonSdkLoginTpy", platform);
    }

    public static void nativeChannelCommonSdkBinds(String binds) {
        log("nativeChannelCommonSdkBinds", binds);
    }
}
