/*
 * Checks NdAppInfo's defaults and how its bind-alert and third-login switches decide the bind
 * policy for each platform. It also checks how the app id governs the forget-password URL and
 * validity.
 */
package com.nd.overseas.sdk;

import static org.junit.Assert.*;

import com.nd.overseas.third.login.entity.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdAppInfoTest {

    @Test
    public void defaultsAndBindPolicy() {
        NdAppInfo info = new NdAppInfo();
        assertEquals(MainLoginType.THIRD_LOGIN, info.getMainLoginType());
        // By default, a null platform and VTC get ALERT, while Facebook gets NONE.
        assertEquals(BindPolicy.ALERT, info.getPlatformBindPolicy(null));
        assertEquals(BindPolicy.ALERT, info.getPlatformBindPolicy(Platform.VTC));
        assertEquals(BindPolicy.NONE, info.getPlatformBindPolicy(Platform.FACEBOOK));
        // Turning off the email alert changes the null-platform case to NONE; VTC drops to NONE
        // only once third login is off.
        info.setShowBindEmailAlert(false);
        assertEquals(BindPolicy.NONE, info.getPlatformBindPolicy(null));
        info.setShowThirdLogin(false);
        assertEquals(BindPolicy.NONE, info.getPlatformBindPolicy(Platform.VTC));
    }

    @Test
    public void appIdForgetPasswordUrlAndValidity() {
        NdAppInfo info = new NdAppInfo();
        assertTrue(info.invalid());
        info.setForgetPwdUrl("http://localhost/pw");
        info.setAppId(302007);
        // With app id 302007, the URL gains pageflag=1; with -5, the getter returns null.
        assertTrue(info.getForgetPwdUrl().endsWith("pageflag=1"));
        info.setAppId(-5);
        assertNull(info.getForgetPwdUrl());
        info.setAppKey("k");
        // With a key set, app id -5 counts as valid but 0 does not.
        assertFalse(info.invalid());
        info.setAppId(0);
        assertTrue(info.invalid());
    }
}
