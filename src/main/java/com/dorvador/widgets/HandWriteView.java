/*
 * Provides a writing layer laid over one rectangular region of a page shown by an OFDView.
 * openImmerseWrite fits that region into the viewer's bounds while keeping its aspect ratio. It
 * first shows a quick crop of a cached page tile, then swaps in a full render made on a background
 * thread. Touch input, routed by tool type and mode, builds strokes as lists of circles drawn
 * straight onto cacheBitmap; erasing, undo and redo edit the stroke list and send a copy to
 * PenDrawTask, which redraws into bitmapModify and copies the result back into cacheBitmap.
 * saveAnnotation crops the strokes out of cacheBitmap, maps the crop to page coordinates and adds
 * it to the viewer as a picture annotation.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.DefaultColors;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.task.PenDrawTask;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.BezierBuilder;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 沉浸式手写笔迹控件，自由书写模式，主要处理触摸事件
 */
public class HandWriteView extends View {

    /**
     * Viewer that supplies the document, pen settings and page cache. It is set by
     * openImmerseWrite and stays null until then, so saveAnnotation and refresh do nothing before
     * the first successful open.
     */
    private OFDView ofdView;

    /**
     * Cached thread pool on which the PenDrawTask runs. It is shut down when the view is detached.
     */
    private ExecutorService executor;

    /**
     * Always holds a base mode, because setMode passes every value through toBaseMode.
     */
    private int mode = MODE_PEN;

    // 默认同时支持手写笔和手指书写
    private int writeTouchMode = WRITE_FINGER_MODE | WRITE_PEN_MODE;
    /**
     * Fills pen circles and copies bitmapModify into the cache. Its colour follows only the
     * MODE_PEN colour, because setPaintColor sets it for that mode alone.
     */
    private Paint fillPaint;
    /**
     * Takes the colour from every setPaintColor call, whatever the mode.
     */
    private Paint strokePaint;
    /**
     * Rebuilt on each MOVE as a line from the Bezier end point to the current touch point. It is
     * set to null on UP.
     */
    private Path previewPath; // 笔迹预览
    /**
     * cacheCanvas draws into cacheBitmap, which onDraw paints over the page image. Live strokes go
     * straight into it, and each PenDrawTask update replaces its whole content.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * Target canvas of PenDrawTask. Full redraws after erase, undo, redo or refresh land here
     * before they are copied into the cache.
     */
    public Canvas canvasModify;
    public Bitmap bitmapModify;
    /**
     * Created once, on the first draw. updatePathToCanvas dereferences it, so redraw requests need
     * a frame to have been drawn first.
     */
    private PenDrawTask strokeTask;
    /**
     * Reset on DOWN and UP. On the first MOVE of a stroke it is created from lastCircle and the
     * new circle, and later MOVEs add points to it.
     */
    private BezierBuilder penBuilder;
    /**
     * In pen modes this is the previous raw touch circle. In eraser mode it holds the previous
     * eraser centre, with half the eraser side as its radius. A null value makes continueStroke
     * and continueErase ignore MOVE events.
     */
    private Circle lastCircle;

    /**
     * Page region being written on, in the same units as the viewer's page sizes. Export maps
     * stroke bounds back into this rectangle.
     */
    private OFDRectF pageRect;

    /**
     * Visible strokes in view pixel coordinates. The stroke being drawn is always the last entry,
     * because continueStroke appends circles to strokes.get(size - 1).
     */
    private List<OneStroke> strokes = new ArrayList<>();

    /**
     * View size captured on the first draw. It sizes both offscreen bitmaps.
     */
    private float viewWidth;
    private float viewHeight;

    // 以下变量用来在刷新时处理笔迹缩放和偏移
    private float lastScale;
    private float lastOffsetX;
    private float lastOffsetY;

    /**
     * Side length in pixels of the square eraser, centred on the touch point.
     */
    private float eraserSize = 40;// 橡皮擦的边长

    private boolean softPen = false;// 智能笔

    // 笔的颜色
    private Map<Integer, Integer> paintColors = new HashMap<>();

    // 笔的宽度
    private Map<Integer, Float> paintWidths = new HashMap<>();

    /**
     * The tinted copies are replaced on each setPaintColor call for the pencil or water pen. The
     * untinted originals are used for tinting and are passed to PenDrawTask.
     */
    private Bitmap pencilBitmap, coloredPencilBitmap; // 铅笔位图, coloredPencilBitmap对pencil位图处理过颜色
    private Bitmap waterPenBitmap, coloredWaterPenBitmap; // 毛笔位图
    private Rect pencilRect; // pencilBitmap源矩形，调用Canvas.drawBitmap时用
    private Rect waterPenRect; // waterPenBitmap源矩形，调用Canvas.drawBitmap时用
    /**
     * Guards undoList and redoList. Every method that reads or changes them synchronizes on this
     * object.
     */
    private Object lock = new Object();
    private ArrayList<OperationAnnotation> undoList = new ArrayList<>();
    private ArrayList<OperationAnnotation> redoList = new ArrayList<>();
    private OnRecoveryChangeListener recoveryListener;

