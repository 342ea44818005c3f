// Stand-in for the NetEase NIM SDK's MsgService, written from this app's calls; see README.
// Codes: 200 success, 408 not logged in, 414 attachment file unreadable, 404 download source
// missing, 508 revoke refused (not the sender, or 2 minutes passed).
package com.netease.nimlib.sdk.msg;

import android.net.Uri;

import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the SDK, whose MsgService talks to NetEase's servers over the network, this class answers
 * from state in the same process: ImServer stands for the service and ImClient.local() for this
 * client's stored messages. Each call does its work before returning, and the InvocationFuture it
 * returns only posts the already known code to the main looper.
 */
public class MsgService {

    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new InvocationFuture<>(200, ImClient.recents());
    }

    /** Messages of this session are not counted as unread, and its count is cleared. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        ImClient.setChatting(account, sessionType);
    }

    /**
     * Unlike the SDK, which uploads the message and reports the result later, this stores it in
     * the in-process ImServer at once and sets its status to success or fail before returning.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        IMMessageImpl m = (IMMessageImpl) message;
        if (ImClient.account == null) {
            m.status = MsgStatusEnum.fail;
            return new InvocationFuture<>(408, null);
        }
        m.from = ImClient.account;
        try {
            ImServer.store(m);
        } catch (IOException e) {
            m.status = MsgStatusEnum.fail;
            return new InvocationFuture<>(414, null);
        }
        m.status = MsgStatusEnum.success;
        keep(m, true);
        return new InvocationFuture<>(200, null);
    }

    /** Kept by this client only; notify tells the recent contact observers. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        keep((IMMessageImpl) message, notify);
        return new InvocationFuture<>(200, null);
    }

    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        if (ImClient.account == null) return new InvocationFuture<>(408, null);
        if (!ImClient.account.equals(message.getFromAccount()) || System.currentTimeMillis() - message.getTime() >= 2 * 60 * 1000) {
            return new InvocationFuture<>(508, null);
        }
        ImServer.remove(message.getUuid());
        ImClient.local().remove(ImClient.held(message.getUuid()));
        return new InvocationFuture<>(200, null);
    }

    /** This account read the P2P session up to the message. */
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        for (IMMessageImpl m : ImServer.visible(ImClient.account)) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.getSessionId().equals(sessionId)
                    && m.getDirect() == MsgDirectionEnum.In && m.getTime() <= message.getTime()) {
                m.readers.add(ImClient.account);
            }
        }
        return new InvocationFuture<>(200, null);
    }

    /** What this client holds. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return new InvocationFuture<>(200, select(ImClient.local(), null, anchor, 0, direction, limit, asc));
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit, boolean asc) {
        return new InvocationFuture<>(200, select(ImClient.local(), types, anchor, toTime, direction, limit, asc));
    }

    /** The service's history; with persist this client keeps what it pulled. */
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        if (ImClient.account == null) return new InvocationFuture<>(408, null);
        List<IMMessageImpl> source = new ArrayList<>();
        for (IMMessageImpl m : ImServer.visible(ImClient.account)) {
            IMMessageImpl held = ImClient.held(m.getUuid());
            source.add(held != null ? held : m);
        }
        List<IMMessage> result = select(source, null, anchor, toTime, direction, limit, false);
        for (IMMessage m : result) {
            if (persist && ImClient.held(m.getUuid()) == null) ImClient.local().add((IMMessageImpl) m);
        }
        return new InvocationFuture<>(200, result);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return new InvocationFuture<>(200, queryMessageListByUuidBlock(uuids));
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (String uuid : uuids) {
            IMMessage m = ImClient.held(uuid);
            if (m != null) list.add(m);
        }
        return list;
    }

    public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
        for (IMMessage m : new ArrayList<>(ImClient.local())) {
            if (m.getSessionType() == sessionType && m.getSessionId().equals(sessionId)) ImClient.local().remove(m);
        }
    }

    public void clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync) {
        ImServer.clear(ImClient.account, sessionType, sessionId);
    }

    /**
     * Copies the attachment from its url to getPathForSave(), posting progress, then the message with
     * AttachStatusEnum transferred (or fail) to observeMsgStatus. thumb is not told apart: no thumbnails.
     */
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // The SDK downloads the attachment from the server over HTTP; here the url's path is
        // opened as a local file and copied.
        IMMessageImpl m = (IMMessageImpl) message;
        FileAttachment a = (FileAttachment) m.getAttachment();
        m.attachStatus = AttachStatusEnum.fail;
        if (a.getUrl() != null) {
            File src = new File(Uri.parse(a.getUrl()).getPath());
            File target = new File(a.getPathForSave());
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    ImClient.notify(ImClient.PROGRESS, new AttachmentProgress(m.getUuid(), done, src.length()));
                }
                m.attachStatus = AttachStatusEnum.transferred;
            } catch (IOException e) {
                target.delete();
            }
        }
        ImClient.notify(ImClient.MSG_STATUS, m);
        return new InvocationFuture<>(m.attachStatus == AttachStatusEnum.transferred ? 200 : 404, null);
    }

    private static void keep(IMMessageImpl m, boolean notify) {
        if (ImClient.held(m.getUuid()) == null) ImClient.local().add(m);
        if (notify) ImClient.recentChanged(m.getSessionType(), m.getSessionId());
    }

    /**
     * The anchor's session by time from the anchor (QUERY_OLD: at or before it, down to toTime;
     * QUERY_NEW: at or after it, up to toTime; toTime 0 = no bound), the nearest limit of them,
     * newest first unless asc.
     */
    private static List<IMMessage> select(List<IMMessageImpl> source, List<MsgTypeEnum> types, IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long at = anchor.getTime();
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : source) {
            long t = m.getTime();
            boolean inRange = old ? t <= at && (toTime == 0 || t >= toTime) : t >= at && (toTime == 0 || t <= toTime);
            if (inRange && m.getSessionType() == anchor.getSessionType() && m.getSessionId().equals(anchor.getSessionId())
                    && !m.getUuid().equals(anchor.getUuid()) && (types == null || types.contains(m.getMsgType()))) {
                list.add(m);
            }
        }
        Collections.sort(list, Comparator.comparingLong(IMMessage::getTime));
        if (old) Collections.reverse(list);
        list = new ArrayList<>(list.subList(0, Math.min(limit, list.size())));
        if (old == asc) Collections.reverse(list);
        return list;
    }
}
