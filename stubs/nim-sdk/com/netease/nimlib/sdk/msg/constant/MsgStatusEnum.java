// Stand-in for the NetEase NIM SDK's MsgStatusEnum, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /**
     * The SDK's enum also has draft, read and unread; only these three exist here.
     */
    sending, success, fail
}
