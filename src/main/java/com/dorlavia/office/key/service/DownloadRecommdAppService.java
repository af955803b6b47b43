/*
 * Downloads an APK from a URL passed in the start intent and opens it once the system
 * DownloadManager reports it done. onStartCommand checks that external storage is mounted,
 * registers DownloadCompleteReceiver and hands the URL to a DownloadRunable thread. That thread
 * removes any old KeyFile.apk from the public Downloads folder and enqueues the request. When a
 * completion broadcast arrives, the receiver looks up that download's status; on success it shows
 * a toast, opens the file by its fixed path and stops the service.
 */
package com.dorlavia.office.key.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.utils.FileUtils;

import java.io.File;

public class DownloadRecommdAppService extends Service {

	/**
	 * Fixed name: each download replaces the previous one, and the completion handler finds the
	 * file by this name.
	 */
	public static final String DOWNLOAD_FILE_NAME = "KeyFile.apk";
	// DownloadManager takes only a standard public folder from apps that target Android 10 or later
	public static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;
	/**
	 * Extras key under which callers put the URL.
	 */
	public static final String DOWNLOAD_URL = "download_url";
	DownloadCompleteReceiver completeReceiver = new DownloadCompleteReceiver();
	/**
	 * Lets onDestroy skip unregistering when no URL ever arrived, because unregistering a receiver
	 * that was never registered throws.
	 */
	boolean receiverRegistered = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without mounted external storage there is nowhere to save the file, so the service stops
		// at once.
		if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
				.getExternalStorageState())) {
			Toast.makeText(this,getString(R.string.sd) , Toast.LENGTH_SHORT).show();
			stopSelf();
			return 0;
		}

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// An empty or missing URL skips the download and leaves the service running.
			String downloadUrl = bundle.getString(DOWNLOAD_URL);
			if (!TextUtils.isEmpty(downloadUrl)) {
				IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// Since Android 14 (targetSdk 34) a receiver registered at run time says who may
				// reach it; the system's download provider is another app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
				} else {
					registerReceiver(completeReceiver, filter);
				}
				receiverRegistered = true;
				// 下载文件逻辑
				Thread m = new Thread(new DownloadRunable(downloadUrl));
				m.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(completeReceiver);
			receiverRegistered = false;
		}
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the fallback when the extra is absent; the moveToFirst check below covers an
			// id that matches no row.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				checkStatus(context, completeDownloadId);
			}
		}

		/**
		 * Only STATUS_SUCCESSFUL leads to any action; any other status leaves the service running
		 * without notice.
		 */
		private void checkStatus(Context context, Long completeDownloadId) {
			DownloadManager mManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(completeDownloadId);
			Cursor cursor = mManager.query(query);
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					Toast.makeText(context, getString(R.string.download_success),
							Toast.LENGTH_SHORT).show();
					// Rebuilt from the same folder and name used as the request destination, e.g.
					// <external root>/Download/KeyFile.apk.
					String apkFilePath = new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
							.append(File.separator).append(DOWNLOAD_FILE_NAME)
							.toString();
					installApk(context, apkFilePath);
					
					// Stops the service only after a successful download; onDestroy then
					// unregisters the receiver.
					stopSelf();
					break;

				default:
					break;
				}
			}
			cursor.close();
		}

		private void installApk(Context context, String file) {
			FileUtils.openFile(context, new File(file), "apk");
		}

	}

	class DownloadRunable implements Runnable {

		private String mDownloadUrl = null;

		public DownloadRunable(String downloadUrl) {
			mDownloadUrl = downloadUrl;
		}

		@Override
		public void run() {
			startDownload();
		}

		private void startDownload() {

			File folder = Environment
					.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
			// Creates the public Downloads folder if it is missing, so the destination below
			// exists.
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}

			// 先判断文件是否存在
			String apkFilePath = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
					.append(File.separator).append(DOWNLOAD_FILE_NAME)
					.toString();
			File file = new File(apkFilePath);
			// Removes an old copy so the fixed path read on completion refers to the new file.
			if (file.exists()) {
				file.delete();
			}

			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(mDownloadUrl));
			// Marks the download as an Android package archive.
			request.setMimeType("application/vnd.android.package-archive");
			request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
					DOWNLOAD_FILE_NAME);
			// The notification is shown while the download runs and stays after it completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle(getString(R.string.app_name));
			request.setDescription(getString(R.string.app_name));

			request.setVisibleInDownloadsUi(true);

			// The returned id isn't kept; the completion broadcast supplies it instead.
			manager.enqueue(request);
		}
	}
}
