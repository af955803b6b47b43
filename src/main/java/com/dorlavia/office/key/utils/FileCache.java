/*
 * Maps a URL and an extension to a file in a fixed cache folder; the same URL always gives the
 * same file.
 */
package com.dorlavia.office.key.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Files downloaded by StreamUtils, kept in the app's cache folder (the image loader's
 * KeyFile/Cache) under a name taken from their URL.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "KeyFile/Cache");
	}

	public File getFileWithExt(String url, String ext) {
		// The name is the URL's decimal hashCode, which may be negative, as in "-42.pdf".
		return new File(cacheDir, String.valueOf(url.hashCode()) + "." + ext);
	}
}
