/*
 * Stand-in for ActionBar-PullToRefresh, which no package registry serves: the members the app
 * calls, written from its callers (see README).
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /**
     * The activity is ignored in this stub, while the library uses it to place its header.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(allChildrenArePullable, listener);
        }
    }
}
