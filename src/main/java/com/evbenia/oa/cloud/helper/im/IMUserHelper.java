/*
 * Wraps the NIM user and team services, both looked up once into static fields. Lookups come in
 * two forms: blocking calls that return the user or team directly, and calls that return an
 * InvocationFuture for the caller to attach a callback to. The fetch methods return null instead
 * of a future when given no accounts, so callers must check for null before attaching a callback.
 */
package com.evbenia.oa.cloud.helper.im;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.helper.Validate;

import java.util.ArrayList;
import java.util.List;

public final class IMUserHelper {

    private static final UserService userService = NIMClient.getService(UserService.class);
    private static final TeamService teamService = NIMClient.getService(TeamService.class);

    /**
     * 获取单个用户信息
     *
     * @param account
     * @return
     */
    public final static NimUserInfo getUserInfo(String account) {
        // Synchronous: returns the NimUserInfo directly rather than through a future.
        return userService.getUserInfo(account);
    }

    /**
     * 从网易云通信Server上获取用户信息
     *
     * @param accounts
     * @return
     */
    public final static InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // A null or empty account list returns null instead of calling the service.
        if (Validate.isEmpty(accounts))
            return null;

        return userService.fetchUserInfo(accounts);
    }

    public final static InvocationFuture<List<NimUserInfo>> fetchUserInfo(String account) {
        // A null or empty account returns null; otherwise the single account is wrapped in a
        // one-element list for the list overload.
        if (Validate.isEmpty(account))
            return null;

        List<String> accounts = new ArrayList<String>();
        accounts.add(account);
        return fetchUserInfo(accounts);
    }

    /**
     * 获取群组信息（阻塞）
     *
     * @param teamId
     * @return
     */
    public final static Team queryLocalTeam(String teamId) {
        // Blocks the calling thread until the team lookup returns; queryTeam below is the
        // future-based form.
        return teamService.queryTeamBlock(teamId);
    }

    public final static InvocationFuture<Team> queryTeam(String teamId) {
        return teamService.queryTeam(teamId);
    }
}
