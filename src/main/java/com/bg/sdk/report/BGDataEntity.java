/*
 * Holds one report's data type and role fields, set through chained setters, and flattens them
 * into the string map that report requests post. The role fields start as empty strings, so
 * toParams puts no null for a field that was never set. A setter that is given null still stores
 * null.
 */
package com.bg.sdk.report;

import java.util.HashMap;
import java.util.Map;

/** A role / action report: the data type and the role fields. */
public class BGDataEntity {
    private int dataType;
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";

    /**
     * Creates a blank entity whose data type is 0 until setDataType is called.
     */
    public static BGDataEntity create() {
        return new BGDataEntity();
    }

    public BGDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public BGDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public BGDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public BGDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public BGDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public BGDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public int getDataType() {
        return dataType;
    }

    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        // The int goes out as decimal text, so 31 becomes "31"; an unset type sends "0".
        params.put("data_type", "" + dataType);
        params.put("role_name", roleName);
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        return params;
    }
}
