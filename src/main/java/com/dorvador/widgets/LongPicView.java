/*
 * Shows the selected pages of a document as one vertical strip, scaled to a target width, lets the
 * user scroll and fling it vertically, and can export the whole strip to one image file. A
 * Configurator stores the listeners, width and page selection, then load() recycles the view and
 * starts a DecodingAsyncTask. That task waits for the view size, opens the document, reads page
 * sizes and builds pageLayouts; openComplete then starts the RenderingAsyncTask and clamps the
 * offsets. Every offset change requests the visible pages, whose bitmaps come back on the UI
 * thread into CacheManager for onDraw to paint. pageSizes, pageLayouts, selectedPages, zoom and
 * the offsets are shared by all of these paths.
 */
package com.dorvador.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dorvador.ofdview.Constants;
import com.dorvador.ofdview.source.FileDocumentSource;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnLoadCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 导出长图 View
 */
public class LongPicView extends RelativeLayout implements GestureDetector.OnGestureListener, OnOpenCompleteListener, OnOpenErrorListener {

    /**
     * 是否已经回收
     */
    private boolean recycled = false;

    /**
     * 位图绘制过滤（抗锯齿）
     */
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Runs only while a fling is active; stopFling cancels it and sets it back to null.
     */
    private ValueAnimator flingAnimator;

    /**
     * Feeds onDown, onScroll and onFling below; it is only consulted once a document is set.
     */
    private GestureDetector gestureDetector;

    /**
     * Computes fling positions that the fling animator samples each frame; it uses flywheel mode
     * and a low friction set in init.
     */
    private Scroller scroller;

    /**
     * Holds the rendered page bitmaps that onDraw paints and that exportPicture reuses.
     */
    private CacheManager cacheManager;

    /**
     * Null until openComplete, so touch events are not consumed before a document is open.
     */
    private Document document;


    /**
     * The background render loop, created anew by each openComplete and stopped by recycle.
     */
    public RenderingAsyncTask mRenderingAsyncTask;

    /**
     * The open-and-measure step of the current load; recycle cancels it.
     */
    private DecodingAsyncTask decodingTask;

    /**
     * Cached thread pool that runs both async tasks; it is null in edit mode and shut down when
     * the view is detached.
     */
    private ExecutorService executor;

    /**
     * 背景颜色
     */
    private int backgroundColor = Color.WHITE;
    /**
     * 页面背景颜色
     */
    protected int pageBackgroundColor = Color.WHITE;

    /**
     * 窗口大小是否已确定，解码前需等待
     */
    public boolean mIsOnsizeChange = false;

    /**
     * 页面宽高
     */
    private Map<Integer, float[]> pageSizes = new HashMap<>();
    /**
     * 页面宽度，高度，顶部偏移
     */
    private Map<Integer, float[]> pageLayouts = new HashMap<>();

    /**
     * Page ids in display order. Positions in this list are the "index" values used by
     * findPageIndex, getPageId and currentIndex, while the ids are the keys of pageSizes and
     * pageLayouts. If it is null or empty at decode time, it is filled with every page of the
     * document.
     */
    private List<Integer> selectedPages;

    /**
     * 页间距
     */
    private float pageSpacing;

    /**
     * 是否需要关闭 document 对象
     */
    private boolean shouldCloseDocument;

    /**
     * 缩放比例
     */
    private float zoom;

    /**
     * 当前页码
     */
    private int currentIndex;


    /**
     * Called from openComplete after the render loop has started.
     */
    private OnLoadCompleteListener loadCompleteListener;

    /**
     * Receives decode failures forwarded by onError.
     */
    private OnErrorListener errorListener;

    /**
     * Set by each exportPicture call and read by exportHandler, so a later export replaces the
     * listener of an earlier one.
     */
    private OnExportListener exportListener;

    /**
     * 总高度
     */
    private float totalHeight;

    /**
     * 是否允许缩放
     */
    private boolean enabledScale = true;

    /**
     * 屏幕 dpi
     */
    private float dpi = 96;

    /**
     * 缩放比例
     */
    private float fitScale;

    /**
     * Width in pixels of the exported strip and the unit of pageLayouts; setWidth changes it, and
     * zoom maps it onto the measured view width.
     */
    private float targetWidth = 1080;

    /**
     * 根据 offset 将页面内容移动到 view 的指定位置
     */
    private float offsetX = 0;
    /**
     * Vertical translation in screen pixels; updateOffset keeps it at or below 0 when the strip is
     * taller than the view.
     */
    private float offsetY = 0;

    // 是否固定缩放比例
    private boolean fixedScale = false;


    /**
     * Increasing stamp. Each request and each export render takes a new value, so the cache can
     * evict the page that was least recently requested.
     */
    private long cacheCounter = 0;

    /**
     * All constructors end here, so init runs exactly once per instance.
     */
    public LongPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LongPicView(Context context) {
        this(context, null);
    }

