package com.misavia.ui.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AbBitmapUtils {
	/** Size the JPEG bytes are brought under, as far as quality 10 allows. */
	private static final int MAX_SIZE = 100 * 1024;

	/**
	 * The bitmap as JPEG bytes: quality 100, lowered by 10 while the bytes exceed MAX_SIZE.
	 */
	public static byte[] compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// At most ten encodings, down to quality 10; the last one is returned even above MAX_SIZE.
		while (out.size() > MAX_SIZE && quality > 10) {
			// Without the reset, each encoding would be appended to the one before it.
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
