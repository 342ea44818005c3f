// Stand-in for the NetEase NIM SDK's NIMClient, written from this app's calls; see README.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {

    private NIMClient() {
    }

    /** Starts a fresh client (a new app process) keeping the options; with a login info it logs in as AuthService.login does. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        ImClient.reset();
        ImClient.context = context;
        ImClient.options = options;
        if (loginInfo != null) {
            new AuthService().login(loginInfo);
        }
    }

    /** The services keep no state of their own (ImClient and ImServer do), so each call makes one. */
    public static <T> T getService(Class<T> service) {
        try {
            return service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(service.getName(), e);
        }
    }
}
