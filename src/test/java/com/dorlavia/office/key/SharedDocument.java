/*
 * Serves a single document from the static file field, which a test must set before the provider
 * is queried or opened. query answers only the path /doc, with one row built from that file; any
 * other path gets an empty cursor. openFile ignores the URI, and every write method changes
 * nothing.
 */
package com.dorlavia.office.key;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Another app's provider that shares one document, content://test.share/doc: its display name,
 * its path (the _data column) and its bytes. Any other URI of it finds nothing.
 */
public class SharedDocument extends ContentProvider {

	public static File file;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The cursor's columns are exactly the caller's projection, in its order, so the caller
		// gets back only what it asked for.
		MatrixCursor cursor = new MatrixCursor(projection);
		if (uri.getPath().equals("/doc")) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Any column other than these two is left null in the row.
				if (OpenableColumns.DISPLAY_NAME.equals(projection[i]))
					row[i] = file.getName();
				else if (MediaStore.MediaColumns.DATA.equals(projection[i]))
					row[i] = file.getPath();
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI is not checked, so any URI opens the same file read-only. If the file does not
		// exist, a FileNotFoundException is thrown.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		// true reports a successful start, and there is nothing to load.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
