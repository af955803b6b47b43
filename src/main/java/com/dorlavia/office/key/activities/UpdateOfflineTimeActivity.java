/*
 * Shows the device ID and the stored offline authorisation period and effect time, and lets the
 * user refresh that period from the server. onCreate wires the views and then fillData reads
 * "authTime" and "systemTime" from the sp preferences to fill the labels. The update button starts
 * UpdateOfflineTimeTask, which logs in again with the saved credentials in the background and, if
 * that succeeds, fetches a new device check status. On the UI thread the result is stored or
 * cleared through PrefUtils, and after a success fillData runs again to show the new values.
 */
package com.dorlavia.office.key.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;

public class UpdateOfflineTimeActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_device_id;
	private TextView tv_offline_time;
	private TextView tv_effect_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_offline);
		// The views must be looked up before fillData, which writes into the three TextView
		// fields.
		initViews();
		fillData();
	}
	
	private void initViews() {
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.tv_set_update_offline));
		
		tv_device_id = (TextView) findViewById(R.id.tv_device_id);
		tv_offline_time = (TextView) findViewById(R.id.tv_offline_time);
		tv_effect_time = (TextView) findViewById(R.id.tv_effect_time);
		
		Button bt_update_offline = (Button) findViewById(R.id.bt_update_offline);
		bt_update_offline.setOnClickListener(this);
	}
	
	private void fillData() {
		tv_device_id.setText(MobileApplication.deviceId);
		String authTime = sp.getString("authTime", "");
		String effectTime = sp.getString("systemTime", "");
		// The labels are only filled when both values are stored; otherwise they keep their layout
		// text.
		if (!"".equalsIgnoreCase(authTime) && !"".equalsIgnoreCase(effectTime)) {
			long at = 0;
			try {
				at = Long.parseLong(authTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The stored value is divided by 60 and then 24 with integer division, e.g. "4320"
			// gives 4320/60/24 = 3 and "2000" gives 1.
			tv_offline_time.setText(getString(R.string.tv_set_update_auth_time, String.valueOf(at / 60 / 24)));
			String targetTime = "";
			if (!"".equalsIgnoreCase(effectTime)) {
				targetTime = StringUtils.calculateEffectTime(effectTime, authTime);
			}
			tv_effect_time.setText(getString(R.string.tv_set_update_effect_time, effectTime, targetTime));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_update_offline:
			// Each click starts a new task instance, since an AsyncTask can only be executed once.
			new UpdateOfflineTimeTask().execute();
			break;
		default:
			break;
		}
	}
	
	private class UpdateOfflineTimeTask extends AsyncTask<Void, Void, DeviceCheckStatu> {
		private DialogFragment overlayProgress;
		
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext, getString(R.string.tv_set_updating_effect_time), this, true);
		}
		
		protected void onPostExecute(DeviceCheckStatu deviceCheckStatu) {
			super.onPostExecute(deviceCheckStatu);
			// The result is dropped if the activity is finishing, so no dialog or toast touches a
			// closing window.
			if (!isFinishing()) {
				if (overlayProgress != null) {
					overlayProgress.dismiss();
				}
				if (deviceCheckStatu != null) {
					String authResult = deviceCheckStatu.authResult;
					// Only result "1" saves the new status and redraws the labels; "0" and "2"
					// both clear the stored status but show different messages, and any other
					// value or a null result shows the generic error.
					if ("1".equalsIgnoreCase(authResult)) {//1:认证成功，更新状态信息
						PrefUtils.saveDeviceAuthStatu(getApplicationContext(), deviceCheckStatu);
						Toast.makeText(mContext, getString(R.string.tv_set_update_offline_success), Toast.LENGTH_SHORT).show();
						fillData();
					} else if ("0".equalsIgnoreCase(authResult)) {//0：认证失败提示重新登录
						PrefUtils.clearDeviceAuthStatu(getApplicationContext());
						Toast.makeText(getApplicationContext(), getString(R.string.msg_login_check_error),Toast.LENGTH_SHORT).show();
					} else if ("2".equalsIgnoreCase(authResult)) {//2:未注册，需要注册，提示离线时间为0由于认证问题无法刷新离线时间
						PrefUtils.clearDeviceAuthStatu(getApplicationContext());
						Toast.makeText(getApplicationContext(), getString(R.string.msg_auth_background_no_record_error),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, getString(R.string.tv_set_update_offline_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.tv_set_update_offline_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

		protected DeviceCheckStatu doInBackground(Void... args) {
			// The array is passed to loginSystem in index order 0, 1, 3, 2.
			String[] loginStatu = PrefUtils.getLoginStatu(getApplicationContext());
			// The singleton's login state is cleared first so that getSuccess below reflects only
			// this login attempt.
			UserInfo.getInstance().clearLoginStatu();
			DataUtils.loginSystem(loginStatu[0], loginStatu[1], loginStatu[3], loginStatu[2]);
			DeviceCheckStatu deviceCheckStatu = null;
			// The device status is only queried after a successful login; otherwise null is
			// returned and onPostExecute shows the update error.
			if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
				deviceCheckStatu = DataUtils.searchDeviceCheckStatu();
			}
			return deviceCheckStatu;
		}
	}
}
