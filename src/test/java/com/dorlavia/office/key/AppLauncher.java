/*
 * Drives the real app for a fixed time inside the Robolectric host. It takes each activity the app
 * asks to start and builds it itself, since nothing else starts it here. Each pass of the main
 * loop idles the main looper and reports new toasts and dialogs, then either sleeps or shows the
 * next screen. The login and dialog steps act on whatever screen or dialog that pass found.
 */
package com.dorlavia.office.key;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.office.key.activities.LoginActivity;
import com.dorlavia.office.key.activities.StartActivity;
import com.dorlavia.office.key.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric is the Android host. Points the app at a server
 * through its own server settings (-Dserver.ip, -Dserver.port, -Dserver.dir, -Dserver.scheme),
 * starts StartActivity, runs the main looper, and for each screen that comes up prints its activity
 * and visible texts and writes a PNG of it under target/screens. With -Dlogin.name and
 * -Dlogin.password it types them into the login screen and taps its button, as a person would;
 * with -Dapply.reason it types that reason into the device application and confirms each dialog.
 * Not a test: surefire runs it only when named (see README).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Written before StartActivity is built so that its first reads see this server; each
		// setting falls back to a local default.
		PrefUtils.saveIpPortConfig(app, System.getProperty("server.ip", "127.0.0.1"),
				System.getProperty("server.port", "8090"), System.getProperty("server.dir", "intekey"));
		PrefUtils.setHttpOrHttps(app, System.getProperty("server.scheme", "http"));
		// How long the loop runs: 20 seconds unless launch.seconds is set.
		long seconds = Long.getLong("launch.seconds", 20);
		File out = new File("target/screens");
		out.mkdirs();

		Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
		List<Activity> shown = new ArrayList<Activity>();
		long end = System.currentTimeMillis() + seconds * 1000;
		android.widget.Toast toast = null;
		android.app.Dialog dialog = null;
		while (System.currentTimeMillis() < end) {
			// Runs whatever the app has posted to the main thread, such as callbacks from its
			// network work, before anything is inspected.
			ShadowLooper.idleMainLooper();
			// Toasts are compared by identity so each one is printed once; a toast with a custom
			// view has no text of its own, so its view's texts are read instead.
			if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				StringBuilder text = new StringBuilder();
				if (ShadowToast.getTextOfLatestToast() != null) {
					text.append(ShadowToast.getTextOfLatestToast());
				} else {
					collectTexts(toast.getView(), text);
				}
				System.out.println("toast: " + text);
			}
			// While no dialog has appeared both sides are null, so isShowing is never reached; a
			// new dialog counts only once it is showing.
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = ShadowDialog.getLatestDialog();
				show("dialog", dialog.getWindow().getDecorView(), new File(out, "dialog-" + (shown.size()) + ".png"));
				// Only this dialog class offers getButton; the reason field is filled only where
				// the dialog has one, but the positive button is pressed either way.
				if (System.getProperty("apply.reason") != null && dialog instanceof org.holoeverywhere.app.AlertDialog) {
					TextView reason = (TextView) dialog.findViewById(R.id.et_apply_reason);
					if (reason != null) {
						reason.setText(System.getProperty("apply.reason"));
					}
					((org.holoeverywhere.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			// Takes the oldest start request off the queue; null means the app has asked for no
			// new screen yet, so the loop waits 200 ms to let background work advance.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(200);
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// Built from the request's own intent so its extras reach the new screen; the looper
			// is idled again so posted setup is done before the capture.
			current = Robolectric.buildActivity(type, next).setup().get();
			ShadowLooper.idleMainLooper();
			shown.add(current);
			show(current, new File(out, shown.size() + "-" + type.getSimpleName() + ".png"));
			// The password defaults to empty when only the name is given.
			if (current instanceof LoginActivity && System.getProperty("login.name") != null) {
				((TextView) current.findViewById(R.id.et_username)).setText(System.getProperty("login.name"));
				((TextView) current.findViewById(R.id.et_password)).setText(System.getProperty("login.password", ""));
				current.findViewById(R.id.bt_confirm).performClick();
			}
		}
		// Captures the final screen unless it is the one just captured; if no screen was ever
		// started, that is StartActivity itself.
		if (shown.isEmpty() || shown.get(shown.size() - 1) != current) {
			show(current, new File(out, "last-" + current.getClass().getSimpleName() + ".png"));
		}
	}

	private static void show(Activity activity, File png) throws Exception {
		show("screen: " + activity.getClass().getName(), activity.getWindow().getDecorView(), png);
	}

	private static void show(String title, View root, File png) throws Exception {
		// Measures and lays out the tree at a fixed 720 by 1280, since nothing here gives it a
		// window size, and the bitmap is drawn at that same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(title + texts);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("  -> " + png.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view hides its whole subtree, so recursion stops there; each
		// visible text view, buttons included, adds one line, depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
