/*
 * Scale gesture callbacks: begin and end receive the focus, and onScale also receives the scale.
 */
package com.dorvador.ofdview.interfaces;

import android.graphics.PointF;

public interface OnScaleListener {
    void onScaleBegin(PointF focus);

    void onScale(PointF focus, float scale);

    void onScaleEnd(PointF focus);
}