    /**
     * Index of the page being written on, used for rendering, cache lookup and the saved
     * annotation.
     */
    private int pageIndex;

    private float pageScale = 1.0f; // 笔宽缩放倍数

    private Bitmap renderedBitmap; // OFD文档对应书写区域渲染出的位图
    private RectF boundaryRect; // 铺满OFDView，保持比例的矩形区域
    private RectF annotRect; // 生成笔记的实际矩形区域（页面坐标系）
    /**
     * Grows by one on each updatePathToCanvas call and is handed to the task along with each
     * stroke copy.
     */
    private long changeVersion;
    /**
     * Source rect covering all of renderedBitmap. It is always replaced together with that bitmap,
     * so onDraw scales the whole bitmap into boundaryRect.
     */
    private Rect renderSrcRect;

    /**
     * 模式：铅笔
     */
    public static final int MODE_PENCIL = 35;

    /**
     * 模式：毛笔
     */
    public static final int MODE_WATER_PEN = 36;


    /**
     * 模式：画笔
     */
    public static final int MODE_PEN = 7;

    /**
     * 模式：橡皮
     */
    public static final int MODE_ERASER = 12;

    /**
     * 手势模式，支持手指书写
     */
    public static final int WRITE_FINGER_MODE = 5;

    /**
     * 手势模式，支持手写笔书写
     */
    public static final int WRITE_PEN_MODE = 3;

    public HandWriteView(Context context) {
        this(context, null);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initView runs exactly once for each instance.
     */
    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Loads and scales the brush bitmaps first. setPaintColor tints those bitmaps, so it must run
     * after them. Default widths are given in dp and converted to pixels; the eraser gets no width
     * entry.
     */
    private void initView() {
        pencilBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_pencil);
        pencilBitmap = PenUtils.scaleBitmap(pencilBitmap, 10, 10);
        waterPenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_water_pen);
        waterPenBitmap = PenUtils.scaleBitmap(waterPenBitmap, 40, 40);
        // The source rects are taken after scaling, so they match the bitmaps that are actually
        // drawn.
        pencilRect = new Rect(0, 0, pencilBitmap.getWidth(), pencilBitmap.getHeight());
        waterPenRect = new Rect(0, 0, waterPenBitmap.getWidth(), waterPenBitmap.getHeight());

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeMiter(1f);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(1f);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeMiter(1f);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(1f);

        // Runs after the paints and brush bitmaps exist. For the pencil and water pen, these calls
        // also build the tinted bitmaps that startStroke draws with.
        setPaintColor(MODE_PEN, Color.BLUE);
        setPaintColor(MODE_PENCIL, DefaultColors.PENCIL);
        setPaintColor(MODE_WATER_PEN, DefaultColors.WATER_PEN);

        float penWidth = CommonUtils.dp2px(getContext(), 5.0f);
        float pencilWidth = CommonUtils.dp2px(getContext(), 5.0f);
        float waterWidth = CommonUtils.dp2px(getContext(), 15.0f);
        paintWidths.put(MODE_PEN, penWidth);
        paintWidths.put(MODE_PENCIL, pencilWidth);
        paintWidths.put(MODE_WATER_PEN, waterWidth);

