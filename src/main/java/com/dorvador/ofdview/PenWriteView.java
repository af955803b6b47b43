/*
 * Lists what OFDView needs from its writing layer: touch and eraser events, cancelling a stroke
 * when a second finger lands, pen settings per OFDView mode, saving strokes as annotations,
 * clearing and releasing, and redraw hooks for scrolling and zooming. It also covers rendering
 * strokes into page parts and the listener setters. DefaultWriteView implements it with strokes in
 * page units and a view-sized cache. Methods named for a device pen (Eben, Dot) may do nothing
 * there.
 */
package com.dorvador.ofdview;

import android.view.MotionEvent;
import android.view.ViewParent;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.pen.OneStroke;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.List;

/**
 * The writing layer that OFDView lays over its pages: DefaultWriteView, or a pen device's view.
 * Pen modes are OFDView's MODE_* values.
 */
public interface PenWriteView {
    void loadComplete(Document document);

    void redraw();

    ViewParent getParentView();

    void updatePathToCanvas(List<Integer> pages);

    /**
     * DefaultWriteView reads the rectangles as fractions of the page, makes a part pageW by pageH
     * pixels and hands it back through OFDView.onPenBitmapRendered.
     */
    void addRenderingPenTask(int page, float pageW, float pageH, OFDRectF showRect,
                             OFDRectF bitmapRect, boolean restart, long renderId);

    void showEbenPenIconOnTaskBar(boolean show);

    void setEbenEraser(boolean eraser);

    void setDefaultPen(int penMode);

    int getDefaultPen();

    void onReceiveDot(Dot dot);

    void setPaintWidth(int penMode, float width);

    float getPaintWidth(int penMode);

    float getEraserWidth();

    void setEraserWidth(float width);

    void setPaintColor(int penMode, int color);

    int getPaintColor(int penMode);

    void setPenToFinger(boolean penToFinger);

    boolean isPenToFinger();

    void setWriteTouchMode(int mode);

    int getWriteTouchMode();

    boolean isPenWriteTouch();

    boolean isFingerWriteTouch();

    void setEnableEraser(boolean enable);

    boolean isEnableEraser();

    void setSideKeyEnable(boolean enable);

    void setReadOnlyMode(boolean readOnly);

    boolean isSoftPen();

    void setSoftPen(boolean softPen);

    List<OneStroke> getPenPaths();

    void removePenPaths(List<OneStroke> strokes);

    void addPenPaths(List<OneStroke> strokes);

    /**
     * DefaultWriteView returns the new annotations followed by those the eraser changed or
     * deleted, then clears its strokes.
     */
    List<OFDAnnotation> savePenAnnotation(boolean updateView);

    void clearPath();

    void releasePath();

    /**
     * True while strokes exist that were not yet saved.
     */
    boolean isPenNoSave();

    void moveToPre(float x, float y);

    void moveTo(float x, float y);

    void penMotionEvent(MotionEvent event);

    void eraserMotionEvent(MotionEvent event);

    /**
     * DefaultWriteView drops only the stroke still being written.
     */
    void removeMultiFingerPenPath();

    void onScaleBegin();

    void onScale(float pageScale);

    void onScaleEnd();

    void setOnWriteListener(OnWriteListener listener);

    void setOnPenWriteListener(OnPenWriteListener listener);

    void setOneStrokeChangeListener(OneStrokeChangeListener listener);

    void setOnEraserListener(OnEraserListener listener);

    void setOnOFDViewTouchListener(OnOFDViewTouchListener listener);
}
