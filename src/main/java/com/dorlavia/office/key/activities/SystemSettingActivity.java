/*
 * Shows the settings screen with the user name, server ip and display limit. Its rows open server
 * setup, password change, offline time, about and an update check. On creation a background thread
 * fetches the software info and saves it. When the server version is newer than the running app,
 * it reveals the new-version badge and sets flag_version. Each onResume fetches the same info
 * again through CheckVersionTask, which only saves it. Both paths skip saving once the activity is
 * finishing.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.PackageUtils;
import com.dorlavia.office.key.utils.PrefUtils;

import org.holoeverywhere.app.AlertDialog;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {


	private TextView tv_username;
	private TextView tv_ip;
	private TextView tv_displaynum;
	private ImageView test_version;
	SpVerify spVerify;
	AlertDialog.Builder testVersionDialog;
	/**
	 * Stays 0 until the creation-time fetch finds a newer version; it is set to 1 on the UI thread
	 * together with the badge.
	 */
	int flag_version=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_set_main);
		initView();
	}

	Context mContext = SystemSettingActivity.this;
	private void initView() {
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_main_tab_flow_set)); 
		Button bt_logout=(Button) findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(this);
		TextView iv_back=(TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_ip = (TextView) findViewById(R.id.tv_ip);
		// Shows the stored "IP" value, falling back to Constrants.ip when none is saved.
		tv_ip.setText(sp.getString("IP", Constrants.ip));
		tv_displaynum=(TextView)findViewById(R.id.tv_displaynum);
		LinearLayout ll_serverset=(LinearLayout) findViewById(R.id.ll_serverset);
		LinearLayout ll_displaynum=(LinearLayout) findViewById(R.id.ll_displaynum);
		LinearLayout ll_modifypwd=(LinearLayout) findViewById(R.id.ll_modifypwd);
		LinearLayout ll_new_version=(LinearLayout) findViewById(R.id.ll_new_version);
		 ll_serverset.setOnClickListener(this);
		 ll_modifypwd.setOnClickListener(this);
		 ll_displaynum.setOnClickListener(this);
		 ll_new_version.setOnClickListener(this);
		 test_version=(ImageView)findViewById(R.id.test_new_version);
		 // The network fetch runs off the main thread. The badge change is posted with
		 // runOnUiThread because views may only be touched on the main thread. The isFinishing
		 // check skips saving and the badge once the user has left.
		 new Thread(new Runnable(){
			 @Override
			 public void run(){
				 spVerify = DataUtils.retrieveSoftwareInfo();
				 if(spVerify!=null&&!isFinishing()){
					 PrefUtils.saveSplashSpVerify(mContext,spVerify);
				 if(PackageUtils.needUpdate(spVerify.androidflowversion, MobileApplication.APP_VERSION_NAME)){
					 runOnUiThread(new Runnable(){
						 @Override
						 public void run(){
							 test_version.setVisibility(View.VISIBLE);	 
							 flag_version=1;
						 }
					 });
					}
				 }
			 }
		 }){}.start();
		 LinearLayout ll_about =(LinearLayout) findViewById(R.id.ll_about);
		 ll_about.setOnClickListener(this);
		 LinearLayout ll_offline =(LinearLayout) findViewById(R.id.ll_offline);
		 ll_offline.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; a click from any other view does nothing.
		switch (v.getId()) {
		case R.id.iv_back: 
			onBackPressed();
			break;
		case R.id.ll_serverset:
			serverset();
			break;

		case R.id.ll_modifypwd:
			modifypwd();
			break;
		case R.id.ll_offline:
			Intent io = new Intent(mContext, UpdateOfflineTimeActivity.class);
			startActivity(io);
			overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			break;
		case R.id.ll_new_version:
            // A new task is built on every click because an AsyncTask instance can be executed
            // only once.
            new CheckUpdateTask(){}
			.execute();
			break;
		case R.id.ll_about:
			Intent ia = new Intent(mContext, AboutActivity.class);
			startActivity(ia);
			overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			break;
		case R.id.bt_logout:  
			logout();
			break;
		}
	}
	 
	private void serverset() {
		Intent  intent = new Intent(mContext, Set_ServerSetActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}
 
	 
	public void modifypwd(){
		Intent intent = new Intent(mContext, Set_ModifyPwdActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_username.setText(sp.getString("UserName","")); 
		// Concatenating with "" turns the numeric limit into text for the view.
		tv_displaynum.setText(Constrants.limit+""); 
		
		// A fresh task each time, since an AsyncTask cannot be executed twice.
		new CheckVersionTask().execute();
	}
	
	/**
	 * Fetches in doInBackground on a worker thread. onPostExecute runs on the main thread and
	 * saves the result when it is non-null and the activity is not finishing. Unlike the
	 * creation-time thread, it never touches the badge or flag_version.
	 */
	private class CheckVersionTask extends AsyncTask<Void, Void, SpVerify>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if(result!=null&&!isFinishing()){
				PrefUtils.saveSplashSpVerify(mContext,result);
			 }
		}
		@Override
		protected SpVerify doInBackground(Void... params) {
			return DataUtils.retrieveSoftwareInfo();
		}
		
	}
}