        executor = Executors.newCachedThreadPool();
    }

    /**
     * 打开沉浸式手写模式
     * @param ofdView
     * @param page
     * @param rect
     */
    public void openImmerseWrite(OFDView ofdView, int page, OFDRectF rect) {
        // Returns without any change when the viewer has no document, the rect is null or the page
        // index is negative.
        if (ofdView != null
                && ofdView.getDocument() != null
                && rect != null
                && page >= 0) {
            this.ofdView = ofdView;
            pageIndex = page;
            pageRect = rect;
            // Takes the viewer's current mode only if it is a writing mode, otherwise its default
            // pen. It then reduces that mode to a base mode and copies the viewer's width, colour
            // and soft-pen flag for it.
            int mode = ofdView.getMode();
            if (!ofdView.isWriteMode(mode)) {
                mode = ofdView.getDefaultPen();
            }
            mode = toBaseMode(mode);
            setMode(mode);
            setSoftPen(ofdView.isSoftPen());
            setPaintWidth(mode, ofdView.getPaintWidth(mode));
            setPaintColor(mode, ofdView.getPaintColor(mode));

            float realW = pageRect.width();
            float realH = pageRect.height();
            float dpi = ofdView.getDpi();
            // Converts the region width to pixels at the viewer's dpi, treating it as millimetres
            // (25.4 per inch). For example, 210 at 160 dpi gives about 1323 pixels.
            float width = realW * dpi / 25.4f;
            float bitmapRatio = realW / realH;

            // OFDView屏幕可视区域宽高
            float viewW = ofdView.getMeasuredWidth();
            float viewH = ofdView.getMeasuredHeight();
            float viewRatio = viewW / viewH;
            float boundaryWidth = 0;
            float boundaryHeight = 0;
            float drawLeft = 0;
            float drawTop = 0;
            // Letterboxes the region inside the viewer. For a 1000x2000 view (ratio 0.5) and a
            // 210x297 region (ratio about 0.707), the region is wider, so boundaryWidth is 1000,
            // boundaryHeight is about 1414 and drawTop is about 293.
            if (bitmapRatio > viewRatio) {
                boundaryWidth = viewW;
                boundaryHeight = boundaryWidth / bitmapRatio;
                drawLeft = 0;
                drawTop = (viewH - boundaryHeight) / 2;
            } else if (bitmapRatio == viewRatio) {
                boundaryWidth = viewW;
                boundaryHeight = viewH;
                drawLeft = 0;
                drawTop = 0;
            } else if (bitmapRatio < viewRatio) {
                boundaryWidth = viewH * bitmapRatio;
                boundaryHeight = viewH;
                drawLeft = (viewW - boundaryWidth) / 2;
                drawTop = 0;
            }
            boundaryRect = new RectF(drawLeft, drawTop, drawLeft + boundaryWidth,
                    drawTop + boundaryHeight);

            // Render scale that makes the rendered bitmap as wide as boundaryRect. With the
            // numbers above, this is 1000 / 1323, or about 0.756.
            float scale = boundaryWidth / width;
            float zoom = ofdView.getZoom();
            float pageRadio = ofdView.getPageRadio(page);
            float drawRadio = pageRadio / zoom;
            // Stroke widths are multiplied by this value in startStroke and continueStroke. It
            // divides pixels per region unit by the page's radio adjusted for the current zoom.
            pageScale = boundaryWidth / rect.width() / drawRadio;

            // 先取缓存位图的第一个分片，对其大致处理下，填充渲染的底图异步任务结果
            if (renderedBitmap == null) {
                List<PagePart> parts = ofdView.getCacheManager().getPageParts(pageIndex);
                if (parts != null && parts.size() > 0) {
                    Bitmap bitmap = parts.get(0).getContentBitmap();
                    float[] wh = ofdView.getMapPagesWH().get(pageIndex);
                    if (wh != null && bitmap != null && !bitmap.isRecycled()) {
                        // Crops the first cached tile in proportion to its size. If the page is
                        // 210 wide, a rect.left of 21 gives 0.1; on a 1000-pixel tile, the tile is
                        // then drawn at -100 so the region starts at x = 0.
                        float leftRadio = rect.left / wh[0];
                        float topRadio = rect.top / wh[1];
                        float rightRadio = rect.right / wh[0];
                        float bottomRadio = rect.bottom / wh[1];
                        // 简单取缩略图，直接剪切，不排除上下左右空白边
                        int bw = bitmap.getWidth();
                        int bh = bitmap.getHeight();
                        renderedBitmap = Bitmap.createBitmap((int) ((rightRadio - leftRadio) * bw),
                                (int) ((bottomRadio - topRadio) * bh),
                                Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(renderedBitmap);
                        c.drawBitmap(bitmap, -leftRadio * bw, -topRadio * bh, null);
                        renderSrcRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
                        invalidate();
                    }
                }
            }

            // The full-quality render runs off the UI thread. The previous bitmap is recycled only
            // after the new one is ready, and the swap is posted to the UI thread, so onDraw never
            // meets a recycled bitmap or the other bitmap's source rect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Renders the region at the viewer's dpi and the boundary scale, using a
                        // white background.
                        Bitmap bitmap = HandWriteView.this.ofdView.getDocument().renderPageBitmap(pageIndex,
                                pageRect, HandWriteView.this.ofdView.getDpi(), scale, null, "#FFFFFF");
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.recycleBitmap(renderedBitmap);
                                renderedBitmap = bitmap;
                                renderSrcRect = srcRect;
                                invalidate();
                            }
                        });
                    } catch (Exception e) {
                        // On failure the quick preview stays in place, and the exception is only
                        // printed.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 初始化画布
     * @param width
     * @param height
     */
    private void initCanvases(int width, int height) {
        // Runs only while cacheBitmap is null. Both bitmaps keep the size from the first draw,
        // even if the view size changes later.
        if (cacheBitmap == null) {
            viewWidth = width;
            viewHeight = height;
            initCacheCanvas();
            initModifyCanvas();
        }
    }

    /**
     * 初始化笔迹重绘画布，并启动后台绘制任务
     */
    private void initModifyCanvas() {
        // Starts the background task once. Each update clears the cache and copies bitmapModify
        // into it, so after any redraw the cache shows only what the task drew.
        if (bitmapModify == null) {
            bitmapModify = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
            canvasModify = new Canvas(bitmapModify);
            strokeTask = new PenDrawTask(null,
                    canvasModify, pencilBitmap, waterPenBitmap,
                    fillPaint);
            strokeTask.setOnUpdateListener(new PenDrawTask.OnUpdateListener() {
                @Override
                public void onUpdate() {
                    if (cacheCanvas != null) {
                        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        cacheCanvas.drawBitmap(bitmapModify, 0, 0, fillPaint);
                        invalidate();
                    }
                }
            });
            strokeTask.executeOnExecutor(executor);
        }
    }

    /**
     * 设置书写模式
     * @param mode
     */
    public void setMode(int mode) {
        // Stores the normalized mode, so getMode never returns an SVG variant.
        this.mode = toBaseMode(mode);
    }

    /**
     * Maps the viewer's SVG pen variants onto MODE_PEN and MODE_WATER_PEN. Every unrecognized
     * value becomes MODE_PEN; for example, an SVG pencil constant would also fall back to
     * MODE_PEN.
     */
    private int toBaseMode(int mode) {
        int newMode = MODE_PEN;
        if (mode == MODE_PEN || mode == OFDView.MODE_PEN_SVG) {
            newMode = MODE_PEN;
        } else if (mode == MODE_WATER_PEN|| mode == OFDView.MODE_WATER_PEN_SVG) {
            newMode = MODE_WATER_PEN;
        } else if (mode == MODE_PENCIL) {
            newMode = MODE_PENCIL;
        } else if (mode == MODE_ERASER) {
            newMode = MODE_ERASER;
        }
        return newMode;
    }

    /**
     * 获取当前模式
     * @return
     */
    public int getMode() {
        return mode;
    }

    public void setSoftPen(boolean softPen) {
        this.softPen = softPen;
    }

    public boolean isSoftPen() {
        return softPen;
    }

    /**
     * Stores the colour under the base mode. For the pencil and water pen, it also rebuilds the
     * tinted brush bitmap. Exceptions are printed and swallowed, which can leave the maps and
     * paints partly updated.
     */
    public void setPaintColor(int mode, int color) {
        try {
            mode = toBaseMode(mode);
            if (mode == MODE_PEN) {
                fillPaint.setColor(color);

            }
            paintColors.put(mode, color);
            strokePaint.setColor(color);

            if (mode == MODE_PENCIL) {
                coloredPencilBitmap = PenUtils.tintBitmap(pencilBitmap, color);
            } else if (mode == MODE_WATER_PEN) {
                coloredWaterPenBitmap = PenUtils.tintBitmap(waterPenBitmap, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the mode as given, without toBaseMode. A mode with no entry unboxes null and throws
     * NullPointerException.
     */
    public int getPaintColor (int mode) {
        return paintColors.get(mode);
    }

    /**
     * Stores the width under the normalized mode, so an SVG pen width lands on the matching base
     * pen.
     */
    public void setPaintWidth(int mode, float width) {
        mode = toBaseMode(mode);
        if (mode == MODE_PEN
                || mode == MODE_PENCIL
                || mode == MODE_WATER_PEN
                || mode == MODE_ERASER) {
            paintWidths.put(mode, width);
        } else {
            paintWidths.put(MODE_PEN, width);
        }
    }

    /**
     * Same lookup rules as getPaintColor. A mode without a width entry, such as the eraser by
     * default, throws NullPointerException on unboxing.
     */
    public float getPaintWidth(int mode) {
        return paintWidths.get(mode);
    }

    public void setWriteTouchMode(int mode) {
        writeTouchMode = mode;
    }

    /**
     * These are equality checks, not bit tests. 5 | 3 is 7, so only the values 3 and 7 enable
     * stylus writing, and only 5 and 7 enable finger writing.
     */
    public boolean isPenWriteTouch() {
        return writeTouchMode == WRITE_PEN_MODE || writeTouchMode == (WRITE_FINGER_MODE | WRITE_PEN_MODE);
    }

    public boolean isFingerWriteTouch() {
        return writeTouchMode == WRITE_FINGER_MODE|| writeTouchMode == (WRITE_FINGER_MODE | WRITE_PEN_MODE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        int type = event.getToolType(0);
        if (mode == MODE_ERASER) {
            eraserTouchEvent(event);
            handled = true;
        } else if (type == MotionEvent.TOOL_TYPE_STYLUS && isPenWriteTouch()) {
            penMotionEvent(event);
            handled = true;
        } else if (type == MotionEvent.TOOL_TYPE_ERASER) {
            eraserTouchEvent(event);
            handled = true;
        } else if (type == MotionEvent.TOOL_TYPE_FINGER && isFingerWriteTouch()) {
            penMotionEvent(event);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initCanvases(canvas.getWidth(), canvas.getHeight());
        if (renderedBitmap != null && !renderedBitmap.isRecycled() && boundaryRect != null) {
            canvas.drawBitmap(renderedBitmap, renderSrcRect, boundaryRect, null);
        }
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }

    /**
     * 画笔的笔迹控制
     * @param event
     */
    public boolean penMotionEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previewPath = new Path();
                penBuilder = null;
                startStroke(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Relies on ACTION_DOWN having created previewPath for this gesture.
                previewPath.reset();
                if (penBuilder != null) {
                    Circle c = penBuilder.getPoint(1.0);
                    previewPath.moveTo(c.x, c.y);
                    previewPath.lineTo(event.getX(), event.getY());
                }
                continueStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                penBuilder = null;
                previewPath = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 橡皮的笔迹控制
     * @param event
     */
    private void eraserTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startErase(event);
                break;
            case MotionEvent.ACTION_MOVE:
                continueErase(event);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                lastCircle = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                lastCircle = null;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 当有两个手指或多个手指放在屏幕上，另一个手指离开是就会触发这个事件
                lastCircle = null;
                break;
            default:
                break;
        }
    }

    /**
     * 是否有笔迹
     * @return
     */
    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    /**
     * 初始化笔迹缓存画布
     */
    private void initCacheCanvas() {
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
    }

    /**
     * Velocity is always 0 at the start of a stroke. Stylus pressure mode is used only for a
     * stylus with the plain pen or pencil; the soft pen and the water pen turn it off.
     */
    private void startStroke(MotionEvent event) {
        Circle c;
        double velocity;
        boolean isPenMode = true;
        boolean isSoftPen = false;
        int type = event.getToolType(0);

        if (mode == MODE_PEN) {
            if (softPen) {
                velocity = 0;
                isPenMode = false;
                isSoftPen = true;
            } else {
                velocity = 0;
                isPenMode = (type == MotionEvent.TOOL_TYPE_STYLUS);
            }
        } else if (mode == MODE_PENCIL) {
            velocity = 0;
            isPenMode = (type == MotionEvent.TOOL_TYPE_STYLUS);
        } else if (mode == MODE_WATER_PEN){
            velocity = 0;
            isPenMode = false;
        } else {
            velocity = 0;
        }

        float penWidth = paintWidths.get(mode);
        penWidth *= pageScale;
        c = PenUtils.createCircle(event, velocity, penWidth, isSoftPen, isPenMode);

        // lastCircle is a separate copy because c is stored in the stroke and lastCircle is
        // changed on each MOVE.
        lastCircle = new Circle();
        lastCircle.setValue(c.page, c.x, c.y, c.r);

        OneStroke annoPath = new OneStroke();
        annoPath.setPenColor(paintColors.get(mode));

        if (mode == MODE_PEN) {
            cacheCanvas.drawCircle(c.x, c.y, c.r, fillPaint);
        } else if (mode == MODE_PENCIL) {
            RectF rectF = c.getRectF();
            // A random rotation between 1 and 361 degrees gives the pencil grain. It is saved on
            // the circle together with the matrix, so redraws can reuse it.
            float degree = (float) (1 + Math.random() * 360);
            c.degree = degree;
            // Scales the brush to the circle's diameter. A circle 20 wide over a 10-pixel pencil
            // bitmap gives a scale of 2.
            float scale = rectF.width() / pencilRect.width();
            Matrix matrix =new Matrix();
            matrix.setRotate(degree, coloredPencilBitmap.getWidth() / 2.0f, coloredPencilBitmap.getHeight() / 2.0f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(c.x, c.y);
            c.matrix = matrix;
            cacheCanvas.drawBitmap(coloredPencilBitmap, matrix, null);
        } else if (mode == MODE_WATER_PEN){
            RectF rectF = c.getRectF();
            cacheCanvas.drawBitmap(coloredWaterPenBitmap, waterPenRect, rectF, null);
        }

        // 路径量化时用
        annoPath.getCircles().add(c);

        annoPath.setPenMode(mode);
        strokes.add(annoPath);
        // 1：新增笔迹
        recordOperation(annoPath, 1);
    }

    /**
     * Ignored until a DOWN or an earlier MOVE has set lastCircle.
     */
    private void continueStroke(MotionEvent event) {
        if (lastCircle == null) {
            return;
        }
        float paintWidth = paintWidths.get(mode);

        float dx = event.getX() - lastCircle.x;
        float dy = event.getY() - lastCircle.y;
        Circle c;
        double velocity;
        boolean isPenMode = true;
        boolean isSoftPen = false;
        int type = event.getToolType(0);
        if (mode == MODE_PEN) {
            if (softPen) {
                // The soft-pen velocity is 3% of the distance moved. For example, a 100-pixel jump
                // gives 3.
                velocity = Math.hypot(dx, dy) * 0.03f;
                isPenMode = false;
                isSoftPen = true;
            } else {
                velocity = 0;
                isPenMode = (type == MotionEvent.TOOL_TYPE_STYLUS);
            }
        } else if (mode == MODE_PENCIL) {
            velocity = 0;
            isPenMode = (type == MotionEvent.TOOL_TYPE_STYLUS);
        } else if (mode == MODE_WATER_PEN){
            velocity = 0;
            isPenMode = false;
        } else {
            velocity = 0;
        }
        paintWidth *= pageScale;
        c = PenUtils.createCircle(event, velocity, paintWidth, isSoftPen, isPenMode);

        if (penBuilder == null) {
            penBuilder = new BezierBuilder();
            penBuilder.init(lastCircle, c);
        } else {
            penBuilder.addPoint(c);
        }

        // 处理一次MOVE事件是否需要绘制多个点
        double step = 1;
        if (mode == MODE_PEN) {
            step = 1;
        } else if (mode == MODE_PENCIL) {
            Circle endPoint = penBuilder.getPoint(1.0);
            step = (int) endPoint.r;
            if (step < 1) {
                step = 1;
            }
        } else if (mode == MODE_WATER_PEN) {
            Circle endPoint = penBuilder.getPoint(1.0);
            step = (int) (endPoint.r) / 10;
            if (step < 1) {
                step = 1;
            }
        }

        float len = penBuilder.getLength();
        // Samples t = i / len for i below len, so t never reaches 1 and a zero-length curve draws
        // nothing. Each sample is appended to the last stroke and drawn at once.
        for (double i = 0; i < len; i+= step) {
            float t = (float) (i / len);
            Circle bCircle = penBuilder.getPoint(t);
            int size = strokes.size();
            strokes.get(size - 1).getCircles().add(bCircle);
            if (mode == MODE_PEN) {
                cacheCanvas.drawCircle(bCircle.x, bCircle.y, bCircle.r, fillPaint);
            } else if (mode == MODE_PENCIL) {
                RectF rectF = bCircle.getRectF();
                float degree = (float) (1 + Math.random() * 360);
                bCircle.degree = degree;
                float scale = rectF.width() / pencilRect.width();
                Matrix matrix =new Matrix();
                matrix.setRotate(degree, coloredPencilBitmap.getWidth() / 2.0f, coloredPencilBitmap.getHeight() / 2.0f);
                matrix.postScale(scale, scale);
                matrix.postTranslate(bCircle.x, bCircle.y);
                bCircle.matrix = matrix;
                cacheCanvas.drawBitmap(coloredPencilBitmap, matrix, null);
            } else if (mode == MODE_WATER_PEN){
                RectF rectF = bCircle.getRectF();
                cacheCanvas.drawBitmap(coloredWaterPenBitmap, waterPenRect, rectF, null);
            }
            invalidate();
        }
        // Moves lastCircle to the raw touch circle, not to the last sample. The next MOVE then
        // measures its distance from the real touch point.
        lastCircle.setValue(c.page, c.x, c.y, c.r);
    }

    private void startErase(MotionEvent event) {
        // A touch at (100,100) gives the square (80,80)-(120,120).
        RectF erase = new RectF(event.getX() - eraserSize/2f, event.getY() - eraserSize/2f,
                event.getX() + eraserSize/2f, event.getY() + eraserSize/2f);
        removePenPath(strokes, erase);

        lastCircle = new Circle();
        lastCircle.setValue(0, event.getX(), event.getY(), eraserSize / 2f);
    }

    private void continueErase(MotionEvent event) {
        if (lastCircle == null) {
            return;
        }
        RectF lastRectF = lastCircle.getRectF();

        RectF erase = new RectF(event.getX() - eraserSize/2f, event.getY() - eraserSize/2f,
                event.getX() + eraserSize/2f, event.getY() + eraserSize/2f);
        // Unites the square with the previous one, so a fast swipe also erases strokes that lie
        // between two MOVE events.
        erase.union(lastRectF);
        removePenPath(strokes, erase);

        lastCircle.setValue(0, event.getX(), event.getY(), eraserSize / 2f);
    }

    /**
     * 移除与橡皮区域相交的笔迹
     */
    public void removePenPath(List<OneStroke> oneStrokes, RectF eraserRectf) {
        List<OneStroke> erasedStrokes = new ArrayList<>();
        for (int i = 0; i < oneStrokes.size(); i++) {
            OneStroke oneStroke = oneStrokes.get(i);
            for (int j = 0; j < oneStroke.getCircles().size(); j++) {
                Circle circle = oneStroke.getCircles().get(j);
                RectF rectF = circle.getRectF();
                boolean intersects = rectF.intersect(eraserRectf);

                if (intersects) {
                    erasedStrokes.add(oneStroke);

                    // 2：移除笔迹
                    recordOperation(oneStroke, 2);
                    break;
                }
            }
        }
        oneStrokes.removeAll(erasedStrokes);
        if (erasedStrokes.size() > 0) {
            updatePathToCanvas();
        }
    }

    /**
     * 清除所有笔迹
     */
    public void clear() {
        strokes.clear();
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        cleanRecoveryPath();
        invalidate();
    }

    /**
     * 清除撤销和恢复
     */
    public void cleanRecoveryPath() {
        synchronized (lock) {
            Iterator<OperationAnnotation> iterator = undoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation ano = iterator.next();
                if (ano.getAnnotType() == OperationAnnotation.TYPE_PEN) {
                    iterator.remove();
                }
            }

            iterator = redoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation ano = iterator.next();
                if (ano.getAnnotType() == OperationAnnotation.TYPE_PEN) {
                    iterator.remove();
                }
            }

            if (recoveryListener != null) {
                recoveryListener.onRecoveryChange();
            }
        }
    }

    /**
     * Returns null when there are no strokes, when the strokes fall outside boundaryRect, or when
     * bitmap creation fails. Otherwise it sets annotRect as a side effect.
     */
    public Bitmap exportBitmap() {
        Bitmap bitmap = null;
        if (strokes.size() == 0) {
            // 没有笔迹时不导出
            bitmap = null;
        } else {
            // 先把笔迹量化成路径
            Path path = new Path();
            for (int i = 0; i < strokes.size(); i++) {
                for (int j = 0; j < strokes.get(i).getCircles().size(); j++) {
                    OneStroke annoPath = strokes.get(i);
                    Circle c = annoPath.getCircles().get(j);
                    path.addCircle(c.x, c.y, c.r, Path.Direction.CW);
                }
            }

            RectF r = new RectF();
            // Exact bounds of every circle of every stroke, in view pixels.
            path.computeBounds(r, true);
            if (boundaryRect != null) {
                // RectF.intersect clips r to boundaryRect when they overlap, so only the part over
                // the page is exported.
                boolean inside = r.intersect(boundaryRect);
                // Converts view pixels to page units. With a 1000-pixel boundary over a 210-wide
                // region, the ratio is about 4.76; an r.left of 476 with boundary.left at 0
                // becomes 100 units from pageRect.left.
                float scaleRatio = boundaryRect.width() / pageRect.width();

                float scaleW = r.width() / scaleRatio;
                float scaleH = r.height() / scaleRatio;
                float scaleL = (r.left - boundaryRect.left) / scaleRatio;
                float scaleT = (r.top - boundaryRect.top) / scaleRatio;
                annotRect = new RectF(pageRect.left + scaleL, pageRect.top + scaleT,
                        pageRect.left + scaleL + scaleW, pageRect.top + scaleT + scaleH);
                if (!inside) {
                    return null;
                }
            }

            try {
                // The bitmap is 20 pixels wider and taller than the bounds. Since the cache is
                // drawn at minus r.left and minus r.top, the extra space lies to the right and
                // bottom.
                bitmap = Bitmap.createBitmap((int) (r.right - r.left) + 20, (int) (r.bottom - r.top) + 20, Bitmap.Config.ARGB_8888);
            } catch (Exception ex) {
                return bitmap;
            }
            Canvas c = new Canvas(bitmap);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            c.drawBitmap(cacheBitmap, -r.left, -r.top, null);
        }

        return bitmap;
    }

    /**
     * 保存，创建画笔标注
     *
     */
    public OFDAnnotation saveAnnotation() {
        if (ofdView != null) {
            Bitmap bitmap = exportBitmap();
            if (bitmap != null && annotRect != null) {
                List<Integer> ids = new ArrayList<>();
                ids.add(pageIndex);
                // The method returns null whether or not an annotation was added.
                ofdView.addPictureUI(OFDView.MODE_IMMERSE_WRITE,
                        ids,
                        annotRect.left, annotRect.top,
                        100, annotRect, bitmap);
                ofdView.saveAnnotationModel();
                ofdView.post(new Runnable() {
                    @Override
                    public void run() {
                        ofdView.disappearAnnotationOperation();
                    }
                });
            }
        }
        return null;
    }

    /**
     * 记录笔迹操作，用于撤销和恢复
     * @param annoPath
     * @param state 1：新增笔迹，2：移除笔迹
     */
    private void recordOperation(OneStroke annoPath, int state) {
        synchronized (lock) {
            // 首先清除恢复途径
            Iterator<OperationAnnotation> iterator = redoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation ano = iterator.next();
                if (ano.getAnnotType() == OperationAnnotation.TYPE_PEN) {
                    iterator.remove();
                }
            }
            OperationAnnotation operation = null;
            if (state == 1) {
                operation = new OperationAnnotation(OFDView.ANNOT_ADD, OperationAnnotation.TYPE_PEN);
                List<OneStroke> paths = new ArrayList<>();
                paths.add(annoPath);
                operation.setAfterPaths(paths);
            } else if (state == 2) {
                operation = new OperationAnnotation(OFDView.ANNOT_DELETE, OperationAnnotation.TYPE_PEN);
                List<OneStroke> paths = new ArrayList<>();
                paths.add(annoPath);
                operation.setPrePaths(paths);
            }
            if (operation != null) {
                undoList.add(operation);
                if (recoveryListener != null) {
                    recoveryListener.onRecoveryChange();
                }
            }
        }
    }

    /**
     * Counts entries of every annotation type, not only pen entries.
     */
    public boolean isEmptyUndo() {
        boolean empty;
        synchronized (lock) {
            empty = undoList.size() == 0;
        }
        return empty;
    }

    public boolean isEmptyRedo() {
        boolean empty;
        synchronized (lock) {
            empty = redoList.size() == 0;
        }
        return empty;
    }

    /**
     * 撤销
     */
    public void undo() {
        synchronized (lock) {
            if (undoList.size() > 0) {
                OperationAnnotation operation = undoList.get(undoList.size() - 1);
                if (operation.getModifyType() == OFDView.ANNOT_ADD) {
                    List<OneStroke> paths = operation.getAfterPaths();
                    if (paths == null) {
                        return;
                    }
                    strokes.removeAll(paths);
                    undoList.remove(operation);
                    redoList.add(operation);
                } else if (operation.getModifyType() == OFDView.ANNOT_DELETE) {
                    List<OneStroke> paths = operation.getPrePaths();
                    if (paths == null) {
                        return;
                    }
                    strokes.addAll(paths);
                    undoList.remove(operation);
                    redoList.add(operation);
                }

                updatePathToCanvas();
                if (recoveryListener != null) {
                    recoveryListener.onRecoveryChange();
                }
            }
        }
    }

    /**
     * 恢复
     */
    public void redo() {
        synchronized (lock) {
            if (redoList.size() > 0) {
                OperationAnnotation operation = redoList.get(redoList.size() - 1);
                if (operation.getModifyType() == OFDView.ANNOT_ADD) {
                    List<OneStroke> paths = operation.getAfterPaths();
                    if (paths == null) {
                        return;
                    }
                    strokes.addAll(paths);
                    redoList.remove(operation);
                    undoList.add(operation);
                } else if (operation.getModifyType() == OFDView.ANNOT_DELETE) {
                    List<OneStroke> paths = operation.getPrePaths();
                    if (paths == null) {
                        return;
                    }
                    strokes.removeAll(paths);
                    redoList.remove(operation);
                    undoList.add(operation);
                }

                updatePathToCanvas();

                if (recoveryListener != null) {
                    recoveryListener.onRecoveryChange();
                }
            }
        }
    }

    /**
     * Saves the old scale and offset before openImmerseWrite recomputes boundaryRect, because
     * rescaleStrokes needs both the old and the new mapping. It requires boundaryRect to be set by
     * an earlier open.
     */
    public void refresh() {
        if (ofdView != null && pageRect != null) {
            lastScale = boundaryRect.width() / pageRect.width();
            lastOffsetX = boundaryRect.left;
            lastOffsetY = boundaryRect.top;
            openImmerseWrite(ofdView, pageIndex, pageRect);
            rescaleStrokes();
            updatePathToCanvas();
        }
    }
    /**
     * Maps each circle back to region units and then out into the new boundary. With an old scale
     * of 4 and offset (0,293), the point (100,693) becomes (25,100); a new scale of 5 and offset
     * (50,0) gives (175,500). Stored pencil matrices are cleared because they hold the old
     * positions.
     */
    private void rescaleStrokes() {
        float newScale = boundaryRect.width() / pageRect.width();
        float newOffsetX = boundaryRect.left;
        float newOffsetY = boundaryRect.top;
        for (int i = 0; i < strokes.size(); i++) {
            OneStroke annoPath = strokes.get(i);
            for (int j = 0; j < annoPath.getCircles().size(); j++) {
                Circle circle = annoPath.getCircles().get(j);
                circle.offset(-lastOffsetX, -lastOffsetY);
                circle.scale(1 / lastScale);
                circle.scale(newScale);
                circle.offset(newOffsetX, newOffsetY);
                circle.matrix = null;
            }
        }
    }

    /**
     * 把笔迹更新到画布上，撤销、恢复、橡皮擦除都会调用到这个方法，以保持画布上的笔迹同步
     */
    public void updatePathToCanvas() {
        ArrayList<OneStroke> strokesCopy = new ArrayList<OneStroke>();
        strokesCopy.addAll(strokes);
        changeVersion++;
        strokeTask.updatePaths(0, strokesCopy, changeVersion);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            Logger.log("HandWriteView", "onDetachedFromWindow: ");
            executor.shutdown();
            if (strokeTask != null) {
                strokeTask.cancel(true);
            }

            CommonUtils.recycleBitmap(cacheBitmap);
            CommonUtils.recycleBitmap(bitmapModify);
            CommonUtils.recycleBitmap(pencilBitmap);
            CommonUtils.recycleBitmap(waterPenBitmap);
            CommonUtils.recycleBitmap(coloredPencilBitmap);
            CommonUtils.recycleBitmap(coloredWaterPenBitmap);
            CommonUtils.recycleBitmap(renderedBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Notified after each change to the undo or redo lists, including clears.
     */
    public void setOnRecoveryChangeListener(OnRecoveryChangeListener listener) {
        this.recoveryListener = listener;
    }
}
