/*
 * Each test starts KeyServer from stubs/keyserver on a free port, with extra property lines, and
 * points the app's saved address and http scheme at it. It then drives the login, device
 * application, password change or server settings screen by filling in fields and clicking.
 * Requests finish later, so results are awaited by polling. await idles the main looper every 50
 * ms for up to 400 rounds, checking a toast, a showing dialog's text or a preference. The server
 * is stopped after each test.
 */
package com.dorlavia.office.key.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.UserInfo;
import com.dorlavia.office.key.utils.Constrants;
import com.dorlavia.office.key.utils.DataUtils;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;
import com.dorlavia.office.key.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import keyserver.KeyServer;

import org.holoeverywhere.app.AlertDialog;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the document-security server, run through the app's screens and DataUtils
 * against the stand-in (stubs/keyserver) on a free loopback port, with the app pointed at it by its
 * own server settings.
 */
@RunWith(HostRunner.class)
public class ServerJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private KeyServer server;

	/** Starts the stand-in on the shipped data, with the given lines added, and points the app at it. */
	private void serve(String... lines) throws Exception {
		// Each call gets a fresh folder. The added lines are appended after the shipped data, and
		// the watermark image is copied next to it.
		File dir = tmp.newFolder();
		File data = new File(dir, "keyserver.properties");
		String shipped = new String(Files.readAllBytes(new File("stubs/keyserver/keyserver.properties").toPath()),
				StandardCharsets.UTF_8);
		Files.write(data.toPath(), (shipped + "\n" + String.join("\n", lines)).getBytes(StandardCharsets.UTF_8));
		Files.copy(new File("stubs/keyserver/watermark.png").toPath(), new File(dir, "watermark.png").toPath());
		// Port 0 lets the server take a free port, which server.port() reads back.
		server = KeyServer.start(0, data);
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(server.port()), "intekey");
		PrefUtils.setHttpOrHttps(app, "http");
		// Called after the address and scheme are saved, so it reads the new ones.
		WebUtils.initIPConfig(app);
	}

	@After
	public void stopServer() {
		// server stays null when a test never called serve, or when serve failed before the start.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void signsInWithTheUsersOfTheServer() throws Exception {
		serve();
		// the row saved under a server with more domains: one past the header and the two offered
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("domainindex", 3).commit();
		// A wrong password must give the error toast, and bob's login must give the error_5
		// dialog. Only the third attempt, with remember-password off, succeeds.
		login("sa", "wrong");
		await(toastIs(R.string.msg_login_error));

		login("bob", "bob123");
		await(dialogShows(R.string.msg_login_error_5));

		login("sa", "sa1234", false);
		// UserName holds the display name "Administrator", while loginname keeps "sa". Autologin
		// must be on even though remember-password was left unchecked.
		await(prefIs("UserName", "Administrator"));
		assertEquals("sa", pref("loginname"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autologin", false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rememberpwd", true));
	}

	@Test
	public void aRequiredDomainKeepsTheOneSavedBefore() throws Exception {
		serve("strcheck=1", "user.alice.domain=branch");
		// With strcheck=1, alice's login must succeed, using the domain index 2 saved before.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("domainindex", 2).commit();
		login("alice", "alice123");
		await(prefIs("UserName", "Alice"));
	}

	@Test
	public void aRequiredDomainWithNoneListedStillLetsTheAdministratorIn() throws Exception {
		// strcheck=1 with an empty strdomain list must not block sa.
		serve("strcheck=1", "strdomain=");
		login("sa", "sa1234");
		await(prefIs("UserName", "Administrator"));
	}

	@Test
	public void deviceApplicationWaitsForTheAdministrator() throws Exception {
		serve();
		login("sa", "sa1234");
		sendApplication();
		await(toastIs(R.string.msg_login_apply_check_success));
		// Without autocheck, the application is stored, but the server's device check still
		// answers "0".
		assertEquals("0", DataUtils.searchDeviceCheckStatu().authResult);
	}

	@Test
	public void grantedDeviceDownloadsSetupDllAndEntersTheApp() throws Exception {
		// autocheck=1 makes the server grant the device. The error_3 dialog's positive button then
		// leads into the file list, and setup.dll is written into the app's setup folder.
		serve("autocheck=1");
		LoginActivity login = login("sa", "sa1234");
		sendApplication();
		await(dialogShows(R.string.msg_login_error_3));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the start posted by the dialog's click is queued before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(DownloadFileManagerActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String setup = new String(Files.readAllBytes(new File(FileUtils.genalSetupFodule(app), "setup.dll").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(setup, setup.contains("curKeyId=3\n") && setup.contains("key.5=34ff93e2dd0c243133e4dcebeb452e30"));
		assertTrue("the data file's trial installation stays a trial", Constrants.isTrialVersion);
	}

	@Test
	public void changesThePasswordInTheSignedInSession() throws Exception {
		serve();
		// The session is opened through DataUtils, not the login screen. The saved login status
		// gives the change screen its old password.
		DataUtils.loginSystem("alice", "alice123", "0", "");
		PrefUtils.saveLoginStatu(app, "alice", "alice123", "0", "", true, true, "Alice");
		changePassword("alice123", "newpass1");
		await(prefIs("loginpwd", "newpass1"));
		DataUtils.loginSystem("alice", "newpass1", "0", "");
		assertEquals("1", UserInfo.getInstance().getSuccess());
	}

	@Test
	public void passwordChangeWithoutSessionIsRefused() throws Exception {
		serve();
		// No loginSystem call is made, so there is no session. The change is refused with the
		// network-error toast, and the old password still signs in.
		PrefUtils.saveLoginStatu(app, "alice", "alice123", "0", "", true, true, "Alice");
		changePassword("alice123", "newpass1");
		await(toastIs(R.string.msg_login_network_error));
		DataUtils.loginSystem("alice", "alice123", "0", "");
		assertEquals("1", UserInfo.getInstance().getSuccess());
	}

	@Test
	public void serverCheckKeepsOnlyAnAddressThatAnswers() throws Exception {
		serve();
		// The saved directory "elsewhere" does not answer, so the check fails and VIR_DIR keeps
		// that value.
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(server.port()), "elsewhere");
		Set_ServerSetActivity set = Robolectric.buildActivity(Set_ServerSetActivity.class).setup().get();
		set.findViewById(R.id.ipsure).performClick();
		await(toastIs(R.string.msg_connect_server_error));
		assertEquals("elsewhere", pref("VIR_DIR"));

		// https against the http server: refused the same way, not left waiting
		ShadowToast.reset();
		((TextView) set.findViewById(R.id.et_dirset)).setText("InteKEY");
		// The port is typed after the scheme button is clicked, so the field holds the server's
		// port whatever the click did to it.
		set.findViewById(R.id.rb_https).performClick();
		((TextView) set.findViewById(R.id.et_portset)).setText(String.valueOf(server.port()));
		set.findViewById(R.id.ipsure).performClick();
		await(toastIs(R.string.msg_connect_server_error));
		// After the failed https attempt, the saved scheme stays http.
		assertEquals("http", PrefUtils.getHttpOrHttps(app));

		set.findViewById(R.id.rb_http).performClick();
		((TextView) set.findViewById(R.id.et_portset)).setText(String.valueOf(server.port()));
		set.findViewById(R.id.ipsure).performClick();
		await(prefIs("VIR_DIR", "InteKEY"));
		// On success the screen saves the directory and androidflowversion "1.0", then starts the
		// login screen.
		assertEquals("1.0", pref("androidflowversion"));
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anErrorReplyIsReadWholeWhereACharacterSpansTwoReads() {
		// 3-byte characters: the 1024-byte reads split one of them
		String body = new String(new char[1000]).replace('\0', '\u6587');
		// 1000 copies of U+6587 take 3 bytes each in UTF-8, 3000 bytes in all. Since 1024 = 341 ×
		// 3 + 1, the first read ends one byte into the 342nd character.
		assertEquals(body, StringUtils.retrieveContent(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
	}

	private LoginActivity login(String name, String password) {
		return login(name, password, true);
	}

	private LoginActivity login(String name, String password, boolean rememberPassword) {
		// SpVerify carries the software info, as the screen expects when it is started.
		Intent intent = new Intent(app, LoginActivity.class).putExtra("SpVerify", DataUtils.retrieveSoftwareInfo());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText(name);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_rememberpwd)).setChecked(rememberPassword);
		// The screen is returned without waiting, and callers await the outcome themselves.
		login.findViewById(R.id.bt_confirm).performClick();
		return login;
	}

	/** Fills in the application dialog the login screen shows for a device the server does not know. */
	private void sendApplication() throws Exception {
		// Waits until the latest dialog is showing and holds the reason field, which tells the
		// application dialog apart from any other dialog.
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.et_apply_reason) != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_apply_reason)).setText("phone of " + MobileApplication.deviceId);
		// The reason names MobileApplication.deviceId, and the positive button sends the
		// application.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void changePassword(String oldPassword, String newPassword) {
		Set_ModifyPwdActivity modify = Robolectric.buildActivity(Set_ModifyPwdActivity.class).setup().get();
		((TextView) modify.findViewById(R.id.old_pwd)).setText(oldPassword);
		((TextView) modify.findViewById(R.id.new_pwd)).setText(newPassword);
		((TextView) modify.findViewById(R.id.again_pwd)).setText(newPassword);
		// The new password is typed twice, so the screen's match check passes.
		modify.findViewById(R.id.pwdsure).performClick();
	}

	private String pref(String key) {
		// A missing key reads as "", so prefIs on an absent key is false for any non-empty value.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
	}

	private Callable<Boolean> prefIs(final String key, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(pref(key));
			}
		};
	}

	private Callable<Boolean> toastIs(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Toast toast = ShadowToast.getLatestToast();
				// The toast's text is searched in every TextView of its view, with contains rather
				// than equals, so a custom toast layout still matches.
				return toast != null && texts(toast.getView()).contains(app.getString(text));
			}
		};
	}

	private Callable<Boolean> dialogShows(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(app.getString(text));
			}
		};
	}

	/**
	 * Collects every TextView's text depth-first, one per line. A view that is both a TextView and
	 * a ViewGroup adds its own text and its children's.
	 */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Runs the main looper while the screens' tasks talk to the server, until done holds. */
	private static void await(Callable<Boolean> done) throws Exception {
		// 400 rounds of 50 ms sleep come to about 20 seconds plus idle time. The condition is
		// checked before each round, so one that already holds returns at once.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 400);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
