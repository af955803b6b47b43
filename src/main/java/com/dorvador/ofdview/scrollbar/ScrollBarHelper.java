/*
 * Owns one scroll bar view at a time. attach moves the view into OFDView with edge gravity and a
 * touch listener. onScroll translates it in proportion to the scroll position, shows it and
 * restarts the hide timer, a Handler post that hides it after hideDelay ms. Dragging the bar maps
 * the finger's position along the view to a document offset and moves OFDView there; release asks
 * OFDView to load pages. detach undoes attach and cancels a pending hide, so attach can safely be
 * called again with another view.
 */
package com.dorvador.ofdview.scrollbar;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvador.ofdview.OFDView;

/**
 * Places a caller's scroll bar view on the edge of OFDView (right edge when swiping vertically,
 * bottom edge otherwise; left or top when inverted), moves it with the scroll position, shows the
 * page number when it is a TextView, lets the user drag it to scroll, and hides it a while after
 * the last scroll.
 */
public class ScrollBarHelper {

    /**
     * The Handler is bound to the main looper, so the delayed hide runs on the UI thread whatever
     * thread built the helper.
     */
    private final Handler handler;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks barView because detach sets it to null.
            if (barView != null) {
                barView.setVisibility(View.INVISIBLE);
            }
        }
    };
    private OFDView ofdView;
    private View barView;
    private int hideDelay;

    public ScrollBarHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void attach(final OFDView ofdView, View view, boolean inverted, int delayHidden) {
        // Drops any earlier bar first, so only one is attached and its pending hide is cancelled.
        detach();
        this.ofdView = ofdView;
        this.barView = view;
        this.hideDelay = delayHidden;
        // A view can have only one parent, so it is removed from its old parent before addView.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width and height are copied from the existing params, or the view wraps its content when
        // it has none.
        FrameLayout.LayoutParams params = lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(lp);
        // Gravity picks only the edge; the position along that edge comes from the translation set
        // in onScroll.
        params.gravity = ofdView.isSwipeVertical()
                ? (inverted ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT)
                : (inverted ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM);
        ofdView.addView(view, params);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDrag(event);
            }
        });
        // Places and shows the bar at once for the current position, which also starts the hide
        // timer.
        onScroll();
    }

    public void detach() {
        handler.removeCallbacks(hideRunnable);
        if (ofdView != null && barView != null) {
            barView.setOnTouchListener(null);
            ofdView.removeView(barView);
        }
        // Both are cleared even if one was already null, so onScroll and onDrag do nothing until
        // the next attach.
        ofdView = null;
        barView = null;
    }

    public void hideDelayed() {
        // The pending hide is removed first, so each call restarts the full delay instead of
        // queuing more hides.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
    }

    /**
     * Follows the document's scroll position: called by the controller after each move.
     */
    public void onScroll() {
        if (ofdView == null || barView == null) {
            return;
        }
        boolean vertical = ofdView.isSwipeVertical();
        // The travel is the view's length minus the bar's, so at position 1 the bar sits flush
        // with the far edge; height 1000 with a 100 px bar gives 900.
        float range = vertical ? ofdView.getHeight() - barView.getHeight() : ofdView.getWidth() - barView.getWidth();
        float position = getPosition();
        if (vertical) {
            // Position 0.5 with a travel of 900 moves the bar 450 px down.
            barView.setTranslationY(range * position);
        } else {
            barView.setTranslationX(range * position);
        }
        if (barView instanceof TextView) {
            ((TextView) barView).setText(String.valueOf(ofdView.getCurrentPage() + 1));
        }
        // Every scroll shows the bar and restarts the hide timer.
        barView.setVisibility(View.VISIBLE);
        hideDelayed();
    }

    /**
     * 0 at the start of the document, 1 at its end.
     */
    private float getPosition() {
        boolean vertical = ofdView.isSwipeVertical();
        float scrollable = scrollableLength();
        // With no pages, or a document that fits the view, the bar stays at the start instead of
        // dividing by zero or a negative length.
        if (scrollable <= 0) {
            return 0;
        }
        // OFDView's offsets grow negative as the document moves up or left, so they are negated:
        // an offset of -500 with 2000 scrollable gives 0.25.
        float offset = vertical ? -ofdView.getCurrentYOffset() : -ofdView.getCurrentXOffset();
        // Clamped to 0 through 1, so overscroll at either end never pushes the bar off the view.
        return Math.max(0, Math.min(1, offset / scrollable));
    }

    private float scrollableLength() {
        int count = ofdView.getPageCount();
        if (count == 0) {
            return 0;
        }
        boolean vertical = ofdView.isSwipeVertical();
        // Uses the last page's optimal size; while there is no entry for it, nothing counts as
        // scrollable.
        float[] last = ofdView.getMapOptimalPagesWH().get(count - 1);
        if (last == null) {
            return 0;
        }
        // Vertically, this is the last page's top plus its scaled height minus the visible height:
        // top 9000, height 1000 and visible 1500 give 8500. Horizontally, it is the page-left
        // value for index count minus the visible width.
        return vertical
                ? ofdView.getVerticalPageTop(count - 1) + ofdView.toCurrentScale(last[1]) - ofdView.getContentRect().height()
                : ofdView.getHorizontalPageLeft(count) - ofdView.getContentRect().width();
    }

    private boolean onDrag(MotionEvent event) {
        if (ofdView == null) {
            // Touches are not consumed once the helper is detached.
            return false;
        }
        boolean vertical = ofdView.isSwipeVertical();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The pending hide is cancelled so the bar stays visible while held; it is
                // rescheduled on release.
                handler.removeCallbacks(hideRunnable);
                // Stops any running fling so it cannot fight the drag's moveTo.
                ofdView.stopFling();
                // Raw screen coordinates minus OFDView's screen origin give the finger's place in
                // the view, independent of the bar's own translation.
                float along = vertical ? event.getRawY() : event.getRawX();
                int[] origin = new int[2];
                ofdView.getLocationOnScreen(origin);
                float size = vertical ? ofdView.getHeight() : ofdView.getWidth();
                // The finger maps linearly over the whole view: 250 of 1000 is 0.25, so the offset
                // is -0.25 × scrollable, and a finger outside the view clamps to either end.
                float position = Math.max(0, Math.min(1, (along - (vertical ? origin[1] : origin[0])) / size));
                float offset = -position * scrollableLength();
                if (vertical) {
                    // Only the scroll axis changes; the offset on the other axis is passed back
                    // unchanged.
                    ofdView.moveTo(ofdView.getCurrentXOffset(), offset, false);
                } else {
                    ofdView.moveTo(offset, ofdView.getCurrentYOffset(), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, OFDView is asked to load pages for the final position, and
                // the hide timer starts again.
                ofdView.loadPages();
                hideDelayed();
                return true;
            default:
                // Any other action, such as a second pointer, is not consumed.
                return false;
        }
    }
}
