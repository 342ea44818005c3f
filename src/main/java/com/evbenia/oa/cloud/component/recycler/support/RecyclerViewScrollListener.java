/*
 * Calls onLoad once each time the list is scrolled upward into its top edge. It then stays quiet
 * until the caller calls setLoadingMore(false).
 */
package com.evbenia.oa.cloud.component.recycler.support;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * 列表向上滚动到顶部时加载更多（如更早的聊天记录）；加载中不重复触发
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private final OnLoadListener onLoadListener;
    private boolean loadingMore = false;

    public RecyclerViewScrollListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // dy < 0 means an upward scroll, and canScrollVertically(-1) false means no room is left
        // above. The flag is set before onLoad, so later scroll events do not fire it again.
        if (dy < 0 && !loadingMore && !recyclerView.canScrollVertically(-1)) {
            loadingMore = true;
            onLoadListener.onLoad();
        }
    }
}
