/*
 * Carries a RecyclerView row's position, id and target view to context-menu handlers through the
 * ContextMenuInfo interface; each setter returns the same object so the three can be chained, and
 * position and id read -1 until set.
 */
package com.evbenia.oa.cloud.component.recycler;

import android.view.ContextMenu;
import android.view.View;

public class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

    private int position = -1;
    private long id = -1;
    private View targetView;

    public View getTargetView() {
        return targetView;
    }

    public RecyclerViewContextMenuInfo setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public RecyclerViewContextMenuInfo setPosition(int position) {
        this.position = position;
        return this;
    }

    public long getId() {
        return id;
    }

    public RecyclerViewContextMenuInfo setId(long id) {
        this.id = id;
        return this;
    }
}
