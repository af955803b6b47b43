/*
 * Checks the file helpers against the app's real folders and a throwaway cache directory. It
 * covers per-user folders, unzipping nested entries, version comparison, and turning file and
 * content URIs into paths and names.
 */
package com.dorlavia.office.key;

import android.content.Context;
import android.net.Uri;

import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.GetPathFromUri;
import com.dorlavia.office.key.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the file screens rest on: folders, unzip, version comparison, paths from URIs. */
@RunWith(HostRunner.class)
public class FileRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void foldersAreKeptPerUserAndDecryptedCopiesStayPrivate() throws Exception {
		assertNotEquals(FileUtils.getDownloadFileFodule("alice"), FileUtils.getDownloadFileFodule("bob"));
		// The trailing separator makes this a folder check, so a sibling whose path merely shares
		// the prefix does not count as inside.
		assertFalse(new File(FileUtils.getZipFileFodule("alice")).getCanonicalPath()
				.startsWith(new File(FileUtils.getDownloadFileFodule("alice")).getCanonicalPath() + "/"));
		String privateData = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
		assertTrue(FileUtils.genalSetupFodule(context).getCanonicalPath().startsWith(privateData));
		// where CheckUserAuthActivity.checkIvaFiles puts the parts of an assembly
		assertEquals(new File(context.getDir("setup", Context.MODE_PRIVATE), "iva"),
				FileUtils.getSetupIvaFodule(context));
	}

	@Test
	public void unzipExtractsNestedEntriesAndNothingOutsideTheFolder() throws Exception {
		File dir = new File(context.getCacheDir(), "unzip-test");
		File zip = new File(context.getCacheDir(), "files.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "a.pdf", "part/b.ivp", "../escaped.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			// Each entry holds its own name's bytes, so lengths identify them: 5 for a.pdf and 10
			// for part/b.ivp.
			out.write(name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		dir.mkdirs();

		// part/b.ivp comes with no folder entry of its own, so the unzip has to create part
		// itself.
		FileUtils.unZipFile(zip.getPath(), dir.getPath());

		assertEquals(5, new File(dir, "a.pdf").length());
		assertEquals(10, new File(dir, "part/b.ivp").length());
		// The ../ entry would land in the cache directory beside dir, and it must not appear
		// there.
		assertFalse(new File(context.getCacheDir(), "escaped.txt").exists());
	}

	@Test
	public void updateIsNeededOnlyForANewerDottedVersion() {
		// Parts compare as numbers, so 10 is above 9, and the first version must be strictly
		// newer; a missing trailing .0 counts as equal, and an empty or null version never asks
		// for an update.
		assertTrue(PackageUtils.needUpdate("1.10", "1.9"));
		assertTrue(PackageUtils.needUpdate("2.0", "1.9.9"));
		assertFalse(PackageUtils.needUpdate("1.2", "1.2.0"));
		assertFalse(PackageUtils.needUpdate("1.0", "1.0.1"));
		assertFalse(PackageUtils.needUpdate("", "1.0"));
		assertFalse(PackageUtils.needUpdate(null, "1.0"));
	}

	@Test
	public void pathAndNameComeFromFileAndContentUris() throws Exception {
		// The test expects the provider registered under test.share to serve this file, and the
		// file's name supplies the display name.
		SharedDocument.file = new File(context.getCacheDir(), "doc7.pdf");
		Robolectric.setupContentProvider(SharedDocument.class, "test.share");
		Uri content = Uri.parse("content://test.share/doc");

		// A file URI gives back its path with the space decoded; an unknown content path gives
		// null.
		assertEquals("/sdcard/KeyFile/a b.pdf", GetPathFromUri.getPath(context, Uri.fromFile(new File("/sdcard/KeyFile/a b.pdf"))));
		assertEquals(SharedDocument.file.getPath(), GetPathFromUri.getPath(context, content));
		assertEquals("doc7.pdf", GetPathFromUri.get_DISPLAY_NAME(context, content));
		assertNull(GetPathFromUri.getPath(context, Uri.parse("content://test.share/nothing")));
	}
}
