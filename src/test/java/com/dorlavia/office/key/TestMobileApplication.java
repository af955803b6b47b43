package com.dorlavia.office.key;

import com.dorlavia.office.key.application.MobileApplication;

/**
 * The app's own application, for Robolectric: org.holoeverywhere.LayoutInflater's static block asks
 * for Package objects that Android's boot loader makes on demand and the JVM makes only once a class
 * of the package was loaded, so one class of each is loaded (not initialised) first.
 */
public class TestMobileApplication extends MobileApplication {
	static {
		String[] oneClassPerPackage = { "android.webkit.WebView", "android.view.View",
				"android.widget.TextView", "android.support.v4.view.ViewPager",
				"org.holoeverywhere.widget.EditText" };
		for (String name : oneClassPerPackage) {
			try {
				Class.forName(name, false, TestMobileApplication.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
