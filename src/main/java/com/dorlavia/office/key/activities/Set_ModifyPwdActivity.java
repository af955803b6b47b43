/*
 * Lets a signed-in user change their password and keeps the saved login password in step with the
 * server. A button click checks the network and the three input fields, then starts
 * RequestToServerTask. That task posts the old, new and confirm passwords as a form to the
 * server's user handler and turns the JSON "success" field into an integer code. On the UI thread,
 * onPostExecute maps that code to a toast, or on success saves the new password and offers a
 * logout. The str_* fields and flag are shared between the click handler, the background thread
 * and the result handler.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.IntegratedHttpClient;
import com.dorlavia.office.key.utils.StringUtils;
import com.dorlavia.office.key.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

public class Set_ModifyPwdActivity extends BaseActivity {
	private static final String TAG = DataUtils.class.getSimpleName();

	private TextView title;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText again_pwd;
	private Button pwdsure;
	private TextView go_back;

	/**
	 * Filled from the EditTexts on each click and sent to the server exactly as typed; the checks
	 * below compare trimmed copies, but these fields keep any surrounding spaces.
	 */
	String str_temp = "";
	String str_oldpwd = "";
	String str_newpwd = "";
	String str_againpwd = "";

	/**
	 * Result code written by doInBackground on the worker thread and returned from there; 0 means
	 * no usable answer.
	 */
	int flag;

	Context mContext;

	/**
	 * findViewById() must run before go_back and title are used, or they are still null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd);
		findViewById();
		go_back.setVisibility(View.VISIBLE);
		title.setText(R.string.tv_set_modifypassword);

		mContext = this;

		sureButtonListener();

		go_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_right_exit);
			}
		});
	}

	private void sureButtonListener() {
		pwdsure.setOnClickListener(new View.OnClickListener() {

			// Checks run in a fixed order and the first failure shows its toast and returns, so at
			// most one message appears per click and no request is sent.
			public void onClick(View v) {
				// 判断是不是有网
				boolean isAvailable = WebUtils
						.checkIfNetworkIsAvailable(mContext);
				if (!isAvailable) {
					Toast.makeText(mContext,
							getString(R.string.msg_network_unavailable),
							Toast.LENGTH_SHORT).show();
					return;
				}

				str_oldpwd = old_pwd.getText().toString();
				str_newpwd = new_pwd.getText().toString();
				str_againpwd = again_pwd.getText().toString();

				// Empty or blank old passwords are rejected, and the old password must equal the
				// stored "loginpwd" ignoring case, so "Abc" matches a stored "abc".
				if ("".equals(str_oldpwd.trim())
						|| !str_oldpwd.equalsIgnoreCase(sp.getString(
								"loginpwd", ""))) {
					Toast.makeText(Set_ModifyPwdActivity.this,
							getString(R.string.old_password_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equalsIgnoreCase(str_newpwd.trim())) {
					Toast.makeText(Set_ModifyPwdActivity.this,
							getString(R.string.new_password_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Whitespace at either end is ignored when comparing, so "pass " and "pass" count
				// as the same.
				if (!str_newpwd.trim().equals(str_againpwd.trim())) {
					Toast.makeText(
							Set_ModifyPwdActivity.this,
							getString(R.string.old_password_not_same_new_password),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The limit applies after trimming: 39 characters pass and 40 are rejected.
				if (str_newpwd.trim().length() > 39) {
					Toast.makeText(
							Set_ModifyPwdActivity.this,
							getString(R.string.new_password_must_small_than_39_char),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A new task instance is needed on each click because an AsyncTask can only be
				// executed once.
				new RequestToServerTask().execute();
			}
		});
	}

	private boolean checkPasswordRole() {
		return true;

	}

	public void findViewById() {
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		again_pwd = (EditText) findViewById(R.id.again_pwd);
		pwdsure = (Button) findViewById(R.id.pwdsure);
		go_back = (TextView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * The pattern allows zero digits, so an empty string returns true; "123" returns true and
	 * "12a" returns false.
	 */
	public boolean isAllNum(String strNum) {
		Pattern regex = Pattern.compile("[0-9]*");
		Matcher matcher = regex.matcher(strNum);
		return matcher.matches();

	}

	/**
	 * As with isAllNum, an empty string matches; "abC" returns true and "ab1" returns false.
	 */
	public boolean isAllAlpha(String strNum) {
		Pattern pattern = Pattern.compile("[a-zA-Z]*");
		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}

	/**
	 * Inner, non-static class, so it reads the activity's str_* fields and writes its flag
	 * directly.
	 */
	public class RequestToServerTask extends
			AsyncTask<Void, Void, Integer> {
		private DialogFragment overlayProgress;
		/**
		 * Filled only when the server answers with code -40, and shown as-is in that case.
		 */
		private String errorMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is held so onPostExecute can dismiss it before showing any
			// result.
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.tv_set_modifypwd), this, true);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			// Any code not listed, including 0 from a failed request, a non-200 status or an
			// unparsable reply, falls to the network error message.
			switch (result) {
			case -1:
				Toast.makeText(Set_ModifyPwdActivity.this,
						getString(R.string.old_password_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(Set_ModifyPwdActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				// Saves the current field text rather than str_newpwd, so it includes any spaces
				// the user typed; the next old-password check compares against this value.
				editor.putString("loginpwd", new_pwd.getText().toString());
				editor.commit();

				popUpAlertDialog();
				break;
			case -10:
				Toast.makeText(Set_ModifyPwdActivity.this,
						getString(R.string.password_not_in_rule01),
						Toast.LENGTH_SHORT).show();
				break;
			case -20:
				Toast.makeText(Set_ModifyPwdActivity.this,
						getString(R.string.password_not_in_rule02),
						Toast.LENGTH_SHORT).show();
				break;
			case -30:
				Toast.makeText(Set_ModifyPwdActivity.this,
						getString(R.string.password_not_in_rule03),
						Toast.LENGTH_SHORT).show();
				break;
			case -40:
				Toast.makeText(Set_ModifyPwdActivity.this,
						errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(Set_ModifyPwdActivity.this,
						getString(R.string.msg_login_network_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reset first so a failed or unparsable request returns 0 rather than the code from an
			// earlier attempt.
			flag = 0;
			InputStream is = null;
			HttpClient httpClient = IntegratedHttpClient.getHttpClient();
			int returnValue = 0;
			try {
				HttpPost httpPost = new HttpPost(String.format(
						"%s/handler/OperateUser.ashx", Constrants.ROOT_URL));
				Log.d(TAG, "request url:"
						+ String.format("%s/handler/OperateUser.ashx", Constrants.ROOT_URL));
				DataUtils.setHeader(httpPost);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("operatetype",
						"userpwdmodify"));
				nameValuePairs
						.add(new BasicNameValuePair("txt_oldpwd", str_oldpwd));
				nameValuePairs
						.add(new BasicNameValuePair("txt_newpwd", str_newpwd));
				nameValuePairs.add(new BasicNameValuePair("txt_confirmpwd",
						str_againpwd));

				UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				httpPost.setEntity(uefe);

				HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 reply is parsed; a 500 has its body logged, the cookie error code is
				// passed to DataUtils, and every other status leaves flag at 0.
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(response.getEntity());
					Log.d(TAG, "result:" + result);
					if (result != null && !"".equalsIgnoreCase(result.trim())) {
						JSONObject jo = new JSONObject(result);
						try {
							// "success" is read as a string and parsed, so
							// {"success":"-40","error":"x"} gives flag -40 and errorMsg "x"; a
							// value like "ok" throws, is caught here, and leaves flag at 0.
							flag = Integer.parseInt(jo.optString("success"));
							if("-40".equalsIgnoreCase(jo.optString("success"))){
								errorMsg = jo.optString("error");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					is = response.getEntity().getContent();
					// This stream is kept in is so the finally block can close it.
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
				} else if (Constrants.COOKIE_ERROR_CODE == response.getStatusLine().getStatusCode()) {
					DataUtils.catchCookieFaild();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Copied from the shared field so the value seen by onPostExecute is the one set
			// during this run.
			returnValue = flag;
			return returnValue;
		}
	}

	/**
	 * Shown only after a successful change: confirm calls logout(), cancel closes this screen with
	 * the same slide animation as the back button.
	 */
	private void popUpAlertDialog() {
		AlertDialog.Builder dailog = new AlertDialog.Builder(this);
		dailog.setTitle(getString(R.string.modify_password_success))
				.setMessage(getString(R.string.password_login_again))
				.setPositiveButton(
						getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								logout();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
								overridePendingTransition(R.anim.fragment_slide_left_enter,
										R.anim.fragment_slide_right_exit);
							}
						}).create().show();

	}

	/**
	 * Back closes the screen with the same slide animation as the back view, and returning true
	 * stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
