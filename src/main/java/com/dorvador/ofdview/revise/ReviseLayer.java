/*
 * Handles the grip used to resize the revise bar. getBounds places a grip-wide strip centred on
 * the bar's left edge; onTouchEvent turns horizontal finger moves into a new width passed to
 * OFDView; draw paints a short rounded handle in the middle of that strip. The bar width is read
 * from and written to OFDView on every move, so this class keeps only the last touch x.
 */
package com.dorvador.ofdview.revise;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDView;

/**
 * The grip on the left edge of the revision bar: dragging it sideways makes the bar wider or
 * narrower, between a fifth of the view and OFDView's maximum revise width (or the view's width
 * when none is set).
 */
public class ReviseLayer {
    private static final float GRIP_DP = 16;

    private final OFDView ofdView;
    private final float grip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;

    public ReviseLayer(OFDView ofdView) {
        this.ofdView = ofdView;
        grip = GRIP_DP * ofdView.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    /** The grip's rectangle; empty while the bar is hidden. */
    public RectF getBounds() {
        if (!ofdView.isOpenReviseView()) {
            return new RectF();
        }
        // This is the bar's left edge; the grip straddles it, half over the document and half over
        // the bar.
        float left = ofdView.getWidth() - ofdView.getReviseWidth();
        return new RectF(left - grip / 2, 0, left + grip / 2, ofdView.getHeight());
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int max = ofdView.getReviseMaxWidth() > 0 ? ofdView.getReviseMaxWidth() : ofdView.getWidth();
            // Dragging left widens the bar: moving from x 700 to 650 adds 50 to the width.
            float width = ofdView.getReviseWidth() + lastX - event.getX();
            // The width is clamped between a fifth of the view and max. With view 1000 and no max
            // it stays within 200 to 1000; if max is below a fifth, the fifth wins.
            ofdView.setReviseWidth(Math.max(ofdView.getWidth() / 5f, Math.min(max, width)));
            // lastX moves on every event, so each step adds only its own delta, even when clamping
            // dropped part of the last one.
            lastX = event.getX();
        }
    }

    public void draw(Canvas canvas) {
        RectF b = getBounds();
        if (!b.isEmpty()) {
            float w = grip / 4;
            // The handle is grip / 4 wide and 4 grips tall, centred in the strip; with a grip of
            // 32 px that is 8 × 128 px.
            canvas.drawRoundRect(new RectF(b.centerX() - w / 2, b.centerY() - 2 * grip, b.centerX() + w / 2,
                    b.centerY() + 2 * grip), w / 2, w / 2, paint);
        }
    }
}
