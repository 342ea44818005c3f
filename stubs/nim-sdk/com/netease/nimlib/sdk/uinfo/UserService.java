// Stand-in for the NetEase NIM SDK's UserService, written from this app's calls; see README.
package com.netease.nimlib.sdk.uinfo;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserService {

    /** From the cache filled by fetchUserInfo; null for an account not fetched yet. */
    public NimUserInfo getUserInfo(String account) {
        return ImClient.users.get(account);
    }

    /** The known accounts among them (name = realName, extension {"id": OA user id}); 404 if none. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            JSONObject u = ImServer.user(account);
            if (u == null) continue;
            NimUserInfo info = new NimUserInfo(account, u.getString("realName"), u.getString("avatar"),
                    Collections.<String, Object>singletonMap("id", u.getString("id")));
            ImClient.users.put(account, info);
            list.add(info);
        }
        return new InvocationFuture<>(list.isEmpty() ? 404 : 200, list);
    }
}
