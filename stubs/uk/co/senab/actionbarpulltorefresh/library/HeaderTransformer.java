/*
 * Stand-in for ActionBar-PullToRefresh, which no package registry serves: the members the app
 * calls, written from its callers (see README).
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

/** Shows and hides the header of a pull; returns whether the header's visibility changed. */
public abstract class HeaderTransformer {

    public void onViewCreated(Activity activity, View headerView) {
    }

    public abstract boolean showHeaderView();

    public abstract boolean hideHeaderView();
}
