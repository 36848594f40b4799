package fr.dralavo.caravane2014.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture files for display.
 */
public class MediaHelper {

	/** Longest side, in pixels, of a decoded picture. */
	private static final int MAX_SIZE = 1024;

	/**
	 * The picture of that file, scaled down by a power of two until its longest side fits
	 * MAX_SIZE; null when the file is no picture.
	 */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
