/*
 * Shows a fixed About screen: the title bar reads the about string, its back view is made visible
 * and wired to this activity, and the name and version come from MobileApplication's static
 * fields.
 */
package com.dorlavia.office.key.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;

/**
 * 关于: the app's name and version, opened from the settings screen.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.about));
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		// The title bar's back view is shown here, and its taps come to onClick below.
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		TextView tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_name.setText(MobileApplication.APP_NAME);
		TextView tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_app_version.setText(MobileApplication.APP_VERSION_NAME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Behaves like the system back key, so the screen closes the same way either way.
			onBackPressed();
			break;
		}
	}
}
