/*
 * Hosts a paged document viewer and editor inside a FrameLayout. Configurator.load() recycles the
 * view and runs a DocumentLoadTask on the shared executor; openComplete() then starts the
 * rendering, eraser and annotation tasks and hands the Document to the DocumentViewController,
 * which lays out, scrolls, zooms and draws the pages. Touches go first to an open text panel, then
 * to the revise layer and revise view, and otherwise to the controller inside the content
 * rectangle. Pen strokes go to a PenWriteView child, which can be one of three writer kinds or be
 * covered by a HandWriteView for immersive writing. Annotation, signature, bookmark and page edits
 * call into the Document, log old and new states in the RecoveryManager for undo and redo, notify
 * listeners and pass the touched area to updateBoundary for repainting. recycle() cancels the
 * tasks and marks the view ready for another load, and release() also waits for the executor to
 * stop and rebuilds every helper except the controller.
 */
package com.dorvador.ofdview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorvador.ofdview.controller.DocumentViewController;
import com.dorvador.ofdview.dialog.ReviseTextDialog;
import com.dorvador.ofdview.revise.ReviseController;
import com.dorvador.ofdview.revise.ReviseLayer;
import com.dorvador.ofdview.source.ByteDocumentSource;
import com.dorvador.ofdview.source.FileDocumentSource;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.task.AnnotationTask;
import com.dorvador.ofdview.task.DocumentLoadTask;
import com.dorvador.ofdview.task.EraserTask;
import com.dorvador.ofdview.task.RenderingTask;
import com.dorvador.ofdview.text.TextController;
import com.dorvador.ofdview.text.TextLayer;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OffsetChangeListener;
import com.dorvador.ofdview.interfaces.OnAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnCustomOperationViewListener;
import com.dorvador.ofdview.interfaces.OnDoubleTouchListener;
import com.dorvador.ofdview.interfaces.OnEbenStrokeRecognizerListener;
import com.dorvador.ofdview.interfaces.OnEraserAnnotationListener;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnFullscreenListener;
import com.dorvador.ofdview.interfaces.OnLoadCompleteListener;
import com.dorvador.ofdview.interfaces.OnModeListener;
import com.dorvador.ofdview.interfaces.OnNestedScrollingListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnPageChangeListener;
import com.dorvador.ofdview.interfaces.OnPageScrollListener;
import com.dorvador.ofdview.interfaces.OnPenAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.interfaces.OnScaleListener;
import com.dorvador.ofdview.interfaces.OnSingleTouchListener;
import com.dorvador.ofdview.interfaces.OnThumbnailChangedListener;
import com.dorvador.ofdview.interfaces.OnTouchScrollListener;
import com.dorvador.ofdview.interfaces.OnWaterViewChangeListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.scrollbar.ScrollBarHelper;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.CommonUtils;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoveryManager;
import com.dorvador.ofdview.tools.ScrollAnimator;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.IflytekWriteView;
import com.dorvador.widgets.eben.EbenWriteView;
import com.tqltech.tqlpencomm.bean.Dot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives its own load results: loadDocument passes this view to DocumentLoadTask as both the
 * completion listener and the error listener, and the outcome arrives in openComplete and onError
 * below.
 */
