package com.dorlavia.office.key.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Resolves what CheckUserAuthActivity receives in an ACTION_VIEW intent: the file system path of a
 * file:// or content:// URI, and the display name of a content:// URI. Both give null when the
 * URI does not tell.
 */
public class GetPathFromUri {

	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// When the provider has no DATA column, getColumnIndex returns -1 and this gives null.
		return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
	}

	public static String get_DISPLAY_NAME(Context context, Uri uri) {
		return queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { column }, null, null, null);
			// moveToFirst is false for an empty result, which falls through to null; only the
			// first row is read.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (Exception e) {
			// a provider without that column, or without read permission for us
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
