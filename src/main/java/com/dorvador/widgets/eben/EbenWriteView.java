/*
 * Runs a handwriting layer over an OFDView: stylus input is drawn by the inherited ink canvas, and
 * each finished stroke is stored per page in document coordinates in strokesByPage. onTouchEvent
 * picks the page on ACTION_DOWN and sends stylus events to the base class, whose stroke-end
 * callback maps the ink through the inverse page matrix, stores it and records an undo entry.
 * Erasing, undo-style add and remove, and the end of a zoom all change strokesByPage and then
 * redraw the canvas from it through insertData. savePenAnnotation turns each page's strokes into a
 * Path/Pencil annotation and then clears everything. Most methods cast getParent() to OFDView, so
 * the view must sit directly inside one.
 */
package com.dorvador.widgets.eben;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.ebensz.eink.data.GraphicsNodeFactory;
import com.ebensz.eink.data.StrokesNode;
import com.ebensz.eink.style.ForegroundColor;
import com.ebensz.eink.style.StrokeWidth;
import com.ebensz.epen.Strokes;
import com.ebensz.epen.StrokesRenderer;
import com.ebensz.epen.scrawl.Scrawl;
import com.ebensz.recognizer.latest.Result;
import com.ebensz.utils.DataUtils;
import com.ebensz.widget.ExportData;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.PenWriteView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.AnnotationHelper;
import com.dorvador.ofdview.tools.CommonUtils;
import com.dorvador.widgets.PennableLayout;
import com.tqltech.tqlpencomm.bean.Dot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The canvas content can be thrown away at any time; strokesByPage is the copy that survives
 * clear() and is used to redraw the canvas.
 */
public class EbenWriteView extends PennableLayout implements PenWriteView {

    /**
     * These are bit flags: 3 is binary 011 and 5 is binary 101, so 3 | 5 = 7. The default mode 7
     * makes both isPenWriteTouch and isFingerWriteTouch true.
     */
    public static final int WRITE_PEN_MODE = 3;
    public static final int WRITE_FINGER_MODE = 5;
    public OnWriteListener mOnWriteListener;
    private StrokeRecognizer recognizer;
    /**
     * offsetX and offsetY are added to view-local touch coordinates to get parent content
     * coordinates. For example, a parent offset of -300 gives offsetX 300, so a touch at x=50 maps
     * to 350.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Only setEraserWidth and getEraserWidth use this value; the erase box is sized from
     * getPaintWidth instead.
     */
    private float eraserWidth = 20f;
    private boolean readOnlyMode;
    private boolean penToFinger;
    private int writeTouchMode = WRITE_PEN_MODE | WRITE_FINGER_MODE;
    private boolean enableEraser = true;
    public OnOFDViewTouchListener mOnOFDViewTouchListener;
    private Circle eraserCircle;
    private Matrix transformMatrix = new Matrix();
    /**
     * This counter is incremented at every stroke end, even when the renderer is null. clearPath
     * does not reset it, so ids keep rising for the life of the view.
     */
    private long strokeIdCounter;
    /**
     * currentPage is -1 when no page lies under the pointer. It is set on ACTION_DOWN and again on
     * each erase move.
     */
    private int currentPage = -1;
    /**
     * strokePages holds the pages that got ink from the pen, in the order of their first stroke.
     * It decides which pages are cached on zoom and whether saving updates one boundary or
     * several.
     */
    private List<Integer> strokePages = new ArrayList<>();
    /**
     * strokesByPage holds the strokes in document (page) coordinates, so zoom and scroll do not
     * change them.
     */
    private Map<Integer, List<EbenStroke>> strokesByPage = new HashMap<>();

    public EbenWriteView(Context context) {
        this(context, null);
    }

