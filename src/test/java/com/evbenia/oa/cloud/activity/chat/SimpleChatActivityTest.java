/*
 * Checks history loading and time labels in the chat screen. Messages are sent on ImServer before
 * sign-in, so they exist only on the server. Opening the chat pulls a page of the newest 20, and
 * scrolling to the top loads older ones. The second test also checks the empty-session toast, that
 * the current session is kept for an account without profile data, and which rows show a time
 * label.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.support.v7.widget.Toolbar;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.im.support.CurrentSession;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SimpleChatActivityTest extends ChatTestSupport {

    @Test
    public void opensWithPulledHistoryAndLoadsOlderAtTop() {
        // 登录前李四发来 22 条（本地没有，只在服务端）
        for (int i = 0; i < 22; i++) {
            // Ages run from 100 down to 79 minutes, so message 0 is the oldest and message 21 the
            // newest.
            send("lisi", "zhangsan", SessionTypeEnum.P2P, "消息" + i, 100 - i);
        }
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);

        assertEquals("李四", ((Toolbar) chat.findViewById(R.id.toolbar_main)).getTitle().toString());
        waitUntil("拉取历史", () -> rows(chat) == 20);
        List<String> texts = texts(chat);
        // The first page holds the newest 20 messages, leaving messages 0 and 1 for the next load.
        assertEquals("消息2", texts.get(0));
        assertEquals("消息21", texts.get(19));

        // 向上滑到顶
        list(chat).scrollBy(0, -100000);
        waitUntil("上滑加载更早的", () -> rows(chat) == 22);
        assertEquals("消息0", texts(chat).get(0));
    }

    @Test
    public void emptySessionToastsAndDateLabelsFollowTheShownOrder() {
        // 登录前王五发来 26 条，每组内两分钟一条：旧消息0..5，隔 30 分钟 6..12，隔 51 分钟 13..25（8 分钟前）
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            // The ages work out to 135..125 minutes, then 95..83, then 32..8, two minutes apart
            // within each group.
            send("wangwu", "zhangsan", SessionTypeEnum.P2P, "旧消息" + i, (i < 6 ? 135 : i < 13 ? 107 : 58) - 2 * i);
            expected.add("旧消息" + i);
        }
        signIn("zhangsan", "123456");
        open("lisi", SessionTypeEnum.P2P);
        assertEquals("没有更多的聊天记录了", ShadowToast.getTextOfLatestToast());
        // 查不到资料的帐号：当前会话仍是它
        open("zhaoliu", SessionTypeEnum.P2P);
        assertEquals("zhaoliu", CurrentSession.getId());
        assertEquals(SessionTypeEnum.P2P, CurrentSession.getType());

        SimpleChatActivity chat = open("wangwu", SessionTypeEnum.P2P);
        // The first page is messages 6..25. Message 6 is the top row and gets no label despite its
        // gap, so only message 13 is labelled.
        waitUntil("拉取历史", () -> rows(chat) == 20);
        // 日期标在间隔之后的那条上，首条没有
        assertEquals(Arrays.asList("旧消息13"), labelled(chat));

        // 底部新消息和上面显示的那条比：隔 1 分钟不分隔，隔 6 分钟显示日期
        send("wangwu", "zhangsan", SessionTypeEnum.P2P, "新消息1", 7);
        send("wangwu", "zhangsan", SessionTypeEnum.P2P, "新消息2", 1);
        idle();
        assertEquals(Arrays.asList("旧消息13", "新消息2"), labelled(chat));

        // 上滑从显示的最早一条接着加载，不重复
        list(chat).scrollBy(0, -100000);
        // The older load continues from the earliest shown row and adds messages 0..5 above it. 28
        // rows means 26 old plus 2 new, with nothing repeated.
        waitUntil("上滑加载更早的", () -> rows(chat) >= 28);
        expected.addAll(Arrays.asList("新消息1", "新消息2"));
        assertEquals(expected, texts(chat));
        // Now that message 6 is no longer the first row, its 30-minute gap from message 5 earns a
        // label.
        assertEquals(Arrays.asList("旧消息6", "旧消息13", "新消息2"), labelled(chat));
    }

    /** 显示日期的各行的文字 */
    static List<String> labelled(SimpleChatActivity chat) {
        List<String> texts = texts(chat), labelled = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            // Binds each row again through row to read its time label, where null means the label
            // is hidden.
            if (shown(row(chat, i), R.id.text_chat_time) != null) labelled.add(texts.get(i));
        }
        return labelled;
    }
}
