// Stand-in for the NetEase NIM SDK's CustomMessageConfig, written from this app's calls; see README.
// Only enableUnreadCount is acted on (a message without it is not counted as unread).
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enableUnreadCount = true;
    public boolean enablePush = true;
    public boolean enableRoaming = true;
}
