/*
 * Offers four chat attachment actions, built once in the constructor. Each BaseItem carries an
 * integer resource id as its flag, a label as its name and a drawable resource id as its tag.
 * onBindViewHolder shows the icon and label. A click reports the flag and the item to
 * PlusItemClickListener, so callers tell actions apart by comparing the flag with the
 * R.integer.chat_plus_* ids rather than by position.
 */
package com.evbenia.oa.cloud.activity.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;

/**
 * 聊天加号面板：图片、拍照、文件、视频
 */
public class PlusIconAdapter extends RecyclerViewAdapter {

    private PlusItemClickListener plusItemClickListener;

    public PlusIconAdapter(Context context, RecyclerView recyclerView, PlusItemClickListener plusItemClickListener) {
        super(context, recyclerView);
        this.plusItemClickListener = plusItemClickListener;
        // Flag为条目ID（integer资源ID），Tag为图标
        addItem(new BaseItem().setFlag(R.integer.chat_plus_image).setName("图片").setTag(R.drawable.ic_image_file));
        // The camera icon is a platform android.R drawable while the others are app drawables;
        // both are plain int ids, so binding treats them the same.
        addItem(new BaseItem().setFlag(R.integer.chat_plus_camera).setName("拍照").setTag(android.R.drawable.ic_menu_camera));
        addItem(new BaseItem().setFlag(R.integer.chat_plus_file).setName("文件").setTag(R.drawable.ic_folder));
        addItem(new BaseItem().setFlag(R.integer.chat_plus_video).setName("视频").setTag(R.drawable.ic_video));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plus_icon, viewGroup, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time so recycled holders report their current item;
                // NO_POSITION or a null listener makes the click do nothing.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && plusItemClickListener != null) {
                    BaseItem item = getItem(position);
                    plusItemClickListener.OnClick(item.getFlag(), item);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The tag was stored as an int resource id and is unboxed as Integer for setImageResource,
        // so every item added here must carry an Integer tag.
        BaseItem item = getItem(position);
        ((ImageView) viewHolder.itemView.findViewById(R.id.image_plus_icon)).setImageResource((Integer) item.getTag());
        ((TextView) viewHolder.itemView.findViewById(R.id.text_plus_name)).setText(item.getName());
    }

    public interface PlusItemClickListener {
        /**
         * @param plusId 条目ID：R.integer.chat_plus_*
         * @param item   该条目
         */
        void OnClick(int plusId, BaseItem item);
    }
}
