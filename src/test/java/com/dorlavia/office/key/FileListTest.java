/*
 * Builds the file manager over a freshly signed-in user's home folder and drives it as a user
 * would. It covers edit mode with its check and delete buttons, tapping a zip to unzip and list
 * it, and a pull-down gesture that reloads. Rows are read through the list's adapter, which holds
 * parent, folder and file entries as Option or FileInfo. Screens the app asks to start are taken
 * from the application's queue.
 */
package com.dorlavia.office.key;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorlavia.office.key.activities.DownloadFileManagerActivity;
import com.dorlavia.office.key.activities.ZipFileActivity;
import com.dorlavia.office.key.model.FileInfo;
import com.dorlavia.office.key.model.Option;
import com.dorlavia.office.key.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's file list (DownloadFileManagerActivity) and the list of an unzipped file. */
@RunWith(HostRunner.class)
public class FileListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File home;

	@Before
	public void signIn() throws Exception {
		// Each test starts with a home folder holding one subfolder and one file, so the list
		// reads: parent row, folder, file.
		home = SignedIn.as(app, "alice");
		new File(home, "reports").mkdirs();
		write(new File(home, "a.pdf"), "plain pdf");
	}

	@Test
	public void editModeChecksAllButTheParentRowAndDeletesThem() throws Exception {
		DownloadFileManagerActivity activity = Robolectric.buildActivity(DownloadFileManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_attachements);
		assertEquals("[.., reports, a.pdf]", names(list).toString());

		activity.findViewById(R.id.bt_edit).performClick();
		// Edit mode shows a checkbox on every row except the parent row at position 0.
		assertEquals(View.GONE, checkBox(list, 0).getVisibility());
		assertEquals(View.VISIBLE, checkBox(list, 2).getVisibility());
		activity.findViewById(R.id.bt_choose_all).performClick();
		assertTrue(((Option) list.getItemAtPosition(2)).isChecked());
		activity.findViewById(R.id.bt_cancel_all).performClick();
		assertFalse(((Option) list.getItemAtPosition(2)).isChecked());
		// The test expects delete to remove both entries even though cancel has just cleared every
		// check, and to leave the home folder itself in place.
		activity.findViewById(R.id.bt_delete_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion's posted work finish before the files and list are checked; the list
		// view is then looked up again for the refreshed rows.
		ShadowLooper.idleMainLooper();

		assertFalse(new File(home, "a.pdf").exists());
		assertFalse(new File(home, "reports").exists());
		assertTrue(home.exists());
		assertEquals("[..]", names((ListView) activity.findViewById(R.id.lv_attachements)).toString());
	}

	@Test
	public void aZipIsUnzippedAndItsFilesListed() throws Exception {
		File zip = new File(home, "drawings.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "model.iva", "parts/p1.ivp", "notes.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			// Every entry holds one byte, since only the names and their folders matter.
			out.write(1);
			out.closeEntry();
		}
		out.close();
		DownloadFileManagerActivity activity = Robolectric.buildActivity(DownloadFileManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_attachements);

		// The view argument may be null; the list needs only the position of the zip row.
		list.performItemClick(null, names(list).indexOf("drawings.zip"), 0);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ZipFileActivity.class.getName(), next.getComponent().getClassName());
		File unzipped = (File) next.getSerializableExtra("unZipFile");
		// The zip is unpacked into the user's unzip folder, under its name without the extension.
		assertEquals(new File(FileUtils.getZipFileFodule("alice"), "drawings"), unzipped);
		ZipFileActivity zipList = Robolectric.buildActivity(ZipFileActivity.class, next).setup().get();
		ListView files = (ListView) zipList.findViewById(R.id.lv_attachements);
		// The unzipped list starts at its root with no parent row, shows folders first, and leaves
		// out notes.txt.
		assertEquals("[parts, model.iva]", names(files).toString());
		files.performItemClick(null, 0, 0);
		// Opening the folder adds a parent row above its contents.
		assertEquals("[.., p1.ivp]", names(files).toString());
	}

	@Test
	public void pullingTheListDownAtItsTopReloadsIt() throws Exception {
		final DownloadFileManagerActivity activity = Robolectric.buildActivity(DownloadFileManagerActivity.class).setup().get();
		// Written after the list has loaded, so only a reload can show it.
		write(new File(home, "new.docx"), "added meanwhile");
		View layout = activity.findViewById(R.id.ptr_layout);
		// Lays the pull-to-refresh layout out at 480 by 800 so that the touch coordinates land
		// inside it.
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);

		long t = SystemClock.uptimeMillis();
		// One finger is pressed near the top and dragged straight down in 50 px steps from y 150
		// to 500, then lifted: a 400 px pull, with event times rising so the moves read as one
		// gesture.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 240, 500, 0));

		// The list is polled until the new file appears rather than checked once.
		SignedIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names((ListView) activity.findViewById(R.id.lv_attachements)).contains("new.docx");
			}
		});
	}

	private static CheckBox checkBox(ListView list, int position) {
		// Asks the adapter for a fresh row view, so the checkbox state is read without the list
		// having laid out any children.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb_checed);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Rows are either Option or FileInfo, and both give the displayed name.
			names.add(row instanceof Option ? ((Option) row).getName() : ((FileInfo) row).getName());
		}
		return names;
	}

	public static void write(File f, String text) throws Exception {
		// Creates any missing parent folders first; the text is written as UTF-8.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
