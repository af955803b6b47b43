/*
 * Browses the folder passed in the "unZipFile" intent extra and its subfolders, listing visible
 * subfolders and only files ending in .iva, .ivp or .pdf. fill builds the list for currentDir, and
 * onItemClick either descends into a folder, goes up through the ".." row via pressBack, or opens
 * a file. unZipDir holds the starting folder and is the limit for going up: no ".." row is shown
 * there. dir_level and levelIndexMap together restore the list's scroll position when the user
 * returns to a parent level.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.adapter.ZipFileAdapter;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.FileInfo;
import com.dorlavia.office.key.utils.CompratorFileByLastModified02;
import com.dorlavia.office.key.utils.CompratorFileBySuffix;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.StringUtils;
import com.dorlavia.office.key.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipFileActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private static final String TAG = ZipFileActivity.class.getSimpleName();
	private ListView lv_zip_files;
	public Context mContext = this;
	private File currentDir;
	private File unZipDir;
	private ZipFileAdapter adapter;
	
	/**
	 * Depth below unZipDir, 0 at the starting folder; it is the key into levelIndexMap.
	 */
	private int dir_level = 0;
	/**
	 * Maps a depth to the first visible list position saved when the user left that depth.
	 */
	private SparseIntArray levelIndexMap = new SparseIntArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zip_file);
		currentDir = (File) getIntent().getSerializableExtra("unZipFile");
		unZipDir = (File) getIntent().getSerializableExtra("unZipFile");
		
		// Without the extra, the views are never wired and only an error toast is shown.
		if (currentDir != null) {
			initViews();
			levelIndexMap.put(0, 0);
			fill(currentDir);
		} else {
			T.showShort(mContext, getString(R.string.open_file_error));
		}
	}
	
	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(currentDir.getName());
		
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		lv_zip_files = (ListView) findViewById(R.id.lv_attachements);
		lv_zip_files.setOnItemClickListener(this);
		lv_zip_files.setOnItemLongClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_right_exit);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo o = adapter.getItem(position);
		
		if (o.isFolder() || o.isParent()) {
			// The ".." row is recognised by its data text, which fill sets to the parentDirectory
			// string.
			if (o.getData().equalsIgnoreCase(mContext.getString(R.string.parentDirectory))) {
				pressBack();
			} else {
				// Example: at depth 0 scrolled to row 12, opening a folder stores {0:12}, moves to
				// depth 1 and removes any old key 1, so the new folder opens at the top and
				// returning via ".." restores row 12.
				levelIndexMap.put(dir_level, lv_zip_files.getFirstVisiblePosition());
				dir_level++;
				levelIndexMap.delete(dir_level);
				currentDir = new File(o.getPath());
				fill(currentDir);
			}
		} else {
			if(o.isEncrypt()){
				openFile(new File(o.getPath()));
			}else{
				String extension = o.getName();
				File f = new File(o.getPath());
				if(!"".equalsIgnoreCase(extension) &&  extension.contains(".")){
					// Takes the text after the last dot, so "report.final.PDF" gives "PDF",
					// matched case-insensitively.
					extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
					if (extension.equalsIgnoreCase("iva") || 
							extension.equalsIgnoreCase("ivp") || 
							extension.equalsIgnoreCase("pdf") || 
							extension.equalsIgnoreCase("jpg") || 
							extension.equalsIgnoreCase("jpeg") || 
							extension.equalsIgnoreCase("png") || 
							extension.equalsIgnoreCase("gif") || 
							extension.equalsIgnoreCase("bmp")|| 
							extension.equalsIgnoreCase("doc") || 
							extension.equalsIgnoreCase("docx") || 
							extension.equalsIgnoreCase("xls") || 
							extension.equalsIgnoreCase("xlsx") || 
							extension.equalsIgnoreCase("ppt") || 
							extension.equalsIgnoreCase("pptx") || 
							extension.equalsIgnoreCase("tif") || 
							extension.equalsIgnoreCase("tiff") || 
							extension.equalsIgnoreCase("dwg")){
						openFile(f);
					} else {
						if (extension.equalsIgnoreCase("prt")) {
							T.showShort(mContext, getString(R.string.cant_open_file));
						} else {
							FileUtils.openFile(mContext, f, extension);
						}
					}
				} else {
					Toast.makeText(mContext, getString(R.string.msg_flow_download_open_file_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public void pressBack() {
		// At the starting folder nothing happens, so the user cannot browse above unZipDir.
		if(!currentDir.getAbsolutePath().equals(unZipDir.getAbsolutePath())){
			currentDir = currentDir.getParentFile();
			dir_level--;
			fill(currentDir);
		}
	}
	
	private void fill(File f) {
		// listFiles returns null if f is not a readable directory; the loop then throws and the
		// catch leaves the list empty.
		File[] dirs = f.listFiles();
		List<FileInfo> dir = new ArrayList<FileInfo>();
		List<FileInfo> fls = new ArrayList<FileInfo>();
		try {
			for (File ff : dirs) {
				if (ff.isDirectory() && !ff.isHidden()) {
					dir.add(new FileInfo(ff.getName(), getString(R.string.folder),ff.getAbsolutePath(), true, false));
				} else {
					if (!ff.isHidden()) {
						if (ff.getName().toLowerCase().endsWith(".iva") || ff.getName().toLowerCase().endsWith(".ivp") || ff.getName().toLowerCase().endsWith(".pdf")) {
							// A native result of 0 sets the seventh FileInfo flag true, any other
							// result sets it false.
							int isEncrypt = FileKeyCore.navExtIntIsFileEncrypt(ff.getAbsolutePath().getBytes());
							switch (isEncrypt) {
							case 0:
								fls.add(new FileInfo(ff.getName(), StringUtils.calculateFileSize(ff.length()), ff.getAbsolutePath(), false, false, false, true, StringUtils.transfromFileTime(ff.lastModified()),FileUtils.getFilePrefix(ff.getAbsolutePath()) + ".png"));
								break;
							default:
								fls.add(new FileInfo(ff.getName(), StringUtils.calculateFileSize(ff.length()), ff.getAbsolutePath(), false, false, false, false, StringUtils.transfromFileTime(ff.lastModified()),FileUtils.getFilePrefix(ff.getAbsolutePath()) + ".png"));
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(dir);
		Collections.sort(fls, new CompratorFileByLastModified02());
		// Collections.sort is stable, so after sorting by suffix, files with the same suffix keep
		// the last-modified order from the previous sort.
		Collections.sort(fls, new CompratorFileBySuffix());
		dir.addAll(fls);
		Log.d(TAG, "f.getAbsolutePath():" + f.getAbsolutePath());
		Log.d(TAG, "root:" + FileUtils.getDownloadFileFodule(sp.getString("loginname", "")));
		
		if(!currentDir.getAbsolutePath().equals(unZipDir.getAbsolutePath())){
			dir.add(0, new FileInfo("..", getString(R.string.parentDirectory), f.getParent(), false, true));
		}
		adapter = new ZipFileAdapter(mContext, R.layout.item_zip_list, dir);
		lv_zip_files.setAdapter(adapter);
		
		// SparseIntArray.get returns 0 for a missing key, so a depth with no saved position starts
		// at the top.
		Integer selectIndex = levelIndexMap.get(dir_level);
		if (selectIndex != null) {
			lv_zip_files.setSelection(selectIndex);
		} else {
			lv_zip_files.setSelection(0);
		}
	}
	
	private void openFile(File f) {
		// Files open through CheckUserAuthActivity with a file Uri rather than directly in a
		// viewer.
		Uri uri = Uri.fromFile(f);
		Intent intent = new Intent(this, CheckUserAuthActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
}
