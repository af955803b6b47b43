/*
 * Sits between OFDView and the document engine. OFDView forwards size changes, touches and drawing
 * here, and this class holds the layout state: zoom-1 pixel sizes, zoom, scroll offsets and the
 * current page. It asks the RenderingTask for thumbnails and sharp parts, then paints the cached
 * parts and the overlays. Every offset change goes through applyOffset, which clamps it, finds the
 * current page and invalidates; loadPages must follow to fetch what the new position shows.
 * Touches either drive the current mode or become gestures. Pen and eraser touches go back out
 * through OFDView, while drawing modes build an AnnotationModel that saveAnnotationModel turns
 * into an OFDAnnotation. Sweeps over saved pen annotations wait per page until eraserDone applies
 * them.
 */
package com.dorvador.ofdview.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.task.RenderingTask;
import com.dorvador.ofdview.tools.AnnotationHelper;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.CommonUtils;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Lays out, scrolls, zooms and draws the pages of OFDView's document, and turns touches into
 * scrolling, zooming, page taps and the drawing of annotations in the current mode.
 * <p>
 * Pages keep their relative sizes: at zoom 1 the widest page fills the content width (or, with
 * the single-page fill of the swipe direction on, the widest and tallest page fit in the content
 * area). Swiping vertically stacks the pages, centred across; swiping horizontally gives each page
 * a slot at least the content width wide, the page centred in it. Positions are kept as offsets
 * of the document from the content area's corner (zero or negative when scrolled), and page
 * coordinates are the engine's page units (millimetres).
 */
public class DocumentViewController {

    private static final String TAG = "DocumentViewController";
    /** Side of the sharp render parts, in view pixels. */
    private static final float PART_SIZE = 512;
    /**
     * Starting upper zoom; setMaxZoom replaces it, and every zoom path clamps to it.
     */
    private static final float DEFAULT_MAX_ZOOM = 4f;
    /**
     * Target of a double tap, clamped by getDoubleZoom into minZoom..maxZoom.
     */
    private static final float DEFAULT_DOUBLE_ZOOM = 2f;

    private final OFDView ofdView;
    /**
     * Holds the thumbnails, sharp parts and pen parts that draw and drawPenBitmap paint.
     */
    private final CacheManager cacheManager = new CacheManager();
    private final GestureDetector gestureDetector;
    /**
     * Both detectors share one Gestures listener; the scale detector is fed only while scaling is
     * enabled.
     */
    private final ScaleGestureDetector scaleDetector;

    private Document document;
    private int pageCount;
    /**
     * Engine page info by index, read once and kept across reloads. setDocument, setContentBox and
     * reset clear it, so the sizes are asked for again.
     */
    private final Map<Integer, PageWH> pageInfoMap = new HashMap<>();
    /**
     * Size in page units of what each page shows: its content box when that option is on, else the
     * whole page.
     */
    private final Map<Integer, float[]> mapPagesWH = new HashMap<>();
    /**
     * mapPagesWH times baseRadio: each page's size in pixels at zoom 1.
     */
    private final Map<Integer, float[]> mapOptimalPagesWH = new HashMap<>();
    /** Pixels per page unit at zoom 1. */
    private float baseRadio;
    /**
     * Widest and tallest zoom-1 page sizes; they may come from different pages.
     */
    private float maxOptimalW;
    private float maxOptimalH;

    /**
     * The part of OFDView the pages are laid into, in view pixels; it is the view padding unless
     * setContentRect set it.
     */
    private final RectF contentRect = new RectF();
    private boolean customContentRect;
    /**
     * Offsets of the document's corner from contentRect's corner. They are 0 at the start and
     * negative when scrolled, and stay within offsetBounds except during resilient moves.
     */
    private float currentXOffset;
    private float currentYOffset;
    private float zoom = 1f;
    /**
     * Zoom before the last zoom change.
     */
    private float beforeZoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = DEFAULT_MAX_ZOOM;
    /**
     * Zoom the cached sharp parts were made at; loadPages starts a new set in the cache when it
     * differs from zoom.
     */
    private float partsZoom = 1f;
    /**
     * Gap between pages in pixels at zoom 1 (8 dp), scaled with zoom like the pages.
     */
    private float divider;
    private int currentPage;
    private int defaultPage;
    /**
     * A position {x, y, page} in page units that the next layout jumps to once and then drops.
     */
    private float[] defaultRealXYPage;
    /**
     * Rising counter given to each render request and each reused part, so the cache can tell
     * newer parts from older ones.
     */
    private int cacheOrder;

    private boolean swipeVertical = true;
    private boolean enabledScale = true;
    private boolean enableDoubleTap = true;
    private boolean pageLocked;
    private boolean singleLandScapeFill;
    private boolean singlePortraitFill;
    private boolean contentBox;
    private float contentBoxPadding;
    /**
     * True while a pinch runs. loadPages does nothing then, and the pinch's end loads the pages.
     */
    private boolean scaling;
    private boolean configurationChanged;
    private boolean readOnlyMode;
    private boolean hideAnnotation;
    private boolean annotationRendering = true;
    private boolean enabledClickAnnot = true;
    private boolean enabledClickAllUserAnnot;
    private boolean enabledLongPress = true;
    private boolean enabledMagnifier;
    private long longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * loadPages keeps thumbnails ceil(factor / 2) pages beyond the visible ones on each side, so 4
     * gives 2.
     */
    private float thumbnailLoadFactor = 4f;
    private int pageBackgroundColor = Color.WHITE;
    private boolean protectEye;

    /**
     * One-finger mode; MODE_NONE leaves touches to scrolling, zooming and taps.
     */
    private int mode = OFDView.MODE_NONE;
    /**
     * Shape line widths per mode in page units, with colours per mode below. getPaintWidth and
     * getPaintColor give defaults for modes that are missing.
     */
    private final Map<Integer, Float> paintWidths = new HashMap<>();
    private final Map<Integer, Integer> paintColors = new HashMap<>();
    private int searchSelectColor = 0x80FF8C00;
    private int searchNormalColor = 0x60FFFF00;
    private int boxColor = Color.RED;

    private boolean bookmarkVisible;
    private List<OFDBookMark> bookmarks = new ArrayList<>();
    private HashMap<Integer, ArrayList<GraphicUnit>> semantics;
    private List<SearchText> ofdTextList;
    private SearchText selectedOfdText;

    private boolean licenseInfoVisible;
    private String watermarkText;
    private final Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int watermarkRotate;
    private Bitmap thirdPartWaterMark;

    private AnnotationModel annotationModel;
    private String annotationPicturePath;
    private RotateDegreeModel rotateDegreeModel;
    private MagnifierModel magnifierModel;
    private Underline underline;
    /**
     * Modes whose selection drawing and operation view are hidden.
     */
    private final Set<Integer> hiddenAnnotViews = new HashSet<>();
    /**
     * Per page, the pen annotations this user may erase, loaded at the first sweep on that page.
     */
    private final HashMap<Integer, List<AnnotationModel>> mapPenAnnots = new HashMap<>();
    /**
     * Finished eraser sweeps per page in page units; eraserDone applies them.
     */
    private final HashMap<Integer, List<EraserPath>> mapEraserPaths = new HashMap<>();
    /**
     * Per page, a render without annotations that has the unerased pen strokes drawn back on. It
     * is shown over the page while erasing.
     */
    private final Map<Integer, PagePart> eraserParts = new HashMap<>();
    /**
     * The sweep in progress, in page units of eraserPage; null between sweeps.
     */
    private Path eraserPath;
    private int eraserPage = -1;

    /** The rectangle being dragged out in a drawing mode, in page units, and its page. */
    private PointF dragStart;
    private PointF dragEnd;
    private int dragPage = -1;
    /** The selected annotation being moved by a drag, in page units. */
    private PointF moveLast;
    /**
     * Latest touch in view pixels, null after the finger lifts; the magnifier centres on it.
     */
    private PointF touchPoint;

    /**
     * Makes the first onScroll of a gesture call handViewMoveToPre exactly once.
     */
    private boolean scrollStarted;
    /**
     * Set by a second finger and kept until the next ACTION_DOWN; mode touches are ignored
     * meanwhile.
     */
    private boolean multiTouch;

    private final Paint pagePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by search hits, semantics, bookmark ribbons and text-mark shapes; each sets its
     * colour before drawing.
     */
    private final Paint highlightPaint = new Paint();
    private final Paint protectEyePaint = new Paint();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imageAnnotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A CLEAR stroke that turns pixels transparent; getEraserPaint sets its width on each call.
     */
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DocumentViewController(OFDView ofdView) {
        this.ofdView = ofdView;
        float density = ofdView.getResources().getDisplayMetrics().density;
        // Page gap of 8 dp and text size of 14 dp, both turned into pixels by the screen density.
        divider = 8 * density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // MULTIPLY tints the page content instead of covering it.
        protectEyePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        Gestures gestures = new Gestures();
        gestureDetector = new GestureDetector(ofdView.getContext(), gestures);
        // The double-tap listener provides onDoubleTap and onSingleTapConfirmed.
        gestureDetector.setOnDoubleTapListener(gestures);
        scaleDetector = new ScaleGestureDetector(ofdView.getContext(), gestures);
    }

    // ---------------------------------------------------------------- document and layout

    public Document getDocument() {
        return document;
    }

    /**
     * Takes the document (a new one, or the same after its pages changed), reads its page sizes
     * and lays the pages out at the default page.
     */
    public void setDocument(Document document) {
        this.document = document;
        // Page infos are read anew even when the same document comes back with changed pages.
        pageInfoMap.clear();
        eraserParts.clear();
        pageCount = document == null ? 0 : document.getPageCount();
        reload();
        if (bookmarkVisible) {
            updateBookMark();
        }
    }

    /**
     * Lays the pages out again with the current settings and shows the default page.
     */
    public void reload() {
        // Old bitmaps and pending requests go before the layout changes, so none is drawn at a
        // stale position.
        cacheManager.recycle();
        removeRenderRequests();
        readPageSizes();
        // zoom starts at 1 unless minZoom is higher: minZoom 0.5 gives 1, and minZoom 1.5 gives
        // 1.5.
        zoom = Math.max(minZoom, 1f);
        beforeZoom = zoom;
        calculateOptimalWidthAndHeight();
        currentXOffset = 0;
        currentYOffset = 0;
        // Jumping needs a laid-out content area and at least one page.
        if (!contentRect.isEmpty() && pageCount > 0) {
            if (defaultRealXYPage != null) {
                // A stored position wins over defaultPage and is used once.
                jumpToPosition((int) defaultRealXYPage[2], defaultRealXYPage[0], defaultRealXYPage[1]);
                defaultRealXYPage = null;
            } else {
                jumpTo(defaultPage, false, (AnimationListener) null);
            }
        } else {
            // Before the first layout the default page waits here for onSizeChanged.
            currentPage = Math.max(0, Math.min(pageCount - 1, defaultPage));
        }
        ofdView.invalidate();
    }

    private void readPageSizes() {
        mapPagesWH.clear();
        for (int i = 0; i < pageCount; i++) {
            PageWH wh = pageInfoMap.get(i);
            if (wh == null) {
                wh = document.getPageInfo(i, contentBox, contentBoxPadding);
                if (wh == null) {
                    // A page whose info the engine cannot give has no entry in mapPagesWH. optimal
                    // then sizes it 0 x 0, so it takes only divider space.
                    continue;
                }
                pageInfoMap.put(i, wh);
            }
            // The content box is used only when the option is on and the info has one.
            RectF box = contentBox ? wh.getContentBox() : null;
            mapPagesWH.put(i, box != null ? new float[]{box.width(), box.height()}
                    : new float[]{wh.getWidth(), wh.getHeight()});
        }
    }

