/*
 * Holds one flag, read once from the OS API level when the class loads.
 */
package com.dorlavia.office.key.utils;

import android.os.Build;

public class VersionUtils {

	/** Android 4.0 (API 14) or newer. */
	public static boolean is4x = Build.VERSION.SDK_INT >= 14;
}
