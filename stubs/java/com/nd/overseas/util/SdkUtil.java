// Stand-in for the vendor account SDK's platform list helpers.
package com.nd.overseas.util;

import com.nd.overseas.internal.SdkManager;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SdkUtil {

    /**
     * JSON array of the signed-in user's platforms: {"thirdType","thirdId","thirdAccount","isBind"};
     * onlyBound leaves out the unbound ones.
     */
    public static String thirdPlatformListToString(boolean onlyBound) throws Exception {
        JSONArray arr = new JSONArray();
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        if (user != null) {
            for (PlatformBindInfo b : user.getHasBindPlatformList()) {
                arr.put(new JSONObject().put("thirdType", b.getThirdType()).put("thirdId", b.getThirdId())
                        .put("thirdAccount", b.getThirdAccount()).put("isBind", true));
            }
            if (!onlyBound) {
                for (PlatformBindInfo b : user.getUnBindPlatformList()) {
                    arr.put(new JSONObject().put("thirdType", b.getThirdType()).put("isBind", false));
                }
            }
        }
        return arr.toString();
    }

    /**
     * The local platform modules the server list enables, in local order; without filterByServer
     * every local module.
     */
    public static List<ThirdLoginInfo> parsePlatformList(List<ThirdLoginInfo> local, List<Integer> server, boolean filterByServer) {
        List<ThirdLoginInfo> out = new ArrayList<>();
        for (ThirdLoginInfo info : local) {
            if (info != null && info.getPlatform() != null
                    && (!filterByServer || (server != null && server.contains(info.getPlatform().getCode())))) {
                out.add(info);
            }
        }
        return out;
    }
}
