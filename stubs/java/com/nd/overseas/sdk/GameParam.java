// Stand-in for the vendor account SDK's game parameter (area, server, role) sent to web pages.
package com.nd.overseas.sdk;

import org.json.JSONObject;

public class GameParam {
    private final String areaCode;
    private final String serverId;
    private final String roleId;

    public GameParam(String areaCode, String serverId, String roleId) {
        this.areaCode = areaCode;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("GameArea", areaCode == null ? "" : areaCode);
            o.put("ServerId", serverId == null ? "" : serverId);
            o.put("RoleId", roleId == null ? "" : roleId);
        } catch (Exception ignore) {
        }
        return o.toString();
    }
}
