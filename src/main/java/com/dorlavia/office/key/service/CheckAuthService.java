/*
 * Keeps the stored login valid while the app runs by checking it again off the main thread
 * whenever a broadcast asks for it. ConnReceiver takes each request and records the file sent with
 * it in targetFile. It starts one CheckAuthTask thread at a time, and that task logs in again with
 * the saved credentials, fetches the device check result and compares setup.dll against it. Every
 * failure goes through handMessage, which clears the stored login mark. It then posts a toast and
 * a jump to the login or splash screen onto the main looper, because the worker thread can't do UI
 * work.
 */
package com.dorlavia.office.key.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.activities.LoginActivity;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.activities.SystemSettingActivity;
import com.dorlavia.office.key.model.CheckCorMarkStatu;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SetupInfo;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.FlowActivityManager;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;

import java.io.File;

/**
 * Runs in the background to check the auth status.
 * 
 * */
public class CheckAuthService extends Service{
	
	private static final String TAG=CheckAuthService.class.getSimpleName();
	
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	ConnReceiver connReceiver;
	/**
	 * Bound to the main looper so results from the worker thread can show toasts and start
	 * activities.
	 */
	Handler mHandler;
	/**
	 * Holds the file from the most recent broadcast and is read later on the main thread by the
	 * logout paths, so it may belong to a newer broadcast than the one that started the check.
	 */
	File targetFile ;
	/**
	 * These fields are touched only from onReceive, which runs on the main thread because no
	 * handler is given at registration.
	 */
	Thread checkThread;
	long lastCheckTimeMillis=0l;
	/**
	 * Compared with a difference of System.currentTimeMillis values, so it is in milliseconds: a
	 * request 2 ms after the last started check is dropped, and one 3 ms after goes ahead.
	 */
	long checkDistanceTime = 2;
	
