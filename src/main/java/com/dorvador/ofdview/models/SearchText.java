/*
 * Immutable pairing of a page index with a hit rectangle. The rectangle is kept by reference as
 * passed, not copied.
 */
package com.dorvador.ofdview.models;

import com.dorvador.ofdview.document.models.OFDRectF;

/**
 * One search hit to highlight or jump to: the page (0-based) and its rectangle in page units.
 */
public class SearchText {
    private final int page;
    private final OFDRectF rect;

    public SearchText(int page, OFDRectF rect) {
        this.page = page;
        this.rect = rect;
    }

    public int getPage() {
        return page;
    }

    public OFDRectF getRect() {
        return rect;
    }
}
