/*
 * Records a handwritten signature into an offscreen bitmap that onDraw copies to the screen.
 * addPoint keeps a window of four points. Once the window is full, it builds a Bezier between the
 * middle two and sets its end width from their speed. drawCurve then stamps the curve as round
 * dots of changing width. Resizing or clear() drops the bitmap, which drawCurve recreates at the
 * current size on the next stroke.
 */
package com.evbenia.oa.cloud.component.signature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evbenia.oa.cloud.component.signature.utils.Bezier;
import com.evbenia.oa.cloud.component.signature.utils.TimedPoint;
import com.evbenia.oa.cloud.helper.SizeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名板：触摸点经三次贝塞尔曲线平滑后绘制，笔画粗细随书写速度略有变化
 */
public class SignaturePad extends View {

    /**
     * Window of the latest touch points, never more than four, because addPoint removes the oldest
     * as soon as a curve is drawn.
     */
    private final List<TimedPoint> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float penSize;
    /**
     * Width at the end of the previously drawn curve, used as the start width of the next so
     * widths join without jumps.
     */
    private float lastWidth;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        penSize = SizeHelper.dipToPixel(context, 2);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setPenSize(float size) {
        penSize = size;
    }

    /**
     * 清除签名
     */
    public void clear() {
        points.clear();
        signatureBitmap = null;
        signatureCanvas = null;
        invalidate();
    }

    /**
     * 白色背景上的签名图像，大小与签名板相同
     */
    public Bitmap getSignatureBitmap() {
        // Bitmap.createBitmap rejects a zero size, so an unmeasured view yields a 1x1 white image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strokes belong to a bitmap of the old size, so any resize wipes the signature.
        clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        TimedPoint point = new TimedPoint(event.getX(), event.getY(), event.getEventTime());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                points.clear();
                lastWidth = penSize;
                // 起点加入两次，使第一段曲线从起点开始
                addPoint(point);
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
                // 终点加入两次，画完最后一段
                addPoint(point);
                addPoint(point);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }

    /**
     * 每收集到4个点，画出中间两点之间的曲线
     */
    private void addPoint(TimedPoint point) {
        points.add(point);
        if (points.size() < 4) {
            return;
        }
        // With window p0..p3 the curve runs from p1 to p2. c2 is the control after p1, from
        // (p0,p1,p2), and c3 is the control before p2, from (p1,p2,p3). Neighbouring curves
        // therefore meet with controls on one line through the shared point.
        TimedPoint c2 = controlPoints(points.get(0), points.get(1), points.get(2))[1];
        TimedPoint c3 = controlPoints(points.get(1), points.get(2), points.get(3))[0];
        Bezier curve = new Bezier(points.get(1), c2, c3, points.get(2));
        float velocity = curve.endPoint.velocityFrom(curve.startPoint);
        // 书写越快笔画越细，最细为笔宽的一半
        float width = Math.max(penSize / 2, penSize * 1.5f / (1 + velocity));
        drawCurve(curve, lastWidth, width);
        lastWidth = width;
        points.remove(0);
    }

    /**
     * 计算中间点 s2 两侧的控制点
     */
    private TimedPoint[] controlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        float m1x = (s1.x + s2.x) / 2, m1y = (s1.y + s2.y) / 2;
        float m2x = (s2.x + s3.x) / 2, m2y = (s2.y + s3.y) / 2;
        float l1 = s1.distanceTo(s2);
        float l2 = s2.distanceTo(s3);
        // cm lies on the segment from m2 toward m1 in proportion to the side lengths. Both
        // midpoints then shift by s2 - cm, so the two controls lie on a line through s2. Example:
        // s1 (0,0), s2 (10,0), s3 (10,10) give k 0.5, cm (7.5,2.5), and controls (7.5,-2.5) and
        // (12.5,2.5).
        float k = l1 + l2 == 0 ? 0 : l2 / (l1 + l2);
        float cmx = m2x + (m1x - m2x) * k;
        float cmy = m2y + (m1y - m2y) * k;
        float tx = s2.x - cmx;
        float ty = s2.y - cmy;
        return new TimedPoint[]{
                new TimedPoint(m1x + tx, m1y + ty, s2.timestamp),
                new TimedPoint(m2x + tx, m2y + ty, s2.timestamp)
        };
    }

    private void drawCurve(Bezier curve, float startWidth, float endWidth) {
        if (signatureCanvas == null) {
            signatureBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
        // One step per unit of curve.length(), at least one, so dots sit about a unit apart. Each
        // dot's width moves linearly in t from startWidth to endWidth.
        int steps = Math.max(1, (int) Math.ceil(curve.length()));
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            float x = (float) curve.point(t, curve.startPoint.x, curve.control1.x, curve.control2.x, curve.endPoint.x);
            float y = (float) curve.point(t, curve.startPoint.y, curve.control1.y, curve.control2.y, curve.endPoint.y);
            paint.setStrokeWidth(startWidth + (endWidth - startWidth) * t);
            signatureCanvas.drawPoint(x, y, paint);
        }
    }
}
