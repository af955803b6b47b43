/*
 * Drives the app's screens and two of its services inside Robolectric, each test starting from the
 * signed-in state that signIn leaves in the preferences. A screen is built with
 * Robolectric.buildActivity, then its views are clicked or read. The next activity it starts is
 * read from the application's shadow queue, after the main looper has run what was posted.
 * Services are created directly and woken by a broadcast or a start command. Their results are
 * then polled with SignedIn.waitUntil, because they do not appear at once. The saved server
 * address is a loopback port with no listener, so no test here can reach a server.
 */
package com.dorlavia.office.key;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlavia.office.key.activities.AboutActivity;
import com.dorlavia.office.key.activities.DownloadFileManagerActivity;
import com.dorlavia.office.key.activities.LoginActivity;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.activities.SystemSettingActivity;
import com.dorlavia.office.key.activities.TwfFileInfoActivity;
import com.dorlavia.office.key.activities.UpdateOfflineTimeActivity;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.service.CheckAuthService;
import com.dorlavia.office.key.service.DownloadRecommdAppService;
import com.dorlavia.office.key.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens and services whose jobs need no server. */
@RunWith(HostRunner.class)
public class ScreensTest {

	/**
	 * Every screen and service below runs in this application, and its shadow is where started
	 * activities are queued for nextScreen and the assertions to read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every screen sees a saved sign-in for "alice", a passed device
	 * check and an existing home folder. Tests that need a signed-out user overwrite the login
	 * mark afterwards.
	 */
	@Before
	public void signIn() throws Exception {
		SignedIn.as(app, "alice");
	}

	@Test
	public void aSignedInUserStartsInTheFileList() {
		// nextScreen idles the main looper before reading the queue, so a start that the splash
		// screen posts during setup is already queued when it is read.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(DownloadFileManagerActivity.class.getName(), nextScreen());
	}

	@Test
	public void settingsOpenAboutWithTheAppsNameAndVersion() {
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_about).performClick();
		// The intent is read without idling the looper, so this test expects the click on the
		// about row to start AboutActivity at once.
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// The captured intent is handed to the new activity, so it sees exactly what the settings
		// screen sent.
		Activity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(app.getString(R.string.app_name), text(shown, R.id.tv_app_name));
		assertEquals("1.0", text(shown, R.id.tv_app_version));
	}

	@Test
	public void logoutFromSettingsLeadsToLogin() {
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.bt_logout).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen());
		// Logout must do more than open the login screen: it must also clear the login mark that
		// signIn set to true and finish the settings screen.
		assertFalse(PrefUtils.getLoginMark(app));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void offlineTimeShowsTheAllowedDays() {
		Activity shown = Robolectric.buildActivity(UpdateOfflineTimeActivity.class).setup().get();
		// SignedIn.as saved an authTime of "1440", and the screen is expected to fill the string
		// resource with "1" from it.
		assertEquals(app.getString(R.string.tv_set_update_auth_time, "1"), text(shown, R.id.tv_offline_time));
	}

	@Test
	public void twfFileInfoShowsTheFilesRights() {
		// The header is a comma-separated string held in a static field, so it outlives this test;
		// that is why the next test clears it itself. The asserts below tie fields to views: the
		// first field goes to the sending unit, 5400 is expected to show as "1.5", and 1499527921,
		// taken as seconds since the epoch, becomes the expiry date.
		MobileApplication.TwfFileInfo = "Sender,Receiver,3,1,3,5,5400,1499527921,1,1,0,1";
		Activity shown = Robolectric.buildActivity(TwfFileInfoActivity.class).setup().get();

		assertEquals("Sender", text(shown, R.id.tv_send_unit));
		assertTrue(checked(shown, R.id.cb_pwd_check) && checked(shown, R.id.cb_bind_mac));
		assertFalse(checked(shown, R.id.cb_bind_lock));
		assertEquals("1.5", text(shown, R.id.tv_use_time2));
		// The expected date uses the JVM's default time zone, so this holds only while the
		// activity formats the date in that same zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1499527921000L)),
				text(shown, R.id.tv_use_expiry_date));
		assertTrue(((RadioButton) shown.findViewById(R.id.is_net_validate)).isChecked());
		assertTrue(checked(shown, R.id.cb_permit_print) && checked(shown, R.id.cb_auto_delete));
		assertFalse(checked(shown, R.id.cb_permit_copy));
	}

	@Test
	public void twfFileInfoClosesWithoutAHeader() {
		MobileApplication.TwfFileInfo = null;
		// With no header, the activity is expected to finish itself during setup instead of
		// filling its views.
		assertTrue(Robolectric.buildActivity(TwfFileInfoActivity.class).setup().get().isFinishing());
	}

	@Test
	public void theAuthServiceSendsASignedOutUserToTheSplashScreen() throws Exception {
		// The login mark is cleared after signIn set it, so the check sees a signed-out user.
		PrefUtils.saveLoginMark(app, false);
		// Only create() is called, with no start command; the broadcast below is what triggers the
		// check.
		Robolectric.buildService(CheckAuthService.class).create();
		Intent check = new Intent("com.dorlavia.mobile.office.key.authservice.setting");
		check.putExtra("type", "checkAuth");
		app.sendBroadcast(check);

		// The start is not expected to happen at once, so the looper is idled in a loop until some
		// activity start is queued.
		SignedIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertEquals(SplashActivity.class.getName(), nextScreen());
	}

	@Test
	public void theUpdateServiceDownloadsTheApkAndOffersItsInstall() throws Exception {
		Intent download = new Intent(app, DownloadRecommdAppService.class);
		// Nothing listens on port 1 of loopback. The download is never actually run: the test only
		// inspects the request that the DownloadManager shadow records.
		download.putExtra(DownloadRecommdAppService.DOWNLOAD_URL, "http://127.0.0.1:1/handler/DownLoad.ashx");
		DownloadRecommdAppService service = Robolectric.buildService(DownloadRecommdAppService.class, download)
				.create().startCommand(0, 1).get();
		final DownloadManager downloads = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
		SignedIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(downloads).getRequestCount() == 1;
			}
		});
		// A query with no filter returns all enqueued downloads, and there is exactly one, so its
		// first row's id links the cursor to the shadow's request.
		Cursor enqueued = downloads.query(new DownloadManager.Query());
		enqueued.moveToFirst();
		long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals("http://127.0.0.1:1/handler/DownLoad.ashx", shadowOf(request).getUri().toString());

		// Marks the request successful and broadcasts completion with its id, as the system would.
		// The looper is then idled so the service's completion handling runs and starts the
		// install screen.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must carry a content URI, not a file URI, whose path ends in the
		// Downloads directory and KeyFile.apk.
		assertEquals("content", install.getData().getScheme());
		assertTrue(install.getData().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/KeyFile.apk"));
	}

	/**
	 * Idles the main looper first so that posted starts are queued, then returns the class name of
	 * the next started activity. It throws NullPointerException if nothing was started.
	 */
	private String nextScreen() {
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The view must be a TextView, or the cast throws ClassCastException; the same holds for
	 * checked with CheckBox.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}
}