	@Override
	public void onCreate() {
		super.onCreate();
		connReceiver = new ConnReceiver();
		IntentFilter filter = new IntentFilter("com.dorlavia.mobile.office.key.authservice.setting");
		// Since Android 14 (targetSdk 34) a receiver registered at run time says who may reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(connReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(connReceiver, filter);
		}
		mHandler=new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Maps a check outcome to its reaction and is called on the CheckAuthTask thread. In most
	 * cases the login mark is cleared at once on that thread, while the toast and navigation wait
	 * in the main queue. A value without a case, such as READ_SETUP_ERROR, does nothing and leaves
	 * the mark as it was.
	 */
	private void handMessage(CheckCorMarkStatu msg){
		switch(msg){
		// An expired offline period sends the user to the splash screen rather than the login
		// screen.
		case CHECK_AUTH_TIME_ERROR:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_time_error), Toast.LENGTH_LONG).show();
					logoutToSplash(targetFile);
				}
			});
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		case CHECK_CORMARK_ERROR:
			// Here the mark is cleared on the main thread together with the file removal, not
			// straight away on the worker thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//把本地setup.dll文件删除
					File suFile = new File(FileUtils.genalSetupFodule(getApplicationContext()),"setup.dll");
					if(suFile.exists()){
						suFile.delete();
					}
					Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_check_cormark_error), Toast.LENGTH_SHORT).show();
					PrefUtils.saveLoginMark(getApplicationContext(),false);
					closeScreenGotoLogin();
				}
			});
			break;
		// Reached when the stored mark is already false at the start of a check.
		case LOGIN_AUTH_ERROR:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_error), Toast.LENGTH_LONG).show();
					logoutToSplash(targetFile);
				}
			});
			
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		// The server answered success code -100 to the repeated login.
		case LOGIN_AUTH_FOBIDDEN:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_login_error_5), Toast.LENGTH_LONG).show();
					logoutToSplash(targetFile);
				}
			});
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		// Covers authResult 0 and any unknown result.
		case SERVER_CHECK_NOT_PASS:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_login_check_error), Toast.LENGTH_SHORT).show();
					closeScreenGotoLogin();
				}
			});
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		case SETUP_FILE_NOT_EXSIST:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_no_setup_error), Toast.LENGTH_SHORT).show();
					closeScreenGotoLogin();
				}
			});
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		case SERVER_NO_RECORD:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_no_record_error), Toast.LENGTH_SHORT).show();
					closeScreenGotoLogin();
				}
			});
			PrefUtils.saveLoginMark(getApplicationContext(),false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the kill broadcast and then calls logout, which sends the same broadcast again before
	 * opening LoginActivity.
	 */
	private void closeScreenGotoLogin(){
		Intent killIntent=new Intent("com.dorlavia.mobile.office.key.killmyself");
		sendBroadcast(killIntent);
		logout();
	}
	
	/**
	 * Drops the in-memory login, broadcasts the kill action and opens LoginActivity carrying
	 * targetFile. FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start
	 * an activity in.
	 */
	protected void logout() {
		UserInfo.getInstance().clearLoginStatu();
		Intent killIntent=new Intent("com.dorlavia.mobile.office.key.killmyself");
		sendBroadcast(killIntent);
		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		intent.putExtra("file", targetFile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		FlowActivityManager.getInstance().popAllActivity();
	}
	
	/**
	 * Same sequence as logout, but it opens SplashActivity and takes the file as a parameter.
	 */
	protected void logoutToSplash(File sourceFile) {
		UserInfo.getInstance().clearLoginStatu();
		Intent killIntent=new Intent("com.dorlavia.mobile.office.key.killmyself");
		sendBroadcast(killIntent);
		Intent intent = new Intent(getApplicationContext(),
				SplashActivity.class);
		intent.putExtra("file", sourceFile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		FlowActivityManager.getInstance().popAllActivity();
	}
	
	/**
	 * One background auth check. checkAuthTime decides whether the offline-time limit is enforced
	 * before logging in again.
	 */
	private class CheckAuthTask implements Runnable{
		boolean checkAuthTime=false;
		public CheckAuthTask(boolean checkAuthTime){
			this.checkAuthTime=checkAuthTime;
		}
		@Override
		public void run() {
			// A cleared mark means an earlier check already failed, so this run ends the session
			// without contacting the server.
			if(!PrefUtils.getLoginMark(getApplicationContext())){
				handMessage(CheckCorMarkStatu.LOGIN_AUTH_ERROR);
				return;
			}
			
			//验证登录
			String[] loginStatu=PrefUtils.getLoginStatu(getApplicationContext());
			// If all four stored fields are empty there is nothing to check, so the method returns
			// without touching the mark or the UI.
			if("".equalsIgnoreCase(loginStatu[0])&&
					"".equalsIgnoreCase(loginStatu[1])&&
					"".equalsIgnoreCase(loginStatu[2])&&
					"".equalsIgnoreCase(loginStatu[3])){
				Log.d(TAG,"username password is null");
				return;
			}
			else{
				//只有当需要检测离线时间是否到期时有效
				if(checkAuthTime){
					Log.d(TAG,"begin check auth time in service");
					if(!StringUtils.checkOfflineTime(getApplicationContext())){
						Log.d(TAG,"offline time not arivable");
						handMessage(CheckCorMarkStatu.CHECK_AUTH_TIME_ERROR);
						return;
					}
				}
				UserInfo.getInstance().clearLoginStatu();
				// The stored fields are passed in the order 0, 1, 3, 2, not in index order.
				DataUtils.loginSystem(loginStatu[0],loginStatu[1],loginStatu[3],loginStatu[2]);
				//登录权限判断
				if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
					DeviceCheckStatu deviceCheckStatu=DataUtils.searchDeviceCheckStatu();
					if(deviceCheckStatu!=null){
						String authResult=deviceCheckStatu.authResult;
						// Only authResult 1 goes on to the setup.dll check, and the status is
						// saved before the file is examined.
						if("1".equalsIgnoreCase(authResult)){
							//保存设备检测状态
							PrefUtils.saveDeviceAuthStatu(getApplicationContext(),deviceCheckStatu);
							//检测文件校验
							File suFile=new File(FileUtils.genalSetupFodule(getApplicationContext()), "setup.dll");
							boolean exsist=suFile.exists();
							if(!exsist){
								handMessage(CheckCorMarkStatu.SETUP_FILE_NOT_EXSIST);
							}
							else{
								//与服务器的key数量对比
								SetupInfo setupInfo=new com.dorlavia.office.key.model.SetupInfo();
								// The path is passed as bytes in the platform charset, and a
								// return value of 0 is what allows setupInfo to be used below.
								int ret=FileKeyCore.navGetSetupInfo(suFile.getAbsolutePath().getBytes(), setupInfo);
								if(ret==0){
									//比较key数防伪
									if(!StringUtils.checkCorMarkKeyCount(setupInfo,deviceCheckStatu)){
										handMessage(CheckCorMarkStatu.CHECK_CORMARK_ERROR);
									}else{
										// This is the only path that sets the mark back to true.
										PrefUtils.saveLoginMark(getApplicationContext(),true);				
									}
								}else{
									handMessage(CheckCorMarkStatu.READ_SETUP_ERROR);
								}
							}
						}
						else if("0".equalsIgnoreCase(authResult)){
							// Each failing result drops the saved device status before reacting.
							PrefUtils.clearDeviceAuthStatu(getApplicationContext());
							handMessage(CheckCorMarkStatu.SERVER_CHECK_NOT_PASS);
						}else if("2".equalsIgnoreCase(authResult)){
							//服务器没有客户信息
							PrefUtils.clearDeviceAuthStatu(getApplicationContext());
							handMessage(CheckCorMarkStatu.SERVER_NO_RECORD);
						}else{
							PrefUtils.clearDeviceAuthStatu(getApplicationContext());
							//其它情况处理
							handMessage(CheckCorMarkStatu.SERVER_CHECK_NOT_PASS);
						}
					}
				}else if("-100".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
					handMessage(CheckCorMarkStatu.LOGIN_AUTH_FOBIDDEN);
				}
			}
		}
	}
	
	private class ConnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// type selects the action, file replaces targetFile on every broadcast, and
			// checkAuthTime defaults to false.
			String type = intent.getStringExtra("type");
			targetFile=(File)intent.getSerializableExtra("file");
			boolean checkAuthTime=intent.getBooleanExtra("checkAuthTime", false);
			if (type != null) {
				if ("checkAuth".equalsIgnoreCase(type)) {
					long currentCheckTime=System.currentTimeMillis();
					// lastCheckTimeMillis starts at 0, so the first request always passes this
					// test.
					if(currentCheckTime-lastCheckTimeMillis>checkDistanceTime){
						Log.d(TAG,"begin check auth in background");
					}else{
						 Log.d(TAG,"distance time less than five minutes pass check");
						 return;
					}
					// While a check is still running this request does nothing, and the time stamp
					// stays unchanged, so the next request is measured from the last check that
					// actually started.
					if(checkThread!=null&&checkThread.isAlive()){
						Log.d(TAG,"distance time precious task not completed");
					}
					else{
						checkThread=new Thread(new CheckAuthTask(checkAuthTime));
						checkThread.start();
						lastCheckTimeMillis=currentCheckTime;
					}
				}
				else if("fowardSet".equalsIgnoreCase(type)){
					//打开设置界面
					Intent settingIntent = new Intent(getApplicationContext(), SystemSettingActivity.class);
					// NEW_TASK is needed for the same reason as in logout.
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settingIntent);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent,START_STICKY, startId);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started, not bound.
		return null;
	};
	
	@Override
	public void onDestroy() {
		// Starts a new instance of this service before the receiver is released, so checks resume
		// after this instance is destroyed.
		Intent authIntent=new Intent(this,CheckAuthService.class);
		startService(authIntent);
		if(connReceiver!=null){
			unregisterReceiver(connReceiver);
		}
		super.onDestroy();
	}

}
