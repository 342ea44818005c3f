package com.evbenia.oa.cloud.activity.chat;

import android.support.v7.widget.Toolbar;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SimpleChatActivityTest extends ChatTestSupport {

    @Test
    public void opensWithPulledHistoryAndLoadsOlderAtTop() {
        // 登录前李四发来 22 条（本地没有，只在服务端）
        for (int i = 0; i < 22; i++) {
            send("lisi", "zhangsan", SessionTypeEnum.P2P, "消息" + i, 100 - i);
        }
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);

        assertEquals("李四", ((Toolbar) chat.findViewById(R.id.toolbar_main)).getTitle().toString());
        waitUntil("拉取历史", () -> rows(chat) == 20);
        List<String> texts = texts(chat);
        assertEquals("消息2", texts.get(0));
        assertEquals("消息21", texts.get(19));

        // 向上滑到顶
        list(chat).scrollBy(0, -100000);
        waitUntil("上滑加载更早的", () -> rows(chat) == 22);
        assertEquals("消息0", texts(chat).get(0));
    }

    @Test
    public void emptySessionToastsAndDateLabelsSplitDistantMessages() {
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        assertEquals("没有更多的聊天记录了", ShadowToast.getTextOfLatestToast());

        send("lisi", "zhangsan", SessionTypeEnum.P2P, "一", 20);
        send("lisi", "zhangsan", SessionTypeEnum.P2P, "二", 16);
        IMMessage third = send("lisi", "zhangsan", SessionTypeEnum.P2P, "三", 10);
        idle();
        // 相隔 4 分钟的不分隔，相隔 6 分钟（超过 message_split_interval）的显示日期
        assertNull(shown(row(chat, 0), R.id.text_chat_time));
        assertNull(shown(row(chat, 1), R.id.text_chat_time));
        assertEquals(AppHelper.formatContentTime(third.getTime()), shown(row(chat, 2), R.id.text_chat_time));
    }
}
