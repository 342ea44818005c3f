// Stand-in for the NetEase IM cloud behind the NIM SDK, written from this app's calls; see README.
// Accounts and teams come from stubs/data/oa.json (system property stub.data overrides the path);
// the static methods marked "other side" let a test or the start command act as another account.
package com.netease.nimlib.sdk;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImServer {

    private static JSONObject data;
    /** Every message on the service, as its sender sent it (sessionId = the addressee). */
    private static final List<IMMessageImpl> messages = new ArrayList<>();
    /** account|uuid of messages an account cleared from its server history. */
    private static final Set<String> cleared = new HashSet<>();
    /** account|sessionType|sessionId -> unread count. */
    private static final Map<String, Integer> unread = new HashMap<>();

    private ImServer() {
    }

    // ------------------------------------------------ other side (tests, start command)

    /** Fresh service state (data reread, no messages), and a fresh client that is logged out. */
    public static void reset() {
        data = null;
        messages.clear();
        cleared.clear();
        unread.clear();
        ImClient.reset();
    }

    /** fromAccount sends a message built with MessageBuilder; the app receives it if it is an addressee. */
    public static IMMessage send(String fromAccount, IMMessage message) {
        IMMessageImpl m = (IMMessageImpl) message;
        m.from = fromAccount;
        m.direct = MsgDirectionEnum.Out;
        m.status = MsgStatusEnum.success;
        try {
            store(m);
        } catch (IOException e) {
            throw new IllegalStateException("attachment not readable", e);
        }
        return m;
    }

    /** readerAccount reads a session (its own view of it: P2P sessionId is the other account). */
    public static void readSession(String readerAccount, String sessionId, SessionTypeEnum sessionType) {
        List<TeamMessageReceipt> teamReceipts = new ArrayList<>();
        for (IMMessageImpl m : visible(readerAccount)) {
            if (m.getSessionType() == sessionType && m.getSessionId().equals(sessionId)
                    && !m.from.equals(readerAccount) && m.readers.add(readerAccount)
                    && sessionType == SessionTypeEnum.Team && m.from.equals(ImClient.account) && m.needMsgAck()) {
                teamReceipts.add(new TeamMessageReceipt(m.getTeamMsgAckCount(), m.getTeamMsgUnAckCount()));
            }
        }
        unread.remove(key(readerAccount, sessionType, sessionId));
        if (sessionType == SessionTypeEnum.P2P && sessionId.equals(ImClient.account)) {
            ImClient.notify(ImClient.RECEIPT, Collections.singletonList(new MessageReceipt(System.currentTimeMillis())));
        }
        if (!teamReceipts.isEmpty()) {
            ImClient.notify(ImClient.TEAM_RECEIPT, teamReceipts);
        }
    }

    /** account revokes its own message; the app hears it through observeRevokeMessage. */
    public static void revoke(String account, IMMessage message) {
        IMMessageImpl m = find(message.getUuid());
        if (m == null || !m.from.equals(account)) {
            throw new IllegalArgumentException("only the sender revokes its message");
        }
        messages.remove(m);
        IMMessageImpl held = ImClient.held(m.getUuid());
        if (held != null) {
            ImClient.local().remove(held);
            ImClient.notify(ImClient.REVOKE, new RevokeMsgNotification(held));
        } else if (recipients(m).contains(ImClient.account)) {
            ImClient.notify(ImClient.REVOKE, new RevokeMsgNotification(view(m, ImClient.account)));
        }
    }

    /** operatorAccount changes the members of a team; a notification message goes to the team. */
    public static IMMessage postTeamMemberChange(String teamId, String operatorAccount, List<String> targets, NotificationType type) {
        JSONArray members = team(teamId).getJSONArray("members");
        boolean leaving = type == NotificationType.KickMember || type == NotificationType.LeaveTeam;
        if (!leaving) {
            for (String t : targets) {
                if (!members.contains(t)) members.add(t);
            }
        }
        IMMessageImpl m = new IMMessageImpl(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification);
        m.attachment = new MemberChangeAttachment(type, targets);
        send(operatorAccount, m);
        if (leaving) {
            members.removeAll(targets);
        }
        return m;
    }

    // ------------------------------------------------ service side, used by the client classes

    public static JSONObject user(String accid) {
        for (Object u : data().getJSONArray("users")) {
            if (((JSONObject) u).getString("imAccid").equals(accid)) return (JSONObject) u;
        }
        return null;
    }

    public static JSONObject team(String teamId) {
        for (Object t : data().getJSONArray("teams")) {
            if (((JSONObject) t).getString("id").equals(teamId)) return (JSONObject) t;
        }
        return null;
    }

    public static List<String> members(String teamId) {
        JSONObject t = team(teamId);
        return t == null ? Collections.<String>emptyList() : t.getJSONArray("members").toJavaList(String.class);
    }

    public static String nick(String accid) {
        JSONObject u = user(accid);
        return u == null ? accid : u.getString("realName");
    }

    /** Stores a sent message: its file is copied into the service's storage and given a file: url. */
    public static void store(IMMessageImpl msg) throws IOException {
        if (msg.attachment instanceof FileAttachment && ((FileAttachment) msg.attachment).getUrl() == null) {
            FileAttachment a = (FileAttachment) msg.attachment;
            File src = new File(a.path);
            String ext = a.getExtension();
            File copy = new File(new File(System.getProperty("java.io.tmpdir"), "nim-server"),
                    msg.getUuid() + (ext.isEmpty() ? "" : "." + ext));
            copy.getParentFile().mkdirs();
            Files.copy(src.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            a.url = Uri.fromFile(copy).toString();
            a.size = src.length();
        }
        IMMessageImpl m = msg.copy();
        messages.add(m);
        boolean counts = m.config == null || m.config.enableUnreadCount;
        for (String r : recipients(m)) {
            String sessionId = view(m, r).getSessionId();
            if (counts && !(r.equals(ImClient.account) && ImClient.isChatting(m.getSessionType(), sessionId))) {
                Integer n = unread.get(key(r, m.getSessionType(), sessionId));
                unread.put(key(r, m.getSessionType(), sessionId), n == null ? 1 : n + 1);
            }
        }
        ImClient.deliver(m);
    }

    /** The messages an account sees on the service (not cleared), each a copy in its own view. */
    public static List<IMMessageImpl> visible(String account) {
        List<IMMessageImpl> list = new ArrayList<>();
        for (IMMessageImpl m : messages) {
            boolean mine = m.getSessionType() == SessionTypeEnum.Team ? members(m.getSessionId()).contains(account)
                    : m.from.equals(account) || m.getSessionId().equals(account);
            if (mine && !cleared.contains(account + "|" + m.getUuid())) list.add(view(m, account));
        }
        return list;
    }

    /** A copy as account sees it: P2P session id is the other side, direction In unless it sent it. */
    public static IMMessageImpl view(IMMessageImpl m, String account) {
        IMMessageImpl v = m.copy();
        if (m.getSessionType() == SessionTypeEnum.P2P && !m.from.equals(account)) v.sessionId = m.from;
        v.direct = m.from.equals(account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        return v;
    }

    public static List<String> recipients(IMMessageImpl m) {
        if (m.getSessionType() != SessionTypeEnum.Team) return Collections.singletonList(m.getSessionId());
        List<String> list = new ArrayList<>(members(m.getSessionId()));
        list.remove(m.from);
        return list;
    }

    public static void clear(String account, SessionTypeEnum type, String sessionId) {
        for (IMMessageImpl m : visible(account)) {
            if (m.getSessionType() == type && m.getSessionId().equals(sessionId)) cleared.add(account + "|" + m.getUuid());
        }
    }

    public static void remove(String uuid) {
        messages.remove(find(uuid));
    }

    public static int unread(String account, SessionTypeEnum type, String sessionId) {
        Integer n = unread.get(key(account, type, sessionId));
        return n == null ? 0 : n;
    }

    public static void clearUnread(String account, SessionTypeEnum type, String sessionId) {
        unread.remove(key(account, type, sessionId));
    }

    private static IMMessageImpl find(String uuid) {
        for (IMMessageImpl m : messages) {
            if (m.getUuid().equals(uuid)) return m;
        }
        return null;
    }

    private static String key(String account, SessionTypeEnum type, String sessionId) {
        return account + "|" + type + "|" + sessionId;
    }

    private static JSONObject data() {
        if (data == null) {
            File file = new File(System.getProperty("stub.data", "stubs/data/oa.json"));
            try {
                data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("IM stand-in data not found: " + file.getAbsolutePath(), e);
            }
        }
        return data;
    }
}
