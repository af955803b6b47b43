/*
 * Every test follows the same path: it builds an encrypted file with FileKeyCore, starts
 * CheckUserAuthActivity on its file URI, and reads the next started intent. The intent's component
 * names the viewer, and the file in its data or "file" extra must hold the original plain bytes.
 * The setup written before each test and the DeviceCheckStatu given to SignedIn agree on
 * corporation mark, key 3 and file level, so these files are allowed to open. A watermark counts
 * as present when a view with a BitmapDrawable background is a window or the last content child.
 */
package com.dorlavia.office.key.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dorlavia.office.key.FileListTest;
import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.SignedIn;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileKeyCoreTest;
import com.opendesign.android.TeighaDwgActivity;
import com.renvaren.tgv.app.smartoffice.MyRenvarenViewer;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tiffviewer.TiffImageViewer;

import intevue.Android.osgViewer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckUserAuthActivity on a signed-in, authorised device: an encrypted file of each type is
 * decrypted and handed to its viewer with what the viewer reads; the Office viewer and
 * FileDisplayActivity come up under their watermark.
 */
@RunWith(HostRunner.class)
public class ViewerHandoffTest {

	/**
	 * Set again before each test; folder is the app's private docs directory, holding both the
	 * plain and the encrypted files.
	 */
	private Application app;
	private File folder;

