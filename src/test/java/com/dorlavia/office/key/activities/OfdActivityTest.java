package com.dorlavia.office.key.activities;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorvador.ofdview.OFDView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With no OFD licence set, as in the app, OfdActivity's viewer refuses to open the file and the
 * activity logs the failure. The cases after the first begin behind that refusal, in its viewer.
 */
@RunWith(HostRunner.class)
public class OfdActivityTest {

	@Test
	public void refusesWithoutLicence() throws Exception {
		OFDView view = refusedView();
		assertNull(view.getDocument());
		assertTrue(view.isLoadError());
	}

	/**
	 * Handwriting that can't become an annotation (no page size) outlives a zoom, unsaved, and a
	 * zoom in read-only mode leaves it too.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void handwritingKeptWhenNoAnnotationIsMade() throws Exception {
		OFDView view = refusedView();
		view.initIflytekView();
		shadowOf(Looper.getMainLooper()).idle();
		View pen = (View) view.getPenWriteView();
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		view.onScaleBegin(new PointF(30, 30));
		assertTrue(view.isPenNoSave());
		view.setReadOnlyMode(true);
		view.onScaleBegin(new PointF(30, 30));
		assertTrue(view.isPenNoSave());
	}

	private static OFDView refusedView() throws Exception {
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
		return (OFDView) activity.findViewById(R.id.ofdview);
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
