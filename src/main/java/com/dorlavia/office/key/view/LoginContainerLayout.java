/*
 * A LinearLayout whose bottom margin can be read and set, used to raise and lower its contents.
 */
package com.dorlavia.office.key.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The login form's container. LoginActivity gives it a bottom margin while the soft keyboard
 * shows, so the form moves up above the keyboard, and takes the margin away when it hides.
 */
public class LoginContainerLayout extends LinearLayout {

	public LoginContainerLayout(Context context) {
		super(context);
	}

	public LoginContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getContentMarginBottom() {
		// Requires a parent whose layout params carry margins; before the view has params, this
		// fails.
		return ((MarginLayoutParams) getLayoutParams()).bottomMargin;
	}

	public void viewToUp(int marginBottom) {
		setContentMarginBottom(marginBottom);
	}

	public void viewToDown() {
		setContentMarginBottom(0);
	}

	private void setContentMarginBottom(int marginBottom) {
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		params.bottomMargin = marginBottom;
		// Setting the params back, even the same object, is what makes the view lay out again with
		// the new margin.
		setLayoutParams(params);
	}
}
