/*
 * Loads an image file scaled down for display, in two decoding passes.
 */
package com.dorlavia.office.key.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

	/**
	 * Decodes f at the largest power-of-two sample that keeps it at least reqWidth x reqHeight
	 * (TouchImageView fits it to the screen). f is the file shown (sourceFile itself, or its
	 * decrypted copy); sourceFile is the one the user opened. Returns null when f is no image or
	 * memory runs out.
	 */
	public static Bitmap bmpFromFile(File f, int reqWidth, int reqHeight, File sourceFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; they stay
		// non-positive when the file can't be decoded.
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles while half the current size still covers the request: 4000x3000 for 1080x720
		// goes from 1 to 2, then stops because 4000/4 = 1000 is under 1080, giving 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
