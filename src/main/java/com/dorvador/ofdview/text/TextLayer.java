/*
 * Turns vertical drags on a band straddling the text panel's top edge into new panel heights, and
 * draws a small rounded bar at the centre of that band. The band is recomputed from the view on
 * every call, so it follows the current height.
 */
package com.dorvador.ofdview.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDView;

/**
 * The grip on the top edge of the text panel: dragging it up or down makes the panel taller or
 * lower, between a tenth and nine tenths of the view.
 */
public class TextLayer {
    private static final float GRIP_DP = 16;

    private final OFDView ofdView;
    private final float grip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public TextLayer(OFDView ofdView) {
        this.ofdView = ofdView;
        grip = GRIP_DP * ofdView.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    /** The grip's rectangle; empty while the panel is hidden. */
    public RectF getBounds() {
        if (!ofdView.isOpenTextView()) {
            return new RectF();
        }
        float top = ofdView.getHeight() - ofdView.getTextHeight();
        return new RectF(0, top - grip / 2, ofdView.getWidth(), top + grip / 2);
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float h = ofdView.getHeight();
            // Dragging up lowers Y and so raises the height. For example, in a 1000-pixel view,
            // height 300 and a move from 700 to 650 give 350, clamped to between 100 and 900.
            float height = ofdView.getTextHeight() + lastY - event.getY();
            ofdView.setTextHeight(Math.max(h / 10, Math.min(h * 9 / 10, height)));
            // Updated on each move, so every event adds only its own delta.
            lastY = event.getY();
        }
    }

    public void draw(Canvas canvas) {
        RectF b = getBounds();
        if (!b.isEmpty()) {
            float w = grip / 4;
            canvas.drawRoundRect(new RectF(b.centerX() - 2 * grip, b.centerY() - w / 2, b.centerX() + 2 * grip,
                    b.centerY() + w / 2), w / 2, w / 2, paint);
        }
    }
}
