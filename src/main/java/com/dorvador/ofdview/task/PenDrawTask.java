/*
 * Keeps a single-slot mailbox guarded by lock. updatePaths runs on the caller's thread: it
 * snapshots per-page view matrices and scroll offsets, then replaces the pending request if its
 * version is newer. doInBackground takes the slot, clears the canvas, redraws the matching
 * strokes, stores the offsets it used in drawnOffset, and publishes progress so the listener runs
 * on the UI thread.
 */
package com.dorvador.ofdview.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Redraws pen strokes into one canvas off the UI thread, once per updatePaths call (requests
 * that pile up while it draws collapse into the newest), then calls the OnUpdateListener on the
 * UI thread. Without an OFDView the strokes' circles (getCircles) are in canvas coordinates; with
 * one their page-unit circles (getOldCircles) are placed through the view's page matrices and
 * scroll offsets as they stood when updatePaths was called.
 */
public class PenDrawTask extends AsyncTask<Void, Void, Void> {

    public interface OnUpdateListener {
        void onUpdate();
    }

    private final OFDView ofdView;
    private final Canvas canvas;
    private final Bitmap pencilBitmap;
    private final Bitmap waterPenBitmap;
    private final Paint paint;
    private OnUpdateListener listener;

    private final Object lock = new Object();
    private List<OneStroke> pending;
    private int pendingPage;
    private Map<Integer, Matrix> pendingMatrices;
    private float[] pendingOffset;
    /**
     * Starts at -1 so the first request with version 0 or more is accepted. It is never reset, so
     * versions must keep growing for the whole life of the task.
     */
    private long pendingVersion = -1;
    /**
     * Volatile because the background thread writes it after each drawing and other threads read
     * it through getDrawnOffset. This class replaces the array rather than writing into it.
     */
    private volatile float[] drawnOffset = {0, 0};

    public PenDrawTask(OFDView ofdView, Canvas canvas, Bitmap pencilBitmap, Bitmap waterPenBitmap,
                       Paint paint) {
        this.ofdView = ofdView;
        this.canvas = canvas;
        this.pencilBitmap = pencilBitmap;
        this.waterPenBitmap = waterPenBitmap;
        // A private copy, because drawStroke sets its colour on the background thread; the
        // caller's paint is left as it was.
        this.paint = new Paint(paint);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for a redraw of the strokes of one page (all pages when page is negative). version
     * must grow with each call; an older request is dropped.
     */
    public void updatePaths(int page, ArrayList<OneStroke> strokes, long version) {
        Map<Integer, Matrix> matrices = null;
        float[] offset = {0, 0};
        // Matrices and offsets are read here, on the caller's thread, so the drawing uses the view
        // state from when the request was made, not from when it is drawn. One matrix is computed
        // per distinct page.
        if (ofdView != null) {
            matrices = new HashMap<>();
            for (OneStroke s : strokes) {
                if (!matrices.containsKey(s.getPage())) {
                    matrices.put(s.getPage(), pageToView(ofdView, s.getPage()));
                }
            }
            offset = new float[]{ofdView.getCurrentXOffset(), ofdView.getCurrentYOffset()};
        }
        synchronized (lock) {
            // A version not above the last accepted one is ignored. For example, after 5 is
            // accepted, a late call with 4 changes nothing, even if 5 has already been drawn.
            if (version > pendingVersion) {
                pending = strokes;
                pendingPage = page;
                pendingMatrices = matrices;
                pendingOffset = offset;
                pendingVersion = version;
                lock.notifyAll();
            }
        }
    }

    /**
     * The view's scroll offsets that the last finished drawing was placed with.
     */
    public float[] getDrawnOffset() {
        return drawnOffset;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        while (!isCancelled()) {
            List<OneStroke> strokes;
            int page;
            Map<Integer, Matrix> matrices;
            float[] offset;
            synchronized (lock) {
                // The wait sits in a loop so a spurious wakeup waits again; an interrupt, such as
                // from cancel(true), ends the task.
                while (pending == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                strokes = pending;
                page = pendingPage;
                matrices = pendingMatrices;
                offset = pendingOffset;
                // Emptying the slot lets a request that arrives during drawing fill it again; that
                // request is drawn on the next pass.
                pending = null;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (OneStroke s : strokes) {
                if (page < 0 || s.getPage() == page) {
                    if (matrices == null) {
                        drawStroke(canvas, s, s.getCircles(), null, paint, pencilBitmap, waterPenBitmap);
                    } else {
                        drawStroke(canvas, s, s.getOldCircles(), matrices.get(s.getPage()), paint,
                                pencilBitmap, waterPenBitmap);
                    }
                }
            }
            drawnOffset = offset;
            publishProgress();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    /**
     * The matrix from page units of page to the view's coordinates: the page's matrix, moved by
     * the content origin and the scroll offsets.
     */
    public static Matrix pageToView(OFDView view, int page) {
        // Copies the page matrix so the view's own matrix is not changed by the translation. For
        // example, content left 10 and X offset -200 shift every point by -190 horizontally.
        Matrix m = new Matrix(view.getMatrix(page));
        m.postTranslate(view.getContentRect().left + view.getCurrentXOffset(),
                view.getContentRect().top + view.getCurrentYOffset());
        return m;
    }

    /**
     * Draws one stroke's circles, mapped through toCanvas when it is set, in the stroke's pen:
     * filled circles for the pen, rotated pencil stamps, or brush stamps.
     */
    public static void drawStroke(Canvas canvas, OneStroke stroke, List<Circle> circles,
                                  Matrix toCanvas, Paint paint, Bitmap pencil, Bitmap waterPen) {
        int mode = stroke.getPenMode();
        // A tinted stamp is made on each call and recycled at the end. Without a pencil or brush
        // bitmap the stroke falls back to plain filled circles.
        Bitmap stamp = null;
        if (mode == OFDView.MODE_PENCIL && pencil != null) {
            stamp = PenUtils.tintBitmap(pencil, stroke.getPenColor());
        } else if ((mode == OFDView.MODE_WATER_PEN || mode == OFDView.MODE_WATER_PEN_SVG)
                && waterPen != null) {
            stamp = PenUtils.tintBitmap(waterPen, stroke.getPenColor());
        }
        paint.setColor(stroke.getPenColor());
        float[] pt = new float[2];
        Matrix m = new Matrix();
        for (int i = 0; i < circles.size(); i++) {
            Circle c = circles.get(i);
            pt[0] = c.x;
            pt[1] = c.y;
            float r = c.r;
            if (toCanvas != null) {
                toCanvas.mapPoints(pt);
                r = toCanvas.mapRadius(r);
            }
            if (stamp == null) {
                canvas.drawCircle(pt[0], pt[1], r, paint);
            } else if (mode == OFDView.MODE_PENCIL) {
                // The scale makes the stamp's width equal the circle's diameter: a 32-pixel-wide
                // stamp and radius 8 give 0.5. Rotation about the stamp centre, then the scale,
                // then the move by the point are applied in that order.
                float scale = 2 * r / stamp.getWidth();
                m.setRotate(c.degree, stamp.getWidth() / 2f, stamp.getHeight() / 2f);
                m.postScale(scale, scale);
                m.postTranslate(pt[0], pt[1]);
                canvas.drawBitmap(stamp, m, null);
            } else {
                // Brush stamps are stretched into the circle's bounding square, and the circle's
                // degree is not used.
                canvas.drawBitmap(stamp, null, new RectF(pt[0] - r, pt[1] - r, pt[0] + r, pt[1] + r), null);
            }
        }
        if (stamp != null) {
            stamp.recycle();
        }
    }
}
