/*
 * Static helpers for the pens: scaling and tinting stamp bitmaps, and turning a touch event into a
 * Circle whose radius follows the stylus pressure or the finger's speed.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

/**
 * Helpers for the pens: stamp bitmaps and the circle a touch point leaves.
 */
public class PenUtils {
    /** Thinnest a stroke gets, as a share of the pen's radius. */
    private static final float MIN_RADIUS_RATIO = 0.3f;

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        // Passing true asks for filtered, smoother scaling.
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * A copy of src whose opaque pixels take color and keep their alpha.
     */
    public static Bitmap tintBitmap(Bitmap src, int color) {
        // ARGB_8888 keeps a full alpha channel, so src's transparency survives the tint.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha from src and takes its colour from color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * The circle at the event's point for a pen of the given width. A stylus (isPenMode) presses
     * the radius down with its pressure; the soft pen thins as velocity grows (radius / (1 +
     * velocity)); other pens keep half the width. Neither goes below 0.3 of the radius.
     */
    public static Circle createCircle(MotionEvent event, double velocity, float width,
                                      boolean isSoftPen, boolean isPenMode) {
        float r = width / 2f;
        float ratio = 1f;
        if (isPenMode) {
            ratio = event.getPressure();
        } else if (isSoftPen) {
            // For example, velocity 1 gives ratio 0.5, so width 10 yields radius 5 × 0.5 = 2.5.
            // Velocity 4 gives 0.2, which is clamped up to 0.3, giving radius 1.5.
            ratio = (float) (1 / (1 + velocity));
        }
        Circle c = new Circle();
        // Pressure above 1 is clamped to 1. The page is always 0 here, so a caller needing a real
        // page must set it afterwards.
        c.setValue(0, event.getX(), event.getY(), r * Math.max(MIN_RADIUS_RATIO, Math.min(1f, ratio)));
        return c;
    }
}
