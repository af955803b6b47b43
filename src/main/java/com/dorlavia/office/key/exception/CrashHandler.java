/*
 * Records uncaught exceptions to a timestamped file and then passes them on. init installs the
 * single instance as the process-wide default handler and keeps the previous one, so the normal
 * crash path still runs afterward.
 */
package com.dorlavia.office.key.exception;

import android.content.Context;
import android.util.Log;

import com.dorlavia.office.key.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: writes each uncaught exception to the log folder, then hands it to the former handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Saved before replacing it, so uncaughtException can chain to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
		try {
			// The log folder must already exist; if writing fails, the error goes to logcat and
			// the exception is still passed on.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(
					FileUtils.genalLogFileFodule(), "crash-" + time + ".log")));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "cannot write crash log", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
