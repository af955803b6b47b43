/*
 * Header transformer for the pull-to-refresh library that keeps the library's view setup and
 * answers false to both the show-header and hide-header calls.
 */
package com.dorlavia.office.key.view;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;

public class CustomisedHeaderTransformer extends HeaderTransformer {
	
	@Override
	public void onViewCreated(Activity activity, View headerView) {
		super.onViewCreated(activity, headerView);
	}

	/**
	 * Customize show header
	 */
	@Override
	public boolean showHeaderView() {
		return false;
	}

	/**
	 * Customize hide header
	 */
	@Override
	public boolean hideHeaderView() {
		return false;
	}
}
