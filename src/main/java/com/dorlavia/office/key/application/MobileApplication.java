/*
 * Runs once at process start to fill static fields other code reads: the server root URL, app
 * name, version name and package, a device id, a phone number and the application context. It then
 * creates working folders on storage, configures the shared ImageLoader and initialises the crash
 * handler. mContext is set first because initIPConfig reads it.
 */
package com.dorlavia.office.key.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorlavia.office.key.exception.CrashHandler;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;

import java.io.File;

public class MobileApplication extends org.holoeverywhere.app.Application {

	/**
	 * Application context set at the start of onCreate; static so code without a Context can reach
	 * it.
	 */
	public static Context mContext;
	public static String deviceId;
	public static int APP_VERSION_CODE;
	public static String APP_VERSION_NAME;
	public static String APP_NAME;
	public static String APP_PACKAGE;

	public static String phoneNumber;
	/** Header fields of the TWF file being opened, read by TwfFileInfoActivity. */
	public static String TwfFileInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		initIPConfig();

		initAppVersion();
		initDeviceId();
		initFolders();
		initDWGFolders();
		MobileApplication.initImageLoader(getApplicationContext());

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	private void initDWGFolders() {
		Log.d("makefile", Environment.getExternalStorageState());
		// Folders are made only when external storage is mounted; otherwise nothing is created.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File sdCardDir = Environment.getExternalStorageDirectory();
			String sdpath = sdCardDir.getAbsolutePath();
			String filefolderpath = sdpath + "/" + "DwgViewer";
			String Fontspath = sdpath + "/" + "DwgViewer" + "/" + "Fonts";
			String Samplepath = sdpath + "/" + "DwgViewer" + "/" + "Samples";
			File Fontsfoder = new File(Fontspath);
			File Samplesfoder = new File(Samplepath);
			// If either folder is missing both are requested; mkdirs also makes the DwgViewer
			// parent and just returns false for a folder that exists.
			if (Fontsfoder.exists() && Samplesfoder.exists()) {

			} else {
				Fontsfoder.mkdirs();
				Samplesfoder.mkdirs();
			}

		}

	}

	private void initIPConfig() {
		// Read as ip, port and virtual directory, in that order, so the array needs at least three
		// entries.
		String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		String ip = ipconfigs[0];
		String port = ipconfigs[1];
		Constrants.VIR_DIR = ipconfigs[2];
		String http = PrefUtils.getHttpOrHttps(mContext);
		Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/"
				+ Constrants.VIR_DIR;
		Log.d("SplashActivity", "Constrants.ROOT_URL:" + Constrants.ROOT_URL);
	}

	private void initFolders() {
		File transformFolder = new File(FileUtils.genalTransformFodule());
		if (!transformFolder.exists()) {
			transformFolder.mkdirs();
		}

		File logFolder = new File(FileUtils.genalLogFileFodule());
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}

		File setupFolder = FileUtils
				.genalSetupFodule(getApplicationContext());
		// mkdir makes only the last level, so this folder's parent must already exist; the two
		// folders above use mkdirs.
		if (!setupFolder.exists()) {
			setupFolder.mkdir();
		}
	}

	private void initAppVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			APP_NAME = getString(pi.applicationInfo.labelRes);
			APP_VERSION_NAME = StringUtils.propString(pi.versionName, "1.0");
			APP_PACKAGE = pi.packageName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initDeviceId() {
		TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			deviceId = genarelAndroidId();

			Log.i(MobileApplication.class.getSimpleName(), "deviceId:"
					+ deviceId);

			// Fall back to the Wi-Fi MAC address when no Android ID is available
			if (deviceId == null) {
				deviceId = wm.getConnectionInfo().getMacAddress();
				if (deviceId != null)
					deviceId = deviceId.replaceAll(":", "");
			}
			phoneNumber = telephonemanage.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String genarelAndroidId() {
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Static so it can be called with any Context; builds one configuration and hands it to the
	 * ImageLoader singleton.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"KeyFile/Cache");
		Log.d("cacheDir", cacheDir.getPath());

		// Three loader threads at NORM_PRIORITY - 2, LIFO so the latest request loads first,
		// MD5-named disk cache files with no size limit, and one cached size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

}
