/*
 * A mutable bean for one styled run of annotation text, filled in field by field through the
 * setters. Nothing is validated, derived or copied, so every getter returns exactly what was last
 * set, or the Java default (null, 0 or false) if nothing was. The sign fields matter only for a
 * signed run.
 */
package com.dorvador.ofdview.models;

import android.graphics.RectF;

/**
 * One run of text in a text or revise annotation: its owner, font, colours and, for a signed run, the signature's name, time and image.
 */
public class TextFragment {
    /**
     * Strings are stored as given; null is accepted, and nothing here trims or checks them.
     */
    private String owner;
    private String content;
    private String fontName;
    /**
     * This stays 0 until setFontSize is called, and nothing here rejects zero or negative sizes.
     */
    private float fontSize;
    /**
     * Both colours are plain ints with no conversion in this class, so callers must agree on the
     * encoding.
     */
    private int fontColor;
    private int backgroundColor;
    /**
     * Read and written only through isStorke and setStorke; those accessor names are part of the
     * public API.
     */
    private boolean storke;
    private boolean fontBold;
    private boolean fontItalic;
    private boolean fontUnderline;
    /**
     * Has a setter but no getter, so the value can be set from outside but is never read back
     * through this class.
     */
    private int blockIndex;
    private String signType;
    private String signName;
    /**
     * Kept as text exactly as given; no parsing or formatting of the time happens here.
     */
    private String signTime;
    private float signFontSize;
    private int signFontColor;
    /**
     * The default of 0 means no id was set; this class does not tell an unset id from an explicit
     * 0.
     */
    private long signResourceId;
    /**
     * The RectF is held by reference, so a caller that later changes its rectangle also changes
     * this fragment's image boundary.
     */
    private RectF signImageBoundary;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isStorke() {
        return storke;
    }

    public void setStorke(boolean storke) {
        this.storke = storke;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isFontItalic() {
        return fontItalic;
    }

    public void setFontItalic(boolean fontItalic) {
        this.fontItalic = fontItalic;
    }

    public boolean isFontUnderline() {
        return fontUnderline;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public float getSignFontSize() {
        return signFontSize;
    }

    public void setSignFontSize(float signFontSize) {
        this.signFontSize = signFontSize;
    }

    public int getSignFontColor() {
        return signFontColor;
    }

    public void setSignFontColor(int signFontColor) {
        this.signFontColor = signFontColor;
    }

    public long getSignResourceId() {
        return signResourceId;
    }

    public void setSignResourceId(long signResourceId) {
        this.signResourceId = signResourceId;
    }

    public RectF getSignImageBoundary() {
        return signImageBoundary;
    }

    public void setSignImageBoundary(RectF signImageBoundary) {
        this.signImageBoundary = signImageBoundary;
    }
}
