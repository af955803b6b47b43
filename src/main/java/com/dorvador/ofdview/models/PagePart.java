package com.dorvador.ofdview.models;

import android.graphics.Bitmap;

import com.dorvador.ofdview.document.models.OFDRectF;

/**
 * A rendered piece of a page: contentBitmap shows the part of page `page` that
 * pageRelativeBounds gives as fractions (0..1) of the page. annotBitmap, when set, holds the
 * annotations drawn over it. cacheOrder orders the cache (lowest is dropped first); renderType
 * tells which layer the part belongs to (0 the page, others the pen and annotation layers).
 */
public class PagePart {
    private final int page;
    private Bitmap contentBitmap;
    private Bitmap annotBitmap;
    private final OFDRectF pageRelativeBounds;
    private final boolean thumbnail;
    private int cacheOrder;
    private final int renderType;

    public PagePart(int page, Bitmap contentBitmap, Bitmap annotBitmap, OFDRectF pageRelativeBounds,
                    boolean thumbnail, int cacheOrder, int renderType) {
        this.page = page;
        this.contentBitmap = contentBitmap;
        this.annotBitmap = annotBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.cacheOrder = cacheOrder;
        this.renderType = renderType;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
    }

    public Bitmap getAnnotBitmap() {
        return annotBitmap;
    }

    public void setAnnotBitmap(Bitmap annotBitmap) {
        this.annotBitmap = annotBitmap;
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

    public int getRenderType() {
        return renderType;
    }
}
