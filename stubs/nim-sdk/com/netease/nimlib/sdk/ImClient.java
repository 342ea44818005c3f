// Stand-in for the client side of the NetEase NIM SDK, written from this app's calls; see README.
// The app's one client: the logged-in account, the messages this client holds, the session being
// chatted in, and the observers, whose events go to the main looper as the SDK posts them.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImClient {

    public static final String STATUS = "status", RECENT = "recent", RECEIVE = "receive", REVOKE = "revoke",
            RECEIPT = "receipt", TEAM_RECEIPT = "teamReceipt", PROGRESS = "progress", MSG_STATUS = "msgStatus";

    public static Context context;
    public static SDKOptions options;
    /** The logged-in account, null when logged out. */
    public static String account;
    /** The user cache that UserService.getUserInfo reads. */
    public static final Map<String, NimUserInfo> users = new HashMap<>();

    private static final Map<String, List<IMMessageImpl>> stores = new HashMap<>();
    private static final Map<String, List<Observer>> observers = new HashMap<>();
    private static String chattingId;
    private static SessionTypeEnum chattingType;
    /** A status nobody heard yet (the auto-login of init answers before the launcher listens). */
    private static Object pendingStatus;

    private ImClient() {
    }

    static void reset() {
        account = null;
        chattingId = null;
        pendingStatus = null;
        users.clear();
        stores.clear();
        observers.clear();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void login(String newAccount) {
        account = newAccount;
        chattingId = null;
        pendingStatus = null;
    }

    /** The messages this client holds for the logged-in account. */
    public static List<IMMessageImpl> local() {
        if (account == null) return new ArrayList<>();
        List<IMMessageImpl> list = stores.get(account);
        if (list == null) stores.put(account, list = new ArrayList<>());
        return list;
    }

    public static IMMessageImpl held(String uuid) {
        for (IMMessageImpl m : local()) {
            if (m.getUuid().equals(uuid)) return m;
        }
        return null;
    }

    public static File downloadDir() {
        return context != null ? new File(context.getCacheDir(), "nim") : new File(System.getProperty("java.io.tmpdir"), "nim-client");
    }

    public static boolean isChatting(SessionTypeEnum type, String sessionId) {
        return type == chattingType && sessionId.equals(chattingId);
    }

    public static void setChatting(String sessionId, SessionTypeEnum type) {
        chattingId = sessionId;
        chattingType = type;
        if (account != null && ImServer.unread(account, type, sessionId) > 0) {
            ImServer.clearUnread(account, type, sessionId);
            recentChanged(type, sessionId);
        }
    }

    /** A message stored on the service reaches this client when its account is an addressee. */
    static void deliver(IMMessageImpl m) {
        if (account == null || m.from.equals(account) || !ImServer.recipients(m).contains(account)) return;
        IMMessageImpl v = ImServer.view(m, account);
        local().add(v);
        notify(RECEIVE, Collections.singletonList((IMMessage) v));
        recentChanged(v.getSessionType(), v.getSessionId());
    }

    /** The latest message of a session (service or local) with the session's unread count. */
    public static RecentContact recent(SessionTypeEnum type, String sessionId) {
        IMMessage last = null;
        List<IMMessageImpl> all = ImServer.visible(account);
        all.addAll(local());
        for (IMMessageImpl m : all) {
            if (m.getSessionType() == type && m.getSessionId().equals(sessionId) && (last == null || m.getTime() >= last.getTime())) last = m;
        }
        return last == null ? null : new RecentContact(sessionId, type, last, ImServer.unread(account, type, sessionId));
    }

    public static List<RecentContact> recents() {
        Map<String, RecentContact> map = new LinkedHashMap<>();
        List<IMMessageImpl> all = ImServer.visible(account);
        all.addAll(local());
        for (IMMessageImpl m : all) {
            String key = m.getSessionType() + "|" + m.getSessionId();
            if (!map.containsKey(key)) map.put(key, recent(m.getSessionType(), m.getSessionId()));
        }
        List<RecentContact> list = new ArrayList<>(map.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    public static void recentChanged(SessionTypeEnum type, String sessionId) {
        RecentContact contact = recent(type, sessionId);
        if (contact != null) notify(RECENT, Collections.singletonList(contact));
    }

    public static void observe(String event, Observer<?> observer, boolean register) {
        List<Observer> list = observers.get(event);
        if (list == null) observers.put(event, list = new ArrayList<>());
        list.remove(observer);
        if (!register) return;
        list.add(observer);
        if (STATUS.equals(event) && pendingStatus != null) {
            final Object status = pendingStatus;
            pendingStatus = null;
            post(() -> deliverTo(observer, status));
        }
    }

    /** Posts the event to the main looper, where the observers registered by then get it. */
    public static void notify(final String event, final Object data) {
        post(() -> {
            List<Observer> list = observers.get(event);
            if (list == null || list.isEmpty()) {
                if (STATUS.equals(event)) pendingStatus = data;
                return;
            }
            for (Observer o : new ArrayList<>(list)) deliverTo(o, data);
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliverTo(Observer observer, Object data) {
        observer.onEvent(data);
    }
}
