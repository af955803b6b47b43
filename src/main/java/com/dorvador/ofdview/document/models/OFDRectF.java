/*
 * Mutable rectangle with four public edges, plus copy, size, centre and shift helpers.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

/**
 * A rectangle in page units (millimetres) given by its edges. GsonUtil writes it as
 * [left, top, width, height].
 */
public class OFDRectF implements Serializable {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public OFDRectF() {
    }

    public OFDRectF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Copies the four values, so later changes to either rectangle leave the other alone; a null r
     * throws NullPointerException.
     */
    public OFDRectF(OFDRectF r) {
        this(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Edge order is not enforced, so left 10 with right 4 gives a width of -6.
     */
    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    /**
     * Midpoint of the edges: left 10 and right 30 give 20.
     */
    public float centerX() {
        return (left + right) / 2f;
    }

    public float centerY() {
        return (top + bottom) / 2f;
    }

    /**
     * Shifts all four edges, so size is kept: offset(5, 0) on (10, 0, 30, 8) gives (15, 0, 35, 8).
     */
    public void offset(float dx, float dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    @Override
    public String toString() {
        return "OFDRectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
