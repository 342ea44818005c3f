/*
 * Shows contacts as swipeable rows: each bind writes the item's name and text from
 * AppHelper.getTextTail into the row, wires its button to toast the name, and marks whether the
 * row may slide; the view holder reports that flag, the swipe directions, the slide width and the
 * sliding view through ViewHolderExtension.
 */
package com.evbenia.oa.cloud.component.recycler.adpater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.image.CircleImageView;
import com.evbenia.oa.cloud.component.recycler.vh.ViewHolderExtension;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;

import java.util.List;

public class ContactAdapter extends RecyclerViewAdapter {

    public ContactAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public ContactAdapter(Context context, RecyclerView recyclerView, List<BaseItem> itemList) {
        super(context, recyclerView, itemList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the row take layout params
        // from the RecyclerView without being added to it yet.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact, viewGroup, false);
        view.computeScroll();
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        ContactViewHolder vh = (ContactViewHolder) viewHolder;
        // Recycled rows may still be scrolled from an earlier swipe, so the offset is reset before
        // binding new data.
        viewHolder.itemView.scrollTo(0, 0);
        final BaseItem item = getItem(index);
        vh.tvName.setText(item.getName());
        vh.icon.setText(AppHelper.getTextTail(item.getName()));

        // the first three rows cannot be swiped
        vh.slidAble = index >= 3;

        // A new listener per bind captures this row's item, so a recycled view never toasts the
        // name of the item it showed before.
        vh.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.showToast(mContext, item.getName());
            }
        });
    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder implements ViewHolderExtension {

        private CircleImageView icon;
        private TextView tvName;
        private Button btn;

        private View slidView;
        /**
         * Defaults to true but is overwritten on every bind.
         */
        boolean slidAble = true;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_item);
            tvName = itemView.findViewById(R.id.text_item_name);
            btn = itemView.findViewById(R.id.tv_collect);

            slidView = itemView.findViewById(R.id.ext_toolbar);
        }

        @Override
        public boolean isSlidAble() {
            return slidAble;
        }

        @Override
        public int getSwipeFlags() {
            return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

        /**
         * A fixed 240 dp converted to pixels for the current screen density.
         */
        @Override
        public int getSlidWidth() {
            return AppHelper.convertDipToPixel(240);
        }

        /**
         * Returns the ext_toolbar child rather than the whole row view.
         */
        @Override
        public View getItemView() {
            return slidView;
        }
    }
}
