/*
 * Writes bitmaps as PNG files into an "ACache" folder under the app's cache directory. get makes
 * the folder, and put writes one file per key and only prints failures.
 */
package com.dorlavia.textwatermark;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small disk cache in the app's cache folder: each bitmap is a PNG file named after its key.
 */
public class ACache {

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, Bitmap value) {
		FileOutputStream out = null;
		try {
			// The file is named by the key's decimal hashCode, so keys with equal hashes share one
			// file and the later put replaces it.
			out = new FileOutputStream(new File(cacheDir, String.valueOf(key.hashCode())));
			value.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
