// Stand-in for the NetEase NIM SDK's LoginInfo, written from this app's calls; see README.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    /** The app key is not checked here. */
    public LoginInfo(String account, String token, String appKey) {
        this(account, token);
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
