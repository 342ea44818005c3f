/*
 * Checks how the chat screen and the IM layer handle receipts and read state. Incoming P2P
 * messages get a receipt on the sender's server copy, and team messages are acked only when they
 * asked for it. Own messages show an unread/read label that follows the peer reading the session,
 * and team member changes show as tip rows. Each test signs in and seeds ImServer with messages
 * from another account. It then opens a chat through ChatTestSupport.open and compares what
 * ImServer reports per account with what the bound rows display.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.support.v7.widget.RecyclerView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatReceiptsTest extends ChatTestSupport {

    /** account 在服务端看到的 uuid 那条消息 */
    static IMMessage seenBy(String account, IMMessage msg) {
        for (IMMessage m : ImServer.visible(account)) {
            if (m.getUuid().equals(msg.getUuid())) return m;
        }
        throw new AssertionError("服务端没有 " + msg.getContent());
    }

    @Test
    public void receivesAcknowledgesAndShowsReadState() {
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        ChatMessageActionsTest.type(chat, "在吗");
        // The own message is the first row, and it shows the unread label until the peer reads the
        // session.
        assertEquals("未读", shown(row(chat, 0), R.id.tv_unread));

        // The peer's reply is 0 minutes old, so it arrives while the chat is open and must be
        // receipted at once, as the sender's server copy shows.
        IMMessage reply = send("lisi", "zhangsan", SessionTypeEnum.P2P, "在的", 0);
        idle();
        assertEquals(Arrays.asList("在吗", "在的"), texts(chat));
        assertTrue("收到的消息已回执", seenBy("lisi", reply).isRemoteRead());

        // 一批新消息里有本会话两条、别的会话一条：本会话的各加一行
        ImClient.notify(ImClient.RECEIVE, Arrays.asList(incoming("lisi", "一"), incoming("wangwu", "别处的"), incoming("lisi", "二")));
        idle();
        assertEquals(Arrays.asList("在吗", "在的", "一", "二"), texts(chat));

        // The peer marks the whole session read on the server, and the first row's label must
        // change to read.
        ImServer.readSession("lisi", "zhangsan", SessionTypeEnum.P2P);
        idle();
        assertEquals("已读", shown(row(chat, 0), R.id.tv_unread));

        // 群成员变动显示为提示
        SimpleChatActivity team = open("2001", SessionTypeEnum.Team);
        // One member is kicked, then two are invited. The expected texts show the member accounts
        // replaced by display names and joined by a comma, in posting order.
        ImServer.postTeamMemberChange("2001", "lisi", Collections.singletonList("wangwu"), NotificationType.KickMember);
        ImServer.postTeamMemberChange("2001", "lisi", Arrays.asList("wangwu", "lisi"), NotificationType.InviteMember);
        idle();
        assertEquals(Arrays.asList("王小五 被移出了群", "王小五,李四 加入了群"), texts(team));

        // 复用的行：成员名字查回来时该行已在显示提示；提示之后的普通消息仍显示发送者
        IMMessage tip = MessageBuilder.createTipMessage("2001", SessionTypeEnum.Team);
        tip.setContent("群公告已更新");
        ImServer.send("lisi", tip);
        send("lisi", "2001", SessionTypeEnum.Team, "大家好", 0);
        idle();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(team).getAdapter();
        // One holder is created and then bound to positions 0 and 2 in turn, so the late lookup
        // started for row 0 lands while the holder shows the tip. The tip text must survive it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(team), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        idle();
        assertEquals("群公告已更新", shown(holder.itemView, R.id.text_chat_tip));
        // Row 3 is the plain message after the tip, and the reused holder must show the sender
        // nick again.
        adapter.bindViewHolder(holder, 3);
        assertEquals("李四", shown(holder.itemView, R.id.text_chat_from_nick_name));
    }

    /** from 发给本帐号的一条文字消息（尚未投递） */
    static IMMessage incoming(String from, String text) {
        // Fields are set directly on IMMessageImpl so the message already looks received (sender
        // set, direction In) without going through ImServer. The session id equals the sender, so
        // the message belongs to that sender's P2P chat.
        IMMessageImpl m = new IMMessageImpl(from, SessionTypeEnum.P2P, MsgTypeEnum.text);
        m.from = from;
        m.direct = MsgDirectionEnum.In;
        m.content = text;
        return m;
    }

    @Test
    public void receiptGoesToLastReceivedMessageNotTipsOrOwn() {
        signIn("zhangsan", "123456");
        // The text is three minutes old and is followed by a tip from the peer and an own message.
        // It is therefore the newest ordinary received message when the chat opens.
        IMMessage text = send("lisi", "zhangsan", SessionTypeEnum.P2P, "收到的", 3);
        IMMessage tip = MessageBuilder.createTipMessage("zhangsan", SessionTypeEnum.P2P);
        tip.setContent("提示");
        ImServer.send("lisi", tip);
        // The own message is sent through the app helper and is newer than both, yet it must not
        // take the receipt.
        IMMessageHelper.sendTextMessage("lisi", SessionTypeEnum.P2P, "自己的");
        open("lisi", SessionTypeEnum.P2P);
        // Opening the chat receipts the received text and skips the later tip.
        assertTrue(seenBy("lisi", text).isRemoteRead());
        assertFalse(seenBy("lisi", tip).isRemoteRead());
    }

    @Test
    public void teamMessagesAskingForAckAreAcknowledgedAndOwnShowNoReadState() {
        signIn("zhangsan", "123456");
        IMMessage ack = MessageBuilder.createTextMessage("2001", SessionTypeEnum.Team, "要回执");
        // Only this team message requests an ack; the next one does not.
        ack.setMsgAck();
        ImServer.send("lisi", ack);
        IMMessage plain = send("lisi", "2001", SessionTypeEnum.Team, "不要回执", 0);
        SimpleChatActivity team = open("2001", SessionTypeEnum.Team);
        ChatMessageActionsTest.type(team, "我的");

        // Opening the team chat acks the requesting message exactly once and leaves the plain one
        // at zero.
        assertEquals(1, seenBy("lisi", ack).getTeamMsgAckCount());
        assertEquals(0, seenBy("lisi", plain).getTeamMsgAckCount());
        assertEquals("李四", shown(row(team, 0), R.id.text_chat_from_nick_name));
        // Row 2 is the own message typed above. In a team chat own rows show no unread label at
        // all, and null means the label is not visible.
        assertNull(shown(row(team, 2), R.id.tv_unread));
    }
}
