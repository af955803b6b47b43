/*
 * Stand-in for ActionBar-PullToRefresh, which no package registry serves: the members the app
 * calls, written from its callers (see README).
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** Called once a pull is released far enough; the view is the PullToRefreshLayout. */
    void onRefreshStarted(View view);
}
