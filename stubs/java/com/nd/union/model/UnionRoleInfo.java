// Stand-in for the vendor union SDK's game role model.
package com.nd.union.model;

public class UnionRoleInfo {
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String zoneId;
}
