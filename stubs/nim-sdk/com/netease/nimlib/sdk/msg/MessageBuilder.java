// Stand-in for the NetEase NIM SDK's MessageBuilder, written from this app's calls; see README.
// Messages are outgoing ones of the logged-in account, made now (ImServer.send rewrites the sender).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import java.io.File;

/**
 * Builds messages as this program's IMMessageImpl objects, not the SDK's own message classes; each
 * factory sets only the session, type and content or attachment, and createEmptyMessage gives an
 * anchor with a fixed time and no uuid.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** Only a time anchor for queries: it has no uuid. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.undef);
        m.uuid = null;
        m.time = time;
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.text);
        m.content = text;
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.image);
        m.attachment = new ImageAttachment(file);
        return m;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.file);
        m.attachment = new FileAttachment(file, displayName);
        return m;
    }

    /** width and height are not kept: nothing reads them. */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration, int width, int height, String displayName) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.video);
        m.attachment = new VideoAttachment(file, duration, displayName);
        return m;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.audio);
        m.attachment = new AudioAttachment(file, duration);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.tip);
    }

    /** A new message with the same content and attachment (its url), to another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        IMMessageImpl from = (IMMessageImpl) message;
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, from.getMsgType());
        m.content = from.content;
        m.attachment = from.attachment instanceof FileAttachment ? ((FileAttachment) from.attachment).copy() : from.attachment;
        m.setRemoteExtension(from.getRemoteExtension());
        return m;
    }
}
