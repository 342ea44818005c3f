// Stand-in for the NetEase NIM SDK's NimUserInfo, written from this app's calls; see README.
package com.netease.nimlib.sdk.uinfo.model;

import java.util.Map;

/**
 * A plain class here, unlike the NIM SDK, where NimUserInfo is an interface.
 */
public class NimUserInfo implements UserInfo {

    private final String account;
    private final String name;
    private final String avatar;
    private final Map<String, Object> extension;

    public NimUserInfo(String account, String name, String avatar, Map<String, Object> extension) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
        this.extension = extension;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public Map<String, Object> getExtensionMap() {
        return extension;
    }
}
