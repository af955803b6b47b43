/*
 * Runs the app's launch path under Robolectric. StartActivity must finish and start
 * SplashActivity, and the splash screen, built from that same intent, must inflate its root
 * layout. The other tests check the splash screen's start-up work: it rejects a badly formed saved
 * port, and, with no server configured, it copies the CAD fonts and a sample drawing into a
 * DwgViewer folder deleted just before.
 */
package com.dorlavia.office.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.SignedIn;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(HostRunner.class)
public class StartActivityTest {

	@Test
	public void launcherHandsOnToTheSplashScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The launcher must already be finishing once setup returns.
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

		// Building the splash screen from the captured intent runs it as the launcher started it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		assertNotNull(splash.findViewById(R.id.rl_splash_root));
	}

	@Test
	public void aSavedPortWithALetterIsRefusedAsAPort() {
		// The port "80a" holds a letter, so the splash screen must reject it with the
		// port_is_error toast.
		PrefUtils.saveIpPortConfig(RuntimeEnvironment.getApplication(), "127.0.0.1", "80a", "intekey");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.port_is_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSplashScreenCopiesTheCadFontsIntoFoldersNotYetThere() throws Exception {
		// Deleting the folder first makes the copy happen in this run, so files left by an earlier
		// test can't make it pass.
		SignedIn.pointAtNoServer(RuntimeEnvironment.getApplication());
		final File viewerFolder = new File(Environment.getExternalStorageDirectory(), "DwgViewer");
		FileUtils.deleteFile(viewerFolder);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The files appear after setup returns, so the test waits on the condition instead of
		// checking once.
		SignedIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// and the server check has ended, so its message doesn't reach the next test
				return new File(viewerFolder, "Fonts/simsun.ttf").exists() && new File(viewerFolder, "Samples/sample.dwg").exists()
						&& RuntimeEnvironment.getApplication().getString(R.string.msg_connect_server_error)
								.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
