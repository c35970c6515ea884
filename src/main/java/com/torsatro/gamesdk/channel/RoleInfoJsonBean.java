package com.torsatro.gamesdk.channel;

/**
 * uploadRole data for the channel's role report.
 */
public class RoleInfoJsonBean {
    private String roleName;
    private String charId;
    private String level;
    private String power;
    private String serverId;
    private String serverName;

    public String getRoleName() {
        return roleName;
    }

    public String getCharId() {
        return charId;
    }

    public String getLevel() {
        return level;
    }

    public String getPower() {
        return power;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
