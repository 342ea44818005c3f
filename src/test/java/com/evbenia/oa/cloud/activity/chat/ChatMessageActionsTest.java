/*
 * Tests long-press and menu actions in a chat page: revoking a message, forwarding it to targets
 * chosen on a web page, clearing history behind a confirmation dialog, and opening session info.
 * Messages are seeded on the IM server with send(), the chat is opened with open(), and results
 * are checked both in the chat rows and in what each account can still see on the server.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatMessageActionsTest extends ChatTestSupport {

    /**
     * The text is set directly and the send button clicked; idle lets the send callback update the
     * list.
     */
    static void type(SimpleChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_content)).setText(text);
        chat.findViewById(R.id.btn_chat_input_send).performClick();
        idle();
    }

    static List<String> serverTexts(String account, String sessionId) {
        // Collects the content of messages the account can see in one session, in server order;
        // for a one-to-one chat the session id is the other account.
        List<String> texts = new ArrayList<>();
        for (IMMessage m : ImServer.visible(account)) {
            if (m.getSessionId().equals(sessionId)) texts.add(m.getContent());
        }
        return texts;
    }

    @Test
    public void revokeOwnRecentMessageOnlyAndOtherSideRevokes() throws Exception {
        send("zhangsan", "lisi", SessionTypeEnum.P2P, "早先的", 10);
        IMMessage his = send("lisi", "zhangsan", SessionTypeEnum.P2P, "李四的", 0);
        // Signed in after seeding, so the opened chat loads both earlier messages.
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        type(chat, "撤回我");
        assertEquals(Arrays.asList("早先的", "李四的", "撤回我"), texts(chat));

        // 超过两分钟的、别人的（刚发的）消息：菜单里没有撤回
        longPress(chat, 0);
        // Row 0 is the user's own older message and row 1 the other side's message; neither offers
        // revoke.
        assertEquals(Collections.singletonList("转发"), popupItems());
        longPress(chat, 1);
        assertEquals(Collections.singletonList("转发"), popupItems());

        longPress(chat, 2);
        // The message just sent by the user is the only row that offers revoke.
        assertEquals(Arrays.asList("转发", "撤回"), popupItems());
        clickPopup("撤回");
        // The revoked row becomes a notice in the chat and disappears from the other side's server
        // view.
        assertEquals(Arrays.asList("早先的", "李四的", "张三 撤销了一条信息"), texts(chat));
        assertEquals(Arrays.asList("早先的", "李四的"), serverTexts("lisi", "zhangsan"));

        // 本地已没有的消息：撤回失败，不崩溃
        type(chat, "本地没有了");
        // Removed only from the local store, so the row is still shown but revoking it must fail.
        ImClient.local().removeIf(m -> "本地没有了".equals(m.getContent()));
        longPress(chat, 3);
        clickPopup("撤回");
        // Failure shows a toast rather than throwing.
        assertEquals("消息撤回失败", ShadowToast.getTextOfLatestToast());

        // 对方撤回：该行消失
        ImServer.revoke("lisi", his);
        idle();
        assertEquals(Arrays.asList("早先的", "张三 撤销了一条信息", "本地没有了"), texts(chat));
    }

    @Test
    public void forwardToTargetsChosenOnWebPage() throws Exception {
        signIn("zhangsan", "123456");
        send("lisi", "zhangsan", SessionTypeEnum.P2P, "转发我", 1);
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        longPress(chat, 0);
        clickPopup("转发");
        ShadowActivity.IntentForResult target = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(HtmlActivity.class.getName(), target.intent.getComponent().getClassName());
        // The forward target page is launched with request code 9.
        assertEquals(9, target.requestCode);

        // 页面没有选任何对象
        shadowOf(chat).receiveResult(target.intent, Activity.RESULT_OK, new Intent().putExtra("web_view_result", "[]"));
        idle();
        assertEquals("未设置任何接收对象", dialogMessage());

        shadowOf(chat).receiveResult(target.intent, Activity.RESULT_OK, new Intent().putExtra("web_view_result",
                "[{\"sessionId\":\"wangwu\",\"sessionType\":0},{\"sessionId\":\"2001\",\"sessionType\":1}]"));
        idle();
        // The forwarded text reaches each target exactly once.
        assertEquals(Collections.singletonList("转发我"), serverTexts("wangwu", "zhangsan"));
        assertEquals(Collections.singletonList("转发我"), serverTexts("wangwu", "2001"));
    }

    @Test
    public void clearHistoryOnlyAfterConfirming() {
        signIn("zhangsan", "123456");
        send("lisi", "zhangsan", SessionTypeEnum.P2P, "一", 2);
        send("lisi", "zhangsan", SessionTypeEnum.P2P, "二", 1);
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        assertEquals(2, rows(chat));

        shadowOf(chat).clickMenuItem(R.id.menu_item_clear_chat_history);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows(chat));

        shadowOf(chat).clickMenuItem(R.id.menu_item_clear_chat_history);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows(chat));
        assertEquals(Collections.emptyList(), serverTexts("zhangsan", "lisi"));
    }

    @Test
    public void sessionInfoOpensUserOrTeamPage() {
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        shadowOf(chat).clickMenuItem(R.id.menu_item_view_session_info);
        idle();
        // A one-to-one session opens the personal-info page for that user.
        assertEquals("/personal-info.html#/?userId=1002", shadowOf(chat).getNextStartedActivity().getStringExtra("navigation-url"));

        SimpleChatActivity team = open("2001", SessionTypeEnum.Team);
        shadowOf(team).clickMenuItem(R.id.menu_item_view_session_info);
        idle();
        // A team session opens the group page instead, with its own id in the URL.
        assertEquals("/group.html#/?groupId=301", shadowOf(team).getNextStartedActivity().getStringExtra("navigation-url"));
    }

    static String dialogMessage() {
        // Reads the standard message view of the latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
