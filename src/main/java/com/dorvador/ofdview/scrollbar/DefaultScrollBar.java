/*
 * A text view used as a scrollbar thumb: sized in dp at construction, it draws a thumb image
 * stretched to that size over whatever the text view itself draws.
 */
package com.dorvador.ofdview.scrollbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.widget.FrameLayout;

import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.CommonUtils;

public class DefaultScrollBar extends AppCompatTextView {
    private Bitmap thumbBitmap;
    private Rect srcRect;
    private RectF dstRect;

    public DefaultScrollBar(Context context, int width, int height) {
        super(context);

        // Both sizes are converted to pixels once and used for the layout and for the draw target,
        // so the image fills the view at its constructed size.
        int widthPx = CommonUtils.dpToPx(context, width);
        int heightPx = CommonUtils.dpToPx(context, height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
        setLayoutParams(layoutParams);

        thumbBitmap = CommonUtils.loadBitmap(context, R.drawable.dorvador_vertical_scrollbar);
        srcRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        dstRect = new RectF(0, 0, widthPx, heightPx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing when the bitmap is missing or recycled, since drawing a recycled bitmap
        // throws.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            canvas.drawBitmap(thumbBitmap, srcRect, dstRect, null);
        }
    }
}
