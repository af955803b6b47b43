/*
 * Runs the launch gate before the app's main screens. If the stored isAuthUser flag is set and no
 * file came in the intent, checkNetwork goes straight to the file list. Otherwise it checks
 * connectivity and the stored port and URL. A background thread in checkUpdate then copies bundled
 * raw resources to external storage, fetches the software info and picks the next step. Every
 * later step is posted as a message code to mHandler, which runs on the main thread and either
 * shows a dialog or starts LoginActivity or DownloadFileManagerActivity. While a dialog is up,
 * isShowDialog blocks enterLogin and the onResume recheck.
 */
package com.dorlavia.office.key.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.model.SpVerify;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.PackageUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.WebUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class SplashActivity extends BaseActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private RelativeLayout _rlLoading;
	private boolean autoLogon = false;
	public SharedPreferences sp;
	private SpVerify spVerify;
	private String ip, port;
	/**
	 * checkNetwork sets networkArivable, and only the worker thread in checkUpdate sets network_ok
	 * and shouldUpdate. All three are true only after the update dialog has been triggered, so a
	 * later onResume goes to login instead of checking again.
	 */
	private boolean networkArivable = false;
	private boolean shouldUpdate = false;
	private boolean network_ok = false;

	/**
	 * Message codes switched on by mHandler's callback. They are public, and mHandler is handed to
	 * the AlertUtils dialogs.
	 */
	public static final int CHECK_NETWORK_MASK = 8192 + 1;
	public static final int NETWORK_ERROR = 8192 + 2;
	public static final int LOGIN = 8192 + 3;
	public static final int SHOW_CONFIG_DIALOG = 8192 + 4;
	public static final int CHECK_SERVER_ARIVABLE = 8192 + 5;
	public static final int EXIT_APP = 8192 + 6;
	public static final int UPDATE_SOFTWIRE = 8192 + 7;
	public static final int DIALOG_DISSMISS = 8192 + 8;
	public static final int LOGIN_CHECK = 8192 + 9;

	/**
	 * The file passed in the launching intent under "file", or null when none was passed; with
	 * null, an authorised user skips login.
	 */
	private File targetFile;

	/**
	 * Set whenever a dialog is shown and cleared only by DIALOG_DISSMISS. It stops onResume from
	 * rerunning checkNetwork and stops enterLogin from leaving while a dialog is open.
	 */
	private boolean isShowDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_screen);

		// Must come before onResume's checkNetwork, which validates the ip, port and ROOT_URL this
		// fills in.
		initIPConfig();

		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		autoLogon = sp.getBoolean("autologin", false);
		targetFile = (File) getIntent().getSerializableExtra("file");
	}

	private void initIPConfig() {
		String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		ip = ipconfigs[0];
		port = ipconfigs[1];
		Constrants.VIR_DIR = ipconfigs[2];
		String http = PrefUtils.getHttpOrHttps(mContext);
		Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/"
				+ Constrants.VIR_DIR;
		Log.d(TAG, "current root_url:" + Constrants.ROOT_URL);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume always takes the checkNetwork branch. The direct login branch needs a
		// finished checkUpdate that found an update.
		if (networkArivable && network_ok && shouldUpdate) {
			enterLogin();
		} else if (!isShowDialog) {
			checkNetwork();
		}
	}

	/**
	 * 启动画面显示动画
	 */
	private void renderSplashScreen() {
		_rlLoading = (RelativeLayout) this.findViewById(R.id.rl_splash_root);
		// Fades the root layout from 40% to full opacity over 2000 ms, then posts
		// CHECK_NETWORK_MASK so the network check starts after the animation.
		Animation fadeInAnim = new AlphaAnimation(0.4f, 1.0f);
		fadeInAnim.setDuration(2000);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(CHECK_NETWORK_MASK);
			}
		});
		_rlLoading.startAnimation(fadeInAnim);
	}

	/**
	 * 检查网络通讯状态，如果网络可用，检查ip地址，端口号是否合法
	 * 合法正常进入升级流程，不合法弹出设置对话框，如果网络不可用，弹出设置网络对话框
	 */
	private void checkNetwork() {
		boolean isAuthUser = sp.getBoolean("isAuthUser", false);
		// An authorised user opening the app without a file skips every network and server check.
		if (isAuthUser && targetFile == null) {
			enterMain();
		} else {
			if (WebUtils.checkIfNetworkIsAvailable(mContext)) {
				networkArivable = true;
				if (validateIPAndPort(ip, port, Constrants.ROOT_URL)) {
					mHandler.sendEmptyMessage(CHECK_SERVER_ARIVABLE);
				} else {
					mHandler.sendEmptyMessage(SHOW_CONFIG_DIALOG);
				}
			} else {
				networkArivable = false;
				// The flag keeps onResume from stacking a second check while the network-settings
				// dialog is open.
				isShowDialog = true;
				AlertUtils.showNetworkState(mContext, mHandler);
			}
		}

	}

	private boolean validateIPAndPort(String ip, String port, String root) {
		boolean result = true;
		// The length and digit tests run first, so short-circuiting keeps parseInt away from empty,
		// over-long or non-numeric strings. "65536" passes them but fails the range test. Both checks
		// always run, so both toasts can show.
		if ((port.length() == 0) || (port.length() > 5) || !port.matches("[0-9]+")
				|| (Integer.parseInt(port) > 65535)) {
			result = false;
			Toast.makeText(this.getApplicationContext(),
					getString(R.string.port_is_error), Toast.LENGTH_SHORT)
					.show();
		}
		if (root.contains(" ")) {
			result = false;
			Toast.makeText(this.getApplicationContext(),
					getString(R.string.contain_space), Toast.LENGTH_SHORT)
					.show();
		}
		return result;
	}

	/**
	 * The fetch and file copying run on a new thread. Results reach the UI only as messages posted
	 * to mHandler, so no view is touched from this thread.
	 */
	private void checkUpdate() {

		new Thread() {
			@Override
			public void run() {
				try {
					// Re-reads the stored address, so values saved in the config dialog since
					// onCreate are used for this fetch.
					initIPConfig();
					String fileDir = Environment.getExternalStorageDirectory()
							+ File.separator
							+ "DwgViewer";
					// Resources are copied before the fetch, so they are on disk whichever screen
					// follows.
					copyResToSDcard(mContext, fileDir);
					spVerify = DataUtils.retrieveSoftwareInfo();
					if (spVerify != null) {
						// "0" marks a trial and "1" a full version; any other value leaves
						// Constrants.isTrialVersion as it was.
						if ("0".equalsIgnoreCase(spVerify.trial)) {
							Constrants.isTrialVersion = true;
						} else if ("1".equalsIgnoreCase(spVerify.trial)) {
							Constrants.isTrialVersion = false;
						}
						SpVerify lastVerify = PrefUtils.loadSplashSpVerify(mContext);
						// Forces login only when a non-empty strcheck was stored earlier and the
						// server's value differs; the new value is saved first. With nothing
						// stored yet, the flow continues to the version check without saving.
						if(lastVerify!=null&&!"".equalsIgnoreCase(lastVerify.strcheck)&&!lastVerify.strcheck.equalsIgnoreCase(spVerify.strcheck)){
							PrefUtils.saveSplashSpVerify(mContext,spVerify);
							mHandler.sendEmptyMessage(SplashActivity.LOGIN_CHECK);
						}else{
							network_ok = true;
							// A newer server version shows the update dialog; otherwise login
							// proceeds directly.
							if (PackageUtils.needUpdate(
									spVerify.androidflowversion,
									MobileApplication.APP_VERSION_NAME)) {
								shouldUpdate = true;
								mHandler.sendEmptyMessage(UPDATE_SOFTWIRE);
	
							} else {
								mHandler.sendEmptyMessage(LOGIN);
							}
						}
					} else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}

		}.start();

	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity. Returning false
	 * lets the Handler's own handleMessage run after the callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NETWORK_MASK:
				checkNetwork();
				break;

			case NETWORK_ERROR:
				Toast.makeText(mContext, getString(R.string.msg_connect_server_error), Toast.LENGTH_SHORT).show();;
				isShowDialog = true;
				AlertUtils.showNetworkConfig(mContext, mHandler);
				break;
			case CHECK_SERVER_ARIVABLE:
				checkUpdate();
				break;
			case SHOW_CONFIG_DIALOG:
				isShowDialog = true;
				AlertUtils.showNetworkConfig(mContext, mHandler);
				break;
			case UPDATE_SOFTWIRE:
				isShowDialog = true;
				AlertUtils.showUpdateDialog((FragmentActivity) mContext,
						mHandler);
				break;
			case LOGIN:
				enterLogin();
				break;
			case LOGIN_CHECK:
				enterLoginWithStrCheck();
				break;
			// Clearing the flag lets enterLogin and the next onResume proceed again.
			case DIALOG_DISSMISS:
				isShowDialog = false;
				break;
			case EXIT_APP:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			default:
				break;
			}

			return false;
		}
	});

	/**
	 * Used by mHandler's callback only when messages arrive, after construction has set it.
	 */
	Context mContext = SplashActivity.this;

	/**
	 * Loads stored credentials. spVerify's strcheck overrides domainCheck when it is "0" or "1",
	 * so spVerify must be non-null. It then logs in synchronously and reads the status from
	 * UserInfo: "1" opens the file list on the UI thread, any other number posts LOGIN, and a null
	 * or empty status shows a toast and calls enterLogin.
	 */
	private void autoLoginTask() {
		String username = sp.getString("loginname", "");
		String password = sp.getString("loginpwd", "");
		String domainCheck = sp.getString("domaincheck", "");
		if ("0".equalsIgnoreCase(spVerify.strcheck)) {
			domainCheck = "0";
		} else if ("1".equalsIgnoreCase(spVerify.strcheck)) {
			domainCheck = "1";
		} else if ("2".equalsIgnoreCase(spVerify.strcheck)) {
		}
		String domainName = sp.getString("domainname", "");
		boolean autoLogin = sp.getBoolean("autologin", true);
		Constrants.autoLogin = autoLogin;
		UserInfo.getInstance().setLoginUserName(username);
		UserInfo.getInstance().setLoginPassword(password);
		UserInfo.getInstance().setDomainCheck(domainCheck);
		UserInfo.getInstance().setDomainName(domainName);
		DataUtils.loginSystem(username, password, domainCheck, domainName);
		String loginStatu = UserInfo.getInstance().getSuccess();
		if (loginStatu != null && !"".equalsIgnoreCase(loginStatu)) {
			// A non-numeric status throws NumberFormatException out of this method.
			int loginMsg = Integer.parseInt(loginStatu);
			switch (loginMsg) {
			case 1:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(mContext,
								DownloadFileManagerActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(
								R.anim.fragment_slide_right_enter,
								R.anim.fragment_slide_left_exit);
					}
				});

				break;

			case -1:
				mHandler.sendEmptyMessage(LOGIN);
				break;
			default:
				mHandler.sendEmptyMessage(LOGIN);

				break;
			}
		} else {
			Toast.makeText(mContext, getString(R.string.msg_login_error_1),Toast.LENGTH_SHORT).show();;
			enterLogin();
		}
	}

	/**
	 * Does nothing while a dialog is shown. Before opening LoginActivity, it clears the saved
	 * login mark and forwards the target file and fetched software info.
	 */
	private void enterLogin() {
		if (!isShowDialog) {
			boolean isAuthUser = sp.getBoolean("isAuthUser", false);
			if (isAuthUser && targetFile == null) {
				enterMain();
			} else {
				PrefUtils.saveLoginMark(getApplicationContext(), false);
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("file", targetFile);
				intent.putExtra("SpVerify", spVerify);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_left_exit);
			}
		}
	}
	/**
	 * Same as the login branch of enterLogin, but it ignores isShowDialog and isAuthUser, so a
	 * changed strcheck always forces a fresh login.
	 */
	private void enterLoginWithStrCheck(){
		PrefUtils.saveLoginMark(getApplicationContext(), false);
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("file", targetFile);
		intent.putExtra("SpVerify", spVerify);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Finishes the splash, so back from the file list does not return here.
	 */
	private void enterMain() {
		Intent intent = new Intent(mContext, DownloadFileManagerActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Skips all copying when adinit.dat exists and the Fonts folder holds at least six entries;
	 * that test uses the fixed DwgViewer path checkUpdate passes as fileDir. Otherwise every raw
	 * resource is copied by name: "adinit" to adinit.dat at the root, names starting "sim" to
	 * Fonts as .ttf, names starting "sample" to Samples as .dwg, and everything else to Fonts as
	 * .shx. For example, "sim1" becomes fileDir/Fonts/sim1.ttf.
	 */
	public void copyResToSDcard(Context context, String fileDir) {
		File adinit = new File(Environment.getExternalStorageDirectory(),
				"DwgViewer" + File.separator + "adinit.dat");
		File fontFolder = new File(Environment.getExternalStorageDirectory(),
				"DwgViewer" + File.separator + "Fonts");
		if (adinit.exists() && fontFolder.exists()
				&& fontFolder.listFiles().length >= 6) {
			return;
		}
		Log.d(TAG, "");
		// Reflection over R.raw lists every raw resource name, and getIdentifier turns each name
		// back into its id.
		Field[] raw = R.raw.class.getFields();
		for (Field field : raw) {
			try {
				String resname = field.getName();
				int id = context.getResources().getIdentifier(resname, "raw",
						context.getPackageName());
				String fullname = null;
				if (resname.equals("adinit")) {
					fullname = fileDir + "/" + resname + ".dat";
				} else {
					if (resname.startsWith("sim")) {
						fullname = fileDir + "/" + "Fonts" + "/" + resname
								+ ".ttf";
					} else if(resname.startsWith("sample")){
						fullname = fileDir + "/" + "Samples" + "/" + resname
								+ ".dwg";
					}else{
						fullname = fileDir + "/" + "Fonts" + "/" + resname
								+ ".shx";
					}
				}
				// The folder is created when missing; any other failure is caught below and skips
				// only that file.
				new File(fullname).getParentFile().mkdirs();
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(new File(fullname)));
				BufferedInputStream in = new BufferedInputStream(
						context.getResources().openRawResource(id));
				byte[] buff = new byte[20480];
				int len;
				// Copies in 20480-byte chunks until read reports end of stream with -1.
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
