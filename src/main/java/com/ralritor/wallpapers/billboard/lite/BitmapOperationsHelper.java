/*
 * Reads a picture file twice: first for its dimensions only, then for its pixels at a power-of-two
 * reduction chosen from those dimensions.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large pictures at a reduced size, so that only as many pixels as a view needs are kept.
 */
public class BitmapOperationsHelper {

	/**
	 * Uses the largest power-of-two sample size that still leaves at least reqWidth by reqHeight
	 * pixels. For example, a 4000x3000 file asked for 400x300 is read at 1/8, 500x375.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		int sampleSize = 1;
		// A picture already no larger than requested in either side keeps sampleSize 1, so it is
		// read at full size.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		
		options.inSampleSize = sampleSize;
		// Clearing the flag makes the second call return pixels, read at the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
