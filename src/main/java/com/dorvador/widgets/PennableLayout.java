/*
 * Wraps the InkView pen canvas, mostly passing calls through under other names for selection and
 * eraser modes, data and bitmap export, images and text boxes. It also ties stroke color and width
 * to the system pen. showPenIconOnTaskBar requests the pen icon and registers or unregisters a
 * receiver for the pen switch broadcast, and that receiver copies the current pen's color and
 * width into the view. Show and hide calls must pair up, because Android throws
 * IllegalArgumentException when a receiver that is not registered is unregistered.
 */
package com.dorvador.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.ebensz.cache.Transform;
import com.ebensz.util.PenUtils;
import com.ebensz.widget.Attributes;
import com.ebensz.widget.ExportData;
import com.ebensz.widget.InkView;

public class PennableLayout extends InkView {
    public PennableLayout(Context context) {
        super(context);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getStrokeColor() {
        return super.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
    }

    @Override
    public float getStrokeWidth() {
        return super.getStrokeWidth();
    }

    @Override
    public void setStrokeWidth(float width) {
        super.setStrokeWidth(width);
    }

    @Override
    public void clear() {
        super.clear();
    }

    public final boolean isSelectionMode() {
        return super.isSelectedMode();
    }

    public void setSelectionMode(boolean selectionMode) {
        super.setSelectedMode(selectionMode);
    }

    public final boolean isEraserMode() {
        return super.isEarseMode();
    }

    public void setEraserMode(boolean eraserMode) {
        super.setEarseMode(eraserMode);
    }

    @Override
    public void setSideKeyEnable(boolean sideKeyEnable) {
        super.setSideKeyEnable(sideKeyEnable);
    }

    public final boolean isSideKeyEnabled() {
        return super.isSideKeyEnable();
    }

    public final boolean isDataModified() {
        return super.isDataModeifed();
    }

    public Object[] getData() {
        return super.getCanvasGraphicsNodeData();
    }

    public void add(Object node) {
        super.append(node);
    }

    public void insert(float x, float y, Bitmap bitmap) {
        super.insertImage(x, y, bitmap);
    }

    public void insertTextBox(RectF rect) {
        super.insertTextBlock(rect);
    }

    public void insertTextBox(RectF rect, String text) {
        super.insertTextBlock(rect, text);
    }

    @Override
    public Transform getTransform() {
        return super.getTransform();
    }

    @Override
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
    }

    @Override
    public Rect computeBounds(Rect bounds) {
        return super.computeBounds(bounds);
    }

    public Bitmap export(int width, int height) {
        return super.exportBitmap(width, height);
    }

    public Bitmap export() {
        return super.exportBitmap();
    }


    public Bitmap export(Rect srcRect, int dstWidth, int dstHeight) {
        return super.exportBitmap(srcRect, dstWidth, dstHeight);
    }

    @Override
    public ExportData[] exportData(RectF bounds) {
        return super.exportData(bounds);
    }

    /**
     * Passes the enum's int code to InkView's select.
     */
    public Object[] select(RectF docBounds, SelectMode selectMode) {
        return select(docBounds, selectMode.mode);
    }
    /**
     * Seeds the stroke color and width attributes from the current pen before listening for
     * switches; when getAttributes returns null the receiver is neither registered nor
     * unregistered.
     */
    public void showPenIconOnTaskBar(boolean show) {
        PenUtils.requestPen(getContext(), getPackageName(), show);
        Attributes initAttrs = getAttributes();
        if (initAttrs != null) {
            initAttrs.putValue("KEY_STROKE_COLOR", PenUtils.getCurrentPenColor(getPackageName()));
            initAttrs.putValue("KEY_STROKE_WIDTH", PenUtils.getCurrentPenWidth(getPackageName()));
            if (show) {
                registerPenReceiver();
            } else {
                unregisterPenReceiver();
            }
        }
    }

    /**
     * Registers or unregisters the receiver unconditionally, then sets the current pen to the
     * given values, without seeding the attributes.
     */
    public void showPenIconOnTaskBar(boolean show, int penColor, int penIndex, float penWidth) {
        PenUtils.requestPen(getContext(), getPackageName(), show);
        if (show) {
            registerPenReceiver();
        } else {
            unregisterPenReceiver();
        }
        PenUtils.setCurrentPen(penColor, penIndex, penWidth);
    }

    private String getPackageName() {
        return getContext().getPackageName();
    }

    private void registerPenReceiver() {
        // Context.RECEIVER_EXPORTED exists only from API 33, so older versions use the
        // two-argument registration.
        IntentFilter filter = new IntentFilter("com.ebensz.SWITCHPENFINISH");
        // Since Android 14 (targetSdk 34) a receiver registered at run time says who may reach it;
        // the pen switch is announced by the system's pen service, another app.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(penSwitchReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(penSwitchReceiver, filter);
        }
    }

    private void unregisterPenReceiver() {
        // Needs the same receiver instance that was registered; the final field provides it.
        getContext().unregisterReceiver(penSwitchReceiver);
    }

    private final BroadcastReceiver penSwitchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the pen values again on each switch broadcast so strokes drawn afterwards use
            // the newly chosen pen.
            if (intent.getAction().equals("com.ebensz.SWITCHPENFINISH")) {
                setStrokeColor(PenUtils.getCurrentPenColor(getPackageName()));
                setStrokeWidth(PenUtils.getCurrentPenWidth(getPackageName()));
            }
        }

    };

    /**
     * Each constant carries the int code that InkView's select expects.
     */
    public enum SelectMode {
        /**
         * Select objects intersects the given bounds.
         */
        INTERSECT(0),
        /**
         * Select objects whose most of part contained by the given bounds.
         */
        MOSTLY_IN(1);
        public final int mode;

        SelectMode(int mode) {
            this.mode = mode;
        }
    }
}
