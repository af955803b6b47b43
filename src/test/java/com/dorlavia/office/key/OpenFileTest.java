/*
 * Hands files to CheckUserAuthActivity as a view request and checks which screen it starts,
 * building that screen where a test needs more. open waits for the check to finish and insists on
 * exactly one started screen, so every test sees one clear outcome. The image tests also lay out
 * and touch TouchImageView, reading its image matrix to see how it scaled and moved.
 */
package com.dorlavia.office.key;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dorlavia.office.key.activities.CheckUserAuthActivity;
import com.dorlavia.office.key.activities.FlowShowImageActivity;
import com.dorlavia.office.key.activities.SplashActivity;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.view.TouchImageView;
import com.opendesign.android.TeighaDwgActivity;
import com.renvaren.tgv.app.smartoffice.MyRenvarenViewer;
import com.tiffviewer.TiffImageViewer;

import intevue.Android.osgViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CheckUserAuthActivity: a file handed to the app is checked and opened in the viewer of its type. */
@RunWith(HostRunner.class)
public class OpenFileTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File home;

	@Before
	public void signIn() throws Exception {
		// Every test starts signed in, with a home folder to put files in; the splash test turns
		// the sign-in mark off itself.
		home = SignedIn.as(app, "alice");
	}

	@Test
	public void eachTypeOpensInItsViewer() throws Exception {
		// Each name is paired with the viewer expected for it; the upper-case .JPG checks that the
		// extension matches regardless of case, and a .txt file opens nothing.
		Object[][] cases = { { "a.pdf", MuPDFActivity.class }, { "b.JPG", FlowShowImageActivity.class },
				{ "c.docx", MyRenvarenViewer.class }, { "d.tiff", TiffImageViewer.class },
				{ "e.dwg", TeighaDwgActivity.class }, { "f.ivp", osgViewer.class }, { "g.txt", null } };
		for (Object[] c : cases) {
			File f = new File(home, (String) c[0]);
			FileListTest.write(f, "plain");
			Intent opened = open(Uri.fromFile(f));
			// The case's file name is the failure message, so a failing row names itself.
			assertEquals(c[0].toString(), c[1] == null ? null : ((Class<?>) c[1]).getName(),
					opened == null ? null : opened.getComponent().getClassName());
		}
	}

	@Test
	public void anImageIsDecodedNoSmallerThanTheScreen() throws Exception {
		File f = new File(home, "wide.png");
		Bitmap wide = Bitmap.createBitmap(4000, 1000, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Activity shown = Robolectric.buildActivity(FlowShowImageActivity.class, open(Uri.fromFile(f))).setup().get();

		Bitmap bitmap = ((BitmapDrawable) ((TouchImageView) shown.findViewById(R.id.img)).getDrawable()).getBitmap();
		int screenHeight = shown.getResources().getDisplayMetrics().heightPixels;
		// the largest power-of-two sample that keeps the image at least the screen's size
		assertTrue(bitmap.getHeight() + " < " + screenHeight, bitmap.getHeight() >= screenHeight);
		// With a 1000 px high image and a screen 470 px high, sample 2 keeps 500 px and sample 4
		// only 250 px, so 2 passes both checks and 4 would fail the first.
		assertTrue(bitmap.getHeight() / 2 < screenHeight);
	}

	@Test
	public void theImageZoomsUnderTwoFingersAndPansNoFurtherThanItsEdge() throws Exception {
		File f = new File(home, "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Activity shown = Robolectric.buildActivity(FlowShowImageActivity.class, open(Uri.fromFile(f))).setup().get();
		TouchImageView img = (TouchImageView) shown.findViewById(R.id.img);
		// The view is given a 400 by 400 frame, so the 400 by 200 image is fitted into it; the
		// matrix at that point is the baseline.
		img.layout(0, 0, 400, 400);
		float[] fitted = values(img);

		touch(img, MotionEvent.ACTION_DOWN, 0, 150, 200);
		// The second finger goes down at pointer index 1, 100 px to the right of the first.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 200, 250, 200);
		for (int i = 1; i <= 10; i++) {
			// Over ten moves each finger travels 10 px per step, widening the spread from 100 to
			// 300 px; that is three times the first spread, so a scale above 1.5 times the fitted
			// one is required.
			touch(img, MotionEvent.ACTION_MOVE, 20 + 20 * i, 150 - 10 * i, 200, 250 + 10 * i, 200);
		}
		touch(img, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, 50, 200, 350, 200);
		float[] zoomed = values(img);
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f * fitted[Matrix.MSCALE_X]);

		// With one finger left, the drag goes far to the right; the pan stops where the image's
		// left edge meets the view's, so the x translation stays at 0.
		touch(img, MotionEvent.ACTION_MOVE, 260, 50, 200);
		touch(img, MotionEvent.ACTION_MOVE, 280, 2000, 200);
		assertEquals(0f, values(img)[Matrix.MTRANS_X], 0.01f);
	}

	private static float[] values(TouchImageView img) {
		float[] values = new float[9];
		img.getImageMatrix().getValues(values);
		return values;
	}

	private static void touch(TouchImageView img, int action, long time, float... xy) {
		// Coordinates come as x, y pairs, one pair per pointer, with pointer ids counting up from
		// 0.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down time is 0 for every event so they all belong to one gesture.
		img.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void aSharedDocumentIsCopiedAndOpened() throws Exception {
		SharedDocument.file = new File(app.getCacheDir(), "report.pdf");
		FileListTest.write(SharedDocument.file, "plain pdf");
		Robolectric.setupContentProvider(SharedDocument.class, "test.share");

		Intent opened = open(Uri.parse("content://test.share/doc"));

		assertEquals(MuPDFActivity.class.getName(), opened.getComponent().getClassName());
		// The content is copied into the temporary folder under its display name, and the viewer
		// receives that copy's file URI.
		File copy = new File(FileUtils.getTmpFileFodule(), "report.pdf");
		assertEquals(Uri.fromFile(copy), opened.getData());
		assertEquals(SharedDocument.file.length(), copy.length());
	}

	@Test
	public void withoutASignInTheFileWaitsBehindTheSplashScreen() throws Exception {
		// With the sign-in mark cleared, the file goes to the splash screen, carried as a File
		// extra.
		PrefUtils.saveLoginMark(app, false);
		File f = new File(home, "a.pdf");
		FileListTest.write(f, "plain");

		Intent next = open(Uri.fromFile(f));

		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(f, next.getSerializableExtra("file"));
	}

	/** Hands the URI to CheckUserAuthActivity as another app would; returns the screen it starts. */
	private Intent open(Uri uri) throws Exception {
		final Activity check = Robolectric.buildActivity(CheckUserAuthActivity.class,
				new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		// The check may finish after setup returns, so its finishing state is polled.
		SignedIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return check.isFinishing();
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		// Exactly one screen must have been started.
		assertNull(shadowOf(app).getNextStartedActivity());
		return next;
	}
}
