/*
 * Checks the text input panel of a P2P chat. Sending empty input shows a toast. Tapping emoji
 * cells appends bracket tags at the cursor, each drawn as an ImageSpan. Sending clears the box,
 * delivers the tag text to the server and shows the tags as images in the bubble.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class InputPanelTest extends ChatTestSupport {

    @Test
    public void sendsTextWithEmojiDrawnAsImages() {
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = open("lisi", SessionTypeEnum.P2P);
        EditText box = chat.findViewById(R.id.chat_input_content);

        // 空输入被拒绝
        chat.findViewById(R.id.btn_chat_input_send).performClick();
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());

        box.setText("你好");
        // The cursor is put at the end so the emoji land after the text.
        box.setSelection(box.length());
        chat.findViewById(R.id.chat_input_icon_emoji).performClick();
        idle();
        RecyclerView emoji = chat.findViewById(R.id.recycler_view_chat_emoji_icon);
        // Cells 0 and 1 insert the first two tags in order, and each inserted tag carries its own
        // ImageSpan, hence two spans.
        emoji.findViewHolderForAdapterPosition(0).itemView.performClick();
        emoji.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("你好[微笑][大笑]", box.getText().toString());
        assertEquals(2, box.getText().getSpans(0, box.length(), ImageSpan.class).length);

        chat.findViewById(R.id.btn_chat_input_send).performClick();
        idle();
        assertEquals("", box.getText().toString());
        // The server receives plain text containing the tags, not images.
        assertEquals(Collections.singletonList("你好[微笑][大笑]"), ChatMessageActionsTest.serverTexts("lisi", "zhangsan"));
        // 气泡里的表情标签画成图片
        CharSequence bubble = ((TextView) row(chat, 0).findViewById(R.id.edit_chat_content)).getText();
        ImageSpan[] spans = ((Spanned) bubble).getSpans(0, bubble.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // The first span covers exactly the characters of the first tag.
        assertEquals("[微笑]", bubble.subSequence(((Spanned) bubble).getSpanStart(spans[0]), ((Spanned) bubble).getSpanEnd(spans[0])).toString());
    }
}
