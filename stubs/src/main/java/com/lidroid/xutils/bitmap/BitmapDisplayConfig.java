// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/** Holds the pixel format pictures are decoded to. */
public class BitmapDisplayConfig {

	private Bitmap.Config bitmapConfig;

	/**
	 * Only kept; nothing here decodes with it, unlike xUtils.
	 */
	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
