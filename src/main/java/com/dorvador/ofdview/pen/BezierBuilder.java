/*
 * Keeps four reusable Circles that init seeds and each addPoint shifts one point along. A caller
 * calls init once per stroke and addPoint for each new input point. Between calls it samples the
 * current segment with getPoint and measures it with getLength.
 */
package com.dorvador.ofdview.pen;

/**
 * Smooths a stroke into quadratic Bezier segments. Each segment runs from the midpoint of the
 * previous two input points to the midpoint of the last two, with the middle input point as its
 * control point, so neighbouring segments join without a corner. The radius is interpolated the
 * same way. getPoint and getLength work on the current segment only.
 */
public class BezierBuilder {
    private final Circle start = new Circle();
    private final Circle control = new Circle();
    private final Circle end = new Circle();
    private final Circle last = new Circle();

    /**
     * Starts a curve at a, heading for b: the first segment ends halfway to b.
     */
    public void init(Circle a, Circle b) {
        start.setValue(a);
        // The control equals start, so the first segment is a straight line from a to the midpoint
        // of a and b.
        control.setValue(a);
        midpoint(a, b, end);
        last.setValue(b);
    }

    /**
     * Moves on to the segment that ends halfway between the previous input point and c.
     */
    public void addPoint(Circle c) {
        // end is copied into start before midpoint overwrites end, so each new segment begins
        // exactly where the last one ended; swapping these lines would break the curve.
        start.setValue(end);
        control.setValue(last);
        midpoint(last, c, end);
        last.setValue(c);
    }

    /**
     * The point at t (0 the segment's start, 1 its end) of the current segment.
     */
    public Circle getPoint(double t) {
        float u = (float) (1 - t);
        // These are the quadratic Bernstein weights and they always sum to 1. For example, t = 0.5
        // gives 0.25, 0.5 and 0.25.
        float a = u * u, b = (float) (2 * u * t), c = (float) (t * t);
        // A new Circle is built on each call, so later addPoint calls never change a point already
        // returned.
        Circle p = new Circle();
        p.setValue(end.page, a * start.x + b * control.x + c * end.x,
                a * start.y + b * control.y + c * end.y,
                a * start.r + b * control.r + c * end.r);
        return p;
    }

    /**
     * Length of the current segment, measured along 10 chords.
     */
    public float getLength() {
        float length = 0;
        Circle prev = start;
        for (int i = 1; i <= 10; i++) {
            Circle p = getPoint(i / 10.0);
            length += Math.hypot(p.x - prev.x, p.y - prev.y);
            prev = p;
        }
        return length;
    }

    private static void midpoint(Circle a, Circle b, Circle out) {
        // The output takes b's page, so a segment belongs to the page of its later point.
        out.setValue(b.page, (a.x + b.x) / 2, (a.y + b.y) / 2, (a.r + b.r) / 2);
    }
}
