/*
 * Reads the device's setup file and encrypts or decrypts whole files with the AES keys listed in
 * it. Every public entry takes paths as bytes and returns an int status. Encrypt and decrypt both
 * go through transform, which reloads the setup on each call, picks the key id, streams the data
 * through the cipher into a temporary file and renames it over the destination. readSetup checks
 * every key the setup names, so later key lookups can rely on them.
 */
package com.dorlavia.office.key.utils;

import com.dorlavia.office.key.application.MobileApplication;
import com.dorlavia.office.key.model.SetupInfo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's encryption core, written in Java: its former native (JNI) form can't be had. It keeps
 * the members and results the callers use: paths come as String.getBytes(), every int method
 * gives 0 on success, and navExtIntIsFileEncrypt gives 0 for an encrypted file.
 *
 * setup.dll (Constrants.suFile in FileUtils.genalSetupFodule) is UTF-8 text in
 * java.util.Properties syntax:
 *   corMark=1001    the corporation mark, SetupInfo.ncor_mark (0 marks a trial installation)
 *   curKeyId=3      the key new encryptions use, SetupInfo.ncur_key_id
 *   openKeys=3,5    the keys this device may decrypt with, SetupInfo.nacc_key_id
 *   fileLevel=2     SetupInfo.nfile_level
 *   key.3=00112233445566778899aabbccddeeff   an AES-128 key as 32 hex digits, one per id above
 * An encrypted file is the 32 ASCII bytes of Constrants.encryptFlag, the key id as a big-endian
 * int, a random 16-byte IV, then the plain file under AES/CBC/PKCS5Padding with key.&lt;id&gt;.
 */
public class FileKeyCore {

	/**
	 * Compared byte for byte by readFlag and written first by encryption; with the 32-byte flag
	 * the header is 32 + 4-byte key id + 16-byte IV = 52 bytes.
	 */
	private static final byte[] FLAG = Constrants.encryptFlag.getBytes();
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	/**
	 * Fills info from the setup.dll at setupPath: 0 on success, 1 when it is missing or malformed.
	 */
	public static int navGetSetupInfo(byte[] setupPath, SetupInfo info) {
		return readSetup(new File(new String(setupPath)), info) == null ? 1 : 0;
	}

