/*
 * Adapts the iflytek HandWriteView handwriting surface to the PenWriteView contract, so it can
 * serve as the pen layer inside an OFDView. The parent passes touch input to onPWTouchEvent, which
 * sends eraser-tool events back to the parent and then to an optional stroke listener. Ink stays
 * in the handwriting bitmap until savePenAnnotation runs. That method crops the ink lying over the
 * current page into a PNG-backed pencil stamp annotation and clears the bitmap. Scaling and moving
 * trigger that save first. Many PenWriteView methods here are empty or return fixed values, and
 * the code casts getParent() to OFDView throughout, so the view must be placed inside an OFDView.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.iflytek.handwrite.view.HandWriteView;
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
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.AnnotationHelper;
import com.dorvador.ofdview.tools.CommonUtils;
import com.tqltech.tqlpencomm.bean.Dot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IflytekWriteView extends HandWriteView implements PenWriteView {

    /**
     * Receives every event given to onPWTouchEvent, after any eraser forwarding, whatever the tool
     * type or write mode.
     */
    public interface OnStrokeTouchListener {
        void onStrokeTouchEvent(MotionEvent event);
    }


    public IflytekWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors chain into this one, so the pen defaults are applied exactly
        // once whichever constructor is used.
        initPenDefaults();
    }

    public IflytekWriteView(Context context) {
        this(context, null);
    }

    public IflytekWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Width 2.0 passes through the clamp in setPaintWidth and becomes pen width setting 2; the
     * eraser width goes through setEraserWidth.
     */
    private void initPenDefaults()
    {

        setPaintWidth(0,2.0f);
        setEraserWidth(2.0f);

    }

    private OnStrokeTouchListener strokeListener;

    public OnStrokeTouchListener getStrokeListener() {
        return strokeListener;
    }

    public void setStrokeListener(OnStrokeTouchListener strokeListener) {
        this.strokeListener = strokeListener;
    }


    /**
     * Reads the tool type of the first pointer only. An eraser event is forwarded to the parent
     * OFDView only when the tool is an eraser, the parent is not read-only and the eraser is
     * enabled; write mode 1 with another tool enters the block but forwards nothing.
     */
    public void onPWTouchEvent(MotionEvent event)
    {
        int type = event.getToolType(0);

        if (type == MotionEvent.TOOL_TYPE_ERASER || getWriteMode() == 1) {
            OFDView ofdView = (OFDView) getParent();
            if (!ofdView.isReadOnlyMode() && isEnableEraser() && type == MotionEvent.TOOL_TYPE_ERASER) {
                onEraserTouch(event);
            }

        }

        if (type == MotionEvent.TOOL_TYPE_STYLUS && getWriteMode() == 0) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                default:
                    break;
            }
        }

        // The listener is called after eraser forwarding, so it sees eraser events too.
        if(strokeListener!=null){
            strokeListener.onStrokeTouchEvent(event);
        }
    }

    /**
     * Erasing is done by the parent OFDView, not by this view.
     */
    public void onEraserTouch(MotionEvent ev) {
        ((OFDView)getParent()).eraserMotionEvent(ev);
    }


    @Override
    public ViewParent getParentView() {
        return getParent();
    }

    @Override
    public void showEbenPenIconOnTaskBar(boolean show) {

    }


    @Override
    public void updatePathToCanvas(List<Integer> pages) {

    }


    @Override
    public void setDefaultPen(int defaultPenType) {

    }

    @Override
    public int getDefaultPen() {
        return 0;
    }


    @Override
    public void redraw() {
        invalidate();
    }

    /**
     * Kept here only; the eraser check in onPWTouchEvent reads the parent's read-only flag
     * instead.
     */
    private boolean readOnlyMode ;

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    @Override
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    @Override
    public void setPenToFinger(boolean change){

    }



    @Override
    public void setEbenEraser(boolean eraser) {

    }

    @Override
    public boolean isPenToFinger() {
        return false;
    }

    @Override
    public boolean isPenWriteTouch() {
        return false;
    }

    @Override
    public boolean isFingerWriteTouch() {
        return false;
    }

    @Override
    public void setPaintWidth(int penMode, float width) {
             // Clamps to 0..3, then the int cast drops the fraction: 2.7 gives 2, -1 gives 0, 5
             // gives 3.
             if(width<0)width=0;
        else if(width>3)width=3;//幅度取值范围0－3

        setPenWidthSetting((int) width);
    }

    @Override
    public float getPaintWidth(int penMode) {
        // Returns the integer setting for every penMode, so a width set as 2.7 reads back as 2.0.
        return getPenWidthSetting();
    }

    @Override
    public void setEraserWidth(float width) {

        setEraseWidth(2);
    }

    @Override
    public float getEraserWidth() {
        return 50;
    }

    @Override
    public void setPaintColor(int penMode, int color) {

    }

    @Override
    public int getPaintColor(int penMode) {
        return 0;
    }

    @Override
    public void setWriteTouchMode(int mode) {

    }

    @Override
    public int getWriteTouchMode() {
        return 0;
    }

    @Override
    public void loadComplete(Document mOfdDoc) {

    }


    @Override
    public void addRenderingPenTask(int index, float pageW, float pageH, OFDRectF showRect, OFDRectF bitmapRect, boolean restart, long renderId) {

    }

    private boolean enableEraser = true;//是否允许使用橡皮擦
    @Override
    public void setEnableEraser(boolean enable) {
        enableEraser = enable;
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
    public void setSoftPen(boolean isSoftPen) {

    }

    @Override
    public List<OneStroke> getPenPaths() {
        return null;
    }

    @Override
    public void removePenPaths(List<OneStroke> oneStrokes) {

    }

    @Override
    public void addPenPaths(List<OneStroke> oneStrokes) {

    }

    /**
     * Returns pen annotations first, then the annotations from eraserDone; both steps may refresh
     * the parent when isNeedRefresh is true.
     */
    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean isNeedRefresh) {
        OFDView ofdView = (OFDView) getParentView();
        List<OFDAnnotation> annotations = ofdView.eraserDone(isNeedRefresh);//先处理橡皮擦批注
        List<OFDAnnotation> penAnnotations = createPenAnnotations(isNeedRefresh);//创建画笔对应的批注
        // Must run after createPenAnnotations, which reads the stroke bitmap this clears. Strokes
        // that became no annotation stay on the bitmap, unsaved.
        if (!penAnnotations.isEmpty()) {
            clearPath();
        }
        // eraserDone answers null in read-only mode.
        if (annotations != null) {
            penAnnotations.addAll(annotations);
        }
        return penAnnotations;
    }

    /**
     * 创建画笔批注(iflytek)
     * */
    private List<OFDAnnotation> createPenAnnotations(boolean isNeedRefresh){
        // Pipeline: detect ink, clip the bitmap to the current page on screen, shrink it to the
        // ink's bounding box, save it as a PNG, register it as a resource and add a Stamp
        // annotation. A failure at any stage gives an empty list.
        Bitmap writeBitmap = getPureWriteBitmap();//获取手写笔的
        List<OFDAnnotation> annotations = new ArrayList<>();
        if(writeBitmap!=null && !writeBitmap.isRecycled()){
            // A new bitmap of the same size and config is blank, so sameAs is false as soon as any
            // pixel has been drawn.
            Bitmap blankBitmap = Bitmap.createBitmap(writeBitmap.getWidth(), writeBitmap.getHeight(), writeBitmap.getConfig());
            if(!writeBitmap.sameAs(blankBitmap)){//有笔迹才处理
                Rect bitRect = new Rect(0,0,writeBitmap.getWidth(),writeBitmap.getHeight());//图片区域

                OFDView ofdView = (OFDView) getParentView();
                Map<Integer,float[]> mapOptimalPagesWH = ofdView.getMapOptimalPagesWH();//页面号对应的宽高
                int page = ofdView.getCurrentPage();
                float[] optimalWH = mapOptimalPagesWH.get(page);
                // Only horizontal paging with a known optimal size for the current page produces
                // an annotation; vertical swipe mode always returns an empty list here.
                if(optimalWH!=null && !ofdView.isSwipeVertical()) {
                    // Page box in view coordinates before scrolling: the left is the page's
                    // horizontal start plus its gap plus the content rect's left, and the top is
                    // the vertical gap plus the content rect's top. Width and height are the
                    // optimal page size at the current scale.
                    float left = ofdView.getHorizontalPageLeft(page)+ofdView.calculateGabW(page,true)+ofdView.getContentRect().left, top = ofdView.calculateGabW(page,false)+ofdView.getContentRect().top, bottom = top + ofdView.toCurrentScale(optimalWH[1]);
                    float right = left + ofdView.toCurrentScale(optimalWH[0]);
                    RectF pageRectF = new RectF(left,top,right,bottom);//最佳页面区域(在VIEW的显示区域上)
                    RectF tempPageRectF = new RectF(pageRectF);//最新区域
                    // Applies the scroll offsets; for example, a left of 120 with an X offset of
                    // -50 puts the page at 70 on screen.
                    tempPageRectF.offset(ofdView.getCurrentXOffset(), ofdView.getCurrentYOffset());//移动偏移量
                    Rect pageRect = new Rect((int) tempPageRectF.left, (int) tempPageRectF.top, (int) tempPageRectF.right, (int) tempPageRectF.bottom);

                    // intersect clips pageRect to the bitmap bounds in place, so later steps only
                    // use the on-screen part of the page.
                    if(pageRect.intersect(bitRect)){//有交集则创建批注，否则不创建批注
                        Bitmap pageBitmap = Bitmap.createBitmap(pageRect.width(), pageRect.height(), Bitmap.Config.ARGB_8888);
                        Canvas pageCanvas = new Canvas(pageBitmap);
                        // The negative offset maps the page's top-left corner to (0,0) in pageBitmap.
                        pageCanvas.drawBitmap(writeBitmap,-pageRect.left,-pageRect.top,null);//按页面区域偏移画面

                        //缩短批注高宽
                        int width = pageBitmap.getWidth();
                        int height = pageBitmap.getHeight();
                        int[] pixels = new int[width * height];
                        pageBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        // Starts inverted (left=width, right=0), so the first inked pixel sets all
                        // four edges; with no ink the width stays non-positive.
                        Rect inkRect = new Rect(width,height,0,0);
                        for (int i = 0; i < height; i++) {
                            for (int j = 0; j < width; j++) {
                                // Packed ARGB ints are negative when the alpha byte is 128 or
                                // more, so only pixels at least half opaque count as ink.
                                if (pixels[i * width + j] < 0) {//左上角和右下角范围
                                    inkRect.left = Math.min(inkRect.left,j);
                                    inkRect.top = Math.min(inkRect.top,i);
                                    // right and bottom lie one past the last inked index, so
                                    // width() is the ink span. Ink in columns 5..9 gives width 5.
                                    inkRect.right = Math.max(inkRect.right,j + 1);
                                    inkRect.bottom = Math.max(inkRect.bottom,i + 1);
                                }
                            }
                        }
                        // Guards against a page area that overlaps the bitmap but holds no ink.
                        if(inkRect.width()>0 && inkRect.height()>0){//必须要有图形才有效
                            Bitmap inkBitmap = Bitmap.createBitmap(inkRect.width(), inkRect.height(), Bitmap.Config.ARGB_8888);
                            Canvas inkCanvas = new Canvas(inkBitmap);
                            inkCanvas.drawBitmap(pageBitmap,-inkRect.left,-inkRect.top,null);//按页面区域偏移画面

                            //准备批注
                            inkRect.offset(pageRect.left, pageRect.top);//左上角坐标XY处世界坐标
                            // Converts view points to document coordinates; only the first two
                            // values of each result build the boundary.
                            float[] leftTopxyp = ofdView.getDocXYPage(inkRect.left,inkRect.top);//文档的左上角世界坐标
                            float[] rightBottomxyp = ofdView.getDocXYPage(inkRect.right,inkRect.bottom);//文档的右下角世界坐标

                            OFDRectF boundary = new OFDRectF(leftTopxyp[0],leftTopxyp[1],rightBottomxyp[0],rightBottomxyp[1]);//批注区域
                            // Each PNG gets a random UUID name under the app cache's pictureTmp
                            // folder.
                            String savePath = ofdView.getContext().getApplicationContext().getCacheDir().getAbsolutePath() + "/pictureTmp/";
                            String imagePath = CommonUtils.saveBitmap(savePath + UUID.randomUUID().toString() + ".png",inkBitmap);
                            // The annotation is added only if the file exists, the resource id is
                            // nonzero, the appearance is built and the annotation id is nonzero.
                            // Otherwise the crop is dropped without error.
                            if (imagePath != null && new File(imagePath).exists()) {
                                final int id = ofdView.addResource(imagePath);
                                if (id != 0) {
                                    OFDAnnotation ofdAnnotation = new OFDAnnotation();
                                    // The stamp's appearance is the saved image, placed at the
                                    // same boundary and referenced by resource id.
                                    ofdAnnotation.setType("Stamp");
                                    ofdAnnotation.setSubtype("Pencil");
                                    ofdAnnotation.setBoundary(boundary);
                                    ofdAnnotation.setPage(page);
                                    final ArrayList<GraphicUnit> graphicUnits = AnnotationHelper.createImageAppearance(boundary, id);
                                    if (graphicUnits != null) {
                                        ofdAnnotation.setAppearance(graphicUnits);
                                        final long annotId = ofdView.addAnnotation(page, ofdAnnotation,isNeedRefresh );
                                        if (annotId != 0) {
                                            ofdAnnotation.setId(annotId);
                                            annotations.add(ofdAnnotation);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return annotations;
    }


    @Override
    public void clearPath() {
        clearContent(null, false, false);
    }

    @Override
    public void releasePath() {

    }

    @Override
    public boolean isPenNoSave() {
        Bitmap writeBitmap = getPureWriteBitmap();
        // True when the stroke bitmap holds ink, told from a blank bitmap as in createPenAnnotations.
        return writeBitmap!=null && !writeBitmap.sameAs(Bitmap.createBitmap(writeBitmap.getWidth(), writeBitmap.getHeight(), writeBitmap.getConfig()));
    }

    @Override
    public void onScaleBegin() {
        // Saving first maps the strokes with the page position and scale in effect before the
        // gesture changes them.
        savePenAnnotation(true);
    }


    @Override
    public void onScale(float scale) {

    }


    @Override
    public void onScaleEnd() {

    }

    @Override
    public void moveToPre(float x, float y) {
        // Same as at scale start: pending ink is turned into annotations with the old page
        // position before the move.
        savePenAnnotation(true);
    }

    @Override
    public void moveTo(float x, float y) {

    }

    @Override
    public void penMotionEvent(MotionEvent ev) {

    }

    @Override
    public void eraserMotionEvent(MotionEvent ev) {

    }


    @Override
    public void removeMultiFingerPenPath() {

    }

    @Override
    public void setSideKeyEnable(boolean sideKeyEnable) {

    }


    @Override
    public void setOnWriteListener(OnWriteListener onWriteListener) {

    }


    @Override
    public void setOnPenWriteListener(OnPenWriteListener listener) {

    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener listener) {

    }

    @Override
    public void setOnEraserListener(OnEraserListener onEraserListener) {

    }

    @Override
    public void setOnOFDViewTouchListener(OnOFDViewTouchListener mOnOFDViewTouchListener) {

    }

    @Override
    public void onReceiveDot(Dot dot) {

    }
}