    public EbenWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EbenWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPenListeners();
    }

    private void initPenListeners() {
        // The recognizer is built with the application context, so it does not keep a reference to
        // this view's context.
        recognizer = new StrokeRecognizer(getContext().getApplicationContext());
        // The overridden setSideKeyEnable also hides every selection item.
        setSideKeyEnable(false);
        // At construction there is no parent yet, so clearPath skips the recover-manager step.
        // updateOffset fails inside its try block and leaves the offsets at zero; clearPath runs
        // again once the view is attached.
        clearPath();
        recognizer.setRecognizerListener(new StrokeRecognizer.RecognizerListener() {
            @Override
            public void onComplete(int requestId, Result result) {
                // Only the best candidate of the result reaches the parent's recognizer listener;
                // cancellations are ignored.
                OFDView ofdView = (OFDView)getParent();
                if(ofdView.getOnEbenStrokeRecognizerListener() != null) {
                    ofdView.getOnEbenStrokeRecognizerListener().onRecognizerContent(result.getBestCandidate());
                }
            }

            @Override
            public void onCancel(int requestId) {

            }
        });
        setHandwritingEventListener(new Scrawl.HandwritingEventListener() {
            @Override
            public int onStrokeStart(MotionEvent motionEvent) {
                return 0;
            }

            @Override
            public int onPenMove(MotionEvent motionEvent) {
                return 0;
            }

            @Override
            public int onStrokeEnd(StrokesRenderer strokesRenderer) {
                // The id is counted before the null check, so a null renderer still uses up an id.
                strokeIdCounter++;
                OFDView ofdView = (OFDView)getParent();
                if(strokesRenderer != null) {
                    Strokes oldStroke = strokesRenderer.getData();
                    Strokes strokes = EbenStrokeUtils.createStrokes(oldStroke.getPoints(),oldStroke.getPressures(),oldStroke.getEventTimes());
                    // The offset first moves view coordinates into parent content space. The
                    // inverted page matrix then maps them to page coordinates, so the stored
                    // points do not depend on the current zoom or scroll.
                    strokes.offset(offsetX,offsetY);
                    Matrix m = ofdView.getMatrix(currentPage);
                    Matrix strokeMatrix = new Matrix();
                    m.invert(strokeMatrix);
                    float ratio = ofdView.getPageRadio(currentPage);
                    strokes.transform(strokeMatrix);
                    EbenStroke ebenStroke = new EbenStroke();
                    ebenStroke.setPage(currentPage);
                    ebenStroke.setId(strokeIdCounter);
                    ebenStroke.setPoints(strokes.getPoints());
                    ebenStroke.setTimes(strokes.getEventTimes());
                    ebenStroke.setPressures(strokes.getPressures());
                    ebenStroke.setPointCount(strokes.getPointCount());
                    ebenStroke.setColor(strokesRenderer.getColor());
                    // The stored width is divided by screen density and page ratio. For example, a
                    // renderer width of 6 with density 2 and ratio 1.5 is stored as 2. insertData
                    // multiplies by the ratio again, and savePageStrokes multiplies by density.
                    float density = EbenWriteView.this.getResources().getDisplayMetrics().density;
                    ebenStroke.setWidth(strokesRenderer.getWidth()/density/ratio);
                    List<EbenStroke> ebenStrokes = strokesByPage.get(currentPage);
                    // The first stroke on a page creates that page's list and adds the page once
                    // to strokePages.
                    if(ebenStrokes == null) {
                        ebenStrokes = new ArrayList<>();
                        strokesByPage.put(currentPage,ebenStrokes);
                        if(!strokePages.contains(currentPage)) {
                            strokePages.add(currentPage);
                        }
                    }
                    ebenStrokes.add(ebenStroke);
                    // Undo records use ANNOT_ADD for an added stroke. removePenPath records erased
                    // strokes with ANNOT_DELETE.
                    ofdView.addUndoEbenStrock(ebenStroke,OFDView.ANNOT_ADD);
                }
                return 0;
            }
        });
    }


    // Keeps the current scroll offset of the parent view, negated.
    private void updateOffset() {
        // Any failure, such as having no parent yet or a parent that is not an OFDView, is
        // swallowed, and the previous offsets stay in place.
        try {
            OFDView ofdView = (OFDView) getParent();
            offsetX = -ofdView.getCurrentXOffset();
            offsetY = -ofdView.getCurrentYOffset();
        } catch (Exception e) {

        }
    }

    @Override
    public void showEbenPenIconOnTaskBar(boolean show) {
        super.showPenIconOnTaskBar(show);
    }

    @Override
    public void updatePathToCanvas(List<Integer> pages) {

    }

    @Override
    public void setDefaultPen(int defaultPen) {

    }

    @Override
    public int getDefaultPen() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After attachment the parent exists, so this call also clears the parent's undo records
        // and lines the transform up with the current scroll.
        clearPath();
    }

    /**
     * Sends every strokes node now on the ink canvas to the recognizer and submits them as one
     * batch; the result arrives in onComplete. The recognizer is cleared first so earlier strokes
     * are not mixed in. Nodes without stroke data are skipped, and nothing happens when the parent
     * has no recognizer listener.
     */
    public void exportRecognizedResult() {
        OFDView ofdView = (OFDView) getParentView();
        if (ofdView.getOnEbenStrokeRecognizerListener() != null&&recognizer!=null) {
            Object[] nodes = getData();
            recognizer.clear();
            for (Object node : nodes) {
                Strokes s = DataUtils.getStrokes(node);
                if (s != null) {
                    recognizer.addStroke(s);
                }
            }
            recognizer.submit();
        }
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    @Override
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    @Override
    public void setPenToFinger(boolean change) {
        this.penToFinger = change;
    }

    @Override
    public void setEbenEraser(boolean isEraser) {
        setEraserMode(isEraser);
    }


    /**
     * The checks run in this order: with no document the event is consumed; an active selection
     * goes to the base class; a load error is consumed; read-only mode returns false so the event
     * is not handled here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        OFDView ofdView = (OFDView) getParent();
        if (ofdView.getDocument() == null) {
            return true;
        }
        if (isSelectedStrokesNode()) {
            return super.onTouchEvent(ev);
        }
        if (ofdView.isLoadError()) {
            return true;
        }
        updateOffset();
        int toolType = ev.getToolType(0);
        if (isReadOnlyMode()) {
            return false;
        }
        float eventX = ev.getX() + offsetX;
        float eventY = ev.getY() + offsetY;
        // The page is chosen only on ACTION_DOWN, so a stroke that crosses a page edge stays on
        // the page it started on. Returning false on a down outside every page refuses the
        // gesture, and Android then sends none of its later events to this view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            currentPage = ofdView.getXYPage(eventX, eventY, false);
            if (currentPage == -1) {
                return false;
            }
        }
        // Only stylus events reach the ink canvas, and only when writeTouchMode is 3 or 7. A
        // finger erases only while the parent's mode is MODE_ERASER. Any other finger touch
        // returns false.
        if (isPenWriteTouch() && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            boolean result = super.onTouchEvent(ev);
            // After each stylus event the listener learns whether the canvas holds any ink nodes.
            if (getOnWriteListener() != null) {
                getOnWriteListener().onWrite(isPenNoSave());
            }
            return result;
        } else if ((isEnableEraser() && toolType == MotionEvent.TOOL_TYPE_ERASER) || (ofdView.getMode() == OFDView.MODE_ERASER && toolType == MotionEvent.TOOL_TYPE_FINGER)) {
            handleEraser(ev);
            ofdView.eraserMotionEvent(ev);
            return true;
        }
        return false;
    }

    /**
     * Only DOWN and MOVE erase. UP does nothing, and eraserCircle keeps its last position.
     */
    private void handleEraser(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginErase(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                continueErase(ev);
                break;
        }
    }

    /**
     * The erase box is a square with side equal to the pen width, centred on the touch in view
     * coordinates. For example, width 8 at (100,200) gives (96,196,104,204). The page is the one
     * picked in onTouchEvent.
     */
    private void beginErase(MotionEvent ev) {
        float w = getPaintWidth(OFDView.MODE_ERASER);
        RectF rectf = new RectF(ev.getX() - w / 2, ev.getY() - w / 2, ev.getX() + w / 2, ev.getY() + w / 2);
        if (currentPage == -1) {
            return;
        }
        removePenPath(currentPage, rectf);
        eraserCircle = new Circle();
        eraserCircle.setValue(currentPage, ev.getX(), ev.getY(), w / 2);
    }

    /**
     * Nothing happens until beginErase has created eraserCircle.
     */
    private void continueErase(MotionEvent ev) {
        if (eraserCircle == null) {
            return;
        }
        OFDView ofdView = (OFDView) getParent();
        float x = ev.getX() + offsetX;
        float y = ev.getY() + offsetY;
        float w = getPaintWidth(OFDView.MODE_ERASER);
        RectF lastRectf = eraserCircle.getRectF();
        RectF rectf = new RectF(ev.getX() - w / 2, ev.getY() - w / 2, ev.getX() + w / 2, ev.getY() + w / 2);
        // Joining the new box with the previous sample's box covers the path swept between
        // samples, so a fast move does not skip strokes lying between two events.
        rectf.union(lastRectf);

        // The page is found again on every move, so one erase gesture can cross pages. A -1 result
        // stops here without moving the circle.
        currentPage = ofdView.getXYPage(x, y, false);
        if (currentPage == -1) {
            return;
        }
        removePenPath(currentPage, rectf);
        eraserCircle.setValue(currentPage, ev.getX(), ev.getY(), w / 2);
    }

    /**
     * The box centre is converted to page coordinates and its half sizes are divided by the page
     * ratio. For example, ratio 2 and a box 16 wide give a half width of 4. A stroke goes when the
     * square around any of its points (side equal to the stroke width) overlaps the box. Each
     * removed stroke gets an ANNOT_DELETE record, and then the whole canvas is redrawn.
     */
    public void removePenPath(int page, RectF eraserRectf) {
        OFDView ofdView = (OFDView) getParentView();
        float[] xyp = ofdView.getDocXYPage(eraserRectf.centerX(), eraserRectf.centerY());
        if (xyp == null) {
            return;
        }
        float scale = ofdView.getPageRadio(page);
        float halfWidth = eraserRectf.width() / 2 / scale;
        float halfHeight = eraserRectf.height() / 2 / scale;
        RectF eRectf = new RectF(xyp[0] - halfWidth, xyp[1] - halfHeight, xyp[0] + halfWidth, xyp[1] + halfHeight);
        List<EbenStroke> ebenStrokes = strokesByPage.get(page);
        // A page with no strokes returns before any record is made.
        if (ebenStrokes == null || ebenStrokes.size() == 0) {
            return;
        }
        List<EbenStroke> removeStrokes = new ArrayList<>();
        for (int i = 0; i < ebenStrokes.size(); i++) {
            EbenStroke ebenStroke = ebenStrokes.get(i);
            float[] points = ebenStroke.getPoints();
            if (points != null) {
                for (int j = 0; j < points.length; j += 2) {
                    float x = points[j];
                    float y = points[j + 1];
                    float r = ebenStroke.getWidth() / 2;
                    RectF rectF = new RectF(x - r, y - r, x + r, y + r);
                    // RectF.intersect counts only overlap with area, so edges that merely touch do
                    // not erase. The break makes sure each stroke is recorded and removed only
                    // once.
                    if (rectF.intersect(eRectf)) {
                        ofdView.mRecoverManager.addEbenStrokeRecord(ebenStroke, OFDView.ANNOT_DELETE);
                        removeStrokes.add(ebenStroke);
                        break;
                    }
                }
            }
        }
        // The canvas is rebuilt from every page's strokes rather than by removing nodes one at a
        // time. removeStroke, addStroke, insertPageData and onScaleEnd use the same pattern.
        if (removeStrokes.size() > 0) {
            ebenStrokes.removeAll(removeStrokes);
            Map<Integer, ExportData[]> eds = EbenStrokeUtils.toExportData(strokesByPage);
            clear();
            insertData(ofdView, eds);
        }
    }

    @Override
    public boolean isPenWriteTouch() {
        // The test uses exact equality, so mode 3 or 7 passes; 5 and any other value, such as 1,
        // do not.
        return writeTouchMode == WRITE_PEN_MODE || writeTouchMode == (WRITE_PEN_MODE | WRITE_FINGER_MODE);
    }

    @Override
    public boolean isFingerWriteTouch() {
        return (writeTouchMode == WRITE_FINGER_MODE || writeTouchMode == (WRITE_PEN_MODE | WRITE_FINGER_MODE));
    }


    @Override
    public ViewParent getParentView() {
        return getParent();
    }

    @Override
    public void redraw() {
        invalidate();
    }

    @Override
    public void setPaintWidth(int penMode, float penWidth) {
        // penMode is ignored; there is one width for all modes, and that width also sizes the
        // erase box.
        setStrokeWidth(penWidth);
    }

    @Override
    public float getPaintWidth(int penMode) {
        return getStrokeWidth();
    }

    @Override
    public void setEraserWidth(float eraserWidth) {
        this.eraserWidth = eraserWidth;

    }

    @Override
    public float getEraserWidth() {
        return eraserWidth;
    }

    @Override
    public void setPaintColor(int penMode, int penColor) {
        setStrokeColor(penColor);
    }

    @Override
    public int getPaintColor(int penMode) {
        return getStrokeColor();
    }

    @Override
    public void setWriteTouchMode(int writeTouchMode) {
        // No check is made on the value; only 3, 5 and 7 make one of the write-touch tests true.
        this.writeTouchMode = writeTouchMode;
    }

    @Override
    public void loadComplete(Document document) {

    }

    @Override
    public int getWriteTouchMode() {
        return writeTouchMode;
    }

    @Override
    public void addRenderingPenTask(int page, float pageW, float pageH, OFDRectF showRect, OFDRectF bitmapRect, boolean restart, long renderId) {

    }

    @Override
    public void setEnableEraser(boolean enable) {
        this.enableEraser = enable;
    }

    @Override
    public boolean isEnableEraser() {
        return enableEraser;
    }

    @Override
    public boolean isSoftPen() {
        return false;
    }

    @Override
    public void setSoftPen(boolean softPen) {

    }

    @Override
    public List<OneStroke> getPenPaths() {
        return null;
    }


    @Override
    public void onReceiveDot(Dot dot) {

    }

    @Override
    public void removePenPaths(List<OneStroke> list) {

    }

    @Override
    public void addPenPaths(List<OneStroke> list) {

    }

    /**
     * clearPath empties the canvas, the stroke store, the page list and the parent's undo records.
     * currentPage and strokeIdCounter keep their values.
     */
    @Override
    public void clearPath() {
        clear();
        strokePages.clear();
        strokesByPage.clear();
        OFDView ofdView = (OFDView)getParentView();
        if(ofdView != null && ofdView.mRecoverManager != null) {
            ofdView.mRecoverManager.clearRecords();
        }
        updateOffset();
        // The negated offsets are the parent's own offsets, so ink drawn next lines up with the
        // scrolled content. moveTo calls updateOffset again.
        moveTo(-offsetX, -offsetY);
        if (getOnWriteListener() != null) {
            // The listener is told there is no ink left to save.
            getOnWriteListener().onWrite(false);
        }
    }

    @Override
    public void releasePath() {

    }

    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean updateView) {
        //识别内容
        exportRecognizedResult();
        // Recognition runs first because clearPath at the end empties the canvas the recognizer
        // reads from.
        updateOffset();
        OFDView ofdView = (OFDView) getParentView();
        List<OFDAnnotation> annotations = new ArrayList<>();
        int penCount = 0;
        // Each page with a stroke list yields at most one annotation. penCount counts the pages
        // whose annotation was added.
        for(Integer page:strokesByPage.keySet()) {
            boolean result = savePageStrokes(page,strokesByPage.get(page),annotations,updateView);
            if(result) {
                penCount++;
            }
        }
        // When more than one page was written, one multi-page boundary update replaces the
        // per-page update that savePageStrokes makes only when exactly one page was written.
        if(strokePages.size() > 1 && updateView) {
            ofdView.updateMultiBoundary(strokePages);
        }
        clearPath();
        Logger.log("EbenWriteView", "handWriteDone " + penCount + " end");
        return annotations;
    }

    /**
     * Each stroke becomes a OneStroke made of circles, and the whole page becomes one annotation.
     * It returns true only when the parent gives back a positive annotation id.
     */
    private boolean savePageStrokes(int page,List<EbenStroke> ebenStrokes,List<OFDAnnotation> ids,boolean updateView) {
        if(ebenStrokes == null) {
            return false;
        }
        float density = getResources().getDisplayMetrics().density;
        OFDView ofdView = (OFDView) getParentView();
        List<OneStroke> oneStrokes = new ArrayList<>();
        for(int i=0;i<ebenStrokes.size();i++) {
            EbenStroke ebenStroke = ebenStrokes.get(i);
            Strokes strokes = EbenStrokeUtils.createStrokes(ebenStroke.getPoints(),ebenStroke.getPressures(),ebenStroke.getTimes());
            float[] points = strokes.getPoints();
            float[] weight = strokes.getPressures();
            int color = ebenStroke.getColor();
            // The base radius is half the stored width times density. For example, stored width 4
            // and density 2 give 4; pressure 0.5 then gives w=2.
            float width = ebenStroke.getWidth()/2*density;
            Paint paint = new Paint();
            paint.setColor(color);
            OneStroke oneStroke = new OneStroke();
            oneStroke.setPage(page);
            oneStroke.setPenColor(color);
            oneStroke.setPenMode(OFDView.MODE_PEN_SVG);
            int wIndex = 0;
            float lastX = 0;
            float lastY = 0;
            for(int j=0;j<points.length;j+=2) {
                float x = points[j];
                float y = points[j+1];
                float w = width*weight[wIndex];
                if(j == 0) {
                    lastX = x;
                    lastY = y;
                }else {
                    double dis = Math.hypot(lastX-x,lastY-y);
                    // A point closer than w/4 to the last kept point is dropped; with w=2 any
                    // point within 0.5 is skipped. wIndex still advances, so the pressure index
                    // stays at j/2 and matches its point.
                    if(dis < w/4) {
                        wIndex++;
                        continue;
                    }
                    lastX = x;
                    lastY = y;
                }
                Circle docCircle = new Circle();
                docCircle.setValue(page,x,y,w);
                oneStroke.getOldCircles().add(docCircle);
                wIndex++;
            }
            oneStrokes.add(oneStroke);
        }
        CommonUtils.processStrokes(oneStrokes);
        OFDRectF boundary = new OFDRectF();
        ArrayList<GraphicUnit> appearance = AnnotationHelper.createAppearance(oneStrokes,boundary);
        // A null appearance means no annotation is created for this page.
        if (appearance == null) {
            return false;
        }
        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Path");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(boundary);
        annotation.setPage(page);
        // The timestamp uses the device's default time zone, in the form year-month-day
        // hour:minute:second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = simpleDateFormat.format(date);
        annotation.setLastModDate(time);
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("userinfo.userid",ofdView.getUserID());
        parameters.put("userinfo.datatag",ofdView.getDataTag());
        annotation.setParameters(parameters);
        annotation.setAppearance(appearance);
        long id = ofdView.addAnnotation(page, annotation, false);
        annotation.setId(id);
        Logger.log("EbenWriteView", "savePageAnnotation: " + id);
        if (id > 0) {
            ids.add(annotation);
            if (updateView && strokePages.size() == 1 ) {
                ((OFDView)getParent()).updateBoundary(annotation.getBoundary(), page,true);
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean isPenNoSave() {
        // Returns true when the ink canvas holds at least one node, whether or not it has been
        // saved.
        return getInkEditor().getInkData().getNodeSequence().length() > 0;
    }

    /**
     * onScaleBegin turns the visible part of each written page into a bitmap in the parent's pen
     * cache and then clears the canvas. onScaleEnd drops the cache and redraws from strokesByPage
     * with the new matrices.
     */
    @Override
    public void onScaleBegin() {

        OFDView ofdView = (OFDView) getParent();
        ofdView.getCacheManager().clearPenCache();
        int fromPivot,toPivot;
        if(ofdView.isSwipeVertical()) {
            // The page range runs from the page at the top of the content area to the page at its
            // bottom, or from left to right when swiping horizontally.
            fromPivot = ofdView.getPagePivotY(Math.abs(ofdView.getCurrentYOffset()));
            toPivot = ofdView.getPagePivotY(Math.abs(ofdView.getCurrentYOffset() - ofdView.getContentRect().height()));
        }else {
            fromPivot = ofdView.getPagePivotX(Math.abs(ofdView.getCurrentXOffset()));
            toPivot = ofdView.getPagePivotX(Math.abs(ofdView.getCurrentXOffset() - ofdView.getContentRect().width()));
        }
        for(int i=fromPivot;i<toPivot+1;i++) {
            if(!strokePages.contains(i)) {
                continue;
            }

            float[] docpage = ofdView.getMapOptimalPagesWH().get(i);
            if(docpage == null) {
                continue;
            }
            float pageL,pageT,pageR,pageB;
            if(ofdView.isSwipeVertical()) {
                pageT = ofdView.getVerticalPageTop(i);
                pageB = pageT + ofdView.toCurrentScale(docpage[1]);
                pageL = ofdView.calculateGabW(i, true);
                pageR = pageL + ofdView.toCurrentScale(docpage[0]);
            }else {
                pageL = ofdView.getHorizontalPageLeft(i);
                pageL = pageL + ofdView.calculateGabW(i, true);
                pageT = ofdView.calculateGabW(i, false);
                pageB = pageT + ofdView.toCurrentScale(docpage[1]);
                pageR = pageL + ofdView.toCurrentScale(docpage[0]);
            }
            // l, t, r and b are the fractions of the page that can be seen. For example, if the
            // page is 1000 wide on screen and offsetX is 250 past pageL, then l = 0.25 and the
            // left edge is clipped to offsetX.
            float l = 0,t = 0,r = 1,b = 1;
            if(offsetX > pageL) {
                float width = offsetX - pageL;
                l = width / ofdView.toCurrentScale(docpage[0]);
                pageL = offsetX;
            }
            if(pageR > offsetX + ofdView.getContentRect().width()) {
                float width = pageR - offsetX -ofdView.getContentRect().width();
                r = 1 - width / ofdView.toCurrentScale(docpage[0]);
                pageR = offsetX + ofdView.getContentRect().width();
            }
            if(offsetY > pageT) {
                float height = offsetY - pageT;
                t = height / ofdView.toCurrentScale(docpage[1]);
                pageT = offsetY;
            }
            if(offsetY + ofdView.getContentRect().height() < pageB) {
                float height = pageB - offsetY -ofdView.getContentRect().height();
                b = 1 - height / ofdView.toCurrentScale(docpage[1]);
                pageB = offsetY + ofdView.getContentRect().height();
            }

            Rect pageRect = new Rect((int) pageL, (int) pageT, (int) pageR, (int) pageB);
            // Adding the parent's offset, which is negative, moves the content-space rectangle
            // back into view coordinates before export.
            pageRect.offset((int)ofdView.getCurrentXOffset(),(int)ofdView.getCurrentYOffset());
            Bitmap bm = export(pageRect, pageRect.width(), pageRect.height());
            OFDRectF cropRectF = new OFDRectF(l, t, r, b);
            PagePart part = new PagePart(i,bm,null,cropRectF,false,i,0);
            ofdView.getCacheManager().cachePenPart(part);
        }

        // Only canvas ink is cleared; strokesByPage keeps the strokes for onScaleEnd.
        clear();

    }

    @Override
    public void onScale(float pageScale) {

    }

    @Override
    public void onScaleEnd() {
        OFDView ofdView = (OFDView) getParent();
        ofdView.getCacheManager().clearPenCache();
        Map<Integer, ExportData[]> eds = EbenStrokeUtils.toExportData(strokesByPage);
        clear();
        insertData(ofdView, eds);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the canvas is cleared; strokesByPage is kept, and the parent is marked as having
        // had a configuration change.
        OFDView ofdView = (OFDView) getParent();
        clear();
        ofdView.setConfigurationChanged(true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isPenToFinger() {
        return penToFinger;
    }

    @Override
    public void moveToPre(float x, float y) {


    }

    @Override
    public void moveTo(float x, float y) {
        // The transform is replaced by a pure translation, so any earlier transform is dropped.
        transformMatrix.reset();
        transformMatrix.setTranslate(x, y);
        setTransform(transformMatrix);
        updateOffset();
    }

    @Override
    public void penMotionEvent(MotionEvent motionEvent) {

    }

    @Override
    public void eraserMotionEvent(MotionEvent motionEvent) {

    }

    @Override
    public void removeMultiFingerPenPath() {

    }

    @Override
    public void setSideKeyEnable(boolean sideKeyEnable) {
        super.setSideKeyEnable(sideKeyEnable);
        // Every call hides all four selection items, whatever value is passed.
        super.setSelectionItemVisible(false, false, false, false);

    }

    @Override
    public void setOnWriteListener(OnWriteListener onWriteListener) {
        mOnWriteListener = onWriteListener;
    }

    @Override
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {

    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeChangeListener) {

    }

    @Override
    public void setOnEraserListener(OnEraserListener onEraserListener) {

    }

    public OnWriteListener getOnWriteListener() {
        return mOnWriteListener;
    }

    @Override
    public void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener) {
    }


    /**
     * List.remove drops the first stroke that is equal by equals. strokePages and the undo records
     * are left unchanged.
     */
    public void removeStroke(EbenStroke ebenStroke) {
        OFDView ofdView = (OFDView)getParent();
        int page = ebenStroke.getPage();
        List<EbenStroke> ebenStrokes = strokesByPage.get(page);
        if(ebenStrokes != null) {
            ebenStrokes.remove(ebenStroke);
        }
        Map<Integer, ExportData[]> eds = EbenStrokeUtils.toExportData(strokesByPage);
        clear();
        insertData(ofdView, eds);
    }

    /**
     * A page reached only through this method is not added to strokePages, so zoom caching skips
     * it and it does not count toward the multi-page save decision.
     */
    public void addStroke(EbenStroke ebenStroke) {
        OFDView ofdView = (OFDView)getParent();
        int page = ebenStroke.getPage();
        List<EbenStroke> ebenStrokes = strokesByPage.get(page);
        if(ebenStrokes == null) {
            ebenStrokes = new ArrayList<>();
            strokesByPage.put(page,ebenStrokes);
        }
        ebenStrokes.add(ebenStroke);
        Map<Integer, ExportData[]> eds = EbenStrokeUtils.toExportData(strokesByPage);
        clear();
        insertData(ofdView, eds);

    }

    public void insertPageData(OFDView ofdView) {
        Map<Integer, ExportData[]> eds = EbenStrokeUtils.toExportData(strokesByPage);
        clear();
        insertData(ofdView, eds);
    }

    /**
     * For each page, the export data is put through the page's current matrix, as the forward step
     * of the inverse used at stroke end. Widths are multiplied by the page ratio, and the result
     * is added as strokes nodes. A null map adds nothing.
     */
    public void insertData(OFDView ofdView,Map<Integer, ExportData[]> insertData) {
        if(insertData != null) {
            for(int page:insertData.keySet()) {
                float ratio = ofdView.getPageRadio(page);
                Matrix matrix = ofdView.getMatrix(page);
                ExportData[] ed = insertData.get(page);
                EbenStrokeUtils.transformExportData(ed, matrix);
                for(int i=0;i<ed.length;i++) {
                    ed[i].getData().toString().hashCode();
                    StrokesNode strokesNode = GraphicsNodeFactory.newStrokesNode();
                    strokesNode.setStrokeData((Strokes) ed[i].getData());
                    strokesNode.setAttribute(new StrokeWidth(ed[i].getWidth()*ratio));
                    strokesNode.setAttribute(new ForegroundColor(ed[i].getColor()));
                    add(strokesNode);
                }
            }
        }
    }



}
