package com.dorlavia.office.key.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorvador.ofdview.OFDView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With no OFD licence set, as in the app, OfdActivity's viewer refuses to open the file and the
 * activity logs the failure.
 */
@RunWith(HostRunner.class)
public class OfdActivityTest {

	@Test
	public void refusesWithoutLicence() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.ofd");
		new FileOutputStream(file).close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfdActivity.class)
				.setData(Uri.fromFile(file)).putExtra("sourceFile", file);
		OfdActivity activity = Robolectric.buildActivity(OfdActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (!logged() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(logged());
		OFDView view = (OFDView) activity.findViewById(R.id.ofdview);
		assertNull(view.getDocument());
		assertTrue(view.isLoadError());
	}

	private static boolean logged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OfdActivity")) {
			if (item.msg.contains("Ofd文档打开失败")) {
				return true;
			}
		}
		return false;
	}
}