    /**
     * Sizes every page at zoom 1 in view pixels, all at one scale.
     */
    public void calculateOptimalWidthAndHeight() {
        mapOptimalPagesWH.clear();
        float maxW = 0;
        float maxH = 0;
        for (float[] wh : mapPagesWH.values()) {
            maxW = Math.max(maxW, wh[0]);
            maxH = Math.max(maxH, wh[1]);
        }
        // baseRadio 0 marks that there is no layout yet; geometry, drawing and loading all check
        // it.
        if (maxW <= 0 || maxH <= 0 || contentRect.isEmpty()) {
            baseRadio = 0;
            return;
        }
        boolean fill = swipeVertical ? singlePortraitFill : singleLandScapeFill;
        // Example: content 1920 x 1000 with a widest page of 210 units and a tallest of 297 gives
        // 9.14 pixels per unit by width. With fill on, 1000 / 297 = 3.37 wins, so the tallest page
        // fits the height.
        baseRadio = contentRect.width() / maxW;
        if (fill) {
            baseRadio = Math.min(baseRadio, contentRect.height() / maxH);
        }
        for (Map.Entry<Integer, float[]> e : mapPagesWH.entrySet()) {
            mapOptimalPagesWH.put(e.getKey(), new float[]{e.getValue()[0] * baseRadio, e.getValue()[1] * baseRadio});
        }
        maxOptimalW = maxW * baseRadio;
        maxOptimalH = maxH * baseRadio;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!customContentRect) {
            // The content area is the view less its padding.
            contentRect.set(ofdView.getPaddingLeft(), ofdView.getPaddingTop(),
                    w - ofdView.getPaddingRight(), h - ofdView.getPaddingBottom());
        }
        relayoutKeepingPosition();
    }

    public void onPaddingChanged() {
        // Only after the first layout; the size stays the same and only the padding moves.
        if (!customContentRect && ofdView.getWidth() > 0) {
            onSizeChanged(ofdView.getWidth(), ofdView.getHeight(), ofdView.getWidth(), ofdView.getHeight());
        }
    }

    /**
     * Lays out again after a size change: a position stored by setDefaultRealXYPage (as after a
     * rotation) is restored, else the current page stays in view.
     */
    private void relayoutKeepingPosition() {
        if (document == null) {
            return;
        }
        // Sharp parts were made at the old pixel sizes and go; thumbnails stay, since drawPart
        // stretches them to any size.
        cacheManager.clearPageParts();
        calculateOptimalWidthAndHeight();
        if (defaultRealXYPage != null) {
            float[] xy = defaultRealXYPage;
            defaultRealXYPage = null;
            // The stored position is cleared before the jump, so it is used once.
            jumpToPosition((int) xy[2], xy[0], xy[1]);
        } else {
            // Otherwise the current page is shown from its start at the new sizes.
            jumpTo(pageCount == 0 ? 0 : currentPage, false, (AnimationListener) null);
        }
        configurationChanged = false;
    }

    public void setConfigurationChanged(boolean configurationChanged) {
        this.configurationChanged = configurationChanged;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return pageInfoMap;
    }

    public Map<Integer, float[]> getMapPagesWH() {
        return mapPagesWH;
    }

    public Map<Integer, float[]> getMapOptimalPagesWH() {
        return mapOptimalPagesWH;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(float l, float t, float r, float b) {
        // Marks the rectangle as custom, so later size and padding changes leave it alone.
        customContentRect = true;
        contentRect.set(l, t, r, b);
        relayoutKeepingPosition();
    }

    public float getDivider() {
        return divider;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public void setSwipeVertical(boolean swipeVertical) {
        if (this.swipeVertical != swipeVertical) {
            this.swipeVertical = swipeVertical;
            relayoutKeepingPosition();
        }
    }

    public boolean isSingleLandScapeFill() {
        return singleLandScapeFill;
    }

    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        this.singleLandScapeFill = singleLandScapeFill;
        relayoutKeepingPosition();
    }

    public boolean isSinglePortraitFill() {
        return singlePortraitFill;
    }

    public void setSinglePortraitFill(boolean singlePortraitFill) {
        this.singlePortraitFill = singlePortraitFill;
        relayoutKeepingPosition();
    }

    public boolean isContentBox() {
        return contentBox;
    }

    public float getContentBoxPadding() {
        return contentBoxPadding;
    }

    /**
     * Shows only each page's content box, widened by padding; takes effect when the document is
     * set or refreshed.
     */
    public void setContentBox(boolean contentBox, float padding) {
        this.contentBox = contentBox;
        this.contentBoxPadding = padding;
        // No relayout here. Clearing the infos makes the next setDocument or reload read them with
        // the new settings.
        pageInfoMap.clear();
    }

    public void setDefaultPage(int defaultPage) {
        this.defaultPage = defaultPage;
    }

    public void setDefaultRealXYPage(float x, float y, int page) {
        // The page is kept as a float in the array and cast back when used.
        defaultRealXYPage = new float[]{x, y, page};
    }

    // ---------------------------------------------------------------- geometry

    public float toCurrentScale(float size) {
        // Turns a zoom-1 pixel size into pixels at the current zoom.
        return size * zoom;
    }

    /** Pixels per page unit at the current zoom. */
    public float getPageRadio(int page) {
        // The same for every page, since all pages share baseRadio.
        return baseRadio * zoom;
    }

    private float[] optimal(int page) {
        float[] wh = mapOptimalPagesWH.get(page);
        // A page without a size counts as 0 x 0.
        return wh == null ? new float[]{0, 0} : wh;
    }

    public float getVerticalPageTop(int page) {
        return getVerticalPageTop(page, zoom);
    }

    public float getVerticalPageTop(int page, float zoom) {
        float top = 0;
        for (int i = 0; i < page && i < pageCount; i++) {
            // Sums the zoom-1 heights and dividers before the page, then scales. Pages 500 pixels
            // tall with divider 20 put page 2 at 2 x 520 x zoom 2 = 2080.
            top += optimal(i)[1] + divider;
        }
        return top * zoom;
    }

    private float horizontalSlotWidth(int page, float zoom) {
        // A slot is at least the content width, so a horizontal swipe shows one page per screen.
        // Content 1080 and a page 800 wide give 1080 at zoom 1 and 1600 at zoom 2.
        return Math.max(optimal(page)[0] * zoom, contentRect.width());
    }

    public float getHorizontalPageLeft(int page) {
        return getHorizontalPageLeft(page, zoom);
    }

    public float getHorizontalPageLeft(int page, float zoom) {
        float left = 0;
        for (int i = 0; i < page && i < pageCount; i++) {
            // Dividers scale with zoom; a slot does not grow while the content width sets its
            // size.
            left += horizontalSlotWidth(i, zoom) + divider * zoom;
        }
        return left;
    }

    public float calculateGabW(int page, boolean leftRightMode) {
        return calculateGabW(page, zoom, leftRightMode);
    }

    /**
     * The gap that centres the page in its slot: across (leftRightMode) or along the other axis.
     */
    public float calculateGabW(int page, float zoom, boolean leftRightMode) {
        float[] wh = optimal(page);
        if (leftRightMode) {
            // Across a vertical stack the slot is the widest page or the content width; in
            // horizontal mode it is the page's own slot. Content 1080, widest page 1080 and a page
            // 800 give a gap of 140 at zoom 1.
            float slot = swipeVertical ? Math.max(maxOptimalW * zoom, contentRect.width()) : horizontalSlotWidth(page, zoom);
            return (slot - wh[0] * zoom) / 2;
        }
        // Vertically stacked pages take their top from getVerticalPageTop, so they get no gap.
        // Horizontal pages centre within the tallest page's height or the content height.
        return swipeVertical ? 0 : (Math.max(maxOptimalH * zoom, contentRect.height()) - wh[1] * zoom) / 2;
    }

    /** The page's rectangle in document (scrolled content) pixels at the zoom. */
    private RectF pageRect(int page, float zoom) {
        float[] wh = optimal(page);
        float left = calculateGabW(page, zoom, true) + (swipeVertical ? 0 : getHorizontalPageLeft(page, zoom));
        float top = swipeVertical ? getVerticalPageTop(page, zoom) : calculateGabW(page, zoom, false);
        // In document pixels: the origin is the top-left of the document, before scrolling.
        return new RectF(left, top, left + wh[0] * zoom, top + wh[1] * zoom);
    }

    private float documentWidth(float zoom) {
        if (swipeVertical) {
            return Math.max(maxOptimalW * zoom, contentRect.width());
        }
        // The left of a page past the last, less the trailing divider.
        return pageCount == 0 ? 0 : getHorizontalPageLeft(pageCount, zoom) - divider * zoom;
    }

    private float documentHeight(float zoom) {
        if (swipeVertical) {
            return pageCount == 0 ? 0 : getVerticalPageTop(pageCount, zoom) - divider * zoom;
        }
        return Math.max(maxOptimalH * zoom, contentRect.height());
    }

    public boolean documentFitsView() {
        // Only the swipe axis counts.
        return swipeVertical ? documentHeight(zoom) <= contentRect.height()
                : documentWidth(zoom) <= contentRect.width();
    }

    public int getPagePivotX(float rx) {
        return getPagePivotX(rx, zoom);
    }

    /** The page whose horizontal slot holds x (document pixels). */
    public int getPagePivotX(float rx, float zoom) {
        float left = 0;
        for (int i = 0; i < pageCount; i++) {
            left += horizontalSlotWidth(i, zoom) + divider * zoom;
            // x in a slot, or in the divider after it, picks that page. Past the end gives the
            // last page, and no pages give 0.
            if (rx < left) {
                return i;
            }
        }
        return Math.max(0, pageCount - 1);
    }

    public int getPagePivotY(float ry) {
        return getPagePivotY(ry, zoom);
    }

    /** The page whose band (page and the divider below it) holds y (document pixels). */
    public int getPagePivotY(float ry, float zoom) {
        float top = 0;
        for (int i = 0; i < pageCount; i++) {
            top += (optimal(i)[1] + divider) * zoom;
            // Negative y gives page 0.
            if (ry < top) {
                return i;
            }
        }
        return Math.max(0, pageCount - 1);
    }

    /**
     * The page at a point in document pixels, -1 when the point is on no page. With isRowCol only
     * the position along the swipe direction counts.
     */
    public int getXYPage(float x, float y, boolean isRowCol) {
        if (pageCount == 0 || baseRadio == 0) {
            return -1;
        }
        // Along the swipe axis only the band is found. Without isRowCol the point must also lie
        // inside the page's rectangle, not in a gap or divider.
        int page = swipeVertical ? getPagePivotY(y) : getPagePivotX(x);
        if (isRowCol) {
            return page;
        }
        return pageRect(page, zoom).contains(x, y) ? page : -1;
    }

    /**
     * A point in document pixels as {x, y, page} in the page's units, for the given zoom.
     */
    public float[] getRealXYPage(float x, float y, int page, float zoom) {
        if (baseRadio == 0) {
            return null;
        }
        RectF r = pageRect(page, zoom);
        float radio = baseRadio * zoom;
        PointF origin = contentBoxOrigin(page);
        // Example: page left 140 at 5 pixels per unit and x 640 give (640 - 140) / 5 = 100 units,
        // plus the content box corner. The point is not checked against the page, so points off it
        // give coordinates outside the page.
        return new float[]{(x - r.left) / radio + origin.x, (y - r.top) / radio + origin.y, page};
    }

    /**
     * A point in page units as {x, y} in document pixels at the current zoom.
     */
    public float[] getZoomXYPage(int page, float realX, float realY) {
        RectF r = pageRect(page, zoom);
        float radio = baseRadio * zoom;
        PointF origin = contentBoxOrigin(page);
        // Inverse of getRealXYPage at the current zoom.
        return new float[]{r.left + (realX - origin.x) * radio, r.top + (realY - origin.y) * radio};
    }

    /** Where the shown part of the page starts in page units: the content box corner, or 0. */
    private PointF contentBoxOrigin(int page) {
        PageWH wh = contentBox ? pageInfoMap.get(page) : null;
        RectF box = wh == null ? null : wh.getContentBox();
        return box == null ? new PointF() : new PointF(box.left, box.top);
    }

    /**
     * Maps page units to document pixels for the page at the current zoom.
     */
    public Matrix getMatrix(int page) {
        RectF r = pageRect(page, zoom);
        PointF origin = contentBoxOrigin(page);
        float radio = baseRadio * zoom;
        Matrix matrix = new Matrix();
        // Same mapping as getZoomXYPage: shift off the content box corner, scale to pixels, then
        // move to the page's rectangle. No scroll or contentRect offset is applied.
        matrix.setTranslate(-origin.x, -origin.y);
        matrix.postScale(radio, radio);
        matrix.postTranslate(r.left, r.top);
        return matrix;
    }

    /** A rectangle in page units as view pixels. */
    private RectF toViewRect(int page, OFDRectF rect) {
        Matrix m = getMatrix(page);
        RectF r = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        m.mapRect(r);
        // Document pixels become view pixels by adding the content area's corner and the scroll
        // offsets.
        r.offset(contentRect.left + currentXOffset, contentRect.top + currentYOffset);
        return r;
    }

    /** A view point as {x, y, page} in page units, or null off the pages. */
    private float[] viewToPage(float x, float y, boolean onPageOnly) {
        float cx = x - contentRect.left - currentXOffset;
        float cy = y - contentRect.top - currentYOffset;
        // With onPageOnly false the page is found by band only, so a point in a gap still maps to
        // the page.
        int page = getXYPage(cx, cy, !onPageOnly);
        return page < 0 ? null : getRealXYPage(cx, cy, page, zoom);
    }

    public List<Integer> getVisiblePages() {
        List<Integer> pages = new ArrayList<>();
        if (pageCount == 0 || baseRadio == 0) {
            return pages;
        }
        // The visible window in document pixels is the content rectangle shifted by the negated
        // offsets.
        RectF visible = new RectF(-currentXOffset, -currentYOffset,
                -currentXOffset + contentRect.width(), -currentYOffset + contentRect.height());
        int first = swipeVertical ? getPagePivotY(visible.top) : getPagePivotX(visible.left);
        int last = swipeVertical ? getPagePivotY(visible.bottom) : getPagePivotX(visible.right);
        for (int i = first; i <= last; i++) {
            // The pivots give a range of pages; the intersect test drops a page whose band reaches
            // the window only through its gap or divider.
            if (RectF.intersects(pageRect(i, zoom), visible)) {
                pages.add(i);
            }
        }
        return pages;
    }

    // ---------------------------------------------------------------- scrolling

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void moveTo(float offsetX, float offsetY, boolean isAnim) {
        moveTo(offsetX, offsetY, isAnim, false);
    }

    public void moveTo(float offsetX, float offsetY, boolean isAnim, boolean resilience) {
        if (isAnim) {
            // Animated moves run through OFDView's animation.
            ofdView.startXYAnimation(currentXOffset, currentYOffset, offsetX, offsetY, resilience);
        } else {
            applyOffset(offsetX, offsetY, resilience);
        }
    }

    /**
     * Puts the point at fractions (relX, relY) of the page at the content area's corner.
     */
    public void moveTo(int page, float relX, float relY) {
        RectF r = pageRect(page, zoom);
        // relX and relY are fractions of the page: 0 and 0.5 put the page's middle row at the top
        // of the content area.
        applyOffset(-(r.left + r.width() * relX), -(r.top + r.height() * relY), false);
        loadPages(false);
    }

    public void moveRelativeTo(float relX, float relY) {
        moveRelativeTo(relX, relY, false);
    }

    public void moveRelativeTo(float relX, float relY, boolean resilience) {
        applyOffset(currentXOffset + relX, currentYOffset + relY, resilience);
    }

    /** {minX, maxX, minY, maxY} of the offsets; a locked page bounds the swipe axis. */
    private float[] offsetBounds() {
        // A document smaller than the content area gets bounds 0..0 on that axis, so it stays at
        // the corner. Height 5000 in an 1800 view gives minY -3200.
        float minX = Math.min(0, contentRect.width() - documentWidth(zoom));
        float minY = Math.min(0, contentRect.height() - documentHeight(zoom));
        float maxX = 0;
        float maxY = 0;
        if (pageLocked && pageCount > 0) {
            RectF r = pageRect(currentPage, zoom);
            if (swipeVertical) {
                // Locked vertically, the page top may not come below the view top, nor its bottom
                // above the view bottom. A page 1000 pixels tall in an 1800 view is pinned at its
                // top.
                maxY = -r.top;
                minY = Math.min(maxY, contentRect.height() - r.bottom);
            } else {
                // Locked horizontally, the current slot bounds x, so a wide page scrolls only
                // within itself.
                maxX = -getHorizontalPageLeft(currentPage);
                minX = Math.min(maxX, maxX + contentRect.width() - horizontalSlotWidth(currentPage, zoom));
            }
        }
        return new float[]{minX, maxX, minY, maxY};
    }

    private void applyOffset(float x, float y, boolean resilience) {
        float[] b = offsetBounds();
        float slackX = 0;
        float slackY = 0;
        if (resilience && ofdView.isEnabledScrollResilience()) {
            // Resilience lets a drag pass the bounds by a fifth of the content size, which is 216
            // pixels on a width of 1080.
            slackX = contentRect.width() / 5;
            slackY = contentRect.height() / 5;
        }
        currentXOffset = Math.max(b[0] - slackX, Math.min(b[1] + slackX, x));
        currentYOffset = Math.max(b[2] - slackY, Math.min(b[3] + slackY, y));
        // Every offset change refreshes the current page and tells the scroll handle and OFDView.
        // It loads no pages, so callers follow with loadPages when needed.
        updatePage();
        if (ofdView.getScrollHandle() != null) {
            ofdView.getScrollHandle().onScroll();
        }
        ofdView.handViewMoveTo(currentXOffset, currentYOffset);
        ofdView.invalidate();
    }

    /**
     * Takes the page in the middle of the content area as the current page.
     */
    public void updatePage() {
        if (pageCount == 0) {
            return;
        }
        // The page at the middle of the content area along the swipe axis.
        int page = swipeVertical ? getPagePivotY(-currentYOffset + contentRect.height() / 2)
                : getPagePivotX(-currentXOffset + contentRect.width() / 2);
        setCurrentPage(page);
    }

    private void setCurrentPage(int page) {
        if (page != currentPage) {
            // OFDView hears only real changes.
            currentPage = page;
            ofdView.onPageChanged(page, pageCount);
        }
    }

    /**
     * Shows the page from its start, across at the current offset.
     */
    public void jumpTo(int page, boolean withAnimation, AnimationListener listener) {
        if (pageCount == 0) {
            return;
        }
        // Out-of-range pages are clamped.
        page = Math.max(0, Math.min(pageCount - 1, page));
        if (swipeVertical) {
            float y = -getVerticalPageTop(page);
            if (withAnimation) {
                ofdView.startYAnimation(currentYOffset, y, listener);
                // With animation this returns at once, leaving the page, the loading and the
                // listener to the animation.
                return;
            }
            applyOffset(currentXOffset, y, false);
        } else {
            float x = -getHorizontalPageLeft(page);
            if (withAnimation) {
                ofdView.startXAnimation(currentXOffset, x, listener);
                return;
            }
            applyOffset(x, currentYOffset, false);
        }
        // Set after applyOffset, which may pick another page by the middle of the view (as near
        // the document end), so the requested page wins.
        setCurrentPage(page);
        loadPages(false);
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * Centres the point (page units) of the page in the content area.
     */
    public void jumpToPosition(int pageIndex, float docx, float docy) {
        if (pageCount == 0 || pageIndex < 0 || pageIndex >= pageCount) {
            return;
        }
        float[] p = getZoomXYPage(pageIndex, docx, docy);
        // applyOffset clamps, so a point near the document edge may not end up centred.
        applyOffset(contentRect.width() / 2 - p[0], contentRect.height() / 2 - p[1], false);
        setCurrentPage(pageIndex);
        loadPages(false);
    }

    /** Brings an offset left out of bounds by a resilient move back into them. */
    public void rectifyScrollOffsetY() {
        // Re-applying without resilience clamps the offsets at once, with no animation.
        applyOffset(currentXOffset, currentYOffset, false);
        loadPages(false);
    }

    /**
     * After a vertical drag: a document pulled past its ends springs back.
     */
    public void rectifyScrollVerticalPage() {
        rectifyScalePage();
    }

    /**
     * Springs the document back into bounds after a zoom or a resilient move.
     */
    public void rectifyScalePage() {
        float[] b = offsetBounds();
        float x = Math.max(b[0], Math.min(b[1], currentXOffset));
        float y = Math.max(b[2], Math.min(b[3], currentYOffset));
        if (x != currentXOffset || y != currentYOffset) {
            // Out of bounds it animates back; in bounds it only loads the sharp parts the drag
            // skipped.
            ofdView.startXYAnimation(currentXOffset, currentYOffset, x, y, false);
        } else {
            loadPages(false);
        }
    }

    /**
     * After a horizontal drag ending at offset x: dragged by more than a quarter of the width (dx
     * gives the direction, positive towards the next page), the next or previous page slides in;
     * else the current page slides back. A page wider than the view scrolls freely inside.
     */
    public void rectifyScrollPage(float x, int dx) {
        if (swipeVertical || pageCount == 0) {
            rectifyScalePage();
            return;
        }
        float left = -getHorizontalPageLeft(currentPage);
        float slot = horizontalSlotWidth(currentPage, zoom);
        // left puts the slot's left edge at the view's left, and innerMin shows the slot's right
        // end; they are equal when the slot is the content width.
        float innerMin = left - (slot - contentRect.width());
        // Inside a wide page the drag stays where it ended.
        if (x <= left && x >= innerMin) {
            rectifyScalePage();
            return;
        }
        int target = currentPage;
        // How far the drag passed the slot's edge. Content 1080 with the slot at document x 1100
        // makes left and innerMin -1100; ending at -1400 gives 300 > 270, so the page turns in
        // dx's direction.
        float overshoot = x > left ? x - left : innerMin - x;
        if (overshoot > contentRect.width() / 4) {
            target = dx > 0 ? currentPage + 1 : currentPage - 1;
        }
        target = Math.max(0, Math.min(pageCount - 1, target));
        float to = -getHorizontalPageLeft(target);
        // Staying on a page dragged past its right end shows that end; turning back shows the
        // previous slot's right end.
        if (target == currentPage && x < innerMin) {
            to = innerMin;
        } else if (target < currentPage) {
            to = to - (horizontalSlotWidth(target, zoom) - contentRect.width());
        }
        ofdView.startXAnimation(currentXOffset, to, null, true);
    }

    // ---------------------------------------------------------------- zoom

    public float getZoom() {
        return zoom;
    }

    public float getBeforeZoom() {
        return beforeZoom;
    }

    public boolean isZoomed() {
        // An exact comparison with minZoom.
        return zoom != minZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getDoubleZoom() {
        // A double tap goes to 2, kept within minZoom..maxZoom.
        return Math.min(maxZoom, Math.max(minZoom, DEFAULT_DOUBLE_ZOOM));
    }

    public void enabledScale(boolean enabledScale) {
        this.enabledScale = enabledScale;
    }

    public void enableDoubleTap(boolean enableDoubleTap) {
        this.enableDoubleTap = enableDoubleTap;
    }

    public void setScaling(boolean scaling) {
        // Only the end of a pinch loads pages, because loadPages does nothing while scaling.
        boolean ended = this.scaling && !scaling;
        this.scaling = scaling;
        if (ended) {
            loadPages(false);
        }
    }

    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        // Multiplies the zoom by the pinch's factor; the page under the focus is the reference.
        zoomCenteredTo(zoom * dzoom, pivot, -1);
    }

    /**
     * Zooms, keeping the page point under focus (view pixels) where it is. page names the page
     * the point is measured on; -1 takes the page under the focus.
     */
    public void zoomCenteredTo(float newZoom, PointF focus, int page) {
        if (baseRadio == 0) {
            return;
        }
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        float fx = focus.x - contentRect.left;
        float fy = focus.y - contentRect.top;
        // The focus in document pixels at the old zoom.
        float cx = fx - currentXOffset;
        float cy = fy - currentYOffset;
        if (page < 0) {
            page = swipeVertical ? getPagePivotY(cy) : getPagePivotX(cx);
        }
        // The page point under the focus is taken at the old zoom and placed back under the focus
        // at the new one. Focus 500 with offset 0 and a page at x 0 lands at 1000 at zoom 2, so
        // the offset becomes -500. applyOffset clamps, so near the edges the point can drift.
        float[] doc = getRealXYPage(cx, cy, page, zoom);
        beforeZoom = zoom;
        zoom = newZoom;
        float[] p = getZoomXYPage(page, doc[0], doc[1]);
        applyOffset(fx - p[0], fy - p[1], false);
    }

    /**
     * Zooms so the rectangle (page units) fills the content area, centred.
     */
    public void zoomToRect(int page, OFDRectF ofdRectF) {
        if (baseRadio == 0 || ofdRectF.width() <= 0 || ofdRectF.height() <= 0) {
            return;
        }
        // The zoom at which the rectangle fills the content area on its tighter axis. 50 units at
        // 5 pixels per unit is 250 pixels, so a 1000-pixel-wide area asks for 4 unless the height
        // is tighter.
        float fit = Math.min(contentRect.width() / (ofdRectF.width() * baseRadio),
                contentRect.height() / (ofdRectF.height() * baseRadio));
        zoomToRect(page, ofdRectF, new PointF(ofdRectF.centerX(), ofdRectF.centerY()), fit);
    }

    /**
     * Sets the zoom and centres the page point realCenter (page units).
     */
    public void zoomToRect(int page, OFDRectF ofdRectF, PointF realCenter, float zoom) {
        beforeZoom = this.zoom;
        // Clamped like every other zoom.
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        float[] p = getZoomXYPage(page, realCenter.x, realCenter.y);
        applyOffset(contentRect.width() / 2 - p[0], contentRect.height() / 2 - p[1], false);
    }

    public void resetZoomWithAnimation() {
        ofdView.startZoomAnimation(contentRect.centerX(), contentRect.centerY(), minZoom);
    }

    // ---------------------------------------------------------------- rendering

    public void setThumbnailLoadFactor(float factor) {
        this.thumbnailLoadFactor = factor;
    }

    public void enableAnnotationRendering(boolean annotationRendering) {
        // Parts are rendered with or without annotations, so a change throws every cached bitmap
        // away.
        if (this.annotationRendering != annotationRendering) {
            this.annotationRendering = annotationRendering;
            refreshRender();
        }
    }

    public boolean isHideAnnotation() {
        return hideAnnotation;
    }

    public void setHideAnnotation(boolean hide) {
        if (hideAnnotation != hide) {
            hideAnnotation = hide;
            refreshRender();
        }
    }

    public void setPageBackgroundColor(int color) {
        pageBackgroundColor = color;
        // The background colour goes into every render request, so all parts are rendered again.
        refreshRender();
    }

    private void refreshRender() {
        cacheManager.recycle();
        removeRenderRequests();
        loadPages(false);
        ofdView.invalidate();
    }

    private void removeRenderRequests() {
        // Null before OFDView creates its render task.
        if (ofdView.mRenderingAsyncTask != null) {
            ofdView.mRenderingAsyncTask.removeRenderingTasks();
        }
    }

    /**
     * Asks for what the position shows: each visible page's thumbnail and, unless the view is
     * still scrolling, its sharp parts at the current zoom; thumbnails also for the pages the
     * thumbnail load factor reaches beyond them. Pages further away are dropped from the cache.
     */
    public void loadPages(boolean fromScroll) {
        RenderingTask task = ofdView.mRenderingAsyncTask;
        // Nothing loads without a layout or during a pinch; setScaling calls again when the pinch
        // ends.
        if (document == null || baseRadio == 0 || scaling || task == null) {
            return;
        }
        if (partsZoom != zoom) {
            // A new zoom starts a new set of sharp parts in the cache.
            cacheManager.makeANewSet();
            partsZoom = zoom;
        }
        // Requests for the previous position go first, so the queue holds only what the new
        // position shows.
        task.removeRenderingTasks();
        List<Integer> visible = getVisiblePages();
        if (visible.isEmpty()) {
            return;
        }
        // The current page moves to the front so it renders first.
        if (visible.remove((Integer) currentPage)) {
            visible.add(0, currentPage);
        }
        for (int page : visible) {
            requestThumbnail(task, page);
            // While a scroll runs only thumbnails are asked for; sharp parts follow once the
            // scroll settles.
            if (!fromScroll) {
                requestParts(task, page);
            }
        }
        // Example: factor 4 gives 2, so with pages 5 and 6 visible, thumbnails of pages 3 to 8 are
        // asked for and kept, and all others leave the cache.
        int reach = (int) Math.ceil(thumbnailLoadFactor / 2);
        int first = Math.max(0, Collections.min(visible) - reach);
        int last = Math.min(pageCount - 1, Collections.max(visible) + reach);
        List<Integer> kept = new ArrayList<>();
        for (int page = first; page <= last; page++) {
            kept.add(page);
            requestThumbnail(task, page);
        }
        cacheManager.retainPages(kept);
    }

    private void requestThumbnail(RenderingTask task, int page) {
        if (mapPagesWH.get(page) != null && !cacheManager.containsThumbnail(page)) {
            // Thumbnails are the zoom-1 width times the quality factor, or 1 with best quality.
            float quality = ofdView.isBestQuality() ? 1f : ofdView.getNormalQuality();
            task.addRenderingTask(request(page, new OFDRectF(0, 0, 1, 1), optimal(page)[0] * quality, true));
        }
    }

    private void requestParts(RenderingTask task, int page) {
        RectF r = pageRect(page, zoom);
        if (mapPagesWH.get(page) == null || r.isEmpty()) {
            return;
        }
        RectF visible = new RectF(-currentXOffset, -currentYOffset,
                -currentXOffset + contentRect.width(), -currentYOffset + contentRect.height());
        // Tiles of PART_SIZE document pixels start at the page's corner, and the last row and
        // column are cut at the page edge. A page 1300 x 1800 gives 3 x 4 tiles, with the last
        // column 276 wide.
        int cols = (int) Math.ceil(r.width() / PART_SIZE);
        int rows = (int) Math.ceil(r.height() / PART_SIZE);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                RectF part = new RectF(r.left + col * PART_SIZE, r.top + row * PART_SIZE,
                        Math.min(r.right, r.left + (col + 1) * PART_SIZE), Math.min(r.bottom, r.top + (row + 1) * PART_SIZE));
                // Only tiles in the visible window are made.
                if (!RectF.intersects(part, visible)) {
                    continue;
                }
                OFDRectF bounds = new OFDRectF((part.left - r.left) / r.width(), (part.top - r.top) / r.height(),
                        (part.right - r.left) / r.width(), (part.bottom - r.top) / r.height());
                // A tile already cached gets a new order instead of a new render.
                if (!cacheManager.upPartIfContained(page, bounds, ++cacheOrder)) {
                    task.addRenderingTask(request(page, bounds, r.width(), false));
                }
            }
        }
        if (ofdView.isCachePen()) {
            // The visible part of the page as fractions clamped to 0..1, given to the pen layer
            // for its own part.
            OFDRectF shown = new OFDRectF(Math.max(0, (visible.left - r.left) / r.width()),
                    Math.max(0, (visible.top - r.top) / r.height()),
                    Math.min(1, (visible.right - r.left) / r.width()), Math.min(1, (visible.bottom - r.top) / r.height()));
            ofdView.addRenderingPenTask(page, r.width(), r.height(), shown, new OFDRectF(shown), false, cacheOrder);
        }
    }

    /**
     * A render of bounds (fractions of the page) for a page drawn pageWidth pixels wide.
     */
    private RenderingTask.Request request(int page, OFDRectF bounds, float pageWidth, boolean thumbnail) {
        return request(page, bounds, pageWidth, thumbnail, annotationRendering && !hideAnnotation);
    }

    private RenderingTask.Request request(int page, OFDRectF bounds, float pageWidth, boolean thumbnail, boolean annotation) {
        float[] doc = mapPagesWH.get(page);
        PointF o = contentBoxOrigin(page);
        // Fractions become a region in page units, shifted by the content box corner.
        OFDRectF region = new OFDRectF(o.x + bounds.left * doc[0], o.y + bounds.top * doc[1],
                o.x + bounds.right * doc[0], o.y + bounds.bottom * doc[1]);
        // Pixels per page unit divided by dpi / 25.4 (millimetres per inch): a page 210 units wide
        // rendered 1240 pixels wide at dpi 300 gives about 0.5.
        float scale = pageWidth / doc[0] * 25.4f / ofdView.getDpi();
        // White is the default and is sent as null; other colours go as hex.
        String bg = pageBackgroundColor == Color.WHITE ? null : CommonUtils.toHexColor(pageBackgroundColor);
        return new RenderingTask.Request(page, region, scale, bounds, thumbnail, ++cacheOrder, annotation, bg);
    }

    public void onBitmapRendered(PagePart part) {
        if (document == null) {
            // Results that arrive after the document was released are recycled.
            CommonUtils.recycleBitmap(part.getContentBitmap());
            return;
        }
        cacheManager.cachePart(part);
        ofdView.invalidate();
    }

    public void onPenBitmapRendered(PagePart part) {
        cacheManager.cachePenPart(part);
        ofdView.redrawPenView();
        ofdView.invalidate();
    }

    public void onBitmapEraserAnnot(PagePart part) {
        drawRemainingPenStrokes(part);
        // Replaces the page's previous preview; the old bitmap is recycled unless it is the same
        // part.
        PagePart old = eraserParts.put(part.getPage(), part);
        if (old != null && old != part) {
            CommonUtils.recycleBitmap(old.getContentBitmap());
        }
        ofdView.invalidate();
    }

    /**
     * Repaints a region (page units) of a page after the document changed there. A page out of
     * view is dropped from the cache and rendered anew when shown.
     */
    public void updateBoundary(OFDRectF bounds, int page, boolean addAnnotation, List<Integer> pages, int renderType) {
        RenderingTask task = ofdView.mRenderingAsyncTask;
        float[] doc = mapPagesWH.get(page);
        if (document == null || doc == null || bounds == null) {
            return;
        }
        // A page out of view loses its cached bitmaps and is rendered anew when it shows.
        if (task == null || !getVisiblePages().contains(page)) {
            cacheManager.removePage(page);
            if (pages != null) {
                clearUpdatePagePart(pages, renderType);
            }
            return;
        }
        // The region becomes fractions clamped to the page: left 10.5 units on a page 210 wide
        // with no content box gives 9.5 / 210 ≈ 0.045.
        PointF o = contentBoxOrigin(page);
        // One unit of margin takes in strokes and anti-aliasing at the edges.
        float l = Math.max(0, bounds.left - o.x - 1) / doc[0];
        float t = Math.max(0, bounds.top - o.y - 1) / doc[1];
        float r = Math.min(doc[0], bounds.right - o.x + 1) / doc[0];
        float b = Math.min(doc[1], bounds.bottom - o.y + 1) / doc[1];
        // A region that clamping leaves empty asks for nothing.
        if (r <= l || b <= t) {
            return;
        }
        // Rendered at the current page width, so its pixels match the sharp parts it is laid over.
        task.addRenderingTask(request(page, new OFDRectF(l, t, r, b), optimal(page)[0] * zoom, false)
                .asUpdate(addAnnotation, bounds, pages, renderType));
    }

    /**
     * Lays a repainted region over every cached bitmap of its page that it overlaps, so the
     * change shows at once; the last repaint of a batch settles the batch's other pages.
     */
    public void setUpdatePagePart(PagePart pagePart, boolean addAnnotation, OFDRectF rectF, List<Integer> pages, int renderType) {
        Bitmap src = pagePart.getContentBitmap();
        OFDRectF u = pagePart.getPageRelativeBounds();
        for (PagePart part : cacheManager.getPageParts(pagePart.getPage())) {
            Bitmap dst = part.getContentBitmap();
            OFDRectF pb = part.getPageRelativeBounds();
            // Only mutable, live bitmaps that the region overlaps are patched.
            if (dst == null || dst.isRecycled() || !dst.isMutable()
                    || u.right <= pb.left || u.left >= pb.right || u.bottom <= pb.top || u.top >= pb.bottom) {
                continue;
            }
            // Fractions become this part's pixels. A part covering 0..0.5 across in 512 pixels has
            // sx 1024, so a region starting at 0.25 lands at x 256.
            float sx = dst.getWidth() / pb.width();
            float sy = dst.getHeight() / pb.height();
            RectF to = new RectF((u.left - pb.left) * sx, (u.top - pb.top) * sy,
                    (u.right - pb.left) * sx, (u.bottom - pb.top) * sy);
            new Canvas(dst).drawBitmap(src, null, to, bitmapPaint);
        }
        // The repaint bitmap is recycled once it is laid into the parts.
        CommonUtils.recycleBitmap(src);
        if (addAnnotation) {
            // After an added annotation, the pen layer of the page is redrawn.
            ofdView.redrawWrites(Collections.singletonList(pagePart.getPage()));
        }
        if (pages != null) {
            clearUpdatePagePart(pages, renderType);
        }
        ofdView.invalidate();
    }

    /**
     * Ends a batch of repaints: its pages out of view lose their cached bitmaps.
     */
    public void clearUpdatePagePart(List<Integer> pages, int renderType) {
        List<Integer> visible = getVisiblePages();
        for (int page : pages) {
            if (!visible.contains(page)) {
                cacheManager.removePage(page);
            }
        }
        ofdView.invalidate();
    }

    public void redraw() {
        // The box paint picks up the current colour and path effect.
        boxPaint.setColor(boxColor);
        boxPaint.setPathEffect(ofdView.getBoxPathEffect());
        ofdView.redrawPenView();
    }

    public void onResume() {
        loadPages(false);
        ofdView.invalidate();
    }

    public void onPause() {
        ofdView.stopAll();
        removeRenderRequests();
    }

    // ---------------------------------------------------------------- drawing

    public void draw(Canvas canvas) {
        if (document == null || baseRadio == 0) {
            return;
        }
        canvas.save();
        // Pages and marks are drawn in document pixels inside the content area; the overlays after
        // restore use view pixels through toViewRect.
        canvas.clipRect(contentRect);
        canvas.translate(contentRect.left + currentXOffset, contentRect.top + currentYOffset);
        List<Integer> visible = getVisiblePages();
        drawPages(canvas, visible);
        drawMarks(canvas, visible);
        canvas.restore();
        drawAnnotationModel(canvas);
        drawDrag(canvas);
        drawEraserPath(canvas);
        drawMagnifier(canvas, visible);
        if (thirdPartWaterMark != null && !thirdPartWaterMark.isRecycled()) {
            // The third-party watermark is stretched over the whole content area.
            canvas.drawBitmap(thirdPartWaterMark, null, contentRect, bitmapPaint);
        }
        if (ofdView.isShowPageNumber() && pageCount > 0) {
            canvas.drawText((currentPage + 1) + "/" + pageCount, contentRect.centerX(),
                    contentRect.bottom - textPaint.getTextSize(), textPaint);
        }
        if (licenseInfoVisible) {
            String license = TextUtils.isEmpty(Dom.LICENSE) ? "ofd License not set!" : Dom.LICENSE;
            canvas.drawText(license, contentRect.centerX(), contentRect.top + textPaint.getTextSize() * 2, textPaint);
        }
    }

    /** Page backgrounds, thumbnails under the sharp parts, eraser previews and protect-eye tint. */
    private void drawPages(Canvas canvas, List<Integer> visible) {
        pagePaint.setColor(pageBackgroundColor);
        for (int page : visible) {
            canvas.drawRect(pageRect(page, zoom), pagePaint);
        }
        // Thumbnails go first, so sharp parts cover them where they exist; eraser previews go over
        // both.
        for (PagePart part : cacheManager.getThumbnails()) {
            drawPart(canvas, part, visible);
        }
        for (PagePart part : cacheManager.getPageParts()) {
            drawPart(canvas, part, visible);
        }
        for (PagePart part : eraserParts.values()) {
            drawPart(canvas, part, visible);
        }
        if (protectEye) {
            for (int page : visible) {
                canvas.drawRect(pageRect(page, zoom), protectEyePaint);
            }
        }
    }

    private void drawPart(Canvas canvas, PagePart part, List<Integer> visible) {
        Bitmap bitmap = part.getContentBitmap();
        if (bitmap == null || bitmap.isRecycled() || !visible.contains(part.getPage())) {
            return;
        }
        RectF r = pageRect(part.getPage(), zoom);
        OFDRectF b = part.getPageRelativeBounds();
        // Fractions of the page are placed into its rectangle at the current zoom, so a part made
        // at any size stretches to fit.
        RectF dst = new RectF(r.left + b.left * r.width(), r.top + b.top * r.height(),
                r.left + b.right * r.width(), r.top + b.bottom * r.height());
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
    }

    /** Search hits, semantics, bookmark ribbons and the runtime watermark. */
    private void drawMarks(Canvas canvas, List<Integer> visible) {
        if (ofdTextList != null) {
            for (SearchText text : ofdTextList) {
                if (visible.contains(text.getPage()) && text.getRect() != null) {
                    highlightPaint.setColor(text == selectedOfdText ? searchSelectColor : searchNormalColor);
                    canvas.drawRect(docRect(text.getPage(), text.getRect()), highlightPaint);
                }
            }
        }
        if (semantics != null) {
            highlightPaint.setColor(searchSelectColor);
            for (Map.Entry<Integer, ArrayList<GraphicUnit>> e : semantics.entrySet()) {
                if (visible.contains(e.getKey()) && e.getValue() != null) {
                    for (GraphicUnit unit : e.getValue()) {
                        if (unit.getBoundary() != null) {
                            canvas.drawRect(docRect(e.getKey(), unit.getBoundary()), highlightPaint);
                        }
                    }
                }
            }
        }
        if (bookmarkVisible) {
            highlightPaint.setColor(Color.RED);
            for (OFDBookMark mark : bookmarks) {
                if (visible.contains(mark.getPage())) {
                    RectF r = pageRect(mark.getPage(), zoom);
                    // A ribbon w wide and 2w tall at the page's top right, w in from the edge;
                    // divider 16 gives w 32.
                    float w = divider * 2;
                    canvas.drawRect(r.right - w * 2, r.top, r.right - w, r.top + w * 2, highlightPaint);
                }
            }
        }
        if (!TextUtils.isEmpty(watermarkText)) {
            for (int page : visible) {
                RectF r = pageRect(page, zoom);
                canvas.save();
                canvas.clipRect(r);
                canvas.rotate(watermarkRotate, r.centerX(), r.centerY());
                // Columns step 1.5 text widths and rows 4 text sizes.
                float step = watermarkPaint.measureText(watermarkText) * 1.5f;
                // Tiling a square as wide as the page's diagonal keeps the rotated pattern over
                // the corners.
                float diagonal = (float) Math.hypot(r.width(), r.height());
                for (float y = r.centerY() - diagonal / 2; y < r.centerY() + diagonal / 2; y += watermarkPaint.getTextSize() * 4) {
                    for (float x = r.centerX() - diagonal / 2; x < r.centerX() + diagonal / 2; x += step) {
                        canvas.drawText(watermarkText, x, y, watermarkPaint);
                    }
                }
                canvas.restore();
            }
        }
    }

    /** A rectangle in page units as document pixels. */
    private RectF docRect(int page, OFDRectF rect) {
        RectF r = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        getMatrix(page).mapRect(r);
        return r;
    }

    private RectF docRect(int page, RectF rect) {
        return docRect(page, new OFDRectF(rect.left, rect.top, rect.right, rect.bottom));
    }

    /** The selected annotation: its picture or shape, and its box. */
    private void drawAnnotationModel(Canvas canvas) {
        AnnotationModel model = annotationModel;
        // Hidden modes draw neither the shape nor the box.
        if (model == null || model.getBoundary() == null || hiddenAnnotViews.contains(model.getMode())) {
            return;
        }
        RectF r = toViewRect(model.getPage(), model.getBoundary());
        canvas.save();
        // The picture, the shape and the box all turn by theta about the boundary's centre.
        canvas.rotate((float) model.getTheta(), r.centerX(), r.centerY());
        Bitmap bitmap = model.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // Opacity is a percentage: 50 gives alpha 127.
            imageAnnotPaint.setAlpha(model.getOpacity() * 255 / 100);
            canvas.drawBitmap(bitmap, null, r, imageAnnotPaint);
        } else if (model.isNoSave()) {
            drawShape(canvas, model.getMode(), r, model.getColor(), model.getWidth() * getPageRadio(model.getPage()));
        }
        boxPaint.setColor(boxColor);
        boxPaint.setPathEffect(ofdView.getBoxPathEffect());
        canvas.drawRect(r, boxPaint);
        canvas.restore();
    }

    /** The rectangle being dragged out, drawn as the mode's shape. */
    private void drawDrag(Canvas canvas) {
        if (dragStart == null || dragEnd == null || dragPage < 0) {
            return;
        }
        RectF r = toViewRect(dragPage, new OFDRectF(dragStart.x, dragStart.y, dragEnd.x, dragEnd.y));
        drawShape(canvas, mode, r, getPaintColor(mode), getPaintWidth(mode) * getPageRadio(dragPage));
        boxPaint.setColor(ofdView.getTempBoxColor());
        // The box is normalised, since the drag may run in any direction.
        canvas.drawRect(Math.min(r.left, r.right), Math.min(r.top, r.bottom),
                Math.max(r.left, r.right), Math.max(r.top, r.bottom), boxPaint);
    }

    /**
     * Draws the mode's shape across r, whose corners run from the drag start (left, top) to its
     * end (right, bottom).
     */
    private void drawShape(Canvas canvas, int mode, RectF r, int color, float width) {
        shapePaint.setColor(color);
        // At least 1 pixel wide.
        shapePaint.setStrokeWidth(Math.max(1, width));
        float[] dash = ofdView.getDashPattern();
        shapePaint.setPathEffect(dash == null ? null : new android.graphics.DashPathEffect(dash, 0));
        // r keeps the drag direction for lines and arrows; the other shapes use the normalised n.
        RectF n = new RectF(Math.min(r.left, r.right), Math.min(r.top, r.bottom),
                Math.max(r.left, r.right), Math.max(r.top, r.bottom));
        if (mode == OFDView.MODE_OVAL) {
            canvas.drawOval(n, shapePaint);
        } else if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW) {
            // Arrow heads are 4 line widths long.
            canvas.drawPath(linePath(r.left, r.top, r.right, r.bottom, mode == OFDView.MODE_ARROW, width * 4), shapePaint);
        } else if (isTextMarkMode(mode)) {
            highlightPaint.setColor(color);
            // Text marks show as a filled rectangle in the mode's colour.
            canvas.drawRect(n, highlightPaint);
        } else {
            canvas.drawRect(n, shapePaint);
        }
    }

    private static Path linePath(float x1, float y1, float x2, float y2, boolean arrow, float head) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        if (arrow) {
            double angle = Math.atan2(y2 - y1, x2 - x1);
            // Two barbs at ±150° from the line's direction: for a line to the right, both point
            // back to the left, one above the line and one below.
            for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                path.moveTo(x2, y2);
                path.lineTo((float) (x2 + head * Math.cos(angle + side)), (float) (y2 + head * Math.sin(angle + side)));
            }
        }
        return path;
    }

    private void drawEraserPath(Canvas canvas) {
        if (eraserPath == null || eraserPage < 0) {
            return;
        }
        // A copy, so the stored page-unit path is not transformed.
        Path path = new Path(eraserPath);
        Matrix m = getMatrix(eraserPage);
        // Page units to view pixels.
        m.postTranslate(contentRect.left + currentXOffset, contentRect.top + currentYOffset);
        path.transform(m);
        shapePaint.setPathEffect(null);
        shapePaint.setColor(0x40000000);
        // Drawn as wide as the eraser, in view pixels.
        shapePaint.setStrokeWidth(ofdView.getEraserWidth());
        canvas.drawPath(path, shapePaint);
    }

    /**
     * While dragging with the magnifier on, a circle above the finger shows the pages under it
     * enlarged.
     */
    private void drawMagnifier(Canvas canvas, List<Integer> visible) {
        // Shown only while a drag or an eraser sweep runs under a finger.
        if (!enabledMagnifier || touchPoint == null || (dragStart == null && eraserPath == null)) {
            return;
        }
        float density = ofdView.getResources().getDisplayMetrics().density;
        float radius = magnifierModel != null ? magnifierModel.getRadius() : 50 * density;
        float scale = magnifierModel != null ? magnifierModel.getScale() : 2f;
        float cx = touchPoint.x;
        // The circle sits two radii above the finger and moves down so it never leaves the top.
        float cy = Math.max(radius, touchPoint.y - radius * 2);
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(ofdView.getOfdViewBackgroundColor());
        canvas.translate(cx, cy);
        canvas.scale(scale, scale);
        // Maps the touch point to the circle's centre, enlarged by scale; only pages and parts are
        // drawn inside it.
        canvas.translate(contentRect.left + currentXOffset - touchPoint.x, contentRect.top + currentYOffset - touchPoint.y);
        drawPages(canvas, visible);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, boxPaint);
    }

    /**
     * Draws the pen layer parts that the pen view rendered or cached, over their pages.
     */
    public void drawPenBitmap(Canvas canvas) {
        List<PagePart> parts = cacheManager.getPenParts();
        if (parts.isEmpty() || baseRadio == 0) {
            return;
        }
        canvas.save();
        canvas.translate(contentRect.left + currentXOffset, contentRect.top + currentYOffset);
        // Each part's own page counts as visible, so every pen part is drawn.
        List<Integer> all = new ArrayList<>();
        for (PagePart part : parts) {
            all.add(part.getPage());
        }
        for (PagePart part : parts) {
            drawPart(canvas, part, all);
        }
        canvas.restore();
    }

    public void onDetachedFromWindow() {
        cacheManager.recycle();
        for (PagePart part : eraserParts.values()) {
            CommonUtils.recycleBitmap(part.getContentBitmap());
        }
        eraserParts.clear();
        CommonUtils.recycleBitmap(thirdPartWaterMark);
        thirdPartWaterMark = null;
    }

    /**
     * The page as it shows now: the current selection's area of it when the selection is on the
     * page, else the whole page, at its zoom-1 size.
     */
    public Bitmap getSelectBitmap(int page) {
        float[] wh = mapOptimalPagesWH.get(page);
        if (wh == null) {
            return null;
        }
        // The bitmap has the page's zoom-1 size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) wh[0]), Math.max(1, (int) wh[1]), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(pageBackgroundColor);
        RectF page0 = pageRect(page, zoom);
        // Scales the current-zoom page rectangle onto the bitmap. Only sharp parts are drawn, so
        // areas without a cached part show the background colour.
        canvas.scale(wh[0] / page0.width(), wh[1] / page0.height());
        canvas.translate(-page0.left, -page0.top);
        List<Integer> only = Collections.singletonList(page);
        for (PagePart part : cacheManager.getPageParts(page)) {
            drawPart(canvas, part, only);
        }
        AnnotationModel model = annotationModel;
        if (model != null && model.getPage() == page && model.getBoundary() != null) {
            float radio = baseRadio;
            PointF o = contentBoxOrigin(page);
            OFDRectF b = model.getBoundary();
            // The crop uses zoom-1 pixels per unit, as the bitmap does.
            Rect crop = new Rect((int) ((b.left - o.x) * radio), (int) ((b.top - o.y) * radio),
                    (int) Math.ceil((b.right - o.x) * radio), (int) Math.ceil((b.bottom - o.y) * radio));
            // A selection off the bitmap leaves the whole page to be returned.
            if (crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
                bitmap.recycle();
                return cropped;
            }
        }
        return bitmap;
    }

    // ---------------------------------------------------------------- overlays and settings

    public void showLicenseInfo(boolean show) {
        licenseInfoVisible = show;
        ofdView.invalidate();
    }

    /**
     * A text watermark drawn over every page while it shows, not saved into the document.
     */
    public void showRuntimeWatermark(String content, float fontSize, Typeface typeface, int color, int rotate) {
        watermarkText = content;
        watermarkPaint.setTextSize(fontSize);
        watermarkPaint.setTypeface(typeface);
        watermarkPaint.setColor(color);
        watermarkRotate = rotate;
        ofdView.invalidate();
    }

    public void setThirdPartWaterMark(Bitmap watermark) {
        if (thirdPartWaterMark != watermark) {
            // The old bitmap is recycled when a different one replaces it.
            CommonUtils.recycleBitmap(thirdPartWaterMark);
        }
        thirdPartWaterMark = watermark;
        ofdView.invalidate();
    }

    public void setProtectEye(boolean protectEye, int color) {
        this.protectEye = protectEye;
        protectEyePaint.setColor(color);
        ofdView.invalidate();
    }

    public boolean isProtectEye() {
        return protectEye;
    }

    public boolean isBookmarkVisible() {
        return bookmarkVisible;
    }

    public void setBookmarkVisible(boolean visible) {
        bookmarkVisible = visible;
        if (visible) {
            updateBookMark();
        } else {
            ofdView.invalidate();
        }
    }

    public void updateBookMark() {
        List<OFDBookMark> marks = document == null ? null : document.getBookMarks();
        // A document without bookmarks leaves an empty list.
        bookmarks = marks == null ? new ArrayList<OFDBookMark>() : marks;
        ofdView.invalidate();
    }

    public void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> graphicUnits) {
        semantics = graphicUnits;
        ofdView.invalidate();
    }

    public void jumpToCurrentSemantic() {
        jumpToCurrentSemantic(false);
    }

    /**
     * Shows the first marked semantic unit, on the lowest page that has one.
     */
    public void jumpToCurrentSemantic(boolean enableAnim) {
        if (semantics == null) {
            return;
        }
        // Only the first unit on the lowest page that has units is shown.
        for (int page = 0; page < pageCount; page++) {
            List<GraphicUnit> units = semantics.get(page);
            if (units != null && !units.isEmpty() && units.get(0).getBoundary() != null) {
                OFDRectF b = units.get(0).getBoundary();
                if (enableAnim) {
                    float[] p = getZoomXYPage(page, b.centerX(), b.centerY());
                    ofdView.startXYAnimation(currentXOffset, currentYOffset,
                            contentRect.width() / 2 - p[0], contentRect.height() / 2 - p[1], false);
                } else {
                    jumpToPosition(page, b.centerX(), b.centerY());
                }
                return;
            }
        }
    }

    public void clearSemantics() {
        semantics = null;
        ofdView.invalidate();
    }

    public void setOfdTextList(List<SearchText> list) {
        ofdTextList = list;
        // A new list clears the selected hit.
        selectedOfdText = null;
        ofdView.invalidate();
    }

    public void clearOfdTextList() {
        setOfdTextList(null);
    }

    public void jumpToOfdText(SearchText searchText) {
        selectedOfdText = searchText;
        // The hit is selected even without a rectangle, but the view moves only when it has one.
        if (searchText != null && searchText.getRect() != null) {
            jumpToPosition(searchText.getPage(), searchText.getRect().centerX(), searchText.getRect().centerY());
        }
        ofdView.invalidate();
    }

    public void setSearchSelectColor(int color) {
        searchSelectColor = color;
        ofdView.invalidate();
    }

    public void setSearchNormalColor(int color) {
        searchNormalColor = color;
        ofdView.invalidate();
    }

    public int getSearchSelectColor() {
        return searchSelectColor;
    }

    public int getSearchNormalColor() {
        return searchNormalColor;
    }

    public void setBoxColor(int boxColor) {
        this.boxColor = boxColor;
    }

    public void lockPage(boolean lockPage) {
        pageLocked = lockPage;
        // Re-applying the offset puts the new bounds into effect at once.
        applyOffset(currentXOffset, currentYOffset, false);
    }

    public void setEnabledMagnifier(boolean enabledMagnifier) {
        this.enabledMagnifier = enabledMagnifier;
    }

    public void setMagnifierModel(MagnifierModel magnifierModel) {
        this.magnifierModel = magnifierModel;
    }

    public long getLongPressTimeout() {
        return longPressTimeout;
    }

    public void setLongPressTimeout(long milliseconds) {
        longPressTimeout = milliseconds;
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
        if (readOnlyMode) {
            setMode(OFDView.MODE_NONE);
        }
    }

    public boolean isEnabledClickAnnot() {
        return enabledClickAnnot;
    }

    public void enabledClickAnnot(boolean enabledClickAnnot) {
        this.enabledClickAnnot = enabledClickAnnot;
    }

    public boolean isEnabledClickAllUserAnnot() {
        return enabledClickAllUserAnnot;
    }

    public void enabledClickAllUserAnnot(boolean enabled) {
        enabledClickAllUserAnnot = enabled;
    }

    public boolean isEnabledLongPress() {
        return enabledLongPress;
    }

    public void enableLongPress(boolean enabled) {
        enabledLongPress = enabled;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Changes the one-finger mode; work in progress in the old mode is dropped.
     */
    public void setMode(int mode) {
        // Read-only refuses every mode but MODE_NONE.
        if (readOnlyMode && mode != OFDView.MODE_NONE) {
            return;
        }
        this.mode = mode;
        dragStart = null;
        dragEnd = null;
        // The sweep in progress goes; finished sweeps stay until eraserDone or clear.
        eraserPath = null;
        ofdView.invalidate();
    }

    public void setPaintWidth(int mode, float width) {
        paintWidths.put(mode, width);
    }

    /** Line width in page units; text marks cover their text and default to none. */
    public float getPaintWidth(int mode) {
        Float width = paintWidths.get(mode);
        // Modes without a set width draw 0.5 units wide.
        return width != null ? width : 0.5f;
    }

    public void setPaintColor(int mode, int color) {
        paintColors.put(mode, color);
    }

    public int getPaintColor(int mode) {
        Integer color = paintColors.get(mode);
        if (color != null) {
            return color;
        }
        // The highlight modes share one default; every other mode defaults to red.
        return mode == OFDView.MODE_HIGH_LIGHT || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT ? 0x80FFFF00 : Color.RED;
    }

    public void setUnderline(Underline underline) {
        this.underline = underline;
    }

    public Underline getUnderline() {
        return underline;
    }

    public Paint getImageAnnotPaint() {
        return imageAnnotPaint;
    }

    public Paint getEraserPaint() {
        // The width follows OFDView's eraser width on each call.
        eraserPaint.setStrokeWidth(ofdView.getEraserWidth());
        return eraserPaint;
    }

    // ---------------------------------------------------------------- eraser of saved pen annotations

    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots() {
        return mapPenAnnots;
    }

    public HashMap<Integer, List<EraserPath>> getMapEraserPaths() {
        return mapEraserPaths;
    }

    /**
     * Records an eraser sweep in page units; when it ends, the page's pen annotations are shown
     * without the strokes it touched.
     */
    public void onEraserMotionEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A sweep must start on a page, and that page holds it to its end.
                float[] xy = viewToPage(event.getX(), event.getY(), true);
                if (xy == null) {
                    return;
                }
                eraserPage = (int) xy[2];
                eraserPath = new Path();
                eraserPath.moveTo(xy[0], xy[1]);
                loadPenAnnots(eraserPage);
                break;
            case MotionEvent.ACTION_MOVE:
                if (eraserPath != null) {
                    // Later points map to the start page even after the finger leaves it.
                    float[] p = getRealXYPage(event.getX() - contentRect.left - currentXOffset,
                            event.getY() - contentRect.top - currentYOffset, eraserPage, zoom);
                    eraserPath.lineTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (eraserPath != null) {
                    List<EraserPath> paths = mapEraserPaths.get(eraserPage);
                    if (paths == null) {
                        paths = new ArrayList<>();
                        mapEraserPaths.put(eraserPage, paths);
                    }
                    // The width turns from view pixels into page units: 40 pixels at 10 pixels per
                    // unit is 4 units.
                    paths.add(new EraserPath(eraserPage, eraserPath, ofdView.getEraserWidth() / getPageRadio(eraserPage)));
                    // The page's preview is rendered again to take this sweep in.
                    updateEraserAnnot(eraserPage);
                    eraserPath = null;
                }
                break;
            default:
                break;
        }
        ofdView.invalidate();
    }

    private void loadPenAnnots(int page) {
        // Loaded once per page until clearEraser.
        if (mapPenAnnots.containsKey(page) || document == null) {
            return;
        }
        List<AnnotationModel> models = new ArrayList<>();
        List<OFDAnnotation> annotations = document.getOFDAnnotationByPage(page);
        if (annotations != null) {
            for (OFDAnnotation a : annotations) {
                // Only pencil and pen-path annotations this user may operate on can be erased.
                boolean pen = OFDAnnotation.SUBTYPE_PENCIL.equals(a.getSubtype())
                        || OFDAnnotation.SUBTYPE_PEN_PATH.equals(a.getSubtype());
                if (pen && CommonUtils.canOperate(a, ofdView)) {
                    AnnotationModel model = DataWrapper.getAnnotationModel(ofdView, document, a);
                    if (model != null) {
                        models.add(model);
                    }
                }
            }
        }
        mapPenAnnots.put(page, models);
    }

    public void loadEraserAnnot(boolean fromScroll) {
        // Previews are made after scrolling, for visible pages that have sweeps but no preview.
        if (fromScroll || mapEraserPaths.isEmpty()) {
            return;
        }
        for (int page : getVisiblePages()) {
            if (mapEraserPaths.containsKey(page) && !eraserParts.containsKey(page)) {
                updateEraserAnnot(page);
            }
        }
    }

    /**
     * Renders the page without annotations for the eraser preview; onBitmapEraserAnnot draws the
     * pen strokes the eraser left over it.
     */
    public void updateEraserAnnot(int page) {
        RenderingTask task = ofdView.mEraserAsyncTask;
        if (task == null || mapPagesWH.get(page) == null) {
            return;
        }
        // Capped at 2048 pixels wide and rendered without annotations, as a thumbnail request.
        float width = Math.min(optimal(page)[0] * zoom, 2048);
        task.addRenderingTask(request(page, new OFDRectF(0, 0, 1, 1), width, true, false));
    }

    private void drawRemainingPenStrokes(PagePart part) {
        Bitmap bitmap = part.getContentBitmap();
        float[] doc = mapPagesWH.get(part.getPage());
        List<AnnotationModel> models = mapPenAnnots.get(part.getPage());
        if (bitmap == null || !bitmap.isMutable() || doc == null || models == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // One scale for both axes, pixels per page unit across the width, with the content box
        // corner at 0.
        float px = bitmap.getWidth() / doc[0];
        PointF o = contentBoxOrigin(part.getPage());
        canvas.scale(px, px);
        canvas.translate(-o.x, -o.y);
        List<EraserPath> erased = mapEraserPaths.get(part.getPage());
        for (AnnotationModel model : models) {
            if (model.getAppearance() == null) {
                continue;
            }
            for (GraphicUnit unit : model.getAppearance()) {
                // Unerased paths are drawn back as polylines through their points.
                if (unit instanceof OFDPath && !isErased((OFDPath) unit, model.getBoundary(), erased)) {
                    OFDPath path = (OFDPath) unit;
                    shapePaint.setPathEffect(null);
                    shapePaint.setColor(path.getStrokeColor() == null ? Color.BLACK : path.getStrokeColor().getColor());
                    shapePaint.setStrokeWidth(path.getLineWidth());
                    for (List<PointF> line : polylines(path, model.getBoundary())) {
                        Path p = new Path();
                        for (int i = 0; i < line.size(); i++) {
                            if (i == 0) {
                                p.moveTo(line.get(i).x, line.get(i).y);
                            } else {
                                p.lineTo(line.get(i).x, line.get(i).y);
                            }
                        }
                        canvas.drawPath(p, shapePaint);
                    }
                }
            }
        }
    }

    /**
     * The path's points in page units, one list per subpath. Curves keep their end points.
     */
    private static List<List<PointF>> polylines(OFDPath path, OFDRectF boundary) {
        List<List<PointF>> lines = new ArrayList<>();
        String data = path.getPathData();
        if (TextUtils.isEmpty(data) || boundary == null) {
            return lines;
        }
        String[] tokens = data.trim().split("\\s+");
        List<PointF> line = null;
        int i = 0;
        while (i < tokens.length) {
            String cmd = tokens[i++];
            // M and L carry one point, Q two and B three. Any other token, such as C, is skipped
            // on its own, so a closing C adds no segment.
            int points = "M".equals(cmd) || "L".equals(cmd) ? 1 : "Q".equals(cmd) ? 2 : "B".equals(cmd) ? 3 : 0;
            if (points == 0 || i + points * 2 > tokens.length) {
                continue;
            }
            // Only the last point of each command is kept, so curves become lines to their end
            // points. "M 0 0 B 1 1 2 2 3 3" on a boundary at (10, 20) gives (10, 20) and (13, 23).
            i += (points - 1) * 2;
            PointF p = new PointF(boundary.left + Float.parseFloat(tokens[i]), boundary.top + Float.parseFloat(tokens[i + 1]));
            i += 2;
            // A new subpath starts at each M, or at the first point when the data does not begin
            // with one.
            if ("M".equals(cmd) || line == null) {
                line = new ArrayList<>();
                lines.add(line);
            }
            line.add(p);
        }
        return lines;
    }

    /** Whether an eraser sweep comes within reach of the path's line. */
    private static boolean isErased(OFDPath path, OFDRectF boundary, List<EraserPath> erased) {
        if (erased == null) {
            return false;
        }
        List<List<PointF>> lines = polylines(path, boundary);
        for (EraserPath e : erased) {
            // Reach is half the eraser width plus half the line width: 4 and 1 give 2.5, sampled
            // every 1.25 units along each contour.
            float reach = (e.getWidth() + path.getLineWidth()) / 2;
            android.graphics.PathMeasure measure = new android.graphics.PathMeasure(e.getPath(), false);
            float[] pos = new float[2];
            do {
                float length = measure.getLength();
                for (float d = 0; d <= length; d += Math.max(0.1f, reach / 2)) {
                    measure.getPosTan(d, pos, null);
                    for (List<PointF> line : lines) {
                        for (PointF p : line) {
                            // Only the path's points are compared with the samples.
                            if (Math.hypot(p.x - pos[0], p.y - pos[1]) <= reach) {
                                return true;
                            }
                        }
                    }
                }
            } while (measure.nextContour());
        }
        return false;
    }

    /**
     * Applies the eraser sweeps to the saved pen annotations: strokes they touched are removed,
     * an annotation left with none is deleted. Returns the annotations changed or deleted.
     */
    public List<OFDAnnotation> eraserDone(boolean render) {
        List<OFDAnnotation> changed = new ArrayList<>();
        for (Map.Entry<Integer, List<EraserPath>> e : mapEraserPaths.entrySet()) {
            List<AnnotationModel> models = mapPenAnnots.get(e.getKey());
            if (models == null) {
                continue;
            }
            for (AnnotationModel model : models) {
                // The annotation is read fresh from the document, not taken from the model.
                OFDAnnotation annotation = document.getOFDAnnotationByID(model.getPage(), model.getId());
                if (annotation == null || annotation.getAppearance() == null) {
                    continue;
                }
                List<GraphicUnit> kept = new ArrayList<>();
                for (GraphicUnit unit : annotation.getAppearance()) {
                    // Units that are not paths are always kept.
                    if (!(unit instanceof OFDPath) || !isErased((OFDPath) unit, annotation.getBoundary(), e.getValue())) {
                        kept.add(unit);
                    }
                }
                // Untouched annotations are left alone.
                if (kept.size() == annotation.getAppearance().size()) {
                    continue;
                }
                if (kept.isEmpty()) {
                    if (ofdView.deleteAnnotation(annotation.getPage(), annotation.getId(), render)) {
                        changed.add(annotation);
                    }
                } else {
                    // The old state is copied before the appearance changes, for modifyAnnotation.
                    OFDAnnotation old = annotation.copy();
                    annotation.setAppearance(kept);
                    if (ofdView.modifyAnnotation(annotation.getPage(), old, annotation, render)) {
                        changed.add(annotation);
                    }
                }
            }
        }
        // Sweeps and previews are dropped whatever the outcome.
        clearEraser();
        return changed;
    }

    private void clearEraser() {
        mapEraserPaths.clear();
        mapPenAnnots.clear();
        for (PagePart part : eraserParts.values()) {
            CommonUtils.recycleBitmap(part.getContentBitmap());
        }
        eraserParts.clear();
        eraserPath = null;
        ofdView.invalidate();
    }

    public void updatePenPath(List<Integer> pageIndexes) {
        ofdView.redrawWrites(pageIndexes);
    }

    // ---------------------------------------------------------------- annotation models

    public AnnotationModel getAnnotationModel() {
        return annotationModel;
    }

    /**
     * Selects a model for operating on it; the listener's operation view, if any, is laid under
     * it. null ends the selection.
     */
    public void setAnnotationModel(AnnotationModel model) {
        annotationModel = model;
        if (model == null) {
            // Ending the selection also forgets the picture path that placePicture stored.
            annotationPicturePath = null;
        } else {
            View view = ofdView.getAnnotOperationView(model);
            if (view != null) {
                ofdView.setOperateView(view);
                // The listener's view is added to OFDView on each selection.
                ofdView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                placeOperateView();
            }
        }
        ofdView.invalidate();
    }

    private void placeOperateView() {
        View view = ofdView.getOperateView();
        AnnotationModel model = annotationModel;
        if (view == null || model == null || model.getBoundary() == null) {
            return;
        }
        RectF r = toViewRect(model.getPage(), model.getBoundary());
        // Placed at the boundary's left, below its bottom by the margin; it does not turn with
        // theta.
        view.setX(r.left);
        view.setY(r.bottom + ofdView.getOperationAnnotMargin());
        view.setVisibility(hiddenAnnotViews.contains(model.getMode()) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setRotateDegreeModel(RotateDegreeModel rotateDegreeModel) {
        this.rotateDegreeModel = rotateDegreeModel;
    }

    /**
     * Turns the selected annotation to the angle (degrees), snapped to the rotate model's steps.
     */
    public void setCurrentAnnotRotate(float degree) {
        if (annotationModel == null) {
            return;
        }
        if (rotateDegreeModel != null && rotateDegreeModel.getStepDegree() > 0) {
            float step = rotateDegreeModel.getStepDegree();
            // Snaps to the nearest step: step 15 turns 37 into 30.
            degree = Math.round(degree / step) * step;
        }
        annotationModel.setTheta(degree);
        // The appearance is dropped, so saving builds it anew with the angle.
        annotationModel.setAppearance(null);
        annotationModel.setModify(true);
        ofdView.invalidate();
    }

    public void setAnnotViewVisible(int flag, boolean visible) {
        if (visible) {
            hiddenAnnotViews.remove(flag);
        } else {
            hiddenAnnotViews.add(flag);
        }
        placeOperateView();
        ofdView.invalidate();
    }

    public boolean isAnnotViewVisible(int flag) {
        return !hiddenAnnotViews.contains(flag);
    }

    public void selectOFDAnnotation(OFDAnnotation annotation) {
        if (annotation == null || document == null) {
            return;
        }
        AnnotationModel model = DataWrapper.getAnnotationModel(ofdView, document, annotation);
        if (model == null) {
            return;
        }
        // A document annotation counts as saved and unmodified when it is selected.
        model.setNoSave(false);
        model.setModify(false);
        // The view moves only when the page is out of view.
        if (!getVisiblePages().contains(model.getPage()) && model.getBoundary() != null) {
            jumpToPosition(model.getPage(), model.getBoundary().centerX(), model.getBoundary().centerY());
        }
        ofdView.setAnnotationModel(model);
    }

    private AnnotationModel newModel(int page, int mode, OFDRectF boundary) {
        // Takes the mode's current colour and width, the page scale, the user and the zoom.
        AnnotationModel m = new AnnotationModel(page, mode, getPaintColor(mode), getPaintWidth(mode),
                getPageRadio(page), ofdView.getUserName(), ofdView.getUserID(), ofdView.getDataTag());
        m.setBoundary(boundary);
        m.setZoom(zoom);
        m.setDashPath(ofdView.getDashPattern());
        m.setArrowType(ofdView.getArrowType());
        m.setPathFill(ofdView.isFill());
        return m;
    }

    private AnnotationModel modelByNameId(String nameId) {
        OFDAnnotation annotation = ofdView.getOFDAnnotationByNameId(nameId);
        AnnotationModel model = annotation == null ? null : DataWrapper.getAnnotationModel(ofdView, document, annotation);
        if (model != null) {
            model.setNoSave(false);
            // Marked modified, so the next save writes it.
            model.setModify(true);
        }
        return model;
    }

    public boolean saveAnnotationModel() {
        return saveAnnotationModel(annotationModel);
    }

    /**
     * Writes the model into the document: a new one is added and takes its id, a saved one is
     * changed. A watermark goes to every page of the model, a seal is signed.
     */
    public boolean saveAnnotationModel(AnnotationModel model) {
        if (model == null || document == null || model.getBoundary() == null || readOnlyMode) {
            return false;
        }
        OFDRectF b = model.getBoundary();
        // Only the selected model has a stored picture path; others save their bitmap to the
        // render cache under a random name.
        String picture = model == annotationModel ? annotationPicturePath : null;
        if (model.getBitmap() != null && model.getResourceId() == 0) {
            if (picture == null) {
                picture = CommonUtils.saveBitmap(ofdView.getRenderCachePath() + "/" + UUID.randomUUID() + ".png", model.getBitmap());
            }
            if (!TextUtils.isEmpty(model.getOesName())) {
                List<Integer> pages = model.getPages() != null ? model.getPages() : Collections.singletonList(model.getPage());
                // A model with an OES name is signed on its pages at the boundary's centre instead
                // of being added, and it stays modified if signing fails.
                boolean signed = ofdView.signatureSign(b.centerX(), b.centerY(), pages, model.getOesName(),
                        model.getSealId(), model.getPassword());
                model.setModify(!signed);
                return signed;
            }
            if (model.getMode() == OFDView.MODE_WATER_MARK && picture != null) {
                // A watermark goes onto each page through addWaterMark and reports success.
                ofdView.addWaterMark(b.left, b.top, model.getOpacity(), (int) model.getTheta(), b.width(), b.height(),
                        picture, model.getPages() != null ? model.getPages() : Collections.singletonList(model.getPage()));
                model.setModify(false);
                return true;
            }
            // The picture becomes a document resource, and buildAppearance uses its id.
            model.setResourceId(picture == null ? 0 : ofdView.addResource(picture));
        }
        OFDAnnotation annotation = toAnnotation(model);
        if (annotation == null) {
            return false;
        }
        boolean saved;
        // New or never-saved models are added and take the returned id; 0 means the add failed.
        if (model.isNoSave() || model.getId() == 0) {
            long id = ofdView.addAnnotation(model.getPage(), annotation);
            saved = id != 0;
            if (saved) {
                model.setId(id);
                model.setNoSave(false);
            }
        } else {
            saved = ofdView.modifyAnnotation(model.getPage(), annotation);
        }
        if (saved) {
            model.setModify(false);
        }
        ofdView.invalidate();
        return saved;
    }

    /** {type, subtype} of the annotation a mode makes; null for modes that make none. */
    private static String[] annotationType(int mode) {
        switch (mode) {
            case OFDView.MODE_HIGH_LIGHT: return new String[]{OFDAnnotation.TYPE_HIGHLIGHT, OFDAnnotation.SUBTYPE_HIGHLIGHT};
            case OFDView.MODE_UNDER_LINE: return new String[]{OFDAnnotation.TYPE_UNDERLINE, OFDAnnotation.SUBTYPE_UNDERLINE};
            case OFDView.MODE_DELETE_LINE: return new String[]{OFDAnnotation.TYPE_STRIKEOUT, OFDAnnotation.SUBTYPE_STRIKEOUT};
            case OFDView.MODE_WAVE_LINE: return new String[]{OFDAnnotation.TYPE_SQUIGGLY, OFDAnnotation.SUBTYPE_SQUIGGLY};
            case OFDView.MODE_RECTANGLE: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_RECTANGLE};
            case OFDView.MODE_OVAL: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_OVAL};
            case OFDView.MODE_LINE: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_LINE};
            case OFDView.MODE_ARROW: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_ARROW};
            case OFDView.MODE_REVISE_RECT_HIGH_LIGHT: return new String[]{OFDAnnotation.TYPE_HIGHLIGHT, OFDAnnotation.SUBTYPE_REVISETION_RECT_HIGHLIGHT};
            case OFDView.MODE_REVISE_HIGH_LIGHT: return new String[]{OFDAnnotation.TYPE_HIGHLIGHT, OFDAnnotation.SUBTYPE_REVISETION_ADD};
            case OFDView.MODE_REVISE_DELETE_LINE: return new String[]{OFDAnnotation.TYPE_STRIKEOUT, OFDAnnotation.SUBTYPE_REVISETION_DEL};
            case OFDView.MODE_REVISE_INSERT: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_REVISETION_INSERT};
            case OFDView.MODE_REVISE_REPLACE: return new String[]{OFDAnnotation.TYPE_STRIKEOUT, OFDAnnotation.SUBTYPE_REVISETION_REPLACE};
            case OFDView.MODE_REVISE_MOVE_OUT: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_REVISETION_MOVE_OUT};
            case OFDView.MODE_REVISE_MOVE_IN: return new String[]{OFDAnnotation.TYPE_PATH, OFDAnnotation.SUBTYPE_REVISETION_MOVE_IN};
            case OFDView.MODE_INSERT_PIC: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_PICTURE};
            case OFDView.MODE_INSERT_TEXT:
            case OFDView.MODE_EQUAL_SCALE_TEXT: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_FREETEXT};
            case OFDView.MODE_STAMP: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_CHAPTER};
            case OFDView.MODE_SIGN_NAME: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_SIGN_NAME};
            case OFDView.MODE_NOTE_BOX: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_NOTE_BOX};
            case OFDView.MODE_STAMP_PIC: return new String[]{OFDAnnotation.TYPE_STAMP, OFDAnnotation.SUBTYPE_STAMP};
            case OFDView.MODE_PURPOSE: return new String[]{OFDAnnotation.TYPE_WATERMARK, OFDAnnotation.SUBTYPE_PURPOSE};
            default: return null;
        }
    }

    private OFDAnnotation toAnnotation(AnnotationModel m) {
        String[] type = annotationType(m.getMode());
        if (type == null) {
            return null;
        }
        // A saved annotation is read back so its creator and parameters carry over.
        OFDAnnotation a = m.getId() != 0 ? document.getOFDAnnotationByID(m.getPage(), m.getId()) : null;
        if (a == null) {
            a = new OFDAnnotation();
            a.setCreator(m.getCreator());
        }
        a.setId(m.getId());
        a.setPage(m.getPage());
        a.setType(type[0]);
        a.setSubtype(type[1]);
        a.setBoundary(new OFDRectF(m.getBoundary()));
        a.setVisible(m.isVisible());
        a.setRemark(m.getRemark());
        // Parameters merge in order: the document's, then the model's, then the keys below.
        HashMap<String, String> params = new HashMap<>();
        if (a.getParameters() != null) {
            params.putAll(a.getParameters());
        }
        if (m.getParameters() != null) {
            params.putAll(m.getParameters());
        }
        putParam(params, "name", m.getNameID());
        putParam(params, "stampType", m.getStampType());
        // Theta is written only when the annotation is turned.
        if (m.getTheta() != 0) {
            params.put("theta", String.valueOf(m.getTheta()));
        }
        if (m.getMode() == OFDView.MODE_ARROW) {
            params.put("arrowType", String.valueOf(m.getArrowType()));
        }
        if (m.getMode() == OFDView.MODE_STAMP) {
            params.put("stampIndex", String.valueOf(m.getStampIndex()));
        }
        if (m.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT) {
            params.put("textmode", "scaleText");
        }
        a.setParameters(params);
        // The model's appearance is kept when set; edits clear it, so it is rebuilt here.
        a.setAppearance(m.getAppearance() != null ? m.getAppearance() : buildAppearance(m));
        return a;
    }

    private static void putParam(Map<String, String> params, String key, String value) {
        // Empty values are skipped, so earlier values of the key survive.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * The model drawn in page units relative to its boundary: its image, its text lines, the
     * marks over its text, or its shape.
     */
    private List<GraphicUnit> buildAppearance(AnnotationModel m) {
        OFDRectF b = m.getBoundary();
        if (m.getResourceId() != 0) {
            return AnnotationHelper.createImageAppearance(b, (int) m.getResourceId());
        }
        List<GraphicUnit> units = new ArrayList<>();
        int mode = m.getMode();
        if (mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT || mode == OFDView.MODE_NOTE_BOX) {
            // A background rectangle is added only when the background colour is not fully
            // transparent.
            if (Color.alpha(m.getBgColor()) != 0) {
                units.add(path(m, String.format(java.util.Locale.US, "M 0 0 L %1$.3f 0 L %1$.3f %2$.3f L 0 %2$.3f C",
                        b.width(), b.height()), m.getBgColor(), true));
            }
            String text = m.getTextContent();
            String[] lines = text == null ? new String[0] : text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                OFDTextbox box = new OFDTextbox();
                box.setBoundary(new OFDRectF(0, 0, b.width(), b.height()));
                box.setFontName(TextUtils.isEmpty(m.getFontName()) ? box.getFontName() : m.getFontName());
                box.setFontSize(m.getFontSize());
                box.setBold(m.isBold());
                box.setWeight(m.isBold() ? 700 : 400);
                box.setItalic(m.isItalic());
                box.setStroke(m.isStroke());
                box.setFillColor(color(m.getFontColor()));
                OFDTextbox.TextCode code = new OFDTextbox.TextCode();
                code.setText(lines[i]);
                code.setX(0);
                // Baselines sit 1.2 font sizes apart: size 5 gives 6, 12, 18.
                code.setY(m.getFontSize() * (i + 1) * 1.2f);
                box.setTextCode(Collections.singletonList(code));
                units.add(box);
            }
            return units;
        }
        if (isTextMarkMode(mode)) {
            List<OFDRectF> rects = new ArrayList<>();
            if (m.getOfdTexts() != null) {
                for (com.dorvador.ofdview.document.models.OFDText t : m.getOfdTexts()) {
                    rects.add(t.getBoundary());
                }
            }
            if (rects.isEmpty()) {
                // Without text pieces, the whole boundary is marked.
                rects.add(b);
            }
            boolean fill = mode == OFDView.MODE_HIGH_LIGHT || mode == OFDView.MODE_REVISE_HIGH_LIGHT;
            for (OFDRectF r : rects) {
                float l = r.left - b.left;
                float t = r.top - b.top;
                // Underlines and wavy lines run along the bottom of each piece; the other marks
                // run through its middle.
                float y = mode == OFDView.MODE_UNDER_LINE || mode == OFDView.MODE_WAVE_LINE ? r.bottom - b.top : (r.top + r.bottom) / 2 - b.top;
                String data = fill
                        ? String.format(java.util.Locale.US, "M %1$.3f %2$.3f L %3$.3f %2$.3f L %3$.3f %4$.3f L %1$.3f %4$.3f C",
                        l, t, l + r.width(), t + r.height())
                        : String.format(java.util.Locale.US, "M %.3f %.3f L %.3f %.3f", l, y, l + r.width(), y);
                units.add(path(m, data, m.getColor(), fill));
            }
            return units;
        }
        float w = b.width();
        float h = b.height();
        String data;
        if (mode == OFDView.MODE_OVAL) {
            // 0.5523 is the usual control-point factor for drawing a quarter ellipse with one
            // cubic Bézier; four B segments make the oval.
            float k = 0.5523f;
            float rx = w / 2;
            float ry = h / 2;
            data = String.format(java.util.Locale.US,
                    "M %1$.3f 0 B %2$.3f 0 %3$.3f %4$.3f %3$.3f %5$.3f B %3$.3f %6$.3f %2$.3f %7$.3f %1$.3f %7$.3f "
                            + "B %8$.3f %7$.3f 0 %6$.3f 0 %5$.3f B 0 %4$.3f %8$.3f 0 %1$.3f 0 C",
                    rx, rx + k * rx, w, ry - k * ry, ry, ry + k * ry, h, rx - k * rx);
        } else if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW || mode == OFDView.MODE_REVISE_INSERT) {
            // The line runs from the drag start to its key point, or to the bottom-right corner
            // when there is none.
            PointF end = m.getKeyPoint() != null ? m.getKeyPoint() : new PointF(b.right, b.bottom);
            float x1 = m.getPointX() - b.left;
            float y1 = m.getPointY() - b.top;
            float x2 = end.x - b.left;
            float y2 = end.y - b.top;
            data = String.format(java.util.Locale.US, "M %.3f %.3f L %.3f %.3f", x1, y1, x2, y2);
            if (mode == OFDView.MODE_ARROW) {
                double angle = Math.atan2(y2 - y1, x2 - x1);
                // Arrow heads are at least 2 units long.
                float head = Math.max(2, m.getWidth() * 4);
                for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                    data += String.format(java.util.Locale.US, " M %.3f %.3f L %.3f %.3f", x2, y2,
                            x2 + head * Math.cos(angle + side), y2 + head * Math.sin(angle + side));
                }
            }
        } else {
            // Every other shape is the boundary's rectangle.
            data = String.format(java.util.Locale.US, "M 0 0 L %1$.3f 0 L %1$.3f %2$.3f L 0 %2$.3f C", w, h);
        }
        units.add(path(m, data, m.getColor(), m.isPathFill()));
        return units;
    }

    private static OFDPath path(AnnotationModel m, String data, int color, boolean fill) {
        OFDPath path = new OFDPath();
        // Path data is relative to the boundary's corner.
        path.setBoundary(new OFDRectF(0, 0, m.getBoundary().width(), m.getBoundary().height()));
        path.setPathData(data);
        path.setLineWidth(m.getWidth());
        // A path is either stroked or filled, never both.
        path.setStroke(!fill);
        path.setFill(fill);
        path.setStrokeColor(color(color));
        path.setFillColor(color(color));
        path.setAlpha(Color.alpha(color));
        float[] dash = m.getDashPath();
        if (dash != null && dash.length > 0) {
            StringBuilder s = new StringBuilder();
            for (float d : dash) {
                // Dash lengths are joined by spaces.
                s.append(s.length() == 0 ? "" : " ").append(d);
            }
            path.setDashPattern(s.toString());
        }
        return path;
    }

    private static OFDColor color(int value) {
        OFDColor color = new OFDColor();
        color.setColor(value);
        return color;
    }

    private static boolean isTextMarkMode(int mode) {
        return mode == OFDView.MODE_HIGH_LIGHT || mode == OFDView.MODE_UNDER_LINE || mode == OFDView.MODE_DELETE_LINE
                || mode == OFDView.MODE_WAVE_LINE || mode == OFDView.MODE_SELECT_TEXT || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                || mode == OFDView.MODE_REVISE_DELETE_LINE || mode == OFDView.MODE_REVISE_REPLACE
                || mode == OFDView.MODE_REVISE_MOVE_OUT;
    }

    /** Modes in which a one-finger drag draws out a rectangle on a page. */
    private static boolean isDragMode(int mode) {
        // Every mode with an annotation type, plus the area text, remark, link and rectangle
        // modes.
        return isTextMarkMode(mode) || annotationType(mode) != null || mode == OFDView.MODE_AREA_TEXT
                || mode == OFDView.MODE_REMARK || mode == OFDView.MODE_LINK || mode == OFDView.MODE_RECT_PEN
                || mode == OFDView.MODE_RECT_SCALE;
    }

    // ---------------------------------------------------------------- adding pictures and texts

    public void addPictureUI(int mode, List<Integer> pages, float x, float y, int opacity, RectF rectF, String picPath) {
        // A file that does not decode gives a null bitmap, and placePicture then does nothing.
        placePicture(mode, pages, x, y, opacity, rectF, BitmapFactory.decodeFile(picPath), picPath);
    }

    public void addPictureUI(int mode, List<Integer> pages, float x, float y, int opacity, RectF rectF, Bitmap bitmap) {
        placePicture(mode, pages, x, y, opacity, rectF, bitmap, null);
    }

    public void addStampUI(int mode, List<Integer> pages, float x, float y, int opacity, RectF rectF,
                           String picPath, String stampType, int index) {
        AnnotationModel model = placePicture(mode, pages, x, y, opacity, rectF, BitmapFactory.decodeFile(picPath), picPath);
        if (model != null) {
            model.setStampType(stampType);
            model.setStampIndex(index);
        }
    }

    public void addSealPictureUI(int mode, List<Integer> pages, float x, float y, Bitmap bitmap,
                                 String oesName, String sealId, String password) {
        // Seals are placed at full opacity, at their own size.
        AnnotationModel model = placePicture(mode, pages, x, y, 100, null, bitmap, null);
        if (model != null) {
            model.setOesName(oesName);
            model.setSealId(sealId);
            model.setPassword(password);
        }
    }

    /**
     * Selects a new picture model on the first of the pages: in rectF (page units) when given,
     * else centred on (x, y) at the picture's own size at the screen dpi.
     */
    private AnnotationModel placePicture(int mode, List<Integer> pages, float x, float y, int opacity,
                                         RectF rectF, Bitmap bitmap, String path) {
        if (bitmap == null || pages == null || pages.isEmpty() || document == null) {
            return null;
        }
        OFDRectF b;
        if (rectF != null) {
            b = new OFDRectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        } else {
            // Pixels become page units at the screen dpi: 300 pixels at dpi 300 give 25.4 units.
            float w = bitmap.getWidth() * 25.4f / ofdView.getDpi();
            float h = bitmap.getHeight() * 25.4f / ofdView.getDpi();
            b = new OFDRectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        // The model lives on the first page; the list is kept for watermarks and seals.
        AnnotationModel model = newModel(pages.get(0), mode, b);
        model.setBitmap(bitmap);
        model.setOpacity(opacity);
        model.setPages(pages);
        model.setPointX(x);
        model.setPointY(y);
        ofdView.setAnnotationModel(model);
        // Stored after selecting, so saveAnnotationModel can reuse the file.
        annotationPicturePath = path;
        return model;
    }

    public void setAnnotPic(AnnotationModel model, String imgUrl) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
        if (model == null || bitmap == null) {
            return;
        }
        setPicture(model, bitmap, imgUrl);
    }

    public void setAnnotPic(AnnotationModel model, Bitmap bitmap) {
        if (model == null || bitmap == null) {
            return;
        }
        // The bitmap is saved to the render cache first, so it can become a resource.
        setPicture(model, bitmap, CommonUtils.saveBitmap(ofdView.getRenderCachePath() + "/" + UUID.randomUUID() + ".png", bitmap));
    }

    private void setPicture(AnnotationModel model, Bitmap bitmap, String path) {
        model.setBitmap(bitmap);
        model.setResourceId(path == null ? 0 : ofdView.addResource(path));
        model.setAppearance(null);
        model.setModify(true);
        // A picture change is saved at once.
        saveAnnotationModel(model);
    }

    public void addStampByNameId(String nameId, Bitmap bitmap) {
        setAnnotPic(modelByNameId(nameId), bitmap);
    }

    public void addStampByNameId(String nameId, String picPath) {
        setAnnotPic(modelByNameId(nameId), picPath);
    }

    public void addTextAnnotation(int page, int textMode, float x, float y, RectF textRectF, String content,
                                  String fontName, float fontSize, int fontColor, int bgColor, boolean isStroke,
                                  boolean italic, boolean isBold, boolean isUnderLine, String nameId, String owner) {
        AnnotationModel model = newTextModel(page, OFDView.MODE_INSERT_TEXT, x, y, textRectF, content, fontSize);
        if (model == null) {
            return;
        }
        model.setTextMode(textMode);
        model.setNameID(nameId);
        model.setCurOwner(owner);
        model.setOwnerTextContent(owner, content, fontName, fontSize, fontColor, bgColor, isStroke, italic, isBold, isUnderLine);
        // Text annotations are saved at once, not left selected.
        saveAnnotationModel(model);
    }

    public void addEqualScaleTextAnnotation(int page, RectF textRectF, String content, String fontName, float fontSize,
                                            int fontColor, int bgColor, boolean isStroke, boolean italic,
                                            boolean isBold, boolean isUnderLine) {
        AnnotationModel model = newTextModel(page, OFDView.MODE_EQUAL_SCALE_TEXT, textRectF == null ? 0 : textRectF.left,
                textRectF == null ? 0 : textRectF.top, textRectF, content, fontSize);
        if (model != null) {
            model.setTextContent(content, fontName, fontSize, fontColor, bgColor, isStroke, italic, isBold, isUnderLine);
            saveAnnotationModel(model);
        }
    }

    /** A text model in rect (page units), or at (x, y) sized to the text. */
    private AnnotationModel newTextModel(int page, int mode, float x, float y, RectF rect, String content, float fontSize) {
        if (document == null || page < 0 || page >= pageCount) {
            return null;
        }
        OFDRectF b;
        if (rect != null) {
            b = new OFDRectF(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            String[] lines = content == null ? new String[]{""} : content.split("\n");
            int longest = 1;
            for (String line : lines) {
                longest = Math.max(longest, line.length());
            }
            // Without a rectangle the size is estimated: "ab\ncde" at size 5 gives 15 wide and 12
            // tall.
            b = new OFDRectF(x, y, x + longest * fontSize, y + lines.length * fontSize * 1.2f);
        }
        return newModel(page, mode, b);
    }

    public void modifyTextAnnotation(int page, String nameId, String owner, String content, String fontName,
                                     float fontSize, int fontColor, int bgColor, boolean isStroke, boolean italic,
                                     boolean isBold, boolean isUnderLine) {
        AnnotationModel model = modelByNameId(nameId);
        // Changes only an annotation on the given page.
        if (model != null && model.getPage() == page) {
            model.setOwnerTextContent(owner, content, fontName, fontSize, fontColor, bgColor, isStroke, italic, isBold, isUnderLine);
            model.setAppearance(null);
            saveAnnotationModel(model);
        }
    }

    public void modifyTextAnnotation(String nameId, String content) {
        AnnotationModel model = modelByNameId(nameId);
        if (model != null) {
            model.setTextContent(content);
            model.setAppearance(null);
            saveAnnotationModel(model);
        }
    }

    public void modifyTextAnnotation(String nameId, String owner, String content) {
        AnnotationModel model = modelByNameId(nameId);
        if (model != null) {
            model.setOwnerTextContent(owner, content, model.getFontName(owner), model.getFontSize(owner),
                    model.getFontColor(owner), model.getBgColor(owner), model.isStroke(owner), model.isItalic(owner),
                    model.isBold(owner), model.isUnderline(owner));
            model.setAppearance(null);
            saveAnnotationModel(model);
        }
    }

    /**
     * Adds the user's lines to a text that several users write in, each line signed with the
     * user's name.
     */
    public void modifyMultiTextAnnotation(String nameId, String content) {
        AnnotationModel model = modelByNameId(nameId);
        if (model != null) {
            model.setOwnerTextContentMulti(ofdView.getUserName(), content, model.getFontName(), model.getFontSize(),
                    model.getFontColor(), model.getBgColor(), model.isStroke(), model.isItalic(), model.isBold(),
                    model.isUnderline());
            model.setAppearance(null);
            saveAnnotationModel(model);
        }
    }

    public void modifyEqualScaleTextAnnotation(String content, String fontName, float fontSize, int fontColor,
                                               int bgColor, boolean isStroke, boolean italic, boolean isBold,
                                               boolean isUnderLine) {
        AnnotationModel model = annotationModel;
        if (model != null) {
            model.setTextContent(content, fontName, fontSize, fontColor, bgColor, isStroke, italic, isBold, isUnderLine);
            model.setAppearance(null);
            model.setModify(true);
            saveAnnotationModel(model);
        }
    }

    // ---------------------------------------------------------------- touch

    /**
     * One-finger touches go to the pen or eraser in those modes, draw out a rectangle in the
     * drawing modes, or move the selected annotation; everything else scrolls, flings, zooms and
     * taps. A second finger always scrolls and zooms.
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The magnifier follows every event.
        touchPoint = new PointF(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            scrollStarted = false;
            // A new gesture clears the multi-finger, scroll and fling state.
            flung = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouch = true;
            // A second finger ends any drag or move and, in a write mode, drops the stroke being
            // written.
            dragStart = null;
            moveLast = null;
            if (ofdView.isWriteMode(mode)) {
                ofdView.removeMultiFingerPenPath();
            }
        }
        // Mode touches need one finger, an editable view and a document; once a mode takes a
        // touch, no gesture sees it.
        if (!multiTouch && !readOnlyMode && ofdView.getDocument() != null && onModeTouch(event)) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchPoint = null;
            }
            ofdView.invalidate();
            return;
        }
        if (enabledScale && ofdView.isEnabledMultipleFingers()) {
            scaleDetector.onTouchEvent(event);
        }
        // Scrolls, taps and flings wait while a pinch runs.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchPoint = null;
            // Fling, double tap and pinch end set flung, so their animations are not overridden
            // here.
            if (!flung && !scaling) {
                if (swipeVertical) {
                    rectifyScrollVerticalPage();
                } else {
                    rectifyScrollPage(currentXOffset, dragDirection);
                }
            }
            ofdView.hideScrollBarDelayed();
        }
    }

    private boolean flung;
    /**
     * Net count of scroll steps: +1 for each step with positive distanceX (the finger moving
     * left), -1 for each with negative.
     */
    private int dragDirection;

    /** Hands the touch to the current mode; false lets it scroll and zoom. */
    private boolean onModeTouch(MotionEvent event) {
        if (ofdView.isWriteMode(mode)) {
            boolean finger = event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
            // With moving enabled, a finger scrolls in write modes and only other tools write.
            if (ofdView.isPenModeEnableMove() && finger) {
                return false;
            }
            ofdView.penMotionEvent(event);
            return true;
        }
        if (mode == OFDView.MODE_ERASER) {
            ofdView.eraserMotionEvent(event);
            return true;
        }
        if (isDragMode(mode)) {
            onDragTouch(event);
            return true;
        }
        // With no mode, the touch moves the selected annotation when it starts on it.
        return annotationModel != null && onModelTouch(event);
    }

    private void onDragTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] xy = viewToPage(event.getX(), event.getY(), true);
                if (xy != null) {
                    dragPage = (int) xy[2];
                    dragStart = new PointF(xy[0], xy[1]);
                    dragEnd = new PointF(xy[0], xy[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragStart != null) {
                    float[] p = getRealXYPage(event.getX() - contentRect.left - currentXOffset,
                            event.getY() - contentRect.top - currentYOffset, dragPage, zoom);
                    float[] wh = mapPagesWH.get(dragPage);
                    PointF o = contentBoxOrigin(dragPage);
                    // The end is clamped to the start page's shown area.
                    dragEnd = new PointF(Math.max(o.x, Math.min(o.x + wh[0], p[0])), Math.max(o.y, Math.min(o.y + wh[1], p[1])));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragStart != null) {
                    finishDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag with no annotation.
                dragStart = null;
                break;
            default:
                break;
        }
    }

    /**
     * Makes the mode's annotation from the rectangle dragged out, unless the listener takes the
     * event: saved at once when the mode clears after its operation, else left selected.
     */
    private void finishDrag() {
        PointF s = dragStart;
        PointF e = dragEnd;
        int page = dragPage;
        // State is cleared first, so the finished drag is no longer drawn.
        dragStart = null;
        dragEnd = null;
        dragPage = -1;
        OFDRectF r = new OFDRectF(Math.min(s.x, e.x), Math.min(s.y, e.y), Math.max(s.x, e.x), Math.max(s.y, e.y));
        boolean textMode = mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT
                || mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_NOTE_BOX;
        // Under 1 unit both ways counts as a tap: text modes get a 40 x 10 box there, other modes
        // nothing.
        if (r.width() < 1 && r.height() < 1) {
            if (!textMode) {
                return;
            }
            r = new OFDRectF(s.x, s.y, s.x + 40, s.y + 10);
        }
        // The listener may take the rectangle and stop the annotation.
        if (ofdView.onInterceptModeEvent(mode, page, new RectF(r.left, r.top, r.right, r.bottom), s.x, s.y)) {
            return;
        }
        AnnotationModel model = newModel(page, mode, r);
        model.setPointX(s.x);
        model.setPointY(s.y);
        model.setKeyPoint(new PointF(e.x, e.y));
        if (isTextMarkMode(mode)) {
            // Text marks collect the text under the rectangle.
            model.setOfdTexts(document.getDocumentTextInfo(page, r, 1));
        }
        int doneMode = mode;
        if (textMode) {
            ofdView.setAnnotationModel(model);
            if (!ofdView.onInterceptTextEvent(model)) {
                ofdView.openText(true, null);
            }
        } else if (ofdView.isAutoCleanAnnotMode(doneMode) && annotationType(doneMode) != null) {
            saveAnnotationModel(model);
        } else {
            ofdView.setAnnotationModel(model);
        }
        // Modes that change the operation fall back to MODE_NONE.
        if (ofdView.isChangeOperate(doneMode)) {
            ofdView.setMode(OFDView.MODE_NONE);
        }
    }

    /** Drags the selected annotation by a touch that starts on it. */
    private boolean onModelTouch(MotionEvent event) {
        AnnotationModel model = annotationModel;
        if (model.getBoundary() == null || model.isLock()) {
            // A locked annotation, or one without a boundary, lets the touch scroll.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag must start inside the unrotated boundary.
                if (!toViewRect(model.getPage(), model.getBoundary()).contains(event.getX(), event.getY())) {
                    return false;
                }
                float[] xy = viewToPage(event.getX(), event.getY(), true);
                moveLast = xy == null ? null : new PointF(xy[0], xy[1]);
                return moveLast != null;
            case MotionEvent.ACTION_MOVE:
                if (moveLast == null) {
                    return false;
                }
                float[] p = getRealXYPage(event.getX() - contentRect.left - currentXOffset,
                        event.getY() - contentRect.top - currentYOffset, model.getPage(), zoom);
                // The page-unit delta moves the boundary, the start point and the key point
                // together.
                model.getBoundary().offset(p[0] - moveLast.x, p[1] - moveLast.y);
                model.setPointX(model.getPointX() + p[0] - moveLast.x);
                model.setPointY(model.getPointY() + p[1] - moveLast.y);
                if (model.getKeyPoint() != null) {
                    model.getKeyPoint().offset(p[0] - moveLast.x, p[1] - moveLast.y);
                }
                moveLast.set(p[0], p[1]);
                model.setModify(true);
                model.setChangeBoundary(true);
                placeOperateView();
                return true;
            default:
                // Up and cancel end the move; they count as handled only when a move ran.
                boolean moving = moveLast != null;
                moveLast = null;
                return moving;
        }
    }

    public void onReviseTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ofdView.stopFling();
        }
    }

    /** The topmost annotation under a view point that this user may take, or null. */
    private OFDAnnotation annotationAt(float x, float y) {
        float[] xy = viewToPage(x, y, false);
        if (xy == null || document == null) {
            return null;
        }
        List<OFDAnnotation> annotations = document.getOFDAnnotationByPage((int) xy[2]);
        if (annotations == null) {
            return null;
        }
        // Searching from the end of the list makes the topmost annotation win.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            OFDAnnotation a = annotations.get(i);
            OFDRectF b = a.getBoundary();
            // The boundary test includes its edges. Hidden annotations are passed over, and so are
            // other users' ones unless all are clickable.
            if (b != null && a.isVisible() && xy[0] >= b.left && xy[0] <= b.right && xy[1] >= b.top && xy[1] <= b.bottom
                    && (enabledClickAllUserAnnot || CommonUtils.canOperate(a, ofdView))) {
                return a;
            }
        }
        return null;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling.
            ofdView.stopFling();
            dragDirection = 0;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrollStarted) {
                scrollStarted = true;
                ofdView.handViewMoveToPre(currentXOffset, currentYOffset);
            }
            float x = currentXOffset;
            float y = currentYOffset;
            moveRelativeTo(-distanceX, -distanceY, true);
            dragDirection += distanceX > 0 ? 1 : distanceX < 0 ? -1 : 0;
            // On an axis that did not move although the finger did, the distance goes to the
            // nested scroll parent. With resilience on, this starts only once the slack is used
            // up.
            float restX = distanceX == 0 || x != currentXOffset ? 0 : distanceX;
            float restY = distanceY == 0 || y != currentYOffset ? 0 : distanceY;
            if (restX != 0 || restY != 0) {
                ofdView.startNestedScroll(new float[]{restX, restY});
            }
            // Only thumbnails are loaded while scrolling.
            loadPages(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flung = true;
            if (!swipeVertical && pageCount > 0) {
                // An infinite offset always passes the page-turn threshold, so every fling turns
                // the page: a leftward fling goes to the next page, a rightward one to the
                // previous.
                rectifyScrollPage(velocityX < 0 ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY, velocityX < 0 ? 1 : -1);
                return true;
            }
            float[] b = offsetBounds();
            // Vertical flings run within the current offset bounds.
            ofdView.startFlingAnimation((int) currentXOffset, (int) currentYOffset, (int) velocityX, (int) velocityY,
                    (int) b[0], (int) b[1], (int) b[2], (int) b[3]);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only MODE_NONE with clicking enabled looks for an annotation; a tap anywhere else
            // ends the selection.
            OFDAnnotation annotation = enabledClickAnnot && mode == OFDView.MODE_NONE ? annotationAt(e.getX(), e.getY()) : null;
            if (annotation != null) {
                selectOFDAnnotation(annotation);
            } else if (annotationModel != null) {
                if (ofdView.isClickEmptySave()) {
                    ofdView.disappearAnnotationOperation();
                } else {
                    ofdView.clearAnnotationModel();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (enabledLongPress && mode == OFDView.MODE_NONE) {
                OFDAnnotation annotation = annotationAt(e.getX(), e.getY());
                if (annotation != null) {
                    selectOFDAnnotation(annotation);
                }
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!enableDoubleTap || !enabledScale || !ofdView.isDoubleTabScale()) {
                return false;
            }
            flung = true;
            // Zooms in to the double zoom, or back to minZoom when already there or beyond.
            ofdView.startZoomAnimation(e.getX(), e.getY(), zoom < getDoubleZoom() ? getDoubleZoom() : minZoom);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ofdView.handViewMoveToPre(currentXOffset, currentYOffset);
            ofdView.onScaleBegin(new PointF(detector.getFocusX(), detector.getFocusY()));
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PointF focus = new PointF(detector.getFocusX(), detector.getFocusY());
            float before = zoom;
            zoomCenteredRelativeTo(detector.getScaleFactor(), focus);
            // Reports the factor actually applied: at zoom 3.8 with max 4, a pinch factor of 1.1
            // gives 4 and reports 4 / 3.8 ≈ 1.05.
            ofdView.onScale(focus, zoom / before);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            flung = true;
            ofdView.onScaleEnd(new PointF(detector.getFocusX(), detector.getFocusY()));
            // Springs back into bounds after the pinch.
            rectifyScalePage();
        }
    }

    // ---------------------------------------------------------------- life cycle

    /**
     * Drops the selection, the drawing in progress and the eraser's sweeps.
     */
    public void clear() {
        annotationModel = null;
        annotationPicturePath = null;
        dragStart = null;
        moveLast = null;
        // Eraser sweeps, previews and loaded pen annotations go as well.
        clearEraser();
    }

    /**
     * Drops every rendered bitmap and the view's marks, before a new document or a refresh.
     */
    public void reset() {
        removeRenderRequests();
        cacheManager.recycle();
        clear();
        ofdTextList = null;
        selectedOfdText = null;
        semantics = null;
        bookmarks = new ArrayList<>();
        pageInfoMap.clear();
        currentXOffset = 0;
        currentYOffset = 0;
        // The document stays; only the view's state and caches are reset.
        zoom = Math.max(minZoom, 1f);
        ofdView.invalidate();
    }

    /**
     * Lets the document go, as the view is released.
     */
    public void release() {
        reset();
        document = null;
        pageCount = 0;
        currentPage = 0;
        mapPagesWH.clear();
        mapOptimalPagesWH.clear();
        // With baseRadio 0 and no sizes, every geometry and drawing method returns early.
        baseRadio = 0;
        Logger.debug(TAG, "release");
    }
}
