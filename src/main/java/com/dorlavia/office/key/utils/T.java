/*
 * Shows short or long toasts from any thread by running the toast on the main thread.
 */
package com.dorlavia.office.key.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast helpers. They may be called off the UI thread and with the application context
 * (KeyFileTwf, CCallJavaUtils), so the toast is always shown from the main looper.
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final CharSequence message, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		};
		// myLooper is null on a thread without a looper, so such callers take the post branch; on
		// the main thread the toast shows at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			// Posting keeps the context and the message alive until the main thread runs the
			// toast.
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}
}
