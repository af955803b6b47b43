package com.ebensz.eink.data;

import com.ebensz.eink.style.ForegroundColor;
import com.ebensz.eink.style.StrokeWidth;
import com.ebensz.epen.Strokes;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: a stroke on an InkView's canvas, with its colour and width.
 */
public class StrokesNode {
    private Strokes strokes;
    private int color = 0xFF000000;
    private float width = 1f;

    public void setStrokeData(Strokes strokes) {
        this.strokes = strokes;
    }

    public Strokes getStrokeData() {
        return strokes;
    }

    public void setAttribute(ForegroundColor color) {
        this.color = color.getColor();
    }

    public void setAttribute(StrokeWidth width) {
        this.width = width.getWidth();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
