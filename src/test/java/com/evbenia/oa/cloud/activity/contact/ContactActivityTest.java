/*
 * Checks the contact list screen. It fills 28 contacts with two- or three-character names and lets
 * rows be dragged. Rows from the fourth on can be swiped left to reveal an action toolbar that
 * stays open. The test gets the ItemTouchHelper callback attached to the list and calls onMove,
 * getMovementFlags, onSelectedChanged and onChildDraw directly rather than dispatching touches.
 */
package com.evbenia.oa.cloud.activity.contact;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.ContactAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactActivityTest extends AppTestCase {

    /**
     * The test sets this before any helper below is used.
     */
    private RecyclerView list;

    private RecyclerView.ViewHolder row(int position) {
        // Advances the main looper by 100 ms so pending layout settles before a holder is looked
        // up. The lookup returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    private String shownName(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.text_item_name)).getText().toString();
    }

    /** ContactActivity 装到列表上的 ItemTouchHelper 的回调 */
    private ItemTouchHelper.Callback touchCallback() throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper keeps its callback in a private field, read here by reflection.
                // The helper is found among the item decorations because attaching it to a list
                // adds it as one.
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("没有 ItemTouchHelper");
    }

    private int swipeFlags(ItemTouchHelper.Callback callback, int position) {
        // The movement flags hold one byte of directions per action state, and bits 8-15 are the
        // directions allowed while swiping. Shifting by 8 and masking with 0xFF extracts them.
        return callback.getMovementFlags(list, row(position)) >> 8 & 0xFF;
    }

    @Test
    public void namesDragAndSwipeOpenToolbar() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view_contact_list);
        ContactAdapter adapter = (ContactAdapter) list.getAdapter();
        assertEquals(28, adapter.getItemCount());
        List<String> names = new ArrayList<>();
        for (BaseItem item : adapter.getAllItemList()) {
            assertTrue(item.getName(), item.getName().length() >= 2 && item.getName().length() <= 3);
            names.add(item.getName());
        }
        assertEquals(names.get(0), shownName(0));

        // 第一行拖到第三行的位置
        ItemTouchHelper.Callback callback = touchCallback();
        // Moving row 0 onto row 2 shifts rows 1 and 2 up one place each.
        assertTrue(callback.onMove(list, row(0), row(2)));
        assertEquals(names.get(0), shownName(2));
        list.scrollToPosition(0);
        assertEquals(names.get(1), shownName(0));
        assertEquals(names.get(2), shownName(1));

        // 前三行不能侧滑，第四行起可以
        assertEquals(0, swipeFlags(callback, 2));
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeFlags(callback, 3));

        // 第四行向左滑开，松手后停在打开位置，露出工具栏
        RecyclerView.ViewHolder fourth = row(3);
        View collect = fourth.itemView.findViewById(R.id.tv_collect);
        // Before the swipe, the collect action is not on screen.
        assertFalse(collect.getGlobalVisibleRect(new Rect()));
        int width = fourth.itemView.findViewById(R.id.ext_toolbar).getWidth();
        assertTrue(width > 0);
        callback.onSelectedChanged(fourth, ItemTouchHelper.ACTION_STATE_SWIPE);
        // The first draw is an active drag left by 70% of the toolbar width. The second, with
        // isCurrentlyActive false, is a release frame at 30%. Afterwards the row is scrolled by
        // exactly the toolbar width, so the toolbar is fully shown.
        callback.onChildDraw(new Canvas(), list, fourth, -width * 0.7f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onChildDraw(new Canvas(), list, fourth, -width * 0.3f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
        assertEquals(width, fourth.itemView.getScrollX());
        assertTrue(collect.getGlobalVisibleRect(new Rect()));
        collect.performClick();
        // The collect action toasts the name of the contact in its own row.
        assertEquals(names.get(3), ShadowToast.getTextOfLatestToast());
    }
}
