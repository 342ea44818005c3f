/*
 * Drives the talk button of an open P2P chat with real touch events. It checks that holding the
 * button records and sends a voice message and that a hold that is too short is dropped. hold
 * dispatches down, waits in real time, then dispatches up, checking that the recording popup opens
 * and then closes. The test then counts audio messages on ImServer and rows in the chat list.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 9：按住说话录音，松开发送；按住不足半秒则取消
 */
public class ChatVoiceTest extends AppTestCase {

    /** 按住说话按钮 millis 毫秒后松开（录音线程按真实时间计时） */
    private static void hold(View talk, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idles after the down event so the popup shown in response exists for the check.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("录音提示未显示", popup != null && popup.isShowing());
        // Uses Thread.sleep rather than looper time because the recording is timed by the real
        // clock.
        Thread.sleep(millis);
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertFalse("录音提示未关闭", popup.isShowing());
        // Adds a real-time wait after release before the next hold or assertion.
        Thread.sleep(200);
    }

    @Test
    public void holdingTalkButtonSendsVoice() throws Exception {
        ImServer.reset();
        signIn("zhangsan", "123456");
        SimpleChatActivity chat = ChatMediaTest.openChat("lisi");
        // Switches the input to voice mode, after which the talk button must be visible.
        chat.findViewById(R.id.chat_input_icon_micro_phone).performClick();
        View talk = chat.findViewById(R.id.chat_input_audio);
        assertEquals(View.VISIBLE, talk.getVisibility());

        // A 1500 ms hold is sent, while a 150 ms hold is under half a second and must be
        // discarded. So exactly one audio message, at least 500 ms long, reaches the server and
        // the list shows one row.
        hold(talk, 1500);
        hold(talk, 150);

        List<IMMessage> voices = ChatMediaTest.received("lisi", "zhangsan", MsgTypeEnum.audio);
        assertEquals(1, voices.size());
        assertTrue(((AudioAttachment) voices.get(0).getAttachment()).getDuration() >= 500);
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat_content)).getAdapter().getItemCount());
    }
}
