// Stand-in for the NetEase NIM SDK's AuthServiceObserver, written from this app's calls; see README.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        ImClient.observe(ImClient.STATUS, observer, register);
    }
}
