/*
 * A serializable circle on a page, given by centre and radius, that pen strokes collect; it can be
 * shifted, scaled about the origin and turned into a bounding RectF.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;

public class Circle implements Serializable {
    public int page;
    public float x = 0;
    public float y = 0;
    public float r = 0;

    public float degree;//旋转角度
    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    public transient Matrix matrix;//圆矩阵

    public void setValue(int page, float x, float y, float r) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.r = r;
    }

    public void setValue(Circle circle) {
        this.page = circle.page;
        this.x = circle.x;
        this.y = circle.y;
        this.r = circle.r;
    }

    public void offset(float x, float y) {
        this.x += x;
        this.y += y;
    }

    /**
     * Scales about the origin: s=2 turns centre (10,20) radius 5 into (20,40) radius 10.
     */
    public void scale(float s) {
        this.x *= s;
        this.y *= s;
        this.r *= s;
    }

    public RectF getRectF() {
        return new RectF(x - r, y - r, x + r, y + r);
    }

    public RectF getRectF(float s) {
        return new RectF((x - r) * s, (y - r) * s, (x + r) * s, (y + r) * s);
    }
}
