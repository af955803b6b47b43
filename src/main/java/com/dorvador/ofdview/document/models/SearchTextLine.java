/*
 * Read-only match holder; getRect returns the stored RectF itself, so changing it changes the
 * match.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

/**
 * One match of a text search: the page (0-based) and the match's rectangle in page units.
 */
public class SearchTextLine {
    private int PageIndex;
    private RectF Rect;

    public int getPageIndex() {
        return PageIndex;
    }

    public RectF getRect() {
        return Rect;
    }
}
