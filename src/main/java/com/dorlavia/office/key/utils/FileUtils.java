/*
 * Static helpers over the app's storage. Shared-storage folders are all built from keyFileFodule,
 * while setup.dll lives under the app-private folder from genalSetupFodule. checkSetupFile ties
 * FileKeyCore's parsed setup to the device status saved in preferences. File types come from the
 * extension alone, which parseFileType and the list adapters both rely on.
 */
package com.dorlavia.office.key.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.model.DeviceCheckStatu;
import com.dorlavia.office.key.model.FileType;
import com.dorlavia.office.key.model.SetupInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具: the app's folders, file names and types, copy, delete, unzip and hand-off to other apps.
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/** The app's folder on external storage: KeyFile. */
	private static String keyFileFodule() {
		// Built fresh on each call from the current external storage path; nothing here creates
		// the folder.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ Constrants.downloadfolder;
	}

	/** 转换文件目录 */
	public static String genalTransformFodule() {
		return keyFileFodule() + "/transform";
	}

	/** 日志目录, where CrashHandler writes its reports. */
	public static String genalLogFileFodule() {
		return keyFileFodule() + "/log";
	}

	/** App-private folder of setup.dll and of the decrypted copies, so plain text never lands on shared storage. */
	public static File genalSetupFodule(Context context) {
		// getDir creates the folder when it is missing, so callers can write into it straight
		// away.
		return context.getDir(Constrants.suFolder, Context.MODE_PRIVATE);
	}

	/** The folder where an IVA assembly and its parts are decrypted side by side. */
	public static File getSetupIvaFodule(Context context) {
		File iva = new File(genalSetupFodule(context), "iva");
		// The result of mkdirs is ignored: it is false when the folder already exists, the usual
		// case.
		iva.mkdirs();
		return iva;
	}

	/** Where a content:// file is copied before it is opened. */
	public static String getTmpFileFodule() {
		return keyFileFodule() + "/tmp";
	}

	/** The user's own key files: the root of the file list. */
	public static String getDownloadFileFodule(String userName) {
		return keyFileFodule() + "/" + userName;
	}

	/** Where the user's zip files are extracted. */
	public static String getZipFileFodule(String userName) {
		return keyFileFodule() + "/unzip/" + userName;
	}

	/** setup.dll is there, readable, and matches what the server last said of this device. */
	public static boolean checkSetupFile(Context context) {
		File suFile = new File(genalSetupFodule(context), Constrants.suFile);
		SetupInfo setupInfo = new SetupInfo();
		// A missing or malformed setup file fails here, before the stored device status is read.
		if (FileKeyCore.navGetSetupInfo(suFile.getAbsolutePath().getBytes(), setupInfo) != 0) {
			return false;
		}
		DeviceCheckStatu deviceCheckStatu = PrefUtils.loadDeviceAuthStatu(context);
		return StringUtils.checkCorMarkKeyCount(setupInfo, deviceCheckStatu);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first
		// because a folder must be empty before delete can remove it. Failed deletes are not
		// reported.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void fileChannelCopy(File s, File t) {
		try {
			// Errors, including a missing source, are printed and not rethrown.
			fileCopy(new FileInputStream(s), t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes ownership of fi, which is closed here whether the copy succeeds or not; t is created
	 * or truncated first.
	 */
	public static void fileCopy(FileInputStream fi, File t) throws Exception {

		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;

		try {

			fo = new FileOutputStream(t);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} finally {
			try {
				fi.close();
				in.close();
				fo.close();
				out.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/** A file:// URI whose path is percent-encoded, so '#', '%' and spaces survive Uri.parse. */
	public static String encodeFilePath(File f) {
		return Uri.fromFile(f).toString();
	}

	/** The file's extension, lower case, without the dot; "" when it has none. */
	public static String parseImageType(File f) {
		return getFileSuffix(f.getName()).toLowerCase(Locale.ENGLISH);
	}

	public static FileType parseFileType(File f) {
		String type = parseImageType(f);
		// Each test matches the whole extension, so "jpeg" is an image but "jpgx" is OTHER.
		// "Plan.V2.PDF" gives "pdf" and so PDF, and a name with no dot gives "" and OTHER; zip has
		// no type of its own.
		if (type.equals("pdf")) {
			return FileType.PDF;
		} else if (type.matches("jpg|jpeg|png|gif|bmp")) {
			return FileType.IMAGE;
		} else if (type.matches("doc|docx|xls|xlsx|ppt|pptx")) {
			return FileType.OFFICE;
		} else if (type.matches("tif|tiff")) {
			return FileType.TIF;
		} else if (type.equals("dwg")) {
			return FileType.DWG;
		} else if (type.equals("ivp")) {
			return FileType.IVP;
		} else if (type.equals("iva")) {
			return FileType.IVA;
		}
		return FileType.OTHER;
	}

	/** The text before the last '.', of a name or a whole path. */
	public static String getFilePrefix(String name) {
		// For "report.tar.gz" this gives "report.tar", and getFileSuffix gives "gz".
		int dot = name.lastIndexOf(".");
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The text after the last '.'; "" when there is none. */
	public static String getFileSuffix(String name) {
		int dot = name.lastIndexOf(".");
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Extracts every entry of the zip file into destDir; an entry that would land outside it is skipped. */
	public static void unZipFile(String zipPath, String destDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			// The trailing separator stops a sibling folder from passing the prefix test: with
			// destDir /x/out, /x/outside does not start with "/x/out/". An entry named "../a"
			// resolves outside and is skipped.
			String root = new File(destDir).getCanonicalPath() + File.separator;
			java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					Log.w(TAG, "zip entry outside the folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Zips may list a file without its folder entries, so the parent folders are made
				// here.
				target.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
			}
		} catch (IOException e) {
			// The first I/O error ends the whole extraction; entries already written are kept.
			e.printStackTrace();
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens a file the app does not show itself with another app, by its extension's MIME type. */
	public static void openFile(Context context, File f, String extension) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension.toLowerCase(Locale.ENGLISH));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(f);
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, context.getString(R.string.msg_flow_download_open_file_error));
		}
	}
}
