/*
 * Mutable holder for one stroke: page, point, pressure and time arrays, a point count, colour and
 * width. Every setter stores what it is given, with no checks.
 */
package com.dorvador.ofdview.models;

/**
 * One stroke of the Ebensz pen, in document coordinates, as EbenWriteView keeps it per page.
 */
public class EbenStroke {
    /**
     * Write-only in this class: it has a setter but no getter.
     */
    private long id;
    private int page;
    /**
     * Arrays are stored by reference, not copied, so an array changed after setPoints changes the
     * stroke.
     */
    private float[] points;
    private float[] pressures;
    private long[] times;
    /**
     * Set separately from the arrays and not readable here; nothing in this class checks it
     * against their lengths.
     */
    private int pointCount;
    private int color;
    private float width;

    public void setId(long id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public float[] getPressures() {
        return pressures;
    }

    public void setPressures(float[] pressures) {
        this.pressures = pressures;
    }

    public long[] getTimes() {
        return times;
    }

    public void setTimes(long[] times) {
        this.times = times;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
