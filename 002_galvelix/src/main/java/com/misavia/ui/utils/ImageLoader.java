package com.misavia.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Decodes the file, subsampled (BitmapFactory inSampleSize) so it is not much wider than
	 * width; a width of 0 keeps the full size. Null when the file is missing or no image.
	 */
	public Bitmap getBitmap(String path, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads only the size into opts, allocating no pixels.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		// E.g. outWidth 1000 and width 300 give 3, which BitmapFactory rounds down to 2, so the
		// bitmap is 500 wide.
		opts.inSampleSize = width > 0 && opts.outWidth > width ? opts.outWidth / width : 1;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes a resource found by cls.getResourceAsStream(name); null when there is none.
	 */
	public Bitmap getBitmapFormSrc(Class<?> cls, String name) {
		InputStream in = cls.getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			// The stream is closed in finally even when decoding throws.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
