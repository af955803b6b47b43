/*
 * Hosts one OFDView that fills the layout and, in landscape, a text panel on the right whose width
 * mTextWidth moves between TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE and TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE;
 * in portrait, text requests go to OFDView itself. setTextWidth carries every width change: it
 * narrows the OFDView's layout width, moves the panel's left edge and redraws the drag handle at
 * the panel's edge. A touch that starts on the handle feeds a GestureDetector. Scrolls drag the
 * width directly, while taps and flings start a 400 ms ValueAnimator whose RightTextAnimation
 * applies each value and commits textOpen. Text is read on a worker thread and handed to the panel
 * through a Handler. On a configuration change text mode is closed and, if it was open, reopened
 * after the next size change.
 */
package com.dorvador.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.text.TextPanelHelper;
import com.dorvador.ofdview.tools.CommonUtils;

/***
 *主要是OFDView的父布局
 */
public class ParentLayout extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    //文本的最小宽度用px单位
    public static int TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE = 0;
    //文本的最大宽度用px单位
    public static int TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE = 1000;
    /**
     * Width in px taken by the text panel at the right edge; 0 means the panel is fully closed and
     * the OFDView gets the whole measured width.
     */
    public int mTextWidth;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Handle image drawn at the panel's left edge; it is decoded once in initView and scaled to
     * mDragWidth by mDragHeight when drawn.
     */
    private Bitmap dragBitmap;
    public float mDragHeight;
    public float mDragWidth;
    private OFDView ofdView;
    private ValueAnimator slideAnimator;
    private TextPanelHelper textHelper;
    /**
     * Set by onConfigurationChanged when text was open before rotation; onSizeChanged reads it to
     * reopen text and then clears it.
     */
    public boolean mConfigurationChanged;
    /**
     * Landscape text mode flag; animations set it at their start when opening and at their end
     * when closing, and onDraw and onTouchEvent read it.
     */
    private boolean textOpen;
    /**
     * Changes only when setTextWidth reaches exactly 0 (false) or MAX_MOVE (true); values in
     * between keep the last end reached, and startRightTextAnimation reads it to toggle when
     * isChangeState is false.
     */
    private boolean textExpanded;
    private String fontUrl;
    private GestureDetector gestureDetector;
    /**
     * Drag distance that could not be applied because the width was clamped; onScroll spends it
     * first when the finger reverses, so the panel does not move until the finger returns to where
     * clamping began.
     */
    private float scrollOffset;
    /**
     * True from an ACTION_DOWN inside the handle until that gesture's UP or CANCEL; only then do
     * events reach the GestureDetector.
     */
    private boolean touchDragging;//拖拽文本

    public ParentLayout(@NonNull Context context) {
        this(context, null);
    }

    public ParentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // FrameLayout skips onDraw by default; without this the background and drag handle would
        // never be painted.
        setWillNotDraw(false);
        // Adds anti-aliasing and bitmap filtering so the scaled handle bitmap is drawn smoothly.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textHelper = new TextPanelHelper();
        ofdView = new OFDView(getContext());
        gestureDetector = new GestureDetector(getContext(), this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ofdView.setLayoutParams(layoutParams);
        addView(ofdView);
        dragBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reviser_drag);
        int bitWidth = dragBitmap.getWidth();
        int bitHeight = dragBitmap.getHeight();
        mDragWidth = CommonUtils.dp2px(getContext(), 30.0F);
        // The height keeps the bitmap's aspect ratio: a 60x120 bitmap gives ratio 0.5, so a 90 px
        // mDragWidth yields a 180 px mDragHeight.
        float ratio = (float) bitWidth / bitHeight;
        mDragHeight = mDragWidth / ratio;
    }

    /**
     * In landscape the panel is attached or closed first, then the width animates with
     * isChangeState true, so textOpen is committed by the animation listener; in portrait OFDView
     * handles it.
     */
    public void openText(boolean open, AnimationListener animationListener) {
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        int orientation = mConfiguration.orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (open) {
                textHelper.attach(this);
            } else {
                textHelper.close(ofdView.getContext());
            }
            startRightTextAnimation(open, animationListener,true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ofdView.openText(open, animationListener);
        }
    }

    public void setTypeface(String fontUrl) {
        // The URL is stored whatever the orientation, so getFontUrl returns it even when the other
        // mode holds the text.
        this.fontUrl = fontUrl;
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        int orientation = mConfiguration.orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textHelper.setTypeface(fontUrl);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ofdView.setTypeface(fontUrl);
        }

    }

    public String getFontUrl() {
        return fontUrl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first so the handle drawn afterwards stays on top; with no
        // background drawable the OFDView's background color fills the layout.
        canvas.setDrawFilter(drawFilter);
        Drawable bg = getBackground();
        if (bg == null) {
            canvas.drawColor(ofdView.getOfdViewBackgroundColor());
        } else {
            bg.draw(canvas);
        }
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        //判断是否开启了文字模式
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && textOpen) {
            if (dragBitmap != null && !dragBitmap.isRecycled()) {
                Rect src = new Rect(0, 0, dragBitmap.getWidth(), dragBitmap.getHeight());
                RectF dst = getRectF();
                canvas.drawBitmap(dragBitmap, src, dst, null);
            }
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this layout keeps receiving the rest of each gesture it
        // saw ACTION_DOWN for.
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && isOpenText()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (CommonUtils.isInRect(event, getRectF())) {
                    touchDragging = true;
                }
            }
            if (touchDragging) {
                //监听手指离开屏幕
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cleared before the detector sees ACTION_UP or ACTION_CANCEL; touchDragging is
                    // cleared only after, so the detector still gets UP for taps and flings.
                    scrollOffset = 0;
                }
                gestureDetector.onTouchEvent(event);
                //监听手指离开屏幕
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchDragging = false;
                }
            }
        } else {
            // Leaving landscape or text mode drops any drag in progress, so a later event cannot
            // resume it.
            touchDragging = false;
        }
        return true;
    }

    /**
     * Switches instantly, without animation: opening attaches the panel, jumps to full width and
     * loads the text; closing closes and detaches the panel and gives the OFDView the full width.
     */
    public void setTextMode(boolean open) {
        this.textOpen = open;
        if (open) {
            textHelper.attach(this);
            setTextWidth(TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            //得到文字内容
            getContent();
        } else {
            textHelper.close(getContext());
            textHelper.detach(this);
            setTextWidth(TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mConfigurationChanged) {
            // Posted so the reopen runs after the current layout pass, when getMeasuredWidth
            // reflects the new screen size that setTextWidth relies on.
            post(new Runnable() {
                @Override
                public void run() {
                    Configuration mConfiguration = getContext().getResources().getConfiguration();
                    if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setTextMode(true);
                    } else {
                        ofdView.setTextMode(true);
                    }
                    mConfigurationChanged = false;
                }
            });

        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Text counts as open if either the landscape panel or the portrait OFDView had it, so
        // rotation in either direction restores it.
        if (textOpen || ofdView.isOpenText()) {
            mConfigurationChanged = true;
        }
        setTextMode(false);
        ofdView.setTextMode(false);
        // Resets the OFDView to full width before the new configuration is applied, undoing the
        // narrowed width from setTextWidth.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ofdView.setLayoutParams(layoutParams);
        super.onConfigurationChanged(newConfig);
    }

    public void setTextWidth(int width) {
        this.mTextWidth = width;
        // The panel starts after the handle: with measured width 2000, text width 1000 and handle
        // width 90, the OFDView is 1000 wide, the handle spans 1000 to 1090 and the panel's left
        // is 1090.
        float left = getMeasuredWidth() - mTextWidth + mDragWidth;
        textHelper.setPanelLeft((int) left);
        LayoutParams layoutParams = (LayoutParams) ofdView.getLayoutParams();
        layoutParams.width = this.getMeasuredWidth() - mTextWidth;
        if (mTextWidth == 0) {
            textExpanded = false;
        } else if (mTextWidth == TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE) {
            textExpanded = true;
        }
        invalidate();
    }

    /**
     * The handle's hit and draw rectangle sits at the OFDView's right edge, centered vertically:
     * with height 1200 and mDragHeight 180, top is 510 and bottom 690.
     */
    public RectF getRectF() {
        float left = getMeasuredWidth() - mTextWidth;
        float top = (float) getMeasuredHeight() / 2 - (mDragHeight / 2);
        float right = left + mDragWidth;
        float bottom = top + mDragHeight;
        return new RectF(left, top, right, bottom);
    }

    public OFDView getOFDView() {
        return ofdView;
    }

    /**
     * Ignored while a slide is running. isChangeState is true, so the target comes from open, and
     * textExpanded is set again by setTextWidth when the animation reaches an end.
     */
    public void slideTextView(boolean open, AnimationListener animationListener) {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        textExpanded = !open;
        startRightTextAnimation(open, animationListener,true);
    }

    /**
     * Always animates to the closed width with isChangeState true, so textOpen becomes false and
     * the panel is detached when it ends; taps use this.
     */
    public void slideTextView(AnimationListener animationListener) {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        startRightTextAnimation(false, animationListener,true);
    }

    /**
     * Reports the flag of whichever mode belongs to the current orientation.
     */
    public boolean isOpenText() {
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        //判断是否开启了文字模式
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return textOpen;
        } else {
            return ofdView.isOpenText();
        }
    }

    /**
     * 文本右侧滑动
     * isChangeState 为false时，根据当前展开状态切换宽度，不改变文字状态
     */
    public void startRightTextAnimation(boolean open, AnimationListener animationListener, boolean isChangeState) {
        // The animation starts from the current width, so a half-dragged panel continues from
        // where it is: from 600 to 1000 when opening. With isChangeState false the target is the
        // opposite of textExpanded.
        if (isChangeState) {
            if (open) {
                slideAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            } else {
                slideAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
            }
        } else {
            if (textExpanded) {
                slideAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
            } else {
                slideAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            }
        }
        slideAnimator.setDuration(400);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        RightTextAnimation textAnimation = new RightTextAnimation(open, animationListener,isChangeState);
        slideAnimator.addUpdateListener(textAnimation);
        slideAnimator.addListener(textAnimation);
        slideAnimator.start();
        // The text is reloaded on every slide, whatever its direction.
        getContent();
    }

    //在主线程中设置文字内容
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            textHelper.setText((String) msg.obj);
        }
    };

    /**
     * Reads the document text off the calling thread and passes it through messageHandler; each
     * call starts a new thread.
     */
    public void getContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = ofdView.getDocument().getTextDocument();
                Message message = Message.obtain();
                message.obj = text;
                messageHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * One instance per animation serves as both the update listener and the lifecycle listener,
     * carrying that animation's target and whether it changes textOpen.
     */
    public class RightTextAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        boolean open;
        AnimationListener listener;
        private boolean changeState;

        public RightTextAnimation(boolean isOpen, AnimationListener animationListener,boolean isChangeState) {
            this.open = isOpen;
            this.listener = animationListener;
            this.changeState=isChangeState;
        }

        /**
         * When opening, textOpen becomes true at the start so the handle draws and can be touched
         * during the slide; when closing, it changes only at the end.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            //锁住OFDView的画笔不刷新
            ofdView.setRefrshPen(false);
            //判断是否设置了文字状态
            if (changeState) {
                if (open) {
                    textOpen = open;
                }
            }
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        /**
         * After the state is committed, onOpened runs whenever text remains open, including
         * toggles made with changeState false.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            //判断是否设置了文字状态
            if (changeState) {
                //判断当前是否打开了文字
                textOpen = open;
                if (!textOpen) {
                    //关闭文字时删除文字内容
                    textHelper.detach(ParentLayout.this);
                }
            }
            if (textOpen) {
                textHelper.onOpened(ofdView.getContext());
            }
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            //解锁OFDView的画笔可以刷新
            ofdView.setRefrshPen(true);
        }

        /**
         * A cancelled slide leaves textOpen as it was but still unlocks the OFDView pen that
         * onAnimationStart locked.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
            //解锁OFDView的画笔可以刷新
            ofdView.setRefrshPen(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame goes through setTextWidth, so the layout width, panel left edge and
            // handle position stay in step.
            int offset = (Integer) animation.getAnimatedValue();
            setTextWidth(offset);
            if (listener != null) {
                listener.onAnimationUpdate(animation);
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // A confirmed tap on the handle closes the panel with an animation; the return value is
        // not used by onTouchEvent.
        slideTextView(null);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        slideTextView(null);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous x minus the current x, so moving the finger left gives a
        // positive dx and widens the panel.
        float dx = distanceX;
        //抚摸超出了屏幕时dx增加
        if (scrollOffset > 0 && dx < 0) {
            if (scrollOffset + dx >= 0) {
                scrollOffset += dx;
                dx = 0;
            } else if (scrollOffset + dx < 0) {
                dx += scrollOffset;
                scrollOffset = 0;
            }
        } else if (scrollOffset < 0 && dx > 0) {
            if (scrollOffset + dx <= 0) {
                scrollOffset += dx;
                dx = 0;
            } else if (scrollOffset + dx > 0) {
                dx += scrollOffset;
                scrollOffset = 0;
            }
        }

        //获取当前文本View的宽度
        float oldTextWidth = mTextWidth;
        float curMoveToX = oldTextWidth + dx;
        //判断文本的宽度是否在文本的最大范围内
        if (curMoveToX >= TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE) {
            curMoveToX = TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE;
        } else if (curMoveToX <= 0) {
            curMoveToX = 0;
        }
        //把滑动的范围给文本宽度
        setTextWidth((int) curMoveToX);
        //为什么不是直接使用前手势的distanceX?因为宽度被限制后实际移动距离会不等于distanceX
        float totalMoveToX = curMoveToX - oldTextWidth;
        //当前超出起始点多少距离?
        float overX = dx - totalMoveToX;
        // Records what the clamp swallowed: from width 950, dx 100 targets 1050, is clamped to
        // 1000, moves 50, and 50 goes into scrollOffset.
        scrollOffset += overX;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling (positive velocity) closes the panel and a leftward one opens it; both
        // are ignored while a slide is running.
        if (velocityX > 0) {
            slideTextView(false, null);
        } else {
            slideTextView(true, null);
        }
        return false;
    }
}
