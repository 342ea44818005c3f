/*
 * Shows device images from the media store as thumbnails and lets the user pick them in one of two
 * modes fixed at construction: checkbox mode toggles a checked flag on each tapped item, single
 * mode highlights the last tapped row. loadImage fills the list, onBindViewHolder tags each row
 * with its index so the shared click listener can find the item, and getSelectedImageList reads
 * the choice back from the flags or from currentItem.
 */
package com.evbenia.oa.cloud.component.recycler.adpater;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evbenia.oa.cloud.R;

import java.util.ArrayList;
import java.util.List;

public final class ImagePickerAdapter extends RecyclerViewAdapter {

    /**
     * True for multi-select with visible checkboxes; false for single selection by highlight.
     */
    private boolean checkbox;

    /**
     * currentView is the row that carries the highlight and currentItem the item last tapped; the
     * listener and onBindViewHolder update both so the old highlight can be cleared.
     */
    private View currentView;
    private BaseItem currentItem;

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object val = v.getTag();
            if (val == null) {
                return;
            }
            // The tag is the Integer set in onBindViewHolder, which unboxes here to the row index.
            int position = (int) val;
            BaseItem item = getItem(position);
            if (item == null) {
                return;
            }

            // Clearing the previous row first keeps at most one highlighted row in single mode.
            if (currentView != null) {
                currentView.setBackgroundColor(Color.TRANSPARENT);
            }
            currentView = v;
            currentItem = item;
            if (checkbox) {
                item.setChecked(!item.isChecked());
                // Rebinding the row redraws its checkbox icon from the new flag; in this mode the
                // background stays transparent.
                notifyItemChanged(position);
            } else {
                currentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }
        }
    };

    public ImagePickerAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, false);
    }

    public ImagePickerAdapter(Context context, RecyclerView recyclerView, boolean checkbox) {
        super(context, recyclerView);
        this.checkbox = checkbox;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_image_picker, null);
        return new ImagePickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        ImagePickerViewHolder holder = (ImagePickerViewHolder) viewHolder;
        BaseItem item = getItem(index);
        holder.checkBox.setVisibility(checkbox ? View.VISIBLE : View.GONE);
        if (checkbox){
            holder.checkBox.setImageDrawable(ContextCompat.getDrawable(mContext,
                    item.isChecked() ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_empty));
        }

        // Glide loads from the path held in content and decodes the image at 128 by 128 pixels.
        Glide.with(mContext).load(item.getContent())
                .apply(new RequestOptions().override(128, 128))
                .into(holder.imageView);
        // The highlight follows the selected item, not the recycled row view.
        if (!checkbox && item == currentItem) {
            currentView = holder.itemView;
        }
        holder.itemView.setBackgroundColor(!checkbox && item == currentItem ? ContextCompat.getColor(mContext, R.color.colorPrimary) : Color.TRANSPARENT);
        // The index is refreshed on every bind because a recycled view may now show another
        // position.
        holder.itemView.setTag(index);
        // One shared listener serves all rows, so it is attached only once per view.
        if (!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(imageClickListener);
        }
    }

    public ImagePickerAdapter loadImage() {
        String[] fieldList = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };
        Cursor cursor = null;

        // The list is emptied before the query and no notification is sent, so the caller must
        // notify the view afterwards, for example with postNotifyDataSetChanged.
        mItemList.clear();
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    fieldList, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                    mItemList.add(new BaseItem().setId(id).setName(name).setContent(path));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure is only printed; rows read before it stay in the list and the method still
            // returns this.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return this;
    }

    /**
     * Returns a new list: in checkbox mode every checked item in list order, otherwise the one
     * last tapped item, or nothing if none was tapped.
     */
    public List<BaseItem> getSelectedImageList() {
        List<BaseItem> selected = new ArrayList<>();
        if (checkbox) {
            for (BaseItem it : mItemList) {
                if (it.isChecked()) {
                    selected.add(it);
                }
            }
        } else {
            if (currentItem != null){
                selected.add(currentItem);
            }
        }
        return selected;
    }

    private static class ImagePickerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView checkBox;

        public ImagePickerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_picker);
            checkBox = itemView.findViewById(R.id.image_checkbox);
        }
    }
}
