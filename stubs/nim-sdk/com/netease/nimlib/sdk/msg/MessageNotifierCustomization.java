// Stand-in for the NetEase NIM SDK's MessageNotifierCustomization, written from this app's calls; see README.
// Status bar notifications are not reproduced, so nothing calls it here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {

    String makeNotifyContent(String nick, IMMessage message);

    String makeTicker(String nick, IMMessage message);

    String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
