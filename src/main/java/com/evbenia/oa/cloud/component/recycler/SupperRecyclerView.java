/*
 * A RecyclerView whose child context menus carry the long-pressed row's adapter position, item id
 * and item view. Each showContextMenuForChild call first records these in a
 * RecyclerViewContextMenuInfo, which getContextMenuInfo then hands to the menu. When no row or
 * position is found, super is skipped, the call returns false and no menu is shown.
 */
package com.evbenia.oa.cloud.component.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * 支持上下文菜单的 RecyclerView：长按条目时，菜单信息为 RecyclerViewContextMenuInfo
 */
public class SupperRecyclerView extends RecyclerView {

    private RecyclerViewContextMenuInfo contextMenuInfo;

    public SupperRecyclerView(Context context) {
        super(context);
    }

    public SupperRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SupperRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Holds the row of the most recent request and is null before the first one.
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return saveContextMenuInfo(originalView) && super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return saveContextMenuInfo(originalView) && super.showContextMenuForChild(originalView, x, y);
    }

    /**
     * 记录长按条目的位置、id 和视图
     */
    private boolean saveContextMenuInfo(View originalView) {
        View itemView = findContainingItemView(originalView);
        if (itemView == null) {
            return false;
        }
        // NO_POSITION covers a row that is being removed or not yet laid out; the id is whatever
        // the adapter's getItemId returns for that position.
        int position = getChildAdapterPosition(itemView);
        if (position == NO_POSITION) {
            return false;
        }
        contextMenuInfo = new RecyclerViewContextMenuInfo()
                .setPosition(position)
                .setId(getAdapter().getItemId(position))
                .setTargetView(itemView);
        return true;
    }
}
