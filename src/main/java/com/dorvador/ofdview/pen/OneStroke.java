/*
 * Holds one pen stroke: its id, page, colour, pen mode and end flag, plus two lists of Circle
 * points, a Path, and a list of StrokePart point and control-point lists. The getters hand out the
 * live lists, so callers fill and read them in place rather than through copies.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OneStroke implements Serializable {
    private long id;    //id
    private int page;   //页码
    private int penColor;   //画笔颜色
    /**
     * Transient: not serialized, so after deserialization path is null until setPath is called.
     */
    private transient Path path;      //路径
    private boolean end;//是否结束
    private List<Circle> oldCircles = new ArrayList<Circle>();//旧圆点集合
    private List<Circle> circles = new ArrayList<Circle>();//新圆点集合
    /**
     * Transient and, on deserialization, left null rather than a new list, since field
     * initializers do not run for a restored object; call setParts before relying on getParts for
     * a restored stroke.
     */
    private transient List<StrokePart> parts = new ArrayList<StrokePart>();
    private int PenMode;

    public static class StrokePart {
        private List<PointF> points = new ArrayList<PointF>();
        private List<PointF> controlPoints = new ArrayList<PointF>();

        public List<PointF> getPoints() {
            return points;
        }

        public List<PointF> getControlPoints() {
            return controlPoints;
        }
    }

    public int getPage() {
        return page;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Path getPath() {
        return path;
    }

    public boolean isEnd() {
        return end;
    }

    public int getPenMode() {
        return PenMode;
    }


    public void setPenMode(int penMode) {
        this.PenMode = penMode;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public List<Circle> getOldCircles() {
        return oldCircles;
    }

    public List<StrokePart> getParts() {
        return parts;
    }

    public void setParts(List<StrokePart> parts) {
        this.parts = parts;
    }

    public void setOldCircles(List<Circle> oldCircles) {
        this.oldCircles = oldCircles;
    }

    /**
     * No setter exists for circles; callers add to this returned list directly.
     */
    public List<Circle> getCircles() {
        return circles;
    }

}