	@Before
	public void authorisedDevice() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// The device status below repeats the same corporation mark 1001, key 3 as current and
		// open key, and file level 2.
		FileKeyCoreTest.writeSetup("corMark=1001\ncurKeyId=3\nopenKeys=3\nfileLevel=2\n" + FileKeyCoreTest.KEYS);
		DeviceCheckStatu statu = new DeviceCheckStatu();
		statu.corpMark = "1001";
		statu.nowKeyValue = "3";
		statu.openKeyValue = "3";
		statu.filelevelValue = "2";
		statu.authTime = "60";
		SignedIn.authorised(app, statu);
		folder = new File(app.getFilesDir(), "docs");
		folder.mkdirs();
	}

	@Test
	public void pdfReachesThePdfViewerDecrypted() throws Exception {
		Intent intent = handOff(encrypted("report.pdf", "%PDF-1.4 report"));
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The viewer must get a decrypted copy: reading the data path gives back the plain text,
		// not the encrypted bytes.
		assertEquals("%PDF-1.4 report", read(new File(intent.getData().getPath())));
		assertEquals("report.pdf", intent.getStringExtra("name"));
	}

	@Test
	public void tiffReachesTheTiffViewerDecrypted() throws Exception {
		Intent intent = handOff(encrypted("scan.tif", "II*tiff"));
		assertEquals(TiffImageViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("II*tiff", read(new File(intent.getData().getPath())));
		assertEquals("scan.tif", intent.getStringExtra("sourceFile"));
	}

	@Test
	public void dwgReachesTheCadViewerDecryptedUnderTheWatermark() throws Exception {
		Intent intent = handOff(encrypted("plan.dwg", "AC1027 plan"));
		assertEquals(TeighaDwgActivity.class.getName(), intent.getComponent().getClassName());
		// The CAD viewer takes a filesystem path in the "file" extra instead of a data URI.
		assertEquals("AC1027 plan", read(new File(intent.getStringExtra("file"))));
		assertEquals("plan.dwg", intent.getStringExtra("sourceFile"));
		// Setting up the viewer from the handed-off intent must add a watermark view to its window
		// manager.
		assertTrue(hasWatermarkWindow(Robolectric.buildActivity(TeighaDwgActivity.class, intent).setup().get()));
	}

	@Test
	public void ivaAssemblyReachesTheModelViewerWithItsPartsBesideIt() throws Exception {
		// The child names piston.prt under a Windows path, yet the test expects piston.ivp from
		// the assembly's own folder to be decrypted beside it.
		String assembly = "<asm><child Type=\"prt\" FullFileName=\"D:\\models\\piston.prt\"/></asm>";
		// Encrypted first, so the part already lies in the same folder as the assembly when the
		// handoff runs.
		encrypted("piston.ivp", "piston part");
		Intent intent = handOff(encrypted("engine.iva", assembly));
		assertEquals(osgViewer.class.getName(), intent.getComponent().getClassName());
		File model = new File(intent.getStringExtra("file"));
		assertEquals(assembly, read(model));
		// The part must land in the decrypted model's own directory, next to the assembly.
		assertEquals("piston part", read(new File(model.getParentFile(), "piston.ivp")));
		assertEquals("engine.iva", intent.getStringExtra("sourceFile"));
	}

	@Test
	public void plainAssemblyWithAChildOfNoTypeIsAnOpenError() throws Exception {
		// Written without encryption, and its child has no Type attribute; the activity must
		// finish with msg_auth_open_file_error instead of starting a viewer.
		File model = new File(folder, "engine.iva");
		FileListTest.write(model, "<asm><child FullFileName=\"D:\\models\\piston.prt\"/></asm>");
		final Activity check = Robolectric.buildActivity(CheckUserAuthActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(model))).setup().get();
		// The check finishes only after setup returns, so wait for it before reading the latest
		// toast.
		SignedIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return check.isFinishing();
			}
		});
		assertEquals(app.getString(R.string.msg_auth_open_file_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void officeReachesTheOfficeViewerDecryptedWhichComesUpUnderTheWatermark() throws Exception {
		Intent intent = handOff(encrypted("minutes.docx", "PK minutes"));
		assertEquals(MyRenvarenViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("PK minutes", read(new File(intent.getData().getPath())));
		// The type must be the one MimeTypeMap gives for docx.
		assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"), intent.getType());

		Activity viewer = Robolectric.buildActivity(MyRenvarenViewer.class, intent).setup().get();
		// The watermark window may come after setup returns, so poll for up to five seconds,
		// idling the main looper every 100 ms so posted tasks run.
		long end = System.currentTimeMillis() + 5000;
		while (!hasWatermarkWindow(viewer) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(hasWatermarkWindow(viewer));
		ArrayList<View> zoomIn = new ArrayList<View>();
		viewer.getWindow().getDecorView().findViewsWithText(zoomIn, "+", View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view with the text "+" must exist; clicking it must not throw with the
		// watermark in place.
		assertEquals(1, zoomIn.size());
		zoomIn.get(0).performClick();
	}

	@Test
	public void officeViewerLeftAtOnceGetsNoWatermarkAfterwards() throws Exception {
		Intent intent = handOff(encrypted("minutes.docx", "PK minutes"));
		// The viewer is destroyed at once; sleeping 2.5 s and idling lets any pending watermark
		// task run, and it must then add no window.
		Activity viewer = Robolectric.buildActivity(MyRenvarenViewer.class, intent).setup().pause().stop().destroy().get();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hasWatermarkWindow(viewer));
	}

	@Test
	public void fileDisplayShowsTheDocumentUnderTheWatermark() throws Exception {
		File doc = new File(folder, "minutes.docx");
		FileListTest.write(doc, "PK minutes");
		// The plain file goes straight to FileDisplayActivity, with no decryption step.
		Intent intent = new Intent(app, FileDisplayActivity.class).setData(Uri.fromFile(doc))
				.putExtra("sourceFile", "minutes.docx");
		Activity screen = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
		assertEquals("minutes.docx", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		ViewGroup reader = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.rl_tbsView)).getChildAt(0);
		// The TBS reader must be the first child of rl_tbsView and hold exactly one child of its
		// own.
		assertTrue(reader instanceof TbsReaderView && reader.getChildCount() == 1);
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// Here the watermark is the last child of the content view, drawn over the document,
		// rather than a separate window.
		assertTrue(isWatermark(content.getChildAt(content.getChildCount() - 1)));
	}

	/** Starts CheckUserAuthActivity on the file as the system would, and waits for the viewer it starts. */
	private Intent handOff(File file) throws InterruptedException {
		// ACTION_VIEW on a file URI, as another app opening the file would send it.
		Activity check = Robolectric.buildActivity(CheckUserAuthActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		// Up to 100 rounds 50 ms apart, about five seconds; each round idles the main looper so a
		// start posted from other work shows up in getNextStartedActivity.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(check).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		fail("no viewer was started for " + file);
		// Not reached, since fail throws; the method still needs a return.
		return null;
	}

	/**
	 * Writes the content to plain-<name> and encrypts it into <name> in the same folder; the plain
	 * copy stays, and any non-zero result fails the test.
	 */
	private File encrypted(String name, String content) throws Exception {
		File plain = new File(folder, "plain-" + name);
		FileListTest.write(plain, content);
		File file = new File(folder, name);
		assertEquals(0, FileKeyCore.navExtIntEncryptFile(plain.getPath().getBytes(), file.getPath().getBytes()));
		return file;
	}

	private static boolean hasWatermarkWindow(Activity activity) {
		// The shadow window manager lists every view added to it, which is how a watermark window
		// is found.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		for (View view : windows.getViews()) {
			if (isWatermark(view)) {
				return true;
			}
		}
		return false;
	}

	/** The tiled text of WaterMarkTextUtil. */
	private static boolean isWatermark(View view) {
		// The check is the background type alone: any view with a BitmapDrawable background counts
		// as the watermark.
		return view.getBackground() instanceof BitmapDrawable;
	}

	private static String read(File file) throws IOException {
		// Decoded as UTF-8; the test contents are plain ASCII, so they compare equal to the Java
		// strings.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
