package com.ebensz.epen;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the points of one pen stroke, as x, y pairs, with the pressure and time of each.
 */
public class Strokes {
    private final float[] points;
    private final float[] pressures;
    private final long[] eventTimes;

    public Strokes(float[] points, float[] pressures, long[] eventTimes) {
        this.points = points;
        this.pressures = pressures;
        this.eventTimes = eventTimes;
    }

    public float[] getPoints() {
        return points;
    }

    public float[] getPressures() {
        return pressures;
    }

    public long[] getEventTimes() {
        return eventTimes;
    }

    public int getPointCount() {
        return points.length / 2;
    }

    public void offset(float dx, float dy) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
    }

    public void transform(Matrix matrix) {
        matrix.mapPoints(points);
    }

    /** The smallest rectangle that holds every point. */
    public RectF getBounds() {
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < points.length; i += 2) {
            bounds.set(Math.min(bounds.left, points[i]), Math.min(bounds.top, points[i + 1]),
                    Math.max(bounds.right, points[i]), Math.max(bounds.bottom, points[i + 1]));
        }
        return bounds;
    }
}
