/*
 * An immutable touch point with its event time, giving the distance and speed between points of a
 * stroke.
 */
package com.evbenia.oa.cloud.component.signature.utils;

/**
 * 带时间的触摸点，用于计算笔画速度
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.hypot(point.x - x, point.y - y);
    }

    /**
     * 从 start 到当前点的速度（像素/毫秒）
     */
    public float velocityFrom(TimedPoint start) {
        long time = timestamp - start.timestamp;
        // A zero or negative time gap, as with a point added twice, gives 0 rather than an
        // infinite or negative speed; 10 pixels over 5 ms gives 2.
        return time <= 0 ? 0 : distanceTo(start) / time;
    }
}
