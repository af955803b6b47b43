/*
 * Stand-in for ActionBar-PullToRefresh, which no package registry serves: the members the app
 * calls, written from its callers (see README). It shows no header: a pull down of a pullable
 * child that is at its top calls the listener, and setRefreshComplete lets the next pull in.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** How far a pull must go, as a part of the layout's height, to start a refresh. */
    private static final float REFRESH_DISTANCE = 0.25f;

    private final int touchSlop;
    private boolean allChildrenArePullable;
    private OnRefreshListener listener;
    private boolean pulling;
    private boolean refreshing;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        this.allChildrenArePullable = allChildrenArePullable;
        this.listener = listener;
    }

    /**
     * Only clears the flag here, while the library also hides its header when a refresh completes.
     */
    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulling = false;
            // Only the case where all children are pullable is handled here, while the library
            // also lets chosen children be pullable.
            if (!refreshing && listener != null && allChildrenArePullable) {
                View child = childAt((int) event.getX(), (int) event.getY());
                pulling = child != null && !child.canScrollVertically(-1);
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            return pulling && event.getY() - downY > touchSlop;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            pulling = false;
            if (event.getY() - downY > getHeight() * REFRESH_DISTANCE) {
                refreshing = true;
                listener.onRefreshStarted(this);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        }
        return true;
    }

    private View childAt(int x, int y) {
        Rect hit = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(hit);
            if (child.getVisibility() == VISIBLE && hit.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
