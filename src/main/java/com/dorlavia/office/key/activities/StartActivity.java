/*
 * Launcher entry that hands off to FlowActivityManager to start the first real screen, then
 * finishes so it leaves nothing behind.
 */
package com.dorlavia.office.key.activities;

import android.os.Bundle;

import com.dorlavia.office.key.utils.FlowActivityManager;

import org.holoeverywhere.app.Activity;

public class StartActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlowActivityManager.getInstance().startInitialActivity(this);
		finish();
	}
	
}
