package com.ebensz.eink.style;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the colour attribute of a node.
 */
public class ForegroundColor {
    private final int color;

    public ForegroundColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
