/*
 * Carries the role data a game reports through ITXApi.reportData, built from create() with chained
 * setters. Unlike BGDataEntity, its string fields start as null and dataType starts at 0.
 * ITXDefaultChannel copies each field across unchanged.
 */
package com.prisara.union.entity;

public class ITXDataEntity {
    private String roleName, roleId, roleLevel, serverId, serverName;
    private int dataType;

    public static ITXDataEntity create() {
        return new ITXDataEntity();
    }

    public ITXDataEntity setRoleName(String roleName) { this.roleName = roleName; return this; }
    public ITXDataEntity setRoleId(String roleId) { this.roleId = roleId; return this; }
    public ITXDataEntity setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; return this; }
    public ITXDataEntity setServerId(String serverId) { this.serverId = serverId; return this; }
    public ITXDataEntity setServerName(String serverName) { this.serverName = serverName; return this; }
    public ITXDataEntity setDataType(int dataType) { this.dataType = dataType; return this; }

    public String getRoleName() { return roleName; }
    public String getRoleId() { return roleId; }
    public String getRoleLevel() { return roleLevel; }
    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }
    public int getDataType() { return dataType; }
}
