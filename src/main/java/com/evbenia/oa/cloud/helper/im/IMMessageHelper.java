/*
 * Wraps the NIM message service and its observer service, both looked up once into static fields
 * that all methods share. Send methods build an IMMessage with MessageBuilder, start sending it
 * and return the message at once, while the result code arrives later in a callback that logs it,
 * shows a toast or raises an alert. History queries build an empty anchor message at a given time
 * and read messages relative to it, either from the server or from the local store. Tip messages
 * and messages passed to saveMessageToLocal are only written locally with unread counting turned
 * off. Observer methods take a register flag, so the same observer must be passed again with false
 * to detach it.
 */
package com.evbenia.oa.cloud.helper.im;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.CollectionHelper;
import com.evbenia.oa.cloud.helper.LogHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class IMMessageHelper {

    private static final MsgService msgService = NIMClient.getService(MsgService.class);
    private static final MsgServiceObserve msgServiceObserve = NIMClient.getService(MsgServiceObserve.class);

    public static final MsgService getMessageService() {
        return msgService;
    }

    /**
     * 获取消息服务观察者
     *
     * @return MsgServiceObserve
     */
    public static final MsgServiceObserve getMessageServiceObserve() {
        return msgServiceObserve;
    }

    /**
     * 获取会话列表
     *
     * @param callback RequestCallback<List<RecentContact>
     */
    public static final void queryRecentContacts(RequestCallback<List<RecentContact>> callback) {
        // Asynchronous: the recent-contact list is delivered to the callback attached to the
        // returned future, not returned here.
        msgService.queryRecentContacts().setCallback(callback);
    }

    /**
     * 会话列表观察者
     *
     * @param observer
     * @param register
     */
    public static final void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        msgServiceObserve.observeRecentContact(observer, register);
    }

    /**
     * 消息列表观察者
     *
     * @param observer
     * @param register
     */
    public static final void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        msgServiceObserve.observeReceiveMessage(observer, register);
    }

    /**
     * 消息撤回观察者
     *
     * @param observer
     * @param register
     */
    public static final void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        msgServiceObserve.observeRevokeMessage(observer, register);
    }

    /**
     * 信息接收回执
     *
     * @param observer
     * @param register
     */
    public static final void observeReceiptMessage(Observer<List<MessageReceipt>> observer, boolean register) {
        msgServiceObserve.observeMessageReceipt(observer, register);
    }

    public static final void observeTeamMessageReceipt(Observer<List<TeamMessageReceipt>> observer, boolean register) {
        msgServiceObserve.observeTeamMessageReceipt(observer, register);
    }

    /**
     * 设置正在聊天的参数
     *
     * @param account
     * @param type
     */
    public static final void setChattingAccount(String account, SessionTypeEnum type) {
        // Tells the service which conversation is on screen; clearChattingAccount undoes it.
        msgService.setChattingAccount(account, type);
    }

    /**
     * 清除聊天参数
     */
    public static void clearChattingAccount() {
        // Passes the service's none-account marker; P2P is only the session type supplied
        // alongside it.
        msgService.setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.P2P);
    }

    /**
     * 删除聊天历史记录
     *
     * @param sessionId
     * @param sessionTypeEnum
     */
    public static void clearChattingHistory(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // Server history is cleared first, then the local copy, so the session is emptied on both
        // sides.
        msgService.clearServerHistory(sessionId, sessionTypeEnum, true);
        msgService.clearChattingHistory(sessionId, sessionTypeEnum);
    }

    /**
     * 拉取远程聊天记录
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param time            信息发送时间
     * @param limit           拉取的条数
     * @return InvocationFuture<List<IMMessage>
     */
    public static final InvocationFuture<List<IMMessage>> pullRemoteMessage(String sessionId, SessionTypeEnum sessionTypeEnum, long time, int limit) {
        // An empty message stamped with the given time serves as the anchor, so no real message is
        // needed to page through history.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, time);
        // Pulls up to limit messages older than the anchor time from the server, with an end time
        // of 0.
        return msgService.pullMessageHistoryEx(anchor, 0, limit, QueryDirectionEnum.QUERY_OLD, true);
    }

    /**
     * 查询本地聊天记录
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param time
     * @param limit
     * @return InvocationFuture<List<IMMessage>>
     */
    public static final InvocationFuture<List<IMMessage>> queryLocalMessageList(String sessionId, SessionTypeEnum sessionTypeEnum, long time, int limit) {
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, time);
        // Same anchor technique as pullRemoteMessage, but reads up to limit older messages from
        // the local store instead of the server.
        return msgService.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, false);
    }

    /**
     * 根据MsgTypeEnum查询本地会话的聊天记录列表
     *
     * @param sessionId          会话ID
     * @param msgTypeEnum        消息类型
     * @param sessionTypeEnum    会话类型
     * @param anchorTime         锚点消息时间
     * @param endTime            结束时间
     * @param queryDirectionEnum 查询方向
     * @param limit              消息条数
     * @return
     */
    public static final InvocationFuture<List<IMMessage>> queryLocalMessageListByMsgType(String sessionId, MsgTypeEnum msgTypeEnum, SessionTypeEnum sessionTypeEnum, long anchorTime, long endTime, QueryDirectionEnum queryDirectionEnum, int limit) {
        // The anchor is an empty message at anchorTime; endTime bounds the range on the other
        // side.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, anchorTime);
        // The service filters by a list of types, so the single type is wrapped in a one-element
        // list.
        List<MsgTypeEnum> types = new ArrayList<MsgTypeEnum>();
        types.add(msgTypeEnum);
        // The final flag is true only for QUERY_NEW, so the ordering follows the query direction;
        // QUERY_OLD passes false.
        return msgService.queryMessageListByTypes(types, anchor, endTime, queryDirectionEnum, limit, queryDirectionEnum == QueryDirectionEnum.QUERY_NEW);
    }

    /**
     * 根据UUID查询本地聊天信息
     *
     * @param uuids
     * @return
     */
    public static final InvocationFuture<List<IMMessage>> queryLocalMessageByUuid(List<String> uuids) {
        return msgService.queryMessageListByUuid(uuids);
    }

    public static final InvocationFuture<List<IMMessage>> queryLocalMessageByUuid(String uuid) {
        // Wraps one uuid in a list so the list overload does the lookup.
        List<String> uuids = new ArrayList<>();
        uuids.add(uuid);
        return queryLocalMessageByUuid(uuids);
    }

    /**
     * 阻塞式查询信息
     *
     * @param uuid
     * @return
     */
    public static final IMMessage queryLocalMessageByUuidBlock(String uuid) {
        // A null or empty uuid returns null without touching the service.
        if (TextUtils.isEmpty(uuid))
            return null;

        // Blocks the calling thread until the local lookup finishes.
        List<IMMessage> messages = msgService.queryMessageListByUuidBlock(Arrays.asList(uuid));
        // Only the first match is returned; a null or empty result yields null.
        return (null != messages && !messages.isEmpty()) ? messages.get(0) : null;
    }

    /**
     * 发送文本消息
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param text
     * @return
     */
    public static final IMMessage sendTextMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String text) {
        // The text message is built for the given session and returned before the send completes,
        // so the caller can show it right away.
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, text);
        Log.d("imdebug","发送文本");
        //要求消息回执
        message.setMsgAck();
        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The result code is only logged; a failed text send shows nothing to the user.
                LogHelper.d("信息发送结果代码 %d", code);
            }
        });

        return message;
    }

    /**
     * 发送图片消息
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param file
     * @return
     */
    public static final IMMessage sendImageMessage(String sessionId, SessionTypeEnum sessionTypeEnum, File file) {
        IMMessage message = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, file);
        // As with text, the image send result is only logged.
        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                LogHelper.d("信息发送结果代码 %d", code);
            }
        });
        return message;
    }

    public static final IMMessage sendImageMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String path) {
        File f = new File(path);
        // A missing file returns null and nothing is sent; the File overload does no such check.
        if (!f.exists()) {
            return null;
        }
        return sendImageMessage(sessionId, sessionTypeEnum, f);
    }

    /**
     * 发送文件消息
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param path
     * @return
     */
    public static final IMMessage sendFileMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String path) {
        File f = new File(path);
        // Passes the File on without an existence check; the File overload names the attachment
        // after file.getName().
        return sendFileMessage(sessionId, sessionTypeEnum, f);
    }

    public static final IMMessage sendFileMessage(String sessionId, SessionTypeEnum sessionTypeEnum, File file) {
        IMMessage message = MessageBuilder.createFileMessage(sessionId, sessionTypeEnum, file, file.getName());

        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Any code other than 200 shows a short failure toast; the message object was
                // already returned to the caller.
                if (IMHelper.isFailure(code)) {
                    ToastHelper.showToast(AppHelper.getContext(), "文件发送失败");
                    return;
                }
            }
        });
        return message;
    }

    /**
     * 发送视频类型
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param path
     * @return
     */
    public static final IMMessage sendVideoMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String path) {
        return sendVideoMessage(sessionId, sessionTypeEnum, new File(path));
    }

    public static final IMMessage sendVideoMessage(String sessionId, SessionTypeEnum sessionTypeEnum, File file) {
        // Returns null before any work for a null file, a missing path or a path that is not a
        // regular file, such as a directory.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        MediaPlayer mediaPlayer;
        try {
            Uri uri = Uri.fromFile(file);
            // MediaPlayer is used only to read the video's metadata; any exception while creating
            // it makes the method return null.
            mediaPlayer = MediaPlayer.create(AppHelper.getContext(), uri);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 无法解析的文件时 MediaPlayer.create 返回 null
        if (mediaPlayer == null) {
            return null;
        }

        // Duration, width and height are read before release, because the player cannot be queried
        // after it is released.
        long duration = mediaPlayer.getDuration();
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        // Released immediately so the player does not stay open while the message is sent.
        mediaPlayer.release();

        // The metadata just read goes into the video message, with the file name as its display
        // name.
        IMMessage message = MessageBuilder.createVideoMessage(sessionId, sessionTypeEnum, file, duration, width, height, file.getName());
        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (IMHelper.isFailure(code)) {
                    ToastHelper.showToast(AppHelper.getContext(), "文件发送失败");
                    return;
                }
            }
        });
        return message;
    }

    /**
     * 发送音频消息
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param file
     * @param duration
     * @return
     */
    public static IMMessage sendAudioMessage(String sessionId, SessionTypeEnum sessionTypeEnum, File file, long duration) {
        // The duration is taken from the caller as given; nothing here measures the audio file.
        IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum, file, duration);
        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Same failure handling as files and videos: any code other than 200 shows a
                // toast.
                if (IMHelper.isFailure(code)) {
                    ToastHelper.showToast(AppHelper.getContext(), "文件发送失败");
                    return;
                }
            }
        });
        return message;
    }

    /**
     * 发送提示消息
     *
     * @param sessionId
     * @param sessionTypeEnum
     * @param content
     * @param saveRemote
     * @param extension       自定义扩展
     * @return
     */
    public static IMMessage sendTipMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String content, boolean saveRemote, Map<String, Object> extension) {
        // Empty content is replaced with a default text, so the tip is never blank.
        if (TextUtils.isEmpty(content))
            content = "未输入任何提示信息";

        // The tip message is not sent over the network; it is only stored on the device below.
        IMMessage message = MessageBuilder.createTipMessage(sessionId, sessionTypeEnum);
        message.setContent(content);

        // A remote extension is set only when the map is non-empty.
        if (null != extension && !extension.isEmpty())
            message.setRemoteExtension(extension);

        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        // Unread counting and push are disabled so the local tip neither raises the unread badge
        // nor notifies.
        customMessageConfig.enableUnreadCount = false;
        customMessageConfig.enablePush = false;
        message.setConfig(customMessageConfig);
        // Marked successful by hand, since it never goes through a send that would set its status.
        message.setStatus(MsgStatusEnum.success);
        // Stores the tip locally and returns it, so the caller can insert it into the visible
        // message list.
        msgService.saveMessageToLocal(message, false);
        return message;
    }

    public static IMMessage sendRevokeTipMessage(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // The extension maps the tip_message_type resource string to the tip_message_revoke
        // resource string, marking this tip as a revoke notice for code that reads the extension.
        Map<String, Object> extension = CollectionHelper.newHashMap();
        extension.put(AppHelper.getString(R.string.tip_message_type), AppHelper.getString(R.string.tip_message_revoke));
        // Uses a fixed content text and false for saveRemote.
        return sendTipMessage(sessionId, sessionTypeEnum, "撤销信息", false, extension);
    }

    /**
     * 消息除名
     *
     * @param msgId
     * @return
     */
    public static InvocationFuture<Void> revokeMessage(String msgId) {
        // Blocking lookup by uuid. The first match is the one revoked; null when none is stored.
        List<IMMessage> messages = msgService.queryMessageListByUuidBlock(Arrays.asList(msgId));

        return messages.isEmpty() ? null : revokeMessage(messages.get(0));
    }

    /**
     * 消息除名
     *
     * @param message
     * @return
     */
    public static InvocationFuture<Void> revokeMessage(IMMessage message) {
        // Returns the service's future; the caller attaches a callback to learn whether the revoke
        // succeeded.
        return msgService.revokeMessage(message);
    }

    /**
     * 转发消息
     *
     * @param fromMessage
     * @param targetSessionId
     * @param targetSessionType
     */
    public static IMMessage forwardMessage(IMMessage fromMessage, String targetSessionId, SessionTypeEnum targetSessionType) {
        // Returns null without sending for a null source message, an empty target id or a null
        // target type.
        if (null == fromMessage || TextUtils.isEmpty(targetSessionId) || null == targetSessionType)
            return null;

        // MessageBuilder builds a new message for the target session from the source message, and
        // that new message is what gets sent.
        IMMessage message = MessageBuilder.createForwardMessage(fromMessage, targetSessionId, targetSessionType);
        msgService.sendMessage(message, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Passing null as the message makes a failed forward show the default alert text
                // with the error code.
                IMHelper.isFailure(code, null);
            }
        });
        return message;
    }

    public static IMMessage forwardMessage(String fromMessageId, String targetSessionId, SessionTypeEnum targetSessionType) {
        // Blocking lookup; when no stored message matches, null reaches the guard in the overload
        // and nothing is sent.
        IMMessage fromMessage = queryLocalMessageByUuidBlock(fromMessageId);
        return forwardMessage(fromMessage, targetSessionId, targetSessionType);
    }

    /**
     * 转发消息至多会话
     *
     * @param fromMessage
     * @param sessions
     */
    public static void forwardMessage(IMMessage fromMessage, JSONArray sessions) {
        // Returns quietly for a null message or a null or empty session array.
        if (null == fromMessage || null == sessions || sessions.isEmpty())
            return;

        int sessionCount = sessions.size();

        for (int idx = 0; idx < sessionCount; idx++) {
            // Each element must be an object with a string sessionId and an integer sessionType;
            // an element missing either is skipped without stopping the loop.
            JSONObject session = sessions.getJSONObject(idx);
            if (null == session)
                continue;

            String sessionId = session.getString("sessionId");
            Integer sessionType = session.getInteger("sessionType");
            if (TextUtils.isEmpty(sessionId) || null == sessionType)
                continue;

            // Converts the stored integer into a SessionTypeEnum with typeOfValue before
            // forwarding.
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(sessionType);
            // Each target gets its own send and its own failure alert, so one failed target does
            // not stop the others.
            forwardMessage(fromMessage, sessionId, sessionTypeEnum);
        }
    }

    /**
     * 格式化群通知类型
     *
     * @param type
     * @return
     */
    public static String formatTeamNotificationType(NotificationType type) {
        String info = "";
        // Maps a team notification type to a display phrase; any type not listed returns the
        // unknown text, and a null type throws NullPointerException at the switch.
        switch (type) {
            case InviteMember:
                info = "加入了群";
                break;
            case KickMember:
                info = "被移出了群";
                break;
            case LeaveTeam:
                info = "离开了群";
                break;
            case UpdateTeam:
                info = "更新了群资料";
                break;
            case DismissTeam:
                info = "解散了群";
                break;
            case PassTeamApply:
                info = "通过申请加入了群";
                break;
            case TransferOwner:
                info = "成为新的群所有者";
                break;
            case AddTeamManager:
                info = "被设置为管理员";
                break;
            case RemoveTeamManager:
                info = "被撤销管理员权限";
                break;
            case AcceptInvite:
                info = "通过了邀请加入群";
                break;
            default:
                info = "未知";
                break;
        }
        return info;
    }

    /**
     * 保存信息至本地
     *
     * @param message
     */
    public static final void saveMessageToLocal(IMMessage message) {
        // A new config replaces any config already on the message, turning off unread counting and
        // roaming before it is saved.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        config.enableRoaming = false;
        message.setConfig(config);
        // Saves with true, where sendTipMessage passes false.
        msgService.saveMessageToLocal(message, true);

    }
}
