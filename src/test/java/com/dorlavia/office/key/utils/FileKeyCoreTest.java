/*
 * Tests FileKeyCore's file encryption calls and the setup-file parser behind them. writeSetup puts
 * key=value lines plus key.<id> hex keys into the app's setup folder, and the encrypt, decrypt and
 * navGetSetupInfo calls read it from there. Every call returns an int code, 0 for success and
 * anything else for a refusal. navExtIntIsFileEncrypt is the exception: it gives 0 for an
 * encrypted file and 1 for a plain one.
 */
package com.dorlavia.office.key.utils;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.SetupInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(HostRunner.class)
public class FileKeyCoreTest {

	/**
	 * Two keys, ids 3 and 5, each 32 hex digits, one in lower case and one in upper, so the parser
	 * must accept both cases.
	 */
	public static final String KEYS = "key.3=00112233445566778899aabbccddeeff\n"
			+ "key.5=FFEEDDCCBBAA99887766554433221100\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes the setup.dll the app reads from its setup folder; returns its path as callers pass it. */
	public static byte[] writeSetup(String text) throws IOException {
		// Files.write truncates, so each call replaces the setup from any earlier call.
		File setup = new File(FileUtils.genalSetupFodule(MobileApplication.mContext), Constrants.suFile);
		Files.write(setup.toPath(), text.getBytes("UTF-8"));
		// The absolute path as bytes is the form FileKeyCore's calls take.
		return setup.getAbsolutePath().getBytes();
	}

	private byte[] plainFile(File f) throws IOException {
		// Plain ASCII text, so the word "document" would still show if the file were left
		// unencrypted.
		byte[] plain = "A document of some forty bytes, or more.\n".getBytes("UTF-8");
		Files.write(f.toPath(), plain);
		return plain;
	}

	@Test
	public void encryptThenDecryptInPlaceGivesTheSameBytes() throws IOException {
		writeSetup("corMark=1001\ncurKeyId=3\nopenKeys=3,5\nfileLevel=2\n" + KEYS);
		File f = folder.newFile("report.pdf");
		byte[] plain = plainFile(f);
		byte[] path = f.getAbsolutePath().getBytes();
		// 1 means plain; after encryption the same call must give 0.
		assertEquals(1, FileKeyCore.navExtIntIsFileEncrypt(path));

		// The same path as source and target encrypts in place.
		assertEquals(0, FileKeyCore.navExtIntEncryptFile(path, path));
		assertEquals(0, FileKeyCore.navExtIntIsFileEncrypt(path));
		assertFalse(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("document"));

		assertEquals(0, FileKeyCore.navExtIntDecryptFile(path, path));
		assertArrayEquals(plain, Files.readAllBytes(f.toPath()));
		// Encrypting and decrypting in place must leave no temporary file in the folder.
		assertEquals(1, folder.getRoot().list().length);
	}

	@Test
	public void decryptRefusesAKeyNotOpenToThisDeviceAPlainFileAndAMissingSetup() throws IOException {
		// Files are encrypted with key 3, but only key 5 is open, so this device can encrypt yet
		// not decrypt.
		writeSetup("corMark=1001\ncurKeyId=3\nopenKeys=5\nfileLevel=2\n" + KEYS);
		File f = folder.newFile("report.pdf");
		File out = new File(folder.getRoot(), "out.pdf");
		plainFile(f);
		byte[] path = f.getAbsolutePath().getBytes();
		// The file is still plain here; the refusal must also write no out.pdf, as checked at the
		// end.
		assertNotEquals(0, FileKeyCore.navExtIntDecryptFile(path, out.getAbsolutePath().getBytes()));

		assertEquals(0, FileKeyCore.navExtIntEncryptFile(path, path));
		byte[] encrypted = Files.readAllBytes(f.toPath());
		assertNotEquals(0, FileKeyCore.navExtIntDecryptFile(path, path));
		// A refused decrypt leaves the encrypted bytes untouched.
		assertArrayEquals(encrypted, Files.readAllBytes(f.toPath()));

		// With no setup file, decryption must fail and again leave the file as it was.
		new File(FileUtils.genalSetupFodule(MobileApplication.mContext), Constrants.suFile).delete();
		assertNotEquals(0, FileKeyCore.navExtIntDecryptFile(path, path));
		assertArrayEquals(encrypted, Files.readAllBytes(f.toPath()));
		assertFalse(out.exists());
	}

	@Test
	public void navGetSetupInfoReadsAGoodSetupFile() throws IOException {
		// A line starting with # must be skipped.
		byte[] path = writeSetup("# issued for this device\ncorMark=1001\ncurKeyId=3\n"
				+ "openKeys=3,5\nfileLevel=2\n" + KEYS);
		SetupInfo info = new SetupInfo();
		assertEquals(0, FileKeyCore.navGetSetupInfo(path, info));
		assertEquals(1001, info.ncor_mark);
		assertEquals(3, info.ncur_key_id);
		assertArrayEquals(new int[] { 3, 5 }, info.nacc_key_id);
		assertEquals(2, info.nacc_key_count);
		assertEquals(2, info.nfile_level);
	}

	@Test
	public void navGetSetupInfoRefusesAMalformedOrMissingSetupFile() throws IOException {
		// In turn: openKeys names key 7, which has no key.7 line; key.3 has only 16 hex digits;
		// corMark is not a number.
		String[] malformed = {
				"corMark=1001\ncurKeyId=3\nopenKeys=3,7\nfileLevel=2\n" + KEYS,
				"corMark=1001\ncurKeyId=3\nopenKeys=3\nfileLevel=2\nkey.3=0011223344556677\n",
				"corMark=A\ncurKeyId=3\nopenKeys=3,5\nfileLevel=2\n" + KEYS };
		for (String text : malformed) {
			// The text is the failure message, so a failing case names itself.
			assertNotEquals(text, 0, FileKeyCore.navGetSetupInfo(writeSetup(text), new SetupInfo()));
		}
		File missing = new File(folder.getRoot(), Constrants.suFile);
		assertNotEquals(0, FileKeyCore.navGetSetupInfo(missing.getAbsolutePath().getBytes(), new SetupInfo()));
	}
}
