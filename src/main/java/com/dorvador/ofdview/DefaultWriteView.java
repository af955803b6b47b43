/*
 * Keeps per-mode colours and widths, the write-touch and eraser switches, and the list of unsaved
 * strokes. That list is shared by the touch methods, the background PenDrawTask and
 * savePenAnnotation. A stroke runs through startStroke, continueStroke and endStroke: a
 * BezierBuilder smooths its samples into circles, and each circle is held twice, in view pixels
 * for drawing at once and in page units for the cache and the saved annotation. Finished strokes,
 * erasures and list edits end in redraw, which hands the task a copy of the list with a rising
 * version. The task's update callback then repaints and drops the finished live circles.
 */
package com.dorvador.ofdview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.BezierBuilder;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;
import com.dorvador.ofdview.task.PenDrawTask;
import com.dorvador.ofdview.tools.AnnotationHelper;
import com.dorvador.ofdview.tools.CommonUtils;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The writing layer OFDView lays over its pages for finger and stylus. OFDView's controller hands
 * it the touches of the write modes (penMotionEvent) and of the eraser (eraserMotionEvent). Each
 * stroke is kept in page units (OneStroke.getOldCircles) on the page it started on, so it follows
 * scrolling and zoom; the strokes are drawn into a view-sized cache by a PenDrawTask, the stroke
 * being written straight onto the view. savePenAnnotation turns the strokes of each page into one
 * "Path"/"Pencil" annotation.
 */
public class DefaultWriteView extends View implements PenWriteView {

    /**
     * Colour and width per base mode (pen, pencil, brush). The constructor fills all three keys
     * and every setter goes through toBaseMode, so the getters never unbox a missing entry.
     */
    private final Map<Integer, Integer> paintColors = new HashMap<>();
    private final Map<Integer, Float> paintWidths = new HashMap<>();
    /**
     * In view pixels; eraserMotionEvent tests a square this wide.
     */
    private float eraserWidth;
    /**
     * Used by startStroke when OFDView's current mode is not a write mode.
     */
    private int defaultPen = OFDView.MODE_PEN;
    private int writeTouchMode = OFDView.WRITE_FINGER_MODE | OFDView.WRITE_PEN_MODE;
    private boolean softPen;
    private boolean penToFinger;
    private boolean readOnlyMode;
    private boolean enableEraser = true;
    private boolean sideKeyEnable;
    private boolean penEraser;

    /** Unsaved strokes, in page units. */
    private final List<OneStroke> strokes = new ArrayList<>();
    /** The stroke being written and its circles in view coordinates, shown until the cache has it. */
    private OneStroke liveStroke;
    private final List<Circle> liveCircles = new ArrayList<>();
    /**
     * Set by endStroke; the next cache update then clears liveCircles, because by then the cache
     * holds the stroke.
     */
    private boolean liveDone;
    /**
     * Inverse of the stroke page's page-to-view matrix, taken at ACTION_DOWN and used for the
     * whole stroke.
     */
    private Matrix viewToPage;
    /**
     * Null from ACTION_DOWN until the first move, which starts it from lastCircle.
     */
    private BezierBuilder builder;
    /**
     * Last sample in view pixels: the start of the next Bezier segment and the base of the
     * soft-pen velocity.
     */
    private Circle lastCircle;
    /**
     * Previous eraser square in view pixels; null at the start of each sweep.
     */
    private RectF lastEraser;

    /**
     * Pencil and brush bitmaps, scaled once here and passed to every drawStroke call.
     */
    private final Bitmap pencilBitmap;
    private final Bitmap waterPenBitmap;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View-sized bitmap that the PenDrawTask draws the strokes into; it is replaced on every size
     * change.
     */
    private Bitmap cacheBitmap;
    private PenDrawTask drawTask;
    /**
     * A single thread, so the draw tasks run one at a time in the order given.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Rises with every updatePaths call and goes to the task with it.
     */
    private long changeVersion;

    private OnWriteListener writeListener;
    private OnPenWriteListener penWriteListener;
    private OneStrokeChangeListener oneStrokeChangeListener;
    private OnEraserListener eraserListener;
    private OnOFDViewTouchListener ofdViewTouchListener;

