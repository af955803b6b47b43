/*
 * Shows a local document inside a TbsReaderView that fills a RelativeLayout container, under a
 * title bar with the file name and a back button. onCreate sets up the views in a fixed order. It
 * then takes the file path from the Intent's data URI and passes it to displayFile, which asks the
 * reader whether it can handle that extension before opening the file. The reader view is stopped
 * in onDestroy.
 */
package com.dorlavia.office.key.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsReaderView;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.T;
import com.dorlavia.textwatermark.WaterMarkTextUtil;

import java.io.File;

public class FileDisplayActivity extends BaseActivity implements TbsReaderView.ReaderCallback ,View.OnClickListener{

	private TbsReaderView mTbsReaderView;
	private RelativeLayout rl_tbsView;//放TbsReaderView的容器
	private TextView tv_title;//文件名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_file_display);
		
		// Has to come before the reader is added, since it assigns rl_tbsView and tv_title, which
		// are used just below.
		findViewById();

		mTbsReaderView = new TbsReaderView(this, this);

		rl_tbsView.addView(mTbsReaderView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Only the URI's path is used, so a path-based file URI is expected; with no data, no file
		// is opened and only the title is shown.
		Uri uri =getIntent().getData();
		// The title comes from the "sourceFile" extra, read here as a String and kept apart from
		// the URI that selects the file.
		String sourceFile =(String)getIntent().getSerializableExtra("sourceFile");
		tv_title.setText(sourceFile);
		if (null != uri) {
			File f =new File(uri.getPath());
			if (null != f) {
				displayFile(f);
			}
		}

		WaterMarkTextUtil.addWaterMarkTextView(mContext);
	}
	
	
	private void findViewById() {
		tv_title= (TextView) findViewById(R.id.tv_title);
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		rl_tbsView = (RelativeLayout) findViewById(R.id.rl_tbsView);
	}


	/**
	 * openFile receives the bundle keys "filePath" and "tempPath"; the temp path comes from
	 * FileUtils.genalSetupFodule.
	 */
	private void displayFile(File f) {
		File mTempFile = FileUtils.genalSetupFodule(mContext);
		Bundle bundle =new Bundle();
		bundle.putString("filePath", f.getPath());
		bundle.putString("tempPath", mTempFile.getPath());
		// The format passed is the file extension; when preOpen returns false, the file is not
		// opened and the msg_open_file_error text goes to T.showLong instead.
		boolean bRet =mTbsReaderView.preOpen(parseFormat(f.getName()), false);
		if (bRet)
			mTbsReaderView.openFile(bundle);
		else 
			T.showLong(mContext, getString(R.string.msg_open_file_error));
	}

	/**
	 * Takes the text after the last dot, so "report.docx" gives "docx" and "a.tar.gz" gives "gz";
	 * with no dot, lastIndexOf is -1, so the whole name is returned.
	 */
	private String parseFormat(String name) {
		return name.substring(name.lastIndexOf(".")+1);
	}


	/**
	 * Reader callbacks are ignored.
	 */
	@Override
	public void onCallBackAction(Integer actionType, Object args, Object result) {
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reader view when the activity is destroyed.
		mTbsReaderView.onStop();
	}


	@SuppressLint("Override")
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes this screen.
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration()
				.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = getResources().getConfiguration().orientation;
		}
		if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			int hardKeyboardHidden = newConfig.hardKeyboardHidden;
		}
	}



}
