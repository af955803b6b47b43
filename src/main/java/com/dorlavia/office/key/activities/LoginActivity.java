/*
 * Runs the sign-in screen. It rebuilds the server root URL from stored settings, fills the form
 * from saved preferences and from the verification data passed in or saved earlier, and on confirm
 * starts a chain of background tasks. A successful login goes to a company-mark check against the
 * local setup.dll when that file exists. Otherwise it goes to a device approval query, which may
 * download the file or open a dialog asking for approval. Passing the mark check opens either the
 * incoming file or the file manager. The tasks share this activity's fields, the UserInfo
 * singleton and PrefUtils storage, and each task starts the next one from its UI-thread callback.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.adapter.DomainAdapter;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.CheckCorMarkStatu;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.SetupInfo;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.FlowActivityManager;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;
import com.dorlavia.office.key.utils.WebUtils;
import com.dorlavia.office.key.view.LoginContainerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.Toast;

/**
 * Listens for its own clicks (confirm and server settings) and for global layout passes on the
 * login container, which it uses to detect the soft keyboard.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * The activity itself; it is cast to FragmentActivity whenever a dialog is shown, so it must
	 * remain this instance.
	 */
	Context mContext = this;

	private SharedPreferences sp;

	private CheckBox cb_autologin, cb_rememberpwd;

	private EditText et_username, et_password;

	private Spinner sp_domains;

	private Switch sw_domain;

	/**
	 * Mirrors the domain switch. When true and strcheck is "2", a non-sa user must pick a domain.
	 * It is persisted together with domainSaveIndex after a successful login.
	 */
	private boolean domainStatu;

	/**
	 * Each entry holds the spinner label at index 0 and the domain name sent to the server at
	 * index 1; initDomainUI replaces this list with spVerify.strdomain.
	 */
	private List<String[]> domains = new ArrayList<String[]>();

	/**
	 * Spinner position. 0 is the hint row, and any other position n maps to domains.get(n - 1).
	 */
	private int domainIndex = 0;

	/**
	 * Same position as domainIndex, but also loaded from the "domainindex" preference at start and
	 * written back by saveLoginStatu.
	 */
	private int domainSaveIndex;

	private LinearLayout ll_domain;

	String domainName;

	String username, password;

	private LoginContainerLayout rl_login;

	/**
	 * Pixel value read from a dimension resource; it is compared with the container's current
	 * bottom margin to tell whether the form is already raised.
	 */
	private int marginBottom;// content距底部的边距(至少需要的)

	private ViewTreeObserver observer;

	private SpVerify spVerify;

	/**
	 * Taken from the "file" extra and possibly null; when set, a successful check opens this file
	 * through CheckUserAuthActivity instead of the file manager.
	 */
	private File targetFile;

	/**
	 * "1" when a real domain row is chosen and "0" otherwise, or whenever the domain area is
	 * hidden; it is stored in UserInfo and sent with the login request.
	 */
	private String serverDomainCheck = "0";

	/**
	 * Running tasks are kept in these fields so onPause can cancel them; some completion callbacks
	 * reset their own field to null.
	 */
	private AsyncTask<?, ?, ?> loginTask;

	private AsyncTask<?, ?, ?> applyCheckTask;

	private AsyncTask<?, ?, ?> searchCheckTask;

	private AsyncTask<?, ?, ?> checkCompanyMarkTask;

	private AsyncTask<?, ?, ?> downloadSuFileTask;

	protected static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Result of LoginTask, mapped in doInBackground from the numeric success code that
	 * DataUtils.loginSystem leaves in UserInfo.
	 */
	public enum LoginStatu {
		LOGIN_SUCCESS, LOGIN_ERROR, NETWORK_ERROR, USERNAME_PWD_ERROR, USER_DISABLE,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlowActivityManager.getInstance().pushActivity(this);

		sp = getDefaultSharedPreferences();
		setContentView(R.layout.layout_login);
		// The extra may be missing, which leaves targetFile null and sends the user to the file
		// manager after login.
		targetFile = (File) getIntent().getSerializableExtra("file");

		// Must run before any task starts, because every request URL is built from
		// Constrants.ROOT_URL.
		initIPConfig();
		initView();
	}

	private void initIPConfig() {
		String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		String ip = ipconfigs[0];
		String port = ipconfigs[1];
		Constrants.VIR_DIR = ipconfigs[2];
		String http = PrefUtils.getHttpOrHttps(mContext);
		Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
		Constrants.limit = sp.getInt("flowpagelimit", Constrants.limit);
		Log.d("SplashActivity", "Constrants.ROOT_URL:" + Constrants.ROOT_URL);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll_domain = (LinearLayout) findViewById(R.id.ll_domain);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.setTypeface(Typeface.DEFAULT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());
		sp_domains = (Spinner) findViewById(R.id.sp_domains);
		Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		TextView set_server_ip = (TextView) findViewById(R.id.set_server_ip);
		set_server_ip.setOnClickListener(this);

		cb_autologin = (CheckBox) findViewById(R.id.cb_autologin);
		cb_rememberpwd = (CheckBox) findViewById(R.id.cb_rememberpwd);

		// The username is always restored. The password is restored when either the autologin or
		// the rememberpwd preference is true, and both default to true when never saved.
		et_username.setText(sp.getString("loginname", ""));
		if (sp.getBoolean("autologin", true)) {
			et_password.setText(sp.getString("loginpwd", ""));
			cb_autologin.setChecked(true);
		}

		boolean rememberPwd = sp.getBoolean("rememberpwd", true);
		cb_rememberpwd.setChecked(rememberPwd);
		if (rememberPwd) {
			et_password.setText(sp.getString("loginpwd", ""));
		}

		// Verification data from the launching intent takes precedence and is persisted; otherwise
		// the last saved copy is loaded. initDomainUI reads strdomain and strcheck from it, so one
		// of the two must exist.
		spVerify = (SpVerify) getIntent().getSerializableExtra("SpVerify");
		if (spVerify != null) {
			PrefUtils.saveSplashSpVerify(mContext, spVerify);
		} else {
			spVerify = PrefUtils.loadSplashSpVerify(mContext);
		}

		// Must come after spVerify is resolved, since the domain list and the domain mode come
		// from it.
		initDomainUI();

		// Registers this activity for every layout pass of the login container; onGlobalLayout
		// uses those passes to detect the keyboard opening and closing.
		rl_login = (LoginContainerLayout) findViewById(R.id.ll_login);
		marginBottom = getResources().getDimensionPixelOffset(R.dimen.login_content_margin_bottom);
		observer = rl_login.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(this);

	}

	/**
	 * 初始域名
	 */
	private void initDomainUI() {
		sw_domain = (Switch) findViewById(R.id.sw_domain);
		// The spinner rows and the domain name lookup in onClick both read this shared list, so
		// their positions stay aligned.
		domains = spVerify.strdomain;

		// Turning the switch on enables the spinner and jumps to the first real domain. Turning it
		// off disables the spinner and returns to the hint row, which resets domainIndex to 0
		// through the item listener.
		sw_domain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				domainStatu = isChecked;
				if (isChecked) {
					sp_domains.setEnabled(true);
					if (domains.size() > 0) {
						sp_domains.setSelection(1, true);
					}
				} else {
					sp_domains.setEnabled(false);
					sp_domains.setSelection(0, true);
				}
			}
		});

		// The hint string sits at row 0, followed by each domain label. For example, two domains
		// give three rows, and rows 1 and 2 map to domains 0 and 1.
		String[] ds = new String[domains.size() + 1];
		ds[0] = getString(R.string.tv_login_hint_domain);
		for (int i = 0; i < domains.size(); i++) {
			ds[i + 1] = domains.get(i)[0];
		}
		sp_domains.setAdapter(new DomainAdapter(mContext, R.layout.layout_simple_sp_domains, ds));

		sp_domains.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				domainIndex = position;
				domainSaveIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Disabled until the saved switch state is applied below, because the switch listener is
		// what enables the spinner.
		sp_domains.setEnabled(false);

		domainStatu = sp.getBoolean("domainstatu", false);
		domainSaveIndex = sp.getInt("domainindex", 0);

		// setChecked fires the listener only when the state changes, so a saved false state leaves
		// the spinner disabled at its default row. The saved index is applied afterwards so that
		// it overrides the listener's jump to row 1.
		sw_domain.setChecked(domainStatu);
		// Guards against a saved index beyond the current list, for example after the server
		// returns fewer domains.
		if (domainSaveIndex < ds.length) {
			sp_domains.setSelection(domainSaveIndex, true);
		}

		// strcheck "0" hides the whole domain area, and onClick then forces serverDomainCheck to
		// "0". For "1" the switch is hidden, the spinner stays enabled and a real domain is
		// preselected when the hint row is showing. Any other value keeps the switch.
		if ("0".equalsIgnoreCase(spVerify.strcheck)) {
			ll_domain.setVisibility(View.GONE);
		} else if ("1".equalsIgnoreCase(spVerify.strcheck)) {
			sw_domain.setVisibility(View.GONE);
			sp_domains.setEnabled(true);
			if (sp_domains.getSelectedItemPosition() == 0 && ds.length > 1) {
				sp_domains.setSelection(1, true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops running network work when the screen leaves the foreground, so their callbacks do
		// not act on a paused screen.
		cancelRunningTask();
	}

	/**
	 * 取消运行的线程
	 */
	private void cancelRunningTask() {
		// Only tasks whose status is RUNNING are cancelled, with interruption allowed; finished or
		// never-started tasks are left alone.
		if (loginTask != null && AsyncTask.Status.RUNNING == loginTask.getStatus()) {
			loginTask.cancel(true);
		}
		if (applyCheckTask != null && AsyncTask.Status.RUNNING == applyCheckTask.getStatus()) {
			applyCheckTask.cancel(true);
		}
		if (searchCheckTask != null && AsyncTask.Status.RUNNING == searchCheckTask.getStatus()) {
			searchCheckTask.cancel(true);
		}
		if (checkCompanyMarkTask != null && AsyncTask.Status.RUNNING == checkCompanyMarkTask.getStatus()) {
			checkCompanyMarkTask.cancel(true);
		}
	}

	/**
	 * 设置服务器设定
	 */
	private void serverset() {
		Intent intent = new Intent(mContext, Set_ServerSetActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_confirm:

				// An androidisauthor value of "0" blocks login entirely and shows a message whose
				// OK button does nothing.
				if ("0".equalsIgnoreCase(spVerify.androidisauthor)) {
					AlertUtils.showConfirmAlertDialog((FragmentActivity) mContext,
							getString(R.string.msg_login_error_4), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				} else {
					if (!WebUtils.checkIfNetworkIsAvailable(mContext)) {
						Toast.makeText(mContext, getString(R.string.msg_network_unavailable), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The username is trimmed but the password is kept exactly as typed; the
					// emptiness checks below trim both.
					username = et_username.getText().toString().trim();
					password = et_password.getText().toString();
					String domainCheck = spVerify.strcheck;
					// Converts the spinner position to a server domain. For example, position 2
					// gives domains.get(1)[1] and serverDomainCheck "1", while position 0 gives an
					// empty name and "0".
					if (domainIndex == 0) {
						domainName = "";
						serverDomainCheck = "0";
					} else {
						domainName = domains.get(domainIndex - 1)[1];
						serverDomainCheck = "1";
					}
					if ("".equals(username.trim())) {
						Toast.makeText(mContext, getString(R.string.tv_login_hint_username), Toast.LENGTH_SHORT)
								.show();
						return;
					} else if ("".equals(password.trim())) {
						Toast.makeText(mContext, getString(R.string.tv_login_hint_password), Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (!"sa".equalsIgnoreCase(username.trim())) {
						if ("1".equalsIgnoreCase(domainCheck) && domainIndex == 0) {
							Toast.makeText(mContext, getString(R.string.tv_login_hint_domain), Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (domainStatu && "2".equalsIgnoreCase(domainCheck) && domainIndex == 0) {
							Toast.makeText(mContext, getString(R.string.tv_login_hint_domain), Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
					// With the domain area hidden, the domain check is forced to "0" even if a row
					// was selected earlier; domainName is left as computed.
					if (ll_domain.getVisibility() == View.GONE) {
						serverDomainCheck = "0";
					}
					// Stored before the task starts because saveLoginStatu, run inside the task on
					// success, reads the domain values back from UserInfo.
					UserInfo.getInstance().setDomainName(domainName);
					UserInfo.getInstance().setDomainCheck(serverDomainCheck);
					// The argument order must match the params indices read in
					// LoginTask.doInBackground.
					loginTask = new LoginTask().execute(username, password, serverDomainCheck, domainName);
				}
				break;
			case R.id.set_server_ip:
				serverset();
				break;

			default:
				break;
		}
	}

	/**
	 * 进入系统主页面
	 */
	private void enterMain() {
		// Called only after the company-mark check passes. With an incoming file, it hands off to
		// openFile; otherwise it opens the file manager and closes the login screen.
		if (targetFile != null) {
			openFile();
		} else {
			Intent intent = new Intent(mContext, DownloadFileManagerActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		}
	}

	/**
	 * 打开文件
	 */
	private void openFile() {
		// Forwards the file as an ACTION_VIEW data URI to CheckUserAuthActivity and finishes the
		// login screen so back navigation does not return here.
		Uri uri = Uri.fromFile(targetFile);
		Intent intent = new Intent(this, CheckUserAuthActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	/**
	 * 保存登陆信息
	 */
	public void saveLoginStatu() {
		boolean autoLogin = cb_autologin.isChecked();
		Constrants.autoLogin = autoLogin;
		UserInfo.getInstance().setLoginUserName(username);
		UserInfo.getInstance().setLoginPassword(password);
		PrefUtils.saveLoginStatu(mContext, username, password, UserInfo.getInstance().getDomainCheck(), UserInfo
				.getInstance().getDomainName(), autoLogin, cb_rememberpwd.isChecked(), UserInfo.getInstance().getUserName());
		PrefUtils.saveDomainStatu(mContext, domainStatu, domainSaveIndex);
	}

	@Override
	public void onGlobalLayout() {
		// Compares the root view height with the visible window frame. For example, a 1920 px root
		// with a 1100 px visible frame gives a difference of 820, which is above 640 (one third),
		// so the keyboard counts as shown.
		Rect r = new Rect();
		// r will be populated with the coordinates of your view that area still
		// visible.
		rl_login.getWindowVisibleDisplayFrame(r);

		final int screenHeight = rl_login.getRootView().getHeight(); // 屏幕高度
		final int heightDifference = screenHeight - (r.bottom - r.top);

		boolean visible;

		if (heightDifference > screenHeight / 3) {// 说明键盘显示了
			visible = true;
		} else {
			visible = false;
		}

		if (visible) {
			// The margin comparisons keep the container from moving again on every layout pass
			// once it is already in the right position.
			if (rl_login.getContentMarginBottom() != marginBottom) {
				rl_login.viewToUp(marginBottom);
			}
		} else {
			if (rl_login.getContentMarginBottom() == marginBottom) {
				rl_login.viewToDown();
			}
		}

	}

	/**
	 * Sends the login request off the UI thread and maps the server reply to a LoginStatu; the
	 * result callback decides the next step.
	 */
	private class LoginTask extends AsyncTask<String, Void, LoginStatu> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.ms_login_notice), this, true);
		}

		@Override
		protected void onPostExecute(LoginStatu result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// On success, an existing setup.dll goes straight to the company-mark check. Without
			// the file, the device approval query runs first and may download it.
			switch (result) {
				case LOGIN_SUCCESS:
					File suFile = new File(FileUtils.genalSetupFodule(mContext), "setup.dll");
					if (suFile.exists()) {
						checkCompanyMarkTask = new CheckCompanyMarkTask().execute();
					} else {
						searchCheckTask = new SearchCheckStatu().execute();
					}
					break;
				case LOGIN_ERROR:
					Toast.makeText(mContext, getString(R.string.msg_login_error_1), Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_ERROR:
					Toast.makeText(mContext, getString(R.string.msg_login_network_error), Toast.LENGTH_SHORT).show();
					break;
				case USERNAME_PWD_ERROR:
					Toast.makeText(mContext, getString(R.string.msg_login_error), Toast.LENGTH_SHORT).show();
					break;
				case USER_DISABLE:
					AlertUtils.showConfirmAlertDialog((FragmentActivity) mContext,
							getString(R.string.msg_login_error_5), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					break;
			}
			loginTask = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (overlayProgress != null && overlayProgress.isVisible()) {
				overlayProgress.dismiss();
			}
		}

		@Override
		protected LoginStatu doInBackground(String... params) {
			LoginStatu statu;
			String username = params[0];
			String password = params[1];
			String domainCheck = params[2];
			String domainName = params[3];
			// Stale login data is cleared first, so an empty success value can only mean this
			// request got no usable reply; that case is reported as a network error.
			UserInfo.getInstance().clearLoginStatu();
			DataUtils.loginSystem(username, password, domainCheck, domainName);
			String loginStatu = UserInfo.getInstance().getSuccess();
			if (loginStatu == null || "".equalsIgnoreCase(loginStatu)) {
				statu = LoginStatu.NETWORK_ERROR;
			} else {
				int ls;
				try {
					// A non-numeric code becomes -999, which falls through to the default
					// LOGIN_ERROR case.
					ls = Integer.parseInt(loginStatu);
				} catch (Exception e) {
					ls = -999;
					e.printStackTrace();
				}
				switch (ls) {
					case 1:
						// Credentials are persisted here on the worker thread, before the result
						// reaches the UI thread.
						saveLoginStatu();
						statu = LoginStatu.LOGIN_SUCCESS;
						break;
					case 0:
						statu = LoginStatu.LOGIN_ERROR;
						break;
					case -1:
						statu = LoginStatu.USERNAME_PWD_ERROR;
						break;
					case -100:
						statu = LoginStatu.USER_DISABLE;
						break;
					default:
						statu = LoginStatu.LOGIN_ERROR;
						break;
				}
			}
			return statu;
		}
	}

	/**
	 * Queries this device's approval state. Every outcome is pushed to the UI thread from
	 * doInBackground with runOnUiThread, so onPostExecute only dismisses the progress dialog.
	 */
	private class SearchCheckStatu extends AsyncTask<String, Void, Void> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_login_search_check_wait), this, true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			searchCheckTask = null;
		}

		@Override
		protected Void doInBackground(String... params) {
			DeviceCheckStatu deviceCheckStatu = DataUtils.searchDeviceCheckStatu();
			// A null or empty result shows an error. "1" starts the setup.dll download, "0"
			// reports that the check did not pass, and "2" opens the apply dialog. Any other value
			// gives no feedback.
			if (deviceCheckStatu == null || "".equalsIgnoreCase(deviceCheckStatu.authResult)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, getString(R.string.msg_login_search_check_error), Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else {
				String authResult = deviceCheckStatu.authResult;
				if ("1".equalsIgnoreCase(authResult)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadSuFileTask = new DownloadSuFileTask().execute();
						}
					});
				} else if ("0".equalsIgnoreCase(authResult)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, getString(R.string.msg_login_check_error), Toast.LENGTH_SHORT)
									.show();
						}
					});
				} else if ("2".equalsIgnoreCase(authResult)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Builds the apply-for-approval dialog, which shows the device id and
							// a reason field; CheckCompanyMarkTask builds the same dialog for the
							// no-record case.
							LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_apply_check,
									null);
							TextView tv_device_id = ll.findViewById(R.id.tv_device_id);
							tv_device_id.setText(mContext.getString(R.string.tv_login_apply_check_id,
									MobileApplication.deviceId));
							final EditText et_apply_reason = ll.findViewById(R.id.et_apply_reason);

							et_apply_reason.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									// Keeps the cursor at the end. Text with characters rejected
									// by StringUtils has quotes and angle brackets removed; text
									// longer than 90 by calculateStringLength is cut back to what
									// came before the edit. For example, an edit at position 85
									// that passes the limit leaves the first 85 characters. Each
									// setText fires this watcher again.
									String ns = s.toString();
									Editable editable = et_apply_reason.getText();
									Selection.setSelection(editable, ns.length());
									if (StringUtils.hasInvalidString(ns)) {
										Toast.makeText(
												mContext,
												getString(R.string.msg_login_apply_check_apply_error2, "<", ">"),
												Toast.LENGTH_SHORT).show();
										et_apply_reason.setText(et_apply_reason.getText().toString()
												.replaceAll("\'", "").replaceAll("<", "").replaceAll(">", ""));
									} else if (StringUtils.calculateStringLength(ns) > 90) {
										Toast.makeText(mContext,
												getString(R.string.msg_login_apply_check_apply_error), Toast.LENGTH_SHORT)
												.show();
										et_apply_reason.setText(et_apply_reason.getText().toString().substring(0, start));
									}
								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {

								}
							});
							AlertDialog.Builder build = new AlertDialog.Builder(mContext,
									R.style.Holo_Theme_Dialog_Alert_Light)
									.setTitle(mContext.getString(R.string.msg_login_apply_check_title))
									.setPositiveButton(mContext.getString(R.string.msg_login_check_send),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Checked again on send: blank or over-90 text only
													// shows a toast, and anything else starts
													// ApplyCheckTask. The dialog closes either way.
													String applyReason = et_apply_reason.getText().toString();
													if ("".equalsIgnoreCase(applyReason.trim())) {
														Toast.makeText(mContext,
																getString(R.string.msg_login_apply_check_apply_error3),
																Toast.LENGTH_SHORT).show();
													} else if (StringUtils.calculateStringLength(applyReason) > 90) {
														Toast.makeText(mContext,
																getString(R.string.msg_login_apply_check_apply_error),
																Toast.LENGTH_SHORT).show();
													} else {
														applyCheckTask = new ApplyCheckTask()
																.execute(applyReason);
													}
												}
											}).setNegativeButton(mContext.getString(R.string.cancel), null);
							build.setView(ll);
							AlertDialog dialog = build.create();
							// Touching outside does not close the dialog, so it ends through a
							// button or the back key.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
				}
			}
			return null;
		}
	}

	/**
	 * Verifies the device approval and the local setup.dll against the server data, then either
	 * enters the app or shows the reason it cannot.
	 */
	private class CheckCompanyMarkTask extends AsyncTask<String, Void, CheckCorMarkStatu> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_login_check_company_auth), this, true);
		}

		@Override
		protected void onPostExecute(CheckCorMarkStatu result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			// On a read error or a mark mismatch, setup.dll is deleted so that the next successful
			// login goes through the approval query and downloads the file again.
			switch (result) {
				case CHECK_AUTH_TIME_ERROR:
					Toast.makeText(mContext, getString(R.string.msg_auth_time_error), Toast.LENGTH_SHORT).show();
					break;
				case READ_SETUP_ERROR:
					File setupFile = new File(FileUtils.genalSetupFodule(mContext), "setup.dll");
					if (setupFile.exists()) {
						setupFile.delete();
					}
					Toast.makeText(mContext, getString(R.string.msg_auth_read_setup_error), Toast.LENGTH_SHORT)
							.show();
					break;
				case CHECK_CORMARK_ERROR:
					File setupFile2 = new File(FileUtils.genalSetupFodule(mContext), "setup.dll");
					if (setupFile2.exists()) {
						setupFile2.delete();
					}
					Toast.makeText(mContext, getString(R.string.msg_auth_background_check_cormark_error),
							Toast.LENGTH_SHORT).show();
					break;
				case CHECK_SUCCESS:
					// A trial value of "0" first shows a notice and enters the app only after OK
					// is pressed; any other value enters directly.
					if ("0".equalsIgnoreCase(UserInfo.getInstance().getTrial())) {
						AlertUtils.showConfirmAlertDialog((FragmentActivity) mContext,
								getString(R.string.msg_login_error_3), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										enterMain();
									}
								});
					} else {
						enterMain();
					}
					break;
				// Although LoginTask checked the file, this case can still occur when the check is
				// reached through DownloadSuFileTask or the file disappears in between.
				case SETUP_FILE_NOT_EXSIST:
					Toast.makeText(mContext, getString(R.string.msg_auth_background_no_setup_error),
							Toast.LENGTH_SHORT).show();
					break;
				case SERVER_AUTH_ERROR:
					Toast.makeText(mContext, getString(R.string.msg_login_search_check_error), Toast.LENGTH_SHORT)
							.show();
					break;
				case SERVER_CHECK_NOT_PASS:
					Toast.makeText(mContext, getString(R.string.msg_login_check_error), Toast.LENGTH_SHORT).show();
					break;
				case SERVER_NO_RECORD:
					LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_apply_check, null);
					TextView tv_device_id = ll.findViewById(R.id.tv_device_id);
					tv_device_id.setText(mContext.getString(R.string.tv_login_apply_check_id, MobileApplication.deviceId));
					final EditText et_apply_reason = ll.findViewById(R.id.et_apply_reason);
					et_apply_reason.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String ns = s.toString();
							Editable editable = et_apply_reason.getText();
							Selection.setSelection(editable, ns.length());
							if (StringUtils.hasInvalidString(ns)) {
								Toast.makeText(
										mContext,
										getString(R.string.msg_login_apply_check_apply_error2, "<", ">"),
										Toast.LENGTH_SHORT).show();
								et_apply_reason.setText(et_apply_reason.getText().toString().replaceAll("\'", "")
										.replaceAll("<", "").replaceAll(">", ""));
							} else if (StringUtils.calculateStringLength(ns) > 90) {
								Toast.makeText(mContext, getString(R.string.msg_login_apply_check_apply_error),
										Toast.LENGTH_SHORT).show();
								et_apply_reason.setText(et_apply_reason.getText().toString().substring(0, start));
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					AlertDialog.Builder build = new AlertDialog.Builder(mContext,
							R.style.Holo_Theme_Dialog_Alert_Light)
							.setTitle(mContext.getString(R.string.msg_login_apply_check_title))
							.setPositiveButton(mContext.getString(R.string.msg_login_check_send),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String applyReason = et_apply_reason.getText().toString();
											if ("".equalsIgnoreCase(applyReason.trim())) {
												Toast.makeText(mContext,
														getString(R.string.msg_login_apply_check_apply_error3),
														Toast.LENGTH_SHORT).show();
											} else if (StringUtils.calculateStringLength(applyReason) > 90) {
												Toast.makeText(mContext,
														getString(R.string.msg_login_apply_check_apply_error),
														Toast.LENGTH_SHORT).show();
											} else {
												applyCheckTask = new ApplyCheckTask().execute(applyReason);
											}
										}
									}).setNegativeButton(mContext.getString(R.string.cancel), null);
					build.setView(ll);
					AlertDialog dialog = build.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				// The password-rule message was already posted by checkPasswordTip, so nothing
				// else happens.
				case OTHER:
					break;
			}
		}

		@Override
		protected CheckCorMarkStatu doInBackground(String... params) {
			CheckCorMarkStatu statu;
			// Approval "1" passes through, in order, the offline-time check, the file's existence,
			// reading the setup info (non-zero means failure), the key-count match and the
			// password rule. Only then is the login mark saved and applyDeviceUser called.
			DeviceCheckStatu deviceCheckStatu = DataUtils.searchDeviceCheckStatu();
			if (deviceCheckStatu == null || "".equalsIgnoreCase(deviceCheckStatu.authResult)) {
				statu = CheckCorMarkStatu.SERVER_AUTH_ERROR;
			} else {
				String authResult = deviceCheckStatu.authResult;
				if ("1".equalsIgnoreCase(authResult)) {
					// The approval data is saved before the offline-time check, which happens
					// inside StringUtils and takes only the context.
					PrefUtils.saveDeviceAuthStatu(mContext, deviceCheckStatu);
					if (!StringUtils.checkOfflineTime(mContext)) {
						statu = CheckCorMarkStatu.CHECK_AUTH_TIME_ERROR;
					} else {
						File suFile = new File(FileUtils.genalSetupFodule(mContext), "setup.dll");
						if (!suFile.exists()) {
							statu = CheckCorMarkStatu.SETUP_FILE_NOT_EXSIST;
						} else {
							SetupInfo setupInfo = new SetupInfo();
							int infoResult = FileKeyCore.navGetSetupInfo(suFile.getAbsolutePath().getBytes(), setupInfo);
							if (infoResult != 0) {
								statu = CheckCorMarkStatu.READ_SETUP_ERROR;
							} else {
								if (!StringUtils.checkCorMarkKeyCount(setupInfo, deviceCheckStatu)) {
									statu = CheckCorMarkStatu.CHECK_CORMARK_ERROR;
								} else {
									// checkPasswordTip returns 1 only for the "-40" rule, which
									// stops the login; the other rule codes only show a toast and
									// the login continues.
									if (1 == checkPasswordTip()) {
										statu = CheckCorMarkStatu.OTHER;
									} else {
										PrefUtils.saveLoginMark(mContext, true);
										DataUtils.applyDeviceUser();
										statu = CheckCorMarkStatu.CHECK_SUCCESS;
									}
								}
							}
						}
					}
				} else if ("0".equalsIgnoreCase(authResult)) {
					statu = CheckCorMarkStatu.SERVER_CHECK_NOT_PASS;
				} else if ("2".equalsIgnoreCase(authResult)) {
					statu = CheckCorMarkStatu.SERVER_NO_RECORD;
				} else {
					statu = CheckCorMarkStatu.SERVER_AUTH_ERROR;
				}
			}
			return statu;
		}
	}

	/**
	 * Downloads setup.dll into the setup folder with a horizontal progress dialog, then re-runs
	 * the company-mark check on success.
	 */
	private class DownloadSuFileTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog _pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_pd = new ProgressDialog(new ContextThemeWrapper(mContext, R.style.Holo_Theme_Dialog_Light));
			_pd.setMessage(mContext.getString(R.string.msg_login_download_setup_dll_title));
			_pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_pd.setProgressNumberFormat(null);
			// Cancelling the dialog, for example with the back key, cancels this task with
			// interruption.
			_pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			_pd.setCanceledOnTouchOutside(false);
			_pd.show();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (_pd != null && _pd.isShowing() && !isCancelled()) {
				_pd.dismiss();
			}
			// A fresh file is verified right away by a new CheckCompanyMarkTask; a failed download
			// only shows a toast.
			if (result) {
				checkCompanyMarkTask = new CheckCompanyMarkTask().execute();
			} else {
				Toast.makeText(mContext, getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			_pd.setProgress(values[0]);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 将网络获取到的文件写入文件
				File f = new File(FileUtils.genalSetupFodule(mContext), "setup.dll");
				boolean result;
				HttpClient httpClient = new DefaultHttpClient();
				// The login authentication on this client must succeed first; otherwise no
				// download is attempted and the result is false.
				if (!DataUtils.getLoginAuth(httpClient)) {
					result = false;
				} else {
					// Posts operatetype=downloadsetupdll and this device's id as a UTF-8 form to
					// the DownLoad.ashx handler under ROOT_URL.
					HttpPost httpPost = new HttpPost(String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
					Log.d(TAG, "request url:" + String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("operatetype", "downloadsetupdll"));
					nameValuePairs.add(new BasicNameValuePair("deviceid", MobileApplication.deviceId));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					int resultCode = response.getStatusLine().getStatusCode();
					if (resultCode == HttpStatus.SC_OK) {
						InputStream fis;
						FileOutputStream fos;
						// A missing Content-Length is reported as -1, so any response with a
						// length of 0 or less counts as failure and nothing is written.
						int totalLength = (int) response.getEntity().getContentLength();
						Log.d(TAG, "totalLength:" + totalLength);
						if (totalLength <= 0) {
							result = false;
						} else {
							fis = response.getEntity().getContent();

							fos = new FileOutputStream(f);
							byte[] data = new byte[1024];
							int count = 0;
							long total = 0;
							int progress = 0;

							// Reads 1 KB at a time and publishes the percentage total * 100 /
							// totalLength; for example, 512000 of 1024000 bytes gives 50.
							while ((count = fis.read(data)) != -1) {
								total += count;

								int tp = (int) total * 100 / totalLength;
								publishProgress(tp);

								if (tp % 10 == 0 && progress != tp) {
									progress = tp;
								}

								fos.write(data, 0, count);
							}
							fis.close();
							fos.close();

							result = true;
						}
					} else {
						result = false;
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 申请校验的异步任务
	 *
	 */
	private class ApplyCheckTask extends AsyncTask<String, Void, String> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_login_apply_check_wait), this, true);
		}

		/**
		 * A result of "1" means the request was accepted. If spVerify.autocheck is "1", the
		 * approval state is queried again at once; otherwise a success toast is shown. Any other
		 * value, including null, shows the error toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if ("1".equalsIgnoreCase(result)) {
				if ("1".equalsIgnoreCase(spVerify.autocheck)) {
					searchCheckTask = new SearchCheckStatu().execute();
				} else {
					Toast.makeText(mContext, getString(R.string.msg_login_apply_check_success), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mContext, getString(R.string.msg_login_apply_check_error), Toast.LENGTH_SHORT).show();
			}
			applyCheckTask = null;
		}

		@Override
		protected String doInBackground(String... params) {
			String reason = params[0];
			// Sends the reason typed in the dialog and returns the server's status string
			// unchanged.
			return DataUtils.applyDeviceAuth(reason);
		}
	}

	/**
	 * 检查密码规则
	 */
	private int checkPasswordTip() {
		// Runs on a worker thread inside CheckCompanyMarkTask.doInBackground, so each toast is
		// posted through runOnUiThread. Codes "-10", "-20" and "-30" show fixed messages and
		// return 0. "-40" shows the server's own error text and returns 1. Any other value returns
		// 0 silently.
		int i = 0;
		final String passwordRule = UserInfo.getInstance().getPasswordTip();
		if ("-10".equalsIgnoreCase(passwordRule)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, getString(R.string.password_not_in_rule01), Toast.LENGTH_LONG)
							.show();
				}
			});
		} else if ("-20".equalsIgnoreCase(passwordRule)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, getString(R.string.password_not_in_rule02), Toast.LENGTH_LONG)
							.show();
				}
			});
		} else if ("-30".equalsIgnoreCase(passwordRule)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, getString(R.string.password_not_in_rule03), Toast.LENGTH_LONG)
							.show();
				}
			});
		} else if ("-40".equalsIgnoreCase(passwordRule)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, UserInfo.getInstance().getPasswordTipError(), Toast.LENGTH_LONG).show();
				}
			});
			i = 1;
		}
		return i;
	}

}
