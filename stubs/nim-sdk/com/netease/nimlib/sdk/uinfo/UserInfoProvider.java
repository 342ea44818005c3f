// Stand-in for the NetEase NIM SDK's UserInfoProvider, written from this app's calls; see README.
// Only the user lookup; the notification parts of the SDK are not reproduced.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {

    UserInfo getUserInfo(String account);
}
