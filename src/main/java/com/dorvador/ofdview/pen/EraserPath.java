/*
 * Immutable record of one eraser sweep. The Path is kept by reference, so changing it after
 * construction also changes this record.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Path;

/**
 * One eraser sweep on a page: the swept path in page units and the eraser's width.
 */
public class EraserPath {
    private final int page;
    private final Path path;
    private final float width;

    public EraserPath(int page, Path path, float width) {
        this.page = page;
        this.path = path;
        this.width = width;
    }

    public int getPage() {
        return page;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }
}
