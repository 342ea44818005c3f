/*
 * Builds one list item per EmoticonCache entry when the adapter is constructed. The item's id
 * holds the emoticon's tag text and its tag holds the Bitmap. Binding draws that Bitmap into
 * image_emoticon. A click looks up the item at the holder's current adapter position and passes
 * its id and the item to the listener. Items are fixed at construction, so emoticons added to the
 * cache later only appear in a newly built adapter.
 */
package com.evbenia.oa.cloud.activity.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.cache.EmoticonCache;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;

import java.util.Map;

/**
 * 表情面板：EmoticonCache中的表情图片，点击返回表情标签
 */
public class EmoticonAdapter extends RecyclerViewAdapter {

    private EmoticonClickListener emoticonClickListener;

    public EmoticonAdapter(Context context, RecyclerView recyclerView, EmoticonClickListener emoticonClickListener) {
        super(context, recyclerView);
        this.emoticonClickListener = emoticonClickListener;
        // 按emoticon.json中的顺序
        for (Map.Entry<String, Bitmap> entry : EmoticonCache.getEmoticonCache().entrySet()) {
            // The Bitmap stored with setTag is what onBindViewHolder casts back to draw, and the
            // key stored with setId is what a click reports.
            addItem(new BaseItem().setId(entry.getKey()).setTag(entry.getValue()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emoticon, viewGroup, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time rather than captured at bind, so a recycled
                // holder reports its current item; NO_POSITION or a null listener makes the click
                // a no-op.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && emoticonClickListener != null) {
                    BaseItem item = getItem(position);
                    emoticonClickListener.OnClick(item.getId(), item);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ImageView imageView = viewHolder.itemView.findViewById(R.id.image_emoticon);
        imageView.setImageBitmap((Bitmap) getItem(position).getTag());
    }

    public interface EmoticonClickListener {
        /**
         * @param key  表情标签，如 [微笑]
         * @param item 该表情
         */
        void OnClick(String key, BaseItem item);
    }
}
