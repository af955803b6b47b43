/*
 * Immutable style pair for underlines: colour and width are fixed by the constructor, with no
 * range checks on the width.
 */
package com.dorvador.ofdview.models;

/**
 * How underline annotations are drawn: line colour and width in page units.
 */
public class Underline {
    private final int color;
    private final float width;

    public Underline(int color, float width) {
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
