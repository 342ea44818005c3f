/*
 * Shared helpers for chat-screen tests: clear ImServer before each test, inject messages from
 * another account with a chosen age, open a chat the way the app does, and read back rows. The row
 * helpers create and bind a fresh ViewHolder per position, so they read what the adapter would
 * draw even for rows that are not laid out. longPress and the popup helpers instead act on the
 * laid-out list and on the window roots kept by WindowManagerGlobal. Most helpers call idle after
 * acting, so queued main-thread work finishes before the caller asserts.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.im.IMSessionHelper;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * 聊天页测试的共用部分：IM 服务替身清空、对方发消息、从会话入口打开聊天页、读出列表各行
 */
public abstract class ChatTestSupport extends AppTestCase {

    @Before
    public void resetImServer() {
        // Runs before every subclass test, so server messages and read state from one test do not
        // leak into the next.
        ImServer.reset();
    }

    /** from 发一条文字消息给 to，时间为 minutesAgo 分钟前 */
    static IMMessage send(String from, String to, SessionTypeEnum type, String text, double minutesAgo) {
        IMMessage msg = MessageBuilder.createTextMessage(to, type, text);
        ((IMMessageImpl) msg).time = System.currentTimeMillis() - (long) (minutesAgo * 60_000);
        return ImServer.send(from, msg);
    }

    /** 按应用的方式（IMSessionHelper.startSession）打开会话，等首屏加载完 */
    static SimpleChatActivity open(String sessionId, SessionTypeEnum type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through startSession means the chat receives whatever intent the app builds for a
        // session.
        IMSessionHelper.startSession(host, sessionId, type);
        SimpleChatActivity chat = nextActivity(host, SimpleChatActivity.class);
        // Lets the first page load finish before callers read rows.
        idle();
        return chat;
    }

    static RecyclerView list(Activity chat) {
        return chat.findViewById(R.id.recycler_view_chat_content);
    }

    /** 第 i 行按适配器绑定出的样子 */
    @SuppressWarnings("unchecked")
    static View row(Activity chat, int i) {
        RecyclerView rv = list(chat);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Uses the view type of position i, so tips and messages get their own layouts. The holder
        // is never attached to the list, so any position can be read without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        // Binding can post work such as name lookups, and idle runs that work before the view is
        // returned.
        idle();
        return holder.itemView;
    }

    static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null for a view that is not visible, which tests use to assert that a label is
        // absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** 每行显示的文字：消息气泡或提示 */
    static List<String> texts(Activity chat) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(chat).getAdapter().getItemCount(); i++) {
            View row = row(chat, i);
            String tip = shown(row, R.id.text_chat_tip);
            // A visible tip wins; otherwise the bubble text is used.
            texts.add(tip != null ? tip : shown(row, R.id.edit_chat_content));
        }
        return texts;
    }

    /** 长按第 i 行的消息气泡（列表中已布局的那一行） */
    static void longPress(Activity chat, int i) throws Exception {
        // Scrolls first because findViewHolderForAdapterPosition only finds rows that are laid
        // out.
        list(chat).scrollToPosition(i);
        idle();
        int windows = windows().size();
        list(chat).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edit_chat_content).performLongClick();
        idle();
        // Comparing the count of window roots before and after detects that the long press opened
        // a new window for the menu.
        assertEquals("长按没有弹出菜单", windows + 1, windows().size());
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // Reads the private list of root views from the WindowManagerGlobal singleton by
        // reflection. Each shown window adds an entry, and the last entry is the newest.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(global);
    }

    /** 最近弹出的菜单（v7 PopupMenu 显示在新窗口里的列表），只含可见的菜单项 */
    static ListView popup() throws Exception {
        List<View> roots = windows();
        // Searches the newest window depth-first for its first ListView.
        ListView menu = find(roots.get(roots.size() - 1));
        assertNotNull("没有弹出菜单", menu);
        return menu;
    }

    static List<String> popupItems() throws Exception {
        ListView menu = popup();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static void clickPopup(String title) throws Exception {
        ListView menu = popup();
        // The index comes from titles in adapter order, so it matches the ListView position that
        // is clicked.
        int i = popupItems().indexOf(title);
        menu.performItemClick(null, i, i);
        idle();
    }

    private static ListView find(View view) {
        // Returns the view itself if it is a ListView; otherwise returns the first ListView among
        // its descendants in child order, or null.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static int rows(Activity chat) {
        return list(chat).getAdapter().getItemCount();
    }
}