	/** 0 when the file starts with the encrypted-file flag, 1 otherwise (unreadable too). */
	public static int navExtIntIsFileEncrypt(byte[] path) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(new String(path)));
			// A file shorter than the flag ends readFully with an EOFException and so counts as
			// not encrypted.
			return readFlag(in) ? 0 : 1;
		} catch (IOException e) {
			return 1;
		} finally {
			close(in);
		}
	}

	/** Encrypts src into dst (which may be src) under setup.dll's current key; 0 on success. */
	public static int navExtIntEncryptFile(byte[] src, byte[] dst) {
		return transform(src, dst, true);
	}

	/**
	 * Decrypts src into dst (which may be src); 0 on success, non-zero when setup.dll is missing or
	 * malformed, src is not encrypted, its key is not open to this device, or the cipher fails.
	 */
	public static int navExtIntDecryptFile(byte[] src, byte[] dst) {
		return transform(src, dst, false);
	}

	/**
	 * The assembly description of a decrypted .iva file, the XML that
	 * CheckUserAuthActivity.parseAsmInfos reads; the .iva stand-in format is that XML itself.
	 * Null when the file can't be read.
	 */
	public static String loadModelData(byte[] ivaPath) {
		File f = new File(new String(ivaPath));
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			byte[] data = new byte[(int) f.length()];
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes through a temporary file beside dst, renamed over dst once the cipher has finished. */
	private static int transform(byte[] src, byte[] dst, boolean encrypt) {
		SetupInfo info = new SetupInfo();
		Properties setup = readSetup(new File(FileUtils.genalSetupFodule(MobileApplication.mContext),
				Constrants.suFile), info);
		// Also returned when any key the setup names is bad, since readSetup checks them all.
		if (setup == null) {
			return 1;
		}
		File target = new File(new String(dst));
		File tmp = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			in = new DataInputStream(new FileInputStream(new String(src)));
			byte[] iv = new byte[16];
			int keyId;
			if (encrypt) {
				// Encryption always uses the current key and a fresh random IV, so the same file
				// encrypted twice gives different bytes.
				keyId = info.ncur_key_id;
				new SecureRandom().nextBytes(iv);
			} else {
				// A file shorter than the flag or the rest of the header throws here and yields 5,
				// not 2.
				if (!readFlag(in)) {
					return 2;
				}
				keyId = in.readInt();
				if (!isOpen(info, keyId)) {
					return 3;
				}
				in.readFully(iv);
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key(setup, keyId),
					new IvParameterSpec(iv));
			// Created beside dst so the final rename stays within one folder; this is also what
			// lets dst be src, since src is read to the end before it is replaced.
			tmp = File.createTempFile("keycore", ".tmp", target.getParentFile());
			out = new DataOutputStream(new FileOutputStream(tmp));
			if (encrypt) {
				out.write(FLAG);
				out.writeInt(keyId);
				out.write(iv);
			}
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				byte[] part = cipher.update(buf, 0, n);
				if (part != null) {
					out.write(part);
				}
			}
			// doFinal adds or strips the PKCS5 padding: a 100-byte file encrypts to 52 + 112 = 164
			// bytes, and a 96-byte file also gets 112 cipher bytes because a full padding block is
			// added. On decrypt, a wrong key usually shows up here as a padding error, giving 6.
			out.write(cipher.doFinal());
			// Both streams are closed before the rename so the output is complete on disk.
			out.close();
			in.close();
			if (!tmp.renameTo(target)) {
				return 4;
			}
			// Cleared so the finally block does not delete the file that is now dst.
			tmp = null;
			return 0;
		} catch (IOException e) {
			return 5;
		} catch (GeneralSecurityException e) {
			return 6;
		} finally {
			close(in);
			close(out);
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	/** The parsed setup.dll, with info filled, or null when it is missing or malformed. */
	private static Properties readSetup(File file, SetupInfo info) {
		Properties setup = new Properties();
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			setup.load(in);
			info.ncor_mark = Integer.parseInt(value(setup, "corMark"));
			info.ncur_key_id = Integer.parseInt(value(setup, "curKeyId"));
			info.nfile_level = Integer.parseInt(value(setup, "fileLevel"));
			String openKeys = value(setup, "openKeys");
			// An empty openKeys gives no ids, so every decrypt then stops at isOpen with 3; "3, 5"
			// gives 3 and 5 after trim.
			String[] ids = openKeys.length() == 0 ? new String[0] : openKeys.split(",");
			info.nacc_key_id = new int[ids.length];
			info.nacc_key_count = ids.length;
			// Called only to check that the key exists and is 32 hex digits; a failure throws
			// IOException and the whole setup is rejected.
			key(setup, info.ncur_key_id);
			for (int i = 0; i < ids.length; i++) {
				info.nacc_key_id[i] = Integer.parseInt(ids[i].trim());
				key(setup, info.nacc_key_id[i]);
			}
			return setup;
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// Catches NumberFormatException from the int fields and ids, and the error
			// Properties.load raises on a malformed unicode escape.
			return null;
		} finally {
			close(in);
		}
	}

	private static String value(Properties setup, String name) throws IOException {
		String value = setup.getProperty(name);
		if (value == null) {
			throw new IOException("setup.dll has no " + name);
		}
		// Trimmed, so spaces around a value in the file are ignored; a missing name throws
		// IOException, which readSetup turns into null.
		return value.trim();
	}

	private static SecretKeySpec key(Properties setup, int id) throws IOException {
		String hex = value(setup, "key." + id);
		if (!hex.matches("[0-9a-fA-F]{32}")) {
			throw new IOException("key." + id + " is not 32 hex digits");
		}
		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			// Each pair of hex digits becomes one byte: "ff" parses to 255, which the cast stores
			// as -1.
			key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new SecretKeySpec(key, "AES");
	}

	private static boolean isOpen(SetupInfo info, int keyId) {
		for (int id : info.nacc_key_id) {
			if (id == keyId) {
				return true;
			}
		}
		return false;
	}

	private static boolean readFlag(DataInputStream in) throws IOException {
		byte[] flag = new byte[FLAG.length];
		in.readFully(flag);
		return Arrays.equals(flag, FLAG);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
