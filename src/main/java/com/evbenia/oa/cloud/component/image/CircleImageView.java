/*
 * Draws either the image clipped to a circle or, when text is set, a filled circle in the avatar
 * colour with the text centred on it. setText stores the text and invalidates the view, and onDraw
 * picks the branch on every draw from whether the text is empty. The circle is centred in the view
 * with a radius of half the shorter side.
 */
package com.evbenia.oa.cloud.component.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evbenia.oa.cloud.R;

/**
 * 圆形图像控件；设置了文字时，在头像底色的圆上居中显示文字（如姓名末尾的字）
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.colorAvatar));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置显示的文字，null 或空字符串时显示图像
     */
    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 120×80 view gives the centre (60, 40) and a radius of 40, so the circle fits the
        // shorter side.
        float radius = Math.min(cx, cy);

        if (TextUtils.isEmpty(text)) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            // save and restore limit the clip to the image draw, so later drawing on this canvas
            // is not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }

        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // 文字越多字号越小，保证文字在圆内
        textPaint.setTextSize(radius * 2 / (Math.max(text.length(), 2) + 1));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their average from cy places the
        // glyphs' vertical middle on the centre.
        canvas.drawText(text, 0, text.length(), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
