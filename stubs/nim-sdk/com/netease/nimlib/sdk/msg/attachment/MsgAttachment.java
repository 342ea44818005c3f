// Stand-in for the NetEase NIM SDK's MsgAttachment, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
