/*
 * Describes one rendered tile of a page for the render cache. Everything is fixed by the
 * constructor except cacheOrder, which the cache can change later.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;

import com.dorvador.ofdview.document.models.OFDRectF;

/**
 * A rendered piece of a page: contentBitmap shows the part of page `page` that
 * pageRelativeBounds gives as fractions (0..1) of the page. cacheOrder orders the cache (lowest is
 * dropped first). The constructor also takes an annotation bitmap and a render type, as its
 * callers pass them; every caller passes no bitmap and nothing reads the type, so neither is kept.
 */
public class PagePart {
    private final int page;
    private final Bitmap contentBitmap;
    /**
     * The bounds are fractions of the page, so a part keeps its place at any zoom. For example,
     * left 0.5 and right 1 cover the page's right half.
     */
    private final OFDRectF pageRelativeBounds;
    private final boolean thumbnail;
    /**
     * This is the only mutable field, so a part already in the cache can be re-ranked through
     * setCacheOrder without building a new PagePart.
     */
    private int cacheOrder;

    /**
     * annotBitmap and renderType are accepted but never assigned, so they only keep callers'
     * argument lists valid.
     */
    public PagePart(int page, Bitmap contentBitmap, Bitmap annotBitmap, OFDRectF pageRelativeBounds,
                    boolean thumbnail, int cacheOrder, int renderType) {
        this.page = page;
        this.contentBitmap = contentBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.cacheOrder = cacheOrder;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public OFDRectF getPageRelativeBounds() {
        return pageRelativeBounds;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public int getCacheOrder() {
        return cacheOrder;
    }

    public void setCacheOrder(int cacheOrder) {
        this.cacheOrder = cacheOrder;
    }
}
