/*
 * Drives every animated move of an OFDView through one of two channels. Scrolls, zooms and the
 * panel slide use a 300 ms decelerating ValueAnimator. Flings use an OverScroller paced by a
 * second ValueAnimator. Starting any move first calls stopAll, so at most one runs at a time and a
 * superseded move never reaches its end work. Every frame calls back into the view to move or zoom
 * it. Only a move that finishes uncancelled loads pages, rectifying the scale first when asked,
 * and then tells its listener.
 */
package com.dorvador.ofdview.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnimationListener;

/**
 * Runs OFDView's animated moves: scrolling to an offset, flings, zooming about a point, zooming
 * onto a rectangle of a page, the revise list fling and the sliding of the view beside the
 * revise panel. Each step moves the view without animation; the end loads the pages for the new
 * position.
 */
public class ScrollAnimator {

    /**
     * Length in milliseconds of every move started through start; flings take the scroller's own
     * duration instead.
     */
    private static final long DURATION = 300;

    private final OFDView ofdView;
    private final OverScroller scroller;
    /**
     * The running non-fling animation, or null; start replaces it and stopAll cancels it.
     */
    private ValueAnimator animator;
    /**
     * Paces the scroller during a fling; its update callbacks, not the scroller, set how often the
     * view moves.
     */
    private ValueAnimator flingAnimator;
    /**
     * True from a fling's start until it ends or is stopped; the fling's end listener reads it to
     * tell a natural end from a cancel.
     */
    private boolean flinging;

    public ScrollAnimator(OFDView ofdView) {
        this.ofdView = ofdView;
        this.scroller = new OverScroller(ofdView.getContext());
    }

