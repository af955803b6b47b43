package com.iflytek.handwrite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain stand-in for the vendor's handwriting SDK, which can't be had: a view that keeps what
 * is written on it in a transparent bitmap of its size. The stylus and the finger write with the
 * pen width setting (0 to 3); the eraser tool erases with the erase width, and the write mode is
 * 1 while it does, 0 otherwise.
 */
public class HandWriteView extends View {
    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap writeBitmap;
    private Canvas writeCanvas;
    private int penWidthSetting = 1;
    private int eraseWidth = 2;
    private int writeMode;
    private float lastX;
    private float lastY;

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pen.setColor(Color.BLACK);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (Paint paint : new Paint[]{pen, eraser}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public int getWriteMode() {
        return writeMode;
    }

    public int setPenWidthSetting(int penWidth) {
        penWidthSetting = penWidth;
        return penWidthSetting;
    }

    public int getPenWidthSetting() {
        return penWidthSetting;
    }

    public void setEraseWidth(int width) {
        eraseWidth = width;
    }

    /** The writing alone, on a transparent background; null before the view has a size. */
    public Bitmap getPureWriteBitmap() {
        return writeBitmap;
    }

    /** Clears showRect, or all the writing for null. */
    public void clearContent(Rect showRect, boolean isFullScreen, boolean isHWSync) {
        if (writeBitmap != null) {
            if (showRect == null) {
                writeBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                writeCanvas.drawRect(showRect, eraserFill());
            }
            invalidate();
        }
    }

    private Paint eraserFill() {
        Paint fill = new Paint(eraser);
        fill.setStyle(Paint.Style.FILL);
        return fill;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = writeBitmap;
        writeBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        writeCanvas = new Canvas(writeBitmap);
        if (old != null) {
            writeCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (writeCanvas == null) {
            return false;
        }
        writeMode = event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER ? 1 : 0;
        float density = getResources().getDisplayMetrics().density;
        Paint paint = writeMode == 1 ? eraser : pen;
        paint.setStrokeWidth((writeMode == 1 ? (eraseWidth + 1) * 8 : (penWidthSetting + 1) * 2) * density);
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            writeCanvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
        } else {
            writeCanvas.drawPoint(event.getX(), event.getY(), paint);
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (writeBitmap != null) {
            canvas.drawBitmap(writeBitmap, 0, 0, null);
        }
    }
}
