// Stand-in for the vendor account SDK's signed-in user: account id, name, session token, login
// type, email and the cached third-party bindings (filled by RequestService).
package com.nd.overseas.sdk;

import com.nd.overseas.third.login.entity.Platform;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NdUserInfo {
    private final String uid;
    private final String userName;
    private final String token;
    private final int loginType;
    private String email;
    private int bindThirdPlatformType = -1;
    private final List<PlatformBindInfo> hasBindPlatformList = new ArrayList<>();
    private final List<PlatformBindInfo> unBindPlatformList = new ArrayList<>();
    private final HashMap<Platform, String> thirdAccountList = new HashMap<>();

    /** loginType: 0 account, 1 guest, else the Platform code of a third-party login. */
    public NdUserInfo(String uid, String userName, String token, int loginType) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getBindThirdPlatformType() {
        return bindThirdPlatformType;
    }

    public void setBindThirdPlatformType(int type) {
        this.bindThirdPlatformType = type;
    }

    public List<PlatformBindInfo> getHasBindPlatformList() {
        return hasBindPlatformList;
    }

    public List<PlatformBindInfo> getUnBindPlatformList() {
        return unBindPlatformList;
    }

    public void cleanHasBindPlatform() {
        hasBindPlatformList.clear();
        thirdAccountList.clear();
    }

    public void cleanUnBindPlatform() {
        unBindPlatformList.clear();
    }

    public HashMap<Platform, String> getThirdAccountList() {
        return thirdAccountList;
    }

    public JSONObject toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("uid", uid);
            o.put("userName", userName);
            o.put("token", token);
            o.put("loginType", loginType);
            o.put("email", email == null ? "" : email);
            return o;
        } catch (Exception e) {
            return null;
        }
    }
}
