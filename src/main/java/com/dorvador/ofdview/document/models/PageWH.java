/*
 * Holds a page's size, rotation and content box, and gives the content area either in page units
 * or as fractions of the page size.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

// 获取Box_Rsp输出参数结构体
public class PageWH {
    private int page;
    private float Height;
    private int Rotate;
    private float Width;
    //从方形的 左上角开始计算
    private RectF ContentBox;

    public int getPage() {
        return page;
    }

    public void setPage(int pages) {
        this.page = pages;
    }

    public float getHeight() {
        return Height;
    }

    public int getRotate() {
        return Rotate;
    }

    public float getWidth() {
        return Width;
    }

    public RectF getContentBox() {
        // Falls back to the full page when the box is missing or has zero width or height; for
        // example Width 595 and Height 842 give (0, 0, 595, 842).
        if (ContentBox == null || ContentBox.width() == 0 || ContentBox.height() == 0) {
            return new RectF(0, 0, Width, Height);
        }
        return ContentBox;
    }

    public RectF getRelativelyRectf() {
        RectF rectF;
        if (ContentBox != null) {
            // Divides each edge by the page size: a box (50, 100, 545, 742) on a 595 by 842 page
            // gives about (0.084, 0.119, 0.916, 0.881). Unlike getContentBox, an empty non-null
            // box is used as is, and a Width or Height of 0 yields infinite or NaN values.
            rectF = new RectF(ContentBox.left / Width
                    , ContentBox.top / Height
                    , ContentBox.right / Width
                    , ContentBox.bottom / Height);
        } else {
            // Without a box, the whole page is returned as the unit rectangle.
            rectF = new RectF(0, 0, 1, 1);
        }
        return rectF;
    }
}
