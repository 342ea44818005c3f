/*
 * Seeds the IM test server with one-to-one and team messages, opens the main screen and checks the
 * message list. Each session gets one row with a name, avatar text, last message, time and unread
 * count. The test also checks that a row updates and moves to the top when a new message arrives,
 * and that clicking a row opens the chat. Helpers lay out the RecyclerView at a fixed size so its
 * rows exist, find a row by contact name, and read a private field of the avatar view.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.chat.SimpleChatActivity;
import com.evbenia.oa.cloud.activity.main.fragment.adapter.MessageAdapter;
import com.evbenia.oa.cloud.component.image.CircleImageView;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends AppTestCase {

    /**
     * Hands the test IM server a text message built for the given session and type, sent as the
     * user given by from.
     */
    static void send(String from, String to, SessionTypeEnum type, String text) {
        ImServer.send(from, MessageBuilder.createTextMessage(to, type, text));
    }

    /**
     * A hidden TextView yields null instead of its text, so assertions tell a hidden badge apart
     * from one that shows text.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** 头像上显示的文字（姓名末尾），显示图像时为空 */
    static CharSequence avatarText(View row) throws Exception {
        // Reads the private field named text by reflection and returns whatever the avatar view
        // holds there, which can be null.
        Field text = CircleImageView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (CharSequence) text.get(row.findViewById(R.id.icon_message_avatar));
    }

    static View row(RecyclerView list, String name) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and bind its rows
        // without a real window. Only rows that fit in that area are searched, so a session laid
        // out beyond it returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.text_message_contact))) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void rowsPerSessionUpdatedByNewMessagesAndOpenChat() throws Exception {
        signIn("zhangsan", "123456");
        ImServer.user("wangwu").put("avatar", "http://127.0.0.1:18900/avatar/wangwu.png");
        send("wangwu", "zhangsan", SessionTypeEnum.P2P, "你好");
        send("wangwu", "2001", SessionTypeEnum.Team, "开会了");
        // A hundred unread messages from one sender feed the badge check below, which expects "99"
        // rather than "100".
        for (int i = 1; i <= 100; i++) {
            send("lisi", "zhangsan", SessionTypeEnum.P2P, "消息" + i);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_message);
        waitUntil("会话列表", () -> row(list, "李四") != null && row(list, "王小五") != null);
        // Three sessions in total: two one-to-one and one team. The 100 messages from one sender
        // collapse into a single row.
        assertEquals(3, list.getAdapter().getItemCount());

        View lisi = row(list, "李四");
        // The avatar text is the tail of the display name: the whole name for a two-character
        // name, and the last two characters of the team name.
        assertEquals("李四", avatarText(lisi));
        assertEquals("消息100", text(lisi, R.id.text_message_content));
        assertTrue(text(lisi, R.id.text_message_time).matches("\\d\\d:\\d\\d"));
        assertEquals("99", text(lisi, R.id.text_message_angle_number));

        View team = row(list, "办公室工作群");
        assertEquals("作群", avatarText(team));
        assertEquals("开会了", text(team, R.id.text_message_content));
        assertEquals("1", text(team, R.id.text_message_angle_number));

        View wangwu = row(list, "王小五");
        // This contact was given an avatar URL, so the row shows an image and its avatar text is
        // null or empty.
        assertTrue(avatarText(wangwu) == null || avatarText(wangwu).length() == 0);
        assertEquals("你好", text(wangwu, R.id.text_message_content));
        assertEquals("1", text(wangwu, R.id.text_message_angle_number));

        // 复用的行：上一项的头像还在加载时换成没有头像的会话，加载结果不会盖掉它
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // A fresh holder is bound first to the session that has an avatar URL and then to one
        // without, as a recycled row would be while its image load is still pending.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (String name : new String[]{"王小五", "李四"}) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (name.equals(adapter.getItem(i).getName())) adapter.bindViewHolder(holder, i);
            }
        }
        // Fifty idle passes let the pending avatar load finish; the drawable must still be the
        // ColorDrawable set by the second binding.
        for (int i = 0; i < 50; i++) idle();
        assertTrue(((ImageView) holder.itemView.findViewById(R.id.icon_message_avatar)).getDrawable() instanceof ColorDrawable);

        // 新消息：同一会话更新内容与未读数，排到最前
        send("wangwu", "zhangsan", SessionTypeEnum.P2P, "下午见");
        // row() lays the list out again on every check, so the row is found by name wherever it
        // has moved.
        waitUntil("会话更新", () -> "下午见".equals(text(row(list, "王小五"), R.id.text_message_content)));
        assertEquals("2", text(row(list, "王小五"), R.id.text_message_angle_number));
        assertEquals(3, list.getAdapter().getItemCount());
        // After layout, child 0 is the top row, which shows that the updated session moved first.
        assertEquals("王小五", text(list.getChildAt(0), R.id.text_message_contact));

        // 点击会话打开聊天
        row(list, "李四").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(SimpleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi", chat.getStringExtra("session_id"));
        assertEquals(SessionTypeEnum.P2P.getValue(), chat.getIntExtra("session_type", -1));
        // No second intent is queued, so the click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 聊天页标题为会话名称
        SimpleChatActivity chatActivity = Robolectric.buildActivity(SimpleChatActivity.class, chat).setup().get();
        // The chat activity is built from the captured intent, so the title shows how the session
        // id extra is resolved into the session name.
        assertEquals("李四", ((Toolbar) chatActivity.findViewById(R.id.toolbar_main)).getTitle().toString());
    }
}
