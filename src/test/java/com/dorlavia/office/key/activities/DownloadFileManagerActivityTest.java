/*
 * Writes the key setup, then puts two files with the same bytes in the download folder for an
 * empty user name, and encrypts one of them in place with FileKeyCore. It then opens the file list
 * and checks each file row's encrypt flag. It long-clicks the encrypted row, accepts the dialog,
 * and idles the main looper until that row's flag clears. Last, it compares the file's bytes with
 * the original.
 */
package com.dorlavia.office.key.activities;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.model.Option;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileKeyCoreTest;
import com.dorlavia.office.key.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's file list: an encrypted file is marked as such, and a long click decrypts it in place. */
@RunWith(HostRunner.class)
public class DownloadFileManagerActivityTest {

	@Test
	public void theListMarksAnEncryptedFileAndALongClickDecryptsIt() throws Exception {
		// The setup text makes key 3 the current key, and its key lines come from
		// FileKeyCoreTest.KEYS.
		FileKeyCoreTest.writeSetup("corMark=1001\ncurKeyId=3\nopenKeys=3\nfileLevel=2\n" + FileKeyCoreTest.KEYS);
		File folder = new File(FileUtils.getDownloadFileFodule(""));
		folder.mkdirs();
		byte[] plain = "%PDF-1.4 minutes".getBytes("UTF-8");
		File secret = new File(folder, "secret.pdf");
		Files.write(secret.toPath(), plain);
		Files.write(new File(folder, "notes.txt").toPath(), plain);
		byte[] path = secret.getAbsolutePath().getBytes();
		// The same path is given as source and destination, so encryption replaces the file in
		// place; the test requires the result 0.
		assertEquals(0, FileKeyCore.navExtIntEncryptFile(path, path));

		DownloadFileManagerActivity screen = Robolectric.buildActivity(DownloadFileManagerActivity.class)
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_attachements);
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Option o = (Option) list.getItemAtPosition(i);
			// Folder and parent rows are skipped. The assertion message names the file, so a
			// failure shows which row had the wrong flag.
			if (!o.isFolder() && !o.isParent()) {
				assertEquals(o.getName(), o.getName().equals("secret.pdf"), o.isEncrypt());
				// row ends as the index of the last encrypted row; -1 means no row was marked.
				row = o.isEncrypt() ? i : row;
			}
		}
		assertTrue(row >= 0);

		// The listener is called directly, with a null view and an id equal to row. It must return
		// true.
		assertTrue("the offer consumes the long click", list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Decryption finishes later, so the loop polls up to 100 times at 50 ms, about five
		// seconds. Each round idles the looper so the list's update is applied before the row is
		// read again.
		for (int i = 0; i < 100 && ((Option) list.getItemAtPosition(row)).isEncrypt(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(((Option) list.getItemAtPosition(row)).isEncrypt());
		assertArrayEquals(plain, Files.readAllBytes(secret.toPath()));
	}
}
