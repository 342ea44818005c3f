// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview): a plain ImageView, no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可在布局中使用的图片视图
 */
public class PhotoView extends ImageView {

    /**
     * Unlike the library, this constructor attaches no zoom handler.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
