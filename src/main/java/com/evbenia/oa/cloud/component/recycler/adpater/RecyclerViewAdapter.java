/*
 * Keeps the rows of a RecyclerView in an ArrayList of BaseItem and pairs each list change with the
 * matching notify call. Every mutator comes in two forms: with update false it only changes the
 * list and the caller must notify later, for example through the postNotify methods; with update
 * true it also notifies when something changed, choosing a single-item, range or full refresh to
 * match. Subclasses build and bind their own view holders and read rows through getItem and
 * mItemList.
 */
package com.evbenia.oa.cloud.component.recycler.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.evbenia.oa.cloud.helper.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter holding a list of BaseItem; each mutator with update true notifies the view,
 * posting to the main thread when called elsewhere. Appends with update true called elsewhere are
 * posted whole, so the list changes on the main thread together with its notification.
 */
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Add and remove calls change this list at once, even when the notification is posted later,
     * except appends with update true made off the main thread.
     */
    protected List<BaseItem> mItemList = new ArrayList<>();
    /**
     * Subclasses use this context for resources, colors, toasts and the content resolver.
     */
    protected Context mContext;
    protected RecyclerView mRecyclerView;

    public RecyclerViewAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    /**
     * Copies the elements of the given list into this adapter's own list, so later changes to the
     * caller's list are not seen; null or empty leaves it empty.
     */
    public RecyclerViewAdapter(Context context, RecyclerView recyclerView, List<BaseItem> itemList) {
        this(context, recyclerView);
        if (null != itemList && !itemList.isEmpty()) {
            mItemList.addAll(itemList);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * No bounds check: an index outside 0 to size minus 1 makes the ArrayList throw
     * IndexOutOfBoundsException.
     */
    public BaseItem getItem(int pos) {
        return mItemList.get(pos);
    }

    public void addItem(BaseItem item) {
        addItem(item, false);
    }

    public void addItem(BaseItem item, boolean update) {
        if (null == item || null == mItemList) {
            return;
        }
        // The whole call is reposted instead of just the notify, so the item is absent from the
        // list until the handler runs and the list never runs ahead of the view.
        if (update && !AppHelper.isMainThread()) {
            AppHelper.getHandler().post(() -> addItem(item, true));
            return;
        }
        mItemList.add(item);
        if (!update) {
            return;
        }
        // The new item is last: with four items before the add the size is five and row 4 is
        // announced.
        final int position = mItemList.size() - 1;
        notifyItemInserted(position);
    }

    public void addItem(final int position, BaseItem item, boolean update) {
        if (null == item || null == mItemList) {
            return;
        }
        // Unlike the append, this inserts on the calling thread right away and only posts the
        // notification; position must lie between 0 and the old size or the list throws.
        mItemList.add(position, item);
        if (!update) {
            return;
        }

        if (AppHelper.isMainThread()) {
            notifyItemInserted(position);
        } else {
            AppHelper.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }
    }

    public void addItem(int position, BaseItem item) {
        addItem(position, item, false);
    }

    public void addFirst(BaseItem item, boolean update) {
        addItem(0, item, update);
    }

    public void addFirst(BaseItem item) {
        addItem(0, item, false);
    }

    public void addItemList(List<BaseItem> itemList, boolean update) {
        if (null == mItemList || null == itemList || itemList.isEmpty()) {
            return;
        }

        if (update && !AppHelper.isMainThread()) {
            AppHelper.getHandler().post(() -> addItemList(itemList, true));
            return;
        }
        // Read before addAll so it is the index of the first new row: ten existing items plus
        // three new ones give notifyItemRangeInserted(10, 3).
        final int position = mItemList.size();
        final int size = itemList.size();
        mItemList.addAll(itemList);
        if (!update) {
            return;
        }

        notifyItemRangeInserted(position, size);
    }

    public void addItemList(List<BaseItem> itemList) {
        addItemList(itemList, false);
    }

    public void addItemList(final int position, List<BaseItem> itemList, boolean update) {
        if (null == mItemList || null == itemList || itemList.isEmpty()) {
            return;
        }

        // Inserted at once on the calling thread; later rows shift down by the size of the
        // inserted list.
        mItemList.addAll(position, itemList);
        if (!update) {
            return;
        }

        final int size = itemList.size();
        if (AppHelper.isMainThread()) {
            notifyItemRangeInserted(position, size);
        } else {
            AppHelper.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(position, size);
                }
            });
        }
    }

    public void addItemList(int position, List<BaseItem> itemList) {
        addItemList(position, itemList, false);
    }

    public void replaceItem(final int position, BaseItem item, boolean update) {
        if (null == mItemList || mItemList.isEmpty() || null == item) {
            return;
        }
        // Removing then adding at the same index keeps every other row in place, so only one
        // changed row needs rebinding; an index out of range throws before the list changes.
        mItemList.remove(position);
        mItemList.add(position, item);
        if (!update) {
            return;
        }
        if (AppHelper.isMainThread()) {
            notifyItemChanged(position);
        } else {
            AppHelper.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void replaceItem(int position, BaseItem item) {
        replaceItem(position, item, false);
    }

    public BaseItem removeItem(final int position, boolean update) {
        if (null == mItemList || mItemList.isEmpty()) {
            // An empty list yields null instead of an exception; a non-empty list with a bad index
            // still throws.
            return null;
        }
        BaseItem item = mItemList.get(position);
        mItemList.remove(position);
        if (update) {
            if (AppHelper.isMainThread()) {
                notifyItemRemoved(position);
            } else {
                AppHelper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRemoved(position);
                    }
                });
            }
        }
        return item;
    }

    public BaseItem removeItem(int position) {
        return removeItem(position, false);
    }

    public int removeItem(BaseItem item, boolean update) {
        if (null == mItemList || mItemList.isEmpty()) {
            return -1;
        }

        // The index is found before removal because notifyItemRemoved needs the old position; the
        // scan matches by identity, and -1 means the item was not in the list.
        int index = -1;
        int position = -1;
        for (BaseItem e : mItemList) {
            index++;
            if (e == item) {
                position = index;
                break;
            }
        }

        if (position < 0) {
            return -1;
        }
        if (!mItemList.remove(item)) {
            return -1;
        }

        if (update) {
            if (AppHelper.isMainThread()) {
                notifyItemRemoved(position);
            } else {
                // position is reassigned in the loop, so a final copy is needed for the anonymous
                // Runnable to capture it.
                final int tp = position;
                AppHelper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRemoved(tp);
                    }
                });
            }
        }
        return position;
    }

    public int removeItem(BaseItem item) {
        return removeItem(item, false);
    }

    public void removeAll(List<BaseItem> list, boolean update) {
        if (null == mItemList || mItemList.isEmpty() || null == list || list.isEmpty()) {
            return;
        }
        // False means none of the given items was in the list, so nothing is notified; a full
        // refresh is used since removed rows may be scattered.
        if (!mItemList.removeAll(list)) {
            return;
        }

        if (!update) {
            return;
        }

        if (AppHelper.isMainThread()) {
            notifyDataSetChanged();
        } else {
            AppHelper.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void removeAll(List<BaseItem> list) {
        removeAll(list, false);
    }

    public void clear(boolean update) {
        // Clearing an already empty list sends no notification even with update true.
        if (null == mItemList || mItemList.isEmpty()) {
            return;
        }

        mItemList.clear();
        if (!update) {
            return;
        }
        if (AppHelper.isMainThread()) {
            notifyDataSetChanged();
        } else {
            AppHelper.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * Returns the live list, not a copy; changes made through it reach no notify call until one of
     * the postNotify methods is used.
     */
    public List<BaseItem> getAllItemList() {
        return mItemList;
    }


    /**
     * These only notify and never touch the list, which suits changes made earlier with update
     * false.
     */
    public void postNotifyDataSetChanged() {
        if (AppHelper.isMainThread()) {
            notifyDataSetChanged();
        } else {
            AppHelper.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void postNotifyItemChanged(final int position) {
        if (AppHelper.isMainThread()) {
            notifyItemChanged(position);
        } else {
            AppHelper.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void postNotifyItemRangeInserted(final int position, final int itemCount) {
        if (AppHelper.isMainThread()) {
            notifyItemRangeInserted(position, itemCount);
        } else {
            AppHelper.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(position, itemCount);
                }
            });
        }
    }

}