    public LongPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up drawing, gestures, the scroller and the cache. The executor and the screen dpi are
     * only set outside edit mode.
     */
    private void init() {
        //硬件加速开启
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Adds anti-aliasing and bitmap filtering to every draw, because page bitmaps are
        // stretched into their layout boxes.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        gestureDetector = new GestureDetector(getContext(), this);

        scroller = new Scroller(getContext(), null, true);
        // A friction of 0.005 makes flings travel far before stopping.
        scroller.setFriction(0.005f);

        cacheManager = new CacheManager();

        if (!isInEditMode()) {
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            executor = Executors.newCachedThreadPool();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Replaces the default of 96 with the real density; renderPage uses it to size page
            // bitmaps.
            dpi = displayMetrics.densityDpi;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // DecodingAsyncTask spins until this is true, because zoom and the centring of the strip
        // depend on the measured size.
        mIsOnsizeChange = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no document, the event is reported as not handled.
        return document != null && gestureDetector.onTouchEvent(event);
    }

    /**
     * Paints the background, then, unless the view is recycled, shifts the canvas by the scroll
     * offsets and draws every cached page; drawPart skips the pages that are off screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) return;
        canvas.setDrawFilter(drawFilter);
        Drawable bg = getBackground();
        if (bg == null) {
            canvas.drawColor(backgroundColor);
        } else {
            bg.draw(canvas);
        }
        // The check comes after the background, so a recycled view still clears to its background
        // colour.
        if (recycled) return;
        float currentXOffset = offsetX;
        float currentYOffset = offsetY;
        canvas.translate(currentXOffset, currentYOffset);
        for (PageBitmap part : cacheManager.getThumbnails()) {
            drawPart(canvas, part, false);
        }

        // Undoes the shift so later drawing on this canvas is not offset.
        canvas.translate(-currentXOffset, -currentYOffset);
    }

    /**
     * Draws one page bitmap stretched into its layout box. With export the scale is 1, so
     * coordinates are in targetWidth pixels; otherwise they are scaled by zoom. Example:
     * targetWidth 1080, layout width 1000 and zoom 0.5 give an x shift of (1080 − 1000) / 2 × 0.5
     * = 20, and a top of 1527.4 becomes 763.7.
     */
    public void drawPart(Canvas canvas, PageBitmap part, boolean export) {
        Bitmap contentBitmap = part.getBitmap();
        if (contentBitmap == null || contentBitmap.isRecycled()) {
            return;
        }
        float localTranslationX = 0;
        float localTranslationY = 0;

        // A page without a layout entry, for example after recycle cleared it, is not drawn.
        float[] zoomWh = pageLayouts.get(part.getPage());
        if (zoomWh == null) {
            return;
        }
        float zoomPageWidth = zoomWh[0];
        float zoomPageHeight = zoomWh[1];
        float scale = export ? 1 : zoom;
        // With fixedScale set, the page is drawn at the canvas origin, without centring or a top
        // offset.
        if (!fixedScale) {

            // Centres pages narrower than the widest page inside targetWidth.
            localTranslationX = ((targetWidth - zoomPageWidth) / 2L) * scale;

            // The top is the one copied from the layout when the page was requested.
            localTranslationY = part.getTop() * scale;
        }
        canvas.translate(localTranslationX, localTranslationY);

        // The whole bitmap is mapped onto the layout size, so the bitmap resolution need not match
        // the size on screen.
        Rect srcRect = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
        RectF dstRect = new RectF(0, 0, zoomPageWidth * scale, zoomPageHeight * scale);

        // offsetX and offsetY are added because onDraw already shifted the canvas, so the test
        // below works in view coordinates.
        float translationX = offsetX + localTranslationX;
        float translationY = offsetY + localTranslationY;
        // Skips pages lying wholly outside the measured view, but never during export. The local
        // shift must be undone before returning, because the same canvas is used for the next
        // page.
        if (!export && (dstRect.left + translationX >= getMeasuredWidth() || dstRect.right + translationX <= 0
                || dstRect.top + translationY >= getMeasuredHeight() || dstRect.bottom + translationY <= 0)) {
            canvas.translate(-localTranslationX, -localTranslationY);
            return;
        }
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            try {
                // Catching here keeps one failing draw, such as a bitmap recycled by another
                // thread between the check and the draw, from aborting the rest of the frame or
                // export.
                canvas.drawBitmap(contentBitmap, srcRect, dstRect, null);
            } catch (RuntimeException er) {
                er.printStackTrace();
            }
        }
        // Restores the canvas for the next page.
        canvas.translate(-localTranslationX, -localTranslationY);
    }


    /**
     * Stores the colour and redraws.
     */
    public void setPageBackgroundColor(int pageBackgroundColor) {
        this.pageBackgroundColor = pageBackgroundColor;
        refresh();
    }

    public void setEnabledScale(boolean enabledScale) {
        this.enabledScale = enabledScale;
    }

    private void refresh() {
        invalidate();
    }


    /**
     * Precondition: the view must be recycled, which Configurator.load ensures by calling recycle
     * first. Decoding then runs on the executor and reports back through openComplete or onError.
     */
    private void loadSource(DocumentSource docSource) {
        if (!recycled) {
            throw new IllegalStateException("Don't call load on a OFD View without recycling it first.");
        }
        recycled = false;


        decodingTask = new DecodingAsyncTask(docSource, this, this);
        decodingTask.executeOnExecutor(executor);
    }

