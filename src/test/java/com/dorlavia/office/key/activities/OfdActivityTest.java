/*
 * Opens OfdActivity on an empty file in the cache directory with no licence set. Several parts of
 * the OFD viewer library are also checked on their own. open builds the activity with the file as
 * both its data URI and its "sourceFile" extra. The tests then idle the main looper and sleep in
 * short rounds until a log line, an error callback or a file change appears, and give up after a
 * few seconds. Those that use the stream, or build annotations with DataWrapper, need no activity
 * at all.
 */
package com.dorlavia.office.key.activities;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.DataWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With no OFD licence set, as in the app, OfdActivity's viewer refuses to open the file and the
 * activity logs the failure. The other cases begin behind the licence: handwriting in the refused
 * viewer, the view's own upkeep, the file stream the engine reads and writes, and annotations as the
 * engine hands them over.
 */
@RunWith(HostRunner.class)
public class OfdActivityTest {

	@Test
	public void refusesWithoutLicence() throws Exception {
		// With no licence, no document is set and the view flags a load error.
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
		// Running the looper lets initIflytekView's posted setup finish, so getPenWriteView
		// returns the pen view.
		shadowOf(Looper.getMainLooper()).idle();
		View pen = (View) view.getPenWriteView();
		// A single stroke of down, move and up, from (20,20) to (60,40). The event times 0, 10 and
		// 20 ms keep the three in order.
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		// Starting a zoom with no document loaded must leave the stroke unsaved rather than drop
		// it.
		view.onScaleBegin(new PointF(30, 30));
		assertTrue(view.isPenNoSave());
		view.setReadOnlyMode(true);
		// The same check again, now with read-only mode switched on.
		view.onScaleBegin(new PointF(30, 30));
		assertTrue(view.isPenNoSave());
	}

	private static OFDView refusedView() throws Exception {
		OfdActivity activity = open();
		// Waits up to ten seconds for the failure log, idling the main looper every 10 ms so the
		// activity's callbacks run. The assert after the loop fails if the log line never
		// appeared.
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
			// A substring match against every item under the activity's log tag, so any item that
			// carries the failure text counts.
			if (item.msg.contains("Ofd文档打开失败")) {
				return true;
			}
		}
		return false;
	}

	private static OfdActivity open() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.ofd");
		// Opening and closing the stream leaves an empty file, which is enough for the activity to
		// attempt an open.
		new FileOutputStream(file).close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfdActivity.class)
				.setData(Uri.fromFile(file)).putExtra("sourceFile", file);
		return Robolectric.buildActivity(OfdActivity.class, intent).setup().get();
	}

	@Test
	public void loadsAgainAfterReattach() throws Exception {
		OFDView view = (OFDView) open().findViewById(R.id.ofdview);
		ViewGroup parent = (ViewGroup) view.getParent();
		// Removing the view and adding it back runs its detach and attach. The load after that
		// must still reach the engine and report an error through onError.
		parent.removeView(view);
		parent.addView(view);
		// The lambda can capture only effectively final locals, so the error is stored in a
		// one-element array.
		final Throwable[] error = new Throwable[1];
		view.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.ofd"), null)
				.onError(t -> error[0] = t).load();
		long end = System.currentTimeMillis() + 10000;
		while (error[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The failure must come from the missing licence, not from the reattach.
		assertEquals("ofd License not set!", error[0].getMessage());
	}

	@Test
	public void recycleDeletesTheOldRenderCache() throws Exception {
		OFDView view = (OFDView) open().findViewById(R.id.ofdview);
		// The first recycle leaves a render cache directory. The second is expected to delete it
		// and set up a new directory at getRenderCachePath. The poll does not idle the looper, so
		// the deletion may finish on another thread.
		view.recycle();
		File old = new File(view.getRenderCachePath());
		assertTrue(old.isDirectory());
		view.recycle();
		long end = System.currentTimeMillis() + 5000;
		while (old.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(old.exists());
		assertTrue(new File(view.getRenderCachePath()).isDirectory());
	}

	@Test
	public void immerseWriteEndsInAWrappedContext() throws Exception {
		OfdActivity activity = open();
		// A ContextThemeWrapper with theme 0 means the view's context is not the activity itself.
		// handWriteDone must still close immerse write once the looper runs.
		OFDView view = new OFDView(new ContextThemeWrapper(activity, 0));
		activity.setContentView(view);
		view.openImmerseWrite(0, new OFDRectF(0, 0, 100, 100));
		view.handWriteDone();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isOpenImmerseWrite());
	}

	@Test
	public void streamWritesABlockInPlace() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stream.ofd");
		FileOutputStream out = new FileOutputStream(file);
		out.write("0123456789".getBytes("UTF-8"));
		out.close();
		OFDStream stream = new OFDStream(RuntimeEnvironment.getApplication(), file.getPath());
		// The file holds "0123456789". Reading 4 bytes moves the position to 4, and seek(2) moves
		// it back. Writing "ab" replaces bytes 2 and 3 and leaves the position at 4. The file
		// becomes "01ab456789", with its length unchanged.
		assertEquals(4, stream.read(ByteBuffer.allocate(4)));
		stream.seek(2);
		assertEquals(2, stream.write(ByteBuffer.wrap("ab".getBytes("UTF-8"))));
		assertEquals(4, stream.position());
		stream.close();
		assertEquals("01ab456789", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test(expected = IOException.class)
	public void streamOnAMissingFileFails() throws Exception {
		// The constructor opens the file itself, so a path that does not exist throws IOException
		// here.
		new OFDStream(RuntimeEnvironment.getApplication(),
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.ofd").getPath());
	}

	@Test
	public void fixedSignatureKeepsItsIdsWithoutMultisign() {
		OFDAnnotation annotation = new OFDAnnotation();
		annotation.setType("Stamp");
		annotation.setSubtype("Picture");
		annotation.setBoundary(new OFDRectF(0, 0, 10, 10));
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("fixsize", "1");
		parameters.put("fixposition", "1");
		parameters.put("signsid", "3,7");
		parameters.put("SignRef", "5");
		annotation.setParameters(parameters);
		// A Stamp/Picture annotation with fixsize and fixposition set to 1 is expected to give
		// mode 33 and text mode 2. The list "3,7" becomes the ids [3, 7], and SignRef "5" becomes
		// signature id 5. No multisign parameter is set.
		AnnotationModel model = DataWrapper.getAnnotationModel(null, null, annotation);
		assertEquals(33, model.getMode());
		assertEquals(2, model.getTextMode());
		assertEquals(Arrays.asList(3, 7), model.getSignsid());
		assertEquals(5, model.getSignatureId());
	}
}
