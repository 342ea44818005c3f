// Stand-in for the NetEase NIM SDK's Team, written from this app's calls; see README.
package com.netease.nimlib.sdk.team.model;

public class Team {

    private final String id;
    private final String name;
    private final String icon;
    private final String extServer;

    public Team(String id, String name, String icon, String extServer) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.extServer = extServer;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /** JSON of the team's server extension, here {"groupId": ...}. */
    public String getExtServer() {
        return extServer;
    }
}
