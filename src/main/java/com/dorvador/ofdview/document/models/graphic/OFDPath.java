/*
 * Path graphic that fixes its type to PATH and adds stroke and fill flags, colours, a line width,
 * cap, join and dash settings, a point list and the raw path text. Both flags start false and
 * LineWidth starts at 0. Cap, join and dash are free strings, and the nested Cap and Join classes
 * offer constant values for the first two. The point list and the colours are stored by reference.
 */
package com.dorvador.ofdview.document.models.graphic;

import android.graphics.PointF;

import com.dorvador.ofdview.document.models.OFDColor;

import java.io.Serializable;
import java.util.List;

public class OFDPath extends GraphicUnit implements Serializable {
    /**
     * Zero until set; nothing here substitutes a minimum width.
     */
    private float LineWidth = 0f;   // 成对出现的属性   线宽
    private boolean Stroke;         // 成对出现的属性   描边
    private boolean Fill;           // 成对出现的属性   填充
    protected OFDColor FillColor;   // 成对出现的属性   填充色
    protected OFDColor StrokeColor; // 成对出现的属性   描边色
    private String Cap;             // 成对出现的属性   端点
    /**
     * The dash settings are one unparsed string.
     */
    private String DashPattern;     // 成对出现的属性   虚线
    private String Join;            // 成对出现的属性   接合样式
    /**
     * Held separately from PathData, so setting one does not update the other.
     */
    private List<PointF> pointFS;   // 成对出现的属性   点列表
    private String PathData;        // 成对出现的属性   缩放及坐标系变更前的数据！！

    public OFDPath() {
        super(PATH);
    }

    public List<PointF> getPointFS() {
        return pointFS;
    }
    public void setPointFS(List<PointF> pointFS) {
        this.pointFS = pointFS;
    }
    public float getLineWidth() {
        return LineWidth;
    }
    public void setLineWidth(float lineWidth) {
        LineWidth = lineWidth;
    }
    public boolean isStroke() {
        return Stroke;
    }
    public void setStroke(boolean stroke) {
        Stroke = stroke;
    }
    public boolean isFill() {
        return Fill;
    }
    public void setFill(boolean fill) {
        Fill = fill;
    }
    public String getPathData() {
        return PathData;
    }
    public void setPathData(String pathData) {
        PathData = pathData;
    }
    public OFDColor getFillColor() {
        return FillColor;
    }
    public void setFillColor(OFDColor fillColor) {
        FillColor = fillColor;
    }
    public OFDColor getStrokeColor() {
        return StrokeColor;
    }
    public void setStrokeColor(OFDColor strokeColor) {
        StrokeColor = strokeColor;
    }
    public String getDashPattern() {
        return DashPattern;
    }
    public void setDashPattern(String dashPattern) {
        DashPattern = dashPattern;
    }
    public String getCap() {
        return Cap;
    }
    public void setCap(String cap) {
        Cap = cap;
    }
    public String getJoin() {
        return Join;
    }
    public void setJoin(String join) {
        Join = join;
    }
    /**
     * 线段端点的样式。
     */
    public static class Cap {
        /**
         * setCap accepts any string; these constants give the mixed-case spellings, such as Round.
         */
        public final static String BUTT = "Butt"; // 没有端点。线段正好是从起始点到终点，起点和终点像用一 条垂线切断
        public final static String ROUND = "Round"; // 圆形端点。线段延伸一个相对于线宽为直径的半圆，这个半圆的圆心点与起始点和终点重合
        /**
         * The constant name SQUARC holds the value Square.
         */
        public final static String SQUARC = "Square"; // 方形端点。线段延伸一个相对于线宽的高度，且与线夹角平行的矩形，且矩形的中点与起始点和终点重合

        private String Join;
    }

    /**
     * Join values use the same mixed-case style. Join.ROUND and Cap.ROUND both hold Round, so the
     * string alone does not show which one it came from.
     */
    public static class Join {
        /**
         * 角点连接处。线段与线段相接处以尖角连接
         */
        public final static String MITER = "Miter";
        /**
         * 圆形连接处。线段与线段相接处以圆角连接，圆直径为线宽
         */
        public final static String ROUND = "Round";
        /**
         * 斜面连接处。线段与线段相接处以两个点连接，两个点与端点的距离都为线宽
         */
        public final static String BEVEL = "Bevel";

    }
}
