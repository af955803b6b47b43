package com.ebensz.widget;

import com.ebensz.epen.Strokes;
import com.ebensz.epen.StrokesRenderer;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: a stroke exported from an
 * InkView, with its colour and width (the same three as a StrokesRenderer).
 */
public class ExportData extends StrokesRenderer {

    public ExportData(Strokes data, int color, float width) {
        super(data, color, width);
    }
}
