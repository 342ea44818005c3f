// Stand-in for the NetEase NIM SDK's message object behind IMMessage, written from this app's calls; see README.
// Fields are open to the stand-in service. Copies of one message (the sender's, the service's,
// each account's view) share the set of accounts that read it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IMMessageImpl implements IMMessage, Cloneable {

    public String uuid;
    public String sessionId;
    public String from;
    public MsgDirectionEnum direct = MsgDirectionEnum.Out;
    public long time = System.currentTimeMillis();
    public String content;
    public MsgAttachment attachment;
    public MsgStatusEnum status = MsgStatusEnum.sending;
    public AttachStatusEnum attachStatus = AttachStatusEnum.def;
    public CustomMessageConfig config;
    public Set<String> readers = new HashSet<>();
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private Map<String, Object> remoteExtension;
    private boolean msgAck;

    /** An outgoing message of the logged-in account, made now. */
    public IMMessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.uuid = UUID.randomUUID().toString().replace("-", "");
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.from = ImClient.account;
    }

    /** A copy with the same uuid and readers; a file attachment keeps its url but not the local path. */
    public IMMessageImpl copy() {
        try {
            IMMessageImpl m = (IMMessageImpl) clone();
            if (attachment instanceof FileAttachment) m.attachment = ((FileAttachment) attachment).copy();
            m.attachStatus = AttachStatusEnum.def;
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return from;
    }

    /** The sender's real name from the accounts. */
    @Override
    public String getFromNick() {
        return ImServer.nick(from);
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public void setMsgAck() {
        msgAck = true;
    }

    @Override
    public boolean needMsgAck() {
        return msgAck;
    }

    /** True once another account read the session up to this message. */
    @Override
    public boolean isRemoteRead() {
        return !readers.isEmpty();
    }

    @Override
    public int getTeamMsgAckCount() {
        return readers.size();
    }

    @Override
    public int getTeamMsgUnAckCount() {
        if (sessionType != SessionTypeEnum.Team || !msgAck) return 0;
        return Math.max(0, ImServer.members(sessionId).size() - 1 - readers.size());
    }
}