    public void startXAnimation(float xFrom, float xTo, final AnimationListener listener, final boolean isRectify) {
        start(ValueAnimator.ofFloat(xFrom, xTo), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ofdView.moveTo((Float) a.getAnimatedValue(), ofdView.getCurrentYOffset(), false);
            }
        }, listener, isRectify);
    }

    public void startYAnimation(float yFrom, float yTo, final AnimationListener listener,
                                final boolean resilience, final boolean isRectify) {
        start(ValueAnimator.ofFloat(yFrom, yTo), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ofdView.moveTo(ofdView.getCurrentXOffset(), (Float) a.getAnimatedValue(), false, resilience);
            }
        }, listener, isRectify);
    }

    public void startXYAnimation(final float xFrom, final float yFrom, final float xTo, final float yTo,
                                 final boolean resilience, boolean isRectify) {
        // Animates a fraction from 0 to 1 and interpolates both axes from it, so x and y arrive
        // together; from (0,0) to (100,40) at fraction 0.5 the view moves to (50,20).
        start(ValueAnimator.ofFloat(0, 1), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                ofdView.moveTo(xFrom + (xTo - xFrom) * f, yFrom + (yTo - yFrom) * f, false, resilience);
            }
        }, null, isRectify);
    }

    public void startZoomAnimation(final float centerX, final float centerY, float zoomFrom, float zoomTo) {
        start(ValueAnimator.ofFloat(zoomFrom, zoomTo), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float zoom = (Float) a.getAnimatedValue();
                // Passes the ratio of the animated zoom to the current one rather than the zoom
                // itself, so each frame's factor takes the view from where the last frame left it
                // to the animated value: with the view at 1.2 and the animated value at 1.5 the
                // factor is 1.25.
                ofdView.zoomCenteredRelativeTo(zoom / ofdView.getZoom(), new PointF(centerX, centerY));
            }
        }, null, false);
    }

    /**
     * Zooms so the rectangle (page units) fills the content area, its centre travelling to the
     * middle of the view when it starts on the same page.
     */
    public void startZoomToRectAnimation(final int page, final OFDRectF rect) {
        final float zoomFrom = ofdView.getZoom();
        // Screen pixels per page unit at zoom 1, found by taking the current zoom out of the page
        // ratio.
        float pxPerUnit = ofdView.getPageRadio(page) / zoomFrom;
        // The zoom at which the rectangle just fits both ways, with the tighter axis winning: a
        // 1000 by 800 content area, a 100 by 200 unit rectangle and 2 pixels per unit give min(5,
        // 2) = 2, which is then clamped to the view's zoom limits.
        float fit = Math.min(ofdView.getContentRect().width() / (rect.width() * pxPerUnit),
                ofdView.getContentRect().height() / (rect.height() * pxPerUnit));
        final float zoomTo = Math.max(ofdView.getMinZoom(), Math.min(ofdView.getMaxZoom(), fit));
        // Page point under the middle of the content area, as x, y and page number, or null when
        // there is none.
        float[] from = ofdView.getRealXYPage(ofdView.getContentRect().width() / 2,
                ofdView.getContentRect().height() / 2);
        // Travel starts from that point only when it lies on the target page; otherwise both ends
        // are the rectangle's centre and only the zoom animates.
        final float fromX = from != null && (int) from[2] == page ? from[0] : rect.centerX();
        final float fromY = from != null && (int) from[2] == page ? from[1] : rect.centerY();
        start(ValueAnimator.ofFloat(0, 1), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                // Centre and zoom move linearly in the same fraction, which the interpolator has
                // already decelerated.
                PointF center = new PointF(fromX + (rect.centerX() - fromX) * f, fromY + (rect.centerY() - fromY) * f);
                ofdView.zoomToRect(page, rect, center, zoomFrom + (zoomTo - zoomFrom) * f);
            }
        }, null, false);
    }

    public void startFlingAnimation(int startX, int startY, int velocityX, int velocityY,
                                    int minX, int maxX, int minY, int maxY) {
        // Cancels any running move or earlier fling before the scroller is reused.
        stopAll();
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        runScroller(new Runnable() {
            @Override
            public void run() {
                ofdView.moveTo(scroller.getCurrX(), scroller.getCurrY(), false);
            }
        });
    }

    public void startFlingReviseAnimation(int startY, int velocityY, int minY, int maxY) {
        stopAll();
        flinging = true;
        // X velocity and bounds are zero, so only the vertical offset of the revise list moves.
        scroller.fling(0, startY, 0, velocityY, 0, 0, minY, maxY);
        runScroller(new Runnable() {
            @Override
            public void run() {
                ofdView.setReviseOffsetXY(0, scroller.getCurrY());
            }
        });
    }

    /**
     * Slides the view sideways from start to end, as the revise panel opens or closes beside it.
     */
    public void startMoveSignAnimation(float start, float end) {
        start(ValueAnimator.ofFloat(start, end), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ofdView.setOFDViewOffsetXY((Float) a.getAnimatedValue(), 0);
            }
        }, null, false);
    }

    /**
     * A fling counts through the flag rather than through its pacing animator.
     */
    public boolean isAnimating() {
        return flinging || (animator != null && animator.isRunning());
    }

    /**
     * Clears the flag before cancelling, because cancel still delivers onAnimationEnd to
     * runScroller's listener, which then skips the final step and the page load.
     */
    public void stopFling() {
        flinging = false;
        scroller.forceFinished(true);
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Cancels the value animation first, so its listener sees the cancel and skips its end work;
     * any fling is then stopped the same way.
     */
    public void stopAll() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }

    /**
     * Installs a as the single current animation; stopAll runs first, so the old animation's end
     * work is suppressed before animator is overwritten.
     */
    private void start(ValueAnimator a, ValueAnimator.AnimatorUpdateListener update,
                       final AnimationListener listener, final boolean isRectify) {
        stopAll();
        animator = a;
        a.setDuration(DURATION);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(update);
        a.addListener(new AnimatorListenerAdapter() {
            // Set on cancel because a cancelled ValueAnimator still calls onAnimationEnd; the flag
            // keeps a superseded move from rectifying, loading pages or calling back.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (isRectify) {
                    // Rectify runs before loadPages so the pages are loaded for the corrected
                    // scale.
                    ofdView.rectifyScalePage();
                }
                ofdView.loadPages(false);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        a.start();
    }

    private void runScroller(final Runnable step) {
        flingAnimator = ValueAnimator.ofFloat(0, 1);
        // The pacing animator lasts as long as the scroller's fling, kept to at least 1 ms even
        // when the scroller reports no duration.
        flingAnimator.setDuration(Math.max(1, scroller.getDuration()));
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Each frame asks the scroller for its position at the current time; once it
                // reports finished, frames stop moving the view.
                if (scroller.computeScrollOffset()) {
                    step.run();
                }
            }
        });
        flingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (flinging) {
                    // The animator and the scroller keep separate clocks, so the scroller is
                    // snapped to its final position and applied once more before pages load.
                    scroller.abortAnimation();
                    step.run();
                    flinging = false;
                    ofdView.loadPages(false);
                }
            }
        });
        flingAnimator.start();
    }
}
