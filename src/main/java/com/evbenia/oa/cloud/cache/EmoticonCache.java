/*
 * Loads the default emoticon bitmaps from assets into a static map keyed by tag. init reads
 * emoticon.json, walks its "default" array, decodes each entry's "file" from the assets "default/"
 * folder, and stores the bitmap under its "tag". getBitmap and getEmoticonCache read that map, so
 * lookups return nothing until init has run.
 */
package com.evbenia.oa.cloud.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.helper.AppHelper;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EmoticonCache {
    /**
     * LinkedHashMap keeps the JSON array order, and a duplicate tag replaces the earlier bitmap.
     */
    private static final Map<String, Bitmap> EMOTICON_CACHE = new LinkedHashMap<>();

    public static final void init(Context context) {
        try {
            //emoticon.json里保存了所有表情的信息

            String json = AppHelper.readAssetsFile("emoticon.json");
            // An empty asset leaves any previously loaded bitmaps in place.
            if(TextUtils.isEmpty(json)) {
                return;
            }
            EMOTICON_CACHE.clear();

            //一级节点
            JSONObject jsonObject = JSONObject.parseObject(json);
            //二级节点(默认表情)
            JSONArray jsonArray = jsonObject.getJSONArray("default");

            int len = jsonArray.size();
            //三级节点（表情物件）
            JSONObject o;
            String file;
            String tag;
            Bitmap bmp;
            for(int i = 0; i < len; i++) {
                o = jsonArray.getJSONObject(i);
                tag = o.getString("tag");
                file = o.getString("file");
                // The stream is closed after each entry. Any exception ends the loop through the
                // outer catch, and entries already loaded are kept.
                try (InputStream in = context.getAssets().open("default/" + file)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
                // Entries whose image cannot be decoded are skipped.
                if(null != bmp) {
                    EMOTICON_CACHE.put(tag, bmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Bitmap getBitmap(String tag) {
        return EMOTICON_CACHE.get(tag);
    }

    public static final Map<String,Bitmap> getEmoticonCache(){
        // Returns the live map, not a copy.
        return EMOTICON_CACHE;
    }
}
