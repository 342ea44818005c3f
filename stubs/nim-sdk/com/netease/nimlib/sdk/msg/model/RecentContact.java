// Stand-in for the NetEase NIM SDK's RecentContact, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class RecentContact {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final long time;
    private final int unreadCount;

    /** last: the latest message of the session. */
    public RecentContact(String contactId, SessionTypeEnum sessionType, IMMessage last, int unreadCount) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.time = last.getTime();
        this.unreadCount = unreadCount;
        MsgTypeEnum type = last.getMsgType();
        this.content = type == MsgTypeEnum.image ? "[图片]" : type == MsgTypeEnum.audio ? "[语音]"
                : type == MsgTypeEnum.video ? "[视频]" : type == MsgTypeEnum.file ? "[文件]"
                : type == MsgTypeEnum.notification ? "[通知]" : last.getContent();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** Text and tips give their text; other messages a short label such as [图片]. */
    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
