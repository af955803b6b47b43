/*
 * Gathers one watermark's settings, for text or image content, through setters; apart from
 * getRotate, nothing here reads them back. Visible and Print start true, Bold and Italic start
 * false and BackColor starts at #CCCCCC, while the rest start at null or zero. Values are stored
 * as given with no range checks, so an Opacity or Rotate outside its noted range passes through.
 */
package com.dorvador.ofdview.document.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 水印的结构定义，作为设置水印功能的参数数据组。
 */
public class Watermark {
    private WatermarkType Type;   // 水印元素类型
    private int Opacity;  // 不透明度0~255
    private boolean Visible = true;    // 是否可见
    private boolean Print = true;      // 打印
    private String FontName;// 字体，
    private String Style;   // 字体样式
    private int FontSize;   // 字号大小
    private boolean Bold = false;   // 加粗
    private boolean Italic = false; // 斜体
    private String ForeColor; // 前景色
    private String BackColor = "#CCCCCC"; // 背景色
    private int LineSpace;    // 行间距
    private boolean PageTiling; // 是否每页水印都平铺，否则只在文中间位置显示
    private float VerticalStep;    // 纵向偏移
    private float HorizontalStep;    // 横向偏移
    /**
     * Position is held as text rather than numbers, and nothing here parses it.
     */
    private String X;
    private String Y;
    private int Rotate;   // 顺时针旋转角度，顺时针 0-360
    private String Text;
    private float Width;
    private float Height;
    /**
     * The array is stored by reference, so later changes by the caller show in this watermark; its
     * length is not checked.
     */
    private int[] Margin;
    private int CharSpace;
    private String ImageFile;   // 图片文件
    /**
     * Null until setParameters or the first putParameter call.
     */
    private Map<String, String> Parameters;
    public Watermark() {
    }
    public void setType(WatermarkType Type) {
        this.Type = Type;
    }
    public void setX(String X) {
        this.X = X;
    }
    public void setY(String Y) {
        this.Y = Y;
    }
    public void setBackColor(String BackColor) {
        // A null argument is ignored, keeping #CCCCCC or the last colour set.
        if (BackColor != null) {
            this.BackColor = BackColor;
        }
    }
    public void setOpacity(int Opacity) {
        this.Opacity = Opacity;
    }
    public void setVisible(boolean Visible) {
        this.Visible = Visible;
    }
    public void setPrint(boolean Print) {
        this.Print = Print;
    }
    public void setFontName(String FontName) {
        this.FontName = FontName;
    }
    public void setFontSize(int FontSize) {
        this.FontSize = FontSize;
    }
    public void setBold(boolean Bold) {
        this.Bold = Bold;
    }
    public void setItalic(boolean Italic) {
        this.Italic = Italic;
    }
    public void setForeColor(String ForeColor) {
        // Null is ignored here too. ForeColor has no default, so it stays null until a non-null
        // colour arrives.
        if (ForeColor != null) {
            this.ForeColor = ForeColor;
        }
    }
    public void setStyle(String style) {
        Style = style;
    }
    public void setLineSpace(int lineSpace) {
        LineSpace = lineSpace;
    }
    public void setPageTiling(boolean pageTiling) {
        PageTiling = pageTiling;
    }
    public void setVerticalStep(float verticalStep) {
        VerticalStep = verticalStep;
    }
    public void setHorizontalStep(float horizontalStep) {
        HorizontalStep = horizontalStep;
    }
    public int getRotate() {
        return this.Rotate;
    }
    public void setRotate(int rotate) {
        Rotate = rotate;
    }
    public void setText(String text) {
        Text = text;
    }
    public void setWidth(float width) {
        Width = width;
    }
    public void setHeight(float height) {
        Height = height;
    }
    public void setMargin(int[] margin) {
        Margin = margin;
    }
    public void setCharSpace(int charSpace) {
        CharSpace = charSpace;
    }
    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }
    public enum WatermarkType {
        Text,
        Image;
    }
    /**
     * Replaces the whole map with the caller's instance. A later putParameter then writes into
     * that same map, which throws if the map is unmodifiable.
     */
    public void setParameters(Map<String, String> Parameters) {
        this.Parameters = Parameters;
    }
    public void putParameter(String key, String value) {
        // Created lazily as a LinkedHashMap so keys keep their insertion order. Putting a key
        // again replaces its value in place, e.g. a=1, b=2, a=3 gives {a=3, b=2}.
        if (Parameters == null) {
            Parameters = new LinkedHashMap<>();
        }
        Parameters.put(key, value);
    }
}
