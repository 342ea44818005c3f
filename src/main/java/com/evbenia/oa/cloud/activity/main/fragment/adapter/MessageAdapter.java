/*
 * Binds message-list rows to a RecyclerView: each row shows an avatar (a loaded image, or a
 * colored circle with text taken from the name), the contact name, content, time and an unread
 * badge. onBindViewHolder stores the bound item as a tag on the row view. One shared click
 * listener reads that tag back and passes the current item to the ItemClickListener supplied
 * through setItemClickListener.
 */
package com.evbenia.oa.cloud.activity.main.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.image.CircleImageView;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;
import com.evbenia.oa.cloud.component.recycler.support.ItemClickListener;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.SizeHelper;

public class MessageAdapter extends RecyclerViewAdapter {


    /**
     * Receives row clicks; a row gets a click listener only if this is non-null when the row is
     * bound.
     */
    private ItemClickListener itemClickListener;

    /**
     * Shared by all rows; the item is read from the view tag at click time, so a recycled row
     * reports whatever item it was last bound to.
     */
    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_message_item);
            itemClickListener.OnClick(item, v);
        }
    };

    public MessageAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MessageAdapter setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = View.inflate(mContext, R.layout.item_message_list, null);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder vh = (MessageViewHolder) viewHolder;
        BaseItem item = getItem(position);
        String avatar = item.getIcon();
        if (TextUtils.isEmpty(avatar)) {
            // A load still running for the row's previous item is cancelled, so it cannot replace this.
            Glide.with(mContext).clear(vh.avatar);
            vh.avatar.setImageResource(R.color.colorAvatar);
            vh.avatar.setText(AppHelper.getTextTail(item.getName()));
        } else {
            // The image is loaded at the 48dp avatar size, and a failed load falls back to the
            // default user avatar drawable.
            int avatarSize = SizeHelper.dipToPixel(mContext, 48);
            // Clears any name text left from an earlier bind of this recycled row, so it does not
            // sit over the loaded image.
            vh.avatar.setText(null);
            Glide.with(mContext).load(avatar).apply(RequestOptions
                    .overrideOf(avatarSize, avatarSize)
                    .error(R.drawable.ic_user_avatar)).into(vh.avatar);
        }

        int num = item.getAngleNumber();
        // Zero or a negative count hides the badge; larger counts are capped, so 150 shows as 99.
        if (num <= 0) {
            vh.tvAngleNumber.setVisibility(View.GONE);
        } else {
            if (num > 99) {
                num = 99;
            }
            vh.tvAngleNumber.setVisibility(View.VISIBLE);
            vh.tvAngleNumber.setText(num + "");
        }

        vh.tvContact.setText(item.getName());
        vh.tvContent.setText(item.getContent());
        vh.tvTime.setText(item.getDate());
        vh.itemView.setTag(R.integer.tag_id_message_item, item);
        // hasOnClickListeners stops the shared listener from being set again on each rebind; only
        // the tag set above changes per bind.
        if (itemClickListener != null && !vh.itemView.hasOnClickListeners()) {
            vh.itemView.setOnClickListener(internalClickListener);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binds do not search the view
     * hierarchy again.
     */
    private static class MessageViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView tvContact;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvAngleNumber;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.icon_message_avatar);
            this.tvContact = itemView.findViewById(R.id.text_message_contact);
            this.tvContent = itemView.findViewById(R.id.text_message_content);
            this.tvTime = itemView.findViewById(R.id.text_message_time);
            this.tvAngleNumber = itemView.findViewById(R.id.text_message_angle_number);
        }
    }
}
