/*
 * The application class used under Robolectric. Its static block loads one class of each listed
 * package, without initialising it, when this class is first loaded. Its onCreate mounts external
 * storage before the app's own onCreate runs.
 */
package com.dorlavia.office.key;

import android.os.Environment;

import com.dorlavia.office.key.application.MobileApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own application, for Robolectric: org.holoeverywhere.LayoutInflater's static block asks
 * for Package objects that Android's boot loader makes on demand and the JVM makes only once a class
 * of the package was loaded, so one class of each is loaded (not initialised) first. External
 * storage is mounted, as on a device, before the app makes its folders there.
 */
public class TestMobileApplication extends MobileApplication {
	static {
		String[] oneClassPerPackage = { "android.webkit.WebView", "android.view.View",
				"android.widget.TextView", "android.support.v4.view.ViewPager",
				"org.holoeverywhere.widget.EditText" };
		for (String name : oneClassPerPackage) {
			try {
				// false as the initialise argument keeps these classes' static initialisers from
				// running, because only the load is needed. A missing class makes loading this
				// application class fail with IllegalStateException.
				Class.forName(name, false, TestMobileApplication.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// super.onCreate() comes second because that is where the app makes its folders, so
		// storage must already be mounted.
		super.onCreate();
	}
}
