// Stand-in for the NetEase NIM SDK's TeamService, written from this app's calls; see README.
package com.netease.nimlib.sdk.team;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamService {

    /** The team of the data, or null; extServer is {"groupId": ...}. */
    public Team queryTeamBlock(String teamId) {
        JSONObject t = ImServer.team(teamId);
        if (t == null) return null;
        JSONObject ext = new JSONObject();
        ext.put("groupId", t.getString("groupId"));
        return new Team(teamId, t.getString("name"), t.getString("icon"), ext.toJSONString());
    }

    /** 803: no such team. */
    public InvocationFuture<Team> queryTeam(String teamId) {
        Team team = queryTeamBlock(teamId);
        return new InvocationFuture<>(team == null ? 803 : 200, team);
    }

    /** This account read the team message. */
    public void sendTeamMessageReceipt(IMMessage message) {
        if (ImClient.account != null && !ImClient.account.equals(message.getFromAccount())) {
            ((IMMessageImpl) message).readers.add(ImClient.account);
        }
    }
}
