// Stand-in for the NetEase NIM SDK's AuthService, written from this app's calls; see README.
package com.netease.nimlib.sdk.auth;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.StatusCode;

/**
 * A class here, unlike the NIM SDK, where AuthService is an interface obtained through
 * NIMClient.getService.
 */
public class AuthService {

    /** 200 and LOGINED when account and token match the data, else 302 (PWD_ERROR). */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        JSONObject user = ImServer.user(info.getAccount());
        boolean ok = user != null && user.getString("imToken").equals(info.getToken());
        if (ok) {
            ImClient.login(info.getAccount());
        }
        ImClient.notify(ImClient.STATUS, ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        return new InvocationFuture<>(ok ? 200 : 302, ok ? info : null);
    }

    public void logout() {
        if (ImClient.account == null) return;
        ImClient.login(null);
        ImClient.notify(ImClient.STATUS, StatusCode.UNLOGIN);
    }
}
