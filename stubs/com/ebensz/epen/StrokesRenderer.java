package com.ebensz.epen;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: a finished stroke as the canvas drew it, in view coordinates.
 */
public class StrokesRenderer {
    private final Strokes data;
    private final int color;
    private final float width;

    public StrokesRenderer(Strokes data, int color, float width) {
        this.data = data;
        this.color = color;
        this.width = width;
    }

    public Strokes getData() {
        return data;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
