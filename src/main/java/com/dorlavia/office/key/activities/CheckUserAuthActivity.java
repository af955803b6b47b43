/*
 * Opens a document handed to the app by a view intent, after checking the user's login and
 * offline-time state and decrypting the file if needed. onCreate turns the intent's Uri into a
 * local File, copying content Uris into a private temp folder on Android N and later, and starts
 * CheckAuthTask on it. The task's background step checks login, offline time and file type, then
 * decrypts or copies the file into a setup folder and returns an OperateType. On the UI thread,
 * onPostExecute shows an error toast or broadcasts an auth check and starts the matching viewer
 * activity, then always finishes this activity.
 */
package com.dorlavia.office.key.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.opendesign.android.TeighaDwgActivity;
import com.renvaren.tgv.app.smartoffice.MyRenvarenViewer;
import com.tiffviewer.TiffImageViewer;
import com.dorlavia.office.key.R;
import com.dorlavia.office.key.base.BaseActivity;
import com.dorlavia.office.key.exception.DecryptErrorException;
import com.dorlavia.office.key.fragment.OverlayProgressFragment;
import com.dorlavia.office.key.model.AsmInfo;
import com.dorlavia.office.key.model.FileType;
import com.dorlavia.office.key.service.CheckAuthService;
import com.dorlavia.office.key.utils.AlertUtils;
import com.dorlavia.office.key.utils.FileKeyCore;
import com.dorlavia.office.key.utils.FileUtils;
import com.dorlavia.office.key.utils.GetPathFromUri;
import com.dorlavia.office.key.utils.PrefUtils;
import com.dorlavia.office.key.utils.StringUtils;

import intevue.Android.osgViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity shows no layout of its own; it lives only until CheckAuthTask has reported a
 * result, because onPostExecute and onCancelled both call finish().
 */
public class CheckUserAuthActivity extends BaseActivity {
	private static final String TAG = CheckUserAuthActivity.class
			.getSimpleName();
	/**
	 * Kept as a field so the anonymous runnables and the inner task can reach the activity as a
	 * Context and cast it to FragmentActivity for the progress dialog.
	 */
	Context mContext = this;
	/**
	 * The file being opened; it is set at the moment the task is started and is read again by
	 * sendAuthCheckBroad, so it must be assigned before any success result is handled.
	 */
	File targetFile;

	/**
	 * Intents whose action is not ACTION_VIEW start no task, so no finish() call is reached from
	 * this path; the auth service is started in every case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transform folder is created up front; mkdirs runs only when it is missing, so an
		// existing folder and its contents are left as they are.
		transFormFolder = new File(FileUtils.genalTransformFodule());
		if (!transFormFolder.exists())
			transFormFolder.mkdirs();
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			// On N and later a content Uri may not map to a file path, so its bytes are copied to
			// a local file first; file Uris and older versions go straight to path lookup.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					&& ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri
							.getScheme())) {
				openFileWithAndroid7(uri);
			} else {
				startCheckAuthTask(uri);
			}
		}
		startService();
	}

	/**
	 * Copies the content behind a content Uri into a fresh temp folder under its display name and
	 * starts the task on that copy; any failure falls back to startCheckAuthTask with the same
	 * Uri.
	 */
	private void openFileWithAndroid7(Uri uri) {
		try {
			// The temp folder is deleted and recreated on every call, so only the most recent copy
			// is ever kept there.
			String filePath = FileUtils.getTmpFileFodule();
			File tmp = new File(filePath);
			if (tmp.exists()) {
				FileUtils.deleteFile(tmp);
			}
			tmp.mkdirs();
			String filename = GetPathFromUri.get_DISPLAY_NAME(mContext, uri);
			if (TextUtils.isEmpty(filename)) {
				throw new Exception("dont find filename");
			}
			// Only the last path component of the display name is kept, e.g. "docs/a.pdf" becomes
			// "a.pdf".
			filename = new File(filename).getName();
			if (TextUtils.isEmpty(filename)) {
				throw new Exception("dont find filename");
			}
			File f = new File(filePath + File.separator + filename);
			// Rejects names that would not resolve to a direct child of the temp folder: a name of
			// ".." gives a canonical file of the temp folder's parent, whose own parent differs
			// from the temp folder, so an exception is thrown.
			if (!tmp.getCanonicalPath().equals(
					f.getCanonicalFile().getParent())) {
				throw new Exception("invalid filename");
			}
			fileCopy((FileInputStream) getContentResolver()
					.openInputStream(uri), f);

			// targetFile is assigned inside the execute argument, so the field and the task's
			// input are always the same File.
			checkAuthTask = new CheckAuthTask().execute(targetFile = f);

		} catch (Exception e) {
			e.printStackTrace();
			// Any error in the copy path, including a missing name or a failed stream, retries by
			// resolving the Uri to a path.
			startCheckAuthTask(uri);
		}

	}

