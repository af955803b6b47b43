/*
 * Shows one image full screen in a zoomable view, with a watermark overlay and a settings button.
 * The file to show comes from the intent's data URI. The "sourceFile" extra supplies the title and
 * is also passed to ImageUtils, which decodes the image bounded by the screen's pixel size.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.utils.ImageUtils;
import com.dorlavia.office.key.view.TouchImageView;
import com.dorlavia.textwatermark.WaterMarkTextUtil;

import java.io.File;

/**
 * 显示图片
 * 
 */
public class FlowShowImageActivity extends BaseActivity implements
		View.OnClickListener {

	Context mContext = this;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_image);

		TouchImageView img = (TouchImageView) findViewById(R.id.img);
		final TextView iv_back = (TextView) findViewById(R.id.iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView iv_set = (TextView) findViewById(R.id.iv_set);
		iv_set.setVisibility(View.VISIBLE);
		iv_set.setOnClickListener(this);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// set the image to the ImageView

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The screen size in pixels bounds the decoded bitmap.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		Uri uri = getIntent().getData();
		// The "sourceFile" extra must be present, because its name is read before the URI is
		// checked.
		final File sourceFile = (File) getIntent().getSerializableExtra(
				"sourceFile");

		tv_title.setText(sourceFile.getName());
		// With no data URI the view stays empty, but the title and watermark are still set.
		if (uri != null) {
			File f = new File(uri.getPath());
			if (f != null) {
				bitmap = ImageUtils.bmpFromFile(f, screenWidth,
						screenHeight, sourceFile);
				img.setImageBitmap(bitmap);
			}
		}

		// The watermark is added after the image is set, for every image shown.
		WaterMarkTextUtil.addWaterMarkTextView(mContext);

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_set:
			Intent intent = new Intent(mContext, SystemSettingActivity.class);
			startActivity(intent);
			break;

		}
	}
}
