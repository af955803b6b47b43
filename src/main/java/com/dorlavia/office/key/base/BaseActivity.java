/*
 * Base activity for the app's screens: on creation it loads default preferences, registers with
 * FlowActivityManager and rebuilds the global server URL from saved settings. The logout methods
 * reset the shared UserInfo, clear the login mark, broadcast a close request, open a new task and
 * pop every tracked activity. Navigation helpers pair each transition with slide animations, and
 * CheckUpdateTask checks the server version off the main thread.
 */
package com.dorlavia.office.key.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.activities.LoginActivity;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.FlowActivityManager;
import com.dorlavia.office.key.utils.PackageUtils;
import com.dorlavia.office.key.utils.PrefUtils;

import java.io.File;

import org.holoeverywhere.app.Activity;

public class BaseActivity extends Activity {
	/**
	 * Set at construction to the activity itself, so inner classes such as CheckUpdateTask can
	 * reach it.
	 */
	protected Context mContext = this;
	protected SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		FlowActivityManager.getInstance().pushActivity(this);
		// 全局初始化配置IP PORT
		initIPConfig();
	}

	/**
	 * Clears the session but keeps the typed login name, then shows LoginActivity.
	 */
	protected void logout() {
		// 清空用户信息
		UserInfo.getInstance().clearLoginStatu();
		PrefUtils.saveLoginMark(getApplicationContext(), false);

		closeMupdfActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
		// Runs after the login screen is started, so the new task exists before the tracked
		// activities are popped.
		FlowActivityManager.getInstance().popAllActivity();
	}

	/**
	 * Same reset as logout, but opens SplashActivity and hands it sourceFile under the key "file";
	 * File is Serializable, so it travels as a serializable extra.
	 */
	protected void logoutToSplash(File sourceFile) {

		// 清空用户信息
		UserInfo.getInstance().clearLoginStatu();
		PrefUtils.saveLoginMark(getApplicationContext(), false);

		closeMupdfActivity();

		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("file", sourceFile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
		FlowActivityManager.getInstance().popAllActivity();
	}

	private void initIPConfig() {
		String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		String ip = ipconfigs[0];
		String port = ipconfigs[1];

		Constrants.VIR_DIR = ipconfigs[2];

		String http = PrefUtils.getHttpOrHttps(mContext);

		Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/"
				+ Constrants.VIR_DIR;

		Log.d("SplashActivity", "Constrants.ROOT_URL:" + Constrants.ROOT_URL);
	}

	private void closeMupdfActivity() {
		Intent ic = new Intent(
				"com.dorlavia.mobile.office.key.killmyself");
		sendBroadcast(ic);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly and plays the backward slide pair, the reverse of enterActivity's.
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
	}

	public void enterActivity(Intent intent) {
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	public void enterActivityWithoutFinish(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	public class CheckUpdateTask extends AsyncTask<Void, Void, SpVerify> {

		private DialogFragment overlayProgress;

		public CheckUpdateTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Casting mContext requires the enclosing activity to be a FragmentActivity; the
			// dialog is kept so onPostExecute can dismiss it.
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext, getString(R.string.msg_wait),
					this, true);
		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();				
			}
			// Skips any toast or dialog once the activity is closing; a null result is read as a
			// network failure.
			if (!isFinishing()) {
				if (result == null) {
					Toast.makeText(mContext,
							getString(R.string.msg_network_unavailable),
							Toast.LENGTH_SHORT).show();
				} else if (PackageUtils.needUpdate(result.androidflowversion,
						MobileApplication.APP_VERSION_NAME)) {
					AlertUtils.showLoginUpdateDialog(
							(FragmentActivity) mContext, null);
				} else {
					Toast.makeText(mContext, getString(R.string.dont_update),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected SpVerify doInBackground(Void... params) {
			// Runs on a background thread; null from retrieveSoftwareInfo leads to the
			// network-unavailable toast.
			return DataUtils.retrieveSoftwareInfo();
		}
	}

}