	/**
	 * When the Uri cannot be resolved to a path, only a toast is shown and no task is started.
	 */
	private void startCheckAuthTask(Uri uri) {
		String path = GetPathFromUri.getPath(mContext, uri);
		if (!TextUtils.isEmpty(path)) {
			checkAuthTask = new CheckAuthTask().execute(targetFile = new File(path));
		} else {
			Toast.makeText(mContext, getString(R.string.cant_find_file_path),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the running task started by either entry path.
	 */
	AsyncTask<?, ?, ?> checkAuthTask;

	/**
	 * Sends the auth-check broadcast for targetFile; the work is posted back to the UI thread, so
	 * the extra thread only schedules it.
	 */
	private void sendAuthCheckBroad() {
		new Thread() {
			public void run() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The extras mark this as a checkAuth request for the opened file with
							// checkAuthTime false; File is Serializable, so it travels as a
							// serializable extra.
							Intent i = new Intent(
									"com.dorlavia.mobile.office.key.authservice.setting");
							i.putExtra("type", "checkAuth");
							i.putExtra("file", targetFile);
							i.putExtra("checkAuthTime", false);
							sendBroadcast(i);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Starting the service on every launch lets CheckAuthService receive the broadcasts sent
	 * later.
	 */
	private void startService() {
		Intent authIntent = new Intent(this, CheckAuthService.class);
		startService(authIntent);

	}

	/**
	 * Returns the base name between the last backslash and the last dot, e.g. "C:\\m\\part1.prt"
	 * gives "part1"; only backslashes count as separators, and null gives an empty string.
	 */
	private String getFileName(String fullFileName) {
		String name = "";
		if (fullFileName != null) {
			int start = fullFileName.lastIndexOf("\\");
			int end = fullFileName.lastIndexOf(".");
			// When the last dot comes before the last backslash, or there is no dot, the name runs
			// to the end: "C:\\a.b\\part" gives "part".
			if (end <= start) {
				end = fullFileName.length();
			}
			name = fullFileName.substring(start + 1, end);
		}
		return name;
	}

	/**
	 * Walks the child list of an assembly file and places every referenced part and sub-assembly,
	 * taken from the folder next to f, into the private iva folder, decrypting those that need it.
	 * Sub-assemblies are handled by recursion on their copied or decrypted file. A failed
	 * decryption throws DecryptErrorException, which is unchecked since this method declares no
	 * throws, and aborts the whole walk.
	 */
	private void checkIvaFiles(File f, File decryptIvaRootFile) {
		File ivaTmpFolder = new File(mContext.getDir("setup", MODE_PRIVATE)
				.getAbsolutePath() + "/iva");

		// The path of the already decrypted or copied root file is passed as bytes, and the
		// returned string is treated as XML.
		String result = FileKeyCore.loadModelData(decryptIvaRootFile
				.getAbsolutePath().getBytes());
		List<AsmInfo> asmInfos = parseAsmInfos(result);
		for (AsmInfo entry : asmInfos) {
			// A "prt" entry needs a matching ".ivp" file beside the original f; a missing file is
			// skipped without error.
			if (entry.type.toLowerCase().equalsIgnoreCase("prt")) {
				String currentIvpName = getFileName(entry.fullFileName) + ".ivp";
				File currentIvpFile = new File(f.getParentFile(), currentIvpName);
				if (currentIvpFile.exists()) {
					// A result of 0 takes the decryption path; any other value is treated as plain
					// and the file is copied unchanged.
					switch (FileKeyCore.navExtIntIsFileEncrypt(currentIvpFile
							.getAbsolutePath().getBytes())) {
					case 0:
						File decryptIvpFile = new File(ivaTmpFolder,
								currentIvpFile.getName());
						switch (FileKeyCore.navExtIntDecryptFile(
								currentIvpFile.getAbsolutePath().getBytes(),
								decryptIvpFile.getAbsolutePath().getBytes())) {
						case 0:
							break;
						default:
							// Any non-zero decryption result stops the walk.
							throw new DecryptErrorException();
						}
						break;
					default:
						File defaultIvpFile = new File(ivaTmpFolder,
								currentIvpFile.getName());
						// Plain part files are copied so that all parts end up in the same folder
						// as the decrypted ones.
						FileUtils.fileChannelCopy(currentIvpFile,
								defaultIvpFile);
						break;
					}

				}

			} else if (entry.type.toLowerCase().equalsIgnoreCase("asm")) {
				// An "asm" entry refers to a nested assembly ".iva" file, which is placed in the
				// folder and then walked for its own children.
				String currentIvaName = getFileName(entry.fullFileName) + ".iva";
				File currentIvaFile = new File(f.getParentFile(), currentIvaName);
				if (currentIvaFile.exists()) {
					switch (FileKeyCore.navExtIntIsFileEncrypt(currentIvaFile
							.getAbsolutePath().getBytes())) {
					case 0:
						File decryptIvaFile = new File(ivaTmpFolder,
								currentIvaFile.getName());
						switch (FileKeyCore.navExtIntDecryptFile(
								currentIvaFile.getAbsolutePath().getBytes(),
								decryptIvaFile.getAbsolutePath().getBytes())) {
						case 0:
							// Recursion runs on the decrypted copy, since that is the file whose
							// content is loaded by loadModelData.
							checkIvaFiles(f, decryptIvaFile);
							break;
						default:
							throw new DecryptErrorException();
						}
						break;
					default:
						File defaultIvaFile = new File(ivaTmpFolder,
								currentIvaFile.getName());
						FileUtils.fileChannelCopy(currentIvaFile,
								defaultIvaFile);
						checkIvaFiles(f, defaultIvaFile);
						break;
					}
				}
			}
		}
	}

	/**
	 * Collects one AsmInfo for every start tag named "child", compared without case, reading the
	 * Type, DisplayName, FullFileName and RelPath attributes; absent attributes are left null.
	 */
	private List<AsmInfo> parseAsmInfos(String asmXML) {
		// xml解析工具
		XmlPullParser parser;
		List<AsmInfo> asmInfos = new ArrayList<AsmInfo>();
		try {
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(asmXML));
			int event = parser.getEventType();// 获取当前事件
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("child".equalsIgnoreCase(parser.getName())) {
						AsmInfo asmInfo = new AsmInfo();
						// The entry is added before its attributes are read, so an entry exists
						// even if reading stops partway through.
						asmInfos.add(asmInfo);
						asmInfo.type = parser.getAttributeValue(null, "Type");
						asmInfo.displayName = parser.getAttributeValue(null,
								"DisplayName");
						asmInfo.fullFileName = parser.getAttributeValue(null,
								"FullFileName");
						asmInfo.RelPath = parser.getAttributeValue(null,
								"RelPath");
					}
					break;
				}
				event = parser.next();// 重新赋值，必须
			}// while
		} catch (Exception e) {
			// Parse errors are only logged, and the entries read so far are returned; a null or
			// unparsable input gives an empty or partial list.
			e.printStackTrace();
		}
		return asmInfos;
	}

	/**
	 * The original file name is passed as "name" so the PDF viewer can show it instead of the temp
	 * file's name.
	 */
	private void openPdfFile(final File f, String sourceFileName) {
		Uri uri = Uri.parse(FileUtils.encodeFilePath(f));
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.putExtra("name", sourceFileName);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * The whole source File is passed as a serializable extra, unlike the other viewers, which
	 * receive only its name.
	 */
	private void openImageFile(File f, File sourceFile) {
		Uri uri = Uri.parse(FileUtils.encodeFilePath(f));
		Intent intent = new Intent(this, FlowShowImageActivity.class);
		intent.setData(uri);
		intent.putExtra("sourceFile", sourceFile);
		startActivity(intent);

	}

	/**
	 * The DWG viewer takes a plain path string rather than a Uri.
	 */
	private void openDwgFile(File f, File sourceFile) {
		Intent intent = new Intent(this, TeighaDwgActivity.class);
		intent.putExtra("file", f.getAbsolutePath());
		intent.putExtra("sourceFile", sourceFile.getName());
		startActivity(intent);
	}

	/**
	 * Used for both IVA and IVP results; the viewer gets the path of the file in the setup iva
	 * folder.
	 */
	private void openIvaFile(File f, File sourceFile) {
		Intent intent = new Intent(this, osgViewer.class);
		intent.putExtra("file", f.getAbsolutePath());
		intent.putExtra("sourceFile", sourceFile.getName());
		startActivity(intent);
	}

	private void openTifFile(File f, File sourceFile) {
		Uri uri = Uri.parse(FileUtils.encodeFilePath(f));
		Intent intent = new Intent(this, TiffImageViewer.class);
		intent.setData(uri);
		intent.putExtra("sourceFile", sourceFile.getName());
		startActivity(intent);
	}

	/**
	 * Opens the file through a view intent with a MIME type, which lets the viewer pick its
	 * handler by type.
	 */
	private void openOfficeFile(File f, File sourceFile) {
		Intent intent = new Intent(this, MyRenvarenViewer.class);
		// The extension is taken from the source file, not the decrypted copy, so the MIME type
		// matches the original document.
		String extension = FileUtils.parseImageType(sourceFile);
		String ftype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), ftype);
		startActivity(intent);
	}

	/**
	 * 文件Copy
	 */
	public void fileCopy(FileInputStream fi, File t) throws Exception {
		// Delegates to FileUtils; the caller supplies an open stream and the target file.
		FileUtils.fileCopy(fi, t);
	}

	/**
	 * 功能：对指定文件进行鉴权
	 * 
	 */
	private class CheckAuthTask extends AsyncTask<File, Void, OperateType> {
		/**
		 * Progress dialog shown for the task's whole run; its message is changed from the
		 * background thread through runOnUiThread.
		 */
		private OverlayProgressFragment overlayProgress;

		/**
		 * The original file, kept so onPostExecute can pass its name to the viewer and to
		 * logoutToSplash.
		 */
		private File sourceFile;

		private String decryptFilePath;

		/**
		 * Each decrypt* field holds the file a viewer will open: either the decrypted copy in the
		 * setup folder or, for plain files, the source file itself.
		 */
		private File decryptOfficeFile;

		private File decryptPdfFile;

		private File decryptImageFile;

		private File decryptTifFile;

		private File decryptDwgFile;

		private File decryptIvaFile;

		private File decryptIvpFile;

		public CheckAuthTask() {
		}

		/**
		 * A cancelled task closes the activity, since there is nothing else left to show.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		/**
		 * The task itself is handed to the overlay dialog along with the wait message.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showOverlayDialog(
					(FragmentActivity) mContext, CheckUserAuthActivity.this
							.getString(R.string.msg_wait), this, true);
		}

		/**
		 * Decides the outcome in a fixed order: file existence, then login mark, then offline
		 * time, then per-type decryption. Only the branch for the parsed file type runs, and it
		 * sets exactly one decrypt* field on success.
		 */
		@Override
		protected OperateType doInBackground(File... params) {
			OperateType type;
			File f = params[0];
			this.sourceFile = f;

			// A missing file is reported before login is checked, so a stale Uri never triggers a
			// logout.
			if (!sourceFile.exists()) {
				type = OperateType.CHECK_ERROR;
			} else if (!PrefUtils.getLoginMark(getApplicationContext())) {
				type = OperateType.LOGIN_AUTH_ERROR;
			} else if (!StringUtils.checkOfflineTime(mContext)) {
				type = OperateType.AUTH_OFFLINE_TIME_ERROR;
			} else {

				// File types outside the cases below fall to UN_SUPPORT_FILE_OPEN.
				FileType fileType = FileUtils.parseFileType(f);

				switch (fileType) {
				case TIF:
					// As in checkIvaFiles, 0 leads to decryption and any other value opens the
					// original file directly.
					int isTifFileEncrypt = FileKeyCore.navExtIntIsFileEncrypt(f
							.getAbsolutePath().getBytes());
					// 不是密文,在其他应用程序中打开，直接显示
					switch (isTifFileEncrypt) {
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						//显示提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext.getString(R.string.tv_auth_decrypting));
							}
						});
						// The decrypted copy keeps the source extension; an empty extension yields
						// OPEN_FILE_ERROR without decrypting.
						String extensionName = FileUtils
								.parseImageType(sourceFile);
						if (!"".equalsIgnoreCase(extensionName)) {
							// A fixed name "temp.<ext>" in the setup folder is reused, so each
							// decryption replaces the previous one of the same extension.
							File decryptFile = new File(
									FileUtils.genalSetupFodule(mContext), "temp"
											+ "." + extensionName);
							// An old copy is removed first so the decrypted file is always written
							// fresh.
							if (decryptFile.exists()) {
								decryptFile.delete();
							}
							// Decryption runs only when checkSetupFile passes; otherwise
							// CHECK_CORMARK_ERROR is returned.
							if (!FileUtils.checkSetupFile(mContext)) {
								type = OperateType.CHECK_CORMARK_ERROR;
							} else {
								int decryptResult = FileKeyCore
										.navExtIntDecryptFile(f
												.getAbsolutePath().getBytes(),
												decryptFile.getAbsolutePath()
														.getBytes());
								switch (decryptResult) {
								case 0:
									decryptTifFile = decryptFile;
									type = OperateType.OPEN_TIF_SUCCESS;
									break;
								default:
									type = OperateType.OPEN_FILE_ERROR;
									break;
								}
							}
						} else {
							type = OperateType.OPEN_FILE_ERROR;
						}
						break;
					default:
						// Plain files are opened in place, with no copy made.
						decryptTifFile = f;
						type = OperateType.OPEN_TIF_SUCCESS;
						break;
					}
					break;
				case PDF:
					Log.d(TAG, "begin deencrypt file");
					int isPdfFileEncrypt = FileKeyCore
							.navExtIntIsFileEncrypt(f.getAbsolutePath()
									.getBytes());

					Log.d(TAG, "isPdfFileEncrypt :" + isPdfFileEncrypt);
					switch (isPdfFileEncrypt) {
					// 不是密文,在其他应用程序中打开，直接显示
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext
														.getString(R.string.tv_auth_decrypting));
							}
						});
						// PDFs always decrypt to "temp.pdf", so no extension lookup is needed
						// here.
						File decryptFile = new File(
								FileUtils.genalSetupFodule(mContext), "temp.pdf");
						if (decryptFile.exists()) {
							decryptFile.delete();
						}
						if (!FileUtils.checkSetupFile(mContext)) {
							type = OperateType.CHECK_CORMARK_ERROR;
						} else {
							int decryptResult = FileKeyCore
									.navExtIntDecryptFile(f.getAbsolutePath()
											.getBytes(), decryptFile
											.getAbsolutePath().getBytes());
							Log.d(TAG, "decryptResult :" + decryptResult);
							switch (decryptResult) {
							case 0:
								decryptPdfFile = decryptFile;
								type = OperateType.OPEN_PDF_FILE_SUCCESS;
								break;
							default:
								type = OperateType.OPEN_FILE_ERROR;
								break;
							}
						}
						break;
					default:
						decryptPdfFile = f;
						type = OperateType.OPEN_PDF_FILE_SUCCESS;
						break;
					}
					break;
				case IMAGE:
					int isImageFileEncrypt = FileKeyCore
							.navExtIntIsFileEncrypt(f.getAbsolutePath()
									.getBytes());
					// 不是密文,在其他应用程序中打开，直接显示
					switch (isImageFileEncrypt) {
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						//显示提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext
														.getString(R.string.tv_auth_decrypting));
							}
						});
						String extensionName = FileUtils
								.parseImageType(sourceFile);
						if (!"".equalsIgnoreCase(extensionName)) {
							File decryptFile = new File(
									FileUtils.genalSetupFodule(mContext), "temp"
											+ "." + extensionName);
							if (decryptFile.exists()) {
								decryptFile.delete();
							}
							if (!FileUtils.checkSetupFile(mContext)) {
								type = OperateType.CHECK_CORMARK_ERROR;
							} else {
								int decryptResult = FileKeyCore
										.navExtIntDecryptFile(f
												.getAbsolutePath().getBytes(),
												decryptFile.getAbsolutePath()
														.getBytes());
								switch (decryptResult) {
								case 0:
									decryptImageFile = decryptFile;
									type = OperateType.OPEN_IMAGE_SUCCESS;
									break;
								default:
									type = OperateType.OPEN_FILE_ERROR;
									break;
								}
							}
						} else {
							type = OperateType.OPEN_FILE_ERROR;
						}
						break;
					default:
						decryptImageFile = f;
						type = OperateType.OPEN_IMAGE_SUCCESS;
						break;
					}
					break;
				case DWG:
					int isDwgFileEncrypt = FileKeyCore
							.navExtIntIsFileEncrypt(f.getAbsolutePath()
									.getBytes());
					// 不是密文,在其他应用程序中打开，直接显示
					switch (isDwgFileEncrypt) {
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						//显示提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext
														.getString(R.string.tv_auth_decrypting));
							}
						});
						// Same flow as the image branch, but the result is stored for the DWG
						// viewer.
						String extensionName = FileUtils.parseImageType(sourceFile);
						if (!"".equalsIgnoreCase(extensionName)) {
							File decryptFile = new File(
									FileUtils.genalSetupFodule(mContext), "temp"
											+ "." + extensionName);
							if (decryptFile.exists()) {
								decryptFile.delete();
							}
							if (!FileUtils.checkSetupFile(mContext)) {
								type = OperateType.CHECK_CORMARK_ERROR;
							} else {
								int decryptResult = FileKeyCore
										.navExtIntDecryptFile(f
												.getAbsolutePath().getBytes(),
												decryptFile.getAbsolutePath()
														.getBytes());
								switch (decryptResult) {
								case 0:
									decryptDwgFile = decryptFile;
									type = OperateType.OPEN_DWG_SUCCESS;
									break;
								default:
									type = OperateType.OPEN_FILE_ERROR;
									break;
								}
							}
						} else {
							type = OperateType.OPEN_FILE_ERROR;
						}
						break;
					default:
						decryptDwgFile = f;
						type = OperateType.OPEN_DWG_SUCCESS;
						break;
					}
					break;
				case IVP: {
					int isIvpFileEncrypt = FileKeyCore
							.navExtIntIsFileEncrypt(f.getAbsolutePath()
									.getBytes());
					// 不是密文,在其他应用程序中打开，直接显示
					switch (isIvpFileEncrypt) {
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						//显示提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext
														.getString(R.string.tv_auth_decrypting));
							}
						});
						String extensionName = FileUtils
								.parseImageType(sourceFile);
						if (!"".equalsIgnoreCase(extensionName)) {
							// IVP files keep their own name and go into the setup iva folder
							// rather than a fixed temp name.
							File decryptFile = new File(
									FileUtils.getSetupIvaFodule(mContext),
									f.getName());
							if (decryptFile.exists()) {
								decryptFile.delete();
							}
							if (!FileUtils.checkSetupFile(mContext)) {
								type = OperateType.CHECK_CORMARK_ERROR;
							} else {
								int decryptResult = FileKeyCore
										.navExtIntDecryptFile(f
												.getAbsolutePath().getBytes(),
												decryptFile.getAbsolutePath()
														.getBytes());
								switch (decryptResult) {
								case 0:
									decryptIvpFile = decryptFile;
									type = OperateType.OPEN_IVP_SUCCESS;
									break;
								default:
									type = OperateType.OPEN_FILE_ERROR;
									break;
								}
							}
						} else {
							type = OperateType.OPEN_FILE_ERROR;
						}
						break;
					default:
						decryptIvpFile = f;
						type = OperateType.OPEN_IVP_SUCCESS;
						break;
					}
				}
					break;
				case IVA:
					// For IVA files the setup check comes before the encryption check, so even
					// plain assemblies need it.
					if (!FileUtils.checkSetupFile(mContext)) {
						type = OperateType.CHECK_CORMARK_ERROR;
					} else {
						int isIvaFileEncrypt = FileKeyCore
								.navExtIntIsFileEncrypt(f.getAbsolutePath()
										.getBytes());
						// All parts of one assembly are collected into this folder so the viewer
						// can find them together.
						File ivaTmpFolder = FileUtils
								.getSetupIvaFodule(mContext);
						// 不是密文,直接复制文件,用#解析出文件的xml#
						switch (isIvaFileEncrypt) {
						case 0:
							// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
							//显示提示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									overlayProgress
											.setMessage(
													mContext
															.getString(R.string.tv_auth_decrypting));
								}
							});
							// The root file keeps its name so references between files in the
							// folder still match.
							File decryptIvaRootFile = new File(ivaTmpFolder,
									f.getName());
							switch (FileKeyCore.navExtIntDecryptFile(f
									.getAbsolutePath().getBytes(),
									decryptIvaRootFile.getAbsolutePath()
											.getBytes())) {
							case 0:
								// 找换ivp文件
								try {
									// checkIvaFiles runs before decryptIvaFile is set, so any
									// exception during the walk leaves the field unset and returns
									// OPEN_FILE_ERROR.
									checkIvaFiles(f, decryptIvaRootFile);
									decryptIvaFile = decryptIvaRootFile;
									type = OperateType.OPEN_IVA_SUCCESS;
								} catch (Exception e) {
									e.printStackTrace();
									type = OperateType.OPEN_FILE_ERROR;
								}
								break;
							default:
								type = OperateType.OPEN_FILE_ERROR;
								break;
							}
							break;
						default:
							File defaultRootIvaFile = new File(ivaTmpFolder,
									f.getName());
							// Plain root files are copied, not opened in place, so the root and
							// its parts share one folder.
							FileUtils.fileChannelCopy(f, defaultRootIvaFile);
							try {
								checkIvaFiles(f, defaultRootIvaFile);
								decryptIvaFile = defaultRootIvaFile;
								type = OperateType.OPEN_IVA_SUCCESS;
							} catch (Exception e) {
								e.printStackTrace();
								type = OperateType.OPEN_FILE_ERROR;
							}
							break;
						}
					}
					break;
				case OFFICE:
					int isOfficeFileEncrypt = FileKeyCore
							.navExtIntIsFileEncrypt(f.getAbsolutePath()
									.getBytes());
					// 不是密文,在其他应用程序中打开，直接显示
					switch (isOfficeFileEncrypt) {
					case 0:
						// 是密文，首先判断是否是视图客户端用密钥存在，如果存在，解密文件到指定目录中，然后打开程序
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								overlayProgress
										.setMessage(
												mContext
														.getString(R.string.tv_auth_decrypting));
							}
						});
						String extensionName = FileUtils.parseImageType(sourceFile);
						if (!"".equalsIgnoreCase(extensionName)) {
							// Office files use the fixed name "office.<ext>", distinct from the
							// "temp" copies used by other types.
							File decryptFile = new File(
									FileUtils.genalSetupFodule(mContext),
									"office." + extensionName);
							if (decryptFile.exists()) {
								decryptFile.delete();
							}
							if (!FileUtils.checkSetupFile(mContext)) {
								type = OperateType.CHECK_CORMARK_ERROR;
							} else {
								int decryptResult = FileKeyCore
										.navExtIntDecryptFile(f
												.getAbsolutePath().getBytes(),
												decryptFile.getAbsolutePath()
														.getBytes());
								switch (decryptResult) {
								case 0:
									decryptOfficeFile = decryptFile;
									type = OperateType.OPEN_OFFICE_SUCCESS;
									break;
								default:
									type = OperateType.OPEN_FILE_ERROR;
									break;
								}

							}
						} else {
							// Office files without an extension get their own error value and
							// toast text.
							type = OperateType.OPEN_OFFICE_ERROR;
						}
						break;
					default:
						decryptOfficeFile = f;
						type = OperateType.OPEN_OFFICE_SUCCESS;
						break;
					}
					break;
				default:
					type = OperateType.UN_SUPPORT_FILE_OPEN;
					break;
				}
			}
			return type;
		}

		/**
		 * Runs on the UI thread: closes the dialog, reports or opens according to the result, then
		 * finishes the activity in every case.
		 */
		@Override
		protected void onPostExecute(OperateType operateType) {
			super.onPostExecute(operateType);

			// The dialog may be null when it could not be shown, so it is checked before
			// dismissing.
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			switch (operateType) {
			case FILE_TRANSFORM_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_transform_file_error),
						Toast.LENGTH_LONG).show();
				break;
			case CHECK_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_auth_open_file_error),
						Toast.LENGTH_LONG).show();
				break;
			case CHECK_CORMARK_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_auth_background_check_cormark_error),
						Toast.LENGTH_LONG).show();
				break;
			case LOGIN_AUTH_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_auth_error),
						Toast.LENGTH_LONG).show();
				// Login and offline-time failures clear the stored login mark before handing the
				// source file to logoutToSplash.
				PrefUtils.saveLoginMark(getApplicationContext(), false);
				logoutToSplash(sourceFile);
				break;
			case AUTH_OFFLINE_TIME_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_auth_time_error),
						Toast.LENGTH_LONG).show();
				PrefUtils.saveLoginMark(getApplicationContext(), false);
				logoutToSplash(sourceFile);
				break;
			case DECRYPT_FILE_SUCCESS:

				File sf = new File(sourceFile.getAbsolutePath());

				openPdfFile(new File(decryptFilePath), sf.getName());
				break;
			case UN_SUPPORT_FILE_OPEN:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_flow_download_open_file_error),
						Toast.LENGTH_SHORT).show();
				break;
			case OFFICE_TO_PDF_SUCCESS:
				// Each success sends the auth-check broadcast before the viewer is started.
				checkAuth();

				openPdfFile(decryptOfficeFile, sourceFile.getName());
				break;
			case OPEN_FILE_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_auth_open_file_error),
						Toast.LENGTH_LONG).show();
				break;
			case OPEN_PDF_FILE_SUCCESS:
				checkAuth();
				openPdfFile(decryptPdfFile, sourceFile.getName());
				break;
			case OPEN_IMAGE_SUCCESS:
				checkAuth();
				openImageFile(decryptImageFile, sourceFile);
				break;
			case OPEN_TIF_SUCCESS:
				checkAuth();
				openTifFile(decryptTifFile, sourceFile);
				break;
			case OPEN_DWG_SUCCESS:
				checkAuth();
				openDwgFile(decryptDwgFile, sourceFile);
				break;
			case OPEN_IVA_SUCCESS:
				checkAuth();
				openIvaFile(decryptIvaFile, sourceFile);
				break;
			case OPEN_IVP_SUCCESS:
				checkAuth();
				// IVP results open in the same viewer as IVA results.
				openIvaFile(decryptIvpFile, sourceFile);
				break;
			case OPEN_OFFICE_SUCCESS:
				checkAuth();
				openOfficeFile(decryptOfficeFile, sourceFile);
				break;
			case OPEN_OFFICE_ERROR:
				Toast.makeText(
						mContext,
						CheckUserAuthActivity.this
								.getString(R.string.msg_open_file_error),
						Toast.LENGTH_LONG).show();
				break;
			// Any value without its own case only falls through to finish().
			default:
				break;
			}

			// Finishing here keeps the activity out of the back stack behind the viewer.
			finish();
		}

		/**
		 * Thin wrapper so every success case triggers the same broadcast.
		 */
		private void checkAuth() {
			sendAuthCheckBroad();
		}
	}

	/**
	 * 操作类型
	 * 
	 */
	public static enum OperateType {
		/**
		 * Outcomes returned by doInBackground; onPostExecute picks the toast or viewer from this
		 * value.
		 */
		CHECK_UN_ENCRYPT_FILE_SUCCESS, FILE_TRANSFORM_ERROR, CHECK_ERROR, CHECK_CORMARK_ERROR, LOGIN_AUTH_ERROR, AUTH_OFFLINE_TIME_ERROR, DECRYPT_FILE_SUCCESS, UN_SUPPORT_FILE_OPEN, OFFICE_TO_PDF_SUCCESS, OPEN_FILE_ERROR, OPEN_PDF_FILE_SUCCESS, OPEN_IMAGE_SUCCESS, OPEN_TIF_SUCCESS, OPEN_DWG_SUCCESS, OPEN_IVA_SUCCESS, OPEN_IVP_SUCCESS, OPEN_OFFICE_SUCCESS, OPEN_OFFICE_ERROR,
	}

	/**
	 * Created in onCreate when missing.
	 */
	File transFormFolder;
}
