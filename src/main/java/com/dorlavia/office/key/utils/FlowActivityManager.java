/*
 * Keeps a process-wide registry of activities so they can all be finished together. Screens add
 * themselves with pushActivity; popAllActivity finishes every one still alive and empties the
 * list. startInitialActivity opens the splash screen from a given activity.
 */
package com.dorlavia.office.key.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorlavia.office.key.activities.SplashActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈: every screen registers here, so logout can close them all at once.
 */
public class FlowActivityManager {

	private static final FlowActivityManager instance = new FlowActivityManager();

	/**
	 * Weak references let finished activities be collected, even though the list keeps its entries
	 * until the next popAllActivity.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static FlowActivityManager getInstance() {
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every registered screen; a screen started just before registers later, so it stays. */
	public synchronized void popAllActivity() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** The app's first screen. */
	public void startInitialActivity(Activity from) {
		from.startActivity(new Intent(from, SplashActivity.class));
	}
}
