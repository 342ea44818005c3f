/*
 * Lets RecyclerView rows be dragged up and down to reorder. ViewHolderExtension rows that allow it
 * can also be swiped sideways into an open or closed position. A swipe can never reach its
 * threshold, so ItemTouchHelper animates it back and no row is removed. onChildDraw turns both the
 * finger movement and that return animation into a scroll of the row's itemView between 0 and
 * getSlidWidth().
 */
package com.evbenia.oa.cloud.component.recycler;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;
import com.evbenia.oa.cloud.component.recycler.vh.ViewHolderExtension;

import java.util.Collections;
import java.util.List;

/**
 * 列表拖拽与侧滑：长按上下拖动调整顺序；实现 ViewHolderExtension 的可滑动条目，
 * 横向滑动后停在打开（滑出 getSlidWidth 的宽度）或关闭位置，不会被移除
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 开始侧滑时条目已滑开的距离
     */
    private int startScrollX;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed for every row; swipe directions come from the holder and stay 0 for
        // any other row, which disables swiping.
        int swipeFlags = 0;
        if (viewHolder instanceof ViewHolderExtension && ((ViewHolderExtension) viewHolder).isSlidAble()) {
            swipeFlags = ((ViewHolderExtension) viewHolder).getSwipeFlags();
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (from < 0 || to < 0 || !(adapter instanceof RecyclerViewAdapter)) {
            return false;
        }
        List<?> items = ((RecyclerViewAdapter) adapter).getAllItemList();
        // Rotating the sub-list moves one element and shifts the rest. With A, B, C at positions
        // 1..3, moving from 1 to 3 gives [B,C,A], and moving from 3 to 1 gives [C,A,B].
        if (from < to) {
            Collections.rotate(items.subList(from, to + 1), -1);
        } else {
            Collections.rotate(items.subList(to, from + 1), 1);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 侧滑阈值无法达到，不会移除条目
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Together with the escape velocity below, this stops ItemTouchHelper from treating any
        // swipe as finished, whatever its distance or fling speed.
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // A row left open keeps its scroll, so a new swipe continues from it: open at 200, a
            // 50-pixel move right gives 150.
            startScrollX = viewHolder.itemView.getScrollX();
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || !(viewHolder instanceof ViewHolderExtension)) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        int slidWidth = ((ViewHolderExtension) viewHolder).getSlidWidth();
        int scrollX;
        // dX is negative when moving left, so the scroll grows. With slidWidth 200 and a start of
        // 0, dX -150 gives 150. After release, 150*2 >= 200 snaps to 200, while 90 would snap to
        // 0.
        if (isCurrentlyActive) {
            // 跟随手指，范围 0 ~ slidWidth
            scrollX = (int) Math.max(0, Math.min(slidWidth, startScrollX - dX));
        } else {
            // 松手后滑开超过一半则完全打开，否则关闭
            scrollX = viewHolder.itemView.getScrollX() * 2 >= slidWidth ? slidWidth : 0;
        }
        viewHolder.itemView.scrollTo(scrollX, 0);
    }
}
