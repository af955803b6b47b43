package com.ebensz.eink.style;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the stroke width attribute of a node.
 */
public class StrokeWidth {
    private final float width;

    public StrokeWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }
}