    public DefaultWriteView(Context context) {
        super(context);
        pencilBitmap = PenUtils.scaleBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_pencil), 10, 10);
        waterPenBitmap = PenUtils.scaleBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_water_pen), 40, 40);
        fillPaint.setStyle(Paint.Style.FILL);
        paintColors.put(OFDView.MODE_PEN, Color.BLUE);
        paintColors.put(OFDView.MODE_PENCIL, DefaultColors.PENCIL);
        paintColors.put(OFDView.MODE_WATER_PEN, DefaultColors.WATER_PEN);
        // Widths are kept in pixels after dp2px, so the brush starts three times as wide as the
        // pen.
        paintWidths.put(OFDView.MODE_PEN, CommonUtils.dp2px(context, 5));
        paintWidths.put(OFDView.MODE_PENCIL, CommonUtils.dp2px(context, 5));
        paintWidths.put(OFDView.MODE_WATER_PEN, CommonUtils.dp2px(context, 15));
        eraserWidth = CommonUtils.dp2px(context, 20);
    }

    /**
     * The parent as an OFDView, or null while detached or inside another parent; most methods
     * return early on null.
     */
    private OFDView ofdView() {
        return getParent() instanceof OFDView ? (OFDView) getParent() : null;
    }

    /** 34 writes like the pen and 37 like the brush; any other mode that is no pen is the pen. */
    private static int toBaseMode(int mode) {
        if (mode == OFDView.MODE_WATER_PEN || mode == OFDView.MODE_WATER_PEN_SVG) {
            return OFDView.MODE_WATER_PEN;
        }
        return mode == OFDView.MODE_PENCIL ? OFDView.MODE_PENCIL : OFDView.MODE_PEN;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cache needs both a size and an OFDView. The previous task is cancelled before its
        // bitmap is replaced.
        if (w > 0 && h > 0 && ofdView() != null) {
            if (drawTask != null) {
                drawTask.cancel(true);
            }
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawTask = new PenDrawTask(ofdView(), new Canvas(cacheBitmap), pencilBitmap, waterPenBitmap, fillPaint);
            drawTask.setOnUpdateListener(new PenDrawTask.OnUpdateListener() {
                @Override
                public void onUpdate() {
                    // The live circles stay drawn until the first update after endStroke, so a
                    // stroke never vanishes between touch-up and the moment the cache holds it.
                    if (liveDone) {
                        liveCircles.clear();
                        liveDone = false;
                    }
                    invalidate();
                }
            });
            // Runs on the one-thread executor; the redraw right after fills the new cache with the
            // current strokes.
            drawTask.executeOnExecutor(executor);
            redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        OFDView view = ofdView();
        if (view == null) {
            return;
        }
        if (cacheBitmap != null) {
            // The cache was drawn at the scroll offsets the task reports. Drawing it shifted by
            // the difference lets it follow scrolling before a new render arrives.
            float[] drawn = drawTask.getDrawnOffset();
            canvas.drawBitmap(cacheBitmap, view.getCurrentXOffset() - drawn[0],
                    view.getCurrentYOffset() - drawn[1], null);
        }
        // Drawn with no matrix, since the live circles are already in view pixels.
        if (liveStroke != null && !liveCircles.isEmpty()) {
            PenDrawTask.drawStroke(canvas, liveStroke, liveCircles, null, fillPaint, pencilBitmap, waterPenBitmap);
        }
    }

    @Override
    public void loadComplete(Document document) {
        // A new document starts with no strokes, and the write listener hears onWrite(false).
        clearPath();
    }

    @Override
    public void redraw() {
        updatePathToCanvas(null);
    }

    @Override
    public ViewParent getParentView() {
        return getParent();
    }

    /**
     * Redraws the cache when pages is null or holds a page with strokes.
     */
    @Override
    public void updatePathToCanvas(List<Integer> pages) {
        if (drawTask == null) {
            return;
        }
        boolean touched = pages == null;
        for (OneStroke s : strokes) {
            touched |= pages != null && pages.contains(s.getPage());
        }
        if (touched) {
            // The task gets a copy of the list, so strokes added or removed later do not change
            // the batch it is drawing; each batch gets a higher version.
            drawTask.updatePaths(-1, new ArrayList<>(strokes), ++changeVersion);
        }
    }

    /**
     * Renders the unsaved strokes of page into a part width x height pixels large that covers
     * bounds (fractions of the page), and hands it to OFDView.onPenBitmapRendered on the UI
     * thread. A page without strokes gives no part.
     */
    @Override
    public void addRenderingPenTask(int page, float width, float height, OFDRectF bounds,
                                    OFDRectF emptyBounds, boolean thumbnail, long cacheOrder) {
        final OFDView view = ofdView();
        List<OneStroke> pageStrokes = strokesOf(page);
        if (view == null || view.getDocument() == null || pageStrokes.isEmpty() || width < 1 || height < 1) {
            return;
        }
        float[] wh = view.getDocument().getPageWH(page);
        if (wh == null) {
            return;
        }
        Matrix toPart = new Matrix();
        // Maps page units into part pixels: first shift the bounds' corner to the origin, then
        // scale. A page 200 units wide with bounds 0.5..1 and width 400 gives scale 4, sending x
        // 100 to 0 and x 200 to 400.
        toPart.setScale(width / (wh[0] * bounds.width()), height / (wh[1] * bounds.height()));
        toPart.preTranslate(-bounds.left * wh[0], -bounds.top * wh[1]);
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(fillPaint);
        for (OneStroke s : pageStrokes) {
            PenDrawTask.drawStroke(canvas, s, s.getOldCircles(), toPart, paint, pencilBitmap, waterPenBitmap);
        }
        // cacheOrder is narrowed to int for PagePart.
        final PagePart part = new PagePart(page, bitmap, null, bounds, thumbnail, (int) cacheOrder, 0);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.onPenBitmapRendered(part);
            }
        });
    }

    /** Only the Ebensz pen has an icon on the task bar; this writer has none to show. */
    @Override
    public void showEbenPenIconOnTaskBar(boolean show) {
    }

    /** With the pen as eraser, stylus touches erase instead of writing. */
    @Override
    public void setEbenEraser(boolean eraser) {
        penEraser = eraser;
    }

    @Override
    public void setDefaultPen(int penMode) {
        defaultPen = penMode;
    }

    @Override
    public int getDefaultPen() {
        return defaultPen;
    }

    /**
     * The smart pen's Dot carries nothing this program reads (TQLHelper, which would feed dots,
     * stays out of the build), so dots leave no ink.
     */
    @Override
    public void onReceiveDot(Dot dot) {
    }

    @Override
    public void setPaintWidth(int penMode, float width) {
        paintWidths.put(toBaseMode(penMode), width);
    }

    @Override
    public float getPaintWidth(int penMode) {
        return paintWidths.get(toBaseMode(penMode));
    }

    @Override
    public float getEraserWidth() {
        return eraserWidth;
    }

    @Override
    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    @Override
    public void setPaintColor(int penMode, int color) {
        paintColors.put(toBaseMode(penMode), color);
    }

    @Override
    public int getPaintColor(int penMode) {
        return paintColors.get(toBaseMode(penMode));
    }

    @Override
    public void setPenToFinger(boolean penToFinger) {
        this.penToFinger = penToFinger;
    }

    @Override
    public boolean isPenToFinger() {
        return penToFinger;
    }

    @Override
    public void setWriteTouchMode(int mode) {
        writeTouchMode = mode;
    }

    @Override
    public int getWriteTouchMode() {
        return writeTouchMode;
    }

    /** WRITE_PEN_MODE (3) and WRITE_FINGER_MODE (5) share a bit, so the values are compared whole. */
    @Override
    public boolean isPenWriteTouch() {
        return writeTouchMode == OFDView.WRITE_PEN_MODE
                || writeTouchMode == (OFDView.WRITE_PEN_MODE | OFDView.WRITE_FINGER_MODE);
    }

    @Override
    public boolean isFingerWriteTouch() {
        return writeTouchMode == OFDView.WRITE_FINGER_MODE
                || writeTouchMode == (OFDView.WRITE_PEN_MODE | OFDView.WRITE_FINGER_MODE);
    }

    @Override
    public void setEnableEraser(boolean enable) {
        enableEraser = enable;
    }

    @Override
    public boolean isEnableEraser() {
        return enableEraser;
    }

    /** With the side key enabled, a stylus pressing its primary button erases. */
    @Override
    public void setSideKeyEnable(boolean enable) {
        sideKeyEnable = enable;
    }

    @Override
    public void setReadOnlyMode(boolean readOnly) {
        readOnlyMode = readOnly;
    }

    @Override
    public boolean isSoftPen() {
        return softPen;
    }

    @Override
    public void setSoftPen(boolean softPen) {
        this.softPen = softPen;
    }

    @Override
    public List<OneStroke> getPenPaths() {
        // The live list, not a copy: changes made through it skip redraw.
        return strokes;
    }

    @Override
    public void removePenPaths(List<OneStroke> paths) {
        // Removal matches strokes by equals; the whole cache is redrawn after either edit.
        strokes.removeAll(paths);
        redraw();
    }

    @Override
    public void addPenPaths(List<OneStroke> paths) {
        strokes.addAll(paths);
        redraw();
    }

    /**
     * Commits the eraser's changes to saved annotations, then turns the strokes of each page into
     * one annotation and clears them. OFDView.addAnnotation stamps each with the user and the
     * time. Returns the new annotations, then the erased ones.
     */
    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean updateView) {
        List<OFDAnnotation> result = new ArrayList<>();
        OFDView view = ofdView();
        if (view == null) {
            return result;
        }
        // The eraser is applied first, so the annotations it changes are settled before the new
        // strokes are added.
        List<OFDAnnotation> erased = view.eraserDone(updateView);
        // The LinkedHashMap keeps pages in the order of their first stroke.
        Map<Integer, List<OneStroke>> byPage = new LinkedHashMap<>();
        for (OneStroke s : strokes) {
            if (!byPage.containsKey(s.getPage())) {
                byPage.put(s.getPage(), strokesOf(s.getPage()));
            }
        }
        List<Integer> pages = new ArrayList<>();
        for (Map.Entry<Integer, List<OneStroke>> e : byPage.entrySet()) {
            CommonUtils.processStrokes(e.getValue());
            OFDRectF boundary = new OFDRectF();
            ArrayList<GraphicUnit> appearance = AnnotationHelper.createAppearance(e.getValue(), boundary);
            // A page whose strokes give no appearance is skipped and gets no annotation.
            if (appearance == null) {
                continue;
            }
            OFDAnnotation annotation = new OFDAnnotation();
            annotation.setType("Path");
            annotation.setSubtype("Pencil");
            annotation.setBoundary(boundary);
            annotation.setPage(e.getKey());
            annotation.setAppearance(appearance);
            // A result above zero counts as added; only those pages are repainted below.
            if (view.addAnnotation(e.getKey(), annotation, false) > 0) {
                result.add(annotation);
                pages.add(e.getKey());
            }
        }
        if (updateView && !pages.isEmpty()) {
            view.updateMultiBoundary(pages);
        }
        if (erased != null) {
            result.addAll(erased);
        }
        // Drops every stroke, including those of pages that gave no annotation.
        clearPath();
        return result;
    }

    @Override
    public void clearPath() {
        strokes.clear();
        liveCircles.clear();
        liveStroke = null;
        OFDView view = ofdView();
        // The recover manager is told to clear its pen paths as well.
        if (view != null && view.mRecoverManager != null) {
            view.mRecoverManager.clearPenPath();
        }
        redraw();
        if (writeListener != null) {
            writeListener.onWrite(false);
        }
    }

    @Override
    public void releasePath() {
        if (drawTask != null) {
            drawTask.cancel(true);
        }
        // After shutdownNow the one executor takes no further tasks.
        executor.shutdownNow();
        strokes.clear();
        liveCircles.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePath();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isPenNoSave() {
        // True while any unsaved stroke exists; endStroke passes it to the write listener.
        return !strokes.isEmpty();
    }

    /** The cache follows the scroll offsets as it is drawn. */
    @Override
    public void moveToPre(float x, float y) {
        invalidate();
    }

    /** Strokes scrolled in from outside the cache need a new drawing. */
    @Override
    public void moveTo(float x, float y) {
        redraw();
    }

    @Override
    public void penMotionEvent(MotionEvent event) {
        OFDView view = ofdView();
        if (readOnlyMode || view == null || view.getDocument() == null) {
            return;
        }
        int tool = event.getToolType(0);
        // && binds tighter than ||. An eraser tool always erases. A stylus erases when the
        // pen-eraser flag is set, or when the side key is enabled and its primary button is down.
        if (tool == MotionEvent.TOOL_TYPE_ERASER || (tool == MotionEvent.TOOL_TYPE_STYLUS
                && (penEraser || sideKeyEnable && event.isButtonPressed(MotionEvent.BUTTON_STYLUS_PRIMARY)))) {
            view.eraserMotionEvent(event);
            return;
        }
        // A stylus writes only under pen write touch; every other tool, finger included, needs
        // finger write touch.
        if (tool == MotionEvent.TOOL_TYPE_STYLUS ? !isPenWriteTouch() : !isFingerWriteTouch()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endStroke(view);
                break;
            default:
                break;
        }
    }

    private void startStroke(OFDView view, MotionEvent event) {
        float[] xyp = view.getDocXYPage(event.getX(), event.getY());
        liveStroke = null;
        // Off the pages liveStroke stays null, so the moves and the up of this touch are ignored.
        if (xyp == null) {
            return;
        }
        int page = (int) xyp[2];
        viewToPage = new Matrix();
        PenDrawTask.pageToView(view, page).invert(viewToPage);
        // OFDView's mode wins when it is a write mode, else defaultPen. The colour is fixed for
        // the whole stroke here.
        int mode = toBaseMode(view.isWriteMode(view.getMode()) ? view.getMode() : defaultPen);
        liveStroke = new OneStroke();
        liveStroke.setPage(page);
        liveStroke.setPenMode(mode);
        liveStroke.setPenColor(getPaintColor(mode));
        liveCircles.clear();
        liveDone = false;
        builder = null;
        lastCircle = circleAt(event, 0);
        addCircle(lastCircle);
        // The stroke joins the list at once, so any redraw during writing already includes it.
        strokes.add(liveStroke);
    }

    private void continueStroke(MotionEvent event) {
        if (liveStroke == null) {
            return;
        }
        int mode = liveStroke.getPenMode();
        // Only the soft pen uses speed: 0.03 times the move distance in view pixels, so a
        // 100-pixel jump gives 3.
        double velocity = mode == OFDView.MODE_PEN && softPen
                ? Math.hypot(event.getX() - lastCircle.x, event.getY() - lastCircle.y) * 0.03 : 0;
        Circle c = circleAt(event, velocity);
        if (builder == null) {
            builder = new BezierBuilder();
            builder.init(lastCircle, c);
        } else {
            builder.addPoint(c);
        }
        // Pencil stamps a circle every radius, the brush every tenth of its radius, the pen every
        // pixel.
        double step = 1;
        if (mode == OFDView.MODE_PENCIL) {
            step = Math.max(1, (int) builder.getPoint(1.0).r);
        } else if (mode == OFDView.MODE_WATER_PEN) {
            // The int cast comes before the division, so a brush radius of 25 gives a step of 2
            // and any radius under 10 gives 1.
            step = Math.max(1, (int) builder.getPoint(1.0).r / 10);
        }
        float len = builder.getLength();
        // Samples the curve at the fractions i / len; a zero-length curve adds no circles.
        for (double i = 0; i < len; i += step) {
            addCircle(builder.getPoint(i / len));
        }
        lastCircle = c;
    }

    private void endStroke(OFDView view) {
        if (liveStroke == null) {
            return;
        }
        liveDone = true;
        // Recorded as an added stroke for undo, then the cache is redrawn with it.
        view.mRecoverManager.addPenOperation(null, Collections.singletonList(liveStroke), OFDView.ANNOT_ADD);
        redraw();
        if (writeListener != null) {
            writeListener.onWrite(isPenNoSave());
        }
    }

    private Circle circleAt(MotionEvent event, double velocity) {
        int mode = liveStroke.getPenMode();
        // Soft sizing is asked for only with the soft pen, and the last flag only for a stylus
        // writing with a mode other than the brush.
        Circle c = PenUtils.createCircle(event, velocity, getPaintWidth(mode),
                mode == OFDView.MODE_PEN && softPen,
                mode != OFDView.MODE_WATER_PEN && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
        c.page = liveStroke.getPage();
        return c;
    }

    /** Shows c (view coordinates) and keeps it in page units in the stroke. */
    private void addCircle(Circle c) {
        if (liveStroke.getPenMode() == OFDView.MODE_PENCIL) {
            // Pencil circles get a random turn in [1, 361) degrees. It is copied to the page-unit
            // circle, so the cache and the live drawing match.
            c.degree = (float) (1 + Math.random() * 360);
        }
        liveCircles.add(c);
        float[] pt = {c.x, c.y};
        // Centre and radius are both mapped through viewToPage, so the page copy stays right at
        // any later zoom or scroll.
        viewToPage.mapPoints(pt);
        Circle d = new Circle();
        d.setValue(c.page, pt[0], pt[1], viewToPage.mapRadius(c.r));
        d.degree = c.degree;
        liveStroke.getOldCircles().add(d);
        invalidate();
    }

    /**
     * Erases every unsaved stroke that a circle of touches the eraser: a square eraserWidth wide
     * around the touch, joined with the previous one so fast moves leave no gap. Each sweep that
     * erases becomes one undo step.
     */
    @Override
    public void eraserMotionEvent(MotionEvent event) {
        OFDView view = ofdView();
        if (readOnlyMode || !enableEraser || view == null) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Each sweep starts fresh; without this a new touch would join the last square of the
            // one before.
            lastEraser = null;
            return;
        }
        float half = eraserWidth / 2;
        RectF eraser = new RectF(event.getX() - half, event.getY() - half, event.getX() + half, event.getY() + half);
        RectF swept = new RectF(eraser);
        if (action == MotionEvent.ACTION_MOVE && lastEraser != null) {
            // Example: eraserWidth 40 at (100, 100) gives a square over 80..120. After a move from
            // (100, 160), the union spans y 80..180 and covers the jump.
            swept.union(lastEraser);
        }
        lastEraser = eraser;
        List<OneStroke> erased = new ArrayList<>();
        // Page-to-view matrices are made once per page per event.
        Map<Integer, Matrix> toView = new HashMap<>();
        float[] pt = new float[2];
        for (OneStroke s : strokes) {
            if (!toView.containsKey(s.getPage())) {
                toView.put(s.getPage(), PenDrawTask.pageToView(view, s.getPage()));
            }
            Matrix m = toView.get(s.getPage());
            for (Circle c : s.getOldCircles()) {
                pt[0] = c.x;
                pt[1] = c.y;
                m.mapPoints(pt);
                float r = m.mapRadius(c.r);
                // Each circle is tested as the square around it in view pixels; the first hit
                // marks the stroke and ends its loop.
                if (RectF.intersects(swept, new RectF(pt[0] - r, pt[1] - r, pt[0] + r, pt[1] + r))) {
                    erased.add(s);
                    break;
                }
            }
        }
        if (!erased.isEmpty()) {
            strokes.removeAll(erased);
            // All strokes erased in one event make one delete entry.
            view.mRecoverManager.addPenOperation(erased, null, OFDView.ANNOT_DELETE);
            redraw();
        }
    }

    /**
     * A second finger turns the gesture into a pinch: the stroke its first finger began goes.
     */
    @Override
    public void removeMultiFingerPenPath() {
        // A finished stroke stays; only the one still being written goes, with no undo entry.
        if (liveStroke != null && !liveDone) {
            strokes.remove(liveStroke);
            liveStroke = null;
            liveCircles.clear();
            invalidate();
        }
    }

    @Override
    public void onScaleBegin() {
        redraw();
    }

    @Override
    public void onScale(float pageScale) {
        redraw();
    }

    @Override
    public void onScaleEnd() {
        redraw();
    }

    private List<OneStroke> strokesOf(int page) {
        List<OneStroke> list = new ArrayList<>();
        for (OneStroke s : strokes) {
            // Keeps list order, so a page's strokes come in the order they were written.
            if (s.getPage() == page) {
                list.add(s);
            }
        }
        return list;
    }

    @Override
    public void setOnWriteListener(OnWriteListener listener) {
        writeListener = listener;
    }

    @Override
    public void setOnPenWriteListener(OnPenWriteListener listener) {
        penWriteListener = listener;
    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener listener) {
        oneStrokeChangeListener = listener;
    }

    @Override
    public void setOnEraserListener(OnEraserListener listener) {
        eraserListener = listener;
    }

    @Override
    public void setOnOFDViewTouchListener(OnOFDViewTouchListener listener) {
        ofdViewTouchListener = listener;
    }
}