public class OFDView extends FrameLayout implements OnOpenCompleteListener,
        OnOpenErrorListener {

    /**
     * 临时覆盖层的高度
     */
    private float topCoverHeight = 0;
    private float bottomCoverHeight = 0;

    private boolean enabledMultipleFingers = true;
    /**
     * 文档阅读控制器
     */
    private DocumentViewController docController;

    /**
     * 黑板精度 范围是在0.1-1
     */
    private float definition = 0.9f;

    /**
     * 常规精度 范围是在0-1
     */
    private float normalQuality = 0.4f;

    /**
     * 手写视图
     */
    private PenWriteView penWriteView;

    /**
     * 高精度写批注
     */
    private HandWriteView immerseWriteView;

    /**
     * 是否启用滚动阻抗
     */
    private boolean enabledScrollResilience = true;

    /**
     * Read through isShowPageNumber; the setter redraws at once, so the change shows without
     * waiting for a scroll.
     */
    private boolean showPageNumber;

    /**
     * 滚动条控制器
     */
    private ScrollBarHelper scrollHandle;

    /**
     * The revise and text layers and their controllers are drawn after the document in onDraw,
     * each controller before its layer. While a panel is open, its layer takes a gesture over the
     * controller whenever that gesture starts inside the layer's bounds.
     */
    private ReviseLayer reviseHandler;

    private TextLayer textHandler;

    private ReviseController reviseController;

    private TextController textController;


    /**
     * ExecutorService的对象
     */
    private ExecutorService executor;

    /**
     * 文档加载的任务
     */
    private DocumentLoadTask loadTask;

    /**
     * The three background tasks are created fresh in each openComplete and started on the
     * executor, so they are null before the first document loads; recycle cancels them with
     * interruption before the next load.
     */
    public AnnotationTask mAnnotAsyncTask;

    public EraserTask mEraserAsyncTask;

    /**
     * Undo and redo history shared by every edit method here; initComponents creates a new one, so
     * release starts with an empty history.
     */
    public RecoveryManager mRecoverManager;

    public RenderingTask mRenderingAsyncTask;

    /**
     * 绘制时的抗锯齿过滤
     */
    private PaintFlagsDrawFilter drawFilter;


    /**
     * Runs the scroll, fling, zoom, revise-panel and sign-view animations; isScrolling reports its
     * state, and loadPages passes that on as fromScroll.
     */
    private ScrollAnimator animator;


    /**
     * 图形类批注的线段模式
     */
    private float[] dashPattern;

    /**
     * OFDView的宽度
     */
    private int viewWidth;

    /**
     * OFDView的高度
     */
    private int viewHeight;

    private boolean autoValid;

    /**
     * 是否允许双击缩放
     */
    private boolean doubleTabScale = true;

    /**
     * Set to true once a size change has reached the controllers in onSizeChanged; nothing in this
     * class sets it back to false.
     */
    public boolean mIsOnsizeChange = false;

    /**
     * 渲染缓存目录
     */
    private String renderCachePath;

    /**
     * Subfolder of the external cache under which createRenderCacheDir makes one randomly named
     * folder per loaded document.
     */
    public final static String CACHE_PATH = "renderCache";

    /**
     * Sign-type values stored by setSignType and passed to AnnotationModel.modifySignName through
     * addSignName; SIGN_EMPTY is the null that deleteSignName passes to clear a signature.
     */
    public final static String SIGN_TIME = "Time";
    public final static String SIGN_EMPTY = null;
    public final static String SIGN_TEXT_AND_TIME = "Text";
    public final static String SIGN_TEXT = "TextWithoutTime";
    public final static String SIGN_PIC_AND_TIME = "Image";
    public final static String SIGN_PIC = "ImageWithoutTime";

    public final static String CACHE_PEN_WRITE = "penWrite";

    /**
     * 单手指操作模式
     */

    public final static int MODE_NONE = 0;
    public final static int MODE_HIGH_LIGHT = 1;// 高亮
    public final static int MODE_UNDER_LINE = 2;// 下划线
    public final static int MODE_DELETE_LINE = 3;// 删除线
    public final static int MODE_WAVE_LINE = 4;
    public final static int MODE_SELECT_TEXT = 5;// 选择文字
    public final static int MODE_PEN = 7;// 批注-画笔
    public final static int MODE_RECTANGLE = 8;// 矩形
    public final static int MODE_OVAL = 9;// 椭圆
    public final static int MODE_LINE = 10;// 直线
    public final static int MODE_ARROW = 11;// 箭头
    public final static int MODE_ERASER = 12;// 橡皮擦
    public final static int MODE_REMARK = 15;// 附注

    public final static int MODE_REVISE_RECT_HIGH_LIGHT = 16;// 修订矩形高亮
    public final static int MODE_REVISE_HIGH_LIGHT = 17; // 修订文字高亮
    public final static int MODE_REVISE_DELETE_LINE = 18; // 修订删除线
    public final static int MODE_REVISE_INSERT = 19; // 修订插入
    public final static int MODE_REVISE_REPLACE = 20; // 修订替换

    public final static int MODE_REVISE_MOVE_OUT = 21;
    public final static int MODE_REVISE_MOVE_IN = 22;

    public final static int MODE_INSERT_TEXT = 27;

    public final static int MODE_INSERT_PIC = 26;

    public final static int MODE_STAMP = 28;


    /**
     * 单手指操作模式
     */

    public final static int MODE_SIGN_NAME = 29; // 签名

    public final static int MODE_SIGN_PIC = 30; // 签章

    public final static int MODE_WATER_MARK = 31; // 水印

    public final static int MODE_PURPOSE = 32;// 套打

    public final static int MODE_AREA_TEXT = 33;// 选中区域生成文字
    public final static int MODE_PEN_SVG = 34;// 配置笔批注
    public final static int MODE_PENCIL = 35;// 铅笔批注

    public final static int MODE_WATER_PEN = 36;// 配置笔水印，矩阵解码
    public final static int MODE_WATER_PEN_SVG = 37;// 配置笔水印，svg解码

    public final static int MODE_NOTE_BOX = 38;
    public final static int MODE_EQUAL_SCALE_TEXT = 39; // 等比例文字

    public final static int MODE_LINK = 40; // 超链接

    public final static int MODE_IMMERSE_WRITE = 41; // 高精度写批注

    public final static int MODE_STAMP_PIC = 42; // 电子印章

    public final static int MODE_RECT_SCALE = 43; // 等比例扩展框

    public final static int MODE_RECT_PEN = 25;

    /**
     * Action codes passed both to OnAnnotationChangeListener through onAnnotationChange and to
     * RecoveryManager.addOperation. There, ADD pairs a null old state with the new annotation,
     * DELETE pairs the old annotation with null, and MODIFY pairs the two states.
     */
    public final static int ANNOT_ADD = 1;
    public final static int ANNOT_DELETE = 2;
    public final static int ANNOT_MODIFY = 3;

    /**
     * 写字板光笔、橡皮擦模式
     */
    public final static int WRITE_PEN_MODE = 3;
    public final static int WRITE_FINGER_MODE = 5;

    /**
     * Arrow styles accepted by setArrowType and setAnnotArrowType; this class only stores or
     * forwards the value.
     */
    public final static int ARROW_0 = 0;
    public final static int ARROW_1 = 1;
    public final static int ARROW_2 = 2;
    public final static int ARROW_3 = 3;
    public final static int ARROW_4 = 4;
    public final static int ARROW_5 = 5;

    /**
     * 模式操作完成后是否清除批注的默认值
     */
    private boolean autoCleanDefault = true;
    /**
     * Per-mode overrides read by isAutoCleanAnnotMode; a mode without an entry falls back to
     * autoCleanDefault, which is true.
     */
    private HashMap<Integer, Boolean> autoCleanModes = new HashMap<>();
    /**
     * Per-mode flags read by isChangeOperate, where a mode without an entry counts as true.
     */
    private HashMap<Integer, Boolean> changeOperateModes = new HashMap<>();
    private int arrowType = ARROW_0;

    /**
     * 是否使用高质量渲染
     */
    private boolean bestQuality = false;

    private boolean showLastTip;
    /**
     * Starts false and is set to true by recycle. loadDocument throws unless it is true and then
     * clears it, so each load must follow a recycle, which Configurator.load does itself. While it
     * is true, onSizeChanged and onDraw leave the controllers alone.
     */
    private boolean recycled = false;
    /**
     * 写字时是否使用缓存绘制
     */
    private boolean cachePen;

    /**
     * Only this constructor does the setup, and the other two delegate to it. Passing false makes
     * initComponents create a new DocumentViewController.
     */
    public OFDView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initComponents(context, false);
    }

    public OFDView(Context context) {
        this(context, null);
    }

    public OFDView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Builds the helpers that every other method relies on. With isRelease true, as release calls
     * it, the existing DocumentViewController is kept and everything else is created again:
     * executor, scroll bar helper, animator, revise and text layers and controllers,
     * RecoveryManager, draw filter and a default pen view.
     */
    private void initComponents(Context context, boolean isRelease) {
        // The view draws on a hardware layer, in the layout editor as well as on a device.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // In the layout editor nothing else is created. onSizeChanged and onDraw check
        // isInEditMode as well, because the helpers below stay null there.
        if (!isInEditMode()) {
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // densityDpi replaces the default of 96 that getDpi would otherwise return.
            dpi = metrics.densityDpi;
            /**
             * 设置黑板的精度
             */
            // 可用内存较小时降低精度
            if ((int) Runtime.getRuntime().maxMemory() < 400000000) {
                // maxMemory is the runtime's heap limit in bytes; below 400,000,000 the blackboard
                // precision drops from 0.9 to 0.8. A later setDefinition call can still change it.
                definition = 0.8f;
            }
            // A cached pool creates threads as needed; the load task and the three background
            // tasks all run on it. onDetachedFromWindow and release shut it down, and
            // onAttachedToWindow or initComponents then create a new one.
            executor = Executors.newCachedThreadPool();
            scrollHandle = new ScrollBarHelper(getContext());
            animator = new ScrollAnimator(this);
            // The controller is created only on the first setup, which is how release keeps it
            // across its call to initComponents.
            if (!isRelease) {
                docController = new DocumentViewController(this);
            }
            reviseHandler = new ReviseLayer(this);
            reviseController = new ReviseController(this);

            textHandler = new TextLayer(this);
            textController = new TextController(this);
            mRecoverManager = new RecoveryManager(this);
            // The filter clears no paint flags and adds anti-aliasing and bitmap filtering to
            // every draw made through the canvas in onDraw.
            drawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            /**
             * Creates a new instance of DefaultWriteView to write to the current
             * canvas.
             */
            initOriginalView();
        }
    }

    /**
     * 文档是否未加载成功
     */
    private boolean loadError = true;

    /**
     * Passes real size changes to the document, revise and text controllers, after stopping every
     * animation through the animator.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Android can report the same size again, and the stored viewWidth and viewHeight filter
        // those calls out. The new size is stored even when the controllers are skipped below.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            // Skipped between recycle and the next loadDocument, and after release, because
            // recycle sets recycled. A size change during that window is never passed on, and the
            // controllers learn the size only on a later change.
            if (!isInEditMode() && !recycled) {
                stopAll();
                docController.onSizeChanged(w, h, oldw, oldh);
                reviseController.onSizeChanged(w, h, oldw, oldh);
                textController.onSizeChanged(w, h, oldw, oldh);
                mIsOnsizeChange = true;
            }


        }
    }

    /**
     * True from a second finger going down until the last finger lifts. onTouchEvent updates it
     * only for events that get past the text and revise panels.
     */
    public boolean isStopTouch() {
        return stopTouch;
    }

    /**
     * 多手指触摸中
     */
    private boolean stopTouch;

    /**
     * 上次在内容区域内的触摸事件
     */
    private MotionEvent mLastTouchEvent;

    /**
     * Guards the controller: only a gesture whose DOWN landed inside the content rectangle is
     * forwarded. The flag is cleared on UP, or when the finger leaves that rectangle.
     */
    private boolean touchDown;

    /**
     * Routes each event in priority order: text panel, revise layer, revise view, then the
     * document controller. A panel takes over a gesture when its DOWN lands inside the panel's
     * bounds and receives every later event until UP, even outside those bounds. Returns true
     * whenever the event was taken, and false only when the finger is outside the content
     * rectangle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a document has opened, every event is swallowed, so no gesture can start against a
        // missing document.
        if (isLoadError()) {
            return true;
        }
        // Events arriving while the document's queue length is above zero are dropped, not
        // deferred, so a gesture running at that moment misses them.
        if (getDocument() != null && getDocument().getQueueLength() > 0) {
            return true;
        }
        if (isOpenText()) {
            // Capture starts only on a DOWN inside the text panel. From then on every event,
            // inside or outside the panel, goes to textHandler and returns true until the UP
            // releases it.
            if (event.getAction() == MotionEvent.ACTION_DOWN && CommonUtils.isTouchInside(event, textHandler.getBounds())) {
                textTouching = true;
            }
            if (textTouching) {
                textHandler.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    textTouching = false;
                }
                return true;
            }
        } else {
            // Closing the text panel during a gesture drops the capture, so the next events go on
            // to the later consumers.
            textTouching = false;
        }
        if (isOpenRevise()) {
            // Same capture rule as the text panel, checked only after the text panel has declined
            // the event.
            if (event.getAction() == MotionEvent.ACTION_DOWN && CommonUtils.isTouchInside(event, reviseHandler.getBounds())) {
                reviseTouching = true;
            }
            if (reviseTouching) {
                reviseHandler.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reviseTouching = false;
                }
                return true;
            }
        } else {
            reviseTouching = false;
        }
        if (isOpenRevise()) {
            // While revise is open, the controller sees every event first, including events the
            // revise view then captures, so both follow the same gesture.
            docController.onReviseTouchEvent(event);
            // This second capture is decided by reviseController.getReviseViewRect, not by the
            // revise layer's bounds.
            if (event.getAction() == MotionEvent.ACTION_DOWN && CommonUtils.isTouchInside(event, reviseController.getReviseViewRect())) {
                reviseViewTouching = true;
            }
            if (reviseViewTouching) {
                reviseController.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reviseViewTouching = false;
                }
                return true;
            }
        } else {
            reviseViewTouching = false;
        }
        // getActionMasked is needed here because ACTION_POINTER_DOWN carries the pointer index in
        // its upper bits, which a plain getAction comparison would miss.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            stopTouch = true;
        }
        // Only the last finger's ACTION_UP clears it; a second finger lifting sends
        // ACTION_POINTER_UP and leaves it set.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            stopTouch = false;
        }
        boolean handled = true;
        if (CommonUtils.isTouchInside(event, getContentRect())) {
            // A copy is kept because Android reuses the MotionEvent it passes in. The copy
            // supplies the position for the UP synthesized when the finger leaves the content
            // area.
            mLastTouchEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDown = true;
            }
            // A gesture that started outside the content rectangle never reaches the controller,
            // even when it later moves inside.
            if (touchDown) {
                docController.onTouchEvent(event);
            }
        } else {
            // 手指移出内容区域时补发抬起事件
            if (touchDown && mLastTouchEvent != null) {
                // The stored copy is turned into an UP, copied again and sent once; touchDown is
                // cleared first, so later outside events send no further UP. For example, a drag
                // that starts on a page and slides onto the padding gives the controller an UP at
                // the last position inside the content rectangle.
                mLastTouchEvent.setAction(MotionEvent.ACTION_UP);
                MotionEvent cancelEvent = MotionEvent.obtain(mLastTouchEvent);
                touchDown = false;
                docController.onTouchEvent(cancelEvent);
            }
            handled = false;
        }
        // The gesture ends on UP even when the UP lands outside, after the synthesized UP above
        // has already been sent.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchDown = false;
        }
        return handled;
    }

    /**
     * These capture flags carry over between the events of one gesture; each is set on a DOWN
     * inside its panel and cleared on UP or when its panel closes.
     */
    private boolean reviseTouching;
    private boolean reviseViewTouching;
    private boolean textTouching;

    /**
     * Paints the background, then the layers in a fixed order so that later ones appear on top:
     * document pages, revise controller, revise layer, text controller, text layer. Nothing is
     * drawn in the layout editor, and only the background is drawn while recycled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            canvas.setDrawFilter(drawFilter);
            Drawable bg = getBackground();
            // A background drawable set on the view takes precedence; otherwise the colour from
            // setOfdViewBackgroundColor, light gray by default, fills the canvas.
            if (bg == null) {
                canvas.drawColor(backgroundColor);
            } else {
                bg.draw(canvas);
            }
            if (!recycled) {
                docController.draw(canvas);
                reviseController.draw(canvas);
                reviseHandler.draw(canvas);
                textController.draw(canvas);
                textHandler.draw(canvas);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again gets a new pool for the one that onDetachedFromWindow shut down.
        if (executor != null && executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown errors are only printed, so super.onDetachedFromWindow() always runs. The
        // executor shut down here is replaced when the view is attached again.
        try {
            Logger.debug("OFDView", "onDetachedFromWindow: ");
            executor.shutdown();
            recycle();
            // The controller is notified before the document is closed and the signature bitmap is
            // freed.
            docController.onDetachedFromWindow();
            close();
            CommonUtils.recycleBitmap(signBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Finishes any open stroke or eraser work before the layout changes, then records which
     * document point sits at the centre of the content area so the controller can return to it
     * after the new layout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int mode = getMode();
        // Write modes, the eraser and immersive writing are closed with eraserDone and
        // handWriteDone, and both of these set the mode to MODE_NONE.
        if (isWriteMode(mode) || mode == MODE_ERASER || isOpenImmerseWrite()) {
            if (isOpenImmerseWrite()) {
                // Immersive writing is not resumed after the change, while ordinary pen and eraser
                // modes are restored by the setMode call below.
                mode = MODE_NONE;
            }
            eraserDone();
            handWriteDone(true);
        }
        // Runs in every case, so a mode that needed no finishing is simply set again.
        setMode(mode);
        super.onConfigurationChanged(newConfig);
        docController.setConfigurationChanged(true);
        // Uses half the content width and height as view coordinates. getRealXYPage returns x, y
        // and the page index as floats. A null result, when the centre lies over no page, leaves
        // the earlier default position unchanged.
        float[] xy = getRealXYPage(getContentRect()
                        .width() / 2,
                getContentRect().height() / 2);
        if (xy != null) {
            setDefalutRealXYPage(xy[0], xy[1], (int) xy[2]);
        }
    }

    /**
     * Values outside 0.1 to 1 are ignored without notice, so setDefinition(1.5f) keeps the current
     * value of 0.9, or 0.8 on a small heap.
     */
    public void setDefinition(float definition) {
        if (definition >= 0.1f && definition <= 1f) {
            this.definition = definition;
        }
    }

    public float getDefinition() {
        return definition;
    }

    public PenWriteView getPenWriteView() {
        return penWriteView;
    }

    public Document getDocument() {
        return docController.getDocument();
    }

    // 打开本地文件
    public Configurator fromFile(File file, String fileType) {
        // Only builds the source; loading starts when load() is called on the returned
        // Configurator.
        return new Configurator(new FileDocumentSource(file, fileType, getContext()));
    }

    // 打开内存文件
    public Configurator fromFile(byte[] file, String fileType) {
        // Unlike the file source, the byte-array source receives no context.
        return new Configurator(new ByteDocumentSource(file, fileType));
    }

    /**
     * Starts an asynchronous load of docSource. It requires recycled to be true and sets it back
     * to false, so a second load without a recycle in between throws IllegalStateException.
     * Configurator.load always calls recycle first.
     */
    private void loadDocument(DocumentSource docSource) {
        if (recycled) {
            recycled = false;
        } else {
            throw new IllegalStateException(
                    "Don't call load on a OFD View without recycling it first.");
        }
        // The view is passed as the host, the completion listener and the error listener.
        loadTask = new DocumentLoadTask(this, docSource,
                this, this);
        // Runs on the view's own cached pool, the same pool the rendering tasks use once the
        // document opens.
        loadTask.executeOnExecutor(executor);
    }

    /**
     * 重新加载当前文档
     *
     * @param defaultPage     跳转到打开的哪一页，页数从0开始
     * @param swipeVertical   滑动方向，true为上下翻页，false为向右翻页
     * @param enabledScale    是否允许缩放
     */
    public void reload(int defaultPage, boolean swipeVertical, boolean enabledScale) {
        // Any fling is stopped before the page, scale and direction settings change, and the
        // controller reloads only after all three have been applied.
        animator.stopFling();
        setDefaultPage(defaultPage);
        enabledScale(enabledScale);
        setSwipeVertical(swipeVertical);
        docController.reload();
    }

    /**
     * 重新加载当前文档
     *
     * @param defaultPage     跳转到打开的哪一页，页数从0开始
     * @param swipeVertical   滑动方向，true为上下翻页，false为向右翻页
     * @param enabledScale    是否允许缩放
     */
    public void reload(int defaultPage, boolean swipeVertical, boolean enabledScale, boolean contentBox,
                       float padding) {
        // With a document loaded, setContentBox already calls refreshDocument, so this overload
        // resets and re-sets the document before docController.reload runs.
        animator.stopFling();
        setDefaultPage(defaultPage);
        enabledScale(enabledScale);
        setSwipeVertical(swipeVertical);
        setContentBox(contentBox, padding);
        docController.reload();
    }

    /**
     * Rebuilds the display of the same Document after a structural change. The render cache moves
     * to a new folder, controller state and undo history are reset, the current page becomes the
     * default page, and the document is handed to the controller again.
     */
    private void refreshDocument() {
        deleteRenderCanche();
        reset();
        animator.stopFling();
        setDefaultPage(getCurrentPage());
        docController.setDocument(getDocument());
    }


    /**
     * Called with the loaded Document. loadError is cleared so touches are accepted, and a fresh
     * cache folder exists before the rendering tasks start. The controller receives the document
     * only after the three tasks are running. The pen view, bookmarks, the load listener and any
     * scroll bar set before loading are then updated.
     */
    @Override
    public void openComplete(Document document) {
        loadError = false;
        createRenderCacheDir();
        // New task objects are created for each document; recycle cancelled the previous ones.
        mRenderingAsyncTask = new RenderingTask(this);
        mEraserAsyncTask = new EraserTask(this);
        mAnnotAsyncTask = new AnnotationTask(this);
        mRenderingAsyncTask.executeOnExecutor(executor);
        mEraserAsyncTask.executeOnExecutor(executor);
        mAnnotAsyncTask.executeOnExecutor(executor);
        docController.setDocument(document);
        if (penWriteView != null) {
            penWriteView.loadComplete(document);
        }
        if (docController.isBookmarkVisible()) {
            updateBookMark();
        }
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete();
        }
        // A scroll bar passed to setScrollBar before a document existed was only stored, and it is
        // attached now.
        if (scrollBarView != null && scrollHandle != null) {
            scrollHandle.attach(this, scrollBarView, scrollBarInverted, scrollBarDelay);
        }
    }

    /**
     * 异常回调
     */
    @Override
    public void onError(Throwable t) {
        // The trace is printed whether or not an OnErrorListener was registered through
        // Configurator.onError.
        t.printStackTrace();
        if (errorListener != null) {
            errorListener.onError(t);
        }
    }

    /**
     * True until the first openComplete, and true again after release.
     */
    public boolean isLoadError() {
        return loadError;
    }

    /**
     * Points renderCachePath at a new folder, such as <external cache>/renderCache/<random UUID>,
     * and creates it together with any missing parents. Each call gives a different folder, so
     * deleteRenderCanche can delete the previous folder in the background without touching the new
     * one.
     */
    private void createRenderCacheDir() {
        renderCachePath = getContext().getExternalCacheDir() + "/" + CACHE_PATH + "/"
                + UUID.randomUUID().toString();
        File cacheFile = new File(renderCachePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }

    public String getRenderCachePath() {
        return renderCachePath;
    }

    /**
     * The controller rebuilds what it draws, and invalidate then schedules onDraw.
     */
    public void redraw() {
        docController.redraw();
        invalidate();
    }

    public void redrawPenView() {
        if (penWriteView != null) {
            penWriteView.redraw();
        }
    }

    public void drawPenBitmap(Canvas canvas) {
        docController.drawPenBitmap(canvas);
    }

    /**
     * Pen-related calls like this one are dropped unless the pen view reports a parent through
     * getParentView.
     */
    public void redrawWrites(List<Integer> pages) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.updatePathToCanvas(pages);
        }
    }

    public void addRenderingPenTask(int page, float width, float height, OFDRectF bounds,
                                    OFDRectF emptyBounds, boolean thumbnail, long cacheOrder) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.addRenderingPenTask(page, width, height, bounds, emptyBounds, thumbnail, cacheOrder);
        }
    }

    /**
     * The three init methods follow one pattern. Remove the current pen view if it is attached,
     * create the new one at full size, add it as the last child so it draws above earlier
     * children, and record writeType, which setMode and onReceiveDot check.
     */
    public void initOriginalView() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            // A pen view that was never attached is simply replaced.
            removeView((View) penWriteView);
        }
        penWriteView = new DefaultWriteView(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View) penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView);
        writeType = DEFAULT_WRITER;
    }

    public void initEbenView() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            removeView((View) penWriteView);
        }
        penWriteView = new EbenWriteView(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View) penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView);
        // The new Eben view is cleared right after it is attached.
        if (penWriteView instanceof EbenWriteView) {
            ((EbenWriteView) penWriteView).clear();
        }
        writeType = EBEN_WRITER;
    }

    public void initIflytekView() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            removeView((View) penWriteView);
        }
        penWriteView = new IflytekWriteView(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View) penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView);
        writeType = IFLYTEK_WRITER;
    }

    public void setShowLastTip(boolean showLastTip) {
        this.showLastTip = showLastTip;

    }

    public boolean isShowTip() {
        return showLastTip;

    }

    public void showEbenPenIconOnTaskBar(boolean show) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.showEbenPenIconOnTaskBar(show);
        }
    }

    public void showPageNumber(boolean show) {
        showPageNumber = show;
        redraw();
    }

    public boolean isShowPageNumber() {
        return showPageNumber;
    }

    public void enabledScrollResilience(boolean enabled) {
        enabledScrollResilience = enabled;
    }

    public boolean isEnabledScrollResilience() {
        return enabledScrollResilience;
    }

    public void onResume() {
        docController.onResume();
    }

    public void onPause() {
        docController.onPause();
    }

    private boolean adminMode = false;

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    private boolean thumbnailLoad = true;

    /**
     * Switches the controller's thumbnail load factor between 4.0 when enabled and 2.0 when
     * disabled; the flag itself is kept only for isThumbnailLoad.
     */
    public void setThumbnailLoad(boolean thumbnailLoad) {
        this.thumbnailLoad = thumbnailLoad;
        if (thumbnailLoad) {
            docController.setThumbnailLoadFactor(4.0f);
        } else {
            docController.setThumbnailLoadFactor(2.0f);
        }
    }

    public boolean isThumbnailLoad() {
        return thumbnailLoad;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    public void showLicenseInfo(boolean show) {
        docController.showLicenseInfo(show);
    }

    public void showRuntimeWatermark(String content, float fontSize, Typeface typeface, int color, int rotate) {
        docController.showRuntimeWatermark(content, fontSize, typeface, color, rotate);
    }

    private String project;

    public void setProject(String project) {
        this.project = project;
    }

    public void setThirdPartWalterMark(Bitmap watermark) {
        docController.setThirdPartWaterMark(watermark);
    }

    /**
     * Builds a text watermark bitmap the size of the content rectangle. That size is known only
     * after layout, so the work waits for the next pre-draw pass.
     */
    public void setThirdPartWalterMark(final String text, final int color, final float size, final float space, final float degree) {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The size is cut to whole pixels, so a content rectangle 1079.5 wide gives a
                // bitmap 1079 pixels wide.
                int width = (int) getContentRect().width();
                int height = (int) getContentRect().height();
                docController.setThirdPartWaterMark(CommonUtils.createWaterMarkBitmap(getContext(), width, height, text, color, size, space, degree));
                // The listener removes itself, so the bitmap is built only once. Returning false
                // cancels that one drawing pass.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private View waterMarkView;

    /**
     * Installs a caller-supplied view as a full-size overlay child. A null view is ignored and
     * leaves any previous overlay in place.
     */
    public void setWaterMarkView(View view, final OnWaterViewChangeListener onWaterViewChangeListener) {
        if (view == null) {
            return;
        }
        // Only one overlay is kept, so the previous one is removed from this view first.
        if (waterMarkView != null && waterMarkView.getParent() != null) {
            removeView(waterMarkView);
        }
        // A view still owned by another parent is detached first, because addView throws
        // IllegalStateException for a view that already has a parent.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        waterMarkView = view;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        waterMarkView.setLayoutParams(layoutParams);
        addView(waterMarkView);

        // The completion callback is posted to the new view's queue, so it runs after this call
        // has returned.
        waterMarkView.post(new Runnable() {
            @Override
            public void run() {
                if (onWaterViewChangeListener != null) {
                    onWaterViewChangeListener.onViewLoadComplete();
                }
            }
        });
    }

    private boolean enabledClickWaterMark;

    public void enabledClickWaterMark(boolean enabledClickWaterMark) {
        this.enabledClickWaterMark = enabledClickWaterMark;
    }

    public boolean isEnabledClickWaterMark() {
        return enabledClickWaterMark;
    }

    public String getProject() {
        return project;
    }

    /**
     * 文档总页数
     *
     * @return
     */
    public int getPageCount() {
        return docController.getPageCount();
    }


    /**
     * 获取阅读界面的默认页的XY以此定位到阅读界面相同的位置,需要打开其他相似阅读界面时使用
     * @param x
     * @param y
     * @param defaultPage 所有的xy,defaultPage 均是屏幕中央的坐标
     */
    public void setDefalutRealXYPage(float x, float y, int defaultPage) {
        // onConfigurationChanged uses this to keep the centred point of the document after a
        // configuration change.
        docController.setDefaultRealXYPage(x, y, defaultPage);
    }

    /**
     * Used by onDraw only when the view has no background drawable.
     */
    private int backgroundColor = Color.LTGRAY;

    public void setOfdViewBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void bookmarkVisible(boolean visible) {
        docController.setBookmarkVisible(visible);
    }

    public void updateBookMark() {
        docController.updateBookMark();
    }

    public void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> graphicUnits) {
        docController.setCurrentSemantics(graphicUnits);
    }

    public void jumpToCurrentSemantic() {
        docController.jumpToCurrentSemantic();
    }

    public void jumpToCurrentSemantic(boolean enableAnim) {
        docController.jumpToCurrentSemantic(enableAnim);
    }

    public void clearSemantics() {
        docController.clearSemantics();
    }

    public void setMode(int mode) {
        // The controller receives the mode first; after that, the pen and immersive views are told
        // only what concerns them.
        docController.setMode(mode);
        if (penWriteView != null && writeType == EBEN_WRITER) {
            // With the Eben writer, MODE_ERASER turns the dot pen into an eraser, and any other
            // mode turns it back into a pen.
            if (mode == MODE_ERASER) { // 設置使用點陣筆為擦除工具
                penWriteView.setEbenEraser(true);
            } else {
                penWriteView.setEbenEraser(false);
            }
        }
        // An open immersive writing view receives every mode change, not only write modes.
        if (isOpenImmerseWrite()) {
            immerseWriteView.setMode(mode);
        }
    }

    public void setDefaultPen(int defaultPen) {
        if (penWriteView != null) {
            penWriteView.setDefaultPen(defaultPen);
        }
    }

    public int getDefaultPen() {
        // Returns 0 when there is no pen view.
        return penWriteView != null ? penWriteView.getDefaultPen() : 0;
    }

    /**
     * Animated zoom around the point at half the content rectangle's width and height.
     */
    public void zoomTo(float zoom) {
        startZoomAnimation(getContentRect().width() / 2,
                getContentRect().height() / 2, zoom);
    }

    /**
     * With animating false, the controller jumps straight to the rectangle and loadPages runs at
     * once. The animated path leaves both to the animator.
     */
    public void zoomToRect(int page, OFDRectF ofdRectF, boolean animating) {
        if (animating) {
            animator.startZoomToRectAnimation(page,
                    ofdRectF);
        } else {
            docController.zoomToRect(page,
                    ofdRectF);
            loadPages();
        }
    }

    /**
     * Unlike the other overload, no loadPages call follows here.
     */
    public void zoomToRect(int page, OFDRectF ofdRectF, PointF realCenter, float zoom) {
        docController.zoomToRect(page,
                ofdRectF, realCenter, zoom);
    }


    /**
     * Without animation, the zoom is applied at once around the centre point of the content
     * rectangle. In horizontal layouts the view is then scrolled so that the page under that
     * centre starts at the left edge.
     */
    public void zoomTo(float zoom, boolean enableAnim) {
        if (enableAnim) {
            zoomTo(zoom);
        } else {
            final float centerX = getContentRect().centerX();
            final float centerY = getContentRect().centerY();
            int page;
            // The offsets are zero or negative as the document scrolls, so the centre plus their
            // absolute value gives a document coordinate. For example, a centre at 900 with a y
            // offset of -2400 looks up the page at 3300.
            if (isSwipeVertical()) {
                page = getPagePivotY(centerY + Math.abs(getCurrentYOffset()));
            } else {
                page = getPagePivotX(centerX + Math.abs(getCurrentXOffset()));
            }
            docController.zoomCenteredTo(zoom,
                    new PointF(centerX, centerY), page);
            // Vertical layouts keep their offsets; horizontal ones move, without animation, to
            // -getHorizontalPageLeft(page), which puts that page's left edge at the start.
            if (!isSwipeVertical()) {
                moveTo(-getHorizontalPageLeft(page),
                        getCurrentYOffset(),
                        false);
            }
        }
    }

    /**
     * 根据需要设置顶部覆盖层高度。
     *
     * @param topCoverHeight 上覆盖物高度。
     */
    public void setTopCoverHeight(float topCoverHeight) {
        this.topCoverHeight = topCoverHeight;
    }

    /**
     * 获取当前的顶部覆盖层高度。
     *
     * @return 上覆盖物高度。
     */
    public float getTopCoverHeight() {
        return topCoverHeight;
    }

    /**
     * 根据需要设置底部覆盖层高度。
     *
     * @param bottomCoverHeight 下覆盖物高度。
     */
    public void setBottomCoverHeight(float bottomCoverHeight) {
        this.bottomCoverHeight = bottomCoverHeight;
    }

    /**
     * 获取当前的底部覆盖层高度。
     *
     * @return 下覆盖物高度。
     */
    public float getBottomCoverHeight() {
        return bottomCoverHeight;
    }

    /**
     * 开启沉浸书写功能
     */
    public void openImmerseWrite(int page, OFDRectF ofdRectF) {
        // Replaces any open immersive view with a new full-size HandWriteView for one page
        // rectangle and forwards its undo and redo changes to the view's recovery listener. While
        // it is attached, undo, redo, the paint setters and handWriteDone act on it instead of on
        // the RecoveryManager.
        if (isOpenImmerseWrite()) {
            removeView(immerseWriteView);
        }
        // The recovery manager is prepared before the new view is created.
        mRecoverManager.prepareImmerseWrite();
        immerseWriteView = new HandWriteView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        immerseWriteView.setLayoutParams(layoutParams);
        addView(immerseWriteView);
        immerseWriteView.setBackgroundColor(Color.GRAY);
        immerseWriteView.openImmerseWrite(this, page, ofdRectF);
        // The listener field is read when a change fires, so a listener set later through
        // setOnRecoveryChangeListener still receives it.
        immerseWriteView.setOnRecoveryChangeListener(new OnRecoveryChangeListener() {
            @Override
            public void onRecoveryChange() {
                if (recoveryChangeListener != null) {
                    recoveryChangeListener.onRecoveryChange();
                }
            }
        });

    }

    /**
     * Open means attached. exitImmerseWrite only detaches the view, so the old instance stays
     * referenced but counts as closed.
     */
    public boolean isOpenImmerseWrite() {
        return immerseWriteView != null && immerseWriteView.getParent() != null;

    }

    public void exitImmerseWrite() {
        // Exiting only removes the view; its strokes are saved only through handWriteDone.
        if (isOpenImmerseWrite()) {
            removeView(immerseWriteView);
        }
    }

    public void rectifyScrollOffsetY() {
        docController.rectifyScrollOffsetY();
    }

    /**
     * Dots are forwarded only to the default writer; Eben and Iflytek writers do not receive them
     * from here.
     */
    public void onReceiveDot(Dot dot) {
        if (penWriteView != null && writeType == DEFAULT_WRITER) {
            penWriteView.onReceiveDot(dot);
        }
    }

    /**
     * 是否刷新画笔
     */
    private boolean refreshPen = true;

    /**
     * 获取模式
     *
     * @return
     */
    public int getMode() {
        return docController.getMode();
    }

    /**
     * 设置对应模式的画笔线宽
     *
     * @param mode
     * @param paintWidth
     */
    public void setPaintWidth(int mode, float paintWidth) {
        // A NaN width is logged and dropped, so it never reaches a paint.
        if (Float.isNaN(paintWidth)) {
            Logger.error("OFDView", "width is NAN");
        } else {
            // Write modes change only the pen and immersive views, with no redraw. Other modes
            // change the controller's paint and trigger a redraw.
            if (isWriteMode(mode)) {
                if (penWriteView != null) {
                    penWriteView.setPaintWidth(mode, paintWidth);
                }
                if (isOpenImmerseWrite()) {
                    immerseWriteView.setPaintWidth(mode, paintWidth);
                }
            } else {
                docController.setPaintWidth(mode, paintWidth);
                redraw();
            }
        }
    }

    /**
     * 获取对应模式的画笔线宽
     *
     * @param mode
     */
    public float getPaintWidth(int mode) {
        // Falls back to 1 when there is no pen view. MODE_ERASER is not a write mode, so it is
        // handled in the second branch and answered with the pen view's eraser width.
        if (isWriteMode(mode)) {
            return penWriteView != null ? penWriteView.getPaintWidth(mode) : 1;
        } else {
            if (mode == MODE_ERASER) {
                return penWriteView != null ? penWriteView.getEraserWidth() : 1;
            }
            return docController.getPaintWidth(mode);
        }
    }

    /**
     * 设置橡皮擦的宽度
     *
     * @param eraserWidth
     */
    public void setEraserWidth(float eraserWidth) {
        if (penWriteView != null) {
            penWriteView.setEraserWidth(eraserWidth);
        }
    }

    public float getEraserWidth() {
        return penWriteView != null ? penWriteView.getEraserWidth() : 1;
    }

    /**
     * 设置批注、水印（脚本）、黑笔、 书写板 的颜色
     *
     * @param mode
     * @param paintColor
     */
    public void setPaintColor(int mode, int paintColor) {
        if (isWriteMode(mode)) {
            if (penWriteView != null) {
                penWriteView.setPaintColor(mode, paintColor);
            }
            if (isOpenImmerseWrite()) {
                immerseWriteView.setPaintColor(mode, paintColor);
            }
        } else {
            docController.setPaintColor(mode, paintColor);
            redraw();
        }
    }

    public int getPaintColor(int mode) {
        // Write modes are answered by the pen view, or with Color.BLUE when there is none; all
        // other modes ask the controller.
        return isWriteMode(mode) ? penWriteView != null ? penWriteView
                .getPaintColor(mode) : Color.BLUE : docController.getPaintColor(mode);
    }

    public void setSearchSelectColor(int color) {
        docController.setSearchSelectColor(color);
    }

    public void setSearchNormalColor(int color) {
        docController.setSearchNormalColor(color);
    }

    public int getSearchSelectColor() {
        return docController.getSearchSelectColor();
    }

    public int getSearchNormalColor() {
        return docController.getSearchNormalColor();
    }

    private boolean fill;

    /**
     * 是否填充
     *
     * @return
     */
    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getCurrentPage() {
        return docController.getCurrentPage();
    }


    /**
     * 获取当前页页面的宽高
     *
     * @param page
     * @return
     */
    public float[] getPageWH(int page) {
        return getPageWH(page, 0);
    }

    /**
     * 获取当前页页面的宽高
     *
     * @param page
     * @param padding
     * @return
     */
    public float[] getPageWH(int page, float padding) {
        // Returns the page's width and height, or the content-box size when content-box mode is on
        // and the page has a box. Returns null when there is no document or no page info.
        if (getDocument() != null) {
            // Results are cached per page in the controller's page-info map, so padding matters
            // only the first time a page is looked up; later calls reuse the cached entry whatever
            // padding they pass.
            PageWH wh = docController.getPageInfoMap().get(page);
            if (wh == null) {
                wh = getDocument().getPageInfo(page, isContentBox(), padding);
            }
            if (wh != null) {
                docController.getPageInfoMap().put(page, wh);
                if (isContentBox()) {
                    RectF contentBoxRect = wh.getContentBox();
                    // In content-box mode, a page without a content box falls back to its full
                    // size.
                    if (contentBoxRect == null) {
                        return new float[]{wh.getWidth(), wh.getHeight()};
                    } else {
                        return new float[]{contentBoxRect.width(),
                                contentBoxRect.height()};
                    }
                } else {
                    return new float[]{wh.getWidth(), wh.getHeight()};
                }
            }
        }
        return null;
    }

    /**
     * 根据屏幕浮点坐标位置获取真实的文档坐标
     *
     * @param x
     * @param y
     * @return xy 为该屏幕的横纵坐标
     */
    public float[] getDocXYPage(float x, float y) {
        // Converts view coordinates into a page and a position on it. The content rectangle's left
        // and top and the current scroll offsets are subtracted, so with a left of 0, x of 300 and
        // an x offset of -200 the document x is 500. Returns null over no page, otherwise x, y and
        // the page index from getRealXYPage.
        float currentOffsetX = x - getContentRect().left
                - getCurrentXOffset();
        float currentOffsetY = y - getContentRect().top
                - getCurrentYOffset();
        int page = getXYPage(currentOffsetX, currentOffsetY, false);
        if (page == -1) {
            return null;
        }
        return getRealXYPage(currentOffsetX, currentOffsetY, page);
    }

    public void jumpTo(int page, boolean withAnimation) {
        docController.jumpTo(page, withAnimation, null);
    }

    /**
     * The listener variant always animates.
     */
    public void jumpTo(int page, AnimationListener listener) {
        docController.jumpTo(page, true, listener);
    }

    public void setAutoValid(boolean autoValid) {
        this.autoValid = autoValid;
    }

    public boolean isAutoValid() {
        return autoValid;
    }

    public void setHideAnnotation(boolean hide) {
        docController.setHideAnnotation(hide);
    }

    public boolean isHideAnnotation() {
        return docController.isHideAnnotation();
    }

    private boolean selectTapInMode;

    public void setSelectInMode(boolean selectTapInMode) {
        this.selectTapInMode = selectTapInMode;
    }

    public boolean isSelectTapInMode() {
        return selectTapInMode;
    }

    /**
     * 是否允许点击选中批注
     *
     * @return
     */
    public boolean isEnabledClickAnnot() {
        return docController.isEnabledClickAnnot();
    }

    public void enabledClickAnnot(boolean enabledClickAnnot) {
        docController.enabledClickAnnot(enabledClickAnnot);
    }

    public void enabledClickAllUserAnnot(boolean enabledClickAnnot) {
        docController.enabledClickAllUserAnnot(enabledClickAnnot);
    }

    public boolean isEnabledClickAllUserAnnot() {
        return docController.isEnabledClickAllUserAnnot();
    }

    public void enableLongPress(boolean enableLongpress) {
        docController.enableLongPress(enableLongpress);
    }

    public boolean isEnabledLongPress() {
        return docController.isEnabledLongPress();
    }

    public void enabledMultipleFingers(boolean enabledMultipleFingers) {
        this.enabledMultipleFingers = enabledMultipleFingers;
    }

    public void equalHeightMode() {
        // In vertical scrolling, both equal modes just animate back to zoom 1.
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2, getContentRect()
                    .height() / 2, 1);
        } else {
            // Horizontal layouts fit the first page's optimal size: a content height of 1800 and
            // an optimal page height of 1500 give zoom 1.2. That zoom also becomes the minimum
            // zoom.
            float[] rect = getMapOptimalPagesWH().get(0);
            if (rect != null) {
                float zoom = getContentRect().height() / rect[1];
                setMinZoom(zoom);
                startZoomAnimation(getContentRect().width() / 2,
                        getContentRect().height() / 2, zoom);
            }
        }

    }

    public void equalWidthMode() {
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2, getContentRect()
                    .height() / 2, 1);
        } else {
            // Fits the width instead: a content width of 1080 and an optimal page width of 900
            // give zoom 1.2, which is also set as the minimum.
            float[] rect = getMapOptimalPagesWH().get(0);
            if (rect != null) {
                float zoom = getContentRect().width() / rect[0];
                setMinZoom(zoom);
                startZoomAnimation(getContentRect().width() / 2,
                        getContentRect().height() / 2, zoom);
            }
        }
    }

    public List<OFDText> getDocumentTextInfo(int page, OFDRectF ofdRectF,
                                             int mode) {
        if (getDocument() != null) {
            return getDocument().getDocumentTextInfo(page, ofdRectF, mode);
        } else {
            return null;
        }

    }

    /**
     * Negates the scroll offsets to get the visible part of the laid-out document. Offsets of -100
     * and -250 with a 1080 by 1800 content area give the rectangle 100, 250, 1180, 2050.
     */
    public RectF getVisibleRectfOfdView() {
        RectF rectF = new RectF();
        rectF.left = -getCurrentXOffset();
        rectF.top = -getCurrentYOffset();
        rectF.right = rectF.left + (getContentRect().width());
        rectF.bottom = rectF.top + (getContentRect().height());
        return rectF;
    }

    public void addWaterMark(float x, float y, int opacity,
                             int rotate, float width, float height, String imageFilePath,
                             List<Integer> pages) {
        // All four watermark overloads work the same way: the document adds the watermark to the
        // listed pages, then updateMultiBoundary clears cached tiles and repaints those pages, or
        // every visible page when pages is null.
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, opacity, rotate,
                    width, height, imageFilePath, pages);
            updateMultiBoundary(pages);
        }
    }

    public void addWaterMark(String x, String y, int opacity,
                             int rotate, float width, float height, String imageFilePath,
                             List<Integer> pages) {
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, opacity, rotate,
                    width, height, imageFilePath, pages);
            updateMultiBoundary(pages);
        }
    }

    public void addWaterMark(float x, float y, int opacity,
                             int rotate, boolean isBold, int color, boolean isItalic,
                             int fontSize, String waterMark, List<Integer> pages) {
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, opacity, rotate,
                    isBold, color, isItalic, fontSize, waterMark, pages);
            updateMultiBoundary(pages);
        }
    }

    public void addWaterMark(String x, String y, int opacity,
                             int rotate, boolean isBold, int color, boolean isItalic,
                             int fontSize, String waterMark, List<Integer> pages) {
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, opacity, rotate,
                    isBold, color, isItalic, fontSize, waterMark, pages);
            updateMultiBoundary(pages);
        }
    }

    /**
     * Text signature at numeric page coordinates. On success, the area to repaint is estimated
     * from a measuring paint, centred on x and y and kept inside the page. The overloads with
     * string coordinates repaint whole pages instead.
     */
    public boolean signatureSign(float x, float y, float width, String info, int page,
                                 String fontColor, int opacity, String content,
                                 String oesName, String sealId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().signatureSign(x, y, width, info, page, fontColor,
                opacity, content, oesName, sealId, password);
        if (result) {
            // 按签名文字的大小估算需要刷新的区域
            Paint paint = new Paint();
            paint.setTextSkewX(0.5f);
            paint.setFakeBoldText(true);
            // The paint uses a fixed skew, fake bold and size 17.63889 and is only used for
            // measuring.
            paint.setTextSize(17.63889f);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // fm.top is negative and fm.bottom positive, and both are shifted by the same x, so
            // textHeight is always fm.bottom minus fm.top, whatever x is.
            float top = x + fm.top;
            float bottom = x + fm.bottom;
            float textHeight = bottom - top;
            float textWidth = paint.measureText(info);
            // The box is centred on the signature point. For example, text 60 wide and 20 high at
            // x 20, y 5 starts at left -10 and top -5. Both are clamped to 0, so right becomes 60
            // and bottom 20.
            float left = x - textWidth / 2;
            float boxTop = y - textHeight / 2;
            float[] pageWH = getMapPagesWH().get(page);
            if (left < 0) {
                left = 0;
            }
            if (boxTop < 0) {
                boxTop = 0;
            }
            float right = left + textWidth;
            // Right and bottom are clamped to the page size from getMapPagesWH after the shift, so
            // the box can shrink at the far edges but never extends past the page.
            if (right > pageWH[0]) {
                right = pageWH[0];
            }
            float boxBottom = boxTop + textHeight;
            if (boxBottom > pageWH[1]) {
                boxBottom = pageWH[1];
            }
            OFDRectF ofdRectF = new OFDRectF(left, boxTop, right, boxBottom);
            // Passed with addAnnotaion true, the same flag that addAnnotation uses when repainting
            // a new annotation.
            updateBoundary(ofdRectF, page, true);
        }
        return result;
    }

    /**
     * String coordinates are not measured here; on success the whole page goes through
     * updateMultiBoundary.
     */
    public boolean signatureSign(String x, String y, float width, String info, int page,
                                 String fontColor, int opacity, String content,
                                 String oesName, String sealId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().signatureSign(x, y, width, info, page, fontColor,
                opacity, content, oesName, sealId, password);
        if (result) {
            List<Integer> pages = new ArrayList<>();
            pages.add(page);
            updateMultiBoundary(pages);
        }
        return result;
    }

    public boolean signatureSign(String x, String y, float width, String info, List<Integer> pages,
                                 String fontColor, int opacity, String content,
                                 String oesName, String sealId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().signatureSign(x, y, width, info, pages, fontColor,
                opacity, content, oesName, sealId, password);
        if (result) {
            updateMultiBoundary(pages);
        }
        return result;
    }

    /**
     * Seal signatures repaint whole pages in the same way.
     */
    public boolean signatureSign(float x, float y, int page, String oesName,
                                 String sealId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().signatureSign(x, y, page, oesName, sealId,
                password);
        if (result) {
            List<Integer> pages = new ArrayList<>();
            pages.add(page);
            updateMultiBoundary(pages);
        }
        return result;
    }

    public boolean signatureSign(float x, float y, List<Integer> pages,
                                 String oesName, String sealId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().signatureSign(x, y, pages, oesName, sealId,
                password);
        if (result) {
            updateMultiBoundary(pages);
        }
        return result;
    }

    /**
     * The undo history is reset whether or not the signing succeeded.
     */
    public boolean applySign(int page, long annotId, String oesName,
                             String signId, String password) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().applySign(page, annotId, oesName, signId, password);
        mRecoverManager.reset();
        return result;
    }

    public boolean isSignStamp(int page, long annotId) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(page, annotId);
    }

    public boolean isSignStamp(OFDAnnotation ofdAnnotation) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(ofdAnnotation);
    }

    /**
     * Decides from the model's parameters alone: only a non-empty SignRef value marks a signature
     * stamp. A null model, null parameters or a missing key all give false.
     */
    public boolean isSignStamp(AnnotationModel annotationModel) {
        if (annotationModel != null) {
            HashMap<String, String> parameters = annotationModel.getParameters();
            if (parameters != null) {
                String signRef = parameters.get("SignRef");
                if (TextUtils.isEmpty(signRef)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bookmark display is refreshed only when the change succeeded and bookmarks are visible;
     * the same rule applies to removal and renaming.
     */
    public boolean addBookMark(int page, String name) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().addBookMark(page, name);
        if (result && docController.isBookmarkVisible()) {
            updateBookMark();
        }
        return result;
    }

    public List<OFDBookMark> getBookMarks() {
        List<OFDBookMark> bookMarks = null;
        if (getDocument() == null) {
            return bookMarks;
        }
        bookMarks = getDocument().getBookMarks();
        return bookMarks;
    }

    public boolean removeBookMark(String name) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().removeBookMark(name);
        if (result && docController.isBookmarkVisible()) {
            updateBookMark();
        }
        return result;
    }

    public boolean modifyBookMark(String oldName, String newName) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().modifyBookMark(oldName, newName);
        if (result && docController.isBookmarkVisible()) {
            updateBookMark();
        }
        return result;
    }

    public List<String> getOESPlugins() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOESPlugins();
    }

    public List<Seal> getSealList(String oesName, String password) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getSealList(oesName, password);
    }

    public SealImage getSealImage(String oesName, String sealId,
                                  String password) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getSealImage(oesName, sealId, password);
    }

    private boolean syncPcClient;

    public void setSyncPcClient(boolean isSyncPcClient) {
        syncPcClient = isSyncPcClient;
    }

    public boolean isSyncPcClient() {
        return syncPcClient;
    }

    public SealInfo getSealInfo(String oesName, String sealId,
                                String password) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getSealInfo(oesName, sealId, password);
    }

    public List<OesCert> getCertList(String oesName, String password) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getCertList(oesName, password);
    }

    public List<String> getPurposeAnnots() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getPurposeAnnots();
    }

    public List<VerifyInfo> signatureVerify(String range) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().signatureVerify(range);
    }

    public VerifyInfo signatureVerifyById(int signId) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().signatureVerifyById(signId);
    }

    public int getSignaturesCount() {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getSignaturesCount();
    }

    public List<OFDSignature> getSignaturesInfo() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getSignaturesInfo();
    }

    public void setUnderline(Underline underline) {
        docController.setUnderline(underline);
    }

    public Underline getUnderline() {
        return docController.getUnderline();
    }

    private boolean autoVoiceLocation;

    /**
     * 是否需要自动定位到录音位置
     *
     * @param autoVoiceLocation
     */
    public void setAutoVoiceLocation(boolean autoVoiceLocation) {
        this.autoVoiceLocation = autoVoiceLocation;
    }

    public boolean isAutoVoiceLocation() {
        return autoVoiceLocation;
    }

    public String getOriginalInfo() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOriginalInfo();
    }

    public boolean exportPictuare(String filePath, String fileName, String destType,
                                  String pageRange, boolean oneFlie, int dpi, int pageZoom,
                                  int imageWidth, int imageHeight) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().exportPictuare(filePath, fileName, destType, pageRange, oneFlie, dpi, pageZoom,
                imageWidth, imageHeight);
    }

    /**
     * 根据页的索引返回批注信息
     *
     * @param pageArray
     * @return
     */
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> pageArray) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOFDAnnotationByPages(pageArray);
    }

    /**
     * 获取动作
     *
     * @return
     */
    public List<GraphicUnit> getAVIActions(int page) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAVIActions(page);
    }

    /**
     * Returns 0 when no document is loaded, which is also a valid page index.
     */
    public int getPageIndexByPageID(int pageID) {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getPageIndexByPageID(pageID);
    }

    public void selectOFDAnnotation(OFDAnnotation ofdAnnotation) {
        docController.selectOFDAnnotation(ofdAnnotation);
    }


    public int getOFDAnnotationCount(int page) {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getOFDAnnotationCount(page);
    }

    public List<OFDAnnotation> getOFDAnnotationByPage(int page) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOFDAnnotationByPage(page);
    }

    public OFDAnnotation getOFDAnnotationByIndex(int page, int annotIndex) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOFDAnnotationByIndex(page, annotIndex);
    }

    public OFDAnnotation getOFDAnnotationByNameId(String nameId) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOFDAnnotationByNameId(nameId);
    }

    /**
     * Resolves the name id to a page and id, then goes through deleteAnnotation, so the same
     * permission check, undo record and repaint apply. An unknown name id returns false.
     */
    public boolean deleteAnnotationByNameId(String nameId) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) return false;
        return deleteAnnotation(ofdAnnotation.getPage(), ofdAnnotation.getId());
    }

    public OFDAnnotation getOFDAnnotationByID(int page, long id) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOFDAnnotationByID(page, id);
    }

    public boolean deleteAnnotation(int page, long id) {
        return deleteAnnotation(page, id, true);
    }

    /**
     * Deletes one annotation and, for moved-out or moved-in revisions, its linked partner. Steps:
     * permission check through CommonUtils.canOperate, document delete, pen listener, change
     * listener, undo record, partner handling, repaint when render is true, and a reload of the
     * revise list for revise subtypes.
     */
    public boolean deleteAnnotation(int page, long id, boolean render) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        // The annotation is read before deletion because its boundary, subtype and parameters are
        // needed afterwards.
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(page, id);
        if (ofdAnnotation == null) {
            return false;
        }
        if (!CommonUtils.canOperate(ofdAnnotation, this)) {
            return false;
        }
        result = getDocument().deleteAnnotation(page, id);
        if (result) {
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.deleteAnnot(ofdAnnotation);
            }
            onAnnotationChange(page, ANNOT_DELETE, id);
            // The old state is recorded with a null new state, which lets undo restore the deleted
            // annotation.
            mRecoverManager.addOperation(ofdAnnotation, null, ANNOT_DELETE);

            // 移出/移入修订成对存在，同时删除关联的批注
            if ("Movedout".equals(ofdAnnotation.getSubtype())
                    || "MovedIn".equals(ofdAnnotation.getSubtype())) {
                // The partner is found through the index parameter as its page and ConnectID as
                // its annotation id, and both must be present. A value that is not a number makes
                // parseInt or parseLong throw NumberFormatException out of this method, after the
                // first annotation is already gone.
                HashMap<String, String> parameters = ofdAnnotation.getParameters();
                if (parameters != null && parameters.get("index") != null && parameters.get("ConnectID") != null) {
                    int index = Integer.parseInt(parameters.get("index"));
                    long annotationID = Long.parseLong(parameters.get("ConnectID"));
                    OFDAnnotation partnerAnnotation = getOFDAnnotationByID(index, annotationID);
                    if (partnerAnnotation != null) {
                        // The partner is deleted directly on the document, without the permission
                        // check, and gets its own listener calls, undo record and repaint.
                        boolean connectResult = getDocument().deleteAnnotation(index, annotationID);
                        if (connectResult) {
                            if (penAnnotationChangeListener != null) {
                                penAnnotationChangeListener.deleteAnnot(partnerAnnotation);
                            }
                            onAnnotationChange(index, ANNOT_DELETE, annotationID);
                            mRecoverManager.addOperation(partnerAnnotation, null, ANNOT_DELETE);
                            if (render) {
                                updateBoundary(partnerAnnotation.getBoundary(), partnerAnnotation.getPage(), false);
                            }
                        }
                    }
                }
            }

            if (render) {
                updateBoundary(ofdAnnotation.getBoundary(), page, false);
            }

            // Revise subtypes change the revise panel's list, so the list is reloaded.
            String subType = ofdAnnotation.getSubtype();
            if (CommonUtils.isReviseSubtype(subType)) {
                getReviseAnnotation();
            }
        }
        // A page 0 call notifies the thumbnail listener even when the delete failed.
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        return result;
    }

    /**
     * Deletes like deleteAnnotation but with no permission check, undo record, repaint or partner
     * handling; only the document delete and the two listeners run.
     */
    public boolean deleteAnnotationRecover(int page, long id) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(page, id);
        result = getDocument().deleteAnnotation(page, id);
        if (result) {
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.deleteAnnot(ofdAnnotation);
            }
            onAnnotationChange(page, ANNOT_DELETE, id);
        }
        return result;
    }


    public long addAnnotation(int page, OFDAnnotation annot) {
        return addAnnotation(page, annot, true);
    }

    /**
     * Adds an annotation and returns the document's new id, or 0 on failure or when no document is
     * loaded.
     */
    public long addAnnotation(int page, OFDAnnotation annot, boolean render) {
        long result = 0;
        if (getDocument() == null) {
            return result;
        }
        // CommonUtils.fillAnnotationInfo, which receives this view, completes the annotation
        // before the document sees it.
        CommonUtils.fillAnnotationInfo(this, annot);
        result = getDocument().addAnnotation(page, annot);
        if (result != 0) {
            onAnnotationChange(page, ANNOT_ADD, result);
            if (penAnnotationChangeListener != null) {
                // An old id of 0 tells the pen listener the annotation is new, whereas
                // modifications pass the previous id.
                penAnnotationChangeListener.modifyAnnot(0, annot);
            }
            // A moved-in revision completes a pair. Its parameters name the moved-out partner's
            // page and id, the document links that partner to the new id, the partner is reported
            // as modified, and the pending move model is cleared.
            if ("MovedIn".equals(annot.getSubtype())) {
                HashMap<String, String> parameters = annot.getParameters();
                if (parameters != null && parameters.get("index") != null && parameters.get("ConnectID") != null) {
                    int index = Integer.parseInt(parameters.get("index"));
                    long annotationID = Long.parseLong(parameters.get("ConnectID"));
                    getDocument().setAnnotConnectInfo(index, annotationID, page, result);
                    onAnnotationChange(index, ANNOT_MODIFY, annotationID);
                    setReviseMoveAnnot(null);
                    OFDAnnotation partnerAnnotation = getOFDAnnotationByID(index, annotationID);
                    // The partner's new state is logged before this annotation's own add.
                    mRecoverManager.addOperation(null, partnerAnnotation, ANNOT_ADD);
                }
            }
            mRecoverManager.addOperation(null, annot, ANNOT_ADD);
            if (render) {
                updateBoundary(annot.getBoundary(), page, true);
            }
        }
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        return result;
    }

    /**
     * Adds again without filling info, logging undo or repainting. Success here means an id above
     * 0, and the pen listener receives oldId together with the annotation.
     */
    public long addAnnotationRecover(int page, long oldId, OFDAnnotation annot) {
        long result = 0;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().addAnnotation(page, annot);
        if (result > 0) {
            onAnnotationChange(page, ANNOT_ADD, result);
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.modifyAnnot(oldId, annot);
            }
        }
        return result;
    }

    public boolean modifyAnnotation(int page, OFDAnnotation annot) {
        return modifyAnnotation(page, annot, true);
    }

    /**
     * Replaces a stored annotation with annot, which must carry the page and id of the stored one.
     */
    public boolean modifyAnnotation(int page, OFDAnnotation annot, boolean render) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        if (annot == null) {
            return result;
        }
        if (!CommonUtils.canOperate(annot, this)) {
            return false;
        }
        CommonUtils.fillAnnotationInfo(this, annot);
        // The stored version is read before the change, looked up by annot's own page rather than
        // the page argument. It supplies the undo record, the pen listener's old id and the area
        // to repaint.
        OFDAnnotation oldAnnot = getOFDAnnotationByID(annot.getPage(),
                annot.getId());
        result = getDocument().modifyAnnotation(page, annot);
        // If no stored version was found, the document is still modified, but nothing is logged,
        // reported or repainted.
        if (result && oldAnnot != null && annot != null) {
            onAnnotationChange(page, ANNOT_MODIFY, annot.getId());
            mRecoverManager.addOperation(oldAnnot, annot, ANNOT_MODIFY);
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.modifyAnnot(oldAnnot.getId(), annot);
            }
            if (render) {
                OFDRectF newBoundary = annot.getBoundary();
                OFDRectF oldBoundary = oldAnnot.getBoundary();

                // The repaint rectangle comes from CommonUtils.unionRect, given the old boundary
                // and the new one.
                OFDRectF ofdRectF = CommonUtils.unionRect(oldBoundary, newBoundary);
                updateBoundary(ofdRectF, page, true);
            }
        }
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        return result;
    }

    /**
     * Works like the three-argument form, except that the caller supplies the old state instead of
     * it being read from the document.
     */
    public boolean modifyAnnotation(int page, OFDAnnotation oldAnnot, OFDAnnotation annot, boolean render) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        if (annot == null) {
            return result;
        }
        if (!CommonUtils.canOperate(annot, this)) {
            return false;
        }
        CommonUtils.fillAnnotationInfo(this, annot);
        result = getDocument().modifyAnnotation(page, annot);
        if (result && oldAnnot != null && annot != null) {
            onAnnotationChange(page, ANNOT_MODIFY, annot.getId());
            mRecoverManager.addOperation(oldAnnot, annot, ANNOT_MODIFY);
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.modifyAnnot(oldAnnot.getId(), annot);
            }
            if (render) {
                OFDRectF newBoundary = annot.getBoundary();
                OFDRectF oldBoundary = oldAnnot.getBoundary();

                OFDRectF ofdRectF = CommonUtils.unionRect(oldBoundary, newBoundary);
                updateBoundary(ofdRectF, page, true);
            }
        }
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        return result;
    }

    /**
     * Modifies without a permission check, info fill, undo record or repaint; the change and pen
     * listeners still run when a stored version exists.
     */
    public boolean modifyAnnotationRecover(int page, OFDAnnotation annot) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        OFDAnnotation oldAnnot = getOFDAnnotationByID(annot.getPage(),
                annot.getId());
        result = getDocument().modifyAnnotation(page, annot);
        if (result && oldAnnot != null && annot != null) {
            onAnnotationChange(page, ANNOT_MODIFY, annot.getId());
            if (penAnnotationChangeListener != null) {
                penAnnotationChangeListener.modifyAnnot(oldAnnot.getId(), annot);
            }
        }
        return result;
    }

    public void addUndoEbenStrock(EbenStroke ebenStroke, int action) {
        mRecoverManager.addEbenStroke(ebenStroke, action);
    }


    /**
     * 动态修改了annotation对象
     *
     * @param page
     * @param annotID
     * @param matrix
     */
    public void transformAnnot(int page, long annotID, Matrix matrix) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation oldAnnot = getOFDAnnotationByID(page, annotID);
        if (oldAnnot == null) {
            return;
        }
        if (!CommonUtils.canOperate(oldAnnot, this)) {
            return;
        }
        // A transform is applied directly: it is neither logged for undo nor repainted here.
        getDocument().transformAnnot(page, annotID, matrix);
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, ANNOT_MODIFY, annotID);
    }

    /**
     * 动态修改了annotation对象
     *
     * @param page
     * @param annotID
     * @param color
     */
    public void setAnnotColor(int page, long annotID, int color) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation oldAnnot = getOFDAnnotationByID(page, annotID);
        if (oldAnnot == null) return;
        if (!CommonUtils.canOperate(oldAnnot, this)) {
            return;
        }
        getDocument().setAnnotColor(page, annotID, color);
        // The annotation is read again after the change, so the undo record holds separate before
        // and after snapshots.
        OFDAnnotation newAnnot = getOFDAnnotationByID(page, annotID);
        mRecoverManager.addOperation(oldAnnot, newAnnot, ANNOT_MODIFY);
        updateBoundary(newAnnot.getBoundary(), page, true);
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, ANNOT_MODIFY, annotID);
    }

    /**
     * 查看指定位置的修订
     *
     * @param page
     * @param annotID
     */
    public void lookReviseRemark(int page, long annotID) {
        reviseController.setCurrentRevise(page, annotID, false);
        reviseController.open(true, null);
    }

    /**
     * The document's result is returned, but the undo record, repaint and listeners run whether or
     * not it succeeded.
     */
    public boolean setAnnotationVisible(int page, long annotID, boolean state) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        OFDAnnotation oldAnnot = getOFDAnnotationByID(page, annotID);
        if (oldAnnot == null) {
            return false;
        }
        if (!CommonUtils.canOperate(oldAnnot, this)) {
            return false;
        }
        result = getDocument().setAnnotationVisible(page, annotID, state);
        OFDAnnotation newAnnot = getOFDAnnotationByID(page, annotID);
        mRecoverManager.addOperation(oldAnnot, newAnnot, ANNOT_MODIFY);
        updateBoundary(newAnnot.getBoundary(), page, true);
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, ANNOT_MODIFY, annotID);
        return result;
    }

    public void setAnnotFill(int page, long annotID, boolean fillFlag) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation oldAnnot = getOFDAnnotationByID(page, annotID);
        if (oldAnnot == null) {
            return;
        }
        if (!CommonUtils.canOperate(oldAnnot, this)) {
            return;
        }
        getDocument().setAnnotFill(page, annotID, fillFlag);
        OFDAnnotation newAnnot = getOFDAnnotationByID(page, annotID);
        mRecoverManager.addOperation(oldAnnot, newAnnot, ANNOT_MODIFY);
        updateBoundary(newAnnot.getBoundary(), page, true);
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, ANNOT_MODIFY, annotID);
    }

    public void setAnnotLineWidth(AnnotationModel model, float lineWidth) {
        model.setWidth(lineWidth);
        // The three model setters all clear the appearance and mark the model modified;
        // saveAnnotationModel saves only when isModify is true.
        model.setAppearance(null);
        model.setModify(true);
        // saveAnnotationModel() saves whatever model the controller currently holds, which is not
        // necessarily the argument.
        saveAnnotationModel();
        if (model.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void setAnnotPic(AnnotationModel model, String imgUrl) {
        docController.setAnnotPic(model, imgUrl);
        if (model.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void setAnnotPic(AnnotationModel model, Bitmap imgBitmap) {
        docController.setAnnotPic(model, imgBitmap);
        if (model.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void lockAnoot(AnnotationModel annotationModel) {
        if (getDocument() == null) {
            return;
        }
        // An unsaved model is saved first and the annotation task waited for, because the model
        // has an id to lock only once that save has gone through. If the id is still 0 after
        // waiting, nothing is locked.
        if (annotationModel.isNoSave()) {
            saveAnnotationModel();
            waitForAnnotTask();
            if (annotationModel.getId() != 0) {
                long oldId = annotationModel.getId();
                getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
                clearAnnotationModel();
                mRecoverManager.onAnnotationLocked(oldId);
            }
        } else {
            getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
            clearAnnotationModel();
        }
        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        // The change event fires even when nothing was locked.
        onAnnotationChange(annotationModel.getPage(), ANNOT_MODIFY, annotationModel.getId());
    }

    /**
     * 宽高都适屏。
     *
     * @param singleFill 是否开启单页横向状态下宽高适配屏幕
     */
    public void setSingleLandScapeFill(boolean singleFill) {
        docController.setSingleLandScapeFill(singleFill);
    }

    public boolean isSingleLandScapeFill() {
        return docController.isSingleLandScapeFill();
    }

    /**
     * 宽高都适屏。
     *
     * @param singleFill 是否开启单页纵向状态下宽高适配屏幕
     */
    public void setSinglePortraitFill(boolean singleFill) {
        docController.setSinglePortraitFill(singleFill);
    }

    public boolean isSinglePortraitFill() {
        return docController.isSinglePortraitFill();
    }

    public void setAnnotLineDashPath(AnnotationModel model, float[] dashPath) {
        model.setDashPath(dashPath);
        model.setAppearance(null);
        model.setModify(true);
        saveAnnotationModel();
        if (model.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void setAnnotArrowType(AnnotationModel model, int arrowType) {
        model.setArrowType(arrowType);
        model.setAppearance(null);
        model.setModify(true);
        saveAnnotationModel();
        if (model.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * The thumbnail listener fires before the deletion and whatever its result. Unlike
     * deleteDocPages, this method does not refresh the view.
     */
    public boolean deleteDocPage(int pageIndex) {
        if (getDocument() == null) {
            return false;
        }
        if (pageIndex == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        return getDocument().deleteDocPage(pageIndex);
    }

    public boolean deleteDocPages(List<Integer> deletePages) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().deleteDocPages(deletePages);
        // The thumbnail listener fires when page 0 was in the list, whether or not the deletion
        // succeeded.
        if (deletePages.contains(0) && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        // After a successful deletion, refreshDocument replaces the render cache and gives the
        // controller the same document again.
        if (result) {
            refreshDocument();
        }
        return result;
    }

    public boolean insertDocument(String filePathTo, int pageIndex,
                                  String pageRange) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        result = getDocument().insertDocument(filePathTo, pageIndex, pageRange);
        // refreshDocument runs only when the insertion succeeded.
        if (result) {
            refreshDocument();
        }
        return result;
    }

    /**
     * 获取标准元数据信息
     *
     * @return
     */
    public Map<String, Object> getStandardMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getStandardMetadata();
    }

    /**
     * 获取自定义元数据信息
     *
     * @return
     */
    public Map<String, Object> getCustomMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getCustomMetadata();
    }

    /**
     * 获取标准元数据信息，自定义元数据信息
     *
     * @return
     */
    public Map<String, Object> getAllMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAllMetadata();
    }

    /**
     * 获取附件数量
     *
     * @return
     */
    public int getAttachmentCount() {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getAttachmentCount();
    }

    /**
     * 获取附件信息
     *
     * @param pageRange 页面范围
     * @return
     */
    public List<Attachment> getAttachmentInfo(String pageRange) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAttachmentInfo(pageRange);
    }

    /**
     * 导出附件
     *
     * @param index        附件的id
     * @param attachmentTo 导出路径（含文件名）
     * @return
     */
    public boolean exportAttachment(String index, String attachmentTo) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().exportAttachment(index, attachmentTo);
    }

    /**
     * 保存文档（不对文件名称、路径进行修改）
     *
     * @return
     */
    public boolean save() {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        // Pending annotation work is waited for so the saved file includes it; waitForAnnotTask
        // blocks the calling thread.
        waitForAnnotTask();
        result = getDocument().save();
        if (result) {
            Logger.debug("OFDView", "ofdview save success!");
            // A successful save clears the undo and redo history, so earlier edits can no longer
            // be undone.
            mRecoverManager.reset();

        }
        return result;
    }

    /**
     * 另存为其他路径的文件
     *
     * @param path 文件保存的路径（含文件名）
     * @param type 文件保存的类型
     * @return
     */
    public boolean saveAs(String path, String type) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        waitForAnnotTask();
        result = getDocument().saveAs(path, type);
        if (result) {

            mRecoverManager.reset();
        }
        return result;
    }

    /**
     * 另存为其他路径的文件
     *
     * @param path    文件保存的路径（含文件名）
     * @param type    文件保存的类型
     * @param replace 是否替换
     * @return
     */
    public boolean saveAs(String path, String type, boolean replace) {
        boolean result = false;
        if (getDocument() == null) {
            return result;
        }
        waitForAnnotTask();
        result = getDocument().saveAs(path, type, replace);
        if (result) {
            mRecoverManager.reset();
        }
        return result;
    }

    /**
     * 得到保存之后的字节流
     *
     * @return
     */
    public byte[] saveToBuffer() {
        // The buffer variants wait like save but leave the undo history as it is.
        byte[] buffer = null;
        if (getDocument() == null) {
            return buffer;
        }
        waitForAnnotTask();
        buffer = getDocument().saveToBuffer();
        return buffer;
    }

    /**
     * 得到保存之后的字节流
     *
     * @return
     */
    public byte[] saveToBuffer(String fileType) {
        byte[] buffer = null;
        if (getDocument() == null) {
            return buffer;
        }
        waitForAnnotTask();
        buffer = getDocument().saveToBuffer(fileType);
        return buffer;
    }

    /**
     * Polls isAnnotTaskRunning in a tight loop on the calling thread until the annotation task
     * reports it is idle; it returns at once when no task exists yet.
     */
    private void waitForAnnotTask() {
        while (isAnnotTaskRunning()) {
        }
    }

    private boolean isAnnotTaskRunning() {
        return mAnnotAsyncTask != null && mAnnotAsyncTask.isBusy();
    }

    public void A4Mode() {
        A4Mode(true);
    }

    /**
     * Zooms so that 210 millimetres of physical width match the content width. applyDimension
     * converts millimetres using the screen's xdpi: at 320 xdpi, 210 mm is about 2646 pixels, so a
     * content width of 1080 pixels gives a zoom of about 2.45.
     */
    public void A4Mode(boolean isAnim) {
        float A4Width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM
                , 210, getResources().getDisplayMetrics());
        float zoom = A4Width / getContentRect().width();
        if (isAnim) {
            zoomTo(zoom);
        } else {
            zoomTo(zoom, false);
        }
    }

    public void setPenToFinger(boolean isPenToFinger) {
        if (penWriteView != null) {
            penWriteView.setPenToFinger(isPenToFinger);
        }
    }

    public boolean isPenToFinger() {
        return penWriteView != null ? penWriteView.isPenToFinger() : false;
    }

    public void setWriteTouchMode(int writeTouchMode) {
        if (penWriteView != null) {
            penWriteView.setWriteTouchMode(writeTouchMode);
        }
    }

    public int getWriteTouchMode() {
        return penWriteView != null ? penWriteView.getWriteTouchMode() : 0;
    }

    public boolean isPenWriteTouch() {
        return penWriteView != null ? penWriteView.isPenWriteTouch() : false;
    }

    public boolean isFingerWriteTouch() {
        return penWriteView != null ? penWriteView.isFingerWriteTouch() : false;
    }

    /**
     * 设置是否开启橡皮擦功能
     *
     * @param isEnable
     */
    public void setEnableEraser(boolean isEnable) {
        if (penWriteView != null) {
            penWriteView.setEnableEraser(isEnable);
        }
    }

    public boolean isEnableEraser() {
        return penWriteView != null ? penWriteView.isEnableEraser() : false;
    }

    /**
     * 设置是否允许使用橡皮擦修改或删除笔迹
     */
    private boolean enableEraserSavedPen = true;

    public void setEnableEraserSavedPen(boolean enableEraseSavedPen) {
        this.enableEraserSavedPen = enableEraseSavedPen;
    }

    public boolean isEnableEraserSavedPen() {
        return enableEraserSavedPen;
    }

    /**
     * 开启侧键擦除功能
     */
    public void setSideKeyEnable(boolean sideKeyEnable) {
        if (penWriteView != null) {
            penWriteView.setSideKeyEnable(sideKeyEnable);
        }
    }

    public boolean isDoubleTabScale() {
        return doubleTabScale;
    }

    public void setDoubleTabScale(boolean doubleTabScale) {
        this.doubleTabScale = doubleTabScale;
    }

    /**
     * 是否为只读模式
     */
    public boolean isReadOnlyMode() {
        return docController.isReadOnlyMode();
    }

    public void setReadOnlyMode(boolean readModel) {
        docController.setReadOnlyMode(readModel);
        if (penWriteView != null) {
            penWriteView.setReadOnlyMode(readModel);
        }
    }

    /**
     * 设置文字行间距
     */
    private float textLinespacing;

    public void setTextLinespacing(float textLinespacing) {
        this.textLinespacing = textLinespacing;
    }

    private float operationAnnotMargin = 0f;

    /**
     * 设置操作批注的边距
     *
     * @param operationAnnotMargin
     */
    public void setOperationAnnotMargin(float operationAnnotMargin) {
        this.operationAnnotMargin = operationAnnotMargin;
    }

    public float getOperationAnnotMargin() {
        return operationAnnotMargin;
    }

    public float getTextLinespacing() {
        return textLinespacing;
    }

    private String signType;

    public void setSignType(String signType) {
        this.signType = signType;
    }

    private int signFontColor = Color.BLACK;

    public void setSignFontColor(int signFontColor) {
        this.signFontColor = signFontColor;
    }

    public int getSignFontColor() {
        return signFontColor;
    }

    private boolean signPicSingleLine; // 拖动图片之后是否适应单行
    private Bitmap signBitmap;
    private RectF signRectF;

    public void setSignPicSingleLine(boolean signPicSingleLine) {
        this.signPicSingleLine = signPicSingleLine;
    }

    public boolean isSignPicSingleLine() {
        return signPicSingleLine;
    }

    public String getSignType() {
        return signType;
    }

    public void addSignName(AnnotationModel model, String user) {
        model.modifySignName(getSignType(), getSignFontColor(), getSignName(),
                getSignBitmap(), getSignRectF(), getSignFormat(), user);
        model.setSignPicSingleLine(isSignPicSingleLine());
        model.setSignFontSize(getSignFontSize(), user);
    }

    public void deleteSignName(AnnotationModel model, String user) {
        model.modifySignName(SIGN_EMPTY, 0,
                null, null, null, null, user);

    }

    /**
     * 允许等比例缩放，默认允许
     */
    private boolean textAutoScale = true;

    public void setTextAutoScale(boolean autoScale) {
        this.textAutoScale = autoScale;
    }

    public boolean isTextAutoScale() {
        return textAutoScale;
    }

    private String signName = "";

    public void setSignName(String signName) {
        this.signName = signName;
    }

    private boolean signMultiLine = true;

    public void setSignNameMultiLine(boolean isNewLine) {
        this.signMultiLine = isNewLine;
    }

    public boolean isSignMultiLine() {
        return signMultiLine;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignBitmp(Bitmap bitmap, RectF rectF) {
        signBitmap = bitmap;
        signRectF = rectF;
    }

    private float signFontSize = 18;

    public float getSignFontSize() {
        return signFontSize;
    }

    private String signTimeFormat = "yyyy/MM/dd";

    public void setSignTimeFormat(String timeFormat) {
        this.signTimeFormat = timeFormat;
    }

    public void setSignFontSize(float signFontSize) {
        this.signFontSize = signFontSize;
    }

    public boolean isSoftPen() {
        return penWriteView != null ? penWriteView.isSoftPen() : false;
    }

    public void setSoftPen(boolean isSoftPen) {
        if (penWriteView != null) {
            penWriteView.setSoftPen(isSoftPen);
        }
        if (isOpenImmerseWrite()) {
            immerseWriteView.setSoftPen(isSoftPen);
        }
    }

    public void setBoxColor(int boxColor) {
        this.boxColor = boxColor;
        docController.setBoxColor(this.boxColor);
        redraw();
    }

    public int getBoxColor() {
        return boxColor;
    }

    private int boxColor = Color.RED;
    private int tempBoxColor = Color.parseColor("#30000000");

    public void setTempBoxColor(int tempBoxColor) {
        this.tempBoxColor = tempBoxColor;
    }

    public int getTempBoxColor() {
        return tempBoxColor;
    }

    private PathEffect boxPathEffect = new DashPathEffect(new float[]{3, 2}, 1);

    public void setBoxPathEffect(PathEffect boxPathEffect) {
        this.boxPathEffect = boxPathEffect;
        redraw();
    }

    public PathEffect getBoxPathEffect() {
        return boxPathEffect;
    }

    public float[] getDashPattern() {
        return dashPattern;
    }

    /**
     * 设置图形类批注的线段模式,例如 new float[]{10, 10}
     *
     * @param dashPattern 线段({10,10}) 间隔 ({10,10})
     */
    public void setDashPattern(float[] dashPattern) {
        this.dashPattern = dashPattern;
    }

    public int getArrowType() {
        return arrowType;
    }

    /**
     * 设置直线的类型；
     *
     * @param arrowType 箭头  ARROW_0 - ARROW_5
     */
    public void setArrowType(int arrowType) {
        this.arrowType = arrowType;
    }

    public List<OneStroke> getPenPaths() {
        return penWriteView != null ? penWriteView.getPenPaths() : null;
    }

    public void removePenPaths(List<OneStroke> penPaths) {
        if (penWriteView != null) {
            penWriteView.removePenPaths(penPaths);
        }
    }

    public void addPenPaths(List<OneStroke> penPaths) {
        if (penWriteView != null) {
            penWriteView.addPenPaths(penPaths);
        }
    }

    /**
     * 是否开启双击放大功能
     *
     * @param enableDoubleTap
     */
    public void enableDoubleTap(boolean enableDoubleTap) {
        docController.enableDoubleTap(enableDoubleTap);
    }

    /**
     * 是否开启放大功能
     *
     * @param enabledScale
     */
    public void enabledScale(boolean enabledScale) {
        docController.enabledScale(enabledScale);
    }

    /**
     * 锁定当前页面
     *
     * @param lockpage
     */
    public void lockPage(boolean lockpage) {
        docController.lockPage(lockpage);
    }

    /**
     * 是否开启放大镜功能
     */
    public void setEnabledMagnifier(boolean enabledMagnifier) {
        docController.setEnabledMagnifier(enabledMagnifier);
    }

    /**
     * 设置所有模式操作后是否清除批注
     *
     * @param clear true (clear) or false
     */
    public void setAutoCleanModeOperateDone(boolean clear) {
        // Clears all per-mode overrides, then writes the flag for mode codes 0 through 49, which
        // covers every MODE_ constant; codes of 50 and above fall back to autoCleanDefault.
        autoCleanModes.clear();
        for (int i = 0; i < 50; i++) {
            autoCleanModes.put(i, clear);
        }
    }

    public void setAutoCleanModeOperateDone(int mode, boolean clear) {
        autoCleanModes.put(mode, clear);
    }

    public void setChangeOperate(int mode, boolean change) {
        changeOperateModes.put(mode, change);
    }

    public boolean isChangeOperate(int mode) {
        // A mode that was never set counts as changeable.
        if (changeOperateModes.containsKey(mode)) {
            return changeOperateModes.get(mode);
        } else {
            return true;
        }
    }

    public boolean isAutoCleanAnnotMode(int mode) {
        if (!autoCleanModes.containsKey(mode)) {
            return autoCleanDefault;
        }
        return autoCleanModes.get(mode);
    }

    public float getMinZoom() {
        return docController.getMinZoom();
    }

    /**
     * 设置文档的最小放大倍数
     */
    public void setMinZoom(float minZoom) {
        docController.setMinZoom(minZoom);
    }

    /**
     * 获取当前的放大倍数
     */
    public float getZoom() {
        return docController.getZoom();
    }

    /**
     * 获取之前的放大倍数
     */
    public float getBeforeZoom() {
        return docController.getBeforeZoom();
    }

    /**
     * 是否已缩放
     */
    public boolean isZoomed() {
        return docController.isZoomed();
    }

    public float getDoubleZoom() {
        return docController.getDoubleZoom();
    }

    public float getMaxZoom() {
        return docController.getMaxZoom();
    }

    /**
     * 设置文档的最大放大倍数
     */
    public void setMaxZoom(float maxZoom) {
        docController.setMaxZoom(maxZoom);
    }

    public boolean isSwipeVertical() {
        return docController.isSwipeVertical();
    }

    public void setSwipeVertical(boolean swipeVertical) {
        docController.setSwipeVertical(swipeVertical);
    }

    public boolean isContentBox() {
        return docController.isContentBox();
    }

    public float getContentBoxPadding() {
        return docController.getContentBoxPadding();
    }

    /**
     * With a document loaded, the controller is updated only when the on/off setting changes, but
     * the document is refreshed in every case. A call that changes only the padding refreshes
     * without passing the new padding. Without a document, the value is just stored for the coming
     * load.
     */
    public void setContentBox(boolean isContentBox, float padding) {
        if (getDocument() != null) {
            if (isContentBox != isContentBox()) {
                docController.setContentBox(isContentBox, padding);
            }
            refreshDocument();
        } else {
            applyContentBox(isContentBox, padding);
        }
    }

    public void setDefaultPage(int defaultPage) {
        docController.setDefaultPage(defaultPage);
    }


    private View scrollBarView;

    private boolean scrollBarInverted;

    private int scrollBarDelay = 2000;

    public void setScrollBar(View view, boolean inverted) {
        setScrollBar(view, inverted, 2000);
    }

    /**
     * Before a document exists, the view is only stored and openComplete attaches it later; the
     * hide delay defaults to 2000.
     */
    public void setScrollBar(View view, boolean inverted, int delayedHindden) {
        if (getDocument() != null && scrollHandle != null) {
            scrollHandle.attach(this, view, inverted, delayedHindden);
        } else {
            scrollBarView = view;
            scrollBarInverted = inverted;
            scrollBarDelay = delayedHindden;
        }
    }

    public void closeScrollBar() {
        if (scrollHandle != null) {
            scrollHandle.detach();
        }
    }

    public void hideScrollBarDelayed() {
        if (scrollHandle != null) {
            scrollHandle.hideDelayed();
        }
    }

    public void setConfigurationChanged(boolean configurationChanged) {
        docController.setConfigurationChanged(configurationChanged);
    }

    public float toCurrentScale(float size) {
        return docController.toCurrentScale(size);
    }

    public RectF getContentRect() {
        return docController.getContentRect();
    }

    public void setContentRect(float l, float t, float r, float b) {
        docController.setContentRect(l, t, r, b);
    }

    public float getDivider() {
        return docController.getDivider();
    }

    private boolean longPressOperateAnno;

    /**
     * 默认不支持长按进入创建画布
     *
     * @param longPressOperateAnno
     */
    public void setLongPressOperateAnno(boolean longPressOperateAnno) {
        this.longPressOperateAnno = longPressOperateAnno;
    }

    public boolean isLongPressOperateAnno() {
        return longPressOperateAnno;
    }

    public long getLongPressTimeout() {
        return docController.getLongPressTimeout();
    }

    /**
     * 设置长按识别时间
     *
     * @param milliseconds
     */
    public void setLongPressTimeout(long milliseconds) {
        docController.setLongPressTimeout(milliseconds);
    }

    private boolean penModeEnableMove;

    public void setPenModeEnableMove(boolean enable) {
        penModeEnableMove = enable;
    }

    public boolean isPenModeEnableMove() {
        return penModeEnableMove;
    }

    private boolean clickEmptySave = true;

    public boolean isClickEmptySave() {
        return clickEmptySave;
    }

    public void setClickEmptySave(boolean clickEmptySave) {
        this.clickEmptySave = clickEmptySave;
    }

    /**
     * This state decides whether onTouchEvent routes events to the revise layer and revise
     * controller.
     */
    public boolean isOpenRevise() {
        return reviseController.isOpen();
    }

    public boolean isOpenReviseView() {
        return reviseController.isReviseViewOpen();
    }

    /**
     * This state decides whether onTouchEvent offers events to the text layer.
     */
    public boolean isOpenText() {
        return textController.isOpen();
    }

    public boolean isOpenTextView() {
        return textController.isTextViewOpen();
    }

    public Matrix getMatrix(int page) {
        return docController.getMatrix(page);
    }

    public void setCachePen(boolean cachePen) {
        this.cachePen = cachePen;
    }

    public boolean isCachePen() {
        return cachePen;
    }

    /**
     * 书写结束之后返回的创建的批注
     */
    public List<OFDAnnotation> handWriteDone() {
        return handWriteDone(true);
    }

    /**
     * Saves handwriting as annotations and returns them: first the immersive view's single
     * annotation, then the pen view's strokes. In read-only mode nothing is saved and an empty
     * list is returned.
     */
    public List<OFDAnnotation> handWriteDone(
            boolean clearOperateViewAndRefresh) {
        Logger.debug("OFDView", "handWriteDone start");
        List<OFDAnnotation> ofdAnnotations = new ArrayList<>();
        if (!isReadOnlyMode()) {
            if (isOpenImmerseWrite()) {
                // Exiting is posted to the UI thread through the view, whatever its context.
                OFDAnnotation ofdAnnotation = immerseWriteView.saveAnnotation();
                if (ofdAnnotation != null) {
                    ofdAnnotations.add(ofdAnnotation);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        exitImmerseWrite();
                    }
                });
            }
            if (penWriteView != null) {
                List<OFDAnnotation> annotations = penWriteView
                        .savePenAnnotation(clearOperateViewAndRefresh);
                if (annotations != null) {
                    ofdAnnotations.addAll(annotations);
                }
                // The mode is reset to MODE_NONE only when a pen view exists.
                setMode(MODE_NONE);
            }
        }
        return ofdAnnotations;
    }

    /**
     * 橡皮擦结束
     */
    public List<OFDAnnotation> eraserDone() {
        return eraserDone(true);
    }

    /**
     * Read-only mode returns null here, unlike the empty list from handWriteDone. Otherwise the
     * controller finishes erasing and the mode returns to MODE_NONE.
     */
    public List<OFDAnnotation> eraserDone(boolean render) {
        if (isReadOnlyMode()) {
            return null;
        } else {
            List<OFDAnnotation> ofdAnnotations = docController.eraserDone(render);
            setMode(MODE_NONE);
            return ofdAnnotations;
        }
    }


    public void clearPath() {
        if (penWriteView != null) {
            penWriteView.clearPath();
        }
        if (isOpenImmerseWrite()) {
            immerseWriteView.clear();
        }
    }

    private void releasePenPath() {
        if (penWriteView != null) {
            penWriteView.releasePath();
        }
    }

    /**
     * Clears controller state and pen strokes and detaches the operation view set through
     * setOperateView.
     */
    public void clear() {
        docController.clear();
        clearPath();
        removeView(operateView);
    }

    /**
     * 护眼模式
     *
     * @param isProtectEye
     * @param color
     */
    public void setProtectEye(boolean isProtectEye, int color) {
        docController.setProtectEye(isProtectEye, color);
    }

    /**
     * 是否开启护眼模式
     *
     * @return
     */
    public boolean isProtectEye() {
        return docController.isProtectEye();
    }

    public float getPageRadio(int page) {
        return docController.getPageRadio(page);
    }

    public void addPictureUI(int mode, List<Integer> pages, float x,
                             float y, int opacity, RectF rectF, String picPath) {
        docController.addPictureUI(mode, pages, x, y, opacity, rectF, picPath);
    }

    public void addPictureUI(int mode, List<Integer> pages, float x,
                             float y, int opacity, RectF rectF, Bitmap bitmap) {
        docController.addPictureUI(mode, pages, x, y, opacity, rectF, bitmap);
    }

    public void addStampUI(int mode, List<Integer> pages, float x, float y,
                           int opacity, RectF rectF, String picPath, String stampType, int index) {
        docController.addStampUI(mode, pages, x, y, opacity, rectF, picPath, stampType, index);
    }

    public void addTextAnnotation(int page, int textMode, float x, float y, RectF textRectF,
                                  String context, String fontName, float fontSize,
                                  int fontColor, int bgColor, boolean isStroke, boolean italic,
                                  boolean isBold, boolean isUnderLine) {
        docController.addTextAnnotation(page,
                textMode, x, y,
                textRectF,
                context, fontName, fontSize,
                fontColor, bgColor, isStroke, italic,
                isBold, isUnderLine, null, null);
    }

    public void addTextAnnotation(int page, int textMode, float x, float y, RectF textRectF,
                                  String context, String fontName, float fontSize,
                                  int fontColor, int bgColor, boolean isStroke, boolean italic,
                                  boolean isBold, boolean isUnderLine, String nameid, String textOwner) {
        docController.addTextAnnotation(page,
                textMode, x, y,
                textRectF,
                context, fontName, fontSize,
                fontColor, bgColor, isStroke, italic,
                isBold, isUnderLine, nameid, textOwner);
    }

    public void modifyTextAnnotation(int page, String nameId, String owner, String context, String fontName,
                                     float fontSize, int fontColor, int bgColor, boolean isStroke,
                                     boolean italic, boolean isBold, boolean isUnderLine) {
        docController.modifyTextAnnotation(page, nameId, owner, context, fontName, fontSize, fontColor, bgColor,
                isStroke, italic, isBold, isUnderLine);
    }

    public void modifyTextAnnotation(String nameId, String content) {
        docController.modifyTextAnnotation(nameId, content);
    }

    public void modifyTextAnnotation(String nameId, String owner, String content) {
        docController.modifyTextAnnotation(nameId, owner, content);
    }

    public void modifyMultiTextAnnotationByNameId(String nameId, String content) {
        // adminMode is back to what it was before afterwards.
        boolean wasAdminMode = isAdminMode();
        setAdminMode(true);
        docController.modifyMultiTextAnnotation(nameId, content);
        setAdminMode(wasAdminMode);
    }

    /**
     * Returns an empty string, not null, when the name id or its model cannot be resolved.
     */
    public String getAnnotationContentByNameId(String nameId) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return "";
        }
        AnnotationModel model = DataWrapper.getAnnotationModel(this, ofdAnnotation);
        if (model == null) {
            return "";
        }
        return model.getTextContent();
    }

    public void addStampByNameId(String nameId, Bitmap bitmap) {
        docController.addStampByNameId(nameId, bitmap);
    }

    public void addStampByNameId(String nameId, String picPath) {
        docController.addStampByNameId(nameId, picPath);
    }

    public void addEqualScaleTextAnnotation(int page, RectF textRectF,
                                            String context, String fontName, float fontSize, int fontColor,
                                            int bgColor, boolean isStroke, boolean italic, boolean isBold,
                                            boolean isUnderLine) {
        docController.addEqualScaleTextAnnotation(page, textRectF, context, fontName, fontSize, fontColor, bgColor,
                isStroke, italic, isBold, isUnderLine);
    }

    public void modifyEqualScaleTextAnnotation(String content, String fontName, float fontSize,
                                               int fontColor, int bgColor, boolean isStroke, boolean italic,
                                               boolean isBold, boolean isUnderLine) {
        docController.modifyEqualScaleTextAnnotation(content, fontName, fontSize, fontColor, bgColor, isStroke,
                italic, isBold, isUnderLine);
    }

    public int addResource(String imageFileName) {
        return getDocument() == null ? 0 : getDocument().addResource(
                imageFileName);
    }

    public void addSealPictureUI(int mode, List<Integer> pages, float x,
                                 float y, Bitmap bitmap, String oesName, String sealId,
                                 String password) {
        docController.addSealPictureUI(mode, pages, x, y, bitmap, oesName, sealId, password);
    }

    public List<OutLine> getOutLine() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getOutLine();
    }

    /**
     * Reports the animator's state, which loadPages passes on as fromScroll.
     */
    public boolean isScrolling() {
        return animator.isAnimating();
    }

    public void setAnnotViewVisible(int flag, boolean visible) {
        docController.setAnnotViewVisible(flag, visible);
    }

    public boolean isAnnotViewVisible(int flag) {
        return docController.isAnnotViewVisible(flag);
    }

    /**
     * 设置当前批注的旋转角度
     */
    public void setCurrentAnnotRotate(float fixedangle) {
        docController.setCurrentAnnotRotate(fixedangle);
    }

    /**
     * Saves only when a model exists and is marked modified; otherwise returns false without
     * calling the controller.
     */
    public boolean saveAnnotationModel() {
        return getAnnotationModel() != null && getAnnotationModel().isModify() ? docController
                .saveAnnotationModel() : false;
    }

    public boolean saveAnnotationModel(AnnotationModel model) {
        return docController.saveAnnotationModel(model);
    }

    /**
     * 取消操作批注
     */
    public void clearAnnotationModel() {
        // Drops the current model and its operation view without saving;
        // disappearAnnotationOperation saves first.
        setAnnotationModel(null);
        removeView(operateView);
    }

    /**
     * 开启修订栏
     */
    public void openRevise(boolean show, AnimationListener listener) {
        reviseController.open(show, listener);
    }

    public AnnotationTask getAnnotAsyncTask() {
        return mAnnotAsyncTask;
    }

    /**
     * 滑动修订栏
     */
    public void slideReviseView(boolean isLeft, AnimationListener listener) {
        reviseController.slide(isLeft, listener);
    }

    public void slideReviseView(AnimationListener listener) {
        reviseController.slide(listener);
    }

    /**
     * 开启选择文字
     */
    public void openText(boolean show, AnimationListener listener) {
        textController.open(show, listener);
    }

    public void slideTextView(boolean show, AnimationListener listener) {
        textController.slide(show, listener);
    }

    public void slideTextView(AnimationListener listener) {
        textController.slide(listener);
    }

    /**
     * 关闭操作界面
     */

    public boolean disappearAnnotationOperation() {
        // Returns whether anything was saved; the model is cleared either way.
        boolean isSave = saveAnnotationModel();
        clearAnnotationModel();
        return isSave;
    }

    /**
     * 重置批注、橡皮擦 模式之后的 撤销恢复栈
     */
    public void resetRecovery() {
        mRecoverManager.reset();
    }

    /**
     * 返回上一步操作
     */
    public void undo() {
        // While immersive writing is open, undo acts on its own stack, and an empty stack closes
        // the immersive view instead. Otherwise the shared history is undone and the revise list
        // reloaded.
        if (isOpenImmerseWrite()) {
            if (!immerseWriteView.isEmptyUndo()) {
                immerseWriteView.undo();
            } else {
                exitImmerseWrite();
            }
        } else {
            mRecoverManager.undo();
            reviseController.loadReviseAnnotations();
        }
    }

    /**
     * 执行新的批注之前,抹除之前的PenPath缓存
     */
    public void clearRecoveryPenPath() {
        mRecoverManager.clearPenPath();
    }

    /**
     * 后退所有历史操作
     */
    public void undoAll() {

        // Closes immersive writing without saving its strokes, then rolls back the whole shared
        // history.
        if (isOpenImmerseWrite()) {
            exitImmerseWrite();
        }
        mRecoverManager.undoAll();
        reviseController.loadReviseAnnotations();
    }

    /**
     * 前进到下一步操作
     */
    public void redo() {
        // Redo has no exit case: with immersive writing open, the call goes straight to that view.
        if (isOpenImmerseWrite()) {
            immerseWriteView.redo();
        } else {
            mRecoverManager.redo();
            reviseController.loadReviseAnnotations();
        }
    }

    /**
     * 前/后进，所有的历史操作是否完毕
     */
    public boolean isUndoEmpty() {
        // Both empty checks answer for the immersive view while it is open and for the shared
        // history otherwise.
        return isOpenImmerseWrite()
                ? immerseWriteView.isEmptyUndo()
                : mRecoverManager.isUndoEmpty();
    }

    public boolean isRedoEmpty() {
        return isOpenImmerseWrite()
                ? immerseWriteView.isEmptyRedo()
                : mRecoverManager.isRedoEmpty();
    }

    public boolean isUndoPenEmpty() {
        return mRecoverManager.isUndoPenEmpty();
    }

    public boolean isRedoPenEmpty() {
        return mRecoverManager.isRedoPenEmpty();
    }

    /**
     * 获取历史记录
     */
    public List<OperationAnnotation> getModifyQueue() {
        return mRecoverManager.getModifyQueue();
    }

    /* 设置/获取 用户信息 */
    private String userName = "";

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    private String userID = "";

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    private String dataTag = "";

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getDataTag() {
        return dataTag;
    }

    public boolean isPenNoSave() {
        return penWriteView != null ? penWriteView.isPenNoSave() : false;
    }

    /**
     * Reports unsaved work from three sources: a model not yet saved (except in text-selection
     * mode), the document's own modified flag, and pen strokes not yet saved.
     */
    public boolean isModify() {
        AnnotationModel model = getAnnotationModel();
        return (model != null && model.isNoSave() && model.getMode() != MODE_SELECT_TEXT)
                || (getDocument() != null && getDocument().isModify() || isPenNoSave());
    }

    public void close() {
        if (getDocument() != null) {
            getDocument().close();
        }
    }

    /**
     * Requires openImmerseWrite to have run at least once, because immerseWriteView is null until
     * then.
     */
    public void immerseWriteRefresh() {
        immerseWriteView.refresh();
    }

    public void setConnectAnnotationModel(
            AnnotationModel connectAnnotationModel, boolean isMove) {
        reviseController.setConnectAnnotationModel(connectAnnotationModel, isMove);
    }


    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots() {
        return docController.getMapPenAnnots();
    }

    public HashMap<Integer, List<EraserPath>> getMapEraserPaths() {
        return docController.getMapEraserPaths();
    }

    /**
     * Sets the controller directly without any refresh; the Configurator and setContentBox use it
     * when no document is loaded.
     */
    private void applyContentBox(boolean isContentBox, float cbPadding) {
        docController.setContentBox(isContentBox, cbPadding);
    }

    public Bitmap getSignBitmap() {
        return signBitmap;
    }

    public RectF getSignRectF() {
        return signRectF;
    }

    public String getSignFormat() {
        return signTimeFormat;
    }

    public List<Integer> getVisiblePages() {
        return docController.getVisiblePages();
    }

    private AnnotationModel reviseMoveAnnotModel;

    public AnnotationModel getReviseMoveAnnot() {
        return reviseMoveAnnotModel;
    }

    public void setReviseMoveAnnot(AnnotationModel reviseMoveAnnotModel) {
        this.reviseMoveAnnotModel = reviseMoveAnnotModel;
    }

    public float[] getZoomXYPage(int page, float realX, float realY) {
        return docController.getZoomXYPage(page, realX, realY);
    }

    private View operateView;

    public void setOperateView(View view) {
        operateView = view;
    }

    public void getReviseAnnotation() {
        reviseController.loadReviseAnnotations();
    }

    public List<AnnotationModel> getReviseAnnotationList() {
        return reviseController.getReviseAnnotationList();
    }

    public View getOperateView() {
        return operateView;
    }


    /**
     * The controller is cleared and the operation view removed before the new model is set, and
     * the recovery manager is notified last.
     */
    public void setAnnotationModel(AnnotationModel model) {
        docController.setAnnotationModel(null);
        removeView(operateView);
        docController.setAnnotationModel(model);
        mRecoverManager.onAnnotationModelChanged();
    }

    public void setRotateDegreeModel(RotateDegreeModel rotateDegreeModel) {
        docController.setRotateDegreeModel(rotateDegreeModel);
    }

    public AnnotationModel getAnnotationModel() {
        return docController.getAnnotationModel();
    }

    /**
     * 获取批注和印章 的画笔
     *
     * @return
     */
    public Paint getImageAnnotPaint() {
        return docController.getImageAnnotPaint();
    }

    public void updateMultiBoundary(List<Integer> pages) {
        updateMultiBoundary(pages, 0);
    }


    /**
     * Repaints whole pages after edits that touch many of them. First the cached page and pen
     * tiles are cleared and tiles of pages off screen dropped. Each listed page that is current or
     * visible then gets updateBoundary with a one-unit rectangle at the page origin, and loadPages
     * reloads at the end.
     */
    public void updateMultiBoundary(List<Integer> pages, int renderType) {
        List<Integer> visiblePages = CommonUtils.getVisiblePages(this);
        getCacheManager().clearPageParts();
        getCacheManager().clearPenParts();
        getCacheManager().retainPages(visiblePages);
        // A null list means the current page and every other visible page.
        if (pages == null) {
            OFDRectF ofdRectF = new OFDRectF(0, 0, 1, 1);
            // In content-box mode the rectangle is moved to the box's top-left corner, for example
            // to 20, 30 for a box starting there.
            if (isContentBox()) {
                PageWH pageWH = getPageInfoMap().get(getCurrentPage());
                if (pageWH != null) {
                    ofdRectF.offset(pageWH.getContentBox().left, pageWH.getContentBox().top);
                }
            }
            updateBoundary(ofdRectF, getCurrentPage(), true);
            for (int i = 0; i < visiblePages.size(); i++) {
                int pageIndex = visiblePages.get(i);
                if (pageIndex != getCurrentPage()) {
                    ofdRectF = new OFDRectF(0, 0, 1, 1);
                    if (isContentBox()) {
                        PageWH pageWH = getPageInfoMap().get(pageIndex);
                        if (pageWH != null) {
                            ofdRectF.offset(pageWH.getContentBox().left, pageWH.getContentBox().top);
                        }
                    }
                    updateBoundary(ofdRectF, visiblePages.get(i), true);
                }
            }
        } else {
            OFDRectF ofdRectF;
            if (pages.contains(getCurrentPage())) {
                ofdRectF = new OFDRectF(0, 0, 1, 1);
                if (isContentBox()) {
                    PageWH pageWH = getPageInfoMap().get(getCurrentPage());
                    if (pageWH != null) {
                        ofdRectF.offset(pageWH.getContentBox().left, pageWH.getContentBox().top);
                    }
                }
                // Only the call for the last entry of pages carries the list and renderType;
                // earlier ones use the short form. With pages 2, 5 and 7, where 5 is current and 7
                // visible, page 5 goes first without the list and page 7 last with it. If the last
                // entry is neither current nor visible, no call carries the list.
                if (getCurrentPage() == pages.get(pages.size() - 1)) {
                    updateBoundary(ofdRectF, getCurrentPage(), true, pages, renderType);
                } else {
                    updateBoundary(ofdRectF, getCurrentPage(), true);
                }
            }
            for (int i = 0; i < pages.size(); i++) {
                int pageIndex = pages.get(i);
                // Pages that are neither current nor visible are skipped.
                if (pageIndex != getCurrentPage() && visiblePages.contains(pageIndex)) {
                    ofdRectF = new OFDRectF(0, 0, 1, 1);
                    if (isContentBox()) {
                        PageWH pageWH = getPageInfoMap().get(pageIndex);
                        if (pageWH != null) {
                            ofdRectF.offset(pageWH.getContentBox().left, pageWH.getContentBox().top);
                        }
                    }
                    if (i == pages.size() - 1) {
                        updateBoundary(ofdRectF, pageIndex, true, pages, renderType);
                    } else {
                        updateBoundary(ofdRectF, pageIndex, true);
                    }
                }
            }

        }
        loadPages();
    }


    public void setOfdTextList(List<SearchText> ofdTextList) {
        docController.setOfdTextList(ofdTextList);
    }

    private int reviseMaxWidth;

    public int getReviseMaxWidth() {
        return reviseMaxWidth;
    }

    /**
     * The panel width is the maximum times the controller's ratio; for example, 600 and 0.5 give
     * 300.
     */
    public void setReviseMaxWidth(int reviseMaxWidth) {
        this.reviseMaxWidth = reviseMaxWidth;
        setReviseWidth(this.reviseMaxWidth * reviseController.getWidthRatio());
    }

    public void clearOfdTextList() {
        docController.clearOfdTextList();
    }

    public void jumpToOfdText(SearchText searchText) {
        docController.jumpToOfdText(searchText);
    }

    public void jumpToPosition(int pageIndex, float docx, float docy) {
        docController.jumpToPosition(pageIndex, docx, docy);
    }

    /**
     * 刷新指定页的区域
     */
    public void updateBoundary(OFDRectF bounds, int clickedPageIndex, boolean addAnnotaion) {
        // The short form passes no page list and a render type of 0.
        updateBoundary(bounds, clickedPageIndex, addAnnotaion, null, 0);
    }


    public void updateBoundary(OFDRectF bounds, int clickedPageIndex,
                        boolean addAnnotaion, List<Integer> pages, int renderType) {
        docController.updateBoundary(bounds, clickedPageIndex, addAnnotaion, pages, renderType);
    }

    public void onBitmapRendered(PagePart part) {
        docController.onBitmapRendered(part);
    }

    public void onBitmapEraserAnnot(PagePart part) {
        docController.onBitmapEraserAnnot(part);
    }

    public void onPenBitmapRendered(PagePart part) {
        docController.onPenBitmapRendered(part);
    }

    public void moveRelativeTo(float relX, float relY) {
        docController.moveRelativeTo(relX, relY);
    }

    /**
     * 带有弹性效果
     *
     * @param relX
     * @param relY
     * @param resilience
     */
    public void moveRelativeTo(float relX, float relY, boolean resilience) {
        docController.moveRelativeTo(relX, relY, resilience);
    }

    /**
     * The controller is notified after the superclass has stored the new padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        docController.onPaddingChanged();
    }

    public void moveTo(float offsetX, float offsetY, boolean isAnim) {
        docController.moveTo(offsetX, offsetY, isAnim);
    }

    public void moveTo(float offsetX, float offsetY, boolean isAnim, boolean resilience) {
        docController.moveTo(offsetX, offsetY, isAnim, resilience);
    }

    public void moveTo(int page, float relX, float relY) {
        docController.moveTo(page,
                relX,
                relY);
    }

    public void loadPages() {
        // Page loading is told whether the animator is currently running.
        loadPages(isScrolling());
    }

    /**
     * Page tiles and eraser overlays are always loaded together.
     */
    public void loadPages(boolean fromScroll) {
        docController.loadPages(fromScroll);
        loadEraserAnnot(fromScroll);
    }

    public void updatePenPath(List<Integer> pageIndexes) {
        docController.updatePenPath(pageIndexes);
    }

    public void loadEraserAnnot(boolean fromScroll) {
        docController.loadEraserAnnot(fromScroll);
    }

    public void updateEraserAnnot(int currentPage) {
        docController.updateEraserAnnot(currentPage);
    }

    public Map<Integer, float[]> getMapPagesWH() {
        return docController.getMapPagesWH();
    }

    public Map<Integer, float[]> getMapOptimalPagesWH() {
        return docController.getMapOptimalPagesWH();
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return docController.getPageInfoMap();
    }


    public ExecutorService getExecutorService() {
        return executor;
    }

    public CacheManager getCacheManager() {
        return docController.getCacheManager();
    }

    public void resetZoomWithAnimation() {
        docController.resetZoomWithAnimation();
    }

    public void enableAnnotationRendering(boolean annotationRendering) {
        docController.enableAnnotationRendering(annotationRendering);
    }

    public void calculateOptimalWidthAndHeight() {
        docController.calculateOptimalWidthAndHeight();
    }

    public void startXAnimation(float xFrom, float xTo, AnimationListener listener) {
        startXAnimation(xFrom, xTo, listener, false);
    }

    public void startXAnimation(float xFrom, float xTo, AnimationListener listener, boolean isRectify) {
        animator.startXAnimation(xFrom, xTo, listener, isRectify);
    }

    public void startYAnimation(float yFrom, float yTo, AnimationListener listener) {
        startYAnimation(yFrom, yTo, listener, true, false);
    }

    public void startYAnimation(float yFrom, float yTo, AnimationListener listener, boolean resilience) {
        startYAnimation(yFrom, yTo, listener, resilience, false);
    }

    public void startYAnimation(float yFrom, float yTo, AnimationListener listener, boolean resilience, boolean isRectify) {
        animator.startYAnimation(yFrom, yTo, listener, resilience, isRectify);
    }

    public void startXYAnimation(float xFrom, float yFrom, float xTo, float yTo, boolean resilience) {
        startXYAnimation(xFrom, yFrom, xTo, yTo, resilience, false);
    }

    /**
     * A request that arrives while any animation is running is dropped, not queued.
     */
    public void startXYAnimation(float xFrom, float yFrom, float xTo, float yTo, boolean resilience, boolean isRectify) {
        if (!animator.isAnimating()) {
            animator.startXYAnimation(xFrom, yFrom, xTo, yTo, resilience, isRectify);
        }
    }

    /**
     * The zoom animation always starts from the current zoom.
     */
    public void startZoomAnimation(float centerX, float centerY, float scale) {
        animator.startZoomAnimation(centerX,
                centerY,
                getZoom(), scale);
    }

    public void startFlingAnimation(int startX, int startY, int velocityX,
                                    int velocityY, int minX, int maxX, int minY, int maxY) {
        animator.startFlingAnimation(startX, startY,
                velocityX, velocityY,
                minX, maxX, minY, maxY);

    }


    public void startFlingReviseAnimation(int startY,
                                          int velocityY, int minY, int maxY) {
        animator.startFlingReviseAnimation(startY, velocityY, minY, maxY);
    }

    public void stopAll() {
        animator.stopAll();
    }

    public void stopFling() {
        animator.stopFling();
    }

    // 手指滑动 触发缩放 最小距离
    private int portraitDistance = -1;
    /**
     * Both distances stay -1 until setGestureDistance is called; in this class only the getters
     * read them.
     */
    private int landscapeDistance = -1;

    /**
     * 设置缩放手势触发距离
     *
     * @param
     */
    public void setGestureDistance(int portrait, int landscape) {
        portraitDistance = portrait;
        landscapeDistance = landscape;
    }

    public boolean isEnabledMultipleFingers() {
        return enabledMultipleFingers;
    }

    /**
     * 设置OFDView相对移动 此处只用于处理修订栏的移动
     *
     * @param relX
     * @param relY
     */
    public void setOFDViewOffsetXY(float relX, float relY) {
        reviseController.setOFDViewOffsetXY(relX, relY);
    }

    public void setReviseOffsetXY(float offsetX, float offsetY) {
        reviseController.setReviseOffsetXY(offsetX, offsetY);
    }

    public void startMoveSignView(float start, float end) {
        animator.startMoveSignAnimation(start, end);
    }

    /**
     * Needs the tasks created in openComplete; before the first load they are null.
     */
    public void stopRender() {
        mRenderingAsyncTask.stop();
        mEraserAsyncTask.stop();
        mAnnotAsyncTask.stop();
    }

    /**
     * 设置文字模式
     *
     * @param showText
     */
    public void setTextMode(boolean showText) {
        textController.setTextMode(showText);
    }

    public Paint getEraserPaint() {
        return docController.getEraserPaint();
    }

    /**
     * 屏幕的DPI
     */
    private float dpi = 96;

    /**
     * the screen dpi
     *
     * @return
     */
    public float getDpi() {
        return dpi;
    }

    public float getVerticalPageTop(int page) {
        return docController.getVerticalPageTop(page);
    }

    public float getVerticalPageTop(int page, float zoom) {
        return docController.getVerticalPageTop(page, zoom);
    }

    public float getHorizontalPageLeft(int page) {
        return docController.getHorizontalPageLeft(page);
    }

    public float getHorizontalPageLeft(int page, float zoom) {
        return docController.getHorizontalPageLeft(page, zoom);
    }

    public void zoomCenteredRelativeTo(float dzoom, PointF centerPt) {
        docController.zoomCenteredRelativeTo(dzoom, centerPt);
    }

    public void zoomCenteredTo(float zoom, PointF focus, int page) {
        docController.zoomCenteredTo(zoom, focus, page);
    }

    /**
     * 获取指定页的选择图片
     *
     * @param page
     * @return
     */
    public Bitmap getSelectBitmap(int page) {
        return docController.getSelectBitmap(page);
    }

    /**
     * ofdView的背景颜色
     */
    public int getOfdViewBackgroundColor() {
        return backgroundColor;
    }


    /**
     * 获取页居中显示的时候的左右间隙；
     *
     * @param page
     * @param leftRightMode
     * @return
     */
    public float calculateGabW(int page, boolean leftRightMode) {
        return docController.calculateGabW(page, leftRightMode);
    }


    public boolean isIflyetkWrite() {
        return writeType == IFLYTEK_WRITER;
    }

    public boolean isEbenWrite() {
        return writeType == EBEN_WRITER;
    }

    public void handViewMoveToPre(float prevX, float prevY) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.moveToPre(prevX, prevY);
        }
    }

    public void handViewMoveTo(float tx, float ty) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.moveTo(tx, ty);
        }
    }

    public void penMotionEvent(MotionEvent event) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.penMotionEvent(event);
        }
    }

    public void eraserMotionEvent(MotionEvent event) {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.eraserMotionEvent(event);
        }
        if (isEnableEraserSavedPen()) {
            docController.onEraserMotionEvent(event);
        }
    }

    public void removeMultiFingerPenPath() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.removeMultiFingerPenPath();
        }
    }

    /**
     * MODE_ERASER and MODE_RECT_PEN are outside this set, so their paint width and colour setters
     * go to the controller.
     */
    public boolean isWriteMode(int mode) {
        return mode == MODE_PEN || mode == MODE_PEN_SVG
                || mode == MODE_WATER_PEN
                || mode == MODE_WATER_PEN_SVG
                || mode == MODE_PENCIL;
    }

    /**
     * 获取页居中显示的时候的左右间隙；
     *
     * @param page
     * @param zoom
     * @param leftRightMode
     * @return
     */
    public float calculateGabW(int page, float zoom, boolean leftRightMode) {
        return docController.calculateGabW(page, zoom, leftRightMode);
    }

    public int getPortraitDistance() {
        return portraitDistance;
    }

    public int getLandscapeDistance() {
        return landscapeDistance;
    }


    /**
     * 书写设置
     */
    private final static int DEFAULT_WRITER = 0; // 默认手写设备
    /**
     * Writer kinds stored in writeType by the init methods; release uses the same values to
     * recreate the writer it found.
     */
    private final static int EBEN_WRITER = 1; // Eben 设备
    private final static int IFLYTEK_WRITER = 2; // 科大讯飞 手写设备

    private int writeType = DEFAULT_WRITER;

    /**
     * Returns -1 when the offsets fall on no page, which getDocXYPage and getRealXYPage turn into
     * null.
     */
    public int getXYPage(float currentOffsetX, float currentOffsetY, boolean isRowCol) {
        return docController.getXYPage(currentOffsetX, currentOffsetY, isRowCol);
    }

    /**
     * 根据视图坐标获取页内坐标及页码
     */
    public float[] getRealXYPage(float currentOffsetX, float currentOffsetY) {
        // Unlike getDocXYPage, this does not subtract the content rectangle's left and top.
        float docX = currentOffsetX - getCurrentXOffset();
        float docY = currentOffsetY - getCurrentYOffset();
        int page = getXYPage(docX, docY, false);
        if (page == -1) {
            return null;
        }
        return getRealXYPage(docX, docY, page);
    }

    public float[] getRealXYPage(float currentOffsetX, float currentOffsetY, int page) {
        return docController.getRealXYPage(currentOffsetX, currentOffsetY, page, getZoom());
    }

    public void setTypeface(String url) {
        textController.setTypeface(url);
    }

    public int getPagePivotX(float rx) {
        return docController.getPagePivotX(rx);
    }

    public int getPagePivotX(float rx, float zoom) {
        return docController.getPagePivotX(rx, zoom);
    }

    public int getPagePivotY(float ry) {
        return docController.getPagePivotY(ry);
    }

    public int getPagePivotY(float ry, float zoom) {
        return docController.getPagePivotY(ry, zoom);
    }

    /**
     * 使用最佳的画质
     *
     * @param bestQuality
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public boolean isBestQuality() {
        return bestQuality;
    }

    public boolean isRefrshPen() {
        return refreshPen;
    }

    public void setRefrshPen(boolean refrshPen) {
        refreshPen = refrshPen;
    }

    public float getCurrentXOffset() {
        return docController.getCurrentXOffset();
    }

    public float getCurrentYOffset() {
        return docController.getCurrentYOffset();
    }

    public void updaterPage() {
        docController.updatePage();
    }

    /**
     * 当页码改变后，校正列表加载位置；
     *
     * @param x
     * @param dx
     */
    public void rectifyScrollPage(float x, int dx) {
        docController.rectifyScrollPage(x, dx);
    }

    public void rectifyScrollVerticalPage() {
        docController.rectifyScrollVerticalPage();
    }

    public void rectifyScalePage() {
        docController.rectifyScalePage();
    }

    /**
     * 设置每页的背景颜色
     *
     * @param pageBackgroundColor
     */
    public void setPageBackgroundColor(int pageBackgroundColor) {
        docController.setPageBackgroundColor(pageBackgroundColor);
    }

    private boolean clearPart = true;

    /**
     * Resets the view to an empty state that can be used again, keeping the controller. loadError
     * is set so touches are swallowed, tasks are cancelled through recycle, and the executor is
     * shut down and polled on the calling thread until every task has ended.
     */
    public void release() {
        Logger.debug("OFDView", "release: ");
        loadError = true;
        recycle();
        executor.shutdown();
        while (!executor.isTerminated()) {

        }
        // Pen paths and the controller are released only after the executor has terminated.
        releasePenPath();
        docController.release();
        // This local variable shadows the field and records which writer class is installed,
        // because initComponents below installs a default writer and resets the field.
        int writeType = DEFAULT_WRITER;
        if (penWriteView != null) {
            if (penWriteView instanceof DefaultWriteView) {
                writeType = DEFAULT_WRITER;
            } else if (penWriteView instanceof EbenWriteView) {
                writeType = EBEN_WRITER;
            } else if (penWriteView instanceof IflytekWriteView) {
                writeType = IFLYTEK_WRITER;
            }
        }
        // Rebuilds the helpers with isRelease true, keeping docController and creating a new
        // executor.
        initComponents(getContext(), true);
        //初始化笔
        if (writeType == EBEN_WRITER) {
            // The writer found before release is created again; a default writer needs nothing
            // more.
            initEbenView();
        } else if (writeType == IFLYTEK_WRITER) {
            initIflytekView();
        }
    }

    /**
     * Prepares for another load. Cancels the three background tasks and any running load with
     * interruption, detaches the scroll bar, and marks the view recycled so loadDocument may run.
     * Then resets the controller and history and moves the render cache.
     */
    public void recycle() {
        Logger.debug("OFDView", "start recycle date");
        if (mAnnotAsyncTask != null) {
            mAnnotAsyncTask.cancel(true);
        }
        if (mRenderingAsyncTask != null) {
            mRenderingAsyncTask.cancel(true);
        }
        if (mEraserAsyncTask != null) {
            mEraserAsyncTask.cancel(true);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (scrollHandle != null) {
            scrollHandle.detach();
        }
        // recycled is set before the reset, so onDraw and onSizeChanged already leave the
        // controllers alone while they reset.
        recycled = true;
        reset();
        deleteRenderCanche();
        Logger.debug("OFDView", "end recycle date");
    }

    /**
     * Switches to a new cache folder first and deletes the old one on a separate thread, so the
     * new folder is in use while the old files are removed.
     */
    public void deleteRenderCanche() {
        final String oldCachePath = getRenderCachePath();
        createRenderCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.deleteFile(oldCachePath);
            }
        }).start();
    }

    public ScrollBarHelper getScrollHandle() {
        return scrollHandle;
    }


    public void reset() {
        docController.reset();
        mRecoverManager.reset();
    }

    public void setReviseWidth(float reviseWidth) {
        reviseController.setReviseWidth(reviseWidth);
    }

    public float getReviseWidth() {
        return reviseController.getReviseWidth();
    }

    public void setTextHeight(float textHeight) {
        textController.setTextHeight(textHeight);
    }

    public float getTextHeight() {
        return textController.getTextHeight();
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void clearUpdatePagePart(List<Integer> pages, int renderType) {
        docController.clearUpdatePagePart(pages, renderType);
    }

    public void setUpdatePagePart(PagePart pagePart, boolean addAnnotaion,
                                  OFDRectF rectF, List<Integer> pages, int renderType) {
        docController.setUpdatePagePart(pagePart, addAnnotaion, rectF, pages, renderType);
    }

    public void setMagnifierModel(MagnifierModel magnifierModel) {
        docController.setMagnifierModel(magnifierModel);
    }

    public boolean isClearPart() {
        return clearPart;
    }

    public void setClearPart(boolean clearPart) {
        this.clearPart = clearPart;
    }


    private OnLoadCompleteListener loadCompleteListener;

    private OnPageChangeListener pageChangeListener;

    private OnErrorListener errorListener;

    private OnFullscreenListener fullscreenListener;

    private OnSingleTouchListener singleTouchListener;

    private OnDoubleTouchListener doubleTouchListener;

    private OnThumbnailChangedListener thumbnailChangedListener;

    private OffsetChangeListener offsetChangeListener;

    private OnScaleListener scaleListener;

    private OnTouchScrollListener touchScrollListener;

    private OnPageScrollListener pageScrollListener;

    private OnModeListener modeListener;

    private OnNestedScrollingListener nestedScrollingListener;

    private OnPenAnnotationChangeListener penAnnotationChangeListener;

    private OnAnnotationChangeListener annotationChangeListener;

    private OnRecoveryChangeListener recoveryChangeListener;

    private OnCustomOperationViewListener customOperationViewListener;

    private AreaAutoTextCompareCallback areaAutoTextCompareCallback;

    private OnEraserAnnotationListener eraserAnnotationListener;

    private OnEbenStrokeRecognizerListener ebenStrokeRecognizerListener;

    public OnFullscreenListener getOnFullscreenListener() {
        return fullscreenListener;
    }

    /**
     * Besides notifying the listener, an open revise panel reloads its list for the new page; with
     * horizontal paging its scroll offset also returns to zero.
     */
    public void onPageChanged(int page, int pageCount) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
        if (isOpenRevise()) {
            getReviseAnnotation();
            if (!isSwipeVertical()) {
                reviseController.setReviseOffsetXY(0, 0);
            }
        }
    }

    /**
     * Both controllers stay in the scaling state from begin through every scale step and leave it
     * only in onScaleEnd; the pen view and the listener are told of each phase.
     */
    public void onScaleBegin(PointF focus) {
        reviseController.setScaling(true);
        docController.setScaling(true);
        if (penWriteView != null) {
            penWriteView.onScaleBegin();
        }
        if (scaleListener != null) {
            scaleListener.onScaleBegin(focus);
        }
    }

    public void onScale(PointF focus, float dzoom) {
        reviseController.setScaling(true);
        docController.setScaling(true);
        if (penWriteView != null) {
            penWriteView.onScale(dzoom);
        }
        if (scaleListener != null) {
            scaleListener.onScale(focus, dzoom);
        }
    }

    public void onScaleEnd(PointF focus) {
        reviseController.setScaling(false);
        docController.setScaling(false);
        if (penWriteView != null) {
            penWriteView.onScaleEnd();
        }
        if (scaleListener != null) {
            scaleListener.onScaleEnd(focus);
        }

    }

    public float getNormalQuality() {
        return normalQuality;
    }

    public boolean documentFitsView() {
        return docController.documentFitsView();
    }

    public Paint getReviseLinePaint(boolean isActive) {
        return reviseController.getReviseLinePaint(isActive);
    }

    public Paint getReviseTriaPaint(boolean isActive) {
        return reviseController.getReviseTriaPaint(isActive);
    }

    public AnnotationModel getConnectAnnotationModel() {
        return reviseController.getConnectAnnotationModel();
    }


    public void setOnFullscreenListener(OnFullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public OnSingleTouchListener getOnSingleTouchListener() {
        return singleTouchListener;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }

    public OnDoubleTouchListener getOnDoubleTouchListener() {
        return doubleTouchListener;
    }

    public void setOnDoubleTouchListener(OnDoubleTouchListener doubleTouchListener) {
        this.doubleTouchListener = doubleTouchListener;
    }


    public OnThumbnailChangedListener getOnThumbnailChangedListener() {
        return thumbnailChangedListener;
    }

    public void setOnThumbnailChangedListener(OnThumbnailChangedListener listener) {
        this.thumbnailChangedListener = listener;
    }

    public void setOffsetChangeListener(OffsetChangeListener listener) {
        this.offsetChangeListener = listener;
    }

    public OffsetChangeListener getOffsetChangeListener() {
        return offsetChangeListener;
    }


    public void setOnScaleListener(OnScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public OnTouchScrollListener getOnTouchScrollListener() {
        return touchScrollListener;
    }

    public void setOnTouchScrollListener(OnTouchScrollListener touchScrollListener) {
        this.touchScrollListener = touchScrollListener;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return pageScrollListener;
    }

    public void setOnModeListener(OnModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setOnPenAnnotationChangeListener(OnPenAnnotationChangeListener listener) {
        this.penAnnotationChangeListener = listener;
    }

    public OnPenAnnotationChangeListener getOnPenAnnotationChangeListener() {
        return penAnnotationChangeListener;
    }

    public void setOnAnnotationChangeListener(OnAnnotationChangeListener listener) {
        this.annotationChangeListener = listener;
    }

    public void onAnnotationChange(int page, int action, long annoId) {
        if (annotationChangeListener != null) {
            annotationChangeListener.onChange(page, action, annoId);
        }
    }

    public OnModeListener getOnModeListener() {
        return modeListener;
    }

    /**
     * Ignores a null distance array as well as a missing listener.
     */
    public void startNestedScroll(float[] distanceXY) {
        if (nestedScrollingListener != null && distanceXY != null) {
            nestedScrollingListener.onNestedScrolling(distanceXY);
        }
    }

    public void setOnNestedScrollingListener(OnNestedScrollingListener nestedScrollingListener) {
        this.nestedScrollingListener = nestedScrollingListener;
    }

    public void setOnWriteListener(OnWriteListener onWriteListener) {
        if (penWriteView != null) {
            penWriteView.setOnWriteListener(onWriteListener);
        }
    }

    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {
        if (penWriteView != null) {
            penWriteView.setOnPenWriteListener(onPenWriteListener);
        }
    }

    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeListener) {
        if (penWriteView != null) {
            penWriteView.setOneStrokeChangeListener(oneStrokeListener);
        }
    }

    public void setOnEraserListener(OnEraserListener onEraserListener) {
        if (penWriteView != null) {
            penWriteView.setOnEraserListener(onEraserListener);
        }
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener) {
        if (penWriteView != null) {
            penWriteView.setOnOFDViewTouchListener(onOFDViewTouchListener);
        }
    }

    public void setOnRecoveryChangeListener(OnRecoveryChangeListener onRecoveryChangeListener) {
        recoveryChangeListener = onRecoveryChangeListener;
    }

    public OnRecoveryChangeListener getOnRecoveryChangeListener() {
        return recoveryChangeListener;
    }

    public void setOnCustomOperationViewListener(OnCustomOperationViewListener listener) {
        customOperationViewListener = listener;
    }

    public void setAreaAutoTextCompareCallback(AreaAutoTextCompareCallback areaAutoTextCompareCallback) {
        this.areaAutoTextCompareCallback = areaAutoTextCompareCallback;
    }

    public AreaAutoTextCompareCallback getAreaAutoTextCompareCallback() {
        return areaAutoTextCompareCallback;
    }

    public OnEraserAnnotationListener getOnEraserAnnotationListener() {
        return eraserAnnotationListener;
    }

    public void setOnEraserAnnotationListener(OnEraserAnnotationListener eraserAnnotationListener) {
        this.eraserAnnotationListener = eraserAnnotationListener;
    }

    public OnEbenStrokeRecognizerListener getOnEbenStrokeRecognizerListener() {
        return ebenStrokeRecognizerListener;
    }

    public void setOnEbenStrokeRecognizerListener(OnEbenStrokeRecognizerListener onEbenStrokeRecognizerListener) {
        this.ebenStrokeRecognizerListener = onEbenStrokeRecognizerListener;
    }

    /**
     * Returns null when no custom operation view listener is set.
     */
    public View getAnnotOperationView(AnnotationModel annotationModel) {
        if (customOperationViewListener != null) {
            return customOperationViewListener.createAnnotOperationView(annotationModel);
        }
        return null;
    }

    /**
     * Opens a dialog to edit a revision's remark. Confirming saves the remark through one of two
     * paths and then dismisses. Any dismissal, by confirm or cancel, clears the annotation model
     * and tells the revise controller the dialog has closed.
     */
    public void showReviseTextDialog(final AnnotationModel annotationModel) {
        final ReviseTextDialog reviseTextDialog = new ReviseTextDialog(getContext());
        reviseTextDialog.setContent(annotationModel.getRemark());
        reviseTextDialog.show();
        // 对话框宽度取屏幕尺寸的70%
        final WindowManager.LayoutParams params = reviseTextDialog.getWindow().getAttributes();
        Configuration configuration = getResources().getConfiguration();
        // Landscape takes 70 percent of the screen height and portrait 70 percent of the width,
        // using integer arithmetic; a width of 1080 pixels gives 756.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = CommonUtils.getScreenHeight(getContext()) * 7 / 10;
        } else {
            params.width = CommonUtils.getScreenWidth(getContext()) * 7 / 10;
        }
        reviseTextDialog.getWindow().setAttributes(params);
        reviseTextDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                reviseController.setDialogShowing(false);
                clearAnnotationModel();
            }
        });
        reviseTextDialog.setCallback(new ReviseTextDialog.ReviseTextDialogCallback() {
            @Override
            public void onCancel() {
                reviseTextDialog.dismiss();
            }

            @Override
            public void onConfirm(String content) {
                if (annotationModel != null) {
                    // An id of 0 means the model has not been saved yet, so the remark goes on the
                    // model and disappearAnnotationOperation saves it. Otherwise the stored
                    // annotation is updated through modifyAnnotation, with its permission check
                    // and undo record.
                    if (annotationModel.getId() == 0) {
                        annotationModel.setRemark(content);
                        annotationModel.setModify(true);
                        disappearAnnotationOperation();
                    } else {
                        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(annotationModel.getPage(),
                                annotationModel.getId());
                        ofdAnnotation.setRemark(content);
                        modifyAnnotation(annotationModel.getPage(), ofdAnnotation);
                    }
                    reviseTextDialog.dismiss();
                    // The revise list is reloaded after dismissal so it shows the new remark.
                    getReviseAnnotation();
                }
            }
        });
    }

    /**
     * Without a listener, nothing is intercepted.
     */
    public boolean onInterceptModeEvent(int mode, int page, RectF ofdRectF, float x, float y) {
        if (customOperationViewListener != null) {
            return customOperationViewListener.onInterceptModeEvent(mode, page, ofdRectF, x, y);
        }
        return false;
    }

    public boolean onInterceptTextEvent(AnnotationModel model) {
        int mode = model.getMode();
        // Only the three text modes ask the listener; any other mode, or a missing listener,
        // returns true.
        if (mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
            if (customOperationViewListener != null) {
                return customOperationViewListener.onInterceptTextEvent(model);
            }
        }
        return true;
    }

    public boolean onClickSeal(int pageIndex, OFDSignature seal) {
        // Without a listener, these click and revise hooks return false.
        if (customOperationViewListener != null) {
            return customOperationViewListener.onClickSeal(pageIndex, seal);
        }
        return false;
    }

    public boolean onReviseIntercept(AnnotationModel model) {
        if (customOperationViewListener != null) {
            return customOperationViewListener.onInterceptRevise(model);
        }
        return false;
    }

    public boolean onClickAction(OFDAction action) {
        if (customOperationViewListener != null) {
            return customOperationViewListener.onClickAction(action);
        }
        return false;
    }

    // 配置类
    public class Configurator {
        /**
         * A builder bound to this view: each option is applied to the view at once, and load()
         * starts reading the stored source.
         */
        private final DocumentSource documentSource;

        /**
         * Private, so fromFile is the only way to get one.
         */
        private Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        /**
         * 从第几页开始阅读
         *
         * @param defaultPage
         * @return
         */
        public Configurator defaultPage(int defaultPage) {
            setDefaultPage(defaultPage);
            return this;
        }

        /**
         * 设置滚动条
         *
         * @param scrollBarView
         * @param inverted
         * @return
         */
        public Configurator scrollBar(View scrollBarView, boolean inverted) {
            setScrollBar(scrollBarView, inverted);
            return this;
        }

        /*
         * 垂直滚动或者水平滚动
         */
        public Configurator swipeVertical(boolean vertical) {
            setSwipeVertical(vertical);
            return this;
        }

        /**
         * Uses applyContentBox, which does not refresh the way setContentBox does when a document
         * is loaded.
         */
        public Configurator contentBox(boolean isContentBox, float padding) {
            applyContentBox(isContentBox, padding);
            return this;
        }

        /**
         * 添加对文件解析完成的监听
         *
         * @param listener
         * @return
         */
        public Configurator onLoad(OnLoadCompleteListener listener) {
            // The load and error listeners can be set only through the Configurator; openComplete
            // and onError read them.
            loadCompleteListener = listener;
            return this;
        }

        /**
         * 添加对文件解析过程中是否有错误的监听
         *
         * @param listener
         * @return
         */
        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        /**
         * 设置每一页的背景颜色
         *
         * @param color
         * @return
         */
        public Configurator pageBackgroundColor(int color) {
            setPageBackgroundColor(color);
            return this;
        }

        /**
         * 设置是否支持双击放大缩小
         *
         * @param enable
         * @return
         */
        public Configurator enableDoubleTap(boolean enable) {
            OFDView.this.enableDoubleTap(enable);
            return this;
        }

        /**
         * 设置是否支持放大缩小
         *
         * @param enable
         * @return
         */
        public Configurator enabledScale(boolean enable) {
            OFDView.this.enabledScale(enable);
            return this;
        }

        /**
         * 设置页签滑动的监听
         *
         * @param pageScrollListener
         * @return
         */
        public Configurator onPageScroll(OnPageScrollListener pageScrollListener) {
            // The page-scroll listener has no setter on the view, so it is set only here.
            OFDView.this.pageScrollListener = pageScrollListener;
            return this;
        }

        /**
         * 页签改变监听
         *
         * @param onPageChangeListener
         * @return
         */
        public Configurator onPageChangeListener(OnPageChangeListener onPageChangeListener) {
            OFDView.this.pageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * 加载文件
         */
        public void load() {

            String endDate = "";
            if (!TextUtils.isEmpty(endDate)) {
                long currentTimeMillis = System.currentTimeMillis();
                long endTimeMillis = CommonUtils.parseTime(endDate, "yyyy年MM月dd日HH时mm分ss秒");
                Logger.debug("OFDView", "initView: " + currentTimeMillis);
                Logger.debug("OFDView", "initView: " + endTimeMillis);
                Logger.debug("OFDView", "initView: ");
                if (currentTimeMillis > endTimeMillis) {
                    Toast.makeText(getContext(), "授权过期！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Logger.debug("OFDView", "start load file");
            //加载文件的时候，回收上一次的数据
            recycle();
            // The recycle call just above sets recycled, which loadDocument requires before it
            // starts the asynchronous load.
            loadDocument(documentSource);
        }
    }

}
