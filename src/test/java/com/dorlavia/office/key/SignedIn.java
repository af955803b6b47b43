/*
 * Prepares app preferences for tests and waits on asynchronous work. pointAtNoServer saves a
 * loopback address with no listener. as builds a full signed-in state on top of it and creates the
 * user's folder. authorised stamps a device check with the current time and sets the login mark.
 * waitUntil polls a condition while running the main looper.
 */
package com.dorlavia.office.key;

import android.content.Context;

import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.PrefUtils;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the app's screens start from in these tests, beside the storage TestMobileApplication mounts:
 * its server settings pointed at a loopback port nothing listens on (the jobs tested here need no server),
 * and, for the screens behind the sign-in, the state a sign-in and device check leave in the app's preferences.
 */
public class SignedIn {

	public static void pointAtNoServer(Context context) throws Exception {
		// Binding port 0 lets the system pick a free port. Closing the socket at once leaves that
		// port with no listener, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		PrefUtils.saveIpPortConfig(context, "127.0.0.1", String.valueOf(port), "intekey");
	}

	/** Returns the user's own folder, the root of the file list. */
	public static File as(Context context, String userName) throws Exception {
		pointAtNoServer(context);
		PrefUtils.saveLoginStatu(context, userName, "pwd", "0", "", true, true, userName);
		DeviceCheckStatu status = new DeviceCheckStatu();
		// These two values are what ScreensTest's offline-time screen reads back, expecting "1"
		// from the authTime of 1440.
		status.authResult = "1";
		status.authTime = "1440";
		authorised(context, status);
		File home = new File(FileUtils.getDownloadFileFodule(userName));
		// Makes sure the file list's root exists before any download. mkdirs returns false when
		// the folder already exists, and that result is ignored.
		home.mkdirs();
		return home;
	}

	/** Saves status as the device check that has just passed (server time now) and marks the user signed in. */
	public static void authorised(Context context, DeviceCheckStatu status) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time is written as wall-clock time in GMT+8, whatever the JVM's default zone is.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		status.systemTime = format.format(new Date());
		PrefUtils.saveDeviceAuthStatu(context, status);
		PrefUtils.saveLoginMark(context, true);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds from the first call. The condition is checked before each
		// round, so one that already holds returns at once. Each round idles the main looper so
		// posted callbacks run, then sleeps 20 ms so background threads can move on.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
