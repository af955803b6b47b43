/*
 * Downloads files for the app in two ways. downloadDirectFile returns at once the cache File that
 * FileCache picks for the URL and type, while an AsyncTask shows a cancellable horizontal progress
 * dialog, POSTs to the server's DownLoad.ashx handler, streams the reply into that file and then
 * opens it: through the package installer for "apk", through FileUtils.openFile for other types.
 * Until the task finishes, the returned File may be missing or partly written. downloadApk instead
 * hands a URL to the system DownloadManager, which saves it under the public external
 * KeyFile/download folder and notifies on completion.
 */
package com.dorlavia.office.key.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.dorlavia.office.key.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.ProgressDialog;

public class StreamUtils {
    protected static final String TAG = StreamUtils.class.getSimpleName();
    /**
     * Shared static helper, replaced with a new FileCache on every downloadDirectFile call.
     */
    private static FileCache fileCache;


    public static File downloadDirectFile(final Activity context, String url, String fileName, final String fileType, final Handler mHandle) {
        fileCache = new FileCache(context);
        // url and fileType only choose the target file through FileCache; the request below goes
        // to a fixed handler under Constrants.ROOT_URL.
        final File f = fileCache.getFileWithExt(url, fileType);

        new AsyncTask<File, Integer, File>() {
            ProgressDialog _pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The bar runs 0 to 100 as a percentage; a null number format hides the count text
                // beside it, and touches outside the dialog do not close it.
                _pd = new ProgressDialog(new ContextThemeWrapper(context, R.style.Holo_Theme_Dialog_Light));
                _pd.setMessage(context.getString(R.string.download_apk_progress_message));
                _pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _pd.setProgressNumberFormat(null);
                _pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) interrupts the worker thread and makes onCancelled run in
                        // place of onPostExecute, so the file is not opened.
                        cancel(true);
                    }
                });
                _pd.setCanceledOnTouchOutside(false);
                _pd.show();
            }

            @Override
            protected File doInBackground(File... files) {
                File f = files[0];
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Sends a form-encoded POST with operatetype=downloadandroidkeyfile in UTF-8.
                    HttpPost httpPost = new HttpPost(String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
                    Log.d(TAG, "request url:" + String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("operatetype", "downloadandroidkeyfile"));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                    HttpResponse response = httpClient.execute(httpPost);
                    long totalLength = response.getEntity().getContentLength();
                    InputStream fis = response.getEntity().getContent();
                    FileOutputStream fos = new FileOutputStream(f);

                    byte[] data = new byte[1024];
                    int len = 0, lastProgress = 0;
                    long progress = 0;
                    int p = 0;
                    // Reads in 1 KB blocks and publishes the percentage after each one, e.g. a
                    // 2048-byte body read as two full blocks publishes 50 and then 100.
                    while ((len = fis.read(data)) != -1) {
                        progress += len;
                        // An unknown length (-1) leaves the bar at 0.
                        p = totalLength > 0 ? (int) (progress * 100 / totalLength) : 0;
                        publishProgress(p);
                        if (p % 10 == 0 && lastProgress != p) {
                            lastProgress = p;
                        }
                        fos.write(data, 0, len);
                    }
                    fis.close();
                    fos.close();
                    return f;
                } catch (Exception e) {
                    // On any failure a partly written file stays in place and null is returned, so
                    // onPostExecute opens nothing.
                    e.printStackTrace();
                    if (mHandle != null) {
                        // The handler, when given, receives message 8195 and then 3, in that
                        // order.
                        mHandle.sendEmptyMessage(8195);
                        mHandle.sendEmptyMessage(3);
                    }

                    return null;
                }

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                _pd.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);

                // The dialog is only dismissed here when the task was not cancelled; cancelling
                // through the dialog has already closed it.
                if (_pd != null && _pd.isShowing() && !isCancelled())
                    _pd.dismiss();

                if (result != null && result.exists()) {
                    // An "apk" goes to the package installer through an ACTION_VIEW intent with a
                    // file Uri; every other type is passed to FileUtils.openFile with the same
                    // type string.
                    if ("apk".equals(fileType)) {
                        final Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                        context.startActivity(i);
                    } else {
                        FileUtils.openFile(context, result, fileType);
                    }
                }
            }



            @Override
            protected void onCancelled(File result) {
                super.onPostExecute(result);
                // Deletes the file only when doInBackground still returned it after cancellation;
                // when it returned null, nothing is deleted.
                if (result != null && result.exists())
                    result.delete();

            }

        }.execute(f);

        // Returned before the download has run, so callers see the final path but not yet the
        // finished content.
        return f;
    }


    /**
     * Queues the download with the system service and returns at once without the download id;
     * progress appears as a notification that remains after completion, and the entry is hidden
     * from the Downloads UI.
     */
    public static void downloadApk(Context mContext,String APK_URL){

        DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        String DOWNLOAD_FOLDER_NAME = "KeyFile/download";
        String DOWNLOAD_FILE_NAME = "KeyFile.apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
        // Saves to KeyFile/download/KeyFile.apk under public external storage; the MIME type marks
        // it as an installable package.
        request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,DOWNLOAD_FILE_NAME);
        request.setTitle(mContext.getString(R.string.app_name));
        request.setDescription(mContext.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setMimeType("application/vnd.android.package-archive");
        downloadManager.enqueue(request);
    }
}
