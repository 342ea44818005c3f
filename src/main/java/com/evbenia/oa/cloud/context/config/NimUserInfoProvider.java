package com.evbenia.oa.cloud.context.config;

import android.content.Context;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;

/**
 * SDK 用户信息提供者，从 IM 用户缓存中读取
 */
public class NimUserInfoProvider implements UserInfoProvider {

    /**
     * The context is not needed: the user cache is static.
     */
    public NimUserInfoProvider(Context context) {
    }

    /**
     * Reads the SDK's local user cache only; an account not fetched yet gives null.
     */
    @Override
    public UserInfo getUserInfo(String account) {
        // Returns whatever IMUserHelper holds for the account; the context passed to the
        // constructor is not kept.
        return IMUserHelper.getUserInfo(account);
    }
}