    /**
     * Same as loadSource, but for a document the caller already has.
     */
    private void loadDocument(Document document) {
        if (!recycled) {
            throw new IllegalStateException("Don't call load on a OFD View without recycling it first.");
        }
        recycled = false;

        decodingTask = new DecodingAsyncTask(document, this, this);
        decodingTask.executeOnExecutor(executor);
    }


    /**
     * Runs on the UI thread from DecodingAsyncTask.onPostExecute. The render loop must exist
     * before updateOffset, because updateOffset ends in requestPage, which queues work on it.
     */
    @Override
    public void openComplete(Document document) {
        this.document = document;

        mRenderingAsyncTask = new RenderingAsyncTask();
        mRenderingAsyncTask.executeOnExecutor(executor);
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete();
        }

        // Example: a measured width of 540 with targetWidth 1080 gives a zoom of 0.5.
        zoom = getMeasuredWidth() / targetWidth;

        updateOffset(0, 0);
    }

    /**
     * Converts the top and bottom edges of the view into layout units by dividing by zoom.
     * Example: offsetY −800, height 1200 and zoom 0.5 give y = 1600 for the first page and y =
     * 4000 for the last. The current page is queued first, so within this batch it is rendered
     * first.
     */
    private void requestVisiblePages() {
        int firstPage = findPageIndex(Math.abs(offsetY / zoom));
        int lastPage = findPageIndex(Math.abs((offsetY - getMeasuredHeight()) / zoom));

        if (firstPage == -1 || lastPage == -1) return;
        requestPage(getCurrentIndex());
        for (int i = firstPage; i < lastPage + 1; i++) {
            if (i != getCurrentIndex()) {
                requestPage(i);
            }
        }
    }

    /**
     * Each call takes a new cacheCounter value. If the page is already cached, containsThumbnail
     * gives it that newer order and nothing is rendered. Otherwise a render at targetWidth is
     * queued with the layout top; a page that is already queued is ignored by addRenderingTask and
     * keeps its older order.
     */
    private void requestPage(int index) {
        cacheCounter++;
        int page = getPageId(index);
        float[] wht = pageLayouts.get(page);
        if (wht == null) {
            return;
        }
        if (cacheManager.getPartIfContained(page, cacheCounter)) {
            return;
        }
        mRenderingAsyncTask.addRenderingTask(page, targetWidth, wht[2], cacheCounter);
    }

    private int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Binary search over positions in selectedPages, using each page's band from its top to top +
     * height + pageSpacing in layout units. Example: two pages with tops 0 and 1527.4 and heights
     * of 1527.4, and y = 2000: the middle is 0, y is past 1527.4, so start becomes 1; the middle
     * is then 1 with a band of 1527.4 to 3054.8, so the result is 1.
     */
    private int findPageIndex(float y) {
        int start = 0;
        int end = getPageCount() - 1;
        float bottom = 0;
        while (start <= end) {
            int pageIndex = (start + end) / 2;
            int pageId = getPageId(pageIndex);
            float[] wht = pageLayouts.get(pageId);
            if (wht == null) {
                // A missing layout ends the search, and the checks below decide the result.
                break;
            }
            float top = wht[2];
            bottom = top + wht[1] + pageSpacing;
            //在下方
            if (y > bottom) {
                start = pageIndex + 1;
            }
            //在上方
            else if (y < top) {
                end = pageIndex - 1;
            } else {
                return pageIndex;
            }
        }
        // A y below the last band returns the last position; for y = 5000 in the example, end is 1
        // when the loop stops. Every other miss returns 0.
        if (start > end && y > bottom) {
            return end;
        }
        return 0;
    }

    /**
     * 导出长图的回调
     */
    public interface OnExportListener {

        /**
         * 导出完成
         */
        void exportFinish(String exportPath);

    }

    /*
     * 导出处理
     */
    public synchronized void exportPicture(String exportPath, Bitmap.CompressFormat format, int quality, OnExportListener onExportListener) {
        // Without a document nothing happens and no callback is made.
        if (document == null) {
            return;
        }
        this.exportListener = onExportListener;
        // All rendering and saving runs on this new thread; results return to the UI thread
        // through exportHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    // One ARGB_8888 bitmap for the whole strip, 4 bytes per pixel: 1080 × 3054
                    // takes about 13.2 MB. Running out of memory is reported as failure, with
                    // message 0.
                    bitmap = Bitmap.createBitmap((int) targetWidth, (int) totalHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    exportHandler.sendEmptyMessage(0);
                    return;
                }
                Canvas canvas = new Canvas(bitmap);
                // Pages already on screen are drawn first from the cache, at export scale 1.
                List<PageBitmap> thumbnails = cacheManager.getThumbnails();
                List<Integer> cachePages = new ArrayList<>();
                if (thumbnails != null) {
                    for (int i = 0; i < thumbnails.size(); i++) {
                        // If the view is recycled mid-export, the thread returns and no callback
                        // is made.
                        if (recycled) return;
                        PageBitmap pageBitmap = thumbnails.get(i);
                        cachePages.add(pageBitmap.page);
                        drawPart(canvas, pageBitmap, true);
                    }
                }
                // The screen cache is emptied before the remaining pages are rendered;
                // exportHandler later requests the visible pages again.
                cacheManager.recycle();

                // Selected pages that were not cached are rendered one by one on this thread at
                // targetWidth and drawn directly.
                List<Integer> noCachePages = new ArrayList<>();
                noCachePages.addAll(selectedPages);
                noCachePages.removeAll(cachePages);
                for (int i = 0; i < noCachePages.size(); i++) {
                    if (recycled) return;
                    int pageId = noCachePages.get(i);
                    Bitmap render = renderPage(pageId, targetWidth);
                    if (render != null) {
                        float[] wht = pageLayouts.get(pageId);
                        // A page without a layout ends the export without any message being sent.
                        if (wht == null) {
                            return;
                        }
                        cacheCounter++;
                        PageBitmap pageBitmap = new PageBitmap(pageId, render, wht[2], cacheCounter);
                        drawPart(canvas, pageBitmap, true);
                    }
                }
                if (recycled) return;
                // An empty path from saveBitmap is treated as failure and sent as message 0.
                String path = CommonUtils.saveBitmap(exportPath, format, quality, bitmap);
                if (!TextUtils.isEmpty(path)) {
                    // Success is message 1, with the saved path in obj.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = path;
                    exportHandler.sendMessage(message);
                } else {
                    exportHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Counts selected pages, not document pages; selectedPages must be set, which decoding
     * ensures.
     */
    private int getPageCount() {
        return selectedPages.size();
    }

    private int getPageId(int currentIndex) {
        return selectedPages.get(currentIndex);
    }

    /**
     * Runs on the UI thread from onProgressUpdate; caching may evict older bitmaps, then the view
     * redraws.
     */
    private void cachePageBitmap(PageBitmap pageBitmap) {
        cacheManager.cacheThumbnail(pageBitmap);
        refresh();
    }


    /**
     * Returning true keeps the detector sending the scroll and fling events of this gesture; a new
     * touch also stops any running fling.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        stopFling();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }


    /**
     * Scrolling is vertical only. distanceY is positive when the finger moves up, so subtracting
     * it moves the content up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        updateOffset(offsetX, offsetY - distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * X is fixed to 0. The Y range extends 10000 pixels past both ends of the strip, and
     * updateOffset clamps every frame. Example: a strip 3054.8 tall, zoom 0.5 and a view 1200 tall
     * give minY = −1527.4 + 1200 − 10000, or −10327.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        startFlingAnimation((int) offsetX, (int) offsetY, (int) velocityX, (int) velocityY,
                0, 0, (int) (-getPageTop(getPageCount()) * zoom + getMeasuredHeight() - 10000), 10000);
        return false;
    }

    /**
     * Every scroll, fling frame and openComplete passes through here: it clamps both offsets,
     * updates the current page, redraws and requests the visible pages. While the width matches
     * the one zoom was computed from, offX is 0, so offsetX always ends at 0.
     */
    private void updateOffset(float offsetX, float offsetY) {
        if (offsetX > 0) {
            offsetX = 0;
        }
        float offX = getMeasuredWidth() - targetWidth * zoom;
        if (offX <= 0) {
            if (offsetX < offX) {
                offsetX = offX;
            }
        } else {
            offsetX = 0;
        }
        // A strip shorter than the view is centred. Example: 1527.4 × 0.5 = 763.7 in a view 1200
        // tall gives offsetY = 218.15.
        if (getPageTop(getPageCount()) * zoom < getMeasuredHeight()) {
            offsetY = (getMeasuredHeight() - getPageTop(getPageCount()) * zoom) / 2f;
        } else {
            // Otherwise the offset stays between the view height minus the scaled strip height and
            // 0, so neither end can be pulled past the view edge.
            if (offsetY > 0) {
                offsetY = 0;
            } else if (getPageTop(getPageCount()) * zoom + offsetY < getMeasuredHeight()) {
                offsetY = -getPageTop(getPageCount()) * zoom + getMeasuredHeight();
            }
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updateIndex();
        refresh();
        requestVisiblePages();
    }

    /**
     * Returns the layout top of a position. For a position equal to the page count, it returns the
     * bottom of the last page, which callers use as the strip height. A missing layout yields 0.
     */
    private float getPageTop(int index) {
        float top = 0;
        if (index < getPageCount()) {
            float[] wht = pageLayouts.get(getPageId(index));
            if (wht != null) {
                top = wht[2];
            }
        } else {
            float[] wht = pageLayouts.get(getPageId(index - 1));
            if (wht != null) {
                top = wht[2] + wht[1];
            }
        }
        return top;
    }

    /**
     * 开始惯性动画
     */
    public void startFlingAnimation(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        stopFling();
        flingAnimator = ValueAnimator.ofFloat(0, 1);
        FlingAnimation flingAnim = new FlingAnimation();
        flingAnimator.addUpdateListener(flingAnim);
        flingAnimator.addListener(flingAnim);
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        flingAnimator.setDuration(scroller.getDuration());
        flingAnimator.start();
    }

    /**
     * Forcing the scroller to finish makes any update that is still pending return early.
     */
    public void stopFling() {
        if (flingAnimator != null) {
            scroller.forceFinished(true);
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Only the update callback does work; the lifecycle callbacks are empty.
     */
    class FlingAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // After the scroller finishes, any remaining frames are ignored.
            if (scroller.isFinished()) {
                return;
            }
            scroller.computeScrollOffset();
            float currY = scroller.getCurrY();
            // Only Y comes from the scroller; X keeps the current offset.
            updateOffset(offsetX, currY);
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that built the view. Message 1 reports
     * the saved path; message 0 reports failure as null. If the view is recycled, no callback is
     * made.
     */
    Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (recycled) return;
            // The export emptied the screen cache, so the visible pages are rendered again.
            requestVisiblePages();
            String result = null;
            if (msg.what == 1) {
                result = (String) msg.obj;
            }
            if (exportListener != null) {
                exportListener.exportFinish(result);
            }
        }
    };


    /**
     * Decode failures arrive here on the UI thread and are forwarded to the error listener, if one
     * is set.
     */
    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        if (errorListener != null) {
            errorListener.onError(t);
        }
    }

    /**
     * Stops rendering and decoding, frees the cached bitmaps, resets offsets and scale, clears
     * sizes and layouts, and marks the view recycled so that it can load again. selectedPages and
     * document are kept, so a later load without setSelectPages reuses the previous selection.
     */
    public void recycle() {
        if (mRenderingAsyncTask != null) {
            mRenderingAsyncTask.removeAllTasks();
            // cancel(true) interrupts the worker, so a waitForTask in progress returns false and
            // the loop ends.
            mRenderingAsyncTask.cancel(true);
        }
        if (decodingTask != null) {
            decodingTask.cancel(true);
        }
        cacheManager.recycle();
        offsetX = 0;
        offsetY = 0;
        fitScale = 0;
        fixedScale = false;
        pageSizes.clear();
        pageLayouts.clear();
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Picks the page under the vertical centre of the view. Example: offsetY −800, height 1200 and
     * zoom 0.5 give y = |(−800 − 600) / 0.5| = 2800, which is position 1 in the two-page example.
     * Any exception leaves currentIndex unchanged.
     */
    public void updateIndex() {
        try {
            int index = findPageIndex(Math.abs((offsetY - getMeasuredHeight() / 2f) / zoom));
            if (index >= 0 && index <= getPageCount() - 1 && index != getCurrentIndex()) {
                currentIndex = index;
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Called when the view is removed from the window
     */
    @Override
    protected void onDetachedFromWindow() {
        // Order: stop the fling, stop the executor from accepting tasks, cancel the running tasks
        // and free the bitmaps, then close the document if this view owns it.
        try {
            Logger.log("LongPicView", "onDetachedFromWindow: ");
            stopFling();

            executor.shutdown();
            recycle();
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 关闭操作
     */
    public void close() {
        // Only documents opened through fromFile are closed here; ones passed to fromDocument stay
        // open.
        if (shouldCloseDocument && getDocument() != null) {
            getDocument().close();
        }
    }

    /**
     * The view opens this file itself and therefore owns the document.
     */
    public Configurator fromFile(File file, String fileType) {
        shouldCloseDocument = true;
        return new Configurator(new FileDocumentSource(file, fileType, getContext()));
    }

    /**
     * The caller keeps ownership of this document.
     */
    public Configurator fromDocument(Document document) {
        shouldCloseDocument = false;
        return new Configurator(document);
    }

    /**
     * Each setter writes straight to the view at once; load() then recycles the view and starts
     * decoding.
     */
    public class Configurator {
        private DocumentSource documentSource;
        private Document document;

        private Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        private Configurator(Document document) {
            this.document = document;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            LongPicView.this.loadCompleteListener = onLoadCompleteListener;
            return this;
        }


        public Configurator onError(OnErrorListener onErrorListener) {
            LongPicView.this.errorListener = onErrorListener;
            return this;
        }

        public Configurator pageBackgroundColor(int color) {
            LongPicView.this.setPageBackgroundColor(color);
            return this;
        }

        /**
         * Must be called before load, because decoding computes fitScale and the layouts from
         * targetWidth.
         */
        public Configurator setWidth(int maxWidth) {
            LongPicView.this.targetWidth = maxWidth;
            return this;
        }

        /**
         * Stores the list object itself; if it is empty when decoding runs, decoding fills it with
         * every page.
         */
        public Configurator setSelectPages(List<Integer> pages) {
            LongPicView.this.selectedPages = pages;
            return this;
        }


        public Configurator enabledScale(boolean enable) {
            LongPicView.this.setEnabledScale(enable);
            return this;
        }

        /**
         * When both a document and a source are set, the document is used; with neither set, the
         * view is only recycled.
         */
        public void load() {
            recycle();
            if (this.document != null) {
                loadDocument(document);
            } else {
                if (this.documentSource != null) {
                    loadSource(documentSource);
                }
            }
        }
    }

    /**
     * 页面处理类
     */
    class PageBitmap {
        /**
         * A page id, the same key used by pageLayouts.
         */
        int page;

        /**
         * Set to null when the cache evicts or recycles this entry.
         */
        Bitmap bitmap;
        // 顶部坐标
        float top;
        // 缓存顺序
        long cacheOrder;

        /**
         * A cache order of 0 is used only for lookup keys in containsThumbnail.
         */
        public PageBitmap(int page, Bitmap bitmap, float top, long cacheOrder) {
            this.page = page;
            this.bitmap = bitmap;
            this.top = top;
            this.cacheOrder = cacheOrder;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public float getTop() {
            return top;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public long getCacheOrder() {
            return cacheOrder;
        }

        public void setCacheOrder(long cacheOrder) {
            this.cacheOrder = cacheOrder;
        }
    }

    /**
     * A long-running loop that renders the head of the queue one page at a time and publishes each
     * bitmap to the UI thread.
     */
    public class RenderingAsyncTask extends AsyncTask<Void, PageBitmap, Void> {
        /**
         * The list also serves as the monitor for wait and notify between addRenderingTask and the
         * loop.
         */
        private final List<RenderingTask> renderingTasks = Collections.synchronizedList(new ArrayList<>());

        /**
         * A page already in the queue is ignored; otherwise the task is appended and the loop is
         * woken.
         */
        public void addRenderingTask(int page, float width, float top, long cacheOrder) {
            RenderingTask task = new RenderingTask(page, width, top, cacheOrder);

            synchronized (renderingTasks) {
                for (RenderingTask renderingTask : renderingTasks) {
                    if (renderingTask.equals(task)) {
                        return;
                    }
                }
            }

            renderingTasks.add(task);
            wakeUp();
        }

        /**
         * The head is only read, not removed, while it renders, so a duplicate request for that
         * page is still ignored. The task is removed afterwards, and a failed removal means
         * removeAllTasks ran in the meantime, so the bitmap is dropped and recycled.
         */
        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                RenderingTask renderingTask;

                synchronized (renderingTasks) {
                    if (renderingTasks.isEmpty()) {
                        if (!waitForTask() || isCancelled()) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    renderingTask = renderingTasks.get(0);
                }

                // A defensive skip; the loop retries on the next pass.
                if (renderingTask == null) {
                    continue;
                }

                PageBitmap pageBitmap = renderTask(renderingTask);

                if (pageBitmap != null) {
                    // remove returns false if the queue was cleared during rendering.
                    if (renderingTasks.remove(renderingTask)) {
                        publishProgress(pageBitmap);
                    } else {
                        CommonUtils.recycleBitmap(pageBitmap.getBitmap());
                    }
                } else {
                    // A page that renders nothing is dropped, so the pages queued behind it are
                    // still rendered.
                    renderingTasks.remove(renderingTask);
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread, where the cache and the view may be touched.
         */
        @Override
        protected void onProgressUpdate(PageBitmap... part) {
            onPageRendered(part);
        }

        protected void onPageRendered(PageBitmap... part) {
            cachePageBitmap(part[0]);
        }

        /**
         * Waits until new task is available.
         *
         * @return {@code true}, if new task is available, should continue running task,
         * {@code false} should end task executing;
         */
        private boolean waitForTask() {
            try {
                synchronized (renderingTasks) {
                    renderingTasks.wait();
                }
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        /**
         * Returns null when the task is cancelled or rendering yields no bitmap.
         */
        private PageBitmap renderTask(final RenderingTask renderingTask) {
            PageBitmap pageBitmap = null;
            if (!isCancelled()) {
                Bitmap bitmap = renderPage(renderingTask.page, renderingTask.width);
                if (bitmap != null) {
                    pageBitmap = new PageBitmap(renderingTask.page, bitmap, renderingTask.top, renderingTask.cacheOrder);
                }
            }
            return pageBitmap;
        }

        /**
         * A render in progress finishes, but its result is then discarded by the remove check.
         */
        public void removeAllTasks() {
            synchronized (renderingTasks) {
                renderingTasks.clear();
            }
        }

        /**
         * Wakes the single worker if it is waiting.
         */
        public void wakeUp() {
            synchronized (renderingTasks) {
                renderingTasks.notify();
            }
        }

        /**
         * Equality uses only the page, so two requests for one page count as duplicates whatever
         * their width, top or order.
         */
        private class RenderingTask {
            int page;
            float width;
            float top;
            long cacheOrder;

            RenderingTask(int page, float width, float top, long cacheOrder) {
                this.page = page;
                this.width = width;
                this.top = top;
                this.cacheOrder = cacheOrder;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                if (obj == null || getClass() != obj.getClass()) return false;
                RenderingTask that = (RenderingTask) obj;
                return page == that.page;
            }

            @Override
            public int hashCode() {
                return Objects.hash(page);
            }
        }
    }


    /**
     * pt treats the page width as millimetres at the screen dpi (25.4 mm per inch). Both branches
     * give pt × sc equal to the layout width: targetWidth when fixedScale is set, fitScale × width
     * otherwise. Example: dpi 440, width 210 and fitScale 1080/210 give pt ≈ 3637.8 and sc ≈
     * 0.2969.
     */
    private Bitmap renderPage(int page, float pdTargetWidth) {
        if (document == null) {
            return null;
        }
        float[] pageWh = pageSizes.get(page);
        if (pageWh == null) {
            return null;
        }
        float width = pageWh[0];
        float pt = (dpi * width) / 25.4f;
        float sc;
        if (fixedScale) {
            sc = pdTargetWidth / pt;
        } else {
            sc = (fitScale * width) / pt;
        }
        Bitmap bitmap = null;
        try {
            // A closed document or a failing render yields null, which callers skip.
            if (document.isOpen()) {

                bitmap = document.renderPageBitmap(page, null, dpi, sc, null, "#ffffff");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Cache of rendered page bitmaps, ordered by cache order
     */
    public class CacheManager {

        private final Object lock = new Object();

        /**
         * Ordered by ascending cacheOrder, so poll removes the page requested longest ago.
         */
        private final PriorityQueue<PageBitmap> thumbnailQueue;

        private final PagePartComparator comparator = new PagePartComparator();

        /**
         * A third of the maximum heap, truncated to int; eviction starts at half of this, so at
         * one sixth of the heap. Example: a 256 MiB heap gives a threshold of about 42.7 MiB.
         */
        int maxMemory = (int) Runtime.getRuntime().maxMemory();

        int cacheLimit = maxMemory / 3;

        public CacheManager() {
            // The constant only sets the initial capacity; the byte limit bounds the queue size.
            thumbnailQueue = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
        }

        /**
         * @param bitmaps to required to allocate bytes,
         * @return a bytes size of allocated memory for  collection bitmaps
         */
        private int totalBytes(PriorityQueue<PageBitmap> bitmaps) {
            // Entries whose bitmap is null are skipped; the sum is taken again on every eviction
            // step.
            int allocationByteCount = 0;
            for (PageBitmap part : bitmaps) {
                if (part.getBitmap() != null) {
                    allocationByteCount += part.getBitmap().getAllocationByteCount();
                }
            }
            return allocationByteCount;
        }

        /**
         * Cache the thumbnail.
         * Old bitmaps will also be recycled if bitmaps cache limit is reached.
         *
         * @param pagePart the tile to cache
         */
        public void cacheThumbnail(PageBitmap pagePart) {
            synchronized (thumbnailQueue) {
                // Eviction happens before the insert, so the total may exceed the threshold by the
                // size of the new bitmap, and a new part is always added even if it alone exceeds
                // the threshold.
                while (!thumbnailQueue.isEmpty() && totalBytes(thumbnailQueue) > (cacheLimit * 2) / 4) {
                    PageBitmap tileToRemove = thumbnailQueue.poll();
                    CommonUtils.recycleBitmap(tileToRemove.getBitmap());
                    tileToRemove.setBitmap(null);
                }
                thumbnailQueue.offer(pagePart);
            }

        }

        /**
         * Return true and move the cached tile to the tail of the queue, if the
         * page has already been cached.
         */
        public boolean getPartIfContained(int page, long cacheOrder) {
            // Only delegates to containsThumbnail.
            return containsThumbnail(page, cacheOrder);
        }

        /**
         * Return true and move the cached tile to the tail of the queue, if the
         * page has already been cached.
         */
        public boolean containsThumbnail(int page, long cacheOrder) {
            // Matches by page id alone; if several entries match, the last one found is used.
            PageBitmap fakePart = new PageBitmap(page, null, 0, 0);

            synchronized (thumbnailQueue) {
                PageBitmap cachedTile = null;
                for (PageBitmap r : thumbnailQueue) {
                    if (r.getPage() == fakePart.getPage()) {
                        cachedTile = r;
                    }
                }
                if (cachedTile != null) {
                    // Move it to tail
                    thumbnailQueue.remove(cachedTile);
                    cachedTile.setCacheOrder(cacheOrder);
                    thumbnailQueue.offer(cachedTile);
                    return true;
                }
                return false;
            }
        }


        /**
         * Returns a copy, so drawing and export can iterate without the lock; the copy is in heap
         * order, not sorted.
         */
        public List<PageBitmap> getThumbnails() {
            synchronized (thumbnailQueue) {
                return new ArrayList<>(thumbnailQueue);
            }
        }

        /**
         * All cached entries for one page, copied under the lock.
         */
        public List<PageBitmap> getThumbnails(int page) {
            synchronized (thumbnailQueue) {
                List<PageBitmap> thumbnails = new ArrayList<>();
                List<PageBitmap> queueList = new ArrayList<>(thumbnailQueue);
                for (int i = 0; i < queueList.size(); i++) {
                    if (queueList.get(i).getPage() == page) {
                        thumbnails.add(queueList.get(i));
                    }
                }
                return thumbnails;
            }
        }

        /**
         * Frees every bitmap and empties the queue; onDraw then draws nothing until pages are
         * rendered again.
         */
        public void recycle() {
            synchronized (thumbnailQueue) {
                for (PageBitmap part : thumbnailQueue) {
                    CommonUtils.recycleBitmap(part.getBitmap());
                    part.setBitmap(null);
                }
                thumbnailQueue.clear();
            }
        }

        class PagePartComparator implements Comparator<PageBitmap> {

            @Override
            public int compare(PageBitmap part1, PageBitmap part2) {
                // Ascending cacheOrder, with equal orders treated as equal.
                return part1.getCacheOrder() == part2.getCacheOrder() ? 0 : part1.getCacheOrder() > part2.getCacheOrder() ? 1 : -1;
            }
        }
    }

    /**
     * Opens the document if needed, reads page sizes and builds the layouts off the UI thread. A
     * null result means success; a Throwable means failure.
     */
    public class DecodingAsyncTask extends AsyncTask<Void, Void, Throwable> {

        /**
         * Set by onCancelled and checked before openComplete is reported.
         */
        private boolean cancelled = false;

        private DocumentSource documentSource;

        private OnOpenCompleteListener openListener;

        private OnOpenErrorListener openErrorListener;

        private Document document;

        public DecodingAsyncTask(DocumentSource docSource, OnOpenCompleteListener onOpenCompleteListener, OnOpenErrorListener onOpenErrorListener) {
            this.documentSource = docSource;
            this.openListener = onOpenCompleteListener;
            this.openErrorListener = onOpenErrorListener;
            this.cancelled = false;
        }

        public DecodingAsyncTask(Document document, OnOpenCompleteListener onLoadCompleteListener, OnOpenErrorListener onErrorListener) {
            this.document = document;
            this.openListener = onLoadCompleteListener;
            this.openErrorListener = onErrorListener;
            this.cancelled = false;
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                // Busy-loops without sleeping until the view has been sized or the task is
                // cancelled.
                while (!isCancelled()) {
                    if (!mIsOnsizeChange) {
                        continue;
                    }
                    if (document == null) {
                        document = documentSource.createDocument();
                    }
                    // A source that yields no document is reported to the error listener.
                    if (document == null) {
                        return new IllegalStateException("No document to open");
                    }
                    // An empty or missing selection becomes every page in document order, mutating
                    // the given list if there is one. Pages with no size info get no entry in
                    // pageSizes.
                    if (selectedPages == null || selectedPages.size() == 0) {
                        if (selectedPages == null) {
                            selectedPages = new ArrayList<>();
                        }
                        for (int i = 0; i < document.getPageCount(); i++) {
                            selectedPages.add(i);
                            PageWH pageWh = document.getPageInfo(i, false, 0.00f);
                            if (pageWh != null) {
                                float[] wh = new float[]{pageWh.getWidth(), pageWh.getHeight()};
                                pageSizes.put(i, wh);
                            }
                        }
                    } else {
                        for (int i = 0; i < selectedPages.size(); i++) {
                            int pageId = selectedPages.get(i);
                            PageWH pageWh = document.getPageInfo(pageId, false, 0.00f);
                            if (pageWh != null) {
                                float[] wh = new float[]{pageWh.getWidth(), pageWh.getHeight()};
                                pageSizes.put(pageId, wh);
                            }
                        }
                    }

                    // fitScale makes the widest page exactly targetWidth wide. Example: widths of
                    // 210 and 148 at targetWidth 1080 give fitScale ≈ 5.143, so the narrower page
                    // is about 761.1 wide and drawPart centres it 159.4 from the left.
                    if (!fixedScale) {
                        float maxWidth = 0f;
                        for (Map.Entry<Integer, float[]> entry : pageSizes.entrySet()) {
                            float[] wh = entry.getValue();
                            if (wh == null) {
                                continue;
                            }
                            float w = wh[0];
                            maxWidth = Math.max(maxWidth, w);
                        }
                        // With no sizes, maxWidth stays 0 and the float division yields Infinity.
                        fitScale = targetWidth / maxWidth;
                        totalHeight = 0;
                        // Tops accumulate in selection order, and pages without a size get no
                        // layout and take no height.
                        for (Integer pageId : selectedPages) {
                            float[] wh = pageSizes.get(pageId);
                            if (wh == null) {
                                continue;
                            }
                            float pageWidth = wh[0];
                            float pageHeight = wh[1];

                            float scaledWidth = pageWidth * fitScale;
                            float scaledHeight = pageHeight * fitScale;

                            // Stores the layout as {width, height, top} in targetWidth units. Top
                            // is cumulative in selection order and has no pageSpacing added. For
                            // example, two 210 x 297 pages at width 1080 get tops 0 and about 1527.4.
                            pageLayouts.put(pageId, new float[]{scaledWidth, scaledHeight, totalHeight});

                            totalHeight += scaledHeight;
                        }
                    }
                    // One pass is enough; the loop exists only for the wait above.
                    return null;
                }
            } catch (Throwable e) {
                // Any failure, including one from createDocument, goes to the error listener
                // through onPostExecute.
                return e;
            }
            // Reached only when the task is cancelled before the view was sized.
            return null;
        }

        @Override
        protected void onPostExecute(Throwable t) {
            onDecoded(t);
        }

        /**
         * Runs on the UI thread. A failure goes to the error listener; a success is reported only
         * if the task was not cancelled.
         */
        protected void onDecoded(Throwable t) {
            if (t != null) {
                if (openErrorListener != null) {
                    openErrorListener.onError(t);
                }
            } else {
                if (!cancelled && openListener != null) {
                    openListener.openComplete(document);
                }
            }
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }
    }
}
